/*
 * Creates one shared GuiPeer on the first getGuiPeer call and returns that same instance
 * afterwards. A startup failure is rethrown as ResourceUnavailableException and leaves the field
 * null, so the next call tries again.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the shared GuiPeer, starting it on first use and disconnecting it
 * from its remote peers on request.
 *
 */
public class GuiPeerSingleton {
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiPeerSingleton.class);

	private static final Logger logger = LogManager.getLogger(GuiPeerSingleton.class);

	private static GuiPeer guiPeer = null;

	public static synchronized GuiPeer getGuiPeer() throws ResourceUnavailableException {
		if (guiPeer == null) {
			try {
				guiPeer = GuiPeer.createAnInstance();
			} catch (final Exception ex) {
				throw new ResourceUnavailableException(rbh.getText("start_up_error"), ex);
			}
		}

		return guiPeer;
	}

	/**
	 * Does nothing if no peer exists yet; errors from disconnectAll are only logged, so callers
	 * never see them.
	 */
	protected static void disconnectFromRemote() {
		if (guiPeer != null) {
			try {
				guiPeer.disconnectAll();
			} catch (final Exception ex) {
				logger.error("Error disconnecting", ex);
			}
		}
	}
}
