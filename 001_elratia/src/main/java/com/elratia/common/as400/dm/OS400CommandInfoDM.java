/*
 * Looks up command information, supplies a character map and calls a prompt control program; every
 * method may throw ResourceUnavailableException.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;

/**
 * Contract of the OS400CommandInfoDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400CommandInfoDM extends IAbstractManager {
	/**
	 * Takes the caller's identity, an ASP group name, and the command name and library, and
	 * returns the information as one String.
	 */
	public String getCommandInfo(UserIdentity identity, String aspGroupName, String commandName, String commandLibrary) throws ResourceUnavailableException;

	public char[] getCharMap() throws ResourceUnavailableException;

	/**
	 * Passes one parameter's name and value to the named program in the given library and returns
	 * its String result.
	 */
	public String callPromptControl(String programLibrary, String programName, String commandName, String parameterName, String parameterValue) throws ResourceUnavailableException;
}
