package com.incors.plaf.alloy;

import com.incors.plaf.CommonPlafUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Custom ComboBoxUI for Alloy L&F used to draw rounded border and arrow
 * pressed individually.
 *
 */
public class AlloyComboBoxUI extends BasicComboBoxUI
{

 // INSTANCE VARIABLES ////////////////////////////////////////////////////

 /** property change handler see below */
 protected SandboxPropertyChangeListener sandboxProperyListener;
 /** turns the arrow button when the dropdown opens or closes */
 protected PopupMenuListener popupHandler;

 /** rollover observer instance used to track rollover effect */
 private final RolloverObserver rolloverObserver = new RolloverObserver();

 /** State variable used to track rollover effect */
 private boolean isRollover = false;

 /** Focus indicator color. */
 private Color focusColor;

 /** background color (disabled) */
 private Color disabledBackgroundColor;

 /** background color (enabled-locked) */
 private Color lockedBackgroundColor;

 // CLASS METHODS /////////////////////////////////////////////////////////

 /**
  * Creates new ComboBoxUI.
  *
  * @param comp combo box
  * @return instance of AlloyComboBoxUI, or the basic UI for the file
  * chooser's directory combo box in sandbox mode
  */
 public static ComponentUI createUI(JComponent comp) {
   // Only in sandbox mode, the file chooser's directory combo box is left with the basic UI. The
   // model is identified by its class name, so the class does not need to be referenced directly.
   if (AlloyPropertyManager.isProperty("alloy.isSandbox", "true")) {
     if (
            ((JComboBox)comp).getModel() != null &&
            ((JComboBox)comp).getModel().getClass().
            getName().
            equals("javax.swing.plaf.metal." +
                "MetalFileChooserUI$DirectoryComboBoxModel")) {
       // This combo box gets a BasicComboBoxUI, so none of the Alloy painting or listeners below
       // apply to it.
       return BasicComboBoxUI.createUI(comp);
     }
   }
   // Each combo box gets its own instance, because rollover state and colors are kept per
   // instance.
   return new AlloyComboBoxUI();
 }

 // INSTANCE METHODS //////////////////////////////////////////////////////

 /**
  * Initializes UI.
  */
 protected void installDefaults()
 {
   super.installDefaults();
   focusColor = UIManager.getColor("ComboBox.focus");
   disabledBackgroundColor = UIManager.getColor("ComboBox.disabledBackground");
   lockedBackgroundColor = UIManager.getColor("ComboBox.lockedBackground");
 }

 /**
  * Reverts UI resources.
  */
 protected void uninstallDefaults()
 {
   super.uninstallDefaults();
   focusColor = null;
   disabledBackgroundColor = null;
   lockedBackgroundColor = null;
 }

 /**
  * Initializes listeners.
  */
 protected void installListeners()
 {
   super.installListeners();
   // The same observer is removed in uninstallListeners. Adding it twice without removing it would
   // fire setRollover twice per event.
   comboBox.addMouseListener(rolloverObserver);

   // in sandbox mode, watch for the file chooser's directory model
   if (AlloyPropertyManager.isProperty("alloy.isSandbox", "true"))
   {
     // The listener stays null outside sandbox mode; uninstallListeners checks for null before
     // removing it.
     sandboxProperyListener = new SandboxPropertyChangeListener();
     comboBox.addPropertyChangeListener(sandboxProperyListener);
   }

   // Only a BasicComboPopup supports popup menu listeners. The handler also casts arrowButton to
   // AlloyArrowButton, which createArrowButton provides.
   if (popup instanceof BasicComboPopup) {
     popupHandler = new PopupHandler();
     ((BasicComboPopup)popup).addPopupMenuListener(popupHandler);
   }
 }

 /**
  * Reverts listeners.
  */
 protected void uninstallListeners()
 {
   super.uninstallListeners();
   comboBox.removeMouseListener(rolloverObserver);
   if (sandboxProperyListener != null)
       comboBox.removePropertyChangeListener(sandboxProperyListener);
   // Mirrors the install condition, so the handler removed is the one that was added.
   if (popup instanceof BasicComboPopup) {
     ((BasicComboPopup)popup).removePopupMenuListener(popupHandler);
   }
 }

