package com.elratia.common.client.components;

/**
 * A window whose contents can be reloaded on request, for example after an action changed the
 * objects it shows.
 */
public interface RefreshableWindow
{
	/**
	 * Reloads the window's contents.
	 * 
	 * @param refreshObject
	 *            the object that changed, or null to refresh everything
	 */
	public void refreshWindow(Object refreshObject);
}
