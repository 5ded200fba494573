/*
 * Represents a user by a validated name and the OID of the role it belongs to. Equality adds the
 * role OID to the superclass comparison, and toString shows the name.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class SecuredUser extends NetworkBusinessObject
{

	private static final long serialVersionUID = -4630621838632762651L;

	private int roleOID;

	public static final int NAME_MAX_LENGTH = 128;

	public SecuredUser()
	{
		
	}
	
	public SecuredUser(String name, int roleOID)
	{
		// Going through setName rather than the field applies the same null, blank and
		// 128-character checks as later updates.
		this.setName(name);
		this.setRoleOID(roleOID);
	}
	
	public int getRoleOID()
	{
		return roleOID;
	}

	
	public void setRoleOID(int roleOID)
	{
		this.roleOID = roleOID;
	}

	/**
	 * Sets the name (restricted to NAME_MAX_LENGTH)
	 * @param name
	 * @throws IllegalArgumentException if the length restriction is violated
	 */
	
	public void setName(String name)
	{
		// Null or blank input is rejected first, so the length check only sees real text.
		ValidationHelper.checkForNullAndBlank("Name", name);
		ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
		
		super.setName(name);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o)
	{
		if (o != null && o instanceof SecuredUser)
		{
			SecuredUser other = (SecuredUser)o;
			return super.equals(other)
					&& Equal.isEqual(this.roleOID, other.roleOID);
		}
		else
		{
			return false;
		}
	}

	public String toString()
	{
		return this.getName();
	}
}
