/*
 * Holds one collected metric sample. The sample is a key naming what was measured, normally one of
 * the integer constants below, and an integer value. It is tagged with the originating node
 * request, the source and node product identifiers, a product code, node and host timestamps and a
 * collection date. Instances are filled through setters. The two timestamp setters reject null;
 * the other fields keep their defaults of 0 or null until set. equals ties the superclass state to
 * every field, and getNodeDateTimeStaticDate needs setNodeDateTime to have been called first.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.util.Equal;

import java.sql.Timestamp;

/**
 * Equality is layered on AbstractBusinessObject: equals below calls super.equals before comparing
 * this class's own fields.
 */
public class ProductMetrics extends AbstractBusinessObject {

  private static final long serialVersionUID = 5537211950720197169L;

  private int nodeRequestOID;
  private int sourceProductIID;
  private int sourceNodeProductIID;
  private String productCode;
  private Timestamp nodeDateTime;
  private Timestamp hostDateTime;
  private int collectionDate;
  /**
   * Meant to hold one of the metric key constants declared below, but setMetricsKey stores any int
   * without checking it against them.
   */
  private int metricsKey;
  /**
   * The value recorded for metricsKey; its meaning comes from the key it is paired with, so the
   * pair must be read together.
   */
  private int metricsData;

  // Metric Keys
  public static final int SCHEDULE_JOBEND_NORMAL                 =    1;
  public static final int SCHEDULE_JOBEND_ABNORMAL               =    2;
  public static final int SCHEDULE_JOBEND_ERROR                  =    3;
  public static final int SCHEDULE_JOBS_TOTAL                    =    4;
  public static final int SCHEDULE_JOBS_WARNING                  =    5;
  public static final int SCHEDULE_JOBS_LATE_START               =    6;
  public static final int SCHEDULE_JOBS_OVERRUN                  =    7;
  public static final int SCHEDULE_JOBS_UNDERRUN                 =    8;
  public static final int SCHEDULE_JOBS_OUTSIDE_SCHEDULE         =    9;
  
  /**
   * Console message keys sit in the 1000s but are not declared in numeric order:
   * CONSOLE_MSGS_TOTAL_OTHER is 1010 yet is listed before 1005, so code should not assume the keys
   * are consecutive or follow declaration order.
   */
  public static final int CONSOLE_MSGS_INFO_SUPPRESSED           = 1001;
  public static final int CONSOLE_MSGS_TOTAL                     = 1002;
  public static final int CONSOLE_MSGS_TOTAL_INQ                 = 1003;
  public static final int CONSOLE_MSGS_TOTAL_INFO                = 1004;
  public static final int CONSOLE_MSGS_TOTAL_OTHER               = 1010;
  public static final int CONSOLE_MSGS_MANUALLY_REPLIED          = 1005;
  public static final int CONSOLE_MSGS_MANUAL_REPLY_TIME_AVG     = 1006;
  public static final int CONSOLE_MSGS_MSGSET_REPLIED            = 1007;
  public static final int CONSOLE_MSGS_TOTAL_OPAL_RUN            = 1008;
  public static final int CONSOLE_MSGS_MSGSETS_WITHOUT_OPAL      = 1009;

  /**
   * These two keys use 1300 and 1301, outside the 1001 to 1010 block, so a range check on 1001 to
   * 1010 would miss them.
   */
  public static final int CONSOLE_MSGS_NO_SET_TOTAL              = 1300;
  public static final int CONSOLE_MSGS_INFO_NOT_SUPPRESSED       = 1301;

