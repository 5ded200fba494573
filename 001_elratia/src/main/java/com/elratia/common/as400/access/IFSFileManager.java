/*
 * Inspects directories in the IBM i integrated file system on behalf of a given user. Both public
 * methods open a connection for that identity, build an IFSFile for the requested path using the
 * secure or plain system type, and hand the connection back in a finally block. The listing method
 * gathers the children, splits them into directories and files, and sorts each group by name
 * without regard to case. It returns the directories first, followed by the files.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.IFSObject;
import com.elratia.common.as400.dm.IIFSFileManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileFilter;
import com.ibm.as400.access.SecureAS400;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IFSFileManager extends AbstractAS400Manager implements IIFSFileManager {

	private static final Logger logger = LogManager.getLogger(IFSFileManager.class);

	/**
	 * A single stateless comparator is shared by every instance. Names are compared after
	 * upper-casing, so alpha sorts before Beta.
	 */
	private static Comparator<IFSObject> ifsComparator = new IFSFileComparator();

	public IFSFileManager(String nameOfPool) {
		super(nameOfPool);
		this.setName("COMMON.IFSFileManager." + nameOfPool);
	}

	/**
	 * Returns true only when the path exists and is a directory, so a missing path or a plain file
	 * gives false. Any failure, including failure to open the connection, is reported as a
	 * ResourceUnavailableException.
	 */
	@Override
	public boolean isValidDirectory(UserIdentity identity, String dirname) throws ResourceUnavailableException {
		WrappedAS400 as400 = null;
		boolean exists = false;

		try {
			as400 = this.createConnectionForUser(identity);
			IFSFile ifsFile = null;
			if (as400 instanceof WrappedAS400Secure) {
				ifsFile = new IFSFile((SecureAS400) as400, dirname);

			} else {
				ifsFile = new IFSFile((AS400) as400, dirname);
			}
			if (ifsFile.exists() && ifsFile.isDirectory()) {
				exists = true;
			}

		} catch (Exception ex) {
			throw new ResourceUnavailableException("Could not get an AS400 object from the pool.", ex);
		} finally {
			// createConnectionForUser may fail before as400 is assigned, so only a connection that
			// was actually obtained is released.
			if (as400 != null) {
				this.releaseConnection(as400);
			}
		}

		return exists;

	}

	@Override
	public IFSObject[] getIFSList(UserIdentity identity, IFSObject currentDir, int mode)
	throws ResourceUnavailableException {
		// Any other mode is rejected before a connection is opened.
		if (mode != 123 && mode != 124) {
			throw new IllegalArgumentException("Invalid list mode: " + mode);
		}

		IFSFile[] children;
		ArrayList<IFSObject> dirList = new ArrayList<IFSObject>();
		ArrayList<IFSObject> fileList = new ArrayList<IFSObject>();
		WrappedAS400 as400 = null;
		try {
			as400 = this.createConnectionForUser(identity);
			String currentPath = currentDir.getPath();
			IFSFile parent = null;
			if (as400 instanceof WrappedAS400Secure) {
				parent = new IFSFile((SecureAS400) as400, currentPath);

			} else {
				parent = new IFSFile((AS400) as400, currentPath);
			}
			// These two checks throw ResourceUnavailableException directly, and the catch below
			// rethrows them unchanged instead of wrapping them.
			if (!parent.exists()) {
				throw new ResourceUnavailableException(currentPath + " does not exist.", null);
			}
			if (!parent.isDirectory()) {
				throw new ResourceUnavailableException(currentPath + " is not a directory.", null);
			}
			parent.setPatternMatching(1);

			// mode 123 lists directories only, 124 lists everything
			if (mode == 123) {
				children = parent.listFiles(new IFSDirFilter());
			} else {
				children = parent.listFiles();
			}

			for (int i = 0; i < children.length; i++) {
				IFSFile child = children[i];
				IFSObject object = new IFSObject(child.getAbsolutePath(), child.isDirectory());
				object.setDirectory(child.isDirectory());
				if (object.isDirectory()) {
					dirList.add(object);
				} else {
					fileList.add(object);
				}
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			} else {
				throw new ResourceUnavailableException("Unable to retrieve a file listing for " + currentDir, ex);
			}
		} finally {
			this.releaseConnection(as400);

		}

		// Example: children alpha/, b.txt, Zeta/ and A.txt come out in the order alpha, Zeta,
		// A.txt, b.txt.
		Collections.sort(dirList, ifsComparator);
		Collections.sort(fileList, ifsComparator);

		// toArray fills the front slots with the directories. The loop then places each file at
		// its own index plus the directory count.
		IFSObject[] array = new IFSObject[dirList.size() + fileList.size()];
		dirList.toArray(array);
		for (int i = 0; i < fileList.size(); i++) {
			array[i + dirList.size()] = fileList.get(i);
		}

		return array;

	}

	static class IFSFileComparator implements Comparator<IFSObject> {
		@Override
		public int compare(IFSObject o1, IFSObject o2) {
			String name1 = o1.getName().toUpperCase();
			String name2 = o2.getName().toUpperCase();
			return name1.compareTo(name2);
		}
	}

	class IFSDirFilter implements IFSFileFilter {
		@Override
		public boolean accept(IFSFile file) {
			// If isDirectory throws, the entry is logged at debug level and kept, so an entry that
			// cannot be checked still appears in the directories-only listing.
			try {
				if (file.isDirectory()) {
					return true;
				} else {
					return false;
				}
			} catch (Exception ex) {
				logger.debug("", ex);
				return true;
			}
		}
	}
}
