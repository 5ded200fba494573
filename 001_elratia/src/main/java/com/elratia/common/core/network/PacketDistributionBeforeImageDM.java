package com.elratia.common.core.network;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;

/**
 * Data manager for the before images that packet installers keep so a distribution can be reversed,
 * registered as "NETWORK.PacketDistributionBeforeImageDM".
 */
public interface PacketDistributionBeforeImageDM extends IAbstractManager, DataSetProducer {

	public PacketDistributionBeforeImage get(ObjectID packetDistributionOID) throws ResourceUnavailableException, DataException;

	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException;
}
