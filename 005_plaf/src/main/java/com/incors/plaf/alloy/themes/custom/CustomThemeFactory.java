/*
 * Static factory methods map caller-named tones onto the eight color slots of CustomTheme and
 * return it as an AlloyTheme. The six-color and seven-argument overloads share one mapping and
 * differ only in the font theme. The two nine-argument methods pass each tone straight through,
 * and only createGlassTheme selects the glass material.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.alloy.AlloyFontTheme;
import com.incors.plaf.alloy.AlloyTheme;

import java.awt.Color;

/**
 * Factory methods for creating custom Alloy themes from a set of base colors.
 */
public class CustomThemeFactory
{
	// the standard color is reused for arrow buttons, the contrast color for title panes
	public static AlloyTheme createTheme(Color tone2,
										 Color tone3,
										 Color tone1,
										 Color tone2_text,
										 Color tone5_text,
										 Color tone1_text)
	{
		// In this mapping tone1 fills the desktop slot, and null for the font theme keeps the
		// default font theme.
		return new CustomTheme(tone2,
							   tone3,
							   tone3,
							   tone2,
							   tone1,
							   tone2_text,
							   tone5_text,
							   tone1_text,
							   null);
	}
	
	public static AlloyTheme createTheme(Color tone2,
										 Color tone3,
										 Color tone1,
										 Color tone2_text,
										 Color tone5_text,
										 Color tone1_text,
										 AlloyFontTheme fontTheme)
	{
		return new CustomTheme(tone2,
							   tone3,
							   tone3,
							   tone2,
							   tone1,
							   tone2_text,
							   tone5_text,
							   tone1_text,
							   fontTheme);
	}
	
	/**
	 * Parameter order matches CustomTheme one to one: contrast, standard, arrow button, title
	 * panes, desktop, selection, rollover and text highlight.
	 */
	public static AlloyTheme createTheme(Color tone4,
										 Color tone3,
										 Color tone2,
										 Color tone1,
										 Color tone5,
										 Color tone2_text,
										 Color tone5_text,
										 Color tone1_text,
										 AlloyFontTheme fontTheme)
	{
		return new CustomTheme(tone4,
							   tone3,
							   tone2,
							   tone1,
							   tone5,
							   tone2_text,
							   tone5_text,
							   tone1_text,
							   fontTheme);
	}
	
	/**
	 * The mapping is identical to the nine-argument createTheme. MATERIAL_GLASS only affects the
	 * lazily built background theme.
	 */
	public static AlloyTheme createGlassTheme(	Color tone4,
												Color tone3,
												Color tone2,
												Color tone1,
												Color tone5,
												Color tone2_text,
												Color tone5_text,
												Color tone1_text,
												AlloyFontTheme fontTheme)
	{
		return new CustomTheme(	tone4,
								tone3,
								tone2,
								tone1,
								tone5,
								tone2_text,
								tone5_text,
								tone1_text,
								fontTheme,
								CustomTheme.MATERIAL_GLASS);
	}
}
