/*
 * Merge-joins several data sets into rows that each hold, for every input, either the element at
 * the current merge point or nothing. The output is in comparator order only when each input is
 * already in that order. Inputs are added first and wrapped in CachingDataSet so their elements
 * can be read again by index. The join then runs once on a background thread that appends index
 * rows to joinList. Readers poll that list until the row they need exists or the thread ends, and
 * a failed join closes the data set so waiting readers stop.
 */
package com.elratia.common.core.access.dataset;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.util.ValidationHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Merges multiple DataSets using an ordered comparison; aka merge-join.
 *
 */
public class JoinedDataSet<T> implements DataSet {

    private static final Logger logger = LogManager.getLogger(JoinedDataSet.class);

    /**
     * Inputs in the order they were added; this order fixes each input's column in every joined
     * row.
     */
    protected ArrayList<CachingDataSet<T>> dataSetList = null;
    protected boolean isClosed;

    /**
     * Filter that decides which merged rows are stored; it may only be set before the join starts.
     */
    private JoinedRowFilter rowFilter;

    /**
     * Null until the join starts. Each entry holds one index per input, or -1 where that input has
     * no element in the row; it is synchronized because the join thread appends while readers
     * check its size.
     */
    protected List<int[]> joinList;
    protected Thread joiner;

    /**
     * Checked on each pass of the merge loop, so clearing it (as close does) ends the join after
     * the current row.
     */
    protected boolean keepJoining;
    protected Comparator comparator;


    public JoinedDataSet(Comparator comp) {
        this.dataSetList = new ArrayList<CachingDataSet<T>>();
        this.comparator = comp;
        // joiner is still null here, so this only puts the join fields in their not-started state.
        clearJoin();
    }

    protected void clearJoin() {

        if ((joiner != null) && (joiner.isAlive())) {
            joiner.interrupt();
        }

        joiner = null;
        keepJoining = false;

        joinList = null;
    }

    public void add(DataSet<T> ds) throws DataSetException {

        ValidationHelper.checkForNull("DataSet", ds);

        checkIfClosed();

        // Inputs cannot change once joining has begun, because the join read their sizes when it
        // started.
        if (joinList != null) {
            throw new IllegalStateException("Joining has already commenced.");
        }

        if (!(ds instanceof CachingDataSet)) {
            dataSetList.add(new CachingDataSet<T>(ds));
        } else {
            dataSetList.add((CachingDataSet<T>) ds);
        }
    }


    public void close() {

        // Cleared before the closed check, so even a repeated close stops a join that is still
        // running.
        keepJoining = false;

        if (isClosed) {
            return;
        }


        isClosed = true;

        for (DataSet ds : dataSetList) {
            try {
                ds.close();
            } catch (DataSetException ex) {
                // A failed close is only logged so the remaining inputs still get closed.
                logger.debug("Unable to close a DataSet", ex);
            }
        }

    }

    protected void checkIfClosed() throws DataSetClosedException {

        if (isClosed) {
            throw new DataSetClosedException("This DataSet is Closed.");
        }

    }

    public T get(int offset) throws DataSetException, BadDataException {

        // The first non-null value comes from the lowest-indexed input that has an element in this
        // row.
        Object[] array = getAll(offset);

        for (Object o : array) {
            if (o != null) {
                return (T)o;
            }
        }

        // Reached only if the row holds no elements at all, for example when the inputs themselves
        // return null values.
        throw new DataSetException("Invalid row, all values are null");
    }

    @Override @SuppressWarnings("unchecked")
    public T[] get(int offset, int length) throws DataSetException, BadDataArrayException {

        ErrorTable et = new ErrorTable();

        T[] array = (T[]) new Object[length];

        for (int i = 0; i < array.length; i++) {

            try {
                // An element that fails is only recorded and stays null in the result, so one bad
                // row does not stop the others from being read.
                array[i] = get(offset + i);
            } catch (BadDataException bex) {
                et.addException(offset, bex);
            }

        }

        if (et.getBadObjectCount() > 0) {
            throw new BadDataArrayException("One or more objects contains bad data.", array, et);
        }

        return array;
    }

    public Object[] getAll(int offset) throws DataSetException, BadDataException {

        checkIfClosed();

        Object[] array = new Object[dataSetList.size()];

        // If there are no DS's at all, get out.
        if (array.length == 0) {
            // With no inputs, the join is never started.
            return array;
        }

        // If there is just one DS, no join is needed.
        if (array.length == 1) {
            // A single input is read directly, so the join thread and the row filter are both
            // skipped.
            array[0] = dataSetList.get(0).get(offset);
            return array;
        }

        // Waits only until this row exists, not until the whole join is done.
        blockForRow(offset);


        if ((offset >= 0) && (offset < joinList.size())) {
            int[] rowArray = joinList.get(offset);

            for (int i = 0; i < array.length; i++) {
                CachingDataSet<T> cds = dataSetList.get(i);
                // A -1 index leaves that input's column null.
                if (rowArray[i] > -1) {
                    array[i] = cds.get(rowArray[i]);
                }
            }

            return array;
        } else {
            throw new IndexOutOfBoundsException("Invalid offset: " + offset);
        }

    }


