/*
 * Holds a client's processor and operating-system details on top of what ClientProxy carries; each
 * setter stores its value as given, with no range or null checks.
 */
package com.elratia.common.core.client;

/**
 * A client with the details of its machine: processor and operating system.
 */
public class Client extends ClientProxy {

	/**
	 * Fixed stream version for Java serialization of Client objects.
	 */
	private static final long serialVersionUID = 1L;

	private short cpuNumber;
	private int cpuSpeed;
	private String cpuType;
	private String osBuild;
	private String osInfo;
	private String osLevel;
	private String osName;

	public void setCpuNumber(short cpuNumber) {
		this.cpuNumber = cpuNumber;
	}

	public void setCpuSpeed(int cpuSpeed) {
		this.cpuSpeed = cpuSpeed;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}

	public void setOsLevel(String osLevel) {
		this.osLevel = osLevel;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}
}
