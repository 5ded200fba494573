package com.elratia.common.as400.access;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.util.RelMod;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.ObjectDoesNotExistException;
import com.ibm.as400.access.QSYSObjectPathName;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads release/modification levels ("RnnMnn") from character data areas of a product library.
 * The library's release data area holds the product level; its interface data area holds the level
 * of the interface the programs offer.
 */
public class RelModDMAS400 extends AbstractAS400Manager implements RelModDM {
	private static final Logger logger = LogManager.getLogger(RelModDMAS400.class);

	private final String library;
	private final String interfaceDataArea;

	/**
	 * @param library the product library that holds the data areas
	 * @param poolName the AS400 connection pool
	 * @param relModDataArea the data area with the product's release level (not read here)
	 * @param interfaceDataArea the data area with the interface level
	 * @param managerName the name the manager is registered under
	 */
	public RelModDMAS400(String library, String poolName, String relModDataArea, String interfaceDataArea,
			String managerName) {
		super(poolName);
		this.library = library;
		this.interfaceDataArea = interfaceDataArea;
		setName(managerName);
	}

	@Override
	public RelMod retrieveInterfaceVersion() throws NoDataException, ResourceUnavailableException {
		// Uses the library and interface data area given at construction.
		return retrieveVersion(library, interfaceDataArea);
	}

	@Override
	public RelMod retrieveVersion(String libraryName, String dataAreaName) throws NoDataException,
			ResourceUnavailableException {
		WrappedAS400 as400 = null;
		String text;
		try {
			// Borrowed without an identity, so the read runs under the pool's own profile.
			as400 = borrowConnection();
			// Builds the QSYS path of the object, e.g. /QSYS.LIB/LIB.LIB/AREA.DTAARA for library
			// LIB and data area AREA.
			String path = QSYSObjectPathName.toPath(libraryName, dataAreaName, "DTAARA");
			CharacterDataArea dataArea;
			if (as400 instanceof WrappedAS400Secure) {
				dataArea = new CharacterDataArea((SecureAS400) as400, path);
			} else {
				dataArea = new CharacterDataArea((AS400) as400, path);
			}
			text = dataArea.read();
		} catch (ObjectDoesNotExistException ex) {
			throw new NoDataException("The data area " + libraryName + "/" + dataAreaName + " does not exist.", ex);
		} catch (ResourceUnavailableException ex) {
			throw ex;
		} catch (Exception ex) {
			String errorText = "Error reading the data area " + libraryName + "/" + dataAreaName;
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		} finally {
			if (as400 != null) {
				releaseConnection(as400);
			}
		}
		// Checked after the connection is released, so parsing never holds a pooled connection.
		if (text == null || text.trim().length() == 0) {
			throw new NoDataException("The data area " + libraryName + "/" + dataAreaName + " is blank.");
		}
		try {
			// A value that is not a release level gives NoDataException, as a missing or blank
			// area does, so callers handle all three the same way.
			return RelMod.parse(text.trim());
		} catch (IllegalArgumentException ex) {
			throw new NoDataException("The data area " + libraryName + "/" + dataAreaName + " holds no release level: "
					+ text.trim(), ex);
		}
	}
}
