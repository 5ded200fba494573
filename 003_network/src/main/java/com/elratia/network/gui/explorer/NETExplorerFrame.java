package com.elratia.network.gui.explorer;

import com.elratia.common.client.access.ConnectionConnectEvent;
import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.audio.ApplicationAudio;
import com.elratia.common.client.components.AboutDialog;
import com.elratia.common.client.components.DropDownToolBarButton;
import com.elratia.common.client.components.DynamicMessageListDialog;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.RefreshEvent;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.AbstractExplorerFrame;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ConnectionPropertiesControls;
import com.elratia.common.client.explorer.ConnectionPropertiesListDialog;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ExplorerNodeLoader;
import com.elratia.common.client.explorer.ExplorerTreeNode;
import com.elratia.common.client.explorer.SecureableExplorerItem;
import com.elratia.common.client.util.AboutInfo;
import com.elratia.common.client.util.AboutInfoList;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.client.util.ProductAttributes;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.util.WindowUtil;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.event.PeerConnectEvent;
import com.elratia.common.tl.event.PeerDisconnectEvent;
import com.elratia.common.tl.event.PeerEventListener;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.reporting.GoodMorningReportInfo;
import com.elratia.network.core.reporting.HostSetupReportInfo;
import com.elratia.network.core.reporting.NodeSetupReportInfo;
import com.elratia.network.core.reporting.PacketHistoryReportInfo;
import com.elratia.network.core.reporting.PerformanceMetricsReportInfo;
import com.elratia.network.core.reporting.ProductMetricsReportInfo;
import com.elratia.network.core.reporting.SecuritySetupReportInfo;
import com.elratia.network.core.reporting.ServerSetupReportInfo;
import com.elratia.network.core.reporting.StatusHistoryReportInfo;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.dashboards.DashboardViewer;
import com.elratia.network.gui.explorer.actions.NodeActions;
import com.elratia.network.gui.explorer.reporting.AbstractReportPanel;
import com.elratia.network.gui.explorer.reporting.GoodMorningReportPanel;
import com.elratia.network.gui.explorer.reporting.HostSetupReportPanel;
import com.elratia.network.gui.explorer.reporting.NodeSetupReportPanel;
import com.elratia.network.gui.explorer.reporting.PacketHistoryReportPanel;
import com.elratia.network.gui.explorer.reporting.PerformanceMetricsReportPanel;
import com.elratia.network.gui.explorer.reporting.ProductMetricsReportPanel;
import com.elratia.network.gui.explorer.reporting.ReportDialog;
import com.elratia.network.gui.explorer.reporting.SecuritySetupReportPanel;
import com.elratia.network.gui.explorer.reporting.ServerSetupReportPanel;
import com.elratia.network.gui.explorer.reporting.StatusHistoryReportPanel;
import com.elratia.network.gui.guide.HostGuide;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.licensemanager.LicenseManager;
import com.elratia.network.gui.mapcenter.MapCenterMainFrame;
import com.elratia.network.gui.performancecenter.PerformanceCenterDetailsFrame;
import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;
import com.elratia.network.gui.statuscenter.NETStatusCenter;
import com.elratia.network.gui.statuscenter.SystemTrayNotifier;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is the "main" class for the explorer version of the NETgui.
 * 
 */
public class NETExplorerFrame extends AbstractExplorerFrame implements INETServerConnection {
    private static final long serialVersionUID = -4758912057956830525L;
    private static Logger logger = LogManager.getLogger(NETExplorerFrame.class);
    /**
     * Source of every user-visible string in this class. checkForDropDownButton also compares menu
     * text against its view_product_metrics and view_performance_metrics entries.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler("com.elratia.network.gui.explorer.NETExplorerFrame");
    public static final String PROPERTIES_KEY = "NETEXPLORER";

    /**
     * Stays null when the constructor got no path or readConnectionFile failed before building the
     * manager. setupHardCodedTreeNodes, saveProperties, doAutoConnect and restoreDesktop check for
     * that null.
     */
    private ConnectionInfoManagerXML connectionInfoManagerXML;
    /**
     * Set only after readConnectionFile succeeds. saveProperties writes it back under
     * EXPLORER.FILENAME, or writes an empty string when no manager exists.
     */
    private String xmlFilePath;
    /**
     * Created once in the constructor and shared with the load list and the license manager. It
     * holds each connection's status keyed by the connection OID as a decimal string.
     */
    private NetworkServerConnection netConnection = null;
    /**
     * Local transport peer, null until setGuiPeer runs. finishConnecting and both listeners read
     * its remote peer ID and per-peer target version info.
     */
    private SimplePeer guiPeer;
    /**
     * The File last given to readConnectionFile. getXMLFilePath returns a path only while this
     * file exists on disk.
     */
    private File connectionFile;
    /**
     * Static flag set by readConnectionFile. It is true when the file was missing or lists no
     * connections, and in that case setGuiPeer opens the new-host guide.
     */
    private static boolean noFileLoaded = false;
    /**
     * Root node for the configured hosts. setupHardCodedTreeNodes replaces it each time it runs,
     * and only when a connection manager exists.
     */
    private ExplorerNode configFileExplorerNode;
    /**
     * Descriptors of remote peers reported as connected. Every method here locks on this set
     * itself, and disconnectAll clears it under the same lock.
     */
    private Set<PeerDescriptor> connectedDescriptorSet = new HashSet<>();
    private GuiUpdater guiUpdater;
    /**
     * One shared list of host-drop messages. showDisconnect creates it lazily, and its close
     * listener sets it back to null so the next drop opens a new dialog.
     */
    private DynamicMessageListDialog disconnectDialog;

    /**
     * Created in setupFrame. finishConnecting adds one metrics menu entry per host alias, and
     * disconnect and the local peer listener remove it by the same alias.
     */
    private NETMenuBar menuBar;

    /**
     * @see com.elratia.common.client.explorer.AbstractExplorerFrame#refreshWindow(java.lang.Object)
     */
    @Override
    public void refreshWindow(Object refreshObject) {
        // Refreshes that carry an ActionParamObject go to the base class. Any other object,
        // including null, rebuilds the tree from the root.
        if (refreshObject instanceof ActionParamObject) {
            super.refreshWindow(refreshObject);
        } else {
            refreshExplorerRootNode();
        }
    }

    /**
     * This method returns whether the item in the Explorer toolbar and
     * dropdown toolbar is blocked for the current user.
     * 
     * 
     * @param item The secured item to be checked
     * @param id This is the basic identifier
     */
    public boolean isItemBlocked(SecureableExplorerItem item, BasicIdentifier id, ExplorerNode exNode) {
        // The item's security object is cast to a String header name, so any other type throws
        // ClassCastException here.
        String secObjHdrName = (String) item.getSecurityObject();
        int userAut = getUserAuthority(secObjHdrName, id, exNode);
        // -1 means no ConnectionInfo was found for the node. The item is blocked after
        // getUserAuthority has already shown its error.
        if (userAut == -1) {
            logger.error("Authority could not be checked for Secured Object " + secObjHdrName);
            return true;
        } else if (userAut == 1
                || (userAut == 3 && item.requiresChangeAuthority())) {
            // Reached for authority 1, or for authority 3 when the item requiresChangeAuthority.
            // Any other value falls through to false, so 3 on an item that does not need change
            // authority is allowed.
            DspMsgPane.showSecurity(this, item.getUnauthorizedMessage());
            updateTable();
            return true;
        }
        return false;
    }

    /**
     * Gets the user's authority for the selected object and user.
     * 
     * @param secObjHdrName Secured object to be checked.
     * @param id The details about the selected node.
     * @param exNode This is the Explorer node that's selected.
     * @return the user's rights, or -1 if they could not be checked
     */
    public int getUserAuthority(String secObjHdrName, BasicIdentifier id, ExplorerNode exNode) {
        // Looks up the ConnectionInfo load key for exNode through the tree. Null means no host
        // connection is found, so the user sees an error dialog and the caller gets -1.
        ConnectionInfo connectionInfo = (ConnectionInfo) traverseTreeFindLoadKey(ConnectionInfo.class, exNode);
        if (connectionInfo == null) {
            logger.trace("Unable to retrieve connection info.");
            JOptionPane.showMessageDialog(this, rbh.getMsg("security_verification_error"), rbh.getStdMsg("error"),
                    JOptionPane.ERROR_MESSAGE);
            return -1;
        }
        GuiSecurityHelper helper = GuiSecurityHelper.getInstance();

        // Start with the connection user
        String userName = connectionInfo.getUserName();
        // getConnectedToPeer returns null for a host that is not connected, and then the
        // configured user name from the connection file is used unchanged.
        ConnectedPeerID curConn = netConnection.getConnectedToPeer(connectionInfo);
        if (curConn != null) {
            // examine if the current user is in the hosts list and update the name if so
            UserIdentity uid = CurrentUser.getInstance().getIdentity()
                    .getIdentity(String.valueOf(curConn.getSystemIID().getID()));
            if (uid != null) {
                userName = uid.getName();
            }
        }
        // Rights are looked up by identifier, user name and secured object header. The number is
        // returned as GuiSecurityHelper gives it, and isItemBlocked interprets 1 and 3.
        return helper.getUserRights(id, userName, secObjHdrName);
    }

    /**
     * Get the System Name of the selected node
     * 
     * @return String containing the system name or null if not found.
     */
    public String getSystemNameForSelectedNode() {
        // The result starts as the configured system name in upper case. When the host is
        // connected it becomes the upper-cased alias of the matching SystemObject, and data lookup
        // failures keep the configured name. Null when nothing is selected.
        String systemName = null;
        ExplorerNode exNode = getSelectedExplorerNode();
        if (exNode != null) {
            ConnectionInfo connectionInfo = (ConnectionInfo) traverseTreeFindLoadKey(ConnectionInfo.class, exNode);
            ConnectedPeerID hostPeerID = netConnection.getCurrentConnection(connectionInfo);
            systemName = connectionInfo.getSystemName().toUpperCase();
            try {
                if (hostPeerID != null) {
                    // The data manager is chosen by the selected node's identifier and queried
                    // with the connected host's system IID.
                    SystemObject systemObject = NetworkMRHelper
                            .getSystemObjectDM(traverseTreeFindId(getSelectedExplorerNode())).get(hostPeerID.getSystemIID());
                    systemName = systemObject.getAliasName().toUpperCase();
                }
            } catch (DataException ex) {
                logger.debug("Unable to retrieve host status");
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to retrieve host status");
            }
        }
        return systemName;
    }

