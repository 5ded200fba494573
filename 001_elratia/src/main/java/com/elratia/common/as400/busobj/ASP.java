package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * An auxiliary storage pool as listed by QYASPOL (format YASP0200): device, usage, status and group.
 */
public class ASP implements Serializable {
	private static final long serialVersionUID = 1L;

	private String aspDevice;
	private String aspGroup;
	private int aspStatus;
	private int aspUsage;

	public String getAspDevice() {
		return aspDevice;
	}

	public String getAspGroup() {
		return aspGroup;
	}

	public int getAspStatus() {
		return aspStatus;
	}

	public int getAspUsage() {
		return aspUsage;
	}

	public void setAspDevice(String aspDevice) {
		this.aspDevice = aspDevice;
	}

	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}

	public void setAspUsage(int aspUsage) {
		this.aspUsage = aspUsage;
	}

	public void setAspStatus(int aspStatus) {
		this.aspStatus = aspStatus;
	}

	/**
	 * Checks an ASP group name: *CURUSR, *NONE or an object name. Returns it trimmed and in upper
	 * case; null stays null.
	 */
	public static String validateAspGroup(String aspGroup) {
		if (aspGroup == null) {
			return null;
		}
		String name = aspGroup.trim().toUpperCase();
		// Empty, *CURUSR and *NONE are accepted without name validation. Upper-casing first lets
		// "*none" match.
		if (name.length() == 0 || "*CURUSR".equals(name) || "*NONE".equals(name)) {
			return name;
		}
		// Any other value goes through object name validation before it is returned.
		com.elratia.common.as400.util.OS400ObjectValidator.validateName(name, false);
		return name;
	}
}
