package com.elratia.network.peer;

import java.io.IOException;

/**
 * This is a simple utility class that will use the NodeNotificationClient to
 * send a wakeup command for status.
 * Run with the port number as the first parameter.
 * The port number defaults to 4443
 * NOTE - The Node Peer must be running for this to work.
 */

public class WakeupNodeStatus {

	/* Methods */

	public static void main(String[] args) throws IOException {
		int notificationPort = 0;

		if(args != null && args.length > 0) {
			// A non-numeric argument throws NumberFormatException before the client is created.
			notificationPort = Integer.parseInt(args[0]);
		}
		else {
			notificationPort = NodeConfig.DEFAULT_NOTIFICATION_PORT;
		}
		
		NodeNotificationClient client = new NodeNotificationClient(notificationPort);
		// An IOException from an unreachable Node propagates out of main.
		client.wakeupStatus();
		
		System.exit(0);
	}
}
