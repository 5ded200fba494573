package com.incors.plaf.alloy;

import javax.swing.plaf.ColorUIResource;

/**
 * Supplies background colors for Alloy components.
 */
public interface AlloyBackgroundTheme
{
    /**
     * Returns background for ArrowButton component.
     */
    public ColorUIResource getArrowButtonBackground();

    /**
     * Returns background for Button component.
     */
    public ColorUIResource getButtonBackground();

    /**
     * Returns background for title panes.
     */
    public ColorUIResource getTitlePaneBackground();
    /**
     * Returns background for title panes (for information dialogs).
     */
    public ColorUIResource getTitlePaneInformationBackground();
    /**
     * Returns background for title panes (for question dialogs).
     */
    public ColorUIResource getTitlePaneQuestionBackground();
    /**
     * Returns background for title panes (for error dialogs).
     */
    public ColorUIResource getTitlePaneErrorBackground();
    /**
     * Returns background for title panes (for warning dialogs).
     */
    public ColorUIResource getTitlePaneWarningBackground();

    /**
     * Returns background for MenuBar component.
     */
    public ColorUIResource getMenuBarBackground();

    /**
     * Returns background for ProgressBar component.
     */
    public ColorUIResource getProgressBarBackground();
    /**
     * Returns background for ProgressBar cells.
     */
    public ColorUIResource getProgressBarCellBackground();

    /**
     * Returns background for ScrollBar component.
     */
    public ColorUIResource getScrollBarBackground();
    /**
     * Returns background for ScrollBar thumb.
     */
    public ColorUIResource getScrollBarThumbBackground();

    /**
     * Returns background for TableHeader component.
     */
    public ColorUIResource getTableHeaderBackground();

    /**
     * Returns background for TabbedPane top tab component.
     */
    public ColorUIResource getTabbedPaneTabTopBackground();
    /**
     * Returns background for TabbedPane left tab component.
     */
    public ColorUIResource getTabbedPaneTabLeftBackground();
    /**
     * Returns background for TabbedPane bottom tab component.
     */
    public ColorUIResource getTabbedPaneTabBottomBackground();
    /**
     * Returns background for TabbedPane right tab component.
     */
    public ColorUIResource getTabbedPaneTabRightBackground();

    /**
     * Returns background for ToggleButton component.
     */
    public ColorUIResource getToggleButtonBackground();

    /**
     * Returns background for ToolBar component.
     */
    public ColorUIResource getToolBarBackground();
}
