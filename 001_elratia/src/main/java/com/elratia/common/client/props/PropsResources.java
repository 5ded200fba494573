package com.elratia.common.client.props;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class PropsResources extends ListResourceBundle {

	/**
	 * Keys must be unique. For example, AbstractPropertiesFileManager_msg_loadError fills {0} with
	 * the caller's first argument, such as a file name.
	 */
	private static final Object[][] contents = new String[][] {
		{"AbstractPropertiesFileManager_msg_header", "{0} properties"},
		{"AbstractPropertiesFileManager_msg_loadError", "Unable to load {0}"},
		{"AbstractPropertiesFileManager_msg_saveError", "Unable to save {0}"},
		{"AbstractPropertiesFileManager_text_blankKey", "Blank key"},
		{"AbstractPropertiesFileManager_text_nullKey", "Null key"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
