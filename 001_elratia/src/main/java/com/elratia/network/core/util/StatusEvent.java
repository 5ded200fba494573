package com.elratia.network.core.util;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.Status;

/**
 * An event generated for status operations.
 *
 */
public class StatusEvent extends GenericEvent {

	private static final long serialVersionUID = 1682404936645581513L;

	/**
	 * Event types describe what happened to the status: new, acknowledged or deleted.
	 */
	public static final int NEW = 1;
	public static final int ACKNOWLEDGED = 2;
	public static final int DELETE = 3;
	
	/**
	 * Integer severities, where a higher value is more severe: attention 3, warning 2,
	 * informational 1.
	 */
	public static final int SEVERITY_INT_ATTN = 3;
	public static final int SEVERITY_INT_WARN = 2;
	public static final int SEVERITY_INT_INFO = 1;

	private int severityInt;
	private int type;
	private Status status;

	/**
	 * Leaves the status null and the type and severity 0.
	 */
	public StatusEvent() { }
		
	public StatusEvent(Status status, int type, int severityInt) {
		// The null check runs before the type and severity checks.
		ValidationHelper.checkForNull("Status Object", status);
		this.status = status;
		if (type != NEW && type != ACKNOWLEDGED && type != DELETE) {
			throw new IllegalArgumentException("Status Event Type is invalid.");
		}
		this.type = type;
		if (type != SEVERITY_INT_ATTN && type != SEVERITY_INT_WARN && type != SEVERITY_INT_INFO) {
			throw new IllegalArgumentException("Status Severity int value is invalid.");
		}
		this.severityInt = severityInt;
	}

	/**
	 * Retrieves the <code>Status</code> object for which this <code>Event</code> was generated.
	 * 
	 * @return A <code>Status</code> object.
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Retrieves the event type, which indicates what happened to the <code>Status</code> object.
	 * 
	 * @return The event type.
	 */
	public int getType() {
		return type;
	}

	public int getSeverityInt() {
		return severityInt;
	}

}
