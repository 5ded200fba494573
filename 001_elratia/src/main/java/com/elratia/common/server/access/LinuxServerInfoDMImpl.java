/*
 * Builds a LinuxServer description by first applying the JVM-derived defaults from
 * ServerInfoDMImpl and then overwriting processor and memory details with values read from
 * /proc/cpuinfo and /proc/meminfo. The constructor refuses to create the manager unless /proc
 * exists and is a directory. Each /proc line of interest is split at its first colon by
 * parseValue. A value that cannot be split is kept as "unknown (line)" rather than dropped.
 */
package com.elratia.common.server.access;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.server.busobj.LinuxServer;
import com.elratia.common.server.busobj.Server;
import com.elratia.common.server.dm.ServerInfoDM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class LinuxServerInfoDMImpl extends AbstractManager implements ServerInfoDM
{
	public LinuxServerInfoDMImpl() throws IOException
	{
		File f = new File("/proc");
		if (!f.exists())
			throw new IOException("The virtual directory /proc does not exist.");
		if (!f.isDirectory())
			throw new IOException("The entry /proc is a file, but should be a directory.");

		setName("COMMON.ServerInfoDM");
	}

	protected void fillCPUInfo(LinuxServer server) throws IOException
	{
		FileReader fr = new FileReader("/proc/cpuinfo");
		BufferedReader br = new BufferedReader(fr);
		String line;

		ArrayList<CPUInfo> cpuList = new ArrayList<CPUInfo>();
		CPUInfo currentCPU = null;

		try
		{
			while ((line = br.readLine()) != null)
			{
				if (line.startsWith("model name"))
				{
					// Each "model name" line starts a new CPU entry, and later "cpu MHz" lines set
					// the speed of the most recent entry, so names and speeds pair up in file
					// order.
					currentCPU = new CPUInfo();
					cpuList.add(currentCPU);
					currentCPU.name = parseValue(line);
					if (currentCPU.name == null)
						currentCPU.name = "unknown (" + line + ")";
				}
				
				if (line.startsWith("cpu MHz"))
				{
					currentCPU.speed = parseValue(line);
					if (currentCPU.speed == null)
						currentCPU.speed = "unknown (" + line + ")";
				}
			}

			// The list is copied into parallel arrays so that index i of the names and of the
			// speeds describes the same CPU; with no "model name" lines both arrays are empty.
			String[] nameArray = new String[cpuList.size()];
			String[] speedArray = new String[cpuList.size()];

			for (int i = 0; i < nameArray.length; i++)
			{
				currentCPU = cpuList.get(i);
				nameArray[i] = currentCPU.name;
				speedArray[i] = currentCPU.speed;
			}

			server.setProcessorType(nameArray);
			server.setProcessorSpeed(speedArray);
		}
		finally
		{
			try { br.close(); } catch (Exception e) { }
			try { fr.close(); } catch (Exception e) { }
		}
	}

	protected void fillMemInfo(LinuxServer server) throws IOException
	{
		FileReader fr = new FileReader("/proc/meminfo");
		BufferedReader br = new BufferedReader(fr);
		String line;

		try
		{
			while ((line = br.readLine()) != null)
			{
				if (line.startsWith("MemTotal"))
				{
					String memInfo = parseValue(line);
					if (memInfo == null)
						memInfo = "unknown (" + line + ")";
			
					server.setPhysicalMemory(memInfo);
					// Only the first MemTotal line is used, and the finally block still closes the
					// readers on this early return; if no such line exists this method sets no
					// memory value.
					return;
				}
			}

		}
		finally
		{
			try { br.close(); } catch (Exception e) { }
			try { fr.close(); } catch (Exception e) { }
		}
	}

	@Override
	public Server getServerInfo(UserIdentity identity) throws IOException
	{
		LinuxServer server = new LinuxServer();
		ServerInfoDMImpl.fillDefaultValues(server);

		// The CPU and memory details from /proc overwrite the defaults.
		fillCPUInfo(server);
		fillMemInfo(server);

		return server;
	}

	protected String parseValue(String line)
	{
		int colonIndex = line.indexOf(":");
		// No colon, a colon at index 0, or a colon that ends the line all give null; for example
		// "MemTotal:   8 kB" yields "8 kB".
		if (colonIndex > 0)
		{
			if (colonIndex + 1 < line.length())
				return line.substring(colonIndex + 1).trim();
			else
				return null;
		}
		else
		{
			return null;
		}
	}

	class CPUInfo
	{
		String name;
		String speed;
	}
}
