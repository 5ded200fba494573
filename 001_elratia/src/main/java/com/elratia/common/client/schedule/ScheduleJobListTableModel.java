/*
 * Table model for schedule-job proxies in three columns: type, name and description. The column
 * positions are fixed by the COLUMN_ constants shared by every lookup. The type column is declared
 * as ImageIcon so the table can draw an icon chosen from the job's one-letter type code, with the
 * trimmed code itself returned when no icon matches. Each column also maps to a sort field through
 * findSortField.
 */
package com.elratia.common.client.schedule;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.schedule.CommonScheduleJobProxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.ImageIcon;

class ScheduleJobListTableModel extends ProxyTableModel {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(ScheduleJobListTableModel.class);

    /**
     * These indexes are used by columnDefs, getValueForColumn and overrideSortFieldForColumn
     * alike, so they must stay in step.
     */
    public static final int COLUMN_TYPE = 0;
    public static final int COLUMN_NAME = 1;
    public static final int COLUMN_DESCRIPTION = 2;

    ColumnDefinition[] columnDefs;

    /**
     * Single-letter job type codes, compared against the trimmed value from the proxy.
     */
    private static final String TYPE_CMD = "C";
    private static final String TYPE_GRP = "G";
    private static final String TYPE_PGM = "P";
    private static final String TYPE_CLIENT = "W";

    public ScheduleJobListTableModel() {
        super(1);

        columnDefs = new ColumnDefinition[3];

        columnDefs[COLUMN_TYPE] = new ColumnDefinition(rbh.getStdMsg("type_noun"), 60, false, null);
        columnDefs[COLUMN_NAME] = new ColumnDefinition(rbh.getStdMsg("name_noun"), 110, false, null);
        columnDefs[COLUMN_DESCRIPTION] = new ColumnDefinition(rbh.getStdMsg("description"), 250, true, null);
    }

    /**
     * Column 0 is reported as ImageIcon so the table renders it as an image; every other column
     * uses the parent's class.
     */
    public Class<?> getColumnClass(int col) {
        if (col == COLUMN_TYPE) {
            return ImageIcon.class;
        }
        return super.getColumnClass(col);
    }

    public int getColumnCount() {
        return columnDefs.length;
    }

    public Object getValueForColumn(Object obj, int column) {
        CommonScheduleJobProxy proxy = (CommonScheduleJobProxy) obj;
        switch (column) {
            case COLUMN_TYPE:
                // The job type must not be null, since trim() on the next line would throw
                // NullPointerException.
                String wrkType = proxy.getJobType();

                // Trimming lets padded codes match, so "C " still selects the command icon.
                String chr = wrkType.trim();

                if (chr.equals(TYPE_CMD)) {
                    return HSImages.getImage("com/elratia/common/client/images/job_command_16.png");
                }

                if (chr.equals(TYPE_GRP)) {
                    return HSImages.getImage("com/elratia/common/client/images/job_group_16.png");
                }

                if (chr.equals(TYPE_PGM)) {
                    return HSImages.getImage("com/elratia/common/client/images/job_program_16.png");
                }

                if (chr.equals(TYPE_CLIENT)) {
                    return HSImages.getImage("com/elratia/common/client/images/job_client_16.png");
                }

                // An unrecognised code comes back as its trimmed text, so "X" is shown as "X".
                return chr;

            case COLUMN_NAME:
                return proxy.getName();

            case COLUMN_DESCRIPTION:
                return proxy.getDescription();
        }

        // Any column outside 0 to 2 shows a dash.
        return "-";
    }

    public ColumnDefinition getColumnDefinition(int column) {
        // No bounds check, so a column outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return columnDefs[column];
    }

    /**
     * Type sorts by CommonScheduleJobProxy.SORT_TYPE, name and description by the generic Proxy
     * keys; any other column gets null.
     */
    protected SortField overrideSortFieldForColumn(int column) {
        switch (column) {
            case COLUMN_TYPE:
                return findSortField(CommonScheduleJobProxy.SORT_TYPE);
            case COLUMN_NAME:
                return findSortField(Proxy.SORT_NAME);
            case COLUMN_DESCRIPTION:
                return findSortField(Proxy.SORT_DESCRIPTION);
        }

        return null;
    }
}
