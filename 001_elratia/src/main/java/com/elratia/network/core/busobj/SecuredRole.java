package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

/**
 * A role that users belong to and that secured objects grant rights to.
 */
public class SecuredRole extends NetworkBusinessObject
{

	private static final long serialVersionUID = 8068194225305723669L;

	/**
	 * Starts as user defined, so a new role is never taken as provided unless set so.
	 */
	private int type = TYPE_USER_DEFINED;

	public static final int NAME_MAX_LENGTH = 20;

	public static final int DESCRIPTION_MAX_LENGTH = 50;

	public static final int TYPE_HS_PROVIDED = 0;

	public static final int TYPE_USER_DEFINED = 1;

	public static int[] VALID_TYPES =
	{	TYPE_HS_PROVIDED,
		TYPE_USER_DEFINED,};


	public SecuredRole()
	{
	}


	/**
	 * @return Returns the type.
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Sets the Name (restricted to NAME_MAX_LENGTH)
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
	 * @param type The type to set.
	 */
	public void setType(int type)
	{
		// The field is written only on a match, so an invalid value leaves the old type in place.
		for (int i = 0; i < VALID_TYPES.length; i++)
		{
			if (VALID_TYPES[i] == type)
			{
				this.type = type;
			}

		}
		// The field equals the argument only if a match was found above; this catches both cases
		// with no separate flag.
		if (this.type != type)
		{
			throw new IllegalArgumentException(StdMsg.invalidValue("Type", type));
		}

	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o)
	{
		if (o != null && o instanceof SecuredRole)
		{
			SecuredRole other = (SecuredRole)o;
			return super.equals(o) && Equal.isEqual(this.type, other.type);
		}
		else
		{
			return false;
		}
	}

}
