package com.elratia.common.core.filter;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.core.filter.
 */
public class FilterResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		{ "FilterFieldLong_msg_exceed_max", "{0} cannot be greater than {1}." },
		{ "FilterFieldLong_msg_must_be_whole", "{0} must be a whole number no greater than {1}." },
		{ "FilterFieldLong_msg_require_value", "{0} requires a value." },
		{ "FilterFieldString_msg_exceed_max", "{0} cannot be longer than {1} characters." },
		{ "FilterFieldString_msg_no_embedded_spaces", "{0} cannot contain spaces." },
		{ "FilterFieldString_msg_require_value", "{0} requires a value." },
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// {0} names the field and {1} is its limit. FilterFieldLong and FilterFieldString look up
		// these keys, so renaming a key loses its text.
		return contents;
	}
}
