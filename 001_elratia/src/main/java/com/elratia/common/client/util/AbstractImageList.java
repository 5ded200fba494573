package com.elratia.common.client.util;

import javax.swing.ImageIcon;

/**
 * This class, when extended, will provide a means to load images from
 * the classpath and provide them on-demand.
 *
 * Example:
 *
 * 1. Create an "images" directory in your package directory and add
 *    your images to it.
 *
 * 2. Extend this class and provide a constructor which passes the list
 *    of files in the image directory and the path of that directory.
 *    These files will be cached when they are loaded.
 *
 * 3. The extending class should provide indexes for each file that
 *    can be passed into the getIcon method.
 *
 *    Example:
 *
 *    public class EmailMessageIconList extends AbstractImageList
 *    {
 *       public EmailMessageIconList()
 *       {
 *          super(new String[] { "emailmsg_txt.gif", ... },
 *                "com/elratia/common/client/util/images/");
 *       }
 *       ...
 *
 *
 */
public abstract class AbstractImageList {
    /**
     * Passed to getIcon when a row has no icon; it returns null instead of throwing.
     */
    public static final int NONE = -1;

    private String[] fileNames;
    private ImageIcon[] icons;
    private String path;

    /**
     * Constructor
     * @param names    images files included in this list
     * @param path    package path where images are located
     */
    public AbstractImageList(final String[] names, String path) {
        this.fileNames = names;
        this.path = path;
        // One cache slot for each name, filled lazily, so the names array must not change length
        // later.
        this.icons = new ImageIcon[this.fileNames.length];
    }

    /**
     * Returns the ImageIcon specified by the index
     * @param index icon's index in list
     * @return ImageIcon
     */
    public ImageIcon getIcon(final int index) {
        if (index == NONE) {
            return (null);
        }

        // Any other negative index, or one past the end, is a programming error.
        if (index < 0 || index >= this.icons.length) {
            throw new RuntimeException("Icon list index out of range.");
        }

        // Each image is loaded only on first request. A null load result is not cached, so the
        // load is tried again next time.
        if (this.icons[index] == null) {
            this.icons[index] = ImageHandling.getIconFromClasspath(path + this.fileNames[index]);
        }

        return (this.icons[index]);
    }
}
