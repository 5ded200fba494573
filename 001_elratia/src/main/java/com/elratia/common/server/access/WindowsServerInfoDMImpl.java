/*
 * Provides a WindowsServer filled with the shared JVM defaults, and construction requires the
 * native hsWinInfo library to load.
 */
package com.elratia.common.server.access;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.server.busobj.Server;
import com.elratia.common.server.busobj.WindowsServer;
import com.elratia.common.server.dm.ServerInfoDM;

import java.io.IOException;

public class WindowsServerInfoDMImpl extends AbstractManager implements ServerInfoDM
{
	public static final String LIBRARY_NAME = "hsWinInfo";

	public WindowsServerInfoDMImpl() throws IOException
	{
		try
		{
			// Any Throwable from loading, including UnsatisfiedLinkError, is wrapped in an
			// IOException with the original as its cause, so callers handle only the declared
			// exception type.
			System.loadLibrary(LIBRARY_NAME);
		}
		catch (Throwable t)
		{
			IOException ioex = new IOException("Unable to load library: " + LIBRARY_NAME);
			ioex.initCause(t);

			throw ioex;
		}

		setName("COMMON.ServerInfoDM");
	}

	@Override
	public Server getServerInfo(UserIdentity identity) throws IOException
	{
		WindowsServer server = new WindowsServer();
		ServerInfoDMImpl.fillDefaultValues(server);

		return server;
	}

}
