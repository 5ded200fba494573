/*
 * Starts a Node peer from an XML config file named by the first argument, or nodeConfig.xml when
 * there is none or args is null. main checks the file, parses it into a NodeConfig and passes it
 * to NodePeer.createNode. Each failure goes to die, which ends the process with its own negative
 * exit code.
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

 java -cp .:<class paths> com.elratia.network.peer.StartNode [node config file]
 */
public class StartNode {
	// Error Codes
	static final int CONFIG_FILE_NOT_FOUND = -100;
	static final int UNABLE_TO_LOAD_CONFIG_FILE = -101;
	static final int EMPTY_CONFIG_FILE = -102;
	static final int UNABLE_TO_START_HOST = -103;
	static final int BIND_EXCEPTION = -104;

	static final String CONFIG_FILE_DEFAULT = "nodeConfig.xml";
	public static void main(String[] args) {
		String configFilename = CONFIG_FILE_DEFAULT;
		if (args != null && args.length > 0)
			configFilename = args[0];
		File f = new File(configFilename);
		// die exits, so a missing path or a directory never reaches the parser.
		if (!f.exists() || f.isDirectory()) {
			String message = "Configuration file not found: " + configFilename;
			die(message, null, CONFIG_FILE_NOT_FOUND);
		}
		NodeConfig config = null;
		try {
			Document doc = XMLUtil.loadXML(f.getAbsolutePath());
			// A document that does not map to a NodeConfig fails this cast and is reported as
			// -101.
			config = (NodeConfig) XMLReflector.readObject(doc);
		} catch (Exception ex) {
			String message = "Error loading the config file " + configFilename;
			die(message, ex, UNABLE_TO_LOAD_CONFIG_FILE);
		}
		// A null result without an exception gets its own code, -102.
		if (config == null) {
			String message = "The configuration file appears to be empty "
					+ " or invalid: " + configFilename;
			die(message, null, EMPTY_CONFIG_FILE);
		}
		NodePeer nodePeer = null;
		try {
			nodePeer = NodePeer.createNode(config); 
			nodePeer.setConfigPath(f.getAbsolutePath());
		} catch (Exception ex) {
			String message = "Unable to start the Node Peer: ";
			// A Node startup failure exits with UNABLE_TO_START_HOST, -103, the same code
			// StartHost uses.
			die(message, ex, UNABLE_TO_START_HOST);
		}
	}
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
