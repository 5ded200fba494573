package com.elratia.common.core.network;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * Holds one legacy entry: the raw bytes and record text given to the constructor, plus header
 * fields that the caller fills in through the setters. Nothing in this class parses recordData to
 * fill them.
 */
public class LegacyDQEntry {

    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LegacyDQEntry.class);

    /**
     * Type codes for setType and getType. getTypeString gives a label for 0 to 6; any other value,
     * including UNKNOWN, gets the "unknown" text.
     */
    public final static int STATUS        = 0;
    public final static int ROBOT_STATUS  = 1;
    public final static int X_SYS_REACT   = 2;
    public final static int CONSOLE_STATUS = 3;
    public final static int X_SYS_REDIR   = 4;
    public final static int MONITOR_DATA  = 5;
    public final static int SAVE_STATUS   = 6;
    public final static int UNKNOWN       = -1;

    /**
     * Format names for setFormat. Nothing in this class compares the stored format against them.
     */
    public static final String FORMAT_SMD  = "RBNSMD";
    public static final String FORMAT_SM2  = "RBNSM2";
    public static final String FORMAT_SM3  = "RBNSM3";
    public static final String FORMAT_SM4  = "RBNSM4";
    public static final String FORMAT_SM5  = "RBNSM5";
    public static final String FORMAT_POS  = "STATUS";

    private String recordData;
    private String format;
    private String fileName;
    private String productName;
    private String productCode;
    private String recordType;
    private String relMod;
    private String fromSystem;
    private String statusSeverity;
    private String statusDate;
    private String statusTime;
    private String longDescription;
    private String statusKey;
    private String toSystem;
    private String jobNumber;
    private String jobName;
    private String jobUser;
    private boolean statusReplyRequired;
    /**
     * binaryData, byteData and statusData are separate arrays. Setting one never changes the
     * others.
     */
    private byte[] binaryData;
    private byte[] byteData;
    private byte[] statusData;
    /**
     * Kept apart from statusData, so setting either form leaves the other as it was.
     */
    private String statusDataAsString;
    /**
     * Defaults to 0, which is STATUS, so an entry whose type is never set reports itself as a
     * status entry.
     */
    private int type;
    /**
     * Only stored here; no character conversion happens in this class.
     */
    private int ccsid;
    private boolean statusRequired;
    private boolean dataReplicationRequired;


    /**
     * The array is stored as given, not copied, so later changes to the caller's array show
     * through getByteData. All other fields start null, false or 0.
     */
    public LegacyDQEntry(byte[] byteData, String recordData, int ccsid) {

        this.byteData = byteData;
        this.ccsid = ccsid;
        this.recordData = recordData;
    }


    /**
     * Set the product name.
     */
    public void setProductName(String productName) {

        this.productName = productName;
    }


    /**
     * Get the product name.
     */
    public String getProductName() {

        return productName;
    }


    /**
     * Set the product code (alias).
     */
    public void setProductCode(String productCode) {

        this.productCode = productCode;
    }

    /**
     * Get the product code (alias).
     */
    public String getProductCode() {

        return productCode;
    }


    /**
     * Set the record type.
     */
    public void setRecordType(String recordType) {

        this.recordType = recordType;
    }


    /**
     * Get the record type.
     */
    public String getRecordType() {

        return recordType;
    }


    /**
     * Set the release and modification number.
     */
    public void setRelMod(String relMod) {

        this.relMod = relMod;
    }


    /**
     * Get the release and modification number.
     */
    public String getRelMod() {

        return relMod;
    }


    /**
     * Set the library/file name.
     */
    public void setFileName(String fileName) {

        this.fileName = fileName;
    }


    /**
     * Returns the library/file name.
     */
    public String getFileName() {

        return fileName;
    }


    /**
     * Set the status date.
     */
    public void setStatusDate(String statusDate) {

        this.statusDate = statusDate;
    }


    /**
     * Get the status date.
     */
    public String getStatusDate() {

        return statusDate;
    }


    /**
     * Set the status time.
     */
    public void setStatusTime(String statusTime) {

        this.statusTime = statusTime;
    }


    /**
     * Get the status time.
     */
    public String getStatusTime() {

        return statusTime;
    }


    /**
     * Set the status key.
     */
    public void setStatusKey(String statusKey) {

        this.statusKey = statusKey;
    }


    /**
     * Get the status key.
     */
    public String getStatusKey() {

        return statusKey;
    }


    /**
     * Set the system from which status or monitored data originated.
     */
    public void setFromSystem(String fromSystem) {

        this.fromSystem = fromSystem;
    }


    /**
     * Get the system from which status or monitored data originated.
     */
    public String getFromSystem() {

        return fromSystem;
    }


    /**
     * Set the system to which status or monitored data was sent.
     */
    public void setToSystem(String toSystem) {

        this.toSystem = toSystem;
    }


    /**
     * Get the system to which status or monitored data was sent.
     */
    public String getToSystem() {

        return toSystem;
    }


    /**
     * Set the status severity.
     */
    public void setStatusSeverity(String statusSeverity) {

        this.statusSeverity = statusSeverity;
    }


    /**
     * Gets the status severity.
     */
    public String getStatusSeverity() {

        return statusSeverity;
    }


    /**
     * Flag to indicate if a return status is required for this entry.
     */
    public void setStatusReplyRequired(boolean statusReplyRequired) {

        this.statusReplyRequired = statusReplyRequired;
    }


    /**
     * Gets the status reply required flag.
     */
    public boolean isStatusReplyRequired() {

        return statusReplyRequired;
    }


    /**
     * Sets the long description.
     */
    public void setLongDescription(String longDescription) {

        this.longDescription = longDescription;
    }


    /**
     * Gets the long description.
     */
    public String getLongDescription() {

        return longDescription;
    }


    /**
     * Sets the status data.
     */
    public void setStatusData(byte[] statusData) {

        // Does not update statusDataAsString; callers that need both forms must set both.
        this.statusData = statusData;
    }


    /**
     * Gets the status data.
     */
    public byte[] getStatusData() {

        return statusData;
    }


    /**
     * Sets the status data as a String.
     */
    public void setStatusDataAsString(String statusDataAsString) {

        this.statusDataAsString = statusDataAsString;
    }


    /**
     * Gets the status data as a String.
     */
    public String getStatusDataAsString() {

        return statusDataAsString;
    }

    public void setRecordData(String s) {

        recordData = s;

    }


    public String getRecordData() {

        return recordData;

    }


    public void setBinaryData(byte[] binaryData) {

        this.binaryData = binaryData;

    }


    public byte[] getBinaryData() {

        return binaryData;

    }


    /**
     * Sets the entry type.
     */
    public void setType(int type) {

        this.type = type;
    }


    /**
     * Gets the entry type.
     */
    public int getType() {

        return type;
    }

    /**
     * Returns a String describing the entry type.
     *
     * @return  A String describing the entry type.
     */
    public String getTypeString() {

        // The product prefix is fixed English text; only the suffix comes from rbh.
        // NetworkResources holds these suffix texts under keys that start with
        // LegacyDQEntry_text_.
        switch (type) {

            case STATUS:
                return "Robot Network Node " + rbh.getText("status");
            case ROBOT_STATUS:
                return "Robot Schedule " + rbh.getText("status");
            case X_SYS_REACT:
                return "Robot Schedule " + rbh.getText("cross_system_react");
            case CONSOLE_STATUS:
                return "Robot Console " + rbh.getText("status");
            case X_SYS_REDIR:
                return "Robot Console " + rbh.getText("redirection");
            case MONITOR_DATA:
                return "Robot Monitor " + rbh.getText("data");
            case SAVE_STATUS:
                return "Robot Save " + rbh.getText("status");
            default:
                return rbh.getText("unknown");
        }
    }


    public void setCcsid(int ccsid) {

        this.ccsid = ccsid;

    }


    public int getCcsid() {

        return ccsid;

    }


    public void setFormat(String format) {

        this.format = format;

    }


    public String getFormat() {

        return format;

    }


    public void setByteData(byte[] byteData) {

        this.byteData = byteData;

    }


    public byte[] getByteData() {

        return byteData;

    }


    /**
     * Set the job number.
     */
    public void setJobNumber(String jobNumber) {

        this.jobNumber = jobNumber;
    }


    /**
     * Get the job number.
     */
    public String getJobNumber() {

        return jobNumber;
    }


    /**
     * Set the job name.
     */
    public void setJobName(String jobName) {

        this.jobName = jobName;
    }


    /**
     * Get the job name.
     */
    public String getJobName() {

        return jobName;
    }


    /**
     * Set the job user.
     */
    public void setJobUser(String jobUser) {

        this.jobUser = jobUser;
    }


    /**
     * Get the job user.
     */
    public String getJobUser() {

        return jobUser;
    }


    /**
     * Sets the status required flag.
     */
    public void setStatusRequired(boolean b) {

        statusRequired = b;
    }


    /**
     * Gets the status required flag.
     */
    public boolean isStatusRequired() {

        return statusRequired;
    }


    /**
     * Sets the data replication required flag.
     */
    public void setDataReplicationRequired(boolean b) {

        dataReplicationRequired = b;
    }


    /**
     * Gets the data replication required flag.
     */
    public boolean isDataReplicationRequired() {

        return dataReplicationRequired;
    }


    public String toString() {

        // productName and fileName are trimmed, so both must be set before calling or this throws
        // NullPointerException. recordData is appended as is and prints as "null" when unset.
        String description = "Product: " + productName.trim() + "  File: " + fileName.trim() +
                             "Data: " + recordData;

        return description;
    }
}
