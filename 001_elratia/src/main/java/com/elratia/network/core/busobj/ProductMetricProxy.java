/*
 * Builds a catalog of product metrics and resolves all of its localized text once, when the class
 * is initialized. Each metric becomes a ProductMetric constant that carries an integer key, a
 * description and a display label. The static ResourceBundleHandler looks up every string here:
 * numeric message keys give the descriptions, and the "rsc_type_" keys plus "show_all" give the
 * console resource type names. The enum constants are built from those outer constants, and the
 * resource metrics also build a label from a per-type message and the type name. getProductMetric
 * turns a stored integer key back into its constant and returns null for any key it does not list.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Localized descriptions of the product metrics, and the ProductMetric enum that maps
 * each metric key to its description and label.
 */
public class ProductMetricProxy {
      
    /**
     * Declared before every other static field because Java runs static initializers in textual
     * order. Moving any getMsg field above it would make that field's initializer call a method on
     * a null handler, and class initialization would fail. The handler is requested with this
     * class as its argument.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMetricProxy.class);
    
	// Schedule metrics
	public static final String SCHEDULE_JOBEND_NORMAL_DESCRIPTION = rbh.getMsg("1");
	/**
	 * Each description's message key is the same number later given to its ProductMetric constant
	 * as metricsKey, for example message "2" and SCHEDULE_JOBEND_ABNORMAL(2, ...). Keeping the two
	 * numbers equal is a convention held by hand in this file; nothing in the code checks it.
	 */
	public static final String SCHEDULE_JOBEND_ABNORMAL_DESCRIPTION = rbh.getMsg("2");
	public static final String SCHEDULE_JOBEND_ERROR_DESCRIPTION = rbh.getMsg("3");
	public static final String SCHEDULE_JOBS_TOTAL_DESCRIPTION = rbh.getMsg("4");
	public static final String SCHEDULE_JOBS_WARNING_DESCRIPTION = rbh.getMsg("5");
	public static final String SCHEDULE_JOBS_LATE_START_DESCRIPTION = rbh.getMsg("6");
	public static final String SCHEDULE_JOBS_OVERRUN_DESCRIPTION = rbh.getMsg("7");
	public static final String SCHEDULE_JOBS_UNDERRUN_DESCRIPTION = rbh.getMsg("8");
	public static final String SCHEDULE_JOBS_OUTSIDE_SCHEDULE_DESCRIPTION = rbh.getMsg("9");

	// Console metrics
	public static final String CONSOLE_MSGS_INFO_SUPPRESSED_DESCRIPTION = rbh.getMsg("1001");
	/**
	 * Key 1301 sits outside the 1001 to 1010 run of message metrics, beside 1300 below, so console
	 * message keys do not form one contiguous range.
	 */
	public static final String CONSOLE_MSGS_INFO_NOT_SUPPRESSED_DESCRIPTION = rbh.getMsg("1301");
	public static final String CONSOLE_MSGS_TOTAL_DESCRIPTION = rbh.getMsg("1002");
	public static final String CONSOLE_MSGS_TOTAL_INQ_DESCRIPTION = rbh.getMsg("1003");
	public static final String CONSOLE_MSGS_TOTAL_INFO_DESCRIPTION = rbh.getMsg("1004");
    public static final String CONSOLE_MSGS_TOTAL_OTHER_DESCRIPTION = rbh.getMsg("1010");
	public static final String CONSOLE_MSGS_MANUALLY_REPLIED_DESCRIPTION = rbh.getMsg("1005");
	public static final String CONSOLE_MSGS_MANUAL_REPLY_TIME_AVG_DESCRIPTION = rbh.getMsg("1006");
	public static final String CONSOLE_MSGS_MSGSET_REPLIED_DESCRIPTION = rbh.getMsg("1007");
	public static final String CONSOLE_MSGS_TOTAL_OPAL_RUN_DESCRIPTION = rbh.getMsg("1008");
	public static final String CONSOLE_MSGS_MSGSETS_WITHOUT_OPAL_DESCRIPTION = rbh.getMsg("1009");
    /**
     * With 1301 above, the console message keys are 1001 to 1010 and 1300 to 1301, and the
     * resource keys 1011 to 1203 lie between those two runs.
     */
    public static final String CONSOLE_MSGS_NO_SET_TOTAL_DESCRIPTION = rbh.getMsg("1300");
    
	// Console Resources metrics
    public static final String CONSOLE_RSC_CTLD_DEFINED_DESCRIPTION              = rbh.getMsg("1011");
    /**
     * Each resource type owns three consecutive keys: defined, expected status and unexpected
     * status. From CTLD through TCPIP a type's first key is a multiple of ten plus one, so CTLD
     * has 1011 to 1013 and DEVD has 1021 to 1023.
     */
    public static final String CONSOLE_RSC_CTLD_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1012");
    public static final String CONSOLE_RSC_CTLD_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1013");
    
    public static final String CONSOLE_RSC_DEVD_DEFINED_DESCRIPTION              = rbh.getMsg("1021");
    public static final String CONSOLE_RSC_DEVD_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1022");
    public static final String CONSOLE_RSC_DEVD_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1023");
    
    public static final String CONSOLE_RSC_DOMINO_DEFINED_DESCRIPTION            = rbh.getMsg("1031");
    public static final String CONSOLE_RSC_DOMINO_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1032");
    public static final String CONSOLE_RSC_DOMINO_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1033");
    
    public static final String CONSOLE_RSC_FTP_DEFINED_DESCRIPTION               = rbh.getMsg("1041");
    public static final String CONSOLE_RSC_FTP_EXPECTED_STATUS_DESCRIPTION       = rbh.getMsg("1042");
    public static final String CONSOLE_RSC_FTP_UNEXPECTED_STATUS_DESCRIPTION     = rbh.getMsg("1043");
    
