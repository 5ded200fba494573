package com.elratia.common.as400.ex;

import com.elratia.common.as400.busobj.OS400JobDescriptor;

/**
 * The job named does not exist (any more) on the IBM i.
 */
public class JobNotFoundException extends JobException {
	private static final long serialVersionUID = 1L;

	public JobNotFoundException(OS400JobDescriptor job, Throwable cause) {
		// The job is joined into the message as text, so a null job reads as "null".
		super("Job not found: " + job, cause);
	}
}
