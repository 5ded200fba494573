package com.elratia.common.client.components;

import com.elratia.common.core.util.HelpInfo;

/**
 * A help topic: the map ID within a help set, and the help set it belongs to.
 */
public interface HelpMapID
{
	/**
	 * The map ID is looked up within the help set from getHelpInfo.
	 */
	public String getMapID();

	public HelpInfo getHelpInfo();
}
