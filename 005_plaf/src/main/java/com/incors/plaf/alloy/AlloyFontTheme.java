package com.incors.plaf.alloy;

import javax.swing.plaf.FontUIResource;

/**
 * Supplies the fonts of the Alloy look and feel, one for each role of text.
 */
public interface AlloyFontTheme {

    /**
     * Returns the font of the text of controls such as buttons, labels and tabs.
     */
    public FontUIResource getControlTextFont();

    /**
     * Returns the font of system text such as tool tips and tree nodes.
     */
    public FontUIResource getSystemTextFont();

    /**
     * Returns the font of text the user enters, in text fields, lists and tables.
     */
    public FontUIResource getUserTextFont();

    /**
     * Returns the font of menus and menu items.
     */
    public FontUIResource getMenuTextFont();

    /**
     * Returns the font of window and internal frame titles.
     */
    public FontUIResource getWindowTitleFont();

    /**
     * Returns the small font, e.g. of accelerators.
     */
    public FontUIResource getSubTextFont();
}
