package com.elratia.common.core.access;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.core.access.
 */
public class AccessResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		{ "InvalidIdentityException_text_invalid_user_id", "The user ID is not valid." },
		{ "MissingIdentityException_text_user_not_found", "The user was not found." },
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// Keys follow ClassName_text_shortName; the same array is returned on every call.
		return contents;
	}
}
