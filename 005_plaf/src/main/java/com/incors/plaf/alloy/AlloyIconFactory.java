/*
 * Builds and caches the icons the Alloy look and feel hands to Swing. These cover internal frame
 * title buttons, tree and file chooser images, slider thumbs, radio and check marks, menu arrows
 * and spacers. Each public getter tests a static field and fills it on first use. It either loads
 * a resource image named relative to this class directly, or calls a synchronized init method that
 * rechecks the field before creating the icon. A static initializer reads the frame button style
 * property once, and that choice picks between classic and default image names whenever a frame
 * button icon is first built. Nested Icon classes paint the menu arrow, empty spacers, the
 * orientation-dependent collapsed tree handle, and slider thumbs layered from several filtered
 * images loaded at first visible paint.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.ClippingImageIcon;
import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.alloy.graphics.AdaptiveIconImageFilter;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Polygon;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.UIResource;

public class AlloyIconFactory {

    /**
     * Style codes compared only against frameButtonStyle; nothing depends on their numeric values
     * beyond being distinct.
     */
    private static final int BUTTON_STYLE_DEFAULT = 1,
            BUTTON_STYLE_CLASSIC = 2;

    /**
     * Set by the static initializer when the class loads. Frame button getters read it only on
     * their first call, because later calls return the already cached icon.
     */
    private static int frameButtonStyle = BUTTON_STYLE_DEFAULT;

    /**
     * Lazily filled caches, null until the matching getter first runs. reset() clears only the
     * check box, radio, menu item check and slider entries, so every other icon stays cached for
     * the life of the class.
     */
    private static Icon
            internalFrameDefaultMenuIcon = null,
            internalFrameInactiveMenuIcon = null,
            internalFrameCloseIcon = null,
            internalFrameCloseRolloverIcon = null,
            internalFrameClosePressedIcon = null,
            internalFramePaletteCloseIcon = null,
            internalFramePaletteCloseRolloverIcon = null,
            internalFramePaletteClosePressedIcon = null,
            internalFrameRestoreIcon = null,
            internalFrameRestoreRolloverIcon = null,
            internalFrameRestorePressedIcon = null,
            internalFrameMinimizeIcon = null,
            internalFrameMinimizeRolloverIcon = null,
            internalFrameMinimizePressedIcon = null,
            internalFrameMaximizeIcon = null,
            internalFrameMaximizeRolloverIcon = null,
            internalFrameMaximizePressedIcon = null,
            horizontalSliderIcon = null,
            verticalSliderIcon = null,
            radioButtonIcon = null,
            checkBoxIcon = null,
            menuItemArrowIcon = null,
            menuItemCheckIcon = null,
            radioButtonMenuItemCheckIcon = null,
            checkBoxMenuItemCheckIcon = null,
            treeFolderIcon = null,
            treeFolderOpenIcon = null,
            treeLeafIcon = null,
            treeComputerIcon = null,
            treeHardDriveIcon = null,
            treeFloppyDriveIcon = null,
            treeExpandedIcon = null,
            treeCollapsedIcon = null,
            fileChooserNewFolderIcon = null,
            fileChooserHomeFolderIcon = null,
            fileChooserUpFolderIcon = null,
            fileChooserDetailsViewIcon = null,
            fileChooserListViewIcon = null;

    static {
        // A missing property is harmless here, because equalsIgnoreCase on the literal returns
        // false for null. Example: "Classic" or "CLASSIC" selects the classic style; "modern", an
        // empty value or no value at all selects the default.
        String buttonType = AlloyPropertyManager.getProperty(
                "alloy.frameButtonStyle");
        if ("classic".equalsIgnoreCase(buttonType)) {
            frameButtonStyle = BUTTON_STYLE_CLASSIC;
        } else {
            frameButtonStyle = BUTTON_STYLE_DEFAULT;
        }
    }

    /**
     * Resolves the name through Class.getResource, so a relative name such as
     * "icons/SliderHTip.png" is looked up beside this class in the com/incors/plaf/alloy package.
     * Only SliderThumbIcon uses this plain form, because it later casts the result back to
     * ImageIcon to reach its Image.
     */
    private static ImageIcon createImageIcon(String resourceName) {
        return new ImageIcon(AlloyIconFactory.class.getResource(resourceName));
    }

    /**
     * Same relative resource lookup as createImageIcon, but the URL is handed to
     * ClippingImageIcon; most image-backed getters and TreeCollapsedIcon use this form.
     */
    private static ClippingImageIcon createClippingAwareImageIcon(
            String resourceName) {
        return new ClippingImageIcon(AlloyIconFactory.class.getResource(
                resourceName));
    }

    /**
     * Only the two frame menu icons are wrapped in IconUIResource. It implements UIResource, so
     * Swing code that swaps out only UIResource values on a look and feel change treats them as
     * look-and-feel supplied.
     */
    public static Icon getInternalFrameDefaultMenuIcon() {
        if (internalFrameDefaultMenuIcon == null) {
            internalFrameDefaultMenuIcon = new IconUIResource(
                    createClippingAwareImageIcon("icons/FrameDefault.png"));
        }
        return internalFrameDefaultMenuIcon;
    }

    /**
     * Same wrapping as the default menu icon, loaded from a separate inactive image.
     */
    public static Icon getInternalFrameInactiveMenuIcon() {
        if (internalFrameInactiveMenuIcon == null) {
            internalFrameInactiveMenuIcon = new IconUIResource(
                    createClippingAwareImageIcon("icons/FrameInactive.png"));
        }
        return internalFrameInactiveMenuIcon;
    }

    /**
     * Each frame button getter follows this pattern: the style chosen at class load picks the file
     * with or without the "_classic" suffix. Example: with alloy.frameButtonStyle set to classic,
     * this returns icons/FrameClose_classic.png; otherwise it returns icons/FrameClose.png. The
     * result is not wrapped in IconUIResource.
     */
    public static Icon getInternalFrameCloseIcon() {
        if (internalFrameCloseIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameCloseIcon = createClippingAwareImageIcon(
                        "icons/FrameClose_classic.png");
            } else {
                internalFrameCloseIcon = createClippingAwareImageIcon(
                        "icons/FrameClose.png");
            }
        }
        return internalFrameCloseIcon;
    }

    /**
     * Rollover variant of the close button, with the same classic-or-default file choice.
     */
    public static Icon getInternalFrameCloseRolloverIcon() {
        if (internalFrameCloseRolloverIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameCloseRolloverIcon = createClippingAwareImageIcon(
                        "icons/FrameCloseRollover_classic.png");
            } else {
                internalFrameCloseRolloverIcon = createClippingAwareImageIcon(
                        "icons/FrameCloseRollover.png");
            }
        }
        return internalFrameCloseRolloverIcon;
    }

    /**
     * Pressed variant of the close button; its image is cached independently of the normal and
     * rollover ones.
     */
    public static Icon getInternalFrameClosePressedIcon() {
        if (internalFrameClosePressedIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameClosePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameClosePressed_classic.png");
            } else {
                internalFrameClosePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameClosePressed.png");
            }
        }
        return internalFrameClosePressedIcon;
    }

    /**
     * Palette frames use the "Small" close images, in normal, rollover and pressed states, each
     * with its own classic variant.
     */
    public static Icon getInternalFramePaletteCloseIcon() {
        if (internalFramePaletteCloseIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFramePaletteCloseIcon = createClippingAwareImageIcon(
                        "icons/FrameCloseSmall_classic.png");
            } else {
                internalFramePaletteCloseIcon = createClippingAwareImageIcon(
                        "icons/FrameCloseSmall.png");
            }
        }
        return internalFramePaletteCloseIcon;
    }

    public static Icon getInternalFramePaletteCloseRolloverIcon() {
        if (internalFramePaletteCloseRolloverIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFramePaletteCloseRolloverIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameCloseSmallRollover_classic.png");
            } else {
                internalFramePaletteCloseRolloverIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameCloseSmallRollover.png");
            }
        }
        return internalFramePaletteCloseRolloverIcon;
    }

    public static Icon getInternalFramePaletteClosePressedIcon() {
        if (internalFramePaletteClosePressedIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFramePaletteClosePressedIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameCloseSmallPressed_classic.png");
            } else {
                internalFramePaletteClosePressedIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameCloseSmallPressed.png");
            }
        }
        return internalFramePaletteClosePressedIcon;
    }

    /**
     * Restore, minimize and maximize follow the close button scheme, so a maintainer adding a
     * state must supply both the plain and the "_classic" image.
     */
    public static Icon getInternalFrameRestoreIcon() {
        if (internalFrameRestoreIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameRestoreIcon = createClippingAwareImageIcon(
                        "icons/FrameRestore_classic.png");
            } else {
                internalFrameRestoreIcon = createClippingAwareImageIcon(
                        "icons/FrameRestore.png");
            }
        }
        return internalFrameRestoreIcon;
    }

    public static Icon getInternalFrameRestoreRolloverIcon() {
        if (internalFrameRestoreRolloverIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameRestoreRolloverIcon = createClippingAwareImageIcon(
                        "icons/FrameRestoreRollover_classic.png");
            } else {
                internalFrameRestoreRolloverIcon = createClippingAwareImageIcon(
                        "icons/FrameRestoreRollover.png");
            }
        }
        return internalFrameRestoreRolloverIcon;
    }

    public static Icon getInternalFrameRestorePressedIcon() {
        if (internalFrameRestorePressedIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameRestorePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameRestorePressed_classic.png");
            } else {
                internalFrameRestorePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameRestorePressed.png");
            }
        }
        return internalFrameRestorePressedIcon;
    }

    public static Icon getInternalFrameMinimizeIcon() {
        if (internalFrameMinimizeIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameMinimizeIcon = createClippingAwareImageIcon(
                        "icons/FrameMinimize_classic.png");
            } else {
                internalFrameMinimizeIcon = createClippingAwareImageIcon(
                        "icons/FrameMinimize.png");
            }
        }
        return internalFrameMinimizeIcon;
    }

    public static Icon getInternalFrameMinimizeRolloverIcon() {
        if (internalFrameMinimizeRolloverIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameMinimizeRolloverIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameMinimizeRollover_classic.png");
            } else {
                internalFrameMinimizeRolloverIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameMinimizeRollover.png");
            }
        }
        return internalFrameMinimizeRolloverIcon;
    }

    public static Icon getInternalFrameMinimizePressedIcon() {
        if (internalFrameMinimizePressedIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameMinimizePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameMinimizePressed_classic.png");
            } else {
                internalFrameMinimizePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameMinimizePressed.png");
            }
        }
        return internalFrameMinimizePressedIcon;
    }

    /**
     * Maximize icons come in three cached states, like the other frame buttons.
     */
    public static Icon getInternalFrameMaximizeIcon() {
        if (internalFrameMaximizeIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameMaximizeIcon = createClippingAwareImageIcon(
                        "icons/FrameMaximize_classic.png");
            } else {
                internalFrameMaximizeIcon = createClippingAwareImageIcon(
                        "icons/FrameMaximize.png");
            }
        }
        return internalFrameMaximizeIcon;
    }

    public static Icon getInternalFrameMaximizeRolloverIcon() {
        if (internalFrameMaximizeRolloverIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameMaximizeRolloverIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameMaximizeRollover_classic.png");
            } else {
                internalFrameMaximizeRolloverIcon =
                        createClippingAwareImageIcon(
                        "icons/FrameMaximizeRollover.png");
            }
        }
        return internalFrameMaximizeRolloverIcon;
    }

    public static Icon getInternalFrameMaximizePressedIcon() {
        if (internalFrameMaximizePressedIcon == null) {
            if (frameButtonStyle == BUTTON_STYLE_CLASSIC) {
                internalFrameMaximizePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameMaximizePressed_classic.png");
            } else {
                internalFrameMaximizePressedIcon = createClippingAwareImageIcon(
                        "icons/FrameMaximizePressed.png");
            }
        }
        return internalFrameMaximizePressedIcon;
    }

    /**
     * The getter checks the field without locking, then calls a synchronized init that rechecks
     * it. Two callers that both saw null therefore still create only one SliderThumbIcon between
     * them.
     */
    public static Icon getHorizontalSliderThumbIcon() {
        if (horizontalSliderIcon == null) {
            initHorizontalSliderThumbIcon();
        }
        return horizontalSliderIcon;
    }

    private static synchronized void initHorizontalSliderThumbIcon() {
        if (horizontalSliderIcon == null) {
            // Arguments are isVertical=false and isLeftToRight=true. For a horizontal thumb,
            // initIcon ignores the orientation flag and loads the SliderH images in every case.
            horizontalSliderIcon = new SliderThumbIcon(false, true);
        }
    }

    public static Icon getVerticalSliderThumbIcon() {
        if (verticalSliderIcon == null) {
            initVerticalSliderThumbIcon();
        }
        return verticalSliderIcon;
    }

    private static synchronized void initVerticalSliderThumbIcon() {
        if (verticalSliderIcon == null) {
            // One instance serves both orientations; it holds an LTR and an RTL thumb and chooses
            // between them at each paint.
            verticalSliderIcon = new VerticalSliderThumbIcon();
        }
    }

    public static Icon getRadioButtonIcon() {
        if (radioButtonIcon == null) {
            initRadioButtonIcon();
        }
        return radioButtonIcon;
    }

    private static synchronized void initRadioButtonIcon() {
        if (radioButtonIcon == null) {

            // Besides a resource prefix and a name, it passes 12 and 12; the menu item versions
            // below pass 10 and 10.
            radioButtonIcon
                    = new AlloySelectableIcon(
                            "icons/Radio", "RadioButton", 12, 12);

        }
    }

    public static Icon getCheckBoxIcon() {
        if (checkBoxIcon == null) {
            initCheckBoxIcon();
        }
        return checkBoxIcon;
    }

    private static synchronized void initCheckBoxIcon() {
        if (checkBoxIcon == null) {

            checkBoxIcon
                    = new AlloySelectableIcon("icons/Check", "CheckBox", 12, 12);

        }
    }

    public static Icon getMenuItemArrowIcon() {
        if (menuItemArrowIcon == null) {
            initMenuItemArrowIcon();
        }
        return menuItemArrowIcon;
    }

    private static synchronized void initMenuItemArrowIcon() {
        if (menuItemArrowIcon == null) {
            // A shared painted arrow, sized 4 by 8, used in place of an image.
            menuItemArrowIcon = new MenuArrowIcon();
        }
    }

    public static Icon getMenuItemCheckIcon() {
        if (menuItemCheckIcon == null) {
            initMenuItemCheckIcon();
        }
        return menuItemCheckIcon;
    }

    private static synchronized void initMenuItemCheckIcon() {
        if (menuItemCheckIcon == null) {

            // With menuLayoutStyle set to noAdjustment, the check icon reports a 0 by 0 size.
            // Otherwise it reports 10 by 10, the same numbers passed to the radio and check box
            // menu item icons. Either way it paints nothing.
            if (AlloyPropertyManager.isProperty(
                    "alloy.menuLayoutStyle", "noAdjustment")) {

                menuItemCheckIcon = new EmptyIcon(0, 0);

            } else {

                menuItemCheckIcon = new EmptyIcon(10, 10);
            }
        }
    }

    public static Icon getRadioButtonMenuItemCheckIcon() {
        if (radioButtonMenuItemCheckIcon == null) {
            initRadioButtonMenuItemCheckIcon();
        }
        return radioButtonMenuItemCheckIcon;
    }

    private static synchronized void initRadioButtonMenuItemCheckIcon() {
        if (radioButtonMenuItemCheckIcon == null) {

            // The menu variants use their own resource prefixes and the smaller 10 by 10 size.
            radioButtonMenuItemCheckIcon
                    = new AlloySelectableIcon(
                            "icons/RadioMenu", "RadioButtonMenuItem", 10, 10);

        }
    }

    public static Icon getCheckBoxMenuItemCheckIcon() {
        if (checkBoxMenuItemCheckIcon == null) {
            initCheckBoxMenuItemCheckIcon();
        }
        return checkBoxMenuItemCheckIcon;
    }

    private static synchronized void initCheckBoxMenuItemCheckIcon() {
        if (checkBoxMenuItemCheckIcon == null) {

            checkBoxMenuItemCheckIcon
                    = new AlloySelectableIcon(
                            "icons/CheckMenu", "CheckBoxMenuItem", 10, 10);

        }
    }

    public static Icon getTreeFolderIcon() {
        if (treeFolderIcon == null) {
            initTreeFolderIcon();
        }
        return treeFolderIcon;
    }

    private static synchronized void initTreeFolderIcon() {
        if (treeFolderIcon == null) {
            // Tree node icons are single images; none of them change with component orientation.
            treeFolderIcon = createClippingAwareImageIcon("icons/Folder16.png");
        }
    }

    public static Icon getTreeFolderOpenIcon() {
        if (treeFolderOpenIcon == null) {
            initTreeFolderOpenIcon();
        }
        return treeFolderOpenIcon;
    }

    private static synchronized void initTreeFolderOpenIcon() {
        if (treeFolderOpenIcon == null) {
            treeFolderOpenIcon =
                    createClippingAwareImageIcon("icons/FolderOpen16.png");
        }
    }

    public static Icon getTreeLeafIcon() {
        if (treeLeafIcon == null) {
            initTreeLeafIcon();
        }
        return treeLeafIcon;
    }

    private static synchronized void initTreeLeafIcon() {
        if (treeLeafIcon == null) {
            treeLeafIcon = createClippingAwareImageIcon("icons/Page16.png");
        }
    }

    public static Icon getTreeComputerIcon() {
        if (treeComputerIcon == null) {
            initTreeComputerIcon();
        }
        return treeComputerIcon;
    }

    private static synchronized void initTreeComputerIcon() {
        if (treeComputerIcon == null) {
            treeComputerIcon =
                    createClippingAwareImageIcon("icons/Computer16.png");
        }
    }

    public static Icon getTreeHardDriveIcon() {
        if (treeHardDriveIcon == null) {
            initTreeHardDriveIcon();
        }
        return treeHardDriveIcon;
    }

    private static synchronized void initTreeHardDriveIcon() {
        if (treeHardDriveIcon == null) {
            treeHardDriveIcon =
                    createClippingAwareImageIcon("icons/Harddisk16.png");
        }
    }

    public static Icon getTreeFloppyDriveIcon() {
        if (treeFloppyDriveIcon == null) {
            initTreeFloppyDriveIcon();
        }
        return treeFloppyDriveIcon;
    }

    private static synchronized void initTreeFloppyDriveIcon() {
        if (treeFloppyDriveIcon == null) {
            treeFloppyDriveIcon =
                    createClippingAwareImageIcon("icons/Floppy16.png");
        }
    }

    public static Icon getTreeExpandedIcon() {
        if (treeExpandedIcon == null) {
            initTreeExpandedIcon();
        }
        return treeExpandedIcon;
    }

    private static synchronized void initTreeExpandedIcon() {
        if (treeExpandedIcon == null) {
            // The expanded handle is one image, unlike the collapsed handle below, which switches
            // between an LTR and an RTL image.
            treeExpandedIcon =
                    createClippingAwareImageIcon("icons/TreeExpanded.png");
        }
    }

    public static Icon getTreeCollapsedIcon() {
        if (treeCollapsedIcon == null) {
            initTreeCollapsedIcon();
        }
        return treeCollapsedIcon;
    }

    private static synchronized void initTreeCollapsedIcon() {
        if (treeCollapsedIcon == null) {
            // A custom icon instead of an image, so the collapsed arrow can point the other way in
            // right-to-left trees.
            treeCollapsedIcon = new TreeCollapsedIcon();
        }
    }

    public static Icon getFileChooserNewFolderIcon() {
        if (fileChooserNewFolderIcon == null) {
            // These three file chooser icons are assigned directly in the getter, without a
            // synchronized init method.
            fileChooserNewFolderIcon =
                    createClippingAwareImageIcon("icons/FolderNew18.png");
        }
        return fileChooserNewFolderIcon;

    }

    public static Icon getFileChooserHomeFolderIcon() {
        if (fileChooserHomeFolderIcon == null) {
            fileChooserHomeFolderIcon =
                    createClippingAwareImageIcon("icons/Home18.png");
        }
        return fileChooserHomeFolderIcon;
    }

    public static Icon getFileChooserUpFolderIcon() {
        if (fileChooserUpFolderIcon == null) {
            fileChooserUpFolderIcon =
                    createClippingAwareImageIcon("icons/FolderUp18.png");
        }
        return fileChooserUpFolderIcon;
    }

    public static Icon getFileChooserDetailsViewIcon() {
        if (fileChooserDetailsViewIcon == null) {
            initFileChooserDetailsViewIcon();
        }
        return fileChooserDetailsViewIcon;
    }

    /**
     * The details and list view icons use the double-checked init pattern, like the tree icons.
     */
    private static synchronized void initFileChooserDetailsViewIcon() {
        if (fileChooserDetailsViewIcon == null) {
            fileChooserDetailsViewIcon =
                    createClippingAwareImageIcon("icons/FileViewDetails18.png");
        }
    }

    public static Icon getFileChooserListViewIcon() {
        if (fileChooserListViewIcon == null) {
            initFileChooserListViewIcon();
        }
        return fileChooserListViewIcon;
    }

    private static synchronized void initFileChooserListViewIcon() {
        if (fileChooserListViewIcon == null) {
            fileChooserListViewIcon =
                    createClippingAwareImageIcon("icons/FileViewList18.png");
        }
    }

    /**
     * Nulls six caches so their next getter builds fresh instances. For the slider thumbs, this
     * means the UIManager colours are read again at their next first paint. Frame, tree, file
     * chooser, menu arrow and menu check icons keep their cached instances.
     */
    public static void reset() {
        checkBoxIcon = null;
        checkBoxMenuItemCheckIcon = null;
        horizontalSliderIcon = null;
        radioButtonIcon = null;
        radioButtonMenuItemCheckIcon = null;
        verticalSliderIcon = null;
    }

    /**
     * Paints a solid 4 by 8 triangle in the Graphics' current colour, pointing toward the trailing
     * side of the component.
     */
    private static class MenuArrowIcon implements Icon, UIResource,
            Serializable {

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Reads c's orientation, so c must be non-null. Example at x=0, y=0: left-to-right
            // fills (0,0), (4,4), (0,8), a triangle pointing right. Right-to-left mirrors it to
            // (4,0), (0,4), (4,8).
            if (c.getComponentOrientation().isLeftToRight()) {
                Polygon polygon = new Polygon();
                polygon.addPoint(x, y);
                polygon.addPoint(x + getIconWidth(), y + getIconHeight() / 2);
                polygon.addPoint(x, y + getIconHeight());
                // No colour is set here; the caller's current colour on g decides how the arrow
                // looks.
                g.fillPolygon(polygon);
            } else {
                Polygon polygon = new Polygon();
                polygon.addPoint(x + getIconWidth(), y);
                polygon.addPoint(x, y + getIconHeight() / 2);
                polygon.addPoint(x + getIconWidth(), y + getIconHeight());
                g.fillPolygon(polygon);
            }
        }

        public int getIconWidth() {
            return 4;
        }

        public int getIconHeight() {
            return 8;
        }
    }

    /**
     * Paints nothing and only reports a fixed size, so it serves as a spacer wherever an icon slot
     * must exist.
     */
    private static class EmptyIcon implements Icon, UIResource {

        private int width;
        private int height;

        public EmptyIcon(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
        }

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return height;
        }
    }

    /**
     * Reports a fixed 18 by 18 size whatever its images measure. Both images load only at the
     * first paint that meets the clip.
     */
    private static class TreeCollapsedIcon implements Icon, Serializable,
            UIResource {

        private Icon leftToRightIcon;
        private Icon rightToLeftIcon;
        private static final int ICON_WIDTH = 18,
                ICON_HEIGHT = 18;

        private boolean isInitialized = false;

        /**
         * Loads both direction images together. The caller in paintIcon sets isInitialized only
         * after this returns, so the early return applies only to a later call.
         */
        private synchronized void initIcon() {
            if (isInitialized) {
                return;
            }
            leftToRightIcon =
                    AlloyIconFactory.createClippingAwareImageIcon("icons/TreeCollapsed.png");

            rightToLeftIcon =
                    AlloyIconFactory.createClippingAwareImageIcon("icons/TreeCollapsedR2L.png");

        }

        public void paintIcon(Component c, Graphics g, int x, int y) {

            // Returns before any loading when the 18 by 18 area misses the clip. An icon that
            // never paints in view therefore never touches its resources.
            if (!g.hitClip(x, y, ICON_WIDTH, ICON_HEIGHT)) {
                return;
            }

            if (!isInitialized) {
                initIcon();
                isInitialized = true;
            }

            // Picks the image from the orientation CommonPlafUtilities reports for c; both images
            // were loaded above, so either branch has a non-null icon.
            if (CommonPlafUtilities.isLeftToRight(c)) {
                leftToRightIcon.paintIcon(c, g, x, y);
            } else {
                rightToLeftIcon.paintIcon(c, g, x, y);
            }

        }

        public int getIconWidth() {
            return ICON_WIDTH;
        }

        public int getIconHeight() {
            return ICON_HEIGHT;
        }
    }

    /**
     * Builds both orientation thumbs when it is constructed. Each one still defers loading its
     * images until its own first visible paint.
     */
    private static class VerticalSliderThumbIcon implements Icon, Serializable,
            UIResource {

        private final Icon leftToRightIcon =
                new SliderThumbIcon(true, true);

        private final Icon rightToLeftIcon =
                new SliderThumbIcon(true, false);

        public void paintIcon(Component c, Graphics g, int x, int y) {
            if (CommonPlafUtilities.isLeftToRight(c)) {
                leftToRightIcon.paintIcon(c, g, x, y);
            } else {
                rightToLeftIcon.paintIcon(c, g, x, y);
            }
        }

        /**
         * Both inner thumbs are vertical, and SliderThumbIcon size depends only on isVertical.
         * Reading the LTR one gives 17 wide by 13 high for either direction.
         */
        public int getIconWidth() {
            return leftToRightIcon.getIconWidth();
        }

        public int getIconHeight() {
            return leftToRightIcon.getIconHeight();
        }

    }

    /**
     * Draws a slider thumb by stacking several images, each recoloured once by a filter built from
     * a UIManager colour. Which images are drawn depends on whether the slider is enabled and
     * under rollover.
     */
    private static class SliderThumbIcon implements Icon, Serializable,
            UIResource {

        /**
         * The vertical size is the transpose of the horizontal one: 17 by 13 against 13 by 17.
         */
        private static final int
                VERTICAL_HEIGHT = 13,
                VERTICAL_WIDTH = 17,
                HORIZONTAL_HEIGHT = 17,
                HORIZONTAL_WIDTH = 13;

        private final boolean isVertical,
                isLeftToRight;

        /**
         * Filled in initIcon, first with raw resource images and then with filtered copies. Only
         * the filtered copies are ever painted.
         */
        private Icon borderIcon,
                borderDisabledIcon,
                backgroundIcon,
                backgroundDisabledIcon,
                tipIcon,
                rolloverIcon;

        /**
         * Set by paintIcon after initIcon returns; guards against reloading the images on every
         * paint.
         */
        private boolean isInitialized = false;

        public SliderThumbIcon(boolean isVertical, boolean isLeftToRight) {
            this.isVertical = isVertical;
            this.isLeftToRight = isLeftToRight;
        }

        private synchronized void initIcon() {

            if (isInitialized) {
                return;
            }

            String slider;
            // The prefix selects the image family. Example: a vertical right-to-left thumb gets
            // "icons/SliderVR2L", so its border image is icons/SliderVR2LBorder.png. Every
            // horizontal thumb gets "icons/SliderH", whatever its orientation.
            if (isVertical) {
                if (isLeftToRight) {
                    slider = "icons/SliderV";
                } else {
                    slider = "icons/SliderVR2L";
                }
            } else {
                slider = "icons/SliderH";
            }

            borderIcon =
                    createImageIcon(slider + "Border.png");
            borderDisabledIcon =
                    createImageIcon(slider + "BorderDisabled.png");
            backgroundIcon =
                    createImageIcon(slider + "Background.png");
            backgroundDisabledIcon =
                    createImageIcon(slider + "BackgroundDisabled.png");
            tipIcon =
                    createImageIcon(slider + "Tip.png");
            rolloverIcon =
                    createImageIcon(slider + "Rollover.png");

            // Each raw image goes through an AdaptiveIconImageFilter built from a UIManager colour
            // and is replaced by a new ImageIcon of the result. The casts hold because
            // createImageIcon returns ImageIcon. The colours are read only here, at first visible
            // paint, so a new instance, for example after reset(), is needed to pick up changed
            // values.
            AdaptiveIconImageFilter filter;

            // The border and background each have separate enabled and disabled colours, looked up
            // under distinct Slider keys.
            filter = new AdaptiveIconImageFilter(
                    UIManager.getColor("Slider.thumbBorderDisabledColor"));
            borderDisabledIcon = new ImageIcon(
                    filter.createFilteredImage(
                    ((ImageIcon) borderDisabledIcon).getImage()));

            filter = new AdaptiveIconImageFilter(
                    UIManager.getColor("Slider.thumbBackgroundDisabled"));
            backgroundDisabledIcon = new ImageIcon(
                    filter.createFilteredImage(
                    ((ImageIcon) backgroundDisabledIcon).getImage()));

            filter = new AdaptiveIconImageFilter(
                    UIManager.getColor("Slider.thumbBorderColor"));
            borderIcon = new ImageIcon(
                    filter.createFilteredImage(
                    ((ImageIcon) borderIcon).getImage()));

            filter = new AdaptiveIconImageFilter(
                    UIManager.getColor("Slider.thumbBackground"));
            backgroundIcon = new ImageIcon(
                    filter.createFilteredImage(
                    ((ImageIcon) backgroundIcon).getImage()));

            // The tip takes Slider.select and the rollover overlay takes Slider.rolloverIndicator,
            // so these two layers follow the selection and rollover colours rather than the thumb
            // colours.
            filter = new AdaptiveIconImageFilter(
                    UIManager.getColor("Slider.select"));
            tipIcon = new ImageIcon(
                    filter.createFilteredImage(
                    ((ImageIcon) tipIcon).getImage()));

            filter = new AdaptiveIconImageFilter(
                    UIManager.getColor("Slider.rolloverIndicator"));
            rolloverIcon = new ImageIcon(
                    filter.createFilteredImage(
                    ((ImageIcon) rolloverIcon).getImage()));

        }

        public void paintIcon(Component c, Graphics g, int x, int y) {

            // && binds tighter than ||, so only the box matching the orientation is tested.
            // Example: a horizontal thumb at (5,5) is skipped, with nothing loaded, when the clip
            // misses the 13 by 17 rectangle starting at (5,5).
            if (!isVertical && !g.hitClip(x, y, HORIZONTAL_WIDTH,
                    HORIZONTAL_HEIGHT)
                    || isVertical && !g.hitClip(x, y, VERTICAL_WIDTH,
                    VERTICAL_HEIGHT)) {
                return;
            }

            if (!isInitialized) {
                initIcon();
                isInitialized = true;
            }

            // When enabled, the layers paint in this order: background, border, tip, then the
            // rollover overlay on top, with each later image drawn over the earlier ones. A
            // disabled thumb gets only the disabled background and border, with no tip or
            // rollover.
            if (c.isEnabled()) {

                boolean isRollover = false;

                // In the enabled branch c is cast to JSlider, so it must be one. Rollover is only
                // asked of AlloySliderUI; under any other UI the overlay is left off.
                if (((JSlider) c).getUI() instanceof AlloySliderUI) {
                    isRollover = AlloySliderUI.isRolloverComponent(c);
                }

                backgroundIcon.paintIcon(c, g, x, y);
                borderIcon.paintIcon(c, g, x, y);
                tipIcon.paintIcon(c, g, x, y);
                if (isRollover) {
                    rolloverIcon.paintIcon(c, g, x, y);
                }

            } else {
                backgroundDisabledIcon.paintIcon(c, g, x, y);
                borderDisabledIcon.paintIcon(c, g, x, y);
            }
        }

        public int getIconWidth() {
            return (isVertical) ? VERTICAL_WIDTH : HORIZONTAL_WIDTH;
        }

        public int getIconHeight() {
            return (isVertical) ? VERTICAL_HEIGHT : HORIZONTAL_HEIGHT;
        }
    }
}
