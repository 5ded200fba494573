package com.elratia.common.client.components;

import com.elratia.common.client.components.table.HeaderLookalikeTableCellRenderer;
import com.elratia.common.client.components.table.NonOverridableRenderer;
import com.elratia.common.client.components.table.ToolTipTextRenderer;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JTable that starts read-only, with keyboard navigation that keeps TAB moving cell to cell, skips
 * a header-looking first column, and banded row backgrounds.
 */
public class HSJTable extends JTable
{

   private static Logger logger = LogManager.getLogger(HSJTable.class);

   private static Color lightColor = UIManager.getColor("Table.background");
   /**
    * Shared by every instance and recomputed from the look and feel in updateUI, so a theme change
    * affects all tables.
    */
   public static Color darkColor = slightlyDarker(lightColor);
   /**
    * Static, so setUserSetColor on one table changes the banding color of every table that has
    * isUserSetColor set.
    */
   private static Color userSetColor = slightlyDarker(lightColor);

   private boolean displayOnlyMode = true;

   // Determines if this table will use the grey and white
   // banding of rows. This defaults to true, but can be set
   // to false if the table is implementing it's own renderers.
   private boolean useGreyBarRenderer = true;
   private boolean isUserSetColor =false;

   private Action pdAction = null;

   private ToolTipTextRenderer tooltipRenderer = null;

   public HSJTable()
   {
      super();
      // Every constructor ends here, so all tables begin in display-only mode with the key
      // overrides installed.
      init();
   }

   /**
    * Create a table with the specified number of empty rows and columns.
    * @param numRows Number of rows to create
    * @param numColumns Number of columns to create
    */
   public HSJTable(int numRows, int numColumns)
   {
      super(numRows, numColumns);
      init();
   }

   public HSJTable(Object[][] rowData, Object[] columnNames)
   {
      super(rowData, columnNames);
      init();
   }

   public HSJTable(TableModel dm)
   {
      super(dm);
      init();
   }

   public HSJTable(TableModel dm, TableColumnModel cm)
   {
      super(dm, cm);
      init();
   }

