/*
 * Adapts a jt400 IFSRandomAccessFile to the FileHandle interface. Every call goes straight to the
 * wrapped file, so position, length and open state live only in that file. The handle does not
 * open the file but does close it.
 */
package com.elratia.common.as400.access;

import com.elratia.common.server.file.FileBlock;
import com.elratia.common.server.file.FileHandle;
import com.ibm.as400.access.IFSRandomAccessFile;

import java.io.IOException;

/**
 * An open file in the integrated file system of an IBM i, read and written through jt400's
 * IFSRandomAccessFile.
 */
public class AS400FileHandle implements FileHandle {

	private final IFSRandomAccessFile file;

	public AS400FileHandle(IFSRandomAccessFile file) {
		// Rejecting null up front means no later method has to check the wrapped file.
		if (file == null) {
			throw new NullPointerException("The IFS file passed in is null.");
		}
		this.file = file;
	}

	@Override
	public String getAbsolutePath() {
		return file.getPath();
	}

	@Override
	public long getLength() throws IOException {
		return file.length();
	}

	@Override
	public long getFilePointer() throws IOException {
		return file.getFilePointer();
	}

	@Override
	public void seek(long pos) throws IOException {
		file.seek(pos);
	}

	@Override
	public FileBlock read(int len) throws IOException {
		// The request is capped at the bytes left after the pointer, so the buffer never holds
		// more than the file can supply. For example, len 4096 with 100 bytes left gives a
		// 100-byte buffer, and a pointer at the end gives 0 and EOF.
		int lenToUse = (int) Math.min(len, file.length() - file.getFilePointer());
		if (lenToUse <= 0) {
			return FileBlock.EOF;
		}
		byte[] buf = new byte[lenToUse];
		int bytesRead = file.read(buf);
		if (bytesRead == -1) {
			return FileBlock.EOF;
		}
		// bytesRead can be smaller than the buffer, and the block records it so readers use only
		// the filled part.
		return new FileBlock(buf, bytesRead);
	}

	@Override
	public void write(FileBlock block) throws IOException {
		file.write(block.getBytes(), 0, block.getLength());
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
