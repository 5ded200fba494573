/*
 * Holds one collected performance value and supplies static tables that describe metric keys. The
 * last five digits of a key name the metric. getOrdinalKeyDescription treats 1xxxx as disk and
 * 3xxxx as memory pool, and the group lists pair the system texts with 2xxxx. A leading 1, 2 or 3
 * above those five digits marks an average, minimum or maximum summary. The static helpers strip
 * or read that leading digit to choose an axis type, a label and a description, and the paired
 * label and key arrays describe the Performance Center groups. equals identifies a value by its
 * system, collection time, interval, ordinal key and metric key, not by the value itself.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * One performance metric value of a node, as collected from collection services and stored in
 * RBNPFRD: the metric key (see PerformanceMetricList), an ordinal key (disk unit or memory pool
 * number, blank for system metrics), a numeric or alphanumeric value, and the dates of the
 * collection. The static texts and groups name the metrics in reports and the Performance
 * Center.
 */
public class PerformanceMetrics extends NetworkBusinessObject {

    /**
     * Fixed so that serialized values stay readable. Changing it makes Java serialization reject
     * objects written under the old value.
     */
    private static final long serialVersionUID = -2712064583540194321L;

    /**
     * Must stay the first static field: the texts below read it while the class loads.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceMetrics.class);

    /**
     * Each text is fetched once, when the class is initialized, and then held in a static final
     * field. Anything rbh would return later is not picked up.
     */
    public static final String DISK_UNIT_TEXT = rbh.getText("disk_unit");
    public static final String DISK_UNIT_TYPE_TEXT = rbh.getText("disk_unit_type");
    public static final String DISK_UNIT_SIZE_TEXT = rbh.getText("disk_unit_size");
    public static final String DISK_PERCENT_USED_TEXT = rbh.getText("disk_percent_used");
    public static final String DISK_IO_REQUESTS_TEXT = rbh.getText("disk_io_requests");
    public static final String DISK_AVG_REQUEST_SIZE_TEXT = rbh.getText("disk_avg_request_size");
    public static final String DISK_AVG_READ_REQ_PER_SECOND_TEXT = rbh.getText("disk_avg_read_req_per_second");
    public static final String DISK_AVG_WRITE_REQ_PER_SECOND_TEXT = rbh.getText("disk_avg_write_req_per_second");
    public static final String DISK_AVG_DATA_PER_READ_TEXT = rbh.getText("disk_avg_data_per_read");
    public static final String DISK_AVG_DATA_PER_WRITE_TEXT = rbh.getText("disk_avg_data_per_write");
    public static final String DISK_PERCENT_BUSY_TEXT = rbh.getText("disk_percent_busy");
    public static final String DISK_ASP_NUM_TEXT = rbh.getText("disk_asp_num");
    public static final String DISK_PROTECTION_TYPE_TEXT = rbh.getText("disk_protection_type");
    public static final String DISK_PROTECTION_STATUS_TEXT = rbh.getText("disk_protection_status");
    public static final String DISK_COMPRESSION_TEXT = rbh.getText("disk_compression_status");
    public static final String DISK_AVG_RESPONSE_TIME_TEXT = rbh.getText("disk_avg_response_time");
    public static final String DISK_SYSTEM_ASP_CAPACITY_TEXT = rbh.getText("disk_system_asp_capacity");
    public static final String DISK_PERCENT_SYSTEM_ASP_USED_TEXT = rbh.getText("disk_percent_system_asp_used");
    public static final String DISK_TOTAL_CAPACITY_TEXT = rbh.getText("disk_total_capacity");