 /**
  * Returns listener used for propertyListener.
  */
 protected PropertyChangeListener createPropertyChangeListener() {
   return new AlloyComboBoxUI.PropertyChangeHandler();
 }

 ///////////////////////////////////////////////////////////////////////////
 // Component UI - Appearance
 ///////////////////////////////////////////////////////////////////////////

 /**
  * Fills the background of an opaque combo box, then paints it.
  *
  * @param g context to paint with
  * @param c combo box to paint
  */
 public void update(Graphics g, JComponent c)
 {
   // A non-editable combo box whose background is a UIResource gets the
   // locked background color; otherwise its own background is used.

   if (c.isOpaque())
   {
     if (c.isEnabled())
     {

       // A non-editable combo box whose background is still the look and feel's default gets the
       // locked color. A background the application set explicitly is kept.
       if (!((JComboBox)c).isEditable() && c.getBackground() instanceof UIResource)
       {
         g.setColor(lockedBackgroundColor);
       }
       else
       {
         g.setColor(c.getBackground());
       }
     }
     else
     {
       g.setColor(disabledBackgroundColor);
     }
     // The whole component is filled before paint, so the areas not covered by the value and the
     // arrow show the chosen color.
     g.fillRect(0, 0, c.getWidth(), c.getHeight());
   }

   paint(g, c);
 }

 /**
  * Performs default painting behavior with the desktop font rendering hints,
  * then paints focus indicator if the combo box has focus.
  *
  * @param g
  * @param c
  */
 public void paint(Graphics g, JComponent c)
 {
   Graphics2D g2 = (Graphics2D)g;
   final Map desktopProperty =
       (Map)Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
   // Desktop font hints are added only when the toolkit supplies them.
   if (desktopProperty != null)
     g2.addRenderingHints(desktopProperty);

   super.paint(g, c);
   // Focus is drawn only when enabled, so a disabled combo box never shows the ring even if it has
   // focus.
   if (c.isEnabled() && c.hasFocus())
     paintFocus(g, c);
 }

 /**
  * Paints the specified component appropriately for the look and feel.  This
  * method is not used when the popup list is visible.  This method is used to
  * paint the display area.
  *
  * @param g the Graphics context in which to paint
  * @param bounds the bounding box for the JComboBox.
  * @param hasFocus whether or not the JComboBox has focus
  */
 public void paintCurrentValue(Graphics g,Rectangle bounds,boolean hasFocus) {
   try
   {
     if (comboBox.isEnabled())
     {
       ListCellRenderer renderer = comboBox.getRenderer();
       // An index of -1 tells the renderer it is drawing the combo's own display area, not a row
       // of the list.
       Component c = renderer.getListCellRendererComponent(
         listBox,comboBox.getSelectedItem(),-1,hasFocus,false);

       // use the combo box's foreground so the value has the regular text color
       c.setForeground(comboBox.getForeground());

       // Uses the same locked-background rule as update, so the value area matches the fill behind
       // it.
       if (!comboBox.isEditable() && comboBox.getBackground() instanceof UIResource)
       {
         c.setBackground(lockedBackgroundColor);
       }
       else
       {
         c.setBackground(comboBox.getBackground());
       }
       boolean shouldValidate = false;
       // Panel renderers are validated before painting so that their child components are laid
       // out.
       if (c instanceof JPanel)  {
         shouldValidate = true;
       }

       currentValuePane.paintComponent(g,c,comboBox,bounds.x,bounds.y,bounds.width,bounds.height,shouldValidate);
     }
     else
     {
       // Disabled combo boxes use the basic painting, which takes care of the disabled colors.
       super.paintCurrentValue(g, bounds, hasFocus);
     }
   }
   catch(Exception e)  {
     // ignore all exceptions during paint
   }
 }

 /**
  * Paints focus indicator.
  *
  * @param g
  * @param c combo box to paint
  */
 protected void paintFocus(Graphics g, JComponent c)
 {
    // The ring surrounds the value area only, not the arrow button. Its width is 1 less than the
    // area, and in right-to-left orientation it is shifted right by 1 so it stays inside the area
    // next to the arrow on the left.
    Rectangle bounds = rectangleForCurrentValue();
    if (CommonPlafUtilities.isLeftToRight(c))
       AlloyUtils.draw2PixelRoundedRectangle(g,
                                         getFocusColor(),
                                         bounds.x,
                                         bounds.y,
                                         bounds.width - 1,
                                         bounds.height);
    else
       AlloyUtils.draw2PixelRoundedRectangle(g,
                                         getFocusColor(),
                                         bounds.x + 1, // different x position for right-to-left orientation
                                         bounds.y,
                                         bounds.width - 1,
                                         bounds.height);
 }

