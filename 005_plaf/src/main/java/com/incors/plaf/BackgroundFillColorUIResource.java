package com.incors.plaf;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.plaf.ColorUIResource;

/**
 * A UIResource color holding one color per control state. As a plain color it has the RGB value
 * given to the constructor; as a fill it paints its standard color. Subclasses replace the state
 * colors in their constructors; a state left null falls back to the standard color (the disabled
 * selected state falls back to the disabled color).
 */
public class BackgroundFillColorUIResource extends ColorUIResource implements Background, Fill {
    protected Color standardColor;
    protected Color rolloverColor;
    protected Color pressedColor;
    protected Color selectedColor;
    protected Color disabledColor;
    protected Color disabledSelectedColor;

    public BackgroundFillColorUIResource(Color color) {
        // The superclass keeps only the color's value, so as a plain Color this object has the
        // standard color's RGB.
        super(color);
        // The given object itself is kept, so a standard color that is a Fill still paints as one.
        this.standardColor = color;
    }

    public Color getStandardColor() {
        return standardColor;
    }

    public Color getRolloverColor() {
        return rolloverColor != null ? rolloverColor : getStandardColor();
    }

    public Color getPressedColor() {
        return pressedColor != null ? pressedColor : getStandardColor();
    }

    public Color getSelectedColor() {
        return selectedColor != null ? selectedColor : getStandardColor();
    }

    public Color getDisabledColor() {
        return disabledColor != null ? disabledColor : getStandardColor();
    }

    public Color getDisabledSelectedColor() {
        // Falls back through getDisabledColor, so with neither disabled color set it ends at the
        // standard color.
        return disabledSelectedColor != null ? disabledSelectedColor : getDisabledColor();
    }

    public void fillHorizontal(Graphics g, int x, int y, int width, int height) {
        // Only the standard state is painted here; the other state colors are read through
        // Background.
        fill(getStandardColor(), g, x, y, width, height, true);
    }

    public void fillVertical(Graphics g, int x, int y, int width, int height) {
        fill(getStandardColor(), g, x, y, width, height, false);
    }

    private static void fill(Color color, Graphics g, int x, int y, int width, int height, boolean horizontal) {
        // A Fill paints itself, for example as a gradient; any other color fills the rectangle
        // flat.
        if (color instanceof Fill) {
            if (horizontal) {
                ((Fill) color).fillHorizontal(g, x, y, width, height);
            } else {
                ((Fill) color).fillVertical(g, x, y, width, height);
            }
        } else {
            g.setColor(color);
            g.fillRect(x, y, width, height);
        }
    }
}
