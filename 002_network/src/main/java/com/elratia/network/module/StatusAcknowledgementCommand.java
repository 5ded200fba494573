/*
 * Command a node sends to acknowledge or reply to a status. StatusAcknowledgementProcessor passes
 * the status key and binary data together to find the status ID, then applies the reply under the
 * acknowledger's name.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class StatusAcknowledgementCommand extends Command
{
	private static final long serialVersionUID = 8875763740128116879L;
	private String acknowledgedBy;
    private String reply;

    private String statusKey;
    /**
     * The array reference is stored and returned as given, with no copy.
     */
    private byte[] binaryData;

    public String getAcknowledgedBy() {
		return acknowledgedBy;
	}

	public byte[] getBinaryData() {
		return binaryData;
	}

	public String getReply() {
		return reply;
	}

	public String getStatusKey() {
		return statusKey;
	}

	public void setAcknowledgedBy(String acknowledgedBy) {
		this.acknowledgedBy = acknowledgedBy;
	}

	public void setBinaryData(byte[] binaryData) {
		this.binaryData = binaryData;
	}
	
	public void setReply(String reply) {
		this.reply = reply;
	}
	
	public void setStatusKey(String statusKey) {
		this.statusKey = statusKey;
	}
}