    public static final String CONSOLE_RSC_HTTP_DEFINED_DESCRIPTION              = rbh.getMsg("1051");
    public static final String CONSOLE_RSC_HTTP_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1052");
    public static final String CONSOLE_RSC_HTTP_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1053");
    
    public static final String CONSOLE_RSC_JOB_DEFINED_DESCRIPTION               = rbh.getMsg("1061");
    public static final String CONSOLE_RSC_JOB_EXPECTED_STATUS_DESCRIPTION       = rbh.getMsg("1062");
    public static final String CONSOLE_RSC_JOB_UNEXPECTED_STATUS_DESCRIPTION     = rbh.getMsg("1063");
    
    public static final String CONSOLE_RSC_JOBQ_DEFINED_DESCRIPTION              = rbh.getMsg("1071");
    public static final String CONSOLE_RSC_JOBQ_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1072");
    public static final String CONSOLE_RSC_JOBQ_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1073");
    
    public static final String CONSOLE_RSC_LINE_DEFINED_DESCRIPTION              = rbh.getMsg("1081");
    public static final String CONSOLE_RSC_LINE_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1082");
    public static final String CONSOLE_RSC_LINE_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1083");
    
    public static final String CONSOLE_RSC_NWID_DEFINED_DESCRIPTION              = rbh.getMsg("1091");
    public static final String CONSOLE_RSC_NWID_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1092");
    public static final String CONSOLE_RSC_NWID_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1093");
    
    public static final String CONSOLE_RSC_NWSD_DEFINED_DESCRIPTION              = rbh.getMsg("1101");
    public static final String CONSOLE_RSC_NWSD_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1102");
    public static final String CONSOLE_RSC_NWSD_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1103");
    
    public static final String CONSOLE_RSC_OBJECT_DEFINED_DESCRIPTION            = rbh.getMsg("1111");
    public static final String CONSOLE_RSC_OBJECT_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1112");
    public static final String CONSOLE_RSC_OBJECT_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1113");
    
    public static final String CONSOLE_RSC_OUTQ_DEFINED_DESCRIPTION              = rbh.getMsg("1121");
    public static final String CONSOLE_RSC_OUTQ_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1122");
    public static final String CONSOLE_RSC_OUTQ_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1123");
    
    public static final String CONSOLE_RSC_PORT_DEFINED_DESCRIPTION              = rbh.getMsg("1131");
    public static final String CONSOLE_RSC_PORT_EXPECTED_STATUS_DESCRIPTION      = rbh.getMsg("1132");
    public static final String CONSOLE_RSC_PORT_UNEXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1133");
    
    public static final String CONSOLE_RSC_SBS_DEFINED_DESCRIPTION               = rbh.getMsg("1141");
    public static final String CONSOLE_RSC_SBS_EXPECTED_STATUS_DESCRIPTION       = rbh.getMsg("1142");
    public static final String CONSOLE_RSC_SBS_UNEXPECTED_STATUS_DESCRIPTION     = rbh.getMsg("1143");
    
    public static final String CONSOLE_RSC_SERVER_DEFINED_DESCRIPTION            = rbh.getMsg("1151");
    public static final String CONSOLE_RSC_SERVER_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1152");
    public static final String CONSOLE_RSC_SERVER_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1153");
    
    public static final String CONSOLE_RSC_SYSCPU_DEFINED_DESCRIPTION            = rbh.getMsg("1161");
    public static final String CONSOLE_RSC_SYSCPU_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1162");
    public static final String CONSOLE_RSC_SYSCPU_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1163");
    
    public static final String CONSOLE_RSC_TCPIP_DEFINED_DESCRIPTION             = rbh.getMsg("1171");
    public static final String CONSOLE_RSC_TCPIP_EXPECTED_STATUS_DESCRIPTION     = rbh.getMsg("1172");
    public static final String CONSOLE_RSC_TCPIP_UNEXPECTED_STATUS_DESCRIPTION   = rbh.getMsg("1173");
    
    /**
     * The tens pattern stops here: USRDFN takes 1174 to 1176 straight after TCPIP's 1173, WMQMGR
     * takes 1177 to 1179 and WMQQUE takes 1180 to 1182. A new type therefore cannot assume a fresh
     * x1 to x3 slot without checking; the first unused number before the totals is 1183.
     */
    public static final String CONSOLE_RSC_USRDFN_DEFINED_DESCRIPTION            = rbh.getMsg("1174");
    public static final String CONSOLE_RSC_USRDFN_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1175");
    public static final String CONSOLE_RSC_USRDFN_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1176");
    
    public static final String CONSOLE_RSC_WMQMGR_DEFINED_DESCRIPTION            = rbh.getMsg("1177");
    public static final String CONSOLE_RSC_WMQMGR_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1178");
    public static final String CONSOLE_RSC_WMQMGR_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1179");
    
    public static final String CONSOLE_RSC_WMQQUE_DEFINED_DESCRIPTION            = rbh.getMsg("1180");
    public static final String CONSOLE_RSC_WMQQUE_EXPECTED_STATUS_DESCRIPTION    = rbh.getMsg("1181");
    public static final String CONSOLE_RSC_WMQQUE_UNEXPECTED_STATUS_DESCRIPTION  = rbh.getMsg("1182");

