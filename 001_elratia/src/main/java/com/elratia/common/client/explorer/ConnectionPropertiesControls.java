/*
 * Holds per-application connection settings: whether ASP group override and auto-connect are
 * allowed, and which connection type codes are allowed. Both constructors apply setDefaults, which
 * allows override, disables auto-connect and allows codes 4 and 8.
 */
package com.elratia.common.client.explorer;

public class ConnectionPropertiesControls {

	private String applicationCode;
	private boolean allowAspGroupOverride;

	/**
	 * Stored and returned by reference; setConnectionTypes refuses null or empty arrays, so after
	 * construction this is never null or empty.
	 */
	private int[] allowedConnectionTypes;

	private boolean allowAutoConnect;

	public ConnectionPropertiesControls() {
		setDefaults();
	}

	public ConnectionPropertiesControls(String applCode) {
		setApplicationCode(applCode);
		// setDefaults leaves applicationCode alone, so calling it later keeps the code.
		setDefaults();
	}

	public void setDefaults() {
		allowAspGroupOverride = true;
		allowAutoConnect = false;

		// Default connection types.
		allowedConnectionTypes = new int[] { 4, 8 };
	}

	public void setAspGroupOverrideAllowed(boolean allowed) {
		this.allowAspGroupOverride = allowed;
	}

	public boolean isAspGroupOverrideAllowed() {
		return this.allowAspGroupOverride;
	}

	public void setAutoConnectAllowed(boolean allowAutoConnect) {
		this.allowAutoConnect = allowAutoConnect;
	}

	public boolean isAutoConnectAllowed() {
		return this.allowAutoConnect;
	}

	public int[] getConnectionTypes() {
		return allowedConnectionTypes;
	}

	public void setConnectionTypes(int[] array) {
		if (array == null || array.length == 0) {
			throw new IllegalArgumentException("The array is null or empty.");
		}

		allowedConnectionTypes = array;
	}

	/**
	 * Narrows the allowed codes to 4 alone, going through setConnectionTypes's non-empty check.
	 */
	public void setOnlyDirectConnect() {
		setConnectionTypes(new int[] { 4 });
	}

	public void setOnlyTransportLayer() {
		setConnectionTypes(new int[] { 8 });
	}

	public String getApplicationCode() {
		return applicationCode;
	}

	public void setApplicationCode(String applicationCode) {
		this.applicationCode = applicationCode;
	}

}
