/*
 * Declares a boolean flag that implementers let callers read and set.
 */
package com.elratia.common.client.explorer;

public interface SecureAware
{
	public boolean getUseSecure();

	public void setUseSecure(boolean useSecure);
}
