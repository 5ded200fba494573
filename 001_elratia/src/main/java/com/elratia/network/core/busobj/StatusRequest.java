/*
 * Holds one status message as a serializable value object: its text, a severity code, job, product
 * and system identifiers, reply settings, a small optional binary payload and a request mode. All
 * checking happens in the setters. Most string fields are length-checked with ValidationHelper
 * against the matching *_MAX_LENGTH constant, severity must be one of three fixed codes, and the
 * mode must be standard or legacy. Some setters skip null and keep the earlier value, while
 * setNodeDateTime refuses null outright. equals starts from the superclass comparison and then
 * compares the fields one by one.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * This class is used for sending and reporting of status messages.
 */
public class StatusRequest extends NetworkBusinessObject {

	private static final long serialVersionUID = 5753328741321045831L;

	private Timestamp nodeDateTime;
	private int sourceProductIID;
	private int nodeProductIID;
	private int nodeProductProductIID;
	private String severity;
	private String text;
	private String requestKey;
	private String productName;
	private String location;
	private boolean replyRequired;
	private String replyOptions;
	private boolean processedByHost;
	private int nodeSystemIID;
	private String jobName;
	private String jobNumber;
	private String jobUser;
	private byte[] binaryData;
	/**
	 * New objects start in standard mode. Only setRequestMode can move them to legacy, and
	 * isLegacyRequest reads this field.
	 */
	private int requestMode = MODE_STANDARD;
	private String nodeName;

	/**
	 * Upper bounds enforced by the setters below. BINARY_DATA_MAX_LENGTH counts the bytes in the
	 * array, so a 17-byte array is rejected.
	 */
	public static final int PRODUCT_NAME_MAX_LENGTH = 50;
	public static final int LOCATION_MAX_LENGTH = 256;
	public static final int REQUEST_KEY_MAX_LENGTH = 256;
	public static final int TEXT_MAX_LENGTH = 1024;
	public static final int REPLY_OPTIONS_MAX_LENGTH = 2048;
	public static final int SEVERITY_MAX_LENGTH = 2;
	public static final int JOB_NAME_MAX_LENGTH = 10;
	public static final int JOB_NUMBER_MAX_LENGTH = 6;
	public static final int JOB_USER_MAX_LENGTH = 10;
	public static final int BINARY_DATA_MAX_LENGTH = 16;

	/**
	 * Field labels passed to StdMsg so that error messages name the field that failed.
	 */
	private static final String FLD_SEVERITY = "Severity";
	private static final String FLD_NODE_DATE_TIME = "Status Node Date/Time";

	public static final String SEVERITY_INFO = "30";
	public static final String SEVERITY_WARN = "20";
	public static final String SEVERITY_ATTN = "10";

	public static final int MODE_STANDARD = 0;
	public static final int MODE_LEGACY = 1;

	/**
	 * The only severity codes setSeverity accepts. The set is wrapped unmodifiable so callers
	 * cannot widen it.
	 */
	public static final Collection<String> VALID_SEVERITY_VALUES;

	static {
		HashSet<String> values = new HashSet<String>();

		values.add(SEVERITY_INFO);
		values.add(SEVERITY_WARN);
		values.add(SEVERITY_ATTN);

		VALID_SEVERITY_VALUES = Collections.unmodifiableSet(values);
	}

	public StatusRequest() {
	}

	public byte[] getBinaryData() {
		return this.binaryData;
	}

	public Timestamp getNodeDateTime() {
		return nodeDateTime;
	}

	public boolean getReplyRequired() {
		return isReplyRequired();
	}

	public boolean isReplyRequired() {
		return replyRequired;
	}

	public String getReplyOptions() {
		return replyOptions;
	}

	public int getSourceProductIID() {
		return sourceProductIID;
	}

	public int getNodeProductIID() {
		return nodeProductIID;
	}

	public String getSeverity() {
		return severity;
	}

	public int getNodeSystemIID() {
		return nodeSystemIID;
	}

	public String getText() {
		return text;
	}

	public String getProductName() {
		return productName;
	}

	public String getJobName() {
		return jobName;
	}

	public String getJobNumber() {
		return jobNumber;
	}

	public String getJobUser() {
		return jobUser;
	}

	public String getLocation() {
		return location;
	}

	public String getRequestKey() {
		return requestKey;
	}

	public boolean isProcessedByHost() {
		return processedByHost;
	}

	public String getNodeName() {
		return nodeName;
	}

	/**
	 * A null argument is ignored, leaving any earlier array in place. An array longer than 16
	 * bytes throws before anything is stored, and otherwise the array reference is kept as given.
	 */
	public void setBinaryData(byte[] binaryData) {
		if (binaryData != null) {
			if (binaryData.length > BINARY_DATA_MAX_LENGTH)
				throw new IllegalArgumentException("Length of Binary Data is exceeds the maximum of " + BINARY_DATA_MAX_LENGTH);
			this.binaryData = binaryData;
		}
	}

	/**
	 * Unlike the optional fields, the node timestamp cannot be cleared: null throws a
	 * NullPointerException whose message comes from StdMsg.
	 */
	public void setNodeDateTime(Timestamp nodeDateTime) {
		if (nodeDateTime == null)
			throw new NullPointerException(StdMsg.nullValue(FLD_NODE_DATE_TIME));

		this.nodeDateTime = nodeDateTime;
	}

