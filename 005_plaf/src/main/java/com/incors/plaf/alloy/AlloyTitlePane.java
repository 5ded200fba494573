/*
 * Draws and lays out a window or dialog title bar in the Alloy style, while subclasses supply the
 * title, icon, font, colours and frame state, and carry out iconify, maximize, restore and close.
 * init runs the setup in a fixed order: installComponents loads the shared icons once and then
 * builds the layout, the four actions, the buttons and the system menu; installDefaults derives
 * the active and inactive colour sets; listeners are installed; and updateButtonsAndActions adds
 * only the buttons the frame allows and binds each to its action. setFrameType and setPalette redo
 * the parts that depend on them when their value changes. paintComponent draws the background,
 * edge lines, title text and translucent groove lines, and paintPalette draws a thinner bumped bar
 * for palette windows.
 */
package com.incors.plaf.alloy;

import com.incors.plaf.Background;
import com.incors.plaf.CommonPlafUtilities;
import com.incors.plaf.Fill;
import com.incors.plaf.alloy.graphics.BumpsPainter;
import com.incors.plaf.alloy.graphics.ColorArrayPaint;
import com.incors.plaf.alloy.graphics.ColorUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.Border;

public abstract class AlloyTitlePane extends JComponent {
  /**
   * Frame type codes stored in frameType; within this class only FRAME_TYPE_FRAME changes
   * behaviour, by making isMenuBarVisible return true.
   */
  public static final int FRAME_TYPE_FRAME = 1;
  public static final int FRAME_TYPE_DIALOG = 2;
  public static final int FRAME_TYPE_INFORMATION_DIALOG = 3;
  public static final int FRAME_TYPE_QUESTION_DIALOG = 4;
  public static final int FRAME_TYPE_WARNING_DIALOG = 5;
  public static final int FRAME_TYPE_ERROR_DIALOG = 6;
  
  /**
   * Minimum size of the system menu, and the height of the menu bar that shows the frame icon.
   */
  protected static int ICON_WIDTH = 16;
  protected static int ICON_HEIGHT = 16;
  /**
   * Minimum and preferred height of the pane when PaletteTitlePaneLayout is in use.
   */
  protected int PALETTE_HEIGHT = 10;
  
  /**
   * Changed only through setFrameType and setPalette, which rebuild the colours, layout and
   * buttons that depend on these values.
   */
  protected int frameType;
  protected boolean isPalette;

  /**
   * Filled by installColors; paintComponent and paintPalette use this set while isActive() is true
   * and the inactive set otherwise.
   */
  protected Color activeBackground;
  protected Color activeForeground;
  protected Color activeForegroundShadow;
  protected Color activeShadow;
  protected Color activeHighlight;
  protected Color activeIndicator;

  protected Color inactiveBackground;
  protected Color inactiveForeground;
  protected Color inactiveShadow;
  protected Color inactiveHighlight;
  protected Color inactiveIndicator;
  
  protected JMenuBar menuBar;
  protected JMenu systemMenu;
  protected JButton iconifyButton;
  protected JButton maximizeButton;
  protected JButton closeButton;
  protected JButton paletteCloseButton;

  /**
   * Guards createIcons so the static icons are read from UIManager once and shared by every pane;
   * the flag is never reset.
   */
  private static boolean isIconsInitialized = false;
  protected static Icon iconifyIcon;
  protected static Icon iconifyPressedIcon;
  protected static Icon iconifyRolloverIcon;
  protected static Icon maximizeIcon;
  protected static Icon maximizePressedIcon;
  protected static Icon maximizeRolloverIcon;
  protected static Icon restoreIcon;
  protected static Icon restorePressedIcon;
  protected static Icon restoreRolloverIcon;
  protected static Icon closeIcon;
  protected static Icon closePressedIcon;
  protected static Icon closeRolloverIcon;
  protected static Icon paletteCloseIcon;
  protected static Icon paletteClosePressedIcon;
  protected static Icon paletteCloseRolloverIcon;
    
  /**
   * Read from UIManager in createButtons; a null or empty string means the button's tooltip is
   * left unchanged.
   */
  protected String closeToolTip;
  protected String iconifyToolTip;
  protected String restoreToolTip;
  protected String maximizeToolTip;
    
  protected Action restoreAction;
  protected Action iconifyAction;
  protected Action maximizeAction;
  protected Action closeAction;

  protected LayoutManager titlePaneLayout;
  
  /**
   * Set while painting to the clipped title actually drawn, or to "" when there is no title, no
   * room, or the pane is a palette, so getDisplayedTitle reports the state of the last paint.
   */
  protected String displayedTitle = "";

  protected static int TITLE_ALIGNMENT;