  /**
   * Returns focus color.
   */
  protected Color getFocusColor()
  {
      return focusColor;
  }

  /**
   * Overrides this method to use an AlloyArrowButton.
   */
  protected JButton createArrowButton() {
    return new AlloyArrowButton(SwingConstants.SOUTH);
  }

  /**
   * Creates an AlloyComboPopup with the popup border from the UIManager.
   */
  protected ComboPopup createPopup() {
    BasicComboPopup popup = new AlloyComboPopup(comboBox);
    // The popup's accessible parent is set to the combo box, so assistive tools see the popup as
    // part of it.
    popup.getAccessibleContext().setAccessibleParent(comboBox);
    popup.setBorder(UIManager.getBorder("ComboBox.popup.border"));
    return popup;
  }

  /**
   * Sets the rollover state for this instance of ComboBoxUI.
   * This is passed on to the arrow button.
   *
   * @param isRollover the isRollover flag
   */
  public void setRollover(boolean isRollover)
  {
    // Repaints only when the state actually changes, which avoids repeated repaints on enter and
    // exit events.
    if (isRollover != this.isRollover)
    {
        this.isRollover = isRollover;
        // arrowButton is assumed to be non-null here; mouse events come only after installUI has
        // created it.
        arrowButton.getModel().setRollover(this.isRollover);
        arrowButton.repaint();
    }
  }

  /**
   * RolloverObserver is used to observe rollover effect.
   */
  private class RolloverObserver extends MouseAdapter
  {
    public void mouseEntered(MouseEvent e)
    {
        setRollover(true);
    }

    public void mouseExited(MouseEvent e)
    {
        setRollover(false);
    }
  } // end of RolloverObserver

  /**
   * Property change handler that also passes component orientation
   * changes on to the renderer.
   */
  private class PropertyChangeHandler extends BasicComboBoxUI.PropertyChangeHandler {
    public void propertyChange(PropertyChangeEvent e)
    {
      super.propertyChange(e);
      // Component orientation changes are passed on to a renderer that is a Component, so that the
      // displayed value follows the combo box's orientation.
      if ("componentOrientation".equals(e.getPropertyName())) {
        ListCellRenderer renderer = comboBox.getRenderer();

        if (renderer instanceof Component) {
          ComponentOrientation o = comboBox.getComponentOrientation();
          ((Component)renderer).setComponentOrientation(o);
        }
      }
    }
  }

  /**
   * Updates the UI of a combo box when the file chooser's directory model
   * is set on it.
   */
  protected static class SandboxPropertyChangeListener
      implements PropertyChangeListener, Serializable
    {

        public void propertyChange(PropertyChangeEvent e)
        {
            // When the directory model is set on the combo box after creation, updateUI runs
            // createUI again, which then switches it to the basic UI.
            if (e.getPropertyName().equals("model")) {
                JComboBox comboBox = (JComboBox) e.getSource();
                if (comboBox.getModel() != null && comboBox.getModel().getClass().getName().equals("javax.swing.plaf.metal.MetalFileChooserUI$DirectoryComboBoxModel")) {
                    comboBox.updateUI();
                }
            }
        }
  }

  /**
   * Turns the arrow button up while the popup is visible and down
   * when it is hidden.
   */
  private class PopupHandler implements PopupMenuListener {
    public void popupMenuCanceled(PopupMenuEvent e){};
    /**
     * The arrow points down while the popup is hidden and up while it is shown. Each change is
     * repainted immediately.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      ((AlloyArrowButton)arrowButton).setDirection(SwingConstants.SOUTH);
      arrowButton.repaint();
    };
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
      ((AlloyArrowButton)arrowButton).setDirection(SwingConstants.NORTH);
      arrowButton.repaint();
    };
  }
}
// end of AlloyComboBoxUI
