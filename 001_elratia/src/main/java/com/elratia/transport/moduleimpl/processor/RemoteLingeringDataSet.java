package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.dataset.DataSetClosedException;
import com.elratia.common.tl.PeerID;

/**
 * <p>
 * A DataSet located on a remote peer. It provides remote data accessor
 * methods for the data associated with the DataSet.
 * </p>
 */

public class RemoteLingeringDataSet extends RemoteLingeringObject implements DataSet {

    private static final long serialVersionUID = 6500143704458943821L;

    /**
     * Cached element count; -1 means not yet fetched and makes size() ask the remote DataSet.
     */
    protected int size;

    /**
     * Create a new RemoteLingeringDataSet object. This should only be used during serialization.
     */
    public RemoteLingeringDataSet() {
        super();
    }

    /**
     * Create a new RemoteLingeringDataSet object.
     *
     * @param id A unique id.
     * @param remotePeerID The source of this object.
     */
    public RemoteLingeringDataSet(String id, PeerID remotePeerID) {
        super(id, remotePeerID);

        size = -1;
    }

    /**
     * Get a set of objects from this dataset starting at
     * the specified offset.
     *
     * @param offet the first desired object
     * @param length the number of objects desired
     * @return the array of objects returned by the remote DataSet
     * @throws DataSetException if there is an error reading data
     */
    public Object[] get(int offet, int length) throws DataSetException, BadDataArrayException {
        checkIfExpired();

        try {
            Object[] objects = (Object[]) invokeMethod("get", new Class[] { int.class, int.class }, new Object[] { new Integer(offet), new Integer(length) });

            return objects;
        } catch (RuntimeException ex) {
            checkIfDataSetException(ex);
            // The DataSetException check runs first; if neither check rethrows, the failure is
            // wrapped in a new DataSetException.
            checkIfBadDataException(ex);

            throw new DataSetException("Unable to retrieve the data from the remote DataSet", ex);
        }
    }

    /**
     * Throws a DataSetClosedException if this DataSet has expired.
     * @throws DataSetException
     */
    protected void checkIfExpired() throws DataSetException {
        if (isExpired()) {
            throw new DataSetClosedException("This DataSet is closed.");
        }
    }

    /**
     * Notify the DataSet that it will no longer be used.
     * @throws DataSetException
     */
    public void close() throws DataSetException {
        if (isExpired()) {
            return;
        }

        try {
            // The final true and false flags differ from the normal invokeMethod calls made here.
            invokeMethod("close", null, null, false, true);
        } catch (RuntimeException ex) {
            checkIfDataSetException(ex);

            throw new DataSetException("Unable to close the remote DataSet", ex);
        } finally {
            // The set is marked expired even when the remote close fails, so later calls fail
            // locally and close() is not retried.
            setExpired(true);
        }
    }

    /**
     * Lets the size be supplied up front so size() needs no remote call; passing -1 forces a fresh
     * fetch.
     */
    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Get the size of this DataSet.
     *
     * @return the number of objects in the data set
     */
    public int size() throws DataSetException {
        // After the first successful fetch the cached value is returned even once the set is
        // closed.
        if (size == -1) {
            checkIfExpired();
            try {
                Integer i = (Integer) invokeMethod("size", null, null);

                size = i.intValue();
            } catch (RuntimeException ex) {
                checkIfDataSetException(ex);

                throw new DataSetException("Unable to retrieve the size from the remote DataSet", ex);
            }
        }

        return size;
    }

    /**
     * Rethrows the cause of the given exception if it is a BadDataArrayException.
     * @param ex
     * @throws BadDataArrayException
     */
    protected void checkIfBadDataException(RuntimeException ex) throws BadDataArrayException {
        // Only the direct cause is inspected, not deeper causes.
        Throwable t = ex.getCause();

        if (t != null) {
            if (t instanceof BadDataArrayException) {
                throw (BadDataArrayException) t;
            }
        }
    }

    /**
     * Rethrows the cause of the given exception if it is a DataSetException.
     * @param ex
     * @throws DataSetException
     */
    protected void checkIfDataSetException(RuntimeException ex) throws DataSetException {
        Throwable t = ex.getCause();

        if (t != null) {
            if (t instanceof DataSetException) {
                throw (DataSetException) t;
            }
        }
    }
}
