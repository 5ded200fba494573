package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * A file or directory in the integrated file system, named by its absolute path.
 */
public class IFSObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private boolean directory;

	public IFSObject(String path, boolean directory) {
		this.path = path;
		this.directory = directory;
	}

	public String getPath() {
		return path;
	}

	/**
	 * The last part of the path ("/home/a/b" gives "b"; "/" gives "/").
	 */
	public String getName() {
		if (path == null) {
			return null;
		}
		int pos = path.lastIndexOf('/');
		// With no slash, or with a slash at the end (root or "/a/"), the whole path is returned.
		if (pos < 0 || pos == path.length() - 1) {
			return path;
		}
		return path.substring(pos + 1);
	}

	/**
	 * The path of the containing directory ("/home/a/b" gives "/home/a"; "/a" gives "/").
	 */
	public String getParentPath() {
		if (path == null) {
			return null;
		}
		int pos = path.lastIndexOf('/');
		// A path with no slash, or with only the leading one, has the root as its parent.
		if (pos <= 0) {
			return "/";
		}
		return path.substring(0, pos);
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	public String toString() {
		return getName();
	}
}
