package com.elratia.common.server.file;

import java.io.IOException;

/**
 * An open file, local or on another peer, read and written in blocks.
 */
public interface FileHandle {

	public String getAbsolutePath();

	public long getLength() throws IOException;

	public long getFilePointer() throws IOException;

	/**
	 * Sets the file pointer that the next read starts from.
	 */
	public void seek(long pos) throws IOException;

	/**
	 * Reads at most len bytes from the file pointer on; FileBlock.EOF at the end of the file.
	 */
	public FileBlock read(int len) throws IOException;

	public void write(FileBlock block) throws IOException;

	public void close() throws IOException;
}
