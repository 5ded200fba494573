/*
 * Holds or releases a spooled file named by its proxy, or moves it to the top, acting as the given
 * user; every action may throw ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400SpooledFileAM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400SpooledFileAM extends IAbstractManager {
	/**
	 * The proxy comes first and the identity second, the reverse of the order in
	 * OS400SpooledFileDM.
	 */
	public void hold(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity) throws ResourceUnavailableException;

	public void moveToTop(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity) throws ResourceUnavailableException;

	public void release(OS400SpooledFileProxy os400SpooledFileProxy, UserIdentity identity) throws ResourceUnavailableException;
}
