/*
 * Supplies a Server filled only from JVM system properties and the runtime's processor count, and
 * exposes fillDefaultValues so platform-specific managers start from the same baseline.
 */
package com.elratia.common.server.access;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.server.busobj.Server;
import com.elratia.common.server.dm.ServerInfoDM;

import java.io.IOException;

public class ServerInfoDMImpl extends AbstractManager implements ServerInfoDM
{
	public ServerInfoDMImpl()
	{
		setName("COMMON.ServerInfoDM");
	}

	public static void fillDefaultValues(Server server)
	{
		server.setOSName(System.getProperty("os.name"));
		server.setOSVersion(System.getProperty("os.version"));

		// availableProcessors counts processors available to the JVM, which may be fewer than the
		// machine has.
		int cpuCount = Runtime.getRuntime().availableProcessors();
		server.setNumberOfProcessors(cpuCount);

		// The processor type falls back to os.arch when sun.cpu.isalist is absent or empty.
		String defaultCPUType = System.getProperty("sun.cpu.isalist");
		if (defaultCPUType == null || defaultCPUType.length() == 0)
			defaultCPUType = System.getProperty("os.arch");

		String[] cpuType = new String[cpuCount];
		for (int i = 0; i < cpuType.length; i++)
			cpuType[i] = defaultCPUType;
	}

	@Override
	public Server getServerInfo(UserIdentity identity) throws IOException
	{
		Server server = new Server();
		fillDefaultValues(server);

		return server;
	}
}
