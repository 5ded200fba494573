package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Contract of the ISystemValueManager manager; the jt400-backed implementation is registered by the loaders.
 */
public interface ISystemValueManager extends IAbstractManager {
	/**
	 * Returns Object, so callers cast the result to the type they expect for that key.
	 */
	public Object getSystemValue(String key) throws ResourceUnavailableException;
}
