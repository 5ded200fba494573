/*
 * Declares the data-manager contract for SecuredRole records, shaped like SecuredObjectHeaderDM.
 * It offers lookup by ObjectID or name and listing. Save, delete and rename follow; delete may
 * raise NotDeletedException, and rename may raise ExistsAlreadyException or NotSavedException.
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
import com.elratia.network.core.busobj.SecuredRole;

public interface SecuredRoleDM extends IAbstractManager, DataSetProducer {
	
    public static final String MANAGER_NAME = "NETWORK.SecuredRoleDM";

    public SecuredRole get(ObjectID oid) throws ResourceUnavailableException, DataException;
    public SecuredRole getByName(String name) throws ResourceUnavailableException, DataException;
    
    public SecuredRole[] getList() throws ResourceUnavailableException, DataException;
    public SecuredRole save(SecuredRole role) throws ResourceUnavailableException, DataException;
    
    /**
     * A refused deletion surfaces as NotDeletedException, separate from DataException, so callers
     * can tell it apart from a data fault.
     */
    public void delete(SecuredRole role) throws ResourceUnavailableException, DataException, NotDeletedException;
    public void rename(SecuredRole role, String newName) throws ResourceUnavailableException, DataException, ExistsAlreadyException, NotSavedException;

}