    public static final String SYSTEM_CPU_PERCENT_USED_TEXT = rbh.getText("system_cpu_percent_used");
    public static final String SYSTEM_DB_PERCENT_TEXT = rbh.getText("system_db_percent");
    public static final String SYSTEM_ELAPSED_TIME_TEXT = rbh.getText("system_elapsed_time");
    public static final String SYSTEM_SEIZE_COUNT_TEXT = rbh.getText("system_seize_count");
    public static final String SYSTEM_SEIZE_WAIT_TIME_TEXT = rbh.getText("system_seize_wait_time");
    public static final String SYSTEM_SYNC_LOCK_TEXT = rbh.getText("system_sync_lock");
    public static final String SYSTEM_ASYNC_LOCK_TEXT = rbh.getText("system_async_lock");
    public static final String SYSTEM_AVG_SEIZE_WAIT_TEXT = rbh.getText("system_avg_seize_wait");
    public static final String SYSTEM_MAX_SEIZE_WAIT_TEXT = rbh.getText("system_max_seize_wait");
    public static final String SYSTEM_INTERACTIVE_RESPONSE_TEXT = rbh.getText("system_interactive_response");
    public static final String SYSTEM_MIN_INTERACTIVE_RESPONSE_SHORT_TEXT = rbh.getText("system_min_interactive_response_short");
    public static final String SYSTEM_AVG_INTERACTIVE_RESPONSE_TEXT = rbh.getText("system_avg_interactive_response");
    public static final String SYSTEM_AVG_INTERACTIVE_RESPONSE_SHORT_TEXT = rbh.getText("system_avg_interactive_response_short");
    public static final String SYSTEM_MAX_INTERACTIVE_RESPONSE_TEXT = rbh.getText("system_max_interactive_response");
    public static final String SYSTEM_MAX_INTERACTIVE_RESPONSE_SHORT_TEXT = rbh.getText("system_max_interactive_response_short");
    public static final String SYSTEM_JOBS_IN_SYSTEM_TEXT = rbh.getText("system_jobs_in_system");
    public static final String SYSTEM_PCT_PERM_ADDRESSES_TEXT = rbh.getText("system_pct_perm_addresses");
    public static final String SYSTEM_PCT_TEMP_ADDRESSES_TEXT = rbh.getText("system_pct_temp_addresses");
    public static final String SYSTEM_CURRENT_UNPROTECTED_USED_TEXT = rbh.getText("system_current_unprotected_used");
    public static final String SYSTEM_MAX_UNPROTECTED_USED_TEXT = rbh.getText("system_max_unprotected_used");

    public static final String MEMORY_POOL_TEXT = rbh.getText("memory_pool");
    public static final String MEMORY_POOL_SIZE_TEXT = rbh.getText("memory_pool_size");
    public static final String MEMORY_POOL_RESERVED_SIZE_TEXT = rbh.getText("memory_pool_reserved_size");
    public static final String MEMORY_MAX_ACTIVE_TEXT = rbh.getText("memory_active");
    public static final String MEMORY_DB_FAULTS_TEXT = rbh.getText("memory_db_faults");
    public static final String MEMORY_DB_PAGES_TEXT = rbh.getText("memory_db_pages");
    public static final String MEMORY_NON_DB_FAULTS_TEXT = rbh.getText("memory_non_db_faults");
    public static final String MEMORY_NON_DB_PAGES_TEXT = rbh.getText("memory_non_db_pages");
    public static final String MEMORY_ACTIVE_TO_WAIT_TEXT = rbh.getText("memory_active_to_wait");
    public static final String MEMORY_WAIT_TO_INELIGIBLE_TEXT = rbh.getText("memory_wait_to_ineligible");
    public static final String MEMORY_ACTIVE_TO_INELIGIBLE_TEXT = rbh.getText("memory_active_to_ineligible");
    public static final String MEMORY_TOTAL_MEMORY_TEXT = rbh.getText("memory_total_memory");
    public static final String MEMORY_POOL_NAME_TEXT = rbh.getText("memory_pool_name");
    public static final String MEMORY_POOL_SUBSYSTEM_TEXT = rbh.getText("memory_pool_subsystem");
    public static final String MEMORY_POOL_LIB_TEXT = rbh.getText("memory_pool_lib");
    public static final String MEMORY_PAGING_OPTION_TEXT = rbh.getText("memory_paging_option");

