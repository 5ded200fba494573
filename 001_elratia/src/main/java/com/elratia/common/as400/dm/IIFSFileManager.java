package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.IFSObject;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the IIFSFileManager manager; the jt400-backed implementation is registered by the loaders.
 */
public interface IIFSFileManager extends IAbstractManager {
	/**
	 * Takes the directory as a path string, while getIFSList takes the directory as an IFSObject.
	 */
	public boolean isValidDirectory(UserIdentity identity, String dirname) throws ResourceUnavailableException;

	public IFSObject[] getIFSList(UserIdentity identity, IFSObject currentDir, int mode) throws ResourceUnavailableException;
}
