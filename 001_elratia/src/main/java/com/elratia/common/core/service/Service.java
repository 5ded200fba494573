/*
 * Pairs a service's descriptor with an int lifecycle status. Callers set the status directly, and
 * no check keeps it to the three constants below.
 */
package com.elratia.common.core.service;

public abstract class Service {
	protected ServiceDescriptor descriptor;
	protected int currentStatus;
	public final static int NEVER_STARTED = 0;
	public final static int RUNNING = 1;
	public final static int STOPPED = 2;

	public ServiceDescriptor getDescriptor() {
		return descriptor;
	}

	public int getStatus() {
		return currentStatus;
	}

	public void setDescriptor(ServiceDescriptor desc) {
		descriptor = desc;
	}

	public void setStatus(int status) {
		currentStatus = status;
	}

	public static String getStatusString(int status) {
		switch (status) {
		case NEVER_STARTED:
			return "Never started";

		case RUNNING:
			return "Running";

		case STOPPED:
			return "Stopped";

		// Any other code, such as a negative value, yields "Unknown" rather than an exception.
		default:
			return "Unknown";
		}
	}
}
