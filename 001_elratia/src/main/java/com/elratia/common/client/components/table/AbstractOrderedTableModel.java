package com.elratia.common.client.components.table;

import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.WindowUtil;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * This table model is designed to be a base class for other table models.  To use the
 * AbstractOrderedTableModel, extend from this class and manipulate the data using
 * the setRow/addNewEmptyRow/removeRows/moveRows methods in this class. 
 *
 * This implementation fully supports:
 *  adding new rows
 *  editing existing rows
 *  removing rows
 *  moving rows
 *
 */
public abstract class AbstractOrderedTableModel extends AbstractTableModel
{
	private static final ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(AbstractOrderedTableModel.class);
	
    private JTable table = null;

    private boolean readOnly = false;

    /**
     * Default (empty) constructor. The table must be set via setTable().
     *
     */
    public AbstractOrderedTableModel()
    {
    }


    /**
     * Constructor. The table is set by invoking setTable()
     *
     * @param table The table that is linked to this model.
     */
    public AbstractOrderedTableModel(final JTable table, boolean alsoSetModel)
    {
        setTable(table, alsoSetModel);
    }


    /**
     * Sets the table for this model. The table may only be set once.
     *
     * @param table The table.
     */
    protected void setTable(JTable table, boolean alsoSetModel)
    {
        // The table can be set only once; a second call throws even if it passes the same table.
        if (this.table != null)
        {
            throw new IllegalStateException(rbh.getText("table_property_set_once_only"));
        }

        this.table = table;

        if (alsoSetModel)
        {
	        table.setModel(this);
        }
    }


    /**
     * Gets the data list for this model. Methods implemented in this model
     * will operate on this list.
     *
     * @return The data list.
     */
    public abstract List getDataList();
    
    /** 
     * Creates a new data object for this model.
     * 
     * @return A new object to be used as a row in this table model.
     */
    public abstract Object createNewDataObject();
    
    /**
     * <p>This defines the maximum number of rows this table model can hold.</p>
     * 
     * <p>Override this method to provide a model-specific fixed max number of rows.</p>
     * 
     * @return -1 is the default indicating there is no max.
     */
    protected int getMaxRows()
    {
    	return -1;
    }
    
    private static int calculateLastRowIndex(int firstRow, int numberOfRows)
    {
    	return firstRow + numberOfRows - 1;
    }
    
    private static List removeSectionFromList(int firstIndex, int numberOfItems, List rowData)
    {
        // The end index is exclusive, so first 2 with count 3 removes rows 2, 3 and 4. The rows
        // are copied before clear() removes them from the backing list.
        int lastItemIndex = firstIndex + numberOfItems;
        List itemsToRemove = rowData.subList(firstIndex, lastItemIndex);
        List removedItems = new ArrayList(itemsToRemove);
        itemsToRemove.clear();
        return removedItems;
    }

    /** 
     * Adds the given data object into this model at the appropriate place.
     * 
     * The data is added:
     *  AFTER the last selected row
     *  OR at the end if no row is selected
     *  
     * @param newRowData The data object to add to this model.
     */
    public void addNewEmptyRow(Object newRowData)
    {
        // A new row goes after the highest selected row, or at the end when nothing is selected.
        int selectionIndex = table.getSelectionModel().getMaxSelectionIndex();
        int insertingPosition;
        
        if (selectionIndex == -1)
        {
            insertingPosition = table.getRowCount();
        }
        else
        {
            insertingPosition = selectionIndex + 1;
        }
        
        getDataList().add(insertingPosition, newRowData);

        fireTableRowsInserted(insertingPosition, insertingPosition);
        
        //
        // After adding a new row it is nice if the table:
        //  -selects the new row
        //  -starts editing the new row
        //
        table.getSelectionModel().setSelectionInterval(insertingPosition, insertingPosition);
        // Column 1 is selected and edited, so the table must have at least two columns.
        table.changeSelection(insertingPosition, 1, false, false);
        table.requestFocusInWindow();
        
        table.editCellAt(insertingPosition, 1);
        
        TableUtilities.scrollToSelectedRows(table);
        
        if (table.getEditorComponent()!=null) 
        	table.getEditorComponent().requestFocus();
    }

