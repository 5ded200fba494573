/*
 * Looks up, by program calls through an IBM Toolbox PCML document, the library an application code
 * maps to on an IBM i system. Each instance method borrows a pooled connection, locks the shared
 * inherited pcml document for the duration of the call, hands the work to a static helper or runs
 * it inline, and releases the connection in a finally block. The static helpers can also run on a
 * caller's own connection and document, or build a fresh document when none is given. A blank
 * library comes back as null or is left out.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.ILibraryManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.ValidationHelper;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;
import com.ibm.as400.data.ProgramCallDocument;

import java.util.Properties;

public class LibraryManager extends AbstractProgramCallManager implements ILibraryManager {
	public static final String DEFAULT_LIBRARY = "*DEFAULT";

	private static final String PCML_RESOURCE = "com.elratia.common.as400.access.common";

	public LibraryManager(String nameOfPool) throws PcmlException {
		super(PCML_RESOURCE, nameOfPool);
		// The pool name is part of the manager name, so managers built for different pools get
		// distinct names.
		setName("COMMON.AS400LibraryManager." + nameOfPool);
	}

	/**
	 * This method returns the library name for the specified application.
	 * @param app The application for which to return the library.
	 * @return The library name for the specified application.
	 */
	@Override
	public String getLibraryName(String app) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		String libraryName = null;

		try {
			as400 = borrowConnection();
			// The pcml document is shared by every caller of this instance, so setting its values
			// and making the call must not interleave with another thread.
			synchronized (pcml) {
				libraryName = getLibraryName(as400, pcml, app);
			}
		} finally {
			// borrowConnection can throw before as400 is assigned, and then there is nothing to
			// release.
			if (as400 != null)
				releaseConnection(as400);
		}

		return libraryName;
	}


	public static String getLibraryName(WrappedAS400 as400, ProgramCallDocument pcml, String app) throws ResourceUnavailableException {
		// Checked first, because the casts and setSystem below need a live connection.
		ValidationHelper.checkForNull("AS400 connection", as400);

		String libraryName = null;

		ProgramCallDocument localPCML = pcml;
		// With no document passed in, one is built for this call alone, so no other caller shares
		// its values.
		if (localPCML == null) {
			try {
				if (as400 instanceof WrappedAS400Secure)
					localPCML = new ProgramCallDocument((SecureAS400)as400, PCML_RESOURCE);
				else
					localPCML = new ProgramCallDocument((AS400)as400, PCML_RESOURCE);
			} catch (PcmlException ex) {
				throw new ResourceUnavailableException("Unable to load the PCML resource.");
			}
		}

		try {
			if (as400 instanceof WrappedAS400Secure)
				localPCML.setSystem((SecureAS400) as400);
			else
				localPCML.setSystem((AS400) as400);

			// The code is upper-cased before it is sent; a null app throws NullPointerException
			// here.
			localPCML.setValue("rsl038.App", app.toUpperCase());
			localPCML.setValue("rsl038.Command", "G");

			Object obj = doCallAndReturn(localPCML, "rsl038", "Library");
			if (obj != null) {
				libraryName = obj.toString();
			}
		} catch (PcmlException ex) {
			throw new ResourceUnavailableException("Program call to RSL038 failed.", ex);
		}

		// Trailing padding is removed, so "ABC   " becomes "ABC", and an all-blank result becomes
		// null rather than "".
		if (libraryName != null) {
			libraryName = libraryName.trim();
			if (libraryName.length() == 0) {
				libraryName = null;
			}
		}

		return libraryName;
	}


	public static String getRegisteredLibraryName(WrappedAS400 as400, ProgramCallDocument pcml, String app, String aspGrp) throws ResourceUnavailableException {
		ValidationHelper.checkForNull("AS400 connection", as400);

		String libraryName = null;

		ProgramCallDocument localPCML = pcml;
		if (localPCML == null) {
			try {
				if (as400 instanceof WrappedAS400Secure)
					localPCML = new ProgramCallDocument((SecureAS400)as400, PCML_RESOURCE);
				else
					localPCML = new ProgramCallDocument((AS400)as400, PCML_RESOURCE);
			} catch (PcmlException ex) {
				throw new ResourceUnavailableException("Unable to load the PCML resource.");
			}
		}

		try {
			if (as400 instanceof WrappedAS400Secure)
				localPCML.setSystem((SecureAS400) as400);
			else
				localPCML.setSystem((AS400) as400);

			localPCML.setValue("rsl0381.App", app.toUpperCase());
			// Both inputs are upper-cased; a null app or aspGrp throws NullPointerException.
			localPCML.setValue("rsl0381.AspGrp", aspGrp.toUpperCase());

			Object obj = doCallAndReturn(localPCML, "rsl0381", "Library");
			if (obj != null) {
				libraryName = obj.toString();
			}
		} catch (PcmlException ex) {
			throw new ResourceUnavailableException("Program call to RSL0381 failed", ex);
		}

		if (libraryName != null) {
			libraryName = libraryName.trim();
			if (libraryName.length() == 0) {
				libraryName = null;
			}
		}

		return libraryName;
	}



	@Override
	public Properties listProductLibraries() throws ResourceUnavailableException {
		String[] array = InstalledProduct.getProductCodes();
		WrappedAS400 as400 = null;
		String libraryName = null;
		Properties props = new Properties();

		try {
			as400 = borrowConnection();
			synchronized (pcml) {
				if (as400 instanceof WrappedAS400Secure)
					pcml.setSystem((SecureAS400) as400);
				else
					pcml.setSystem((AS400) as400);

				// Command is the same for every product, so it is set once; only App changes on
				// each pass.
				pcml.setValue("rsl038.Command", "G");

				for (int i = 0; i < array.length; i++) {
					String key = array[i].toUpperCase();
					pcml.setValue("rsl038.App", key);

					// The two-argument form works on the pcml field, which is set up above.
					Object obj = doCallAndReturn("rsl038", "Library");
					if (obj != null) {
						libraryName = obj.toString().trim();
						// Blank libraries are skipped, so props holds only codes that map to a
						// library; a PcmlException on any product ends the whole listing with no
						// partial result.
						if (libraryName.length() > 0)
							props.setProperty(key, libraryName);
					}
				}
			}
		} catch (PcmlException ex) {
			throw new ResourceUnavailableException("Program call to RSL038 failed", ex);
		} finally {
			if (as400 != null)
				releaseConnection(as400);
		}

		return props;
	}


	@Override
	public String getRegisteredLibraryName(String app, String aspGrp) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		String libraryName = null;

		try {
			as400 = borrowConnection();
			synchronized (pcml) {
				// The shared pcml is passed in, so the helper reuses it instead of building a new
				// document, and the lock covers its whole use.
				libraryName = getRegisteredLibraryName(as400, pcml, app, aspGrp);
			}
		} finally {
			if (as400 != null)
				releaseConnection(as400);
		}

		return libraryName;
	}

}
