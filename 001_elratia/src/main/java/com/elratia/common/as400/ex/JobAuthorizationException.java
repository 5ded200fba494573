package com.elratia.common.as400.ex;

import com.elratia.common.as400.busobj.OS400JobDescriptor;

/**
 * The user is not authorized to the job named.
 */
public class JobAuthorizationException extends JobException {
	private static final long serialVersionUID = 1L;

	public JobAuthorizationException(OS400JobDescriptor job, Throwable cause) {
		// The job is joined into the message by string concatenation, so a null job reads as
		// "null".
		super("Not authorized to job: " + job, cause);
	}
}
