/*
 * Builds the explorer actions for a product instance node: a properties dialog, an update and a
 * conversion launched through a product maintenance executable, a status center view and a
 * dashboard detail view. Each getter wraps its work in an anonymous ExplorerAction, runs the
 * shared NETActionList setup and then sets the icon, security object and connection flag. At run
 * time every action reads the selected proxy, the routing ID and the source frame from the
 * ActionParamObject it is given. The update and convert actions follow the same path: read the
 * configured file name, resolve the product library, ask the maintenance-file manager for a file
 * and launch the executable only for a newer modification level of the same version.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.util.ExecutablePathUtil;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMaintenanceFile;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMaintenanceFileAM;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.dashboards.DashboardViewerDetailsDialog;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.explorer.properties.ProductInstancePropertiesPanel;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.statuscenter.NETStatusCenter;
import com.elratia.network.module.dm.ProductMaintenanceFileAMImpl;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductActions {
   /**
    * Used only by the update action, to record a failed install at debug level.
    */
   private static Logger logger = LogManager.getLogger(ProductActions.class);

   /**
    * Supplies the dialog messages, the node suffix text and the filter names used by these
    * actions.
    */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductActions.class.getName());

   /**
    * The dialog opens read-only unless the security helper grants a change on "PRDPROP" for the
    * user of the selected node.
    */
   public HSAction getPropertiesAction() {
      String myID = "properties";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {
            // If true, properties will open in read-only mode.
            boolean readOnly = true;

            // Stays null when the source frame is not a NETExplorerFrame, and is then passed to
            // isUserChange as null.
            String userName = null;
            if (apo.getSourceFrame() instanceof NETExplorerFrame) {
               userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
            }
            GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
            // This is the only place readOnly becomes false, so every other outcome keeps the
            // dialog read-only.
            if (helper.isUserChange(apo.getRoutingID(), userName, "PRDPROP")) {
               readOnly = false;
            }
            // A non-null result refreshes the window; a null result leaves the view as it was.
            Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(),
                  new ProductInstancePropertiesPanel(apo.getRoutingID()), apo.getProxy(), readOnly);
            if (returnedObject != null) {
               apo.refreshWindow();
            }
         }
      };

      NETActionList.propertiesActionSetup(action, myID, true, true, true);
      action.setSecurityObject("PRDPROP");
      return action;
   }
   
   /**
    * Offers a newer maintenance file for the selected product and hands it to the product
    * maintenance executable.
    */
   public HSAction getUpdateAction() {
      String myID = "update";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {

            IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

            // With no configured file name the action ends without any message.
            String filePath = configManager.getProperty("EXPLORER.UPDATE_FILENAME");
            if (filePath == null) {
               return;
            }

            ProductInstance proxy = (ProductInstance) apo.getProxy();
            String defaultProductLibrary = null;
            // Any failure in the defaults lookup ends the action quietly, including a null result
            // from getByName, because the getLocation call on it throws inside this try.
            try {
               defaultProductLibrary = NetworkMRHelper.getProductDefaultsDM(apo.getRoutingID()).getByName(
                     proxy.getName()).getLocation();
            } catch (Exception ex) {
               return;
            }

            try {

               // A new manager is created on each run, so no state carries over between
               // invocations.
               ProductMaintenanceFileAM pmFileAM = new ProductMaintenanceFileAMImpl();

               // A null result means no update file was found for this library, and the action
               // ends.
               ProductMaintenanceFile hsFile = pmFileAM.getUpdateFileForProduct(filePath, defaultProductLibrary);

               if (hsFile == null) {
                  return;
               }
               // Only a file of the same version with a higher modification level is launched. For
               // example, a file at level 3 against an installed level 2 starts the executable,
               // while level 2 against level 2, or any other version, does nothing.
               if (hsFile.getVersion() == proxy.getVersion()) {
                  if (hsFile.getModificationLevel() > proxy.getModificationLevel()) {
                     // The executable path is checked on disk first, so a missing install shows
                     // the install_pmwiz error instead of failing in exec.
                     File pmwiz = new File(ExecutablePathUtil.getPath("PRODUCT_MAINTENANCE"));
                     if (pmwiz.exists()) {
                        // The command is one string: the executable path, a space, then the
                        // qualified file name in double quotes.
                        String cmd = ExecutablePathUtil.getPath("PRODUCT_MAINTENANCE") + " \""
                              + hsFile.getQualifiedFileName() + "\"";
                        // The started process is not waited on and its result is ignored.
                        Runtime.getRuntime().exec(cmd);
                     } else {
                        JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getMsg("install_pmwiz"), rbh
                              .getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
                     }
                  }
               }
            } catch (Exception ex) {
               // Any failure from the lookup through the launch is logged and also shown to the
               // user in a throwable dialog.
               logger.debug("Unable to install product update", ex);
               ThrowableDialog.showThrowable(apo.getSourceFrame(), rbh.getMsg("install_product_maint_file_error"), ex);
               return;
            }

         }
      };

      // The action is usable without a server connection, but it still needs the "PRDPROP"
      // security object and the authority value set below.
      NETActionList.standardActionSetup(action, myID, true, true, true);

      action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/update-product.png"));
      action.setServerConnectionRequired(false);
      action.setSecurityObject("PRDPROP");
      action.setRequiredAuthority(-97);

      return action;
   }

   /**
    * Mirrors the update action but asks for a conversion file instead and skips the check that the
    * executable exists.
    */
   public HSAction getConvertAction() {
      String myID = "convert";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {

            IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

            String filePath = configManager.getProperty("EXPLORER.UPDATE_FILENAME");
            if (filePath == null) {
               return;
            }

            ProductInstance proxy = (ProductInstance) apo.getProxy();
            String defaultProductLibrary = null;
            try {
               defaultProductLibrary = NetworkMRHelper.getProductDefaultsDM(apo.getRoutingID()).getByName(
                     proxy.getName()).getLocation();
            } catch (Exception ex) {
               return;
            }

            try {

               ProductMaintenanceFileAM pmFileAM = new ProductMaintenanceFileAMImpl();

               // A null result means no conversion file applies, and the action ends.
               ProductMaintenanceFile hsFile = pmFileAM.getConversionFileForProduct(filePath, defaultProductLibrary);

               if (hsFile == null) {
                  return;
               }
               // The version and modification-level rule is the same as in the update action.
               if (hsFile.getVersion() == proxy.getVersion()) {
                  if (hsFile.getModificationLevel() > proxy.getModificationLevel()) {
                     // Passing an array to exec makes each element a single argument, so the file
                     // name needs no quotes.
                     String[] cmd = { ExecutablePathUtil.getPath("PRODUCT_MAINTENANCE"),
                           hsFile.getQualifiedFileName() };
                     Runtime.getRuntime().exec(cmd);
                  }
               }
            } catch (Exception ex) {
               // Any failure here ends the action with no message and no log entry.
               return;
            }

         }
      };

      NETActionList.standardActionSetup(action, myID, true, true, true);

      action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/convert-product.png"));
      action.setServerConnectionRequired(false);
      action.setSecurityObject("PRDPROP");
      action.setRequiredAuthority(-97);
      return action;
   }

   /**
    * Opens the status center for one host, filtered to this product's instance ID.
    */
   public HSAction getViewStatusesAction() {
      String myID = "viewstatuses";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {

            ConnectionInfo connectionInfo = null;
            DataFilter df = new DataFilter();
            SimplePeer guiPeer = null;
            // Stays empty unless the refresh node's user object is an ExplorerNode; in that case
            // the "on_node" text and the node name are appended to the filter name.
            String showNodeName = "";

            // Outside a NETExplorerFrame the connection info and the peer stay null and are passed
            // on to the status center as null.
            if (apo.getSourceFrame() instanceof NETExplorerFrame) {
               NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
               connectionInfo = exFrame.getConnectionInfoForSelectedHost();
               guiPeer = exFrame.getGuiPeer();

               ExplorerNode exNode = exFrame.getSelectedExplorerNode();
               Object obj = exNode.getRefreshNode().getUserObject();
               if (obj instanceof ExplorerNode) {
                  showNodeName = rbh.getText("on_node") + ((ExplorerNode) obj).getName();
               }
            }

            // The criterion compares the getNodeProductProductIID field with the instance ID
            // converted to a String.
            df.addCriteria(new FilterCriteria("getNodeProductProductIID", String.valueOf(apo.getProxy().getProductIID()
                  .getID()), 0));
            // For a product named ABC on node N1, the filter name is built from ABC, the "on_node"
            // text and N1.
            df.setDataFilterName(rbh.getStdMsg("limit_to", "Product", apo.getProxy().getName() + showNodeName));

            NETStatusCenter.launchForSingleHost(guiPeer, connectionInfo, df);
         }
      };

      NETActionList.standardActionSetup(action, myID, true, true, true);

      action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
      action.setServerConnectionRequired(false);

      return action;
   }

   /**
    * Opens the dashboard detail dialog, limited to metrics whose source is this product instance.
    */
   public HSAction getViewDashboardDetailAction() {
      String myID = "viewproductmetrics";
      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {

            ConnectionInfo hostConInfo = null;
            DataFilter df = new DataFilter();
            SimplePeer guiPeer = null;
            String showNodeName = "";
            String nodeName = "";
            String productName = "";
            NetworkServerConnection nsc = null;

            // The proxy must be a ProductInstance; any other type throws ClassCastException here.
            ProductInstance pi = (ProductInstance) apo.getProxy();

            // Defaults to the source frame. The reassignment below points it at the same object,
            // only typed as the explorer frame.
            HSJFrame frame = apo.getSourceFrame();

            if (apo.getSourceFrame() instanceof NETExplorerFrame) {
               NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
               frame = exFrame;
               nsc = exFrame.getServerConnectionInfo();
               hostConInfo = exFrame.getConnectionInfoForSelectedHost();
               guiPeer = exFrame.getGuiPeer();

               ExplorerNode exNode = exFrame.getSelectedExplorerNode();
               Object obj = exNode.getRefreshNode().getUserObject();
               if (obj instanceof ExplorerNode) {
                  nodeName = ((ExplorerNode) obj).getName();
                  showNodeName = rbh.getText("on_node") + nodeName;
               }
            }

            // Unlike the status action, this one filters on getSourceProductIID and uses the
            // integer form of the instance ID.
            df.addCriteria(new FilterCriteria("getSourceProductIID", String.valueOf(pi.getProductIIDInt()), 0));
            // The product code, not the name, labels the filter and is passed on to the dialog.
            productName = pi.getProductCode();

            df.setDataFilterName(rbh.getStdMsg("limit_to", "Product", productName + showNodeName));

            // The node name is empty when no ExplorerNode was found above.
            DashboardViewerDetailsDialog.launchWithDataFilter(frame, guiPeer, hostConInfo, df, productName, nsc,
                  nodeName);
         }
      };
      NETActionList.standardActionSetup(action, myID, true, true, true);
      action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/network-16-dashboard.png"));
      // Access to this action is tied to the "METRICS" security object.
      action.setSecurityObject("METRICS");
      action.setServerConnectionRequired(false);

      return action;
   }

}
