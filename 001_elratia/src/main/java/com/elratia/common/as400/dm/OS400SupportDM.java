/*
 * Lists and describes system objects, checks whether an object exists, reads a character data
 * area, and returns the ASP groups and the system itself. No method here declares a checked
 * exception.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectDescription;
import com.elratia.common.as400.busobj.OS400ObjectListFilter;
import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400SupportDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400SupportDM extends IAbstractManager {
	public OS400Object[] getOS400ObjectList(UserIdentity identity, OS400ObjectListFilter filter);

	public OS400System getOS400System();

	public boolean validOS400ObjectExists(UserIdentity identity, OS400Object object);

	/**
	 * Adds the testUse flag to the two-argument form.
	 */
	public boolean validOS400ObjectExists(UserIdentity identity, OS400Object object, boolean testUse);

	public ASP[] getAspGroupList();

	public OS400ObjectDescription getOS400ObjectInfo(UserIdentity identity, OS400Object object);

	public String[] getSupportedAttributes(String type);

	/**
	 * Returns the ASP group names as Proxy objects, alongside the ASP array that getAspGroupList
	 * returns.
	 */
	public Proxy[] getAspGroupNamesAsProxies();

	public String getCharacterDataArea(UserIdentity identity, String library, String dataArea);
}
