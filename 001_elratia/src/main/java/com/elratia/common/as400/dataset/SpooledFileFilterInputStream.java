package com.elratia.common.as400.dataset;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a spooled file page converted to ASCII text and drops the form feed (X'0C') and null
 * (X'00') bytes, so that only line text, carriage returns and line feeds remain.
 */
public class SpooledFileFilterInputStream extends FilterInputStream {

	public SpooledFileFilterInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b;
		// The stream end (-1) is neither dropped value, so this loop always ends there.
		do {
			b = super.read();
		} while (b == 0x0C || b == 0x00);
		return b;
	}

	@Override
	public int read(byte[] buf, int off, int len) throws IOException {
		// A zero-length read returns 0 without touching the stream, as the InputStream contract
		// requires.
		if (len == 0) {
			return 0;
		}
		int count;
		do {
			count = super.read(buf, off, len);
			if (count <= 0) {
				return count;
			}
			int kept = 0;
			// Compacts in place. For example, "A\fB\0" read as 4 bytes becomes "AB" and returns 2.
			for (int i = 0; i < count; i++) {
				byte b = buf[off + i];
				if (b != 0x0C && b != 0x00) {
					buf[off + kept++] = b;
				}
			}
			count = kept;
		} while (count == 0);
		return count;
	}
}
