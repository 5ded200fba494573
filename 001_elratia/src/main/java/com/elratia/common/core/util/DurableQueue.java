package com.elratia.common.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A first-in, first-out queue of serializable objects kept in a file. The file holds a header,
 * the offset of the next object to read, and then the objects, each preceded by its length.
 */

public class DurableQueue {
	/**
	 * File layout: 3 header bytes, an 8-byte read offset at position 3, then records, each a
	 * 4-byte length followed by that many serialized bytes.
	 */
	private static final Logger logger = LogManager.getLogger(DurableQueue.class);

	private static final int PEEK = 1;
	private static final int POP = 2;

	private RandomAccessFile file;
	private String filename;
	private long offset;
	private boolean isClosed;
	private IOException threadThatClosedThisQueue;

	// This is a magic number which uniquely identifies these files and ensures that they are
	// not being misinterpreted as some other kind of file.
	private static final byte[] HEADER = { 'x', 'y', 'z' };
	private boolean isEmpty;
	private Serializable peekCache;
	private int peekCacheObjectSize;

	// The offset of the first byte after the header where the data can exist.
	private static final long EMPTY_OFFSET = HEADER.length + 8;

	public DurableQueue(String filename) throws IOException {
		super();

		this.filename = filename;
		file = new RandomAccessFile(filename, "rw");
		isClosed = false;

		// File is brand new, so initialize it
		if (file.length() == 0) {
			// A zero-length file is treated as a new queue and gets a header and an offset.
			clear();

		} else {
			// File is not empty, make sure it is a valid durable queue file
			byte[] b = new byte[HEADER.length];
			file.readFully(b);

			if (!Arrays.equals(b, HEADER)) {
				file.close();
				file = null;
				throw new IOException("The file " + filename + " is not a valid durable list file.");
			}

			offset = file.readLong();
			// When the file is exactly 11 bytes, no records remain.
			isEmpty = (file.length() == EMPTY_OFFSET);
		}
	}

	// If the file is cleared, we just want to restart fresh.
	public void clear() throws IOException {
		ckeckIfFileIsClosed();

		// Rewind the file, stamp, the header, and the starting offset since we are writing over whatever
		// may have already been here.
		file.seek(0);
		file.write(HEADER);
		offset = EMPTY_OFFSET;
		file.writeLong(offset);

		// Truncating here discards any old records beyond the offset.
		file.setLength(offset);
		isEmpty = true;
	}

	private void ckeckIfFileIsClosed() throws IOException {
		if (isClosed) {
			IOException ioex = new IOException("The file has been closed.");
			// The cause is whatever threadThatClosedThisQueue holds; close() does not set it, so
			// the cause may be null.
			ioex.initCause(threadThatClosedThisQueue);
			throw ioex;
		}
	}

	public void close() throws IOException {
		// The flag is set before closing, so any later operation fails in ckeckIfFileIsClosed
		// instead of on the closed file.
		isClosed = true;
		file.close();
	}

