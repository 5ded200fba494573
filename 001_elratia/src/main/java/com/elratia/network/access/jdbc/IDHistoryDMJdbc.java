/*
 * Looks up, lists, saves and deletes IDHistory records by handing prototype objects to the generic
 * get, search, save and delete inherited from AbstractHelpingDatabaseManager. A key lookup sets
 * the object ID on an empty IDHistory and passes it to super.get. Criteria lookups pass an empty
 * IDHistory to super.search together with a Properties map whose keys are "getType", "getOldID"
 * and "getNewID" and whose values are strings. The single-record lookups turn a null or empty
 * result into NoDataException. The list methods return whatever super.search returns, without
 * changing it.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.IDHistory;
import com.elratia.network.core.dm.IDHistoryDM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IDHistoryDMJdbc extends AbstractHelpingDatabaseManager implements IDHistoryDM {

    private static Logger logger = LogManager.getLogger(IDHistoryDMJdbc.class);

    /**
     * These hold the same library name and helper that the constructor also passes to the
     * superclass.
     */
    protected String libraryName;
    protected SQLManagerHelper sqlHelper;

    public IDHistoryDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
        super(databaseURL, libraryName, helper);
        // Registers this manager under the name "NETWORK.IDHistoryDM".
        setName("NETWORK.IDHistoryDM");
        this.libraryName = libraryName;
        this.sqlHelper = helper;
    }

    @Override
    public IDHistory get(ObjectID oid) throws ResourceUnavailableException, DataException {
        // Build an IDHistory to look for
        IDHistory idHistory = new IDHistory();
        // Only the object ID is set, so super.get receives nothing but the key value to match on.
        idHistory.setObjectIDInt(oid.getObjectID());

        // Use super.get
        idHistory = (IDHistory) super.get(idHistory);

        // A null from super.get means no row matched, and it becomes NoDataException, so this
        // method never returns null.
        if (idHistory == null) {
            // Not found
            throw new NoDataException("ID History was not found for OID " + oid.getObjectID());
        }

        return idHistory;
    }

    @Override
    public IDHistory getByOldID(int type, BasicIdentifier oldID) throws ResourceUnavailableException, DataException {
        // Build an IDHistory to look for
        IDHistory idHistory = new IDHistory();

        Properties props = new Properties();
        // The type criterion is always added; for example, type 3 is stored as the string "3".
        props.setProperty("getType", String.valueOf(type));

        // The old-ID criterion is added only for a SystemIID or a ProductIID. For any other
        // identifier, or for null, the search filters on type alone and returns the first record
        // of that type.
        if (oldID instanceof SystemIID) {
            SystemIID systemIID = (SystemIID) oldID;
            props.setProperty("getOldID", String.valueOf(systemIID.getID()));
        }

        if (oldID instanceof ProductIID) {
            ProductIID productIID = (ProductIID) oldID;
            props.setProperty("getOldID", String.valueOf(productIID.getID()));
        }

        // Use super.search
        IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);

        // When several records match, only the first element of the search result is returned.
        if (idHistoryList == null || idHistoryList.length == 0) {
            // Not found
            throw new NoDataException("ID History was not found for the type " + type + " with old ID " + oldID);
        } else {
            return idHistoryList[0];
        }
    }

    @Override
    public IDHistory getByNewID(int type, BasicIdentifier newID) throws ResourceUnavailableException, DataException {
        // Build an IDHistory to look for
        IDHistory idHistory = new IDHistory();

        Properties props = new Properties();
        // Works like getByOldID, but matches on "getNewID" in place of "getOldID".
        props.setProperty("getType", String.valueOf(type));

        // Any identifier that is not a SystemIID or a ProductIID adds no new-ID criterion, so the
        // lookup filters on type only.
        if (newID instanceof SystemIID) {
            SystemIID systemIID = (SystemIID) newID;
            props.setProperty("getNewID", String.valueOf(systemIID.getID()));
        }

        if (newID instanceof ProductIID) {
            ProductIID productIID = (ProductIID) newID;
            props.setProperty("getNewID", String.valueOf(productIID.getID()));
        }

        // Use super.search
        IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);

        // A null or empty result raises NoDataException; otherwise the first match is returned.
        if (idHistoryList == null || idHistoryList.length == 0) {
            // Not found
            throw new NoDataException("ID History was not found for the type " + type + " with new ID " + newID);
        } else {
            return idHistoryList[0];
        }
    }

    /**
     * With no criteria the search places no filter, and the result is passed back unchanged, even
     * when it is null or empty.
     */
    @Override
    public IDHistory[] getList() throws DataException, ResourceUnavailableException {
        // Build an IDHistory to look for
        IDHistory idHistory = new IDHistory();

        // No search properties
        Properties props = new Properties();

        // Use super.search
        IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);
        return idHistoryList;
    }

    @Override
    public IDHistory[] getListByType(int idType) throws DataException, ResourceUnavailableException {
        // Build an IDHistory to look for
        IDHistory idHistory = new IDHistory();

        Properties props = new Properties();
        // Filters on type only. As in getList, no "not found" check is made here.
        props.setProperty("getType", String.valueOf(idType));

        // Use super.search
        IDHistory[] idHistoryList = (IDHistory[]) super.search(idHistory, props);
        return idHistoryList;
    }

    @Override
    public IDHistory save(IDHistory idHistory) throws ResourceUnavailableException, DataException {
        // The object the superclass returns from save is cast back to IDHistory and handed to the
        // caller.
        return (IDHistory) super.save(idHistory);
    }

    @Override
    public void delete(IDHistory idHistory) throws NoDataException, ResourceUnavailableException, DataException {
        super.delete(idHistory);
    }

}
