package com.elratia.common.as400.dataset;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import org.junit.jupiter.api.Test;

/**
 * A spooled file page converted to text, as SpooledFileLineDataSet reads it: form feeds are dropped
 * and a carriage return without line feed prints another layer over the same line.
 */
class SpooledFileReaderTest {

	@Test
	void readsPrintedLinesWithOverstrikeLayers() throws Exception {
		// The \f is dropped, "\r\n" ends a line, a lone "\r" starts an overstrike layer, and the
		// empty line yields a single "".
		byte[] page = "\fHEADER\r\nTotal 12\r______\r\n\nlast".getBytes("CP850");
		// The filter sits below the decoder, so it works on the raw CP850 bytes.
		SpooledFileBufferedReader reader = new SpooledFileBufferedReader(new BufferedReader(new InputStreamReader(
				new SpooledFileFilterInputStream(new ByteArrayInputStream(page)), "CP850")));

		assertArrayEquals(new String[] { "HEADER" }, reader.readLine());
		assertArrayEquals(new String[] { "Total 12", "______" }, reader.readLine());
		assertArrayEquals(new String[] { "" }, reader.readLine());
		assertArrayEquals(new String[] { "last" }, reader.readLine());
		// "last" has no line end and is still returned; null follows at end of input.
		assertNull(reader.readLine());
	}
}
