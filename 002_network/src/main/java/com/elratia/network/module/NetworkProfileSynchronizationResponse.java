package com.elratia.network.module;

import com.elratia.common.tl.processor.CommandResponse;

/**
 * A response type for synchronizing Network Profiles between Network Nodes and Host(s).
 */

public class NetworkProfileSynchronizationResponse extends CommandResponse {
}
