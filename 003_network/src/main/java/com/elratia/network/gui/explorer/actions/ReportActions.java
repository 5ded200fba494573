/*
 * Supplies the explorer action that asks the NETExplorerFrame to set up a report, guarded by the
 * "REPPROP" security object.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.images.NETImages;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportActions {
   private static Logger logger = LogManager.getLogger(ReportActions.class);

   public HSAction getSetupAction() {
      String myID = "setupreport";

      // The source frame is cast without a check, so this action works only from a
      // NETExplorerFrame; any other frame throws ClassCastException.
      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {
            ((NETExplorerFrame) apo.getSourceFrame()).setupReport();
         }
      };

      NETActionList.standardActionSetup(action, myID, true, true, true);
      action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/print_16.png"));
      // Setting up a report does not require a server connection.
      action.setServerConnectionRequired(false);
      action.setSecurityObject("REPPROP");
      return action;
   }
}
