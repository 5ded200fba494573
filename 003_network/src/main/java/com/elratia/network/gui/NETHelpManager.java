/*
 * Defines the network GUI's help topic IDs and builds the help settings that HSHelpBroker uses to
 * show them. The first getHelpInfo call creates one cached HelpInfo whose URL is formed from the
 * static port, then triggers loadMap. loadMap reads a properties resource of help ID mappings and
 * hands it to HSHelpBroker. showHelp resolves the HelpInfo and opens the navigator at the general
 * topic. Since the URL is fixed at first use, port must be assigned before any help is requested.
 */
package com.elratia.network.gui;

import com.elratia.common.client.util.HSHelpBroker;
import com.elratia.common.core.util.HelpInfo;

import java.awt.Window;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NETHelpManager
{
	private static Logger logger = LogManager.getLogger(NETHelpManager.class);
	private static HelpInfo mainHelpInfo = null;

	/**
	 * This is the only help file ID that getHelpInfo(int) accepts; any other value throws
	 * RuntimeException.
	 */
	public final static int MAIN_HELP_FILE = 0;

	/**
	 * Each constant wraps a map ID string. Constant names need not match their strings; for
	 * example, NET_PERFORMANCE_CENTER carries "net_robot_monitor", so go by the string.
	 */
	public final static NETHelpID DEFAULT_HELP_ID = new NETHelpID("net_general");

	public final static NETHelpID NET_EXPLORER = new NETHelpID("net_explorer");
	public final static NETHelpID NET_MAP_CENTER = new NETHelpID("net_map_center");
	public final static NETHelpID NET_STATUS_CENTER = new NETHelpID("net_status_center");
	public final static NETHelpID NET_DASHBOARDS = new NETHelpID("net_dashboards");
	public final static NETHelpID NET_DASHBOARD_DETAILS = new NETHelpID("net_dashboard_details");
	public final static NETHelpID NET_PERFORMANCE_CENTER = new NETHelpID("net_robot_monitor");
	public final static NETHelpID NET_LICENSE_MANAGER = new NETHelpID("net_license_manager");
	public final static NETHelpID NET_HOST_GUIDE = new NETHelpID("net_host_wizard");
	public final static NETHelpID NET_NODE_GUIDE = new NETHelpID("net_node_wizard");
	public final static NETHelpID NET_DOWNLOAD_GUIDE = new NETHelpID("net_download_wizard");
	public final static NETHelpID NET_STATUS_PROPS = new NETHelpID("net_status_props");
	public final static NETHelpID NET_SNMP_TRAP_MANAGER = new NETHelpID("net_snmp_trap_manager");
	public final static NETHelpID NET_HOST_VISIBILITY = new NETHelpID("net_host_visibility");

	public final static NETHelpID NET_ID_MAP_PROPS = new NETHelpID("net_id_map_props");
	public final static NETHelpID NET_PRODUCT_DFT_PROPS = new NETHelpID("net_prd_dft_props");
	public final static NETHelpID NET_USER_ID = new NETHelpID("net_user_id");
	public final static NETHelpID NET_PROFILE_PROPS = new NETHelpID("net_prof_props");
	public final static NETHelpID NET_SECURITY_CENTER = new NETHelpID("net_security_center");
	public final static NETHelpID NET_ROLE_PROPS = new NETHelpID("net_role_props");
	public final static NETHelpID NET_REPORT_SETUP = new NETHelpID("net_report_setup");

	public final static NETHelpID NET_STATUS_ACTION_RESULTS = new NETHelpID("net_status_action_results");
	public final static NETHelpID NET_PACKET_PROPS = new NETHelpID("net_packet_props");
	public final static NETHelpID NET_PACKET_DATA_PROPS = new NETHelpID("net_packet_data_props");
	public final static NETHelpID NET_HOST_PROPS = new NETHelpID("net_host_props");
	public final static NETHelpID NET_PREFERENCES = new NETHelpID("net_preferences");
	public final static NETHelpID NET_NODE_PROPS = new NETHelpID("net_node_props");
	public final static NETHelpID NET_DIST_LIST_PROPS = new NETHelpID("net_dist_list_props");
	public final static NETHelpID NET_PKT_DIST_HIST_PROPS = new NETHelpID("net_pkt_dist_hist_props");
	public final static NETHelpID NET_USER_APPL_PROPS = new NETHelpID("net_user_appl_props");
	public final static NETHelpID NET_PRODUCT_INST_PROPS = new NETHelpID("net_prd_inst_props");
	public final static NETHelpID NET_PRODUCT_MASTER_PROPS = new NETHelpID("net_prd_master_props");
	public final static NETHelpID NET_GUI_PREFS = new NETHelpID("net_gui_prefs");
	public final static NETHelpID NET_NODE_LICENSES_PROPS = new NETHelpID("net_node_licenses_props");
	public final static NETHelpID NET_NODE_LICENSE_PROPS = new NETHelpID("net_node_license_props");

	public final static NETHelpID NET_PERFORMANCE_CENTER_DASHBOARD_PROPS = new NETHelpID("net_robot_monitor_dashboard_props");
	public final static NETHelpID NET_PERFORMANCE_CENTER_DASHBOARD_SUMMARY_PROPS = new NETHelpID("net_robot_monitor_dashboard_summary_props");
	public final static NETHelpID NET_ASSIGN_TO_USER_DIALOG = new NETHelpID("net_assign_to_user_dialog");

	public final static NETHelpID NET_PERFORMANCE_DETAILS = new NETHelpID("net_performance_details");
	public final static NETHelpID NET_PERFORMANCE_DETAILS_SUMMARY = new NETHelpID("net_performance_details_summary");

	/**
	 * Read only when the cached HelpInfo is first built; later changes do not alter its URL.
	 */
	public static int port;
	
	/**
	 * Set as soon as loadMap starts, not when it succeeds, so a failed load is never retried for
	 * the life of the class.
	 */
	private static boolean hasLoadedMap = false;

	/**
	 * Synchronized so that concurrent first calls load the map once. The flag recheck inside the
	 * lock covers callers that passed the unsynchronized check in getMainHelpInfo.
	 */
	public static synchronized void loadMap()
	{
		if (hasLoadedMap)
			return;

		hasLoadedMap = true;

		InputStream reader = null;

		try
		{
			// A missing resource yields null, and loading null throws, which the catch below only
			// logs.
			reader = ClassLoader.getSystemResourceAsStream("WebHelp/network_help_map.txt");

			Properties props = new Properties();
			props.load(reader);

			// Copies the properties into a typed map because setHelpIDMap takes Map<String,
			// String>. stringPropertyNames gives only entries whose keys and values are strings.
			Map<String, String> map = new HashMap<String, String>();
			for (String key : props.stringPropertyNames())
			{
				map.put(key, props.getProperty(key));
			}

			HSHelpBroker.setHelpIDMap(map);
		} catch (Exception ex)
		{
			logger.debug("Unable to load help mapping file. ", ex);
		}
	}

	public static HelpInfo getHelpInfo()
	{
		return getMainHelpInfo();
	}

	public static HelpInfo getHelpInfo(int helpFileID)
	{
		switch (helpFileID)
		{
			case MAIN_HELP_FILE:
				return getMainHelpInfo();
			default:
				throw new RuntimeException("NETHelpManager: Help File requested is not valid.");
		}
	}

	private static HelpInfo getMainHelpInfo()
	{
		// These values are built on every call but used only while mainHelpInfo is still null.
		String helpFile = "";
		String helpPath = "";
		String title = "Robot Network Help";
		String appl = "NET";
		String helpURL = "http://localhost:" + port + "/cp/WebHelp/index.htm";

		// Created once and reused, so the title, the URL and help type 1 are fixed from the first
		// call on.
		if (mainHelpInfo == null)
		{
			mainHelpInfo = new HelpInfo(appl, helpFile, helpPath, title, helpURL);
			mainHelpInfo.setHelpType(1);
		}

		// Loading the mappings here means any help lookup also installs the ID map before help is
		// shown.
		if (!hasLoadedMap)
			loadMap();

		return mainHelpInfo;
	}

	public static void showHelp(Window parent, int helpFileID)
	{
		HelpInfo hi = getHelpInfo(helpFileID);

		// Always opens at the general topic net_general, not at a caller-specific ID.
		HSHelpBroker.showHelpNavigator(parent, hi, 0, DEFAULT_HELP_ID.getMapID());

	}
}
