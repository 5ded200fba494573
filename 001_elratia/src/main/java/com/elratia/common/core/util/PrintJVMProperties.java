/*
 * Dumps JVM system properties and environment variables to standard output as tab-indented
 * key=value lines, each group under a header and sorted by key through a TreeMap. Each group
 * catches any Throwable and prints its stack trace, so a failure in one group does not stop the
 * other.
 */
package com.elratia.common.core.util;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class PrintJVMProperties {

	public static void main(String[] arg) {
		try {
			PrintJVMProperties.printAll();
		}
		finally {
			// The exit in finally runs even when printing throws, and it always ends the process
			// with status 0.
			System.exit(0);
		}
	}

	public static void printAll() {
		printSystemProperties();
		printEnvironmentVariables();
	}

	public static void printSystemProperties() {
		try {
			printGroupHeader("System Properties");

			Properties properties = System.getProperties();
			TreeMap<String, String> sm = new TreeMap<String, String>();
			// Properties maps Object keys to Object values; the raw set is iterated as String
			// entries, and a non-String entry would throw on the put below, which the catch
			// reports.
			Set entries = properties.entrySet();
			Iterator<Map.Entry<String, String>> entryIterator = entries.iterator();
			while (entryIterator.hasNext()) {
				Map.Entry<String, String> entry = entryIterator.next();
				sm.put(entry.getKey(), entry.getValue());
			}
			printSortedEntrySet(sm.entrySet());
		}
		catch (Throwable t) {
			writeln("Error printing system properties.");
			t.printStackTrace();
		}
	}

	public static void printEnvironmentVariables() {
		try {
			printGroupHeader("Environment Variables");

			Map<String, String> envMap = System.getenv();
			TreeMap<String, String> tm = new TreeMap<String, String>(envMap);
			printSortedEntrySet(tm.entrySet());
		}
		catch (Throwable t) {
			writeln("Error printing environment variables.");
			t.printStackTrace();
		}
	}

	private static void printGroupHeader(String header) {
		writeln("**** " + header + " ****");

	}

	private static void printSortedEntrySet(Set<Map.Entry<String, String>> envSet) {
		Iterator<Map.Entry<String, String>> entryIterator = envSet.iterator();
		while (entryIterator.hasNext()) {
			Map.Entry<String, String> entry = entryIterator.next();
			String key = entry.getKey();
			// The line.separator value is itself a line break, so printing it would split the
			// output line.
			if (key.equals("line.separator")) {
				continue;
			}
			printDetailLine(entry);
		}
	}

	private static void printDetailLine(Map.Entry<String, String> entry) {
		writeln("\t" + entry.toString());
	}

	private static void writeln(String line) {
		System.out.println(line);
	}
}
