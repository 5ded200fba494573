package com.elratia.network.peer;

import java.io.IOException;

/**
 * This is a simple utility class that will use the HostNotificationClient to
 * send a wakeup command to the host packet distribution object.
 * Run with the port number as the first parameter.
 * The port number defaults to 4444.
 * NOTE - The Host Peer must be running for this to work.
 */

public class WakeupHostPacketDistribution {
	
	/* Methods */

	public static void main(String[] args) throws IOException {
		int notificationPort = 0;

		if(args != null && args.length > 0) {
			// A non-numeric argument throws NumberFormatException before the client is created.
			notificationPort = Integer.parseInt(args[0]);
		}
		else {
			notificationPort = HostConfig.DEFAULT_NOTIFICATION_PORT;
		}
		
		HostNotificationClient client = new HostNotificationClient(notificationPort);
		// An IOException from an unreachable Host propagates out of main.
		client.wakeupPacketDistribution();
		
		System.exit(0);
	}
}
