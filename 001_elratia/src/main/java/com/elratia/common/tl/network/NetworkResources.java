package com.elratia.common.tl.network;

import java.util.ListResourceBundle;

/**
 * Texts of this package. RuntimeNodeProxy uses only standard messages, which the parent bundles hold.
 */
public class NetworkResources extends ListResourceBundle {

	/**
	 * Empty, so every key lookup falls through to the parent bundle chain.
	 */
	private final static Object[][] contents = new String[][] {};

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
