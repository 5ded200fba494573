/*
 * Starts a Host peer from an XML config file named by the first argument, or hostConfig.xml when
 * none is given. main checks the file, parses it into a HostConfig and passes it to
 * HostPeer.createHost. Each failure goes to die, which ends the process with its own negative exit
 * code.
 */
package com.elratia.network.peer;

import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;

import java.io.File;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * 
 To run this simply execute the following at the command line:

 java -cp .:<class paths> com.elratia.network.peer.StartHost [host config file]
 */
public class StartHost {
	// Error Codes
	static final int CONFIG_FILE_NOT_FOUND = -100;
	static final int UNABLE_TO_LOAD_CONFIG_FILE = -101;
	static final int EMPTY_CONFIG_FILE = -102;
	static final int UNABLE_TO_START_HOST = -103;
	static final int BIND_EXCEPTION = -104;
	static final String CONFIG_FILE_DEFAULT = "hostConfig.xml";
	public static void main(String[] args) {
		String configFilename = CONFIG_FILE_DEFAULT;
		if (args.length > 0)
			configFilename = args[0];
		// A missing path or a directory is rejected before parsing; die exits, so the steps below
		// never run with a bad path.
		File f = new File(configFilename);
		if (!f.exists() || f.isDirectory()) {
			String message = "Configuration file not found: " + configFilename;
			die(message, null, CONFIG_FILE_NOT_FOUND);
		}
		HostConfig config = null;
		try {
			Document doc = XMLUtil.loadXML(f.getAbsolutePath());
			// A document that does not map to a HostConfig fails this cast, and the catch reports
			// it as UNABLE_TO_LOAD_CONFIG_FILE (-101).
			config = (HostConfig) XMLReflector.readObject(doc);

		} catch (Exception ex) {
			String message = "Error loading the config file " + configFilename;
			die(message, ex, UNABLE_TO_LOAD_CONFIG_FILE);
		}
		// readObject can return null without throwing, so that case gets its own code, -102.
		if (config == null) {
			String message = "The configuration file appears to be empty "
					+ " or invalid: " + configFilename;
			die(message, null, EMPTY_CONFIG_FILE);
		}
		
		HostPeer hostPeer = null;

		try {
			hostPeer = HostPeer.createHost(config);
			hostPeer.setConfigPath(f.getAbsolutePath());
		} catch (Exception ex) {
			String message = "Unable to start the Host Peer: ";
			die(message, ex, UNABLE_TO_START_HOST);
		}
	}
	/**
	 * Puts the current date and time before the message, writes it and any stack trace to standard
	 * error, then exits with exitCode; it never returns.
	 */
	static void die(String message, Exception ex, int exitCode) {
		Date runDate = null;
		runDate = new Date(System.currentTimeMillis());
		
		message = runDate + " "	+ message;
		System.err.println(message);
		if (ex != null)
			ex.printStackTrace();
		System.exit(exitCode);
	}
}