    /**
     * The totals over all resource types use 1201 to 1203, clear of the per-type keys that end at
     * 1182.
     */
    public static final String CONSOLE_RSC_TOTAL_DEFINED_DESCRIPTION             = rbh.getMsg("1201");
    public static final String CONSOLE_RSC_TOTAL_EXPECTED_STATUS_DESCRIPTION     = rbh.getMsg("1202");
    public static final String CONSOLE_RSC_TOTAL_UNEXPECTED_STATUS_DESCRIPTION   = rbh.getMsg("1203");
    
    /**
     * Display names of the resource types, with "show_all" used for the whole set. Besides filling
     * CONSOLE_RSC_TYPE_LIST, each name is passed as the argument of the number_defined, expected
     * and unexpected messages that build the labels of the matching enum constants.
     */
    public static final String CONSOLE_RSC_TYPE_ALL     = rbh.getMsg("show_all");
    public static final String CONSOLE_RSC_TYPE_CTLD    = rbh.getMsg("rsc_type_ctld");
    public static final String CONSOLE_RSC_TYPE_DEVD	= rbh.getMsg("rsc_type_devd");
    public static final String CONSOLE_RSC_TYPE_DOMINO  = rbh.getMsg("rsc_type_domino");
    public static final String CONSOLE_RSC_TYPE_FTP     = rbh.getMsg("rsc_type_ftp");
    public static final String CONSOLE_RSC_TYPE_HTTP    = rbh.getMsg("rsc_type_http");
    public static final String CONSOLE_RSC_TYPE_JOB     = rbh.getMsg("rsc_type_job");
    public static final String CONSOLE_RSC_TYPE_JOBQ    = rbh.getMsg("rsc_type_jobq");
    public static final String CONSOLE_RSC_TYPE_LINE    = rbh.getMsg("rsc_type_line");
    public static final String CONSOLE_RSC_TYPE_NWID    = rbh.getMsg("rsc_type_nwid");
    public static final String CONSOLE_RSC_TYPE_NWSD    = rbh.getMsg("rsc_type_nwsd");
    public static final String CONSOLE_RSC_TYPE_OBJECT  = rbh.getMsg("rsc_type_object");
    public static final String CONSOLE_RSC_TYPE_OUTQ    = rbh.getMsg("rsc_type_outq");
    public static final String CONSOLE_RSC_TYPE_PORT    = rbh.getMsg("rsc_type_port");
    public static final String CONSOLE_RSC_TYPE_SBS     = rbh.getMsg("rsc_type_sbs");
    public static final String CONSOLE_RSC_TYPE_SERVER  = rbh.getMsg("rsc_type_server");
    public static final String CONSOLE_RSC_TYPE_SYSCPU  = rbh.getMsg("rsc_type_syscpu");
    public static final String CONSOLE_RSC_TYPE_TCPIP   = rbh.getMsg("rsc_type_tcpip");
    public static final String CONSOLE_RSC_TYPE_USRDFN  = rbh.getMsg("rsc_type_usrdfn");
    public static final String CONSOLE_RSC_TYPE_WMQMGR  = rbh.getMsg("rsc_type_wmqmgr");
    public static final String CONSOLE_RSC_TYPE_WMQQUE  = rbh.getMsg("rsc_type_wmqque");

    
	// Network metrics
	public static final String NETWORK_STS_ATTN_DESCRIPTION = rbh.getMsg("2001");
	public static final String NETWORK_STS_WARN_DESCRIPTION = rbh.getMsg("2002");
	public static final String NETWORK_STS_INFO_DESCRIPTION = rbh.getMsg("2003");
    
	// Save metrics
	public static final String SAVE_VOLUMES_IN_ROTATION_DESCRIPTION = rbh.getMsg("3001");
	public static final String SAVE_VOLUMES_IN_SCRATCH_DESCRIPTION = rbh.getMsg("3002");
	public static final String SAVE_VOLUMES_IN_ADHOC_DESCRIPTION = rbh.getMsg("3003");
	public static final String SAVE_VOLUMES_IN_ERROR_DESCRIPTION = rbh.getMsg("3004");
	public static final String SAVE_VOLUMES_OVER_LIMIT_DESCRIPTION = rbh.getMsg("3005");
	public static final String SAVE_TOTAL_VOLUMES_DESCRIPTION = rbh.getMsg("3006");

	// Reports metrics
	public static final String REPORTS_PROCESSED_DESCRIPTION = rbh.getMsg("4001");
	/**
	 * The reports keys run from 4001 to 4010 here, but the enum declares its reports constants in
	 * a different order.
	 */
	public static final String REPORTS_IN_PROCESS_DESCRIPTION = rbh.getMsg("4002");
	public static final String REPORTS_ONLINE_DESCRIPTION = rbh.getMsg("4003");
	public static final String REPORTS_SHORTTERM_DESCRIPTION = rbh.getMsg("4004");
	public static final String REPORTS_LONGTERM_DESCRIPTION = rbh.getMsg("4005");
	public static final String REPORTS_PRINTED_DESCRIPTION = rbh.getMsg("4006");
	public static final String REPORTS_VIEWED_DESCRIPTION = rbh.getMsg("4007");
	public static final String REPORTS_BUNDLE_READY_DESCRIPTION = rbh.getMsg("4008");
	public static final String REPORTS_RESTORED_DESCRIPTION = rbh.getMsg("4009");
	public static final String REPORTS_DELETE_WAITING_DESCRIPTION = rbh.getMsg("4010");

