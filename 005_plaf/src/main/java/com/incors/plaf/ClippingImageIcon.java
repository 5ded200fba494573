package com.incors.plaf;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An ImageIcon that skips painting when its area lies outside the clip of the graphics.
 */
public class ClippingImageIcon extends ImageIcon {

    public ClippingImageIcon(URL location) {
        super(location);
    }

    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        // Nothing is drawn when the icon's rectangle misses the clip, which spares the image work
        // on partial repaints.
        if (g.hitClip(x, y, getIconWidth(), getIconHeight())) {
            super.paintIcon(c, g, x, y);
        }
    }
}
