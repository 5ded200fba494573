package com.elratia.common.client.access;

import java.awt.Window;

/**
 * This is the client's view of one server session: logon, state queries, disconnect and password
 * change.
 */
public interface ServerConnection {
	/**
	 * This should use the data in connectTo to try to connect, and if that doesn't
	 * work and we are supposed to prompt interactively, prompt the user with a
	 * login dialog.
	 * 
	 * @param window
	 * @param connectTo
	 * @return true if we successfully authenticated against the peer.
	 */
	public boolean connectAndLogIn(Window window, ConnectionInfo connectTo);

	public boolean isConnected();

	public void disconnect();

	public String getCurrentUserName();

	public String getCurrentSystemName();

	public boolean getUseSecure();

	ConnectionInfo getConnectionInfo();

	public boolean changePassword(Window window, ConnectionInfo connectTo);
}