	/**
	 * Holds the show_all text first, then each of the 20 type names once, for 21 entries. The
	 * order differs from the field declarations above: SYSCPU comes second, and SERVER, SBS and
	 * PORT follow OUTQ in that order. Code that indexes this array must use this sequence; for
	 * example, index 0 is the show_all text and index 2 is the SYSCPU name. The entries are the
	 * strings that were resolved when the class was initialized.
	 */
	public static final String[] CONSOLE_RSC_TYPE_LIST = new String[] {
	    ProductMetricProxy.CONSOLE_RSC_TYPE_ALL,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_CTLD,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_SYSCPU,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_DEVD,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_DOMINO,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_FTP,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_HTTP,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_JOB,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_JOBQ,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_LINE,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_NWID,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_NWSD,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_OBJECT,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_OUTQ,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_SERVER,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_SBS,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_PORT,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_TCPIP,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_USRDFN,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_WMQMGR,
	    ProductMetricProxy.CONSOLE_RSC_TYPE_WMQQUE
	    };
	
/**
 * A nested enum is implicitly static, so its constants are built the first time the enum itself is
 * used. Reading the outer constants in the constant arguments makes the outer class initialize
 * first. Because the outer initializers never touch this enum, every description and type name is
 * already assigned before any constant is constructed.
 */
public enum ProductMetric {
	/**
	 * Declaration order sets ordinal(), the order of values() and the natural compareTo order, and
	 * it is not key order. Schedule comes first, then network, save, reports and console, so a
	 * sort by key must use getMetricsKey.
	 */
	SCHEDULE_JOBEND_NORMAL (1, SCHEDULE_JOBEND_NORMAL_DESCRIPTION), 
	SCHEDULE_JOBEND_ABNORMAL (2, SCHEDULE_JOBEND_ABNORMAL_DESCRIPTION), 
	SCHEDULE_JOBEND_ERROR (3, SCHEDULE_JOBEND_ERROR_DESCRIPTION),
	SCHEDULE_JOBS_TOTAL (4, SCHEDULE_JOBS_TOTAL_DESCRIPTION),
	SCHEDULE_JOBS_WARNING (5, SCHEDULE_JOBS_WARNING_DESCRIPTION),
	SCHEDULE_JOBS_LATE_START (6, SCHEDULE_JOBS_LATE_START_DESCRIPTION),
	SCHEDULE_JOBS_OVERRUN (7, SCHEDULE_JOBS_OVERRUN_DESCRIPTION),
	SCHEDULE_JOBS_UNDERRUN (8, SCHEDULE_JOBS_UNDERRUN_DESCRIPTION),
	SCHEDULE_JOBS_OUTSIDE_SCHEDULE (9, SCHEDULE_JOBS_OUTSIDE_SCHEDULE_DESCRIPTION),

	NETWORK_STS_ATTN (2001, NETWORK_STS_ATTN_DESCRIPTION),
	NETWORK_STS_WARN (2002, NETWORK_STS_WARN_DESCRIPTION),
	NETWORK_STS_INFO (2003, NETWORK_STS_INFO_DESCRIPTION),

	SAVE_VOLUMES_IN_ROTATION (3001, SAVE_VOLUMES_IN_ROTATION_DESCRIPTION),
	SAVE_VOLUMES_IN_SCRATCH (3002, SAVE_VOLUMES_IN_SCRATCH_DESCRIPTION),
	SAVE_VOLUMES_IN_ADHOC (3003, SAVE_VOLUMES_IN_ADHOC_DESCRIPTION),
	SAVE_VOLUMES_IN_ERROR (3004, SAVE_VOLUMES_IN_ERROR_DESCRIPTION),
	SAVE_VOLUMES_OVER_LIMIT (3005, SAVE_VOLUMES_OVER_LIMIT_DESCRIPTION),
	SAVE_TOTAL_VOLUMES (3006, SAVE_TOTAL_VOLUMES_DESCRIPTION),

	REPORTS_PROCESSED (4001, REPORTS_PROCESSED_DESCRIPTION),
	REPORTS_IN_PROCESS (4002, REPORTS_IN_PROCESS_DESCRIPTION),
	/**
	 * REPORTS_PRINTED through REPORTS_RESTORED (4006 to 4009) are declared ahead of
	 * REPORTS_ONLINE, SHORTTERM and LONGTERM (4003 to 4005), so ordinals and keys run in different
	 * orders even inside the reports group.
	 */
	REPORTS_PRINTED (4006, REPORTS_PRINTED_DESCRIPTION),
	REPORTS_VIEWED (4007, REPORTS_VIEWED_DESCRIPTION),
	REPORTS_BUNDLE_READY (4008, REPORTS_BUNDLE_READY_DESCRIPTION),
	REPORTS_RESTORED (4009, REPORTS_RESTORED_DESCRIPTION),
	REPORTS_ONLINE (4003, REPORTS_ONLINE_DESCRIPTION),
	REPORTS_SHORTTERM (4004, REPORTS_SHORTTERM_DESCRIPTION),
	REPORTS_LONGTERM (4005, REPORTS_LONGTERM_DESCRIPTION),
	REPORTS_DELETE_WAITING(4010, REPORTS_DELETE_WAITING_DESCRIPTION),

