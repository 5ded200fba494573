/*
 * Sends a shutdown request to a running Node on the port in args[0], or
 * NodeConfig.DEFAULT_NOTIFICATION_PORT when none is given; a non-numeric port ends main with
 * NumberFormatException.
 */
package com.elratia.network.peer;

import java.io.IOException;

public class StopNode {
	
	/* Methods */

	public static void main(String[] args) throws IOException {
		int notificationPort = 0;

		if(args != null && args.length > 0) {
			notificationPort = Integer.parseInt(args[0]);
		}
		else {
			notificationPort = NodeConfig.DEFAULT_NOTIFICATION_PORT;
		}
		
		NodeNotificationClient client = new NodeNotificationClient(notificationPort);
		client.shutdownNode();
		
		System.exit(0);
	}
}
