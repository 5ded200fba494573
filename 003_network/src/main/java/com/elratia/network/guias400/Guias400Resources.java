package com.elratia.network.guias400;

import java.util.ListResourceBundle;

/**
 * 	Resources for the com.elratia.network.guias400 package
 */

public class Guias400Resources extends ListResourceBundle
{
	/**
	 * The key is the class name, then "_text_", then the message key used there.
	 */
	private static final Object[][] contents = new String[][] {
		{"HostControlAMAS400Impl_text_the_library_manager_could_not_be_loaded", "The Library Manager could not be loaded."}
	};

	/** Return the contents of this ListResourceBundle. */
	protected Object[][] getContents()
	{
		return contents;
	}
}