	/**
	 * Like the schedule, network, save and reports constants above, these use the two-argument
	 * constructor, so getMetricLabel returns the same text as getMetricsDescription.
	 */
	CONSOLE_MSGS_INFO_SUPPRESSED (1001, CONSOLE_MSGS_INFO_SUPPRESSED_DESCRIPTION),
	CONSOLE_MSGS_INFO_NOT_SUPPRESSED (1301, CONSOLE_MSGS_INFO_NOT_SUPPRESSED_DESCRIPTION),
	CONSOLE_MSGS_TOTAL (1002, CONSOLE_MSGS_TOTAL_DESCRIPTION),
	CONSOLE_MSGS_TOTAL_INQ (1003, CONSOLE_MSGS_TOTAL_INQ_DESCRIPTION),
	CONSOLE_MSGS_TOTAL_INFO (1004, CONSOLE_MSGS_TOTAL_INFO_DESCRIPTION),
	CONSOLE_MSGS_TOTAL_OTHER (1010, CONSOLE_MSGS_TOTAL_OTHER_DESCRIPTION),	
	CONSOLE_MSGS_MANUALLY_REPLIED (1005, CONSOLE_MSGS_MANUALLY_REPLIED_DESCRIPTION),
	CONSOLE_MSGS_MANUAL_REPLY_TIME_AVG (1006, CONSOLE_MSGS_MANUAL_REPLY_TIME_AVG_DESCRIPTION),
	CONSOLE_MSGS_MSGSET_REPLIED (1007, CONSOLE_MSGS_MSGSET_REPLIED_DESCRIPTION),
	CONSOLE_MSGS_TOTAL_OPAL_RUN (1008, CONSOLE_MSGS_TOTAL_OPAL_RUN_DESCRIPTION),
	CONSOLE_MSGS_MSGSETS_WITHOUT_OPAL (1009, CONSOLE_MSGS_MSGSETS_WITHOUT_OPAL_DESCRIPTION),
	CONSOLE_MSGS_NO_SET_TOTAL (1300, CONSOLE_MSGS_NO_SET_TOTAL_DESCRIPTION),