    /**
     * Sets the give row to the specified data item.
     *
     * @param rowNumber The row number to be set.
     * @param data The data object which should be set to the given row.
     */
    public Object setRow(int rowNumber, Object data)
    {
    	Object oldData = getDataList().set(rowNumber, data);

        fireTableRowsUpdated(rowNumber, rowNumber);
        
        return oldData;
    }

    
    /**
     * Removes the rows that are selected from this model.
     *
     * Note: This is different from <code>removeTableRows()</code>, which removes the rows
     * through a swing worker target.
     * 
     */
    public List removeRows()
    {
    	// This assumes a contiguous selection that starts at getSelectedRow(); gaps inside the
    	// range are removed too. With no selection, first is -1 and count is 0.
    	int firstRowIndex = table.getSelectedRow();
    	
    	int numberOfRows = table.getSelectedRowCount();
        
    	int lastRowIndex = calculateLastRowIndex(firstRowIndex, numberOfRows);
        
        int rowAfterDeletionArea = lastRowIndex + 1;
        
        // If the removed block reaches the last row, the selection moves to the row just above the
        // block. For example, removing rows 3-4 of 5 selects row 2.
        if (rowAfterDeletionArea > table.getRowCount() - 1)
        {
        	rowAfterDeletionArea = firstRowIndex - 1;
        }
        
        if (rowAfterDeletionArea >= 0)
        {
            // The selection is set before the delete event, so the table adjusts it while removing
            // the rows.
            table.getSelectionModel().setSelectionInterval(rowAfterDeletionArea, rowAfterDeletionArea);
        }
        
        List removedItems = removeSectionFromList(firstRowIndex, numberOfRows, getDataList());
        
        fireTableRowsDeleted(firstRowIndex, lastRowIndex);
        
        if (rowAfterDeletionArea >= 0)
        {
        	int row = table.getSelectedRow();
            table.getSelectionModel().setSelectionInterval(row, row);
        }
        
        table.requestFocus();
        TableUtilities.scrollToSelectedRows(table);
        
        return removedItems;
    } 

    /**
     * Removes the selected rows from this model.
     * 
     * Note: This is different from <code>removeRows()</code>, which removes the rows directly.
     * 
     */
    public List removeTableRows()
    {
    	final List removedItems = new ArrayList();
    	
        SwingWorkerTarget target = new SwingWorkerTarget()
        {
            int[] rows;
            
            int minSelected;
			
			public void construct()
            {
                rows = table.getSelectedRows();
                minSelected = table.getSelectionModel().getMinSelectionIndex();
            }

            public void finished()
            {
                if (rows.length > 0)
                {
                    // remove the selected rows
                	int rowCount = 0;
                	
                	// Rows are removed only in finished(), using the indices captured in
                	// construct().
                	removedItems.addAll(removeSelectedRows(getDataList(), rows));
                	
                	rowCount = table.getRowCount();
                    // If the old first selected row is now past the end, the last remaining row is
                    // selected.
                    if (minSelected < rowCount)
                    {
                        table.getSelectionModel().setSelectionInterval(minSelected, minSelected);
                    }
                    else if (rowCount > 0)
                    {
                        table.getSelectionModel().setSelectionInterval(rowCount - 1, rowCount - 1);
                    }
                    table.requestFocus();
                }
            }
        };

        Window parent = WindowUtil.getCurrent();

        if (parent instanceof HSWindow)
        {
            ((HSWindow) parent).suspendAndRun(target);
        }
        else
        {
            target.startOnSwingWorker();
        }
        
        // The list may still be empty here, because it is filled when the worker finishes.
        return removedItems;
    }
    
    /**
     * Utility method for removing selected rows from a table.
     * @param allRows all rows from the table
     * @param rows rows to remove
     * @return removed rows
     */
    public List removeSelectedRows(List allRows, int[] rows)
    {
    	List itemsRemoved = new ArrayList();
    	
    	// Rows are removed from the highest index down, so the lower indices stay valid.
    	// Each row is removed by its index, so rows that contain equal elements are handled
    	// correctly.
    	for (int i = rows.length - 1; i >= 0; i--)        
    	{
            Object itemToRemove = allRows.get(rows[i]);
            itemsRemoved.add(itemToRemove);
            
            allRows.remove(rows[i]);

            fireTableRowsDeleted(rows[i], rows[i]);
        }
    	
    	return itemsRemoved;
    }

    /**
     * Moves the rows by the specified amount.
     *
     * Supports multi-selection by moving the currently selected
     * rows 'up' the list by the specified amount.  Note that
     * you specify the number of rows to move 'up' by passing
     * in a negative number and you specify the number of rows to
     * move 'down' by passing in a positive number.
     *
     * @param moveBy The amount the rows should be moved (positive number moves down the table, negative moves up)
     */
    public void moveRows(int moveBy)
    {
    	if (moveBy != 0)
        {
    		// Important variables
    		int firstRowIndex = table.getSelectedRow();
    		// This assumes a contiguous selection. The caller must keep the moved block in range,
    		// because addAll throws on an index outside 0..size.
    		int numberOfRows = table.getSelectedRowCount();
    		int lastRowIndex = calculateLastRowIndex(firstRowIndex, numberOfRows);
    		
    		// Pull out the data we want to move in a single sublist
    		List removedItems = removeSectionFromList(firstRowIndex, numberOfRows, getDataList());
    		
    		// Calculate the new row indexes and move sublist to there
    		int newFirstRowIndex = firstRowIndex + moveBy;
    		int newLastRowIndex = calculateLastRowIndex(newFirstRowIndex, numberOfRows);
    		// The destination index applies to the shortened list. For example, moving rows 1-2
    		// down by 1 reinserts them at index 2 of the remaining list.
    		getDataList().addAll(newFirstRowIndex, removedItems);
    		
    		// Fire the updates
    		if (moveBy > 0)	// If moving down
    		{
    			// A single update event covers the whole range from the old top to the new bottom,
    			// because every row in it has shifted.
    			fireTableRowsUpdated(firstRowIndex, newLastRowIndex);
    		}
    		else	// Moving up
    		{
    			fireTableRowsUpdated(newFirstRowIndex, lastRowIndex);
    		}
    		
    		// Reselect the moved rows
    		table.getSelectionModel().setSelectionInterval(newFirstRowIndex, newLastRowIndex);
    		
    		// Get the row in view
            TableUtilities.scrollToSelectedRows(table);
        }
    }


