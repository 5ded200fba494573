/*
 * Defines a command that carries a status key and a byte array; both start as null and are only
 * read and written through plain accessors.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class StatusReplyErrorCommand extends Command {

    private String statusKey = null;
    private byte[] binaryData = null;

    public byte[] getBinaryData() {
        return binaryData;
    }

    public String getStatusKey() {
        return statusKey;
    }

    /**
     * The array is kept as passed, not copied, so later changes by the caller also show through
     * getBinaryData.
     */
    public void setBinaryData(byte[] binaryData) {
        this.binaryData = binaryData;
    }

    public void setStatusKey(String statusKey) {
        this.statusKey = statusKey;
    }

}
