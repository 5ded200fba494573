package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the IAS400CommonPCMLManager manager; the jt400-backed implementation is registered by the loaders.
 */
public interface IAS400CommonPCMLManager extends IAbstractManager {
	/**
	 * Both values come from the system and can throw ResourceUnavailableException, so callers that
	 * need both make two calls that can each fail.
	 */
	public int retrievePartitionNumber() throws ResourceUnavailableException;

	public String retrieveSystemName() throws ResourceUnavailableException;
}
