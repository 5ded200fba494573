/*
 * Holds one dashboard selection: for each of eight metrics a plain flag, a history flag and a
 * history range code, plus the host, node or node group being watched and the dashboard's name.
 * The metric choices travel as one comma-separated string. getMetricSelectedString writes it, and
 * setSelectedMetrics reads it back; the string constructor also calls setSelectedMetrics. The
 * writer and reader must therefore change together whenever a metric or key is added. Host and
 * node identifiers come either from Host, Node and DistributionList objects or from numeric
 * strings. getNumberOfViewComponents counts the chosen flags, getHistoryRangeText turns a range
 * code into localized text, and instances sort by dashboard name.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;

/**
 * Mutable bean: every field can be changed through setters after construction. Setters store
 * ranges and IDs as given, so callers must keep range codes within the HISTORY_RANGE_* values
 * themselves.
 */
public class PerformanceCenterDashboardSelection implements Comparable<PerformanceCenterDashboardSelection> {

    /**
     * Declared before the text constants because static fields initialize in source order. If it
     * were moved below them, it would still be null when they call getText, and class loading
     * would fail.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDashboardSelection.class);
    /**
     * Stepping by REFRESH_INTERVAL_INCREMENT from 15 reaches 300 after 19 steps, which gives 20
     * values between the bounds inclusive.
     */
    public static final long MIN_REFRESH_INTERVAL = 15;
    public static final long MAX_REFRESH_INTERVAL = 300;
    public static final long REFRESH_INTERVAL_INCREMENT = 15;
    /**
     * The localized labels are fetched once, at class load, with the keys day, week, month and
     * year. getHistoryRangeText returns these same strings.
     */
    public static final String HISTORY_RANGE_DAY_TXT  = PerformanceCenterDashboardSelection.rbh.getText("day");
    public static final String HISTORY_RANGE_WEEK_TXT = PerformanceCenterDashboardSelection.rbh.getText("week");
    public static final String HISTORY_RANGE_MONTH_TXT= PerformanceCenterDashboardSelection.rbh.getText("month");
    public static final String HISTORY_RANGE_YEAR_TXT= PerformanceCenterDashboardSelection.rbh.getText("year");
    /**
     * Range codes stored in the history range fields and written into the metric string as KEY(n).
     * 0 is also the default of every range field, so a range that was never set reads as a day.
     */
    public static final int HISTORY_RANGE_DAY = 0;
    public static final int HISTORY_RANGE_WEEK = 1;
    public static final int HISTORY_RANGE_MONTH = 2;
    public static final int HISTORY_RANGE_YEAR = 3;

    /**
     * Each metric has three keys: a plain flag, a history flag and a range entry written as
     * KEY(n). Parsing finds keys with indexOf anywhere in the string, so no key may be a substring
     * of another. A new key CPU, for example, would also match inside CPU_PERCENT.
     */
    public static final String ASP_KEY = "ASP_PERCENT";
    public static final String ASP_HISTORY_KEY = "ASP_HISTORY";
    public static final String ASP_HISTORY_RANGE_KEY = "ASP_RANGE";
    public static final String CPU_KEY = "CPU_PERCENT";
    public static final String CPU_HISTORY_KEY = "CPU_HISTORY";
    public static final String CPU_HISTORY_RANGE_KEY = "CPU_RANGE";
    public static final String DB_FAULTS_KEY = "SHOW_DB_FAULTS_GRAPH";
    public static final String DB_FAULTS_HISTORY_KEY = "SHOW_DB_FAULTS_HISTORY";
    public static final String DB_FAULTS_HISTORY_RANGE_KEY = "SHOW_DB_FAULTS_RANGE";
    public static final String NON_DB_FAULTS_KEY = "NON_DB_FAULTS_GRAPH";
    public static final String NON_DB_FAULTS_HISTORY_KEY = "NON_DB_FAULTS_HISTORY";
    public static final String NON_DB_FAULTS_HISTORY_RANGE_KEY = "NON_DB_FAULTS_RANGE";
    public static final String DISK_BUSY_KEY = "DISK_BUSY_PERCENT";
    public static final String DISK_BUSY_HISTORY_KEY = "DISK_BUSY_HISTORY";
    public static final String DISK_BUSY_HISTORY_RANGE_KEY = "DISK_BUSY_RANGE";
    public static final String DISK_USAGE_KEY = "DISK_USAGE_PERCENT";
    public static final String DISK_USAGE_HISTORY_KEY = "DISK_USAGE_HISTORY";
    public static final String DISK_USAGE_HISTORY_RANGE_KEY = "DISK_USAGE_RANGE";
    public static final String RESPONSE_TIME_KEY = "RESPONSE_TIME_PERCENT";
    public static final String RESPONSE_TIME_HISTORY_KEY = "RESPONSE_TIME_HISTORY";
    public static final String RESPONSE_TIME_HISTORY_RANGE_KEY = "RESPONSE_TIME_RANGE";

