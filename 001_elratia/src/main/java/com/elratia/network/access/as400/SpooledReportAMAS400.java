/*
 * Produces a spooled report on the IBM i system. It borrows a pooled connection and builds an SCS
 * report writer aimed at the output queue and report name held in the report info. The report info
 * then supplies a definition bound to that writer, which is run. Once borrowed, the connection is
 * released whether the run succeeds or fails.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractAS400Manager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.reporting.SCSReportWriter;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.reporting.AbstractReportDefinition;
import com.elratia.common.core.reporting.AbstractReportWriter;
import com.elratia.network.core.dm.SpooledReportAM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.ibm.as400.data.PcmlException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpooledReportAMAS400 extends AbstractAS400Manager implements SpooledReportAM {

	private static Logger logger = LogManager.getLogger(SpooledReportAMAS400.class);

	public SpooledReportAMAS400(String pool) throws PcmlException {
		super(pool);
		setName("NETWORK.SpooledReportAM");
	}

	public void runReport(AbstractReportInfo reportInfo) throws ResourceUnavailableException {

		// Borrowed outside the try, so a failure here propagates unchanged and no release is
		// attempted.
		WrappedAS400 as400 = super.borrowConnection();

		try {

			AbstractReportWriter arw = new SCSReportWriter(as400, reportInfo.getOutqLib(), reportInfo.getOutq(), reportInfo.getName(), 132);

			AbstractReportDefinition ard = reportInfo.getReportDef(arw);

			ard.run();
		} catch (Exception ex) {

			// Any failure while building or running the report is logged at error level and
			// rethrown as ResourceUnavailableException with the cause attached.
			String error = "Failed to generate spooled report.";
			logger.error(error, ex);
			throw new ResourceUnavailableException(error, ex);
		} finally {
			super.releaseConnection(as400);
		}

	}

}
