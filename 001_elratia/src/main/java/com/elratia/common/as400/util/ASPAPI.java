/*
 * Lists auxiliary storage pools on an IBM i. getAspList opens a list through QYASPOL with
 * parameters built by ASPListParameters, fetches every record in one QGYGTLE call, decodes each
 * fixed-length record into an ASP and closes the list in a finally block. getAsp uses the same
 * call for one pool number. Every program call goes through run, which picks the secure or plain
 * ProgramCall constructor from the connection's type. getASPGroup is static and asks the routed
 * OS400SupportDM instead.
 */
package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.ASPListFilter;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectDescription;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.BinaryConverter;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Lists auxiliary storage pools through the open list API QYASPOL (format YASP0200), reading the
 * list with QGYGTLE and closing it with QGYCLST.
 */
public class ASPAPI {
	private static final Logger logger = LogManager.getLogger(ASPAPI.class);
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ASPAPI.class);

	private static final String PGM = "/QSYS.LIB/QGY.LIB/QYASPOL.PGM"; //$NON-NLS-1$
	private static final String READ_LIST_PGM = "/QSYS.LIB/QGY.LIB/QGYGTLE.PGM"; //$NON-NLS-1$
	private static final String CLOSE_PGM = "/QSYS.LIB/QGY.LIB/QGYCLST.PGM"; //$NON-NLS-1$
	/**
	 * One shared converter for four-byte binary values, used to encode lengths, counts and the
	 * error-code field.
	 */
	private static final AS400Bin4 bin4_ = new AS400Bin4();

	/**
	 * The connection every program call runs on; run casts it to SecureAS400 or AS400.
	 */
	private final WrappedAS400 as400;

	public ASPAPI(WrappedAS400 system) {
		if (system == null) {
			throw new NullPointerException(rbh.getText("the_system_is_null")); //$NON-NLS-1$
		}
		this.as400 = system;
	}

	/**
	 * Returns the ASP device of a library as the host's OS400SupportDM describes it; blank for a
	 * library in the system ASP.
	 */
	public static String getASPGroup(String library, UserIdentity identity, BasicIdentifier routingID) {
		OS400Object lib = new OS400Object();
		lib.setLibrary("QSYS");
		lib.setObject(library);
		lib.setType("*LIB");
		// The library is described as an object of type *LIB in QSYS, which is how library objects
		// are named on the system.
		OS400ObjectDescription description = AS400MRHelper.getOS400SupportDM(routingID).getOS400ObjectInfo(identity, lib);
		return (description == null) ? null : description.getAspDevice();
	}

	/**
	 * Returns the ASP with the given number, or null when there is none.
	 */
	public ASP getAsp(int aspNumber) {
		ASP[] list = getAspList(aspNumber);
		return (list.length > 0) ? list[0] : null;
	}

	/**
	 * Returns the ASPs that the ASP-number filter value selects (-1 all ASPs).
	 */
	public ASP[] getAspList(int key) {
		ASPListFilter filter = new ASPListFilter();
		filter.setAspNumber(key);
		// An invalid key fails here with IllegalArgumentException before any program runs on the
		// server.
		if (!filter.isValid()) {
			throw new IllegalArgumentException(rbh.getText("system_asp_list_filter_is_not_valid")); //$NON-NLS-1$
		}
		ProgramParameter[] parms = new ASPListParameters(as400).getParms(filter, ASPListParameters.ASP_INFO);
		ListInformation oli = null;
		try {
			run(PGM, parms);
			oli = new ListInformation();
			// The open call returns list information in the third parameter and the first records
			// in the first. ListInformation keeps the request handle that readList and closeList
			// need.
			oli.setList(as400, parms[2].getOutputData(), parms[0].getOutputData());
			List<ASP> result = new ArrayList<ASP>();
			if (oli.getTotalRecords() > 0) {
				// All records are read again in one call starting at record 1, so the receiver is
				// sized to the total count times the record length.
				ListInformation all = readList(oli, oli.getTotalRecords());
				CharConverter converter = new CharConverter(as400.getCcsid());
				int len = all.getRecordLength();
				byte[] records = all.getListData();
				for (int i = 0; i < all.getRecordsReturned(); i++) {
					// Records lie back to back: with a record length of 60, record i = 2 starts at
					// byte 120.
					result.add(toAsp(records, i * len, converter));
				}
			}
			return result.toArray(new ASP[result.size()]);
		} catch (Exception ex) {
			logger.debug(rbh.getText("asp_list_failed"), ex); //$NON-NLS-1$
			throw new RuntimeException(rbh.getText("asp_list_failed"), ex); //$NON-NLS-1$
		} finally {
			// oli is set only after the open call succeeded, so a list that was never opened is
			// not closed.
			if (oli != null) {
				closeList(oli);
			}
		}
	}

	/**
	 * YASP0200: ASP number (0), resource name (4), device description (14), version (24), usage
	 * (28), status (32), database name (36), primary ASP resource name (54).
	 */
	private ASP toAsp(byte[] data, int offset, CharConverter converter) {
		ASP asp = new ASP();
		asp.setAspDevice(converter.byteArrayToString(data, offset + 14, 10).trim());
		asp.setAspUsage(BinaryConverter.byteArrayToInt(data, offset + 28));
		asp.setAspStatus(BinaryConverter.byteArrayToInt(data, offset + 32));
		asp.setAspGroup(converter.byteArrayToString(data, offset + 14, 10).trim());
		return asp;
	}

	private ListInformation readList(ListInformation oli, int numRecs) throws Exception {
		int len = numRecs * oli.getRecordLength();
		ProgramParameter[] parms = new ProgramParameter[7];
		parms[0] = new ProgramParameter(len);
		parms[1] = new ProgramParameter(bin4_.toBytes(len));
		parms[2] = new ProgramParameter(oli.getRequestHandle());
		parms[3] = new ProgramParameter(80);
		parms[4] = new ProgramParameter(bin4_.toBytes(numRecs));
		parms[5] = new ProgramParameter(bin4_.toBytes(1));
		// With zero bytes provided in the error code, the API reports errors as escape messages,
		// which run turns into an AS400Exception.
		parms[6] = new ProgramParameter(bin4_.toBytes(0));
		run(READ_LIST_PGM, parms);
		ListInformation list = new ListInformation();
		list.setList(as400, parms[3].getOutputData(), parms[0].getOutputData());
		return list;
	}

	private void closeList(ListInformation list) {
		ProgramParameter[] parms = new ProgramParameter[2];
		parms[0] = new ProgramParameter(list.getRequestHandle());
		parms[1] = new ProgramParameter(bin4_.toBytes(0));
		try {
			// Close errors are only logged, so they cannot replace the result or the exception
			// already leaving getAspList.
			run(CLOSE_PGM, parms);
		} catch (Exception ex) {
			logger.debug(rbh.getText("error_closing_object_list"), ex); //$NON-NLS-1$
		}
	}

	private void run(String program, ProgramParameter[] parms) throws Exception {
		ProgramCall pc;
		if (as400 instanceof WrappedAS400Secure) {
			pc = new ProgramCall((SecureAS400) as400, program, parms);
		} else {
			pc = new ProgramCall((AS400) as400, program, parms);
		}
		if (!pc.run()) {
			throw new AS400Exception(pc.getMessageList());
		}
	}
}
