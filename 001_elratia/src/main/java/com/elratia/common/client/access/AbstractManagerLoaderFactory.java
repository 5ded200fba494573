package com.elratia.common.client.access;

import com.elratia.common.core.access.ManagerLoader;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

public abstract class AbstractManagerLoaderFactory {

	private static final ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(AbstractManagerLoaderFactory.class.getName());

	private String defaultLibrary = null;

	public AbstractManagerLoaderFactory(String newLibrary) {
		defaultLibrary = newLibrary;
	}

	public String getDefaultLibrary() {
		return defaultLibrary;
	}

	/**
	 * This method accepts an instance of ConnectionInfo as a parameter. It
	 * returns a ManagerLoader instance based upon the contents of the
	 * ConnectionInfo.
	 * 
	 * @param userConInfo
	 * @exception ResourceUnavailableException
	 *                Thrown when unable to create the requested ManagerLoader
	 *                instance.
	 */
	public ManagerLoader getManagerLoader(ConnectionInfo userConInfo)
			throws ResourceUnavailableException {
		ManagerLoader ml;

		ValidationHelper.checkForNull("Connection Info", userConInfo);

		String library = userConInfo.getLibrary();
		// A null, empty or "*DEFAULT" library is replaced by the factory default, and the caller's
		// ConnectionInfo is changed in place, not copied.
		if (library == null || library.length() == 0
				|| "*DEFAULT".equals(library)) {
			userConInfo.setLibrary(defaultLibrary);
		}
		int connectOption = userConInfo.getConnectOption();

		// Only DIRECT_CONNECT and TRANSPORT_LAYER have loaders; UNKNOWN, the only other value
		// setConnectOption accepts, ends in the exception below.
		if (connectOption == ConnectionInfo.DIRECT_CONNECT) {
			ml = getDirectConnectLoader(userConInfo);
		} else if (connectOption == ConnectionInfo.TRANSPORT_LAYER) {
			ml = getTLLoader(userConInfo);
		} else {
			// The message key is "loader_not_available"; the handler is bound to this class name,
			// so AccessResources stores it as
			// AbstractManagerLoaderFactory_text_loader_not_available.
			throw new ResourceUnavailableException(
					rbh.getText("loader_not_available"), null);
		}

		return ml;
	}

	/**
	 * Subclasses build the loader for each connection type; the ConnectionInfo passed in already
	 * has its library defaulted.
	 */
	protected abstract ManagerLoader getDirectConnectLoader(
			ConnectionInfo conInfo);

	protected abstract ManagerLoader getTLLoader(ConnectionInfo conInfo);

}
