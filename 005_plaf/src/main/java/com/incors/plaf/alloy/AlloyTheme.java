/*
 * Bundles the color, font and background themes a look draws on.
 */
package com.incors.plaf.alloy;

public interface AlloyTheme {

	public AlloyColorTheme getColorTheme ();
	public AlloyFontTheme getFontTheme ();
	public AlloyBackgroundTheme getBackgroundTheme ();

}
