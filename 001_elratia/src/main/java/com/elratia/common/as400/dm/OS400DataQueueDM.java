/*
 * Creates, checks, reads and writes data queues named by library and queue name; every method may
 * throw ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the OS400DataQueueDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400DataQueueDM extends IAbstractManager {
	/**
	 * Also throws ExistsAlreadyException, so callers either call dataQueueExists first or catch
	 * that exception.
	 */
	public void createDataQueue(String libraryName, String dataQueueName, int length) throws ResourceUnavailableException, ExistsAlreadyException;

	public boolean dataQueueExists(String libraryName, String dataQueueName) throws ResourceUnavailableException;

	/**
	 * Returns the queue's entries as a two-dimensional byte array, one byte array per entry.
	 */
	public byte[][] getDataQueueEntries(String libraryName, String dataQueueName) throws ResourceUnavailableException;

	/**
	 * Same as the two-argument form, plus an extra int wait value.
	 */
	public byte[][] getDataQueueEntries(String libraryName, String dataQueueName, int wait) throws ResourceUnavailableException;

	public void putDataQueueEntry(String libraryName, String dataQueueName, String s) throws ResourceUnavailableException;

	/**
	 * The String overload takes text; this overload takes raw bytes.
	 */
	public void putDataQueueEntry(String libraryName, String dataQueueName, byte[] data) throws ResourceUnavailableException;
}
