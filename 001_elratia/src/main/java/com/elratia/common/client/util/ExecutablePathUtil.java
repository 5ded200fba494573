package com.elratia.common.client.util;

import java.io.File;

/**
 * This class is used to get the location of various Robot programs on the PC. It is assuming the file structure as
 * indicated by the "final" variables denoted below. It is also assuming that all these programs have already been
 * installed on the PC.
 */
public class ExecutablePathUtil {
	public final static String SCHEDULE_EXPLORER = "ROBOT";
	public final static String NETWORK_EXPLORER = "NETWORK_EXPLORER";
	public final static String CONSOLE_EXPLORER = "CONSOLE";
	public final static String PRODUCT_MAINTENANCE = "PRODUCT_MAINTENANCE";
	public final static String TN5250 = "TN5250";

	// These paths are only for the default case.
	private static final String SCHEDULE_EXPLORER_PATH = "\\Robot SCHEDULE 10\\RobotSchedule.exe";
	private static final String NETWORK_EXPLORER_PATH = "\\Robot NETWORK 10\\RobotNetwork.exe";
	private static final String CONSOLE_EXPLORER_PATH = "\\Robot CONSOLE 5\\RobotConsole.exe";
	private static final String PRODUCT_MAINTENANCE_PATH = "\\Robot Product Maintenance Wizard\\pmwiz.exe";
	private static final String TN5250_PATH = "\\third-party-libs\\windows\\x86\\TN5250.EXE";

	// Folder names without a version number; the versioned folders append " " and the version.
	private static final String SCHEDULE_EXPLORER_NOVERSION_PATH = "\\Robot SCHEDULE";
	private static final String NETWORK_EXPLORER_NOVERSION_PATH = "\\Robot NETWORK";
	private static final String CONSOLE_EXPLORER_NOVERSION_PATH = "\\Robot CONSOLE";

	private static final String SCHEDULE_EXPLORER_EXE = "\\RobotSchedule.exe";
	private static final String SCHEDULE_EXPLORER_ = "\\RobotSchedule";
	private static final String _EXE = ".exe";
	private static final String NETWORK_EXPLORER_EXE = "\\RobotNetwork.exe";
	private static final String CONSOLE_EXPLORER_EXE = "\\RobotConsole.exe";

	private ExecutablePathUtil() {
		super();
	}

	/**
	 * Method to get the path of various executables, relative to the parent of the working directory.
	 * 
	 * @param product
	 *           The executable we want to get the location of.
	 * @return The path to the specified <code>product</code>.
	 */
	public static String getPath(String product) {
		String currentDirectory = System.getProperty("user.dir");
		File currentDir = new File(currentDirectory);

		// We will look one level up.
		currentDirectory = currentDir.getParent();
		if (SCHEDULE_EXPLORER.equals(product)) {
			return currentDirectory + SCHEDULE_EXPLORER_PATH;
		} else if (PRODUCT_MAINTENANCE.equals(product)) {
			return currentDirectory + PRODUCT_MAINTENANCE_PATH;
		} else if (NETWORK_EXPLORER.equals(product)) {
			return currentDirectory + NETWORK_EXPLORER_PATH;
		} else if (CONSOLE_EXPLORER.equals(product)) {
			return currentDirectory + CONSOLE_EXPLORER_PATH;
		} else if (TN5250.equals(product)) {
			return currentDir.getAbsolutePath() + TN5250_PATH;
		}

		return null;
	}

	private static String getScheduleExeName(int version) {
		// From version 12 on the file name carries the version, for example 12 gives
		// "\\RobotSchedule12.exe"; earlier versions use "\\RobotSchedule.exe".
		if (version < 12) {
			return SCHEDULE_EXPLORER_EXE;
		}
		return SCHEDULE_EXPLORER_ + version + _EXE;
	}

	public static String getProductPath(String product) {
		return getProductPath(product, null);
	}

