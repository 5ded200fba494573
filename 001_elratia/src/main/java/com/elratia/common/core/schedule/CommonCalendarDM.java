package com.elratia.common.core.schedule;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Lists the calendars of the schedule product, registered as "COMMON.CommonCalendarDM".
 */
public interface CommonCalendarDM extends IAbstractManager {
}
