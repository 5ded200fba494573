/*
 * Response the host returns, with the original command attached, when a
 * StatusAcknowledgementCommand arrives.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class StatusAcknowledgementResponse extends CommandResponse
{
}
