package com.elratia.common.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This utility class is used to copy from one stream to another.
 */
public class StreamCopier {

    private InputStream in;
    private OutputStream out;

    private byte [] buf;

    private boolean closeWhenFinished;

    /** True when there is no more data to transfer. */
    private boolean isFinished;

    /**
     * Creates a new StreamCopier to copy in to out.
     * @param in the InputStream to read from.
     * @param out the OutputStream to write to.
     * @param bufferSize the buffer size, at least 1024 bytes.
     * @param closeWhenFinished when true will close in and out after in has been fully read.
     */
    public StreamCopier(final InputStream in, final OutputStream out, final int bufferSize,
            final boolean closeWhenFinished) {

        this.in = in;
        this.out = out;

        // Sizes below 1024, including zero or negative ones, are raised to 1024.
        buf = new byte[Math.max(bufferSize, 1024)];

        this.closeWhenFinished = closeWhenFinished;
    }

    /**
     * Copy all data from in to out, with a 50,000 byte buffer size.
     * @param in the InputStream to read from.
     * @param out the OutputStream to write to.
     * @param closeWhenFinished close in and out after in has been fully read.
     * @throws IOException an I/O exception occurred during the copy.
     */
    public static void copy(final InputStream in, final OutputStream out, boolean closeWhenFinished)
            throws IOException {
        copy(in, out, 50000, closeWhenFinished);
    }

    /**
     * Copy all data from in to out, with the given buffer size.
     * @param in the InputStream to read from.
     * @param out the OutputStream to write to.
     * @param bufferSize the buffer size, at least 1024 bytes.
     * @param closeWhenFinished close in and out after in has been fully read.
     * @throws IOException an I/O exception occurred during the copy.
     */
    public static void copy(final InputStream in, final OutputStream out, final int bufferSize, final boolean closeWhenFinished)
            throws IOException {

        StreamCopier copier = new StreamCopier(in, out, bufferSize, closeWhenFinished);

        // Each copyBlock call moves one read's worth of data. The loop ends only when read returns
        // -1, so a stream that never ends never returns here.
        while (!copier.isFinished()) {
            copier.copyBlock();
        }
    }

    /**
     * Whether the copy has finished. The copy is finished when there is no more data to read from
     * the input stream.
     * @return true when the copy is finished.
     */
    public boolean isFinished() {

        return isFinished;
    }

    /**
     * Copy a block of data from the input stream to the output stream.
     * @return the number of bytes copied, or -1 when there is no more data.
     * @throws IOException an I/O exception was encountered during the copy.
     */
    public int copyBlock() throws IOException {

        if (isFinished()) {
            return -1;
        }

        // A read may return 0 without being the end. That case writes nothing and the copy keeps
        // going.
        int bytesRead = in.read(buf);

        if (bytesRead == -1) {
            // Done, no more data.
            isFinished = true;

            // Streams are closed only on normal end of input. If read or write throws, both stay
            // open whatever closeWhenFinished says.
            if (closeWhenFinished) {
                in.close();
                out.close();
            }
        } else {
            // Copy to the output stream.
            out.write(buf, 0, bytesRead);
        }

        return bytesRead;
    }

}
