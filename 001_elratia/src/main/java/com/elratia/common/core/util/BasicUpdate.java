package com.elratia.common.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * I am extremely basic with no dependencies beyond the JDK.
 */
public class BasicUpdate {

	/**
	 * Read once at class load, so changing the property later has no effect on how errors are
	 * shown.
	 */
	private static boolean headless = "true".equalsIgnoreCase(System.getProperty("java.awt.headless"));

	public static final String UPDATE_PROPERTIES = "update.properties";
	
	
	public static void main(String[] args) {
		
		ClassLoader cl = BasicUpdate.class.getClassLoader();
		
		Properties props = null;
		
		// The properties file must be packaged beside this class; without it nothing can be
		// extracted, so the process exits.
		InputStream in = cl.getResourceAsStream(UPDATE_PROPERTIES);
		if (in == null) {
			showError("The jar file does not contain file: " + UPDATE_PROPERTIES);
			System.exit(-1);
		}
		
		try {
			props = new Properties();
			props.load(in);
			in.close();
		} catch (Throwable t) {
			showError("Unable to load file " + UPDATE_PROPERTIES, t);
			System.exit(-1);
		}
		
		Iterator iterator = props.entrySet().iterator();
		String filename = null;
		String destination = null;
		
		try {
			while (iterator.hasNext()) {
				Map.Entry entry = (Map.Entry) iterator.next();
				filename = (String) entry.getKey();
				destination = (String) entry.getValue();
				
				// Above, the keys of the properties file represents the names of the
				// files we will be extracting. The values are the file paths
				// that they will be written to.
				
				// I create a full path from the path found as the value of the
				// properties file. So, the values in the update.properties file can
				// either be absolute or relative. If it is relative, the destination
				// will be relative to the current working directory.
				File fdest = new File(destination);
				// Only the path string is made absolute; fdest itself stays relative, so the
				// parent check below resolves against the working directory.
				destination = fdest.getAbsolutePath();

				// If we need to create the parent dirs, do it.
				File parent = fdest.getParentFile();
				if (parent != null) {
					// A plain file where the directory should be would make the write fail, so it
					// is reported before any output is opened.
					if (parent.exists() && !parent.isDirectory()) {
						throw new IOException("Unable to write to directory " + parent.getAbsolutePath());
					} else if (!parent.exists() && !parent.mkdirs()) {
						throw new IOException("Unable to create directory " + parent.getAbsolutePath());
					}
				}

				in = cl.getResourceAsStream(filename);
				// A key naming a missing resource gives a null stream here; it is reported with
				// that file name in the catch below, before the destination is opened.
				if (in == null) {
					throw new IOException("The jar file does not contain file: " + filename);
				}
				extractEntry(destination, in);
				in.close();
			}
		} catch (Throwable t) {
			// The first failing entry ends the run; entries already written stay on disk.
			showError("Unable to copy the file " + filename + "\nto file " + destination, t);
			System.exit(-1);
		}

	}

	private static void extractEntry(String path, InputStream in) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);

			byte[] buf = new byte[50000];
			int bytesRead;
			// A read of 0 or -1 ends the loop, so the whole resource is copied in chunks of at
			// most 50000 bytes.
			while ((bytesRead = in.read(buf)) > 0) {
				out.write(buf, 0, bytesRead);
			}

			// No need to close the input stream. We
			// will be closing it in the calling method.
		} finally {
			try {
				// If the output file could not be opened, out is still null; the swallowed
				// exception keeps that from hiding the original IOException.
				out.close();
			} catch (Exception e) {
			}
		}
	}
	
	private static void showError(String message) {
		showError(message, null);
	}
	
	private static void showError(String message, Throwable t) {
		if (headless)
			printError(message, t);
		else
			popupError(message, t);
	}
	
	private static void popupError(String message, Throwable throwable) {
		String localMsg = message;
		// Walks the whole cause chain, since a dialog shows no stack trace.
		for (Throwable t = throwable; t != null; t = t.getCause()) {
			localMsg += "\nCaused by: " + t.getClass().getName() + ": " + t.getMessage();  
		}
		JOptionPane.showMessageDialog(null, localMsg, "Error", JOptionPane.ERROR_MESSAGE);
	}
	
	private static void printError(String message, Throwable t) {
		System.err.println(message);
		if (t != null)
			t.printStackTrace(System.err);
	}
	
}
