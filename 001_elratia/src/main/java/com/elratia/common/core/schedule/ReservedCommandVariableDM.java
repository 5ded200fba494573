package com.elratia.common.core.schedule;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Lists the reserved command variables of the schedule product, registered as
 * "COMMON.ReservedCommandVariableDM".
 */
public interface ReservedCommandVariableDM extends IAbstractManager {
}
