/*
 * Probes the host servers of an OS/400 system by opening TCP connections. The sign-on port is
 * tried first and resolves the host name; then the database, file, network print and remote
 * command ports are tried in that order on the returned address. Plain ports are 8471–8476 and
 * secure ports are 9471–9476, and a failed plain sign-on switches all later tests to the secure
 * set. The first refused port ends the check with a ResourceUnavailableException that carries
 * localized recovery hints.
 */
package com.elratia.common.as400.util;

import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.NetworkUtils;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.IOException;
import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class checks the status of ports on an OS 400 system.
 *
 */

public class OS400HostServers {

	private static Logger logger = LogManager.getLogger(OS400HostServers.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400HostServers.class.getName());

	/**
	 * Both hint lists are filled once at class load and shared by every exception thrown here; the
	 * secure list repeats the four plain messages with recover5 inserted second, giving five
	 * entries.
	 */
	private static String[] recoveryOptions = new String[4];
	private static String[] recoveryOptionsSecure;

	static {
		recoveryOptions[0] = rbh.getMsg("recover1");
		recoveryOptions[1] = rbh.getMsg("recover2");
		recoveryOptions[2] = rbh.getMsg("recover3");
		recoveryOptions[3] = rbh.getMsg("recover4");

		recoveryOptionsSecure = new String[5];
		recoveryOptionsSecure[0] = rbh.getMsg("recover1");
		recoveryOptionsSecure[1] = rbh.getMsg("recover5");
		recoveryOptionsSecure[2] = rbh.getMsg("recover2");
		recoveryOptionsSecure[3] = rbh.getMsg("recover3");
		recoveryOptionsSecure[4] = rbh.getMsg("recover4");
	}

	/**
	 * Constructor for the OS400HostServers object
	 */

	private OS400HostServers() {
	}

	/**
	 * Starts on the plain ports; the secure set is still used if the plain sign-on port fails.
	 */
	public static InetAddress checkDCHostServers(String hostname) throws ResourceUnavailableException {
		return checkDCHostServersSecure(hostname, false);
	}

	public static InetAddress checkDCHostServersSecure(String hostname, boolean useSecure) throws ResourceUnavailableException {
		InetAddress inetAddr = null;

		// Any exception here is only traced, which leaves inetAddr null so the check below
		// retries; only the second attempt's ResourceUnavailableException reaches the caller.
		try {
			//checks the sign-on server first; on failure retries it over the secure port
			inetAddr = checkDCSignonServer(hostname,useSecure);
		} catch (Exception ex) {
			logger.trace("SH: exception from checkDCSignonServer in checkDCHostServersSecure()");
		}
		if (inetAddr == null ){
			// Setting useSecure here also moves every later port test to the 94xx range. Example:
			// with useSecure false and 8476 refused, the retry probes 9476, and if that answers,
			// 9471, 9473, 9474 and 9475 follow.
			useSecure = true;
			inetAddr = checkDCSignonServer(hostname,useSecure);
		}

		// Reached only if a sign-on probe returned no address without throwing.
		if (inetAddr == null )
			return null;


		// Each block below stops at the first refused port, so later servers are not tested and
		// the message names only that one server.
		try {
			if (useSecure){
				logger.debug("Testing port " + 9471 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 9471);
			}
			else{
				logger.debug("Testing port " + 8471 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 8471);
			}
		} catch (IOException ex) {
			ResourceUnavailableException rue;
			rue = new ResourceUnavailableException(rbh.getMsg(
					"server_not_started", "*DATABASE", hostname), ex);

			if (useSecure)
				rue.setRecoveryOptions(recoveryOptionsSecure);
			else
				rue.setRecoveryOptions(recoveryOptions);
			throw rue;
		}

		try {
			if (useSecure){
				logger.debug("Testing port " + 9473 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 9473);
			}
			else{
				logger.debug("Testing port " + 8473 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 8473);
			}
		} catch (IOException ex) {
			ResourceUnavailableException rue;
			rue = new ResourceUnavailableException(rbh.getMsg(
					"server_not_started", "*FILE", hostname), ex);
			rue.setRecoveryOptions(recoveryOptions);
			throw rue;
		}

		try {
			if (useSecure){
				logger.debug("Testing port " + 9474 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 9474);
			}
			else{
				logger.debug("Testing port " + 8474 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 8474);
			}
		} catch (IOException ex) {
			ResourceUnavailableException rue;
			rue = new ResourceUnavailableException(rbh.getMsg(
					"server_not_started", "*NETPRT", hostname), ex);
			rue.setRecoveryOptions(recoveryOptions);
			throw rue;
		}

		try {
			if (useSecure){
				logger.debug("Testing port " + 9475 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 9475);
			}
			else{
				logger.debug("Testing port " + 8475 + " on system " + hostname);
				NetworkUtils.connect(inetAddr, 8475);
			}
		} catch (IOException ex) {
			ResourceUnavailableException rue;
			rue = new ResourceUnavailableException(rbh.getMsg(
					"server_not_started", "*RMTCMD", hostname), ex);
			if (useSecure)
				rue.setRecoveryOptions(recoveryOptionsSecure);
			else
				rue.setRecoveryOptions(recoveryOptions);
			throw rue;
		}
		return inetAddr;
	}

	/**
	 * Resolves the host and connects to the sign-on port in one NetworkUtils call; an IOException
	 * from either step becomes a ResourceUnavailableException with the hint list that matches
	 * useSecure.
	 */
	public static InetAddress checkDCSignonServer(String hostname, boolean useSecure) throws ResourceUnavailableException {
		InetAddress inetAddr = null;
		try {

			if (useSecure){
				logger.debug("Testing port " + 9476 + " on system " + hostname);
				inetAddr = NetworkUtils.resolveAndConnect(hostname, 9476);
			}
			else{
				logger.debug("Testing port " + 8476 + " on system " + hostname);
				inetAddr = NetworkUtils.resolveAndConnect(hostname, 8476);
			}
		} catch (IOException ex) {
			ResourceUnavailableException rue;
			rue = new ResourceUnavailableException(rbh.getMsg("unable_to_connect", hostname), ex);

			if (useSecure)
				rue.setRecoveryOptions(recoveryOptionsSecure);
			else
				rue.setRecoveryOptions(recoveryOptions);
			throw rue;
		}

		return inetAddr;
	}
}