  static {
    // Read once at class load and compared case-insensitively; a missing property or any
    // unrecognised value falls through to CENTER.
    String s = AlloyPropertyManager.getProperty("alloy.titlePaneTextAlignment");
    if (s == null) s = "";
    else s = s.toLowerCase();
    if (s.equals("left")) TITLE_ALIGNMENT = SwingConstants.LEFT;
    else if (s.equals("right")) TITLE_ALIGNMENT = SwingConstants.RIGHT;
    else if (s.equals("leading")) TITLE_ALIGNMENT = SwingConstants.LEADING;
    else if (s.equals("trailing")) TITLE_ALIGNMENT = SwingConstants.TRAILING;
    else TITLE_ALIGNMENT = SwingConstants.CENTER;
  }
  
  /**
   * Order matters: the buttons and actions must exist before updateButtonsAndActions adds and
   * binds them, and orientation is set last so it also reaches the menu bar created by
   * installComponents.
   */
  protected void init() {
    // create components
    installComponents();
    // install defaults
    installDefaults();
    // install listeners
    installListeners();
    // setup buttons and actions
    updateButtonsAndActions();
    
    setComponentOrientation(getFrameComponentOrientation());
  }

  protected void installComponents() {
    if (!isIconsInitialized) {
      createIcons();
      isIconsInitialized = true;
    }
    updateLayout();
    // Actions are created before the buttons and menu bar because both attach them through
    // setAction and systemMenu.add.
    createActions();
    createButtons();
    createMenuBar();
    add(menuBar);
  }

  /**
   * Removing all four buttons first lets repeated calls re-add only the ones the frame now allows
   * without adding duplicates. In palette mode only paletteCloseButton can appear and the menu bar
   * is dropped. Otherwise restoreAction starts disabled and is enabled only when the frame is
   * iconified or maximized, in which case that button is rebound to restoreAction and shows the
   * restore icons.
   */
  protected void updateButtonsAndActions() {
    remove(iconifyButton);
    remove(maximizeButton);
    remove(closeButton);
    remove(paletteCloseButton);
    if (isPalette) {
      restoreAction.setEnabled(false);
      iconifyAction.setEnabled(false);
      maximizeAction.setEnabled(false);
      
      // Each action is enabled or disabled along with its button, so the system menu items built
      // from the same actions match the buttons shown.
      if (isFrameClosable()) {
        add(paletteCloseButton);
        closeAction.setEnabled(true);
      }
      else {
        closeAction.setEnabled(false);
      }
      remove(menuBar);
    }
    else {
      restoreAction.setEnabled(false);
      if (isFrameClosable()) {
        add(closeButton);
        closeAction.setEnabled(true);
      }
      else {
        closeAction.setEnabled(false);
      }
      
      if (isFrameIconifiable()) {
        add(iconifyButton);
        if (isFrameIconified()) {
          iconifyAction.setEnabled(false);
          restoreAction.setEnabled(true);
          iconifyButton.setAction(restoreAction);
          iconifyButton.setIcon(restoreIcon);
          iconifyButton.setRolloverIcon(restoreRolloverIcon);
          iconifyButton.setPressedIcon(restorePressedIcon);
          if (restoreToolTip != null && restoreToolTip.length() != 0) {
            iconifyButton.setToolTipText(restoreToolTip);
          }
        }
        else {
          iconifyAction.setEnabled(true);
          iconifyButton.setAction(iconifyAction);
          iconifyButton.setIcon(iconifyIcon);
          iconifyButton.setRolloverIcon(iconifyRolloverIcon);
          iconifyButton.setPressedIcon(iconifyPressedIcon);
          if (iconifyToolTip != null && iconifyToolTip.length() != 0) {
            iconifyButton.setToolTipText(iconifyToolTip);
          }
        }
      }
      else {
        iconifyAction.setEnabled(false);
      }
      
      if (isFrameMaximizable()) {
        add(maximizeButton);
        if (isFrameMaximized()) {
          maximizeAction.setEnabled(false);
          restoreAction.setEnabled(true);
          maximizeButton.setAction(restoreAction);
          maximizeButton.setIcon(restoreIcon);
          maximizeButton.setRolloverIcon(restoreRolloverIcon);
          maximizeButton.setPressedIcon(restorePressedIcon);
          if (restoreToolTip != null && restoreToolTip.length() != 0) {
            maximizeButton.setToolTipText(restoreToolTip);
          }
        }
        else {
          maximizeAction.setEnabled(true);
          maximizeButton.setAction(maximizeAction);
          maximizeButton.setIcon(maximizeIcon);
          maximizeButton.setRolloverIcon(maximizeRolloverIcon);
          maximizeButton.setPressedIcon(maximizePressedIcon);
          if (maximizeToolTip != null && maximizeToolTip.length() != 0) {
            maximizeButton.setToolTipText(maximizeToolTip);
          }
        }
      }
      else {
        maximizeAction.setEnabled(false);
      }

      // setAction copies the action's name into the button text, so the text is cleared again to
      // leave only the icon.
      iconifyButton.setText(null);
      maximizeButton.setText(null);
      
      if (isMenuBarVisible()) add(menuBar);
      else remove(menuBar);
    }
    
    // revalidate makes the layout run again so newly added buttons get bounds, and repaint redraws
    // the title area whose reserved space depends on them.
    revalidate();
    repaint();
  }

