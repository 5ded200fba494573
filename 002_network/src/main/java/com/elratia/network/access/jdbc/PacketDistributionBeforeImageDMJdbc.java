/*
 * Reads, lists, saves and deletes packet distribution before images by passing template objects to
 * the inherited generic data-manager methods and casting what comes back to the concrete type.
 * Each lookup builds an empty PacketDistributionBeforeImage, sets only the fields that identify
 * the wanted rows, and hands it to get or search. For search, a Properties object carries any
 * extra criteria. Both list methods turn a null or empty result into NoDataException, so a caller
 * either gets at least one row or an exception. updateProductIID and isInDatabase run hand-written
 * SQL instead. Each puts the library name given at construction in front of its table name.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.PacketDistributionBeforeImage;
import com.elratia.common.core.network.PacketDistributionBeforeImageDM;
import com.elratia.common.core.network.ProductIID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketDistributionBeforeImageDMJdbc extends AbstractHelpingDatabaseManager implements PacketDistributionBeforeImageDM {

    private static Logger logger = LogManager.getLogger(PacketDistributionBeforeImageDMJdbc.class);

    /**
     * The database URL, library and helper go straight to the base class, and the fixed manager
     * name is set right after.
     */
    public PacketDistributionBeforeImageDMJdbc(String databaseURL, String library, SQLManagerHelper helper) {

        super(databaseURL, library, helper);
        setName("NETWORK.PacketDistributionBeforeImageDM");
    }

    @Override
    public PacketDistributionBeforeImage get(ObjectID packetDistributionOID) throws ResourceUnavailableException, DataException {

        // Only the distribution OID is set on the template, so that value is the single key the
        // inherited get works from.
        PacketDistributionBeforeImage pd = new PacketDistributionBeforeImage();
        pd.setPacketDistributionOID(packetDistributionOID.getObjectID());

        return (PacketDistributionBeforeImage) super.get(pd);
    }

    public PacketDistributionBeforeImage[] getList() throws ResourceUnavailableException, DataException {

        PacketDistributionBeforeImage packetDistributionBeforeImage = new PacketDistributionBeforeImage();
        // An empty Properties object adds no criteria, unlike getListByPacket, which adds the
        // packet OID.
        Properties props = new Properties();

        PacketDistributionBeforeImage[] packetDistributionBeforeImageList = (PacketDistributionBeforeImage[]) super.search(packetDistributionBeforeImage, props);

        // A null result and a zero-length result are treated alike, so callers never receive an
        // empty array.
        if (packetDistributionBeforeImageList == null || packetDistributionBeforeImageList.length == 0) {
            throw new NoDataException("Packet Distribution Before Image was not found.");
        }

        return packetDistributionBeforeImageList;
    }

    public PacketDistributionBeforeImage[] getListByPacket(ObjectID packetOID) throws ResourceUnavailableException, DataException {

        PacketDistributionBeforeImage packetDistributionBeforeImage = new PacketDistributionBeforeImage();
        Properties props = new Properties();
        // The packet OID travels as its decimal string, for example OID 42 becomes "42", under the
        // criterion key "getPacketOID".
        props.setProperty("getPacketOID", String.valueOf(packetOID.getObjectID()));

        PacketDistributionBeforeImage[] packetDistributionBeforeImageList = (PacketDistributionBeforeImage[]) super.search(packetDistributionBeforeImage, props);

        if (packetDistributionBeforeImageList == null || packetDistributionBeforeImageList.length == 0) {
            throw new NoDataException("Packet Distribution Before Image was not found for packet ID " + packetOID.getObjectID() + ".");
        }

        return packetDistributionBeforeImageList;
    }

    public void delete(PacketDistributionBeforeImage packetDistributionBeforeImage) throws ResourceUnavailableException, DataException {

        super.delete(packetDistributionBeforeImage);
    }

    public PacketDistributionBeforeImage save(PacketDistributionBeforeImage packetDistributionBeforeImage) throws ResourceUnavailableException, DataException {

        return (PacketDistributionBeforeImage) super.save(packetDistributionBeforeImage);
    }

    @Override
    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {

        DataSet dataSet = null;
        int size = 0;

        try {
            // Any exception from the inherited call, or from calling size on a null result, is
            // wrapped as ResourceUnavailableException.
            dataSet = super.getDataSet(new PacketDistributionBeforeImage(), filter, sort);
            size = dataSet.size();
            return dataSet;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
        }
    }

    @Override
    public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException {

        Connection con = null;
        PreparedStatement stmt = null;

        try {
            // If getting the connection fails, the catch for Exception wraps that error again, and
            // closeEm still runs.
            con = getConnectionOrFail();

            // Parameter 1 is the new product IID and parameter 2 the old one. With old 7 and new
            // 9, every rbnpkd row whose pkdprdpiid is 7 becomes 9. The update count is not read,
            // so matching no rows is not an error.
            String sql = "UPDATE " + library + ".rbnpkd "
                    + "SET pkdprdpiid=? "
                    + "WHERE pkdprdpiid=?";

            stmt = con.prepareStatement(sql);

            stmt.setInt(1, newProductIID.getID());
            stmt.setInt(2, oldProductIID.getID());

            stmt.executeUpdate();

        } catch (SQLException ex) {
            String errorTxt = "SQL error updating Packet Distribution by Product IID.";
            throw new ResourceUnavailableException(errorTxt, ex);
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Error updating Packet Distribution by Product IID.", ex);
        } finally {
            // This runs after success and after failure, so the connection and statement are
            // released either way; no result set exists here, hence the null.
            closeEm(con, stmt, null);
        }
    }

    public boolean isInDatabase(ObjectID packetDistributionOID) throws ResourceUnavailableException {

        // The count is taken from rbnpbi by the pbipkdoid column, which holds the distribution
        // OID.
        String sql = "SELECT COUNT(*) FROM " + library + ".rbnpbi WHERE pbipkdoid=?";

        // The parameter values must follow the order of the ? placeholders in the SQL; here there
        // is just one.
        Object[] parms = {
            new Integer(packetDistributionOID.getObjectID())
        };

        try {
            // Any count of one or more gives true. A failure from doCount is rethrown with a
            // message that adds this check as context.
            return (doCount(sql, parms) > 0);
        } catch (ResourceUnavailableException ex) {
            String errorText = "Error while checking if any before images exist.";
            throw new ResourceUnavailableException(errorText, ex);
        }
    }
}