    /**
     * Get the User Name of the selected node. The current user's user name will be returned if they
     * exist on the host.
     * 
     * 
     * @return String containing the user name or null if not found.
     */
    public String getUserNameForSelectedNode() {
        // Same user-name rule as getUserAuthority: the configured name first, replaced by the
        // current user's identity on that system when connected. Null when nothing is selected or
        // no ConnectionInfo is found.
        String userName = null;
        ExplorerNode exNode = getSelectedExplorerNode();
        if (exNode != null) {
            ConnectionInfo connectionInfo = (ConnectionInfo) traverseTreeFindLoadKey(ConnectionInfo.class, exNode);
            if (connectionInfo != null) {
                userName = connectionInfo.getUserName();
                ConnectedPeerID curConn = netConnection.getConnectedToPeer(connectionInfo);
                if (curConn != null) {
                    // examine if the current user is in the hosts list and update the name if so
                    UserIdentity uid = CurrentUser.getInstance().getIdentity()
                            .getIdentity(String.valueOf(curConn.getSystemIID().getID()));
                    if (uid != null) {
                        userName = uid.getName();
                    }
                }
            }
        }
        return userName;
    }

    /**
     * Get the User Identity Object of the selected node. The current user's user will be returned
     * if they exist on the host.
     * 
     * 
     * @return the user identity or null if not found.
     */
    public UserIdentity getUserIdentityForSelectedNode() {
        // Unlike getUserNameForSelectedNode there is no fallback to the configured name. The
        // result is null unless the host is connected and the current user has an identity keyed
        // by its system IID number.
        UserIdentity userIdentity = null;
        ExplorerNode exNode = getSelectedExplorerNode();
        if (exNode != null) {
            ConnectionInfo connectionInfo = (ConnectionInfo) traverseTreeFindLoadKey(ConnectionInfo.class, exNode);
            if (connectionInfo != null) {
                ConnectedPeerID curConn = netConnection.getConnectedToPeer(connectionInfo);
                if (curConn != null) {
                    // examine if the current user is in the hosts list and update the name if so
                    userIdentity = CurrentUser.getInstance().getIdentity()
                            .getIdentity(String.valueOf(curConn.getSystemIID().getID()));
                }
            }
        }
        return userIdentity;
    }

    /**
     * @see com.elratia.common.client.explorer.AbstractExplorerFrame#setStatusBarText(java.lang.String)
     */
    @Override
    public void setStatusBarText(String text) {
        // Holds the name of the first secure connected host that matches the selection. Empty
        // means none was found.
        String secureConnectedSystemName = "";
        // The bar is cleared before any branch runs, so empty input with no matching secure host
        // leaves it blank.
        super.setStatusBarText("");
        // Null or empty text means "show connection state": the bar shows the lock icon and system
        // name when the selected node is a connected host in state 3, and stays empty otherwise.
        // Non-empty text is shown as given.
        if (text == null || text.isEmpty()) {
            ConnectedPeerID[] peerIDList = netConnection.getConnectedPeerIDList();
            if (peerIDList.length > 0) {
                for (int i = 0; i < peerIDList.length; i++) {
                    Host host = null;

                    try {
                        // Each connected peer's Host is fetched by its product IID. A failed
                        // lookup is logged, host stays null, and that peer is skipped.
                        host = NetworkMRHelper.getHostDM(peerIDList[i].getProductIID())
                                .get(peerIDList[i].getProductIID());
                    } catch (Exception e) {
                        logger.error("Unable to get host connection properties for status bar text");
                    }

                    // Host state 3 is the same state finishConnecting maps to
                    // STATUS_CONNECTED_SECURE.
                    if (host != null && Equal.isEqual(3L, host.getState())) {
                        ExplorerNode exNode = getSelectedExplorerNode();
                        if (exNode != null && exNode.getIdentifier() != null) {
                            logger.trace("setStatusBarText exNode: " + exNode.getAliasName());
                            // The selected node's identifier is compared with the peer's product
                            // IID. Only the first match is kept, because the name must still be
                            // empty to be set.
                            if (exNode.getIdentifier().equals(peerIDList[i].getProductIID())
                                    && secureConnectedSystemName.equals("")) {
                                secureConnectedSystemName = peerIDList[i].getConnectionInfo().getSystemName();
                            }
                        }
                    }
                }
                if (!secureConnectedSystemName.equals("")) {
                    super.setStatusBarText(NETImages.getImage("com/elratia/network/gui/images/lock.png"),
                            secureConnectedSystemName);
                }
            } else {
                super.setStatusBarText("");
            }
        } else {
            super.setStatusBarText(text);
        }
    }

    /**
     * This method is called only from the main exit procedure. It saves the properties and then
     * starts the shutdown.
     */
    public void closeFrame() {
        // Child windows are told to close before settings are saved. A save error is logged and
        // shown, but the finally block starts shutdown either way.
        fireChildCloseEvent();
        try {
            saveProperties();
        } catch (Exception ex) {
            logger.error("Error_Disconnecting", ex);
            ThrowableDialog.showThrowable(this, rbh.getText("error_disconnecting"),
                    rbh.getMsg("error_disconnecting"), ex);
        } finally {
            startShutdown();
        }
    }

    public DynamicMessageListDialog getDisconnectDialog() {
        return disconnectDialog;
    }

    protected void finishShutdown() {
        // Exits through NETApplication rather than only disposing this frame.
        NETApplication.exitApplication();
    }

    protected void initialActionState() {
        // NO-OP
    }

    protected boolean postConnectSetup() {
        // Resets the tree to its hard-coded root and reports success unconditionally.
        setupHardCodedTreeNodes();
        return true;
    }

    protected boolean connectAndLogIn() {
        // The tree is rebuilt only when traverseTreeFindId finds no identifier for the selection.
        // true is returned either way.
        if (traverseTreeFindId(getSelectedExplorerNode()) == null) {
            postConnectSetup();
        }
        return true;
    }

    /**
     * Connects the selected ExplorerNode
     */
    public void connect() {
        // Delegates with the selected node. The boolean result of connect(ExplorerNode) is
        // discarded.
        connect(getSelectedExplorerNode());
    }

    /**
     * Finds the tree node for the connection, waiting a while for it to appear if necessary.
     */
    private DefaultMutableTreeNode getConnectingNode(ConnectionInfo who) {
        // First looks up the node without waiting.
        DefaultMutableTreeNode exNode = getExplorerNodeForLoadKey(who);
        if (exNode == null) {
            // If the node is not in the tree yet, it polls once per second. The post-increment
            // test lets the loop run at most 16 times (wait 0 through 15), so the caller can block
            // about 16 seconds and then get null.
            int wait = 0;
            do {
                try {
                    // An interrupt only cuts the current sleep short. It is swallowed and polling
                    // continues.
                    Thread.sleep(1000);
                    exNode = getExplorerNodeForLoadKey(who);
                } catch (InterruptedException e) {
                }
            } while (exNode == null && wait++ < 15);
            wait = 0;
            return exNode;
        }
        return exNode;
    }

    /**
     * Connects based on ConnectionInfo
     */
    public DefaultMutableTreeNode connect(ConnectionInfo who) {
        // May block up to about 16 seconds while the host node appears in the tree.
        DefaultMutableTreeNode exNode = getConnectingNode(who);

        if (exNode != null) {
            ExplorerNode exNodeObject = (ExplorerNode) exNode.getUserObject();

            // A request for a connection already in progress returns null at once and leaves the
            // first attempt alone.
            if (netConnection.isConnecting(Long.toString(who.getOid()))) {
                return null;
            }
            try {
                // connect(ExplorerNode) shows its own messages. false here means the attempt was
                // refused or failed.
                if (!connect(getExplorerNode(exNode))) {
                    return null; // Connection aborted or failed
                }
            } finally {
                // If the attempt left the status at connecting, for example because an exception
                // escaped, the status is reset to disconnected and the icon shows disconnected so
                // the host can be tried again.
                if (netConnection.isConnecting(Long.toString(who.getOid()))) {
                    netConnection.setConnectionStatus(Long.toString(who.getOid()), ConnectedPeerID.STATUS_DISCONNECTED);
                    exNodeObject.setImageIndex(NETImageList.IMG_HOST_DISCONNECTED);
                    repaint();
                }
            }

            return exNode;
        } else {
            ConnectedPeerID ido = null;

            // With no tree node, the connection goes straight through netConnection.
            // finishConnecting then rebuilds the root, and null is returned even on success.
            ido = netConnection.connectToPeer(who);

            finishConnecting(ido);

            return null;
        }
    }

    private void finishConnecting(ConnectedPeerID ido) {
        // A null ido only logs. Otherwise listeners get a ConnectionConnectEvent and the tree is
        // rebuilt from the root so the new host appears.
        if (ido != null) {
            ConnectionConnectEvent cce = new ConnectionConnectEvent(ido.getPeerId(), guiPeer.getRemotePeerID());
            cce.setConnectionInfo(ido.getConnectionInfo());
            fireGenericEvent(cce, false);

            refreshExplorerRootNode();
        } else {
            logger.debug("finishConnecting was null.");
        }
    }

    void connectOrFail(ConnectionInfo who, boolean savedPWD) throws Exception {
        // Variant of connect(ConnectionInfo) that reports failure by throwing. A refused or failed
        // attempt becomes a PeerConnectException with the localized connection_failed text, while
        // an attempt already in progress returns quietly.
        DefaultMutableTreeNode exNode = getConnectingNode(who);

        if (exNode != null) {
            ExplorerNode exNodeObject = (ExplorerNode) exNode.getUserObject();

            if (netConnection.isConnecting(Long.toString(who.getOid()))) {
                return;
            }
            // The status is set to connecting here, before the inner call. The finally block
            // resets it to disconnected if it is still connecting afterwards.
            setConnectionStatus(exNodeObject, Long.toString(who.getOid()), ConnectedPeerID.STATUS_CONNECTING);
            try {
                if (!connectOrFail(getExplorerNode(exNode), who, savedPWD)) {
                    throw new PeerConnectException(rbh.getText("connection_failed"));
                }
            } finally {
                String strOID = Long.toString(who.getOid());
                if (netConnection.isConnecting(strOID)) {
                    setConnectionStatus(exNodeObject, strOID, ConnectedPeerID.STATUS_DISCONNECTED);
                }
            }

            return;
        } else {
            ConnectedPeerID ido = null;

            // Without a tree node, exceptions from netConnection.connectOrFail reach the caller
            // unchanged.
            ido = netConnection.connectOrFail(who, savedPWD);

            finishConnecting(ido);
        }
    }

