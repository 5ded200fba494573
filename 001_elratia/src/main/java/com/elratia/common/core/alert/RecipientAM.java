package com.elratia.common.core.alert;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Actions on the recipients (devices and groups) of the alert product, registered as
 * "COMMON.RecipientAM".
 */
public interface RecipientAM extends IAbstractManager {

	/**
	 * Returns whether a recipient of that name exists.
	 */
	public boolean validateRecipient(String recipientName) throws ResourceUnavailableException;
}
