/*
 * Describes an alert recipient by its name, whether its protocol is e-mail, and whether it
 * supports two-way replies and attachments. Only the one-argument constructor checks and
 * normalizes the name.
 */
package com.elratia.common.core.alert;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ValidationHelper;

public class RecipientInfo extends CommonVersionedObject {
	/**
	 * Values for the protocol field; a new object starts as PROTOCOL_NON_EMAIL.
	 */
	public static final int PROTOCOL_EMAIL		= 1;
	public static final int PROTOCOL_NON_EMAIL	= 0;	
	
	private String name = null;
	private boolean supportsTwoWay = false;
	private int protocol = PROTOCOL_NON_EMAIL;
	private boolean supportsAttachments = false;

	public RecipientInfo() {
		super();
	}

	/**
	 *  The name parameter is trimmed of trailing blanks and converted to upper case.
	 * @param name				the recipient name; must not be null or blank
	 */
	public RecipientInfo(String name) {
		super();
        ValidationHelper.checkForNullAndBlank("Recipient Name", name);
		// Example: a name of ops team followed by trailing blanks is stored as OPS TEAM.
		this.name = Convert.trimR(name).toUpperCase();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The name is stored without trimming, upper-casing or checks, so names set here may
		// differ in form from those built by the constructor.
		this.name = name;
	}

	public boolean isSupportsTwoWay() {
		return supportsTwoWay;
	}

	public void setSupportsTwoWay(boolean supportsTwoWay) {
		this.supportsTwoWay = supportsTwoWay;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public boolean isSupportsAttachments() {
		return supportsAttachments;
	}

	public void setSupportsAttachments(boolean supportsAttachments) {
		this.supportsAttachments = supportsAttachments;
	}

}
