package com.elratia.network.peer;

import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;

import java.io.File;

import org.w3c.dom.Document;

/** SetPerformanceMetrics - This is a util program to Start and Stop Performance Metrics in a Network Module.
 * Example Usage from Command Line
 * java -cp .:<class paths> com.elratia.network.peer.SetPerformanceMetrics nodeConfig.xml start
 * java -cp .:<class paths> com.elratia.network.peer.SetPerformanceMetrics <fully qualified node config file> stop
 *
 * When the program is launched in this way, it will update the "doPerformanceMetrics" value in the named config file and then 
 * notify the local Node of the change so that performance metrics will immediately start or stop.
 */

public class SetPerformanceMetrics {
	
	/* Inner Constants */

	static final String CONFIG_FILE_DEFAULT  = "nodeConfig.xml";

	/* Methods */
	public static void main(String[] args) {

		String configFilename = CONFIG_FILE_DEFAULT;
		NodeConfig config = null;
		Document doc = null;
		String setPerformanceMetrics = null;
		boolean doPerformanceMetrics = false;
		String message = null;

		// args[0] and args[1] are read with no length check, so fewer than two arguments ends the
		// program with an ArrayIndexOutOfBoundsException before anything is printed.
		configFilename = args[0];
		System.out.println("Config File Name: " + configFilename);
		
		setPerformanceMetrics = args[1];
		System.out.println("Set Performance Metrics: " + setPerformanceMetrics);
		
		// Only "START" in any case turns metrics on; every other word, including typos, is treated
		// as stop.
		if (setPerformanceMetrics.equalsIgnoreCase("START")) {
			doPerformanceMetrics = true;
		} else
			doPerformanceMetrics = false;
		
		File f = new File(configFilename);
		// A missing file is only reported here and the run continues, so the load below fails and
		// the null check returns.
		if (!f.exists() || f.isDirectory())
		{
			message = "Configuration file not found: " + configFilename;
			System.out.println(message);
		}
		
		try
		{
			doc = XMLUtil.loadXML(f.getAbsolutePath());
			config = (NodeConfig) XMLReflector.readObject(doc);
		}
		catch (Exception ex)
		{
			message = "Error loading the config file " + configFilename;
			System.out.println(message);
		}
		
		// A null config can come from the caught load exception as well as from a document that
		// maps to no object.
		if (config == null)
		{
			message = "The configuration file appears to be empty  or invalid: " + configFilename;
			System.out.println(message);
			return;
		}
		
		message = "The configuration file current value for Do Performance Metrics: " + config.isDoPerformanceMetrics();
		System.out.println(message);
		
		// The new value is set on the in-memory config only; the file changes when it is written
		// back below.
		config.setDoPerformanceMetrics(doPerformanceMetrics);
		
		// Write the config back out to file.
		try {
			doc = XMLReflector.writeObject(config);
			// The file is written to configFilename as given, not to the absolute path used for
			// loading, so a relative name resolves against the working directory.
			XMLUtil.writeXML(doc, configFilename);
			
			message = "The configuration file has been updated to Do Performance Metrics: " + config.isDoPerformanceMetrics();
			System.out.println(message);
			
			// After configuration file is successfully written out, notify Node
			try {
				// The Node is notified only after the write succeeds; a failed notification leaves
				// the file updated and is just printed.
				NodeNotificationClient client = new NodeNotificationClient(config.getNotificationPort());
				if (doPerformanceMetrics)
					client.wakeupStartPerformanceCollection();
				else
					client.wakeupStopPerformanceCollection();
				
			} catch (Exception ex) {
					message = "Error notifying Node of configuration changes.";
					System.out.println(message + "\n" + ex);
			}
		}
		catch (Exception ex)
		{
			message = "Error writing the config file " + configFilename;
			System.out.println(message + "\n" + ex);
		}		
		
		// A missing or unloadable config returns earlier without this exit, while every path that
		// reaches the write ends here with code 0, even after an error.
		System.exit(0);
	}
}
