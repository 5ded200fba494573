/*
 * Adapts a FileHandle to java.io.InputStream. Every read delegates to handle.read and copies the
 * returned FileBlock into the caller's array. The block's length becomes the return value, so
 * EOF's -1 passes straight through as end of stream. mark is not supported.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.util.ValidationHelper;

import java.io.IOException;
import java.io.InputStream;

public class FileHandleInputStream extends InputStream {

    private FileHandle handle;

    public FileHandleInputStream(final FileHandle handle) {
        ValidationHelper.checkForNull("File Handle", handle);

        this.handle = handle;
    }

    @Override
    public int available() throws IOException {
        // The remaining byte count is cast to int, so a remainder above Integer.MAX_VALUE wraps to
        // a wrong value.
        return (int) (handle.getLength() - handle.getFilePointer());
    }

    @Override
    public void close() throws IOException {
        handle.close();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public long skip(final long n) throws IOException {
        long start = handle.getFilePointer();
        // The seek is clamped at the end of the file. With length 100, pointer 90 and n 50, it
        // seeks to 100 and returns 10. A negative n moves backward.
        long offset = Math.min(start + n, handle.getLength());
        handle.seek(offset);

        return offset - start;
    }

    @Override
    public int read() throws IOException {
        FileBlock block = handle.read(1);
        int bytesRead = block.getLength();

        if (bytesRead > 0) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so a 0xFF data byte is not
            // mistaken for the -1 end marker.
            return block.getBytes()[0] & 0xFF;
        } else {
            return -1;
        }
    }

    @Override
    public int read(final byte[] b) throws IOException {
        FileBlock block = handle.read(b.length);
        int bytesRead = block.getLength();

        if (bytesRead > 0) {
            System.arraycopy(block.getBytes(), 0, b, 0, bytesRead);
        }

        return bytesRead;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        FileBlock block = handle.read(len);
        int bytesRead = block.getLength();

        if (bytesRead > 0) {
            // off is not validated. The copy starts at off and writes bytesRead bytes, which can
            // be at most len.
            System.arraycopy(block.getBytes(), 0, b, off, bytesRead);
        }

        return bytesRead;
    }
}
