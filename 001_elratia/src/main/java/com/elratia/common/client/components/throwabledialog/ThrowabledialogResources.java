package com.elratia.common.client.components.throwabledialog;

import java.util.ListResourceBundle;

/**
 * Default English strings for this package. A key is made of the using class's simple name, then
 * "text" or "msg", then the short name that callers pass in.
 */
public class ThrowabledialogResources extends ListResourceBundle {

	/**
	 * Mnemonic entries are single letters for the matching buttons. A translation should pick a
	 * letter that occurs in its own label.
	 */
	private static final Object[][] contents = new String[][] {
		{"ThrowableDialog_text_at", "at"},
		{"ThrowableDialog_text_clipboard_mnemonic", "C"},
		{"ThrowableDialog_text_details_mnemonic", "D"},
		{"ThrowableDialog_text_error", "Error"},
		{"ThrowableDialog_text_hide_details", "Hide details"},
		{"ThrowableDialog_text_parms_load", "Loading parameters"},
		{"ThrowableDialog_text_recovery_options", "Recovery options"},
		{"ThrowableDialog_text_show_details", "Show details"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
