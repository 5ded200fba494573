/*
 * Implements RemoteFileAM against the local disk through java.io.File. Paths become RemoteFile
 * snapshots for single lookups, directory listings and roots, while delete, rename, copy and
 * existence checks act on the disk directly. getHandle opens a BasicFileHandle for block reads and
 * writes. No shown method reads the caller identity parameter. Failures are reported as
 * ActionFailedException.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.StreamCopier;
import com.elratia.common.core.util.ValidationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BasicFileAM extends AbstractManager implements RemoteFileAM {

	public BasicFileAM() {
        super();
    }

    @Override
    public RemoteFile getDefaultDirectory() {
        // The default directory is the JVM working directory, taken from the user.dir system
        // property.
        return new RemoteFile(new File(System.getProperty("user.dir")));
    }

    @Override
    public RemoteFile get(final UserIdentity uidy, final String path) throws ActionFailedException {
        // Only null is rejected here, so a blank path still yields a RemoteFile, resolved against
        // the working directory.
        ValidationHelper.checkForNull("Path", path);

        File f = new File(path);

        return new RemoteFile(f);
    }

    @Override
    public synchronized RemoteFile[] getFiles(final UserIdentity ignored, final RemoteFile dir) throws ActionFailedException {
        ValidationHelper.checkForNull("Dir", dir);

        // A fresh File is built from the path so the checks below see the disk as it is now, not
        // the existence flag captured when dir was created.
        String path = dir.getAbsolutePath();

        File fdir = new File(path);

        if (!fdir.exists()) {
            throw new ActionFailedException("The path " + path + " does not exist.");
        }

        if (!fdir.isDirectory()) {
            throw new ActionFailedException("The path " + path + " is not a directory.");
        }

        // listFiles returns null on an I/O error even after the exists and isDirectory checks
        // pass, which is why the guard below is needed.
        File[] farray = fdir.listFiles();

        if (farray == null) {
            throw new ActionFailedException("Unable to list files for " + path);
        }

        RemoteFile[] array = new RemoteFile[farray.length];

        // Each RemoteFile constructor probes the disk and resolves its parent through RemoteFile's
        // shared parent cache, so siblings reuse one parent object.
        for (int i = 0; i < array.length; ++i) {
            array[i] = new RemoteFile(farray[i]);
        }

        farray = null;

        return array;
    }

    @Override
    public RemoteFile[] getRoots() {

        File[] farray = File.listRoots();

        List<RemoteFile> list = new ArrayList<RemoteFile>();

        for (int i = 0; i < farray.length; ++i) {
            list.add(new RemoteFile(farray[i]));
        }

        RemoteFile[] array = new RemoteFile[list.size()];
        list.toArray(array);
        list.clear();

        return array;
    }

    @Override
    public void delete(final UserIdentity identity, final String path) throws ActionFailedException {
        ValidationHelper.checkForNullAndBlank("Path", path);

        File f = new File(path);

        // A path that does not exist is not an error and returns quietly. File.delete returns
        // false rather than throwing, for example on a non-empty directory, so that case is turned
        // into an exception.
        if (f.exists()) {
            boolean ok = f.delete();

            if (!ok) {
                throw new ActionFailedException("Unable to delete file " + path);
            }
        }
    }

    @Override
    public boolean exists(final UserIdentity ignored, final String path) throws ActionFailedException {
        ValidationHelper.checkForNullAndBlank("Path", path);

        File f = new File(path);

        return f.exists();
    }

    @Override
    public FileHandle getHandle(final UserIdentity ignored, final String path, final String mode) throws ActionFailedException {
        ValidationHelper.checkForNullAndBlank("Path", path);
        ValidationHelper.checkForNullAndBlank("Mode", mode);

        try {
            // The mode goes straight to RandomAccessFile, so it must be "r", "rw", "rws" or "rwd".
            // Any other value raises IllegalArgumentException, which is not wrapped here. A
            // missing file is a FileNotFoundException and is wrapped.
            return new BasicFileHandle(path, mode);
        } catch (IOException ex) {
            throw new ActionFailedException("Unable to open file " + path, ex);
        }
    }

    @Override
    public void rename(final UserIdentity identity, final String existingFile, final String newName) throws ActionFailedException {
        ValidationHelper.checkForNullAndBlank("Existing filename", existingFile);
        ValidationHelper.checkForNullAndBlank("New filename", newName);

        File oldFile = new File(existingFile);
        File newFile = new File(newName);

        // newName is a full path resolved on its own, not a name inside the old file's folder.
        // renameTo signals failure only by returning false.
        boolean ok = oldFile.renameTo(newFile);

        if (!ok) {
            throw new ActionFailedException("Unable to rename file " + existingFile);
        }
    }

    @Override
    public void copy(final UserIdentity identity, final String existingFile, final String newName) throws ActionFailedException {
        ValidationHelper.checkForNullAndBlank("Existing filename", existingFile);
        ValidationHelper.checkForNullAndBlank("New filename", newName);

        FileInputStream fin = null;
        FileOutputStream fout = null;

        try {
            fin = new FileInputStream(existingFile);
            // Opening the output stream creates the target or truncates an existing one.
            fout = new FileOutputStream(newName);

            StreamCopier.copy(fin, fout, 50000, true);
        } catch (IOException ex) {
            throw new ActionFailedException("Unable to copy file " + existingFile, ex);
        } finally {
            // Both streams are closed in finally, so the file handles are released even when the
            // copy throws.
            close(fout);
            close(fin);

            fin = null;
            fout = null;
        }
    }

    @Override
    public FileHandleOutputStream execute(final UserIdentity identity, final String program, final String args) throws ActionFailedException {
        // Program execution is not supported by this manager; every call fails.
        throw new ActionFailedException("Not implemented");
    }

    @Override
    public String getDefaultEncoding() {
        // Reports the JVM's default charset name, for example "UTF-8".
        return Charset.defaultCharset().name();
    }

    @Override
    public int getFileSystemType() {
        return 0;
    }
}
