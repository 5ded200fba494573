/*
 * Provides static entry points that open the library finder dialog for the system given by
 * routingID, building a fresh LibraryFinderControl on each call. The default control starts at the
 * current ASP group with system ASP included and uses the library filter *ALL. The three-argument
 * form starts at an ASP group chosen by the caller.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.core.busobj.BasicIdentifier;

import java.awt.Window;

public class LibraryFinder
{
	private LibraryFinder()
	{
		// do not init
	}

	public static OS400Object findLibrary(Window parent, BasicIdentifier routingID)
	{
		LibraryFinderControl lfc = getLibraryFinderControl();
		return LibraryFinderDialog.findLibrary(parent, routingID, lfc);
	}

	public static OS400Object[] findLibraries(Window parent, BasicIdentifier routingID)
	{
		LibraryFinderControl lfc = getLibraryFinderControl();
		return LibraryFinderDialog.findLibraries(parent, routingID, lfc);
	}
	
	private static LibraryFinderControl getLibraryFinderControl()
	{
		LibraryFinderControl fc = new LibraryFinderControl();
		fc.setInitialASPGroup(LibraryFinderControl.ASP_GROUP_CURRENT, true);
		fc.setInitialLibFilter("*ALL");
		return fc;
	}

	/**
	 * The ASP group passes through setInitialASPGroup, so a special value other than *, *SYSBAS or
	 * *ALLAVL throws before any dialog opens.
	 */
	public static OS400Object findLibrary(Window parent, BasicIdentifier routingID, String asp)
	{
		LibraryFinderControl fc = new LibraryFinderControl();
		fc.setInitialASPGroup(asp, true);
		fc.setInitialLibFilter("*ALL");
		return LibraryFinderDialog.findLibrary(parent, routingID, fc);
	}

}
