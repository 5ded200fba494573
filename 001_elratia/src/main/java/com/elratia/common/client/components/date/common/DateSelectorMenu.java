/*
 * Models the selector's popup menu as a cell collection that has a visible flag and an anchor
 * point; it is not a Swing component, and `DateSelector` draws it and routes input to it. The
 * constructor adds two items, "clear month" at index 0 and "clear all" at index 1.
 * `setVisible(true, x, y)` records the anchor, and `performFocusedAction` passes that anchor to
 * the focused item. The month-clearing item therefore clears, and names in its label, the month
 * under the point where the menu opened.
 */
package com.elratia.common.client.components.date.common;

import com.elratia.common.core.util.ResourceBundleHandler;

public class DateSelectorMenu extends CellCollection {
	
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler (DateSelectorMenu.class);
	private boolean visible;
	private int x;
	private int y;
	private ICalendarModel calendarModel;

	
	
	public DateSelectorMenu(ICalendarModel calendarModel)
	{
	   this.calendarModel = calendarModel;
	   cellList.add(new MenuCell(new ClearMonthAction()));
	   cellList.add(new MenuCell(new ClearAllAction()));
	}

	     
    private class ClearAllAction implements IMenuAction {

		public void performAction(int xIndex, int yIndex) {
			calendarModel.clearAll();
		}

		public String getName() {
			return rbh.getText("clear_all"); //$NON-NLS-1$
		}

     	
     }
     
     private class ClearMonthAction implements IMenuAction {

		public void performAction(int xIndex, int yIndex) {
			calendarModel.clearMonth(xIndex, yIndex);
		}

		public String getName() {
			// The label is built on each call from the current anchor, so it changes with the
			// month under the menu.
			return rbh.getMsg("clear", calendarModel.getMonthText(x, y)); //$NON-NLS-1$
		}

    	
    }
    	

    /**
     * @param visible The visible to set.
     */
    public void setVisible(boolean visible)
    {
        // This overload changes only visibility and keeps the previous anchor.
        this.visible = visible;
    }

    /**
     * @param visible The visible to set.
     */
    public void setVisible(boolean visible, int x, int y)
    {
        this.visible = visible;
        this.x = x;
        this.y = y;
    }
    
    /**
     * @return Returns the visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * @return Returns the x.
     */
    public int getX()
    {
        return x;
    }

    /**
     * @return Returns the y.
     */
    public int getY()
    {
        return y;
    }

    public MenuCell getMenuItem(int i)
	{
		return (MenuCell)super.getCell(i);
	}
	
    /**
     * Perform the action associated with the Currently Focused Menu Item
     */
    public void performFocusedAction()
    {
        // The cast assumes every cell is a `MenuCell`, which holds for the items added in the
        // constructor; if no item has focus, nothing happens.
        MenuCell cell = (MenuCell) getCurrentlyFocusedCell();
        if (cell != null)
        {
            cell.performAction(x, y);
        }
    }
}
