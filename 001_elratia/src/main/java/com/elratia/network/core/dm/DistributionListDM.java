/*
 * Declares storage of DistributionList objects: lookup by ObjectID or by name, listing, saving,
 * renaming and deleting, plus fetching the Node array that belongs to a list. It also extends
 * DataSetProducer, so it supplies data sets in addition to its typed methods.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Node;

public interface DistributionListDM extends IAbstractManager, DataSetProducer
{
    public static final String MANAGER_NAME = "NETWORK.DistributionListDM";

    public void delete(DistributionList distributionList) throws ResourceUnavailableException, DataException;

    public DistributionList get(ObjectID objectID) throws ResourceUnavailableException, DataException;

    public DistributionList[] getList() throws ResourceUnavailableException, DataException;

    public DistributionList getByName(String name) throws ResourceUnavailableException, DataException;

    /**
     * Rename works from an ObjectID and a new name rather than from a DistributionList object, and
     * it is the only method here that declares ExistsAlreadyException.
     */
    public void rename(ObjectID objectID, String name) throws ResourceUnavailableException, DataException,
        ExistsAlreadyException;

    public DistributionList save(DistributionList distributionList) throws DataException, ResourceUnavailableException;

    public Node[] getNodes(DistributionList distributionList) throws ResourceUnavailableException, DataException;
}
