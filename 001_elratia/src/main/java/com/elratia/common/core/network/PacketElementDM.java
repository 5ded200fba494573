/*
 * Declares the data manager for packet elements: it lists the elements of one packet by that
 * packet's object ID, saves or deletes a single element, and also produces data sets through
 * DataSetProducer.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;

/**
 * Data manager for the elements (payloads) of packets, registered as "NETWORK.PacketElementDM".
 */
public interface PacketElementDM extends IAbstractManager, DataSetProducer {

	public PacketElement[] getListByPacket(ObjectID packetOID) throws ResourceUnavailableException, DataException;

	/**
	 * Returns the saved element, so callers can keep working with what the data manager stored.
	 */
	public PacketElement save(PacketElement packetElement) throws ResourceUnavailableException, DataException;

	public void delete(PacketElement packetElement) throws ResourceUnavailableException, DataException;
}
