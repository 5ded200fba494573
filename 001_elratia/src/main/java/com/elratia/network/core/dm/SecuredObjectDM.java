/*
 * Declares the data-manager contract for SecuredObject records. It offers lookup by ObjectID;
 * lists of all records, by header ObjectID or by role ObjectID; single save; and bulk save,
 * creation and deletion tied to a SecuredRole. Every operation declares
 * ResourceUnavailableException and DataException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SecuredObject;
import com.elratia.network.core.busobj.SecuredRole;

public interface SecuredObjectDM extends IAbstractManager, DataSetProducer {
	
    /**
     * Identifier for this manager, following the NETWORK. plus interface-name pattern used across
     * this package.
     */
    public static final String MANAGER_NAME = "NETWORK.SecuredObjectDM";

    public SecuredObject get(ObjectID oid) throws ResourceUnavailableException, DataException;
    
    public SecuredObject[] getList() throws ResourceUnavailableException, DataException;
    public SecuredObject[] getListByHeader(ObjectID oid) throws ResourceUnavailableException, DataException;
    /**
     * Role queries take only the role's ObjectID, while saveListByRole, createForRole and
     * deleteByRole take the whole SecuredRole object.
     */
    public SecuredObject[] getListByRole(ObjectID oid) throws ResourceUnavailableException, DataException;
    
    public SecuredObject save(SecuredObject secObject) throws ResourceUnavailableException, DataException;
    public SecuredObject[] saveListByRole(SecuredRole role, SecuredObject[] objs) throws ResourceUnavailableException, DataException;
    
    /**
     * Both create methods return arrays rather than a single object, so one call can yield several
     * SecuredObject instances.
     */
    public SecuredObject[] createForRole(SecuredRole role) throws ResourceUnavailableException, DataException;
    public SecuredObject[] createNew() throws ResourceUnavailableException, DataException;
    
    public void delete(SecuredObject secObject) throws ResourceUnavailableException, DataException;
    public void deleteByRole(SecuredRole role) throws ResourceUnavailableException, DataException;

}
