/*
 * Carries the text reason a Host gives for rejecting a Node's connection, logged by its processor.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class ConnectionRejectedCommand extends Command {

    String reason;

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

}