  /**
   * Each resource type has three keys: DEFINED, EXPECTED_STATUS and UNEXPECTED_STATUS. From CTLD
   * through TCPIP the type steps by ten and the last digit 1, 2 or 3 picks the counter, e.g. LINE
   * uses 1081 to 1083. From USRDFN on, the triples are simply consecutive (1174 to 1182), so the
   * tens digit cannot be used to find the type for those.
   */
  public static final int CONSOLE_RSC_CTLD_DEFINED               =   1011;
  public static final int CONSOLE_RSC_CTLD_EXPECTED_STATUS       =   1012;
  public static final int CONSOLE_RSC_CTLD_UNEXPECTED_STATUS     =   1013;
  public static final int CONSOLE_RSC_DEVD_DEFINED               =   1021;
  public static final int CONSOLE_RSC_DEVD_EXPECTED_STATUS       =   1022;
  public static final int CONSOLE_RSC_DEVD_UNEXPECTED_STATUS     =   1023;
  public static final int CONSOLE_RSC_DOMINO_DEFINED             =   1031;
  public static final int CONSOLE_RSC_DOMINO_EXPECTED_STATUS     =   1032;
  public static final int CONSOLE_RSC_DOMINO_UNEXPECTED_STATUS   =   1033;
  public static final int CONSOLE_RSC_FTP_DEFINED                =   1041;
  public static final int CONSOLE_RSC_FTP_EXPECTED_STATUS        =   1042;
  public static final int CONSOLE_RSC_FTP_UNEXPECTED_STATUS      =   1043;
  public static final int CONSOLE_RSC_HTTP_DEFINED               =   1051;
  public static final int CONSOLE_RSC_HTTP_EXPECTED_STATUS       =   1052;
  public static final int CONSOLE_RSC_HTTP_UNEXPECTED_STATUS     =   1053;
  public static final int CONSOLE_RSC_JOB_DEFINED                =   1061;
  public static final int CONSOLE_RSC_JOB_EXPECTED_STATUS        =   1062;
  public static final int CONSOLE_RSC_JOB_UNEXPECTED_STATUS      =   1063;
  public static final int CONSOLE_RSC_JOBQ_DEFINED               =   1071;
  public static final int CONSOLE_RSC_JOBQ_EXPECTED_STATUS       =   1072;
  public static final int CONSOLE_RSC_JOBQ_UNEXPECTED_STATUS     =   1073;
  public static final int CONSOLE_RSC_LINE_DEFINED               =   1081;
  public static final int CONSOLE_RSC_LINE_EXPECTED_STATUS       =   1082;
  public static final int CONSOLE_RSC_LINE_UNEXPECTED_STATUS     =   1083;
  public static final int CONSOLE_RSC_NWID_DEFINED               =   1091;
  public static final int CONSOLE_RSC_NWID_EXPECTED_STATUS       =   1092;
  public static final int CONSOLE_RSC_NWID_UNEXPECTED_STATUS     =   1093;
  public static final int CONSOLE_RSC_NWSD_DEFINED               =   1101;
  public static final int CONSOLE_RSC_NWSD_EXPECTED_STATUS       =   1102;
  public static final int CONSOLE_RSC_NWSD_UNEXPECTED_STATUS     =   1103;
  public static final int CONSOLE_RSC_OBJECT_DEFINED             =   1111;
  public static final int CONSOLE_RSC_OBJECT_EXPECTED_STATUS     =   1112;
  public static final int CONSOLE_RSC_OBJECT_UNEXPECTED_STATUS   =   1113;
  public static final int CONSOLE_RSC_OUTQ_DEFINED               =   1121;
  public static final int CONSOLE_RSC_OUTQ_EXPECTED_STATUS       =   1122;
  public static final int CONSOLE_RSC_OUTQ_UNEXPECTED_STATUS     =   1123;
  public static final int CONSOLE_RSC_PORT_DEFINED               =   1131;
  public static final int CONSOLE_RSC_PORT_EXPECTED_STATUS       =   1132;
  public static final int CONSOLE_RSC_PORT_UNEXPECTED_STATUS     =   1133;
  public static final int CONSOLE_RSC_SBS_DEFINED                =   1141;
  public static final int CONSOLE_RSC_SBS_EXPECTED_STATUS        =   1142;
  public static final int CONSOLE_RSC_SBS_UNEXPECTED_STATUS      =   1143;
  public static final int CONSOLE_RSC_SERVER_DEFINED             =   1151;
  public static final int CONSOLE_RSC_SERVER_EXPECTED_STATUS     =   1152;
  public static final int CONSOLE_RSC_SERVER_UNEXPECTED_STATUS   =   1153;
  public static final int CONSOLE_RSC_SYSCPU_DEFINED             =   1161;
  public static final int CONSOLE_RSC_SYSCPU_EXPECTED_STATUS     =   1162;
  public static final int CONSOLE_RSC_SYSCPU_UNEXPECTED_STATUS   =   1163;
  public static final int CONSOLE_RSC_TCPIP_DEFINED              =   1171;
  public static final int CONSOLE_RSC_TCPIP_EXPECTED_STATUS      =   1172;
  public static final int CONSOLE_RSC_TCPIP_UNEXPECTED_STATUS    =   1173;
  public static final int CONSOLE_RSC_USRDFN_DEFINED             =   1174;
  public static final int CONSOLE_RSC_USRDFN_EXPECTED_STATUS     =   1175;
  public static final int CONSOLE_RSC_USRDFN_UNEXPECTED_STATUS   =   1176;
  public static final int CONSOLE_RSC_WMQMGR_DEFINED             =   1177;
  public static final int CONSOLE_RSC_WMQMGR_EXPECTED_STATUS     =   1178;
  public static final int CONSOLE_RSC_WMQMGR_UNEXPECTED_STATUS   =   1179;
  public static final int CONSOLE_RSC_WMQQUE_DEFINED             =   1180;
  public static final int CONSOLE_RSC_WMQQUE_EXPECTED_STATUS     =   1181;
  public static final int CONSOLE_RSC_WMQQUE_UNEXPECTED_STATUS   =   1182;

