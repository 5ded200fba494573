package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

/**
 * Links a role to a secured object header with a rights level; setType and setRights check each
 * other so the pair always stays compatible.
 */
public class SecuredObject extends NetworkBusinessObject
{

	private static final long serialVersionUID = 9033800794326171812L;

	private int roleOID;
	private int headerOID;
	private int rights;
	private int type;

	public static final int NAME_MAX_LENGTH = 20;

	public static final int DESCRIPTION_MAX_LENGTH = 50;

	public static final int RIGHTS_EXCLUDE = 1;

	public static final int RIGHTS_CHANGE = 2;

	public static final int RIGHTS_VIEW = 3;

	public static final int RIGHTS_USE = 4;

	/**
	 * New objects start with rights 0, not this default, until setRights is called.
	 */
	public static final int DEFAULT_RIGHTS = RIGHTS_EXCLUDE;

	public static final int[] VALID_RIGHTS =
	{	RIGHTS_EXCLUDE,
		RIGHTS_CHANGE,
		RIGHTS_VIEW,
		RIGHTS_USE,};

	/**
	 * Shares the header's array rather than a copy, so changes to SecuredObjectHeader.VALID_TYPES
	 * show here too.
	 */
	public static final int[] VALID_TYPES = SecuredObjectHeader.VALID_TYPES;

	public static final int TYPE_DATA =  SecuredObjectHeader.TYPE_DATA;

	public static final int TYPE_FUNCTION = SecuredObjectHeader.TYPE_FUNCTION;

	public SecuredObject()
	{
	}

	/**
	 * @return Returns the headerOID.
	 */
	public int getHeaderOID()
	{
		return headerOID;
	}


	/**
	 * @return Returns the rights.
	 */
	public int getRights()
	{
		return rights;
	}


	/**
	 * @return Returns the roleOID.
	 */
	public int getRoleOID()
	{
		return roleOID;
	}


	/**
	 * @return Returns the type.
	 */
	public int getType()
	{
		return type;
	}


	/**
	 * Sets the name (restricted to NAME_MAX_LENGTH)
	 * @param name
	 * @throws IllegalArgumentException if the length restriction is violated
	 */
	public void setName(String name)
	{
		ValidationHelper.checkForNullAndBlank("Name", name);
		ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
		super.setName(name);
	}


	/**
	 * @param description The description to set.
	 * @throws IllegalArgumentException if the length restriction is violated
	 */
	public void setDescription(String description)
	{
		ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
		super.setDescription(description);

	}


	/**
	 * @param headerOID The headerOID to set.
	 */
	public void setHeaderOID(int headerOID)
	{
		this.headerOID = headerOID;
	}


	/**
	 * @param rights The rights to set.
	 */
	public void setRights(int rights)
	{
		boolean isValid = false;

		for (int i = 0; i < VALID_RIGHTS.length; i++)
		{
			if (VALID_RIGHTS[i] == rights)
			{
				isValid = true;
			}

		}

		// Type 0 means no type set yet, so only membership in VALID_RIGHTS is checked; e.g. rights
		// 4 with type TYPE_DATA fails, but with type 0 it passes.
		if (isValid && type != 0)
		{
			isValid = false; //reset to check against type
			// Function objects allow only use or exclude.
			if (type == TYPE_FUNCTION && (rights == RIGHTS_USE || rights == RIGHTS_EXCLUDE))
			{
				isValid = true;
			}

			// Data objects allow view, change or exclude, never use.
			if (type == TYPE_DATA
					&& (rights == RIGHTS_VIEW || rights == RIGHTS_CHANGE || rights == RIGHTS_EXCLUDE))
			{
				isValid = true;
			}
		}

		if (isValid)
		{
			this.rights = rights;
		}
		else
		{
			throw new IllegalArgumentException(StdMsg.invalidValue("Rights", rights));
		}
	}


	/**
	 * @param roleOID The roleOID to set.
	 */
	public void setRoleOID(int roleOID)
	{
		this.roleOID = roleOID;
	}


	/**
	 * @param type The type to set.
	 */
	public void setType(int type)
	{
		boolean isValid = false;

		for (int i = 0; i < VALID_TYPES.length; i++)
		{
			if (VALID_TYPES[i] == type)
			{
				isValid = true;
			}
		}

		// Mirrors setRights: rights 0 means unset, so any valid type passes; otherwise the new
		// type must accept the current rights.
		if (isValid && rights != 0)
		{
			// A rejected type leaves the old type in place, so a caller changing both should set
			// rights last or clear them first.
			isValid = false; //reset to check against type
			if (type == TYPE_FUNCTION && (rights == RIGHTS_USE || rights == RIGHTS_EXCLUDE))
			{
				isValid = true;
			}

			if (type == TYPE_DATA
					&& (rights == RIGHTS_VIEW || rights == RIGHTS_CHANGE || rights == RIGHTS_EXCLUDE))
			{
				isValid = true;
			}
		}

		if (isValid)
		{
			this.type = type;
		}
		else
		{
			throw new IllegalArgumentException(StdMsg.invalidValue("Type", type));
		}

	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o)
	{
		if (o != null && o instanceof SecuredObject)
		{
			SecuredObject other = (SecuredObject)o;
			// Type is not compared here, so two objects differing only in type are equal.
			return super.equals(o)
					&& Equal.isEqual(this.rights, other.rights)
					&& Equal.isEqual(this.roleOID, other.roleOID)
					&& Equal.isEqual(this.headerOID, other.headerOID);

		}
		else
		{
			return false;
		}
	}

	public String toString()
	{
		// Shows the description, not the name, in lists and combo boxes.
		return this.getDescription();
	}
}
