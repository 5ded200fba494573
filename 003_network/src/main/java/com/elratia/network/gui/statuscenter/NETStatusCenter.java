/*
 * Shows alarm-style statuses from the hosts the parent explorer frame is connected to, and lets
 * the user acknowledge, reply to, escalate, assign, unassign and delete them. launchStatusCenter
 * builds one shared multi-host window with three tabs: all hosts, my statuses and a filtered pane.
 * launchForSingleHost builds a separate window holding only the filtered pane, for one connection
 * and an optional data filter. ConnectionWorker (or initialize, in single-host mode) turns each
 * connection into a HostRecord stored in hostRecordHT under the host's ProductIID, and each
 * ActionWorker later looks its host up there. New statuses arrive either through a repeating Swing
 * timer that reloads panes or through a remote StatusListener that counts them and repaints to
 * show a balloon; the preferences choose which. Closing hides the window, stops listening, saves
 * layout and preferences through configMgr, and frees the shared instance.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.access.ConnectionConnectEvent;
import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.table.ISortableTableListener;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.table.SortableTableEvent;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.ProxyExceptionPair;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.DataFilterMatcher;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.core.util.StatusEvent;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.explorer.actions.ServerActions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;
import net.java.balloontip.utils.FadingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Status Center window that lists statuses from connected hosts, either across all hosts in tabs
 * or for one host in a single filtered pane; it refreshes either by a repeating auto-refresh timer
 * or by a remote status listener, depending on the preferences.
 */
public class NETStatusCenter extends HSJFrame implements RefreshableWindow {
    private static final long serialVersionUID = -720197883362672748L;
    /**
     * Message bundle for this window's own texts, used for every dialog, status bar message and
     * menu label below.
     */
    static ResourceBundleHandler rbh =
            ResourceBundleHandler.getHandler(NETStatusCenter.class);
    /**
     * Second bundle, keyed to the explorer's action list class rather than to this window.
     */
    static ResourceBundleHandler networkRbh =
            ResourceBundleHandler.getHandler(NETActionList.class);

    /**
     * The one multi-host window. launchStatusCenter reuses it while it is non-null, and
     * cancelButtonAction sets it back to null so the next launch builds a fresh window.
     * Single-host windows are never stored here.
     */
    static NETStatusCenter theInstance = null;

    static Logger logger = LogManager.getLogger(NETStatusCenter.class);
    protected StatusCenterTableModel tableModel = null;

    /**
     * Prefix for every property this window saves and restores, so the settings read as
     * "STATUS_CENTER.status_bar", "STATUS_CENTER.timezone" and so on; WindowSizing also uses it as
     * the key for the saved geometry.
     */
    public static final String STATUS_CENTER_KEY = "STATUS_CENTER";
    /**
     * Names the per-user home subdirectory in which getConfigManager creates network.cfg when no
     * configuration manager is registered yet.
     */
    public static final String INTERNAL_PRODUCT_NAME = "Robot Network 13";
    public static final String INTERNAL_SHORT_NAME = "statuscenter";

    /**
     * Window size handed to WindowSizing when no saved geometry can be restored.
     */
    private static final Dimension DEFAULT_FRAME_SIZE = new Dimension(775, 550);
    /**
     * Connection registry taken from the parent frame in setParentFrame. ConnectionWorker walks
     * its connected peers, and createHostRecord asks it for the peer of a given connection, so
     * both need setParentFrame to have run first.
     */
    private NetworkServerConnection connections = null;
    private NETExplorerFrame parentFrame = null;
    /**
     * Lazy-load flags for the filtered and my-statuses tabs: the tab change listener loads a pane
     * the first time it is selected and then sets its flag. ConnectionWorker.finished clears both
     * after a full reload so the next selection loads again. In single-host mode
     * restoreAppSettings sets filteredPaneLoaded at once because that pane is the only one.
     */
    private boolean filteredPaneLoaded = false;
    private boolean myStatusesPaneLoaded = false;
    /**
     * Exists only in auto-refresh mode, between startListening and stopListening. ActionWorker
     * stops it while an action runs and restarts it afterwards with a shortened first delay.
     */
    private Timer refreshTimer;
    private BasicIdentifier hostIdentifier = null;
    /**
     * Filter group name given to the filtered pane's filter panel for hosts older than version 11;
     * initialize picks filterGroupName11 for version 11 and later.
     */
    private static final String filterGroupName = "StatusCetner";
    private static final String filterGroupName11 = "StatusCenter11";

    /**
     * Balloon currently shown by showNewStatusOverlay, or null when none is up. Only one exists at
     * a time because the old one is faded out and dropped before a new one is made.
     */
    BalloonTip statusBalloon;

    private static final Color OLD_YELLOW = new Color(245, 245, 200);

    /**
     * Fallback split-pane divider position for all three panes, used when the saved value is
     * missing, unparsable or out of range.
     */
    private static final int DEFAULT_STATUS_PANE_DIVIDER_LOCATION = 280;

    /**
     * Reset to 0 whenever the toolbar moves or resizes.
     */
    private static int BUBBLE_X = 0;