  /**
   * The totals reuse the 1, 2, 3 ending of the per-type keys: 1201 for defined, 1202 for expected
   * status and 1203 for unexpected status.
   */
  public static final int CONSOLE_RSC_TOTAL_DEFINED              =   1201;
  public static final int CONSOLE_RSC_TOTAL_EXPECTED_STATUS      =   1202;
  public static final int CONSOLE_RSC_TOTAL_UNEXPECTED_STATUS    =   1203;

  /**
   * Resource type codes are padded with trailing spaces to ten characters, e.g. "CTLD" plus six
   * spaces. A trimmed type string will not equal these constants, so comparisons must use the
   * padded form or trim both sides.
   */
  public static final String CONSOLE_RSC_TYPE_CTLD     = "CTLD      ";
  public static final String CONSOLE_RSC_TYPE_DEVD     = "DEVD      ";
  public static final String CONSOLE_RSC_TYPE_DOMINO   = "DOMINO    ";
  public static final String CONSOLE_RSC_TYPE_FTP      = "FTP       ";
  public static final String CONSOLE_RSC_TYPE_HTTP     = "HTTP      ";
  public static final String CONSOLE_RSC_TYPE_JOB      = "JOB       ";
  public static final String CONSOLE_RSC_TYPE_JOBQ     = "JOBQ      ";
  public static final String CONSOLE_RSC_TYPE_LINE     = "LINE      ";
  public static final String CONSOLE_RSC_TYPE_NWID     = "NWID      ";
  public static final String CONSOLE_RSC_TYPE_NWSD     = "NWSD      ";
  public static final String CONSOLE_RSC_TYPE_OBJECT   = "OBJECT    ";
  public static final String CONSOLE_RSC_TYPE_OUTQ     = "OUTQ      ";
  public static final String CONSOLE_RSC_TYPE_PORT     = "PORT      ";
  public static final String CONSOLE_RSC_TYPE_SBS      = "SBS       ";
  public static final String CONSOLE_RSC_TYPE_SERVER   = "SERVER    ";
  public static final String CONSOLE_RSC_TYPE_SYSCPU   = "SYSCPU    ";
  public static final String CONSOLE_RSC_TYPE_TCPIP    = "TCPIP     ";
  public static final String CONSOLE_RSC_TYPE_USRDFN   = "USRDFN    ";
  public static final String CONSOLE_RSC_TYPE_WMQMGR   = "WMQMGR    ";
  public static final String CONSOLE_RSC_TYPE_WMQQUE   = "WMQQUE    ";

  /**
   * Network status keys occupy 2001 to 2003, separate from every other key group.
   */
  public static final int NETWORK_STS_ATTN       = 2001;
  public static final int NETWORK_STS_WARN       = 2002;
  public static final int NETWORK_STS_INFO       = 2003;

  /**
   * Save volume keys occupy 3001 to 3006.
   */
  public static final int SAVE_VOLUMES_IN_ROTATION    = 3001;
  public static final int SAVE_VOLUMES_IN_SCRATCH     = 3002;
  public static final int SAVE_VOLUMES_IN_ADHOC       = 3003;
  public static final int SAVE_VOLUMES_IN_ERROR       = 3004;
  public static final int SAVE_VOLUMES_OVER_LIMIT     = 3005;
  public static final int SAVE_TOTAL_VOLUMES          = 3006;

  /**
   * Report keys occupy 4001 to 4010.
   */
  public static final int REPORTS_PROCESSED           = 4001;
  public static final int REPORTS_IN_PROCESS          = 4002;
  public static final int REPORTS_ONLINE              = 4003;
  public static final int REPORTS_SHORTTERM           = 4004;
  public static final int REPORTS_LONGTERM            = 4005;
  public static final int REPORTS_PRINTED             = 4006;
  public static final int REPORTS_VIEWED              = 4007;
  public static final int REPORTS_BUNDLE_READY        = 4008;
  public static final int REPORTS_RESTORED            = 4009;
  public static final int REPORTS_DELETE_WAITING      = 4010;

  /* *** Not real keys *** */
  // For sorting use only
  public static final int SORT_NODE_DATE_TIME     = 11111;
  /**
   * Like SORT_NODE_DATE_TIME, these codes name a sort field rather than a metric. Their values
   * (22222 and up) fall outside every metric key range above, so they cannot clash with a real
   * key.
   */
  public static final int SORT_METRIC_KEY         = 22222;
  public static final int SORT_COLLECTION_DATE    = 33333;
  public static final int SORT_PRODUCT_IID        = 44444;
  public static final int SORT_NODE_PRODUCT_IID   = 55555;
  
  
  /**
   *@return Returns the metricsData.
   */
  public int getMetricsData() {
    return metricsData;
  }

