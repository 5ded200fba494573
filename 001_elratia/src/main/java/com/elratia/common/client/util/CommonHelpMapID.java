package com.elratia.common.client.util;

import com.elratia.common.client.components.AbstractHelpMapID;
import com.elratia.common.core.util.HelpInfo;

/**
 * Help map id whose help always resolves to the shared main help file of CommonHelpManager.
 */
public class CommonHelpMapID extends AbstractHelpMapID {

	/**
	 * Constructor for this class.
	 * 
	 * @param mapID The String for the map ID which corresponds to the specified value in the javahelp help set file.
	 */
	public CommonHelpMapID(String mapID) {
		super(mapID);
	}

	/**
	 * Returns the HelpInfo object associated with this map ID. This tells the help system where the help file is
	 * located.
	 * 
	 * @return The HelpInfo object for this map ID.
	 */
	@Override
	public HelpInfo getHelpInfo() {
		// Every instance returns the same cached HelpInfo, whatever its map id.
		return CommonHelpManager.getHelpInfo(CommonHelpManager.MAIN_HELP_FILE);
	}

}
