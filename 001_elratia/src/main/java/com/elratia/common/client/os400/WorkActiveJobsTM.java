/*
 * Supplies a read-only Swing table model over a caching data set of active-job proxies, with
 * fifteen fixed columns. The constructor builds one column definition per heading.
 * getValueForColumn turns each row object into a cell value, and overrideSortFieldForColumn maps
 * some columns to sort fields looked up by number. Jobs whose status is ENDED show empty strings
 * in most columns, so the same column can hold both numbers and strings.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ActiveJobProxy;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.MixedColumnRenderer;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import javax.swing.SwingConstants;

public class WorkActiveJobsTM extends DataSetTableModel {
    /**
     * Each index from 0 to 14 is a position in headings and columnDefs and also a case label in
     * both switch statements, so reordering one place means reordering all of them.
     */
    private static final int COL_SBS = 0;
    private static final int COL_NAME = 1;
    private static final int COL_USER = 2;
    private static final int COL_NUMBER = 3;
    private static final int COL_TYPE = 4;
    private static final int COL_STATUS = 5;
    private static final int COL_TMP_STORAGE = 6;
    private static final int COL_CPU_TIME = 7;
    private static final int COL_PRIORITY = 8;
    private static final int COL_FUNCTION = 9;
    private static final int COL_POOL = 10;
    private static final int COL_CPU_PERCENT = 11;
    private static final int COL_AUX_IO = 12;
    private static final int COL_INTERACTIVE_TRANSACTIONS = 13;
    private static final int COL_THREADS = 14;

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(WorkActiveJobsTM.class.getName());
    /**
     * Heading order must follow the COL_ constants, since the constructor reads headings[COL_x]
     * for each column.
     */
    private String[] headings = {rbh.getText("Subsystem"),
            rbh.getText("Job_Name"),
            rbh.getText("User"),
            rbh.getText("Number"),
            rbh.getText("Type"),
            rbh.getText("Status"),
            rbh.getText("Temp_Storage_(MB)"),
            rbh.getText("CPU_Time_(MS)"),
            rbh.getText("Run_Priority"),
            rbh.getText("Function"),
            rbh.getText("pool"),
            rbh.getText("cpu_percent"),
            rbh.getText("aux_io"),
            rbh.getText("interactive_transactions"),
            rbh.getText("threads"),
            };

    /**
     * Sized from headings, which gives 15 slots, and getColumnCount reports this length, so the
     * constructor must fill every slot or getColumnDefinition hands back null.
     */
    private ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

    private MixedColumnRenderer renderer;
    private int align = SwingConstants.RIGHT;

    /**
     * Localized text shown in place of the raw MSGW status when the job really has a reply
     * waiting.
     */
    private static final String REAL_MSGW = rbh.getText("MSGW_REPLY");

    public WorkActiveJobsTM(CachingDataSet ds) {
        super(ds);
        renderer = new MixedColumnRenderer(align);
        renderer.setPadNumber(3);

        // Each definition gets its heading, a per-column number, and true and null. The
        // assignments are out of index order but together cover all slots 0 through 14.
        columnDefs[COL_NAME] = new ColumnDefinition(headings[COL_NAME], 100, true, null);
        columnDefs[COL_USER] = new ColumnDefinition(headings[COL_USER], 100, true, null);
        columnDefs[COL_TYPE] = new ColumnDefinition(headings[COL_TYPE], 120, true, null);
        columnDefs[COL_STATUS] = new ColumnDefinition(headings[COL_STATUS], 100, true, null);
        columnDefs[COL_NUMBER] = new ColumnDefinition(headings[COL_NUMBER], 80, true, null);
        columnDefs[COL_TMP_STORAGE] = new ColumnDefinition(headings[COL_TMP_STORAGE], 130, true, null);
        columnDefs[COL_CPU_TIME] = new ColumnDefinition(headings[COL_CPU_TIME], 120, true, null);
        columnDefs[COL_PRIORITY] = new ColumnDefinition(headings[COL_PRIORITY], 120, true, null);
        columnDefs[COL_FUNCTION] = new ColumnDefinition(headings[COL_FUNCTION], 120, true, null);
        columnDefs[COL_SBS] = new ColumnDefinition(headings[COL_SBS], 180, true, null);

        columnDefs[COL_POOL] = new ColumnDefinition(headings[COL_POOL], 60, true, null);
        columnDefs[COL_CPU_PERCENT] = new ColumnDefinition(headings[COL_CPU_PERCENT], 80, true, null);
        columnDefs[COL_AUX_IO] = new ColumnDefinition(headings[COL_AUX_IO], 80, true, null);
        columnDefs[COL_INTERACTIVE_TRANSACTIONS] = new ColumnDefinition(headings[COL_INTERACTIVE_TRANSACTIONS], 80, true, null);
        columnDefs[COL_THREADS] = new ColumnDefinition(headings[COL_THREADS], 80, true, null);

    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public int getColumnCount() {
        return this.columnDefs.length;
    }

    /**
     * Casts the row to a job proxy and picks the value by column index. Name, user, number and
     * status are shown for every job, while the other columns return an empty string once
     * isJobDead reports the job ended.
     */
    public Object getValueForColumn(Object obj, int column) {
        OS400ActiveJobProxy data = (OS400ActiveJobProxy)obj;

        switch (column) {
        case COL_SBS:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getSubsystemName();
        case COL_NAME:
            return data.getJobName();
        case COL_USER:
            return data.getJobUser();
        case COL_NUMBER:
            return data.getJobNumber();
        case COL_TYPE:
            if(isJobDead(data))
            {
                return "";
            }
            
            // Joins the raw type and its descriptive text, so a type T with description D gives
            // "T: D".
            return data.getJobType() + ": " + data.getJobTypeAsString();
        case COL_STATUS:
            // Status is never blanked, so ENDED itself stays visible. Only an exact MSGW with a
            // reply waiting is swapped for REAL_MSGW.
            String sts = data.getActiveJobStatus();
            if (sts.equals("MSGW") && data.isMessageReplyWaiting()) {
                sts = REAL_MSGW;
            }
            return sts;
        case COL_TMP_STORAGE:
            if(isJobDead(data))
            {
                return "";
            }
            
            // Boxed as Long rather than turned into text, but ended jobs put an empty String in
            // this same column, so anything reading cells must accept both types.
            return new Long(data.getTempStorageUsed());
        case COL_CPU_TIME:
            if(isJobDead(data))
            {
                return "";
            }
            
            return new Long(data.getCpuTimeUsed());
        case COL_PRIORITY:
            if(isJobDead(data))
            {
                return "";
            }
            
            return new Integer(data.getRunPriority());
        case COL_FUNCTION:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getFunctionAsString();
        case COL_POOL:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getSystemPoolID();
        case COL_CPU_PERCENT:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getCpuPercentUsed();
        case COL_AUX_IO:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getAuxiliaryIORequests();
        case COL_INTERACTIVE_TRANSACTIONS:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getInteractiveTransactions();
        case COL_THREADS:
            if(isJobDead(data))
            {
                return "";
            }
            
            return data.getThreadCount();
        default:
            // An index outside 0 to 14 yields a localized placeholder text instead of an
            // exception.
            return rbh.getText("Unknown_column");
        }
    }

    /**
     * True for a null proxy or for a status that equals ENDED exactly, with case significant.
     */
    private boolean isJobDead(OS400ActiveJobProxy proxy)
    {
        if(proxy == null)
        {
            return true;
        }
        
        return proxy.getActiveJobStatus().equals("ENDED");
    }
    
    /**
     * Fetches the row through the inherited getSafely, naming the expected class, and casts the
     * result.
     */
    public OS400ActiveJobProxy getRow(int row) {
        return (OS400ActiveJobProxy)this.getSafely(row, OS400ActiveJobProxy.class);
    }

    public void setValueAt(Object value, int row, int column) {
        throw new UnsupportedOperationException(rbh.getText("setValueAt"));
    }

    /**
     * Sort field numbers do not follow the column indexes: the subsystem column 0 uses field 9 and
     * the number column 3 uses field 2. CPU percent, function, interactive transactions, threads,
     * pool and unknown columns return null.
     */
    protected SortField overrideSortFieldForColumn(int column) {
        switch (column) {
        case COL_SBS:
            return findSortField(9);
        case COL_NAME:
            return findSortField(1);
        case COL_USER:
            return findSortField(3);
        case COL_NUMBER:
            return findSortField(2);
        case COL_TYPE:
            return findSortField(4);
        case COL_STATUS:
            return findSortField(6);
        case COL_TMP_STORAGE:
            return findSortField(5);
        case COL_CPU_TIME:
            return findSortField(8);
        case COL_PRIORITY:
            return findSortField(7);
        case COL_AUX_IO:
            return findSortField(10);
        case COL_CPU_PERCENT:
        case COL_FUNCTION:
        case COL_INTERACTIVE_TRANSACTIONS:
        case COL_THREADS:
        case COL_POOL:
        default:
            return null;
        }
    }

    public ColumnDefinition getColumnDefinition(int column) {
        return columnDefs[column];
    }

    protected int getDefaultBlockSize() {
        return 100;
    }

    protected int getDefaultMaxEntries() {
        return -1;
    }
}
