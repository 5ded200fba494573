package com.elratia.common.client.explorer;

/**
 * An explorer item (node or action) that the user's authority over a secured object can block.
 */
public interface SecureableExplorerItem
{
	/**
	 * @return the secured object the item checks, or null
	 */
	public Object getSecurityObject();

	/**
	 * @return true when the item has a secured object to check
	 */
	public boolean isSecured();

	/**
	 * @return the message shown when the user's authority blocks the item
	 */
	public String getUnauthorizedMessage();

	/**
	 * @return true when the item needs change authority, not just use authority
	 */
	public boolean requiresChangeAuthority();

	/**
	 * @return the secured objects the item checks
	 */
	public Object[] getSecurityObjects();

	/**
	 * Sets the single object that getSecurityObject returns.
	 */
	public void setSecurityObject(Object securityObject);

	/**
	 * Sets the objects that getSecurityObjects returns; an item can check several at once.
	 */
	public void setSecurityObjects(Object[] securityObjects);

	/**
	 * @return true when the item is locked against use
	 */
	public boolean isLocked();

	/**
	 * Locks or unlocks the item against use.
	 */
	public void setLocked(boolean locked);

	/**
	 * @return true when the item needs add authority
	 */
	public boolean requiresAddAuthority();
}
