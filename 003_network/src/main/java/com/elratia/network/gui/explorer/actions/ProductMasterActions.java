/*
 * Provides the explorer actions for a product master node: a properties dialog and an explore
 * action that starts the product's own executable. The properties action opens a read-only dialog
 * unless the security helper grants a change on "PRDMSTPROP". The explore action accepts only two
 * product names, resolves the executable from the product name and version, and passes connection
 * arguments taken from the selected host when the source frame is an explorer frame.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.ExecutablePathUtil;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductMasterProxy;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.properties.ProductMasterPropertiesPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductMasterActions {
   /**
    * Records IO failures from the launch and a missing connection info in the explore action.
    */
   private static Logger logger = LogManager.getLogger(ProductMasterActions.class);

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductMasterActions.class.getName());

   public HSAction getPropertiesAction() {
      String myID = "properties";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {
            // If true, properties will open in read-only mode.
            boolean readOnly = true;

            String userName = null;
            if (apo.getSourceFrame() instanceof NETExplorerFrame) {
               userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
            }
            GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
            // Only a granted change makes the master properties editable.
            if (helper.isUserChange(apo.getRoutingID(), userName, "PRDMSTPROP")) {
               readOnly = false;
            }
            Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(),
                  new ProductMasterPropertiesPanel(apo.getRoutingID()), apo.getProxy(), readOnly);
            // The window is refreshed only when the dialog returns a non-null object.
            if (returnedObject != null) {
               apo.refreshWindow();
            }
         }
      };

      NETActionList.propertiesActionSetup(action, myID, true, true, true);
      action.setSecurityObject("PRDMSTPROP");
      return action;
   }

   /**
    * Starts the product executable against the selected host's connection.
    */
   public HSAction getExploreAction() {
      String myID = "explore";

      ExplorerAction action = new ExplorerAction() {
         public void runAction(ActionEvent e, ActionParamObject apo) {

            ProductMasterProxy proxy = (ProductMasterProxy) apo.getProxy();
            // Only ROBOT and CONSOLE go on to launch. ROBOTSAV gets the no-product-master message
            // with its description, and every other name gets the not-available message with its
            // name.
            if ((proxy.getName().equals("ROBOT") == false) && (proxy.getName().equals("CONSOLE") == false)) {
               String message = "";
               if (proxy.getName().equals("ROBOTSAV"))
                  message = rbh.getMsg("no_product_master_available", proxy.getDescription());
               else
                  message = rbh.getMsg("executable_not_available", proxy.getName());

               JOptionPane.showMessageDialog(apo.getSourceFrame(), message, rbh.getText("option_not_available"),
                     JOptionPane.INFORMATION_MESSAGE);
               return;
            }

            try {
               // The path comes from the product name and version. A null path or a missing file
               // both show the same not-installed message.
               String path = ExecutablePathUtil.getProductPath(proxy.getName(), proxy.getVersion());
               if (path == null) {
                  JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getMsg("executable_not_installed", proxy
                        .getName()), rbh.getText("option_not_installed"), JOptionPane.INFORMATION_MESSAGE);

               } else {
                  File file = new File(path);
                  if (file.exists() == false) {
                     JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getMsg("executable_not_installed", proxy
                           .getName()), rbh.getText("option_not_installed"), JOptionPane.INFORMATION_MESSAGE);
                  } else {
                     // The executable path is the first element, and each connection value that
                     // follows becomes a separate argument.
                     java.util.List<String> params = new java.util.ArrayList<String>();
                     params.add(path);

                     if (apo.getSourceFrame() instanceof NETExplorerFrame) {
                        NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
                        ConnectionInfo connectionInfo = exFrame.getConnectionInfoForSelectedHost();

                        // The system, user, password, the fixed "-c=TL" value and the port are
                        // added only when the frame returns connection info.
                        if (connectionInfo != null) {
                           params.add("-s=" + connectionInfo.getSystemName());
                           params.add("-u=" + connectionInfo.getUserName());
                           params.add("-w=" + connectionInfo.getPassword());
                           params.add("-c=TL");
                           params.add("-p=" + Integer.toString(connectionInfo.getPort()));
                        } else {
                           // After this error dialog, the executable is still started, with only
                           // its path as an argument.
                           logger.error("Unable to retrieve connection info.");
                           JOptionPane.showMessageDialog(exFrame, rbh.getMsg("connection_info_error"), "Error",
                                 JOptionPane.ERROR_MESSAGE);

                        }
                     }
                     // The process is started and not waited on. Outside a NETExplorerFrame it
                     // gets no connection arguments.
                     Runtime.getRuntime().exec(params.toArray(new String[0]));
                  }
               }
            } catch (IOException ex) {
               // Only IOException is caught here and is only logged; nothing is shown to the user.
               ProductMasterActions.logger.error("IOException ", ex);
            }

         }
      };

      NETActionList.standardActionSetup(action, myID, true, true, true);

      action.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));
      action.setServerConnectionRequired(false);

      return action;
   }
}