	/**
	 * Length is checked first, so a three-character value fails there before the membership test.
	 * The value is then upper-cased and must match one of VALID_SEVERITY_VALUES; for example "20"
	 * is stored as is and "25" throws.
	 */
	public void setSeverity(String severity) {
		ValidationHelper.validateLength(FLD_SEVERITY, SEVERITY_MAX_LENGTH, severity);
		severity = severity.toUpperCase();

		if (!VALID_SEVERITY_VALUES.contains(severity))
			throw new IllegalArgumentException(StdMsg.invalidValue(FLD_SEVERITY, severity));

		this.severity = severity;
	}

	/**
	 * Unlike the other string setters, this one has no length check.
	 */
	public void setNodeName(String name) {
		this.nodeName = name;
	}

	public void setNodeSystemIID(int nodeSystemIID) {
		this.nodeSystemIID = nodeSystemIID;
	}

	public void setText(String text) {
		ValidationHelper.validateLength("Text", TEXT_MAX_LENGTH, text);
		this.text = text;
	}

	/**
	 * @param requestKey
	 *            The requestKey to set.
	 */
	public void setRequestKey(String requestKey) {
		// Null is skipped rather than stored, so once a request key is set it cannot be cleared
		// through this setter.
		if (requestKey != null) {
			ValidationHelper.validateLength("Request Key", REQUEST_KEY_MAX_LENGTH, requestKey);
			this.requestKey = requestKey;
		}
	}

	/**
	 * @param productName
	 *            The productName to set.
	 */
	public void setProductName(String productName) {
		ValidationHelper.validateLength("Product Name", PRODUCT_NAME_MAX_LENGTH, productName);
		this.productName = productName;
	}

	public void setJobName(String jobName) {
		ValidationHelper.validateLength("Job Name", JOB_NAME_MAX_LENGTH, jobName);
		this.jobName = jobName;
	}

	public void setJobNumber(String jobNumber) {
		ValidationHelper.validateLength("Job Number", JOB_NUMBER_MAX_LENGTH, jobNumber);
		this.jobNumber = jobNumber;
	}

	public void setJobUser(String jobUser) {
		ValidationHelper.validateLength("Job User", JOB_USER_MAX_LENGTH, jobUser);
		this.jobUser = jobUser;
	}

	/**
	 * @param location
	 *            The location to set.
	 */
	public void setLocation(String location) {
		ValidationHelper.validateLength("Location", LOCATION_MAX_LENGTH, location);
		this.location = location;
	}

	public void setSourceProductIID(int sourceProductIID) {
		this.sourceProductIID = sourceProductIID;
	}

	public void setNodeProductIID(int nodeProductIID) {
		this.nodeProductIID = nodeProductIID;
	}

	public void setReplyRequired(boolean replyRequired) {
		this.replyRequired = replyRequired;
	}

	public void setReplyOptions(String replyOptions) {
		// Same null rule as setRequestKey: null leaves the current reply options unchanged.
		if (replyOptions != null) {
			ValidationHelper.validateLength("Reply Options", REPLY_OPTIONS_MAX_LENGTH, replyOptions);
			this.replyOptions = replyOptions;
		}
	}

	public void setProcessedByHost(boolean processedByHost) {
		this.processedByHost = processedByHost;
	}

	public int getRequestMode() {
		return requestMode;
	}

	/**
	 * Only 0 (standard) and 1 (legacy) are accepted. Any other value throws and the current mode
	 * stays.
	 */
	public void setRequestMode(int newMode) {
		if (newMode != MODE_STANDARD && newMode != MODE_LEGACY)
			throw new IllegalArgumentException("Request Mode is invlid.");
		requestMode = newMode;
	}

	public boolean isLegacyRequest() {
		return requestMode == MODE_LEGACY;
	}

	public int getNodeProductProductIID() {
		return this.nodeProductProductIID;
	}

	public void setNodeProductProductIID(int prodIID) {
		this.nodeProductProductIID = prodIID;
	}

	/**
	 * Fields are combined with a short-circuit AND, so the comparison stops at the first mismatch.
	 * nodeName and nodeProductProductIID are not compared, so two requests that differ only there
	 * are equal.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof StatusRequest))
			return false;
		StatusRequest other = (StatusRequest) o;
		boolean rc = super.equals(other);
		rc = rc && Equal.isEqual(this.sourceProductIID, other.sourceProductIID);
		rc = rc && Equal.isEqual(this.nodeSystemIID, other.nodeSystemIID);
		rc = rc && Equal.isEqual(this.nodeProductIID, other.nodeProductIID);
		rc = rc && Equal.isEqual(this.requestMode, other.getRequestMode());
		rc = rc && Equal.isEqual(this.processedByHost, other.processedByHost);
		rc = rc && Equal.isEqual(this.text, other.text);
		rc = rc && Equal.isEqual(this.productName, other.productName);
		rc = rc && Equal.isEqual(this.jobName, other.jobName);
		rc = rc && Equal.isEqual(this.jobNumber, other.jobNumber);
		rc = rc && Equal.isEqual(this.jobUser, other.jobUser);
		rc = rc && Equal.isEqual(this.location, other.location);
		rc = rc && Equal.isEqual(this.replyRequired, other.replyRequired);
		rc = rc && Equal.isEqual(this.replyOptions, other.replyOptions);
		rc = rc && Equal.isEqual(this.requestKey, other.requestKey);
		rc = rc && Equal.isEqual(this.severity, other.severity);
		rc = rc && Equal.isEqual(this.nodeDateTime, other.nodeDateTime);
		rc = rc && Equal.isEqual(this.binaryData, other.binaryData);

		return rc;
	}

}
