package com.elratia.network.peer;

import java.io.IOException;

/**
 * This is a simple utility class that will use the HostNotificationClient to
 * send a shutdown command.  Run with the port number as the first parameter.
 * The port number defaults to 4444.
 */

public class StopHost {
	
	/* Methods */
	
	public static void main(String[] args) throws IOException {
		int notificationPort = 0;

		if(args != null && args.length > 0) {
			// A non-numeric argument throws NumberFormatException before any connection is made.
			notificationPort = Integer.parseInt(args[0]);
		}
		else {
			notificationPort = HostConfig.DEFAULT_NOTIFICATION_PORT;
		}

		HostNotificationClient client = new HostNotificationClient(notificationPort);
		client.shutdownHost();
		
		System.exit(0);
	}
}
