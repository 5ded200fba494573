package com.elratia.network.core.licensemanager;

import com.elratia.common.core.xml.XMLSerializable;

/**
 * Holds one system's hardware key, name and administrator credentials. The getters return "" or an
 * empty array instead of null, which lets isComplete test lengths without null checks; isComplete
 * ignores the hardware key. setHardwareKey trims and upper-cases its input, so " ab12 " is stored
 * as "AB12", and SystemDefinitionList uses that form as its map key. setPassword keeps the
 * caller's array and getPassword returns that same array, so clearing either one clears both.
 * doNotInvoke names the getPassword and isComplete methods, which XML serialization must not call.
 */
public class SystemDefinition implements XMLSerializable
{
	private String hardwareKey;
	private String systemName;

	private String userID;
	private char[] password;

	private static final String[] doNotInvokeList = {
			"getPassword", "isComplete" };

	/**
	 * Have we been populated with enough information to attempt admin setup
	 * @return true if admin stuff is provided
	 */
	public boolean isComplete()
	{
		return (getSystemName().length() > 0 && getUserID().length() > 0 && getPassword().length > 0);
	}

	public String getHardwareKey()
	{
		if (hardwareKey == null)
		{
			return "";
		}
		return hardwareKey;
	}

	public void setHardwareKey(String hardwareKey)
	{
		if (hardwareKey != null)
		{
			this.hardwareKey = hardwareKey.trim().toUpperCase();
		}
		else
		{
			this.hardwareKey = null;
		}
	}

	public char[] getPassword()
	{
		if (password == null)
		{
			return new char[0];
		}
		return password;
	}

	public void setPassword(char[] password)
	{
		this.password = password;
	}

	public String getSystemName()
	{
		if (systemName == null)
		{
			return "";
		}
		return systemName;
	}

	public void setSystemName(String systemName)
	{
		this.systemName = systemName;
	}

	public String getUserID()
	{
		if (userID == null)
		{
			return "";
		}
		return userID;
	}

	public void setUserID(String userID)
	{
		this.userID = userID;
	}

	/**
	 * Methods that XML serialization must not invoke.
	 */
	public String[] doNotInvoke()
	{
		return doNotInvokeList;
	}
}
