/*
 * Response type with no fields of its own; all behaviour comes from its superclass.
 */
package com.elratia.network.peer.command;

import com.elratia.common.tl.processor.CommandResponse;

public class RequestPermissionsResponse extends CommandResponse {
}
