/*
 * Ordered list of Cells with one focused cell, used for mouse hit-testing, keyboard focus movement
 * and toggling of the selected and special flags. Mouse entry points map an x,y position to the
 * first cell in list order whose bounds contain it. They then delegate to the Cell-based methods,
 * which flip the flags and move focus to that cell. Focus is tracked both in the
 * currentlyFocusedCell field and in each cell's lastFocused flag, and the focus methods keep the
 * two in step.
 */
package com.elratia.common.client.components.date.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This is a collection of Cell objects.
 */
public class CellCollection {
    protected List<Cell> cellList = new ArrayList<Cell>();

    /**
     * Null until something is focused, and removeAllCells does not reset it.
     */
    protected Cell currentlyFocusedCell;

    public CellCollection() {

    }

    /**
     * Get the number of Cells in this collection.
     * 
     * @return The number of items in this collection.
     */
    public int getNumberOfItems() {
        return cellList.size();
    }

    /**
     * Get the cell based on the mouse location.
     * 
     * @param x
     *            The X position of the mouse.
     * @param y
     *            The Y position of the mouse.
     *@return The cell, if found (otherwise null)
     */
    protected Cell getCell(int x, int y) {
        Cell cell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            cell = (Cell) iter.next();
            if (cell.isInsideCell(x, y)) {
                return cell;
            }
        }
        return null;
    }

    public Cell getCell(int index) {
        return cellList.get(index);
    }

    public void setCurrentlyFocusedCell(Cell focusedCell) {
        // The old cell loses its lastFocused flag even when focusedCell is not in the list. In
        // that case the field keeps pointing at the old cell and no cell is flagged.
        if (currentlyFocusedCell != null)
            currentlyFocusedCell.setLastFocused(false);
        Cell cell;
        Iterator iter = cellList.iterator();
        while (iter.hasNext()) {
            cell = (Cell) iter.next();
            // Matching is by identity, not by equals.
            if (cell == focusedCell) {
                cell.setLastFocused(true);
                currentlyFocusedCell = cell;
                break;
            }
        }
    }

    public Cell setCurrentlyFocusedCell(int x, int y) {
        Cell cell = getCell(x, y);
        if (cell != null) {
            setCurrentlyFocusedCell(cell);
        }
        return cell;
    }

    public Cell getCurrentlyFocusedCell() {
        return currentlyFocusedCell;
    }

    /**
     * Focus moves one step forward and wraps: in a list of 3 cells with index 2 focused, focus
     * goes to index 0. With nothing focused it starts at index 0, which throws on an empty list.
     */
    public void focusNextCell() {
        Cell cell = null;
        if (currentlyFocusedCell != null) {
            Iterator iter = cellList.iterator();
            while (iter.hasNext()) {
                cell = (Cell) iter.next();
                if (cell == currentlyFocusedCell) {
                    if (iter.hasNext()) {
                        cell = (Cell) iter.next();
                    }
                    else {
                        cell = cellList.get(0);
                    }
                    break;
                }
            }
        }
        else {
            cell = getCell(0);
        }

        if (cell != null) {
            if (currentlyFocusedCell != null)
                currentlyFocusedCell.setLastFocused(false);
            cell.setLastFocused(true);
            currentlyFocusedCell = cell;
        }
    }

    /**
     * Mirror of focusNextCell: it scans from the end, moves one step back and wraps from index 0
     * to the last cell. With nothing focused it picks index 0.
     */
    public void focusPreviousCell() {
        Cell cell = null;
        if (currentlyFocusedCell == null) {
            cell = cellList.get(0);
        }
        else {
            if (cellList.size() > 0) {
                for (int i = cellList.size() - 1; i >= 0; i--) {
                    cell = cellList.get(i);
                    if (cell == currentlyFocusedCell) {
                        if (i > 0) {
                            cell = cellList.get(i - 1);
                        }
                        else {
                            cell = cellList.get(cellList.size() - 1);
                        }
                        break;
                    }
                }
            }
        }

        if (cell != null) {
            if (currentlyFocusedCell != null)
                currentlyFocusedCell.setLastFocused(false);
            cell.setLastFocused(true);
            currentlyFocusedCell = cell;
        }
    }

    public Cell toggleCell(int x, int y, boolean isDragging, boolean exclusiveSelection) {
        Cell cell = getCell(x, y);
        if (cell == null) {
            return null;
        }

        // While dragging, the cell that was just toggled is still lastFocused, so moving within it
        // does not flip it back and forth on every mouse event.
        if (isDragging && cell.isLastFocused()) {
            return null;
        }

        if (toggleCell(cell, exclusiveSelection)) {
            return cell;
        } 
        return null;
    }

    public Cell toggleCell(int x, int y) {
        return toggleCell(x, y, false, false);
    }
    
    // will return true if cell was successfully toggled, false if not.
    public boolean toggleCell(Cell cell, boolean exclusiveSelection)
    {
        // Out-of-range cells are neither changed nor focused, and the caller gets false.
        if (cell.isOutsideRange())
            return false;
        
        if (exclusiveSelection) {
            // clear all cells and exclusively select the one cell
            Iterator iter = cellList.iterator();
            while (iter.hasNext()) {
                ((Cell) iter.next()).setSelected(false);
            }
            // Clearing before selecting fires a false event for each previously selected cell,
            // then one true event for this cell.
            cell.setSelected(true);
        }
        else {
            cell.setSelected(!cell.isSelected());
        }

        // A toggled cell becomes focused, so the isDragging check ignores it during a following
        // drag over the same cell.
        setCurrentlyFocusedCell(cell);
        return true;
    }

    public Cell toggleSpecialCell(int x, int y, boolean isDragging, boolean exclusiveSelection) {
        Cell cell = getCell(x, y);
        if (cell == null) {
            return null;
        }
        // These are the same range and drag checks as in toggleCell, applied here because the
        // Cell-based toggleSpecialCell has no range check of its own.
        if (!cell.isOutsideRange())
            if ((!isDragging || !cell.isLastFocused())) {
                toggleSpecialCell(cell, exclusiveSelection); 
                return cell;
        }
        return null;
    }

    public Cell toggleSpecialCell(int x, int y) {
        return toggleSpecialCell(x, y, false, false);
    }
    
    public void toggleSpecialCell(Cell cell, boolean exclusiveSelection)
    {
        if (exclusiveSelection) {
            // clear all cells and exclusively special select the one cell
            Iterator iter = cellList.iterator();
            while (iter.hasNext()) {
                ((Cell) iter.next()).setSpecial(false);
            }
            cell.setSpecial(true);
        }
        else {
            cell.setSpecial(!cell.isSpecial());
        }

        setCurrentlyFocusedCell(cell);        
    }

    public void removeAllCells() {
        cellList.clear();
    }
}
