/*
 * Declares storage of IDHistory records: fetch by ObjectID or by an old or new BasicIdentifier
 * within an int type, list all or by type, save and delete.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.IDHistory;

public interface IDHistoryDM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.IDHistoryDM";

    public IDHistory get(ObjectID objectID) throws DataException, ResourceUnavailableException;

    /**
     * Both the old-ID and new-ID lookups are scoped by type, so the same BasicIdentifier can be
     * looked up separately under different types.
     */
    public IDHistory getByOldID(int type, BasicIdentifier oldID) throws DataException, ResourceUnavailableException;

    public IDHistory getByNewID(int type, BasicIdentifier newID) throws DataException, ResourceUnavailableException;

    public IDHistory[] getList() throws DataException, ResourceUnavailableException;

    public IDHistory[] getListByType(int type) throws DataException, ResourceUnavailableException;

    public IDHistory save(IDHistory idHistory) throws ResourceUnavailableException, DataException;

    public void delete(IDHistory idHistory) throws ResourceUnavailableException, DataException;
}
