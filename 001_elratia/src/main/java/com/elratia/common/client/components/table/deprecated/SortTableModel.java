package com.elratia.common.client.components.table.deprecated;

import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sorted view over a wrapped model. indexes[viewRow] holds the model row, and sorting reorders
 * only indexes, never the wrapped data.
 */
public class SortTableModel extends AbstractTableModel {
    protected AbstractTableModel model;

    private int[] indexes;
    private int sortByCol;
    private boolean ascending = true;

    private static final Logger logger = LogManager.getLogger(SortTableModel.class);

    /**
     * The model stays null here, and every method that uses it throws until setModel is called.
     */
    public SortTableModel() {
        this.indexes = new int[0];
        this.sortByCol = 0;
        this.ascending = true;
    }

    /**
     * Constructor SortTableModel
     * 
     * @param model
     *            AbstractTableModel
     */
    public SortTableModel(final AbstractTableModel model) {
        this.setModel(model);
    }

    /**
     * Rebuilds the identity mapping, so any sort order is dropped.
     */
    public void reset() {
        this.reallocateIndexes(this.model.getRowCount());
        this.model.fireTableStructureChanged();
        this.model.fireTableDataChanged();
    }

    public int getSortByCol() {
        return this.sortByCol;
    }

    public boolean getIsAscending() {
        return this.ascending;
    }

    public void setSortByColumn(final int col) {
        this.sortByCol = col;
    }

