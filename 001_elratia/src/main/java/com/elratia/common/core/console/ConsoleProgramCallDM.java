package com.elratia.common.core.console;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Program calls of the console product, registered as "COMMON.ConsoleProgramCall".
 */
public interface ConsoleProgramCallDM extends IAbstractManager {
}
