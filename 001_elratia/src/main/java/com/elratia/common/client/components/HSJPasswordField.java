/*
 * A password field whose every constructor swaps in a TextSelectingCaret and sets the font to the
 * theme's menu text font.
 */
package com.elratia.common.client.components;

import com.incors.plaf.alloy.themes.SystemFontTheme;

import javax.swing.JPasswordField;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;

// Password field using a TextSelectingCaret and the theme's menu text font.
public class HSJPasswordField extends JPasswordField
{

	public HSJPasswordField()
	{
		super();
		alterComponent();
	}

	public HSJPasswordField(String text)
	{
		super(text);
		alterComponent();
	}

	public HSJPasswordField(int columns)
	{
		super(columns);
		alterComponent();
	}

	public HSJPasswordField(String text, int columns)
	{
		super(text, columns);
		alterComponent();
	}

	public HSJPasswordField(Document doc, String text, int columns)
	{
		super(doc, text, columns);
		alterComponent();
	}

	private void alterComponent()
	{
		DefaultCaret caret = new TextSelectingCaret();
		// Copies the blink rate from the caret the superclass installed, so the replacement caret
		// keeps the look-and-feel's rate.
		caret.setBlinkRate(getCaret().getBlinkRate());
		setCaret(caret);

		setFont(new SystemFontTheme().getMenuTextFont());
	}
}
