/*
 * Declares string constants for each product: a short name, a display description, a code and a
 * location, grouped by product. Callers compare against these values, so changing one changes what
 * matches wherever it is used.
 */
package com.elratia.common.core.busobj;

public interface ProductInformation
{

	//	Network Host
	String NETWORK_HOST_NAME = "NETHOST";
	/**
	 * Each group declares the same four suffixes, _NAME, _DESC, _CODE and _LOCATION, so the groups
	 * can be read as parallel records.
	 */
	String NETWORK_HOST_DESC = "Robot Network Host";
	String NETWORK_HOST_CODE = "RBN";
	String NETWORK_HOST_LOCATION = "RBTNETLIB";

	/**
	 * The node and alert groups sit under the network host heading but have their own four
	 * constants each.
	 */
	String NETWORK_NODE_NAME = "NETNODE";
	String NETWORK_NODE_DESC = "Robot Network Node";
	String NETWORK_NODE_CODE = "NOD";
	String NETWORK_NODE_LOCATION = "RBTNETNODE";

	String ALERT_NAME = "ALERT";
	String ALERT_DESC = "Robot Alert";
	String ALERT_CODE = "ALR";
	String ALERT_LOCATION = "RBTALRLIB";

	// Client
	String CLIENT_NAME = "CLIENT";
	String CLIENT_DESC = "Robot Client";
	String CLIENT_CODE = "RCL";
	String CLIENT_LOCATION = "RBTRCLLIB";

	//	Console
	String CONSOLE_NAME = "CONSOLE";
	String CONSOLE_DESC = "Robot Console";
	/**
	 * Only the console and schedule groups carry these upper-case and slash-joined variants
	 * besides the plain description.
	 */
	String CONSOLE_DESC_UC = "Robot CONSOLE";
	String CONSOLE_DESC_SLASH = "Robot/CONSOLE";
	String CONSOLE_CODE = "CON";
	String CONSOLE_LOCATION = "RBTCONLIB";

	//	LPAR
	String LPAR_NAME = "LPAR";
	String LPAR_DESC = "Robot LPAR";
	String LPAR_CODE = "LPR";
	String LPAR_LOCATION = "RBTLPRLIB";

	//	Schedule
	String SCHEDULE_NAME = "SCHEDULE";
	String SCHEDULE_DESC = "Robot Schedule";
	String SCHEDULE_DESC_UC = "Robot SCHEDULE";
	String SCHEDULE_DESC_SLASH = "Robot/SCHEDULE";
	/**
	 * The schedule code RBT also appears as the leading letters of many other locations, such as
	 * RBTALRLIB, so a prefix test on a location is not a code test.
	 */
	String SCHEDULE_CODE = "RBT";
	String SCHEDULE_LOCATION = "ROBOTLIB";

	//	Monitor
	String MONITOR_NAME = "MONITOR";
	String MONITOR_DESC = "Robot Monitor";
	String MONITOR_CODE = "MTR";
	String MONITOR_LOCATION = "RBTMTRLIB";

	//	Save
	String SAVE_NAME = "SAVE";
	String SAVE_DESC = "Robot Save";
	String SAVE_CODE = "RBS";
	String SAVE_LOCATION = "RBSPGMLIB";

	//	Reports
	String REPORTS_NAME = "REPORTS";
	String REPORTS_DESC = "Robot Reports";
	String REPORTS_CODE = "REP";
	String REPORTS_LOCATION = "RBTREPLIB";

	//	Security
	String SECURITY_NAME = "SECURITY";
	String SECURITY_DESC = "Robot Security";
	String SECURITY_CODE = "RSE";
	String SECURITY_LOCATION = "RBTRSELIB";

	//	Space
	String SPACE_NAME = "SPACE";
	String SPACE_DESC = "Robot Space";
	String SPACE_CODE = "SPC";
	String SPACE_LOCATION = "RBTSPCLIB";

	//	Autotune
	String AUTOTUNE_NAME = "AUTOTUNE";
	String AUTOTUNE_DESC = "Robot Autotune";
	/**
	 * Not every code has three letters: this one has two, and the UPS code below equals its name.
	 */
	String AUTOTUNE_CODE = "AT";
	String AUTOTUNE_LOCATION = "ATLIB";

	//	Replay
	String REPLAY_NAME = "REPLAY";
	String REPLAY_DESC = "Robot Replay";
	String REPLAY_CODE = "RPY";
	String REPLAY_LOCATION = "RBTRPYLIB";

	//	Transform
	String TRANSFORM_NAME = "TRANSFORM";
	String TRANSFORM_DESC = "Robot Transform";
	String TRANSFORM_CODE = "TRN";
	String TRANSFORM_LOCATION = "RBTTRNLIB";

	//	Trapper
	String TRAPPER_NAME = "TRAPPER";
	String TRAPPER_DESC = "Robot Trapper";
	String TRAPPER_CODE = "TRP";
	String TRAPPER_LOCATION = "RBTTRPLIB";

	//	UPS
	String UPS_NAME = "UPS";
	String UPS_DESC = "Robot UPS";
	String UPS_CODE = "UPS";
	String UPS_LOCATION = "RBTUPSLIB";

}
