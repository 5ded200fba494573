/*
 * Merges several already sorted DataSets into one ordered view without copying their entries.
 * add() collects the sources and sums their sizes into aggregateSize. The first get() over two or
 * more sources starts a background thread running sortOfSlow. That thread repeatedly picks the
 * smallest head entry by the comparator, records its source and position in sortedSource and
 * sortedIndex, and advances sortPoint. get() polls until sortPoint covers the requested range,
 * then fetches each entry from its source through those two arrays; add() is refused once
 * sortPoint has been set.
 */
package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SortedAggregateDataSet combines many individual (already sorted) DataSets into
 * an aggregate and merges them in a background thread. Calls to get() wait until
 * the sort has reached the requested range.
 *
 * This suits paging through large amounts of data, since the sort done so far
 * is kept.
 */
public class SortedAggregateDataSet<T> implements DataSet {
    private static final Logger logger = LogManager.getLogger(SortedAggregateDataSet.class);

    protected ArrayList<DataSet<T>> dataSetList = null;
    protected int aggregateSize;
    protected boolean isClosed;
    /**
     * -1 means no sort has started; otherwise it is the number of entries merged so far. It is
     * volatile so the polling loop in get() sees the sorter thread's progress.
     */
    protected volatile int sortPoint;

    /** sortedSource is an array of indices in our dataSetList,
     * telling where the next entry is located */
    protected int[] sortedSource;

    /** sortedIndex is an array of indices
     * telling where in each corresponding dataset the next entry is located */
    protected int[] sortedIndex;
    protected Thread sorter;
    protected boolean keepSorting;
    protected Comparator comparator;

    public SortedAggregateDataSet(Comparator comp) {
        dataSetList = new ArrayList<DataSet<T>>();
        comparator = comp;
        clearSort();
    }

    /**
     * Resets the merge state and interrupts a sorter thread that is still alive, so a later
     * startSort begins from scratch.
     */
    protected void clearSort() {
        aggregateSize = 0;
        sortPoint = -1;
        sortedSource = null;
        sortedIndex = null;
        if (sorter != null && sorter.isAlive()) {
            sorter.interrupt();
        }
        sorter = null;
        keepSorting = false;
    }

    public void add(DataSet<T> ds) throws DataSetException {
        ValidationHelper.checkForNull("DataSet", ds);
        checkIfClosed();
        // The merge arrays are sized from aggregateSize when sorting starts, so sources can only
        // be added before that.
        if (sortPoint >= 0)
            throw new IllegalStateException("Sorting has already commenced.  It's too late to add DataSets unless you close() first.");
        // Empty sources are skipped, so every merged source has at least one head entry to
        // compare.
        if (ds.size() == 0)
            return;

        synchronized (dataSetList) {
            // Sources that are not already a CachingDataSet are wrapped, because the merge and
            // get() read single entries by position, many times.
            if (!(ds instanceof CachingDataSet))
                dataSetList.add(new CachingDataSet(ds));
            else
                dataSetList.add(ds);
            aggregateSize += ds.size();
        }
    }

    public void close() {
        Iterator iterator = dataSetList.iterator();
        DataSet ds;

        // keepSorting is cleared before the isClosed check, so a running merge loop stops even on
        // a repeated close().
        keepSorting = false;
        if (isClosed) return;
        isClosed = true;
        while (iterator.hasNext()) {
            ds = (DataSet) iterator.next();
            try {
                ds.close();
            } catch (DataSetException ex) {
                logger.debug("Unable to close a DataSet", ex);
            }
        }
        sortPoint = -1;
    }

    protected void checkIfClosed() throws DataSetClosedException {
        if (isClosed)
            throw new DataSetClosedException("This DataSet is Closed.");
    }

