package com.elratia.common.tl;

import java.util.ListResourceBundle;

/**
 * English texts of the transport layer. Each key is the class name, then _text_ or _msg_, then the
 * short key that class passes to its ResourceBundleHandler. Placeholders such as {0} are filled with
 * MessageFormat by the caller.
 */
public class TlResources extends ListResourceBundle {

	/**
	 * Declared String[][], so storing anything other than a String throws ArrayStoreException. For
	 * MessageFormat a single quote starts quoted text, so an apostrophe is written '', as in the
	 * fileNotFound entry.
	 */
	private final static Object[][] contents = new String[][] {
			{ "HeavyweightPeer_text_loggingConfigured", "Logging is configured." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "HeavyweightPeer_text_noTLModule", //$NON-NLS-1$
					"The transport module could not be loaded. The peer cannot be started." }, //$NON-NLS-1$
			{ "HeavyweightPeer_msg_badModule", "Unable to load the module for product {0} (library {1})." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "HeavyweightPeer_msg_moduleFileMissing", "No module jar was found for product {0}." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "HeavyweightPeer_msg_fileNotFound", "The module jar for product {0} can''t be read: {1}" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "HeavyweightPeer_msg_szFailed", "Unable to deserialize a payload of type {0}." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "HeavyweightPeer_msg_noModuleForPayload", "No module of this peer can handle a {0}." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "HeavyweightPeer_msg_moduleStartupFailed", "The module {0} failed to start." }, //$NON-NLS-1$ //$NON-NLS-2$
	};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
