package com.elratia.common.client.components;

import com.elratia.common.core.util.HelpInfo;

/**
 * A dialog that names its help set and its help topic.
 */
public interface IdentifiedDialog
{
	public HelpInfo getHelpInfo();

	/**
	 * The topic within the help set returned by getHelpInfo.
	 */
	public HelpMapID getHelpID();
}
