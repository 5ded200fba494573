package com.incors.plaf.alloy.themes.glass;

import com.incors.plaf.alloy.AlloyBackgroundTheme;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.custom.CustomThemeFactory;

import java.awt.Color;

/**
 * Alloy theme in cool blue and grey tones whose buttons, scroll bar thumbs and tabs are painted
 * with the glass material of the custom themes.
 */
public class GlassTheme extends DefaultAlloyTheme
{
	/**
	 * The glass theme built by CustomThemeFactory; it is created on first use with the font theme
	 * in place at that moment.
	 */
	private AlloyTheme glassTheme;

	public GlassTheme()
	{
		super();
	}

	public GlassTheme(AlloyFontTheme font)
	{
		super(font);
	}

	private AlloyTheme getGlassTheme()
	{
		// Built once; a later change of font theme does not reach this instance.
		if (glassTheme == null) {
			// Roles in order: contrast, standard, arrow button, title pane, desktop, selection,
			// rollover and text highlight.
			glassTheme = CustomThemeFactory.createGlassTheme(
				new Color(0xa9c3e2),
				new Color(0xedf0f4),
				new Color(0xdce4ee),
				new Color(0x6f93c2),
				new Color(0x7b8fa8),
				new Color(0x4d79b3),
				new Color(0xf3c142),
				new Color(0xc6dbf3),
				getFontTheme());
		}
		return glassTheme;
	}

	public AlloyColorTheme getColorTheme()
	{
		// The color and background themes are cached in the inherited fields and both come from
		// the same glass theme instance.
		if (colorTheme == null)
			colorTheme = getGlassTheme().getColorTheme();

		return colorTheme;
	}

	public AlloyBackgroundTheme getBackgroundTheme()
	{
		if (backgroundTheme == null)
			backgroundTheme = getGlassTheme().getBackgroundTheme();

		return backgroundTheme;
	}
}
