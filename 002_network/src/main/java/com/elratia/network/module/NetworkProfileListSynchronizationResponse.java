package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

/**
 * Command response that carries the list of Network Profiles of the Host's network.
 */
public class NetworkProfileListSynchronizationResponse extends CommandResponse {

	/**
	 * The array becomes the response payload; this constructor does no null or empty check.
	 */
	public NetworkProfileListSynchronizationResponse(Object[] profileList) {
		super();
		setResponse(profileList);
	}
}
