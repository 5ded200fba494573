package com.elratia.common.core.util;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * An ObjectOutputStream that carries the version information of the receiver, so that each
 * VersionedObject written to it can adjust its data for that version.
 */
public class VersionedObjectOutputStream extends ObjectOutputStream {

	private final TargetVersionInfo targetVersionInfo;

	public VersionedObjectOutputStream(OutputStream out, TargetVersionInfo targetVersionInfo) throws IOException {
		super(out);
		this.targetVersionInfo = targetVersionInfo;
	}

	/**
	 * The version information of the receiver of the stream.
	 */
	public TargetVersionInfo getTargetVersionInfo() {
		return targetVersionInfo;
	}
}
