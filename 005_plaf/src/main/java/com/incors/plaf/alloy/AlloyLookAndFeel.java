package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.CommonPlafUtilities;

import java.awt.Color;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * The Alloy look and feel. It builds on the Metal look and feel: the components that have an
 * Alloy delegate get it, the others keep Metal's delegate, and the colors and fonts of the Alloy
 * theme are installed both as Metal's theme and under the keys the Alloy delegates, borders and
 * icons read.
 */
public class AlloyLookAndFeel extends MetalLookAndFeel {
    /**
     * Delegate class names are built from this prefix, since UIDefaults names delegates by class
     * name.
     */
    private static final String ALLOY_PACKAGE = "com.incors.plaf.alloy.";

    private final AlloyTheme theme;
    private final MetalTheme metalTheme;
    /**
     * The Metal theme that was current before this look and feel was installed; it is restored
     * when this look and feel is replaced, so a later Metal look and feel keeps its own colors.
     */
    private MetalTheme previousMetalTheme;

    /**
     * Creates the look and feel with the default Alloy theme.
     */
    public AlloyLookAndFeel() {
        this(new DefaultAlloyTheme());
    }

    public AlloyLookAndFeel(AlloyTheme theme) {
        this.theme = theme;
        // The Metal theme is made once per look and feel instance and passes its calls on to the
        // color and font themes of this theme.
        this.metalTheme = new AlloyMetalTheme(theme);
    }

    /**
     * Sets one of the "alloy.*" properties that the look and feel reads.
     */
    public static void setProperty(String key, String value) {
        AlloyPropertyManager.setProperty(key, value);
    }

