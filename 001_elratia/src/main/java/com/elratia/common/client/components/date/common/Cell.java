/*
 * Rectangle of screen coordinates paired with an arbitrary object, plus selected, special and
 * last-focused flags. Collections find a cell by hit-testing its bounds and then drive its flags.
 * Changes to selected and special are published to registered PropertyChangeListeners under the
 * property names "selected" and "special". isOutsideRange lets subclasses mark a cell as not
 * toggleable.
 */
package com.elratia.common.client.components.date.common;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * This is a cell that a CellCollection will use to encapsulate an object that
 * resides between the given x,y coordinates.
 */
public class Cell {
    /**
     * All four bounds stay 0 when the cell is built with the object-only or the empty constructor.
     */
    private int cellUpperLeftX;

    private int cellUpperLeftY;

    private int cellLowerRightX;

    private int cellLowerRightY;

    private Object object;

    /**
     * CellCollection sets this on the focused cell and clears it on the previous one, and drag
     * toggling uses it to skip the cell it just toggled.
     */
    private boolean lastFocused;

    private boolean selected;

    private boolean special;

    private PropertyChangeSupport support = new PropertyChangeSupport(this);

    public Cell(int cellUpperLeftX, int cellUpperLeftY, int cellLowerRightX, int cellLowerRightY, Object object) {
        this.cellUpperLeftX = cellUpperLeftX;
        this.cellUpperLeftY = cellUpperLeftY;
        this.cellLowerRightX = cellLowerRightX;
        this.cellLowerRightY = cellLowerRightY;
        this.object = object;
    }

    public Cell(Object object) {
        this.object = object;
    }

    public Cell() {
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setCellUpperLeftX(int cellUpperLeftX) {
        this.cellUpperLeftX = cellUpperLeftX;
    }

    public int getCellUpperLeftX() {
        return cellUpperLeftX;
    }

    public void setCellUpperLeftY(int cellUpperLeftY) {
        this.cellUpperLeftY = cellUpperLeftY;
    }

    public int getCellUpperLeftY() {
        return cellUpperLeftY;
    }

    public void setCellLowerRightX(int cellLowerRightX) {
        this.cellLowerRightX = cellLowerRightX;
    }

    public int getCellLowerRightX() {
        return cellLowerRightX;
    }

    public void setCellLowerRightY(int cellLowerRightY) {
        this.cellLowerRightY = cellLowerRightY;
    }

    public int getCellLowerRightY() {
        return cellLowerRightY;
    }

    public boolean isInsideCell(int mouseX, int mouseY) {
        // All four edges are inclusive: with bounds (0,0)-(10,10) the point (10,10) is inside, so
        // neighbouring cells that share an edge both match and the collection's list order decides
        // which one wins.
        if (mouseX >= cellUpperLeftX && mouseY >= cellUpperLeftY && mouseX <= cellLowerRightX && mouseY <= cellLowerRightY) {
            return true;
        }
        else {
            return false;
        }
    }

    public Object getObject() {
        return object;
    }

    public void setLastFocused(boolean lastFocused) {
        this.lastFocused = lastFocused;
    }

    public boolean isLastFocused() {
        return lastFocused;
    }

    public void setSelected(boolean selected) {
        boolean oldValue = this.selected;
        this.selected = selected;
        // PropertyChangeSupport skips the event when the old and new values are equal, so setting
        // the same value again notifies no one.
        support.firePropertyChange("selected", oldValue, selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSpecial(boolean special) {
        boolean oldValue = this.special;
        this.special = special;
        support.firePropertyChange("special", oldValue, special);
    }

    public boolean isSpecial() {
        return special;
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        support.addPropertyChangeListener(propertyChangeListener);
    }
    
    /**
     * A base cell always reports in range, and CellCollection.toggleCell refuses to select any
     * cell whose override returns true.
     */
    public boolean isOutsideRange() {
        return false;
    }
}
