/*
 * Keeps one SimplePeer for the whole process, created by SimplePeer.createAnInstance on the first
 * getSimplePeer call. The getter is synchronized, so concurrent first calls cannot build two
 * peers. A startup failure is rethrown as ResourceUnavailableException and leaves the field null,
 * so a later call tries again.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the shared SimplePeer, starting it on first use and disconnecting it
 * from its remote peers on request.
 * 
 */
public class SimplePeerSingleton {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SimplePeerSingleton.class);

	private static final Logger logger = LogManager.getLogger(SimplePeerSingleton.class);

	private static SimplePeer theInstance = null;

	public static synchronized SimplePeer getSimplePeer() throws ResourceUnavailableException {
		if (theInstance == null) {
			try {
				theInstance = SimplePeer.createAnInstance();
			} catch (final Exception ex) {
				throw new ResourceUnavailableException(rbh.getText("start_up_error"), ex);
			}
		}

		return theInstance;
	}

	/**
	 * GuiServerConnection calls this for transport-layer connections. It does nothing before a
	 * peer exists, and errors from disconnectAll are logged rather than thrown.
	 */
	protected static void disconnectFromRemote() {
		if (theInstance != null) {
			try {
				theInstance.disconnectAll();
			} catch (final Exception ex) {
				logger.error("Error disconnecting", ex);
			}
		}
	}
}
