/*
 * Holds the application's global Swing styling as static state and applies it through UIManager.
 * makeLookAndFeelAdjustments sets what stays the same across themes: the Enter-key binding for
 * focused buttons, the Alloy license property and three application colours. setTheme installs
 * either an Alloy look and feel built around a shared font theme or Metal, records the chosen
 * number and refreshes existing components through Alloy's helper. After each Alloy install a few
 * colour defaults are copied from the new look and feel's own values.
 */
package com.elratia.common.client.lnf;

import com.incors.plaf.alloy.AlloyLookAndFeel;
import com.incors.plaf.alloy.AlloyTheme;
import com.incors.plaf.alloy.DefaultAlloyTheme;
import com.incors.plaf.alloy.themes.SystemFontTheme;
import com.incors.plaf.alloy.themes.acid.AcidTheme;
import com.incors.plaf.alloy.themes.bedouin.BedouinTheme;
import com.incors.plaf.alloy.themes.glass.GlassTheme;

import java.awt.Color;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LookAndFeelAdjustments
{
    /**
     * These aliases keep theme numbers identical to the action indices in LookAndFeelActionList,
     * so an action index can be passed straight to setTheme.
     */
    public static final int DEFAULT = LookAndFeelActionList.loadAlloyDefaultTheme;
    public static final int GLASS = LookAndFeelActionList.loadAlloyGlassTheme;
    public static final int BEDOUIN = LookAndFeelActionList.loadAlloyBedouinTheme;
    public static final int ACID = LookAndFeelActionList.loadAlloyAcidTheme;
    public static final int WINDOWS = LookAndFeelActionList.loadWindowsTheme;

    private static final Logger logger = LogManager.getLogger(LookAndFeelAdjustments.class);

    // Creates a new instance of LookAndFeelAdjustments
    public LookAndFeelAdjustments()
    {
    }

    /**
     * One font theme instance, with HSFontTheme as its fallback, is shared by every Alloy theme
     * that setAlloyTheme creates.
     */
    private static HSFontTheme fallbackFonts = new HSFontTheme();
    private static SystemFontTheme fonts = new SystemFontTheme(fallbackFonts);
    private static LookAndFeel lnf = null;
    /**
     * Starts at DEFAULT, so getCurrentTheme reports 0 until setTheme is first called.
     */
    private static int theme = DEFAULT;

    public static void makeLookAndFeelAdjustments()
    {
        // make the Enter key press focused buttons
        useEnterKeyOnFocusedButtons();

        // Alloy license code
        AlloyLookAndFeel.setProperty("alloy.licenseCode", licenseCode);

        // Used to highlight search text throughout the application
        UIManager.put(SEARCH_HIGHLIGHT_KEY, new Color(80, 200, 240, 100));

        // Used to format text for an error such as an invalid entry of data
        UIManager.put(ERROR_FOREGROUND_KEY, Color.RED);
        UIManager.put(ERROR_BACKGROUND_KEY, Color.PINK);
    }

    public static int getCurrentTheme() {
        return theme;
    }

    private static void useEnterKeyOnFocusedButtons()
    {
        // Edits the button focus input map of the look and feel active at call time and stores it
        // back, so buttons created afterwards treat ENTER and released ENTER as press and release;
        // the map must exist here or the put calls throw a NullPointerException.
        InputMap im = (InputMap)UIManager.get("Button.focusInputMap");
        im.put(KeyStroke.getKeyStroke("ENTER"), "pressed");
        im.put(KeyStroke.getKeyStroke("released ENTER"), "released");
        UIManager.put("Button.focusInputMap", im);
    }

    public static void setTheme(int theTheme)
    {

        // Numbers below WINDOWS (4) choose an Alloy theme, for example 2 gives Bedouin, while 4
        // and above install Metal; the number is stored even if installing failed.
        if(theTheme < WINDOWS)
            setAlloyTheme(theTheme);
        else
            setJavaTheme(theTheme);

        theme = theTheme;

        AlloyLookAndFeel.updateAllUIs();
    }

    private static final String licenseCode = "ALLOY-LICENSE-CODE-PLACEHOLDER";
    public static final String SEARCH_HIGHLIGHT_KEY = "ElraTia.searchHighlight";
    public static final String ERROR_FOREGROUND_KEY = "ElraTia.errorForeground";
    public static final String ERROR_BACKGROUND_KEY = "ElraTia.errorBackground";

    private static void setComponentColorOverrides()
    {
        // Runs after each Alloy or system look and feel install so the copied background colours
        // come from the look and feel just installed.
        UIDefaults uid = UIManager.getDefaults();

        // Use the label background instead of "TextField.inactiveBackground" for
        // locked text fields
        uid.put("TextField.lockedBackground", uid.get("Label.background"));

        // Viewports use the label background
        uid.put("Viewport.background", uid.get("Label.background"));

        // Inactive password fields use the inactive text field background
        uid.put("PasswordField.inactiveBackground", uid.get("TextField.inactiveBackground"));
    }

    private static void setWindowsTheme()
    {
        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            lnf = UIManager.getLookAndFeel();
        }
        catch (Exception ex)
        {
            logger.error("Failure encountered setting Look&Feel.", ex);
        }

        setComponentColorOverrides();
    }

    private static void setJavaTheme(int theTheme)
    {
        try
        {
            UIManager.LookAndFeelInfo[] lookAndFeels = UIManager.getInstalledLookAndFeels();
            for (UIManager.LookAndFeelInfo info : lookAndFeels)
            {
                // Matches by display name; if no installed look and feel is called Metal the
                // current one stays, and on this path neither lnf nor the colour copies are
                // updated.
                if ("Metal".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (Exception e)
        {
            logger.debug("Failed to set the look and feel.", e);
        }
    }

    private static void setAlloyTheme(int theTheme)
    {
        AlloyTheme at = null;

        switch(theTheme)
        {
            case GLASS:
                at = new GlassTheme(fonts);
                break;
            case BEDOUIN:
                at = new BedouinTheme(fonts);
                break;
            case ACID:
                at = new AcidTheme(fonts);
                break;
            // Any unlisted number below WINDOWS, negatives included, falls through to the default
            // Alloy theme.
            case DEFAULT:
            default:
                at = new DefaultAlloyTheme(fonts);
        }

        lnf = new AlloyLookAndFeel(at);
        setLookAndFeel();
    }

    private static void setLookAndFeel()
    {
        try
        {
            UIManager.setLookAndFeel(lnf);
        }
        catch (Exception e)
        {
        }

        setComponentColorOverrides();
    }

}
