package com.elratia.common.as400.busobj;

import java.util.ListResourceBundle;

/**
 * English message texts for this package. Each key is the class name, an underscore, then the
 * short key that class passes to its ResourceBundleHandler.
 */
public class BusobjResources extends ListResourceBundle {

	/**
	 * MessageFormat fills {0} and {1}. Keys must match the class-name prefix and short key that
	 * the classes pass.
	 */
	private final static Object[][] contents = new String[][] {
			{ "OS400QualifiedObjectName_msg_only_one_char", "Only one {0} is allowed in a qualified name: {1}" }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400QualifiedObjectName_msg_bad_object", "A qualified name cannot be made from a {0}." }, //$NON-NLS-1$ //$NON-NLS-2$
			{ "OS400QualifiedObjectName_text_library", "library" } }; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	protected Object[][] getContents() {
		return contents;
	}
}
