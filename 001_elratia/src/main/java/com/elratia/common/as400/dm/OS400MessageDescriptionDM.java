package com.elratia.common.as400.dm;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Contract of the OS400MessageDescriptionDM manager; the jt400-backed implementation is registered by the loaders.
 */
public interface OS400MessageDescriptionDM extends IAbstractManager {
}
