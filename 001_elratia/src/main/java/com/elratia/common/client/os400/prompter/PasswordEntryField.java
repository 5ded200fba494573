/*
 * JPasswordField usable as an EntryField; ParameterRenderer picks it for display input 101.
 */
package com.elratia.common.client.os400.prompter;

import javax.swing.JPasswordField;

public class PasswordEntryField extends JPasswordField implements EntryField {
	public PasswordEntryField() {
		super();
	}

	public PasswordEntryField(int cols) {
		super(cols);
	}
}
