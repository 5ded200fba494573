/*
 * Resolves where the common help content lives and opens it at a chosen navigator. The show
 * methods check the parent window, then ask getHelpInfo for a help file ID; MAIN_HELP_FILE is the
 * only ID accepted. The main HelpInfo is built lazily from resource-bundle texts and cached in a
 * static field. The public static port decides between web help and javahelp, so it must be set
 * before the first lookup.
 */
package com.elratia.common.client.util;

import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Window;

/**
 * Manages the Robot javahelp in the common package.
 * 
 * All Robot javahelp (the helpids) should start with "common_*"
 * 
 */
public class CommonHelpManager {
	/**
	 * Keyed by class name; it supplies the help path, file, title and the error text for an
	 * unknown help file ID.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(CommonHelpManager.class.getName());

	/**
	 * Cache for the main help details. It stays null until the first getMainHelpInfo call and is
	 * never reset afterwards.
	 */
	private static HelpInfo mainHelpInfo = null;

	/**
	 * The one help file ID that getHelpInfo accepts; any other value throws.
	 */
	public static final int MAIN_HELP_FILE = 0;

	/**
	 * The topic that all three show methods open the help at, whichever navigator is chosen.
	 */
	public static final CommonHelpMapID DEFAULT_HELP_ID = new CommonHelpMapID("common_general");

	public static final CommonHelpMapID ID_ABOUT = new CommonHelpMapID("common_about");

	public static final CommonHelpMapID ID_COMMAND_PROMPTER = new CommonHelpMapID("common_command_prompter");
	public static final CommonHelpMapID ID_MULTI_PARAMETER_ENTRY = new CommonHelpMapID(
			"common_multi_parameter_entry");

	public static final CommonHelpMapID ID_ONDEMAND_REPORTING = new CommonHelpMapID("common_ondemand_reporting");

	public static final CommonHelpMapID ID_NETWORK_IDENTITY_DIALOG = new CommonHelpMapID(
			"common_user_identity_dialog");
	public static final CommonHelpMapID ID_NETWORK_ID_MAP_PROPERTIES_DIALOG = new CommonHelpMapID(
			"common_user_identity__map_dialog");

	public static final CommonHelpMapID ID_OS400_IFS_FINDER = new CommonHelpMapID("common_os400_ifs_object_finder");
	public static final CommonHelpMapID ID_OS400_JOB_ATTRIBUTES = new CommonHelpMapID("common_os400_job_attributes");
	public static final CommonHelpMapID ID_OS400_JOBLOG_VIEWER = new CommonHelpMapID("common_os400_joblog_viewer");
	public static final CommonHelpMapID ID_OS400_LICENSE_ENTRY = new CommonHelpMapID("common_os400_license_entry");
	public static final CommonHelpMapID ID_OS400_SOFTCMD_LICENSE_ENTRY = new CommonHelpMapID(
			"common_os400_softcmd_license_entry");
	public static final CommonHelpMapID ID_OS400_MESSAGE_DETAILS = new CommonHelpMapID("common_os400_message_details");
	public static final CommonHelpMapID ID_OS400_MESSAGE_DESCRIPTION = new CommonHelpMapID(
			"common_os400_message_description");
	public static final CommonHelpMapID ID_OS400_MESSAGE_QUEUE_VIEWER = new CommonHelpMapID(
			"common_os400_message_queue_viewer");
	public static final CommonHelpMapID ID_OS400_OBJECT_FINDER = new CommonHelpMapID("common_os400_object_finder");
	public static final CommonHelpMapID ID_OS400_LIBRARY_FINDER = new CommonHelpMapID("common_os400_library_finder");
	public static final CommonHelpMapID ID_OS400_QHST_VIEWER = new CommonHelpMapID("common_os400_qhst_viewer");
	public static final CommonHelpMapID ID_OS400_SERVER_PROPERTIES = new CommonHelpMapID(
			"common_os400_server_properties");
	public static final CommonHelpMapID ID_OS400_SYSTEM_STATUS = new CommonHelpMapID("common_os400_system_status");
	public static final CommonHelpMapID ID_OS400_DISK_STATUS = new CommonHelpMapID("common_os400_disk_status");
	public static final CommonHelpMapID ID_OS400_WORK_ACTIVE_JOBS = new CommonHelpMapID(
			"common_os400_work_active_jobs");
	public static final CommonHelpMapID ID_OS400_EDIT_LIBRARY_LIST = new CommonHelpMapID(
			"common_os400_edit_library_list");

	public static final CommonHelpMapID ID_SCHEDULE_JOB_SETUP = new CommonHelpMapID("common_schedule_job_setup");

