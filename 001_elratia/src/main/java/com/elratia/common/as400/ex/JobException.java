package com.elratia.common.as400.ex;

import com.elratia.common.as400.busobj.OS400JobDescriptor;

/**
 * A failure tied to an IBM i job; names the job when it is known.
 */
public class JobException extends Exception {
	private static final long serialVersionUID = 1L;

	private final OS400JobDescriptor job;

	public JobException(String message, Throwable cause) {
		super(message, cause);
		this.job = null;
	}

	public JobException(OS400JobDescriptor job, String message, Throwable cause) {
		super(message, cause);
		this.job = job;
	}

	public OS400JobDescriptor getJob() {
		return job;
	}
}
