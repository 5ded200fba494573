/*
 * Carries the attributes of one CL message: its id, message file, texts, type, severity, raw data,
 * queue and sender details. These are exposed as plain getters and setters with no validation.
 * Message types are int codes declared as constants, and getTypeString turns a code into a
 * readable label. Severity levels are int constants, also listed as decimal strings in SEVERITIES.
 * The Proxy name is the message id, and the description is the message file's library-qualified
 * name.
 */
package com.elratia.common.as400.busobj;

import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.busobj.Proxy;

import java.util.Date;

/**
 * Define a CL message.
 */
public class OS400Message extends Proxy implements IMessage {

    private static final long serialVersionUID = 2071201306388047730L;

    /** Completion message type. */

    public static final int COMPLETION = 1;

    /** Diagnostic message type. */

    public static final int DIAGNOSTIC = 2;

    /** Informational message type. */

    public static final int INFORMATIONAL = 4;

    /** Inquiry message type. */

    public static final int INQUIRY = 5;

    /** Sender's copy message type. */

    public static final int SENDERS_COPY = 6;

    /** Request message type. */

    public static final int REQUEST = 8;

    /** Request with prompting message type. */

    public static final int REQUEST_WITH_PROMPTING = 10;

    /** Notify message type. */

    public static final int NOTIFY = 14;

    /** Escape message type. */

    public static final int ESCAPE = 15;

    /** Notify not handled message type. */

    public static final int NOTIFY_NOT_HANDLED = 16;

    /** Escape not handled message type. */

    public static final int ESCAPE_NOT_HANDLED = 17;

    /** Reply not validity checked message subtype. */

    public static final int REPLY_NOT_VALIDITY_CHECKED = 21;

    /** Reply validity checked message subtype. */

    public static final int REPLY_VALIDITY_CHECKED = 22;

    /** Reply message default used message subtype. */

    public static final int REPLY_MESSAGE_DEFAULT_USED = 23;

    /** Reply system default used message subtype. */

    public static final int REPLY_SYSTEM_DEFAULT_USED = 24;

    /** Reply from system reply list message subtype. */

    public static final int REPLY_FROM_SYSTEM_REPLY_LIST = 25;

    /**
     * Severity levels run from 0 to 99; each step is 10 except the last.
     */
    public static final int SEVERITY_INFORMATION = 0;
    public static final int SEVERITY_WARNING = 10;
    public static final int SEVERITY_ERROR = 20;
    public static final int SEVERITY_SEVERE_ERROR = 30;
    public static final int SEVERITY_ABNORMAL_END_OF_PROGRAM = 40;
    public static final int SEVERITY_ABNORMAL_END_OF_JOB = 50;
    public static final int SEVERITY_SYSTEM_STATUS = 60;
    public static final int SEVERITY_DEVICE_INTEGRITY = 70;
    public static final int SEVERITY_SYSTEM_ALERT = 80;
    public static final int SEVERITY_SYSTEM_INTEGRITY = 90;
    public static final int SEVERITY_ACTION = 99;

    /**
     * Lists the eleven severity constants as decimal strings in ascending order, so
     * SEVERITY_WARNING appears as "10" and SEVERITY_ACTION as "99". The array is built once, when
     * the class loads.
     */
    public static String[] SEVERITIES = new String[] { String.valueOf(SEVERITY_INFORMATION), String.valueOf(SEVERITY_WARNING), String.valueOf(SEVERITY_ERROR),
            String.valueOf(SEVERITY_SEVERE_ERROR), String.valueOf(SEVERITY_ABNORMAL_END_OF_PROGRAM), String.valueOf(SEVERITY_ABNORMAL_END_OF_JOB),
            String.valueOf(SEVERITY_SYSTEM_STATUS), String.valueOf(SEVERITY_DEVICE_INTEGRITY), String.valueOf(SEVERITY_SYSTEM_ALERT),
            String.valueOf(SEVERITY_SYSTEM_INTEGRITY), String.valueOf(SEVERITY_ACTION) };

    /**
     * The fields from here through messageDate, and messageKey, start as null; the other string
     * fields start as "".
     */
    private String messageId;
    private String messageFileName;
    private String messageFileLibrary;
    private String defaultReply;
    private String firstLevelText;
    private String secondLevelText;
    /**
     * -1 marks a type or severity that is not yet set; getTypeString returns "" for it because no
     * case matches.
     */
    private int type = -1;
    private int severity = -1;
    /**
     * The same array reference is stored and returned with no copy, so a caller that changes the
     * array changes this message's data; messageKey behaves the same way.
     */
    private byte[] messageData;
    private String system;
    private String messageQueue;
    private String messageQueueLibrary;
    private Date messageDate;
    private String sendingProgram = "";
    private String sendingJobName = "";
    private String sendingUser = "";
    private String sendingJobNumber = "";
    private String currentUser = "";
    private byte[] messageKey;
    private String alertOption = "";
    private String replyStatus = "";
    private String messageCenterName = "";
    private String messageSet = "";
    private String messageStatus = "";

