/*
 * Builds the Bedouin theme by overriding how its color and background themes are created. Each is
 * made on first request, stored in the inherited field and reused. The background getter calls
 * getColorTheme() instead of reading the field, so the color theme exists before the background
 * theme that needs it.
 */
package com.incors.plaf.alloy.themes.bedouin;

import com.incors.plaf.alloy.AlloyBackgroundTheme;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.custom.CustomColorTheme;

import java.awt.Color;

public class BedouinTheme extends DefaultAlloyTheme
{
	public BedouinTheme()
	{
		super();
	}

	public BedouinTheme(AlloyFontTheme font)
	{
		super();
		// Replaces whatever font theme the default constructor left with the one passed in.
		this.fontTheme = font;
	}

	public AlloyColorTheme getColorTheme() {
		if (colorTheme == null) {
			colorTheme = new CustomColorTheme(
				new Color(0xb4bec2),
				new Color(0xeeece8),
				new Color(0xeeece8),
				new Color(0x849096),
				new Color(0x828a8c),
				new Color(0x6a7276),
				new Color(0xeab646),
				new Color(0xfad68a)
      );
		}
		return colorTheme;
	}

  public AlloyBackgroundTheme getBackgroundTheme()
	{
		if (backgroundTheme == null)
			backgroundTheme = new BedouinBackgroundTheme(getColorTheme());

		return backgroundTheme;
	}

}
