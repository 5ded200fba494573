/*
 * Declares the contract for a manager of files on a server: looking up, listing, deleting,
 * renaming and copying entries by absolute path, opening handles, and running commands whose
 * output comes back as a stream. Most operations take the caller's UserIdentity and report failure
 * as ActionFailedException.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.UserIdentity;

public interface RemoteFileAM extends IAbstractManager {

	public static final String NAME = "COMMON.RemoteFileAM";

	/**
	 * Values for getFileSystemType to report.
	 */
	public static final int FILE_SYSTEM_UNDEFINED = 0;
	public static final int FILE_SYSTEM_IFS = 1;

	public RemoteFile getDefaultDirectory();

	public RemoteFile get(UserIdentity userIdentity, String absolutePath) throws ActionFailedException;

	public RemoteFile[] getFiles(UserIdentity userIdentity, RemoteFile directory) throws ActionFailedException;

	public RemoteFile[] getRoots();

	public void delete(UserIdentity userIdentity, String absolutePath) throws ActionFailedException;

	public boolean exists(UserIdentity userIdentity, String absolutePath) throws ActionFailedException;

	/**
	 * mode is passed through to the handle; WindowsFileAM rejects a null or blank path or mode
	 * before opening anything.
	 */
	public FileHandle getHandle(UserIdentity userIdentity, String absolutePath, String mode) throws ActionFailedException;

	public void rename(UserIdentity userIdentity, String absolutePathOld, String absolutePathNew) throws ActionFailedException;

	public void copy(UserIdentity userIdentity, String absolutePathSource, String absolutePathDestination)
			throws ActionFailedException;

	public FileHandleOutputStream execute(UserIdentity userIdentity, String command, String encoding) throws ActionFailedException;

	public String getDefaultEncoding();

	public int getFileSystemType();

}