  /**
   *@return Returns the metricsKey.
   */
  public int getMetricsKey() {
    return metricsKey;
  }

  /**
   * @return Returns the hostDateTime.
   */
  public Timestamp getHostDateTime() {
    return hostDateTime;
  }

  /**
   * @return Returns the nodeDateTime.
   */
  public Timestamp getNodeDateTime() {
    return nodeDateTime;
  }

  /**
   * Builds a fresh StaticDate from the node timestamp's epoch milliseconds on every call.
   * nodeDateTime starts as null, so calling this before setNodeDateTime throws
   * NullPointerException.
   */
  public StaticDate getNodeDateTimeStaticDate() {
    return new StaticDate((nodeDateTime.getTime()));
  }

  /**
   *@return Returns the collectionDate.
   */
  public int getCollectionDate() {
    return collectionDate;
  }

  /**
   *@return Returns the sourceProductIID.
   */
  public int getSourceProductIID() {
    return sourceProductIID;
  }
  
  /**
   *@return Returns the sourceNodeProductIID.
   */
  public int getNodeSourceProductIID() {
    return sourceNodeProductIID;
  }

  public String getProductCode() {
    return productCode;
  }
  
  /**
   * @return Returns the nodeRequestOID.
   */
  public int getNodeRequestOID() {
    return nodeRequestOID;
  }

  /**
   *@param metricsKey The metricsKey to set.
   */
  public void setMetricsKey(int metricsKey) {
    this.metricsKey = metricsKey;
  }

  /**
   * @param hostDateTime The hostDateTime to set.
   */
  public void setHostDateTime(Timestamp hostDateTime) {
    // Failing fast on null means the previous value is kept when the call throws, and
    // nodeDateTime's sibling rule applies here too: once set, hostDateTime cannot go back to null
    // through this setter.
    if (hostDateTime == null)
      throw new NullPointerException("Host Date and Time is a required field.");
    
    this.hostDateTime = hostDateTime;
  }

  /**
   * @param nodeDateTime The nodeDateTime to set.
   */
  public void setNodeDateTime(Timestamp nodeDateTime) {
    // Rejecting null here keeps getNodeDateTimeStaticDate from failing once a node time has been
    // set.
    if (nodeDateTime == null)
      throw new NullPointerException("Node date/time is a required field.");
    
    this.nodeDateTime = nodeDateTime;
  }

  /**
   *@param collectionDate The collectionDate to set.
   */
  public void setCollectionDate(int collectionDate) {
    this.collectionDate = collectionDate;
  }

  /**
   *@param sourceProductIID The sourceProductIID to set.
   */
  public void setSourceProductIID(int sourceProductIID) {
    this.sourceProductIID = sourceProductIID;
  }

	/**
   *@param sourceNodeProductIID The sourceNodeProductIID to set.
   */
  public void setNodeSourceProductIID(int sourceNodeProductIID) {
    this.sourceNodeProductIID = sourceNodeProductIID;
  }
  
  /**
   * No check is made here, so productCode may be null; it is still compared in equals.
   */
  public void setProductCode(String productCode) {
    this.productCode = productCode;
  }


  /**
   *@param metricsData The metricsData to set.
   */
  public void setMetricsData(int metricsData) {
    this.metricsData = metricsData;
  }

  /**
   * @param nodeRequestOID The nodeRequestOID to set.
   */
  public void setNodeRequestOID(int nodeRequestOID) {
    this.nodeRequestOID = nodeRequestOID;
  }

  /**
   * Accepts any ProductMetrics, including subclasses, because the test uses instanceof. It then
   * requires the superclass equality and all nine fields of this class to match.
   */
  public boolean equals(Object o) {
    // instanceof is already false for null, so the null test only makes that case explicit.
    if (o == null || !(o instanceof ProductMetrics))
      return false;
    
    ProductMetrics other = (ProductMetrics)o;
    // super.equals runs first, so objects that differ in inherited state short-circuit before any
    // field here is compared.
    return super.equals(o)
        && Equal.isEqual(this.nodeRequestOID, other.nodeRequestOID)
        && Equal.isEqual(this.sourceProductIID, other.sourceProductIID)
        && Equal.isEqual(this.sourceNodeProductIID, other.sourceNodeProductIID)
        && Equal.isEqual(this.productCode, other.productCode)
        && Equal.isEqual(this.hostDateTime, other.hostDateTime)
        && Equal.isEqual(this.nodeDateTime, other.nodeDateTime)
        && Equal.isEqual(this.collectionDate, other.collectionDate)
        && Equal.isEqual(this.metricsKey, other.metricsKey)
        && Equal.isEqual(this.metricsData, other.metricsData);
  }

}