  protected void installDefaults() {
    setFont(getTitleFont());
    installColors();
    setOpaque(true);
  }
  
  /**
   * A Background value carries two colours, the selected one for the active state and the standard
   * one for the inactive state; a plain Color is used for both. The inactive foreground is blended
   * from the foreground and the inactive background with a weight of 192.
   */
  protected void installColors() {
    Color background = getTitleBackground();
    Color foreground = getTitleForeground();
    
    if (background instanceof Background) {
      activeBackground = ((Background) background).getSelectedColor();
      inactiveBackground = ((Background) background).getStandardColor();
    }
    else {
      activeBackground = background;
      inactiveBackground = background;
    }
    activeForeground = foreground;
    inactiveForeground = ColorUtilities.alphaBlend(foreground, inactiveBackground, 192);

    // Index 2 of the HSL array is lightness: light text above 0.5 gets a faint black shadow of
    // alpha 24, and darker text gets a faint white one of alpha 40.
    float hsl[] = ColorUtilities.RGBtoHSL(activeForeground.getRGB(), null);
    if(hsl[2] > 0.5f) activeForegroundShadow = new Color(0, 0, 0, 24);
    else activeForegroundShadow = new Color(255, 255, 255, 40);
    
    hsl = ColorUtilities.RGBtoHSL(activeBackground.getRGB(), null);
    // Darker backgrounds get a stronger shadow and a weaker highlight: lightness 0 gives 104 and
    // 16, lightness 0.5 gives 64 and 68, and lightness 1 gives 24 and 120 as the amounts passed to
    // getTranslucentColor.
    activeShadow = ColorUtilities.getTranslucentColor(Color.black, (int)(104.0f - hsl[2] * 80.0f));
    activeHighlight = ColorUtilities.getTranslucentColor(Color.white, (int)(16.0f + hsl[2] * 104.0f));

    hsl = ColorUtilities.RGBtoHSL(inactiveBackground.getRGB(), null);
    inactiveShadow = ColorUtilities.getTranslucentColor(Color.black, (int)(104.0f - hsl[2] * 80.0f));
    inactiveHighlight = ColorUtilities.getTranslucentColor(Color.white, (int)(16.0f + hsl[2] * 104.0f));
    
    // The indicator colour is split into active and inactive values in the same way as the
    // background.
    Color indicator = getIndicatorColor();
    if (indicator instanceof Background) {
      activeIndicator = ((Background) indicator).getSelectedColor();
      inactiveIndicator = ((Background) indicator).getStandardColor();
    }
    else {
      activeIndicator = indicator;
      inactiveIndicator = indicator;
    }
      
    // Matches the component background to the active colour so the opaque fill agrees with the
    // painted bar.
    setBackground(activeBackground);
  }
  
  protected abstract Font getTitleFont();
  protected abstract Color getTitleBackground();
  protected abstract Color getTitleForeground();
  protected abstract Color getIndicatorColor();

  protected abstract void installListeners();
  protected abstract void uninstallListeners();
  
  protected abstract void dispose();

  /**
   * Runs only on a change; the colours are reinstalled, and the buttons are rebuilt because menu
   * bar visibility depends on frameType.
   */
  protected void setFrameType(int frameType) {
    if (frameType != this.frameType) {
      this.frameType = frameType;
      
      installColors();
      updateButtonsAndActions();
    }
  }

  /**
   * Switching between palette and normal mode swaps in the matching layout and the matching set of
   * buttons.
   */
  protected void setPalette(boolean isPalette) {
    if (this.isPalette != isPalette) {
      this.isPalette = isPalette;

      updateLayout();
      updateButtonsAndActions();
    }
  }

  /**
   * Opens the system menu only when it exists and is on screen, by simulating a click on it.
   */
  public void showSystemMenu() {
    if (systemMenu != null && systemMenu.isShowing()) {
      systemMenu.doClick();
    }
  }

  /**
   * A new layout instance is created on each call and installed on this pane.
   */
  protected void updateLayout() {
    if (isPalette) titlePaneLayout = new PaletteTitlePaneLayout();
    else titlePaneLayout = new TitlePaneLayout();
    setLayout(titlePaneLayout);
  }

  /**
   * Requires createActions to have run first. The close and palette close buttons get their icons
   * once here because their action never changes, while the iconify and maximize icons are set in
   * updateButtonsAndActions. restoreToolTip is only stored here for later use.
   */
  protected void createButtons() {
    iconifyButton = new ControlButton();
    iconifyButton.setAction(iconifyAction);
    iconifyButton.setText(null);
    iconifyToolTip = UIManager.getString("AlloyTitlePane.iconifyButtonToolTipText");
      
    maximizeButton = new ControlButton();
    maximizeButton.setAction(maximizeAction);
    maximizeButton.setText(null);
    maximizeToolTip = UIManager.getString("AlloyTitlePane.maximizeButtonToolTipText");

    closeButton = new ControlButton();
    closeButton.setAction(closeAction);
    closeButton.setText(null);
    closeToolTip = UIManager.getString("AlloyTitlePane.closeButtonToolTipText");
    if (closeToolTip != null && closeToolTip.length() != 0) closeButton.setToolTipText(closeToolTip);

    closeButton.setIcon(closeIcon);
    closeButton.setRolloverIcon(closeRolloverIcon);
    closeButton.setPressedIcon(closePressedIcon);

    paletteCloseButton = new ControlButton();
    paletteCloseButton.setAction(closeAction);
    paletteCloseButton.setText(null);
    if (closeToolTip != null && closeToolTip.length() != 0) paletteCloseButton.setToolTipText(closeToolTip);

    paletteCloseButton.setIcon(paletteCloseIcon);
    paletteCloseButton.setRolloverIcon(paletteCloseRolloverIcon);
    paletteCloseButton.setPressedIcon(paletteClosePressedIcon);

    restoreToolTip = UIManager.getString("AlloyTitlePane.restoreButtonToolTipText");
  }
  
