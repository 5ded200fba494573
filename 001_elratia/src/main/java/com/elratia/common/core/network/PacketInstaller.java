package com.elratia.common.core.network;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.Feedback;

/**
 * Installs the packets of one product on a node, registered by the product as
 * "&lt;product name&gt;_PacketInstaller".
 */
public interface PacketInstaller extends IAbstractManager {

	/**
	 * Installs the distribution request. Errors and warnings are returned in the feedback; the before
	 * image data manager keeps what is needed to reverse the installation.
	 */
	public Feedback process(PacketDistributionRequest request, PacketDistributionBeforeImageDM beforeImageDM)
			throws PacketProcessException;
}
