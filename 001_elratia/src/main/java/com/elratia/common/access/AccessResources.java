package com.elratia.common.access;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.access.
 */
public class AccessResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		{ "AbstractBusObjGenerator_msg_error_restore", "Unable to restore the {0} object from the database." },
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// ListResourceBundle reads these pairs into its own lookup table the first time a key is
		// requested.
		return contents;
	}
}
