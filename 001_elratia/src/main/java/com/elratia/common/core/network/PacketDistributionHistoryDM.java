package com.elratia.common.core.network;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.Feedback;

/**
 * Data manager for the history entries of packet distributions, registered as
 * "NETWORK.PacketDistributionHistoryDM".
 */
public interface PacketDistributionHistoryDM extends IAbstractManager, DataSetProducer {

	public PacketDistributionHistory[] getListByPacketDistribution(ObjectID packetDistributionOID)
			throws ResourceUnavailableException, DataException;

	public PacketDistributionHistory save(PacketDistributionHistory pdh) throws ResourceUnavailableException, DataException;

	public void delete(PacketDistributionHistory packetDistributionHistory) throws DataException, ResourceUnavailableException;

	/**
	 * Adds a history entry with the given text to the packet distribution.
	 */
	public void logEntry(int pdOid, String text) throws ResourceUnavailableException;

	/**
	 * Adds history entries describing the throwable to the packet distribution.
	 */
	public void logThrowable(int pdOid, Throwable ex) throws ResourceUnavailableException;

	/**
	 * Adds the errors and warnings of the feedback as history entries to the packet distribution.
	 */
	public void logFeedback(int pdOid, Feedback feedback) throws ResourceUnavailableException;
}
