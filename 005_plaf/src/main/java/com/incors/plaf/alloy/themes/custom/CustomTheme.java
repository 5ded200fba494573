/*
 * Extends the default Alloy theme by installing a CustomColorTheme built from the given colors,
 * optionally replacing the font theme, and creating the background theme lazily on first request.
 * A material code fixed at construction decides whether that background theme is built in glass
 * mode.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.alloy.AlloyBackgroundTheme;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;

import java.awt.Color;

class CustomTheme extends DefaultAlloyTheme
{
	public static final int MATERIAL_DEFAULT = 0;
	public static final int MATERIAL_GLASS = 1;
	
	/**
	 * Only MATERIAL_GLASS changes behaviour; MATERIAL_DEFAULT or any other int yields the
	 * non-glass background.
	 */
	private int materialEffect;
	
	public CustomTheme(Color contrast,
						Color standard,
						Color arrowButton,
						Color titlePanes,
						Color desktop,
						Color selectionBackground,
						Color rollover,
						Color textHighlight,
						AlloyFontTheme fontTheme)
	{
		this(contrast,
			 standard,
			 arrowButton,
			 titlePanes,
			 desktop,
			 selectionBackground,
			 rollover,
			 textHighlight,
			 fontTheme,
			 MATERIAL_DEFAULT);
	}
	
	public CustomTheme(Color contrast,
						Color standard,
						Color arrowButton,
						Color titlePanes,
						Color desktop,
						Color selectionBackground,
						Color rollover,
						Color textHighlight,
						AlloyFontTheme fontTheme,
						int materialEffect)
	{
		this.materialEffect = materialEffect;
		colorTheme = new CustomColorTheme(	contrast,
											standard,
											arrowButton,
											titlePanes,
											desktop,
											selectionBackground,
											rollover,
											textHighlight);
		
		// A null font theme leaves the inherited fontTheme in place.
		if (fontTheme != null)
			this.fontTheme = fontTheme;
	}
	
	public AlloyColorTheme getColorTheme()
	{
		return colorTheme;
	}
		
	public AlloyBackgroundTheme getBackgroundTheme()
	{
		// The background is built once and cached in the inherited field. It reads colors through
		// getColorTheme, so they are fixed by the constructor before the first call.
		if (backgroundTheme == null)
			backgroundTheme = new CustomBackgroundTheme(getColorTheme(), materialEffect == MATERIAL_GLASS);
		
		return backgroundTheme;
	}
}
