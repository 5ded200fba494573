/*
 * Builds an Alloy color theme from eight caller-supplied colors, computing borders, highlights,
 * shadows and text colors once in the constructor and keeping each in a final field, so the
 * getters only return stored fields or constants. Highlights and shadows are translucent white or
 * black whose strength follows the lightness of the color they sit on. Each highlight and shadow
 * also has an opaque variant, blended onto its base color, and the getters that take a boolean
 * choose between the two forms.
 */
package com.incors.plaf.alloy.themes.custom;

import com.incors.plaf.ColorUIResource2;
import com.incors.plaf.alloy.AlloyColorTheme;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * Color theme that derives all control colors from a small set of base colors.
 */
public class CustomColorTheme extends AlloyColorTheme
{
	/**
	 * Pure white and black are the sources of every translucent highlight and shadow; only the
	 * value passed to getTranslucentColor changes with the underlying color.
	 */
	private final Color shadow = Color.black;
	private final Color light = Color.white;

	/**
	 * The contrast, standard and arrow groups each hold a base color, a border, and a highlight,
	 * shadow and dark shadow in both translucent and opaque form.
	 */
	private final ColorUIResource contrastColor;
	private final ColorUIResource contrastBorder;
	private final ColorUIResource contrastHighlight;
	private final ColorUIResource contrastShadow;
	private final ColorUIResource contrastDarkShadow;
	private final ColorUIResource contrastHighlightOpaque;
	private final ColorUIResource contrastShadowOpaque;
	private final ColorUIResource contrastDarkShadowOpaque;
	
	private final ColorUIResource standardColor;
	private final ColorUIResource standardBorder;
	private final ColorUIResource standardHighlight;
	private final ColorUIResource standardShadow;
	private final ColorUIResource standardDarkShadow;
	private final ColorUIResource standardHighlightOpaque;
	private final ColorUIResource standardShadowOpaque;
	private final ColorUIResource standardDarkShadowOpaque;
	
	/**
	 * Indicator colors are fixed RGB values set at the end of the constructor and depend on no
	 * constructor argument.
	 */
	private final ColorUIResource informationIndicator;
	private final ColorUIResource questionIndicator;
	private final ColorUIResource warningIndicator;
	private final ColorUIResource errorIndicator;
	
	private final ColorUIResource arrowButtonColor;
	private final ColorUIResource arrowButtonForeground;
	private final ColorUIResource arrowButtonBorder;
	private final ColorUIResource arrowButtonHighlight;
	private final ColorUIResource arrowButtonShadow;
	private final ColorUIResource arrowButtonDarkShadow;
	private final ColorUIResource arrowButtonHighlightOpaque;
	private final ColorUIResource arrowButtonShadowOpaque;
	private final ColorUIResource arrowButtonDarkShadowOpaque;
	
	private final ColorUIResource disabledColor;
	private final ColorUIResource disabledBorder;
	
	private final ColorUIResource desktopColor;
	private final ColorUIResource selectionColor;
	private final ColorUIResource rolloverColor;
	private final ColorUIResource textHighlightColor;
	private final ColorUIResource textHighlightShadow;
	private final ColorUIResource textHighlightedTextColor;
	
	private final ColorUIResource titlePaneForeground;
	private final ColorUIResource titlePaneActiveBackground;
	private final ColorUIResource titlePaneInactiveBackground;
	
	private final ColorUIResource menuBackground;

