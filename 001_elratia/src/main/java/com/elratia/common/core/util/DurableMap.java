/*
 * Keeps each Serializable value in its own file in one directory, so entries outlive the process.
 * A key maps to the file base name + "_" + key + ".sz". put writes that file with Java
 * serialization, get reads it back and remove deletes it. clear, keySet and size list the
 * directory through the inner filter, which picks out only this map's files. All file access
 * within one instance runs under a single private lock object. main runs three threads: one writes
 * 10000 entries, one reads and removes them in key order, and one reports the size.
 */
package com.elratia.common.core.util;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DurableMap {

	private File dir;
	private String baseName;
	private Object lock;
	private FilenameFilter myFilenameFilter;

	private static final String SUFFIX = ".sz";

	public DurableMap(String baseDir, String baseFilename) throws IOException {
		super();

		ValidationHelper.checkForNullAndBlank("Base filename", baseFilename);
		// The underscore sits between base name and key, so base "blah" and key "7" give the file
		// blah_7.sz.
		this.baseName = baseFilename + "_";

		lock = new Object();

		// If no base dir was passed in, just use the current working directory.
		String workingDir = baseDir;
		// A null directory falls back to the JVM's current working directory.
		if (baseDir == null) {
			workingDir = System.getProperty("user.dir");
		}

		dir = new File(workingDir);

		if (!dir.exists()) {
			// mkdir creates only the last path element, so a missing parent directory makes
			// construction fail with an IOException.
			if (!dir.mkdir()) {
				throw new IOException("Directory " + dir.getAbsolutePath()
						+ " does not exist.");
			}
		}

		// An existing path that is a plain file is rejected.
		if (!dir.isDirectory()) {
			throw new IOException(dir.getAbsolutePath() + " is not a directory.");
		}

		myFilenameFilter = new MyFilenameFilter();
	}

	private File[] listFiles() {
		return dir.listFiles(myFilenameFilter);
	}

	/**
	 * Tries to delete every matching file and carries on past failures. The exception is thrown
	 * after the lock is released: one failure names the file, and several give only the count.
	 */
	public void clear() throws IOException {

		int failedCount = 0;
		String failedFile = null;

		synchronized (lock) {
			for (File f : listFiles()) {
				if (!f.delete()) {
					failedCount += 1;
					failedFile = f.getAbsolutePath();
				}
			}
		}

		if (failedCount == 1) {
			throw new IOException("Unable to delete file " + failedFile);
		} else if (failedCount > 1) {
			throw new IOException("Unable to delete " + failedCount + " files");
		}
	}

	private static void close(Closeable thing) {
		if (thing != null) {
			try {
				thing.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * The key is placed into the file name unchanged.
	 */
	private File makeFile(String key) {
		return new File(dir, baseName + key + SUFFIX);
	}

	/**
	 * Replaces any value already stored under the same key, because the file is rewritten from the
	 * start.
	 */
	public void put(String key, Serializable value) throws IOException {
		File file = makeFile(key);
		FileOutputStream fout = null;
		ObjectOutputStream oout = null;

		synchronized (lock) {
			try {
				fout = new FileOutputStream(file);
				oout = new ObjectOutputStream(fout);

				oout.writeObject(value);
			} finally {
				close(fout);
				close(oout);
			}
		}

		return;
	}

	public Serializable get(String key) throws IOException {
		File file = makeFile(key);

		// A key with no file gives null, and so does a stored null value.
		if (!file.exists()) {
			return null;
		}

		FileInputStream fin = null;
		ObjectInputStream oin = null;

		synchronized (lock) {
			try {
				fin = new FileInputStream(file);
				oin = new ObjectInputStream(fin);

				return (Serializable) oin.readObject();
			} catch (ClassNotFoundException ex) {
				// Wrapping ClassNotFoundException lets callers handle every failure as an
				// IOException with the cause attached.
				IOException ioex = new IOException(
						"Unable to reconstruct an object from the file " + file.getAbsolutePath());
				ioex.initCause(ex);
				throw ioex;
			} finally {
				close(fin);
				close(oin);
			}
		}
	}

	public void remove(String key) throws IOException {
		File file = makeFile(key);

		// Removing a key that has no file does nothing.
		if (!file.exists()) {
			return;
		}

		synchronized (lock) {
			if (!file.delete()) {
				throw new IOException("Unable to delete file " + file.getAbsolutePath());
			}
		}

		return;
	}

	public Set<String> keySet() throws IOException {
		HashSet<String> set = new HashSet<String>();

		// Knock off this number of characters at the beginning and end of each file name to get the keys.
		int nameOffsetStart = baseName.length();

		synchronized (lock) {
			for (File f : listFiles()) {
				String name = f.getName();
				// For "blah_42.sz" with base "blah_", the start is 5 and the end is 10 - 3 = 7,
				// which yields the key "42".
				int nameOffsetEnd = name.length() - SUFFIX.length();
				set.add(name.substring(nameOffsetStart, nameOffsetEnd));
			}
		}

		return set;
	}

	public int size() throws IOException {
		synchronized (lock) {
			// Counts the matching files present at this moment.
			return listFiles().length;
		}
	}

	class MyFilenameFilter implements FilenameFilter {

		@Override
		public boolean accept(File directory, String name) {
			// Accepts only names listed from this map's own directory.
			if (!directory.equals(dir)) {
				return false;
			}

			return (name.startsWith(baseName) && name.endsWith(SUFFIX));
		}
	}

	public static void main(String[] args) throws IOException {
		final DurableMap m = new DurableMap("/tmp", "blah");
		final Date time = new Date();

		System.out.println("Starting at: " + time);

		m.clear();

		Thread pusher = new Thread() {
			public void run() {
				setName("Pusher Thread");

				int i = 0;
				while (i < 10000) {

					// The writer pauses 125 ms before every hundredth put.
					if (i % 100 == 0) {
						try {
							Thread.sleep(125);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					String tst = "Test String " + i;
					try {
						m.put(Integer.toString(i++), tst);
					} catch (IOException e) {
						System.out.println(e);
						// Setting i to Integer.MAX_VALUE ends the loop after the first write
						// failure.
						i = Integer.MAX_VALUE;
					}
				}
			}
		};

		Thread popper = new Thread() {
			public void run() {
				setName("Popper Thread");

				int i = 0;
				while (i < 10000) {

					try {
						if (i % 100 == 0) {
							try {
								Thread.sleep(125);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						Object o = m.get(Integer.toString(i));
						// i advances only once the entry exists, so this thread waits for the
						// writer and removes keys strictly in order.
						if (o != null) {
							m.remove(Integer.toString(i));
							i++;
						}
					} catch (EOFException e) {
						// The entry may not be completely written yet; just try again.
					} catch (IOException e) {
						System.out.println(e);
						i = Integer.MAX_VALUE;
					}
				}

				long size = 0;
				try {
					size = m.size();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (size > 0) {
					System.out.println("Done.  /tmp should be empty, but is not...");
				} else {
					System.out.println("Done.  /tmp is empty");
				}

				Date now = new Date();
				long duration = now.getTime() - time.getTime();
				System.out.println("Ending at: " + now);
				System.out.println("Elapsed time: " + duration / 1000);
				// Stops the whole JVM, including the watcher thread, which loops forever.
				System.exit(-1);
			}
		};

		Thread watcher = new Thread() {
			public void run() {
				setName("Watcher Thread");
				int i = 0;

				while (true) {
					try {
						Thread.sleep(250);
						System.out.println("Watcher is reporting Map size: " + m.size());
					} catch (Exception ex) {
						ex.printStackTrace();
						// Any failure while reporting the size stops the JVM with status -3.
						System.exit(-3);
					}
				}
			}
		};

		pusher.start();
		popper.start();
		watcher.start();
	}
}
