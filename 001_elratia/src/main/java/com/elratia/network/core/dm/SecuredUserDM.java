/*
 * Declares the data-manager contract for SecuredUser records. It offers lookup by ObjectID or
 * name, queries by role ObjectID, save and delete in both single and array forms, and deleteAll.
 * All methods declare ResourceUnavailableException and DataException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SecuredUser;

public interface SecuredUserDM extends IAbstractManager, DataSetProducer {

    public static final String MANAGER_NAME = "NETWORK.SecuredUserDM";

    public SecuredUser get(ObjectID oid) throws ResourceUnavailableException, DataException;
    public SecuredUser getByName(String name) throws ResourceUnavailableException, DataException;
    public SecuredUser[] getListByRole(ObjectID oid) throws ResourceUnavailableException, DataException;
    /**
     * Takes the same role ObjectID as getListByRole but returns only the names as strings, for
     * callers that need no full SecuredUser objects.
     */
    public String[] getUserNamesByRole(ObjectID oid) throws ResourceUnavailableException, DataException;
    
    public SecuredUser[] getList() throws ResourceUnavailableException, DataException;
    
    public SecuredUser save(SecuredUser user) throws ResourceUnavailableException, DataException;
    public SecuredUser[] save(SecuredUser[] users) throws ResourceUnavailableException, DataException;
    
    public void delete(SecuredUser user)  throws ResourceUnavailableException, DataException;
    public void delete(SecuredUser[] users)  throws ResourceUnavailableException, DataException;
    /**
     * Takes no argument, so the deletion is not limited by role or name.
     */
    public void deleteAll()  throws ResourceUnavailableException, DataException;

}
