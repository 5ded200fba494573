package com.elratia.common.client.util;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

/**
 * The keypress that is detected by this listener is Shift + F10, or some other
 * keyboard combination that is designated to show a context menu.  In addition,
 * if a defaultAction has been determined then this will also fire the defaultAction
 * on an Enter key keypress. 
 *
 */
public class PopupKeyListener extends KeyAdapter
{
   Component menuContainer = null;
   JPopupMenu popupMenu = null;
   Action defaultAction = null;


   /**
    * Constructs a new PopupKeyListener.
    * 
    * @param menuContainer     The container that will be displaying the popup.  This is only
    *                          used as a point of reference to show where to display the menu.
    *                          May not be null.  Currently the only contains that are supported
    *                          are JTables, JLists, JTrees, and JTextAreas.  Creating a PopupKeyListener
    *                          with an unsupported menuContainer type will result in an 
    *                          IllegalArgumentExecption being thrown.
    * @param popupMenu         The popupMenu which describes the container's context menu.  
    *                          May not be null.
    * @param defaultAction  The defaultAction will be fired in an Enter key keypress.  May be
    *                       left null if no action should be taken on an Enter key keypress.
    * @exception   NullPointerException if either the menuContainer or the popupMenu are null.
    * @exception   IllegalArgumentException if the menuContainer is not a JTable, a JTree, a JTextArea, or a JList.
    */
   public PopupKeyListener(Component menuContainer, JPopupMenu popupMenu, Action defaultAction)
   {
      if(menuContainer == null)
         throw new NullPointerException("menuContainer may not be null");

      if(!(menuContainer instanceof JTable || menuContainer instanceof JTree || menuContainer instanceof JList || menuContainer instanceof JTextArea))
         throw new IllegalArgumentException("menuContainer must be a JTable, JTree, JTextArea or JList");

      if(popupMenu == null)
         throw new NullPointerException("popupMenu may not be null");

      this.menuContainer = menuContainer;
      this.popupMenu = popupMenu;
      this.defaultAction = defaultAction;
   }
   

   /**
    * Constructs a new PopupKeyListener.
    * 
    * @param menuContainer     The container that will be displaying the popup.  This is only
    *                          used as a point of reference to show where to display the menu.
    *                          May not be null.  Currently the only contains that are supported
    *                          are JTables, JLists, JTrees, and JTextAreas.  Creating a PopupKeyListener
    *                          with an unsupported menuContainer type will result in an 
    *                          IllegalArgumentExecption being thrown.
    * @param popupMenu         The popupMenu which describes the container's context menu.  
    *                          May not be null.
    * @exception   NullPointerException if either the menuContainer or the popupMenu are null.
    * @exception   IllegalArgumentException if the menuContainer is not a JTable, a JTree, a JTextArea, or a JList.
    */
   public PopupKeyListener(Component menuContainer, JPopupMenu popupMenu)
   {
      this(menuContainer, popupMenu, null);
   }
   
   
    /**
     * Fires the default action on an unmodified Enter keypress; otherwise checks
     * and sees if this keypress is shift+F10, and if so then displays the popup menu.
     */
   public void keyPressed(KeyEvent ev)
   {
      // Enter fires the action only when no modifier is held and the action is enabled; otherwise
      // Enter falls through and is left unconsumed, since it cannot match the Shift+F10 branch.
      if(defaultAction != null && defaultAction.isEnabled() &&
         ev.getKeyCode() == KeyEvent.VK_ENTER && ev.getModifiers() == 0)
      {
         // Consuming first keeps the component's own Enter binding, such as a JTable moving to the
         // next row, from also acting on the key.
         ev.consume();
         defaultAction.actionPerformed(new ActionEvent(ev.getSource(), 0, "enter-press", ev.getWhen(), 0));
      }
      else if(ev.getKeyCode() == KeyEvent.VK_F10 && ev.isShiftDown())
      {
         Rectangle loc = null;
         if(menuContainer instanceof JTable)
         {
            JTable table = (JTable) menuContainer;
            int firstSelectedRow = table.getSelectedRow();
            if(firstSelectedRow >= 0)
               loc = table.getCellRect(firstSelectedRow, 1, false);
         }
         else if(menuContainer instanceof JTree)
         {
            JTree tree = (JTree) menuContainer;
            int firstSelectedRow = tree.getMinSelectionRow();
            if(firstSelectedRow >= 0)
               loc = tree.getRowBounds(firstSelectedRow);
         }
         else if(menuContainer instanceof JList)
         {
            JList list = (JList) menuContainer;
            int firstSelectedItem = list.getSelectionModel().getMinSelectionIndex();
            if(firstSelectedItem >= 0)
               loc = list.getCellBounds(firstSelectedItem, firstSelectedItem);
         }
         
         // This is a separate if, not an else-if, but the classes are exclusive Swing types, so at
         // most one branch ever sets loc.
         if(menuContainer instanceof JTextArea)
         {
            JTextArea text = (JTextArea) menuContainer;
            // A text area has no selected row to anchor on, so the menu opens at the top-left of
            // what is currently scrolled into view.
            loc = text.getVisibleRect();
         }
         
         // With no selection, or a JTree row that has no bounds, the menu falls back to the
         // container's own bounds.
         if(loc == null)
            loc = menuContainer.getBounds();
            
         ev.consume();
         // The coordinates are in menuContainer space but are passed relative to the event source,
         // so they match only when the listener is attached to the container itself.
         popupMenu.show(ev.getComponent(), loc.x, loc.y);
      }
   }
}
