package com.elratia.common.core.network;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.FilterableDataSetProducer;
import com.elratia.common.core.filter.FilterField;

/**
 * Data manager for the distributions of packets to destination products, registered as
 * "NETWORK.PacketDistributionDM".
 */
public interface PacketDistributionDM extends IAbstractManager, FilterableDataSetProducer {

	public PacketDistribution get(ObjectID oid) throws ResourceUnavailableException, DataException;

	public PacketDistribution[] getListByPacket(ObjectID packetOID) throws ResourceUnavailableException, DataException;

	/**
	 * Lists the distributions in the given status; legacy distributions only when includeLegacy is set.
	 */
	public PacketDistribution[] getListByStatus(int status, boolean includeLegacy) throws ResourceUnavailableException, DataException;

	public PacketDistribution save(PacketDistribution packetDistribution) throws ResourceUnavailableException, DataException;

	public void delete(PacketDistribution packetDistribution) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the overall status of the packet, derived from its distributions.
	 */
	public int getCurrentPacketStatus(ObjectID packetID) throws ResourceUnavailableException, DataException;

	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException;

	public FilterField[] getFilterFields();
}
