/*
 * Pairs a host visibility with a localized status string and the list of addresses its hostname
 * resolved to, for display in the host properties panel. The three status constants are looked up
 * from the resource bundle when the class loads.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkVersionedObject;

public class HostVisibilityStatus extends NetworkVersionedObject {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostVisibilityStatus.class.getName());
	public static final String STATUS_UNKNOWN = rbh.getText("unknown");
	public static final String STATUS_CONNECTED = rbh.getText("connected");
	public static final String STATUS_NOT_CONNECTED = rbh.getText("not_connected");
	private HostVisibility hostVisibility;
	private String status;
	/**
	 * May be null when the addresses are unknown or the lookup failed.
	 */
	private String[] knowAddresses;

	public HostVisibilityStatus(HostVisibility hostVisibility, String status, String[] knownAddresses) {
		this.hostVisibility = hostVisibility;
		this.status = status;
		this.knowAddresses = knownAddresses;
	}

	public HostVisibility getHostVisibility() {
		return hostVisibility;
	}

	public String getStatus() {
		return status;
	}

	public String[] getKnownAddresses() {
		return knowAddresses;
	}

	public void setKnownAddresses(String[] knownAddresses) {
		this.knowAddresses = knownAddresses;
	}

    @Override
	public boolean equals(Object o) {
		// Rejects null and any object that is not a `HostVisibilityStatus` before casting.
		if (o == null || !(o instanceof HostVisibilityStatus)) {
			return false;
		}

		HostVisibilityStatus other = (HostVisibilityStatus)o;
		// Equality uses the parent class's comparison plus `HostVisibility.isSimilar`; the status
		// string and the known addresses are ignored.
		return super.equals(o) && HostVisibility.isSimilar(hostVisibility, other.getHostVisibility());
	}
}
