package com.elratia.common.client.util;

import com.elratia.common.client.components.SecuredImageIcon;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 *  Class To Aid In Image Handling And Management.
 */
public class ImageHandling
{

    /**
     *  Fetch An Icon From The Classpath Using A Secured Constructor.
     *
     *  @param          imagePath         Path To The Icon Relative To The Classpath.
     *  @param          secured           True - Fetch An Icon Using A Secured Constructor.  False - Fetch An Icon Using A Non-Secured Constructor.
     *  @return         The Requested Icon.  Null If The Icon Was Not Found.
     */
    public static ImageIcon getIconFromClasspath(String imagePath, boolean secured)
    {
        // Looks the resource up through the system class loader and returns null when it is
        // absent.
        URL         iconURL;
        ImageIcon   icon = null;

        iconURL = getResourceURLFromClasspath(imagePath);

        if (iconURL != null)
        {

            if (secured)
            {
                icon = new SecuredImageIcon(iconURL);
            }
            else
            {
                icon = new ImageIcon(iconURL);
            }
        }

        return icon;
    }

    /**
     *  Fetch An Icon From The Classpath.
     *
     *  @param          imagePath         Path To The Icon Relative To The Classpath.
     *  @return         The Requested Icon.  Null If The Icon Was Not Found.
     */
    public static ImageIcon getIconFromClasspath(String imagePath)
    {
        return getIconFromClasspath(imagePath,false);
    }

    /**
     *  Fetch An Icon From The Classpath And Fail (Throw An Exception) If It Doesn't Exist.
     *
     *  @param          imagePath         Path To The Icon Relative To The Classpath.
     *  @return         The Requested Icon.
     *  @exception      NullPointerException  Thrown When The Icon Is Not Found.
     */
    public static ImageIcon getIconFromClasspathOrFail(String imagePath)
    {
        URL     iconURL;

        iconURL = getResourceURLFromClasspath(imagePath);

        if (iconURL == null)
        {
            // Thrown here so a missing icon fails at lookup instead of later, when the icon is
            // painted.
            throw new NullPointerException("No icon found at " + imagePath);
        }

        return new ImageIcon(iconURL);
    }

    /**
     *  Fetch An Icon From Local Storage.
     *
     *  @param          imagePath         Path To The Icon.
     *  @return         The Requested Icon.
     */
    public static ImageIcon getIconFromLocal(String imagePath)
    {
        ImageIcon   image             =  null;

        // ImageIcon accepts a path that does not exist and just yields an empty icon, so this
        // never returns null.
        image = new ImageIcon(imagePath);

        return image;
    }

    /**
     *  Return URL For A Resource From The Classpath.
     *
     *  @param          path   Path To The Desired Resource Relative To The Classpath.
     *  @return         URL To The Resource.
     */
    private static URL getResourceURLFromClasspath(String path)
    {
        URL I = ClassLoader.getSystemResource(path);

        return I;
    }

    /**
     *  Combine Two ImageIcons Into One 16x16 ImageIcon.  The Overlay Will Be
     *  Placed At The Location Specified (x and y) On The Base.
     *
     *  @param          base   The Base ImageIcon.
     *  @param          overlay   The Overlay ImageIcon.
     *  @param          x   x-offset Of The Location The Overlay Is To Be Placed.
     *  @param          y   y-offset Of The Location The Overlay Is To Be Placed.
     *  @return         A New ImageIcon Containing A Copy Of Both The Base
     *                  And Overlay.
     */
    public static ImageIcon combineImageIcons(ImageIcon base, ImageIcon overlay, int x, int y)
    {
        Image                baseImage = base.getImage(),
                                          overlayImage = overlay.getImage();
        BufferedImage      bi;
        Graphics            g;
        ImageIcon       im = null;

        // Output is always 16x16; parts of either image beyond that, or an overlay placed past it
        // by x and y, are cut off.
        bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB_PRE);

        g = bi.getGraphics();

        // Base first, overlay second, so the overlay is drawn on top.
        g.drawImage(baseImage, 0, 0, null);
        g.drawImage(overlayImage, x, y, null);

        im = new ImageIcon(bi);

        return im;
    }
}
