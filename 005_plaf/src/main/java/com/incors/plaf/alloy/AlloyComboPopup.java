package com.incors.plaf.alloy;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * The popup to show for Alloy JComboBoxes. A mouse release only selects
 * an item after the mouse has entered the list.
 */
public class AlloyComboPopup extends BasicComboPopup {

  /**
   * This flag is true only once the mouse has entered the list since the popup was last shown.
   */
  private boolean hasEnteredList = false;

  public AlloyComboPopup(JComboBox cBox) {
    super(cBox);
  }

  /**
   * Overridden for AlloyComboPopup: Returns a new instance of
   * MouseHandler.
   */
  protected MouseListener createMouseListener()
  {
    return new MouseHandler();
  }

  /**
   * Overridden for AlloyComboPopup: Returns a new instance of
   * ListMouseHandler.
   */
  protected MouseListener createListMouseListener()
  {
    return new ListMouseHandler();
  }

  public void show() {
      // Both entry flags are reset on every show, so a press and release on the combo box alone
      // leaves the popup open and selects nothing.
      hasEntered = false;
      hasEnteredList = false;
      super.show();
  }

  private class ListMouseHandler extends BasicComboPopup.ListMouseHandler {
    public void mouseEntered(MouseEvent e) {
      hasEnteredList = true;
      super.mouseEntered(e);
    };
  }

  protected class MouseHandler
          extends BasicComboPopup.InvocationMouseHandler {

      public void mouseReleased(MouseEvent anEvent)
      {
          // Selection happens only after the mouse has been inside the list. A release that never
          // reached the list leaves both the selection and the popup unchanged.
          if (hasEnteredList) {
              comboBox.setSelectedIndex(list.getSelectedIndex());
              comboBox.setPopupVisible(false);
          }

          // Auto-scrolling is stopped on every release, whether or not a selection was made.
          if(isAutoScrolling)
          {
              stopAutoScrolling();
          }
      }
  }
}
