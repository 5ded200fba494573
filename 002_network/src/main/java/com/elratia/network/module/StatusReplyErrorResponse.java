/*
 * Empty command response sent back to acknowledge a received status reply error.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class StatusReplyErrorResponse extends CommandResponse {

	public StatusReplyErrorResponse() {
		super();
	}
}