    /*
     * Metric groups of the Performance Center. Each label list lines up one to one with its key
     * list, in display order.
     */
    public static final String GRP_SYSTEM_USAGE_TXT = rbh.getStdMsg("system_usage");
    public static final String[] GRP_SYSTEM_USAGE_LIST = { SYSTEM_CPU_PERCENT_USED_TEXT, DISK_PERCENT_SYSTEM_ASP_USED_TEXT,
            SYSTEM_DB_PERCENT_TEXT, SYSTEM_PCT_PERM_ADDRESSES_TEXT, SYSTEM_PCT_TEMP_ADDRESSES_TEXT };
    /**
     * Matched by position to the labels: CPU percent used is 20001, percent of system ASP used is
     * 10018, database percent is 20002, and the permanent and temporary address percentages are
     * 20013 and 20014. getValueXAxisType maps all five keys to VALUE_AXIS_PERCENT, including the
     * disk key 10018.
     */
    public static final int[] GRP_SYSTEM_USAGE_KEY_LIST = { 20001, 10018, 20002, 20013, 20014 };

    public static final String GRP_AUX_STORAGE_TXT = rbh.getStdMsg("auxiliary_storage");
    public static final String[] GRP_AUX_STORAGE_LIST = { DISK_SYSTEM_ASP_CAPACITY_TEXT, DISK_TOTAL_CAPACITY_TEXT,
            SYSTEM_CURRENT_UNPROTECTED_USED_TEXT, SYSTEM_MAX_UNPROTECTED_USED_TEXT };
    /**
     * getValueXAxisType maps 10017 and 10019 to gigabytes but 20015 and 20016 to megabytes, so
     * this group mixes two units.
     */
    public static final int[] GRP_AUX_STORAGE_KEY_LIST = { 10017, 10019, 20015, 20016 };

    public static final String GRP_JOBS_SYSTEM_TXT = rbh.getStdMsg("jobs_in_system");
    public static final String[] GRP_JOBS_SYSTEM_LIST = { SYSTEM_JOBS_IN_SYSTEM_TEXT };
    public static final int[] GRP_JOBS_SYSTEM_KEY_LIST = { 20012 };

    public static final String GRP_RESPONSE_TIME_TXT = rbh.getStdMsg("response_time");
    public static final String[] GRP_RESPONSE_TIME_LIST = { SYSTEM_AVG_INTERACTIVE_RESPONSE_TEXT, SYSTEM_MAX_INTERACTIVE_RESPONSE_TEXT };
    /**
     * Both keys map to VALUE_AXIS_SECONDS.
     */
    public static final int[] GRP_RESPONSE_TIME_KEY_LIST = { 20010, 20011 };
    /**
     * Summaries hold the day's average (1xxxxx) and maximum (3xxxxx) of the response time.
     */
    public static final int[] GRP_RESPONSE_TIME_SUMMARY_KEY_LIST = { 120010, 320011 };

    public static final String GRP_WAIT_TIMES_TXT = rbh.getStdMsg("seize_wait_times");
    public static final String[] GRP_WAIT_TIMES_LIST = { SYSTEM_SEIZE_WAIT_TIME_TEXT, SYSTEM_SEIZE_COUNT_TEXT,
            SYSTEM_AVG_SEIZE_WAIT_TEXT, SYSTEM_MAX_SEIZE_WAIT_TEXT };
    /**
     * The keys follow the labels, not numeric order. 20005, 20008 and 20009 chart in milliseconds,
     * while 20004, the seize count, charts as a count.
     */
    public static final int[] GRP_WAIT_TIMES_KEY_LIST = { 20005, 20004, 20008, 20009 };
    /**
     * Summary counterpart of the list above, matched position by position. 120005 is the average
     * of 20005 and 320009 is the maximum of 20009. getValueXAxisType drops the leading digit, so
     * each summary key keeps its metric's axis type.
     */
    public static final int[] GRP_WAIT_TIMES_SUMMARY_KEY_LIST = { 120005, 120004, 120008, 320009 };

    public static final String GRP_SYSTEM_LOCKS_TXT = rbh.getStdMsg("locks");
    public static final String[] GRP_SYSTEM_LOCKS_LIST = { SYSTEM_ASYNC_LOCK_TEXT, SYSTEM_SYNC_LOCK_TEXT };
    /**
     * The asynchronous lock text pairs with 20007 and the synchronous text with 20006, which is
     * the reverse of numeric order.
     */
    public static final int[] GRP_SYSTEM_LOCKS_KEY_LIST = { 20007, 20006 };

