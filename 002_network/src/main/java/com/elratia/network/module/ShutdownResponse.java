/*
 * Empty response type paired with ShutdownCommand; ShutdownProcessor ignores it.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

public class ShutdownResponse extends CommandResponse {
}