    /**
     * Ensures run code is actually run, where it should be run. In the Dispatch Thread or not?
     * 
     * @param runner
     * @param action
     */
    public void runAndWaitInProperThread(Runnable runner, String action) {
        // On the event thread the runnable runs inline, since invokeAndWait must not be called
        // from that thread. Elsewhere the caller blocks until it has run. Any exception, including
        // one thrown by the runnable, is logged at debug level and swallowed, so callers cannot
        // tell whether it completed.
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runner);
            } catch (Exception ex) {
                logger.debug("Error occured during " + action + ".", ex);
            }
        }
    }

    private boolean canAttemptConnect(String alias, int status) {
        // Statuses 1, 2, 3, 5 and 6 each show a message naming the alias and refuse. Every other
        // status allows the attempt.
        switch (status) {

        case 1: {
            JOptionPane.showMessageDialog(this, rbh.getText("the_host") + alias
                    + rbh.getText("is_currently_disconnecting") + rbh.getText("please_wait_for_the_host_to_disconnect"));
            return false;
        }

        case 2:
        case 3: {
            JOptionPane.showMessageDialog(this,
                    rbh.getText("the_host") + alias + rbh.getText("is_currently_starting"));
            return false;
        }

        case 5: { // Connected
            JOptionPane.showMessageDialog(this,
                    rbh.getText("the_host") + alias + rbh.getText("is_already_connected"));
            return false;
        }

        case 6: { // Connected securely
            JOptionPane.showMessageDialog(this,
                    rbh.getText("the_host") + alias + rbh.getText("is_already_connected"));
            return false;
        }

        default: {
            return true;
        }
        }
    }

    private boolean connectPreCheck(ExplorerNode exNode) {
        // A node that already has an identifier is treated as connected. Its child nodes are
        // rebuilt on the event thread, the security cache is cleared, and true is returned without
        // contacting the host.
        if (exNode.getIdentifier() != null) {
            exNode.setPopupIndex(NETPopupList.POPUP_HOST);
            final DefaultMutableTreeNode treeNode = getTreeNode(exNode);
            // Uses the same loader index as finishConnecting to build the host's child list.
            final ExplorerNodeLoader eNL = getLoadList().getLoader(100);

            java.lang.Runnable connectRunner = new java.lang.Runnable() {
                @Override
                public void run() {
                    addLoadedNodes(eNL.buildList(treeNode));
                    updateTable();
                }
            };
            runAndWaitInProperThread(connectRunner, "Explorer connect");
            GuiSecurityHelper.getInstance().clearCache();
            return true;
        }
        return false;
    }

    /**
     * Handle ExplorerNode state. Simple house cleaning.
     * 
     * @param exNode
     * @param oid
     * @param status
     */
    private void setConnectionStatus(ExplorerNode exNode, String oid, int status) {
        // The stored status changes first. The icon is then set on the user object of the tree
        // node currently found for exNode, which can be a different ExplorerNode instance from the
        // one passed in.
        netConnection.setConnectionStatus(oid, status);
        DefaultMutableTreeNode treeNode = getCurrentTreeNode(exNode);
        final ExplorerNode newNode = (ExplorerNode) treeNode.getUserObject();
        // Only the two connected statuses copy the product IID number from exNode to the current
        // tree node's object.
        if (status == ConnectedPeerID.STATUS_CONNECTED || status == ConnectedPeerID.STATUS_CONNECTED_SECURE) {
            newNode.setProductIIDInt(exNode.getProductIIDInt());
        }
        // The icon index is derived from the status by DynamicNodeLoader, so each status change
        // shows in the tree after the repaint.
        newNode.setImageIndex(DynamicNodeLoader.getHostImageIndex(status));
        repaint();
    }

    /**
     * Connect but ExplorerNode passed in.
     * 
     * @param exNode
     */
    public boolean connect(ExplorerNode exNode) {
        // Returns true without reconnecting when the node already has an identifier.
        if (connectPreCheck(exNode)) {
            return true; // already connected.
        }

        ConnectionInfo connectionInfo = (ConnectionInfo) exNode.getLoadKey();
        // Connection OIDs are keyed as decimal strings. A host that is already connecting returns
        // false with no message.
        if (netConnection.isConnecting(Long.toString(connectionInfo.getOid()))) {
            return false; // Already handling this.
        }
        // The current status is checked before status 3 is written, so canAttemptConnect sees the
        // status the host had before this attempt. canAttemptConnect blocks both 2 and 3.
        int currentStatus = netConnection.getConnectionStatus(Long.toString(connectionInfo.getOid()));
        if (!canAttemptConnect(connectionInfo.getSystemAlias(), currentStatus)) {
            return false;
        }
        setConnectionStatus(exNode, Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_CONNECTING);
        try {

            // An existing connection is reused, and a new one is opened only when none is
            // recorded.
            ConnectedPeerID curConn = netConnection.getCurrentConnection(connectionInfo);
            if (curConn == null) {
                curConn = netConnection.connectToPeer(connectionInfo);
            }
            try {
                // Errors while finishing are shown in a dialog, and the method then falls through
                // to false.
                return finishConnecting(curConn, connectionInfo, exNode, false);
            } catch (Exception ex) {
                ThrowableDialog.showThrowable(this, "Unable to connect", ex);
            }
        } finally {
            String strOID = Long.toString(connectionInfo.getOid());
            // Still connecting here means no connected status was set, so the host goes back to
            // disconnected. Otherwise the icon is refreshed from the status that was set.
            if (netConnection.isConnecting(strOID)) {
                setConnectionStatus(exNode, strOID, ConnectedPeerID.STATUS_DISCONNECTED);
            } else {
                exNode.setImageIndex(DynamicNodeLoader.getHostImageIndex(netConnection.getConnectionStatus(strOID)));
                repaint();
            }
        }
        return false;
    }

    boolean connectOrFail(ExplorerNode exNode, ConnectionInfo betterInfo, boolean savedPWD) throws Exception {

        // Throwing counterpart of connect(ExplorerNode). betterInfo supplies the credentials
        // actually used for a new connection.
        if (connectPreCheck(exNode)) {
            return true;
        }

        ConnectionInfo connectionInfo = (ConnectionInfo) exNode.getLoadKey();
        int currentStatus = netConnection.getConnectionStatus(Long.toString(connectionInfo.getOid()));
        if (!canAttemptConnect(connectionInfo.getSystemAlias(), currentStatus)) {
            return false;
        }

        ConnectedPeerID curConn = netConnection.getCurrentConnection(connectionInfo);
        if (curConn == null) {
            curConn = netConnection.connectOrFail(betterInfo, savedPWD);
        }

        // The credentials are copied into the node's own ConnectionInfo, so later lookups through
        // that object see the user who connected.
        connectionInfo.setUserName(betterInfo.getUserName());
        connectionInfo.setPassword(betterInfo.getPassword());

        // throwException is true, so a GUI security refusal reaches the caller as a
        // PeerConnectException.
        return finishConnecting(curConn, connectionInfo, exNode, true);
    }

    /*
     * Sets up the GUI once the connection is made. Throws the exception instead of showing a message
     * when throwException is set.
     */

    private boolean finishConnecting(ConnectedPeerID curConn, ConnectionInfo connectionInfo, ExplorerNode exNode,
            boolean throwException) throws Exception {

        // A null connection returns false with no message.
        if (curConn != null) {
            // The node takes the host's product IID as its identifier first, because the security
            // check below reads it. The cache is then cleared so the check sees fresh rights for
            // this host.
            exNode.setIdentifier(curConn.getProductIID());
            GuiSecurityHelper.getInstance().clearCache();
            // If the user fails the NETGUI check, the connection just made is dropped. The refusal
            // is then thrown or shown, depending on throwException.
            if (!GuiSecurityHelper.getInstance().isUserChange(exNode.getIdentifier(), connectionInfo.getUserName(),
                    "NETGUI")) {
                this.disconnect(exNode);
                String message = rbh.getMsg("no_gui_security", connectionInfo.getSystemName());
                if (throwException) {
                    throw new PeerConnectException(message);
                } else {
                    DspMsgPane.showSecurity(this, message);
                    return false;
                }
            }

            // Check whether this host is secure or not
            Host host = NetworkMRHelper.getHostDM(curConn.getProductIID()).get(curConn.getProductIID());
            // A host in state 3 gets the secure status and the lock-icon status text. Any other
            // state gets the plain connected status.
            if (Equal.isEqual(3L, host.getState())) {
                setConnectionStatus(exNode, Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_CONNECTED_SECURE);
                setStatusBarText(NETImages.getImage("com/elratia/network/gui/images/lock.png"),
                        rbh.getMsg("Sts_Secure_Host_Connected", connectionInfo.getSystemAlias()));
            } else {
                setConnectionStatus(exNode, Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_CONNECTED);
                setStatusBarText(rbh.getMsg("Sts_Host_Connected", connectionInfo.getSystemAlias()));
            }
            exNode.setPopupIndex(NETPopupList.POPUP_HOST);
            // Child nodes are built for the current tree node of exNode on the event thread. This
            // step waits until they exist, before listeners hear of the connection.
            final DefaultMutableTreeNode treeNode = getCurrentTreeNode(exNode);

            final ExplorerNodeLoader eNL = getLoadList().getLoader(100);
            Runnable nodeRunner = new Runnable() {
                @Override
                public void run() {
                    addLoadedNodes(eNL.buildList(treeNode));
                    updateTable();
                }
            };

            runAndWaitInProperThread(nodeRunner, "Explorer loading nodes");

            // Listeners receive the connection event only after the child nodes have been added.
            ConnectionConnectEvent cce = new ConnectionConnectEvent(curConn.getPeerId(), guiPeer.getRemotePeerID());
            cce.setConnectionInfo(connectionInfo);
            fireGenericEvent(cce, false);

            ((NETExplorerToolbar) toolbar).addItemDropDownButtons(exNode.getProductIID(),
                    connectionInfo.getSystemAlias());
            // A toolbar dropdown entry and a metrics menu entry are added under the host alias.
            // disconnect and the local peer listener remove them by the same alias.
            menuBar.addItemToViewProductMetricsMenu(exNode.getProductIID(), connectionInfo.getSystemAlias());

            IApplicationConfigManager configManager = CommonMRHelper
                    .getApplicationConfigManager("NETWORK");
            // A missing CHECK_FOR_UPDATES property counts as true. The check runs on its own named
            // thread, so connecting does not wait for it.
            String check4updates = configManager.getProperty("CHECK_FOR_UPDATES");
            if (check4updates == null) {
                check4updates = "true";
            }
            if ("true".equalsIgnoreCase(check4updates)) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        checkForUpdates(false);
                    }
                });
                t.setName("Looking for software updates");
                t.start();
            }
            return true;
        }
        return false;
    }

    /**
     * Disconnects the selected host.
     */
    public void disconnect() {
        disconnect(getSelectedExplorerNode());
    }

    /**
     * Disconnects from the current ExplorerNode.
     * 
     * @param exNode the Explorer node to be used for disconnecting.
     */
    public void disconnect(ExplorerNode exNode) {
        // The icon switches to disconnected immediately, before the host confirms.
        exNode.setImageIndex(NETImageList.IMG_HOST_DISCONNECTED);

        Object o = exNode.getLoadKey();
        // Only nodes whose load key is a ConnectionInfo are disconnected. Other non-null keys are
        // logged, and null keys are ignored.
        if (o instanceof ConnectionInfo) {
            ConnectionInfo connectionInfo = (ConnectionInfo) o;
            ((NETExplorerToolbar) toolbar).removeItemDropDownButtons(exNode.getProductIID(),
                    connectionInfo.getSystemAlias());
            menuBar.removeItemFromViewProductMetricsMenu(connectionInfo.getSystemAlias());

            // STATUS_DISCONNECT_REQUESTED marks the disconnect as user-initiated, so
            // MyLocalPeerListener skips the host-drop dialog when the peer event arrives.
            setConnectionStatus(exNode, Long.toString(connectionInfo.getOid()), ConnectedPeerID.STATUS_DISCONNECT_REQUESTED);
            PeerDescriptor descriptor = connectionInfo.makePeerDescriptor();
            // Child nodes are cleared only when netConnection reports that the disconnect went
            // through.
            if (netConnection.disconnect(exNode, descriptor)) {
                clearDisconnectedHost(exNode);
            }
        } else {
            if (o != null) {
                logger.debug("The disconect request load key is not a valid type.  Expected ConnectionInfo, found "
                        + o.getClass());
            }
        }
    }

    @Override
    protected void selectBasicIDs(ActionParamObject apo, ExplorerNode exNode, ActionEvent ev) {
        // Actions fired from a host dropdown or a per-host metrics menu carry their target in the
        // widget, so those skip the base selection logic.
        if (checkForDropDownButton(apo, ev)) {
            return;
        }
        super.selectBasicIDs(apo, exNode, ev);
    }

    private boolean checkForDropDownButton(ActionParamObject apo, ActionEvent ev) {
        // Returns true after filling the location object and routing ID. The menu item text is a
        // host alias; it looks up the ConnectionInfo and is also the key of the stored routing
        // identifier.
        Object source = ev.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem item = (JMenuItem) source;
            if (item.getParent() instanceof JPopupMenu) {
                JPopupMenu popup = (JPopupMenu) item.getParent();
                if (popup.getInvoker() instanceof DropDownToolBarButton) {
                    DropDownToolBarButton ddb = (DropDownToolBarButton) popup.getInvoker();
                    Object data = ddb.getData(item.getText());
                    apo.setLocationObject(getConnectionInfoManagerXML().getByAlias(item.getText()));
                    apo.setRoutingID((BasicIdentifier) data);
                    return true;
                } else if (popup.getInvoker() instanceof JMenu) {
                    JMenu menu = (JMenu) popup.getInvoker();
                    // The parent menu is recognized by its localized text, so it must equal the
                    // bundle's view_product_metrics or view_performance_metrics entry. Any other
                    // menu returns false.
                    if (rbh.getStdMsg("view_product_metrics").equals(menu.getText())) {
                        Object data = menuBar.getData(item.getText());
                        apo.setLocationObject(getConnectionInfoManagerXML().getByAlias(item.getText()));
                        apo.setRoutingID((BasicIdentifier) data);
                        return true;
                    } else if (rbh.getStdMsg("view_performance_metrics").equals(menu.getText())) {
                        Object data = menuBar.getData(item.getText());
                        apo.setLocationObject(getConnectionInfoManagerXML().getByAlias(item.getText()));
                        apo.setRoutingID((BasicIdentifier) data);
                        return true;
                    }
                }
            }
        } else {
            if (source instanceof DropDownToolBarButton) {
                DropDownToolBarButton ddb = (DropDownToolBarButton) source;
                // A direct button press counts only when isDropDownModeAware is true. The alias
                // then comes from getSingleKey instead of a menu item's text.
                if (ddb.isDropDownModeAware()) {
                    String x = ddb.getSingleKey();
                    Object data = ddb.getData(x);
                    apo.setLocationObject(getConnectionInfoManagerXML().getByAlias(x));
                    apo.setRoutingID((BasicIdentifier) data);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears the child nodes of a disconnected host and refreshes it.
     * 
     * @param exNode
     */
    protected void clearDisconnectedHost(final ExplorerNode exNode) {

        // Clears the host's children, then refreshes the table and the node itself. All of it runs
        // on the event thread, and the caller waits until it is done.
        Runnable clearRunner = new Runnable() {
            @Override
            public void run() {
                clearNode(getTreeNode(exNode));
                updateTable();
                refreshExplorerNode(exNode);
            }
        };

        runAndWaitInProperThread(clearRunner, "Explorer refresh");

    }

    /**
     * This method sets all the TreeExplorer's hard coded nodes. The nodes are set up on the event
     * dispatching thread.
     */
    protected void setupHardCodedTreeNodes() {
        // The explorer is emptied outside the runnable. A new root is added only when a connection
        // manager exists, so without one the tree stays empty.
        clearExplorer();

        Runnable nodeRunner = new Runnable() {
            @Override
            public void run() {
                if (connectionInfoManagerXML != null) {
                    // Setup the item which is the parent of the Config File host connections.
                    configFileExplorerNode = new ExplorerNode(rbh.getText("my_network"), "", 0,
                            5, "", -1, "", 1);
                    configFileExplorerNode.setEmptyPopupIndex(6);
                    configFileExplorerNode.setTableModelIndex(NETTableModelMap.TABLE_MODEL_ROOT);

                    // By setting the root node, it gets added and returned.
                    expandTreeNode(setExplorerRootNode(configFileExplorerNode));
                }
            }
        };

        runAndWaitInProperThread(nodeRunner, "Explorer refresh");

    }

    /**
     * This is called just after the setup of the frame to restore stored properties from the saved
     * configuration variable set.
     */
    public void restoreSavedProperties() {
        // Settings come from the NETWORK application configuration. The GUI logging level is
        // restored from EXPLORER.LOGGINGLEVEL.
        IApplicationConfigManager configManager = CommonMRHelper
                .getApplicationConfigManager("NETWORK");

        loadExplorerSettings(configManager);

        GuiLogging.setLoggingLevel(configManager.getProperty("EXPLORER.LOGGINGLEVEL"), this);
    }

    /**
     * This is called just before the disconnect on shut down to save properties to the
     * configuration settings.
     */
    public void saveProperties() {
        // Mirrors restoreSavedProperties and also records the connection file path and the current
        // logging level.
        IApplicationConfigManager configManager = CommonMRHelper
                .getApplicationConfigManager("NETWORK");

        saveExplorerSettings(configManager);

        if (connectionInfoManagerXML == null) {
            xmlFilePath = "";
        }
        configManager.setProperty("EXPLORER.FILENAME", xmlFilePath);
        configManager.setProperty("EXPLORER.LOGGINGLEVEL", GuiLogging.getLoggingLevel());
    }

    protected void showAboutDialog() {
        AboutInfoList list = new AboutInfoList();

        ProductAttributes prdAttr = new ProductAttributes();

        list.add(prdAttr.getAboutInfo(ProductAttributes.COPYRIGHT));
        list.add(prdAttr.getAboutInfo(ProductAttributes.PHONE));
        list.add(prdAttr.getAboutInfo(ProductAttributes.FAX));
        list.add(prdAttr.getAboutInfo(ProductAttributes.WEBSITE));
        list.add(new AboutInfo(rbh.getStdMsg("gui_relmod_level"), getGuiRelMod()));
        list.addVirtualMachineProperties();

        AboutDialog.showAboutDialog(this, rbh.getText("appname"),
                "com/elratia/network/gui/images/network_ss.png", list);
    }

    /**
     * This method updates the enabled states of various toolbar actions.
     */
    private void updateToolBarActions() {
        // All five actions are enabled unconditionally.
        boolean enabled = true;

        (actionList.getAction(NETActionList.ACT_ADD_HOST)).setEnabled(enabled);
        (actionList.getAction(NETActionList.ACT_REFRESH_TREE)).setEnabled(enabled);
        (actionList.getAction(NETActionList.ACT_VIEW_MAP_CENTER)).setEnabled(enabled);
        (actionList.getAction(NETActionList.ACT_PRODUCT_UPDATES)).setEnabled(enabled);
        (actionList.getAction(NETActionList.ACT_PROPERTIES_CONFIG_FILE)).setEnabled(enabled);
    }

    /**
     * Request all connected hosts and agents to disconnect from this GUI.
     */
    public void disconnectAll() {

        // The set's lock is held for the whole sequence, so addConnectedDescriptor and
        // removeConnectedDescriptor cannot run between the peer disconnect and the connection
        // reset.
        synchronized (connectedDescriptorSet) {
            guiPeer.disconnectAll();
            connectedDescriptorSet.clear();
            netConnection.resetConnections();
        }
    }

    /**
     * Starts the node through the start wizard.
     */
    public void startNode(Node node, ConnectionInfo ci, BasicIdentifier id) {
        NodeActions na = new NodeActions();
        // The wizard gets the node's alias, or its name when the alias is empty.
        if (node.getAliasName().isEmpty()) {
            na.doStartWizardAction(this, ci, node.getName(), id);
        } else {
            na.doStartWizardAction(this, ci, node.getAliasName(), id);
        }
    }

    /**
     * Constructor - a new Explorer frame. This sets up menus, table and toolbars.
     * 
     * @param xmlFilePath The path to the configuration file.
     */
    public NETExplorerFrame(String xmlFilePath) {
        // A null or empty path skips reading, which leaves connectionInfoManagerXML null.
        if ((xmlFilePath != null) && (!xmlFilePath.equals(""))) {
            // A file name was given. Go read it.
            ConnectionInfoManagerXML conInfoManagerXML = readConnectionFile(xmlFilePath);

            if (conInfoManagerXML != null) {
                // The read went ok here
                connectionInfoManagerXML = conInfoManagerXML;
                // Only a manager that was read successfully is registered.
                ManagerRegistry.registerManager(connectionInfoManagerXML);
            }
        }

        // The server connection is built even when the manager is null. setServerHelper hands it
        // to the base frame.
        netConnection = new NetworkServerConnection(this, connectionInfoManagerXML);
        setServerHelper(netConnection);
        netConnection.addConnectionListener(new SimpleEventListener() {
            public void serviceEvent(GenericEvent ev) {
                // A RefreshEvent rebuilds the tree and is marked as serviced.
                if ((Object) ev instanceof RefreshEvent) {
                    refreshExplorerRootNode();
                    ev.setServiced(true);
                }
                if (ev instanceof ConnectionConnectEvent) {
                    ConnectionConnectEvent cce = (ConnectionConnectEvent) ev;
                    ConnectionInfo who = cce.getConnectionInfo();
                    int wait = 0;
                    // A connection event can arrive before the manager lists the connection, so
                    // this polls once per second. wait++ < 7 allows at most 8 polls, about 8
                    // seconds, and the listener's thread is blocked meanwhile.
                    ConnectionInfo newObj = connectionInfoManagerXML.getByOid(who.getOid());
                    if (newObj == null) {
                        do {
                            try {
                                Thread.sleep(1000);
                                newObj = connectionInfoManagerXML.getByOid(who.getOid());
                            } catch (InterruptedException e) {
                            }
                        } while (newObj == null && wait++ < 7);
                    }
                    // Only a connection now held by the manager under the same OID, and equal to
                    // the event's info, triggers a tree refresh and a connect. Otherwise the event
                    // is dropped.
                    if (who != null && who.equals(newObj)) {
                        updateConnections();
                        connect(who);
                    }
                }
            }
        });

        try {
            // Saving writes the possibly new, blank file. Any exception is only logged as a
            // warning, and construction goes on.
            connectionInfoManagerXML.save();
        } catch (Exception ex) {
            logger.warn("Error creating configuration file " + xmlFilePath, ex);
        }

        // setupFrame uses netConnection and the manager, so it runs last.
        setupFrame();
    }

    public void expandNode(DefaultMutableTreeNode exNode) {
        expandTreeNode(exNode);
    }

    public void setupNewConfig() {
        // Blocks on the host guide, and null means nothing was added. The tree is refreshed either
        // way, and a new host is connected on a worker thread so the node wait and connect run off
        // the calling thread.
        final ConnectionInfo who = HostGuide.showHostGuide(this, null, getGuiPeer(), getConnectionInfoManagerXML());

        updateConnections();

        if (who != null) {
            HSSwingWorker worker = new HSSwingWorker() {
                public Object construct() {
                    DefaultMutableTreeNode exNode = NETExplorerFrame.this.connect(who);
                    if (exNode != null) {
                        NETExplorerFrame.this.expandNode(exNode);
                    }
                    return null;
                }
            };
            worker.start();
        }
    }

    /**
     * This prevents annoying graphics problems where things aren't noticeable unless you resize the
     * browser at runtime. (It basically sets default antialiasing on/off if that is the default
     * desktop settings.
     * 
     * @see javax.swing.JFrame#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        Toolkit tk = Toolkit.getDefaultToolkit();

        // Desktop font hints are added before painting when the platform offers them. Without
        // them, painting is unchanged.
        Map map = (Map) tk.getDesktopProperty("awt.font.desktophints"); // $NON-NLS-1$
        if (map != null) {
            g2d.addRenderingHints(map);
        }

        super.paint(g2d);
    }

    private void setupFrame() {
        IApplicationConfigManager configManager = CommonMRHelper
                .getApplicationConfigManager("NETWORK");
        // Screen-resolution validation uses the EXPLORER window settings from the NETWORK
        // configuration.
        WindowSizing.validateScreenResolution(configManager, "EXPLORER", this);
        ApplicationAudio.playStartup();

        HSJFrame.setRootFrame(this);

        setBounds(100, 100, 750, 550);
        setExplorerTableMultipleSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setTreeAndTableFocusable(true);
        setFrameIcon("com/elratia/network/gui/images/network-icon-32.png");
        WindowSizing.centerWindow(this, false);

        // The action list comes first, because the toolbar, menu bar and popup list are built from
        // it and updateToolBarActions reads it.
        NETActionList actList = new NETActionList(this);
        setActionList(actList);
        updateToolBarActions();
        setExplorerToolBar(new NETExplorerToolbar(actList, this));

        menuBar = new NETMenuBar(this, actList);
        setJMenuBar(menuBar);

        setPopupList(new NETPopupList(actList));
        NETImageList imageList = new NETImageList();
        setImageList(imageList);
        setQuickViewList(new NETQuickViewList());

        // The load list gets the manager and the connection to load tree nodes. The root is built
        // only after it and the table model map are set.
        setLoadList(new NETLoadList(connectionInfoManagerXML, netConnection));
        setTableModelList(new NETTableModelMap(this, imageList));
        setupHardCodedTreeNodes();

        setWatermarkImage("com/elratia/network/gui/images/Network_qv.png");
        setTitle(rbh.getText("title"));
        setDefaultHelp(NETHelpManager.NET_EXPLORER);

        // The close button does not close the frame by itself.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent ev) {
                // The listener removes itself, so auto-connect runs only on the first open.
                removeWindowListener(this);
                doAutoConnect();
            }
        });
    }

    /**
     * Return the path of the XML file as a String
     * 
     * @return String
     */
    public String getXMLFilePath() {
        // Returns an empty string once the file is gone, even though a path was recorded.
        if (connectionFile != null && connectionFile.exists()) {
            return xmlFilePath;
        }
        return "";
    }

    /**
     * Read Connection File. We do not care at this point if there is no file
     * 
     * @param xml_file_path The path to the configuration file.
     */
    public ConnectionInfoManagerXML readConnectionFile(String xml_file_path) {
        AESUtils crypto = null;
        try {
            // If initialization fails, the error is logged and crypto stays null. The manager is
            // still built with it.
            crypto = AESUtils.init("CHANGE_ME_AESKEY");
        } catch (Exception ex) {
            logger.error("Unable to initialize the encrpytion.", ex);
        }

        ConnectionInfoManagerXML connectionInfoManager = null;
        // The File is recorded before any check, so getXMLFilePath can test it later.
        connectionFile = new File(xml_file_path);

        try {
            // noFileLoaded is first set for a missing file. It is then recomputed from the listed
            // connections, so an empty file, such as the blank one created below, also sets it
            // true.
            noFileLoaded = !connectionFile.exists();
            connectionInfoManager = new ConnectionInfoManagerXML(connectionFile, crypto);
            // A missing file is created empty, after the manager has been built over it.
            if (!connectionFile.exists()) {
                // The XML file does not exist yet so create a new
                // blank one
                connectionFile.createNewFile();
            }

            noFileLoaded = connectionInfoManager.listConnectionInfo(false).length < 1;

            // The path is stored only when every step above succeeded.
            xmlFilePath = xml_file_path;
        } catch (Exception ex) {
            // A failure shows an information dialog. Whatever manager was built, possibly null, is
            // returned.
            ThrowableDialog.showInformation(this, rbh.getText("error_open_config_title"),
                    rbh.getMsg("error_open_config_file", xml_file_path), ex);
        }
        return connectionInfoManager;
    }

    /**
     * This method presents the assigning properties for the defined hosts
     */
    public void setupPropertiesConfigFile() {
        // The dialog edits the manager's connections with transport-layer controls only, with auto
        // connect and ASP group override enabled.
        ConnectionPropertiesControls controls = new ConnectionPropertiesControls();
        controls.setOnlyTransportLayer();
        controls.setAutoConnectAllowed(true);
        controls.setAspGroupOverrideAllowed(true);

        ConnectionPropertiesListDialog dialog = new ConnectionPropertiesListDialog(this, connectionInfoManagerXML,
                controls);
        dialog.showCentered();
    }

    /**
     * Return the guiPeer.
     * 
     * @return SimplePeer
     */
    @Override
    public SimplePeer getGuiPeer() {
        return guiPeer;
    }

    /**
     * Returns the connection information for the selected node.
     */
    public ConnectionInfo getConnectionInfoForSelectedNode() {
        // Matches the selected node's proxy Node to a configured connection by alias. When none
        // matches, it builds a fresh ConnectionInfo from the system object's address and alias,
        // which is not added to the manager. Null when the proxy is null.
        ConnectionInfo nodeConnectionInfo = null;
        Node node = (Node) getSelectedExplorerNode().getProxy();
        if (node != null) {
            nodeConnectionInfo = connectionInfoManagerXML.getByAlias(node.getAliasName());
        }
        if (nodeConnectionInfo == null && node != null) {
            nodeConnectionInfo = new ConnectionInfo();
            try {
                SystemObject systemObject = NetworkMRHelper
                        .getSystemObjectDM(traverseTreeFindId(getSelectedExplorerNode())).get(new SystemIID(node.getSystemIID()));
                nodeConnectionInfo.setSystemName(systemObject.getAddress());
                nodeConnectionInfo.setSystemAlias(systemObject.getAliasName());
            } catch (DataException ex) {
                logger.debug("Unable to retrieve host status");
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to retrieve host status");
            }
        }
        return nodeConnectionInfo;
    }

    /**
     * Show the Report Dialog. It will have Report panels including Good Morning Reports and other
     * types.
     */
    public void setupReport() {
        ExplorerNode exNode = getSelectedExplorerNode();
        BasicIdentifier bid = traverseTreeFindId(exNode);
        // The selection's identifier must be a ProductIID. Another type fails this cast before the
        // report try block, so no error dialog is shown for it.
        ProductIID prdIID = (ProductIID) bid;
        String loadKey = exNode.getLoadKey().toString();
        AbstractReportPanel reportPanel = null;
        UserIdentity userID = CurrentUser.getInstance().getIdentity();
        String systemName = " ";

        // If the name lookup throws NullPointerException, the exception is swallowed and
        // systemName keeps its single-space placeholder.
        try {
            systemName = getSystemNameForSelectedNode();
        } catch (NullPointerException e) {
            // ignore exceptions
        }

        try {
            // The load key string picks the report. Keys ending in C are consolidated over all
            // connected hosts and need at least one; the others report on the selected host only.
            if (loadKey.equals("RBN400J")) {
                GoodMorningReportInfo gmrInfo = new GoodMorningReportInfo();
                gmrInfo.setDmBasicID(prdIID);
                gmrInfo.setHostID(prdIID);
                gmrInfo.setSystemName(systemName);
                reportPanel = new GoodMorningReportPanel(gmrInfo);
            } else if (loadKey.equals("RBN400JC")) {
                // The empty array only fixes the element type for toArray.
                ProductIID[] hostList = new ProductIID[] {};
                hostList = netConnection.getConnectedHostProductIIDSet().toArray(hostList);
                if (hostList == null || hostList.length <= 0) {
                    throw new IllegalArgumentException(
                            rbh.getText("you_must_be_connected") + rbh.getText("to_one_or_more")
                                    + rbh.getText("consolidated_reports"));
                }
                GoodMorningReportInfo gmrInfo = new GoodMorningReportInfo(hostList);
                gmrInfo.setConsolidatedReport(true);
                gmrInfo.setDmBasicID(prdIID);
                gmrInfo.setSystemName(systemName);
                gmrInfo.setHostID(prdIID);
                gmrInfo.setCurrentUser(userID);
                reportPanel = new GoodMorningReportPanel(gmrInfo);
            } else if (loadKey.equals("RBN401J")) {
                HostSetupReportInfo hsrInfo = new HostSetupReportInfo();
                hsrInfo.setDmBasicID(prdIID);
                hsrInfo.setHostID(prdIID);
                hsrInfo.setSystemName(systemName);
                reportPanel = new HostSetupReportPanel(hsrInfo);
            } else if (loadKey.equals("RBN402J")) {
                NodeSetupReportInfo nsrInfo = new NodeSetupReportInfo();
                nsrInfo.setDmBasicID(prdIID);
                nsrInfo.setHostID(prdIID);
                nsrInfo.setSystemName(systemName);
                reportPanel = new NodeSetupReportPanel(nsrInfo);
            } else if (loadKey.equals("RBN403J")) {
                PacketHistoryReportInfo phrInfo = new PacketHistoryReportInfo();
                phrInfo.setDmBasicID(prdIID);
                phrInfo.setHostID(prdIID);
                phrInfo.setSystemName(systemName);
                reportPanel = new PacketHistoryReportPanel(phrInfo);
            } else if (loadKey.equals("RBN404J")) {
                SecuritySetupReportInfo ssrInfo = new SecuritySetupReportInfo();
                ssrInfo.setDmBasicID(prdIID);
                ssrInfo.setHostID(prdIID);
                ssrInfo.setSystemName(systemName);
                reportPanel = new SecuritySetupReportPanel(ssrInfo);
            } else if (loadKey.equals("RBN405J")) {
                ServerSetupReportInfo ssrInfo = new ServerSetupReportInfo();
                ssrInfo.setDmBasicID(prdIID);
                ssrInfo.setHostID(prdIID);
                ssrInfo.setSystemName(systemName);
                reportPanel = new ServerSetupReportPanel(ssrInfo);
            } else if (loadKey.equals("RBN406J")) {
                StatusHistoryReportInfo shrInfo = new StatusHistoryReportInfo();
                shrInfo.setDmBasicID(prdIID);
                shrInfo.setHostID(prdIID);
                shrInfo.setSystemName(systemName);
                reportPanel = new StatusHistoryReportPanel(shrInfo);
            } else if (loadKey.equals("RBN406JC")) {
                ProductIID[] hostList = new ProductIID[] {};
                hostList = netConnection.getConnectedHostProductIIDSet().toArray(hostList);
                if (hostList == null || hostList.length <= 0) {
                    throw new IllegalArgumentException(
                            rbh.getText("you_must_be_connected") + rbh.getText("to_one_or_more")
                                    + rbh.getText("consolidated_reports"));
                }
                StatusHistoryReportInfo shrInfo = new StatusHistoryReportInfo(hostList);
                shrInfo.setConsolidatedReport(true);
                shrInfo.setDmBasicID(prdIID);
                shrInfo.setHostID(prdIID);
                shrInfo.setSystemName(systemName);
                shrInfo.setCurrentUser(userID);
                reportPanel = new StatusHistoryReportPanel(shrInfo);
            } else if (loadKey.equals("RBN407J")) {
                // Product metrics need a host version above 10. For example, version 10 shows the
                // error and returns without a report, while a failed version lookup is ignored and
                // the report opens.
                try {
                    ProductInstance hostProductInstance = NetworkMRHelper.getProductInstanceDM(prdIID)
                            .get(prdIID);
                    int version = hostProductInstance.getVersion();
                    if (version <= 10) {
                        String versionMsg = rbh.getText("the_network_host_must_be_version_1100")
                                + rbh.getText("or_higher_for_product_metric_support") + systemName + rbh.getText("is")
                                + hostProductInstance.getRelmod() + ".";
                        JOptionPane.showMessageDialog(this, versionMsg, rbh.getStdMsg("error"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } catch (Exception e) {
                    // ignore exceptions
                }
                ProductMetricsReportInfo productMetricsReportInfo = new ProductMetricsReportInfo();
                productMetricsReportInfo.setConsolidatedReport(false);
                productMetricsReportInfo.setDmBasicID(prdIID);
                productMetricsReportInfo.setHostID(prdIID);
                productMetricsReportInfo.setSystemName(systemName);
                reportPanel = new ProductMetricsReportPanel(productMetricsReportInfo);
            } else if (loadKey.equals("RBN408J")) {
                try {
                    ProductInstance hostProductInstance = NetworkMRHelper.getProductInstanceDM(prdIID)
                            .get(prdIID);
                    int version = hostProductInstance.getVersion();
                    int modlevel = hostProductInstance.getModificationLevel();
                    // Refused only when the version is at most 10 and the modification level at
                    // least 7. For example, version 10 level 7 is refused, while version 10 level
                    // 6 and version 11 at any level go ahead. Lookup failures are ignored.
                    if (version <= 10 && modlevel >= 7) {
                        String versionMsg = rbh.getText("the_network_host_must_be_version_1107")
                                + rbh.getText("or_higher_for_performance_metric_support") + systemName
                                + rbh.getText("is") + hostProductInstance.getRelmod() + ".";
                        JOptionPane.showMessageDialog(this, versionMsg, rbh.getStdMsg("error"),
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                } catch (Exception e) {
                    // ignore exceptions
                }
                PerformanceMetricsReportInfo performanceMetricsReportInfo = new PerformanceMetricsReportInfo();
                performanceMetricsReportInfo.setDmBasicID(prdIID);
                performanceMetricsReportInfo.setHostID(prdIID);
                performanceMetricsReportInfo.setSystemName(systemName);
                reportPanel = new PerformanceMetricsReportPanel(performanceMetricsReportInfo);
            } else if (loadKey.equals("RBN408JC")) {
                ProductIID[] hostList = new ProductIID[] {};
                hostList = netConnection.getConnectedHostProductIIDSet().toArray(hostList);
                if (hostList == null || hostList.length <= 0) {
                    throw new IllegalArgumentException(
                            rbh.getText("you_must_be_connected") + rbh.getText("to_one_or_more")
                                    + rbh.getText("consolidated_reports"));
                }
                PerformanceMetricsReportInfo performanceMetricsReportInfo = new PerformanceMetricsReportInfo(hostList);
                performanceMetricsReportInfo.setConsolidatedReport(true);
                performanceMetricsReportInfo.setDmBasicID(prdIID);
                performanceMetricsReportInfo.setHostID(prdIID);
                performanceMetricsReportInfo.setSystemName(systemName);
                reportPanel = new PerformanceMetricsReportPanel(performanceMetricsReportInfo);
            } else {
                // Unknown keys end in the same error dialog as the other failures.
                throw new IllegalArgumentException(rbh.getMsg("error_unknown_report_key", loadKey));
            }

            ReportDialog rd = new ReportDialog(this, reportPanel);
            rd.showCentered();
        } catch (Exception ex) {
            // Every exception from this block, including the IllegalArgumentExceptions thrown
            // above, ends in a dialog showing its message.
            ThrowableDialog.showThrowable(this, rbh.getText("report_error"), ex.getMessage(), ex);
        }
    }

    public void showLicenseManager() {
        LicenseManager.ShowLicenseManager(this, netConnection);
    }

    public void showHostLicenseManager() {
        ExplorerNode exNode = getSelectedExplorerNode();
        BasicIdentifier bid = traverseTreeFindId(exNode);
        // With no identifier above the selection this throws, and no license manager opens.
        if (bid == null) {
            throw new RuntimeException(rbh.getMsg("error_host_identifier"));
        }
        ProductIID prdIID = (ProductIID) bid;
        LicenseManager.ShowLicenseManager(this, prdIID);
    }

    public void showNodeLicenseManager(SystemIID nodeSIID, ProductIID nodePIID, BasicIdentifier routingID,
            String hostName, String nodeName) {
        LicenseManager.ShowLicenseManager(this, nodeSIID, nodePIID, routingID, hostName, nodeName);
    }

    public void showNodePerformanceCenterDetails(ActionParamObject apo, SystemIID nodeSIID, ProductIID nodePIID,
            BasicIdentifier routingID, String nodeName) {
        PerformanceCenterDetailsFrame.showPerformanceCenterDetails(this, apo, nodeSIID, nodePIID, routingID, nodeName);
    }

    /**
     * Add the peer descriptor to the set of connected remote peers.
     */
    public void addConnectedDescriptor(PeerDescriptor descriptor) {
        // Uses the same lock as disconnectAll and removeConnectedDescriptor.
        synchronized (connectedDescriptorSet) {
            connectedDescriptorSet.add(descriptor);
        }
    }

    /**
     * Remove the peer descriptor from the connected set.
     */
    public void removeConnectedDescriptor(PeerDescriptor descriptor) {
        // Uses the same lock as disconnectAll and addConnectedDescriptor.
        synchronized (connectedDescriptorSet) {
            connectedDescriptorSet.remove(descriptor);
        }
    }

    /**
     * Removes the selected host from the tree and from the configuration file.
     */
    public void removeHost() {
        ExplorerNode hostNode = getSelectedExplorerNode();
        ExplorerTreeNode hostTreeNode = (ExplorerTreeNode) getTreeNode(hostNode);
        // Only a node with a product IID is disconnected first. disconnect() acts on the current
        // selection, which is hostNode.
        if (hostNode.getProductIID() != null) {
            disconnect();
        }

        super.removeNode(hostTreeNode);
        updateTable();
        try {
            // The configuration entry is deleted by alias after the tree node is gone. A
            // ResourceUnavailableException is shown, but the tree removal is not undone.
            connectionInfoManagerXML.delete(((ConnectionInfo) hostNode.getLoadKey()).getSystemAlias());
        } catch (ResourceUnavailableException ex) {
            logger.trace("Error Disconnecting", ex);
            ThrowableDialog.showThrowable(this, rbh.getText("error_disconnecting"),
                    rbh.getMsg("error_disconnecting"), ex);
        }
    }

    /**
     * Returns the connectionInfoManagerXML
     */
    public ConnectionInfoManagerXML getConnectionInfoManagerXML() {
        return connectionInfoManagerXML;
    }

    /**
     * Update the connections on the nodes in the Server Connection Info Instance
     */
    public void updateConnections() {
        // actionRefreshTree runs on a worker thread, so this returns before the refresh finishes.
        HSSwingWorker worker = new HSSwingWorker() {
            public Object construct() {
                NETExplorerFrame.this.actionRefreshTree(null);
                return null;
            }
        };
        worker.start();
    }

    /**
     * Returns the connection information for the selected host.
     */
    public ConnectionInfo getConnectionInfoForSelectedHost() {
        return ((ConnectionInfo) traverseTreeFindLoadKey(ConnectionInfo.class, getSelectedExplorerNode()));
    }

    /**
     * Returns the serverConnectionInfo
     */
    public NetworkServerConnection getServerConnectionInfo() {
        return netConnection;
    }

    public String searchHashMapFor(HashMap tableMap, String systemName) {

        // Returns the first key equal to systemName ignoring case, or a key where one name is the
        // other followed by a dot suffix. For example, key "srv" matches "SRV.lan", and key
        // "srv.lan" matches "srv", but "srv2" does not match "srv". Null for a null or empty map
        // or a blank name.
        if (tableMap == null) {
            return null;
        } else if (systemName == null || systemName.trim().length() < 1) {
            return null;
        } else if (tableMap.size() < 1) {
            return null;
        }

        String systemNameToupper = systemName.toUpperCase();

        // Iteration holds the map's monitor and visits keys in the map's own order. Keys are cast
        // to String, so a non-String key throws ClassCastException.
        synchronized (tableMap) {
            Iterator iterator = tableMap.keySet().iterator();
            while (iterator.hasNext()) {
                // check each key for dupes
                String keyAddress = (String) iterator.next();
                String keyAddressToupper = keyAddress.toUpperCase();
                if (keyAddressToupper.equals(systemNameToupper)) {
                    // found a dupe
                    return keyAddress;
                } else {
                    // check ip vs host as well
                    if (systemNameToupper.startsWith(keyAddressToupper + ".")) {
                        return keyAddress;
                    }
                    if (keyAddressToupper.startsWith(systemNameToupper + ".")) {
                        return keyAddress;
                    }
                }
            }
        }

        return null;
    }

    public void setGuiPeer(SimplePeer peer) {
        // Both listeners are attached to the new peer. When readConnectionFile found no
        // connections, the new-host guide is opened on a worker thread.
        guiPeer = peer;

        guiPeer.addRemoteListener(new MyRemotePeerListener());
        guiPeer.addListener(new MyLocalPeerListener());

        if (noFileLoaded) {
            HSSwingWorker worker = new HSSwingWorker() {
                public Object construct() {
                    setupNewConfig();
                    return null;
                }
            };

            worker.start();
        }
    }

    public Set getConnectedDescriptorSet() {
        // Returns the live set itself. The lock only covers reading the field, so a caller that
        // iterates it should synchronize on the set as the other methods do.
        Set connectedDescriptorSet;
        synchronized (this.connectedDescriptorSet) {
            connectedDescriptorSet = this.connectedDescriptorSet;
        }
        return connectedDescriptorSet;
    }

    /**
     * Class MyRemotePeerListener This is an inner class which gets notified when the peer
     * connects or disconnects remotely.
     */
    public class MyRemotePeerListener extends PeerEventListener {
        protected void peerConnected(PeerID peerID, PeerID otherPeerID) {
            // Builds a status message for a remotely reported peer by descriptor type, and type 3
            // returns at once. A node is shown by the node name from netConnection's node info
            // when known, otherwise by the descriptor's findName.
            PeerDescriptor desc = peerID.getPeerDescriptor();
            String systemToDisplay = desc.findName();
            StringBuffer sb = new StringBuffer();

            sb.append(rbh.getText("the_space"));

            switch (desc.getType()) {
            case 2: { // Node
                ConnectionNodeInfo cni = netConnection.findNodeInfo(peerID.getHardwareKey());

                if (cni != null && cni.getNodeName() != null) {
                    systemToDisplay = cni.getNodeName();
                }
                sb.append(rbh.getText("node_space"));
                sb.append(systemToDisplay);

                // With another peer given, the node is described as connected to that host's
                // alias. Without one it is described as available.
                if (otherPeerID != null) {
                    sb.append(rbh.getText("has_been_connected_to"));
                    sb.append(netConnection.findHostInfo(otherPeerID).getConnectionInfo().getSystemAlias());
                } else {
                    sb.append(rbh.getText("is_now_available"));
                }

                sb.append(".");
                break;
            }

            case 3: {
                return; // Ignore remote users.
            }

            case 1: { // Host
                sb.append(rbh.getText("host_space"));
                sb.append(systemToDisplay);
                sb.append(rbh.getText("is_now_available."));
                break;
            }

            case 4: { // Agent
                sb.append(rbh.getText("agent_space"));
                sb.append(systemToDisplay);
                sb.append(rbh.getText("is_now_available."));
                break;
            }

            default: {
                sb.append(rbh.getText("system_space"));
                sb.append(systemToDisplay);
                sb.append(rbh.getText("is_now_available."));
            }
            }
            logger.debug(sb.toString());
            boolean showStatusBarMessage = false;

            // Host messages reach the status bar only for hosts this GUI is connected to, and node
            // messages always do. Agent and other messages are only logged.
            if (desc.getType() == PeerDescriptor.HOST) {
                ConnectedPeerID[] peerIDList = netConnection.getConnectedPeerIDList();
                for (int i = 0; i < peerIDList.length; i++) {
                    if (peerIDList[i].getPeerId().getPeerDescriptor().equals(desc)) {
                        showStatusBarMessage = true;
                        break;
                    }
                }
            } else {
                if (desc.getType() == PeerDescriptor.NODE) {
                    showStatusBarMessage = true;
                }
            }
            if (showStatusBarMessage) {
                setStatusBarText(sb.toString());
            }

            // A peer with no recorded target version info gets a default one, so later lookups
            // find an entry.
            TargetVersionInfo vinfo = guiPeer.getTargetInfo(peerID);
            if (vinfo == null) {
                vinfo = new TargetVersionInfo();
                vinfo.setVersion(29, 1);
                vinfo.setVersion(9, 1);
                guiPeer.setTargetInfo(peerID, vinfo);
            }
        }

        protected void peerDisconnected(PeerID peerID, PeerID otherPeerID) {
            // Builds the same kind of message as peerConnected, with the disconnect wording.
            PeerDescriptor desc = peerID.getPeerDescriptor();
            String systemToDisplay = desc.findName();
            StringBuffer sb = new StringBuffer();

            sb.append(rbh.getText("the_space"));
            switch (desc.getType()) {
            case 2: { // Node
                ConnectionNodeInfo cni = netConnection.findNodeInfo(peerID.getHardwareKey());

                if (cni != null && cni.getNodeName() != null) {
                    systemToDisplay = cni.getNodeName();
                }
                sb.append(rbh.getText("node_space"));
                sb.append(systemToDisplay);
                if (otherPeerID != null) {
                    sb.append(rbh.getText("has_been_disconnected_from"));
                    sb.append(netConnection.findHostInfo(otherPeerID).getConnectionInfo().getSystemAlias());
                } else {
                    sb.append(rbh.getText("is_no_longer_available"));
                }

                sb.append(".");
                break;
            }

            case 3: {
                return; // Ignore remote users.
            }

            case 1: { // Host
                sb.append(rbh.getText("host_space"));
                sb.append(systemToDisplay);
                sb.append(rbh.getText("is_no_longer_available."));
                break;
            }

            case 4: { // Agent
                sb.append(rbh.getText("agent_space"));
                sb.append(systemToDisplay);
                sb.append(rbh.getText("is_no_longer_available."));
                break;
            }

            default: {
                sb.append(rbh.getText("system_space"));
                sb.append(systemToDisplay);
                sb.append(rbh.getText("is_no_longer_available."));
            }
            }
            logger.debug(sb.toString());
            boolean showStatusBarMessage = false;
            // For a host this GUI was connected to, a modal warning is shown as well as the status
            // text.
            if (desc.getType() == PeerDescriptor.HOST) {
                ConnectedPeerID[] peerIDList = netConnection.getConnectedPeerIDList();
                for (int i = 0; i < peerIDList.length; i++) {
                    if (peerIDList[i].getPeerId().getPeerDescriptor().equals(desc)) {
                        JOptionPane.showMessageDialog(NETExplorerFrame.this, sb.toString(), rbh.getStdMsg("warning"),
                                JOptionPane.WARNING_MESSAGE);
                        showStatusBarMessage = true;
                        break;
                    }
                }
            } else {
                if (desc.getType() == PeerDescriptor.NODE) {
                    showStatusBarMessage = true;
                }
            }
            if (showStatusBarMessage) {
                setStatusBarText(sb.toString());
            }
        }
    }

    /**
     * Class MyLocalPeerListener This is an inner class which gets notified when the local peer
     * connects to or disconnects from a host.
     */
    public class MyLocalPeerListener implements SimpleEventListener {

        public void serviceEvent(GenericEvent ev) {
            PeerID peerId = null;

            // Handles only events that no earlier listener has serviced, and only host peers.
            if (!ev.hasBeenServiced() && (Object) ev instanceof PeerConnectEvent) {
                peerId = ((PeerConnectEvent) (Object) ev).getPeerID();

                if (peerId == null || peerId.getPeerDescriptor() == null
                        || peerId.getPeerDescriptor().getType() != PeerDescriptor.HOST) {
                    return;
                }

                TargetVersionInfo info = guiPeer.getTargetInfo(peerId);

                // With no recorded target info, one is filled from the common version and stored
                // for this peer.
                if (info == null) {
                    info = new TargetVersionInfo();
                    CommonVersionedObject.staticFillInVersion(info);
                    info.setVersion(9, 1000);
                    guiPeer.setTargetInfo(peerId, info);
                }

                // Peers unknown to netConnection fire nothing here.
                ConnectedPeerID connPeerId = netConnection.getConnectedPeerID(peerId);
                ConnectionInfo ci = null;

                if (connPeerId != null) {
                    ci = connPeerId.getConnectionInfo();
                    ConnectionConnectEvent cce = new ConnectionConnectEvent(peerId,
                            ((PeerConnectEvent) (Object) ev).getOriginPeerID());
                    cce.setConnectionInfo(ci);

                    if (ci != null) {
                        // Determine whether the host is secure and set the status accordingly.
                        Host host = null;

                        try {
                            host = NetworkMRHelper.getHostDM(connPeerId.getProductIID())
                                    .get(connPeerId.getProductIID());
                        } catch (Exception e) {
                            logger.error("Unable to get host connection properties");
                        }

                        // State 3 again selects the secure status. Both branches then fire the
                        // same ConnectionConnectEvent, as does a connection that has no
                        // ConnectionInfo.
                        if (host != null && Equal.isEqual(3L, host.getState())) {
                            netConnection.setConnectionStatus(Long.toString(ci.getOid()), ConnectedPeerID.STATUS_CONNECTED_SECURE);
                            fireGenericEvent(cce, false);
                        } else {
                            netConnection.setConnectionStatus(Long.toString(ci.getOid()), ConnectedPeerID.STATUS_CONNECTED);
                            fireGenericEvent(cce, false);
                        }
                    } else {
                        fireGenericEvent(cce, false);
                    }
                }
            } else if (!ev.hasBeenServiced() && (Object) ev instanceof PeerDisconnectEvent) {
                peerId = ((PeerDisconnectEvent) (Object) ev).getPeerID();
                PeerDescriptor desc = peerId.getPeerDescriptor();

                // Non-host disconnects are ignored.
                if (desc.getType() != PeerDescriptor.HOST) {
                    return;
                }

                ExplorerNode exNode = null;
                DefaultMutableTreeNode dmtn = null;

                ConnectedPeerID connPeerId = netConnection.getConnectedPeerID(peerId);
                ConnectionInfo ci = null;

                if (connPeerId != null) {
                    ci = connPeerId.getConnectionInfo();

                    // Any status other than STATUS_DISCONNECT_REQUESTED means the host dropped on
                    // its own. Its toolbar and menu entries are removed, the drop is listed in the
                    // disconnect dialog, and the node is marked disconnected.
                    if (connPeerId.getConnectionStatus() != ConnectedPeerID.STATUS_DISCONNECT_REQUESTED) {
                        if (ci != null) {
                            dmtn = getExplorerNodeForLoadKey(ci);
                            exNode = getExplorerNode(dmtn);
                            ((NETExplorerToolbar) toolbar).removeItemDropDownButtons(exNode.getProductIID(),
                                    ci.getSystemAlias());
                            menuBar.removeItemFromViewProductMetricsMenu(ci.getSystemAlias());
                        }
                        showDisconnect(ci.getSystemAlias());
                        if (exNode != null) {
                            netConnection.disconnected(exNode.getProductIID(), ci, desc);
                            setConnectionStatus(exNode, Long.toString(ci.getOid()), ConnectedPeerID.STATUS_DISCONNECTED);
                            final ExplorerNode finalExNode = exNode;
                            // Children are cleared and the identifier reset later on the event
                            // thread. With a null identifier, connectPreCheck no longer treats the
                            // node as connected.
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    clearDisconnectedHost(finalExNode);
                                    finalExNode.setIdentifier(null);
                                }
                            });
                        }
                    }
                }
                // Listeners get a ConnectionDisconnectEvent carrying the best info available: the
                // live connection, else a recorded disconnected one, else just the peer ID. Known
                // connections are then removed from netConnection.
                if (connPeerId != null) {
                    ConnectionDisconnectEvent cde = new ConnectionDisconnectEvent(connPeerId.getPeerId(),
                            ((PeerDisconnectEvent) (Object) ev).getOriginPeerID());
                    cde.setConnectionInfo(connPeerId.getConnectionInfo());
                    fireGenericEvent(cde, false);
                    netConnection.removeDroppedConnections(connPeerId);
                } else {
                    ConnectedPeerID cpid = netConnection.getDisonnectedPeerID(peerId);

                    if (cpid != null) {
                        ConnectionDisconnectEvent cde = new ConnectionDisconnectEvent(cpid.getPeerId(),
                                ((PeerDisconnectEvent) (Object) ev).getOriginPeerID());
                        cde.setConnectionInfo(cpid.getConnectionInfo());
                        fireGenericEvent(cde, false);
                        netConnection.removeDroppedConnections(cpid);
                    } else {
                        fireGenericEvent(new ConnectionDisconnectEvent(peerId,
                                ((PeerDisconnectEvent) (Object) ev).getOriginPeerID()), false);
                    }
                }
            }
        }
    }

    /**
     * Perform Auto connect actions
     */
    private void doAutoConnect() {
        // Nothing happens without a connection manager, not even the update check.
        if (connectionInfoManagerXML == null) {
            return;
        }

        ConnectionInfo[] array = connectionInfoManagerXML.listConnectionInfo(false);

        boolean doAutoConnect = false;

        // The dialog opens only if at least one connection is marked for auto reconnect.
        for (int i = 0; i < array.length; i++) {
            if (array[i].isAutoReconnect()) {
                doAutoConnect = true;
                break;
            }
        }

        // If none were set to auto connect, don't bother with the dialog.
        if (doAutoConnect) {
            AutoConnectDialog d = new AutoConnectDialog(this, array);

            // The frame is invalidated and repainted when the dialog closes.
            d.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent ev) {
                    invalidate();
                    repaint();
                }
            });
            d.showCentered();
        }

        IApplicationConfigManager configManager = CommonMRHelper
                .getApplicationConfigManager("NETWORK");

        // Same default as finishConnecting: a missing CHECK_FOR_UPDATES counts as true.
        String check4updates = configManager.getProperty("CHECK_FOR_UPDATES");
        if (check4updates == null) {
            check4updates = "true";
        }
        if ("true".equalsIgnoreCase(check4updates)) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkForUpdates(false);
                }
            });
            t.setName("Looking for software updates");
            t.start();
        }

        boolean isAutoConnection = false;

        if (guiPeer != null) {
            // The desktop is restored only when at least one host is connected at this point, and
            // it runs on its own thread.
            isAutoConnection = netConnection.getNumberConnectedHosts() > 0;
        }

        if (isAutoConnection) {
            Thread rdt = new Thread(new Runnable() {
                @Override
                public void run() {
                    restoreDesktop();
                }
            });
            rdt.setName("Restoring Desktop");
            rdt.start();
        }
    }

    private void restoreDesktop() {
        // Data lookups run on this background thread. Only connections whose host reports version
        // 11 or higher are kept for dashboards, and a lookup failure skips that host.
        List<ConnectionInfo> v11HostConnectionInfoList = new ArrayList<>();

        if (connectionInfoManagerXML != null) {
            NetworkServerConnection serverConnectionInfo = getServerConnectionInfo();
            ConnectionInfo[] connectionInfos = connectionInfoManagerXML.listConnectionInfo(false);

            for (int i = 0; i < connectionInfos.length; i++) {
                String conOID = Long.toString(connectionInfos[i].getOid());
                // The host ID map is keyed by the connection OID string. No entry means the
                // connection is not active.
                Object obj = serverConnectionInfo.getHostIdMap().get(conOID);
                if (obj != null) {
                    ConnectedPeerID connectedPeerID = (ConnectedPeerID) obj;
                    try {
                        ProductInstance productInstance = NetworkMRHelper
                                .getProductInstanceDM(connectedPeerID.getProductIID())
                                .get(connectedPeerID.getProductIID());
                        if (productInstance.getVersion() >= 11) {
                            v11HostConnectionInfoList.add(connectionInfos[i]);
                        }
                    } catch (Exception e) {
                        logger.debug("Error looking up host version.");
                    }
                }
            }
        }

        // Do all the awt stuff in the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                boolean launchStatusCenter;
                boolean launchPerformanceCenter;
                boolean launchMapCenter;
                boolean launchDashboards;

                // Each LAUNCH_ property counts only when it equals "true" ignoring case, so
                // missing properties mean false.
                IApplicationConfigManager configManager = CommonMRHelper
                        .getApplicationConfigManager("NETWORK");
                String s = configManager.getProperty("LAUNCH_STATUS_CENTER");
                launchStatusCenter = "true".equalsIgnoreCase(s);
                s = configManager.getProperty("LAUNCH_PERFORMANCE_CENTER");
                launchPerformanceCenter = "true".equalsIgnoreCase(s);
                s = configManager.getProperty("LAUNCH_MAP_CENTER");
                launchMapCenter = "true".equalsIgnoreCase(s);
                s = configManager.getProperty("LAUNCH_DASHBOARDS");
                launchDashboards = "true".equalsIgnoreCase(s);

                if (launchMapCenter) {
                    MapCenterMainFrame.launchMapCenter(getXMLFilePath(), getServerConnectionInfo());
                }
                if (launchPerformanceCenter) {
                    PerformanceCenterFrame.launch(getServerConnectionInfo());
                }
                if (launchStatusCenter) {
                    NETStatusCenter.launchStatusCenter();
                }
                // One dashboard opens for each version-11-or-higher host collected above.
                if (launchDashboards) {
                    Iterator<ConnectionInfo> iterator = v11HostConnectionInfoList.iterator();
                    while (iterator.hasNext()) {
                        DashboardViewer.launch(iterator.next());
                    }
                }
            }
        });
    }

    public void checkForUpdates(boolean verbose) {
        CommonMRHelper.getApplicationConfigManager("NETWORK");
        // With no connected peers this returns, and tells the user only when verbose is set.
        ConnectedPeerID[] array = netConnection.getConnectedPeerIDList();
        if (array.length == 0) {
            if (verbose) {
                JOptionPane.showMessageDialog(this, rbh.getText("there_are_no_hosts_connected"),
                        rbh.getText("software_update"), JOptionPane.INFORMATION_MESSAGE);
            }
            return;
        }
        // An existing updater only has verbose switched on. Otherwise a new GuiUpdater is given
        // the connected peer list.
        if (guiUpdater != null) {
            if (verbose) {
                guiUpdater.enableVerbose();
            }
        } else {
            guiUpdater = new GuiUpdater(this, array, verbose, 60000);
        }
        guiUpdater = null;
    }

    private void showDisconnect(final String hostAlias) {
        // Called from peer-event threads. It re-posts itself to the event thread so the dialog is
        // only touched there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showDisconnect(hostAlias);
                }
            });
            return;
        }

        Date now = new Date();
        // Each message starts with the current date and time.
        String dateString = DateTranslator.formatDateTime(now);
        String message = dateString + rbh.getText("host") + hostAlias + rbh.getText("is_no_longer_available.");

        // One dialog collects every drop until it is closed. Its parent is the current window if
        // that is a Frame or Dialog, otherwise this frame.
        if (disconnectDialog == null) {
            Window w = WindowUtil.getCurrent();
            if (w instanceof Frame) {
                disconnectDialog = new DynamicMessageListDialog((Frame) w);
            } else if (w instanceof Dialog) {
                disconnectDialog = new DynamicMessageListDialog((Dialog) w);
            } else {
                disconnectDialog = new DynamicMessageListDialog(this);
            }
            disconnectDialog.setSize(400, 300);
            disconnectDialog.setTitle(rbh.getText("host_disconnected"));

            disconnectDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent ev) {
                    if (disconnectDialog != null) {
                        disconnectDialog.dispose();
                    }
                    disconnectDialog = null;
                }
            });
        }
        // The message is appended and the dialog shown, even when it is already open.
        disconnectDialog.insert(message);
        WindowUtil.show(disconnectDialog);
    }

    @Override
    public ConnectionInfo getConnectionInfoFromManagerXML(long oid) {
        return getConnectionInfoManagerXML().getByOid(oid);
    }

    public void resetNode(Node node, BasicIdentifier id) {
        new NodeActions();
        ActionParamObject apo = new ActionParamObject(this);
        apo.setSourceFrame(this);
        apo.setProxy(node);
        apo.setRoutingID(id);
        // A temporary ConnectionInfo, with the node's key as system name and empty credentials, is
        // passed to the reset action. It is not added to the manager.
        ConnectionInfo ci = new ConnectionInfo();
        ci.setSystemName(node.getKey().toString());
        ci.setUserName("");
        ci.setPassword("");
        resetNode(node, ci, id);
    }

    public void resetNode(Node node, ConnectionInfo ci, BasicIdentifier id) {
        NodeActions na = new NodeActions();
        // The alias is preferred, and the node name is used when the alias is empty, as in
        // startNode.
        if (node.getAliasName().isEmpty()) {
            na.doResetNodeAction(this, ci, node.getName(), id);
        } else {
            na.doResetNodeAction(this, ci, node.getAliasName(), id);
        }
    }

    public boolean isConnected(ConnectionInfo ci) {
        // false before netConnection exists. Otherwise connected means getConnectedToPeer found a
        // peer for ci.
        if (this.netConnection == null)
        {
            return false;
        }
        ConnectedPeerID pid = netConnection.getConnectedToPeer(ci);
        if (pid != null) {
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        if (this.netConnection == null) {
            return false;
        }
        // Connected here means at least one host is connected.
        if (this.netConnection.getNumberConnectedHosts() == 0) {
            return false;
        }
        return true;
    }

    public void startNotification() {
        IApplicationConfigManager configManager = CommonMRHelper
                .getApplicationConfigManager("NETWORK");

        // Date formatting and tray notification are both configured from the NETWORK application
        // configuration.
        DateTranslator.setConfigManager(configManager);
        SystemTrayNotifier.initialize(configManager, this);
    }
}
