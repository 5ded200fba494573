/*
 * Provides a FileHandle that is itself an open RandomAccessFile. Reads and writes share that
 * file's single pointer. read hands back data as FileBlock objects and uses FileBlock.EOF to mark
 * the end of the file. The absolute path is fixed when the file is opened.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.util.ValidationHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BasicFileHandle extends RandomAccessFile implements FileHandle {

    private String absolutePath;

    public BasicFileHandle(final String path, final String mode) throws FileNotFoundException {
        // The static checks run inside the super call because no statement may come before
        // super(). A null or blank path or mode is rejected before any file is opened.
        super(checkPath(path), checkMode(mode));
        final File f = new File(path);
        absolutePath = f.getAbsolutePath();
    }

    private static String checkPath(final String path) {
        ValidationHelper.checkForNullAndBlank("Path", path);
        return path;
    }

    private static String checkMode(final String mode) {
        ValidationHelper.checkForNullAndBlank("Mode", mode);
        return mode;
    }

    @Override
    public long getLength() throws IOException {
        return length();
    }

    @Override
    public FileBlock read(final int len) throws IOException {

        // The request is clamped to the bytes that remain. With length 100 and pointer 90, len 50
        // gives 10; at pointer 100 it gives 0 and EOF is returned. A negative len makes the array
        // allocation below throw.
        int lenTouse = (int) Math.min(len, length() - getFilePointer());

        if (lenTouse == 0) {
            return FileBlock.EOF;
        }

        /* Read the bytes at low priority */
        int priority = Thread.currentThread().getPriority();

        try {
            // Priority is lowered only for the read and restored in finally, so the thread never
            // stays at MIN_PRIORITY after an exception.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            byte[] buf = new byte[lenTouse];
            // A single read may return fewer bytes than requested. The block records the actual
            // count, so its buffer can be longer than its length.
            int bytesRead = super.read(buf);

            if (bytesRead == -1) {
                return FileBlock.EOF;
            } else {
                return new FileBlock(buf, bytesRead);
            }
        } finally {
            Thread.currentThread().setPriority(priority);
        }
    }

    @Override
    public void write(final FileBlock block) throws IOException {
        // Only the block's first getLength bytes are written. EOF's length of -1 would make this
        // call throw.
        super.write(block.getBytes(), 0, block.getLength());
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public String getAbsolutePath() {
        return absolutePath;
    }
}