    public static final String GRP_MEMORY_POOLS_TXT = rbh.getStdMsg("mem_pools");
    public static final String[] GRP_MEMORY_POOLS_LIST = { MEMORY_DB_FAULTS_TEXT, MEMORY_DB_PAGES_TEXT, MEMORY_NON_DB_FAULTS_TEXT,
            MEMORY_NON_DB_PAGES_TEXT, MEMORY_ACTIVE_TO_WAIT_TEXT, MEMORY_WAIT_TO_INELIGIBLE_TEXT, MEMORY_ACTIVE_TO_INELIGIBLE_TEXT };
    /**
     * Every key here maps to VALUE_AXIS_COUNT in getValueXAxisType.
     */
    public static final int[] GRP_MEMORY_POOLS_KEY_LIST = { 30004, 30005, 30006, 30007, 30008, 30009, 30010 };

    public static final String GRP_DISK_UNITS_TXT = rbh.getStdMsg("disk_units");
    public static final String[] GRP_DISK_UNITS_LIST = { DISK_PERCENT_USED_TEXT, DISK_PERCENT_BUSY_TEXT, DISK_IO_REQUESTS_TEXT,
            DISK_AVG_REQUEST_SIZE_TEXT, DISK_AVG_READ_REQ_PER_SECOND_TEXT, DISK_AVG_WRITE_REQ_PER_SECOND_TEXT,
            DISK_AVG_DATA_PER_READ_TEXT, DISK_AVG_DATA_PER_WRITE_TEXT, DISK_AVG_RESPONSE_TIME_TEXT };
    /**
     * Mixed units: 10004 and 10011 are percent, 10005, 10007 and 10008 are counts, 10006, 10009
     * and 10010 are kilobytes, and 10016 is milliseconds.
     */
    public static final int[] GRP_DISK_UNITS_KEY_LIST = { 10004, 10011, 10005, 10006, 10007, 10008, 10009, 10010, 10016 };

    /**
     * Value axis types of the metric charts; a chart of percent (2) metrics only is a percent
     * chart.
     */
    public static final int VALUE_AXIS_VALUE = 0;
    public static final int VALUE_AXIS_COUNT = 1;
    public static final int VALUE_AXIS_PERCENT = 2;
    public static final int VALUE_AXIS_SECONDS = 3;
    public static final int VALUE_AXIS_MILLISECONDS = 4;
    public static final int VALUE_AXIS_KILOBYTES = 5;
    public static final int VALUE_AXIS_MEGABYTES = 6;
    public static final int VALUE_AXIS_GIGABYTES = 7;

    /**
     * Indexed by the VALUE_AXIS_ constants, so the entries must stay in the order 0 through 7. A
     * new axis type needs its label at the matching index, or getValueAxisLabel throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] VALUE_AXIS_LABELS = { rbh.getStdMsg("value"), rbh.getStdMsg("count"),
            rbh.getStdMsg("percentage"), rbh.getStdMsg("seconds"), rbh.getStdMsg("milliseconds"), rbh.getStdMsg("kilobytes"),
            rbh.getStdMsg("megabytes"), rbh.getStdMsg("gigabytes") };

    private int systemIID;
    private int nodeRequestOID;
    private Timestamp nodeDateTime;
    private Timestamp hostDateTime;
    private int collectionDate;
    private Timestamp collectionServicesDateTime;
    private int collectionIntervalNumber;
    /**
     * Defaults to blank, as setOrdinalKey does for null, so two system metrics match on this field
     * in equals.
     */
    private String ordinalKey = "";
    private int metricsKey;
    /**
     * A float keeps about seven significant digits, so for example 123456789 is stored as
     * 123456792.
     */
    private float numericData;
    private String alphanumericData = "";
    /**
     * Blank or "00" means that no status was sent (see isStatusSent).
     */
    private String statusSeverity = "";

