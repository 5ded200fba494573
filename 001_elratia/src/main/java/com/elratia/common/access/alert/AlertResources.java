package com.elratia.common.access.alert;

import java.util.ListResourceBundle;

public class AlertResources extends ListResourceBundle
{
	/**	Contents with the default Locale	**/
	static private final Object[][] contents =
	{
		//	0: The selected Alert Device or Broadcast List is not a
		//		valid Alert Device or Broadcast List
		{	"RecipientJDBC_msg_invalid_alert_device",
			 "{0} is not a valid Alert Device or Broadcast List."			}
	};

	/**	Exposes key - value pairs.
	 *	@return The array of mappings, as {key, value} pairs.	**/
	protected Object[][] getContents()
	{
		// The array is handed out as is, so callers read the shared table; keys here are looked up
		// by the resource bundle handler of the same package.
		return contents;
	}
}
