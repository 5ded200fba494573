package com.elratia.common.core.client;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.core.client. ClientProxy shows a type or status without a text here as its number.
 */
public class ClientResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// The table is empty, so ClientProxy shows every type and status as its number.
		return contents;
	}
}
