/*
 * Declares storage operations for CommQueueRequest records: listing by an int type, listing
 * everything as a DataSet, saving and deleting. Most operations come in pairs, one that takes a
 * java.sql.Connection supplied by the caller and one that does not, so a caller can run several
 * calls on one connection it already holds.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.CommQueueRequest;

import java.sql.Connection;

public interface CommQueueRequestDM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.CommQueueRequestDM";

    public CommQueueRequest[] getList(Connection db2Connection, int type) throws BadDataException, NoDataException,
        ResourceUnavailableException;

    public CommQueueRequest[] getList(int type) throws BadDataException, NoDataException,
        ResourceUnavailableException;

    /**
     * The listing without a type returns a generic DataSet instead of a CommQueueRequest array,
     * and it declares only ResourceUnavailableException.
     */
    public DataSet getList() throws ResourceUnavailableException;

    public CommQueueRequest save(Connection db2Connection, CommQueueRequest commQueueRequest)
        throws ResourceUnavailableException, DataException;

    public CommQueueRequest save(CommQueueRequest commQueueRequest) throws ResourceUnavailableException, DataException;

    public void delete(CommQueueRequest commQueueRequest) throws ResourceUnavailableException, DataException;

    public void delete(Connection db2Connection, CommQueueRequest commQueueRequest) throws ResourceUnavailableException,
        DataException;

    /**
     * Bulk deletion declares only ResourceUnavailableException, unlike the single delete
     * overloads, which also declare DataException.
     */
    public void deleteByList(CommQueueRequest[] commQueueRequests) throws ResourceUnavailableException;

}
