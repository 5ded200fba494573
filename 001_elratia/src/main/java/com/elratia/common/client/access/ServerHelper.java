/*
 * Declares the password-change entry point that GuiServerConnection implements alongside
 * ServerConnection.
 */
package com.elratia.common.client.access;

import java.awt.Window;

public interface ServerHelper {
	public boolean changePassword(Window window, ConnectionInfo connectTo);
}