    /**
     * Updates the UI of every window of the application, so that windows that are already open
     * take on the current look and feel.
     */
    public static void updateAllUIs() {
        // Window.getWindows returns every window of the application, visible or not, owned or
        // ownerless.
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            SwingUtilities.updateComponentTreeUI(windows[i]);
        }
    }

    public String getName() {
        return "Alloy";
    }

    /**
     * The ID is the same as the name.
     */
    public String getID() {
        return "Alloy";
    }

    public String getDescription() {
        return "The Alloy look and feel";
    }

    public void initialize() {
        // Saved before getDefaults makes this look and feel's own Metal theme current.
        previousMetalTheme = MetalLookAndFeel.getCurrentTheme();
        // The borders and icons keep the colors they were made with, so a new theme needs new
        // ones.
        AlloyBorders.reset();
        AlloyIconFactory.reset();
        super.initialize();
    }

    public void uninitialize() {
        super.uninitialize();
        // This is null when initialize was not called or uninitialize already ran; the current
        // theme is then left as it is.
        if (previousMetalTheme != null) {
            MetalLookAndFeel.setCurrentTheme(previousMetalTheme);
            // Cleared so that a second call does not restore the theme again.
            previousMetalTheme = null;
        }
    }

    public UIDefaults getDefaults() {
        // Metal builds its defaults from the current theme, so this must be set before
        // super.getDefaults. Setting it on every call also undoes any Metal theme set in between.
        MetalLookAndFeel.setCurrentTheme(metalTheme);
        return super.getDefaults();
    }

    protected void initClassDefaults(UIDefaults table) {
        // Metal's delegates are registered first and the Alloy entries below replace them key by
        // key. Components not listed keep Metal's delegate.
        super.initClassDefaults(table);
        // Java 1.3 gets the AlloyTabbedPaneUI_noscroll delegate, later versions AlloyTabbedPaneUI.
        String tabbedPaneUI = CommonPlafUtilities.IS_JRE_1_3 ? "AlloyTabbedPaneUI_noscroll" : "AlloyTabbedPaneUI";
        Object[] uiDefaults = {
            "CheckBoxUI", ALLOY_PACKAGE + "AlloyCheckBoxUI",
            "ColorChooserUI", ALLOY_PACKAGE + "AlloyColorChooserUI",
            "ComboBoxUI", ALLOY_PACKAGE + "AlloyComboBoxUI",
            "RootPaneUI", ALLOY_PACKAGE + "AlloyRootPaneUI",
            "SeparatorUI", ALLOY_PACKAGE + "AlloySeparatorUI",
            "SliderUI", ALLOY_PACKAGE + "AlloySliderUI",
            "SpinnerUI", ALLOY_PACKAGE + "AlloySpinnerUI",
            "SplitPaneUI", ALLOY_PACKAGE + "AlloySplitPaneUI",
            "TabbedPaneUI", ALLOY_PACKAGE + tabbedPaneUI,
            "TableHeaderUI", ALLOY_PACKAGE + "AlloyTableHeaderUI",
            "TableUI", ALLOY_PACKAGE + "AlloyTableUI",
            "TextAreaUI", ALLOY_PACKAGE + "AlloyTextAreaUI",
            "TextFieldUI", ALLOY_PACKAGE + "AlloyTextFieldUI",
            "ToggleButtonUI", ALLOY_PACKAGE + "AlloyToggleButtonUI",
        };
        table.putDefaults(uiDefaults);
    }

    protected void initComponentDefaults(UIDefaults table) {
        // Metal's defaults come first, so the entries below replace Metal's for the same keys. The
        // title pane texts are read from Metal entries already in the table.
        super.initComponentDefaults(table);

        AlloyColorTheme colors = theme.getColorTheme();
        AlloyBackgroundTheme backgrounds = theme.getBackgroundTheme();
        AlloyFontTheme fonts = theme.getFontTheme();

        // These colors are read once and shared by many keys, so changing one here changes every
        // key that uses it.
        ColorUIResource control = colors.getStandardControlBackground();
        ColorUIResource border = colors.getStandardControlBorder();
        ColorUIResource disabledBorder = colors.getDisabledControlBorder();
        ColorUIResource highlight = colors.getStandardControlHighlight(false);
        ColorUIResource shadow = colors.getStandardControlShadow(false);
        ColorUIResource darkShadow = colors.getStandardControlDarkShadow(false);
        ColorUIResource rollover = colors.getRolloverColor();
        ColorUIResource focus = colors.getFocusColor();
        ColorUIResource selection = colors.getSelectionColor();
        ColorUIResource lockedBackground = colors.getDisabledControlBackground();
        ColorUIResource titlePaneBackground = backgrounds.getTitlePaneBackground();

        // Keys and values alternate, a key at each even index and its value right after it. The
        // list must keep an even length because the loop reads i + 1. Borders and icons are lazy
        // values, built on their first lookup rather than here. Title pane texts that Metal's
        // table lacks come back null and are skipped below.
        Object[] defaults = {
            // general control colors
            "Control.background", control,
            "Control.shadow", disabledBorder,
            "Control.darkShadow", border,

            // arrow buttons of combo boxes, spinners and tabbed panes
            "ArrowButton.background", backgrounds.getArrowButtonBackground(),
            "ArrowButton.innerHighlight", colors.getArrowControlHighlight(false),
            "ArrowButton.innerShadow", colors.getArrowControlShadow(false),
            "ArrowButton.arrowColor", colors.getArrowControlForeground(),
            "ArrowButton.arrowShadow", colors.getArrowControlHighlight(false),
            "ArrowButton.arrowDisabledColor", colors.getDisabledControlForeground(),
            "ArrowButton.borderColor", colors.getArrowControlBorder(),
            "ArrowButton.borderDisabledColor", disabledBorder,
            "ArrowButton.rolloverIndicator", rollover,

            "Button.background", backgrounds.getButtonBackground(),
            "Button.border", lazy(t -> AlloyBorders.getButtonBorder()),
            "Button.highlight", highlight,
            "Button.shadow", shadow,
            "Button.darkShadow", darkShadow,
            "Button.borderColor", border,
            "Button.borderDisabledColor", disabledBorder,
            "Button.defaultIndicatorColor", focus,
            "Button.rolloverIndicator", rollover,

            "ToggleButton.background", backgrounds.getToggleButtonBackground(),
            "ToggleButton.border", lazy(t -> AlloyBorders.getToggleButtonBorder()),
            "ToggleButton.highlight", highlight,
            "ToggleButton.shadow", shadow,
            "ToggleButton.darkShadow", darkShadow,
            "ToggleButton.borderColor", border,
            "ToggleButton.borderDisabledColor", disabledBorder,
            "ToggleButton.rolloverIndicator", rollover,
            "ToggleButton.isRollover", Boolean.TRUE,
            "ToggleButton.toolBarMargin", new InsetsUIResource(2, 2, 2, 2),
            "ToggleButton.toolBarSelectedBackground", getSelectedColor(backgrounds.getToggleButtonBackground()),

            "CheckBox.icon", lazy(t -> AlloyIconFactory.getCheckBoxIcon()),
            "CheckBox.iconBorderColor", border,
            "CheckBox.iconBorderDisabledColor", disabledBorder,
            "CheckBox.select", selection,
            "CheckBox.rolloverIndicator", rollover,

            "RadioButton.icon", lazy(t -> AlloyIconFactory.getRadioButtonIcon()),
            "RadioButton.iconBorderColor", border,
            "RadioButton.iconBorderDisabledColor", disabledBorder,
            "RadioButton.select", selection,
            "RadioButton.rolloverIndicator", rollover,

            "ComboBox.border", lazy(t -> AlloyBorders.getComboBoxBorder()),
            "ComboBox.popup.border", lazy(t -> AlloyBorders.getComboBoxPopupBorder()),
            "ComboBox.popup.borderColor", border,
            "ComboBox.borderColor", border,
            "ComboBox.borderDisabledColor", disabledBorder,
            "ComboBox.borderHighlight", highlight,
            "ComboBox.borderShadow", shadow,
            "ComboBox.focus", focus,
            "ComboBox.disabledBackground", lockedBackground,
            "ComboBox.lockedBackground", colors.getTextBackground(),

            "TextField.border", lazy(t -> AlloyBorders.getTextFieldBorder()),
            "PasswordField.border", lazy(t -> AlloyBorders.getTextFieldBorder()),
            "TextField.highlight", highlight,
            "TextField.shadow", shadow,
            "TextField.borderColor", border,
            "TextField.borderDisabledColor", disabledBorder,
            "TextField.inactiveBackground", lockedBackground,
            "TextField.lockedBackground", lockedBackground,
            "FormattedTextField.border", lazy(t -> AlloyBorders.getFormattedTextFieldBorder()),
            "FormattedTextField.highlight", highlight,
            "FormattedTextField.shadow", shadow,
            "FormattedTextField.borderColor", border,
            "FormattedTextField.borderDisabledColor", disabledBorder,
            "TextArea.inactiveBackground", lockedBackground,
            "TextArea.lockedBackground", lockedBackground,

            "ScrollPane.border", lazy(t -> AlloyBorders.getScrollPaneBorder()),
            "Table.scrollPaneBorder", lazy(t -> AlloyBorders.getScrollPaneBorder()),
            "ScrollPane.highlight", highlight,
            "ScrollPane.shadow", shadow,
            "ScrollPane.borderColor", border,
            "ScrollPane.borderDisabledColor", disabledBorder,
            "ScrollBar.background", backgrounds.getScrollBarBackground(),
            "ScrollBar.thumb", backgrounds.getScrollBarThumbBackground(),

            "Spinner.border", lazy(t -> AlloyBorders.getSpinnerBorder()),
            "Spinner.highlight", highlight,
            "Spinner.shadow", shadow,
            "Spinner.borderColor", border,
            "Spinner.borderDisabledColor", disabledBorder,

            "ProgressBar.border", lazy(t -> AlloyBorders.getProgressBarBorder()),
            "ProgressBar.background", backgrounds.getProgressBarBackground(),
            "ProgressBar.foreground", backgrounds.getProgressBarCellBackground(),
            "ProgressBar.highlight", highlight,
            "ProgressBar.shadow", shadow,
            "ProgressBar.borderColor", border,
            "ProgressBar.borderDisabledColor", disabledBorder,

            "MenuBar.background", backgrounds.getMenuBarBackground(),
            "MenuBar.border", lazy(t -> AlloyBorders.getMenuBarBorder()),
            "MenuBar.borderColor", border,
            "MenuBar.borderDisabledColor", disabledBorder,
            "Menu.border", lazy(t -> AlloyBorders.getMenuItemBorder()),
            "MenuItem.border", lazy(t -> AlloyBorders.getMenuItemBorder()),
            "CheckBoxMenuItem.border", lazy(t -> AlloyBorders.getMenuItemBorder()),
            "RadioButtonMenuItem.border", lazy(t -> AlloyBorders.getMenuItemBorder()),
            "MenuItem.borderColor", colors.getMenuSelectedBorder(),
            "Menu.arrowIcon", lazy(t -> AlloyIconFactory.getMenuItemArrowIcon()),
            "MenuItem.arrowIcon", lazy(t -> AlloyIconFactory.getMenuItemArrowIcon()),
            "MenuItem.checkIcon", lazy(t -> AlloyIconFactory.getMenuItemCheckIcon()),
            "CheckBoxMenuItem.checkIcon", lazy(t -> AlloyIconFactory.getCheckBoxMenuItemCheckIcon()),
            "CheckBoxMenuItem.iconBorderColor", border,
            "CheckBoxMenuItem.iconBorderDisabledColor", disabledBorder,
            "CheckBoxMenuItem.select", selection,
            "CheckBoxMenuItem.rolloverIndicator", rollover,
            "RadioButtonMenuItem.checkIcon", lazy(t -> AlloyIconFactory.getRadioButtonMenuItemCheckIcon()),
            "RadioButtonMenuItem.iconBorderColor", border,
            "RadioButtonMenuItem.iconBorderDisabledColor", disabledBorder,
            "RadioButtonMenuItem.select", selection,
            "RadioButtonMenuItem.rolloverIndicator", rollover,
            "PopupMenu.border", lazy(t -> AlloyBorders.getPopupMenuBorder()),
            "PopupMenu.borderColor", colors.getMenuBorder(),

            "Separator.highlight", colors.getSeparatorForeground(),
            "Separator.shadow", colors.getSeparatorBackground(),
            "Separator.lightShadow", colors.getStandardControlShadow(false),

            "Slider.highlight", highlight,
            "Slider.shadow", shadow,
            "Slider.borderColor", border,
            "Slider.borderDisabledColor", disabledBorder,
            "Slider.filledBackground", selection,
            "Slider.thumbOffset", Integer.valueOf(0),
            "Slider.thumbBackground", control,
            "Slider.thumbBackgroundDisabled", lockedBackground,
            "Slider.thumbBorderColor", border,
            "Slider.thumbBorderDisabledColor", disabledBorder,
            "Slider.select", selection,
            "Slider.rolloverIndicator", rollover,
            "Slider.horizontalThumbIcon", lazy(t -> AlloyIconFactory.getHorizontalSliderThumbIcon()),
            "Slider.verticalThumbIcon", lazy(t -> AlloyIconFactory.getVerticalSliderThumbIcon()),

            "SplitPaneDivider.highlight", highlight,
            "SplitPaneDivider.darkShadow", darkShadow,
            "SplitPaneDivider.arrowColor", colors.getArrowControlForeground(),
            "SplitPaneDivider.arrowPressedColor", selection,
            "SplitPaneDivider.arrowRolloverColor", rollover,
            "SplitPaneDivider.focus", focus,

            "TabbedPane.tabTopBackground", backgrounds.getTabbedPaneTabTopBackground(),
            "TabbedPane.tabBottomBackground", backgrounds.getTabbedPaneTabBottomBackground(),
            "TabbedPane.tabLeftBackground", backgrounds.getTabbedPaneTabLeftBackground(),
            "TabbedPane.tabRightBackground", backgrounds.getTabbedPaneTabRightBackground(),
            "TabbedPane.selected", control,
            "TabbedPane.disabledForeground", colors.getDisabledControlForeground(),
            "TabbedPane.focus", focus,
            "TabbedPane.rolloverIndicator", rollover,
            "TabbedPane.highlight", highlight,
            "TabbedPane.shadow", shadow,
            "TabbedPane.darkShadow", darkShadow,
            "TabbedPane.borderColor", border,
            "TabbedPane.borderDisabledColor", disabledBorder,

            "TableHeader.background", backgrounds.getTableHeaderBackground(),
            "TableHeader.cellBorder", lazy(t -> AlloyBorders.getTableHeaderBorder()),
            "TableHeader.highlight", highlight,
            "TableHeader.shadow", shadow,
            "TableHeader.borderColor", border,
            "TableHeader.borderDisabledColor", disabledBorder,

            "TitledBorder.border", lazy(t -> AlloyBorders.getTitledBorderBorder()),

            "ToolBar.background", backgrounds.getToolBarBackground(),
            "ToolBar.border", lazy(t -> AlloyBorders.getToolBarBorder()),
            "ToolBar.highlight", highlight,
            "ToolBar.darkShadow", darkShadow,
            "ToolBar.borderColor", border,
            "ToolBar.borderDisabledColor", disabledBorder,

            "Tree.openIcon", lazy(t -> AlloyIconFactory.getTreeFolderOpenIcon()),
            "Tree.closedIcon", lazy(t -> AlloyIconFactory.getTreeFolderIcon()),
            "Tree.leafIcon", lazy(t -> AlloyIconFactory.getTreeLeafIcon()),
            "Tree.expandedIcon", lazy(t -> AlloyIconFactory.getTreeExpandedIcon()),
            "Tree.collapsedIcon", lazy(t -> AlloyIconFactory.getTreeCollapsedIcon()),

            "FileView.computerIcon", lazy(t -> AlloyIconFactory.getTreeComputerIcon()),
            "FileView.hardDriveIcon", lazy(t -> AlloyIconFactory.getTreeHardDriveIcon()),
            "FileView.floppyDriveIcon", lazy(t -> AlloyIconFactory.getTreeFloppyDriveIcon()),
            "FileChooser.newFolderIcon", lazy(t -> AlloyIconFactory.getFileChooserNewFolderIcon()),
            "FileChooser.upFolderIcon", lazy(t -> AlloyIconFactory.getFileChooserUpFolderIcon()),
            "FileChooser.homeFolderIcon", lazy(t -> AlloyIconFactory.getFileChooserHomeFolderIcon()),
            "FileChooser.detailsViewIcon", lazy(t -> AlloyIconFactory.getFileChooserDetailsViewIcon()),
            "FileChooser.listViewIcon", lazy(t -> AlloyIconFactory.getFileChooserListViewIcon()),

            // decorated windows and internal frames
            "RootPane.titleBackground", titlePaneBackground,
            "RootPane.titleForeground", colors.getTitlePaneForeground(),
            "RootPane.titleFont", fonts.getWindowTitleFont(),
            "RootPane.titleIcon", lazy(t -> AlloyIconFactory.getInternalFrameDefaultMenuIcon()),
            "RootPane.titleInactiveIcon", lazy(t -> AlloyIconFactory.getInternalFrameInactiveMenuIcon()),
            "InternalFrame.titleBackground", titlePaneBackground,
            "InternalFrame.border", lazy(t -> AlloyBorders.getInternalFrameBorder()),
            "InternalFrame.paletteBorder", lazy(t -> AlloyBorders.getPaletteBorder()),
            "InternalFrame.InformationDialog.titleBackground", backgrounds.getTitlePaneInformationBackground(),
            "InternalFrame.InformationDialog.indicatorColor", colors.getInformationIndicatorColor(),
            "InternalFrame.QuestionDialog.titleBackground", backgrounds.getTitlePaneQuestionBackground(),
            "InternalFrame.QuestionDialog.indicatorColor", colors.getQuestionIndicatorColor(),
            "InternalFrame.WarningDialog.titleBackground", backgrounds.getTitlePaneWarningBackground(),
            "InternalFrame.WarningDialog.indicatorColor", colors.getWarningIndicatorColor(),
            "InternalFrame.ErrorDialog.titleBackground", backgrounds.getTitlePaneErrorBackground(),
            "InternalFrame.ErrorDialog.indicatorColor", colors.getErrorIndicatorColor(),
            "OptionPane.informationDialog.titlePane.background", backgrounds.getTitlePaneInformationBackground(),
            "OptionPane.informationDialog.titlePane.foreground", colors.getTitlePaneInformationForeground(),
            "OptionPane.informationDialog.indicatorColor", colors.getInformationIndicatorColor(),
            "OptionPane.questionDialog.titlePane.background", backgrounds.getTitlePaneQuestionBackground(),
            "OptionPane.questionDialog.titlePane.foreground", colors.getTitlePaneQuestionForeground(),
            "OptionPane.questionDialog.indicatorColor", colors.getQuestionIndicatorColor(),
            "OptionPane.warningDialog.titlePane.background", backgrounds.getTitlePaneWarningBackground(),
            "OptionPane.warningDialog.titlePane.foreground", colors.getTitlePaneWarningForeground(),
            "OptionPane.warningDialog.indicatorColor", colors.getWarningIndicatorColor(),
            "OptionPane.errorDialog.titlePane.background", backgrounds.getTitlePaneErrorBackground(),
            "OptionPane.errorDialog.titlePane.foreground", colors.getTitlePaneErrorForeground(),
            "OptionPane.errorDialog.indicatorColor", colors.getErrorIndicatorColor(),
            "InternalFrame.closeIcon", lazy(t -> AlloyIconFactory.getInternalFrameCloseIcon()),
            "InternalFrame.closeRolloverIcon", lazy(t -> AlloyIconFactory.getInternalFrameCloseRolloverIcon()),
            "InternalFrame.closePressedIcon", lazy(t -> AlloyIconFactory.getInternalFrameClosePressedIcon()),
            "InternalFrame.paletteCloseIcon", lazy(t -> AlloyIconFactory.getInternalFramePaletteCloseIcon()),
            "InternalFrame.paletteCloseRolloverIcon", lazy(t -> AlloyIconFactory.getInternalFramePaletteCloseRolloverIcon()),
            "InternalFrame.paletteClosePressedIcon", lazy(t -> AlloyIconFactory.getInternalFramePaletteClosePressedIcon()),
            "InternalFrame.iconifyIcon", lazy(t -> AlloyIconFactory.getInternalFrameMinimizeIcon()),
            "InternalFrame.iconifyRolloverIcon", lazy(t -> AlloyIconFactory.getInternalFrameMinimizeRolloverIcon()),
            "InternalFrame.iconifyPressedIcon", lazy(t -> AlloyIconFactory.getInternalFrameMinimizePressedIcon()),
            "InternalFrame.maximizeIcon", lazy(t -> AlloyIconFactory.getInternalFrameMaximizeIcon()),
            "InternalFrame.maximizeRolloverIcon", lazy(t -> AlloyIconFactory.getInternalFrameMaximizeRolloverIcon()),
            "InternalFrame.maximizePressedIcon", lazy(t -> AlloyIconFactory.getInternalFrameMaximizePressedIcon()),
            "InternalFrame.restoreIcon", lazy(t -> AlloyIconFactory.getInternalFrameRestoreIcon()),
            "InternalFrame.restoreRolloverIcon", lazy(t -> AlloyIconFactory.getInternalFrameRestoreRolloverIcon()),
            "InternalFrame.restorePressedIcon", lazy(t -> AlloyIconFactory.getInternalFrameRestorePressedIcon()),

            // texts of the title pane, taken from the localized texts of Swing's title panes
            "AlloyTitlePane.closeTitle", table.get("MetalTitlePane.closeTitle"),
            "AlloyTitlePane.closeMnemonic", table.get("MetalTitlePane.closeMnemonic"),
            "AlloyTitlePane.iconifyTitle", table.get("MetalTitlePane.iconifyTitle"),
            "AlloyTitlePane.iconifyMnemonic", table.get("MetalTitlePane.iconifyMnemonic"),
            "AlloyTitlePane.maximizeTitle", table.get("MetalTitlePane.maximizeTitle"),
            "AlloyTitlePane.maximizeMnemonic", table.get("MetalTitlePane.maximizeMnemonic"),
            "AlloyTitlePane.restoreTitle", table.get("MetalTitlePane.restoreTitle"),
            "AlloyTitlePane.restoreMnemonic", table.get("MetalTitlePane.restoreMnemonic"),
            "AlloyTitlePane.closeButtonToolTipText", table.get("InternalFrame.closeButtonToolTip"),
            "AlloyTitlePane.iconifyButtonToolTipText", table.get("InternalFrame.iconButtonToolTip"),
            "AlloyTitlePane.maximizeButtonToolTipText", table.get("InternalFrame.maxButtonToolTip"),
            "AlloyTitlePane.restoreButtonToolTipText", table.get("InternalFrame.restoreButtonToolTip"),
        };
        // Entries whose value is missing are left out, since UIDefaults does not hold null.
        for (int i = 0; i < defaults.length; i += 2) {
            // UIDefaults.put with a null value removes the key, so skipping it keeps whatever
            // Metal put there.
            if (defaults[i + 1] != null) {
                table.put(defaults[i], defaults[i + 1]);
            }
        }
    }

    private static UIDefaults.LazyValue lazy(UIDefaults.LazyValue value) {
        // This only gives the lambda the LazyValue type. UIDefaults calls createValue with the
        // table on the first lookup and stores the result in place of the lazy value.
        return value;
    }

    /**
     * Returns the selected state of a background, or the color itself when it has no states.
     */
    private static Color getSelectedColor(Color color) {
        // Used for the tool bar toggle button. A background with states gives its selected color;
        // a plain color is used as it is.
        if (color instanceof Background) {
            return ((Background) color).getSelectedColor();
        }
        return color;
    }

    /**
     * Hands the colors and fonts of the Alloy theme to the Metal delegates.
     */
    private static class AlloyMetalTheme extends DefaultMetalTheme {
        private final AlloyColorTheme colors;
        private final AlloyFontTheme fonts;

        AlloyMetalTheme(AlloyTheme theme) {
            // The color and font themes are fetched once; the getters below ask them again on each
            // call.
            this.colors = theme.getColorTheme();
            this.fonts = theme.getFontTheme();
        }

        /**
         * The same name as the look and feel.
         */
        public String getName() {
            return "Alloy";
        }

        /**
         * Metal derives its primary control colors from these three: the dark shadow from primary
         * 1, the shadow from primary 2 and the control color from primary 3.
         */
        protected ColorUIResource getPrimary1() {
            return colors.getContrastControlBorder();
        }

        protected ColorUIResource getPrimary2() {
            return colors.getSelectionColor();
        }

        protected ColorUIResource getPrimary3() {
            return colors.getHighlightColor();
        }

        /**
         * Secondary 1 to 3 become Metal's control dark shadow, control shadow and control color.
         * This matches the Control.darkShadow, Control.shadow and Control.background entries of
         * the defaults.
         */
        protected ColorUIResource getSecondary1() {
            return colors.getStandardControlBorder();
        }

        protected ColorUIResource getSecondary2() {
            return colors.getDisabledControlBorder();
        }

        protected ColorUIResource getSecondary3() {
            return colors.getStandardControlBackground();
        }

        /**
         * Metal's window background and control highlight come from white, so here they take the
         * text background.
         */
        protected ColorUIResource getWhite() {
            return colors.getTextBackground();
        }

        /**
         * Metal's control text and user text colors come from black, here the theme's text color.
         */
        protected ColorUIResource getBlack() {
            return colors.getTextText();
        }

        /**
         * Metal would derive these colors from its primary and secondary colors; overriding them
         * gives each one its own theme color.
         */
        public ColorUIResource getDesktopColor() {
            return colors.getDesktopColor();
        }

        public ColorUIResource getFocusColor() {
            return colors.getFocusColor();
        }

        public ColorUIResource getTextHighlightColor() {
            return colors.getTextHighlight();
        }

        public ColorUIResource getHighlightedTextColor() {
            return colors.getTextHighlightedText();
        }

        public ColorUIResource getInactiveSystemTextColor() {
            return colors.getTextDisabledText();
        }

        public ColorUIResource getMenuBackground() {
            return colors.getMenuBackground();
        }

        public ColorUIResource getMenuForeground() {
            return colors.getMenuForeground();
        }

        public ColorUIResource getMenuSelectedBackground() {
            return colors.getMenuSelectedBackground();
        }

        public ColorUIResource getMenuSelectedForeground() {
            return colors.getMenuSelectedForeground();
        }

        public ColorUIResource getMenuDisabledForeground() {
            return colors.getMenuDisabledForeground();
        }

        public ColorUIResource getSeparatorBackground() {
            return colors.getSeparatorBackground();
        }

        public ColorUIResource getSeparatorForeground() {
            return colors.getSeparatorForeground();
        }

        public ColorUIResource getAcceleratorForeground() {
            return colors.getAcceleratorForeground();
        }

        public ColorUIResource getAcceleratorSelectedForeground() {
            return colors.getAcceleratorSelectedForeground();
        }

        /**
         * Metal reads every font through these getters, so the Alloy font theme replaces the fonts
         * of DefaultMetalTheme.
         */
        public FontUIResource getControlTextFont() {
            return fonts.getControlTextFont();
        }

        public FontUIResource getSystemTextFont() {
            return fonts.getSystemTextFont();
        }

        public FontUIResource getUserTextFont() {
            return fonts.getUserTextFont();
        }

        public FontUIResource getMenuTextFont() {
            return fonts.getMenuTextFont();
        }

        public FontUIResource getWindowTitleFont() {
            return fonts.getWindowTitleFont();
        }

        public FontUIResource getSubTextFont() {
            return fonts.getSubTextFont();
        }
    }
}