    /**
     * Hooks up 'enabled' listeners to the specified actions. Then based on
     * the table selection and number of rows in the table, sets the 'enabled'
     * state of the passed in Actions.
     *
     * @param addButton The action to add a row.
     * @param removeButton The action to remove a row.
     * @param moveUpButton The action to move rows up.
     * @param moveDownButton The action to move rows down.
     * @param editButton The action to edit a row.
     * @param maxNumberOfRows The maximum number of rows allowed. -1 = no limit.
     */
	public void hookUpEnabledButtonsListener(final Action addButton,
											final Action removeButton,
											final Action moveUpButton,
											final Action moveDownButton,
											final Action editButton,
											final int maxNumberOfRows)
	{

        ListSelectionListener listSelectionListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if(readOnly)
				{
					addButton.setEnabled(false);
					removeButton.setEnabled(false);
					moveUpButton.setEnabled(false);
					moveDownButton.setEnabled(false);
					editButton.setEnabled(false);
					return;
				}

				refreshAddRemoveAndMoveRowActionsState(addButton,
					   removeButton,
					   moveUpButton,
					   moveDownButton,
					   editButton,
					   maxNumberOfRows,
					   null);
			}
        };

		table.getSelectionModel().addListSelectionListener(listSelectionListener);

		// Do an initial update of the button states.
        listSelectionListener.valueChanged(null);
        
        // This listener is added to the table's current model, which may be a different object
        // from this model.
        table.getModel().addTableModelListener(new TableModelListener()
        {
			public void tableChanged(TableModelEvent e)
			{
				// refresh the action states when rows are deleted
				if (e.getType() == TableModelEvent.DELETE)
				{
					refreshAddRemoveAndMoveRowActionsState(addButton, removeButton, moveUpButton, moveDownButton, editButton, maxNumberOfRows, e);
				}
			}
        });
	}
	
	
    private void refreshAddRemoveAndMoveRowActionsState(Action addAction,
			Action removeAction, 
			Action moveUpAction, 
			Action moveDownAction, 
			Action editAction,
			int maxNumberOfRows,
			TableModelEvent e)
    {

		// Store the first and last selected index for later.
		int topRowIndex = table.getSelectedRow();
		int bottomRowIndex = topRowIndex + table.getSelectedRowCount() - 1;

		// Determine whether the 'Add Row' button should be hooked
		// up based on the hook-up parameters and the number of
		// rows already in the table.
		if(maxNumberOfRows >= 0){
		    // Add is only controlled when there is a limit (max >= 0). Otherwise its state is left
		    // unchanged.
		    boolean addButtonEnabled =
		    	table.getRowCount() <
		    	(maxNumberOfRows);
		    addAction.setEnabled(addButtonEnabled);
		}
		boolean moveUpActionEnabled = topRowIndex > 0;
		moveUpAction.setEnabled(moveUpActionEnabled);
		int totalRows = table.getRowCount();
		
		// If this is being fired because of a table shortening, handle it, as row count
		// is updated after the event fires.
		if(e != null && e.getType() == TableModelEvent.DELETE)
		{
			// This subtracts the deleted rows. For example, deleting rows 2-4 removes 3 from the
			// total.
			totalRows -= (e.getLastRow() - e.getFirstRow()) + 1;
		}
					
		boolean moveDownActionEnabled =
			bottomRowIndex >= 0 &&
			bottomRowIndex < (totalRows - 1);

		moveDownAction.setEnabled(moveDownActionEnabled);

		boolean removeActionEnabled =
			!table.getSelectionModel().isSelectionEmpty();
		removeAction.setEnabled(removeActionEnabled);

		// Edit row may be passed in as null since not all tables support it.
		if(editAction != null){
			// Edit is enabled only when exactly one row is selected.
			boolean editActionEnabled = table.getSelectedRowCount() == 1;
			editAction.setEnabled(editActionEnabled);
		}
	}
	
	/**
	 * @return Returns the readOnly.
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Set the readOnly flag. If this is true, all add/remove
	 * functionality will be disabled.
	 * @param readOnly The new setting.
	 */
	public void setReadOnly(boolean readOnly)
	{
		// This takes effect on the next selection change; the actions are not updated at once.
		this.readOnly = readOnly;
	}
    
}
