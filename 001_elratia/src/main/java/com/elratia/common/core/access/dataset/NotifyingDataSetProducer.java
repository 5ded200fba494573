package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;

import java.util.Enumeration;
import java.util.Vector;

/**
 * NotifyingDataSetProducer wraps DataSetProducer instances and
 * update NotifyingDSPListeners when DataSets are available.  It is
 * NotifyingDSPListener's responsibility to use the DataSet.
 */
public class NotifyingDataSetProducer<T> implements DataSetProducer<T> {

    // Use a Vector, not a List, as we need thread-safe access to add() and remove()
    private Vector<NotifyingDSPListener> listenerList = null,  ignoreList = null;
    protected DataSetProducer<T> realDSP = null;
    protected DataSet<T> lastLoadedDataSet = null;
    protected SortField lastSortField = null;
    private String dataSetName = null;

    public NotifyingDataSetProducer(DataSetProducer realDSP) {
        this(realDSP, null);
    }

    public NotifyingDataSetProducer(DataSetProducer realDSP, String dataSetName) {
        this.dataSetName = dataSetName;
        this.realDSP = realDSP;
        listenerList = new Vector<NotifyingDSPListener>(2);
        ignoreList = new Vector<NotifyingDSPListener>(1);
    }

    /**
     * New listeners are put at the front, so the most recently added listener is notified first
     * and can consume the event before older ones see it.
     */
    public void addListener(NotifyingDSPListener listener) {

        listenerList.add(0, listener);
    }

    /**
     * The listener is skipped once on the next event and then removed from the ignore list. The
     * same listener added twice is skipped on two events.
     */
    public void ignoreNextEvent(NotifyingDSPListener listener) {
        ignoreList.add(listener);
    }

    public void removeListener(NotifyingDSPListener listener) {

        listenerList.remove(listener);
    }

    /**
     * Delegates to the wrapped DataSetProducer object.
     * Afterwards the class sends a newDataSetAvailable message to all
     * listeners except those in the ignoreList, until the event is
     * consumed.  Listeners are removed from the ignoreList when they
     * are skipped.
     * If the data set could not be built, the event carries the FAILURE
     * code and the exception, and the last loaded data set is returned.
     *
     * @param identity Specifies the user for which data is to be returned.
     * @param sortField indicates the data set field to be sorted, and
     *                  to which direction. If null, no sorting will occur.
     * @return DataSet which implements the filter, retrieved on behalf of
     *                 this UserIdentity.
     */
    public DataSet<T> getDataSet(UserIdentity identity, DataFilter filter,
            SortField sortField) throws DataSetException,
            ResourceUnavailableException {

        try {
            lastLoadedDataSet = realDSP.getDataSet(identity, filter, sortField);

            lastSortField = sortField;

            fireNewDataSetAvailable(
                    new NotifyingDSPEvent(this,
                    lastLoadedDataSet,
                    sortField,
                    NotifyingDSPEvent.SUCCESSFUL));

        } catch (Exception ex) {

            String tblName = dataSetName;

            if (tblName == null) {
                tblName = "Unknown";
            }

            fireNewDataSetAvailable(
                    new NotifyingDSPEvent(this,
                    lastLoadedDataSet,
                    sortField,
                    NotifyingDSPEvent.FAILURE,
                    ex,
                    tblName));

        }

        return lastLoadedDataSet;
    }

    /**
     * Ignored listeners are removed from the ignore list even when the event is already consumed,
     * so each skip is used up by exactly one event.
     */
    protected void fireNewDataSetAvailable(NotifyingDSPEvent ev) {

        Enumeration e = listenerList.elements();

        while (e.hasMoreElements()) {

            NotifyingDSPListener l = (NotifyingDSPListener) e.nextElement();

            if (ignoreList.contains(l)) {
                ignoreList.remove(l);
                continue;
            }

            if (!ev.isConsumed()) {
                l.newDataSetAvailable(ev);
            }
        }
    }
}
