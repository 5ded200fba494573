/*
 * Reuses the inherited report setup action but clears its security object before returning it.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.ExplorerAction;

public class ConsolidatedReportActions extends ReportActions 
{
    @Override
	public HSAction getSetupAction() 
    {
    	// The cast assumes the parent returns an ExplorerAction.
    	ExplorerAction myAction = (ExplorerAction)super.getSetupAction();
    	myAction.setSecurityObject(null);
    	return myAction;
    }
}
