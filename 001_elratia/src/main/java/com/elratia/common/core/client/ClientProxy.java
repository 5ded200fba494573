/*
 * Holds a numeric type and status plus a client identifier, and turns type and status into display
 * text through this class's resource bundle, falling back to the bare number when the lookup
 * fails.
 */
package com.elratia.common.core.client;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;

public class ClientProxy extends Proxy
{
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ClientProxy.class.getName());

	private static final long serialVersionUID = 71514248244570292L;

	public static final int SORT_TYPE = 333;

	public static final int SORT_STATUS = 444;

	private int type;
	private int status;
	/**
	 * Starts as the empty string rather than null, so getClientOid returns "" until a value is
	 * set.
	 */
	private String clientOid = "";

	/**
	 * @return The connection type.
	 */
	public int getType()
	{
		return type;
	}

	public String getTypeAsString()
	{
		try
		{
			// The key is "type" plus the number, so type 3 looks up "type3"; any RuntimeException
			// from the lookup yields "3" instead.
			return rbh.getText("type" + type);
		}
		catch (RuntimeException ex)
		{
			return Integer.toString(this.type);
		}
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * @return The current status of the connection.
	 */
	public int getStatus()
	{
		return status;
	}

	public String getStatusAsString()
	{
		try
		{
			return rbh.getText("status" + status);
		}
		catch (RuntimeException ex)
		{
			return Integer.toString(this.status);
		}
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public String getClientOid()
	{
		return clientOid;
	}

	public void setClientOid(String clientOid)
	{
		this.clientOid = clientOid;
	}
}
