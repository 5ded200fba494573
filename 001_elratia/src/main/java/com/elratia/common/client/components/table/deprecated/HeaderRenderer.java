/*
 * Renders a JTable's column headers from an array of ColumnData, one entry per column, and exposes
 * each column's title, width, alignment, editability, sort state and sort keys by index. The array
 * is sized at construction, either from a count or from a ResourceBundle whose TABLE.columns and
 * COLn.* entries fill it. A single multiLined flag covers every column: when it is set, every
 * header renders as two stacked labels split at "~". The sort icon is chosen from each column's
 * sort value, which setSort and makeSort keep within -1, 0, 1 and 2.
 */
package com.elratia.common.client.components.table.deprecated;

import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.ColumnData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

public class HeaderRenderer extends JPanel implements TableCellRenderer {

    /**
     * noIcon is never assigned here, so columns that are not sortable get a null icon and show
     * text only.
     */
    private ImageIcon upIcon = null;
    private ImageIcon downIcon = null;
    private ImageIcon notSorted = null;
    private ImageIcon noIcon = null;
    /**
     * setTitle and getColumnNames set this flag, and the renderer reads it, so one title with "~"
     * turns every column into a two-line panel.
     */
    private boolean multiLined = false;
    private ColumnData[] headers;
    /**
     * This is the look-and-feel's header cell border; it goes on the returned label or panel so
     * custom headers match standard ones.
     */
    private Border border = UIManager.getBorder("TableHeader.cellBorder");

    public static final String ERROR_HEADER_NULL = "Headers not created yet.  makeSort() must be called after creating Headers.";
    public static final String ERROR_INVALID_SORT_MAKE = "Invalid sort value.  makeSort() requires ColumnData.ASCENDING or  ColumnData.DESCENDING.";
    public static final String ERROR_COL_OUT_OF_RANGE = "Supplied column number is out of range.";

    public HeaderRenderer(final int numColumns) {
        this.loadIcons();
        this.headers = new ColumnData[numColumns];
    }

    public HeaderRenderer(final ResourceBundle properties) {
        this.loadIcons();
        // A missing key or a non-numeric count throws from the constructor, before any column is
        // read.
        final int numColumns = Integer.parseInt(properties.getString("TABLE.columns"));
        this.headers = new ColumnData[numColumns];
        this.loadHeaders(numColumns, properties);
    }

    private void loadIcons() {
        this.upIcon = HSImages.getImage("com/elratia/common/client/images/ascending_16.png");
        this.downIcon = HSImages.getImage("com/elratia/common/client/images/descending_16.png");
        this.notSorted = HSImages.getImage("com/elratia/common/client/images/notsorted_16.png");
    }

    private void loadHeaders(final int numColumns, final ResourceBundle properties) {
        // Reads COL0 to COL(n-1); the first exception ends the loop, leaving that column and every
        // later one null.
        try {
            for (int i = 0; i < numColumns; i++) {
                this.headers[i] =
                        new ColumnData(properties.getString("COL" + i + ".header"), Integer.parseInt(properties
                                .getString("COL" + i + ".width")), Integer.parseInt(properties.getString("COL" + i
                                + ".alignment")), Boolean.parseBoolean(properties.getString("COL" + i + ".editable")),
                                Integer.parseInt(properties.getString("COL" + i + ".sort")), properties
                                        .getString("COL" + i + ".sortField"), Integer.parseInt(properties
                                        .getString("COL" + i + ".ascendingKey")), Integer.parseInt(properties
                                        .getString("COL" + i + ".descendingKey")));
            }
        } catch (final Exception e) {
            // missing or malformed column definitions are ignored
        }
    }

    public ColumnData getColumnData(final int col) {
        return this.headers[col];
    }

    public void setColumnData(final ColumnData cd, final int col) {
        this.headers[col] = cd;
    }

    public boolean isSortable(final int col) {
        return this.headers[col].isSortable();
    }

    public boolean isEditable(final int col) {
        return this.headers[col].isEditable();
    }

    public String getSortField(final int col) {
        return this.headers[col].getSortField();
    }

    public String getTitle(final int col) {
        return this.headers[col].getTitle();
    }

    public int getWidth(final int col) {
        return this.headers[col].getWidth();
    }

    public void setWidth(final int col, final int width) {
        this.headers[col].setWidth(width);
    }

    public void setTitle(final int col, final String title) {
        // Only this title is checked, and a "~" at index 0 does not count; getColumnNames
        // recomputes the flag over all columns.
        this.multiLined = title.indexOf("~") > 0;
        this.headers[col].setTitle(title);
    }

    public void setSortField(final int col, final String field) {
        this.headers[col].setSortField(field);
    }

