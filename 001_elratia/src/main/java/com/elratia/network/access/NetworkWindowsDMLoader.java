/*
 * Windows entry point for loading network managers. It constructs a NetworkGenericDMLoader with
 * the given system name, hwkey, library and suffix, and delegates both loadAll and unloadAll to
 * it, with only a trace message of its own.
 */
package com.elratia.network.access;

import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.ManagerLoader;
import com.elratia.common.core.access.ResourceUnavailableException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkWindowsDMLoader extends AbstractManagerLoader {
	private static Logger logger = LogManager.getLogger( NetworkWindowsDMLoader.class );
	
	private String libraryName;
	private String suffix;

	private ManagerLoader genericLoader;

	public NetworkWindowsDMLoader(String libraryName, String suffix)
	{
		// The shorter constructor supplies null for systemName and hwkey.
		this(null, null, libraryName, suffix);
	}
	public NetworkWindowsDMLoader(String systemName, String hwkey, String libraryName, String suffix)
	{
		this.libraryName 	= libraryName;
		this.suffix 		= suffix;
		genericLoader = new NetworkGenericDMLoader(systemName, hwkey, libraryName, suffix);
	}

	@Override
	public void loadAll() throws ResourceUnavailableException
	{
		logger.trace( "### Loading Win32 Network DMs" );
		// Delegates entirely, so the managers loaded match those of the generic loader.
		genericLoader.loadAll();
	}

	@Override
	public void unloadAll() throws ResourceUnavailableException
	{
		genericLoader.unloadAll();
	}
}
