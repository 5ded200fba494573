/*
 * Reads JVM system properties that turn on tracing and runtime options. Each call reads the
 * current value, so nothing is cached.
 */
package com.elratia.common.core.util;

/**
 * Handles getting the JVM system properties used to turn on tracing and other options.
 */
public class HSJvmProperties {

	public static final String RUNTIME_MODE = "elratia.runtime.mode";
	public static final String RMI_TRACE = "elratia.rmi.trace";
	public static final String JT400_TRACE = "elratia.jt400.trace";
	public static final String JDBC_TRACE = "elratia.jdbc.trace";
	public static final String TEST_I18N = "elratia.test.i18n";
	public static final String TL_TIMEOUT = "elratia.tl.timeout";
	public static final String RBH_URL = "elratia.rbh.url";

	private HSJvmProperties() {
		// cannot instantiate
	}

	public static final boolean isRuntimeModeDevelopment() {
		String value = System.getProperty(RUNTIME_MODE);
		// Unset or blank gives false, and only "dev" in any letter case gives true.
		if ((value == null) || (value.trim().length() == 0))
			return false;

		return value.equalsIgnoreCase("dev");
	}

	public static final boolean isRMITraceEnabled() {
		String value = System.getProperty(RMI_TRACE);

		// Presence alone turns tracing on, so even an empty value counts.
		return value != null;
	}

	public static final boolean isJT400TraceEnabled() {
		String value = System.getProperty(JT400_TRACE);

		return value != null;
	}

	public static final boolean isJDBCTraceEnabled() {
		String value = System.getProperty(JDBC_TRACE);

		return value != null;
	}

	public static final boolean isTestingI18N() {
		return "true".equalsIgnoreCase(System.getProperty(TEST_I18N));
	}

	public static long getTLTimeout() {

		try {
			// An unset value makes parseLong throw, and so does a non-numeric one, and either way
			// the result is -1.
			return Long.parseLong(System.getProperty(TL_TIMEOUT));
		} catch (Exception e) {
			return -1;
		}

	}

	public static String getRbhUrl() {
		String s = System.getProperty(RBH_URL);
		// Callers get an empty string, never null, when the property is unset.
		if (s == null) {
			s = "";
		}
		return s;
	}
}
