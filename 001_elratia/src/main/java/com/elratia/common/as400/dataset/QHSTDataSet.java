/*
 * Reads messages through the IBM i program RSL3040, driven through a ProgramCallDocument, and
 * turns each returned record into an OS400Message. The factory builds the set and passes it
 * through ArrayDataSet.checkThreshold with a threshold of 1000. get fills its result in blocks of
 * at most 256 records by setting the program's offset, maxRecords and numReturned fields, and
 * loadMessage reads one record of the current block. For a record that names a message file,
 * loadMessage also fetches the second-level help text from that file. size returns the count given
 * at construction, and close marks the set closed and closes the connection; after that, get and
 * size throw.
 */
package com.elratia.common.as400.dataset;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.OS400Message;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.util.Convert;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.MessageFile;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.ProgramCallDocument;

import java.util.Date;

public class QHSTDataSet implements DataSet {

    /**
     * The same name is the prefix of every PCML element path and the name of the .PGM object
     * called.
     */
    private static final String QHST_PROGRAM_NAME = "RSL3040";
    private WrappedAS400 as400;
    /**
     * Set only by the caller at construction and never recomputed, so size() reports it even when
     * a get returns fewer records.
     */
    private int size;
    private ProgramCallDocument pcml;
    /**
     * The constructor always overwrites this default; a null library makes get fail at trim,
     * reported as a DataSetException.
     */
    private String library = "*LIBL";
    private boolean isClosed;

    private QHSTDataSet(WrappedAS400 as400, ProgramCallDocument pcml, int size, String library) {
        this.as400 = as400;
        this.size = size;
        this.pcml = pcml;
        this.library = library;
    };

    public static DataSet createDataSet(WrappedAS400 as400, ProgramCallDocument pcml, int size, String library)
            throws DataSetException {
        DataSet ds = new QHSTDataSet(as400, pcml, size, library);

        // Callers receive whatever checkThreshold returns for this set with threshold 1000, which
        // need not be this instance.
        return ArrayDataSet.checkThreshold(ds, 1000);
    }

    @Override
    public Object[] get(int offset, int length) throws DataSetException {

        final int MAX_RECORDS = 256;
        if (isClosed) {
            throw new DataSetException("This DataSet has been closed.");
        }

        // A zero length returns an empty array without calling the program.
        if (length == 0) {
            return new OS400Message[0];
        }

        // The result always has exactly length slots; slots for records the program did not return
        // stay null.
        Object[] array = new Object[length];

        int blockOffset = 0;
        int recsToGet = 0;

        try {
            // Locking the document keeps another thread holding the same document from changing
            // its system, path or values between setting them and reading the results.
            synchronized (pcml) {
                // The casts require the wrapper object to also be a SecureAS400 or an AS400;
                // otherwise the ClassCastException is reported as a DataSetException.
                if (as400 instanceof WrappedAS400Secure) {
                    pcml.setSystem((SecureAS400) as400);
                } else {
                    pcml.setSystem((AS400) as400);
                }
                // Example: library " MYLIB " gives "/QSYS.LIB/MYLIB.LIB/RSL3040.PGM".
                String path = "/QSYS.LIB/" + library.trim() + ".LIB/" + QHST_PROGRAM_NAME + ".PGM";
                pcml.setPath(QHST_PROGRAM_NAME, path);

                int len = length;
        // the API wants 1 based offset not 0 based.

                while (len > 0) {
                    // Each pass starts after the records already read in earlier blocks; only
                    // the offset, maxRecords and blockOffset move between blocks.
                    pcml.setIntValue(QHST_PROGRAM_NAME + ".offset", offset + blockOffset + 1);

                    // Example: a length of 600 with full blocks asks for 256, 256 and then 88
                    // records, at offsets offset+1, offset+257 and offset+513.
                    if (len > MAX_RECORDS) {
                        recsToGet = MAX_RECORDS;
                    } else {
                        recsToGet = len;
                    }
                    pcml.setIntValue(QHST_PROGRAM_NAME + ".maxRecords", recsToGet);
                    // Zeroing the count before each call keeps the previous block's count from
                    // being read again if the call leaves this field untouched.
                    pcml.setIntValue(QHST_PROGRAM_NAME + ".numReturned", 0);
                    AbstractProgramCallManager.doCallAndReturn(pcml, QHST_PROGRAM_NAME, null);

                    int numberReturned = pcml.getIntValue(QHST_PROGRAM_NAME + ".numReturned");

                    // The array bound stops the copy if the program returns more records than were
                    // requested.
                    for (int i = 0; i < numberReturned && blockOffset + i < array.length; i++) {
                        OS400Message message = loadMessage(i, pcml, as400);
                        array[blockOffset + i] = message;
                    }

                    // The next offset moves by the number of records actually returned, so a short
                    // block shifts the next request by that amount.
                    blockOffset += numberReturned;
                    // If a call returns 0 records, no more are available and the loop ends.
                    len -= numberReturned;
                    if (numberReturned == 0) {
                        break;
                    }
                }

            }
            return array;
        } catch (Exception ex) {
            throw new DataSetException("Error retrieving QHST messages.", ex);
        }
    }