    /**
     * Set the alignment. This should be one of the following values:
     * 
     * <pre>
     * int left = 10;
     * int center = 0;
     * int right = 11;
     * </pre>
     * 
     * Any other value is replaced by 10.
     * 
     * @param col
     *            the column number
     * @param alignment
     *            the alignment value
     */
    public void setAlignment(final int col, final int alignment) {
        // 10, 0 and 11 are the values of SwingConstants.LEADING, CENTER and TRAILING, which the
        // renderer passes straight to JLabel.setHorizontalAlignment.
        if (alignment == 10 || alignment == 0 || alignment == 11) {
            this.headers[col].setAlignment(alignment);
        } else {
            this.headers[col].setAlignment(10);
        }
    }

    public int getAlignment(final int col) {
        return this.headers[col].getAlignment();
    }

    public void setSort(final int col, final int sort) {
        // Any value outside -1, 0, 1 and 2 is stored as 2, which makeSort's reset leaves alone.
        if (sort == -1 || sort == 2 || sort == 1 || sort == 0) {
            this.headers[col].setSort(sort);
        } else {
            this.headers[col].setSort(2);
        }
    }

    /**
     * Checks run in order: headers present, then sort is 1 or -1, then col in range. Each failure
     * throws a RuntimeException with the matching message.
     */
    public void makeSort(final int col, final int sort) {
        if (this.headers == null || this.headers.length < 1) {
            throw new RuntimeException(ERROR_HEADER_NULL);
        }

        if (sort != 1 && sort != -1) {
            throw new RuntimeException(ERROR_INVALID_SORT_MAKE);
        }

        if (col < 0 || col >= this.headers.length) {
            throw new RuntimeException(ERROR_COL_OUT_OF_RANGE);
        }

        // Every column not at 2 is reset to 0 before col is set, so at most one column holds 1 or
        // -1 afterwards. For example, sorts [1,2,0] with makeSort(2,-1) become [0,2,-1].
        for (int i = 0; i < this.headers.length; i++) {
            if (this.headers[i].getSort() != 2) {
                this.headers[i].setSort(0);
            }
        }
        this.headers[col].setSort(sort);
    }

    public int getSort(final int col) {
        return this.headers[col].getSort();
    }

    public int getSortKey(final int col) {
        return this.headers[col].getSortKey();
    }

    public int getAscendingKey(final int col) {
        return this.headers[col].getAscendingKey();
    }

    public int getDescendingKey(final int col) {
        return this.headers[col].getDescendingKey();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean selected,
            final boolean focused, final int row, final int column) {
        // The header text comes from ColumnData, not from the value argument. New components are
        // built on every call.
        final ColumnData cd = this.headers[column];
        JLabel line1;
        final JPanel jp = new JPanel();
        final String fullLabel = cd.getTitle();
        JLabel line2;
        if (this.multiLined) {
            final int sep = fullLabel.indexOf("~");
            // A title with no "~" gives sep -1, so the top line is a blank label. Then
            // substring(sep + 1) is substring(0), and the whole title goes on the bottom line.
            if (sep < 1) {
                line1 = new JLabel(" ");
            } else {
                line1 = new JLabel(fullLabel.substring(0, sep));

            }
            line1.setHorizontalAlignment(cd.getAlignment());
            jp.setLayout(new java.awt.BorderLayout());
            jp.add("North", line1);
            // For "Due~Date", the top label is "Due" and the bottom label is "Date", which also
            // carries the sort icon.
            line2 = new JLabel(fullLabel.substring(sep + 1));
        } else {
            line2 = new JLabel(fullLabel);
        }

        line2.setIcon(this.getSortIcon(cd));
        line2.setHorizontalAlignment(cd.getAlignment());
        // LEADING text position puts the icon after the text in left-to-right layouts.
        line2.setHorizontalTextPosition(SwingConstants.LEADING);

        if (!this.multiLined) {
            line2.setBorder(this.border);
            return line2;
        } else {
            jp.setBorder(this.border);
            jp.add("South", line2);
            return jp;
        }
    }

    /**
     * A sort value of 0 shows notSorted and 1 shows upIcon. Any other value, including -1 and 2,
     * shows downIcon.
     */
    public ImageIcon getSortIcon(final ColumnData cd) {

        if (!cd.isSortable()) {
            return this.noIcon;
        }

        if (cd.getSort() == 0) {
            return this.notSorted;
        } else if (cd.getSort() == 1) {
            return this.upIcon;
        } else {
            return this.downIcon;
        }
    }

    private boolean hasMultipleLines() {
        for (int i = 0; i < this.headers.length; i++) {
            if (this.headers[i].getTitle().indexOf("~") > 0) {
                return true;
            }
        }
        return false;
    }

    public String[] getColumnNames() {
        final String[] names = new String[this.headers.length];
        for (int i = 0; i < this.headers.length; i++) {
            names[i] = this.headers[i].getTitle();
        }
        // Recomputed here so that rendering agrees with the full set of titles, not just the last
        // setTitle call.
        this.multiLined = this.hasMultipleLines();
        return names;
    }

    public int getColumnCount() {
        // An empty array, for example from numColumns 0, reports -1 rather than 0.
        if (this.headers == null || this.headers.length == 0) {
            return -1;
        } else {
            return this.headers.length;
        }
    }
}
