/*
 * Carries a byte buffer together with the number of valid bytes in it; the buffer may be longer
 * than that count. The no-argument constructor, used for the shared EOF instance, is the only way
 * to get a negative length, and that -1 is how readers detect the end of data.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class FileBlock extends CommonVersionedObject {

	private static final long serialVersionUID = -1042732537222485618L;
	private byte[] buf;
    private int length;

    public static final FileBlock EOF = new FileBlock();

    public FileBlock() { // We don't want to allow null buffers, but this EOF object is ok!
        buf = new byte[0];
        length = -1;
    }

    public FileBlock(final byte[] buf, final int len) {
        ValidationHelper.checkForNull("Buffer", buf);

        if (len < 0) {
            throw new IllegalArgumentException("Invalid length " + len);
        }

        // The caller's array is kept by reference, not copied. len is not checked against
        // buf.length.
        this.buf = buf;
        this.length = len;
    }

    public byte[] getBytes() {
        return buf;
    }

    public int getLength() {
        return length;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        // The classes must match exactly, so a subclass instance never equals a plain FileBlock.
        if (!getClass().equals(obj.getClass())) {
            return false;
        }

        FileBlock them = (FileBlock) obj;

        return super.equals(obj) && Equal.isEqual(buf, them.buf) && length == them.length;
    }
}
