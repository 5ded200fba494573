package com.elratia.network.core.common;

import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.StatusRequest;

/**
 * This class is responsible for sending <code>StatusRequests</code> within the
 * application architecture.
 * 
 * 
 */
public class StatusCommand extends Command
{
	/**
	 * This <code>private</code> member variable holds an object of type
	 * <code>StatusRequest</code>
	 * 
	 * @see StatusRequest
	 */
	private StatusRequest[] statusRequests;

	/**
	 * This method retrieves an object of type <code>StatusRequest</code>.
	 * 
	 * @return StatusRequest
	 */
	public StatusRequest[] getStatusRequests()
	{
		// Returns the stored reference; null until setStatusRequests has been called.
		return statusRequests;
	}

	/**
	 * This method sets an object of type <code>StatusRequest</code>.
	 * 
	 * @param statusRequests
	 */
	public void setStatusRequests(StatusRequest[] statusRequests)
	{
		// Stores the array reference without copying, and null is accepted.
		this.statusRequests = statusRequests;
	}

}
