/*
 * English texts for the alert recipient dialogs. Each key is built from the reading class's name,
 * then "_text_", then the short key that class passes to getText, such as "title".
 */
package com.elratia.common.client.alert;

import java.util.ListResourceBundle;

public class AlertResources extends ListResourceBundle {

	private static final Object[][] contents = {
	//<KEY>ResourceBundleHandler.getHandler(RecipientFinder.class)//</KEY>
			{"RecipientFinder_text_title", "Robot Alert - Recipient Finder"},
	//<KEY>ResourceBundleHandler.getHandler(RecipientChooser.class)//</KEY>
			{"RecipientChooser_text_recipient_name", "Recipient Name:"},
			{"RecipientChooser_text_title", "Alert Pager Group or Device"},
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}

}
