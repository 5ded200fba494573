/*
 * Pairs a RemoteFile with an indentation depth, both of which can be replaced later. Equality
 * compares only the wrapped files, so two wrappers holding equal files at different depths count
 * as equal.
 */
package com.elratia.common.client.components.filechooser;

import com.elratia.common.server.file.RemoteFile;

class RemoteFileWrapper {
	private RemoteFile rf;
	private int indD; // Indentation Depth

	public RemoteFileWrapper(RemoteFile remoteFile, int indentationDepth) {
		rf = remoteFile;
		indD = indentationDepth;
	}

	public void setIndentationDepth(int indentationDepth) {
		indD = indentationDepth;
	}

	public void setRemoteFile(RemoteFile remoteFile) {
		rf = remoteFile;
	}

	public int getIndentationDepth() {
		return indD;
	}

	public RemoteFile getRemoteFile() {
		return rf;
	}

	public boolean equals(Object o) {
		RemoteFileWrapper rfw = (RemoteFileWrapper) o;

		return rf.equals(rfw.getRemoteFile());
	}
}