	public static final CommonHelpMapID ID_DATA_FILTER_MANAGER = new CommonHelpMapID("common_data_filter_manager");
	public static final CommonHelpMapID ID_LIST_FILTER = new CommonHelpMapID("common_list_filter_entry");

	public static final CommonHelpMapID ID_CONNECTION_PROPERTIES = new CommonHelpMapID("common_connection_properties");
	public static final CommonHelpMapID ID_ADVANCED_CONNECTION_PROPERTIES = new CommonHelpMapID(
			"common_advanced_connection_properties");
	public static final CommonHelpMapID ID_CONNECTION_PROPERTIES_LIST = new CommonHelpMapID(
			"common_connection_properties_list");
	public static final CommonHelpMapID ID_LOGON_DIALOG = new CommonHelpMapID("common_logon_dialog");
	public static final CommonHelpMapID ID_SPOOLED_FILE_DISPLAY_PROPERTIES = new CommonHelpMapID(
			"common_spooled_file_display_properties");
	public static final CommonHelpMapID ID_SPOOL_FILE_LINE_DATA = new CommonHelpMapID("common_spool_file_line_data");
	public static final CommonHelpMapID ID_SPOOL_FILE_LIST = new CommonHelpMapID("common_spool_file_list");

	public static final CommonHelpMapID ID_CALENDAR_FINDER = new CommonHelpMapID("common_calendar_finder");

	public static final CommonHelpMapID ID_ALERT_FINDER = new CommonHelpMapID("common_alert_finder");

	public static final CommonHelpMapID ID_SYSTEM_FINDER = new CommonHelpMapID("common_system_finder");

	public static final CommonHelpMapID ID_RESERVED_VARIABLE_FINDER = new CommonHelpMapID(
			"common_reserved_variable_finder");

	public static int port;

	/**
	 * Maps a help file ID to its HelpInfo. Any ID other than MAIN_HELP_FILE ends in a
	 * RuntimeException instead of a null result.
	 */
	public static HelpInfo getHelpInfo(int helpFileID) {

		switch (helpFileID) {
		case MAIN_HELP_FILE:
			return getMainHelpInfo();

		default:
			throw new RuntimeException(rbh.getMsg("invalid_help_file"));
		}
	}

	/**
	 * Reads the bundle texts on every call, but they only take effect on the first call, which
	 * builds the cached instance.
	 */
	private static HelpInfo getMainHelpInfo() {
		// The help file details for the main help come from the resource bundle.

		String helpPath = rbh.getText("JavaHelpPath");
		String helpFile = rbh.getText("JavaHelpFile");
		String title = rbh.getText("Title");
		String appl = "COMMON";
		// Built on each call, though it is only used when the cache is still empty.
		String helpURL = "http://localhost:" + port + "/cp/WebHelp/index.htm";
		if (mainHelpInfo == null) {
			mainHelpInfo = new HelpInfo(appl, helpFile, helpPath, title, helpURL);

			// Use the locally served web help when a port is set, otherwise the javahelp.
			if (port > 0) {
				mainHelpInfo.setHelpType(HelpInfo.HELP_TYPE_WEB);
			} else {
				mainHelpInfo.setHelpType(HelpInfo.HELP_TYPE_JAVA);
			}
		}

		// Every caller gets the same shared instance, so a change made to it through any reference
		// is seen by all callers.
		return mainHelpInfo;
	}

	/**
	 * Opens the help search view. A null parent fails here, before any help lookup happens.
	 */
	public static void showHelpSearch(Window parent, int helpFileID) {
		if (parent == null) {
			throw new NullPointerException("Parent window may not be null.");
		}

		HelpInfo hi = getHelpInfo(helpFileID);

		// 2 selects the search navigator
		HSHelpBroker.showHelpNavigator(parent, hi, 2, DEFAULT_HELP_ID.getMapID());
	}

	/**
	 * Same checks and lookup as showHelpSearch, but it opens the index view.
	 */
	public static void showHelpIndex(Window parent, int helpFileID) {
		if (parent == null) {
			throw new NullPointerException("Parent window may not be null.");
		}

		HelpInfo hi = getHelpInfo(helpFileID);

		// 1 selects the index navigator
		HSHelpBroker.showHelpNavigator(parent, hi, 1, DEFAULT_HELP_ID.getMapID());
	}

	/**
	 * Same checks and lookup as showHelpSearch, but it opens the contents view.
	 */
	public static void showHelpTOC(Window parent, int helpFileID) {
		if (parent == null) {
			throw new NullPointerException("Parent window may not be null.");
		}

		HelpInfo hi = getHelpInfo(helpFileID);

		// 0 selects the table of contents navigator
		HSHelpBroker.showHelpNavigator(parent, hi, 0, DEFAULT_HELP_ID.getMapID());
	}

}
