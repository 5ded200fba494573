package com.elratia.common.core.schedule;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Resolves reserved command variables of the schedule product, registered as
 * "COMMON.ReservedCommandVariableAM".
 */
public interface ReservedCommandVariableAM extends IAbstractManager {
}
