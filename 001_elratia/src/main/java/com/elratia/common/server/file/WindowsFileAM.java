/*
 * Adds Windows shortcut handling on top of BasicFileAM: a .lnk file is reported under its name
 * without the suffix, with bit 0x800 added to its type, and lookups, listings and handles follow
 * the link to its target. Targets come from findShortcutTarget, which parses the link's bytes in
 * readShortcutTarget and falls back to the given path when it cannot.
 */
package com.elratia.common.server.file;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WindowsFileAM extends BasicFileAM implements RemoteFileAM {

	private static final Logger logger = LogManager.getLogger(WindowsFileAM.class);

	public WindowsFileAM() {
		super();
	}

	@Override
	public RemoteFile get(UserIdentity uidy, String path) throws ActionFailedException {
		String path2use = path;
		File f = new File(path);
		if (!f.exists()) {
			// need to look for a shortcut
			f = new File(path + ".lnk");
			if (f.exists()) {
				path2use = path + ".lnk";
			}
		}

		return cleanRemoteFileShortcut(super.get(uidy, path2use));
	}

	@Override
	public synchronized RemoteFile[] getFiles(UserIdentity ignored, RemoteFile dir) throws ActionFailedException {

		if (dir.isShortcut()) {
			// This is a shortcut; list the contents of its target instead
			String target = findShortcutTarget(dir.getAbsolutePath() + ".lnk");
			dir.setAbsolutePath(target);
		}

		RemoteFile[] array = super.getFiles(ignored, dir);
		for (int i = 0; i < array.length; i++) {
			cleanRemoteFileShortcut(array[i]);
		}

		return array;
	}

	@Override
	public FileHandle getHandle(UserIdentity ignored, String path, String mode) throws ActionFailedException {

		ValidationHelper.checkForNullAndBlank("Path", path);
		ValidationHelper.checkForNullAndBlank("Mode", mode);

		String path2use = path;
		File f = new File(path);
		if (f.exists()) {
			path2use = findShortcutTarget(path);
		} else {
			// need to look for a shortcut
			f = new File(path + ".lnk");
			if (f.exists()) {
				path2use = findShortcutTarget(f.getAbsolutePath());
			}
		}

		try {
			return new BasicFileHandle(path2use, mode);
		} catch (IOException ex) {
			throw new ActionFailedException("Unable to open file " + path, ex);
		}
	}

	private String findShortcutTarget(String path) {

		if (path == null) {
			return path;
		}

		if (!path.toLowerCase().endsWith(".lnk")) {
			return path;
		}

		return readShortcutTarget(path);
	}

	/**
	 * Changes the object in place only for a plain file whose .lnk path parses to a different
	 * path; e.g. C:\a\b.lnk pointing at C:\x.txt becomes C:\a\b with the type of C:\x.txt plus
	 * 0x800.
	 */
	private RemoteFile cleanRemoteFileShortcut(RemoteFile rf) {

		if (rf == null) {
			return rf;
		}

		if (!rf.isFile()) {
			return rf;
		}

		if (rf.isShortcut()) {
			return rf;
		}

		String path = rf.getAbsolutePath();

		String target = findShortcutTarget(path);

		if (Equal.isEqual(path, target)) {
			// no shortcut target found; not a shortcut
			return rf;
		}

		// A different target only comes back for names ending in .lnk, so this removes exactly
		// that four-character suffix.
		rf.setAbsolutePath(path.substring(0, path.length() - 4));

		RemoteFile shortcutRF = new RemoteFile(new File(target));

		// 0x800 marks the file as a shortcut
		rf.setType(shortcutRF.getType() | 0x800);

		return rf;
	}

	private static String readShortcutTarget(String path) {

		FileInputStream fin = null;

		try {
			fin = new FileInputStream(path);

			// A shortcut/link file is typically only a couple hundred bytes.
			// 10K should be plenty.
			byte[] buf = new byte[10000];
			int offset = 0;
			int bytesRead;
			while (offset < buf.length) {
				bytesRead = fin.read(buf, offset, buf.length - offset);

				if (bytesRead < 1) {
					break;
				} else {
					offset += bytesRead;
				}
			}

			// A read error, a header mismatch or a clear 0x02 flag gives back the input path,
			// which cleanRemoteFileShortcut reads as not a shortcut.
			if (buf[0] != 0x4c || buf[1] != 0x00 || buf[2] != 0x00 || buf[3] != 0x00) {
				// This isn't a valid shortcut.
				return path;
			}

			// Get and evaluate the LinkFlags
			int flags = unsignedByte(buf[20]);

			boolean hasShellList = (flags & 0x01) > 0;
			boolean isFileOrDir = (flags & 0x02) > 0;

			if (!isFileOrDir) {
				return path;
			}

			offset = 76;

			if (hasShellList) {
				// Two-byte length, low byte first: bytes 0x14, 0x00 give 20, moving offset from 76
				// to 96.
				int shellListLength = (unsignedByte(buf[offset + 1]) << 8) + unsignedByte(buf[offset]);
				offset += shellListLength;
			}

			int fileStructSize = readDWord(buf, offset);
			int pathnameOffset = readDWord(buf, offset + 16);
			int remainingPathname = readDWord(buf, offset + 24);

			String s = null;

			if (pathnameOffset >  0) {
				int start = offset + pathnameOffset + 2;
				int end = offset + fileStructSize;
				s = new String(buf, start, end - start);
				return s;
			}

			if (remainingPathname > 0) {
				int start = offset + remainingPathname - 1;
				int end = offset + fileStructSize;
				for (int i = start; i < end; i++) {
					if (buf[i] == 0) {
						buf[i] = (int)'\\';
						break;
					}
				}

				s = new String(buf, start, end - start + 1);
			}

			return s;
		} catch (Exception ex) {
			logger.debug("Unable to read shortcut " + path, ex);
		} finally {
			close(fin);
		}

		return path;
	}

	private static int unsignedByte(int b) {
		int i = b;

		if (b < 0) {
			i += 256;
		}

		return i;
	}

	private static int readDWord(byte[] buf, int offset) {
		// Bytes are combined high to low in the order offset+1, offset, offset+3, offset+2, so
		// bytes 01 02 03 04 give 0x02010403.
		int value = (unsignedByte(buf[offset + 1]) << 24) + (unsignedByte(buf[offset]) << 16) + (unsignedByte(buf[offset + 3]) << 8)
				+ unsignedByte(buf[offset + 2]);

		return value;
	}

	public static void main(String[] args) throws Exception  {
		if (args.length == 0) {
			System.out.println("Gimme a file name");
		} else {
			System.out.println(readShortcutTarget(args[0]));
		}
	}

}
