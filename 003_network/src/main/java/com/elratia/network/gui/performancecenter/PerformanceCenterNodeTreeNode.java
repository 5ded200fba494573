/*
 * Base tree node for the performance view. It stores a node's figures as display strings and keeps
 * connection, support and no-data flags that decide what the last-updated column shows. Identity
 * data (system, product and host IDs, and the proxy) is forwarded to a
 * PerformanceCenterTreeTableObject held as the user object. Those setters and getName therefore
 * need a node built with a ConnectionInfo.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.Date;

import javax.swing.tree.DefaultMutableTreeNode;

public class PerformanceCenterNodeTreeNode extends DefaultMutableTreeNode
{
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterNodeTreeNode.class);

	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
	private String cpuPercentage;
	private String aspPercentage;
	private String responseTime;
	private String dbFaults;
	private String nonDbFaults;
	/**
	 * Protected so subclasses can build their own last-updated text from the same date and flags;
	 * connected and supported both start false.
	 */
	protected Date lastUpdatedDate;
	protected boolean connected;
	protected boolean supported;
	private boolean noData;

	/**
	 * Leaves the user object null; the heading subclasses replace it with a String.
	 */
	public PerformanceCenterNodeTreeNode()
	{
		super();
	}

	/**
	 * Wraps the connection in a new PerformanceCenterTreeTableObject, which every proxy and ID
	 * accessor below casts the user object to.
	 */
	public PerformanceCenterNodeTreeNode(ConnectionInfo connectionInfo)
	{
		setUserObject(new PerformanceCenterTreeTableObject(connectionInfo));
	}

	public void setSystemIID(SystemIID systemIID)
	{
		((PerformanceCenterTreeTableObject) getUserObject()).setSystemIID(systemIID);
	}

	public void setProductIID(ProductIID productIID)
	{
		((PerformanceCenterTreeTableObject) getUserObject()).setProductIID(productIID);
	}

	public void setProxy(Proxy proxy)
	{
		((PerformanceCenterTreeTableObject) getUserObject()).setProxy(proxy);
	}

	public String getName()
	{
		return ((PerformanceCenterTreeTableObject) getUserObject()).getProxy().getName();
	}

	public void setCpuPercentage(String cpuPercentage)
	{
		this.cpuPercentage = cpuPercentage;
	}

	public String getCpuPercentage()
	{
		return cpuPercentage;
	}

	public void setAspPercentage(String aspPercent)
	{
		this.aspPercentage = aspPercent;
	}

	public String getAspPercentage()
	{
		return aspPercentage;
	}

	public void setDbFaults(String dbFaults)
	{
		this.dbFaults = dbFaults;
	}

	public String getDbFaults()
	{
		return dbFaults;
	}

	public void setNonDbFaults(String nonDbFaults)
	{
		this.nonDbFaults = nonDbFaults;

	}

	public String getNonDbFaults()
	{

		return nonDbFaults;
	}

	public void setResponseTime(String responseTime)
	{
		this.responseTime = responseTime;
	}

	public String getResponseTime()
	{
		return responseTime;
	}

	private void setLastUpdated(String lastUpdated)
	{
	}

	public String getLastUpdated()
	{
		// Precedence runs as follows. A node that is not connected shows the last known date, or
		// an empty string if none was ever set. A connected but unsupported node shows the
		// not-supported message, and after that the noData message applies. Only a connected,
		// supported node with data shows the current date. For example, a node updated once and
		// then disconnected keeps showing that formatted date.
		if (!connected)
		{
			if (lastUpdatedDate != null)
			{
				return localizedRenderer.doFormat(lastUpdatedDate);
			}

			return "";
		}
		else if (!supported)
		{
			return rbh.getStdMsg("performance_metrics_not_supported");
		}
		else if (noData)
		{
			return rbh.getStdMsg("no_data");
		}
		else
		{
			return localizedRenderer.doFormat(lastUpdatedDate);
		}
	}

	public void setLastUpdatedDate(Date lastUpdatedDate)
	{
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public Date getLastUpdatedDate()
	{
		return lastUpdatedDate;
	}

	public void setConnected(boolean connected)
	{
		this.connected = connected;
	}

	public boolean isConnected()
	{
		return connected;
	}

	public void setSupported(boolean supported)
	{
		this.supported = supported;
	}

	public boolean isSupported()
	{
		return supported;
	}

	public Proxy getProxy()
	{
		return ((PerformanceCenterTreeTableObject) getUserObject()).getProxy();
	}

	public void setHostSystemIID(SystemIID hostSystemIID)
	{
		((PerformanceCenterTreeTableObject) getUserObject()).setHostSystemIID(hostSystemIID);
	}

	public void setHostProductIID(ProductIID hostProductIID)
	{
		((PerformanceCenterTreeTableObject) getUserObject()).setHostProductIID(hostProductIID);
	}

	/**
	 * Affects only getLastUpdated, and only once the node is both connected and supported.
	 */
	public void setNoData(boolean noData)
	{
		this.noData = noData;
	}

}
