/*
 * Extends the sorted aggregate so all nested data sets can be reloaded together. reload marks a
 * reload in progress and clears the sort. It then starts one low-priority thread per nested set,
 * waits on a shared result array until every slot has a size, re-initializes each cache and sums
 * the sizes before sorting again. get and size block on waitingRoom while a reload is in progress.
 * Failures from the threads are collected, and the first one is rethrown after every thread has
 * reported.
 */
package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

/**
 * A DataSet backed by multiple other DataSets after sorting using a comparator
 * in ascending order.
 *
 */
public class ReloadableSortedAggregateDataSet<T> extends SortedAggregateDataSet<T> implements ReloadableDataSet {

    /**
     * Marks a result slot that is still pending; it is compared with ==, so only this exact
     * instance counts as waiting.
     */
    private static final String WAITING = "W";
    private boolean doingReload;
    /**
     * Lock and monitor for doingReload; readers wait on it and reload wakes them when it finishes.
     */
    private Object waitingRoom;
    /**
     * Written by the reload threads under their own lock and read by reload only after every slot
     * has been filled.
     */
    private ArrayList<Exception> reloadFailures = new ArrayList<Exception>();


    /**
     * Construct a ReloadableSortedAggregateDataSet using the given comparator.
     */
    public ReloadableSortedAggregateDataSet(Comparator comp) {
        super(comp);

        this.waitingRoom = new Object();
    }


    /**
     * Only reloadable sets are accepted, because reload casts each wrapped data set to
     * ReloadableDataSet.
     */
    public void add(ReloadableDataSet<T> ds) throws DataSetException {

        super.add(ds);

    }


    /**
     * Reloads this DataSet
     */
    public int reload() throws DataSetException, ResourceUnavailableException {

        synchronized (waitingRoom) {
            this.doingReload = true;
        }

        try {
            clearSort();
            reloadFailures.clear();
            Object[] reloadResults = new Object[dataSetList.size()];

            // Initialize
            for (int i = 0; i < reloadResults.length; i++) {
                reloadResults[i] = WAITING;
            }

            int i = 0;
            for (@SuppressWarnings("rawtypes") Iterator iterator = dataSetList.iterator(); iterator.hasNext();) {
                @SuppressWarnings("rawtypes")
                CachingDataSet cds = (CachingDataSet) iterator.next();
                cds.initialize(0);
                @SuppressWarnings("unchecked") ReloadableDataSet<T> rds = (ReloadableDataSet<T>) cds.getWrappedDataSet();

                // Each nested set reloads on its own thread, so the reloads run at the same time.
                reloadDataSet(rds, reloadResults, i);
                i++;
            }

            int newSize = 0;

            for (i = 0; i < reloadResults.length; i++) {

                synchronized (reloadResults) {

                    // Each reload thread calls notify once, so this waits again until this
                    // particular slot has been filled; slots that finished earlier need no wait.
                    while (reloadResults[i] == WAITING) {
                        try {
                            reloadResults.wait();
                        } catch (InterruptedException ex) {
                            throw new DataSetException("Interrupted during reload.");
                        }
                    }

                    if (reloadResults[i] instanceof Integer) {
                        Integer integer = (Integer) reloadResults[i];
                        int dsSize = integer.intValue();
                        // A failed reload reports a size of 0, so it adds nothing to the total.
                        newSize += dsSize;
                        ((CachingDataSet<?>) dataSetList.get(i)).initialize(dsSize);
                    }
                }

            }

            if (reloadFailures.size() > 0) {
                // Only the first failure becomes the cause; this check runs after every thread has
                // reported.
                throw new ReloadException("Unable to reload the nested data set", reloadFailures.get(0));
            }

            startSort();
            // The new total is stored only after the sort has been restarted.
            aggregateSize = newSize;
            return aggregateSize;
        } finally {
            synchronized (waitingRoom) {
                this.doingReload = false;
                // Runs on success and on failure alike, so readers blocked in waitIfReloading are
                // always released.
                waitingRoom.notifyAll();
            }
        }
    }


    public T[] get(int row, int length) throws DataSetException, BadDataArrayException {

        waitIfReloading();
        return super.get(row, length);

    }

    public int size() throws DataSetException {

        waitIfReloading();
        return super.size();
    }


    private void waitIfReloading() throws DataSetException {

        synchronized(waitingRoom) {
            // Waits only if a reload is under way; the notifyAll in reload's finally block wakes
            // it.
            if (this.doingReload) {
                try {
                    waitingRoom.wait();
                } catch (InterruptedException ex) {
                    throw new DataSetException("Interrupted while waiting for a data set reload.");
                }
            }
        }
    }


    private void reloadDataSet(ReloadableDataSet rds, Object[] reloadResults, int position) {

        ReloadRunner rr = new ReloadRunner(rds, reloadResults, position);
        Thread t = new Thread(rr);
        t.setName("Waiting for a Data Set reload");
        // Low priority keeps the reload threads from competing with other work.
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

    }

    class ReloadRunner implements Runnable {

        ReloadableDataSet rds;
        Object[] reloadResults;
        int myindex;

        ReloadRunner(ReloadableDataSet rds, Object[] reloadResults, int myindex) {
            this.rds = rds;
            this.reloadResults = reloadResults;
            this.myindex = myindex;
        }

        public void run() {

            int size = 0;

            try {
                size = rds.reload();
            } catch (Exception ex) {
                synchronized (reloadFailures) {
                    reloadFailures.add(ex);
                }
            }

            synchronized (reloadResults) {
                // The slot is filled even after a failure, with 0, so the wait loop in reload can
                // end.
                reloadResults[myindex] = new Integer(size);
                // Only the reload call waits on this array, so a single notify is enough to wake
                // it.
                reloadResults.notify();
            }
        }

    }
}