    /**
     * Maps severity codes, stored as strings, to icons. StatusListener looks up the icon by
     * Status.getSeverity() to decorate the new-status balloon. With an initial capacity of 3 and a
     * load factor above 1, the three entries fit without a rehash.
     */
    static Hashtable severityImageHT = null;
    static Hashtable severityTextHashtable = null;
    static {
        // Severity "30" maps to the information icon, "20" to the warning icon and "10" to the
        // attention icon; the text table below uses the same keys.
        severityImageHT = new Hashtable(3, 1.1f);
        severityImageHT.put("30",
                ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/information-2.png"));
        severityImageHT.put("20",
                ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/warning-1.png"));
        severityImageHT.put("10",
                ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/attention.png"));

        // Same three severity keys as severityImageHT, mapped to localized labels instead of
        // icons.
        severityTextHashtable = new Hashtable(3, 1.1f);
        severityTextHashtable.put("30", rbh.getStdMsg("info"));
        severityTextHashtable.put("20", rbh.getStdMsg("warning_noun"));
        severityTextHashtable.put("10", rbh.getStdMsg("attention"));
    }

    private JToolBar toolBar = null;
    private JButton tzButton = null;
    private JTabbedPane tabbedPane = null;
    /**
     * The pane that every action, the refresh command, the auto-refresh tick and both workers read
     * selection and rows from. The tab change listener replaces it; in single-host mode it stays
     * fixed on filteredTab.
     */
    AbstractStatusPane selectedTab = null;
    private AllHostsPane allHostsTab = null;
    private MyStatusesPane myStatusesTab;
    private FilteredPane filteredTab = null;
    private JCheckBoxMenuItem showDetailsCBMI = null;
    private JCheckBoxMenuItem showStatusCBMI = null;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private String relmod;
    /**
     * In single-host mode, the connection this window was opened for; serviceEvent compares
     * disconnect events against it to decide whether to close. It stays null in the multi-host
     * window.
     */
    private ConnectionInfo connectedToConnectionInfo = null;
    /**
     * Remote listener registered with the GUI peer in listener mode. stopListening drops it, so
     * the next start makes a fresh one with reset flood timers.
     */
    private StatusListener statusListener = null;
    /**
     * True while statusListener is registered with the peer; it keeps startListening from adding
     * the listener twice and stopListening from removing it twice.
     */
    private Boolean isListening = Boolean.FALSE;
    private LocalizedRenderer localizedRenderer;
    /**
     * Both menus are created inside StatusCenterMenuBar and then configured by buildGUI, so the
     * menu bar must be built before buildGUI touches them.
     */
    JMenu replyMenu = null;
    JMenu serverMenu = null;
    private JLabel statusBarLabel = null;

    /**
     * Set once by the constructor. It decides whether tabs exist at all (allHostsTab,
     * myStatusesTab and tabbedPane stay null in single-host mode) and which branch most methods
     * take.
     */
    private boolean isSingleHostMode = false;
    private String singleHostAlias;

    /**
     * Optional filter for a single-host window. isRelevant matches each incoming status against
     * it, so statuses it rejects do not count toward the new-status balloon.
     */
    private DataFilter dataFilter;

    private IApplicationConfigManager configMgr = null;
    private StatusCenterPreferences prefs = null;
    private String xmlFilePath = null;
    /**
     * HostRecords keyed by host ProductIID. ConnectionWorker replaces it with a new table on every
     * reconnect; initialize builds a one-entry table in single-host mode. ActionWorker reads it
     * and setupHostRecord writes it, both synchronized on the table object.
     */
    private Hashtable hostRecordHT = null;

    private boolean showDetails = true;
    private boolean showStatusBar = true;
    /**
     * ConnectionWorker still in flight, if any. openConnectionFile cancels the old one before
     * starting another, and finished sets it back to null.
     */
    private ConnectionWorker connector = null;
    /**
     * Actions and components switched together by setEnableConnectionDependentActions;
     * createActions adds only refreshAction.
     */
    private Vector connectionDependentActions = null;
    /**
     * Snapshot of the table selection taken by each action method before it builds its
     * ActionWorker. The worker constructor sizes the progress dialog and expectedSize from it, so
     * it must be set before the worker is created.
     */
    private int[] selectedRows = null;
    /**
     * Statuses read for the selected rows by assignToAction and the server menu actions.
     */
    private Status selectedStatuses[] = null;
    /**
     * Table rows of the block now being processed, parallel to ActionWorker.statuses:
     * doActionRows[i] is the row of statuses[i]. ActionWorker rebuilds it before each
     * performAction call, and the host calls receive it so they can return the rows they changed.
     */
    private int[] doActionRows = null;
    /**
     * Counters fed by StatusListener and cleared by resetNewStatusInfo. The count picks the
     * balloon text; the highest severity picks its icon and decides whether a status forces an
     * immediate repaint.
     */
    private int newStatusCount = 0;
    private int highestStatusSeverity = 0;
    private ImageIcon highestSeverityIcon = null;
    private int startRow = 0;
    private int totalAcknowledged = 0;
    private int totalReplied = 0;
    /**
     * Time of the last auto-refresh tick or manual refresh. After pausing the timer, ActionWorker
     * measures from it how much of the refresh interval is left.
     */
    private Date lastRefresh = new Date();

    /**
     * Each action is built once in createActions and shared by the menu items and toolbar buttons,
     * so enabling or disabling it changes both at once.
     */
    Action refreshAction = null;
    Action acknowledgeAction = null;
    Action assignToAction = null;
    Action assignToMeAction = null;
    Action unassignAction = null;
    Action deleteAction = null;
    Action propertiesAction = null;
    Action escalateAction = null;
    Action prefsAction = null;
    Action replyAction = null;
    Action replyOtherAction = null;
    Action replyDefaultAction = null;
    Action nodeServerPropertiesAction = null;
    Action nodeViewSystemStatusAction = null;
    Action nodeViewDiskStatusAction = null;
    Action nodeViewActiveJobsAction = null;
    Action nodeViewSpoolFilesAction = null;
    Action nodeOpenTelnetAction = null;
    private StatusBarTipListener statusBarTipListener = null;

    /**
     * One-shot guard for clearStatusBarText: when a worker sets it false, the next clear request
     * is skipped so the worker's result text stays visible, and the flag then goes back to true.
     */
    protected boolean okToClearStatusBarText = true;

    /**
     * The order matters: localizedRenderer must exist before restorePreferences sets its timezone,
     * and statusBarTipListener must exist before buildGUI attaches it to menu items and buttons.
     * Listening is not started here; setParentFrame starts it.
     */
    private NETStatusCenter(boolean useSingleHost, DataFilter dataFilter) {
        isSingleHostMode = useSingleHost;
        this.dataFilter = dataFilter;
        // Closing goes through the windowClosing listener added in addListeners, which calls
        // cancelButtonAction so settings are saved and listening stops before the frame is
        // released.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        setTitle(rbh.getMsg("title"));
        setIconImage(ImageHandling.getIconFromClasspath(
                "com/elratia/network/gui/images/network-icon-32.png").getImage());

        connectionDependentActions = new Vector();
        // Created before restorePreferences, which sets its timezone.
        localizedRenderer = new LocalizedRenderer();

        prefs = new StatusCenterPreferences();

        // getConfigManager can leave configMgr null when it cannot create or register a manager;
        // the preferences then keep their defaults and restoreAppSettings and saveSessionSettings
        // are skipped.
        getConfigManager();
        if (configMgr != null) {
            restorePreferences();
        }
        // Must exist before buildGUI, which hands it to every menu item and toolbar button.
        statusBarTipListener = new StatusBarTipListener();

        buildGUI();
        addListeners();
    }

    /**
     * Accepts only the explorer frame, because connections, the GUI peer and the connection XML
     * manager all come from it. Listening starts right here, so in listener mode the remote
     * listener is on the peer before initialize or the first ConnectionWorker runs.
     */
    private void setParentFrame(HSJFrame frame) {
        if (frame instanceof NETExplorerFrame) {
            this.parentFrame = (NETExplorerFrame)frame;
            this.connections = parentFrame.getServerConnectionInfo();
            this.startListening();
        } else {
            throw new IllegalArgumentException("The parent must be a NETExplorerFrame.");
        }
    }

    /**
     * Auto-refresh mode uses a repeating timer and never adds the remote listener; listener mode
     * adds it at most once, guarded by isListening.
     */
    public void startListening() {
        // The mode is read from prefs at call time, and stopListening reads it the same way;
        // preferencesAction therefore stops listening under the old prefs before it swaps them in,
        // so the running mechanism is the one torn down.
        if (prefs.isAutoRefresh()) {
            // Setup the Refresh timer
            if (refreshTimer == null) {
                // The interval comes from prefs; restorePreferences keeps it between 30000 and
                // 3600000 ms and falls back to 60000.
                refreshTimer =
                        new Timer(prefs.getAutoRefreshRate(), new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                logger.trace(
                                        "Auto-refresh timer expired - refreshing selected tab");
                                // Each tick reloads the visible pane and keeps the other reloading
                                // pane current: with the filtered pane showing, the all-hosts pane
                                // reloads too; otherwise the filtered pane reloads only once it
                                // has been loaded.
                                if (selectedTab != null) {
                                    selectedTab.refresh();
                                    if (selectedTab instanceof FilteredPane) {
                                        allHostsTab.refresh();
                                    } else if (filteredPaneLoaded) {
                                        filteredTab.refresh();
                                    }
                                    // The new-status counters are cleared only when the pane
                                    // showing every status was reloaded: the all-hosts tab, or the
                                    // filtered pane of a single-host window.
                                    if (selectedTab instanceof AllHostsPane
                                            || isSingleHostMode) {
                                        resetNewStatusInfo();
                                    }
                                }
                                // The tick time is recorded even when no pane is selected, so
                                // ActionWorker's remaining-delay math keeps measuring from the
                                // last tick.
                                resetLastRefresh();
                                logger.trace("Last Refresh = " + lastRefresh);

                            }
                        });
                // Repeats at the auto-refresh rate until stopListening stops it.
                this.refreshTimer.setRepeats(true);

                this.refreshTimer.start();
            }
        } else {
            // Listener mode: statuses are pushed by the host instead of polled, and the guard
            // ensures the peer holds at most one registration of this window's listener.
            synchronized (isListening) {
                if (!isListening) {
                    if (this.statusListener == null) {
                        this.statusListener = new StatusListener();
                    }

                    // From here on StatusListener.serviceEvent receives the peer's remote events.
                    parentFrame.getGuiPeer().addRemoteListener(statusListener);
                    isListening = Boolean.TRUE;
                    logger.debug("Adding remote status listener.");
                }
            }
        }
    }

    /**
     * Mirrors startListening for the mode prefs now names.
     */
    public void stopListening() {
        if (prefs.isAutoRefresh()) {
            if (this.refreshTimer != null) {
                this.refreshTimer.stop();
                // Dropping the timer lets the next startListening build a new one with the current
                // auto-refresh rate.
                this.refreshTimer = null;
                logger.debug("RefreshTimer was stopped.");
            }
        } else {
            synchronized (isListening) {
                if (isListening.booleanValue()) {
                    parentFrame.getGuiPeer().removeRemoteListener(statusListener);
                    isListening = Boolean.FALSE;
                    logger.debug("Removing remote status listener.");
                    // Dropped so the next startListening builds a fresh listener whose flood
                    // timing starts from zero.
                    statusListener = null;
                }
            }
        }
    }

    /**
     * Builds the shared window only once; later calls simply bring it forward. The order is:
     * register with the root frame, attach the explorer frame (which starts listening), initialize
     * with no connection (this only restores layout and display settings), start a
     * ConnectionWorker that loads every connected host, and only then publish theInstance.
     */
    public static void launchStatusCenter() {
        if (theInstance == null) {
            NETStatusCenter nsc = new NETStatusCenter(false, null);

            HSJFrame.registerWithRootFrame(nsc);
            nsc.setParentFrame(HSJFrame.getRootFrame());
            // The peer comes from the parent frame, so this check fails when the explorer frame
            // has no peer yet.
            if (nsc.getGuiPeer() == null) {
                throw new NullPointerException("guiPeer may not be null");
            }
            nsc.initialize(nsc.getGuiPeer(), null, null);
            // true clears all three tables and makes ConnectionWorker.finished load the all-hosts
            // pane.
            nsc.openConnectionFile(true);
            theInstance = nsc;
        }
        if (theInstance != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    int state = theInstance.getExtendedState();
                    // Clears only the ICONIFIED bit and keeps the others: a state of ICONIFIED
                    // plus MAXIMIZED_BOTH becomes MAXIMIZED_BOTH, so a minimized window comes back
                    // at its previous size.
                    if ((state & Frame.ICONIFIED) > 0) {
                        state ^= Frame.ICONIFIED;
                    }
                    theInstance.setExtendedState(state);
                    theInstance.setVisible(true);

                }
            });
        }
    }

    public NETExplorerFrame getParentFrame() {
        return parentFrame;
    }

    /**
     * Delegates to the explorer frame, so it is valid only after setParentFrame.
     */
    public SimplePeer getGuiPeer() {
        return parentFrame.getGuiPeer();
    }

    /**
     * Many action paths decide between marking rows dirty in place and reloading by this test. It
     * is false in single-host mode, where allHostsTab is null and selectedTab is the filtered
     * pane.
     */
    boolean isAllHostsShowing() {
        return selectedTab == allHostsTab;
    }

    public static void launchForSingleHost(SimplePeer guiPeer,
            ConnectionInfo connectionInfo) {
        launchForSingleHost(guiPeer, connectionInfo, null);
    }

    /**
     * Each call opens a new window that is not stored in theInstance. initialize builds the one
     * HostRecord and sets the filter group before the filter label, alias and title are set; the
     * window is shown later on the event queue.
     */
    public static void launchForSingleHost(SimplePeer guiPeer,
            ConnectionInfo connectionInfo, DataFilter dataFilter) {
        if (connectionInfo == null) {
            throw new NullPointerException("connectionInfo may not be null");
        }

        // true selects single-host mode; the filter goes to the filtered pane and to isRelevant.
        NETStatusCenter nsc = new NETStatusCenter(true, dataFilter);

        HSJFrame.registerWithRootFrame(nsc);

        nsc.setParentFrame(HSJFrame.getRootFrame());
        nsc.initialize(guiPeer, connectionInfo, dataFilter);
        nsc.setDataFilterName(dataFilter);
        // The alias is read from the saved connection definitions when possible, so a renamed host
        // shows its current alias in the title.
        nsc.singleHostAlias = nsc.getSystemAlias(connectionInfo);
        nsc.setTitle(rbh.getMsg("title") + " - " + nsc.singleHostAlias);

        // Eliminate any stale cache of authorization data so we do fresh lookups in single host mode.
        GuiSecurityHelper.getInstance().clearCache();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                nsc.setVisible(true);
            }
        });
    }

    /**
     * Matches the connection by oid against the explorer's saved definitions and returns that
     * alias. It falls back to the alias carried by the passed ConnectionInfo when the manager is
     * missing or has no entry with that oid.
     */
    private String getSystemAlias(ConnectionInfo ci) {
        ConnectionInfo curCi = null;

        ConnectionInfoManagerXML cmxl =
                getParentFrame().getConnectionInfoManagerXML();

        if (cmxl != null) {
            curCi = cmxl.getByOid(ci.getOid());
        }

        if (curCi == null) {
            return ci.getSystemAlias();
        } else {
            return curCi.getSystemAlias();
        }
    }

    /**
     * A null filter leaves the filtered pane's label as it was; the tray title is refreshed in
     * either case.
     */
    private void setDataFilterName(DataFilter df) {
        if (df != null)
            this.filteredTab.setDataFilterLabel(df.getDataFilterName());
        SystemTrayNotifier.updateTitle(this);
    }

    String getDataFilterName() {
        if (this.filteredTab != null) {
            return filteredTab.getDataFilterLabel();
        }
        return null;
    }

    /**
     * Lays the content pane out as three GridBag rows: toolbar, then the tabbed pane (or the lone
     * filtered pane), then the status bar label. createActions must run before the menu bar and
     * toolbar, which wrap those actions, and the menu bar before replyMenu and serverMenu are
     * configured.
     */
    private void buildGUI() {
		// Registers with the tray notifier; a NullPointerException from it is swallowed so the
		// window is still built when the notifier is unavailable.
		try {
			SystemTrayNotifier.getInstance()
					.addStatusCenter(this);
		} catch (java.lang.NullPointerException ex) {
			// ignore
		}
        Container cp = getContentPane();
        cp.setLayout(gridBagLayout1);

        // Only the multi-host window has tabs; in single-host mode tabbedPane stays null, and
        // addListeners, the balloon anchor and the tab navigation methods check for that.
        if (!isSingleHostMode) {
            tabbedPane = new JTabbedPane();
            // put tabbed pane away from the GUI controls
            tabbedPane.setBorder(new EmptyBorder(6, 0, 0, 0));
        }

        createActions();
        setJMenuBar(new StatusCenterMenuBar());

        toolBar = createToolBar();
        toolBar.addSeparator();
        tzButton = localizedRenderer.makeButton(this, 1);
        tzButton.setFocusable(false);
        toolBar.add(tzButton);

        cp.add(
                toolBar,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));

        // Any move or resize of the toolbar resets BUBBLE_X to 0.
        toolBar.addComponentListener(new ComponentAdapter() {
            public void componentMoved(ComponentEvent e) {
                BUBBLE_X = 0;
            }

            public void componentResized(ComponentEvent e) {
                BUBBLE_X = 0;
            }
        });

        // Created in both modes: in a single-host window it is the only pane, in the shared window
        // it is the third tab.
        filteredTab = new FilteredPane(this, isSingleHostMode, this.dataFilter);

        if (isSingleHostMode) {
            cp.add(
                    filteredTab,
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(6, 6, 3, 6), 0, 0));

            selectedTab = filteredTab;
        } else {
            cp.add(
                    tabbedPane,
                    new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(6, 6, 3, 6), 0, 0));

            // Tab order is all hosts, my statuses, filtered; showNextTab and showPreviousTab wrap
            // around this order.
            allHostsTab = new AllHostsPane(this);
            myStatusesTab = new MyStatusesPane(this);
            tabbedPane.add(allHostsTab);
            tabbedPane.add(myStatusesTab);
            tabbedPane.add(filteredTab);

            // The all-hosts tab starts selected and is loaded by ConnectionWorker; the other two
            // load lazily on first selection.
            selectedTab = allHostsTab;
        }

        statusBarLabel = new JLabel(" ");
        cp.add(
                statusBarLabel,
                new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                        GridBagConstraints.HORIZONTAL, new Insets(0, 6, 3, 6), 0, 0));

        // Refresh stays disabled until a pane reports a data source, which the tab listener and
        // ConnectionWorker.reloadFinished check.
        setEnableConnectionDependentActions(false);

        replyMenu.setEnabled(false);
        replyMenu.setMnemonic(rbh.getStdChar("menu_reply_mnemonic"));
        serverMenu.setMnemonic(rbh.getStdChar("menu_server_mnemonic"));
        selectedTab.serverMenuEnable = false;
        serverMenu.setEnabled(selectedTab.serverMenuEnable);
        this.setDefaultHelp(NETHelpManager.NET_STATUS_CENTER);
    }

    /**
     * The window listener routes the close box to cancelButtonAction. The tab listener exists only
     * when there are tabs.
     */
    private void addListeners() {
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev) {
                cancelButtonAction();
            }
        });

        if (tabbedPane != null) {
            // On each tab switch: track the new pane, load it if this is its first showing,
            // recheck its selection, enable refresh by whether it has a data source, clear the
            // status bar, then move focus to its table.
            tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ev) {
                    selectedTab =
                            (AbstractStatusPane)tabbedPane.getSelectedComponent();

                    // The host list is filled before the pane's saved settings are applied, and
                    // the flag is set so later switches to this tab do not load it again.
                    if (selectedTab instanceof FilteredPane
                            && !filteredPaneLoaded) {
                        filteredTab.updateHostList(true);
                        filteredTab.restoreSettings(configMgr);
                        filteredPaneLoaded = true;
                    } else if (selectedTab instanceof MyStatusesPane
                            && !myStatusesPaneLoaded) {
                        myStatusesTab.restoreSettings(configMgr);
                        myStatusesTab.getAndShowStatuses();
                        myStatusesPaneLoaded = true;
                    }

                    // Updates action enablement from the selection in the newly shown table.
                    selectedTab.checkSelectionStatus();
                    setEnableConnectionDependentActions(selectedTab.hasDataSource());
                    setStatusBarText(" ");
                    // Deferred so focus moves only after the tab switch has finished painting.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectedTab.statusTable.requestFocusInWindow();
                        }
                    });
                }
            });
        }

    }

    /**
     * Runs after buildGUI, so every pane exists when restoreAppSettings applies dividers and
     * flags. With a connection (single-host mode) it builds and fills that host's HostRecord right
     * here instead of through ConnectionWorker, then points the filtered pane at it.
     */
    private void initialize(SimplePeer guiPeer, ConnectionInfo connectionInfo, DataFilter dataFilter) {
        connectedToConnectionInfo = connectionInfo;
        // Skipped when no configuration manager could be created; the panes keep their built-in
        // defaults.
        if (configMgr != null) {
            restoreAppSettings();
        }

        setShowDetails(showDetails);
        setShowStatusBar(showStatusBar);

        // Null for the shared window, which loads its hosts later through openConnectionFile.
        if (connectionInfo != null) {

            HostRecord hostRecord = createHostRecord(false, connectionInfo);
            if (hostRecord != null) {
                // A fresh one-entry table: setupHostRecord synchronizes on it and stores the
                // record in it, so it must exist before that call.
                hostRecordHT = new Hashtable(1, 1.1f);

                try {
                    setupHostRecord(hostRecord);

                    logger.trace("about to get statuses for Filtered Tab");
                    filteredTab.useHostRecord(hostRecord);
                    // Version 11 and later hosts use filterGroupName11, older ones
                    // filterGroupName.
                    if (hostRecord.getVersion() >= 11) {
                        filteredTab.getDfp().setFilterGroupName(filterGroupName11);
                    } else {
                        filteredTab.getDfp().setFilterGroupName(filterGroupName);
                    }

                } catch (Exception ex) {
                    ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                    logger.debug("Failed to connect or to get Statuses", ex);
                }
            }
        }
    }


    LocalizedRenderer getDateRenderer() {
        return localizedRenderer;
    }

    // GET OR MAKE THE CONFIGURATION MANAGER THAT'S APPROPRIATE FOR THIS
    // APPLICATION. THIS IS FOR THE DEFAULT IMPLEMENTATION (PROPERTIES FILE).
    // OVERRIDE THIS METHOD TO PROVIDE AN APP-SPECIFIC CONFIG MGR (like DBMS)
    @SuppressWarnings("deprecation")
    protected void getConfigManager() {
        // Got a manager already?
        configMgr =
                CommonMRHelper.getApplicationConfigManager("NETWORK");
        // Reuses a manager already registered under "NETWORK"; otherwise it creates a
        // properties-file manager backed by network.cfg in the per-user home directory and
        // registers it, so later windows find the same manager. If the home directory cannot be
        // made, the error is shown and the window closes, and propsFile stays null for the
        // constructor call below.
        if (configMgr == null) {
            File propsFile = null;
            // Create the Properties config manager.
            try {
                GuiUserHome.createUserHomeDirectoryForProduct(INTERNAL_PRODUCT_NAME);
                propsFile = GuiUserHome.getUserFile(INTERNAL_PRODUCT_NAME, "network.cfg");
            } catch (Exception ex) {
                ThrowableDialog.showThrowable(null, rbh.getStdMsg("status_center_error"),
                        rbh.getMsg("cannot_create_app_home_dir"), ex);
                cancelButtonAction();
            }
            try {
                configMgr =
                        (IApplicationConfigManager)new ApplicationConfigManagerProps("NETWORK",
                                propsFile);
                ManagerRegistry.registerManager(configMgr);
            } catch (Exception ex) {
                logger.debug("Unable to start or register app config manager.", ex);
            }
        }
    }

    StatusBarTipListener getStatusBarTipListener() {
        return statusBarTipListener;
    }

    /**
     * Called only with configMgr non-null. It writes geometry, the status bar and details flags,
     * the divider of each pane that exists, the logging level and the timezone, then lets each
     * pane store its own settings under the same manager.
     */
    protected void saveSessionSettings() {
        logger.trace("Saving NET Status Center settings.");

        // Window bounds go under STATUS_CENTER_KEY, which restoreAppSettings reads back with
        // DEFAULT_FRAME_SIZE as the fallback.
        WindowSizing.storeWindowSettings(configMgr, STATUS_CENTER_KEY, this);

        // TODO: remember last selected tab?
        configMgr.setProperty(STATUS_CENTER_KEY + ".status_bar",
                Convert.booleanToYesNo(showStatusBar));
        if (allHostsTab != null) {
            configMgr.setProperty(STATUS_CENTER_KEY + ".unack_tab_divider",
                    Integer.toString(allHostsTab.getDividerLocation()));
        }

        if (myStatusesTab != null) {
            configMgr.setProperty(STATUS_CENTER_KEY + ".mystatuses_tab_divider",
                    Integer.toString(myStatusesTab.getDividerLocation()));
        }
        configMgr.setProperty(STATUS_CENTER_KEY + ".filtered_tab_divider",
                Integer.toString(filteredTab.getDividerLocation()));
        configMgr.setProperty(STATUS_CENTER_KEY + ".show_details",
                Convert.booleanToYesNo(showDetails));
        configMgr.setProperty(STATUS_CENTER_KEY + ".LOGGINGLEVEL",
                GuiLogging.getLoggingLevel());
        // With no timezone set, the literal text "null" is stored; restorePreferences maps both
        // that text and a missing property back to no timezone.
        if (localizedRenderer.getCurrentTimeZone() == null) {
            configMgr.setProperty(STATUS_CENTER_KEY + ".timezone", "null");
        } else {
            configMgr.setProperty(STATUS_CENTER_KEY + ".timezone",
                    localizedRenderer.getCurrentTimeZone().getID());
        }

        // Only panes that exist are saved: the all-hosts and my-statuses tabs are null in
        // single-host mode, while the filtered pane exists in both modes.
        if (allHostsTab != null) {
            allHostsTab.saveSettings(configMgr);
        }
        if (myStatusesTab != null) {
            myStatusesTab.saveSettings(configMgr);
        }
        filteredTab.saveSettings(configMgr);
    }

    /**
     * Reads the refresh mode, refresh interval, severity colours and display timezone from
     * configMgr into prefs and the date renderer. Each group has its own try block, so one bad
     * value does not stop the other groups.
     */
    protected void restorePreferences() {
        String s =
                configMgr.getProperty(STATUS_CENTER_KEY + ".DEFAULT_AUTO_REFRESH");
        // Auto-refresh is on only for the text "true" in any case; a missing or other value leaves
        // listener mode.
        prefs.setAutoRefresh("true".equalsIgnoreCase(s));

        String intervalStr =
                configMgr.getProperty(STATUS_CENTER_KEY
                        + ".DEFAULT_AUTO_REFRESH_INTERVAL");
        // "45000" is kept as 45 seconds; "10000" falls below 30000 and becomes 60000; a missing
        // property makes parseInt throw NumberFormatException and also ends at 60000.
        try {
            int interval = Integer.parseInt(intervalStr);
            // 30 seconds minimum to 60 minutes maximum for valid values
            if (interval >= 30000 && interval <= 3600000) {
                prefs.setAutoRefreshRate(interval);
            } else {
                prefs.setAutoRefreshRate(60000); // set to default
            }
        } catch (NumberFormatException ex) {
            prefs.setAutoRefreshRate(60000); // set to default
        }

        // Colours are stored as hex digits without a prefix, so "0x" is prepended for
        // Color.decode: "FF0000" becomes pure red. All three share one try, so an undecodable
        // value also skips the colours after it.
        try {
            String hexColor = null;
            hexColor =
                    configMgr.getProperty(STATUS_CENTER_KEY + ".info_color");
            if (hexColor != null) {
                // A missing property leaves the colour prefs already hold.
                prefs.setInfoColor(Color.decode("0x" + hexColor));
            }
            hexColor =
                    configMgr.getProperty(STATUS_CENTER_KEY + ".warning_color");
            if (hexColor != null) {
                prefs.setWarningColor(Color.decode("0x" + hexColor));
            }
            hexColor =
                    configMgr.getProperty(STATUS_CENTER_KEY + ".attention_color");
            if (hexColor != null) {
                prefs.setAttentionColor(Color.decode("0x" + hexColor));
            }
        } catch (Exception ex) {
            if (logger.isDebugEnabled())
                logger.debug("Could not load one or more saved preferences", ex);
        }

        // Missing or "null" means the renderer uses no explicit timezone; any other text is looked
        // up as a timezone ID.
        try {
            String savedTimezone = null;
            savedTimezone =
                    configMgr.getProperty(STATUS_CENTER_KEY + ".timezone");
            if (savedTimezone != null) {
                if (savedTimezone.compareToIgnoreCase("null") == 0) {
                    localizedRenderer.setCurrentTimeZone(null);
                } else {
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an
                    // unknown saved ID still yields a usable zone.
                    TimeZone tz = TimeZone.getTimeZone(savedTimezone);
                    localizedRenderer.setCurrentTimeZone(tz);
                }
            } else {
                localizedRenderer.setCurrentTimeZone(null);
            }
        } catch (Exception ex) {
            if (logger.isDebugEnabled())
                logger.debug("Could not load one or more saved preferences", ex);
        }
    }

    /**
     * Restores geometry, the three divider positions and the details and status bar flags, then
     * the saved settings of the pane that loads first. Each divider is parsed on its own; a
     * missing value makes parseInt throw and the default of 280 is applied in the catch.
     */
    protected void restoreAppSettings() {
        WindowSizing.restoreWindowSettings(configMgr, STATUS_CENTER_KEY, this,
                DEFAULT_FRAME_SIZE);
        if (allHostsTab != null) {
            try {
                int size =
                        Integer.parseInt(configMgr.getProperty(STATUS_CENTER_KEY
                                + ".unack_tab_divider"));
                // The all-hosts divider replaces only negative values, so a saved 0 is kept; the
                // other two panes also replace 0. For example "-1" becomes 280.
                if (size < 0) {
                    size = DEFAULT_STATUS_PANE_DIVIDER_LOCATION;
                }
                allHostsTab.setRestoredSplitPaneSize(size);
                allHostsTab.setDividerLocation(size);
            } catch (Exception ex) {
                if (logger.isDebugEnabled())
                    logger.debug("Could not load one or more saved preferences",
                            ex);
                allHostsTab.setRestoredSplitPaneSize(DEFAULT_STATUS_PANE_DIVIDER_LOCATION);
                allHostsTab.setDividerLocation(DEFAULT_STATUS_PANE_DIVIDER_LOCATION);
            }
        }

        if (myStatusesTab != null) {
            try {
                int size =
                        Integer.parseInt(configMgr.getProperty(STATUS_CENTER_KEY
                                + ".mystatuses_tab_divider"));
                // "0" or "-5" become 280 here.
                if (size <= 0) {
                    size = DEFAULT_STATUS_PANE_DIVIDER_LOCATION;
                }
                myStatusesTab.setRestoredSplitPaneSize(size);
                myStatusesTab.setDividerLocation(size);
            } catch (Exception ex) {
                if (logger.isDebugEnabled())
                    logger.debug("Could not load one or more saved preferences",
                            ex);
                myStatusesTab.setRestoredSplitPaneSize(DEFAULT_STATUS_PANE_DIVIDER_LOCATION);
                myStatusesTab.setDividerLocation(DEFAULT_STATUS_PANE_DIVIDER_LOCATION);
            }
        }

        try {
            int size =
                    Integer.parseInt(configMgr.getProperty(STATUS_CENTER_KEY
                            + ".filtered_tab_divider"));
            if (size <= 0) {
                size = DEFAULT_STATUS_PANE_DIVIDER_LOCATION;
            }
            filteredTab.setRestoredSplitPaneSize(size);
            filteredTab.setDividerLocation(size);
        } catch (Exception ex) {
            if (logger.isDebugEnabled())
                logger.debug("Could not load one or more saved preferences", ex);
            filteredTab.setRestoredSplitPaneSize(DEFAULT_STATUS_PANE_DIVIDER_LOCATION);
            filteredTab.setDividerLocation(DEFAULT_STATUS_PANE_DIVIDER_LOCATION);
        }

        // The checkbox menu items are synced after the flags change so the View menu shows the
        // restored state.
        try {
            setShowDetails(Convert.yesNoToBoolean(configMgr.getProperty(STATUS_CENTER_KEY
                    + ".show_details")));
            showDetailsCBMI.setState(showDetails);
            setShowStatusBar(Convert.yesNoToBoolean(configMgr.getProperty(STATUS_CENTER_KEY
                    + ".status_bar")));
            showStatusCBMI.setState(showStatusBar);
        } catch (Exception ex) {
            if (logger.isDebugEnabled())
                logger.debug("Could not load one or more saved preferences", ex);
        }

        // Only the pane that loads first gets its saved settings now; the others get theirs when
        // their tab is first selected.
        if (isSingleHostMode) {
            filteredPaneLoaded = true;
            filteredTab.restoreSettings(configMgr);
        } else {
            allHostsTab.restoreSettings(configMgr);
        }
    }

    /**
     * Order matters: hide first, stop the timer or listener so nothing reloads during shutdown,
     * close the panes' data sets, save settings while the panes still exist, let the superclass
     * finish the close, then free theInstance.
     */
    public void cancelButtonAction() {
        logger.trace("Closing Status Center");
        // Hidden before the rest of the shutdown.
        this.hide();
        // Stopping here prevents a timer tick or a remote event from refreshing panes whose data
        // sets are about to close.
        this.stopListening();
        if (this.allHostsTab != null) {
            this.allHostsTab.closeDataSet();
        }
        this.filteredTab.closeDataSet();
        if (configMgr != null) {
            // Skipped when no configuration manager exists, because saveSessionSettings writes
            // through it without a null check.
            saveSessionSettings();
        }
        super.cancelButtonAction();
        // Only a single instance of the Status Center is allowed.
        // When closed, be sure to leave it free to re-launch:
        theInstance = null;
    }

    StatusCenterPreferences getPreferences() {
        return prefs;
    }

    /**
     * After this, getNewStatusTextMessage returns null, so the next paint fades out the balloon
     * while the all-hosts tab shows.
     */
    public void resetNewStatusInfo() {
        newStatusCount = 0;
        highestStatusSeverity = 0;
    }

    Hashtable getHostRecordHT() {
        return hostRecordHT;
    }

    public boolean isSingleHostMode() {
        return isSingleHostMode;
    }

    public String getSingleHostAlias() {
        return singleHostAlias;
    }

    /**
     * Marks the rows of the last selection snapshot dirty in the current pane; an empty or missing
     * snapshot does nothing.
     */
    private void markDirtyRows() {
        if ((selectedRows == null) || (selectedRows.length == 0)) {
            return;
        }
        for (int i = 0; i < selectedRows.length; i++) {
            selectedTab.markDirtyRow(selectedRows[i]);
        }
    }

    /**
     * Marks the rows a host call reported as changed; ActionWorker skips dirty rows, so a row is
     * not processed twice before the pane reloads.
     */
    protected void markDirtyRows(int[] dirtyRows) {
        if ((dirtyRows == null) || (dirtyRows.length == 0)) {
            return;
        }
        for (int i = 0; i < dirtyRows.length; i++) {
            selectedTab.markDirtyRow(dirtyRows[i]);
        }
    }


    /**
     * status is non-null only for a single-status call; the menu and toolbar pass null and act on
     * the table selection. The user confirms with a count-specific question before an ActionWorker
     * sends the statuses to each host's StatusAM one host block at a time.
     */
    void acknowledgeAction(Status status) {
        selectedRows = selectedTab.statusTable.getSelectedRows();
        totalAcknowledged = 0;

        // Does nothing when there is neither a given status nor a selected row.
        if (status != null || selectedRows.length > 0) {
            String question = null;

            if (status == null && selectedRows.length < 1) {
                return;
            }
            if (selectedRows.length > 1) {
                question =
                        rbh.getMsg("ack_selected_statuses?",
                                new Integer(selectedRows.length));
            } else {
                question = rbh.getMsg("ack_selected_status?");
            }
            // Cancelling the confirmation leaves the rows unchanged and starts no worker.
            if (!DspMsgPane.showConfirmation(this, question)) {
                return;
            }

            // performAction is called once per host block with statuses, doActionRows and
            // hostRecord already set by ActionWorker.construct, and returns how many rows the host
            // reports acknowledged.
            ActionWorker acknowledger =
                    new ActionWorker(rbh.getMsg("ack_progress_title"),
                            rbh.getMsg("ack_progress_text"),
                            rbh.getMsg("acknowledge_failed"), true) {
                        public int performAction() throws Exception {
                            ArrayList<Status> ackableStatuses = new ArrayList<Status>();
                            ArrayList<Integer> ackableRows = new ArrayList<Integer>();
                            // Some of the statuses may not be "to be
                            // acknowledged".  Older hosts only get the
                            // ones that are.
                            boolean isWaiting = false;
                            // Only statuses still waiting for acknowledgement and with a reply
                            // status other than "1" qualify; the call below is made only if at
                            // least one status in the block qualifies.
                            for (int i = 0; i < this.statuses.length; i++) {
                                if (this.statuses[i].getAcknowledgedWaiting()
                                        && !this.statuses[i].getReplyStatus().equals("1")) {
                                    isWaiting = true;
                                    break;
                                }
                            }
                            boolean anyToAcknowledge = false;
                            // Collects the qualifying statuses and their block positions for older
                            // hosts, which are sent only those.
                            for (int i = 0; i < this.statuses.length; i++) {
                                if (this.statuses[i].getAcknowledgedWaiting()
                                        && !this.statuses[i].getReplyStatus().equals("1")) {
                                    anyToAcknowledge = true;
                                    ackableStatuses.add(this.statuses[i]);
                                    ackableRows.add(Integer.valueOf(i));
                                }
                            }
                            // Version 11 and later hosts get the whole block with its rows and
                            // return the rows they acknowledged; older hosts get only the
                            // qualifying statuses, and every row of the block is then treated as
                            // done.
                            if (isWaiting) {
                                StatusAM statusAM = hostRecord.getStatusAM();
                                try {
                                    int[] r = null;
                                    // For example, a version 11 host sent 3 statuses that returns
                                    // 2 rows makes this block count 2.
                                    if (hostRecord.getVersion() >= 11) {
                                        r = statusAM.acknowledge(statuses, doActionRows,
                                                hostRecord.getUserName());
                                    } else if (anyToAcknowledge) {
                                        // Older hosts return no row list here, so r falls back to
                                        // the whole block's rows.
                                        statusAM.acknowledge(ackableStatuses.toArray(new Status[0]),
                                                hostRecord.getUserName());
                                        r = doActionRows;
                                    }
                                    // Outside the all-hosts tab the block counts as 0, so finished
                                    // takes its nothing-processed path; setRefreshOnFailure(true)
                                    // below then still reloads the visible pane.
                                    if (!isAllHostsShowing() || r == null) {
                                        return 0;
                                    }
                                    markDirtyRows(r);
                                    return r.length;
                                } catch (Exception ex) {
                                    logger.debug("Could not acknowledge a group of status objects.",
                                            ex);
                                }
                            } else {
                                logger.debug("No statuses waiting to be acknowledged.");

                            }
                            return 0;
                        }
                    };
            // Panes other than all hosts show changes only after a reload, so the worker reloads
            // them even when nothing counted as processed.
            if (!isAllHostsShowing()) {
                acknowledger.setRefreshOnFailure(true);
            }

            suspendAndRun(acknowledger);
        }
    }

    /**
     * Sends reply text to the selected statuses, or to the given one. Listening stops while the
     * confirmation is up so incoming statuses do not repaint underneath it; cancelling starts it
     * again.
     */
    void replyAction(Status status, String reply) {
        selectedRows = selectedTab.statusTable.getSelectedRows();
        totalReplied = 0;

        if (status != null || selectedRows.length > 0) {
            String question = null;
            int answer = 0;

            if (status == null && selectedRows.length < 1) {
                return;
            }
            if (selectedRows.length > 1) {
                question =
                        rbh.getMsg("reply_selected_statuses?",
                                new Integer(selectedRows.length));
            } else {
                question = rbh.getMsg("reply_selected_status?");
            }
            // Stopped before the dialog appears; every exit path below calls startListening again.
            stopListening();
            if (!DspMsgPane.showConfirmation(this, question)) {
                startListening();
                return;
            }

            // The given status is passed to the worker, so a single-status call skips the batching
            // and sends just that status.
            ActionWorker replier =
                    new ActionWorker(rbh.getMsg("reply_progress_title"),
                            rbh.getMsg("reply_progress_text"),
                            rbh.getMsg("reply_failed"), true, status) {
                        public int performAction() throws Exception {
                            StatusAM statusAM =
                                    hostRecord.getStatusAM();
                            try {
                                int[] r = null;
                                // First try the call that passes the current
                                // user identity, then fall back to the call
                                // without it.
                                try {
                                    // The first form passes the current user identity; version 11
                                    // and later hosts also get the rows and return the ones
                                    // replied to, while for older hosts every row of the block
                                    // counts.
                                    if (hostRecord.getVersion() >= 11) {
                                        r = statusAM.reply(CurrentUser.getInstance().getIdentity(), statuses,
                                                doActionRows,
                                                hostRecord.getUserName(),
                                                reply, true);
                                    } else {
                                        statusAM.reply(CurrentUser.getInstance().getIdentity(), statuses,
                                                hostRecord.getUserName(),
                                                reply, true);
                                        r = doActionRows;
                                    }
                                } catch (NullPointerException ex) {
                                    // A NullPointerException from the first form, such as when no
                                    // current identity is available, retries with the forms that
                                    // carry no identity.
                                    if (hostRecord.getVersion() >= 11) {
                                        r = statusAM.reply(statuses, doActionRows,
                                                hostRecord.getUserName(),
                                                reply, true);
                                    } else {
                                        statusAM.reply(statuses, hostRecord.getUserName(),
                                                reply, true);
                                        r = doActionRows;
                                    }
                                }
                                // Rows are marked dirty only where the pane shows them in place.
                                if (isAllHostsShowing() && r != null) {
                                    markDirtyRows(r);
                                }
                                if (r != null) {
                                    startListening();
                                    return r.length;
                                } else {
                                    startListening();
                                    return 0;
                                }
                            } catch (Exception ex) {
                                logger.debug("Could not Reply to statuses.",
                                        ex);
                                startListening();
                            }
                            return 0;
                        }

                        public void finished() {
                            super.finished();
                        }
                    };
            if (!isAllHostsShowing()) {
                replier.setRefreshOnFailure(true);
            }

            suspendAndRun(replier);
        }
        // Runs after the worker has been started; the guards in startListening make a repeated
        // call harmless while the timer or listener is already active.
        startListening();
    }

    /**
     * Deletes the selected statuses through each host's StatusDM after confirmation; there is no
     * single-status form, so only the selection counts.
     */
    void deleteAction() {
        selectedRows = selectedTab.statusTable.getSelectedRows();

        if (selectedRows.length > 0) {
            String question = null;
            int answer = 0;

            if (selectedRows.length < 1) {
                return;
            }
            if (selectedRows.length > 1) {
                question =
                        rbh.getMsg("del_selected_statuses?",
                                new Integer(selectedRows.length));
            } else {
                question = rbh.getMsg("del_selected_status?");
            }

            if (!DspMsgPane.showConfirmation(this, question)) {
                return;
            }

            ActionWorker deleter =
                    new ActionWorker(rbh.getMsg("del_progress_title"),
                            rbh.getMsg("del_progress_text"),
                            rbh.getMsg("delete_failed"), true) {
                        public int performAction() throws Exception {
                            StatusDM statusDM = hostRecord.getStatusDM();
                            try {
                                // The host returns the rows it deleted, and their count becomes
                                // this block's processed total.
                                int[] r =
                                        statusDM.delete(statuses,
                                                doActionRows);
                                if (isAllHostsShowing()) {
                                    markDirtyRows(r);
                                }
                                return r.length;
                            } catch (Exception ex) {
                                logger.debug("Could not delete a bunch of statuses.",
                                        ex);
                            }
                            return 0;
                        }
                    };
            if (!isAllHostsShowing()) {
                deleter.setRefreshOnFailure(true);
            }
            suspendAndRun(deleter);
        }
    }

    /**
     * Escalates the given status or the selection after confirmation. The worker is built with
     * refresh off, so after a successful escalation finished only closes the progress dialog;
     * setRefreshOnFailure(true) makes it reload when nothing was escalated.
     */
    void escalateAction(Status status) {
        selectedRows = selectedTab.statusTable.getSelectedRows();

        if (status != null || selectedRows.length > 0) {
            String question = null;
            int answer = 0;

            if (status == null && selectedRows.length < 1) {
                return;
            }
            if (selectedRows.length > 1) {
                question =
                        rbh.getMsg("esc_selected_statuses?",
                                new Integer(selectedRows.length));
            } else {
                question = rbh.getMsg("esc_selected_status?");
            }

            if (!DspMsgPane.showConfirmation(this, question)) {
                return;
            }

            // The count of escalated statuses comes back from StatusAM.escalate.
            ActionWorker escalator =
                    new ActionWorker(rbh.getMsg("esc_progress_title"),
                            rbh.getMsg("esc_progress_text"),
                            rbh.getMsg("escalate_failed"), false) {
                        public int performAction() throws Exception {
                            StatusAM statusAM =
                                    hostRecord.getStatusAM();
                            try {
                                return statusAM.escalate(statuses, 6);
                            } catch (Exception ex) {
                                logger.debug("Could not escalate status oid "
                                        + status.getObjectIDInt() + ".", ex);
                            }
                            return 0;
                        }
                    };
            // refresh the table even if the escalation fails.
            escalator.setRefreshOnFailure(true);
            // Runs through the same block-by-host batching as the other actions.
            suspendAndRun(escalator);
        }
    }

    /**
     * Works out which hosts the selected statuses live on so the assignment dialog can offer the
     * right user profiles, then lets an ActionWorker assign each status separately. Assignment is
     * refused when no involved host is version 11 or later.
     */
    void assignToAction(Status status) {
        String system = null;
        selectedRows = selectedTab.statusTable.getSelectedRows();

        ProductIID hostProductIID = null;

        HostRecord[] hostList = null; // array of all hosts involved in the
        // assignment
        HostRecord[] hostList2 = null; // array of unique hosts involved in the
        // assignment
        int hostListIndex = 0;

        boolean foundit = false;
        int numFound = 0;
        boolean n11hostFound = false; //true if host version >=11

        if (status != null || selectedRows.length > 0) {
            if (status == null && selectedRows.length < 1) {
                return;
            }
            try {
                // Reads the Status objects behind the selected rows so each can be mapped to its
                // HostRecord.
                selectedStatuses =
                        selectedTab.getStatuses(selectedRows);

                // get all hostRecord for each selected status - lookup by
                // HostProductIID

                hostList = new HostRecord[selectedStatuses.length];
                // Keeps each host once by case-insensitive name and leaves null in the slots of
                // repeats. Statuses on hosts "A", "a" and "B" give hostList [A, null, B] and
                // numFound 2.
                for (int ii = 0; ii < selectedStatuses.length; ii++) {

                    HostRecord thisHost =
                            selectedTab.tableModel.getHostRecord(selectedStatuses[ii]);

                    hostList[hostListIndex] = thisHost;
                    if (thisHost.getVersion() >= 11) {
                        n11hostFound = true;
                    }
                    foundit = false;
                    // Compares only against slots already filled; the first status has nothing to
                    // compare and is always counted as new.
                    if (ii > 0) {
                        for (int jj = 0; jj < hostListIndex; jj++) {
                            if ((hostList[jj] != null)
                                    && (thisHost.getName().compareToIgnoreCase(hostList[jj].getName()) == 0)) {
                                foundit = true;
                                break;
                            }
                        }

                        if (!foundit) {
                            // this is a new Host
                            hostList[hostListIndex] = thisHost;
                            hostListIndex++;
                            numFound++;
                        } else {
                            // this is a duplicate host record - save but then
                            // delete it later
                            hostList[hostListIndex] = null;
                            hostListIndex++;
                        }

                    } else {
                        hostList[hostListIndex] = thisHost;
                        hostListIndex++;
                        numFound++;
                    }
                }

                // copy array to only save unique host system records
                hostList2 = new HostRecord[numFound];
                // Compacts the unique records into hostList2, whose length numFound equals the
                // number of non-null slots.
                int index2 = 0;

                for (int ii = 0; ii < hostList.length; ii++) {
                    if (hostList[ii] != null) {
                        hostList2[index2] = hostList[ii];
                        index2++;
                    }

                }

                // With statuses from more than one host the dialog gets no single ProductIID, so
                // it lists user profiles across all of hostList2; with one host it is scoped to
                // that host's ProductIID.
                if (numFound > 1) {
                    // need to show User Profiles for all selected hosts so
                    // NULL  out hostProductIID  and host alias
                    system = null;
                    hostProductIID = null;
                } else {
                    hostProductIID =
                            new ProductIID(selectedStatuses[0].getHostProductIID());
                }

            } catch (Exception ex) {
                logger.debug("Could not assign to user.", ex);

                return;
            }
            if (status == null) {
                status = selectedStatuses[0];
            }


            // All involved hosts are older than version 11, so an error is shown and nothing is
            // assigned.
            if (n11hostFound == false) {
                JOptionPane.showMessageDialog(null,
                        rbh.getText("old_version"),
                        rbh.getText("error"), JOptionPane.ERROR_MESSAGE);
                return;
            }

            // The dialog gets the selection count and the unique hosts; its user, ticket, notes
            // and save mode are read back once editShowAndSave returns.
            AssignToUserDialog atud =
                    new AssignToUserDialog(hostProductIID, selectedRows.length, hostList2);
            PropertiesDialog.editShowAndSave(this, atud, status);

            String user = atud.getUser();
            String ticket = atud.getTicket();
            String notes = atud.getNotes();
            int howtosave = atud.getHowtosave();
            UserIdentity userId = CurrentUser.getInstance().getIdentity();

            // Nothing runs when the dialog was cancelled.
            if (!atud.isCanceled()) {
                ActionWorker assigner =
                        new ActionWorker(rbh.getMsg("assign_progress_title"),
                                rbh.getMsg("assign_progress_text"),
                                rbh.getMsg("assign_failed"), true) {
                            public int performAction() throws Exception {
                                StatusAM statusAM =
                                        hostRecord.getStatusAM();
                                int howtoassign = 0;
                                int assignedRows = 0;
                                try {
                                    // Brief pause before processing.
                                    logger.trace("HS: NetStatusCenter assignToAction SLEEPING");
                                    // A 100 ms pause before the per-status loop; an interrupt just
                                    // ends the pause early.
                                    Thread.sleep(100);
                                } catch (InterruptedException ex) {
                                }
                                // If the status is already assigned to someone else, prompt the user for confirmation to overlay the assigned to name
                                Status currentStatus = null;
                                // Each status in the block is re-read from its host so the check
                                // below sees the current assignee rather than the one cached in
                                // the table.
                                for (int i = 0; i < statuses.length; i++) {
                                    // Fetch the current status to check who it is assigned to
                                    try {
                                        ProductIID hostPIID =
                                                new ProductIID(statuses[i].getHostProductIID());
                                        StatusDM statusDM =
                                                NetworkMRHelper.getStatusDM(hostPIID);
                                        currentStatus =
                                                statusDM.get(statuses[i].getObjectID());

                                    } catch (Exception ex) {
                                        String errorText =
                                                "Error retrieving Current Status with OID " +
                                                statuses[i].getObjectIDInt();
                                        logger.error(errorText);
                                    }

                                    // The user is asked only when the status is now assigned to
                                    // someone other than the assignee the table row holds.
                                    if (!currentStatus.getAssignedTo().isEmpty() &&
                                            !(statuses[i].getAssignedTo().equals(currentStatus.getAssignedTo()))) {
                                        // Already assigned to someone else
                                        Object[] options =
                                        {
                                            (rbh.getText("replace")),
                                            (rbh.getText("cancel"))
                                        };

                                        howtoassign =
                                                JOptionPane.showOptionDialog(
                                                        NETStatusCenter.this,
                                                        rbh.getText("already_assigned_to_user") +
                                                        currentStatus.getAssignedTo(),
                                                        rbh.getText("replace_assigned_to_user"),
                                                        JOptionPane.DEFAULT_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE,
                                                        null, // no custom icon
                                                        options, // the titles of buttons
                                                        options[0]); // default button title

                                        // Index 1 is the cancel button, so that status is skipped;
                                        // closing the dialog returns JOptionPane.CLOSED_OPTION,
                                        // which is -1, and the assignment goes ahead.
                                        if (howtoassign == 1) {
                                            continue; // skip this status
                                        }
                                    }

                                    try {
                                        // Version 11 and later hosts get one status and its one
                                        // row per call, so each status can be skipped or assigned
                                        // on its own; older hosts get no call and add nothing.
                                        if (hostRecord.getVersion() >= 11) {
                                            Status[] updatedStatus = new Status[1];
                                            Status statusToUpdate = statuses[i];
                                            updatedStatus[0] = statusToUpdate;
                                            int[] updatedRow = new int[1];
                                            updatedRow[0] = doActionRows[i];
                                            int[] r =
                                                    statusAM.assign(hostRecord.getUserName(), user,
                                                            ticket, notes,
                                                            updatedStatus, updatedRow,
                                                            howtosave, userId);

                                            if (isAllHostsShowing()) {
                                                markDirtyRows(r);
                                            }

                                            assignedRows += r.length;

                                            String previousName = null;

                                            // When the host returns fewer rows than the block
                                            // holds, failureMsg names that host, and finished
                                            // appends it to the partial-result message.
                                            if (r.length < doActionRows.length) {
                                                if (failureMsg == null) {
                                                    failureMsg =
                                                            rbh.getMsg("not_all_processed",
                                                                    hostRecord.getName());
                                                    previousName =
                                                            hostRecord.getName();
                                                } else {
                                                    if (hostRecord.getName().equalsIgnoreCase(previousName)) {
                                                        failureMsg =
                                                                rbh.getMsg("not_all_processed_hosts");
                                                    }
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        // The progress dialog is closed before the error dialog so
                                        // the error is not hidden behind it.
                                        if (pbd != null) {
                                            pbd.cancelAndClose();
                                        }
                                        logger.debug(ex.getMessage() + ".",
                                                ex);

                                        JOptionPane.showMessageDialog(null,
                                                ex.getMessage(),
                                                rbh.getText("error"),
                                                JOptionPane.ERROR_MESSAGE);
                                    }
                                }
                                return assignedRows;
                            }
                        };
                if (!isAllHostsShowing()) {
                    assigner.setRefreshOnFailure(true);
                }

                suspendAndRun(assigner);
            }
        }
    }

    /**
     * Assigns the given status or the selection to the host's own user name without a dialog or
     * confirmation. Otherwise it follows assignToAction: re-read each status, ask before replacing
     * a different current assignee, and send one status per call to version 11 and later hosts.
     */
    void assignToMeAction(Status status) {
        selectedRows = selectedTab.statusTable.getSelectedRows();
        if (status != null || selectedRows.length > 0) {
            if (status == null && selectedRows.length < 1) {
                return;
            }
            ActionWorker assigner =
                    new ActionWorker(rbh.getMsg("assign_progress_title"),
                            rbh.getMsg("assign_progress_text"),
                            rbh.getMsg("assign_failed"), true) {
                        public int performAction() throws Exception {
                            StatusAM statusAM =
                                    hostRecord.getStatusAM();
                            int howtoassign = 0;
                            int assignedRows = 0;
                            try {
                                // Brief pause before processing.
                                logger.trace("HS: NetStatusCenter assignToMeAction SLEEPING");
                                Thread.sleep(100);
                            } catch (InterruptedException ex) {
                            }
                            // If the status is already assigned to someone else, prompt the user for confirmation to overlay the assigned to name
                            Status currentStatus = null;
                            for (int i = 0; i < statuses.length; i++) {
                                // Fetch the current status to check who it
                                // is assigned to
                                try {
                                    ProductIID hostPIID =
                                            new ProductIID(statuses[i].getHostProductIID());
                                    StatusDM statusDM =
                                            NetworkMRHelper.getStatusDM(hostPIID);
                                    currentStatus =
                                            statusDM.get(statuses[i].getObjectID());
                                } catch (Exception ex) {
                                    String errorText =
                                            "Error retrieving Current Status with OID " +
                                            statuses[i].getObjectIDInt();
                                    logger.error(errorText);
                                }
                                // Compared with assignToAction there is one more condition: no
                                // question is asked when the status is already assigned to this
                                // same user name.
                                if (!currentStatus.getAssignedTo().isEmpty() &&
                                        !(statuses[i].getAssignedTo().equals(currentStatus.getAssignedTo())) &&
                                        !(hostRecord.getUserName().equals(currentStatus.getAssignedTo()))) {
                                    // Already assigned to someone else
                                    Object[] options =
                                    {
                                        (rbh.getText("replace")),
                                        (rbh.getText("cancel"))
                                    };

                                    howtoassign =
                                            JOptionPane.showOptionDialog(NETStatusCenter.this,
                                                    rbh.getText("already_assigned_to_user") +
                                                    currentStatus.getAssignedTo(),
                                                    rbh.getText("replace_assigned_to_user"),
                                                    JOptionPane.DEFAULT_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE,
                                                    null, // no custom icon
                                                    options, // the titles of buttons
                                                    options[0]); // default button title
                                    if (howtoassign == 1) {
                                        continue; // skip this status
                                    }
                                }
                                try {
                                    // Older hosts are not sent anything, so their statuses add 0
                                    // to the processed count.
                                    if (hostRecord.getVersion() >= 11) {
                                        // need to work on individual status
                                        Status[] updatedStatus = new Status[1];
                                        Status statusToUpdate = statuses[i];
                                        updatedStatus[0] = statusToUpdate;
                                        int[] updatedRow = new int[1];
                                        updatedRow[0] = doActionRows[i];
                                        int[] r =
                                                statusAM.assign(hostRecord.getUserName(),
                                                        hostRecord.getUserName(),
                                                        updatedStatus,
                                                        updatedRow);

                                        if (isAllHostsShowing()) {
                                            markDirtyRows(r);
                                        }
                                        assignedRows += r.length;
                                    }
                                } catch (Exception ex) {
                                    logger.debug("Could not assign status oid "
                                            + status.getObjectIDInt() + ".",
                                            ex);
                                }
                            }
                            return assignedRows;
                        }
                    };
            if (!isAllHostsShowing()) {
                assigner.setRefreshOnFailure(true);
            }

            suspendAndRun(assigner);
        }
    }

    /**
     * Clears the assignment of the given status or the selection after confirmation; only version
     * 11 and later hosts are called, the rest add 0.
     */
    void unassignAction(Status status) {
        selectedRows = selectedTab.statusTable.getSelectedRows();
        if (status != null || selectedRows.length > 0) {
            String question = null;
            if (status == null && selectedRows.length < 1) {
                return;
            }
            if (selectedRows.length > 1) {
                question =
                        rbh.getMsg("unassign_selected_statuses?",
                                new Integer(selectedRows.length));
            } else {
                question = rbh.getMsg("unassign_selected_status?");
            }

            if (!DspMsgPane.showConfirmation(this, question)) {
                return;
            }

            ActionWorker assigner =
                    new ActionWorker(rbh.getMsg("unassign_progress_title"),
                            rbh.getMsg("unassign_progress_text"),
                            rbh.getMsg("unassign_failed"), true) {
                        public int performAction() throws Exception {
                            StatusAM statusAM =
                                    hostRecord.getStatusAM();
                            try {
                                // The host returns the rows it unassigned, and their count becomes
                                // this block's total.
                                if (hostRecord.getVersion() >= 11) {
                                    int[] r =
                                            statusAM.unassign(hostRecord.getUserName(), statuses,
                                                    doActionRows);
                                    if (isAllHostsShowing()) {
                                        markDirtyRows(r);
                                    }
                                    return r.length;
                                }
                            } catch (Exception ex) {
                                logger.debug("Could not unassign status oid "
                                        + status.getObjectIDInt() + ".", ex);
                            }
                            return 0;
                        }
                    };
            if (!isAllHostsShowing()) {
                assigner.setRefreshOnFailure(true);
            }

            suspendAndRun(assigner);
        }
    }

    /**
     * Shows the preferences panel over a copy-in, copy-out edit of prefs; a null result means the
     * edit was cancelled and prefs stay as they were. Both panes get prefsUpdated either way.
     */
    private void preferencesAction() {
        PreferencesPanel scpp =
                new PreferencesPanel();
        StatusCenterPreferences newPrefs =
                (StatusCenterPreferences)PropertiesDialog.editShowAndSave(this,
                        scpp, prefs);
        if (newPrefs != null) {
            // Switching between timer and listener mode needs stopListening under the old prefs
            // and startListening under the new ones; a changed rate alone does not restart the
            // running timer.
            if (prefs.isAutoRefresh() != newPrefs.isAutoRefresh()) {
                stopListening();
                prefs = newPrefs;
                startListening();
            } else {
                prefs = newPrefs;
            }
        }
        // The all-hosts pane exists only in the shared window, so it is checked; the filtered pane
        // exists in both.
        if (allHostsTab != null) {
            allHostsTab.prefsUpdated();
        }
        filteredTab.prefsUpdated();
    }

    /**
     * Keeps the tray entry's title in step with the frame title, including the host alias set by
     * launchForSingleHost.
     */
    public void setTitle(String s) {
        super.setTitle(s);
        SystemTrayNotifier.updateTitle(this);
    }

    /**
     * Turns a connection into a HostRecord holding the host's ids, display name, user, status
     * rights and version, or returns null. Null comes back when there is no connected peer, a
     * lookup fails, the user lacks NETGUI access, or STSPROP rights equal 1; communication
     * failures also show an error dialog, and denied access a security message.
     */
    private HostRecord createHostRecord(boolean needNewConnection,
            ConnectionInfo connectionInfo) {
        HostRecord retval = null;

        PeerID peerID = null;

        INetworkHostInfoManager infoManager = null;

        SystemIID systemIID = null;
        ProductIID hostProductIID = null;

        if (connectionInfo != null) {
            // Needs connections from setParentFrame and a connected peer for this connection;
            // otherwise retval stays null.
            if (connections != null) {
                ConnectedPeerID connectedPeer =
                        connections.getConnectedToPeer(connectionInfo);

                if (connectedPeer.getPeerId() != null) {
                    needNewConnection = false;
                    peerID = connectedPeer.getPeerId();

                    if (logger.isTraceEnabled())
                        logger.trace("looking up INetworkHostInfoManager...");
                    try {
                        // A remote proxy to the host's info manager, reached through the GUI peer,
                        // supplies the system and product ids.
                        infoManager =
                                (INetworkHostInfoManager)TLManagerFactory.createProxy(INetworkHostInfoManager.class,
                                        parentFrame.getGuiPeer(), peerID,
                                        "COMMON.NetworkHostInfoManager");
                    } catch (Exception ex) {
                        ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                        logger.debug("Could not find INetworkHostInfoManager"
                        + " for the Host " + peerID, ex);
                        return null;
                    }

                    try {
                        systemIID = infoManager.getSystemIID();
                        hostProductIID = infoManager.getProductIID();
                    } catch (Exception ex) {
                        ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                        logger.debug("Exception getting details for Host", ex);
                        return null;
                    }

                    GuiSecurityHelper securityHelper =
                            GuiSecurityHelper.getInstance();
                    // The identity stored for this system id, if any, supplies the user name for
                    // the NETGUI check; without one the connection's own user name is used.
                    UserIdentity uid =
                            CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(systemIID.getID()));

                    // Check licensing and user rights
                    String userName = connectionInfo.getUserName();
                    if (uid != null) {
                        userName = uid.getName();
                    }
                    // The NETGUI check gates the whole host; when it fails the host is left out of
                    // the status views.
                    if (!GuiSecurityHelper.getInstance().isUserChange(hostProductIID,
                            userName,
                            "NETGUI")) {
                        DspMsgPane.showSecurity(this, rbh.getMsg("no_gui_security",
                                connectionInfo.getSystemName()));
                        logger.debug("User " + connectionInfo.getUserName() +
                                " is not authorized to view statuses for the Host.");
                        return null;
                    }
                    // Rights value 1 means viewing statuses is prohibited; the value is kept in
                    // the record, and ActionWorker later requires it to equal 2 before running any
                    // action for this host.
                    int statusRights =
                            securityHelper.getUserRights(hostProductIID,
                                    connectionInfo.getUserName(),
                                    "STSPROP");
                    if (statusRights == 1) {
                        DspMsgPane.showSecurity(this, rbh.getMsg("sec_not_authorized_to_view_status_for_this_host"));
                        logger.debug("User " + connectionInfo.getUserName() +
                                " is not authorized to view statuses for the Host.");
                        return null;
                    }

                    // Get appropriate DMs:
                    if (hostProductIID != null) {
                        // The host definition supplies the display name: its alias, or its name
                        // when the alias is empty.
                        HostDM hostDM = null;
                        try {
                            hostDM = NetworkMRHelper.getHostDM(hostProductIID);
                        } catch (ManagerNotFoundException ex) {
                            ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                            logger.debug("Could not get the HostDM for the Host "
                            + hostProductIID + ".  The Host " +
                            hostProductIID +
                            " will be ignored.");
                            hostDM = null;
                        }
                        String hostDesc = null;

                        if (hostDM != null) {
                            try {
                                Host host = hostDM.get(hostProductIID);
                                if (host != null) {
                                    hostDesc = host.getAliasName();
                                    if (hostDesc.isEmpty()) {
                                        hostDesc = host.getName();
                                    }
                                } else {
                                    logger.debug("Could not get the Host " +
                                            hostProductIID +
                                            ".  The Host " + hostProductIID +
                                            " will be ignored.");
                                    return null;
                                }
                            } catch (Exception ex) {
                                ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                                logger.debug("Exception getting Host from HostDM",
                                        ex);
                                return null;
                            }

                        } else {
                            logger.debug("Could not get the HostDM for the Host " +
                                    hostProductIID + ".  The Host " +
                                    hostProductIID + " will be ignored.");
                            return null;
                        }

                        ProductInstanceDM productInstanceDM = null;
                        try {
                            productInstanceDM =
                                    NetworkMRHelper.getProductInstanceDM(hostProductIID);
                        } catch (ManagerNotFoundException ex) {
                            ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                            logger.debug("Could not get the ProductInstanceDM for the Host "
                            + hostProductIID + ".  The Host " +
                            hostProductIID +
                            " will be ignored.");
                            productInstanceDM = null;
                        }
                        // The version starts at 11 but is replaced by the product instance's
                        // version; if that lookup fails the whole host is dropped, so the default
                        // never reaches a record.
                        int hostVersion = 11;
                        if (productInstanceDM != null) {
                            try {
                                ProductInstance hostPI =
                                        productInstanceDM.get(hostProductIID);
                                if (hostPI != null) {
                                    hostVersion = hostPI.getVersion();
                                } else {
                                    logger.debug("Could not get the Product Instance for the Host "
                                    + hostProductIID + ".  The Host " +
                                    hostProductIID +
                                    " will be ignored.");
                                    return null;
                                }
                            } catch (Exception ex) {
                                ThrowableDialog.showThrowable(this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                                logger.debug("Exception getting Host Product Instance from ProductInstanceDM",
                                        ex);
                                return null;
                            }

                        } else {
                            logger.debug("Could not get the ProductInstanceDM for the Host "
                            + hostProductIID + ".  The Host " +
                            hostProductIID +
                            " will be ignored.");
                            return null;
                        }
                        // Built only after every lookup succeeded; the caller still has to run
                        // setupHostRecord before the record is usable by actions.
                        retval =
                                new HostRecord(systemIID, hostProductIID, hostDesc,
                                        connectionInfo.getUserName(),
                                        statusRights, hostVersion);
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Opens a logon dialog prefilled with the connection's system, user and password, shown
     * centred, and returns it.
     */
    private LogonDialog createLogonDialog(ConnectionInfo info) {
        LogonDialog ld =
                new LogonDialog(this, info.getSystemName(), info.getUserName(),
                        info.getPassword(), null);
        ld.showCentered();
        return ld;
    }

    /**
     * Builds every action used by the menus and toolbar. Selection-dependent actions start
     * disabled, and only refreshAction joins connectionDependentActions.
     */
    private void createActions() {
        propertiesAction =
                new AbstractAction(rbh.getStdMsg("menu_properties..."),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        selectedTab.showSelectedStatusProperties();
                    }
                };
        propertiesAction.putValue(Action.LONG_DESCRIPTION,
                rbh.getStdMsg("menu_properties_tip"));
        propertiesAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_properties..._mnemonic")));


        // Toolbar buttons and menu items both wrap this same object, so one enable call updates
        // both.
        acknowledgeAction =
                new AbstractAction(rbh.getStdMsg("acknowledge"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/acknowleged-status-2.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        acknowledgeAction(null);
                    }
                };
        acknowledgeAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("acknowledge_tip"));
        // Stays disabled until something enables it.
        acknowledgeAction.setEnabled(false); // no acknowledge right now

        escalateAction =
                new AbstractAction(rbh.getStdMsg("escalate"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/escalated-status-2.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        escalateAction(null);
                    }
                };
        escalateAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("escalate_tip"));
        escalateAction.setEnabled(false); // no escalate right now

        assignToAction =
                new AbstractAction(rbh.getStdMsg("assign_to"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/assign-to-user.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        assignToAction(null);
                    }
                };
        assignToAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("assign_to_tip"));
        assignToAction.setEnabled(false); // no assign right now

        assignToMeAction =
                new AbstractAction(rbh.getStdMsg("assign_to_me"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/assign-to-me.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        assignToMeAction(null);
                    }
                };
        assignToMeAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("assign_to_me_tip"));
        assignToMeAction.setEnabled(false); // no assign right now


        unassignAction =
                new AbstractAction(rbh.getStdMsg("unassign"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/unassign.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        unassignAction(null);
                    }
                };
        unassignAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("unassign_tip"));
        unassignAction.setEnabled(false); // no unassign right now

        deleteAction =
                new AbstractAction(rbh.getStdMsg("menu_delete"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        deleteAction();
                    }
                };
        deleteAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("menu_delete_tip"));
        deleteAction.setEnabled(false); // no delete right now

        // Reloads only the visible pane, unlike the timer tick, which also reloads the other
        // reloading pane.
        refreshAction =
                new AbstractAction(rbh.getStdMsg("menu_refresh"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/refresh_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        if (selectedTab != null) {
                            selectedTab.refresh();
                            // The new-status counters are cleared only when the pane with every
                            // status was reloaded.
                            if (selectedTab instanceof AllHostsPane
                                    || isSingleHostMode) {
                                resetNewStatusInfo();
                            }
                            resetLastRefresh();
                        }
                    }
                };
        refreshAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("menu_refresh_tip"));
        refreshAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("refresh_verb_mnemonic")));
        // The only entry in connectionDependentActions, so it is the action that
        // setEnableConnectionDependentActions switches.
        connectionDependentActions.add(refreshAction);

        prefsAction =
                new AbstractAction(rbh.getStdMsg("menu_preferences"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/user_preferences_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        preferencesAction();
                    }
                };
        prefsAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("menu_preferences_tip"));

        // Its handler does nothing; it exists so replyMenu, built from it, gets its label and long
        // description.
        replyAction = new AbstractAction(rbh.getStdMsg("reply")) {
            public void actionPerformed(ActionEvent ev) {
            }
        };
        replyAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("reply_tip"));

        // Asks for free-form reply text with listening stopped so arriving statuses do not repaint
        // while the dialog is open; a null or empty answer sends nothing.
        replyOtherAction = new AbstractAction(rbh.getStdMsg("other...")) {
            public void actionPerformed(ActionEvent ev) {
                logger.trace((String)getValue(Action.NAME)
                + " selected");
                // Restarted at the end of this handler whether or not a reply was sent.
                stopListening(); // while we are asking for input, ignore status events...
                StatusCustomReplyDialog dialog =
                        new StatusCustomReplyDialog(NETStatusCenter.this, true);

                String reply = dialog.getInputText();
                logger.trace("reply='" + reply + "'");

                if ((reply != null) && (reply.length() > 0)) {
                    replyAction(null, reply);
                }
                startListening();
            }
        };
        replyOtherAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("other_tip"));

        // Sends the reply text "*DEFAULT" without asking for input.
        replyDefaultAction = new AbstractAction(rbh.getStdMsg("default")) {
            public void actionPerformed(ActionEvent ev) {
                logger.trace((String)getValue(Action.NAME)
                + " selected");

                String reply = "*DEFAULT";
                logger.trace("reply='" + reply + "'");
                replyAction(null, reply);
            }
        };
        replyOtherAction.putValue(Action.LONG_DESCRIPTION, rbh.getStdMsg("default_tip"));

        // Builds a Node from the first selected status, or from the single selected status, routes
        // it by the status's host product id, checks the SERVER right through isItemBlocked, and
        // hands it to the explorer's server actions. The node name comes from the status when set;
        // otherwise the host record resolves it from the node system id.
        nodeServerPropertiesAction =
                new AbstractAction(rbh.getStdMsg("menu_server_properties"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        HostRecord thisHost = null;
                        ServerActions serverActions =
                                new ServerActions();
                        ActionParamObject apo =
                                new ActionParamObject(NETStatusCenter.this);
                        selectedRows = selectedTab.statusTable.getSelectedRows();
                        Node node = new Node();
                        Status status = new Status();
                        try {
                            // With several rows selected only the first one's node is used.
                            if (selectedRows.length > 1) {
                                selectedStatuses =
                                        selectedTab.getStatuses(selectedRows);
                                status = selectedStatuses[0];
                            } else {
                                status = selectedTab.getSelectedStatus();
                            }
                        } catch (Exception ex) {
                            logger.debug("Could not get node server properties.",
                                    ex);
                        }

                        // thisHost is set in both branches, so isItemBlocked can look up the
                        // user's rights on that host.
                        if (status.getNodeName() != null) {
                            node.setName(status.getNodeName());
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                        } else if (node.getAliasName() == null || node.getAliasName().isEmpty()) {
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                            node.setName(thisHost.getNodeSystem(status.getNodeSystemIID()));
                        }
                        node.setSystemIID(status.getNodeSystemIID());
                        node.setProductIIDInt(status.getNodeProductIID());
                        // The routing id sends the server action to the host that reported the
                        // status.
                        apo.setRoutingID(new ProductIID(status.getHostProductIID()));
                        apo.setProxy(node);
                        apo.setSourceFrame(NETStatusCenter.this);
                        apo.setSourceFrame(NETStatusCenter.this);

                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        // Check rights and call the action
                        if (isItemBlocked("SERVER", thisHost)) {
                            DspMsgPane.showSecurity(apo.getSourceFrame(),
                                    getUnauthorizedMessage());
                        } else {
                            serverActions.getNodePropertiesAction().runAction(ev, apo);
                        }
                    }
                };
        nodeServerPropertiesAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_properties..._mnemonic")));

        // Same Node-building and rights check as nodeServerPropertiesAction; it opens the node's
        // system status view.
        nodeViewSystemStatusAction =
                new AbstractAction(rbh.getStdMsg("menu_view_systemstatus_name"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/view_statuses.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        HostRecord thisHost = null;
                        ServerActions serverActions =
                                new ServerActions();
                        ActionParamObject apo =
                                new ActionParamObject(NETStatusCenter.this);
                        selectedRows = selectedTab.statusTable.getSelectedRows();
                        Node node = new Node();
                        Status status = new Status();
                        try {
                            if (selectedRows.length > 1) {
                                selectedStatuses =
                                        selectedTab.getStatuses(selectedRows);
                                status = selectedStatuses[0];
                            } else {
                                status = selectedTab.getSelectedStatus();
                            }
                        } catch (Exception ex) {
                            logger.debug("Could not get node system status.",
                                    ex);
                        }

                        if (status.getNodeName() != null) {
                            node.setName(status.getNodeName());
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                        } else if (node.getAliasName() == null || node.getAliasName().isEmpty()) {
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                            node.setName(thisHost.getNodeSystem(status.getNodeSystemIID()));
                        }
                        node.setSystemIID(status.getNodeSystemIID());
                        node.setProductIIDInt(status.getNodeProductIID());
                        apo.setRoutingID(new ProductIID(status.getHostProductIID()));
                        apo.setProxy(node);
                        apo.setSourceFrame(NETStatusCenter.this);

                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        // Check rights and call the action
                        if (isItemBlocked("SERVER", thisHost)) {
                            DspMsgPane.showSecurity(apo.getSourceFrame(),
                                    getUnauthorizedMessage());
                        } else {
                            serverActions.getNodeViewSystemStatusAction().runAction(ev,
                                    apo);
                        }
                    }
                };
        nodeViewSystemStatusAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_view_systemstatus_mnemonic")));

        // Same Node-building and rights check as nodeServerPropertiesAction; it opens the node's
        // disk status view.
        nodeViewDiskStatusAction =
                new AbstractAction(rbh.getStdMsg("menu_view_diskstatus_name"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/view-drive_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        HostRecord thisHost = null;
                        ServerActions serverActions =
                                new ServerActions();
                        ActionParamObject apo =
                                new ActionParamObject(NETStatusCenter.this);
                        selectedRows = selectedTab.statusTable.getSelectedRows();
                        Node node = new Node();
                        Status status = new Status();
                        try {
                            if (selectedRows.length > 1) {
                                selectedStatuses =
                                        selectedTab.getStatuses(selectedRows);
                                status = selectedStatuses[0];
                            } else {
                                status = selectedTab.getSelectedStatus();
                            }
                        } catch (Exception ex) {
                            logger.debug("Could not get node system status.",
                                    ex);
                        }

                        if (status.getNodeName() != null) {
                            node.setName(status.getNodeName());
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                        } else if (node.getAliasName() == null || node.getAliasName().isEmpty()) {
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                            node.setName(thisHost.getNodeSystem(status.getNodeSystemIID()));
                        }
                        node.setSystemIID(status.getNodeSystemIID());
                        node.setProductIIDInt(status.getNodeProductIID());
                        apo.setRoutingID(new ProductIID(status.getHostProductIID()));
                        apo.setProxy(node);
                        apo.setSourceFrame(NETStatusCenter.this);

                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        // Check rights and call the action
                        if (isItemBlocked("SERVER", thisHost)) {
                            DspMsgPane.showSecurity(apo.getSourceFrame(),
                                    getUnauthorizedMessage());
                        } else {
                            serverActions.getNodeViewDiskStatusAction().runAction(ev,
                                    apo);
                        }
                    }
                };
        nodeViewDiskStatusAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_view_diskstatus_mnemonic")));

        // Same Node-building and rights check as nodeServerPropertiesAction; it opens the node's
        // active job list.
        nodeViewActiveJobsAction =
                new AbstractAction(rbh.getStdMsg("menu_viewactivejobs_name"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/list_active_jobs_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        HostRecord thisHost = null;
                        ServerActions serverActions =
                                new ServerActions();
                        ActionParamObject apo =
                                new ActionParamObject(NETStatusCenter.this);
                        selectedRows = selectedTab.statusTable.getSelectedRows();
                        Node node = new Node();
                        Status status = new Status();
                        try {
                            if (selectedRows.length > 1) {
                                selectedStatuses =
                                        selectedTab.getStatuses(selectedRows);
                                status = selectedStatuses[0];
                            } else {
                                status = selectedTab.getSelectedStatus();
                            }
                        } catch (Exception ex) {
                            logger.debug("Could not get node active jogs.", ex);
                        }

                        if (status.getNodeName() != null) {
                            node.setName(status.getNodeName());
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                        } else if (node.getAliasName() == null || node.getAliasName().isEmpty()) {
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                            node.setName(thisHost.getNodeSystem(status.getNodeSystemIID()));
                        }
                        node.setSystemIID(status.getNodeSystemIID());
                        node.setProductIIDInt(status.getNodeProductIID());
                        apo.setRoutingID(new ProductIID(status.getHostProductIID()));
                        apo.setProxy(node);
                        apo.setSourceFrame(NETStatusCenter.this);

                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        // Check rights and call the action
                        if (isItemBlocked("SERVER", thisHost)) {
                            DspMsgPane.showSecurity(apo.getSourceFrame(),
                                    getUnauthorizedMessage());
                        } else {
                            serverActions.getNodeActiveJobListAction().runAction(ev,
                                    apo);
                        }
                    }
                };
        nodeViewActiveJobsAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_viewactivejobs_mnemonic")));

        // Same Node-building and rights check as nodeServerPropertiesAction; it opens the node's
        // spooled file list.
        nodeViewSpoolFilesAction =
                new AbstractAction(rbh.getStdMsg("menu_viewspoolfilelist_name"),
                        ImageHandling.getIconFromClasspath("com/elratia/common/client/images/splf_viewer_16.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        HostRecord thisHost = null;
                        ServerActions serverActions =
                                new ServerActions();
                        ActionParamObject apo =
                                new ActionParamObject(NETStatusCenter.this);
                        selectedRows = selectedTab.statusTable.getSelectedRows();
                        Node node = new Node();
                        Status status = new Status();
                        try {
                            if (selectedRows.length > 1) {
                                selectedStatuses =
                                        selectedTab.getStatuses(selectedRows);
                                status = selectedStatuses[0];
                            } else {
                                status = selectedTab.getSelectedStatus();
                            }
                        } catch (Exception ex) {
                            logger.debug("Could not get node spool files.", ex);
                        }

                        if (status.getNodeName() != null) {
                            node.setName(status.getNodeName());
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                        } else if (node.getAliasName() == null || node.getAliasName().isEmpty()) {
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                            node.setName(thisHost.getNodeSystem(status.getNodeSystemIID()));
                        }
                        node.setSystemIID(status.getNodeSystemIID());
                        node.setProductIIDInt(status.getNodeProductIID());
                        apo.setRoutingID(new ProductIID(status.getHostProductIID()));
                        apo.setProxy(node);
                        apo.setSourceFrame(NETStatusCenter.this);

                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        // Check rights and call the action
                        if (isItemBlocked("SERVER", thisHost)) {
                            DspMsgPane.showSecurity(apo.getSourceFrame(),
                                    getUnauthorizedMessage());
                        } else {
                            serverActions.getNodeSpooledFileListAction().runAction(ev,
                                    apo);
                        }
                    }
                };
        nodeViewSpoolFilesAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_viewspoolfilelist_mnemonic")));

        // Same Node-building and rights check as nodeServerPropertiesAction; it opens a telnet
        // session to the node.
        nodeOpenTelnetAction =
                new AbstractAction(rbh.getStdMsg("menu_opentelnetsession_name"),
                        ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/open_telnet.png")) {
                    public void actionPerformed(ActionEvent ev) {
                        HostRecord thisHost = null;
                        ServerActions serverActions =
                                new ServerActions();
                        ActionParamObject apo =
                                new ActionParamObject(NETStatusCenter.this);
                        selectedRows = selectedTab.statusTable.getSelectedRows();
                        Node node = new Node();
                        Status status = new Status();
                        try {
                            if (selectedRows.length > 1) {
                                selectedStatuses =
                                        selectedTab.getStatuses(selectedRows);
                                status = selectedStatuses[0];
                            } else {
                                status = selectedTab.getSelectedStatus();
                            }
                        } catch (Exception ex) {
                            logger.debug("Could not get telnet to node.", ex);
                        }

                        if (status.getNodeName() != null) {
                            node.setName(status.getNodeName());
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                        } else if (node.getAliasName() == null || node.getAliasName().isEmpty()) {
                            thisHost = selectedTab.tableModel.getHostRecord(status);
                            node.setName(thisHost.getNodeSystem(status.getNodeSystemIID()));
                        }
                        node.setSystemIID(status.getNodeSystemIID());
                        node.setProductIIDInt(status.getNodeProductIID());
                        apo.setRoutingID(new ProductIID(status.getHostProductIID()));
                        apo.setProxy(node);
                        apo.setSourceFrame(NETStatusCenter.this);

                        logger.trace((String)getValue(Action.NAME)
                        + " selected");
                        // Check rights and call the action
                        if (isItemBlocked("SERVER", thisHost)) {
                            DspMsgPane.showSecurity(apo.getSourceFrame(),
                                    getUnauthorizedMessage());
                        } else {
                            serverActions.getNodeTelnetAction().runAction(ev,
                                    apo);
                        }
                    }
                };
        nodeOpenTelnetAction.putValue(Action.MNEMONIC_KEY,
                new Integer(rbh.getStdChar("menu_opentelnetsession_mnemonic")));
    }

    /**
     * Looks up the host user's rights for the named item; only the value 1 blocks it, and any
     * other value allows it. thisHost must be non-null.
     */
    public boolean isItemBlocked(String securedItemName, HostRecord thisHost) {
        GuiSecurityHelper securityHelper =
                GuiSecurityHelper.getInstance();

        int serverRights =
                securityHelper.getUserRights(thisHost.getHostProductIID(),
                                             thisHost.getUserName(),
                                             securedItemName);
        // 1 means the item is prohibited for this user
        if (serverRights != 1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when nothing new arrived, which makes showNewStatusOverlay remove the balloon.
     * Otherwise it picks a singular or plural message, in a single-host or multi-host form; a
     * count of 3 in the shared window gives "new_statuses" with 3.
     */
    String getNewStatusTextMessage() {
        String newStatusText = null;

        if (newStatusCount > 0) {
            if (newStatusCount > 1) {
                if (isSingleHostMode) {
                    newStatusText =
                            rbh.getMsg("new_statuses_single_host",
                                    new Integer(newStatusCount));
                } else {
                    newStatusText =
                            rbh.getMsg("new_statuses", new Integer(newStatusCount));
                }
            } else {
                if (isSingleHostMode) {
                    newStatusText = rbh.getMsg("new_status_single_host");
                } else {
                    newStatusText = rbh.getMsg("new_status");
                }
            }
        }
        return newStatusText;
    }

    /**
     * Buttons show only icons: each action's name is moved into the tooltip and the text cleared,
     * while the tip listener puts the long description in the status bar on hover. Order:
     * preferences, acknowledge and escalate, assign to me, delete, with separators between groups.
     */
    private JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        JButton button = null;

        toolBar.setFloatable(false);

        button = new JButton(prefsAction);
        button.addMouseListener(statusBarTipListener);
        // The text has to be read before it is cleared.
        button.setToolTipText(button.getText());
        button.setText("");
        toolBar.add(button);

        toolBar.addSeparator();

        button = new JButton(acknowledgeAction);
        button.addMouseListener(statusBarTipListener);
        button.setToolTipText(button.getText());
        button.setText("");
        toolBar.add(button);

        button = new JButton(escalateAction);
        button.addMouseListener(statusBarTipListener);
        button.setToolTipText(button.getText());
        button.setText("");
        toolBar.add(button);

        toolBar.addSeparator();

        button = new JButton(assignToMeAction);
        button.addMouseListener(statusBarTipListener);
        button.setToolTipText(button.getText());
        button.setText("");
        toolBar.add(button);


        toolBar.addSeparator();

        JButton deleteButton = new JButton(deleteAction);
        deleteButton.addMouseListener(statusBarTipListener);
        deleteButton.setToolTipText(deleteButton.getText());
        deleteButton.setText("");
        toolBar.add(deleteButton);

        return toolBar;
    }

    /**
     * Rebuilds the reply menu from the given options each time it is called. An option containing
     * "-" is treated as a range: choosing "1-99" asks the user for a value and sends that, while
     * choosing "Y" sends "Y" as is. The other and default entries are added on request, and the
     * menu is enabled only if it has items.
     */
    void setupReplyMenu(JMenu menu, final String[] options, boolean otherFlag, boolean defaultFlag) {
        menu.removeAll();

        if (options != null) {
            Action action;

            for (int i = 0; i < options.length; i++) {
                final String option = options[i];

                // Range options send whatever the user types; an empty or cancelled input sends
                // nothing.
                if (option.indexOf("-") != -1) {
                    action = new AbstractAction(option) {
                        public void actionPerformed(ActionEvent ev) {
                            logger.trace((String)getValue(Action.NAME)
                            + " selected");
                            String reply =
                                    JOptionPane.showInputDialog(NETStatusCenter.this,
                                            rbh.getMsg("range_reply", option),
                                            rbh.getMsg("reply_entry_title"),
                                            JOptionPane.QUESTION_MESSAGE);

                            // Empty or cancelled input sends no reply.
                            if ((reply != null) && (reply.length() > 0)) {
                                replyAction(null, reply);
                            }
                        }
                    };
                } else {
                    action = new AbstractAction(option) {
                        public void actionPerformed(ActionEvent ev) {
                            logger.trace((String)getValue(Action.NAME)
                            + " selected");
                            replyAction(null, option);
                        }
                    };
                }
                menu.add(action);
            }
        }

        if (otherFlag) {
            menu.add(replyOtherAction);
        }

        if (defaultFlag) {
            menu.add(replyDefaultAction);
        }
        // A null options array with both flags false leaves the menu empty and disabled.
        menu.setEnabled(menu.getItemCount() > 0);
    }

    /**
     * Fills the server menu in a fixed order: properties, then the four node views, then telnet.
     */
    void setupServerMenu(JMenu menu) {
        menu.removeAll();
        menu.add(nodeServerPropertiesAction);
        menu.addSeparator();
        menu.add(this.nodeViewDiskStatusAction);
        menu.add(this.nodeViewSystemStatusAction);
        menu.add(this.nodeViewActiveJobsAction);
        menu.add(this.nodeViewSpoolFilesAction);
        menu.addSeparator();
        menu.add(this.nodeOpenTelnetAction);
    }

    /**
     * true clears all three tables and resets the title before reconnecting, so it relies on the
     * multi-host tabs existing. An earlier worker still in flight is cancelled first; cancellation
     * is checked between hosts, so it stops at the next host boundary.
     */
    private void openConnectionFile(boolean updateTables) {
        if (updateTables) {
            allHostsTab.clearTable();
            filteredTab.clearTable();
            myStatusesTab.clearTable();
            setTitle(rbh.getMsg("title"));
        }

        // Only one ConnectionWorker runs at a time; the newer request wins.
        if (connector != null) {
            connector.cancel();
            connector = null;
        }
        connector = new ConnectionWorker(updateTables);
        suspendAndRun(connector);
    }

    /**
     * Shows the new-status balloon when getNewStatusTextMessage has text, with the icon of the
     * highest severity seen, anchored to the tabs or, in a single-host window, to the toolbar.
     * With no text it fades the balloon out, but only while the all-hosts tab is showing.
     */
    private void showNewStatusOverlay(Graphics g) {
        // Show a new status bubble if there have been NEW Statuses
        // received, else pop down the existing bubble if it was shown.
        RoundedBalloonStyle balloonStyle =
                new RoundedBalloonStyle(5, 5, Color.WHITE, Color.BLACK);

        // The text depends on newStatusCount, which StatusListener increments and
        // resetNewStatusInfo clears.
        final String newStatusMessage = getNewStatusTextMessage();

        ActionListener onStop = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        };

        // Any balloon already up is faded and dropped first so at most one balloon exists.
        if (newStatusMessage != null) {
            // Be sure to dismiss any balloon that's already showing before we show another:
            if (statusBalloon != null) {
                FadingUtils.fadeOutBalloon(statusBalloon, onStop, 200, 24);
                statusBalloon.setVisible(false);
                statusBalloon = null;
            }

            DataLabel statusLabel = new DataLabel(new String(newStatusMessage));
            statusLabel.setIcon(highestSeverityIcon);
            // The anchor is the tabbed pane in the shared window and the toolbar in a single-host
            // window, where tabbedPane is null.
            statusBalloon =
                    new BalloonTip(tabbedPane != null ? tabbedPane : toolBar, statusLabel, balloonStyle, BalloonTip.Orientation.LEFT_BELOW,
                            BalloonTip.AttachLocation.ALIGNED, 40, 15, true);
            FadingUtils.fadeInBalloon(statusBalloon, onStop, 500, 24);
        } else if (statusBalloon != null && isAllHostsShowing()) {
            FadingUtils.fadeOutBalloon(statusBalloon, onStop, 200, 24);
            statusBalloon.setVisible(false);
            statusBalloon = null;
        }
    }

    /**
     * Every repaint re-evaluates the balloon, and StatusListener calls repaint to bring it up.
     */
    public void paint(Graphics g) {
        super.paint(g);

        // Only listener mode feeds newStatusCount, so auto-refresh mode draws no balloon.
        if (!prefs.isAutoRefresh()) {
            showNewStatusOverlay(g);
        }
    }

    /**
     * Stores the flag and passes it to each pane that exists; the all-hosts and my-statuses panes
     * are null in single-host mode.
     */
    void setShowDetails(boolean show) {
        showDetails = show;
        if (allHostsTab != null) {
            allHostsTab.setShowDetails(showDetails);
        }
        if (myStatusesTab != null) {
            myStatusesTab.setShowDetails(showDetails);
        }

        filteredTab.setShowDetails(showDetails);
    }

    /**
     * Moves one tab right and wraps: with three tabs, index 2 goes to 0. Does nothing without
     * tabs.
     */
    void showNextTab() {
        if (tabbedPane != null) {
            int selected = tabbedPane.getSelectedIndex();
            if (selected + 1 < tabbedPane.getTabCount()) {
                tabbedPane.setSelectedIndex(selected + 1);
            } else {
                tabbedPane.setSelectedIndex(0); // wrap
            }

        }
    }

    /**
     * Moves one tab left and wraps: index 0 goes to the last tab.
     */
    void showPreviousTab() {
        if (tabbedPane != null) {
            int selected = tabbedPane.getSelectedIndex();
            if (selected == 0) {
                tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1); // wrap

            } else {
                tabbedPane.setSelectedIndex(selected - 1);
            }
        }
    }

    /**
     * Skips exactly one clear request after a worker set okToClearStatusBarText false, then allows
     * clearing again.
     */
    void clearStatusBarText() {
        if (okToClearStatusBarText) {
            setStatusBarText(" ");
        }
        okToClearStatusBarText = true;
    }

    /**
     * Hides or shows the status bar label and remembers the choice for saveSessionSettings.
     */
    void setShowStatusBar(boolean show) {
        showStatusBar = show;
        statusBarLabel.setVisible(showStatusBar);
    }

    /**
     * Posts the change to the event queue, so workers can call it from any thread and the texts
     * appear in call order.
     */
    void setStatusBarText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusBarLabel.setText(text);
            }
        });
    }

    /**
     * Handles both actions and plain components; anything else is logged and left as is.
     */
    void setEnableConnectionDependentActions(boolean enabled) {
        for (Enumeration items = connectionDependentActions.elements();
                items.hasMoreElements(); ) {
            Object item = items.nextElement();
            if (item instanceof AbstractAction) {
                ((AbstractAction)item).setEnabled(enabled);
            } else if (item instanceof Component) {
                ((Component)item).setEnabled(enabled);
            } else {
                logger.debug("Unforeseen Object type:" +
                        item.getClass().getName());
            }
        }
    }

    /**
     * Fills a new HostRecord with its nodes, the products list and the system objects from the
     * host's data managers, then stores it in hostRecordHT. Any missing manager throws
     * ResourceUnavailableException before the record is stored, so a partly filled record never
     * reaches the table.
     */
    private void setupHostRecord(HostRecord hostRecord) throws DataException,
            ResourceUnavailableException {
        ProductIID hostProductIID = null;

        NodeDM nodeDM = null;
        ProductDefaultsDM prodDefsDM = null;
        UserApplicationDM userApplicationDM = null;
        SystemObjectDM systemObjectDM = null;

        hostProductIID = hostRecord.getHostProductIID();

        // Get NodeDM and Node list

        try {
            nodeDM = NetworkMRHelper.getNodeDM(hostProductIID);
        } catch (ManagerNotFoundException ex) {
            logger.debug(rbh.getMsg("no_dm", "Node", hostProductIID), ex);
            nodeDM = null;
        }
        if (nodeDM != null) {
            // Without node data the host cannot be used, so the caller treats it as failed.
            hostRecord.setNodeList(nodeDM.getList());
        } else {
            throw new ResourceUnavailableException(rbh.getMsg("no_dm", "Node",
                    hostProductIID));
        }

        // Get Product Defaults list and User Application list:

        try {
            prodDefsDM =
                    NetworkMRHelper.getProductDefaultsDM(hostProductIID);
        } catch (ManagerNotFoundException ex) {
            logger.debug(rbh.getMsg("no_dm", "Product Defaults",
                    hostProductIID), ex);
            prodDefsDM = null;
        }
        if (prodDefsDM == null) {
            throw new ResourceUnavailableException(rbh.getMsg("no_dm",
                    "Product Defaults", hostProductIID));
        }

        try {
            userApplicationDM =
                    NetworkMRHelper.getUserApplicationDM(hostProductIID);
        } catch (ManagerNotFoundException ex) {
            logger.debug(rbh.getMsg("no_dm", "User Application",
                    hostProductIID), ex);
            userApplicationDM = null;
        }
        if (userApplicationDM == null) {
            throw new ResourceUnavailableException(rbh.getMsg("no_dm",
                    "User Application", hostProductIID));
        }

        // Product defaults come first and user applications after them in one Product array; when
        // both lists are empty or null, productList stays null.
        Product[] productList = null;
        Vector productVector = new Vector();

        ProductDefaults[] productDefaultsList = prodDefsDM.getList();
        UserApplication[] userApplicationList = userApplicationDM.getList();

        if (productDefaultsList != null) {
            for (int i = 0; i < productDefaultsList.length; i++) {
                productVector.add(productDefaultsList[i]);
            }
        }
        if (userApplicationList != null) {
            for (int i = 0; i < userApplicationList.length; i++) {
                productVector.add(userApplicationList[i]);
            }
        }
        if (productVector.size() > 0) {
            productList = new Product[productVector.size()];
            productVector.toArray(productList);
        }

        hostRecord.setProducts(productList);

        // Get System Object list:

        try {
            systemObjectDM =
                    NetworkMRHelper.getSystemObjectDM(hostProductIID);
        } catch (ManagerNotFoundException ex) {
            logger.debug(rbh.getMsg("no_dm", "System Object", hostProductIID),
                    ex);
            systemObjectDM = null;
        }
        if (systemObjectDM == null) {
            throw new ResourceUnavailableException(rbh.getMsg("no_dm",
                    "System Object", hostProductIID));
        }
        hostRecord.setSystemObjects(systemObjectDM.getList());

        // Synchronized with ActionWorker's reads of the same table.
        synchronized (hostRecordHT) {
            hostRecordHT.put(hostProductIID, hostRecord);
        }
    }

    public void updateHostRecord(HostRecord hostRecord) {

    }

    /**
     * Decides whether a pushed status counts for this window. A single-host window ignores
     * statuses from hosts missing from hostRecordHT; an attached filter then decides, and a filter
     * that throws lets the status through.
     */
    boolean isRelevant(Status status) {
        if (isSingleHostMode
				&& (hostRecordHT == null || !hostRecordHT.containsKey(new ProductIID(status
						.getHostProductIID())))) {
            return false;
        }

        // Statuses a filter rejects are dropped before they count toward the balloon.
        if (this.dataFilter != null) {
            DataFilterMatcher matcher =
                    new DataFilterMatcher(this.dataFilter);
            try {
                return matcher.matches(status);
            } catch (Exception ex) {
                logger.warn("Exception in filtering status", ex);
                // A failing match counts the status as relevant so it is not silently lost.
                return true;
            }
        }
        return true;
    }

    public String getUnauthorizedMessage() {
        return rbh.getText("not_authorized");
    }


    /**
     * Builds the View and Actions menus and stores the checkbox items, replyMenu and serverMenu in
     * the outer window's fields, which buildGUI and restoreAppSettings use right after; that is
     * why the menu bar is created before them.
     */
    private class StatusCenterMenuBar extends JMenuBar {
        private JMenu menu = null;
        private Action action = null;
        private JMenuItem menuItem = null;

        public StatusCenterMenuBar() {
            menu = new JMenu(rbh.getStdMsg("menu_view"));
            menu.setMnemonic(rbh.getStdChar("menu_view_mnemonic"));

            action =
                    new AbstractAction(rbh.getStdMsg("menu_show_details")) {
                        public void actionPerformed(ActionEvent ev) {
                            setShowDetails(showDetailsCBMI.isSelected());
                        }
                    };
            action.putValue(Action.LONG_DESCRIPTION,
                    rbh.getStdMsg("menu_show_details_tip"));
            // The checkbox starts from the current flag; restoreAppSettings resyncs it after
            // loading the saved flag.
            showDetailsCBMI = new JCheckBoxMenuItem(action);
            showDetailsCBMI.setSelected(showDetails);
            showDetailsCBMI.setMnemonic(rbh.getStdChar("menu_show_details_mnemonic"));
            showDetailsCBMI.addMouseListener(statusBarTipListener);
            menu.add(showDetailsCBMI);


            action =
                    new AbstractAction(rbh.getStdMsg("menu_show_status_bar")) {
                        public void actionPerformed(ActionEvent ev) {
                            setShowStatusBar(showStatusCBMI.isSelected());
                        }
                    };
            action.putValue(Action.LONG_DESCRIPTION,
                    rbh.getStdMsg("menu_show_status_bar_tip"));
            showStatusCBMI = new JCheckBoxMenuItem(action);
            showStatusCBMI.setSelected(showStatusBar);
            showStatusCBMI.setMnemonic(rbh.getStdChar("menu_show_status_bar_mnemonic"));
            showStatusCBMI.addMouseListener(statusBarTipListener);
            menu.add(showStatusCBMI);

            menu.addSeparator();

            menuItem = new JMenuItem(prefsAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setMnemonic(rbh.getStdChar("menu_preferences_mnemonic"));
            menu.add(menuItem);
            menu.addSeparator();

            menuItem = new JMenuItem(refreshAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setAccelerator(KeyStroke.getKeyStroke(rbh.getStdMsg("menu_refresh_accel")));
            menu.add(menuItem);
            add(menu);

            menu = new JMenu(rbh.getStdMsg("menu_actions"));
            menu.setMnemonic(rbh.getStdChar("menu_actions_mnemonic"));

            menuItem = new JMenuItem(acknowledgeAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setMnemonic(rbh.getStdChar("acknowledge_mnemonic"));
            menu.add(menuItem);

            // The reply menu starts disabled and empty; setupReplyMenu fills it and enables it.
            replyMenu = new JMenu(replyAction);
            replyMenu.addMouseListener(statusBarTipListener);
            replyMenu.setMnemonic(rbh.getStdChar("menu_reply_mnemonic"));
            replyMenu.setEnabled(false);
            menu.add(replyMenu);

            menuItem = new JMenuItem(escalateAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setMnemonic(rbh.getStdChar("escalate_mnemonic"));
            menu.add(menuItem);

            menuItem = new JMenuItem(assignToAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setMnemonic(rbh.getStdChar("assign_to_mnemonic"));
            menu.addSeparator();

            menu.add(menuItem);

            menuItem = new JMenuItem(assignToMeAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setMnemonic(rbh.getStdChar("assign_to_me_mnemonic"));


            menu.add(menuItem);

            menuItem = new JMenuItem(unassignAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setMnemonic(rbh.getStdChar("unassign_mnemonic"));
            menu.add(menuItem);
            menu.addSeparator();

            menuItem = new JMenuItem(deleteAction);
            menuItem.addMouseListener(statusBarTipListener);
            menuItem.setAccelerator(KeyStroke.getKeyStroke("DELETE"));
            menuItem.setMnemonic(rbh.getStdChar("menu_delete_mnemonic"));
            menu.add(menuItem);

            menu.addSeparator();
            // Filled by setupServerMenu and enabled through the pane's serverMenuEnable flag.
            serverMenu = new JMenu(rbh.getStdMsg("menu_server"));

            serverMenu.setMnemonic(rbh.getStdChar("menu_server_mnemonic"));

            menu.add(serverMenu);

            add(menu);
        }

    }


    /**
     * Base for every status action. Its constructor snapshots the selection size for the progress
     * dialog. construct groups the selected rows into blocks of statuses from the same host and
     * calls performAction once per block with statuses, doActionRows and hostRecord set. finished
     * reports the result in the status bar and reloads panes when asked to. Subclasses supply only
     * performAction and return how many rows they processed.
     */
    private abstract class ActionWorker extends SwingWorkerTarget
            implements ISortableTableListener {
        /**
         * Set when a processed block belongs to the host shown in the filtered pane, so finished
         * reloads that pane.
         */
        private boolean refreshFilteredTab = false;
        protected abstract int performAction() throws Exception;
        protected Status status = null;
        /**
         * The current block, rebuilt before each performAction call; in the single-status path it
         * holds just that status.
         */
        protected Status[] statuses = null;
        protected HostRecord hostRecord = null;
        /**
         * Text shown in the error dialog when performAction throws.
         */
        protected String errorText = null;
        protected ProgressBarDialog pbd = null;
        /**
         * Explanation appended to the partial-result message; subclasses and cancellation set it.
         */
        protected String failureMsg = null;
        /**
         * Whether finished reloads and reports when something was processed; refreshOnFailure
         * decides when nothing was processed.
         */
        protected boolean refresh = false;
        protected int expectedSize = 0;
        protected int actualProcessed = 0;
        /**
         * When true, finished reloads the panes even though no row counted as processed.
         */
        protected boolean refreshOnFailure = false;
        /**
         * Distinct authorization messages gathered across blocks, shown together in one results
         * dialog at the end.
         */
        protected Vector errorMessages = new Vector();

        public ActionWorker(String pbdTitle, String pbdText, String errorText,
                boolean refresh) {
            this(pbdTitle, pbdText, errorText, refresh, null);
        }

        public ActionWorker(String pbdTitle, String pbdText, String errorText,
                boolean refresh, Status status) {
            this.status = status;
            this.errorText = errorText;
            this.refresh = refresh;

            // Reads the outer selectedRows, so each action method must take its snapshot before
            // creating the worker; expectedSize is compared later with actualProcessed.
            expectedSize = selectedRows.length;

            // The progress maximum is the number of selected rows.
            pbd =
                    new ProgressBarDialog(NETStatusCenter.this, pbdTitle, pbdText,
                            selectedRows.length, false);
        }

        public void setRefreshOnFailure(boolean refreshEvenIfFailed) {
            refreshOnFailure = refreshEvenIfFailed;
        }

        /**
         * Posts the value to the event queue so construct can report progress from any thread.
         */
        protected void showProgress(final int value) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    pbd.setProgress(value);
                }
            });
        }

        protected void addActualSize(int num) {
            actualProcessed += num;
        }

        /**
         * Two statuses fall in the same block when their host product ids compare equal with ==.
         */
        protected boolean isSame(Status last, Status sts) {
            return last.getHostProductIID() == sts.getHostProductIID();
        }

        /**
         * With a given status it runs performAction once for that status. Otherwise it pauses the
         * auto-refresh timer, walks the selected rows, sends each block when the host changes, the
         * block is full or the last row is reached, sends whatever is left, and restarts the timer
         * with the unused part of the interval.
         */
        public void construct() {
            errorMessages.clear();

            Vector sts = new Vector();
            // A status is still added while the block holds 200 or fewer, so one block can reach
            // 201 statuses before a new one starts.
            int blockSize = 200;
            Status lastStatus = null;
            int i = 0;
            showProgress(i);

            boolean stillLoading = false;
            boolean stoppedTimer = false;
            boolean userCanceled = false;

            // The single-status path skips the timer pause, the row walk and the authorization
            // check in doActionNow.
            if (status != null) { // single apply
                statuses = new Status[1];
                statuses[0] = status;
                synchronized (hostRecordHT) {
                    hostRecord =
                            (HostRecord)hostRecordHT.get(new ProductIID(status.getHostProductIID()));
                }
                try {
                    showProgress(1);
                    addActualSize(performAction());

                } catch (Exception ex) {
                    failureMsg = rbh.getMsg("actions_failed", new Integer(i));
                    logger.debug("Exception in ActionWorker: " + errorText, ex);
                    ThrowableDialog.showThrowable(NETStatusCenter.this, rbh.getStdMsg("status_center_error"), errorText, ex);
                }
                return;
            }

            // Paused so a timer reload does not replace table rows while the worker is still
            // reading them.
            if (refreshTimer != null) {
                refreshTimer.stop();
                stoppedTimer = true;
            }

            // Rows [4, 5, 9] with 4 and 5 on host A and 9 on host B: rows 4 and 5 fill a block;
            // row 9 is on another host, so the A block is sent and 9 carries over; after the loop
            // 9 is sent as a block of its own.
            int numRecs = selectedRows.length;
            for (; selectedRows != null && i < numRecs; i++) {

                // Rows already handled and marked dirty are skipped.
                if (selectedTab.isDirtyRow(selectedRows[i])) {
                    continue; // skip rows already marked
                }

                try {
                    // The row number is stored in the status so doActionRows can be rebuilt from
                    // the block later.
                    status = selectedTab.getStatus(selectedRows[i]);
                    status.setTablerow(selectedRows[i]);
                } catch (DataSetException ex) {
                    ThrowableDialog.showThrowable(NETStatusCenter.this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                    logger.debug("Exception getting selected statuses", ex);
                    pbd.cancelAndClose();
                } catch (Exception ex) {
                    ThrowableDialog.showThrowable(NETStatusCenter.this, rbh.getStdMsg("status_center_error"), rbh.getMsg("host_comm_error"), ex);
                    logger.debug("Exception getting selected statuses", ex);
                    pbd.cancelAndClose();
                }
                // A status joins the block when the block is empty or it matches the previous
                // status's host and the block is not over its limit.
                if ((i < numRecs)
                        && ((lastStatus == null)
                        || ((sts.size() <= blockSize) && isSame(lastStatus, status)))) {

                    sts.addElement(status);
                    lastStatus = status;
                    stillLoading = true;
                    showProgress(i+1);

                } else {
                    stillLoading = false;
                }

                // The block is sent when a status did not fit or when this is the last row.
                if (!stillLoading || i >= numRecs - 1) {
                    // check for last record, if it is new, then reset lastStatus
                    if (i <= numRecs - 1) {
                        // If the last row fit into the block, nothing carries over; otherwise the
                        // status that did not fit is carried into the next block.
                        if ((i == numRecs - 1) && isSame(lastStatus, status)) {
                            lastStatus = null;
                        } else {
                            lastStatus = status;
                        }
                    }

                    // Rebuilds the block and its rows from sts just before sending, so
                    // performAction sees matching statuses and row numbers.
                    statuses = new Status[sts.size()];
                    statuses = (Status[])sts.toArray(statuses);

                    doActionRows = new int[sts.size()];
                    for (int ii = 0; ii < sts.size(); ii++) {
                        doActionRows[ii] = statuses[ii].getTablerow();
                    }

                    // A failed block stops the walk; later rows are left as they are.
                    if (!doActionNow(statuses, sts, lastStatus, i)) {
                        break;
                    }
                }

                // The user can cancel between rows; the rows handled so far stay handled and the
                // leftover block is not sent.
                if (pbd.isCanceled()) {
                    failureMsg = rbh.getMsg("actions_cancelled", new Integer(i));
                    logger.trace("User cancelled after " + i +
                            " actions were performed");
                    userCanceled = true;
                    setStatusBarText(failureMsg);
                    break;
                }
            }


            // Sends the statuses left over after the loop, such as a row carried over from the
            // last host change.
            if (sts != null && sts.size() > 0 && !userCanceled) {
                statuses = new Status[sts.size()];
                statuses = (Status[])sts.toArray(statuses);

                doActionRows = new int[sts.size()];
                for (int ii = 0; ii < sts.size(); ii++) {
                    doActionRows[ii] = statuses[ii].getTablerow();
                }
                doActionNow(statuses, sts, null, selectedRows.length);
            }

            // If the timer had been suspended for an action, do one of the following:
            // 1. If the delay spread between refresh onset and now is less than 
            //    the refresh timer delay, restart the timer with the difference
            // 2. If the delay spread between refresh onset and now is more than
            //    the refresh timer delay, restart the timer with 0 delay
            if (stoppedTimer) { 
                // With a 60000 ms delay and a tick 45000 ms ago, the timer restarts with 15000 ms
                // left; 70000 ms ago restarts it at once; a spread of 0 or less keeps the full
                // delay.
                logger.trace("Last Refresh Date/Time = " + lastRefresh.getTime());
                Date currentTime = new Date();
                logger.trace("Current Date/Time = " + currentTime.getTime());
                int initialDelay = refreshTimer.getDelay();
                logger.trace("Initial Delay is = " + initialDelay);
                // Milliseconds since the last tick or manual refresh.
                int theSpread = ((int) currentTime.getTime() - (int) lastRefresh.getTime());
                logger.trace("Seconds since last refresh = " + (theSpread / 1000));
                // Only the first firing is shortened; later firings keep the regular delay.
                if (theSpread > 0 && theSpread < refreshTimer.getDelay()) {
                    initialDelay = refreshTimer.getDelay() - theSpread;
                 } else if (theSpread >= refreshTimer.getDelay()) {
                    initialDelay = 0;
                }
                logger.trace("Statuses will refresh in " + (initialDelay / 1000) + " seconds.");
                refreshTimer.setInitialDelay(initialDelay);
                refreshTimer.start();
            }
        }

        /**
         * Sends one block to its host. The host record is found through the first status; a
         * missing record is logged and the block is skipped, and rights other than 2 add one
         * distinct authorization message. Then the block is cleared and seeded with the
         * carried-over status. An exception records the failure on the progress dialog and returns
         * false to stop the walk.
         */
        private boolean doActionNow(Status[] statuses, Vector sts,
                Status lastStatus, int index) {
            Status stsToUse = statuses[0];

            try {
                synchronized (hostRecordHT) {
                    hostRecord =
                            (HostRecord)hostRecordHT.get(new ProductIID(stsToUse.getHostProductIID()));

                }

                // Marks the filtered pane for reload when this block's host is the one it shows.
                if ((refresh || refreshOnFailure)
                        && (filteredTab.selectedHostRecord == hostRecord)) {
                    refreshFilteredTab = true;
                }

                // A status whose host is missing from hostRecordHT is skipped and adds nothing to
                // the processed count.
                if (hostRecord == null) {
                    logger.warn("HostRecord lookup failed for " +
                            "HostProductIID=" +
                            stsToUse.getHostProductIID());
                } else if (hostRecord.getStatusRights() != 2) {
                    // 2 means the user is authorized
                    String err =
                            rbh.getMsg("user_not_authorized",
                                    hostRecord.getUserName().toUpperCase(),
                                    hostRecord.getName());
                    logger.debug(err);
                    // Each distinct message is kept once, however many blocks from that host are
                    // denied.
                    if (!errorMessages.contains(err)) {
                        errorMessages.add(err);
                    }
                } else {
                    addActualSize(performAction());
                }

                // The block is emptied and, when a status carried over, seeded with it to start
                // the next block.
                sts.clear();
                if (lastStatus != null) {
                    sts.addElement(lastStatus);
                }
            } catch (Exception ex) {
                // The failing status and exception go to the progress dialog with the row index
                // reached.
                ProxyExceptionPair pep =
                        new ProxyExceptionPair(stsToUse, ex);
                pbd.setProgress(index, "statuses", pep);
                failureMsg = rbh.getMsg("actions_failed", new Integer(index));
                logger.debug("Exception in ActionWorker: " + errorText, ex);
                ThrowableDialog.showThrowable(NETStatusCenter.this, rbh.getStdMsg("status_center_error"), errorText, ex);
                return false;
            }
            lastStatus = null;

            return true; // keep going
        }

        /**
         * Reports and reloads after the action. If nothing was processed it shows "finished_none"
         * and reloads only when refreshOnFailure is set. Otherwise, when refresh is set, it
         * reports a full or partial count, reloads the panes outside the all-hosts tab, protects
         * the message from the next clear and scrolls back to the first selected row.
         * Authorization errors gathered on the way are shown last.
         */
        public void finished() {
            pbd.setCancelButtonVisible(false);
            // After a multi-row action in the all-hosts tab, only the first previously selected
            // row stays selected.
            if (isAllHostsShowing() && (selectedRows.length > 1)) {
                // restore selection - reposition to row where single selection
                // should be.
                selectedTab.statusTable.setRowSelectionInterval(selectedRows[0],
                        selectedRows[0]);
            }

            // Update the properties and maintenance dialog if needed.
            selectedTab.refreshPropertiesDialog();

            String msg = null;
            // With nothing processed, refresh takes the value of refreshOnFailure.
            if (actualProcessed < 1) {
                msg =
                        rbh.getMsg("finished_none",
                                new Integer(selectedTab.statusTable.getRowCount()));
                setStatusBarText(msg);
                // Ignore any refresh requests unless refreshOnFailure flag is set
                refresh = refreshOnFailure;
            }
            // Expected 5 and processed 3 gives "finished_some" with 3 and 5, followed by
            // failureMsg when one was set.
            if (refresh) {
                // Set message to say finished refreshing if one isn't set yet
                if (msg == null) {
                    if (expectedSize == actualProcessed) {
                        msg =
                                rbh.getMsg("finished",
                                        new Integer(selectedTab.statusTable.getRowCount()));
                        setStatusBarText(msg);
                    } else {
                        msg = rbh.getMsg("finished_some",
                                new Integer(actualProcessed),
                                new Integer(expectedSize));
                        if (failureMsg != null) {
                            msg = msg + ".  " + failureMsg;
                        }
                        setStatusBarText(msg);
                    }
                }

                pbd.close();

                // Outside the all-hosts tab rows are not marked in place, so the affected panes
                // are reloaded and the new-status counters cleared.
                if (!isAllHostsShowing()) {
                    pbd.setText(rbh.getStdMsg("reloading..."));
                    pbd.setProgressText("");

                    if (refreshFilteredTab) {
                        filteredTab.refresh();
                    }
                    if (selectedTab == myStatusesTab) {
                        myStatusesTab.refresh();
                    }

                    resetNewStatusInfo();
                }

                // make sure we don't clear the status bar text from the mouse
                // exited event
                okToClearStatusBarText = false;

                // make sure to scroll the selected row into view!
                if (selectedRows != null) {
                    // The cell rectangle is taken now and scrolled to later on the event queue.
                    final Rectangle rect =
                            selectedTab.statusTable.getCellRect(selectedRows[0], 0,
                                    false);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            selectedTab.statusTable.scrollRectToVisible(rect);
                        }
                    });
                }
            } else if (pbd != null) { // need to close no matter!
                pbd.close();
            }

            selectedTab.statusTable.requestFocusInWindow();

            // Authorization refusals collected by doActionNow are listed together in one dialog.
            if (errorMessages.size() > 0) {
                String msgs[] = new String[errorMessages.size()];
                for (int i = 0; i < msgs.length; i++) {
                    msgs[i] = (String)errorMessages.get(i);
                }

                StatusActionResultsDialog sard = new StatusActionResultsDialog(NETStatusCenter.this, msgs);
                sard.showCentered();
            }
        }


        /**
         * While a table reload runs, listening stops so pushed events do not touch the table.
         */
        public void reloadStarted(SortableTableEvent ev) {
            NETStatusCenter.this.stopListening();
            ev.consume();
        }

        /**
         * Detaches from whichever table this mode reloads, then shows failureMsg or a finished,
         * truncated or partial count, closes the progress dialog and resumes listening.
         */
        public void reloadFinished(SortableTableEvent ev) {
            ev.consume();

            // In single-host mode the filtered table is the one being listened to; otherwise the
            // all-hosts table.
            if (NETStatusCenter.this.isSingleHostMode) {
                filteredTab.statusTable.removeSortableTableListener(this);
            } else {
                allHostsTab.statusTable.removeSortableTableListener(this);
            }

            okToClearStatusBarText = false;
            // Set both now and inside the posted task, so the next clear request leaves the result
            // text visible.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    okToClearStatusBarText = false;
                    if (failureMsg != null) {
                        setStatusBarText(failureMsg);
                    } else {
                        if (expectedSize == actualProcessed) {
                            int realSize =
                                    selectedTab.getSizeBeforeTruncation();
                            int visibleSize =
                                    selectedTab.statusTable.getRowCount();

                            // 1200 rows before truncation with 1000 visible gives
                            // "finished_truncated" with 1000 and 1200.
                            if (realSize > visibleSize) {
                                // Display truncated message if true
                                // display and toolbar display do not
                                // agree
                                setStatusBarText(rbh.getMsg("finished_truncated",
                                        new Integer(visibleSize),
                                        new Integer(realSize)));

                            } else {
                                setStatusBarText(rbh.getMsg("finished",
                                    new Integer(visibleSize)));
                            }
                        } else {
                            setStatusBarText(rbh.getMsg("finished_some",
                                    new Integer(actualProcessed),
                                    new Integer(expectedSize)));
                        }
                    }
                }
            });

            if (pbd != null) {
                pbd.close();
            }

            // Resumes the timer or remote listener stopped in reloadStarted.
            startListening();
        }

    }

    /**
     * Mirrors an item's help text into the status bar while the pointer is over it: the action's
     * long description, or the item's text when there is none. Leaving the item clears the bar.
     */
    private class StatusBarTipListener extends MouseAdapter {
        public void mouseEntered(MouseEvent ev) {
            Object item = ev.getSource();
            if (item instanceof AbstractButton) {
                AbstractButton menuItem = (AbstractButton)item;
                String text = null;

                // Buttons not built from an action fall back to their visible text.
                Action action = menuItem.getAction();
                if (action != null) {
                    text = (String)action.getValue(Action.LONG_DESCRIPTION);
                }
                if (text == null) {
                    text = menuItem.getText();
                }

                showTip(text);
            }
        }


        /**
         * Clears the bar on exit; text set after a worker remains only when the worker wrote it
         * after this clear.
         */
        public void mouseExited(MouseEvent ev) {
            setStatusBarText(" ");
        }

        private void showTip(String text) {
            if ((text != null) && (text.length() > 0)) {
                setStatusBarText(text);
            } else {
                setStatusBarText(" ");
            }
        }
    }

    /**
     * Counts relevant new statuses pushed by the host and triggers repaints, which show the
     * balloon, while limiting how often floods of statuses repaint. A status arriving more than
     * FLOOD_TIME after the previous one, or with a higher severity than any seen so far, repaints
     * at once; otherwise a repeating timer repaints after MAX_INTERVAL and then stops itself.
     */
    public class StatusListener implements SimpleEventListener {
        /**
         * Statuses at 0 ms, 500 ms and 1200 ms: the first repaints at once, the second starts the
         * timer, the third finds it running, and the repaint comes at about 10500 ms unless a
         * higher-severity status repaints sooner.
         */
        int FLOOD_TIME = 2000; // ms - if we get (another?) status this close to
        // the previous one, hold off even longer
        int MAX_INTERVAL = FLOOD_TIME * 5; // 10 seconds (current setting)
        /**
         * Recorded at each repaint.
         */
        long lastRepaintTime = 0;
        long now = 0;
        long lastStatusTime = 0;
        boolean paintNow = true;

        /**
         * Created on the first deferred status and restarted when stopped; paintNow stops it after
         * each repaint.
         */
        Timer paintTimer = null;

        ActionListener paintListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                paintNow();
            }
        };

        /**
         * Only StatusEvents of type 1 that pass isRelevant are counted; all other events are
         * ignored.
         */
        public void serviceEvent(GenericEvent ev) {
            if (((Object)ev) instanceof StatusEvent) {
                StatusEvent statusEvent = (StatusEvent)(Object)ev;

                // Only events of type 1 are handled; events of any other type are ignored.
                if (statusEvent.getType() == 1) {
                    Status status = statusEvent.getStatus();

                    // Statuses from other hosts, or rejected by the filter, are dropped before
                    // they touch the counters.
                    boolean relevant = isRelevant(status);
                    if (!relevant) {
                        // Eat the event silently so we don't do unnecessary work
                        return;
                    }

                    if (logger.isDebugEnabled()) {
                        logger.debug("New status received: " +
                                statusEvent.getStatus().getText());
                    }

                    now = System.currentTimeMillis();

                    // The gap is measured from the previous relevant status, not from the last
                    // repaint.
                    if (now > (lastStatusTime + FLOOD_TIME)) {
                        paintNow = true;
                    } else {
                        paintNow = false;
                    }

                    lastStatusTime = now;

                    // a higher severity status repaints right away and sets the bubble icon
                    if (statusEvent.getSeverityInt() >
                            highestStatusSeverity) {
                        highestStatusSeverity = statusEvent.getSeverityInt();
                        highestSeverityIcon =
                                (ImageIcon)severityImageHT.get(statusEvent.getStatus().getSeverity());
                        paintNow = true;
                    }

                    // Counted even when the repaint is deferred, so the balloon text includes
                    // every relevant status.
                    newStatusCount++;

                    // A deferred repaint starts the timer only if it is not already running, so a
                    // flood produces one repaint per interval.
                    if (paintNow) {
                        paintNow();
                    } else {
                        // The timer repeats, but paintNow stops it at each firing, so it fires
                        // once per start.
                        if (paintTimer == null) {
                            paintTimer = new Timer(MAX_INTERVAL, paintListener);
                            paintTimer.setRepeats(true);
                            paintTimer.start();
                        } else if (!paintTimer.isRunning()) {
                            paintTimer.start();
                        }
                    }
                }
            }
        }

        /**
         * Requests a repaint of the window, which runs paint and the balloon logic, and stops any
         * pending deferred repaint.
         */
        private void paintNow() {
            repaint();
            lastRepaintTime = System.currentTimeMillis();

            if (paintTimer != null) {
                paintTimer.stop();
            }
        }
    }

    /**
     * When the parent is showing its disconnect dialog, the window closes only after that dialog
     * closes, so the notice is seen first; otherwise it closes at once.
     */
    private void closeAfterDisconnectNotification() {
        Dialog d = parentFrame.getDisconnectDialog();
        if (d != null) {
            d.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent ev) {
                    cancelButtonAction();
                }

            });
        } else {
            cancelButtonAction();
        }
    }

    /**
     * Handles connection events from the explorer. A disconnect closes a single-host window whose
     * own host went away, and closes any window once no host remains; otherwise the shared window
     * reconnects and reloads. A connect makes the shared window reconnect without clearing its
     * tables and marks every pane for a full reload. Other events go to the superclass.
     */
    public void serviceEvent(GenericEvent ev) {
        if (ev instanceof ConnectionDisconnectEvent) {
            ConnectionDisconnectEvent cde = (ConnectionDisconnectEvent)ev;
            ConnectionInfo desc = null;
            if (cde.getConnectionInfo() instanceof ConnectionInfo) {
                desc = cde.getConnectionInfo();
            }

            // Marked as handled before any of the branches below run.
            ev.setServiced(true);
            // Compares the disconnected connection with the one this single-host window was opened
            // for.
            if (this.isSingleHostMode && (desc != null) &&
                    desc.equals(connectedToConnectionInfo)) {
                // The single host this window shows was disconnected
                closeAfterDisconnectNotification();
            } else if (parentFrame.getServerConnectionInfo().getNumberConnectedHosts() <
                    1) {
                // No hosts remain connected
                closeAfterDisconnectNotification();
            } else {
                // Null and temporary connection infos are ignored; otherwise the shared window
                // rebuilds all host records and reloads its tables.
                if (!this.isSingleHostMode) {
                    String hostAlias = "";
                    if (desc == null) {
                        return; // No host for this service event
                    } else if (desc.isTemporary()) {
                        return; // Skip cases where empty Connection Info calls the service event
                    } else {
                        if (desc != null) {
                            hostAlias = getSystemAlias(desc);
                        }
                    }
                    String message =
                            "The Host " + hostAlias + " is no longer available.";
                    // TODO: This isn't even on the EDT.
                    if (parentFrame.getServerConnectionInfo().getNumberConnectedHosts() <
                            1) {
                        closeAfterDisconnectNotification();
                    }

                    // If the last host disconnected, close the status
                    // center.
                    if (parentFrame.getServerConnectionInfo().getNumberConnectedHosts() <
                            1) {
                        // Closes the window when the host count has dropped below 1.
                        cancelButtonAction();
                    }
                    // Else, refresh the table.
                    refresh(true);
                }
            }
        } else if (ev instanceof ConnectionConnectEvent) {
            // Single-host windows ignore new connections, since they show one fixed host.
            if (!this.isSingleHostMode) {
                ConnectionConnectEvent cde = (ConnectionConnectEvent)ev;
                ConnectionInfo desc = null;
                if (cde.getConnectionInfo() instanceof ConnectionInfo) {
                    desc = cde.getConnectionInfo();
                }
                if (desc == null) {
                    return; // No host for this service event
                } else if (desc.isTemporary()) {
                    return; // Skip cases where empty Connection Info calls
                    // the
                    // service event
                }
                String hostAlias = "";
                if (desc != null) {
                    hostAlias = getSystemAlias(desc);
                }
                // false reconnects and rebuilds host records but keeps the current rows; the
                // full-reload flags set next make the panes' next reload a complete one.
                refresh(false);
                // Each pane will reload completely the next time it refreshes.
                filteredTab.setFullReload(true);
                myStatusesTab.setFullReload(true);
                allHostsTab.setFullReload(true);
            }
        } else {
            super.serviceEvent(ev);
        }
    }

    /**
     * Shows the window again if it was hidden, then rebuilds host records through
     * openConnectionFile; true also clears the tables and reloads the all-hosts pane.
     */
    public void refresh(boolean updateTables) {
        // If the status center has been shown and hidden we need to show it
        // again
        if (!isVisible()) {
            setVisible(true);
        }
        openConnectionFile(updateTables);
    }

    /**
     * False when the parent has no connection registry or none of its hosts is connected.
     */
    private boolean hasConnections() {
        NetworkServerConnection nsc = parentFrame.getServerConnectionInfo();
        if (nsc == null) {
            return false;
        } else {
            return nsc.getNumberConnectedHosts() > 0;
        }
    }

    /**
     * Rebuilds hostRecordHT from the parent's connected peers. construct creates and fills one
     * HostRecord per host and reports progress in the status bar; finished loads the all-hosts
     * pane when tables are being updated and closes the window when no host could be reached. As a
     * table listener it pauses listening while the all-hosts pane reloads and resumes it when the
     * reload ends.
     */
    private class ConnectionWorker extends SwingWorkerTarget
            implements ISortableTableListener {
        private int successfulConnections = 0;
        private boolean cancel = false;
        private boolean updateTables = true;

        public ConnectionWorker(boolean updateTables) {
            this.updateTables = updateTables;
        }

        /**
         * Stops between hosts once cancel is set; a host already in progress is finished first.
         */
        public void construct() {
            NetworkServerConnection nsc = getConnections();
            if (nsc == null) {
                logger.debug("No Host(s) connections found.");

                return;
            }

            // For each Host:
            // 0. Declare retval as a HostRecord
            // 1. Connect as an INetworkManager peer (createProxy) and get
            // productIID, systemIID, and system name
            // 2. Use HostDM to get host definition
            // 3. Use ProductInstanceDM to get Product Instance definition
            // 4. Use SystemObjectDM to get System Objects
            // 5. Use NodeDM to get Node definitions
            // 6. Use ProductDefaults and UserApplications DMs for Product List
            // 7. Add HostRecord(s) to the Hashtable
            ConnectedPeerID[] conList =
                    nsc.getConnectedPeerIDList();

            // With no connected peers the old table is kept and nothing is reported.
            if ((conList != null) && (conList.length > 0)) {
                if (logger.isTraceEnabled())
                    logger.trace("Found " + conList.length + " Host name(s)");

                // A new table replaces the old one, so ActionWorkers created from now on find only
                // records of hosts that connected this time.
                hostRecordHT = new Hashtable(conList.length, (float)1.1);

                // A host whose record cannot be created or filled is reported and skipped, and the
                // rest are still tried.
                for (int i = 0; (i < conList.length) && !cancel; i++) {
                    String displayableName;

                    displayableName =
                            conList[i].getConnectionInfo().getSystemAlias();
                    HostRecord hostRecord = null;

                    if (updateTables) {
                        setStatusBarText(rbh.getMsg("connecting_to...",
                                displayableName));
                    } else {
                        setStatusBarText(rbh.getMsg("connecting_to_no...",
                                displayableName));
                    }

                    // true here does not force a new connection; createHostRecord uses the peer
                    // already connected.
                    hostRecord =
                            createHostRecord(true, conList[i].getConnectionInfo());
                    if (hostRecord != null) {
                        if (logger.isTraceEnabled())
                            logger.trace("Connected...");

                        try {
                            setupHostRecord(hostRecord);
                            successfulConnections++;
                        } catch (Exception ex) {
                            logger.debug("Could not get NodeDM or Node list for " +
                                    displayableName,
                                    ex);
                            ThrowableDialog.showWarning(NETStatusCenter.this, rbh.getStdMsg("status_center_error"), rbh.getMsg("could_not_get_data_from", displayableName), ex);
                        }
                    } else {
                        logger.trace("Could not connect to " + displayableName +
                                "!");
                        setStatusBarText(rbh.getMsg("could_not_connect_to",
                                displayableName));
                    }
                }

                // The summary names how many hosts succeeded; "refresh_needed" replaces
                // "loading..." when tables were not cleared.
                if (successfulConnections == 0) {
                    setStatusBarText(rbh.getMsg("not_connected"));
                } else {
                    String connInfo = rbh.getMsg("loading...");

                    if (!updateTables) {
                        connInfo = rbh.getMsg("refresh_needed");
                    }

                    // Reaching 2 of 3 hosts gives "connected_to..." with 2 and 3, followed by the
                    // loading note.
                    if (successfulConnections < conList.length) {
                        setStatusBarText(rbh.getMsg("connected_to...",
                                new Integer(successfulConnections),
                                new Integer(conList.length)) +
                                "  " + connInfo);
                    } else {
                        setStatusBarText(rbh.getMsg("connected_to_all") +
                                "  " + connInfo);
                    }
                }
            }
            // Cleared so the rights checks after this reconnect use fresh lookups.
            GuiSecurityHelper.getInstance().clearCache();
        } // construct()

        /**
         * With tables being updated: at least one host loads the all-hosts pane and resets the
         * lazy flags; no hosts warns, if visible, and closes. The filtered pane's host list and
         * the my-statuses pane are refreshed in every case that reaches the end.
         */
        public void finished() {
            if (updateTables) {
                if (successfulConnections > 0) {
                    if (logger.isTraceEnabled())
                        logger.trace("about to get statuses for allHostsPanel");
                    // Registered before the load starts, so reloadStarted and reloadFinished
                    // receive this reload.
                    allHostsTab.statusTable.addSortableTableListener(this);
                    try {
                        allHostsTab.getAndShowStatuses();
                        resetNewStatusInfo();
                    } catch (Exception ex) {
                        ThrowableDialog.showWarning(NETStatusCenter.this, rbh.getStdMsg("status_center_error"), rbh.getMsg("could_not_get_data"), ex);
                        return;
                    }
                    // Forces the filtered and my-statuses panes to load again on their next
                    // selection.
                    filteredPaneLoaded = false;
                    myStatusesPaneLoaded = false;
                } else {
                    // The warning appears only when the window is on screen; the window closes in
                    // either case.
                    if (NETStatusCenter.this.isVisible()) {
                        JOptionPane.showMessageDialog(NETStatusCenter.this,
                                rbh.getStdMsg("no_hosts"),
                                rbh.getStdMsg("warning"),
                                JOptionPane.WARNING_MESSAGE);
                        filteredTab.setVisible(false);
                    }
                    // in no connections scenario, close the "Status Center"
                    cancelButtonAction();
                }
            }
            // true also clears and reloads the filtered pane's host list.
            filteredTab.updateHostList(updateTables);
            // Always refresh "My Statuses"
            myStatusesTab.getAndShowStatuses();
            connector = null; // done...
        }

        /**
         * Read by construct between hosts.
         */
        private void cancel() {
            cancel = true;
        }

        public NetworkServerConnection getConnections() {
            return connections;
        }

        /**
         * Listening stops during the reload, and both reloading panes drop their truncation counts
         * and dirty rows, since those refer to rows being replaced.
         */
        public void reloadStarted(SortableTableEvent ev) {
            NETStatusCenter.this.stopListening();
            filteredTab.clearTruncatedCount();
            filteredTab.clearDirtyRows();
            allHostsTab.clearTruncatedCount();
            allHostsTab.clearDirtyRows();
            ev.consume();
        }

        /**
         * Reports the load result, selects the first row, enables refresh, widens the text column,
         * detaches from the all-hosts table and resumes listening.
         */
        public void reloadFinished(SortableTableEvent ev) {
            ev.consume();

            if (NETStatusCenter.this.allHostsTab.hasDataSource()) {
                // A result of 0 from the reload is reported as a failed load.
                if (ev.getResult() == 0) {
                    setStatusBarText(rbh.getMsg("load_failed"));
                } else {
                    // Selects the first row so the selection-dependent actions have a status to
                    // act on.
                    if (selectedTab.statusTable.getRowCount() > 0) {
                        selectedTab.statusSelectionModel.setSelectionInterval(0,
                                0);
                    }

					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (selectedTab == allHostsTab) {
								// Build message for number of Hosts connected
								// and indicate truncation
								int sizeBeforeTruncation = allHostsTab
										.getSizeBeforeTruncation();
								int rows = allHostsTab.statusTable
										.getRowCount();

								// Two hosts with 1500 rows before truncation and 1000 shown gives
								// "displaying_2+_unacknowledged_truncated" with 1000, 1500 and 2;
								// a single host uses the shorter messages.
								if (successfulConnections > 1) {
									if (sizeBeforeTruncation > rows) {
										setStatusBarText(rbh
												.getMsg(
														"displaying_2+_unacknowledged_truncated",
														new Integer(rows),
														new Integer(
																sizeBeforeTruncation),
														new Integer(
																successfulConnections)));
									} else {
										setStatusBarText(rbh
												.getMsg(
														"displaying_2+_unacknowledged",
														new Integer(rows),
														new Integer(
																successfulConnections)));
									}
								} else {
									if (sizeBeforeTruncation > rows) {
										setStatusBarText(rbh.getMsg(
												"displaying_unacknowledged_truncated",
												new Integer(rows), new Integer(
														sizeBeforeTruncation)));
									} else {
										setStatusBarText(rbh.getMsg(
												"displaying_unacknowledged",
												new Integer(allHostsTab.statusTable
														.getRowCount())));
									}
								}
							}

							selectedTab.statusTable.requestFocusInWindow();
						}
					});
				}

                // The refresh action is enabled only when the visible pane has a data source.
                setEnableConnectionDependentActions(selectedTab.hasDataSource());

                selectedTab.maximizeTableColumn(rbh.getStdMsg("col_text"));
            }

            selectedTab.checkSelectionStatus();

            // Detached after this one reload; the next ConnectionWorker registers itself again.
            allHostsTab.statusTable.removeSortableTableListener(this);

            // Resumes the timer or remote listener stopped in reloadStarted.
            startListening();
        }

    }

    /**
     * The argument is ignored; it performs a full reconnect that clears the tables and reloads
     * them.
     */
    public void refreshWindow(Object ignore) {
        refresh(true);
    }

    /**
     * Marks the current time as the last refresh; ActionWorker measures from it the time left
     * until the next timer firing.
     */
    public void resetLastRefresh() {
        this.lastRefresh = new Date();
    }

}
