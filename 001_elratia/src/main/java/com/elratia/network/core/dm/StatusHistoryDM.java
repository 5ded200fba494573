/*
 * Declares the data-manager contract for StatusHistory records linked to a Status. It offers
 * lookup by history ObjectID, listing by status ObjectID, save, single delete, and deletion of all
 * history for a status.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusHistory;

import java.sql.Connection;

public interface StatusHistoryDM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusHistoryDM";

    public StatusHistory get(ObjectID statusHistoryOID) throws ResourceUnavailableException, DataException;

    public StatusHistory[] getListByStatus(ObjectID statusOID) throws ResourceUnavailableException, DataException;

    public StatusHistory save(StatusHistory statusHistory) throws ResourceUnavailableException, DataException;
    /**
     * The Connection overloads of save and deleteByStatus let a caller run these writes on a JDBC
     * connection it already holds, for example alongside StatusDM.save(Connection, Status) on that
     * same connection.
     */
    public StatusHistory save(Connection conn, StatusHistory statusHistory) throws ResourceUnavailableException, DataException;

    public void delete(StatusHistory statusHistory) throws ResourceUnavailableException, DataException, NotDeletedException;
    /**
     * Takes the whole Status, whereas getListByStatus takes only its ObjectID.
     */
    public void deleteByStatus(Status status) throws ResourceUnavailableException, DataException, NotDeletedException;
    public void deleteByStatus(Connection conn, Status status) throws ResourceUnavailableException, DataException, NotDeletedException;

}
