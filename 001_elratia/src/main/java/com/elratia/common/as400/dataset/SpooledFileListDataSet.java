package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.OS400SpooledFileDMAS400;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.as400.ex.JobException;
import com.elratia.common.as400.ex.JobNotFoundException;
import com.elratia.common.as400.util.OS400Utilities;
import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ErrorTable;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.list.SpooledFileListItem;
import com.ibm.as400.access.list.SpooledFileOpenList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * SpooledFileListDataSet is a DataSet implementation that represents the spooled files
 * in the OS400 System Spool. It is a wrapper around a SpooledFileOpenList from
 * JTOpen. The list is opened when the DataSet is created.
 *
 */
public class SpooledFileListDataSet implements DataSet {
    private static final Logger logger = LogManager.getLogger(SpooledFileListDataSet.class);

    public static final int DEFAULT_THRESHOLD = 200;

    private WrappedAS400 as400;
    private SpooledFileOpenList spooledFileList;
    private boolean isClosed = false;
    private OS400SpooledFileDMAS400 mgr;

    /**
     * Opens the list right away; a CPF3342 failure becomes a JobNotFoundException and every other
     * failure becomes a DataSetException.
     */
    private SpooledFileListDataSet(WrappedAS400 as400, SpooledFileOpenList spooledFileList, OS400SpooledFileDMAS400 mgr) throws DataSetException, JobException {

        if (as400 == null)
            throw new NullPointerException("The AS400 object passed in is null.");
        this.as400 = as400;

        if (mgr == null) {
            throw new NullPointerException("The OS400SpooledFileDM passed in is null.");
        }

        this.mgr = mgr;

        if (spooledFileList == null) {
            throw new NullPointerException("The spooled file list passed in is null.");
        }

        this.spooledFileList = spooledFileList;

        try {
            spooledFileList.open();
        } catch (AS400Exception ex) {
            String message = ex.getMessage();
            if (message.indexOf("CPF3342") > -1) {
                //CPF3342: the job is not active; parse the qualified job name from the message.
                OS400JobDescriptor jobDesc = null;

                try {
                    // Takes the job number as the last word before the first "/", the user between
                    // the slashes, and the name as the first word after the second "/".
                    String[] parts = message.split("/");
                    String[] firstParts = parts[0].split(" ");
                    String jobNumber = firstParts[firstParts.length - 1];
                    String jobUser = parts[1];
                    String[] lastParts = parts[2].split(" ");
                    String jobName = lastParts[0];

                    jobDesc = new OS400JobDescriptor(jobName, jobUser, jobNumber);
                } catch (RuntimeException re) {
                    //Something went wrong while trying to extract the job info from the exception.
                    //Make the exception as it normally would be but it will probably be worthless
                    //to the caller...
                }

                throw new JobNotFoundException(jobDesc, ex);

            } else {
                throw new DataSetException("There was a system problem loading the spooled file list.", ex);
            }

        } catch (Exception ex) {
            throw new DataSetException("There was a problem loading the spooled file list.", ex);

        }
    }

    /**
     * Create a new SpooledFileListDataSet.
     *
     * @param as400 The WrappedAS400 on which all communication and retrieval of spooled file data will
     *              take place.
     * @param spooledFileList  The SpooledFileOpenList containing the files in the system spool.
     * @return A new DataSet.
     * @throws DataSetException
     */
    public static DataSet createDataSet(WrappedAS400 as400, SpooledFileOpenList spooledFileList, OS400SpooledFileDMAS400 mgr) throws DataSetException, JobException {
        return createDataSet(as400, spooledFileList, mgr, DEFAULT_THRESHOLD);
    }

    /**
     * Create a new SpooledFileListDataSet.
     *
     * @param as400 The WrappedAS400 on which all communication and retrieval of spooled file data will
     *              take place.
     * @param spooledFileList  The SpooledFileOpenList containing the files in the system spool.
     * @return A new DataSet.
     * @throws DataSetException
     */
    public static DataSet createDataSet(WrappedAS400 as400, SpooledFileOpenList spooledFileList, OS400SpooledFileDMAS400 mgr, int threshold)
            throws DataSetException, JobException {
        DataSet myDS = new SpooledFileListDataSet(as400, spooledFileList, mgr);
        return ArrayDataSet.checkThreshold(myDS, threshold);
    }

    @Override
    public Object[] get(int offset, int length) throws DataSetException, BadDataArrayException {
        if (isClosed) {
            throw new DataSetException("This DataSet has been closed.");
        }

        Object[] ourArray = null;
        ErrorTable errorTable = new ErrorTable();

        try {
            // The offset and length are passed straight to the open list.
            SpooledFileListItem[] theirArray = (SpooledFileListItem[]) spooledFileList.getItems(offset, length);
            ourArray = new OS400SpooledFileProxy[theirArray.length];

            for (int i = 0; i < theirArray.length; i++) {
                try {
                    OS400SpooledFileProxy proxy = mgr.copyToProxy(theirArray[i], null);
                    ourArray[i] = proxy;

                } catch (BadDataException ex) {
                    // The error is keyed by its absolute list position, i + offset, and the partly
                    // loaded object is kept in the array.
                    errorTable.addException(i + offset, ex);
                    ourArray[i] = ex.getLoadedObject();
                }
            }
        } catch (Exception ex) {
            throw new DataSetException("Unable to retrieve the spooled file info.", ex);
        }

        // Whenever any item failed, every result is delivered only through the exception,
        // including the good ones.
        if (errorTable.getBadObjectCount() > 0) {
            throw new BadDataArrayException("A data error occurred.", ourArray, errorTable);
        } else {
            return ourArray;
        }
    }

    @Override
    public int size() throws DataSetException {
        if (isClosed) {
            throw new DataSetException("This DataSet has been closed.");
        }

        try {
            // The list length can need a host call, so it can fail even while the set is open.
            return spooledFileList.getLength();
        } catch (AS400Exception ex) {
            String message = OS400Utilities.convertAS400ExceptionToString(ex);
            logger.debug(message, ex);
            throw new DataSetException("Error accessing DataSet: \n" + message, ex);
        } catch (Exception ex) {
            String message = "Error loading spooled file object.";
            logger.debug(message, ex);
            throw new DataSetException(message, ex);
        }
    }

    @Override
    public void close() throws DataSetException {
        if (isClosed) {
            return;
        }

        isClosed = true;

        try {
            // The list is closed before the connection that it uses is closed.
            spooledFileList.close();
            as400.close();
        } catch (Exception ex) {
            throw new DataSetException("Unable to close the AS400 connection.", ex);
        }
    }
}
