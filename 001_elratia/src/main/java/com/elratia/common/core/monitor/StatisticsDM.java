package com.elratia.common.core.monitor;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.network.LegacyDQEntry;

/**
 * Stores the statistics records that the monitor sends through the legacy data queue;
 * registered as "MONITOR.StatisticsDM".
 */
public interface StatisticsDM extends IAbstractManager {

	/**
	 * Stores one statistics record, as read from the data queue entry.
	 */
	public void process(String recordData) throws Exception;

	/**
	 * Passes a monitor threshold message to the PC graphing; the severity is IN, WR or AT.
	 */
	public void processPCGraph(LegacyDQEntry entry, String severity, String message, String messageID) throws Exception;
}