    public String getDefaultReply() {
        return defaultReply;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Returns the message file's library, not messageQueueLibrary.
     */
    public String getLibraryName() {
        return messageFileLibrary;
    }

    public int getSeverity() {
        return severity;
    }

    public byte[] getMessageData() {
        return messageData;
    }

    public int getType() {
        return type;
    }

    /**
     * Maps a type code to its label through the switch. Codes that are not declared constants,
     * such as 3 or 18, fall to default and give "". For example, after setType(ESCAPE), which is
     * 15, the result is "Escape".
     */
    public String getTypeString() {

        String typeString = "";
        switch (getType()) {
        case (OS400Message.COMPLETION):
            typeString = "Completion";
            break;
        case (OS400Message.DIAGNOSTIC):
            typeString = "Diagnostic";
            break;
        case (OS400Message.INFORMATIONAL):
            typeString = "Informational";
            break;
        case (OS400Message.INQUIRY):
            typeString = "Inquiry";
            break;
        case (OS400Message.SENDERS_COPY):
            typeString = "Senders copy";
            break;
        case (OS400Message.REQUEST):
            typeString = "Request";
            break;
        case (OS400Message.REQUEST_WITH_PROMPTING):
            typeString = "Request with prompting";
            break;
        case (OS400Message.NOTIFY):
            typeString = "Notify";
            break;
        case (OS400Message.ESCAPE):
            typeString = "Escape";
            break;
        case (OS400Message.NOTIFY_NOT_HANDLED):
            typeString = "Notify not handled";
            break;
        case (OS400Message.ESCAPE_NOT_HANDLED):
            typeString = "Escape not handled";
            break;
        case (OS400Message.REPLY_NOT_VALIDITY_CHECKED):
            typeString = "Reply not validity checked";
            break;
        case (OS400Message.REPLY_VALIDITY_CHECKED):
            typeString = "Reply validity checked";
            break;
        case (OS400Message.REPLY_MESSAGE_DEFAULT_USED):
            typeString = "Reply message default used";
            break;
        case (OS400Message.REPLY_SYSTEM_DEFAULT_USED):
            typeString = "Reply system default used";
            break;
        case (OS400Message.REPLY_FROM_SYSTEM_REPLY_LIST):
            typeString = "Reply from system reply list";
            break;
        // Leaves the initial empty string, so this method never returns null.
        default:
            break;
        }

        return typeString;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public String getMessageFileName() {
        return messageFileName;
    }

    public String getFirstLevelText() {
        return firstLevelText;
    }

    public String getSendingJobNumber() {
        return sendingJobNumber;
    }

    public String getSendingProgram() {
        return sendingProgram;
    }

    public String getSendingJobName() {
        return sendingJobName;
    }

    public String getSendingUser() {
        return sendingUser;
    }

    public Date getMessageDate() {
        return messageDate;
    }

    public String getReplyStatus() {
        return replyStatus;
    }

    public String getSystem() {
        return system;
    }

    public byte[] getMessageKey() {
        return messageKey;
    }

    public String getMessageQueueLibrary() {
        return messageQueueLibrary;
    }

    public String getSecondLevelText() {
        return secondLevelText;
    }

    public String getMessageQueue() {
        return messageQueue;
    }

    public String getAlertOption() {
        return alertOption;
    }

    /**
     * The Proxy name is the message id, so code that handles a Proxy by name sees the id.
     */
    @Override
    public String getName() {
        return messageId;
    }

    @Override
    public String getDescription() {
        // Joins library and file name with '/'; for example, library "MYLIB" and file "MYMSGF"
        // give "MYLIB/MYMSGF". String concatenation turns a null field into the text "null".
        return messageFileLibrary + '/' + messageFileName;
    }

    public String getMessageCenterName() {
        return messageCenterName;
    }

    public String getMessageSet() {
        return messageSet;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    /**
     * Setters store values as given, with no check, so null is accepted.
     */
    public void setDefaultReply(String defaultReply) {
        this.defaultReply = defaultReply;
    }

    /**
     * Together with setMessageFileName, this decides what getDescription returns.
     */
    public void setMessageFileLibrary(String messageFileLibrary) {
        this.messageFileLibrary = messageFileLibrary;
    }

    /**
     * Any int is accepted, not only the SEVERITY_ values.
     */
    public void setSeverity(int severity) {
        this.severity = severity;
    }

    /**
     * Keeps the caller's array itself rather than a copy.
     */
    public void setMessageData(byte[] messageData) {
        this.messageData = messageData;
    }

    /**
     * Any int is accepted; getTypeString gives a label only for the declared type constants.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setCurrentUser(String currentUser) {
        this.currentUser = currentUser;
    }

    public void setMessageFileName(String messageFileName) {
        this.messageFileName = messageFileName;
    }

    public void setFirstLevelText(String firstLevelText) {
        this.firstLevelText = firstLevelText;
    }

    public void setSendingJobNumber(String sendingJobNumber) {
        this.sendingJobNumber = sendingJobNumber;
    }

    public void setSendingProgram(String sendingProgram) {
        this.sendingProgram = sendingProgram;
    }

    public void setSendingJobName(String sendingJobName) {
        this.sendingJobName = sendingJobName;
    }

    public void setSendingUser(String sendingUser) {
        this.sendingUser = sendingUser;
    }

    public void setMessageDate(Date messageDate) {
        this.messageDate = messageDate;
    }

    public void setReplyStatus(String replyStatus) {
        this.replyStatus = replyStatus;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    /**
     * Like setMessageData, keeps the caller's array without copying.
     */
    public void setMessageKey(byte[] messageKey) {
        this.messageKey = messageKey;
    }

    public void setMessageQueueLibrary(String messageQueueLibrary) {
        this.messageQueueLibrary = messageQueueLibrary;
    }

    public void setSecondLevelText(String secondLevelText) {
        this.secondLevelText = secondLevelText;
    }

    public void setMessageQueue(String messageQueue) {
        this.messageQueue = messageQueue;
    }

    /**
     * Also changes what getName returns.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setAlertOption(String alertOption) {
        this.alertOption = alertOption;
    }

    public void setMessageCenterName(String messageCenterName) {
        this.messageCenterName = messageCenterName;
    }

    public void setMessageSet(String messageSet) {
        this.messageSet = messageSet;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }
}
