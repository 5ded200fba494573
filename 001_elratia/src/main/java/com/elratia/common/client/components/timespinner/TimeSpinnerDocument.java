/*
 * Accepts an insertion only if the text it would produce passes the subclass's
 * containOnlyValidChars test. The would-be full text is built first, and a rejected insertion is
 * dropped silently. Removals are not checked.
 */
package com.elratia.common.client.components.timespinner;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public abstract class TimeSpinnerDocument extends PlainDocument {

	@Override
	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
		StringBuffer sb = new StringBuffer(getText());
		sb.insert(offset, string);
		String newString = sb.toString();
		if (containOnlyValidChars(newString))
			super.insertString(offset, string, attributes);
	}

	protected abstract boolean containOnlyValidChars(String str) throws BadLocationException;

	public String getText() throws BadLocationException {
		return getText(0, getLength());
	}

}