    public void setAscending(final boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Method setModel
     * 
     * @param model
     *            AbstractTableModel
     */
    public void setModel(final AbstractTableModel model) {
        this.model = model;
        this.reallocateIndexes(model.getRowCount());
    }

    public int getRealRowNumber(final int row) {
        // A negative row fails with ArrayIndexOutOfBoundsException rather than this message.
        if (row < this.indexes.length) {
            return this.indexes[row];
        } else {
            throw new RuntimeException("Sorted row " + row + " is not within valid range (0-" + this.indexes.length
                    + ").");
        }
    }

    public int compareRowsByColumn(final int row1, final int row2, final int column) {
        final Class type = this.model.getColumnClass(column);
        final Object o1 = this.model.getValueAt(row1, column);
        final Object o2 = this.model.getValueAt(row2, column);

        // If both values are null, return 0.
        if (o1 == null || o2 == null) {
            // chkResult returns -1 when the first value ranks higher. With o2 null it returns -1,
            // and ascending compare negates that, so nulls sort first in ascending order.
            return this.chkResult(o1 == null && o2 == null, o2 == null);
        } else { // Define ordering for other object types.

            // Only direct subclasses of Number (Integer, Double and the like) compare numerically,
            // as doubles. For example, 5 vs 3 gives -1 here and 1 from compare when ascending.
            if (type.getSuperclass() == Number.class) {
                final double d1 = ((Number) o1).doubleValue();
                final double d2 = ((Number) o2).doubleValue();
                return this.chkResult(d1 == d2, d1 > d2);

            } else if (type == Date.class) {
                final long n1 = ((Date) o1).getTime();
                final long n2 = ((Date) o2).getTime();
                return this.chkResult(n1 == n2, n1 > n2);
            } else if (type == String.class) {
                // Case-insensitive, because both sides are uppercased first.
                final int result = ((String) o1).toUpperCase().compareTo(((String) o2).toUpperCase());
                return this.chkResult(result == 0, result > 0);

            } else if (type == Boolean.class) {
                final boolean b1 = (Boolean) o1;
                final boolean b2 = (Boolean) o2;
                // The flag passed is b2, so false ranks higher than true. Ascending order
                // therefore puts true rows before false.
                return this.chkResult(b1 == b2, b2);
            }

            // Any other type falls back to case-insensitive comparison of toString().
            final int result = o1.toString().toUpperCase().compareTo(o2.toString().toUpperCase());
            return this.chkResult(result == 0, result > 0);
        }
    }

    /**
     * The sign is the reverse of Comparator: -1 means the first value is greater. compare flips it
     * for ascending order.
     */
    public int chkResult(final boolean equal, final boolean result) {
        if (equal) {
            return 0;
        } else if (result) {
            return -1;
        } else {
            return 1;
        }
    }

    public int compare(final int row1, final int row2) {
        for (int level = 0; level <= this.sortByCol; level++) {
            final int result = this.compareRowsByColumn(row1, row2, this.sortByCol);
            if (result != 0) {
                if (this.ascending) {
                    return -result;
                } else {
                    return result;
                }
            }
        }
        return 0;
    }

    public void reallocateIndexes(final int indexSize) {
        final int len = indexSize;
        this.indexes = new int[len];
        for (int row = 0; row < len; row++) {
            this.indexes[row] = row;
        }
    }

    /**
     * Forwards the event first so the model reports its new rows, then re-sorts.
     */
    public void tableChanged(final javax.swing.event.TableModelEvent e) {
        this.model.fireTableChanged(e); // picks up any new rows
        this.reallocateIndexes(this.model.getRowCount());
        this.sortByColumn(this.getSortByCol(), this.getIsAscending());
    }

    public boolean IndexOK() {
        // The index length must equal the model row count. After rows change without reset or
        // setModel, reads return " ", writes are dropped and sort does nothing.
        if (this.indexes.length != this.model.getRowCount()) {
            logger.debug("Sorter index is misaligned with Model - " + this.model.getRowCount() + " index="
                    + this.indexes.length);
            return false;
        } else {
            return true;
        }
    }

    public void sort() {
        if (this.IndexOK()) {
            // The clone is the merge source and indexes is the target. shuttlesort swaps the two
            // buffers at each level, so both must start with the same content.
            this.shuttlesort(this.indexes.clone(), this.indexes, 0, this.indexes.length);
        }
    }

    /**
     * Sorts [low, high) of from into to. Taking the left element on a tie (<= 0) keeps equal rows
     * in their previous order.
     */
    public void shuttlesort(final int[] from, final int[] to, final int low, final int high) {
        if (high - low < 2) {
            return;
        }
        // For example, low 0 and high 5 give middle 2, so the halves are [0,2) and [2,5).
        final int middle = (low + high) / 2;
        this.shuttlesort(to, from, low, middle);
        this.shuttlesort(to, from, middle, high);

        int p = low;
        int q = middle;

        /*
         * This is an optional short-cut; at each recursive call, check to see if the elements in this subset are already ordered. If so,
         * no further comparisons are needed; the sub-array can just be copied. The array must be copied rather than assigned otherwise
         * sister calls in the recursion might get out of sync. When the number of elements is three they are partitioned so that the
         * first set, [low, mid), has one element and the second, [mid, high), has two. We skip the optimisation when the number of
         * elements is three or less as the first compare in the normal merge will produce the same sequence of steps.
         */
        if (high - low >= 4 && this.compare(from[middle - 1], from[middle]) <= 0) {
            for (int i = low; i < high; i++) {
                to[i] = from[i];
            }
            return;
        }

        // A normal merge.

        for (int i = low; i < high; i++) {
            if (q >= high || p < middle && this.compare(from[p], from[q]) <= 0) {
                to[i] = from[p++];
            } else {
                to[i] = from[q++];
            }
        }
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        Object cell = null;
        if (this.IndexOK()) {
            cell = this.model.getValueAt(this.indexes[row], col);
        }
        if (cell == null) {
            // Null cells and a misaligned index both yield " ", so callers never receive null.
            cell = new String(" ");
        }
        return cell;
    }

    @Override
    public void setValueAt(final Object aValue, final int row, final int col) {
        if (this.IndexOK()) {
            this.model.setValueAt(aValue, this.indexes[row], col);
        }
    }

    public void sortByColumn(final int col) {
        this.sortByColumn(col, true);
    }

    public synchronized void sortByColumn(final int col, final boolean isAscending) {
        this.sortByCol = col;
        this.ascending = isAscending;
        this.sort();

        // let's fire all rows being changed to force a repaint
        this.model.fireTableChanged(new TableModelEvent(this.model));

        // The HEADER_ROW event tells listeners the header changed, which JTable handles as a
        // structure change. Header sort icons then repaint.
        this.model.fireTableChanged(new TableModelEvent(this.model, TableModelEvent.HEADER_ROW));
    }

    // simple accessors
    public AbstractTableModel getModel() {
        return this.model;
    }

    @Override
    public int getRowCount() {
        if (this.model == null) {
            return 0;
        } else {
            return this.model.getRowCount();
        }
    }

    @Override
    public int getColumnCount() {
        if (this.model == null) {
            return 0;
        } else {
            return this.model.getColumnCount();
        }
    }

    @Override
    public String getColumnName(final int col) {
        return this.model.getColumnName(col);
    }

    @Override
    public Class<?> getColumnClass(final int col) {
        return this.model.getColumnClass(col);
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        return this.model.isCellEditable(row, col);
    }

    /*
     * methods to find a value in the sorted table
     */
    public int findValue(final char value, final int col) {
        // Binary search over the view for the first row whose uppercased first character is not
        // before value in the current direction. value is compared as given, so it should already
        // be uppercase. Every cell must have a non-empty string form, or charAt(0) throws. Zero or
        // one rows, or a misaligned index, return 0.
        int retValue = 0;
        int L, U, M, Max;
        char T = value;

        Max = this.model.getRowCount() - 1;
        L = 0;
        U = Max + 1;

        if (this.IndexOK()) {
            if (L + 1 >= U) {
                return 0;
            }
            do {

                M = (L + U) / 2;
                T = Character.toUpperCase(this.getValueAt(M, col).toString().charAt(0));// get the actual compare value
                if (((T < value) && this.ascending) || ((T > value) && !this.ascending)) {
                    L = M;
                } else {
                    U = M;
                }

                retValue = U;
                if (retValue > Max) {
                    if (((T < value) && this.ascending) || ((T > value) && !this.ascending)) { // past the end
                        retValue = Max;
                    } else {
                        retValue = 0;
                    }

                }

            } while (L + 1 < U);
        } // End if( IndexOK() )
        // check if the first value is actually larger
        if (retValue == 1) {
            // The loop never settles on row 0, so row 0 is checked here separately.
            T = Character.toUpperCase(this.getValueAt(0, col).toString().charAt(0));// get the actual compare value
            if (((T >= value) && this.ascending) || ((T <= value) && !this.ascending)) {
                retValue = 0;
            }
        }

        return retValue;
    }

    /**
     * Same search, but always assumes descending order regardless of the ascending flag.
     */
    public int findValueDescending(final char value, final int col) {
        int retValue = 0;
        int L, U, M, Max;
        char T = value;

        Max = this.model.getRowCount() - 1;
        L = 0;
        U = Max + 1;

        if (this.IndexOK()) {
            if (L + 1 >= U) {
                return 0;
            }
            do {

                M = (L + U) / 2;
                T = Character.toUpperCase(this.getValueAt(M, col).toString().charAt(0));// get the actual compare value
                if (T > value) {
                    L = M;
                } else {
                    U = M;
                }

                retValue = U;
                if (retValue > Max) {
                    if (T > value) {
                        retValue = Max;
                    } else {
                        retValue = 0;
                    }

                }

            } while (L + 1 < U);
        } // End if( IndexOK() )
        // check if the first value is actually smaller
        if (retValue == 1) {
            T = Character.toUpperCase(this.getValueAt(0, col).toString().charAt(0));// get the actual compare value
            if (T <= value) {
                retValue = 0;
            }
        }

        return retValue;
    }

}
