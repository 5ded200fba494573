package com.incors.plaf;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;

/**
 * A ColorUIResource made from a color with its alpha value, used for the translucent highlight
 * and shadow colors of the themes.
 */
public class ColorUIResource2 extends ColorUIResource {

    /**
     * The whole color is handed on to ColorUIResource; there is no constructor from component
     * values.
     */
    public ColorUIResource2(Color color) {
        super(color);
    }
}
