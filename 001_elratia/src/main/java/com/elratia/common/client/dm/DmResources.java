package com.elratia.common.client.dm;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class DmResources extends ListResourceBundle {

	/**
	 * The key starts with CommonGuiLoader, the class that reports a failed manager load.
	 */
	private static final Object[][] contents = new String[][] {
		{"CommonGuiLoader_text_managerLoadFailed", "Unable to load the data managers."},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
