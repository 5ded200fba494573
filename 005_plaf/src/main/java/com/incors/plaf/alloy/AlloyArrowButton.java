/*
 * Swing arrow button that paints its own background, arrow, border and rollover outline, and keeps
 * the rendered arrow in an offscreen image. installDefaults reads the colors from UIManager keys
 * during construction. paint draws four layers in a fixed order, and paintArrow reuses the cached
 * image until its size no longer fits. The direction, enabled and painter setters clear that cache
 * so the arrow is rendered again on the next paint. Focus is refused and any border set from
 * outside is dropped.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.Fill;
import com.incors.plaf.alloy.graphics.ColorUtilities;
import com.incors.plaf.arrow.ArrowPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;

// Arrow button that caches its rendered arrow in a BufferedImage and
// supports custom arrow painters. It is never focusable and ignores
// borders set from outside; the border is painted by the button itself.

public class AlloyArrowButton extends BasicArrowButton
{
    /**
     * Arrow rendered for the last direction, enabled state, painter and size; null means it must
     * be rebuilt on the next paintArrow call.
     */
    private BufferedImage arrowImage;
    private ArrowPainter arrowPainter;
    /**
     * Fixed at construction from the size argument and never resized by the button itself.
     */
    protected final Dimension preferredSize;

    protected Color background;
    protected Color innerHighlight;
    protected Color innerShadow;
    protected Color arrowColor;
    protected Color arrowShadow;
    protected Color arrowDisabledColor;
    protected Color borderColor;
    protected Color borderDisabledColor;
    protected Color rolloverColor;

    public AlloyArrowButton(int direction)
    {
        // Defaults to a 16 by 16 pixel button.
        this(direction, 16);
    }

    public AlloyArrowButton(int direction, int size)
    {
        super(direction);
        setDirection( direction );

        // Load default colors
        installDefaults();

        // By default, don't request focus, but be rollover-aware
        setRequestFocusEnabled(false);
        setRolloverEnabled(true);

        preferredSize = new Dimension(size, size);
    }

    protected void installDefaults() {
        background = UIManager.getColor("ArrowButton.background");
        innerHighlight = AlloyUtils.getNoUIResourceColor("ArrowButton.innerHighlight");
        innerShadow = AlloyUtils.getNoUIResourceColor("ArrowButton.innerShadow");
        arrowColor = AlloyUtils.getNoUIResourceColor("ArrowButton.arrowColor");
        arrowShadow = AlloyUtils.getNoUIResourceColor("ArrowButton.arrowShadow");
        arrowDisabledColor = AlloyUtils.getNoUIResourceColor("ArrowButton.arrowDisabledColor");
        borderColor = AlloyUtils.getNoUIResourceColor("ArrowButton.borderColor");
        borderDisabledColor = AlloyUtils.getNoUIResourceColor("ArrowButton.borderDisabledColor");
        // The rollover outline color is the rollover indicator color made translucent by
        // ColorUtilities with the value 200.
        rolloverColor = ColorUtilities.getTranslucentColor(UIManager.getColor("ArrowButton.rolloverIndicator"), 200);
    }

    /**
     * Sets the arrow painter
     * Passing "null" resets to default painter
     */
    public void setArrowPainter(ArrowPainter painter) {
        arrowPainter = painter;
        // Clearing the cache makes the new painter, or the default one for null, take effect on
        // the next paint.
        arrowImage = null;
    }

    public void setDirection(int newDirection)
    {
        // The cache is cleared only on a real change, so setting the same direction again keeps
        // the rendered image.
        if ( newDirection != direction )
        {
            arrowImage = null;
            super.setDirection(newDirection);
        }
    }

    public Dimension getPreferredSize()
    {
        // Returns a copy, so a caller that changes the result cannot change the stored size.
        return new Dimension(preferredSize);
    }

    /**
     * Ignores every border, including one a UI delegate might install; paintBorder draws the frame
     * instead.
     */
    public void setBorder(Border border) {
    }

    public boolean isFocusTraversable() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    public void setEnabled(boolean enabled)
    {
        // The enabled and disabled arrows use different colors, so the cache is dropped only when
        // the state actually flips.
        if (enabled != isEnabled())
        {
            arrowImage = null;
            super.setEnabled(enabled);
        }
    }

    public void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        int direction = getDirection();
        boolean isEnabled = isEnabled();
        boolean isPressed = model.isPressed();
        boolean isArmed = model.isArmed();
        boolean isRollover = model.isRollover();

        // The layers are painted in order, each over the last: the background fill is inset by one
        // pixel, the arrow goes on top of it, and the border frames the full bounds.
        paintBackground(graphics, width, height, isEnabled, isPressed, isArmed, isRollover);
        paintArrow(graphics, direction, width, height, isEnabled, isPressed, isArmed, isRollover);
        paintBorder(graphics, width, height, isEnabled, isPressed, isArmed, isRollover);
        // The rollover outline is drawn last, one pixel inside the border, so nothing covers it.
        if (isRollover && isEnabled)
            paintRolloverIndicator(graphics, width, height, isEnabled, isPressed, isArmed, isRollover);
    }

    protected void paintRolloverIndicator( Graphics graphics, int width, int height, boolean isEnabled, boolean isPressed,
                                           boolean isArmed, boolean isRollover) {
        AlloyUtils.draw2PixelRoundedRectangle(graphics, rolloverColor, 1, 1, width - 2, height - 2);
    }

    protected void paintBackground(Graphics graphics, int width, int height, boolean isEnabled, boolean isPressed,
                                   boolean isArmed, boolean isRollover) {
        // A transparent button or a missing color leaves the area unpainted.
        if (!isOpaque() || background == null)
            return;

        Color fillColor = background;
        // A Background color picks a state variant: disabled first, then pressed, then rollover,
        // and otherwise standard. The armed flag plays no part.
        if (background instanceof Background) {
            if (!isEnabled)
                fillColor = ((Background) background).getDisabledColor();
            else if (isPressed) {
                fillColor = ((Background) background).getPressedColor();
            }
            else if (isRollover) {
                fillColor = ((Background) background).getRolloverColor();
            }
            else {
                fillColor = ((Background) background).getStandardColor();
            }
        }
        // A Fill paints its own vertical fill, and a plain color is filled as a solid rectangle.
        if (fillColor instanceof Fill)
            ((Fill)fillColor).fillVertical(graphics, 1, 1, width - 2, height - 2);
        else {
            graphics.setColor(fillColor);
            graphics.fillRect(1, 1, width - 2, height - 2);
        }
    }

    protected void paintArrow(Graphics graphics, int direction, int width, int height, boolean isEnabled,
                              boolean isPressed, boolean isArmed, boolean isRollover) {
        int arrowDX;
        int arrowDY;
        int arrowWidth;
        int arrowHeight;
        // Example for a 16 by 16 NORTH button: the offsets are 2 + 11/4 = 4 on each axis, the
        // width is 16 - 8 = 8 and the height is 16 - 4 - 11/2 = 7, so an 8 by 7 arrow is drawn at
        // (4, 4).
        if ( direction == NORTH || direction == SOUTH) {
            arrowDX = width < 6 ? 2 : 2 + (width - 5) / 4;
            arrowDY = height < 6 ? 2 : 2 + (height - 5) / 4;
            arrowWidth = width - arrowDX * 2;
            arrowHeight = height < 5 ? 0 : height - 4 - (height - 5) / 2;
            if (direction == SOUTH) {
                // SOUTH mirrors the vertical offset against the bottom edge, so in the 16 by 16
                // case the arrow starts at y = 16 - 7 - 4 = 5.
                arrowDY = height - arrowHeight - arrowDY;
            }
        }
        else { // WEST or EAST
            arrowDX = width < 6 ? 2 : 2 + (width - 5) / 4;
            arrowDY = height < 6 ? 2 : 2 + (height - 5) / 4;
            // Sideways arrows swap the roles of the axes. For EAST at 16 by 16, the width is 7,
            // the height is 8 and x becomes 16 - 7 - 4 = 5.
            arrowWidth = width < 5 ? 0 : width - 4 - (width - 5) / 2;
            arrowHeight = height - arrowDY * 2;
            if (direction == EAST) {
                arrowDX = width - arrowWidth - arrowDX;
            }
        }
        // Below 5 pixels on the pointing axis, the arrow size becomes 0 or negative and no arrow
        // is drawn.
        if (arrowWidth <= 0 || arrowHeight <= 0)
            return;

        // The image is rebuilt when the cache was cleared or when the button size changed the
        // arrow dimensions.
        if (arrowImage == null || arrowImage.getWidth() != arrowWidth || arrowImage.getHeight() != arrowHeight) {
            if (isEnabled) {
                // A bitmask image is enough when neither color is translucent; otherwise the image
                // needs a full alpha channel to keep partial transparency.
                if (arrowColor.getTransparency() != Transparency.TRANSLUCENT && arrowShadow.getTransparency() != Transparency.TRANSLUCENT)
                    arrowImage = getGraphicsConfiguration().createCompatibleImage(arrowWidth, arrowHeight, Transparency.BITMASK);
                else
                    arrowImage = getGraphicsConfiguration().createCompatibleImage(arrowWidth, arrowHeight, Transparency.TRANSLUCENT);

                if (arrowPainter == null)
                    AlloyUtils.paintArrow(arrowImage.getGraphics(), 0, 0, arrowWidth, arrowHeight, direction, arrowColor, null, arrowShadow);
                else
                    arrowPainter.paintArrow(arrowImage.getGraphics(), 0, 0, arrowWidth, arrowHeight, direction, arrowColor, null, arrowShadow);
            }
            else {
                // A disabled arrow uses one color and no shadow, so only that color decides which
                // transparency the image gets.
                if (arrowDisabledColor.getTransparency() == Transparency.TRANSLUCENT)
                    arrowImage = getGraphicsConfiguration().createCompatibleImage(arrowWidth, arrowHeight, Transparency.TRANSLUCENT);
                else
                    arrowImage = getGraphicsConfiguration().createCompatibleImage(arrowWidth, arrowHeight, Transparency.BITMASK);

                if (arrowPainter == null)
                    AlloyUtils.paintArrow(arrowImage.getGraphics(), 0, 0, arrowWidth, arrowHeight, direction, arrowDisabledColor, null, null);
                else
                    arrowPainter.paintArrow(arrowImage.getGraphics(), 0, 0, arrowWidth, arrowHeight, direction, arrowDisabledColor, null, null);
            }
        }

        // The cached image is copied at the computed offset, so later paints at the same size skip
        // rendering the arrow.
        graphics.drawImage(arrowImage, arrowDX, arrowDY, null);
    }

    protected void paintBorder( Graphics graphics, int width, int height, boolean isEnabled,
                                boolean isPressed, boolean isArmed, boolean isRollover) {
        // An enabled button gets one-pixel highlight and shadow strips inside its left and right
        // edges before its rounded outline. A disabled button gets only the outline, in the
        // disabled color.
        if (isEnabled) {
            AlloyUtils.fillRect(graphics, innerHighlight, 1, 1, 1, height - 2);
            AlloyUtils.fillRect(graphics, innerShadow, width - 2, 1, 1, height - 2);
            AlloyUtils.draw2PixelRoundedRectangle(graphics, borderColor, 0, 0, width, height);
        }
        else {
            AlloyUtils.draw2PixelRoundedRectangle(graphics, borderDisabledColor, 0, 0, width, height);
        }
    }

}
