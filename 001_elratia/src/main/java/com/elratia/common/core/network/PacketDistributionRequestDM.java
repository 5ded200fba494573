package com.elratia.common.core.network;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Data manager for packet distribution requests, registered as
 * "NETWORK.PacketDistributionRequestManagerDM".
 */
public interface PacketDistributionRequestDM extends IAbstractManager {
}
