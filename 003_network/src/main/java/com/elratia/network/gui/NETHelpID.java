/*
 * Names one help map ID and resolves its help settings through NETHelpManager's shared main
 * HelpInfo.
 */
package com.elratia.network.gui;

import com.elratia.common.client.components.AbstractHelpMapID;
import com.elratia.common.core.util.HelpInfo;

public class NETHelpID extends AbstractHelpMapID
{

	public NETHelpID(String mapID)
	{
		super(mapID);
	}

	public HelpInfo getHelpInfo()
	{
		return NETHelpManager.getHelpInfo();
	}
}
