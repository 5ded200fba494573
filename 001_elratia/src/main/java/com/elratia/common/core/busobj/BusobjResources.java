package com.elratia.common.core.busobj;

import java.util.ListResourceBundle;

/**
 * Texts of the classes in com.elratia.common.core.busobj.
 */
public class BusobjResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		{ "TimeOfDay_msg_hour_outside_range", "The hour must be between {0} and {1}." },
		{ "TimeOfDay_msg_minute_outside_range", "The minute must be between {0} and {1}." },
		{ "TimeOfDay_msg_second_outside_range", "The second must be between {0} and {1}." },
		{ "TimeOfDay_msg_timezone_outside_range", "The time zone must be between {0} and {1}." },
		{ "UserIdentity_msg_same_system_as_parent", "The identity for system {0} cannot be on the same system as its parent." },
		{ "UserIdentityProxy_text_user", "User" },
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// {0} and {1} are the lower and upper bound. The shared array is returned as is, so its
		// entries must not be changed once the bundle has read them.
		return contents;
	}
}
