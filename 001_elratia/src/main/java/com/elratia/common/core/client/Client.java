package com.elratia.common.core.client;

/**
 * A client with the details of its machine: processor and operating system.
 */
public class Client extends ClientProxy {

	private static final long serialVersionUID = 1L;

	private short cpuNumber;
	private int cpuSpeed;
	private String cpuType;
	private String osBuild;
	private String osInfo;
	private String osLevel;
	private String osName;

	public short getCpuNumber() {
		return cpuNumber;
	}

	public void setCpuNumber(short cpuNumber) {
		this.cpuNumber = cpuNumber;
	}

	public int getCpuSpeed() {
		return cpuSpeed;
	}

	public void setCpuSpeed(int cpuSpeed) {
		this.cpuSpeed = cpuSpeed;
	}

	public String getCpuType() {
		return cpuType;
	}

	public void setCpuType(String cpuType) {
		this.cpuType = cpuType;
	}

	public String getOsBuild() {
		return osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getOsInfo() {
		return osInfo;
	}

	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}

	public String getOsLevel() {
		return osLevel;
	}

	public void setOsLevel(String osLevel) {
		this.osLevel = osLevel;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}
}
