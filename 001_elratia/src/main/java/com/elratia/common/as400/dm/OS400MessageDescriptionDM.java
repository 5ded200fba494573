package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.as400.busobj.OS400MessageDescription;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400MessageDescriptionDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400MessageDescriptionDM extends IAbstractManager {
	public OS400MessageDescription get(UserIdentity identity, String libraryName, String messageFileName, String messageIdentifier, boolean includeFormattingCharacters) throws ResourceUnavailableException;

	public OS400MessageDescription get(UserIdentity identity, String libraryName, String messageFileName, String messageIdentifier, boolean includeFormattingCharacters, String substitutionText) throws ResourceUnavailableException;
}