	// Do error checking on the passed in parameters, then perform the requested operation,
	// - if the operation is POP, the offset is updated and the peekCache is cleared (if it exists)
	// - if the operation is PEEK, the peekCache is set to contain the next object on the queue.
	// If the file is currently empty - or if we reach the end of the file while stepping through it,
	// return null.
	private synchronized Serializable dequeue(int operation) throws IOException {
		ckeckIfFileIsClosed();

		if (operation != POP && operation != PEEK) {
			throw new IllegalArgumentException("The operation passed in is invalid.");
		}

		// If the offset is the same as the file length, there is nothing - just return null
		byte[] buf = null;
		synchronized (file) {
			// The read offset reaching the end of the file means every record has been consumed.
			if (offset == file.length()) {
				isEmpty = true;
				return null;
			}

			// Only need to do this if we are reading it out of the file because it's not already
			// cached
			if (peekCache == null) {
				file.seek(offset);
				peekCacheObjectSize = file.readInt();

				if (logger.isTraceEnabled() && peekCacheObjectSize > 100000) {
					logger.trace("The next object on the queue '" + filename + "' is " + peekCacheObjectSize
							+ " bytes long.");
				}

				buf = new byte[peekCacheObjectSize];
				file.readFully(buf);
			}

			// if the operation is POP, update the offset
			if (operation == POP) {
				// Move the offset forward past the int at the beginning of the block plus the length of the block
				offset = offset + 4 + peekCacheObjectSize;
				updateOffset();
			}
		}

		Serializable what2return = peekCache;
		// Deserialization happens outside the file lock; only the byte read is serialized against
		// push.
		if (peekCache == null) {
			ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
			ObjectInputStream ois = new ObjectInputStream(byteIn);

			try {
				what2return = (Serializable) ois.readObject();
			} catch (ClassNotFoundException ex) {
				IOException ioex = new IOException("Unable to reconstruct an object from the queue's file.");
				ioex.initCause(ex);

				throw ioex;
			}
		}

		if (operation == PEEK) {
			// Repeated peeks return the same instance until a pop clears the cache.
			peekCache = what2return;
		} else {
			// POP case - null out the peekCache since we've already used it
			peekCache = null;
		}

		return what2return;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * This is a cached flag updated by clear, dequeue, push and updateOffset, not a recheck of the
	 * file.
	 */
	public boolean isEmpty() {
		return isEmpty;
	}

	public Serializable peek() throws IOException {
		return dequeue(PEEK);
	}

	public Serializable pop() throws IOException {
		return dequeue(POP);
	}

	public void push(Serializable object) throws IOException {
		ckeckIfFileIsClosed();

		// serialize the object to a byte array
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(byteOut);
		oos.writeObject(object);
		oos.flush();
		// The whole object is serialized before the lock is taken, so the file is locked only for
		// the write.
		byte[] buf = byteOut.toByteArray();

		// Sync here on just the object on the queue to ensure nothing else can happen
		// while our current files location pointer is not in the right place
		synchronized (file) {
			// Put the file location at the end, to make sure that we are actually writing to the end of
			// file - writing out the length first, and then the data. This allows our dequeue method
			// to know how big of a byte array to create as a buffer to read the object into.
			file.seek(file.length());
			file.writeInt(buf.length);
			file.write(buf);

			isEmpty = false;
		}
	}

	// This should only be called internally when a POP is done
	private void updateOffset() throws IOException {
		ckeckIfFileIsClosed();

		// If the offset has reached the end of the file, everything has been read, so shrink the
		// file back down to just its header and empty offset.
		if (offset == file.length()) {
			offset = EMPTY_OFFSET;
			file.setLength(offset);
			isEmpty = true;
		}

		// Always rewind the file pointer back to where the offset is stored
		file.seek(HEADER.length);
		file.writeLong(offset);
	}

	public static void main(String[] args) throws IOException {
		final String qFilename = "c:/test_DurableQueueData.dq";
		final DurableQueue dq = new DurableQueue(qFilename);

		dq.clear();

		Thread pusher = new Thread() {
			public void run() {
				setName("Pusher Thread");
				boolean end = false;

				int i = 0;
				while (!end) {

					if (i >= Integer.MAX_VALUE) {
						// Reset I back to zero so it doesn't become negative and break the sleep
						i = 0;

					} else if (i > 0 && i % 10000 == 0) {
						// Only do the sleep at 10K intervals
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							System.exit(-2);
						}
					}

					String tst = "Test String " + i++;
					try {
						// The outer lock on dq keeps a push from interleaving with the popper's
						// isEmpty check and pop.
						synchronized (dq) {
							dq.push(tst);
						}

					} catch (IOException e) {
						end = true;
					}
				}

				System.exit(-1);
			}
		};

		Thread popper = new Thread() {
			public void run() {
				setName("Popper Thread");
				boolean end = false;

				while (!end) {
					String tst = null;

					try {
						synchronized (dq) {
							if (!dq.isClosed && !dq.isEmpty()) {
								tst = (String) dq.dequeue(POP);

								if (tst == null) {
									System.out.println("Popped a null.");
								} else {
									System.out.println(tst);
								}
							}
						}
					} catch (EOFException e) {
						// Ignore and try again.
					} catch (IOException e) {
						System.out.println("Failed to pop...");
						e.printStackTrace();
					}
				}

				System.exit(-1);
			}
		};

		pusher.start();
		popper.start();
	}
}
