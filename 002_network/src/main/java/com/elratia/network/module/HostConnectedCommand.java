/*
 * Serializable command carrying five parallel snapshots (instance IDs, system objects, network
 * proxies as the configuration list, product instances, network profiles) plus an includeNodes
 * flag. Every accessor stores or returns the array reference itself, so a caller that changes an
 * array after setting it changes the command's contents too. Unset lists stay null.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.NetworkProxy;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;

public class HostConnectedCommand
	extends Command
{

	/**
	 * Fixes the serialization version; changing it makes previously serialized instances fail to
	 * deserialize against this class.
	 */
	private static final long serialVersionUID = 4052783333420551149L;

	/**
	 * Typed Object[], so any element type is accepted and the reader must know what it holds.
	 */
	private Object[] instanceIDList;
	private SystemObject[] systemObjectList;
	private NetworkProxy[] configurationList;
	private ProductInstance[] productInstanceList;
	private NetworkProfile[] networkProfileList;
	/**
	 * Package-private and defaults to false until setIncludeNodes is called.
	 */
	boolean includeNodes;

	public HostConnectedCommand()
	{
	}

	public boolean isIncludeNodes()
	{
		return includeNodes;
	}

	public NetworkProxy[] getConfigurationList()
	{
		return configurationList;
	}

	public Object[] getInstanceIDList()
	{
		return instanceIDList;
	}

	public ProductInstance[] getProductInstanceList()
	{
		return productInstanceList;
	}

	public SystemObject[] getSystemObjectList()
	{
		return systemObjectList;
	}

	public NetworkProfile[] getNetworkProfileList()
	{
		return networkProfileList;
	}

	public void setIncludeNodes(boolean includeNodes)
	{
		this.includeNodes = includeNodes;
	}

	public void setConfigurationList(NetworkProxy[] configurationList)
	{
		this.configurationList = configurationList;
	}

	public void setInstanceIDList(Object[] instanceIDList)
	{
		this.instanceIDList = instanceIDList;
	}

	public void setProductInstanceList(ProductInstance[] productInstanceList)
	{
		this.productInstanceList = productInstanceList;
	}

	public void setSystemObjectList(SystemObject[] systemObjectList)
	{
		this.systemObjectList = systemObjectList;
	}

	public void setNetworkProfileList(NetworkProfile[] networkProfileList)
	{
		this.networkProfileList = networkProfileList;
	}
}
