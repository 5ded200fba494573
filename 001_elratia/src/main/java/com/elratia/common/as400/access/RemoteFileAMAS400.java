/*
 * Exposes the IBM i integrated file system as RemoteFile objects. Each operation opens a
 * connection for the caller's identity, wraps the path in an IFSFile (built on the SecureAS400
 * view when the connection is a WrappedAS400Secure), performs one action and releases the
 * connection. get, getFiles, delete, exists, rename and copy release it in a finally block;
 * getHandle leaves it open on success and closes it only on failure. Directories whose name equals
 * an ASP group are typed 4224 using the list loaded once in the constructor. "/" is the only root,
 * and md5sum, mkdir and execute always throw.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.server.file.FileHandle;
import com.elratia.common.server.file.FileHandleOutputStream;
import com.elratia.common.server.file.RemoteFile;
import com.elratia.common.server.file.RemoteFileAM;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSRandomAccessFile;
import com.ibm.as400.access.SecureAS400;

import java.util.Stack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteFileAMAS400 extends AbstractAS400Manager implements RemoteFileAM {

	private static final Logger logger = LogManager.getLogger(AbstractAS400Manager.class);

	private OS400SupportDM odm = null; 
	/**
	 * Loaded once at construction and only read afterwards, so ASP groups created later are not
	 * seen by this instance; may be null, which isAsp treats as no ASP groups.
	 */
	ASP[] asps = null;
	// file types: 128 directory, 4224 ASP directory, 2048 symbolic link, 64 file
	private static final RemoteFile ROOT_DIR = new RemoteFile("/", null, 128, true, 0L, false);
	
	/**
	 * The support manager must already be registered under "COMMON.OS400SupportDM", because its
	 * ASP group list is fetched here.
	 */
	public RemoteFileAMAS400(String nameOfPool, String managerName){
		super(nameOfPool);
		setName(managerName);    
		
		odm = (OS400SupportDM) ManagerRegistry.getManager("COMMON.OS400SupportDM");
		asps = odm.getAspGroupList();
	}

	public RemoteFile getDefaultDirectory() {
		return ROOT_DIR;
	}

	public RemoteFile get(UserIdentity identity, String path) throws ActionFailedException {
		return get(identity, path, true);
	}

	public RemoteFile get(UserIdentity identity, String path, boolean loadExtraInfo) throws ActionFailedException {
		ValidationHelper.checkForNull("Path", path);

		WrappedAS400 as400 = null;
		
		try {
			as400 = createConnectionForUser(identity);
			as400.setASPGroup(identity.getAspGroup());
			
			IFSFile ifsFile = null;
			if (as400 instanceof WrappedAS400Secure)
				ifsFile = new IFSFile((SecureAS400)as400, path);
			else
				ifsFile = new IFSFile((AS400)as400, path);

			boolean exists = ifsFile.exists();

			// A missing path yields a RemoteFile with no parent, type 0 and the exists flag false
			// instead of an exception.
			if (exists == false) {
				return new RemoteFile(ifsFile.getName(), null, 0, false, 0L, false);
			} else {
				// collect the file and all its parents, then build the chain from the root down
				Stack<IFSFile> stack = new Stack<IFSFile>();
				// For "/home/a/b.txt" this pushes b.txt, a, home and "/", stopping when getParent
				// returns null. Popping then starts at "/", so each RemoteFile is built with its
				// already-built parent.
				while (true) {
					stack.push(ifsFile);
					String s = ifsFile.getParent();
					if (s == null) {
						break;
					}

					if (as400 instanceof WrappedAS400Secure)
						ifsFile = new IFSFile((SecureAS400)as400, s);
					else
						ifsFile = new IFSFile((AS400)as400, s);
				}

				RemoteFile rf = null;
				while (!stack.isEmpty()) {
					ifsFile = stack.pop();

					int type = 0;
					// Directories are checked before symbolic links, and a directory named like an
					// ASP group becomes 4224 instead of 128.
					if (ifsFile.isDirectory()) {
						if(isAsp(ifsFile.getName())){
							type = 4224;
						}else{
							type = 128;
						}
					} else if (ifsFile.isSymbolicLink()) {
						type = 2048;
					} else {
						type = 64;
					}

					// Type, modification time and hidden flag are queried on the server for every
					// ancestor, not only for the target file.
					rf = new RemoteFile(ifsFile.getName(), rf, type, true, ifsFile.lastModified(), ifsFile.isHidden());
				}

				return rf;
			}
		} catch(Exception ex) {
			// ActionFailedException is rethrown as is so it is not wrapped twice; everything else
			// is wrapped with the path.
			if (ex instanceof ActionFailedException)
				throw (ActionFailedException)ex;
			else
				throw new ActionFailedException("Unable to retrieve file informantion for " + path, ex);
		} finally {
			releaseConnection(as400);
		}
	}

	public RemoteFile[] getFiles(UserIdentity identity, RemoteFile dir) throws ActionFailedException {
		return getFiles(identity, dir, true);
	}

	/**
	 * Children are attached to the caller's dir object as their parent, not to a freshly resolved
	 * chain.
	 */
	public RemoteFile[] getFiles(UserIdentity identity, RemoteFile dir, boolean loadExtraInfo) throws ActionFailedException {
		ValidationHelper.checkForNull("Dir", dir);

		String absolutePath = dir.getAbsolutePath();
		WrappedAS400 as400 = null;

		try {
			as400 = createConnectionForUser(identity);

			IFSFile parent = null;
			if (as400 instanceof WrappedAS400Secure)
				parent = new IFSFile((SecureAS400)as400, absolutePath);
			else
				parent = new IFSFile((AS400)as400, absolutePath);

			// These checks run before listFiles so the caller gets a specific message for a
			// missing path or a non-directory.
			if (! parent.exists()) {
				throw new ActionFailedException(absolutePath + " does not exist.", null);
			} else if (! parent.isDirectory()) {
				throw new ActionFailedException(absolutePath + " is not a directory.", null);
			}
			
			IFSFile [] children = parent.listFiles();
			// The result keeps the length and order of listFiles, one RemoteFile per child.
			RemoteFile [] array = new RemoteFile[children.length];
			for (int i = 0; i < children.length; i++) {
				IFSFile child = children[i];

				int type = 0;
				if (child.isDirectory()) {
					if(isAsp(child.getName())){
						type = 4224;
					}else{
						type = 128;
					}
				} else if (child.isSymbolicLink()) {
					type = 2048;
				} else {
					type = 64;
				}

				array[i] = new RemoteFile(child.getName(), dir, type, true, child.lastModified(), child.isHidden());
			}

			return array;
		} catch(Exception ex) {
			if (ex instanceof ActionFailedException)
				throw (ActionFailedException)ex;
			else
				throw new ActionFailedException("Unable to retrieve a file listing for " + absolutePath, ex);
		} finally {
			releaseConnection(as400);
		}
	}
	
	/**
	 * Matching is exact and case-sensitive against each ASP group name; a null or empty list
	 * always gives false.
	 */
	private boolean isAsp(String Name){
		if(asps==null || asps.length<1){
			return false;
		}
		
		if(Name.contains("GRAP")){
			System.out.print("Here...");
		}
		
		for(int i=0; i < asps.length; i++){
			if(asps[i].getAspGroup().equals(Name)){
				return true;
			}				
		}
		
		return false;
	}

	/**
	 * Returns the instance's own array, so changes made by a caller are seen by later isAsp
	 * checks.
	 */
	public ASP[] getASPList() {
		return asps;
	}
	
	public RemoteFile[] getRoots() {
		return getRoots(true);
	}
	
	public RemoteFile[] getRoots(boolean loadExtraInfo) {
		return new RemoteFile[] {ROOT_DIR};
	}

	/**
	 * Failure is reported the same way whether delete returns false or an exception occurs; in the
	 * second case the exception becomes the cause.
	 */
	public void delete(UserIdentity identity, String path) throws ActionFailedException {
		ValidationHelper.checkForNull("Path", path);

		boolean ok = false;

		WrappedAS400 as400 = null;
		Throwable badThing = null;

		try {
			as400 = createConnectionForUser(identity);

			IFSFile file = null;
			if (as400 instanceof WrappedAS400Secure)
				file = new IFSFile((SecureAS400)as400, path);
			else
				file = new IFSFile((AS400)as400, path);

			ok = file.delete();
		}
		catch (Exception ex) {
			badThing = ex;
		}
		finally {
			releaseConnection(as400);
		}

		// The connection is already released by the time this exception is thrown.
		if (! ok)
			throw new ActionFailedException("Unable to delete the file " + path, badThing);
	}

	public boolean exists(UserIdentity identity, String path) throws ActionFailedException {
		ValidationHelper.checkForNull("Path", path);

		WrappedAS400 as400 = null;

		try {
			as400 = createConnectionForUser(identity);

			IFSFile file = null;
			if (as400 instanceof WrappedAS400Secure)
				file = new IFSFile((SecureAS400)as400, path);
			else
				file = new IFSFile((AS400)as400, path);

			// Any error while checking, including a connection failure, is wrapped rather than
			// reported as false.
			return file.exists();
		} catch(Exception ex) {
			throw new ActionFailedException("Unable to test the file " + path, ex);
		} finally {
			releaseConnection(as400);
		}
	}

	/**
	 * mode is passed straight to IFSRandomAccessFile, for example "r" or "rw". On success the
	 * connection stays open for the returned handle.
	 */
	public FileHandle getHandle(UserIdentity identity, String path, String mode) throws ActionFailedException {
		ValidationHelper.checkForNull("Path", path);

		WrappedAS400 as400 = null;
		@SuppressWarnings("unused")
		AS400 plainAs400 = null;

		FileHandle handle = null;

		try {
			as400 = this.createConnectionForUser(identity);

			IFSRandomAccessFile raf = null;
			if (as400 instanceof WrappedAS400Secure)
				raf = new IFSRandomAccessFile((SecureAS400)as400, path, mode);
			else
				raf = new IFSRandomAccessFile((AS400)as400, path, mode);

			handle = new AS400FileHandle(raf);
			return handle;
		}
		catch (Exception ex) {
			ex.printStackTrace();
			
			// On failure the connection is closed directly instead of being returned to the pool,
			// and errors from the close are ignored.
			if (as400 != null) {
				try {
					as400.close();
				}
				catch (Exception ex2) {
				}
			}

			throw new ActionFailedException("Unable to get a file handle for " + path, ex);
		}
	}

	/**
	 * Both names are resolved on the same connection. Any exception is swallowed, so the thrown
	 * ActionFailedException has no cause.
	 */
	public void rename(UserIdentity identity, String existingFile, String newName) throws ActionFailedException {
		ValidationHelper.checkForNull("File name", existingFile);

		WrappedAS400 as400 = null;

		boolean ok = false;
		try {
			as400 = createConnectionForUser(identity);
			
			IFSFile oldFile = null;
			IFSFile newFile = null;
			if (as400 instanceof WrappedAS400Secure) {
				oldFile = new IFSFile((SecureAS400)as400, existingFile);
				newFile = new IFSFile((SecureAS400)as400, newName);
			}
			else {
				oldFile = new IFSFile((AS400)as400, existingFile);
				newFile = new IFSFile((AS400)as400, newName);
			}
			ok = oldFile.renameTo(newFile);
		}
		catch (Exception ex) {
		}
		finally {
			releaseConnection(as400);
		}

		if (! ok)
			throw new ActionFailedException("Unable to rename file " + existingFile + " to file " + newName, null);
	}

	/**
	 * newName is passed as a path string to copyTo. As with rename, exceptions are dropped and
	 * only a generic failure is reported.
	 */
	public void copy(UserIdentity identity, String existingFile, String newName) throws ActionFailedException {
		ValidationHelper.checkForNull("File name", existingFile);

		WrappedAS400 as400 = null;

		boolean ok = false;
		try {
			as400 = createConnectionForUser(identity);
			
			IFSFile oldFile = null;
			if (as400 instanceof WrappedAS400Secure) {
				oldFile = new IFSFile((SecureAS400)as400, existingFile);
			}
			else {
				oldFile = new IFSFile((AS400)as400, existingFile);
			}
			ok = oldFile.copyTo(newName);
		}
		catch (Exception ex) {
		}
		finally {
			releaseConnection(as400);
		}

		if (! ok)
			throw new ActionFailedException("Unable to copy file " + existingFile + " to file " + newName, null);
	}

	public FileHandleOutputStream execute(UserIdentity identity, String program, String args) throws ActionFailedException {
		throw new ActionFailedException("Not implemented.", null);
	}
	
	public String getDefaultEncoding() {
		return null;
	}

	public int getFileSystemType() {
		return 1;
	}

	public String getDefaultPathForProduct(String dirNameForProduct) {
		return null;
	}

	public String md5sum(UserIdentity identity, String path) throws ActionFailedException {
		throw new ActionFailedException("Not supported");
	}

	public void mkdir(UserIdentity identity, String path) throws ActionFailedException {
		throw new ActionFailedException("Not supported");
	}

}
