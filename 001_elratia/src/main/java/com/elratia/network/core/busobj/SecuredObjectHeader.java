/*
 * Describes a secured item by a name, a description and a numeric type that must be TYPE_DATA (1)
 * or TYPE_FUNCTION (2). Each setter checks its input before storing it: name and description
 * through ValidationHelper length checks and then the superclass setter, type through a scan of
 * VALID_TYPES. SecuredObject reuses this class's VALID_TYPES, TYPE_DATA and TYPE_FUNCTION, so
 * changing them here changes which types and rights pairings SecuredObject accepts.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class SecuredObjectHeader extends NetworkBusinessObject
{
	
	private static final long serialVersionUID = -5710854694135324710L;

	/**
	 * Stays 0, which is not in VALID_TYPES, until setType succeeds; SecuredObject treats 0 as
	 * meaning no type has been chosen yet.
	 */
	private int type;
	
	public static final int NAME_MAX_LENGTH = 20;
	
	public static final int DESCRIPTION_MAX_LENGTH = 50;
	
	public static final String HOST_START 						= "HOSTSTART";
	public static final String NODE_START 						= "NODESTART";
	public static final String HOST_PROPERTIES 				= "HOSTPROP";
	public static final String NODE_PROPERTIES 				= "NODEPROP";
	public static final String NODE_GROUP_PROPERTIES 	= "DSTLSTPROP";
	public static final String USER_APPLICATION_PROPERTIES = "USRAPPPROP";
	public static final String PRODUCT_MASTER_PROPERTIES 	= "PRDMSTPROP";
	public static final String PRODUCT_PROPERTIES 			= "PRDPROP";
	public static final String SECURITY_PROPERTIES 			= "SECPROP";
	public static final String REPORTS 							= "REPPROP";
	public static final String STATUS_PROPERTIES 			= "STSPROP";
	public static final String PACKET_PROPERTIES 			= "PKTPROP";
	public static final String PROFILE_PROPERTIES		 	= "PRFPROP";
	
	public static final String NETWORK_GUI	= "NETGUI";
	public static final String SERVER 		= "SERVER";
	public static final String METRICS 		= "METRICS";
	public static final String PERFORMANCE_METRICS 		= "PERFORMANCE";
	
	public static final int TYPE_DATA = 1;
	
	public static final int TYPE_FUNCTION = 2;
	
	public static int[] VALID_TYPES = {TYPE_DATA, TYPE_FUNCTION };

	public SecuredObjectHeader()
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
	 * @param description The description to set.
	 * @throws IllegalArgumentException if the length restriction is violated
	 */
	public void setDescription(String description)
	{
		ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
		super.setDescription(description);
		
	}

	/**
	 * Sets the name (restricted to NAME_MAX_LENGTH)
	 * @param name
	 * @throws IllegalArgumentException if the length restriction is violated
	 */
	
	public void setName(String name)
	{
		// Only the length is checked here; unlike SecuredObject.setName, there is no null or blank
		// check before the superclass setter.
		ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
		super.setName(name);
	}
	
	
	
	
	/**
	 * @param type The type to set.
	 */
	public void setType(int type)
	{
		boolean isValid = false;
		
		// Scans the whole array; for example, setType(3) finds no match, throws, and leaves the
		// previous type in place.
		for (int i = 0; i < VALID_TYPES.length; i++)
		{
			if(VALID_TYPES[i] == type)
			{
				isValid = true;
			}
		}
		
		if(isValid)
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
		if (o != null && o instanceof SecuredObjectHeader)
		{
			SecuredObjectHeader other = (SecuredObjectHeader)o;
			// The instanceof test already rejects null; two headers are equal only if the
			// superclass comparison passes and their types match.
			return super.equals(o) && Equal.isEqual(this.type, other.type); 
		}
		else
		{
			return false;
		}
	}
}
