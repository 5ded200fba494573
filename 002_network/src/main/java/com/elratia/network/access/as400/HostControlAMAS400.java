/*
 * Starts and stops the host by running RBNSTRHOST or RBNENDHOST, qualified with the product
 * library, through the base class's executeCmd; the two string arguments name the action and the
 * target for that call.
 */
package com.elratia.network.access.as400;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.network.core.dm.HostControlAM;

public class HostControlAMAS400 extends ControlAMAS400 implements HostControlAM {

	public static final String CMD_START = "RBNSTRHOST";
	public static final String CMD_END = "RBNENDHOST";

	public HostControlAMAS400(String pool, String networkLibrary) {
		super(pool, networkLibrary, "NETWORK.HostControlAM");
	}

	public void startHost() throws ActionFailedException, NotAuthorizedException {
		executeCmd(productLibrary + "/" + CMD_START, "Starting", "Host");
	}

	public void stopHost() throws ActionFailedException, NotAuthorizedException {
		executeCmd(productLibrary + "/" + CMD_END, "Ending", "Host");
	}

}
