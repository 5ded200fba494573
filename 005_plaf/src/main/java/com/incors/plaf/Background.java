package com.incors.plaf;

import java.awt.Color;

/**
 * A background color that carries one color for each state a control can be in. A state color may
 * itself be a {@link Fill}.
 */
public interface Background {

    /**
     * The color of the normal state; each other getter gives the color of one state.
     */
    public Color getStandardColor();

    public Color getRolloverColor();

    public Color getPressedColor();

    public Color getSelectedColor();

    public Color getDisabledColor();

    public Color getDisabledSelectedColor();
}
