/*
 * Carries the result of a producer's data set load to listeners: the data set, its sort field, a
 * result code and, on failure, the exception and a source name. Each shorter constructor fills in
 * UNKNOWN or null and passes through to the longest one. The consumed flag is set by a listener
 * and read by NotifyingDataSetProducer, which then skips the remaining listeners. toString also
 * queries the data set's size.
 */
package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.filter.SortField;

import java.util.EventObject;

public class NotifyingDSPEvent extends EventObject {

    /**
     * NotifyingDataSetProducer sends SUCCESSFUL after a load and FAILURE together with the
     * exception when the load throws; UNKNOWN is the default when no code is given.
     */
    public final static int SUCCESSFUL = 1,
            FAILURE = -1,
            UNKNOWN = 0,
            FAILURE_REPORTED = -2;
    /**
     * Only ever changes from false to true, through consume().
     */
    private boolean isConsumed = false;
    private SortField sortField = null;
    private DataSet dataSet = null;
    private int eventCode = UNKNOWN;
    private Exception eventException = null;
    private String eventSourceName = null;

    /** Constructor */
    public NotifyingDSPEvent(NotifyingDataSetProducer source, DataSet dataSet, SortField sortField) {
        // With no code, the event is UNKNOWN and carries no exception or source name.
        this(source, dataSet, sortField, UNKNOWN, null);
    }

    public NotifyingDSPEvent(
            NotifyingDataSetProducer source,
            DataSet dataSet,
            SortField sortField,
            int eventCode) {

        this(source, dataSet, sortField, eventCode, null);
    }

    public NotifyingDSPEvent(
            NotifyingDataSetProducer source,
            DataSet dataSet,
            SortField sortField,
            int eventCode,
            Exception eventException) {
        this(source, dataSet, sortField, eventCode, eventException, null);
    }

    public NotifyingDSPEvent(
            NotifyingDataSetProducer source,
            DataSet dataSet,
            SortField sortField,
            int eventCode,
            Exception eventException,
            String eventSourceName) {

        // EventObject keeps the producer as the event source, and toString prints it.
        super(source);

        this.eventException = eventException;
        this.eventCode = eventCode;
        this.dataSet = dataSet;
        this.sortField = sortField;
        this.eventSourceName = eventSourceName;
    }

    /** Marks this event as consumed so later listeners are not notified. */
    public void consume() {

        // Listeners already called are not affected; only the listeners after this one are
        // skipped.
        this.isConsumed = true;
    }

    /** Methods to get variable data */
    public DataSet getDataSet() {

        return dataSet;
    }

    public SortField getSortField() {

        return sortField;
    }

    public boolean isConsumed() {

        return isConsumed;
    }

    public int getEventCode() {

        return eventCode;
    }

    public Exception getEventException() {

        return eventException;
    }

    public String getEventSourceName() {

        return eventSourceName;
    }

    public String toString() {

        StringBuffer retval = new StringBuffer("NotifyingDSPEvent [");


        retval.append("dataSet=" + this.dataSet + ", size=");
        if (this.dataSet == null) {
            retval.append("unknown");
        } else {
            try {
                // Asking the data set for its size can fail, so the exception message is printed
                // in place of the size and toString itself does not throw.
                retval.append(this.dataSet.size());
            } catch (DataSetException ex) {
                retval.append("unknown (Exception: '" + ex.getMessage() + "')");
            }
        }
        retval.append(", source=" + this.source);
        if (this.sortField == null) {
            retval.append(", sortField=null");
        } else {
            retval.append(", sortField=(" + this.sortField.getField());
            // Sort direction is printed as asc. or desc. from isAscending.
            retval.append(", order=" + (this.sortField.isAscending() ? "asc." : "desc.") + ")");
        }

        retval.append("]");
        return retval.toString();
    }
}
