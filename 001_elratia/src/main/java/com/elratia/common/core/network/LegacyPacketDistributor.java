package com.elratia.common.core.network;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Turns packet elements of a product into the records of a legacy packet, registered by each
 * product as "&lt;product prefix&gt;.LegacyPacketDistributor".
 */
public interface LegacyPacketDistributor extends IAbstractManager {

	/**
	 * Returns the legacy packet records for the element, read from the given product master library.
	 */
	public String[] processElement(PacketElement element, String productMasterLibrary)
			throws ResourceUnavailableException, ActionFailedException;

	/**
	 * Translates one packet record with the given translation program found in the library.
	 */
	public String translateEntry(String programName, String packetRecord, String libraryName)
			throws ResourceUnavailableException, ActionFailedException;
}
