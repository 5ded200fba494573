/*
 * Drives three IBM i programs in the product library through the PCML document held by the
 * superclass: one sets a packet's install date and time, one purges packet data and one deletes a
 * packet. Each operation follows the same path. It checks its arguments, borrows a pooled
 * connection, and then, while holding the lock on the shared pcml, sets the system, program path
 * and parameters and calls doCall. It releases the connection in a finally block. installNow only
 * builds today's date and hands off to changeInstallDateTime, and every call or borrow failure is
 * wrapped in ActionFailedException.
 */
package com.elratia.network.access.as400;

import com.elratia.common.as400.access.AbstractProgramCallManager;
import com.elratia.common.as400.access.WrappedAS400;
import com.elratia.common.as400.access.WrappedAS400Secure;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.network.core.dm.LegacyPacketDistributionAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LegacyPacketDistributionAMAS400 extends AbstractProgramCallManager implements LegacyPacketDistributionAM {

	private static Logger logger = LogManager.getLogger(LegacyPacketDistributionAMAS400.class);

	/**
	 * SimpleDateFormat is not thread-safe, so installNow formats with this shared instance only
	 * while holding its lock.
	 */
	private static final SimpleDateFormat YYMMDD = new SimpleDateFormat("yyMMdd");

	// Parameter 1: parameter list to use from the pcml file.
	private static final String PCML_FILE = "com.elratia.network.access.as400.LegacyPacketDistributionAMAS400";
	// Parameter 2: name and type to use in pcml
	private static final String PROGRAM_NAME = "RBN2300";
	private static final String PURGE_PROGRAM = "RBN5030";
	private static final String DELETE_PROGRAM = "RBN5300";

	/**
	 * Ten characters: "13" followed by eight spaces, passed as the ##SEL value only by
	 * deleteLegacyPacket.
	 */
	private static final String SEL_DELETE = "13" + "        ";

	/**
	 * Constructor to set the necessary information
	 */
	public LegacyPacketDistributionAMAS400(String pool, String networkLibrary) throws PcmlException {
		super(LegacyPacketDistributionAMAS400.PCML_FILE, pool, networkLibrary);
		// Produces the name "NETWORK.LegacyPacketDistributionAM".
		this.setName("NETWORK." + LegacyPacketDistributionAM.class.getSimpleName());
	}

	@Override
	public void changeInstallDateTime(String packet, String toSystem, String date, String time, String user)
			throws ActionFailedException {
		// These checks throw NullPointerException before any connection is borrowed, so a null
		// argument never reaches the pool.
		checkForNull("Packet Number", packet);
		checkForNull("To System", toSystem);
		checkForNull("Install Date", date);
		checkForNull("Install Time", time);
		checkForNull("User", user);
		if (logger.isDebugEnabled()) {
			logger.debug("LegacyPacketDistributionAMAS400.changeInstallDateTime : packet is " + packet);
			logger.debug("                                                        toSystem is " + toSystem);
			logger.debug("                                                        date is " + date);
			logger.debug("                                                        time is " + time);
			logger.debug("                                                        user is " + user);
		}

		// Borrow a connection from the pool
		WrappedAS400 as400 = null;
		// Borrowing happens outside the call's try/finally, so a failed borrow never leads to
		// releaseConnection on a null connection.
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to change install date/time", ex);
		}

		// Use a pcml to call the program
		try {
			// The pcml instance is shared by every method and thread of this object. Setting the
			// system, path and values and making the call under one lock stops another thread from
			// overwriting parameters between setValue and doCall.
			synchronized (pcml) {
				// Set the AS400
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				// With productLibrary "LIB" this gives "/QSYS.lib/LIB.lib/RBN2300.pgm".
				pcml.setPath(LegacyPacketDistributionAMAS400.PROGRAM_NAME, "/QSYS.lib/" + productLibrary + ".lib/"
						+ LegacyPacketDistributionAMAS400.PROGRAM_NAME + ".pgm");

				pcml.setValue(LegacyPacketDistributionAMAS400.PROGRAM_NAME + ".P1PK#", packet);
				pcml.setValue(LegacyPacketDistributionAMAS400.PROGRAM_NAME + ".P1TOSY", toSystem);
				pcml.setValue(LegacyPacketDistributionAMAS400.PROGRAM_NAME + ".P1YMD", date);
				pcml.setValue(LegacyPacketDistributionAMAS400.PROGRAM_NAME + ".P1TIME", time);
				pcml.setValue(LegacyPacketDistributionAMAS400.PROGRAM_NAME + ".P1USER", user);

				doCall(LegacyPacketDistributionAMAS400.PROGRAM_NAME);
			}
		} catch (Exception ex) {
			// Failures from the PCML setup or the call are wrapped here. The finally block still
			// returns the connection on both success and failure.
			throw new ActionFailedException("Unable to change install date/time", ex);
		} finally {
			releaseConnection(as400);
		}

	}

	@Override
	public void installNow(String packet, String toSystem, String user) throws ActionFailedException {
		// The current time is formatted as yyMMdd, so the date passed on is six digits: two each
		// for year, month and day, in the JVM's default time zone.
		Timestamp now = new Timestamp(0);
		now.setTime(System.currentTimeMillis());
		String date;
		synchronized (YYMMDD) {
			date = YYMMDD.format(now);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("LegacyPacketDistributionAMAS400.installNow : packet is " + packet);
			logger.debug("                                             toSystem is " + toSystem);
			logger.debug("                                             user is " + user);
			logger.debug("                                             date is " + date);
			logger.debug("==> Forwarding request to changeInstallDateTime()");
		}

		// The time passed is the fixed string "9999". The null checks on packet, toSystem and user
		// happen inside changeInstallDateTime after this date is computed.
		this.changeInstallDateTime(packet, toSystem, date, "9999", user);
	}

	/**
	 *
	 * @param packet Packet Number
	 * @param product Product Code
	 */
	@Override
	public void purgeLegacyPacket(String packet, String product) throws ActionFailedException {
		// Same flow as changeInstallDateTime, but it calls RBN5030 with only the product and
		// packet set.
		checkForNull("Packet Number", packet);
		checkForNull("Product", product);
		if (logger.isDebugEnabled()) {
			logger.debug(">> In purgeLegacyPacket for packet " + packet + " product " + product);
		}

		// Borrow a connection from the pool
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to purge legacy packet data", ex);
		}

		// Use a pcml to call the program
		try {
			synchronized (pcml) {
				// Set the AS400
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				pcml.setPath(LegacyPacketDistributionAMAS400.PURGE_PROGRAM, "/QSYS.lib/" + productLibrary + ".lib/"
						+ LegacyPacketDistributionAMAS400.PURGE_PROGRAM + ".pgm");

				// Both values go into fields of the RBNTFR structure in the PCML, not into
				// top-level parameters.
				pcml.setValue(LegacyPacketDistributionAMAS400.PURGE_PROGRAM + ".RBNTFR.##PRNM", product);
				pcml.setValue(LegacyPacketDistributionAMAS400.PURGE_PROGRAM + ".RBNTFR.##PK#", packet);

				if (logger.isDebugEnabled()) {
					logger.debug(">> In purgeLegacyPacket calling RBN5030");
				}

				doCall(LegacyPacketDistributionAMAS400.PURGE_PROGRAM);
			}
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to purge legacy packet data", ex);
		} finally {
			releaseConnection(as400);
		}
	}

	/**
	 *
	 * @param packet Packet Number
	 * @param product Product Code
	 */
	@Override
	public void deleteLegacyPacket(String packet, String product) throws ActionFailedException {
		checkForNull("Packet Number", packet);
		checkForNull("Product", product);
		if (logger.isDebugEnabled()) {
			logger.debug(">> In deleteLegacyPacket for packet " + packet + " product " + product);
		}

		// Borrow a connection from the pool
		WrappedAS400 as400 = null;
		try {
			as400 = borrowConnection();
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to delete legacy packet", ex);
		}

		// Use a pcml to call the program
		try {
			synchronized (pcml) {
				// Set the AS400
				if (as400 instanceof WrappedAS400Secure) {
					pcml.setSystem((SecureAS400) as400);
				} else {
					pcml.setSystem((AS400) as400);
				}

				pcml.setPath(LegacyPacketDistributionAMAS400.DELETE_PROGRAM, "/QSYS.lib/" + productLibrary + ".lib/"
						+ LegacyPacketDistributionAMAS400.DELETE_PROGRAM + ".pgm");

				// Unlike the purge, the delete also fills the ##SEL field with SEL_DELETE
				// alongside the product and packet.
				pcml.setValue(LegacyPacketDistributionAMAS400.DELETE_PROGRAM + ".RBNTFR.##SEL",
						LegacyPacketDistributionAMAS400.SEL_DELETE);
				pcml.setValue(LegacyPacketDistributionAMAS400.DELETE_PROGRAM + ".RBNTFR.##PRNM", product);
				pcml.setValue(LegacyPacketDistributionAMAS400.DELETE_PROGRAM + ".RBNTFR.##PK#", packet);

				if (logger.isDebugEnabled()) {
					logger.debug(">> In deleteLegacyPacket calling RBN5300");
				}

				doCall(LegacyPacketDistributionAMAS400.DELETE_PROGRAM);
			}
		} catch (Exception ex) {
			throw new ActionFailedException("Unable to delete legacy packet", ex);
		} finally {
			releaseConnection(as400);
		}
	}

	/**
	 * Verifies that the parameters are not a null object.
	 *
	 * @param fieldName The name of the field to associate with this object
	 * @param fieldValue The Object to verify
	 *
	 * @throws NullPointerException if either of the parameters are null
	 */
	private void checkForNull(String fieldName, Object fieldValue) {
		// fieldName is checked first because the message for a null fieldValue is built from it.
		if (fieldName == null) {
			throw new NullPointerException("fieldName cannot be null.");
		} else if (fieldValue == null) {
			throw new NullPointerException(fieldName + " cannot be null.");
		}
	}
}
