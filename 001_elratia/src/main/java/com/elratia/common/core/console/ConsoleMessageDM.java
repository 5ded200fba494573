package com.elratia.common.core.console;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;

/**
 * Reads console messages, registered by the console product as "CONSOLE.ConsoleMessage".
 */
public interface ConsoleMessageDM extends IAbstractManager {

	/**
	 * Returns the message a status refers to, from the status key data and binary data.
	 */
	public ConsoleMessage get(String key, byte[] binaryData) throws DataException, ResourceUnavailableException;
}
