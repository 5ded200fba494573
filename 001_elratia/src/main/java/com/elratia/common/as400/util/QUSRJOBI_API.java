/*
 * Finds the job a connection runs in and that job's ASP group. runAPI builds the parameters
 * through QUSRJOBI_Parameters and calls the QUSRJOBI program on the wrapped connection. It reads
 * the job name, user and number from the returned bytes, then asks a jt400 Job for its ASP group,
 * which aspGroupOf reduces to one trimmed name or "". Any failure is logged at debug level and
 * rethrown as a RuntimeException.
 */
package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.as400.busobj.QUSRJOBI_Job;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.CharConverter;
import com.ibm.as400.access.Job;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Retrieves the current job of a connection through QUSRJOBI (format JOBI0400) and reads the job's
 * ASP group.
 */
public class QUSRJOBI_API {
	private static final Logger logger = LogManager.getLogger(QUSRJOBI_API.class);
	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(QUSRJOBI_API.class);

	private static final String PGM = "/QSYS.LIB/QUSRJOBI.PGM"; //$NON-NLS-1$

	private final WrappedAS400 as400;

	public QUSRJOBI_API(WrappedAS400 system) {
		if (system == null) {
			throw new NullPointerException(rbh.getText("the_system_is_null")); //$NON-NLS-1$
		}
		this.as400 = system;
	}

	public QUSRJOBI_Job runAPI() {
		try {
			ProgramParameter[] parms = new QUSRJOBI_Parameters(as400).getParms();
			ProgramCall pc;
			AS400 system;
			// The wrapper itself is passed on as the jt400 system object, cast through SecureAS400
			// when it is the secure wrapper.
			if (as400 instanceof WrappedAS400Secure) {
				system = (SecureAS400) as400;
			} else {
				system = (AS400) as400;
			}
			pc = new ProgramCall(system, PGM, parms);
			// The API must run in the same job as the connection's commands.
			pc.suggestThreadsafe();
			// run() returns false when the program ended with error messages. They become an
			// AS400Exception, which the catch below wraps.
			if (!pc.run()) {
				throw new AS400Exception(pc.getMessageList());
			}
			// The job name, user name and job number sit at offsets 8, 18 and 28, with lengths 10,
			// 10 and 6. The text is converted with the connection's CCSID and trimmed of its
			// padding.
			byte[] data = parms[0].getOutputData();
			CharConverter converter = new CharConverter(as400.getCcsid());
			QUSRJOBI_Job job = new QUSRJOBI_Job();
			job.setJobName(converter.byteArrayToString(data, 8, 10).trim());
			job.setUserName(converter.byteArrayToString(data, 18, 10).trim());
			job.setJobNumber(converter.byteArrayToString(data, 28, 6).trim());

			// A second call to the system: the three values just read identify the job for jt400's
			// attribute lookup.
			Job os400Job = new Job(system, job.getJobName(), job.getUserName(), job.getJobNumber());
			job.setAspGroup(aspGroupOf(os400Job.getValue(Job.ASP_GROUP)));
			return job;
		} catch (Exception ex) {
			logger.debug(rbh.getText("error_retriving_job_information"), ex); //$NON-NLS-1$
			throw new RuntimeException(rbh.getText("error_retriving_job_information"), ex); //$NON-NLS-1$
		}
	}

	/**
	 * The value arrives either as a String array or as a single value. An array yields its first
	 * entry trimmed, and an empty array or a null first entry yields "". A null yields "". A
	 * single value yields its trimmed text, except that *NONE in any case gives "": "*none " gives
	 * "", "GRP1 " gives "GRP1".
	 */
	private static String aspGroupOf(Object value) {
		if (value instanceof String[]) {
			String[] names = (String[]) value;
			return (names.length > 0 && names[0] != null) ? names[0].trim() : "";
		}
		if (value == null) {
			return "";
		}
		String name = value.toString().trim();
		return "*NONE".equalsIgnoreCase(name) ? "" : name;
	}
}
