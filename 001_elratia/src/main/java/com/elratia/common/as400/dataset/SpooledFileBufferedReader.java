package com.elratia.common.as400.dataset;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the printed lines of a spooled file page. A printed line ends with a line feed; a carriage
 * return without a line feed starts another layer printed over the same line (overstrike or
 * underline), so each line is returned as its layers.
 */
public class SpooledFileBufferedReader {

	/**
	 * Reads one character at a time and never closes the reader; whoever passes it in closes it.
	 */
	private final BufferedReader reader;

	public SpooledFileBufferedReader(BufferedReader reader) {
		this.reader = reader;
	}

	/**
	 * Returns the layers of the next printed line, or null at the end of the page.
	 */
	public String[] readLine() throws IOException {
		// For example, "AB\r__\n" gives {"AB", "__"}, "AB\r\n" gives {"AB"}, and "\n" alone gives
		// {""}.
		List<String> layers = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean readSomething = false;
		int c;
		// A last line with no line feed is still returned, and the call after it returns null.
		while ((c = reader.read()) != -1) {
			readSomething = true;
			if (c == '\n') {
				break;
			}
			if (c == '\r') {
				layers.add(current.toString());
				current.setLength(0);
				continue;
			}
			current.append((char) c);
		}
		// Null only when nothing at all was read, so a blank line comes back as one empty layer.
		if (!readSomething) {
			return null;
		}
		// A line ending in CR LF leaves an empty last layer, which is not a layer of its own.
		if (current.length() > 0 || layers.isEmpty()) {
			layers.add(current.toString());
		}
		return layers.toArray(new String[layers.size()]);
	}
}
