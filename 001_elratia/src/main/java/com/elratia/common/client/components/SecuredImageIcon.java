package com.elratia.common.client.components;

import com.elratia.common.client.util.ImageHandling;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Icon that can overlay a small lock image to mark an item as secured.
 */
public class SecuredImageIcon extends ImageIcon {
    private static ImageIcon lockIcon = ImageHandling.getIconFromClasspath("com/elratia/common/client/images/" + "lock_tiny.png");
    private boolean secured = false;

    // common constructor
    public SecuredImageIcon(URL URL) {
        super(URL);
    }

    // paints the icon
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        super.paintIcon(c, g, x, y);
        // draws the lock image over top of the original icon
        if (secured)
            // fixed offset of the lock image from the top left corner
            g.drawImage(lockIcon.getImage(),x+7,y+6,null);
    }

    public boolean isSecured() {
        return secured;
    }

    public void setIsSecured(boolean secured) {
        this.secured=secured;
    }


}
