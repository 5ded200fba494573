package com.elratia.common.tl.network;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.LegacyDQEntry;
import com.elratia.common.tl.processor.Command;

/**
 * Turns the entries a product writes to its legacy data queue into commands, statuses and replies.
 * Each product registers one under its own name (NETWORK_DQParser, CONSOLE_DQParser, ...).
 */
public interface ILegacyDQParser extends IAbstractManager
{
	void setLibraryName(String libname);

	/**
	 * Parsing failures of the entry are reported as BadDataException.
	 */
	Command getCommand(LegacyDQEntry dqe) throws BadDataException;

	boolean isStatusReplyRequired(LegacyDQEntry dqEntry);

	String getStatusKey(LegacyDQEntry dqe);

	/**
	 * isHost tells the parser whether it runs on a Host, and the requests it returns may differ
	 * for each case.
	 */
	DataReplicationRequest[] getDataReplicationRequests(LegacyDQEntry dqe, boolean isHost) throws BadDataException;

	String getReplyValue(LegacyDQEntry dqe) throws BadDataException;
}
