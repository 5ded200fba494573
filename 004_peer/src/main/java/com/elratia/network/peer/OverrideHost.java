/*
 * Command-line tool that turns a node's override-host setting on or off. It reads the given XML
 * config file into a NodeConfig with XMLReflector, sets the flag, writes the file back, and then
 * sends the matching wakeup through NodeNotificationClient on the port named in the config. It
 * exits with 1 when no config could be read, and otherwise with 0.
 */
package com.elratia.network.peer;

import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;

import java.io.File;
import java.util.Date;

import org.w3c.dom.Document;

public class OverrideHost {

    static final String CONFIG_FILE_DEFAULT = "nodeConfig.xml";
	
	public static void main(String[] args) {

	    String configFilename = CONFIG_FILE_DEFAULT;
	    NodeConfig config = null;
	    Document doc = null;
	    String option = null;
	    boolean overrideHost = false;
		Date runDate = null;
	    /*	get run time stamp	*/
	    runDate = new Date(System.currentTimeMillis());

	    // Expects two arguments, the config path and then the mode. There are no defaults, so the
	    // value set just above is always replaced.
	    configFilename = args[0];
	    System.out.println(runDate + " Config File Name: " + configFilename );

	    option = args[1];
	    System.out.println(runDate + " Override Mode: " + option);
	    // Compared ignoring case, so *start also turns override on, and any other word turns it
	    // off.
	    if (option.equalsIgnoreCase("*START")) {
	        overrideHost = true;
	    } else {
			overrideHost = false;
	    }

	    File f = new File(configFilename);

	    // Only prints a message; loading is still attempted, and failures are handled by the null
	    // check below.
	    if (!f.exists() || f.isDirectory()) {
	        System.out.println(runDate + " Node Configuration File " + configFilename + " was not found.");
	    }
	    
		try {
			doc = XMLUtil.loadXML(f.getAbsolutePath());
			config = (NodeConfig)XMLReflector.readObject(doc);
			
		} catch (Exception ex) {
	        System.out.println(runDate + " Error loading the Node Configuration File " + configFilename);
		}

		// A load failure leaves config null, so every failure to read the file ends here with exit
		// code 1.
		if (config == null) {
	        System.out.println(runDate + " The Node Configuration File appears to be empty  or invalid: " + configFilename);
	        System.exit(1);
		}
		
		// Changes only the in-memory config. Nothing on disk changes until the write below
		// succeeds.
		config.setOverrideHost(overrideHost);
        System.out.println(runDate + " Setting the OverrideHost option to " + overrideHost);
		
		System.out.println(runDate + " Saving the Node Configuration File " + configFilename);

		try {
			doc = XMLReflector.writeObject(config);
            XMLUtil.writeXML(doc, configFilename);
            /*	get run time stamp	*/
            runDate = new Date(System.currentTimeMillis());
            System.out.println(runDate + " Node Configuration File " + configFilename + " was saved.");
            // After the file is written, the running Node is told of the change.
            new NodeNotificationClient(config.getNotificationPort()).wakeupOverrideHost(overrideHost);
		} catch (Exception ex) {
	        System.out.println(runDate + " Error writing the Node Configuration File " + configFilename + "\n" + ex);
		}

		// Exits with 0 even when the write or the notification failed inside the try.
		System.exit(0);
	}

}
