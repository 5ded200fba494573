package com.elratia.common.access.client;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.access.client.
 */
public class ClientResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		//	0: the client ID
		{ "ClientJDBC_msg_invalid_robot_client", "{0} is not a valid Robot CLIENT ID." },
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// Returns the shared array itself, and every lookup reads it, so callers must not change
		// its entries.
		return contents;
	}
}
