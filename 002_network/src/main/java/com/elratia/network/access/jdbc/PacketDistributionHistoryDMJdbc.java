/*
 * Stores and reads the history rows of a packet distribution, and writes free text, exception
 * chains and Feedback contents into that history. The read methods go through the inherited get
 * and search and sort any result of two or more rows by ascending occurrence time. Each public
 * logging method checks its argument, takes one connection and closes it in a finally block. Those
 * methods build a history record holding the distribution OID, an empty user and the current time.
 * Every write ends in the private logEntry(pdh, text, con), which reuses the caller's record and
 * connection. That method inserts one row for text up to 50 characters, or one row per folded
 * piece for longer text.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Feedback;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.PacketDistributionHistory;
import com.elratia.common.core.network.PacketDistributionHistoryDM;
import com.elratia.common.core.util.TextFolder;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

public class PacketDistributionHistoryDMJdbc extends AbstractHelpingDatabaseManager implements PacketDistributionHistoryDM
{

    public PacketDistributionHistoryDMJdbc(String databaseURL, String library, SQLManagerHelper helper) {

        super(databaseURL, library, helper);
        setName("NETWORK.PacketDistributionHistoryDM");
    }

    public PacketDistributionHistory get(ObjectID oid) throws ResourceUnavailableException, DataException {

        PacketDistributionHistory pdh = new PacketDistributionHistory();
        // Here the OID is set as the record's identifier, not as a distribution OID field, so this
        // looks up a single history row.
        pdh.setIdentifier(oid);

        return (PacketDistributionHistory) super.get(pdh);
    }

    public PacketDistributionHistory[] getList() throws ResourceUnavailableException, DataException {

        PacketDistributionHistory pdh = new PacketDistributionHistory();
        Properties props = new Properties();

        PacketDistributionHistory[] pdhList = (PacketDistributionHistory[]) super.search(pdh, props);

        // Only null raises NoDataException. An empty array is returned as it is.
        if (pdhList == null)
            throw new NoDataException("PacketDistributionHistory was not found.");

        if (pdhList.length > 1) {
            // Entries are ordered by ascending occurrence time. Arrays.sort on objects is stable,
            // so rows with equal timestamps keep the order the search returned.
            Arrays.sort(pdhList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    PacketDistributionHistory pdh1 = (PacketDistributionHistory) o1;
                    PacketDistributionHistory pdh2 = (PacketDistributionHistory) o2;

                    // For 10:00 against 10:05 the first is before the second, which gives -1, so
                    // the 10:00 entry comes first.
                    if (pdh1.getOccurrenceDateTime().before(pdh2.getOccurrenceDateTime()))
                        return -1;
                    else if (pdh1.getOccurrenceDateTime().after(pdh2.getOccurrenceDateTime()))
                        return 1;
                    else
                        return 0;
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            });
        }

        return pdhList;
    }

    @Override
    public PacketDistributionHistory[] getListByPacketDistribution(ObjectID packetDistributionOID)
            throws ResourceUnavailableException, DataException {

        PacketDistributionHistory pdh = new PacketDistributionHistory();
        Properties props = new Properties();
        // The distribution OID is passed as a decimal string under the criterion key
        // "getPacketDistributionOID".
        props.setProperty("getPacketDistributionOID", String.valueOf(packetDistributionOID.getObjectID()));

        PacketDistributionHistory[] pdhList = (PacketDistributionHistory[]) super.search(pdh, props);

        if (pdhList == null)
            throw new NoDataException("PacketDistributionHistory was not found.");

        // The sort is the same one getList uses: ascending by occurrence time, with ties kept in
        // search order.
        if (pdhList.length > 1) {
            Arrays.sort(pdhList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    PacketDistributionHistory pdh1 = (PacketDistributionHistory) o1;
                    PacketDistributionHistory pdh2 = (PacketDistributionHistory) o2;

                    if (pdh1.getOccurrenceDateTime().before(pdh2.getOccurrenceDateTime()))
                        return -1;
                    else if (pdh1.getOccurrenceDateTime().after(pdh2.getOccurrenceDateTime()))
                        return 1;
                    else
                        return 0;
                }

                @Override
                public boolean equals(Object obj) {
                    return false;
                }
            });
        }

        return pdhList;
    }

    @Override
    public void delete(PacketDistributionHistory packetDistributionHistory) throws DataException,
            ResourceUnavailableException {

        super.delete(packetDistributionHistory);
    }

    @Override
    public PacketDistributionHistory save(PacketDistributionHistory pdh) throws ResourceUnavailableException, DataException {

        return (PacketDistributionHistory) super.save(pdh);
    }

    @Override
    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

        DataSet dataSet = null;
        int size = 0;

        try {
            dataSet = super.getDataSet(new PacketDistributionHistory(), filter, sort);
            size = dataSet.size();
            return dataSet;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
        }
    }

    @Override
    public void logEntry(int pdOid, String text) throws ResourceUnavailableException {

        // The text is checked before any connection is taken, so a rejected argument opens
        // nothing.
        ValidationHelper.checkForNull("Text", text);

        // The connection is obtained outside the try block. If getting it fails there is nothing
        // to close; once it is held, the finally block releases it.
        Connection con = getConnectionOrFail();

        try {
            logEntry(pdOid, text, con);
        } finally {
            closeEm(con, null, null);
        }
    }

    @Override
    public void logThrowable(int pdOid, Throwable ex) throws ResourceUnavailableException {

        ValidationHelper.checkForNull("Throwable", ex);

        // One record is shared by every message in the cause chain, so all rows written for this
        // throwable carry the same timestamp and empty user.
        PacketDistributionHistory pdh = new PacketDistributionHistory();
        pdh.setPacketDistributionOID(pdOid);
        pdh.setOccurrenceUser("");
        pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));

        Connection con = getConnectionOrFail();

        try {
            logThrowable(pdh, ex, con);
        } finally {
            closeEm(con, null, null);
        }
    }

    /**
     * The outermost message is logged first, then each cause in turn. A wrapper exception with an
     * SQLException cause gives two entries: the wrapper's message, then the SQL message. A null
     * message is skipped by logEntry.
     */
    private void logThrowable(PacketDistributionHistory pdh, Throwable ex, Connection con) throws ResourceUnavailableException {

        logEntry(pdh, ex.getMessage(), con);

        while (ex.getCause() != null) {
            ex = ex.getCause();
            logEntry(pdh, ex.getMessage(), con);
        }
    }

    @Override
    public void logFeedback(int pdOid, Feedback feedback) throws ResourceUnavailableException {

        ValidationHelper.checkForNull("Feedback", feedback);

        // All successes, warnings and errors of one Feedback share this single record and
        // therefore one timestamp.
        PacketDistributionHistory pdh = new PacketDistributionHistory();
        pdh.setPacketDistributionOID(pdOid);
        pdh.setOccurrenceUser("");
        pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));

        Connection con = getConnectionOrFail();

        try {
            // Entries are written in order: successes as they are, warnings with the "Warning: "
            // prefix, then each error expanded into its cause chain. The loops read length
            // directly, so the Feedback must return arrays, which may be empty.
            String[] successes = feedback.getSuccesses();
            for (int i = 0; i < successes.length; i++)
                logEntry(pdh, successes[i], con);

            String[] warnings = feedback.getWarnings();
            for (int i = 0; i < warnings.length; i++)
                logEntry(pdh, "Warning: " + warnings[i], con);

            Throwable[] errors = feedback.getErrors();
            for (int i = 0; i < errors.length; i++)
                logThrowable(pdh, errors[i], con);
        } finally {
            closeEm(con, null, null);
        }
    }

    /**
     * Each call gets a fresh record stamped with the current time; the public logEntry uses this
     * overload with its own connection.
     */
    private void logEntry(int pdOid, String text, Connection con) throws ResourceUnavailableException {

        PacketDistributionHistory pdh = new PacketDistributionHistory();
        pdh.setPacketDistributionOID(pdOid);
        pdh.setOccurrenceUser("");
        pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));

        logEntry(pdh, text, con);
    }

    private void logEntry(PacketDistributionHistory pdh, String text, Connection con) throws ResourceUnavailableException {

        // Null or empty text writes no row and raises no error.
        if (text != null && text.length() > 0) {
            // Text of 40 characters fits in one row. Text of 120 characters goes to the folding
            // branch, where TextFolder is given the 50-character width.
            int maxTextLength = 50;
            try {
                if (text.length() <= maxTextLength) {
                    pdh.setOccurrenceDescription(text);
                    insert(con, pdh);
                } else {
                    // Longer text is split over several history rows.
                    TextFolder tf = new TextFolder(text, maxTextLength);

                    while (tf.hasNext()) {
                        // Only the description changes between inserts, so every piece keeps the
                        // same distribution OID, user and timestamp.
                        pdh.setOccurrenceDescription(tf.nextString());
                        insert(con, pdh);
                    }
                }
            } catch (SQLException ex) {
                throw new ResourceUnavailableException("Unable to log an entry to Packet History.", ex);
            } catch (DataException ex) {
                throw new ResourceUnavailableException("Unable to log an entry to Packet History.", ex);
            }
        }
    }
}