   public HSJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm)
   {
      super(dm, cm, sm);
      init();
   }

   public HSJTable(Vector rowData, Vector columnNames)
   {
      super(rowData, columnNames);
      init();
   }

   private void init()
   {
      addListeners();
      setDisplayOnlyMode(true);
   }

   /**
    * Overridden method for returning tool tips for each cell in the table.
    * If row or column <strong>is</strong> -1, then that means the mouse point is not
    * within the bounds of the table.
    * @param event MouseEvent
    * @return String
    */
   public String getToolTipText(MouseEvent event)
   {
      if (tooltipRenderer == null)
      {
            return super.getToolTipText(event);
      }

      // Row and column are -1 when the point lies outside the table; those cases fall back to the
      // plain tooltip.
      int row = rowAtPoint(event.getPoint());
      int col = columnAtPoint(event.getPoint());

      if (row != -1 && col != -1)
      {
         // The renderer receives a view column index converted from the column under the mouse.
         return tooltipRenderer.createTableToolTipText(row, convertColumnIndexToView(col));
      }

      return super.getToolTipText(event);
   }

   /**
    * Use this method to overrid the tool tip text for this table.  If the renderer is null, then
    * the default behavior is to display the tool tip text set by use of the method "setToolTipText()".
    * @param tooltipRenderer ToolTipTextRenderer
    */
   public void setToolTipTextRenderer(ToolTipTextRenderer tooltipRenderer)
   {
      this.tooltipRenderer = tooltipRenderer;
   }

   /** Use this method to determine if the HSJTable is overriding the tooltip text using a ToolTipTextRenderer.
    * 
    * @return ToolTipTextRenderer - the renderer being used to render tooltip text (may be null).
    */
   public ToolTipTextRenderer getToolTipTextRenderer()
   {
      return tooltipRenderer;
   }

   public void setDisplayOnlyMode(boolean displayOnlyMode)
   {
      this.displayOnlyMode = displayOnlyMode;
      if (this.displayOnlyMode)
      {
         setFocusTraversalKeys();
         overrideJTableKeys();
      }
      else
      {
         resetFocusTraversalKeys();
         resetJTableKeys();
      }
   }

   private void addListeners()
   {
      // Add a focus listener.  We need this to make sure that that a
      // particular cell (or row if row selection) is selected when
      // the table becomes focused. An empty table passes the focus on
      // to the next (or previous) component instead.
      addFocusListener(new FocusAdapter()
      {
         public void focusGained(FocusEvent e)
         {
            ListSelectionModel columnSelModel = getColumnModel().getSelectionModel();
            ListSelectionModel rowSelModel = getSelectionModel();

            // An empty table has no cell to select, so focus is handed on instead of being kept
            // here.
            if(getRowCount() == 0)
            {
               Container cycleRoot = getFocusCycleRootAncestor();
               FocusTraversalPolicy policy = getFocusTraversalPolicy();
               if(policy == null && cycleRoot != null)
               {
                  policy = cycleRoot.getFocusTraversalPolicy();
               }
               if(policy != null)
               {
                  // If focus arrived from the component after this table (a backward tab), going
                  // forward would bounce it back, so the previous component is chosen instead.
                  Component target = policy.getComponentAfter(cycleRoot, HSJTable.this);
                  if(target != null && target == e.getOppositeComponent())
                  {
                     target = policy.getComponentBefore(cycleRoot, HSJTable.this);
                  }
                  if(target != null)
                  {
                     target.requestFocusInWindow();
                  }
                  // Returns even if no target was found, leaving focus on the empty table with no
                  // selection.
                  return;
               }
            }


            // Selecting the first cell makes sure a focused table always shows a selected cell.
            if (rowSelModel.isSelectionEmpty() && getRowCount() > 0)
            {
               changeSelection(0, 0, false, false);
            }

            if (getSelectedRowCount() <= 0)
            {
               return;
            }

            int selectedCol = columnSelModel.getAnchorSelectionIndex();
            int selectedRow = rowSelModel.getAnchorSelectionIndex();


            if(selectedCol < 0)
               return;
            if(selectedRow < 0)
               return;

            TableCellRenderer cellRenderer = getCellRenderer(selectedRow, selectedCol);

            // A header-looking first column is not a real data cell, so the anchor moves to the
            // second column.
            if (selectedCol == 0 && cellRenderer instanceof HeaderLookalikeTableCellRenderer)
            {
               columnSelModel.setAnchorSelectionIndex(1);
            }

         }

      });

      // Add a key listener to listen for TAB and TAB SHIFT
      addKeyListener(new KeyAdapter()
      {
         public void keyPressed(KeyEvent ev)
         {
            // Pressed and typed events both run the same handler; consuming them keeps JTable from
            // moving the selection a second time.
            processKeyEvent(ev);
         }

         public void keyTyped(KeyEvent ev)
         {
            processKeyEvent(ev);
         }

         public void processKeyEvent(KeyEvent ev)
         {
            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(ev);
            int selectedCol = getSelectedColumn();
            int selectedRow = getSelectedRow();

            // handle tab key
            if (KeyStroke.getKeyStroke("shift TAB").equals(ks))
            {
               // If we are on the second column and we are not in the first row
               // then focus on the last column in the previous row
               if (selectedCol == 1 && selectedRow != 0)
               {
                  // With a header-looking first column, shift TAB from the second column wraps to
                  // the last column of the row above.
                  if (getCellRenderer(selectedRow, selectedCol - 1) instanceof HeaderLookalikeTableCellRenderer)
                  {
                     changeSelection(selectedRow - 1, getColumnCount() - 1, false, false);
                     ev.consume();
                     return;
                  }
               }

               // If we are on the first column of the first row -or-
               // we are on the first or second column of the first row
               // then transfer the focus backwards.
               else if (selectedRow == 0 && (selectedCol == 1 || selectedCol == 0))
               {
                  // At the first row's first data cell, shift TAB leaves the table instead of
                  // wrapping.
                  transferFocusBackward();
                  ev.consume();
                  return;
               }

               // If the header renderer is being used, then we need to
               // start tabbing from the last column of the previous row.
               if (selectedCol == 0 || getCellRenderer(selectedRow, selectedCol) instanceof HeaderLookalikeTableCellRenderer)
               {
                  selectedRow = selectedRow - 1;
                  // Setting the column to the count makes the decrement below land on the last
                  // column.
                  selectedCol = getColumnCount();
               }

               changeSelection(selectedRow, selectedCol - 1, false, false);
               ev.consume();
               return;
            }

            if (KeyStroke.getKeyStroke("TAB").equals(ks))
            {

               // If we are at the end of a row and we are not in the last
               // row, then move focus to the first column of the next row.
               if (selectedRow != getRowCount() - 1 && selectedCol == getColumnCount() - 1)
               {
                  // If we are using first column as headerTableRenderer
                  // then skip the first column and focus on the second
                  // column of the next row
                  if (getCellRenderer(selectedRow, 0) instanceof HeaderLookalikeTableCellRenderer)
                  {
                     changeSelection(selectedRow + 1, 1, false, false);
                     ev.consume();
                     return;
                  }
                  changeSelection(selectedRow + 1, 0, false, false);
                  ev.consume();
                  return;
               }

               // If we are in the last row try and transfer the focus
               // out of the board.
               else if (selectedRow == getRowCount() - 1 && selectedCol == getColumnCount() - 1)
               {
                  // TAB from the last cell of the last row leaves the table.
                  transferFocus();
                  ev.consume();
                  return;
               }

               // Moves one column to the right within the current row.
               changeSelection(selectedRow, selectedCol + 1, false, false);
               ev.consume();
               return;
            }

         }
      });
   }

   /**
    * method to make sure that the scrollbars on this table
    * are not focus traversable...this takes them out of 
    * the tab traversal.
    */
   protected void configureEnclosingScrollPane()
   {
      super.configureEnclosingScrollPane();
      Container p = getParent();
      if (p instanceof JViewport)
      {
         Container gp = p.getParent();
         if (gp instanceof JScrollPane)
         {
            JScrollPane scroll = (JScrollPane) gp;
            scroll.getHorizontalScrollBar().setFocusable(false);
            scroll.getVerticalScrollBar().setFocusable(false);
         }
      }
   }

   private void setFocusTraversalKeys()
   {
      // Empty traversal key sets keep TAB, shift TAB, ctrl TAB and similar keys from being taken
      // as focus traversal; the key listener decides when TAB leaves.
      Set<AWTKeyStroke> forward = new HashSet<AWTKeyStroke>();
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);

      Set<AWTKeyStroke> backward = new HashSet<AWTKeyStroke>();
      setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
   }

   private void resetFocusTraversalKeys()
   {
      // Empty sets mean no key moves focus out of the table, leaving TAB to JTable's own cell
      // navigation while editing.
      Set<AWTKeyStroke> forward = new HashSet<AWTKeyStroke>();
      setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);

      Set<AWTKeyStroke> backward = new HashSet<AWTKeyStroke>();
      setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
   }

   public boolean isDisplayOnlyMode()
   {
      return displayOnlyMode;
   }

   /**
    * Determines if the cell at <I>row</I> and <I>column</I>
    * is editable.  Overiding the JTable's implementation of
    * this method, but still uses the models implementation.
    * @param row Table row
    * @param column Table column
    * @return Returns true if the cell is editable.
    */
   public boolean isCellEditable(int row, int column)
   {
      if (displayOnlyMode)
      {
         return false;
      }

      // The model is asked with the model column index, so column reordering in the view does not
      // change editability.
      return getModel().isCellEditable(row, convertColumnIndexToModel(column));
   }

   private void overrideJTableKeys()
   {

      HSAction deleteAction = new HSAction()
      {
         public void actionPerformed(ActionEvent e)
         {
            fireDeleteAction(e);
         }
      };

      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

      // Modify the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT key input map
      InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      ActionMap actionMap = getActionMap();
      // Mapping to "none" disables JTable's default Enter and Escape handling in display-only
      // mode.
      inputMap.put(enter, "none");
      inputMap.put(escape, "none");
      //Put delete in so when basicviewUI replaces removeAction, its not added back in to our tables.
      inputMap.put(delete, "DeleteAction");
      actionMap.put("DeleteAction", deleteAction);

      // Modify the WHEN FOCUSED key input map
      inputMap = getInputMap(WHEN_FOCUSED);
      actionMap = getActionMap();
      inputMap.put(enter, "none");
      inputMap.put(escape, "none");
      inputMap.put(delete, "DeleteAction");
      actionMap.put("DeleteAction", deleteAction);

      //MOdify the WHEN_IN_FOCUSRED_WINDOW INPUT MAP!
      inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
      actionMap = getActionMap();
      inputMap.put(enter, "none");
      inputMap.put(escape, "none");
      inputMap.put(delete, "none");

   }

   /**
    * Passes the delete key on to the delete action of this table,
    * if it has one and it is enabled (otherwise does nothing).
    * 
    * @param actionEvent
    */
   private void fireDeleteAction(ActionEvent actionEvent)
   {
      // Nothing happens when no delete action is set or it is disabled.
      if (pdAction != null && pdAction.isEnabled())
      {
         pdAction.actionPerformed(actionEvent);
      }

   }

   private void resetJTableKeys()
   {

      // Create a KeyStroke instance for the Enter key.
      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      KeyStroke delete = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

      // Reset the WHEN ANCESTOR key stroke input map
      InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
      // Removing only this table's own bindings lets the look and feel's parent input maps take
      // effect again.
      inputMap.remove(enter);
      inputMap.remove(escape);
      inputMap.remove(delete);

      // Reset the WHEN FOCUSED key input map
      inputMap = getInputMap(JComponent.WHEN_FOCUSED);
      inputMap.remove(escape);
      inputMap.remove(enter);
      inputMap.remove(delete);

      // Reset the WHEN IN FOCUSED WINDOW keystroke inputmap
      inputMap = getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      inputMap.remove(escape);
      inputMap.remove(enter);
      inputMap.remove(delete);

      ActionMap actionMap = getActionMap();
      actionMap.remove("DeleteAction");
      actionMap.remove("DefaultAction");
      actionMap.remove("CancelAction");

   }

   /**
    * This method is for setting the outside renderer to let us decide if we should apply grey bars.
    * @param useGreyBar boolean
    */
   public void setUseGreyBarRenderer(boolean useGreyBar)
   {
      this.useGreyBarRenderer = useGreyBar;
   }

   /**
    * Overridding this method and implementing the grey and white alternating row coloring.
    * @param renderer TableCellRenderer
    * @param row int
    * @param column int
    * @return Component
    */
   public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
   {
      // Get the default implementation.
      Component c = super.prepareRenderer(renderer, row, column);

      // If the renderer must not be overridden we will not touch it.
      if (renderer != null && renderer instanceof NonOverridableRenderer)
      {
         return c;
      }

      // If the row is currently selected then simply return.  Otherwise, with grey bars on,
      // implement the alternating color scheme.
      if (getSelectionModel().isSelectedIndex(row))
      {
         return c;
      }
      else if ( useGreyBarRenderer && row % 2 == 1)
      {
         if(isUserSetColor)
            c.setBackground(userSetColor);
         else
            c.setBackground(darkColor);
      }
      else if (useGreyBarRenderer)
      {
         c.setBackground(lightColor);
      }

      return c;
   }

   /**
    * Recomputes the row height and the grey and white colors.
    */
   public void updateUI()
   {
      super.updateUI();

      // figure out the ratio of the text field to the row height
      float rowHeightPercent = .85f;
      // Row height follows the text field font so editors fit; for example a 24-pixel field gives
      // round(24 * 0.85) = 20.
      float textFieldHeight = (float) new HSJTextField().getPreferredSize().getHeight();

      if (textFieldHeight >= 18)
      {
         rowHeight = Math.round(textFieldHeight * rowHeightPercent);
      }
      else
      {
         // Fields under 18 pixels get a fixed 18-pixel row height rather than a smaller scaled
         // one.
         rowHeight = 18;
      }

      // Update the colors
      lightColor = UIManager.getColor("Table.background");
      darkColor = slightlyDarker(lightColor);

   }

   public void setDeleteAction(Action delAction)
   {
      pdAction = delAction;
   }

   public Action getDeleteAction()
   {
      return pdAction;
   }

   /**
    * Creates a new color that is slightly darker than the specified color.
    * @param c - the color you want to make slightly darker
    * 
    * @return - a slightly darker color
    */
   private static Color slightlyDarker(Color c)
   {
      int delta = 25;
      int r = c.getRed() - delta;
      if (r < 0)
      {
         r += delta * 2;
      }
      int g = c.getGreen() - delta;
      if (g < 0)
      {
         g += delta * 2;
      }
      int b = c.getBlue() - delta;
      if (b < 0)
      {
         b += delta * 2;
      }

      return new Color(r, g, b);
   }

   public void setUserSetColor(Color userSetColor) {
	HSJTable.userSetColor = userSetColor;
   }
   
   public void setIsUserSetColor(boolean isUserSetColor){
	   
	   this.isUserSetColor = isUserSetColor;
   }

   public Color getUserSetColor(){
	   
	   return userSetColor;
   }
}
