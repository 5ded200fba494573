/*
 * Holds a serializable snapshot of a file's path, type flags, existence, timestamp, size and
 * hidden state. It is built either from a local java.io.File or from values supplied by the
 * caller. The File constructor first lets the Swing FileSystemView, when one could be obtained,
 * classify floppy drives, network computer nodes and drives. Otherwise it falls back to plain
 * directory and file tests. Parents are built recursively through a static cache that is cleared
 * after five seconds of inactivity. Two instances are equal when their path and type flags match.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RemoteFile extends CommonVersionedObject {

	private static final long serialVersionUID = 2428478086830628967L;
	private static final Logger logger = LogManager.getLogger(RemoteFile.class);
    // file types
    public static final int FLOPPY_DRIVE = 1 << 10;
    /**
     * Each constant is a separate bit so they can be combined. For example, DRIVE | DIRECTORY is
     * 512 + 128 = 640.
     */
    public static final int DRIVE = 1 << 9;
    public static final int COMPUTER_NODE = 1 << 8;
    public static final int DIRECTORY = 1 << 7;
    public static final int FILE = 1 << 6;
    public static final int SHORTCUT = 1 << 11;
    public static final int IASP = 1 << 12;

    public static boolean skipFutureFailures = false;

    static {
        // Calls isComputerNode once up front so that a view that fails on this platform is caught
        // here. On any Throwable, FSV stays null and the File constructor skips the shell
        // classification. The debug log is suppressed when os.name is OS/400.
        FileSystemView fsvValue = null;
        try {
            fsvValue = FileSystemView.getFileSystemView();
            if (fsvValue != null) {
                File f = new File(".");
                fsvValue.isComputerNode(f);
            }
        } catch (final Throwable t) {
            String message = "Unable to obtain a reference to the local file system view.";

            if (!"OS/400".equals(System.getProperty("os.name"))) {
                logger.debug(message, t);
            }

        } finally {
            // Assigning in finally sets the final field exactly once on every path, including when
            // the probe throws.
            FSV = fsvValue;
        }
    }

    private static final FileSystemView FSV;

    private int type;
    private String realPath;
    private boolean exists;
    private long lastModified;
    private long size;
    private RemoteFile parentFile;
    private boolean hidden = false;

    public RemoteFile() {
        super();
    }

    public RemoteFile(final String name, final RemoteFile parent, final int type, final boolean exists, final long lastModified, final boolean hidden) {
        super();

        ValidationHelper.checkForNull("Name", name);

        // The parent path is joined with "/" on every platform, and the slash is added only if the
        // parent lacks one. For example, "/home" plus "a" gives "/home/a", and "/" plus "a" gives
        // "/a".
        String parentName = "";
        String tempRealPath = "";

        if (parent != null) {
            if (parent.getAbsolutePath().endsWith("/")) {
                parentName = parent.getAbsolutePath();
            } else {
                parentName = parent.getAbsolutePath() + "/";
            }

            tempRealPath = parentName + name;
        } else {

            /* With no parent, a directory with a blank name is the root */
            if (type == RemoteFile.DIRECTORY && name.length() == 0) {
                tempRealPath = "/";
            } else {
                tempRealPath = name;
            }
        }

        // Size is never set by this constructor and stays 0.
        this.realPath = tempRealPath;
        this.parentFile = parent;
        this.type = type;
        this.exists = exists;
        this.lastModified = lastModified;
        this.hidden = hidden;
    }

    private static boolean isWindows() {
        // Assumes os.name is set; a missing property would throw NullPointerException.
        return System.getProperty("os.name").indexOf("Win") > -1;
    }

    public RemoteFile(final File file) {
        super();

        /*
         * WindowsFileSystem class does case conversion on the filename. This gets the actual casing for the file name.
         */
        if (RemoteFile.isWindows()) {
            try {
                // On Windows, the canonical path restores the on-disk casing. If resolving it
                // fails for any reason, the absolute path is used instead.
                this.realPath = file.getCanonicalPath();
            } catch (final Throwable ignored) {
                this.realPath = file.getAbsolutePath();
            }
        } else {
            this.realPath = file.getAbsolutePath();
        }

        if (FSV != null) {

            // Each special case below returns early. Floppies, computer nodes and drives therefore
            // keep a size of 0, a lastModified of 0, hidden false and no parent.
            if (FSV.isFloppyDrive(file)) {
                type = RemoteFile.FLOPPY_DRIVE;

                if (file.isDirectory()) {
                    type |= RemoteFile.DIRECTORY;
                }

                exists = true;

                return;
            }

            boolean computerNode = false;
            try {
                // A NullPointerException from the view is replaced by a check on the path text
                // alone.
                computerNode = FSV.isComputerNode(file);
            } catch (NullPointerException npe) {
                computerNode = isWinComputerNode(file);
            }

            if (computerNode) {
                type = RemoteFile.COMPUTER_NODE;
                exists = true;
                return;
            }

            boolean computerDrive = false;
            try {
                computerDrive = FSV.isDrive(file);
            } catch (NullPointerException npe) {
                computerDrive = isWinDrive(file);
            }

            if (computerDrive) {
                type = RemoteFile.DRIVE;

                if (file.isDirectory()) {
                    type |= RemoteFile.DIRECTORY;
                }

                exists = true;

                return;
            }
        }

        if (file.isDirectory()) {
            // type starts at 0, so a path that is neither a directory nor a file, such as a
            // missing one, ends with no flags set.
            type |= RemoteFile.DIRECTORY;
        }

        if (file.isFile()) {
            type |= RemoteFile.FILE;
        }

        this.exists = file.exists();
        this.lastModified = file.lastModified();

        this.size = file.length();

        this.hidden = file.isHidden();

        // The parent comes from realPath, which on Windows is the canonical form.
        File anotherFile = new File(realPath);
        File localParentFile = anotherFile.getParentFile();
        if (localParentFile != null) {

            /* Use an existing RemoteFile object if there is one (to improve performance when there are a large amount of files in a folder) */
            parentFile = cacheOrFetch(localParentFile);
        }
    }

    private boolean isWinComputerNode(final File file) {
        if (file == null) {
            return false;
        }

        String path = file.getPath();

        // Accepts only a bare UNC-style host. "\\\\host" passes, but "\\\\host\\share" fails
        // because a separator appears after index 2.
        if (!(path.startsWith("\\\\") || path.startsWith("//"))) {
            return false;
        }

        /*
         * reject paths that contain any separator after the prefix
         */
        if (path.indexOf("\\", 2) >= 0 || path.indexOf("/", 2) >= 0) {
            return false;
        }

        return true;
    }

    private boolean isWinDrive(final File file) {
        if (file == null) {
            return false;
        }

        // Matches "C:", "C:\\" and "C:/". Any path ending in a colon counts as a drive.
        if (!(file.getPath().endsWith(":\\") || file.getPath().endsWith(":/") || file.getPath().endsWith(":"))) {
            return false;
        }

        return true;
    }

    private static Map<String, RemoteFile> rootCache = new HashMap<String, RemoteFile>();
    private static long lastCacheAccess = 0;

    private static RemoteFile cacheOrFetch(final File parentFile) {
        synchronized (rootCache) {
            long now = System.currentTimeMillis();
            // The whole cache is dropped if more than 5000 ms have passed since the last access.
            // As long as calls keep arriving within that window, entries persist, and their
            // snapshots can fall out of date.
            if ((now - lastCacheAccess) > 5000) {
                rootCache.clear();
            }

            lastCacheAccess = now;

            String absParentPath = parentFile.getAbsolutePath();

            RemoteFile rf = rootCache.get(absParentPath);

            if (rf != null) {
                return rf;
            }

            rf = new RemoteFile(parentFile);
            rootCache.put(absParentPath, rf);

            return rf;
        }
    }

    public boolean exists() {
        return exists;
    }

    public String getAbsolutePath() {
        return realPath;
    }

    /**
     * Package-private setter. Changing the path does not update the parent, type or other captured
     * state.
     */
    void setAbsolutePath(final String path) {
        this.realPath = path;
    }

    public RemoteFile getParent() {
        return parentFile;
    }

    public int getType() {
        return type;
    }

    public boolean isComputerNode() {
        // Each is* test checks a single bit, so a combined value such as DRIVE | DIRECTORY answers
        // true to both isDrive and isDirectory.
        return (type & RemoteFile.COMPUTER_NODE) > 0;
    }

    public boolean isFloppyDrive() {
        return (type & RemoteFile.FLOPPY_DRIVE) > 0;
    }

    public boolean isDrive() {
        return (type & RemoteFile.DRIVE) > 0;
    }

    public boolean isDirectory() {
        return (type & RemoteFile.DIRECTORY) > 0;
    }

    public boolean isFile() {
        return (type & RemoteFile.FILE) > 0;
    }

    public boolean isShortcut() {
        return (type & RemoteFile.SHORTCUT) > 0;
    }

    public long lastModified() {
        return lastModified;
    }

    public long length() {
        return size;
    }

    /**
     * Replaces every flag at once rather than adding to the existing ones.
     */
    public void setType(final int flags) {
        this.type = flags;
    }

    public void setHidden(final boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    @Override
    public String toString() {

        StringBuffer sb = new StringBuffer();

        if (isFile()) {
            sb.append("f  ");
        }

        if (isDirectory()) {
            sb.append("d  ");
        }

        sb.append(realPath);

        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        // The instanceof check also rejects null. Existence, size, timestamp and hidden state are
        // ignored, so two snapshots of the same path taken at different times compare equal.
        if (!(o instanceof RemoteFile)) {
            return false;
        }

        RemoteFile rf = (RemoteFile) o;
        return (Equal.isEqual(this.getAbsolutePath(), rf.getAbsolutePath())
                && Equal.isEqual(this.getType(), rf.getType()));
    }

}