    protected void joinOfSlow() throws DataSetException, BadDataException {

        int dsCount = dataSetList.size();
        // dsIndex is the next unread position in each input; the sizes are read once, so the merge
        // stops at those sizes.
        int[] dsIndex = new int[dsCount];
        int[] dsSize = new int[dsCount];
        CachingDataSet<T>[] dsArray = new CachingDataSet[dsCount];
        for (int i = 0; i < dsCount; i++) {
            dsIndex[i] = 0;
            dsArray[i] = dataSetList.get(i);
            dsSize[i] = dsArray[i].size();
        }

        int[] currentRow;
        T currentObject;

        // One array is reused for every row and passed to the row filter, so a filter must not
        // keep a reference to it.
        Object[] objectRow = new Object[dsCount];

        logger.trace("Beginning merge-join");

        while (keepJoining && !isClosed) {

            // A new array is needed for each row because it is stored in joinList.
            currentRow = new int[dsCount];
            currentObject = null;

            for (int i = 0; i < dsCount; i++) {

                if (dsIndex[i] == dsSize[i]) {
                    currentRow[i] = -1;
                    objectRow[i] = null;
                } else {

                    T tempObject = dsArray[i].get(dsIndex[i]);

                    if (currentObject == null) {
                        currentObject = tempObject;
                        currentRow[i] = dsIndex[i];
                        objectRow[i] = tempObject;
                        dsIndex[i]++;
                    } else {
                        // Each pass keeps the smallest head seen so far. Example with heads B, A,
                        // A: B is taken first, then A compares lower, so input 0 is rolled back
                        // and A is taken; the third A compares equal and joins. The row is -1, 0,
                        // 0.
                        int compareValue = comparator.compare(currentObject, tempObject);

                        if (compareValue > 0) {
                            currentObject = tempObject;

                            // We had a better object,  so we need to reset some stuff.
                            for (int j = 0; j < i; j++) {
                                // reset the counter if we've advanced it.
                                if (currentRow[j] > -1) {
                                    // Undoes the advance made for an input that was taken before a
                                    // smaller head turned up, so its element is read again on the
                                    // next pass.
                                    dsIndex[j]--;
                                }
                                currentRow[j] = -1;
                                objectRow[j] = null;
                            }

                            currentRow[i] = dsIndex[i];
                            objectRow[i] = tempObject;
                            dsIndex[i]++;
                        } else if (compareValue == 0) {
                            currentRow[i] = dsIndex[i];
                            objectRow[i] = tempObject;
                            dsIndex[i]++;
                        } else {
                            // A larger head stays unread for a later row.
                            currentRow[i] = -1;
                            objectRow[i] = null;
                        }
                    }
                }

            }

            // No input had anything left, so the merge is complete.
            if (currentObject == null) {
                break;
            }

            if ((rowFilter == null) || (rowFilter.keep(this, objectRow))) {
                joinList.add(currentRow);
            }

        }

        logger.trace("  join done!");
    }


    public void startJoin() {

        if (joinList != null) {
            throw new IllegalStateException("Join has already been run.");
        }

        // The list is created before the thread starts, so a second call fails even while the
        // first join is still running.
        joinList = Collections.synchronizedList(new ArrayList<int[]>());

        joiner = new Thread() {
            @Override
            public void run() {
                setName("JoinedDataSet join Thread");


                try {
                    // Set inside the thread; the merge loop runs only while this stays true and
                    // the data set is open.
                    keepJoining = true;

                    joinOfSlow();

                } catch (Exception ex) {
                    logger.warn("Error while doing join", ex);
                    // Closing the data set makes blockForRow throw instead of returning a partial
                    // join.
                    close();
                }


            }
        };

        joiner.start();

    }

    public int size() throws DataSetException {

        // A row of -1 never satisfies the early return, so this waits until the whole join has
        // finished.
        blockForRow(-1);

        return joinList.size();
    }

    private void blockForRow(int row) throws DataSetClosedException {

        // The first read starts the join on demand.
        if (joinList == null) {
            startJoin();
        }


        while (joiner.isAlive()) {
             // If we're shutting down, get out of here
             checkIfClosed();

             // Returns as soon as the requested row has been appended, even while the join
             // continues.
             if ((row > -1) && (joinList != null) && (joinList.size() > row)) {
                 return;
             }

             try {
                 // Polls every half second; an interrupt only cuts the sleep short and the loop
                 // checks again.
                 Thread.sleep(500);
             } catch (InterruptedException ex) { }
        }

        // A join that ended by error closes this DataSet, so its partial rows are not returned.
        checkIfClosed();
    }



    /**
     * Joins three sorted string lists and prints one line per merged row, with tabs between
     * columns and "-" where an input has no matching value.
     */
    public static void main(String[] args) throws Exception {

        ArrayDataSet<String> ds1 = new ArrayDataSet<String>(new String[] {"B", "Q", "X", "Z"});
        ArrayDataSet<String> ds2 = new ArrayDataSet<String>(new String[] {"A", "B", "Z"});
        ArrayDataSet<String> ds3 = new ArrayDataSet<String>(new String[] {"A", "Q", "R", "T", "Y", "Z"});

        JoinedDataSet<String> jds = new JoinedDataSet<String>(Collator.getInstance());
        jds.add(ds1);
        jds.add(ds2);
        jds.add(ds3);

        System.out.println("Size = " + jds.size());

        for (int i = 0; i < jds.size(); i++) {
            Object[] stuff = jds.getAll(i);

            for (int j = 0; j < stuff.length; j++) {
                if (j > 0) { System.out.print("\t"); }
                if (stuff[j] != null) {
                    System.out.print(stuff[j]);
                } else {
                    System.out.print("-");
                }
            }
            System.out.println();
        }
    }


    public JoinedRowFilter getRowFilter() {
        return rowFilter;
    }

    public void setRowFilter(JoinedRowFilter rowFilter) {

        // The filter is read by the join thread, so changing it after the join starts would filter
        // only some of the rows.
        if (joinList != null) {
            throw new IllegalStateException("Join has already started.");
        }

        this.rowFilter = rowFilter;
    }
}
