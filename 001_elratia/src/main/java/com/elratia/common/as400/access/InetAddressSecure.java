/*
 * Plain holder that pairs a network address with a flag for whether to connect securely; the
 * address starts as null and the flag as false.
 */
package com.elratia.common.as400.access;

import java.net.InetAddress;

public class InetAddressSecure {

	private InetAddress inetAddress = null;
	private boolean useSecure = false;

	public InetAddress getInetAddress() {
		return this.inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public boolean getUseSecure() {
		return this.useSecure;
	}

	public void setUseSecure(boolean useSecure) {
		this.useSecure = useSecure;
	}

	public InetAddressSecure() {
	}

}
