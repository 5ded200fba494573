/*
 * Turns bytes written to a stream into trace log lines: bytes collect in a buffer until a carriage
 * return or line feed arrives, and each nonempty buffered line is logged with a bracketed prefix.
 */
package com.elratia.common.core.util;

import java.io.OutputStream;

import org.apache.logging.log4j.Logger;

public class OutputStreamLogger extends OutputStream {

	private String prefix;
	private StringBuffer sb;
	private Logger logger;

	public OutputStreamLogger(String prefix, Logger logger) {
		ValidationHelper.checkForNull("Prefix", prefix);
		ValidationHelper.checkForNull("Logger", logger);
		this.prefix = "[" + prefix + "] ";
		this.logger = logger;
		sb = new StringBuffer();
	}

	@Override
	public void write(int i) {
		if (i != '\r' && i != '\n') {
			sb.append((char) i);
		}
		else {
			flush();
		}
	}

	@Override
	public void flush() {
		// Empty buffers are skipped, so a CRLF pair logs one line, not two.
		if (sb.length() > 0) {
			logger.trace(prefix + sb.toString());
			sb.delete(0, sb.length());
		}
	}
}
