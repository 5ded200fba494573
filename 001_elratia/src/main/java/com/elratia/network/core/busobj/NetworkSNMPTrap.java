/*
 * Builds the product's enterprise trap one field at a time. Each setter adds a variable binding
 * under the enterprise OID as soon as it is called, so the bindings are added in the order the
 * setters are called. The product name is the only field also kept for reading back. The
 * constructor fixes the enterprise, and setType sets the trap's specific code as well as its
 * binding.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.busobj.SNMPTrap;

import java.sql.Timestamp;

/**
 * The product's enterprise trap (enterprise 1.3.6.1.4.1.6872.1.7.1) built from a status: each
 * field is sent as a variable binding under the enterprise OID, and the status type is the
 * trap's specific code. A manager answers a status by sending the status OID back under
 * binding .13 and its reply under binding .14 (the reply options binding).
 */
public class NetworkSNMPTrap extends SNMPTrap {

    /**
     * The binding IDs below are this OID with one more number appended. They are sent as text
     * exactly as written.
     */
    public static final String ENTERPRISE = "1.3.6.1.4.1.6872.1.7.1";

    public static final String VB_SYSTEM_NAME = ENTERPRISE + ".1";
    public static final String VB_PRODUCT_NAME = ENTERPRISE + ".2";
    public static final String VB_TYPE = ENTERPRISE + ".3";
    public static final String VB_SEVERITY = ENTERPRISE + ".4";
    public static final String VB_MESSAGE_ID = ENTERPRISE + ".5";
    public static final String VB_TEXT = ENTERPRISE + ".6";
    public static final String VB_JOB_NAME = ENTERPRISE + ".7";
    public static final String VB_JOB_USER = ENTERPRISE + ".8";
    public static final String VB_JOB_NUMBER = ENTERPRISE + ".9";
    public static final String VB_NODE_DATE_TIME = ENTERPRISE + ".10";
    public static final String VB_STATUS_KEY_DATA = ENTERPRISE + ".11";
    public static final String VB_STATUS_OID = ENTERPRISE + ".13";
    public static final String VB_REPLY_OPTIONS = ENTERPRISE + ".14";
    public static final String VB_MESSAGE_SET_NAME = ENTERPRISE + ".15";
    public static final String VB_MESSAGE_QUEUE_NAME = ENTERPRISE + ".16";
    public static final String VB_MESSAGE_QUEUE_LIBRARY = ENTERPRISE + ".17";
    public static final String VB_MESSAGE_CENTER_NAME = ENTERPRISE + ".18";
    public static final String VB_MESSAGE_SEVERITY = ENTERPRISE + ".19";
    public static final String VB_MESSAGE_STATUS = ENTERPRISE + ".20";

    private String productName;

    /**
     * Sets the enterprise before any binding can be added, so every trap built with this
     * constructor carries it.
     */
    public NetworkSNMPTrap() {
        setEnterprise(ENTERPRISE);
    }

    /**
     * Null values are sent as an empty binding, which the base class turns into a single blank.
     */
    private void bind(String vbID, String value) {
        // Example: setJobName(null) calls addVariableBinding with VB_JOB_NAME and "" rather than
        // passing null to the base class.
        addVariableBinding(vbID, value == null ? "" : value);
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
        // The field keeps the raw value, null included, while the binding receives "" for null.
        bind(VB_PRODUCT_NAME, productName);
    }

    public void setSystemName(String systemName) {
        bind(VB_SYSTEM_NAME, systemName);
    }

    /**
     * The status type is both a binding and the trap's specific code.
     */
    public void setType(int type) {
        // Example: setType(5) makes the specific code 5 and binds the text "5" under VB_TYPE.
        setSpecificCode(type);
        bind(VB_TYPE, String.valueOf(type));
    }

    public void setSeverity(String severity) {
        bind(VB_SEVERITY, severity);
    }

    public void setMessageID(String messageID) {
        bind(VB_MESSAGE_ID, messageID);
    }

    public void setText(String text) {
        bind(VB_TEXT, text);
    }

    public void setJobName(String jobName) {
        bind(VB_JOB_NAME, jobName);
    }

    public void setJobUser(String jobUser) {
        bind(VB_JOB_USER, jobUser);
    }

    public void setJobNumber(String jobNumber) {
        bind(VB_JOB_NUMBER, jobNumber);
    }

    public void setNodeDateTime(Timestamp nodeDateTime) {
        // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form. A null timestamp
        // reaches bind as null and becomes an empty binding.
        bind(VB_NODE_DATE_TIME, nodeDateTime == null ? null : nodeDateTime.toString());
    }

    public void setStatusKeyData(String statusKeyData) {
        bind(VB_STATUS_KEY_DATA, statusKeyData);
    }

    public void setStatusOID(int statusOID) {
        // Numbers are bound as decimal text. An int cannot be null, so 0 binds "0" and never an
        // empty value.
        bind(VB_STATUS_OID, String.valueOf(statusOID));
    }

    public void setReplyOptions(String replyOptions) {
        bind(VB_REPLY_OPTIONS, replyOptions);
    }

    public void setMessageSetName(String messageSetName) {
        bind(VB_MESSAGE_SET_NAME, messageSetName);
    }

    public void setMessageQueueName(String messageQueueName) {
        bind(VB_MESSAGE_QUEUE_NAME, messageQueueName);
    }

    public void setMessageQueueLibrary(String messageQueueLibrary) {
        bind(VB_MESSAGE_QUEUE_LIBRARY, messageQueueLibrary);
    }

    public void setMessageCenterName(String messageCenterName) {
        bind(VB_MESSAGE_CENTER_NAME, messageCenterName);
    }

    public void setMessageSeverity(int messageSeverity) {
        // Bound as decimal text, so for example severity 40 is sent as "40".
        bind(VB_MESSAGE_SEVERITY, String.valueOf(messageSeverity));
    }

    public void setMessageStatus(String messageStatus) {
        bind(VB_MESSAGE_STATUS, messageStatus);
    }
}
