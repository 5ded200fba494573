/*
 * Builds the six positional ProgramParameter entries for a QUSRJOBI call about the current job in
 * format JOBI0400. The constructor keeps the system and its CCSID. getParms puts a 1024-byte
 * output receiver and its length first, then the format, the qualified job name, the internal job
 * ID and the error parameter. Each text field is converted by AS400Text in that CCSID and blank
 * padded.
 */
package com.elratia.common.as400.util;

import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.SecureAS400;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class QUSRJOBI_Parameters {

	private static final Logger logger = LogManager.getLogger(QUSRJOBI_Parameters.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(QUSRJOBI_Parameters.class);
	private static final AS400Bin4 bin4_ = new AS400Bin4();

	private WrappedAS400 as400;
	private final int ccsid;

	public QUSRJOBI_Parameters(WrappedAS400 system) {

		if (system == null) {
			throw new NullPointerException(rbh.getText("the_system_is_null")); //$NON-NLS-1$
		}
		as400 = system;
		ccsid = as400.getCcsid();

	}

	public ProgramParameter[] getParms() {
		
		AS400Text text10 = null;
		if (as400 instanceof WrappedAS400Secure)
			text10 = new AS400Text(10, ccsid, (SecureAS400)as400);
		else
			text10 = new AS400Text(10, ccsid, (AS400)as400);
		
		// The receiver size is used twice, as the output buffer length and as the 4-byte value in
		// parms[1], so change both through len.
		int len = 1024;  // Receiver variable length
		ProgramParameter[] parms = new ProgramParameter[6];
		parms[0] = new ProgramParameter(len);
		parms[1] = new ProgramParameter(bin4_.toBytes(len));
		parms[2] = this.getFormatParm("JOBI0400");
		parms[3] = this.getCurrentJobParm();
		// An empty ID is converted to 16 blank bytes.
		parms[4] = this.getInternalJobIDParm("");
		parms[5] = this.getErrorParm();
		
		return parms;
	}
	
	private ProgramParameter getFormatParm(String format) {
		// The checks run on a trimmed, upper-case copy. " JOBI0400 " passes, while "JOB0400" fails
		// the length test and "ABCD0400" fails the prefix test, each with
		// IllegalArgumentException. A null format throws NullPointerException on trim.
		String fmt = format.trim().toUpperCase();

		if (fmt.length() != 8) {
			throw new IllegalArgumentException(rbh.getText("invalid_format_parameter_for") + fmt); //$NON-NLS-1$
		}

		if (!fmt.startsWith("JOBI")) { //$NON-NLS-1$
			throw new IllegalArgumentException(rbh.getText("invalid_format_parameter_prefix_for") +  fmt); //$NON-NLS-1$
		}

		AS400Text text8 = null;
		if (as400 instanceof WrappedAS400Secure)
			text8 = new AS400Text(8, ccsid, (SecureAS400)as400);
		else
			text8 = new AS400Text(8, ccsid, (AS400)as400);

		byte[] type = new byte[8];
		text8.toBytes(format, type , 0);
		return new ProgramParameter(type);
	}


// Input: qualified job name, "*" for the current job
	private ProgramParameter getCurrentJobParm() {
		
		AS400Text text26 = null;
		if (as400 instanceof WrappedAS400Secure)
			text26 = new AS400Text(26, ccsid, (SecureAS400)as400);
		else
			text26 = new AS400Text(26, ccsid, (AS400)as400);
		
		byte[] job = new byte[26];
		// The 26-byte field holds "*" followed by 25 blanks.
		text26.toBytes("*", job, 0);
		return new ProgramParameter(job);
	}
	
// Input: internal job identifier
	private ProgramParameter getInternalJobIDParm(String jobID) {
		
		AS400Text text16 = null;
		if (as400 instanceof WrappedAS400Secure)
			text16 = new AS400Text(16, ccsid, (SecureAS400)as400);
		else
			text16 = new AS400Text(16, ccsid, (AS400)as400);
		
		byte[] job = new byte[16];
		text16.toBytes(jobID, job, 0);
		return new ProgramParameter(job);
	}
	private ProgramParameter getErrorParm() {
		
		// A single 4-byte zero.
		return new ProgramParameter(bin4_.toBytes(0));
	
	}
	
}