  /**
   * Static, so the icons are shared by all panes; any key missing from UIManager leaves that icon
   * null.
   */
  protected static void createIcons() {
    iconifyIcon = UIManager.getIcon("InternalFrame.iconifyIcon");
    iconifyRolloverIcon = UIManager.getIcon("InternalFrame.iconifyRolloverIcon");
    iconifyPressedIcon = UIManager.getIcon("InternalFrame.iconifyPressedIcon");

    maximizeIcon = UIManager.getIcon("InternalFrame.maximizeIcon");
    maximizeRolloverIcon = UIManager.getIcon("InternalFrame.maximizeRolloverIcon");
    maximizePressedIcon = UIManager.getIcon("InternalFrame.maximizePressedIcon");

    restoreIcon = UIManager.getIcon("InternalFrame.restoreIcon");
    restoreRolloverIcon = UIManager.getIcon("InternalFrame.restoreRolloverIcon");
    restorePressedIcon = UIManager.getIcon("InternalFrame.restorePressedIcon");

    closeIcon = UIManager.getIcon("InternalFrame.closeIcon");
    closeRolloverIcon = UIManager.getIcon("InternalFrame.closeRolloverIcon");
    closePressedIcon = UIManager.getIcon("InternalFrame.closePressedIcon");

    paletteCloseIcon = UIManager.getIcon("InternalFrame.paletteCloseIcon");
    paletteCloseRolloverIcon = UIManager.getIcon("InternalFrame.paletteCloseRolloverIcon");
    paletteClosePressedIcon = UIManager.getIcon("InternalFrame.paletteClosePressedIcon");
  }
    
  protected void createActions() {
    restoreAction = new RestoreAction();
    maximizeAction = new MaximizeAction();
    iconifyAction = new IconifyAction();
    closeAction = new CloseAction();
  }

  protected abstract String getFrameTitle();
  
  /**
   * Returns the text drawn by the last paint, not the current frame title.
   */
  protected String getDisplayedTitle() {
    return displayedTitle;
  }

  protected abstract boolean isFrameIconified();
  protected abstract boolean isFrameMaximized();
  protected abstract boolean isFrameIconifiable();
  protected abstract boolean isFrameMaximizable();
  protected abstract boolean isFrameClosable();

  /**
   * The system menu bar is shown only for FRAME_TYPE_FRAME; every other frame type hides it.
   */
  protected boolean isMenuBarVisible() {
    if (frameType == FRAME_TYPE_FRAME) return true;
    return false;
  }
  
  protected abstract ComponentOrientation getFrameComponentOrientation();
  
  protected abstract boolean isActive();

  protected abstract void iconifyFrame();
  protected abstract void maximizeFrame();
  protected abstract void restoreFrame();
  protected abstract void closeFrame();

  
  /**
   * The base call changes only this component, so the orientation is pushed down through the menu
   * bar and its menus separately; menuBar is null until installComponents has run.
   */
  public void setComponentOrientation(ComponentOrientation orientation) {
    super.setComponentOrientation(orientation);
    if (menuBar != null) {
      setHierarchyComponentOrientation(menuBar, orientation);
    }
  }
  
