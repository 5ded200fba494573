package com.elratia.common.tl.processor.impl;

public class DownloadModuleJarResponse extends BooleanCommandResponse {

	private String message;

	/**
	 * Adds a free-text message to the boolean outcome; the message is null until it is set.
	 */
	public DownloadModuleJarResponse(boolean b) {
		super(b);
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param m the message to set
	 */
	public void setMessage(String m) {
		this.message = m;
	}
}
