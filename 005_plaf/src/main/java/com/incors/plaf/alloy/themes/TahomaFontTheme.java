/*
 * Supplies the six fonts the Alloy look and feel asks a font theme for, using Tahoma when the
 * default locale's language is not Japanese, Chinese or Korean and the logical dialog font when it
 * is. The constructor checks the locale once through isLatin() and stores the answer, so every
 * getter takes the same branch afterwards. Each getter builds its font on its first call, caches
 * it in its own field and returns that same object on later calls.
 */
package com.incors.plaf.alloy.themes;

import com.incors.plaf.alloy.AlloyFontTheme;

import java.awt.Font;
import java.util.Locale;

import javax.swing.plaf.FontUIResource;

public class TahomaFontTheme implements AlloyFontTheme
{
    private FontUIResource controlTextFont;
    private FontUIResource systemTextFont;
    private FontUIResource menuTextFont;
    private FontUIResource userTextFont;
    private FontUIResource windowTitleFont;
    private FontUIResource subTextFont;

    /**
     * Starts true, but the constructor overwrites it at once. A later change of the default locale
     * does not affect an instance that already exists.
     */
    private boolean isLatin = true;

    public TahomaFontTheme()
    {
        isLatin = isLatin();
    }
/*
 * Returns the control text font
 */
    public FontUIResource getControlTextFont()
    {
        // Null means the font is not built yet. Once it is set, the field is returned without
        // looking at the locale again; this font is plain, 11 points.
        if(controlTextFont == null)
        {
            if(isLatin)
            {
                try
                {
                    controlTextFont = new FontUIResource(new Font("Tahoma", Font.PLAIN, 11));
                }
                catch(Exception e)
                {
                    // Reached only if building the Tahoma font throws. It keeps the same style and
                    // size but uses the logical dialog font.
                    controlTextFont = new FontUIResource("dialog", Font.PLAIN, 11);
                }
            }
            else  // ja, zh, ko
            {
                // Japanese, Chinese and Korean locales skip Tahoma and go straight to the dialog
                // font.
                controlTextFont = new FontUIResource("dialog", Font.PLAIN, 11);
            }
        }
        return controlTextFont;
    }

/*
 * Returns the System text font
 */
    public FontUIResource getSystemTextFont()
    {
        if(systemTextFont == null)
        {
            if(isLatin)
            {
                try
                {
                    systemTextFont = new FontUIResource(new Font("Tahoma", Font.PLAIN, 11));
                }
                catch(Exception e)
                {
                    systemTextFont = new FontUIResource("dialog", Font.PLAIN, 11);
                }
            }
            else
            {
                systemTextFont = new FontUIResource("dialog", Font.PLAIN, 11);
            }
        }
        return systemTextFont;
    }

/*
 * Returns the menu text font
 */
    public FontUIResource getMenuTextFont()
    {
        if(menuTextFont == null)
        {
            if(isLatin)
            {
                try
                {
                    // Menu text has the same 11 points as control text, but in bold.
                    menuTextFont = new FontUIResource(new Font("Tahoma", Font.BOLD, 11));
                }
                catch(Exception e)
                {
                    menuTextFont = new FontUIResource("dialog", Font.BOLD, 11);
                }
            }
            else
            {
                menuTextFont = new FontUIResource("dialog", Font.BOLD, 11);
            }
        }
        return menuTextFont;
    }

/*
 * Returns the User Text font
 */
    public FontUIResource getUserTextFont()
    {
        if(userTextFont == null)
        {
            if(isLatin)
            {
                try
                {
                    userTextFont = new FontUIResource(new Font("Tahoma", Font.PLAIN, 11));
                }
                catch(Exception e)
                {
                    userTextFont = new FontUIResource("dialog", Font.PLAIN, 11);
                }
            }
            else
            {
                userTextFont = new FontUIResource("dialog", Font.PLAIN, 11);
            }
        }
        return userTextFont;
    }

/*
 * Returns the window title font
 */
    public FontUIResource getWindowTitleFont()
    {
        if(windowTitleFont == null)
        {
            if (isLatin)
            {
                try
                {
                    // Window titles, like menus, use bold at 11 points.
                    windowTitleFont = new FontUIResource(new Font("Tahoma", Font.BOLD, 11));
                }
                catch(Exception e)
                {
                    windowTitleFont = new FontUIResource("dialog", Font.BOLD, 11);
                }
            }
            else
            {
                    windowTitleFont = new FontUIResource("dialog", Font.BOLD, 11);

            }
        }
        return windowTitleFont;
    }

/*
 * Returns the sub-text font
 */
    public FontUIResource getSubTextFont()
    {
        if(subTextFont == null)
        {
            if(isLatin)
            {
                try
                {
                    // Sub-text is one point smaller than the other fonts, 10 points plain, in both
                    // branches.
                    subTextFont = new FontUIResource(new Font("Tahoma", Font.PLAIN, 10));
                }
                catch(Exception e)
                {
                    subTextFont = new FontUIResource("dialog", Font.PLAIN, 10);
                }
            }
            else
            {
                subTextFont = new FontUIResource("dialog", Font.PLAIN, 10);
            }
        }
        return subTextFont;
    }


    /**
     * Decides the branch from the language of Locale.getDefault(). For example, a default of ja_JP
     * gives language ja and returns false, while en_US gives en and returns true. Any language
     * other than the three listed counts as Latin.
     */
    private boolean isLatin()
    {
        try
        {
            // Check for CJK locales
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("ja") || lang.equals("zh") || lang.equals("ko")) // ja, zh, ko
                return false;
            else
                return true;
        }
        catch (Exception e)
        {
            // If reading the locale throws, the locale is treated as Latin, so Tahoma is
            // preferred.
            return true;
        }

    }
}
