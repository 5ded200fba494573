/*
 * Bundles the colour, background and font themes of the default Alloy look, creating each on first
 * request when none was supplied. The background theme is built from getColorTheme(), so it
 * follows any colour theme assigned to the protected field before that first call.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.alloy.themes.custom.CustomColorTheme;

import java.awt.Color;

public class DefaultAlloyTheme implements AlloyTheme {
  protected AlloyColorTheme colorTheme;
  protected AlloyBackgroundTheme backgroundTheme;
  protected AlloyFontTheme fontTheme;

	public DefaultAlloyTheme() {
	}

	/**
	 * Passing null leaves getFontTheme to create the default font theme.
	 */
	public DefaultAlloyTheme(final AlloyFontTheme fontTheme) {
		this.fontTheme = fontTheme;
	}

	public AlloyColorTheme getColorTheme() {
		if (colorTheme == null) {
			colorTheme = new CustomColorTheme(new Color(151, 182, 224),
					new Color(241, 240, 227), new Color(236, 234, 226),
					new Color(90, 144, 218), new Color(164, 164, 158), new Color(
							96, 128, 172), new Color(255, 207, 49), new Color(
							249, 224, 137));
		}
		return colorTheme;
	}

	public AlloyBackgroundTheme getBackgroundTheme() {
		if (backgroundTheme == null) {
			backgroundTheme = new DefaultAlloyBackgroundTheme(getColorTheme());
		}
		return backgroundTheme;
	}

	public AlloyFontTheme getFontTheme() {
		if (fontTheme == null) {
			fontTheme = new DefaultAlloyFontTheme();
		}
		return fontTheme;
	}
}