    /**
     * Sets the orientation on c and then recurses. A JMenu's popup items are reached through
     * getMenuComponents rather than getComponents, so the system menu's items are included.
     */
    protected static void setHierarchyComponentOrientation(
    Component c, ComponentOrientation o) {
    
    // set orientation
    c.setComponentOrientation(o);

    // get children
    Component[] children = null;
    if (c instanceof JMenu) children = ((JMenu) c).getMenuComponents();
    else if (c instanceof Container) children = ((Container) c).getComponents();

    // recurse on children
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        setHierarchyComponentOrientation(children[i], o);
      }
    }
  }

  /**
   * The system menu lists restore, iconify, maximize, a separator and close, all backed by the
   * same actions as the buttons. Each mnemonic is parsed from the string form of its UIManager
   * value, so a non-numeric value throws NumberFormatException.
   */
  protected void createMenuBar() {
    menuBar = new TitlePaneMenuBar();
    menuBar.setBorderPainted(true);
    menuBar.setOpaque(false);

    systemMenu = new SystemMenu();
    systemMenu.setDelay(200);
    menuBar.add(systemMenu);

    JMenuItem restoreItem = systemMenu.add(restoreAction);
    JMenuItem iconifyItem = systemMenu.add(iconifyAction);
    JMenuItem maximizeItem = systemMenu.add(maximizeAction);
    systemMenu.add(new JSeparator());
    JMenuItem closeItem = systemMenu.add(closeAction);

    Object mnemonic = UIManager.get("AlloyTitlePane.restoreMnemonic");
    if (mnemonic != null) restoreItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
    mnemonic = UIManager.get("AlloyTitlePane.iconifyMnemonic");
    if (mnemonic != null) iconifyItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
    mnemonic = UIManager.get("AlloyTitlePane.maximizeMnemonic");
    if (mnemonic != null) maximizeItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
    mnemonic = UIManager.get("AlloyTitlePane.closeMnemonic");
    if (mnemonic != null) closeItem.setMnemonic(Integer.parseInt(mnemonic.toString()));
  }
    
  /**
   * Double-clicking the menu closes the frame. A request to show the popup starts popupTimer, and
   * the popup opens only when the timer fires 300 ms later; a request to hide it stops the timer,
   * which cancels any pending open, and then hides the popup.
   */
  private class SystemMenu extends JMenu {
    Timer popupTimer = new Timer(300, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Calls the JMenu version directly so the override below does not restart the timer.
        SystemMenu.super.setPopupMenuVisible(true);
      }
    });
    
    public SystemMenu() {
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          if (e.getClickCount() == 2) {
            closeFrame();
          }
        }
      });
    }
    
    public boolean isFocusTraversable() { return false; }
    public void requestFocus() {}
    public Dimension getMinimumSize() { return getPreferredSize(); }
    /**
     * The width comes from the subclass icon width, with ICON_WIDTH as a floor, and the height
     * keeps the JMenu height with ICON_HEIGHT as a floor.
     */
    public Dimension getPreferredSize() { 
      Dimension d = super.getPreferredSize();
      d.width = Math.max(ICON_WIDTH, getIconWidth());
      d.height = Math.max(ICON_HEIGHT, d.height);
      return d;
    }
    public boolean isOpaque() { return false; }
    // Overriden to avoid inheriting JMenu's border.
    public Insets getInsets() { return zeroInsets; }

    /**
     * Fills the caller's Insets with zeros rather than the JMenu values.
     */
    public Insets getInsets(Insets insets) {
      return getZeroInsets(insets);
    }

    public void setPopupMenuVisible(boolean b) {
      if(b) {
        if (!popupTimer.isRunning()) {
          popupTimer.start();
        }
      }
      else {
        popupTimer.stop();
        super.setPopupMenuVisible(false);
      }
    }
  }

  /**
   * Paints only the frame icon at its origin; paint does not call super, so the bar's own contents
   * are not drawn. Its size is the subclass icon width by ICON_HEIGHT.
   */
  private class TitlePaneMenuBar extends JMenuBar {
    public void paint(Graphics g) {
      paintIcon(g, 0, 0);
    }
    public Dimension getMinimumSize() { return getPreferredSize(); }
    public Dimension getPreferredSize() {
      return new Dimension(getIconWidth(), ICON_HEIGHT);
    }
    public boolean isOpaque() { return false; }
    public boolean isFocusTraversable() { return false; }
    public boolean isFocusable() { return false; }
    // Overriden to avoid inheriting JMenuBar's border.
    public Insets getInsets() { return zeroInsets; }

    /**
     * Fills the caller's Insets with zeros, matching the no-argument getInsets.
     */
    public Insets getInsets(Insets insets) {
      return getZeroInsets(insets);
    }

  }
  

  /**
   * A borderless, unfilled button that cannot take focus, so only its icons are visible and
   * clicking it leaves focus where it was.
   */
  private static class ControlButton extends JButton {
    public ControlButton() {
      setFocusPainted(false);
    }
    
    public boolean isFocusTraversable() { return false; }
    public void requestFocus() {}
    public boolean isOpaque() { return false; }
    public boolean isContentAreaFilled() { return false; }
    // Overriden to avoid inheriting JButton's border.
    public Border getBorder() { return null; }

    /**
     * Ignoring setBorder keeps any border installed by the look and feel from being applied.
     */
    public void setBorder(Border b) {}
    // Overriden to avoid inheriting JButton's margins.
    public Insets getInsets() { return zeroInsets; }

    public Insets getInsets(Insets insets) {
      return getZeroInsets(insets);
    }
  }
    
  private class RestoreAction extends AbstractAction {
    public RestoreAction() {
      // The UIManager string becomes the action name, which labels the system menu item; buttons
      // clear it again.
      super(UIManager.getString("AlloyTitlePane.restoreTitle"));
    }

    public void actionPerformed(ActionEvent e) {
      restoreFrame();
    }
  }

  private class MaximizeAction extends AbstractAction {
    public MaximizeAction() {
      super(UIManager.getString("AlloyTitlePane.maximizeTitle"));
    }

    public void actionPerformed(ActionEvent e) {
      // Does nothing when the frame is already maximized; IconifyAction guards iconifyFrame in the
      // same way.
      if (!isFrameMaximized()) maximizeFrame();
    }
  }

  private class IconifyAction extends AbstractAction {
    public IconifyAction() {
      super(UIManager.getString("AlloyTitlePane.iconifyTitle"));
    }

    public void actionPerformed(ActionEvent e) {
      if (!isFrameIconified()) iconifyFrame();
    }
  }

  private class CloseAction extends AbstractAction {
    public CloseAction() {
      super(UIManager.getString("AlloyTitlePane.closeTitle"));
    }

    public void actionPerformed(ActionEvent e) {
      closeFrame();
    }
  }
  
  public class TitlePaneLayout implements LayoutManager {
    public void addLayoutComponent(String name, Component c) {}
    public void removeLayoutComponent(Component c) {}

    public Dimension preferredLayoutSize(Container c) {
      return minimumLayoutSize(c);
    }

    /**
     * The pane is 112 by 20 pixels, plus 18 pixels for each allowed button and 3 more when at
     * least one is present. With all three buttons: 112 + 54 + 3 = 169 wide.
     */
    public Dimension minimumLayoutSize(Container c) {
      int width = 112;
      int height = 20;
      int spaceForButtons = 0;
      if (isFrameClosable()) spaceForButtons += 18;
      if (isFrameMaximizable()) spaceForButtons += 18;
      if (isFrameIconifiable()) spaceForButtons += 18;
      if (spaceForButtons != 0) width += spaceForButtons+5 - 2;
      return new Dimension(width, height);
    }

    /**
     * The menu bar is placed 2 pixels from the leading edge at y 1 and 16 pixels high. The buttons
     * are 18 pixels square and fill inward from 2 pixels inside the trailing edge, with close
     * outermost, then maximize, then iconify. Example: w = 300 left to right gives close at 280,
     * maximize at 262 and iconify at 244. The same frame queries as updateButtonsAndActions decide
     * which buttons are placed.
     */
    public void layoutContainer(Container c) { 
      boolean leftToRight = CommonPlafUtilities.isLeftToRight(AlloyTitlePane.this);
      int w = getWidth();
      
      if (isMenuBarVisible()) {
        int menuBarWidth = menuBar.getPreferredSize().width;
        int menuBarLeft = (leftToRight) ? 2 : w - menuBarWidth - 2; 
        menuBar.setBounds(menuBarLeft, 1, menuBarWidth, 20-4);
      }
      
      int buttonLeft = (leftToRight) ? w - 18 - 2 : 2;
      if (isFrameClosable()) {
        closeButton.setBounds(buttonLeft, 0, 18, 18);
        buttonLeft += ((leftToRight) ? -18 : 18); 
      }
      if (isFrameMaximizable()) {
        maximizeButton.setBounds(buttonLeft, 0, 18, 18);
        buttonLeft += ((leftToRight) ? -18 : 18); 
      }
      if (isFrameIconifiable()) {
        iconifyButton.setBounds(buttonLeft, 0, 18, 18);
      }
    }
  }    

  public class PaletteTitlePaneLayout implements LayoutManager {
    public void addLayoutComponent(String name, Component c) {}
    public void removeLayoutComponent(Component c) {}

    public Dimension preferredLayoutSize(Container c) {
      return minimumLayoutSize(c);
    }

    /**
     * Palette panes are at least 30 pixels wide and PALETTE_HEIGHT high.
     */
    public Dimension minimumLayoutSize(Container c) { 
      return new Dimension(30, PALETTE_HEIGHT); 
    }

    /**
     * Places a 9 by 9 close button 2 pixels in from the trailing edge; for w = 100 left to right
     * its x is 89.
     */
    public void layoutContainer(Container c) { 
      if (!isFrameClosable()) return;
      
      boolean leftToRight = CommonPlafUtilities.isLeftToRight(AlloyTitlePane.this);
      int paletteRightEdge = AlloyTitlePane.this.getWidth();
      if (leftToRight) paletteCloseButton.setBounds(paletteRightEdge-2-9, 0, 9, 9);
      else paletteCloseButton.setBounds(2, 0, 9, 9);
    }
  }

  /**
   * Palette panes are delegated to paintPalette and show no title. Otherwise the pane picks the
   * active or inactive colour set, fills the background, draws the edge lines, and then places the
   * title and groove lines between the space reserved for the menu bar and for the buttons.
   */
  public void paintComponent(Graphics g) { 
    if (isPalette) {
      paintPalette(g);
      displayedTitle = "";
    }
    else {
      Color background = null;
      Color shadow = null;
      Color highlight = null;
      Color indicator = null;
      if (isActive()) {
        background = activeBackground;
        shadow = activeShadow;
        highlight = activeHighlight;
        indicator = activeIndicator;
      }
      else {
        background = inactiveBackground;
        shadow = inactiveShadow;
        highlight = inactiveHighlight;
        indicator = inactiveIndicator;
      }
      int w = getWidth();
      int h = getHeight();
      
      // A Fill background paints its own vertical fill; any other Color is painted as a solid
      // rectangle.
      if (background instanceof Fill) {
        ((Fill) background).fillVertical(g, 0, 0, w, h);
      }
      else {
        g.setColor(background);
        g.fillRect(0, 0, w, h);
      }
      
      boolean isMaximized = isFrameMaximized();
      // The indicator line sits one pixel above the bottom shadow line and is skipped when
      // alloy.optionPaneStyle is "strong". Maximized frames also get a shadow on the right edge
      // and a highlight on the left edge.
      if (!AlloyPropertyManager.isProperty("alloy.optionPaneStyle", "strong")) {
        AlloyUtils.fillRect(g, indicator, 0, h-2, w, 1);
      }
      AlloyUtils.fillRect(g, shadow, 0, h-1, w, 1);
      if (isMaximized) {
        AlloyUtils.fillRect(g, shadow, w-1, 0, 1, h);
      }
      if (isMaximized) {
        AlloyUtils.fillRect(g, highlight, 0, 0, 1, h-1);
      }
      
      // A laid-out menu bar reserves its width plus 2 pixels, and each allowed button reserves 18
      // pixels. Example: a 16 pixel menu bar and three buttons give leftSpace 22 and rightSpace
      // 58; right to left swaps the two sides.
      int menuBarWidth = 0;
      if (isMenuBarVisible()) {
        menuBarWidth = menuBar.getWidth();
        if (menuBarWidth > 0) menuBarWidth += 2;
      }
      int leftSpace = 4 + menuBarWidth;

      int rightSpace = 4;
      if (isFrameMaximizable()) rightSpace += 18;
      if (isFrameIconifiable()) rightSpace += 18;
      if (isFrameClosable()) rightSpace += 18;
      
      int titleLeftX;
      int titleRightX;
      if (CommonPlafUtilities.isLeftToRight(this)) {
        titleLeftX = leftSpace;
        titleRightX = rightSpace;
      }
      else {
        titleLeftX = rightSpace;
        titleRightX = leftSpace;
      }

      // Text and line work is skipped when the free strip between the reserved areas lies outside
      // the clip.
      if (g.hitClip(titleLeftX, 0, w - titleLeftX - titleRightX, h)) {
        int titleCenterX = 0;
        int actualTextWidth = 0;
        
        String title = getFrameTitle();
        if (title != null && !title.equals("")) {
          // 8 pixels of padding are taken from the free strip; for w = 300 with 22 and 58
          // reserved, 212 pixels remain for text.
          int availTextWidth = w - titleLeftX - titleRightX - 8;
          if (availTextWidth <= 0) {
            displayedTitle = "";
          }
          else {
            g.setFont(getFont());
            FontMetrics fontMetrics = g.getFontMetrics();
            
            displayedTitle = AlloyUtils.getClippedText(title, fontMetrics, availTextWidth);
            
            actualTextWidth = fontMetrics.stringWidth(displayedTitle);
            // Centres the font's line height vertically, then shifts the baseline up 1 pixel.
            int titleY = (h - fontMetrics.getHeight()) / 2 + fontMetrics.getAscent() - 1;
            if (TITLE_ALIGNMENT == SwingConstants.CENTER) {
              // The text is centred on the whole pane using integer division, then pushed inward
              // if half its width would run into either reserved side. Example: w = 300, text 200,
              // titleRightX 58 gives 50; 100 exceeds 150 - 58 = 92, so it moves left by 8 to 42.
              titleCenterX = Math.round((w-actualTextWidth)/2);
              if (actualTextWidth/2 > w/2-titleRightX) {
                titleCenterX -= (actualTextWidth/2-(w/2-titleRightX));
              }
              else if (actualTextWidth/2 > w/2-titleLeftX) {
                titleCenterX += (actualTextWidth/2-(w/2-titleLeftX));
              }
            }
            else if (TITLE_ALIGNMENT == SwingConstants.LEFT) {
              titleCenterX = titleLeftX;
            }
            else if (TITLE_ALIGNMENT == SwingConstants.RIGHT) {
              titleCenterX = w-titleRightX-actualTextWidth;
            }
            else if (TITLE_ALIGNMENT == SwingConstants.LEADING) {
              if (CommonPlafUtilities.isLeftToRight(this)) titleCenterX = titleLeftX;
              else titleCenterX = w-titleRightX-actualTextWidth;
            }
            else if (TITLE_ALIGNMENT == SwingConstants.TRAILING) {
              if (CommonPlafUtilities.isLeftToRight(this)) titleCenterX = w-titleRightX-actualTextWidth;
              else titleCenterX = titleLeftX;
            }
    
            // Active titles are drawn over a shadow copy offset by one pixel down and right;
            // inactive titles have no shadow.
            if (g.hitClip(titleCenterX, 0, actualTextWidth+1, h)) {
              if (isActive()) {
                g.setColor(activeForegroundShadow);
                g.drawString(displayedTitle, titleCenterX+1, titleY+1);
                g.setColor(activeForeground);
                g.drawString(displayedTitle, titleCenterX, titleY);
              }
              else {
                g.setColor(inactiveForeground);
                g.drawString(displayedTitle, titleCenterX, titleY);
              }
            }
          }
        }
        else {
          displayedTitle = "";
        }
        
        // With no title, a single block of groove lines fills the free strip; with a title, one
        // block is drawn on each side with gaps around the text. Blocks 2 pixels wide or less are
        // skipped. Continuing the example: line1 is 42 - 22 - 12 = 8 wide at x 26, and line2 would
        // be 300 - 242 - 58 - 12 = -12, so it is not drawn.
        if (displayedTitle.equals("")) { 
          int lineX = titleLeftX + 4;
          int lineW = w - titleLeftX - titleRightX - 8; 
          if (lineW > 2) {
            paintTranslucentLines(g, lineX, 2, lineW, h - 4);
          }
        }
        else {
          int line1X = titleLeftX + 4;
          int line1W = titleCenterX - titleLeftX - 12; 
          if (line1W > 2) {
            paintTranslucentLines(g, line1X, 2, line1W, h - 4);
          }
          int line2X = titleCenterX + actualTextWidth + 8;
          int line2W = w - (titleCenterX + actualTextWidth) - titleRightX - 12; 
          if (line2W > 2) {
            paintTranslucentLines(g, line2X, 2, line2W, h - 4);
          }
        }
      }
    }
  }
  
  protected abstract void paintIcon(Graphics g, int x, int y);
  protected abstract int getIconWidth();
  
  /**
   * Fills the background and draws the bottom shadow line, then bumps over the bar. When the frame
   * is closable, the bump area leaves 9 + 2 pixels on the trailing side for the close button.
   */
  protected void paintPalette(Graphics g) {
    boolean isActive = isActive();
    boolean leftToRight = CommonPlafUtilities.isLeftToRight(this);

    Color background = null;
    Color shadow = null;
    Color highlight = null;
    if (isActive) {
      background = activeBackground;
      shadow = activeShadow;
      highlight = activeHighlight;
    }
    else {
      background = inactiveBackground;
      shadow = inactiveShadow;
      highlight = inactiveHighlight;
    }
    
    int w = getWidth();
    int h = getHeight();
    if (background instanceof Fill) {
      ((Fill) background).fillVertical(g, 0, 0, w, h);
    }
    else {
      g.setColor(background);
      g.fillRect(0, 0, w, h);
    }
    
    AlloyUtils.fillRect(g, shadow, 0, h-1, w, 1);

    if (isFrameClosable()) {
      if (leftToRight) { 
        BumpsPainter.drawBumps(g, null, shadow, highlight, 2, 3, w-4-9-2, h-6, false);
      }
      else {
        BumpsPainter.drawBumps(g, null, shadow, highlight, 2+9+2, 3, w-4, h-6, false);
      }
    }
    else {
      BumpsPainter.drawBumps(g, null, shadow, highlight, 2, 3, w-4, h-6, false);
    }
  }

  /**
   * A null argument returns the shared zeroInsets; otherwise the given object is filled through
   * AlloyUtils.copyInsets with zeroInsets and returned.
   */
  private static Insets getZeroInsets(Insets insets) {
    if (insets == null) return zeroInsets;
    else {
      AlloyUtils.copyInsets(insets, zeroInsets);
      return insets;
    }
  }
  
  private static final Insets zeroInsets = new Insets(0, 0, 0, 0);

  /**
   * Four ARGB rows repeated down the groove area; the last two have zero alpha and are skipped by
   * the fallback loop.
   */
  private static final int[] linesColorArray = new int[] {0x14FFFFFF, 0x10000000, 0x00000000, 0x00000000};
  private static final ColorArrayPaint linesPaint = new ColorArrayPaint(linesColorArray, true);

  /**
   * Does nothing outside the clip. On a raster screen outside Mac OS X, one fill with linesPaint
   * draws the pattern. Otherwise each row cy takes colour cy % 4 and is filled as a 1 pixel strip;
   * for h = 10, rows 0, 4 and 8 use the first colour, rows 1, 5 and 9 use the second, and the rest
   * are skipped.
   */
  private static void paintTranslucentLines(Graphics g, int x, int y, int w, int h) {
    if (!g.hitClip(x, y, w, h)) return;

    if (!CommonPlafUtilities.IS_MAC_OS_X && 
      g instanceof Graphics2D && 
      ((Graphics2D) g).getDeviceConfiguration().getDevice().getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
      
      Graphics2D g2d = (Graphics2D) g; 
      g2d.setPaint(linesPaint);
      g2d.fillRect(x, y, w, h);
    }
    else {
      for (int cy = 0; cy < h; cy++) {
        int color = linesColorArray[cy % linesColorArray.length];
        if (((color >> 24) & 0xFF) == 0) continue;

        g.setColor(new Color(color, true));
        g.fillRect(x, y+cy, w, 1);
      }
    }
  }
  
}
