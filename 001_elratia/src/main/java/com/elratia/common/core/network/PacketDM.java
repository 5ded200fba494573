package com.elratia.common.core.network;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;

/**
 * Data manager for packets, registered as "NETWORK.PacketDM".
 */
public interface PacketDM extends IAbstractManager, DataSetProducer {

	public Packet get(ObjectID oid) throws DataException, ResourceUnavailableException;

	/**
	 * Saves the packet with its elements and distributions, returning the saved packet.
	 */
	public Packet save(Packet packet) throws DataException, ResourceUnavailableException;

	public void delete(Packet packet) throws ResourceUnavailableException, DataException;

	/**
	 * Moves every packet of the old product instance to the new one.
	 */
	public void updateProductIID(ProductIID oldProductIID, ProductIID newProductIID) throws ResourceUnavailableException;

	public String getPacketName(Packet packet) throws ResourceUnavailableException, DataException;
}