    public T[] get(int offset, int length) throws DataSetException, BadDataArrayException {
        DataSet<T> ds;
        T[] array = null;

        checkIfClosed();
        // Zero or one source needs no merge: an empty aggregate returns null and a single source
        // is read directly.
        if (dataSetList.size() < 2) {
            if (dataSetList.size() == 0)
                return null;
            ds = dataSetList.get(0);
            return ds.get(offset, length);
        } else {
            if (offset < 0 || offset >= aggregateSize)
                throw new IndexOutOfBoundsException("Invalid offset: " + offset);
            if ((offset + length) > aggregateSize)
                throw new IndexOutOfBoundsException("Offset: " + offset + " + Length: " + length + " > Size: " + aggregateSize);

            if (sortPoint < 0) {
                startSort();
            }
            // For example, get(100, 20) waits until sortPoint reaches 120. It checks once a
            // second, and interrupts only cut a wait short. If the sorter has stopped or the set
            // was closed, the wait ends with DataSetClosedException.
            while ((offset + length) > sortPoint) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                if (!keepSorting || isClosed)
                    throw new DataSetClosedException("DataSet has been closed.");
            }

            synchronized (dataSetList) {
                array = (T[]) new Object[length];
                for (int i = 0; i < length; i++) {
                    ds = dataSetList.get(sortedSource[i + offset]);
                    // If sortedSource[5] is 2 and sortedIndex[5] is 7, aggregate entry 5 is the
                    // entry at position 7 of the third source.
                    array[i] = ds.get((sortedIndex[i + offset]), 1)[0];
                }
            }
            return array;
        }
    }

    /**
     * Each pass scans all sources that are not exhausted and keeps the one whose current head
     * compares smallest. The comparison is strict, so on ties the source already chosen wins. The
     * pass then records that source's position and advances it, producing one merged entry per
     * pass.
     */
    protected void sortOfSlow() throws DataSetException, BadDataArrayException {
        DataSet<T> precedent;
        DataSet<T> candidate;
        int precedentIndex;
        int dsIndex[];
        int dsSize[];
        boolean exhausted[];
        int dsCount = dataSetList.size();

        dsIndex = new int[dsCount];
        dsSize = new int[dsCount];
        exhausted = new boolean[dsCount];

        checkIfClosed();

        for (int i = 0; i < dsCount; i++) {
            exhausted[i] = false;
            dsIndex[i] = 0;
            dsSize[i] = ((DataSet) dataSetList.get(i)).size();
        }

        precedent = dataSetList.get(0);
        precedentIndex = 0;
        candidate = null;

        logger.trace("Beginning merge-sort");

        sortedIndex = new int[aggregateSize];
        sortedSource = new int[aggregateSize];

        // Stops once all aggregateSize entries are recorded, or earlier when keepSorting is
        // cleared or the set is closed.
        while (sortPoint < aggregateSize && keepSorting && !isClosed) {
            for (int i = 0; i < dsCount; i++) {
                // After the previous precedent ran out, the first source in the scan that is not
                // exhausted becomes the new precedent. Later sources then compete against it.
                if (precedent == null) {
                    if (!exhausted[i]) {
                        precedent = dataSetList.get(i);
                        precedentIndex = i;
                    }
                } else if (!exhausted[i] && i != precedentIndex) {
                    candidate = dataSetList.get(i);
                    if (comparator.compare(candidate.get(dsIndex[i], 1)[0], precedent.get(dsIndex[precedentIndex], 1)[0]) < 0) {
                        precedent = candidate;
                        precedentIndex = i;
                    }
                }
            }
            if (sortPoint >= 0) {
                sortedSource[sortPoint] = precedentIndex;
                sortedIndex[sortPoint] = dsIndex[precedentIndex];
            } else if (keepSorting)
                logger.debug("Sort point " + sortPoint + " is not valid.");

            dsIndex[precedentIndex]++;
            // A source of 3 entries becomes exhausted when its index reaches 3.
            if (dsIndex[precedentIndex] == dsSize[precedentIndex]) {
                exhausted[precedentIndex] = true;
                precedent = null;
            }

            sortPoint++;
        }
        logger.trace("  sort done!");
    }

    public void startSort() {
        // With fewer than two sources there is nothing to merge, so the whole aggregate counts as
        // sorted at once.
        if (dataSetList.size() < 2) {
            sortPoint = aggregateSize;
            return;
        }
        // Only the first call starts a thread; sortPoint becomes 0 here, before the thread runs.
        if (sortPoint < 0) {
            sortPoint = 0;
            sorter = new Thread() {
                public void run() {
                    setName("SortedAggregateDataSet sort Thread");
                    try {
                        keepSorting = true;
                        sortOfSlow();
                    } catch (Exception ex) {
                        logger.debug("Error while doing sort", ex);
                        close();
                    }
                }
            };
            sorter.start();
        }
    }

    public int size() throws DataSetException {
        return aggregateSize;
    }

}
