/*
 * Builds the explorer window's commands as HSAction objects, one factory method per command. Each
 * method wraps the command's work in an anonymous ExplorerAction whose runAction reads the
 * ActionParamObject, usually casting its source frame to NETExplorerFrame to reach connection info
 * or frame operations, and then opens a dialog, viewer or window. The new action is then passed to
 * NETActionList.standardActionSetup with its ID, after which the method sets the icon, the
 * server-connection flag and, for some commands, a mnemonic, an accelerator or a disabled start
 * state. The only shared state is the static logger and the resource bundle handler that supplies
 * texts, mnemonics and accelerator strings.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.AboutDialog;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.AboutInfo;
import com.elratia.common.client.util.AboutInfoList;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ProductAttributes;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.dashboards.DashboardViewer;
import com.elratia.network.gui.explorer.GuiPreferencesDialog;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.explorer.properties.download.DownloadGuide;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.mapcenter.MapCenterMainFrame;
import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;
import com.elratia.network.gui.statuscenter.NETStatusCenter;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The factory methods keep no per-instance state, so each call returns a fresh action and the
 * methods can be called in any order.
 */
public class ExplorerActions {

    /**
     * Used only by the dashboard action, which logs a debug line when the user's metrics rights
     * deny access.
     */
    private static Logger logger = LogManager.getLogger(NodeActions.class);
    /**
     * Bundle keyed by this class's name; every mnemonic, accelerator string and dialog message in
     * this class is looked up here.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ExplorerActions.class.getName());

    /**
     * Delegates to the frame's actionRefreshTree, passing the original event, and marks the action
     * as not requiring a server connection.
     */
    public HSAction getRefreshTreeAction() {
        String myID = "refresh_tree";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                ((NETExplorerFrame) apo.getSourceFrame()).actionRefreshTree(e);
            }
        };

        NETActionList.standardActionSetup(action, myID, true, false, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/refresh_16.png"));
        action.setServerConnectionRequired(false);
        action.setMnemonicKey(rbh.getStdChar("refresh_verb_mnemonic"));
        // The accelerator text from the bundle is parsed by KeyStroke.getKeyStroke(String), which
        // returns null for text it cannot parse, leaving the action with no accelerator in that
        // case.
        action.putValue("AcceleratorKey", KeyStroke.getKeyStroke(rbh.getStdMsg("menu_refresh_accel")));
        return action;
    }

    /**
     * Closes the explorer frame that fired the action through its closeFrame method.
     */
    public HSAction getExitAction() {
        String myID = "exit";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                ((NETExplorerFrame) apo.getSourceFrame()).closeFrame();
            }
        };

        NETActionList.standardActionSetup(action, myID, true, false, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/empty_action_16.gif"));
        action.setServerConnectionRequired(false);
        action.setMnemonicKey(rbh.getStdChar("exit_verb_mnemonic"));
        return action;
    }

    /**
     * Opens GuiPreferencesDialog over the source frame; unlike the other frame-based commands, it
     * passes the frame without casting it to NETExplorerFrame.
     */
    public HSAction getGUIPreferencesAction() {
        final String myID = "preferences";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                GuiPreferencesDialog.show(apo.getSourceFrame(), 0);
            }
        };

        NETActionList.standardActionSetup(action, "preferences", true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/setup_16.png"));
        action.setServerConnectionRequired(false);
        return action;
    }

    /**
     * Shows help for the source explorer frame through NETHelpManager.
     */
    public HSAction getHelpAction() {
        String myID = "help";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
                NETHelpManager.showHelp(exFrame, 0);
            }
        };

        NETActionList.standardActionSetup(action, myID, true, false, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/contents_16.png"));
        action.setServerConnectionRequired(false);
        action.setMnemonicKey(rbh.getStdChar("contents_mnemonic"));
        return action;
    }

    /**
     * Builds the About dialog content on each invocation, so values such as the GUI release level
     * are read when the dialog opens.
     */
    public HSAction getAboutAction() {
        String myID = "about";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
                AboutInfoList list = new AboutInfoList();
                ProductAttributes prdAttr = new ProductAttributes();

                // The list order sets the row order in the dialog: the four product attributes,
                // then the GUI release level, then the virtual machine properties.
                list.add(prdAttr.getAboutInfo(ProductAttributes.COPYRIGHT));
                list.add(prdAttr.getAboutInfo(ProductAttributes.PHONE));
                list.add(prdAttr.getAboutInfo(ProductAttributes.FAX));
                list.add(prdAttr.getAboutInfo(ProductAttributes.WEBSITE));
                // The label comes from the bundle and the value from the explorer frame that fired
                // the action.
                list.add(new AboutInfo(rbh.getStdMsg("gui_relmod_level"), exFrame.getGuiRelMod()));
                list.addVirtualMachineProperties();

                // The source frame is passed as the dialog's owner, and showCentered then displays
                // the dialog.
                AboutDialog about = new AboutDialog(rbh.getStdMsg("robot_network"), "com/elratia/network/gui/images/network_ss.png", list,
                        apo.getSourceFrame());
                about.showCentered();
            }
        };

        NETActionList.standardActionSetup(action, myID, true, false, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/about_16.png"));
        action.setServerConnectionRequired(false);
        action.setMnemonicKey(rbh.getStdChar("about_mnemonic"));
        return action;
    }

    /**
     * Opens the license manager of the explorer frame that fired the action.
     */
    public HSAction getLicenseKeyManagementAction() {
        final String myID = "licenseKeyManagement";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
                exFrame.showLicenseManager();
            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/node-prod-lic.png"));
        action.setServerConnectionRequired(false);
        // The action starts disabled; nothing in this method enables it, so it stays inactive
        // until other code calls setEnabled(true).
        action.setEnabled(false);
        return action;
    }

    /**
     * Guards the download guide with a connected-host count taken from the frame's server
     * connection info.
     */
    public HSAction getProductUpdatesAction() {
        final String myID = "productUpdates";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                // A count below 1 only shows a warning. For example, with 0 hosts the user sees
                // the no_hosts message, while with 1 or more the guide opens.
                if (((NETExplorerFrame) apo.getSourceFrame()).getServerConnectionInfo().getNumberConnectedHosts() < 1) {
                    JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getStdMsg("no_hosts"), rbh.getStdMsg("warning"),
                            JOptionPane.WARNING_MESSAGE);
                } else {

                    // The guide receives the routing ID from the action parameters and the same
                    // connection info object that was checked above.
                    DownloadGuide.showDownloadGuide(apo.getSourceFrame(), apo.getRoutingID(),
                            ((NETExplorerFrame) apo.getSourceFrame()).getServerConnectionInfo());
                }
            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/mtn-prod-upd-set3.png"));
        // The action is not flagged as needing a server connection because runAction itself checks
        // for connected hosts when it runs.
        action.setServerConnectionRequired(false);
        return action;
    }

    /**
     * Starts the status center through a static launcher and reads nothing from the action
     * parameters.
     */
    public HSAction getStatusCenterAction() {
        String myID = "viewStatusCenter";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                NETStatusCenter.launchStatusCenter();
            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
        action.setServerConnectionRequired(false);
        // Like the license action, this one is created disabled.
        action.setEnabled(false);
        return action;
    }

    /**
     * Opens the map center with the frame's XML file path and server connection info, both read
     * from the source frame at run time.
     */
    public HSAction getMapCenterAction() {
        String myID = "viewMapCenter";
        ExplorerAction action = new ExplorerAction() {
            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {

                MapCenterMainFrame.launchMapCenter(((NETExplorerFrame) apo.getSourceFrame()).getXMLFilePath(),
                        ((NETExplorerFrame) apo.getSourceFrame()).getServerConnectionInfo());
            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/window_earth.png"));
        action.setServerConnectionRequired(false);
        return action;
    }

    /**
     * Acts only when the selected location object is a ConnectionInfo; for any other selection
     * runAction does nothing.
     */
    public HSAction getDashboardAction() {
        String myID = "viewDashboards";
        ExplorerAction action = new ExplorerAction() {
            private static final long serialVersionUID = 3333208362428178503L;

            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {

                if (apo.getLocationObject() instanceof ConnectionInfo) {
                    ConnectionInfo ci = null;
                    SimplePeer guiPeer = null;
                    ci = (ConnectionInfo) apo.getLocationObject();
                    // Looks up the current user's rights for the METRICS category on this routing
                    // ID, using the user name taken from the selected connection.
                    int statusRights = GuiSecurityHelper.getInstance().getUserRights(apo.getRoutingID(),
                            ci.getUserName(), "METRICS");
                    // A rights value of 1 shows a security message naming the system alias, logs
                    // the refusal and returns before any viewer opens; any other value lets the
                    // dashboard launch.
                    if (statusRights == 1) {
                        DspMsgPane.showSecurity(apo.getSourceFrame(),
                                rbh.getMsg("not_authorized_to_view_product_metrics", ci.getSystemAlias()));
                        logger.debug("User " + ci.getUserName() + " is not authorized to view product metrics of "
                                + ci.getSystemAlias() + ".");
                        return;
                    }

                    // If the component calling this is an NETExplorerFrame, get the
                    // GuiPeer for this (GUI) machine
                    if (apo.getSourceFrame() instanceof NETExplorerFrame) {
                        NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
                        guiPeer = exFrame.getGuiPeer();
                    }
                    // The dashboard viewer receives only the selected ConnectionInfo; the peer
                    // obtained above is not passed to it.
                    DashboardViewer.launch(ci);
                }
            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/network-16-dashboard.png"));
        // This command is always enabled regardless of server connectivity
        action.setServerConnectionRequired(false);
        return action;
    }

    /**
     * Runs the frame's update check with true as its argument.
     */
    public HSAction setupUpdate() {
        final String myID = "updateSoftware";
        ExplorerAction action = new ExplorerAction() {
            private static final long serialVersionUID = -8834315661076010305L;

            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {
                NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
                exFrame.checkForUpdates(true);

            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        // This is the only action in this class flagged as requiring a server connection, and the
        // flag is set before the icon here.
        action.setServerConnectionRequired(true);
        // The icon is loaded through HSImages, whereas every other action in this class uses
        // NETImages.
        action.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/cd_gold_16.png"));
        return action;
    }

    /**
     * Opens the performance center for the source frame's current server connection.
     */
    public HSAction getPerformanceCenterAction() {
        String myID = "viewPerformanceMetrics";
        ExplorerAction action = new ExplorerAction() {
            private static final long serialVersionUID = 3333208362778178577L;

            @Override
            public void runAction(ActionEvent e, ActionParamObject apo) {

                // The connection is read when the action runs, so it reflects the frame's
                // connection state at that moment.
                NetworkServerConnection networkServerConnection = ((NETExplorerFrame) apo.getSourceFrame()).getServerConnectionInfo();

                PerformanceCenterFrame.launch(networkServerConnection);

            }
        };

        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/view_performance_center.png"));
        // This command is always enabled regardless of server connectivity
        action.setServerConnectionRequired(false);
        return action;
    }

}