    public static final String JOBS_IN_SYSTEM_KEY = "JOBS_IN_SYSTEM_PERCENT";
    public static final String JOBS_IN_SYSTEM_HISTORY_KEY = "JOBS_IN_SYSTEM_HISTORY";
    public static final String JOBS_IN_SYSTEM_HISTORY_RANGE_KEY = "JOBS_IN_SYSTEM_RANGE";

    /**
     * NODE and NODE_GROUP are the only two values getNodeOrNodeGroup returns, and
     * setNodeSelected(String) compares against NODE.
     */
    public static final String AUTO_REFRESH = "AUTO_REFRESH";
    public static final String NODE_GROUP = "NODE_GROUP";
    public static final String NODE = "NODE";

    /**
     * Two flags per metric. Each flag that is true adds one to getNumberOfViewComponents and puts
     * its key into the metric string.
     */
    private boolean aspSelected;
    private boolean aspHistorySelected;
    /**
     * Each range field holds one of the HISTORY_RANGE_* codes. It is written to the metric string
     * even when both flags of its metric are false.
     */
    private int aspHistoryRange;
    private boolean cpuSelected;
    private boolean cpuHistorySelected;
    private int cpuHistoryRange;
    private boolean dbFaultsSelected;
    private boolean dbFaultsHistorySelected;
    private int dbFaultsHistoryRange;
    private boolean nonDBFaultsSelected;
    private boolean nonDBFaultsHistorySelected;
    private int nonDBFaultsHistoryRange;
    private boolean diskBusySelected;
    private boolean diskBusyHistorySelected;
    private int diskBusyHistoryRange;
    private boolean diskUsageSelected;
    private boolean diskUsageHistorySelected;
    private int diskUsageHistoryRange;
    private boolean responseTimeSelected;
    private boolean responseTimeHistorySelected;
    private int responseTimeHistoryRange;
    private boolean jobsInSystemSelected;
    private boolean jobsInSystemHistorySelected;
    private int jobsInSystemHistoryRange;

    /**
     * Node group ID kept as decimal text. getNodeGroupInt parses it back to int.
     */
    private String nodeGroup;
    /**
     * Starts true, so a new selection reports NODE until it is switched to a node group.
     */
    private boolean nodeSelected = true;

    /**
     * These identifiers are copied from Host or Node objects or parsed from decimal strings, and
     * they stay 0 until set.
     */
    private int hostProductIID;
    private int hostSystemIID;
    private int nodeSystemIID;
    private int nodeProductIID;

    private String hostName;
    private String nodeName;
    private String nodeGroupName;
    /**
     * Sole input to compareTo, so it must be set before selections are sorted.
     */
    private String dashbaordName;
    /**
     * Stays 0 until setOID receives a non-null string.
     */
    private long oId;

    /**
     * Leaves every flag false, every range 0 (day), nodeSelected true and all names null.
     */
    public PerformanceCenterDashboardSelection() {

    }

