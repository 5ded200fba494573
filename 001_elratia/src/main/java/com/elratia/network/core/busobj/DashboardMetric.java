/*
 * Catalogs the metrics shown on product dashboards and maps each one to the product metric keys
 * that feed it. Dashboard groups use ids that are multiples of ten, and each metric in a group
 * takes an id in the same decade, such as 21 and 22 under group 20. The *_LIST arrays of
 * DashboardMetric pair those ids with display text, which is read once from the resource bundle
 * when the class loads. getProductType and getProductName convert between product code strings and
 * group ids. getProductMetricKeys turns a metric id, plus a resource index for the two console
 * resource metrics, into the ProductMetricProxy.ProductMetric keys to query. Instances are plain
 * name-and-id holders that are compared by id alone.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Holds one dashboard metric as a display name plus a numeric id; the static members carry the
 * full catalog and the lookups built on it.
 */
public class DashboardMetric {
	/**
	 * Declared before every text constant because static initializers run in textual order, and
	 * each getStdMsg call below needs rbh to be set already.
	 */
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardMetric.class);
	/**
	 * Returned by getProductType for a product code it does not recognize; it differs from
	 * UNSUPPORTED, which is the default metric id of an instance.
	 */
	public static final int UNSUPPORTED_PRODUCT = -1;
	/**
	 * Group id for the network dashboard; its metric ids 11 and 12 sit in the same decade, the
	 * pattern every group below follows.
	 */
	public static final int DASHBOARD_NETWORK = 10;
	public static final int DASHBOARD_NETWORK_BY_SEV_ID = 11;
	public static final int DASHBOARD_NETWORK_TOTAL_ID = 12;
	/**
	 * Text for the group itself, looked up by resource key once at class initialization, so the
	 * value stays fixed for the life of the loaded class.
	 */
	public static final String DASHBOARD_NETWORK_TXT = rbh.getStdMsg("dashboard_network");
	public static final String DASHBOARD_NETWORK_BY_SEV = rbh.getStdMsg("dashboard_network_by_sev");
	public static final String DASHBOARD_NETWORK_TOTAL = rbh.getStdMsg("dashboard_network_total");
	/**
	 * Pairs each network metric's text with its id; it sits below the text constants it reads
	 * because those are assigned in the same textual order at class load.
	 */
	public static final DashboardMetric[] DASHBOARD_NETWORK_LIST = new DashboardMetric[] {
		new DashboardMetric(DASHBOARD_NETWORK_BY_SEV, DASHBOARD_NETWORK_BY_SEV_ID),
		new DashboardMetric(DASHBOARD_NETWORK_TOTAL, DASHBOARD_NETWORK_TOTAL_ID)
	};

	/**
	 * Schedule group 20; its metrics use ids 21, 22, 24 and 25.
	 */
	public static final int DASHBOARD_SCHEDULE = 20;
	public static final int DASHBOARD_SCHEDULE_MAN_V_SCHED_ID = 21;
	public static final int DASHBOARD_SCHEDULE_JOB_END_CODE_ID = 22;
	public static final int DASHBOARD_SCHEDULE_JOB_WARNINGS_ID = 24;
	public static final int DASHBOARD_SCHEDULE_JOB_MONITORS_ID = 25;
	public static final String DASHBOARD_SCHEDULE_TXT = rbh.getStdMsg("dashboard_schedule");
	public static final String DASHBOARD_SCHEDULE_MAN_V_SCHED = rbh.getStdMsg("dashboard_schedule_man_v_sched");
	public static final String DASHBOARD_SCHEDULE_JOB_END_CODE = rbh.getStdMsg("dashboard_schedule_job_end_code");
	public static final String DASHBOARD_SCHEDULE_JOB_RUNTIME_DEV = rbh.getStdMsg("dashboard_schedule_job_runtime_dev");
	public static final String DASHBOARD_SCHEDULE_JOB_WARNINGS = rbh.getStdMsg("dashboard_schedule_job_warnings");
	public static final String DASHBOARD_SCHEDULE_JOB_MONITORS = rbh.getStdMsg("dashboard_schedule_job_monitors");
	/**
	 * Schedule metrics in the order this array lists them; equality of each element rests only on
	 * its id.
	 */
	public static final DashboardMetric[] DASHBOARD_SCHEDULE_LIST = new DashboardMetric[] {
		new DashboardMetric(DASHBOARD_SCHEDULE_MAN_V_SCHED, DASHBOARD_SCHEDULE_MAN_V_SCHED_ID),
		new DashboardMetric(DASHBOARD_SCHEDULE_JOB_END_CODE, DASHBOARD_SCHEDULE_JOB_END_CODE_ID),
		new DashboardMetric(DASHBOARD_SCHEDULE_JOB_WARNINGS, DASHBOARD_SCHEDULE_JOB_WARNINGS_ID),
		new DashboardMetric(DASHBOARD_SCHEDULE_JOB_MONITORS, DASHBOARD_SCHEDULE_JOB_MONITORS_ID),
	};
	
	/**
	 * Console message group 30; its metrics use ids 31 to 34, 36 and 37.
	 */
	public static final int DASHBOARD_CONSOLE_MESSAGES = 30;
	public static final int DASHBOARD_CONSOLE_MESSAGES_INQUIRY_ID = 31;
	public static final int DASHBOARD_CONSOLE_MESSAGES_INFO_ID = 37;
	public static final int DASHBOARD_CONSOLE_MESSAGES_BY_TYPE_ID = 32;
	public static final int DASHBOARD_CONSOLE_MESSAGES_AVG_TIME_ID = 33;
	public static final int DASHBOARD_CONSOLE_MESSAGES_MSG_SET_USE_ID = 34;
	public static final int DASHBOARD_CONSOLE_MESSAGES_TOTAL_ID = 36;
	public static final String DASHBOARD_CONSOLE_MESSAGES_TXT = rbh.getStdMsg("dashboard_console_messages");
	public static final String DASHBOARD_CONSOLE_MESSAGES_INQUIRY = rbh.getStdMsg("dashboard_console_messages_inquiry");
	public static final String DASHBOARD_CONSOLE_MESSAGES_INFO = rbh.getStdMsg("dashboard_console_messages_info");
	public static final String DASHBOARD_CONSOLE_MESSAGES_BY_TYPE = rbh.getStdMsg("dashboard_console_messages_by_type");
	public static final String DASHBOARD_CONSOLE_MESSAGES_AVG_TIME = rbh.getStdMsg("dashboard_console_messages_avg_time");
	public static final String DASHBOARD_CONSOLE_MESSAGES_MSG_SET_USE = rbh.getStdMsg("dashboard_console_messages_msg_set_usage");
	public static final String DASHBOARD_CONSOLE_MESSAGES_TOTAL = rbh.getStdMsg("dashboard_console_messages_total");
		/**
		 * Array order is INQUIRY (31), INFO (37), BY_TYPE (32) and so on, so an element's position
		 * is not derived from its id.
		 */
		public static final DashboardMetric[] DASHBOARD_CONSOLE_MESSAGES_LIST = new DashboardMetric[] {
		new DashboardMetric(DASHBOARD_CONSOLE_MESSAGES_INQUIRY, DASHBOARD_CONSOLE_MESSAGES_INQUIRY_ID),
		new DashboardMetric(DASHBOARD_CONSOLE_MESSAGES_INFO, DASHBOARD_CONSOLE_MESSAGES_INFO_ID),
		new DashboardMetric(DASHBOARD_CONSOLE_MESSAGES_BY_TYPE, DASHBOARD_CONSOLE_MESSAGES_BY_TYPE_ID),
		new DashboardMetric(DASHBOARD_CONSOLE_MESSAGES_AVG_TIME, DASHBOARD_CONSOLE_MESSAGES_AVG_TIME_ID),
		new DashboardMetric(DASHBOARD_CONSOLE_MESSAGES_MSG_SET_USE, DASHBOARD_CONSOLE_MESSAGES_MSG_SET_USE_ID),
		new DashboardMetric(DASHBOARD_CONSOLE_MESSAGES_TOTAL, DASHBOARD_CONSOLE_MESSAGES_TOTAL_ID)
	};
	
	/**
	 * Console resources group 40; its two metrics 41 and 42 are the only ones whose keys depend on
	 * a resource index, as getSubType shows.
	 */
	public static final int DASHBOARD_CONSOLE_RESOURCES = 40;
	public static final int DASHBOARD_CONSOLE_RESOURCES_BY_STATE_ID = 41;
	public static final int DASHBOARD_CONSOLE_RESOURCES_TOTAL_ID = 42;
	public static final String DASHBOARD_CONSOLE_RESOURCES_TXT = rbh.getStdMsg("dashboard_console_resources");
	public static final String DASHBOARD_CONSOLE_RESOURCES_BY_STATE = rbh.getStdMsg("dashboard_console_resources_by_state");
	public static final String DASHBOARD_CONSOLE_RESOURCES_TOTAL = rbh.getStdMsg("dashboard_console_resources_total");
	/**
	 * Both entries resolve their keys through getSubType, so a caller using them must also supply
	 * a subType.
	 */
	public static final DashboardMetric[] DASHBOARD_CONSOLE_RESOURCES_LIST = new DashboardMetric[] {
		new DashboardMetric(DASHBOARD_CONSOLE_RESOURCES_BY_STATE, DASHBOARD_CONSOLE_RESOURCES_BY_STATE_ID),
		new DashboardMetric(DASHBOARD_CONSOLE_RESOURCES_TOTAL, DASHBOARD_CONSOLE_RESOURCES_TOTAL_ID)
	};

	/**
	 * Save group 50, with metric ids 51 through 54.
	 */
	public static final int DASHBOARD_SAVE = 50;
	public static final int DASHBOARD_SAVE_TAPE_VOLUMES_ID = 51;
	public static final int DASHBOARD_SAVE_TAPE_VOLUMES_ERROR_ID = 52;
	public static final int DASHBOARD_SAVE_TAPE_VOLUMES_OVER_USAGE_ID = 53;
	public static final int DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL_ID = 54;
	public static final String DASHBOARD_SAVE_TXT = rbh.getStdMsg("dashboard_save");
	/**
	 * The resource keys in this group do not share the dashboard_save prefix used for the group
	 * text, so searches for these bundle entries must use the literal keys.
	 */
	public static final String DASHBOARD_SAVE_TAPE_VOLUMES = rbh.getStdMsg("dashboard_volumes_by_type");
	public static final String DASHBOARD_SAVE_TAPE_VOLUMES_ERROR = rbh.getStdMsg("dashboard_volumes_with_errors");
	public static final String DASHBOARD_SAVE_TAPE_VOLUMES_OVER_USAGE = rbh.getStdMsg("dashboard_volumes_over_usage");
	public static final String DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL  = rbh.getStdMsg("dashboard_volumes_total");
	/**
	 * Entries run in id order 51, 52, 53, 54.
	 */
	public static final DashboardMetric[] DASHBOARD_SAVE_LIST = new DashboardMetric[] {
		new DashboardMetric(DASHBOARD_SAVE_TAPE_VOLUMES, DASHBOARD_SAVE_TAPE_VOLUMES_ID),
		new DashboardMetric(DASHBOARD_SAVE_TAPE_VOLUMES_ERROR, DASHBOARD_SAVE_TAPE_VOLUMES_ERROR_ID),
		new DashboardMetric(DASHBOARD_SAVE_TAPE_VOLUMES_OVER_USAGE, DASHBOARD_SAVE_TAPE_VOLUMES_OVER_USAGE_ID),
		new DashboardMetric(DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL, DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL_ID)
	};


	/**
	 * Reports group 60, with metric ids 61 through 65.
	 */
	public static final int DASHBOARD_REPORTS = 60;
	public static final int DASHBOARD_REPORTS_ACCESS_HISTORY_ID = 61;
	public static final int DASHBOARD_REPORTS_ARCHIVE_STATUS_ID = 62;
	public static final int DASHBOARD_REPORTS_WAITING_DELETED_ID = 63;
	public static final int DASHBOARD_REPORTS_PROCESSING_HISTORY_ID = 64;
	public static final int DASHBOARD_REPORTS_READY_FOR_BUNDLING_ID = 65;
	public static final String DASHBOARD_REPORTS_TXT = rbh.getStdMsg("dashboard_reports");
	public static final String DASHBOARD_REPORTS_ACCESS_HISTORY = rbh.getStdMsg("dashboard_reports_access_history");
	public static final String DASHBOARD_REPORTS_PROCESSING_HISTORY = rbh.getStdMsg("dashboard_reports_processing_history");
	public static final String DASHBOARD_REPORTS_ARCHIVE_STATUS  = rbh.getStdMsg("dashboard_reports_archive_status");
	public static final String DASHBOARD_REPORTS_WAITING_DELETED  = rbh.getStdMsg("dashboard_reports_waiting_deleted");
	public static final String DASHBOARD_REPORTS_READY_FOR_BUNDLING = rbh.getStdMsg("dashboard_reports_ready_for_bundling");
	/**
	 * Elements run 61, 64, 62, 65, 63, which is not numeric id order.
	 */
	public static final DashboardMetric[] DASHBOARD_REPORTS_LIST = new DashboardMetric[] {
		new DashboardMetric(DASHBOARD_REPORTS_ACCESS_HISTORY, DASHBOARD_REPORTS_ACCESS_HISTORY_ID),
		new DashboardMetric(DASHBOARD_REPORTS_PROCESSING_HISTORY, DASHBOARD_REPORTS_PROCESSING_HISTORY_ID),
		new DashboardMetric(DASHBOARD_REPORTS_ARCHIVE_STATUS, DASHBOARD_REPORTS_ARCHIVE_STATUS_ID),
		new DashboardMetric(DASHBOARD_REPORTS_READY_FOR_BUNDLING, DASHBOARD_REPORTS_READY_FOR_BUNDLING_ID)
		,
		new DashboardMetric(DASHBOARD_REPORTS_WAITING_DELETED, DASHBOARD_REPORTS_WAITING_DELETED_ID)
	};


	/**
	 * Product code strings; getProductType compares against them with equals, so a match must be
	 * exact and is case-sensitive.
	 */
	public static String PRODUCT_CONSOLE = "CON";
	public static String PRODUCT_CONSOLE_RESOURCES = "CON_R";
	public static String PRODUCT_NETNODE = "NOD";
	public static String PRODUCT_ROBOT = "RBT";
	public static String PRODUCT_SAVE = "RBS";
	public static String PRODUCT_REPORTS = "REP";
	/**
	 * Text that getProductName returns for an int it does not map; it is not a product code
	 * itself.
	 */
	public static String UNSUPPORTED_PRODUCT_CODE = "Unsupported Product Code";
	
	/**
	 * The six group ids, one for each product code in SUPPORTED_PRODUCTS, with the console entries
	 * listed first in both arrays.
	 */
	public static final int[] SUPPORTED_DASHBOARDS = new int[] {
		DASHBOARD_CONSOLE_MESSAGES,
		DASHBOARD_CONSOLE_RESOURCES,
		DASHBOARD_NETWORK,
		DASHBOARD_SCHEDULE,
		DASHBOARD_SAVE,
		DASHBOARD_REPORTS
	};

	/**
	 * Kept in the same order as SUPPORTED_DASHBOARDS, so index i of one pairs with index i of the
	 * other: index 0 pairs "CON" with group 30, and index 2 pairs "NOD" with group 10, matching
	 * getProductType.
	 */
	public static final String[] SUPPORTED_PRODUCTS = new String[] {
		PRODUCT_CONSOLE,
		PRODUCT_CONSOLE_RESOURCES,
		PRODUCT_NETNODE,
		PRODUCT_ROBOT,
		PRODUCT_SAVE,
		PRODUCT_REPORTS
	};

	/**
	 * Default metric id for an instance built with the no-arg constructor.
	 */
	public static final int UNSUPPORTED = 0;
	
	/**
	 * Defaults kept when the no-arg constructor is used and no setter is called afterward.
	 */
	private String name = "Unsupported Dashboard";
	private int metricId = UNSUPPORTED;
	
	/**
	 * Keys for metric 21; each ProductMetric list below is returned unchanged by
	 * getProductMetricKeys for one metric id.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SCHEDULE_MAN_V_SCHED_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBS_OUTSIDE_SCHEDULE,
	};
	
	/**
	 * Keys for metric 22; SCHEDULE_JOBS_WARNING also appears in the list for metric 24.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SCHEDULE_JOB_END_CODE_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBEND_ABNORMAL,
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBEND_ERROR,
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBEND_NORMAL,
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBS_WARNING,
	};

	/**
	 * Keys for metric 24, a single key.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SCHEDULE_JOB_WARNINGS_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.SCHEDULE_JOBS_WARNING,
	};

	/**
	 * Keys for metric 25.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SCHEDULE_JOB_MONITORS_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBS_OVERRUN,
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBS_UNDERRUN,
		ProductMetricProxy.ProductMetric.SCHEDULE_JOBS_LATE_START,
	};

	/**
	 * Keys for metric 11; the list for metric 12 holds the same three keys in the same order.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_NETWORK_BY_SEV_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.NETWORK_STS_ATTN,
		ProductMetricProxy.ProductMetric.NETWORK_STS_INFO,
		ProductMetricProxy.ProductMetric.NETWORK_STS_WARN,
	};

	/**
	 * Keys for metric 12. getProductMetricKeys returns this array rather than the by-severity one,
	 * so editing either list changes only its own metric.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_NETWORK_TOTAL_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.NETWORK_STS_ATTN,
		ProductMetricProxy.ProductMetric.NETWORK_STS_INFO,
		ProductMetricProxy.ProductMetric.NETWORK_STS_WARN,
	};

	/**
	 * Keys for metric 31, one of the two metric ids for which supportedDashboardMetricAI returns
	 * true.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_MESSAGES_INQUIRY_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_TOTAL_INQ,
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_MANUALLY_REPLIED,
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_MSGSET_REPLIED,
	};

	/**
	 * Keys for metric 37, whose id falls outside the 31-to-36 run but still inside group 30.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_MESSAGES_INFO_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_TOTAL_INFO,
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_INFO_SUPPRESSED,
	};

	
	/**
	 * Keys for metric 32; each of its two keys also appears in the inquiry list or the info list.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_MESSAGES_BY_TYPE_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_TOTAL_INFO,
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_TOTAL_INQ,
	};
	
	/**
	 * Keys for metric 33, a single key.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_MESSAGES_AVG_TIME_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_MANUAL_REPLY_TIME_AVG,
	};
	
	/**
	 * Returned for metric id 34 (MSG_SET_USE) even though the names differ.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_MESSAGES_OPAL_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_TOTAL_OPAL_RUN,
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_MSGSETS_WITHOUT_OPAL,
	};
	
	/**
	 * Keys for metric 36.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_MESSAGES_TOTAL_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_MSGS_TOTAL,
	};
	
	/**
	 * Indexed by subType in getSubType together with the two arrays below. All three arrays hold
	 * 21 entries, with TOTAL first and then one entry per resource kind in the same order, so
	 * index 1 is the CTLD entry in each. Keep the three orders aligned when adding a kind.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_RESOURCES_EXPECTED_STATE_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_TOTAL_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_CTLD_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SYSCPU_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_DEVD_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_DOMINO_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_FTP_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_HTTP_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_JOB_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_JOBQ_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_LINE_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_NWID_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_NWSD_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_OBJECT_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_OUTQ_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SERVER_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SBS_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_PORT_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_TCPIP_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_USRDFN_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_WMQMGR_EXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_WMQQUE_EXPECTED_STATUS,
	};
	
	/**
	 * Parallel to the expected-state list: getSubType takes the same index from both to form an
	 * expected/unexpected pair.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_RESOURCES_UNEXPECTED_STATE_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_TOTAL_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_CTLD_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SYSCPU_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_DEVD_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_DOMINO_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_FTP_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_HTTP_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_JOB_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_JOBQ_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_LINE_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_NWID_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_NWSD_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_OBJECT_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_OUTQ_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SERVER_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SBS_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_PORT_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_TCPIP_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_USRDFN_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_WMQMGR_UNEXPECTED_STATUS,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_WMQQUE_UNEXPECTED_STATUS,
	};
	
	/**
	 * Parallel to the two state lists; getSubType returns the single entry at index subType for
	 * metric 42.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_CONSOLE_RESOURCES_TOTAL_LIST = new ProductMetricProxy.ProductMetric[]{
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_TOTAL_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_CTLD_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SYSCPU_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_DEVD_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_DOMINO_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_FTP_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_HTTP_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_JOB_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_JOBQ_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_LINE_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_NWID_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_NWSD_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_OBJECT_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_OUTQ_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SERVER_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_SBS_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_PORT_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_TCPIP_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_USRDFN_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_WMQMGR_DEFINED,
		ProductMetricProxy.ProductMetric.CONSOLE_RSC_WMQQUE_DEFINED,
	};
	
	/**
	 * Keys for metric 51; the next three lists serve metrics 52, 53 and 54, with one key each.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SAVE_TAPE_VOLUMES_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.SAVE_VOLUMES_IN_ROTATION,
			ProductMetricProxy.ProductMetric.SAVE_VOLUMES_IN_SCRATCH,
			ProductMetricProxy.ProductMetric.SAVE_VOLUMES_IN_ADHOC,
		};
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SAVE_TAPE_VOLUMES_ERROR_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.SAVE_VOLUMES_IN_ERROR,
		};
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SAVE_TAPE_VOLUMES_OVER_LIMIT_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.SAVE_VOLUMES_OVER_LIMIT,
		};
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL_VOLUMES_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.SAVE_TOTAL_VOLUMES,
		};

	/**
	 * Keys for metric 61; the remaining reports lists serve metrics 64, 65, 62 and 63 in that
	 * order.
	 */
	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_REPORTS_ACCESS_HISTORY_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.REPORTS_PRINTED,
			ProductMetricProxy.ProductMetric.REPORTS_VIEWED,
			ProductMetricProxy.ProductMetric.REPORTS_RESTORED
		};


	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_REPORTS_PROCESSING_HISTORY_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.REPORTS_PROCESSED,
			ProductMetricProxy.ProductMetric.REPORTS_IN_PROCESS
		};


	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_REPORTS_READY_FOR_BUNDLING_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.REPORTS_BUNDLE_READY
		};


	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_REPORTS_ARCHIVE_STATUS_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.REPORTS_ONLINE,
			ProductMetricProxy.ProductMetric.REPORTS_SHORTTERM,
			ProductMetricProxy.ProductMetric.REPORTS_LONGTERM
	};

	private static final ProductMetricProxy.ProductMetric[] DASHBOARD_REPORTS_WAITING_DELETED_LIST = new ProductMetricProxy.ProductMetric[]{
			ProductMetricProxy.ProductMetric.REPORTS_DELETE_WAITING
	};
	
	/**
	 * Sets both fields; the name is what toString returns, and the id drives equals and hashCode.
	 */
	public DashboardMetric(String name, int metricId) {
		setName(name);
		setMetricId(metricId);
	}
	
	/**
	 * Leaves the defaults "Unsupported Dashboard" and id 0 in place.
	 */
	public DashboardMetric() {
		
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMetricId(int metricId) {
		this.metricId = metricId;
	}

	public int getMetricId() {
		return metricId;
	}
	
	/**
	 * Returns the display text, so a list of metrics renders as readable names; it returns null if
	 * setName(null) was called.
	 */
	public String toString() {
		return name;
	}
	
	/**
	 * The id itself serves as the hash, so equal ids give equal hashes, as equals requires.
	 */
	public int hashCode() {
		return metricId;
	}
	
	/**
	 * Compares ids through hashCode and ignores the name: the metrics ("a", 31) and ("b", 31) are
	 * equal, while null or any other type gives false.
	 */
	public boolean equals(Object o) {
		if (o instanceof DashboardMetric)
			return (hashCode() == o.hashCode());
		
		return false;
	}
	
	/**
	 * Maps a product code to its dashboard group id by calling equals on each constant. A null
	 * code therefore matches nothing and yields UNSUPPORTED_PRODUCT (-1). For example, "RBT" gives
	 * 20.
	 */
	public static int getProductType(String productCode) {
		if (PRODUCT_CONSOLE.equals(productCode)) {
			return DASHBOARD_CONSOLE_MESSAGES;
		}
		if (PRODUCT_NETNODE.equals(productCode)) {
			return DASHBOARD_NETWORK;
		}
		if (PRODUCT_CONSOLE_RESOURCES.equals(productCode)) {
			return DASHBOARD_CONSOLE_RESOURCES;
		}
		if (PRODUCT_ROBOT.equals(productCode)) {
			return DASHBOARD_SCHEDULE;
		}
		if (PRODUCT_SAVE.equals(productCode)) {
			return DASHBOARD_SAVE;
		}
		if (PRODUCT_REPORTS.equals(productCode)) {
			return DASHBOARD_REPORTS;
		}

		return UNSUPPORTED_PRODUCT;
	}
	
	/**
	 * Inverse of getProductType over the six groups: 20 gives "RBT", which maps back to 20. Any
	 * other int, including a metric id such as 21, gives the UNSUPPORTED_PRODUCT_CODE text.
	 */
	public static String getProductName(int productCode) {
		String productName = UNSUPPORTED_PRODUCT_CODE;
		switch (productCode) {
			case DASHBOARD_CONSOLE_MESSAGES: productName = PRODUCT_CONSOLE; break;
			case DASHBOARD_CONSOLE_RESOURCES: productName = PRODUCT_CONSOLE_RESOURCES; break;
			case DASHBOARD_NETWORK: 	productName = PRODUCT_NETNODE; break;
			case DASHBOARD_SCHEDULE: productName = PRODUCT_ROBOT; break;
			case DASHBOARD_SAVE: productName = PRODUCT_SAVE; break;
			case DASHBOARD_REPORTS: productName = PRODUCT_REPORTS; break;
		}
		
		return productName;
	}
	
	/**
	 * Expects a metric id such as 22, not a group id; a group id such as 20, or any unknown id,
	 * falls through to an empty array and never to null. subType matters only for ids 41 and 42.
	 * The shared static arrays are returned directly, so callers must not write into them.
	 */
	public static ProductMetricProxy.ProductMetric[] getProductMetricKeys(int dashboardId, int subType) {
		switch (dashboardId) {
			case DASHBOARD_SCHEDULE_MAN_V_SCHED_ID: return DASHBOARD_SCHEDULE_MAN_V_SCHED_LIST;
			case DASHBOARD_SCHEDULE_JOB_END_CODE_ID: return DASHBOARD_SCHEDULE_JOB_END_CODE_LIST;
			case DASHBOARD_SCHEDULE_JOB_WARNINGS_ID: return DASHBOARD_SCHEDULE_JOB_WARNINGS_LIST;
			case DASHBOARD_SCHEDULE_JOB_MONITORS_ID: return DASHBOARD_SCHEDULE_JOB_MONITORS_LIST;
			case DASHBOARD_NETWORK_BY_SEV_ID: return DASHBOARD_NETWORK_BY_SEV_LIST;
			case DASHBOARD_NETWORK_TOTAL_ID: return DASHBOARD_NETWORK_TOTAL_LIST;
			case DASHBOARD_CONSOLE_MESSAGES_INQUIRY_ID: return DASHBOARD_CONSOLE_MESSAGES_INQUIRY_LIST;
			case DASHBOARD_CONSOLE_MESSAGES_BY_TYPE_ID: return DASHBOARD_CONSOLE_MESSAGES_BY_TYPE_LIST;
			case DASHBOARD_CONSOLE_MESSAGES_AVG_TIME_ID: return DASHBOARD_CONSOLE_MESSAGES_AVG_TIME_LIST;
			case DASHBOARD_CONSOLE_MESSAGES_MSG_SET_USE_ID: return DASHBOARD_CONSOLE_MESSAGES_OPAL_LIST;
			case DASHBOARD_CONSOLE_MESSAGES_TOTAL_ID: return DASHBOARD_CONSOLE_MESSAGES_TOTAL_LIST;
			case DASHBOARD_CONSOLE_MESSAGES_INFO_ID: return DASHBOARD_CONSOLE_MESSAGES_INFO_LIST;
			// Unlike the other cases, these two build a fresh array on each call from the resource
			// lists at index subType.
			case DASHBOARD_CONSOLE_RESOURCES_BY_STATE_ID: return getSubType(DASHBOARD_CONSOLE_RESOURCES_BY_STATE_ID, subType);
			case DASHBOARD_CONSOLE_RESOURCES_TOTAL_ID: return getSubType(DASHBOARD_CONSOLE_RESOURCES_TOTAL_ID, subType);
			case DASHBOARD_SAVE_TAPE_VOLUMES_ID: return DASHBOARD_SAVE_TAPE_VOLUMES_LIST;
			case DASHBOARD_SAVE_TAPE_VOLUMES_ERROR_ID: return DASHBOARD_SAVE_TAPE_VOLUMES_ERROR_LIST;
			case DASHBOARD_SAVE_TAPE_VOLUMES_OVER_USAGE_ID: return DASHBOARD_SAVE_TAPE_VOLUMES_OVER_LIMIT_LIST;
			case DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL_ID: return DASHBOARD_SAVE_TAPE_VOLUMES_TOTAL_VOLUMES_LIST;


			case DASHBOARD_REPORTS_ACCESS_HISTORY_ID: return DASHBOARD_REPORTS_ACCESS_HISTORY_LIST;
			case DASHBOARD_REPORTS_ARCHIVE_STATUS_ID: return DASHBOARD_REPORTS_ARCHIVE_STATUS_LIST;
			case DASHBOARD_REPORTS_WAITING_DELETED_ID: return DASHBOARD_REPORTS_WAITING_DELETED_LIST;
			case DASHBOARD_REPORTS_PROCESSING_HISTORY_ID: return DASHBOARD_REPORTS_PROCESSING_HISTORY_LIST;
			case DASHBOARD_REPORTS_READY_FOR_BUNDLING_ID: return DASHBOARD_REPORTS_READY_FOR_BUNDLING_LIST;

		}
		
		// The empty array lets callers loop over the result without a null check.
		return new ProductMetricProxy.ProductMetric[0];
	}
	
	/**
	 * For metric 41, returns [expected, unexpected] at index subType; for metric 42, returns a
	 * one-element array with the defined-count key. subType must be between 0 and 20, or the array
	 * read throws ArrayIndexOutOfBoundsException. Example: id 41 with subType 0 gives the two
	 * TOTAL state keys.
	 */
	private static ProductMetricProxy.ProductMetric[] getSubType(int dashboardId, int subType) {
		ProductMetricProxy.ProductMetric[] pm = null;
		switch (dashboardId) {
			case DASHBOARD_CONSOLE_RESOURCES_BY_STATE_ID: {
				pm = new ProductMetricProxy.ProductMetric[2];
				pm[0] = DASHBOARD_CONSOLE_RESOURCES_EXPECTED_STATE_LIST[subType];
				pm[1] = DASHBOARD_CONSOLE_RESOURCES_UNEXPECTED_STATE_LIST[subType];
				return pm;
			}
			case DASHBOARD_CONSOLE_RESOURCES_TOTAL_ID: {
				pm = new ProductMetricProxy.ProductMetric[1];
				pm[0] = DASHBOARD_CONSOLE_RESOURCES_TOTAL_LIST[subType];
				return pm;
			}
		}
		// Reached only for ids other than 41 and 42, which getProductMetricKeys never passes.
		return new ProductMetricProxy.ProductMetric[0];
	}

	/**
	 * Returns false for every id, whatever is passed.
	 */
	public static boolean supportsAutomationIndex(int dashboardId) {
		return false;
	}

	/**
	 * True only for metric ids 21 and 31; group ids and every other metric id give false.
	 */
	public static boolean supportedDashboardMetricAI(int dashboardId){
		if(dashboardId == DASHBOARD_SCHEDULE_MAN_V_SCHED_ID
				|| (dashboardId == DASHBOARD_CONSOLE_MESSAGES_INQUIRY_ID)){
			return true;
		}
		return false;
	}

}
