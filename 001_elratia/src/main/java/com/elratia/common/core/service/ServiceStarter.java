package com.elratia.common.core.service;

import com.elratia.common.core.encryption.EncryptUtil;

/**
 * Starts and stops the service that a ServiceDescriptor describes, such as a connection pool.
 * The peer creates the starter from the class name in the descriptor.
 */
public interface ServiceStarter {

	public Service startService(ServiceDescriptor desc) throws ServiceException;

	/**
	 * Starts the service over secure connections; starters without a secure form start it as
	 * startService does.
	 */
	public default Service startServiceSecure(ServiceDescriptor desc) throws ServiceException {
		return startService(desc);
	}

	public void stopService(Service service) throws ServiceException;

	/**
	 * Hands in the EncryptUtil that decodes the passwords held in the descriptors.
	 */
	public void useEncryption(EncryptUtil decoder);
}
