/*
 * Writes bytes to a FileHandle by wrapping them in FileBlocks. It does not extend
 * java.io.OutputStream, so it cannot be passed where an OutputStream is expected.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.util.ValidationHelper;

import java.io.IOException;

public class FileHandleOutputStream {

    private FileHandle handle;

    public FileHandleOutputStream(final FileHandle handle) {
        ValidationHelper.checkForNull("File Handle", handle);

        this.handle = handle;
    }

    public void close() throws IOException {
        handle.close();
    }

    public void write(final int b) throws IOException {
        // The cast keeps only the low 8 bits of b. For example, 300 is written as 44.
        FileBlock block = new FileBlock(new byte[]{(byte) b}, 1);

        handle.write(block);
    }

    public void write(final byte[] b) throws IOException {
        FileBlock block = new FileBlock(b, b.length);

        handle.write(block);
    }

    public void write(final byte[] b, final int off, final int len) throws IOException {
        // The slice is copied so the block's buffer starts at index 0 and holds exactly len bytes.
        byte[] buf = new byte[len];
        System.arraycopy(b, off, buf, 0, len);

        FileBlock block = new FileBlock(buf, buf.length);

        handle.write(block);
    }
}
