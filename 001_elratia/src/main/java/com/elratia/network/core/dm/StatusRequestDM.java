/*
 * Declares the data-manager contract for StatusRequest records: a batch read capped per system,
 * save, single and bulk delete, and three updates that each take an old system or product IID and
 * a new one.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.StatusRequest;

public interface StatusRequestDM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusRequestDM";
    
    public StatusRequest[] getList(int numberOfStatusesFromEachSystem) throws BadDataException, NoDataException, ResourceUnavailableException;
    public StatusRequest save(StatusRequest statusRequest) throws ResourceUnavailableException, DataException;
    public void delete(StatusRequest statusRequest) throws ResourceUnavailableException, DataException;
    /**
     * Returns an int and declares only ResourceUnavailableException.
     */
    public int deleteByList(StatusRequest[] statusRequests) throws ResourceUnavailableException;
    /**
     * Each update takes the old identifier first and the replacement second, the same order as the
     * matching updateSystemIID and updateNodeProductIID in StatusDM.
     */
    public void updateSystemIID(SystemIID oldSystemIID, SystemIID systemIID) throws ResourceUnavailableException;
    public void updateProductIID(ProductIID oldProductIID, ProductIID productIID) throws ResourceUnavailableException;
    public void updateNodeProductIID(ProductIID oldNodeProductIID, ProductIID nodeProductIID) throws ResourceUnavailableException;
}
