package com.elratia.common.client.explorer;

/**
 * Compares the interface level of the client with the level of the server it connected to.
 */
public abstract class AbstractClientServerInterface
{
	/**
	 * @return true when this client may work with the connected server
	 */
	public abstract boolean areClientAndServerCompatible();

	/**
	 * The level this client implements, compared with the server's.
	 */
	public abstract String getClientInterfaceLevel();

	/**
	 * The level reported by the connected server.
	 */
	public abstract String getServerInterfaceLevel();
}
