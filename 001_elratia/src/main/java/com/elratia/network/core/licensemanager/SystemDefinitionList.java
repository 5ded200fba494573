/*
 * Keeps SystemDefinition objects in a map keyed by the trimmed, upper-cased hardware key, so
 * lookups ignore case and surrounding spaces. Null definitions and blank keys are skipped, and for
 * duplicates the first one added wins. setSystemList adds to the existing entries without clearing
 * them. getSystemList returns a new array in HashMap order, which is not specified and may change
 * as entries are added.
 */
package com.elratia.network.core.licensemanager;

import com.elratia.common.core.xml.XMLSerializable;

import java.util.HashMap;

public class SystemDefinitionList implements XMLSerializable
{
	HashMap<String, SystemDefinition> systemList = new HashMap<String, SystemDefinition>();

	private static final String[] doNotInvokeList = {};

	public SystemDefinitionList()
	{
	}

	public int size()
	{
		return systemList.size();
	}

	public void addSystemDefinition(SystemDefinition system)
	{
		if (system == null)
		{
			return;
		}

		// The key is normalized here again, so the map key is correct even when the definition's
		// getter did not normalize it.
		String key = system.getHardwareKey().trim().toUpperCase();
		if (key.length() == 0)
		{
			return;
		}

		// A later definition with the same key is ignored, not stored over the first.
		if (systemList.containsKey(key))
		{
			return;
		}

		systemList.put(key, system);
	}

	public SystemDefinition getSystemDefinition(String hardwareKey)
	{
		if (hardwareKey == null)
		{
			return null;
		}

		if (hardwareKey.trim().length() == 0)
		{
			return null;
		}

		return systemList.get(hardwareKey.trim().toUpperCase());
	}

	public SystemDefinition[] getSystemList()
	{
		// Passing an empty array lets toArray allocate a correctly sized SystemDefinition[], so
		// callers get a fresh array each time.
		SystemDefinition[] systems = new SystemDefinition[0];
		systems = systemList.values().toArray(systems);
		return systems;
	}

	public void setSystemList(SystemDefinition[] systems)
	{
		if (systems == null)
		{
			return;
		}
		for (int i = 0; i < systems.length; i++)
		{
			// Each element goes through the same null, blank and duplicate rules as a single add.
			addSystemDefinition(systems[i]);
		}
	}

	public String[] doNotInvoke()
	{
		return doNotInvokeList;
	}
}
