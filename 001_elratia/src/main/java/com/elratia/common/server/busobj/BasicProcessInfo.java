package com.elratia.common.server.busobj;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.ProxyComparator;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.GenericComparator;

import java.util.Comparator;

/**
 * Process row that reuses Proxy fields: the PID is kept in the name and the command in the
 * description. Only the user has its own field.
 */
public class BasicProcessInfo extends Proxy {

	private static final long serialVersionUID = 7013298140403570230L;

	/**
     * Static to identify a column as the PID
     */
    public static final int SORT_PID = 10101;
    /**
     * Column id for the user. Only the nested comparator knows how to read it.
     */
    public static final int SORT_USER = 2222;
    public static final int SORT_COMMAND = 20202;
    private String user;

    /**
     * Returns the process Id.
     */
    public String getPid() {
        return getName();
    }

    /**
     * Sets the process Id.
     *
     * @param pid
     */
    public void setPid(String pid) {
        setName(pid);
    }

    /**
     * Returns the user of the process.
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the user of the process.
     *
     * @param user
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Returns the command of the process.
     */
    public String getCommand() {
        return this.getDescription();
    }

    /**
     * Sets the command of the process.
     *
     * @param command
     */
    public void setCommand(String command) {
        this.setDescription(command);
    }

    /**
     * A null sort falls back to PID ascending. A PID sort compares numerically, so "9" comes
     * before "10". Every other field compares as text, honouring caseSensitive.
     */
    public Comparator getComparator(SortField sort, boolean caseSensitive) {

        if (sort == null) {
            sort = new GenericSortField(BasicProcessInfo.SORT_PID, SortField.SORT_ASCENDING);
        }

        GenericComparator c = new BasicProcessInfoComparator(sort, caseSensitive);
        if (sort.getField() == BasicProcessInfo.SORT_PID) {
            c.setNumericSort(true);
        }
        return c;
    }

    /**
     * Adds the user column, which ProxyComparator cannot reach because it is not a Proxy field.
     * All other fields are handed to the superclass.
     */
    class BasicProcessInfoComparator extends ProxyComparator {

        /* create a comparator based on supplied sort field criteria */
        /* and on whether the comparison is to be case sensitive */
        BasicProcessInfoComparator(final SortField sort, final boolean caseSensitive) {
            super(sort, caseSensitive);
        }

        @Override
        protected String getCompareValue(final Object o, final int field) {

            if (field == BasicProcessInfo.SORT_USER) {
                return ((BasicProcessInfo) o).getUser();
            }

            return super.getCompareValue(o, field);
        }

    }
}