	/**
	 * titlePaneColor is never stored itself; only the two backgrounds derived from it are kept.
	 */
	public CustomColorTheme(Color contrastColor,
							Color standardColor,
							Color arrowButtonColor,
							Color titlePaneColor,
							Color desktopColor,
							Color selectionColor,
							Color rolloverColor,
							Color textHighlightColor)
	{
		this.contrastColor = new ColorUIResource(contrastColor);
		this.standardColor = new ColorUIResource(standardColor);
		this.arrowButtonColor = new ColorUIResource(arrowButtonColor);
		this.desktopColor = new ColorUIResource(desktopColor);
		this.selectionColor = new ColorUIResource(selectionColor);
		this.rolloverColor = new ColorUIResource(rolloverColor);
		this.textHighlightColor = new ColorUIResource(textHighlightColor);
		
		// =================== STANDARD
		float[] hsl = ColorUtilities.RGBtoHSL(this.standardColor.getRGB(), null);
		// hsl holds the base color's HSL values with lightness at index 2. It is recomputed for
		// each section, so each group's highlights and shadows scale with that group's own base
		// color. This border uses the same createHSLModifiedColor arguments as the arrow button
		// border, so the two match whenever standard and arrow colors are equal, as in the
		// factory's six-color overloads.
		this.standardBorder = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													this.standardColor,
													0,0,0,-0.7f,0,-0.6f));
		
		// The highlight value is 10 + L*100, so L=0.5 gives 60 and L from 0 to 1 spans 10 to 110.
		// The cast truncates, so L=0.333 gives 43.
		this.standardHighlight = new ColorUIResource2(ColorUtilities.getTranslucentColor(light, (int)(10f+hsl[2]*100)));
		// The opaque variant is the translucent highlight run through alphaBlend with the standard
		// color, returned when callers pass opaque=true.
		this.standardHighlightOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.standardHighlight, this.standardColor));
		
		// Shadows weaken as the base gets lighter: 128 - L*104, so L=0.5 gives 76 and L=1 gives
		// 24.
		this.standardShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(shadow, (int)(128f-hsl[2]*104)));
		this.standardShadowOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.standardShadow, this.standardColor));
		
		// The dark shadow uses the same slope from a start of 160, so it always stays exactly 32
		// above the shadow value; for example, it is 108 at L=0.5.
		this.standardDarkShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(shadow, (int)(160f-hsl[2]*104)));
		this.standardDarkShadowOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.standardDarkShadow, this.standardColor));
		
		// =================== ARROW BUTTON
		hsl = ColorUtilities.RGBtoHSL(arrowButtonColor.getRGB(), null);

		// Unlike the contrast and standard foregrounds, which are fixed BLACK, the arrow
		// foreground is derived from the arrow button color. Its arguments differ from the
		// border's only in the last value.
		this.arrowButtonForeground = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													arrowButtonColor,
													0,0,0,-0.7f,0,-0.65f));
		this.arrowButtonBorder = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													arrowButtonColor,
													0,0,0,-0.7f,0,-0.6f));
		
		this.arrowButtonHighlight = new ColorUIResource2(ColorUtilities.getTranslucentColor(light, (int)(10f+hsl[2]*100)));
		this.arrowButtonHighlightOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.arrowButtonHighlight, arrowButtonColor));
		
		// Arrow shadows use their own slopes, 128 - L*96 and 160 - L*112, giving 80 and 104 at
		// L=0.5, so the gap between them shrinks as lightness rises.
		this.arrowButtonShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(shadow, (int)(128f-hsl[2]*96)));
		this.arrowButtonShadowOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.arrowButtonShadow, this.standardColor));
		
		this.arrowButtonDarkShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(shadow, (int)(160f-hsl[2]*112)));
		this.arrowButtonDarkShadowOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.arrowButtonDarkShadow, arrowButtonColor));
		
		// =================== CONTRAST
		hsl = ColorUtilities.RGBtoHSL(this.contrastColor.getRGB(), null);
		
		this.contrastBorder = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													this.contrastColor,
													0,0,0,-0.8f,0,-0.4f));
		
		this.contrastHighlight = new ColorUIResource2(ColorUtilities.getTranslucentColor(light, (int)(10f+hsl[2]*100)));
		this.contrastHighlightOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.contrastHighlight, this.contrastColor));
		
		// The contrast shadow starts at 110 with slope 100, giving 60 at L=0.5 against 104 for its
		// dark shadow.
		this.contrastShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(shadow, (int)(110f-hsl[2]*100)));
		this.contrastShadowOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.contrastShadow, this.contrastColor));
		
		this.contrastDarkShadow = new ColorUIResource2(ColorUtilities.getTranslucentColor(shadow, (int)(160f-hsl[2]*112)));
		this.contrastDarkShadowOpaque = new ColorUIResource(ColorUtilities.alphaBlend(this.contrastDarkShadow, this.contrastColor));
		
		// The disabled background is the same object as the standard background, so disabled
		// controls differ only in border and text.
		this.disabledColor = this.standardColor;
		// The disabled border also serves as the disabled foreground, because
		// getDisabledControlForeground returns it.
		this.disabledBorder = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													this.standardColor,
													0,0,0,-0.5f,-0.1f,-0.3f));
		
		// getDarkHighlightColor returns this value. For the highlighted text color that follows,
		// the test is strictly below 0.5, so a lightness of exactly 0.5 gets BLACK text.
		this.textHighlightShadow = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													this.textHighlightColor,
													0,0,0,-0.3f,0,-0.4f));
		
		// if highlight darker than 50% lightness, switch text color to white
		if (ColorUtilities.RGBtoHSL(this.textHighlightColor.getRGB(), null)[2] < 0.5f)
			this.textHighlightedTextColor = WHITE;
		else
			this.textHighlightedTextColor = BLACK;
			

		this.titlePaneActiveBackground = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													titlePaneColor,
													0,0,0,0,0,0.2f));
		
		// The title foreground test below reads only the active background. A lightness of exactly
		// 0.5 yields WHITE, the opposite tie-break from the highlighted text color.
		this.titlePaneInactiveBackground = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													titlePaneColor,
													0,0,0,-0.4f,0,0.5f));

		// set title pane foreground color based on title pane background brightness
		if (ColorUtilities.RGBtoHSL(this.titlePaneActiveBackground.getRGB(), null)[2] > 0.5f)
			this.titlePaneForeground = BLACK;
		else
			this.titlePaneForeground = WHITE;

		// This reads standardColor through getStandardControlBackground, so it must stay after
		// standardColor is assigned. A subclass overriding that getter would be called here before
		// its own fields are initialised.
		this.menuBackground = new ColorUIResource(ColorUtilities.createHSLModifiedColor(
													this.getStandardControlBackground(),
													0,0,0,0f,0.02f,0.2f));

		this.informationIndicator = new ColorUIResource(0, 153, 255);
		this.questionIndicator = new ColorUIResource(102, 204, 51);
		this.warningIndicator = new ColorUIResource(255, 204, 0);
		this.errorIndicator = new ColorUIResource(255, 51, 0);
	}
		
	public ColorUIResource getContrastControlBorder()
	{
		return contrastBorder;
	}

	public ColorUIResource getContrastControlBackground()
	{
		return contrastColor;
	}

	/**
	 * The contrast and standard foregrounds are always BLACK, however dark their base colors are,
	 * unlike the highlighted-text and title-pane foregrounds, which adapt to lightness.
	 */
	public ColorUIResource getContrastControlForeground()
	{
		return BLACK;
	}

	/**
	 * Each boolean getter returns the stored opaque blend when opaque is true and the translucent
	 * color otherwise; nothing is computed on the call.
	 */
	public ColorUIResource getContrastControlHighlight(boolean opaque)
	{
		return opaque ? contrastHighlightOpaque : contrastHighlight;
	}

	public ColorUIResource getContrastControlShadow(boolean opaque)
	{
		return opaque ? contrastShadowOpaque : contrastShadow;
	}

	public ColorUIResource getContrastControlDarkShadow(boolean opaque)
	{
		return opaque ? contrastDarkShadowOpaque : contrastDarkShadow;
	}

	public ColorUIResource getStandardControlBorder()
	{
		return standardBorder;
	}

	public ColorUIResource getStandardControlBackground()
	{
		return standardColor;
	}

	public ColorUIResource getStandardControlForeground()
	{
		return BLACK;
	}

	public ColorUIResource getStandardControlHighlight(boolean opaque)
	{
		return opaque ? standardHighlightOpaque : standardHighlight;
	}

	public ColorUIResource getStandardControlShadow(boolean opaque)
	{
		return opaque ? standardShadowOpaque : standardShadow;
	}

	public ColorUIResource getStandardControlDarkShadow(boolean opaque)
	{
		return opaque ? standardDarkShadowOpaque : standardDarkShadow;
	}
	
	public ColorUIResource getInformationIndicatorColor()
	{
		return informationIndicator;
	}

	public ColorUIResource getQuestionIndicatorColor()
	{
		return questionIndicator;
	}

	public ColorUIResource getWarningIndicatorColor()
	{
		return warningIndicator;
	}

	public ColorUIResource getErrorIndicatorColor()
	{
		return errorIndicator;
	}

	public ColorUIResource getArrowControlBorder()
	{
		return arrowButtonBorder;
	}

	public ColorUIResource getArrowControlBackground()
	{
		return arrowButtonColor;
	}

	public ColorUIResource getArrowControlForeground()
	{
		return arrowButtonForeground;
	}

	public ColorUIResource getArrowControlHighlight(boolean opaque)
	{
		return opaque ? arrowButtonHighlightOpaque : arrowButtonHighlight;
	}

	public ColorUIResource getArrowControlShadow(boolean opaque)
	{
		return opaque ? arrowButtonShadowOpaque : arrowButtonShadow;
	}

	public ColorUIResource getArrowControlDarkShadow(boolean opaque)
	{
		return opaque ? arrowButtonDarkShadowOpaque : arrowButtonDarkShadow;
	}

	public ColorUIResource getDisabledControlBorder()
	{
		return disabledBorder;
	}

	public ColorUIResource getDisabledControlBackground()
	{
		return disabledColor;
	}

	/**
	 * This goes through the getter rather than the field, so overriding getDisabledControlBorder
	 * also changes the disabled foreground.
	 */
	public ColorUIResource getDisabledControlForeground()
	{
		return getDisabledControlBorder();
	}

	public ColorUIResource getRolloverColor()
	{
		return rolloverColor;
	}

	public ColorUIResource getSelectionColor()
	{
		return selectionColor;
	}

	public ColorUIResource getDesktopColor()
	{
		return desktopColor;
	}

	public ColorUIResource getHighlightColor()
	{
		return textHighlightColor;
	}
	
	public ColorUIResource getDarkHighlightColor()
	{
		return textHighlightShadow;
	}
	
	public ColorUIResource getTextHighlightedText()
	{
		return textHighlightedTextColor;
	}

	public ColorUIResource getTitlePaneForeground()
	{
		return titlePaneForeground;
	}

	public ColorUIResource getTitlePaneActiveBackground()
	{
		return titlePaneActiveBackground;
	}

	public ColorUIResource getTitlePaneInactiveBackground()
	{
		return titlePaneInactiveBackground;
	}

	/**
	 * The menu background is derived from the standard background in the constructor rather than
	 * taken from its own argument.
	 */
	public ColorUIResource getMenuBackground()
	{
		return menuBackground;
	}
}