    /**
     * Equivalent to the default constructor followed by setSelectedMetrics, so a null string
     * yields the default state.
     */
    public PerformanceCenterDashboardSelection(String selectedMetrics) {
        setSelectedMetrics(selectedMetrics);
    }

    // Parses a string produced by getMetricSelectedString(); ranges are stored as KEY(n).
    public void setSelectedMetrics(String selectedMetrics) {
        // A null string leaves every field unchanged. Flags are only switched on here, never off,
        // so calling this on an object that already has flags set merges the two selections.
        // Ranges whose key is absent keep their old value.
        if (selectedMetrics != null) {
            // Presence anywhere in the string is enough; neither the order of keys nor the commas
            // are checked.
            if (selectedMetrics.indexOf(ASP_KEY) >= 0) {
                aspSelected = true;
            }
            if (selectedMetrics.indexOf(ASP_HISTORY_KEY) >= 0) {
                aspHistorySelected = true;
            }
            // Example: in ASP_PERCENT,ASP_RANGE(2), the key starts at index 12 and the '(' is at
            // 21, so indexBegin is 22. The ')' is at 23, and substring(22, 23) yields 2.
            int aspHistoryRangeKeyIndex = selectedMetrics.indexOf(ASP_HISTORY_RANGE_KEY);
            if (aspHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', aspHistoryRangeKeyIndex) + 1;
                // Both searches start at the key, so each range reads the first parentheses after
                // its own key. If no ')' follows, indexEnd is -1 and substring throws
                // StringIndexOutOfBoundsException. Non-digit text between the parentheses makes
                // Integer.valueOf throw NumberFormatException.
                int indexEnd = selectedMetrics.indexOf(')', aspHistoryRangeKeyIndex);
                // The Integer is unboxed into the int field without being checked against the
                // HISTORY_RANGE_* codes.
                aspHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            // Each of the remaining seven metrics repeats the same three steps with its own keys
            // and fields.
            if (selectedMetrics.indexOf(CPU_KEY) >= 0) {
                cpuSelected = true;
            }
            if (selectedMetrics.indexOf(CPU_HISTORY_KEY) >= 0) {
                cpuHistorySelected = true;
            }
            int cpuHistoryRangeKeyIndex = selectedMetrics.indexOf(CPU_HISTORY_RANGE_KEY);
            if (cpuHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', cpuHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', cpuHistoryRangeKeyIndex);
                cpuHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            // DB_FAULTS_KEY is SHOW_DB_FAULTS_GRAPH, which does not occur inside
            // NON_DB_FAULTS_GRAPH. Choosing only non-database faults therefore does not also
            // switch this flag on.
            if (selectedMetrics.indexOf(DB_FAULTS_KEY) >= 0) {
                dbFaultsSelected = true;
            }
            if (selectedMetrics.indexOf(DB_FAULTS_HISTORY_KEY) >= 0) {
                dbFaultsHistorySelected = true;
            }
            int dbFaultsHistoryRangeKeyIndex = selectedMetrics.indexOf(DB_FAULTS_HISTORY_RANGE_KEY);
            if (dbFaultsHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', dbFaultsHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', dbFaultsHistoryRangeKeyIndex);
                dbFaultsHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            if (selectedMetrics.indexOf(NON_DB_FAULTS_KEY) >= 0) {
                nonDBFaultsSelected = true;
            }
            if (selectedMetrics.indexOf(NON_DB_FAULTS_HISTORY_KEY) >= 0) {
                nonDBFaultsHistorySelected = true;
            }
            int nonDBFaultsHistoryRangeKeyIndex = selectedMetrics.indexOf(NON_DB_FAULTS_HISTORY_RANGE_KEY);
            if (nonDBFaultsHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', nonDBFaultsHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', nonDBFaultsHistoryRangeKeyIndex);
                nonDBFaultsHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            if (selectedMetrics.indexOf(DISK_BUSY_KEY) >= 0) {
                diskBusySelected = true;
            }
            if (selectedMetrics.indexOf(DISK_BUSY_HISTORY_KEY) >= 0) {
                diskBusyHistorySelected = true;
            }
            int diskBusyHistoryRangeKeyIndex = selectedMetrics.indexOf(DISK_BUSY_HISTORY_RANGE_KEY);
            if (diskBusyHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', diskBusyHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', diskBusyHistoryRangeKeyIndex);
                diskBusyHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            if (selectedMetrics.indexOf(DISK_USAGE_KEY) >= 0) {
                diskUsageSelected = true;
            }
            if (selectedMetrics.indexOf(DISK_USAGE_HISTORY_KEY) >= 0) {
                diskUsageHistorySelected = true;
            }
            int diskUsageHistoryRangeKeyIndex = selectedMetrics.indexOf(DISK_USAGE_HISTORY_RANGE_KEY);
            if (diskUsageHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', diskUsageHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', diskUsageHistoryRangeKeyIndex);
                diskUsageHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            if (selectedMetrics.indexOf(RESPONSE_TIME_KEY) >= 0) {
                responseTimeSelected = true;
            }
            if (selectedMetrics.indexOf(RESPONSE_TIME_HISTORY_KEY) >= 0) {
                responseTimeHistorySelected = true;
            }
            int responseTimeHistoryRangeKeyIndex = selectedMetrics.indexOf(RESPONSE_TIME_HISTORY_RANGE_KEY);
            if (responseTimeHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', responseTimeHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', responseTimeHistoryRangeKeyIndex);
                responseTimeHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
            if (selectedMetrics.indexOf(JOBS_IN_SYSTEM_KEY) >= 0) {
                jobsInSystemSelected = true;
            }
            if (selectedMetrics.indexOf(JOBS_IN_SYSTEM_HISTORY_KEY) >= 0) {
                jobsInSystemHistorySelected = true;
            }
            int jobsInSystemHistoryRangeKeyIndex = selectedMetrics.indexOf(JOBS_IN_SYSTEM_HISTORY_RANGE_KEY);
            if (jobsInSystemHistoryRangeKeyIndex >= 0) {
                int indexBegin = selectedMetrics.indexOf('(', jobsInSystemHistoryRangeKeyIndex) + 1;
                int indexEnd = selectedMetrics.indexOf(')', jobsInSystemHistoryRangeKeyIndex);
                jobsInSystemHistoryRange = Integer.valueOf(selectedMetrics.substring(indexBegin, indexEnd));
            }
        }
    }

    public void setAspSelected(boolean aspSelected) {
        this.aspSelected = aspSelected;
    }

    public boolean isAspSelected() {
        return aspSelected;
    }

    public void setAspHistorySelected(boolean aspHistorySelected) {
        this.aspHistorySelected = aspHistorySelected;
    }

    public boolean isAspHistorySelected() {
        return aspHistorySelected;
    }

    /**
     * Any int is stored. getHistoryRangeText later gives empty text for values outside 0 to 3.
     */
    public void setAspHistoryRange(int aspHistoryRange) {
        this.aspHistoryRange = aspHistoryRange;
    }

    public int getAspHistoryRange() {
        return aspHistoryRange;
    }

    public void setCpuSelected(boolean cpuSelected) {
        this.cpuSelected = cpuSelected;
    }

    public boolean isCpuSelected() {
        return cpuSelected;
    }

    public void setCpuHistorySelected(boolean cpuHistorySelected) {
        this.cpuHistorySelected = cpuHistorySelected;
    }

    public boolean isCpuHistorySelected() {
        return cpuHistorySelected;
    }

    public void setCpuHistoryRange(int cpuHistoryRange) {
        this.cpuHistoryRange = cpuHistoryRange;
    }

    public int getCpuHistoryRange() {
        return cpuHistoryRange;
    }

    public void setDBFaultsSelected(boolean dbFaultsSelected) {
        this.dbFaultsSelected = dbFaultsSelected;
    }

    public boolean isDBFaultsSelected() {
        return dbFaultsSelected;
    }

    public void setDBFaultsHistorySelected(boolean dbFaultsHistorySelected) {
        this.dbFaultsHistorySelected = dbFaultsHistorySelected;
    }

    public boolean isDBFaultsHistorySelected() {
        return dbFaultsHistorySelected;
    }

    public void setDBFaultsHistoryRange(int dbFaultsHistoryRange) {
        this.dbFaultsHistoryRange = dbFaultsHistoryRange;
    }

    public int getDBFaultsHistoryRange() {
        return dbFaultsHistoryRange;
    }

    public void setNonDBFaultsSelected(boolean nonDBFaultsSelected) {
        this.nonDBFaultsSelected = nonDBFaultsSelected;
    }

    public boolean isNonDBFaultsSelected() {
        return nonDBFaultsSelected;
    }

    public void setNonDBFaultsHistorySelected(boolean nonDBFaultsHistorySelected) {
        this.nonDBFaultsHistorySelected = nonDBFaultsHistorySelected;
    }

    public boolean isNonDBFaultsHistorySelected() {
        return nonDBFaultsHistorySelected;
    }

    public void setNonDBFaultsHistoryRange(int nonDBFaultsHistoryRange) {
        this.nonDBFaultsHistoryRange = nonDBFaultsHistoryRange;
    }

    public int getNonDBFaultsHistoryRange() {
        return nonDBFaultsHistoryRange;
    }

    public void setDiskBusySelected(boolean diskBusySelected) {
        this.diskBusySelected = diskBusySelected;
    }

    public boolean isDiskBusySelected() {
        return diskBusySelected;
    }

    public void setDiskBusyHistorySelected(boolean diskBusyHistorySelected) {
        this.diskBusyHistorySelected = diskBusyHistorySelected;
    }

    public boolean isDiskBusyHistorySelected() {
        return diskBusyHistorySelected;
    }

    public void setDiskBusyHistoryRange(int diskBusyHistoryRange) {
        this.diskBusyHistoryRange = diskBusyHistoryRange;
    }

    public int getDiskBusyHistoryRange() {
        return diskBusyHistoryRange;
    }

    public void setDiskUsageSelected(boolean diskUsageSelected) {
        this.diskUsageSelected = diskUsageSelected;
    }

    public boolean isDiskUsageSelected() {
        return diskUsageSelected;
    }

    public void setDiskUsageHistorySelected(boolean diskUsageHistorySelected) {
        this.diskUsageHistorySelected = diskUsageHistorySelected;
    }

    public boolean isDiskUsageHistorySelected() {
        return diskUsageHistorySelected;
    }

    public void setDiskUsageHistoryRange(int diskUsageHistoryRange) {
        this.diskUsageHistoryRange = diskUsageHistoryRange;
    }

    public int getDiskUsageHistoryRange() {
        return diskUsageHistoryRange;
    }

    public void setResponseTimeSelected(boolean responseTimeSelected) {
        this.responseTimeSelected = responseTimeSelected;
    }

    public boolean isResponseTimeSelected() {
        return responseTimeSelected;
    }

    public void setResponseTimeHistorySelected(boolean responseTimeHistorySelected) {
        this.responseTimeHistorySelected = responseTimeHistorySelected;
    }

    public boolean isResponseTimeHistorySelected() {
        return responseTimeHistorySelected;
    }

    public void setResponseTimeHistoryRange(int responseTimeHistoryRange) {
        this.responseTimeHistoryRange = responseTimeHistoryRange;
    }

    public int getResponseTimeHistoryRange() {
        return responseTimeHistoryRange;
    }

    public void setJobsInSystemSelected(boolean jobsInSystemSelected) {
        this.jobsInSystemSelected = jobsInSystemSelected;
    }

    public boolean isJobsInSystemSelected() {
        return jobsInSystemSelected;
    }

    public void setJobsInSystemHistorySelected(boolean jobsInSystemHistorySelected) {
        this.jobsInSystemHistorySelected = jobsInSystemHistorySelected;
    }

    public boolean isJobsInSystemHistorySelected() {
        return jobsInSystemHistorySelected;
    }

    public void setJobsInSystemHistoryRange(int jobsInSystemHistoryRange) {
        this.jobsInSystemHistoryRange = jobsInSystemHistoryRange;
    }

    public int getJobsInSystemHistoryRange() {
        return jobsInSystemHistoryRange;
    }

    /**
     * Builds the string that setSelectedMetrics reads. It goes through the metrics in a fixed
     * order and adds the plain key if set, the history key if set, and always KEY(range), each
     * followed by a comma. The result therefore ends with a comma and always holds eight range
     * entries.
     */
    public String getMetricSelectedString() {
        // StringBuffer is local here, so its synchronization plays no part in the result.
        StringBuffer buffer = new StringBuffer();

        if (aspSelected) {
            buffer.append(ASP_KEY);
            buffer.append(",");
        }
        if (aspHistorySelected) {
            buffer.append(ASP_HISTORY_KEY);
            buffer.append(",");
        }
        // Written unconditionally, so a stored range is kept across a save and reload even while
        // the metric's flags are false.
        buffer.append(ASP_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(aspHistoryRange);
        buffer.append(")");
        buffer.append(",");

        // The CPU block has the same shape as the ASP block above, and so do the six blocks that
        // follow it, each in the same order as the parser reads them.
        if (cpuSelected) {
            buffer.append(CPU_KEY);
            buffer.append(",");
        }
        if (cpuHistorySelected) {
            buffer.append(CPU_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(CPU_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(cpuHistoryRange);
        buffer.append(")");
        buffer.append(",");

        if (dbFaultsSelected) {
            buffer.append(DB_FAULTS_KEY);
            buffer.append(",");
        }
        if (dbFaultsHistorySelected) {
            buffer.append(DB_FAULTS_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(DB_FAULTS_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(dbFaultsHistoryRange);
        buffer.append(")");
        buffer.append(",");

        if (nonDBFaultsSelected) {
            buffer.append(NON_DB_FAULTS_KEY);
            buffer.append(",");
        }
        if (nonDBFaultsHistorySelected) {
            buffer.append(NON_DB_FAULTS_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(NON_DB_FAULTS_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(nonDBFaultsHistoryRange);
        buffer.append(")");
        buffer.append(",");

        if (diskBusySelected) {
            buffer.append(DISK_BUSY_KEY);
            buffer.append(",");
        }
        if (diskBusyHistorySelected) {
            buffer.append(DISK_BUSY_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(DISK_BUSY_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(diskBusyHistoryRange);
        buffer.append(")");
        buffer.append(",");

        if (diskUsageSelected) {
            buffer.append(DISK_USAGE_KEY);
            buffer.append(",");
        }
        if (diskUsageHistorySelected) {
            buffer.append(DISK_USAGE_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(DISK_USAGE_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(diskUsageHistoryRange);
        buffer.append(")");
        buffer.append(",");

        if (responseTimeSelected) {
            buffer.append(RESPONSE_TIME_KEY);
            buffer.append(",");
        }
        if (responseTimeHistorySelected) {
            buffer.append(RESPONSE_TIME_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(RESPONSE_TIME_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(responseTimeHistoryRange);
        buffer.append(")");
        buffer.append(",");

        if (jobsInSystemSelected) {
            buffer.append(JOBS_IN_SYSTEM_KEY);
            buffer.append(",");
        }
        if (jobsInSystemHistorySelected) {
            buffer.append(JOBS_IN_SYSTEM_HISTORY_KEY);
            buffer.append(",");
        }
        buffer.append(JOBS_IN_SYSTEM_HISTORY_RANGE_KEY);
        buffer.append("(");
        buffer.append(jobsInSystemHistoryRange);
        buffer.append(")");
        buffer.append(",");

        // Example: with only cpuSelected true and cpuHistoryRange 1, the result is
        // ASP_RANGE(0),CPU_PERCENT,CPU_RANGE(1), followed by the six other range entries, each
        // with 0 and a trailing comma.
        return buffer.toString();
    }

    /**
     * A null string leaves the current value as it is. Any other string must be a decimal int, or
     * Integer.valueOf throws NumberFormatException.
     */
    public void setHostSystemIID(String hostSystemIID) {
        if (hostSystemIID == null) {
            return;
        }
        this.hostSystemIID = Integer.valueOf(hostSystemIID);
    }

    public int getHostSystemIID() {
        return hostSystemIID;
    }

    /**
     * Same null and parsing rule as setHostSystemIID.
     */
    public void setHostProductIID(String hostProductIID) {
        if (hostProductIID == null) {
            return;
        }
        this.hostProductIID = Integer.valueOf(hostProductIID);
    }

    public int getHostProductIID() {
        return hostProductIID;
    }

    /**
     * Parsed as a long, so IDs beyond the int range are accepted here, unlike in the IID setters.
     * A null string keeps the old value.
     */
    public void setOID(String oId) {
        if (oId == null) {
            return;
        }
        this.oId = Long.valueOf(oId);
    }

    public long getOId() {
        return oId;
    }

    /**
     * Null keeps the old value; non-numeric text throws NumberFormatException.
     */
    public void setNodeSystemIID(String nodeSystemIID) {
        if (nodeSystemIID == null) {
            return;
        }
        this.nodeSystemIID = Integer.valueOf(nodeSystemIID);

    }

    public int getNodeSystemIID() {
        return nodeSystemIID;
    }

    /**
     * Null keeps the old value; non-numeric text throws NumberFormatException.
     */
    public void setNodeProductIID(String nodeProductIID) {
        if (nodeProductIID == null) {
            return;
        }
        this.nodeProductIID = Integer.valueOf(nodeProductIID);

    }

    public int getNodeProductIID() {
        return nodeProductIID;
    }

    /**
     * Copies the two identifiers and a display name from the host. The alias is used unless it is
     * empty, in which case the plain name is used. A null host throws NullPointerException at the
     * first line.
     */
    public void setHost(Host host) {
        this.hostSystemIID = host.getSystemIID();
        this.hostProductIID = host.getProductIIDInt();
        this.hostName = host.getAliasName();

        if (this.hostName.isEmpty()) {
            this.hostName = host.getName();
        }
    }

    /**
     * Same rule as setHost, applied to the node: the alias first, and the plain name when the
     * alias is empty.
     */
    public void setNode(Node node) {
        this.nodeSystemIID = node.getSystemIID();
        this.nodeProductIID = node.getProductIIDInt();
        this.nodeName = node.getAliasName();

        if (this.nodeName.isEmpty()) {
            this.nodeName = node.getName();
        }
    }

    /**
     * Keeps the group's object ID as decimal text so getNodeGroupInt can parse it, and keeps the
     * group's name for display.
     */
    public void setNodeGroup(DistributionList nodeGroup) {
        this.nodeGroup = String.valueOf(nodeGroup.getObjectIDInt());
        this.nodeGroupName = nodeGroup.getName();
    }

    /**
     * Sets only the ID text and leaves nodeGroupName as it was. The text must be a decimal int for
     * getNodeGroupInt to succeed.
     */
    public void setNodeGroup(String nodeGroup) {
        this.nodeGroup = nodeGroup;
    }

    public String getNodeGroup() {
        return nodeGroup;
    }

    public void setNodeSelected(boolean nodeSelected) {
        this.nodeSelected = nodeSelected;
    }

    /**
     * Only the exact text NODE selects a node; NODE_GROUP, null or any other text selects a node
     * group. Calling equals on the constant keeps a null argument from throwing.
     */
    public void setNodeSelected(String nodeOrNodeGroup) {
        this.nodeSelected = NODE.equals(nodeOrNodeGroup);
    }

    public boolean isNodeSelected() {
        return this.nodeSelected;
    }

    /**
     * Returns 0 when no group is set. Otherwise it parses the stored text and throws
     * NumberFormatException if that text is not a decimal int.
     */
    public int getNodeGroupInt() {
        if (nodeGroup != null) {
            return Integer.valueOf(nodeGroup);
        } else {
            return 0;
        }
    }

    /**
     * Inverse of setNodeSelected(String): feeding the result back restores the same nodeSelected
     * value.
     */
    public String getNodeOrNodeGroup() {
        if (this.nodeSelected) {
            return NODE;
        } else {
            return NODE_GROUP;
        }
    }

    /**
     * Counts the sixteen flags, two per metric, so the result runs from 0 to 16. Range fields add
     * nothing. Example: only ASP and CPU history chosen gives 2.
     */
    public int getNumberOfViewComponents() {
        int numberOfViewComponents = 0;

        if (aspSelected) {
            numberOfViewComponents++;
        }
        if (aspHistorySelected) {
            numberOfViewComponents++;
        }
        if (cpuSelected) {
            numberOfViewComponents++;
        }
        if (cpuHistorySelected) {
            numberOfViewComponents++;
        }
        if (dbFaultsSelected) {
            numberOfViewComponents++;
        }
        if (dbFaultsHistorySelected) {
            numberOfViewComponents++;
        }
        if (nonDBFaultsSelected) {
            numberOfViewComponents++;
        }
        if (nonDBFaultsHistorySelected) {
            numberOfViewComponents++;
        }
        if (diskBusySelected) {
            numberOfViewComponents++;
        }
        if (diskBusyHistorySelected) {
            numberOfViewComponents++;
        }
        if (diskUsageSelected) {
            numberOfViewComponents++;
        }
        if (diskUsageHistorySelected) {
            numberOfViewComponents++;
        }
        if (responseTimeSelected) {
            numberOfViewComponents++;
        }
        if (responseTimeHistorySelected) {
            numberOfViewComponents++;
        }
        if (jobsInSystemSelected) {
            numberOfViewComponents++;
        }
        if (jobsInSystemHistorySelected) {
            numberOfViewComponents++;
        }
        
        return numberOfViewComponents;
    }

    /**
     * Maps a range code to the label loaded at class init. Any code other than 0 to 3 yields an
     * empty string rather than an exception.
     */
    public static String getHistoryRangeText(int range) {
        if (HISTORY_RANGE_DAY == range) {
            return HISTORY_RANGE_DAY_TXT;
        } else if (HISTORY_RANGE_WEEK == range) {
            return HISTORY_RANGE_WEEK_TXT;
        } else if (HISTORY_RANGE_MONTH == range) {
            return HISTORY_RANGE_MONTH_TXT;
        } else if (HISTORY_RANGE_YEAR == range) {
            return HISTORY_RANGE_YEAR_TXT;
        } else {
            return "";
        }
    }
    
    /**
     * Null until setHost or setHostName runs.
     */
    public String getHostName() {
        return this.hostName;
    }

    public String getNodeName() {
        return this.nodeName;
    }

    public String getNodeGroupName() {
        return this.nodeGroupName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public void setNodeGroupName(String nodeGroupName) {
        this.nodeGroupName = nodeGroupName;
    }

    /**
     * The name stored here is the only input to compareTo, so it must be non-null before
     * selections are sorted.
     */
    public void setDashboardName(String dashbaordName) {
        this.dashbaordName = dashbaordName;
    }

    public String getDashboardName() {
        return this.dashbaordName;
    }

    @Override
    public int compareTo(PerformanceCenterDashboardSelection other) {
        // Orders by dashboard name with String.compareTo, which is case-sensitive and compares
        // character codes. A null name on either side throws NullPointerException. Two selections
        // with equal names compare as 0 whatever their metrics or hosts.
        return this.dashbaordName.compareTo(other.dashbaordName);
    }
}