	/**
	 * Resource constants use the three-argument constructor, so the description and the label come
	 * from two separate lookups. The description comes from the numeric message key. The label
	 * comes from the number_defined, expected or unexpected message, with the type name as its
	 * argument. Example: CONSOLE_RSC_CTLD_EXPECTED_STATUS gets key 1012, the text of message
	 * "1012" as its description, and rbh.getMsg("expected", CONSOLE_RSC_TYPE_CTLD) as its label.
	 */
	CONSOLE_RSC_CTLD_DEFINED            (1011, CONSOLE_RSC_CTLD_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_CTLD)),
	CONSOLE_RSC_CTLD_EXPECTED_STATUS    (1012, CONSOLE_RSC_CTLD_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_CTLD)),
	CONSOLE_RSC_CTLD_UNEXPECTED_STATUS  (1013, CONSOLE_RSC_CTLD_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_CTLD)),

	CONSOLE_RSC_DEVD_DEFINED            (1021, CONSOLE_RSC_DEVD_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_DEVD)),
	CONSOLE_RSC_DEVD_EXPECTED_STATUS    (1022, CONSOLE_RSC_DEVD_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_DEVD)),
	CONSOLE_RSC_DEVD_UNEXPECTED_STATUS  (1023, CONSOLE_RSC_DEVD_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_DEVD)),

	CONSOLE_RSC_DOMINO_DEFINED            (1031, CONSOLE_RSC_DOMINO_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_DOMINO)),
	CONSOLE_RSC_DOMINO_EXPECTED_STATUS    (1032, CONSOLE_RSC_DOMINO_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_DOMINO)), 
	CONSOLE_RSC_DOMINO_UNEXPECTED_STATUS  (1033, CONSOLE_RSC_DOMINO_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_DOMINO)),

	CONSOLE_RSC_FTP_DEFINED            (1041, CONSOLE_RSC_FTP_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_FTP)),
	CONSOLE_RSC_FTP_EXPECTED_STATUS    (1042, CONSOLE_RSC_FTP_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_FTP)), 
	CONSOLE_RSC_FTP_UNEXPECTED_STATUS  (1043, CONSOLE_RSC_FTP_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_FTP)),

	CONSOLE_RSC_HTTP_DEFINED            (1051, CONSOLE_RSC_HTTP_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_HTTP)),
	CONSOLE_RSC_HTTP_EXPECTED_STATUS    (1052, CONSOLE_RSC_HTTP_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_HTTP)),
	CONSOLE_RSC_HTTP_UNEXPECTED_STATUS  (1053, CONSOLE_RSC_HTTP_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_HTTP)),

	CONSOLE_RSC_JOB_DEFINED            (1061, CONSOLE_RSC_JOB_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_JOB)),
	CONSOLE_RSC_JOB_EXPECTED_STATUS    (1062, CONSOLE_RSC_JOB_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_JOB)),
	CONSOLE_RSC_JOB_UNEXPECTED_STATUS  (1063, CONSOLE_RSC_JOB_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_JOB)),

	CONSOLE_RSC_JOBQ_DEFINED            (1071, CONSOLE_RSC_JOBQ_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_JOBQ)),
	CONSOLE_RSC_JOBQ_EXPECTED_STATUS    (1072, CONSOLE_RSC_JOBQ_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_JOBQ)),
	CONSOLE_RSC_JOBQ_UNEXPECTED_STATUS  (1073, CONSOLE_RSC_JOBQ_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_JOBQ)),

	CONSOLE_RSC_LINE_DEFINED            (1081, CONSOLE_RSC_LINE_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_LINE)),
	CONSOLE_RSC_LINE_EXPECTED_STATUS    (1082, CONSOLE_RSC_LINE_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_LINE)),
	CONSOLE_RSC_LINE_UNEXPECTED_STATUS  (1083, CONSOLE_RSC_LINE_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_LINE)),

	CONSOLE_RSC_NWID_DEFINED            (1091, CONSOLE_RSC_NWID_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_NWID)),
	CONSOLE_RSC_NWID_EXPECTED_STATUS    (1092, CONSOLE_RSC_NWID_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_NWID)),
	CONSOLE_RSC_NWID_UNEXPECTED_STATUS  (1093, CONSOLE_RSC_NWID_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_NWID)),
	
	CONSOLE_RSC_NWSD_DEFINED            (1101, CONSOLE_RSC_NWSD_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_NWSD)),
	CONSOLE_RSC_NWSD_EXPECTED_STATUS    (1102, CONSOLE_RSC_NWSD_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_NWSD)),
	CONSOLE_RSC_NWSD_UNEXPECTED_STATUS  (1103, CONSOLE_RSC_NWSD_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_NWSD)),

	CONSOLE_RSC_OBJECT_DEFINED            (1111, CONSOLE_RSC_OBJECT_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_OBJECT)),
	CONSOLE_RSC_OBJECT_EXPECTED_STATUS    (1112, CONSOLE_RSC_OBJECT_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_OBJECT)),
	CONSOLE_RSC_OBJECT_UNEXPECTED_STATUS  (1113, CONSOLE_RSC_OBJECT_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_OBJECT)),
	
	CONSOLE_RSC_OUTQ_DEFINED            (1121, CONSOLE_RSC_OUTQ_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_OUTQ)),
	CONSOLE_RSC_OUTQ_EXPECTED_STATUS    (1122, CONSOLE_RSC_OUTQ_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_OUTQ)),
	CONSOLE_RSC_OUTQ_UNEXPECTED_STATUS  (1123, CONSOLE_RSC_OUTQ_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_OUTQ)),
	
	CONSOLE_RSC_PORT_DEFINED            (1131, CONSOLE_RSC_PORT_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_PORT)),
	CONSOLE_RSC_PORT_EXPECTED_STATUS    (1132, CONSOLE_RSC_PORT_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_PORT)),
	CONSOLE_RSC_PORT_UNEXPECTED_STATUS  (1133, CONSOLE_RSC_PORT_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_PORT)),

	CONSOLE_RSC_SBS_DEFINED             (1141, CONSOLE_RSC_SBS_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_SBS)),
	CONSOLE_RSC_SBS_EXPECTED_STATUS     (1142, CONSOLE_RSC_SBS_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_SBS)), 
	CONSOLE_RSC_SBS_UNEXPECTED_STATUS   (1143, CONSOLE_RSC_SBS_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_SBS)),
		
	CONSOLE_RSC_SERVER_DEFINED             (1151, CONSOLE_RSC_SERVER_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_SERVER)),
	CONSOLE_RSC_SERVER_EXPECTED_STATUS     (1152, CONSOLE_RSC_SERVER_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_SERVER)), 
	CONSOLE_RSC_SERVER_UNEXPECTED_STATUS   (1153, CONSOLE_RSC_SERVER_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_SERVER)),
	
	CONSOLE_RSC_SYSCPU_DEFINED             (1161, CONSOLE_RSC_SYSCPU_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_SYSCPU)),
	CONSOLE_RSC_SYSCPU_EXPECTED_STATUS     (1162, CONSOLE_RSC_SYSCPU_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_SYSCPU)), 
	CONSOLE_RSC_SYSCPU_UNEXPECTED_STATUS   (1163, CONSOLE_RSC_SYSCPU_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_SYSCPU)),
	
	CONSOLE_RSC_TCPIP_DEFINED              (1171, CONSOLE_RSC_TCPIP_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_TCPIP)),
	CONSOLE_RSC_TCPIP_EXPECTED_STATUS      (1172, CONSOLE_RSC_TCPIP_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_TCPIP)), 
	CONSOLE_RSC_TCPIP_UNEXPECTED_STATUS    (1173, CONSOLE_RSC_TCPIP_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_TCPIP)),
	
	/**
	 * These three types continue the tight numbering that starts at 1174, so their keys differ
	 * from their neighbours by one group of three rather than by ten.
	 */
	CONSOLE_RSC_USRDFN_DEFINED             (1174, CONSOLE_RSC_USRDFN_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_USRDFN)),
	CONSOLE_RSC_USRDFN_EXPECTED_STATUS     (1175, CONSOLE_RSC_USRDFN_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_USRDFN)), 
	CONSOLE_RSC_USRDFN_UNEXPECTED_STATUS   (1176, CONSOLE_RSC_USRDFN_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_USRDFN)),
	
	CONSOLE_RSC_WMQMGR_DEFINED             (1177, CONSOLE_RSC_WMQMGR_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_WMQMGR)),
	CONSOLE_RSC_WMQMGR_EXPECTED_STATUS     (1178, CONSOLE_RSC_WMQMGR_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_WMQMGR)), 
	CONSOLE_RSC_WMQMGR_UNEXPECTED_STATUS   (1179, CONSOLE_RSC_WMQMGR_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_WMQMGR)),
	
	CONSOLE_RSC_WMQQUE_DEFINED             (1180, CONSOLE_RSC_WMQQUE_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_WMQQUE)),
	CONSOLE_RSC_WMQQUE_EXPECTED_STATUS     (1181, CONSOLE_RSC_WMQQUE_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_WMQQUE)), 
	CONSOLE_RSC_WMQQUE_UNEXPECTED_STATUS   (1182, CONSOLE_RSC_WMQQUE_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_WMQQUE)),
	
	/**
	 * The totals pass CONSOLE_RSC_TYPE_ALL, the show_all text, as the message argument where each
	 * per-type constant passes its own type name. The semicolon after the last total ends the
	 * constant list, and the fields and constructors follow.
	 */
	CONSOLE_RSC_TOTAL_DEFINED            (1201, CONSOLE_RSC_TOTAL_DEFINED_DESCRIPTION, rbh.getMsg("number_defined", CONSOLE_RSC_TYPE_ALL)),
	CONSOLE_RSC_TOTAL_EXPECTED_STATUS    (1202, CONSOLE_RSC_TOTAL_EXPECTED_STATUS_DESCRIPTION, rbh.getMsg("expected", CONSOLE_RSC_TYPE_ALL)),
	CONSOLE_RSC_TOTAL_UNEXPECTED_STATUS  (1203, CONSOLE_RSC_TOTAL_UNEXPECTED_STATUS_DESCRIPTION, rbh.getMsg("unexpected", CONSOLE_RSC_TYPE_ALL));

	
	/**
	 * These three fields are assigned only in the two constructors, and no method writes them
	 * afterwards. Each constant therefore keeps the strings that were resolved when the enum was
	 * initialized.
	 */
	private int metricsKey;
	private String metricsDescription;
	private String metricLabel;
	
	/**
	 * In the two-argument form, the label is set from the description just assigned, so both
	 * getters return the same String object.
	 */
	ProductMetric(int key, String desc) {
		this.metricsKey = key;		
		this.metricsDescription = desc;
		this.metricLabel = this.metricsDescription;
	}

	/**
	 * In the three-argument form, subType is stored as the label exactly as given. In every
	 * declaration above it is already the full label text built by a getMsg call, not a bare type
	 * name.
	 */
	ProductMetric(int key, String desc, String subType) {
		this.metricsKey = key;		
		this.metricsDescription = desc;
		this.metricLabel = subType;
	}
	
	public String getMetricsDescription() {
		return metricsDescription;
	}

	/**
	 * This is the number getProductMetric accepts: for each constant declared here,
	 * getProductMetric(c.getMetricsKey()) returns c.
	 */
	public int getMetricsKey() {
		return metricsKey;
	}
	
	/**
	 * Equal to the description only for constants built with two arguments. For the resource
	 * constants it returns the separately built label.
	 */
	public String getMetricLabel() {
		return this.metricLabel;
	}

	/**
	 * Maps a stored key to its constant through an explicit switch rather than a scan of values().
	 * A new constant therefore needs a matching case here as well as its key in the declaration; a
	 * constant with no case can still be created but is never found by key. Any key with no case,
	 * such as 0, 10, 1014 or a negative number, returns null, so callers have to check the result
	 * before calling methods on it.
	 */
	public static final ProductMetric getProductMetric(int type) {
		switch (type) {
			case (1): return SCHEDULE_JOBEND_NORMAL;
			case (2): return SCHEDULE_JOBEND_ABNORMAL;
			case (3): return SCHEDULE_JOBEND_ERROR;
			case (4): return SCHEDULE_JOBS_TOTAL;
			case (5): return SCHEDULE_JOBS_WARNING;
			case (6): return SCHEDULE_JOBS_LATE_START;
			case (7): return SCHEDULE_JOBS_OVERRUN;
			case (8): return SCHEDULE_JOBS_UNDERRUN;
			case (9): return SCHEDULE_JOBS_OUTSIDE_SCHEDULE;
			// The cases run in key order, so 1300 and 1301 appear after the resource cases even
			// though their constants are declared with the other message metrics.
			case (1001): return CONSOLE_MSGS_INFO_SUPPRESSED;
			case (1002): return CONSOLE_MSGS_TOTAL;
			case (1003): return CONSOLE_MSGS_TOTAL_INQ;
			case (1004): return CONSOLE_MSGS_TOTAL_INFO;
			case (1005): return CONSOLE_MSGS_MANUALLY_REPLIED;
			case (1006): return CONSOLE_MSGS_MANUAL_REPLY_TIME_AVG;
			case (1007): return CONSOLE_MSGS_MSGSET_REPLIED;
			case (1008): return CONSOLE_MSGS_TOTAL_OPAL_RUN; 
			case (1009): return CONSOLE_MSGS_MSGSETS_WITHOUT_OPAL;  
			case (1010): return CONSOLE_MSGS_TOTAL_OTHER; 
			// Example: type 1012 matches the next case and yields
			// CONSOLE_RSC_CTLD_EXPECTED_STATUS. Keys 1014 through 1020 fall between the CTLD and
			// DEVD groups, match no case and reach default.
			case (1011): return CONSOLE_RSC_CTLD_DEFINED;
			case (1012): return CONSOLE_RSC_CTLD_EXPECTED_STATUS;
			case (1013): return CONSOLE_RSC_CTLD_UNEXPECTED_STATUS;
			case (1021): return CONSOLE_RSC_DEVD_DEFINED;
			case (1022): return CONSOLE_RSC_DEVD_EXPECTED_STATUS;
			case (1023): return CONSOLE_RSC_DEVD_UNEXPECTED_STATUS;
			case (1031): return CONSOLE_RSC_DOMINO_DEFINED;
			case (1032): return CONSOLE_RSC_DOMINO_EXPECTED_STATUS;
			case (1033): return CONSOLE_RSC_DOMINO_UNEXPECTED_STATUS;
			case (1041): return CONSOLE_RSC_FTP_DEFINED;
			case (1042): return CONSOLE_RSC_FTP_EXPECTED_STATUS;
			case (1043): return CONSOLE_RSC_FTP_UNEXPECTED_STATUS;
			case (1051): return CONSOLE_RSC_HTTP_DEFINED;
			case (1052): return CONSOLE_RSC_HTTP_EXPECTED_STATUS;
			case (1053): return CONSOLE_RSC_HTTP_UNEXPECTED_STATUS;
			case (1061): return CONSOLE_RSC_JOB_DEFINED;
			case (1062): return CONSOLE_RSC_JOB_EXPECTED_STATUS;
			case (1063): return CONSOLE_RSC_JOB_UNEXPECTED_STATUS;
			case (1071): return CONSOLE_RSC_JOBQ_DEFINED;
			case (1072): return CONSOLE_RSC_JOBQ_EXPECTED_STATUS;
			case (1073): return CONSOLE_RSC_JOBQ_UNEXPECTED_STATUS;
			case (1081): return CONSOLE_RSC_LINE_DEFINED;
			case (1082): return CONSOLE_RSC_LINE_EXPECTED_STATUS;
			case (1083): return CONSOLE_RSC_LINE_UNEXPECTED_STATUS;
			case (1091): return CONSOLE_RSC_NWID_DEFINED;
			case (1092): return CONSOLE_RSC_NWID_EXPECTED_STATUS;
			case (1093): return CONSOLE_RSC_NWID_UNEXPECTED_STATUS;
			case (1101): return CONSOLE_RSC_NWSD_DEFINED;
			case (1102): return CONSOLE_RSC_NWSD_EXPECTED_STATUS;
			case (1103): return CONSOLE_RSC_NWSD_UNEXPECTED_STATUS;
			case (1111): return CONSOLE_RSC_OBJECT_DEFINED;
			case (1112): return CONSOLE_RSC_OBJECT_EXPECTED_STATUS;
			case (1113): return CONSOLE_RSC_OBJECT_UNEXPECTED_STATUS;
			case (1121): return CONSOLE_RSC_OUTQ_DEFINED;
			case (1122): return CONSOLE_RSC_OUTQ_EXPECTED_STATUS;
			case (1123): return CONSOLE_RSC_OUTQ_UNEXPECTED_STATUS;
			case (1131): return CONSOLE_RSC_PORT_DEFINED;
			case (1132): return CONSOLE_RSC_PORT_EXPECTED_STATUS;
			case (1133): return CONSOLE_RSC_PORT_UNEXPECTED_STATUS;
			case (1141): return CONSOLE_RSC_SBS_DEFINED;
			case (1142): return CONSOLE_RSC_SBS_EXPECTED_STATUS;
			case (1143): return CONSOLE_RSC_SBS_UNEXPECTED_STATUS;
			case (1151): return CONSOLE_RSC_SERVER_DEFINED;
			case (1152): return CONSOLE_RSC_SERVER_EXPECTED_STATUS;
			case (1153): return CONSOLE_RSC_SERVER_UNEXPECTED_STATUS;
			case (1161): return CONSOLE_RSC_SYSCPU_DEFINED;
			case (1162): return CONSOLE_RSC_SYSCPU_EXPECTED_STATUS;
			case (1163): return CONSOLE_RSC_SYSCPU_UNEXPECTED_STATUS;
			case (1171): return CONSOLE_RSC_TCPIP_DEFINED;
			case (1172): return CONSOLE_RSC_TCPIP_EXPECTED_STATUS;
			case (1173): return CONSOLE_RSC_TCPIP_UNEXPECTED_STATUS;
			case (1174): return CONSOLE_RSC_USRDFN_DEFINED;
			case (1175): return CONSOLE_RSC_USRDFN_EXPECTED_STATUS;
			case (1176): return CONSOLE_RSC_USRDFN_UNEXPECTED_STATUS;
			case (1177): return CONSOLE_RSC_WMQMGR_DEFINED;
			case (1178): return CONSOLE_RSC_WMQMGR_EXPECTED_STATUS;
			case (1179): return CONSOLE_RSC_WMQMGR_UNEXPECTED_STATUS; 
			// WMQQUE's keys end at 1182, and the next case jumps to the totals at 1201. Any key
			// from 1183 to 1200 reaches default.
			case (1180): return CONSOLE_RSC_WMQQUE_DEFINED;
			case (1181): return CONSOLE_RSC_WMQQUE_EXPECTED_STATUS;
			case (1182): return CONSOLE_RSC_WMQQUE_UNEXPECTED_STATUS; 
			case (1201): return CONSOLE_RSC_TOTAL_DEFINED;
			case (1202): return CONSOLE_RSC_TOTAL_EXPECTED_STATUS;
			case (1203): return CONSOLE_RSC_TOTAL_UNEXPECTED_STATUS;
			case (1300): return CONSOLE_MSGS_NO_SET_TOTAL;
			case (1301): return CONSOLE_MSGS_INFO_NOT_SUPPRESSED;
			case (2001): return NETWORK_STS_ATTN;
			case (2002): return NETWORK_STS_WARN;
			case (2003): return NETWORK_STS_INFO;
			case (3001): return SAVE_VOLUMES_IN_ROTATION;
			case (3002): return SAVE_VOLUMES_IN_SCRATCH;
			case (3003): return SAVE_VOLUMES_IN_ADHOC;
			case (3004): return SAVE_VOLUMES_IN_ERROR;
			case (3005): return SAVE_VOLUMES_OVER_LIMIT;
			case (3006): return SAVE_TOTAL_VOLUMES;
			case (4001): return REPORTS_PROCESSED;
			case (4002): return REPORTS_IN_PROCESS;
			case (4003): return REPORTS_ONLINE;
			case (4004): return REPORTS_SHORTTERM;
			case (4005): return REPORTS_LONGTERM;
			case (4006): return REPORTS_PRINTED;
			case (4007): return REPORTS_VIEWED;
			case (4008): return REPORTS_BUNDLE_READY;
			case (4009): return REPORTS_RESTORED;
			case (4010): return REPORTS_DELETE_WAITING;
			// Reached for any key not listed, including gaps inside a group such as 1014 or 4011.
			// An unknown key therefore yields null and no exception is thrown.
			default: return null;
		}
	}
}

}
