/*
 * Declares the data-manager contract for SecuritySetup records: fetch, save and delete, each
 * declaring ResourceUnavailableException and DataException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SecuritySetup;

public interface SecuritySetupDM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.SecuritySetupDM";

    /**
     * This overload needs no ObjectID, unlike the one below, and which record it selects is up to
     * the implementation.
     */
    public SecuritySetup get() throws ResourceUnavailableException, DataException;
    public SecuritySetup get(ObjectID oid) throws ResourceUnavailableException, DataException;
    
    public SecuritySetup save(SecuritySetup setup) throws ResourceUnavailableException, DataException;
    
    public void delete(SecuritySetup setup) throws ResourceUnavailableException, DataException;

}