    /**
     * Collection services stamps its records with DTETIM, a yyMMddHHmmss text; this is that time
     * in milliseconds, or 0 when the text cannot be read.
     */
    public static long getTimeForMetric(String dtetim) {
        // A null text, or one shorter than twelve characters after trimming, returns 0 without
        // being parsed. Longer text is cut to its first twelve characters, so anything after the
        // seconds is ignored.
        if (dtetim == null || dtetim.trim().length() < 12) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is made on each call because that class is not thread-safe
            // and this method is static. Parsing uses the default time zone, places two-digit
            // years within a window around the present, and is lenient. As a result, a month field
            // of 13 rolls into the next year instead of returning 0.
            return new SimpleDateFormat("yyMMddHHmmss").parse(dtetim.trim().substring(0, 12)).getTime();
        } catch (ParseException ex) {
            return 0;
        }
    }

    /**
     * The value axis type of a metric key; summary keys (1xxxxx average, 2xxxxx minimum, 3xxxxx
     * maximum) take the type of their metric.
     */
    public static int getValueXAxisType(int metricsKey) {
        // Example: 320011 % 100000 is 20011, which returns VALUE_AXIS_SECONDS, the same as the
        // plain key 20011. A negative key leaves a negative remainder and falls through to the
        // default.
        switch (metricsKey % 100000) {
        case 10004: case 10011: case 10018:
        case 20001: case 20002: case 20013: case 20014:
            return VALUE_AXIS_PERCENT;
        case 10005: case 10007: case 10008:
        case 20004: case 20006: case 20007: case 20012:
        case 30003: case 30004: case 30005: case 30006: case 30007: case 30008: case 30009: case 30010:
            return VALUE_AXIS_COUNT;
        case 20003: case 20010: case 20011:
            return VALUE_AXIS_SECONDS;
        case 10016: case 20005: case 20008: case 20009:
            return VALUE_AXIS_MILLISECONDS;
        case 10006: case 10009: case 10010:
            return VALUE_AXIS_KILOBYTES;
        case 10003: case 20015: case 20016: case 30001: case 30002: case 30011:
            return VALUE_AXIS_MEGABYTES;
        case 10017: case 10019:
            return VALUE_AXIS_GIGABYTES;
        default:
            // Any key that is not listed, such as 30012 or 0, charts as a plain value.
            return VALUE_AXIS_VALUE;
        }
    }

    /**
     * Example: key 120010 reduces to 20010, whose type is 3, so this returns the seconds label.
     */
    public static String getValueAxisLabel(int metricsKey) {
        return VALUE_AXIS_LABELS[getValueXAxisType(metricsKey)];
    }

    /**
     * The text of a metric key; a summary key names its average, minimum or maximum.
     */
    public static String getMetricDescription(int metricsKey) {
        // The lookup receives the full key, summary digit included, while the switch reads only
        // the digits above the last five. Example: 220010 / 100000 is 2, so the text gets the
        // minimum prefix. A key below 100000 gives 0 and the bare text, and 4 or more also gives
        // the bare text.
        String text = PerformanceMetricList.getPerformanceMetric(metricsKey).getMetricText();
        switch (metricsKey / 100000) {
        case 1:
            return rbh.getText("average") + " " + text;
        case 2:
            return rbh.getText("minimum") + " " + text;
        case 3:
            return rbh.getText("maximum") + " " + text;
        default:
            return text;
        }
    }

    /**
     * What the ordinal key numbers: a disk unit for disk metrics, a memory pool for memory
     * metrics, nothing for system metrics.
     */
    public String getOrdinalKeyDescription() {
        // Example: 120005 reduces to 20005, which is in neither range, so the result is blank.
        // 310004 reduces to 10004 and names a disk unit.
        int key = metricsKey % 100000;
        if (key >= 10000 && key < 20000) {
            return DISK_UNIT_TEXT;
        }
        if (key >= 30000 && key < 40000) {
            return MEMORY_POOL_TEXT;
        }
        return "";
    }

    /**
     * True when a threshold status was sent for this value: its severity is set and not "00".
     */
    public boolean isStatusSent() {
        // Example: " 00 " trims to "00" and gives false, "10" gives true, and a blank severity
        // gives false.
        return statusSeverity != null && statusSeverity.trim().length() > 0 && !"00".equals(statusSeverity.trim());
    }

    public int getSystemIID() {
        return systemIID;
    }

    public void setSystemIID(int systemIID) {
        this.systemIID = systemIID;
    }

    public int getNodeRequestOID() {
        return nodeRequestOID;
    }

    public void setNodeRequestOID(int nodeRequestOID) {
        this.nodeRequestOID = nodeRequestOID;
    }

    public Timestamp getNodeDateTime() {
        return nodeDateTime;
    }

    public void setNodeDateTime(Timestamp nodeDateTime) {
        this.nodeDateTime = nodeDateTime;
    }

    public Timestamp getHostDateTime() {
        return hostDateTime;
    }

    public void setHostDateTime(Timestamp hostDateTime) {
        this.hostDateTime = hostDateTime;
    }

    /**
     * The collection day as yyyyMMdd (see DateUtil).
     */
    public int getCollectionDate() {
        return collectionDate;
    }

    public void setCollectionDate(int collectionDate) {
        this.collectionDate = collectionDate;
    }

    public Timestamp getCollectionServicesDateTime() {
        return collectionServicesDateTime;
    }

    public void setCollectionServicesDateTime(Timestamp collectionServicesDateTime) {
        this.collectionServicesDateTime = collectionServicesDateTime;
    }

    public int getCollectionIntervalNumber() {
        return collectionIntervalNumber;
    }

    public void setCollectionIntervalNumber(int collectionIntervalNumber) {
        this.collectionIntervalNumber = collectionIntervalNumber;
    }

    public String getOrdinalKey() {
        return ordinalKey;
    }

    /**
     * Null is kept as blank, as the ordinal key column holds blanks for system metrics.
     */
    public void setOrdinalKey(String ordinalKey) {
        this.ordinalKey = ordinalKey == null ? "" : ordinalKey;
    }

    public int getMetricsKey() {
        return metricsKey;
    }

    public void setMetricsKey(int metricsKey) {
        this.metricsKey = metricsKey;
    }

    public float getNumericData() {
        return numericData;
    }

    public void setNumericData(float numericData) {
        this.numericData = numericData;
    }

    public String getAlphanumericData() {
        return alphanumericData;
    }

    public void setAlphanumericData(String alphanumericData) {
        // Null is stored as blank, which getDisplayableData treats as having no alphanumeric
        // value.
        this.alphanumericData = alphanumericData == null ? "" : alphanumericData;
    }

    public String getStatusSeverity() {
        return statusSeverity;
    }

    public void setStatusSeverity(String statusSeverity) {
        // Null is stored as blank, which isStatusSent reads as no status sent.
        this.statusSeverity = statusSeverity == null ? "" : statusSeverity;
    }

    /**
     * The alphanumeric value when the metric has one, else the number with up to two decimals.
     */
    public String getDisplayableData() {
        // A non-blank alphanumeric value is shown even when numericData is also set. Text made
        // only of spaces counts as absent and is not shown.
        if (alphanumericData != null && alphanumericData.trim().length() > 0) {
            return alphanumericData.trim();
        }
        // Formats in the default locale with grouping and no minimum number of decimals. In an
        // English locale, 1234.567 shows as 1,234.57 and 5 shows as 5.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(numericData);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PerformanceMetrics)) {
            return false;
        }
        PerformanceMetrics other = (PerformanceMetrics) o;
        // Besides super.equals, only the system, collection services time, interval number,
        // ordinal key and metric key are compared. Two readings of the same metric, unit or pool
        // and interval therefore compare equal whatever their values, node or host times, or
        // status.
        return super.equals(o)
            && Equal.isEqual(systemIID, other.systemIID)
            && Equal.isEqual(collectionServicesDateTime, other.collectionServicesDateTime)
            && Equal.isEqual(collectionIntervalNumber, other.collectionIntervalNumber)
            && Equal.isEqual(ordinalKey, other.ordinalKey)
            && Equal.isEqual(metricsKey, other.metricsKey);
    }
}