    /**
     * index picks a record from the records array filled by the most recent call, so this must run
     * inside get's lock before the next call.
     */
    private OS400Message loadMessage(int index, ProgramCallDocument pcmlDoc, WrappedAS400 localAS400) throws Exception {

        int[] indices = new int[1];
        indices[0] = index;

        OS400Message message = new OS400Message();

        message.setSendingJobName((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsJobName", indices));
        message.setSendingJobNumber((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsJobNumber", indices));
        message.setSendingUser((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsJobUser", indices));

        String dateString = (String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsDate", indices);
        String timeString = (String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsTime", indices);
        // Date and time must parse as integers; a non-numeric value throws NumberFormatException
        // and fails the whole get.
        Date messageDate = Convert.getDate(Integer.parseInt(dateString), Integer.parseInt(timeString));
        message.setMessageDate(messageDate);

        byte[] messageData = (byte[]) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgData", indices);
        message.setMessageData(messageData);

        message.setMessageFileLibrary((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgFileLib", indices));
        message.setMessageFileName((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgFile", indices));

        // A non-numeric severity or type becomes -1000 instead of aborting the read.
        try {
            message.setSeverity(Integer.parseInt((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgSev", indices)));
        } catch (NumberFormatException ex) {
            message.setSeverity(-1000);
        }

        try {
            message.setType(Integer.parseInt((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgType", indices)));
        } catch (NumberFormatException ex) {
            message.setType(-1000);
        }

        message.setSendingProgram((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsSndPgm", indices));
        message.setFirstLevelText((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgText", indices));
        message.setMessageId((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsMsgID", indices));
        message.setCurrentUser((String) pcmlDoc.getValue(QHST_PROGRAM_NAME + ".records.dsCurUser", indices));

        if (as400 instanceof WrappedAS400Secure) {
            message.setSystem(((SecureAS400) localAS400).getSystemName());
        } else {
            message.setSystem(((AS400) localAS400).getSystemName());
        }

        // An empty message file name skips the help-text lookup, which leaves the second-level
        // text unset.
        if (!message.getMessageFileName().equals("")) {
            MessageFile msgf = null;

            if (as400 instanceof WrappedAS400Secure) {
                msgf = new MessageFile((SecureAS400) localAS400, loadPath(message.getLibraryName(), message.getMessageFileName()));
            } else {
                msgf = new MessageFile((AS400) localAS400, loadPath(message.getLibraryName(), message.getMessageFileName()));
            }

            // The message data is passed as substitution data when retrieving the message text.
            AS400Message as400Message = msgf.getMessage(message.getMessageId(), message.getMessageData());
            message.setSecondLevelText(as400Message.getHelp());
        }
        return message;
    }

    @Override
    public void close() throws DataSetException {
        if (isClosed) {
            return;
        }

        // The flag is set before closing, so a failed close still leaves the set closed, and a
        // repeated close returns at once.
        isClosed = true;

        try {
            as400.close();
        } catch (Exception ex) {
            throw new DataSetException("Error returning the AS400 connection.", ex);
        }
    }

    @Override
    public int size() throws DataSetException {
        if (isClosed) {
            throw new DataSetException("This DataSet has been closed.");
        }

        return size;
    }

    /**
     * Examples with msgf "QCPFMSG": lib "*LIBL" gives "/QSYS.LIB/QCPFMSG.MSGF", lib "QSYS" gives
     * "/QSYS.LIB/QCPFMSG.MSGF", and lib "MYLIB" gives "/QSYS.LIB/MYLIB.LIB/QCPFMSG.MSGF".
     */
    private String loadPath(String lib, String msgf) {

        String path = "/" + msgf.trim() + ".MSGF";

        if (!lib.trim().equals("*LIBL")) {
            path = "/" + lib.trim() + ".LIB" + path;
        }

        if (!lib.trim().equals("QSYS")) {
            path = "/QSYS.LIB" + path;
        }

        return path;
    }
}
