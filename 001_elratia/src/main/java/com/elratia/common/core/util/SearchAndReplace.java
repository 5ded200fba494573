/*
 * Rewrites a text file line by line, replacing a pattern in each line and optionally keeping the
 * old file under a backup name; a command-line entry point runs the same job. All lines are read
 * into memory before the file is touched, then written back with the platform line separator.
 * Replacement uses String.replaceAll, which treats the pattern as a regular expression, unless the
 * static check selects the literal searchAndReplace method.
 */
package com.elratia.common.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Vector;

public abstract class SearchAndReplace {

	private static int whichSearchMethod;

	// Falls back to literal replacement when String.replaceAll is not available.
	static {
		// The value 14 selects replaceAll; any other value selects the literal method.
		whichSearchMethod = 14;
		try {
			"".replaceAll("", "");
		}
		catch (java.lang.NoSuchMethodError err) {
			whichSearchMethod = 13;
		}
	}

	public static void replace(String filename, String backupFilename, String pattern, String replaceText) throws IOException
	{
		if (filename == null) {
			throw new NullPointerException("The filename passed in was null.");
		}

		String rep = (replaceText == null ? "" : replaceText);

		File sourceFile = new File(filename);

		BufferedReader reader = null;
		PrintWriter writer = null;

		reader = new BufferedReader(new FileReader(sourceFile));
		Vector<String> v = new Vector<String>();
		String line = null;
		while (true) {

			line = reader.readLine();
			if (line == null) {
				break;
			}

			if (whichSearchMethod == 14) {
				v.add(line.replaceAll(pattern, rep));
			}
			else {
				v.add(searchAndReplace(line, pattern, rep));
			}
		}

		reader.close();

		// The old backup is deleted and the source renamed to it before writing, so the backup
		// holds the unmodified file.
		if (backupFilename != null) {
			File backupfile = new File(backupFilename);
			backupfile.delete();
			sourceFile.renameTo(backupfile);
		}

		// FileWriter creates the file again under the original name, which is free after the
		// rename when a backup was requested.
		writer = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
		Iterator iterator = v.iterator();
		while (iterator.hasNext()) {
			line = (String) iterator.next();
			writer.println(line);
		}

		writer.close();
	}


	public static String searchAndReplace(String s_in, String find, String replace) {
		String s = s_in;

		if (s == null) {
			return null;
		}

		String rep = (replace == null ? "" : replace);

		StringBuffer sb = new StringBuffer(s);
		int nextMatch = -1;

		// Matches are searched in s, which is refreshed after each replacement, and the search
		// resumes just past the inserted text so it is never rescanned: "aa" with find a and
		// replace ab gives "abab".
		while (nextMatch < sb.length()) {
			nextMatch = s.indexOf(find, nextMatch);

			if (nextMatch == -1) {
				break;
			}

			sb.replace(nextMatch, nextMatch + find.length(), rep);
			nextMatch += rep.length();

			s = sb.toString();
		}

		return sb.toString();
	}


	public static void main(String[] args) throws IOException {
		String filename, backupFilename;
		filename = backupFilename = null;
		String pattern, replaceText;
		pattern = replaceText = null;

		if (args == null || args.length < 2) {
			printHelp();
			return ;
		}

		filename = args[0];

		int nextArg = 1;

		// The -b flag is recognized only as the second argument, right after the input file.
		if (args[1].equals("-b")) {
			if (args.length < 3) {
				System.out.println("Please specify the backup filename with the -b flag.");
				return ;
			}
			backupFilename = args[2];
			nextArg = 3;
		}

		if (args.length >= nextArg + 1) {
			pattern = args[nextArg];
			nextArg++;
		}


		// Without a replacement argument, matches are replaced with the empty string.
		if (args.length >= nextArg + 1) {
			replaceText = args[nextArg];
		}

		if (pattern == null) {
			System.out.println("Error: Please specify the pattern to use");
			return ;
		}

		replace(filename, backupFilename, pattern, replaceText);
	}

	protected static void printHelp() {
		PrintStream out = System.out;
		out.println("Usage: inputFile [-b backupFile] searchPattern [replaceString]");
		out.println("\tExample: somefile.txt -b somefile.bak hi hello");
		out.println("\t\tThis replaces all matches of the characters \"hi\" with \"hello\",");
		out.println("\t\tand it also creates a backup copy of the original file.");
	}
}
