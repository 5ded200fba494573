/*
 * Supplies English GUI message texts as key/value pairs through ListResourceBundle. The alpha
 * message carries a {0} placeholder for the rejected value.
 */
package com.elratia.network.gui;

import java.util.ListResourceBundle;

public class GuiResources extends ListResourceBundle
{

	private static final Object[][] contents = { { "stdMsg_warning", "Warning" },
			{ "stdMsg_no_hosts", "There are no connected hosts available." },
			{ "TransparentJPanel_msg_invalid_alpha", "The Transparency alpha {0} is invalid.  Valid values are 0.0f to 1.0f." } };

	@Override
	protected Object[][] getContents()
	{
		return contents;
	}
}
