/*
 * Holds one flag saying whether security is turned on; getUseSecurity and isUseSecurity both read
 * it.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;

public class SecuritySetup extends NetworkBusinessObject {

	private static final long serialVersionUID = 6961524238821444190L;

	private boolean useSecurity;

	public static final String NATIVE_SERVER_NAME = "localhost";

	public SecuritySetup()
	{

	}

	public boolean getUseSecurity()
	{
		return isUseSecurity();
	}

	public boolean isUseSecurity() {
		return useSecurity;
	}

	public void setUseSecurity(boolean useSecurity) {
		this.useSecurity = useSecurity;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object o)
	{
		if (o != null && o instanceof SecuritySetup)
		{
			SecuritySetup other = (SecuritySetup)o;
			// Only the flag is compared; unlike the other business objects, superclass fields are
			// not consulted, so two setups with the same flag are equal.
			return Equal.isEqual(this.useSecurity, other.useSecurity);
		}
		else
		{
			return false;
		}
	}

}
