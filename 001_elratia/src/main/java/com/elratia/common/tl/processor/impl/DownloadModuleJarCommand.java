package com.elratia.common.tl.processor.impl;

import com.elratia.common.tl.processor.Command;

/**
 * Carries the full jar contents in memory, so the whole file travels inside one serialized
 * command.
 */
public class DownloadModuleJarCommand extends Command {

	private byte[] fileData;
	private String filename;

	/**
	 * @return the file data
	 */
	public byte[] getData() {
		return fileData;
	}
	/**
	 * @return the filename
	 */
	public String getFilename() {
		return filename;
	}
	/**
	 * @param b the file data to set
	 */
	public void setData(byte[] b) {
		this.fileData = b;
	}
	/**
	 * @param filename the filename to set
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}
}
