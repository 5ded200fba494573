/*
 * Declares the data-manager contract for SecuredObjectHeader records, which can be looked up by
 * ObjectID or by name and can be listed, saved, deleted and renamed. Unlike SecuredObjectDM,
 * delete declares NotDeletedException and rename declares ExistsAlreadyException and
 * NotSavedException, so callers must handle those outcomes on their own.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SecuredObjectHeader;

public interface SecuredObjectHeaderDM extends IAbstractManager, DataSetProducer {

    public static final String MANAGER_NAME = "NETWORK.SecuredObjectHeaderDM";

    public SecuredObjectHeader get(ObjectID oid) throws ResourceUnavailableException, DataException;
    public SecuredObjectHeader getByName(String name) throws ResourceUnavailableException, DataException;
    
    public SecuredObjectHeader[] getList() throws ResourceUnavailableException, DataException;
    public SecuredObjectHeader save(SecuredObjectHeader header) throws ResourceUnavailableException, DataException;
    
    public void delete(SecuredObjectHeader header) throws ResourceUnavailableException, DataException, NotDeletedException;
    /**
     * The new name is passed separately rather than read from the header, and
     * ExistsAlreadyException lets an implementation reject a name already in use.
     */
    public void rename(SecuredObjectHeader header, String newName) throws ResourceUnavailableException, DataException, ExistsAlreadyException, NotSavedException;
    
}
