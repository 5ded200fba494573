/*
 * Builds the host setup actions for the explorer: a product license manager, an identity map
 * dialog, the security center and network profile properties. The security and profile actions
 * share one rule: they open read-only unless GuiSecurityHelper grants a change on their security
 * object for the user of the selected node. The identity map action first lists the systems
 * through the host info manager found for the routing ID, then opens its dialog with whatever that
 * lookup returned.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.network.IdentityMapPropertiesDialog;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.properties.NetworkProfilesPropertiesDialog;
import com.elratia.network.gui.explorer.security.SecurityCenter;
import com.elratia.network.gui.images.NETImages;

import java.awt.event.ActionEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemSetupActions {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SystemSetupActions.class.getName());
   private static Logger logger = LogManager.getLogger(SystemSetupActions.class);

   /**
    * The source frame is cast without a check, so the frame must be a NETExplorerFrame.
    */
   public HSAction getProductLicenseManagerAction() {
      String myID = "host_prd_licmgr";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {
            ((NETExplorerFrame) apo.getSourceFrame()).showHostLicenseManager();
         }
      };
      NETActionList.standardActionSetup(action, myID, true, true, true);
      action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/node-prod-lic.png"));
      action.setServerConnectionRequired(false);
      return action;
   }

   /**
    * Opens the identity map dialog with the list of known systems for the routing ID.
    */
   public HSAction getIdentityMapProperitesAction() {
      String myID = "identitymap";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {

            SystemProxy[] systemProxys = null;

            // The value passed to the dialog as systemName is the selected node's user name from
            // the frame.
            String systemName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();

            try {

               // The manager is found by the routing ID and a name prefix. A null result is turned
               // into an exception so that it reaches the same error handling as a failed listing.
               INetworkHostInfoManager him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(apo
                     .getRoutingID(), "COMMON.NetworkHostInfoManager");

               if (him == null) {
                  throw new IllegalArgumentException(rbh.getText("could_not_get_the_host_information"));
               }

               systemProxys = him.listSystems();

            } catch (Exception ex) {
               // The failure is logged and shown, but the action goes on.
               logger.error("Unable to look up nodes.", ex);
               ThrowableDialog.showThrowable(apo.getSourceFrame(), rbh.getStdMsg("error_noun"), rbh
                     .getMsg("host_lookup_error"), ex);
            }

            // The dialog opens in both cases; after a failed lookup systemProxys is still null.
            IdentityMapPropertiesDialog dialog = new IdentityMapPropertiesDialog(apo.getSourceFrame(), systemName, apo
                  .getRoutingID(), systemProxys);
            dialog.showCentered();

         }
      };
      NETActionList.propertiesActionSetup(action, myID, true, true, true);
      return action;
   }

   /**
    * Opens the security center, editable only when a change on "SECPROP" is granted.
    */
   public HSAction getSecurityPropertiesAction() {
      String myID = "security";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {
            // If true, properties will open in read-only mode.
            boolean readOnly = true;

            String userName = null;
            if (apo.getSourceFrame() instanceof NETExplorerFrame) {
               userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
            }
            GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
            if (helper.isUserChange(apo.getRoutingID(), userName,
                  "SECPROP")) {
               readOnly = false;
            }
            // The routing ID is cast to ProductIID, so the action expects that type from the
            // ActionParamObject.
            SecurityCenter.launchDialog(apo.getSourceFrame(), (ProductIID) apo.getRoutingID(), readOnly);
         }
      };
      NETActionList.propertiesActionSetup(action, myID, true, true, true);
      action.setSecurityObject("SECPROP");
      return action;
   }

   /**
    * Opens the network profile properties, editable only when a change on "PRFPROP" is granted.
    */
   public HSAction getNetworkProfilesPropertiesAction() {
      String myID = "networkprofiles";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {
            // If true, properties will open in read-only mode.
            boolean readOnly = true;

            String userName = null;
            if (apo.getSourceFrame() instanceof NETExplorerFrame) {
               userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
            }
            GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
            if (helper.isUserChange(apo.getRoutingID(), userName, "PRFPROP")) {
               readOnly = false;
            }
            // The same readOnly value goes to both the panel and the dialog. The dialog is given a
            // new, empty Proxy, and its result is ignored, so no refresh follows.
            PropertiesDialog.loadShowAndSave(apo.getSourceFrame(), new NetworkProfilesPropertiesDialog(apo
                  .getRoutingID(), readOnly), new Proxy(), readOnly);
         }
      };
      NETActionList.propertiesActionSetup(action, myID, true, true, true);
      action.setSecurityObject("PRFPROP");
      return action;
   }

}
