package com.elratia.common.client.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The mouse event that is detected by this listener is the popup menu trigger event, 
 * which depends on the operating system.  
 * 
 */
public class PopupMouseListener extends MouseAdapter
{
   Component menuContainer = null;
   JPopupMenu popupMenu = null;
   Action defaultAction = null;

   /**
    * Constructs a new PopupMouseListener.
    * 
    * @param menuContainer     The container that will be displaying the popup.  This is only
    *                          used as a point of reference to show where to display the menu.
    *                          May not be null.  Currently the only contains that are supported
    *                          are JTables, JLists, JTrees, and JTextAreas.  Creating a PopupMouseListener
    *                          with an unsupported menuContainer type will result in an 
    *                          IllegalArgumentExecption being thrown.
    * @param popupMenu         The popupMenu which describes the container's context menu.  
    *                          May not be null.
    * @param defaultAction  The defaultAction will be fired on an left-button mouse double-click.  May be
    *                       left null if no action should be taken on a double-click event.
    * @exception   NullPointerException if either the menuContainer or the popupMenu are null.
    * @exception   IllegalArgumentException if the menuContainer is not a JTable, a JTree, a JTextArea, or a JList.
    */
   public PopupMouseListener(Component menuContainer, JPopupMenu popupMenu, Action defaultAction)
   {
      if(menuContainer == null)
         throw new NullPointerException("menuContainer may not be null");

      if(!(menuContainer instanceof JTable || menuContainer instanceof JTree || menuContainer instanceof JList || menuContainer instanceof JTextArea) )
         throw new IllegalArgumentException("menuContainer must be a JTable, JTree, JTextArea, or JList");

      if(popupMenu == null)
         throw new NullPointerException("popupMenu may not be null");

      this.menuContainer = menuContainer;
      this.popupMenu = popupMenu;
      this.defaultAction = defaultAction;
   }


   /**
    * Constructs a new PopupMouseListener.
    * 
    * @param menuContainer     The container that will be displaying the popup.  This is only
    *                          used as a point of reference to show where to display the menu.
    *                          May not be null.  Currently the only contains that are supported
    *                          are JTables, JLists, JTrees, and JTextAreas.  Creating a PopupMouseListener
    *                          with an unsupported menuContainer type will result in an 
    *                          IllegalArgumentExecption being thrown.
    * @param popupMenu         The popupMenu which describes the container's context menu.  
    *                          May not be null.
    * @exception   NullPointerException if either the menuContainer or the popupMenu are null.
    * @exception   IllegalArgumentException if the menuContainer is not a JTable, a JTree, a JTextArea, or a JList.
    */
   public PopupMouseListener(Component menuContainer, JPopupMenu popupMenu)
   {
      this(menuContainer, popupMenu, null);
   }


   /**
    * Checks and see if this mouse-click is a double-click of th proper button,
    * and if so then launches the default action (if one is defined).
    */
   public void mouseClicked(MouseEvent ev)
   {
      // A disabled container neither fires the default action nor, in checkPopupTrigger, opens the
      // menu.
      if(!menuContainer.isEnabled())
         return;

      if(defaultAction != null && defaultAction.isEnabled() &&
         ev.getButton() == MouseEvent.BUTTON1 && ev.getClickCount() == 2)
      {
         // A modified double-click, such as Ctrl or Shift used for extending a selection, is left
         // to the component rather than firing the action.
         if(ev.isAltDown() || ev.isControlDown() || ev.isShiftDown() || ev.isMetaDown())
            return;

         defaultAction.actionPerformed(new ActionEvent(ev.getSource(), 0, "double-click", ev.getWhen(), 0));
      }
   }
   

   /**
    * Checks and see if this mouse-event is the proper OS-specific popup trigger event, 
    * and if so then displays the popup menu.
    */
   public void mousePressed(MouseEvent ev)
   {
      // The popup trigger arrives on press on some platforms and on release on others, so both
      // handlers check it; isPopupTrigger is true on only one of them.
      checkPopupTrigger(ev);
   }


   /**
    * Checks and see if this mouse-event is the proper OS-specific popup trigger event, 
    * and if so then displays the popup menu.
    */
   public void mouseReleased(MouseEvent ev)
   {
      checkPopupTrigger(ev);
   }


    /**
     * Checks and sees if this mouse-event is the proper OS-specific popup trigger event, 
     * and if so then displays the popup menu.
     */
   private void checkPopupTrigger(MouseEvent ev)
   {
      if(!menuContainer.isEnabled())
         return;

      // The processing here differs depending on which container is in use.  In all circumstances,
      // however, if the current control is popping the menu, then set the selected element to be
      // the one close to the mouse click.  It is assumed that a user would expect the right-click
      // to *select* the thing which they just right-clicked on.
      if(ev.isPopupTrigger())
      {
         if(menuContainer instanceof JTable)
         {
            JTable table = (JTable) menuContainer;
            // The selection is moved only when zero or one rows are selected, so right-clicking
            // inside a multi-row selection keeps that whole selection for the menu.
            if(table.getSelectedRowCount() <= 1)
            {
               int clickedRow = table.rowAtPoint(ev.getPoint());
               if(clickedRow != -1)
                  table.setRowSelectionInterval(clickedRow, clickedRow);
            }
         }
         else if(menuContainer instanceof JTree)
         {
            JTree tree = (JTree) menuContainer;
            // Min equals max for an empty selection, since both are -1, or for a single row; only
            // then is the selection moved to the clicked row.
            if(tree.getSelectionModel().getMinSelectionRow() == tree.getSelectionModel().getMaxSelectionRow())
            {
               // This returns the nearest path even when the click is below the last row, so a
               // click in empty space selects the closest row.
               TreePath path = tree.getClosestPathForLocation(ev.getX(), ev.getY());
               if(path != null)
                  tree.getSelectionModel().setSelectionPath(path);
            }
         }
         else if(menuContainer instanceof JList)
         {
            JList list = (JList) menuContainer;
            // Same rule as the tree: only an empty or single selection is replaced by the clicked
            // item.
            if(list.getSelectionModel().getMinSelectionIndex() == list.getSelectionModel().getMaxSelectionIndex())
            {
              // locationToIndex also returns the nearest item for clicks past the end, and -1 only
              // when the list is empty.
              int clickedRow = list.locationToIndex(ev.getPoint());
              if(clickedRow != -1)
                  list.setSelectedIndex(clickedRow);
            }
         }
         else if(menuContainer instanceof JTextArea)
         {
            // purposely do nothing
         }
         
         // An empty menu is not shown, though the selection change above still takes effect.
         if(popupMenu.getSubElements().length > 0)
            popupMenu.show(ev.getComponent(), ev.getX(), ev.getY());
      }
   }
}
