/*
 * Declares a manager contract, identified by the NAME string, for resolving library names by
 * application or by key and environment, and for listing product libraries as Properties.
 */
package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.util.Properties;

public interface ILibraryManager extends IAbstractManager {
	public static final String NAME = "COMMON.AS400LibraryManager";

	public String getLibraryName(String app) throws ResourceUnavailableException;

	public Properties listProductLibraries() throws ResourceUnavailableException;

	public String getRegisteredLibraryName(String keyName, String envName)
			throws ResourceUnavailableException;
}
