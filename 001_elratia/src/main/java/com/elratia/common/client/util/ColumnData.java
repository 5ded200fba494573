package com.elratia.common.client.util;

/**
 * This class encapsulates the information required for a particular column in a
 * table that replicates Windows Explorer-based list views.
 * 
 */
public class ColumnData {
    public static final int ASCENDING = 1;

    public static final int DESCENDING = -1;

    public static final int NONE = 0;

    public static final int NOTSORTABLE = 2;

    // variables needed for column properties
    //
    private int alignment;

    private boolean editable;

    // variables needed for column properties and sorting
    //
    private String title;

    private int width;

    private int sort;

    private String sortField;

    private int ascendingKey;

    private int descendingKey;

    /**
     * Constructor initializing nothing.
     */
    public ColumnData() {
    }

    /**
     * Constructor initializing all instance variables.
     * 
     * @param title
     *            column title
     * @param width
     *            column width in pixels
     * @param alignment
     *            column alignment (one of JLabel.LEFT, JLabel.CENTER,
     *            JLabel.RIGHT)
     * @param editable
     *            true is column is editable, false otherwise
     * @param sort
     *            one of ColumnData.ASCENDING, ColumnData.DESCENDING, or
     *            ColumnData.NONE
     * @param sortField
     *            sort Field of column
     * @param ascendingKey
     *            ascending sort key
     * @param descendingKey
     *            descending sort key
     */
    public ColumnData(final String title, final int width, final int alignment, final boolean editable,
            final int sort, final String sortField, final int ascendingKey, final int descendingKey) {
        this.title = title;
        this.width = width;
        this.alignment = alignment;
        this.editable = editable;
        this.sort = sort;
        this.sortField = sortField;
        this.ascendingKey = ascendingKey;
        this.descendingKey = descendingKey;
    }

    /**
     * Sets the column's title
     * 
     * @param title
     *            column title
     */
    public void setTitle(final String title) {
        this.title = title;
    }

    /**
     * Returns this column's title
     * 
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the column's width
     * 
     * @param width
     *            column width in pixels
     */
    public void setWidth(final int width) {
        this.width = width;
    }

    /**
     * Returns this column's width
     * 
     * @return int
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Sets the column's alignment
     * 
     * @param alignment
     *            column alignment (one of JLabel.LEFT, JLabel.CENTER,
     *            JLabel.RIGHT)
     */
    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }

    /**
     * Returns this column's alignment as a JLabel attribute.
     * 
     * @return int
     */
    public int getAlignment() {
        return this.alignment;
    }

    /**
     * Returns whether or not this column is sortable
     * 
     * @return boolean true if if column is sortable
     */
    public boolean isSortable() {
        // Any sort state other than NOTSORTABLE, including NONE, counts as sortable.
        return (sort != NOTSORTABLE);
    }

    /**
     * Sets whether or not this column is editable.
     * 
     * @param editable
     *            true is column is editable, false otherwise
     */
    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    /**
     * Returns whether or not this column is editable.
     * 
     * @return boolean true if column is editable
     */
    public boolean isEditable() {
        return this.editable;
    }

    /**
     * Sets the column's sort state.
     * 
     * @param sort
     *            one of ColumnData.ASCENDING, ColumnData.DESCENDING, or
     *            ColumnData.NONE
     */
    public void setSort(final int sort) {
        this.sort = sort;
    }

    /**
     * Returns the column's sort state.
     * 
     * @return int
     */
    public int getSort() {
        return this.sort;
    }

    /**
     * Sets the Sort Field attribute
     * 
     * @param field
     *            Sort Field used in sort queries
     */
    public void setSortField(final String field) {
        this.sortField = field;
    }

    /**
     * Returns the Sort Field used in sort queries
     * 
     * @return String
     */
    public String getSortField() {
        return this.sortField;
    }

    /**
     * Sets the Ascending Key attribute
     * 
     * @param ascendingKey
     *            ascending sort key
     */
    public void setAscendingKey(final int ascendingKey) {
        this.ascendingKey = ascendingKey;
    }

    /**
     * Returns the Ascending Key attribute
     * 
     * @return int
     */
    public int getAscendingKey() {
        return this.ascendingKey;
    }

    /**
     * Sets the Descending Key attribute
     * 
     * @param descendingKey
     *            descending sort key
     */
    public void setDescendingKey(final int descendingKey) {
        this.descendingKey = descendingKey;
    }

    /**
     * Return the Descending Key attribute
     * 
     * @return int
     */
    public int getDescendingKey() {
        return this.descendingKey;
    }

    // appropriate sorting key depending upon sort state
    //    
    public int getSortKey() {
        // Picks the key that matches the current direction; NONE and NOTSORTABLE return 0.
        switch (getSort()) {
        case ASCENDING:
            return (getAscendingKey());
        case DESCENDING:
            return (getDescendingKey());
        // Callers must treat 0 as no sort key, so a real key should never be 0.
        default: // unsorted or not sortable
            return (0);
        }
    }
}
