/*
 * Builds the Acid theme by overriding how its color and background themes are created. Each is
 * made on first request, stored in the inherited field and reused. The background getter calls
 * getColorTheme() instead of reading the field, so the color theme always exists first.
 */
package com.incors.plaf.alloy.themes.acid;

import com.incors.plaf.alloy.AlloyBackgroundTheme;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.custom.CustomColorTheme;

import java.awt.Color;

public class AcidTheme extends DefaultAlloyTheme
{
	public AcidTheme()
	{
		super();
	}

	public AcidTheme(AlloyFontTheme font)
	{
		super();
		// Replaces whatever font theme the default constructor left with the one passed in.
		this.fontTheme = font;
	}

	public AlloyColorTheme getColorTheme() {
		if (colorTheme == null) {
			colorTheme = new CustomColorTheme(
				new Color(0xb4cd8c),
				new Color(0xe8e8e4),
				new Color(0xe8e8e4),
				new Color(0x90ae60),
				new Color(0x929690),
				new Color(0x648040),
				new Color(0xe19857),
				new Color(0xe1e2a3)
      );
		}
		return colorTheme;
	}

    public AlloyBackgroundTheme getBackgroundTheme()
	{
		if (backgroundTheme == null)
			backgroundTheme = new AcidBackgroundTheme(getColorTheme());

		return backgroundTheme;
	}

}