	/**
	 * Method to get the path of various executables, searching the installed product folders from the highest version
	 * downwards.
	 * 
	 * @param product
	 *           The executable we want to get the location of.
	 * @param relmod
	 *           Optional release/modification string limiting the Schedule version, or null.
	 * @return The path to the specified <code>product</code>.
	 */
	public static String getProductPath(String product, String relmod) {
		String currentDirectory = System.getProperty("user.dir");
		File currentDir = new File(currentDirectory);

		// We will look one level up.
		currentDirectory = currentDir.getParent();

		int version;
		File myFile = null;
		if (SCHEDULE_EXPLORER.equals(product)) {

			// Initially attempt to pick up Schedule from the folder without a version.
			myFile = new File(currentDirectory, SCHEDULE_EXPLORER_NOVERSION_PATH + SCHEDULE_EXPLORER_EXE);
			if (myFile.exists()) {
				return (currentDirectory + SCHEDULE_EXPLORER_NOVERSION_PATH + SCHEDULE_EXPLORER_EXE);
			}

			version = 100;
			int relModVer = 0;
			if (relmod != null && relmod.startsWith("R")) {
				// Takes the two digits after "R", so "R12M0011401113" gives 12. Fewer than three
				// characters or non-digits throw, which the catch turns into 0.
				String val = relmod.substring(1, 3);
				try {
					Integer intVal = Integer.parseInt(val);
					if (intVal != null) {
						relModVer = intVal.intValue();
					} else {
						relModVer = 0;
					}
				} catch (Throwable t) {
					relModVer = 0;
				}
			}
			while (version > 9) {
				// The pre-decrement means the first version tried is 99.
				myFile = new File(currentDirectory, SCHEDULE_EXPLORER_NOVERSION_PATH + " " + (--version)
						+ getScheduleExeName(version));

				// If we have no relmod, OR if the relmod supports this higher version, then check the file.
				if (relmod == null || relModVer >= version) {
					if (myFile.exists()) {
						return (currentDirectory + SCHEDULE_EXPLORER_NOVERSION_PATH + " " + version
								+ getScheduleExeName(version));
					}
				}

				if (version < 10) {
					return null;
				}
			}

		} else if (NETWORK_EXPLORER.equals(product)) {

			// Initially attempt to pick up Network from the folder without a version.
			myFile = new File(currentDirectory, NETWORK_EXPLORER_NOVERSION_PATH + NETWORK_EXPLORER_EXE);
			if (myFile.exists()) {
				return (currentDirectory + NETWORK_EXPLORER_NOVERSION_PATH + NETWORK_EXPLORER_EXE);
			}

			version = 99;
			myFile = new File(currentDirectory, NETWORK_EXPLORER_NOVERSION_PATH + " " + version + NETWORK_EXPLORER_EXE);
			while (myFile.exists() == false) {
				version--;
				myFile = new File(currentDirectory, NETWORK_EXPLORER_NOVERSION_PATH + " " + version
						+ NETWORK_EXPLORER_EXE);
				// Version 9 is probed but never returned; the check rejects it before the loop
				// tests the file.
				if (version < 10) {
					return null;
				}
			}
			return (currentDirectory + NETWORK_EXPLORER_NOVERSION_PATH + " " + version + NETWORK_EXPLORER_EXE);
		} else if (CONSOLE_EXPLORER.equals(product)) {

			// Initially attempt to pick up Console from the folder without a version.
			myFile = new File(currentDirectory, CONSOLE_EXPLORER_NOVERSION_PATH + CONSOLE_EXPLORER_EXE);
			if (myFile.exists()) {
				return (currentDirectory + CONSOLE_EXPLORER_NOVERSION_PATH + CONSOLE_EXPLORER_EXE);
			}

			version = 99;
			myFile = new File(currentDirectory, CONSOLE_EXPLORER_NOVERSION_PATH + " " + version + CONSOLE_EXPLORER_EXE);
			while (myFile.exists() == false) {
				version--;
				myFile = new File(currentDirectory, CONSOLE_EXPLORER_NOVERSION_PATH + " " + version
						+ CONSOLE_EXPLORER_EXE);
				// Version 4 is probed but never returned, so the lowest Console version found is
				// 5.
				if (version < 5) {
					return null;
				}
			}
			return (currentDirectory + CONSOLE_EXPLORER_NOVERSION_PATH + " " + version + CONSOLE_EXPLORER_EXE);
		} else if (PRODUCT_MAINTENANCE.equals(product)) {
			return currentDirectory + PRODUCT_MAINTENANCE_PATH;
		} else if (TN5250.equals(product)) {
			return currentDir.getAbsolutePath() + TN5250_PATH;
		}

		return null;
	}

	// Testing.
	public static void main(String[] args) {
		System.out.println(ExecutablePathUtil.getProductPath("ROBOT", "R12M0011401113"));
		System.out.println(ExecutablePathUtil.getProductPath("NETWORK_EXPLORER"));
		System.out.println(ExecutablePathUtil.getProductPath("CONSOLE", "R05M031120305"));
	}

}
