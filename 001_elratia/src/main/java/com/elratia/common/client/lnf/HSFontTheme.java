/*
 * Supplies one set of fonts for every text role an Alloy font theme asks for; in the shown code it
 * serves as the fallback handed to SystemFontTheme in LookAndFeelAdjustments.
 */
package com.elratia.common.client.lnf;

import com.incors.plaf.alloy.AlloyFontTheme;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;

public class HSFontTheme
implements AlloyFontTheme
{
	/**
	 * All six fonts are identical, plain 12-point Dialog, and static, so every instance returns
	 * the same shared objects; the FontUIResource type marks them as supplied by the look and feel
	 * rather than set by the application.
	 */
	private static final FontUIResource controlTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private static final FontUIResource systemTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private static final FontUIResource userTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private static final FontUIResource menuTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private static final FontUIResource windowTitleFont = new FontUIResource("Dialog", Font.PLAIN, 12);
	private static final FontUIResource subTextFont = new FontUIResource("Dialog", Font.PLAIN, 12);

	/** Creates a new instance of HSFontTheme */
	public HSFontTheme()
	{
	}

	public FontUIResource getControlTextFont()
	{
		return controlTextFont;
	}

	public FontUIResource getSystemTextFont()
	{
		return systemTextFont;
	}

	public FontUIResource getUserTextFont()
	{
		return userTextFont;
	}

	public FontUIResource getMenuTextFont()
	{
		return menuTextFont;
	}

	public FontUIResource getWindowTitleFont()
	{
		return windowTitleFont;
	}
	public FontUIResource getSubTextFont()
	{
		return subTextFont;
	}

}
