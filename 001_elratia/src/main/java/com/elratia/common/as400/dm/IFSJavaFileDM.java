package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import java.io.File;

/**
 * Contract of the IFSJavaFileDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface IFSJavaFileDM extends IAbstractManager {
	/**
	 * The File got here is passed back to closeIFSJavaFile when the caller is done with it.
	 */
	public File getIFSJavaFile(UserIdentity currentUser, String systemName, String userID, String ifsPath) throws ResourceUnavailableException;

	/**
	 * Declares no checked exception, so it can be called from a finally block.
	 */
	public void closeIFSJavaFile(File file);
}
