/*
 * Shows the configured network as tabbed tree-graph maps and keeps their icons and edges in step
 * with live host and node connections. Tab keys fall into three kinds: ENTIRE_NETWORK_KEY (-1) for
 * the whole-network map, a connection oid for each host's own map, and keys below -1 for custom
 * maps. A refresh reads the connection file into allHosts and loads the saved maps on the first
 * pass. HostRefreshWorker then connects each host, fills rootMap with its nodes and connectedList
 * with live objects, and its finished step redraws every graph and starts the status timer.
 * SummaryRefreshWorker and the remote peer listener then update severity counts, icons and edges.
 * The shared collections allHosts, rootMap, connectedList and treeGraphList each have their own
 * monitor plus an updating flag that waiters poll in bounded DFT_WAIT rounds.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.client.access.ConnectionConnectEvent;
import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.lnf.LookAndFeelAdjustments;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.HSFileFilter;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.event.PeerEventListener;
import com.elratia.common.tl.network.RuntimeNodeProxy;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.StatusSummary;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.RuntimeNodeInfoAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.ConnectionNodeInfo;
import com.elratia.network.gui.explorer.INETServerConnection;
import com.elratia.network.gui.explorer.MapCenterPrefs;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.mapcenter.treegraph.GraphCellMap;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraph;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCell;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphCellObject;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphEdge;
import com.elratia.network.gui.mapcenter.treegraph.HSTreeGraphElement;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jgraph.JGraph;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;

/**
 * One frame is kept in theInstance by launchMapCenter and cleared again when cancelButtonAction
 * closes it. As an INETServerConnection it receives connect and disconnect events in serviceEvent,
 * and as a RefreshableWindow it maps refreshWindow onto a full refresh.
 */
public class MapCenterMainFrame extends HSJFrame implements INETServerConnection, RefreshableWindow
{

   /**
    * Product name under which CommonMRHelper looks up the registered application config manager;
    * getConfigManager registers a new one under the same name when none exists.
    */
   public static final String CONFIG_PRODUCT_NAME = "NETWORK";

   /**
    * Refresh intervals are in milliseconds. initializeStatusRefreshInterval keeps a stored
    * interval only inside MIN_STATUS_REFRESH_INTERVAL to MAX_STATUS_REFRESH_INTERVAL, 5000 to
    * 3600000, and falls back to this 60000 default otherwise.
    */
   public static final int      DEFAULT_STATUS_REFRESH_INTERVAL = 60000;            //one minute
   public static final int      MIN_STATUS_REFRESH_INTERVAL     = 5000;             //five seconds.
   /**
    * DFT_WAIT bounds each wait round on the shared collections' monitors; DFT_WAIT_SHORT bounds
    * how long a refresh request or the status worker waits for a busy worker or list before giving
    * up.
    */
   public static final int      DFT_WAIT                        = 30000;            //thirty seconds. 
   public static final int      DFT_WAIT_SHORT                  = 5000;             //five seconds. 
   public static final int      MAX_STATUS_REFRESH_INTERVAL     = 60 * 60 * 1000;   //one hour.

   /**
    * Key of the whole-network map. Host maps use their connection oid as key and custom maps use
    * keys below this value, so comparisons against -1 sort graphs into the three kinds throughout
    * the class.
    */
   public static final long     ENTIRE_NETWORK_KEY              = -1;
   /**
    * Lowest key handed out so far. addHSTreeGraph(title, rootMapIn) pre-decrements it for each new
    * custom map, and the four-argument addHSTreeGraph lowers it to any smaller key it registers;
    * with saved maps -2 and -5 loaded, the next new map gets -6. It is static, so the counter
    * outlives a closed frame.
    */
   public static long           lastCustomKeyUsed               = ENTIRE_NETWORK_KEY;

   private static Logger        logger                          = LogManager.getLogger(MapCenterMainFrame.class);

   // The server/host connection that this window will communicate with
   private NetworkServerConnection connection;
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MapCenterMainFrame.class.getName());
   private MyRemotePeerListener peerListener = null;

   /**
    * Raw interval text read by restoreSavedProperties; initializeStatusRefreshInterval parses it
    * once and sets it back to null.
    */
   private String          intervalStr        = null;

   private JLabel          statusBar          = new JLabel();
   private JTabbedPane     tabbedPane         = new JTabbedPane();

   /**
    * One HostInfo per connection entry, ordered by alias ignoring case. buildHostMap replaces the
    * whole array on each refresh, and HostRefreshWorker writes updated entries back by index.
    * updatingHosts is its busy flag.
    */
   private HostInfo[]      allHosts           = null;
   private boolean         updatingHosts      = false;
   private ConnectionInfoManagerXML connectionInfoManagerXML;
   private String          xmlFilePath;
   /**
    * All map graphs, each shown in a tab. getTreeGraph, resetSelectedGraph and the tab change
    * listener look graphs up by tab index, while getSelectedHSTreeGraph matches by component.
    * updatingTreeGraphList is its busy flag.
    */
   private List<HSTreeGraph>       treeGraphList      = new ArrayList<HSTreeGraph>();
   private MapCenterActionMap  actionMap;
   private MapCenterMenuMap    menuMap;

   /**
    * Master map from each connected HostInfo to the list of its NodeInfo objects, built in
    * addNodesToConnectingHost. Host and whole-network graphs use it directly as their root map;
    * custom maps get a filtered copy from initCustomTreeGraph. updatingRootMap is its busy flag.
    */
   private Map<HSTreeGraphCellObject, List<?>> rootMap            = new HashMap<HSTreeGraphCellObject, List<?>>();

   private MapInfoManagerXML   mapInfoManagerXML;
   /**
    * Graph keys found in the map file at load. saveMapXML deletes each of them before writing the
    * current graphs, so maps removed in this session do not come back.
    */
   private Long[]              oldArray;

   /**
    * Y coordinate for the next host added to the whole-network map by addNewHostTab; each new host
    * tab moves it down by 300.
    */
   private int                 currentYPosition   = 300;
   /**
    * Source of distinct negative ProductIIDs for hosts without a live connection, post-decremented
    * on use: the first such host gets -1, the next -2. It is static, so the numbers keep falling
    * across refreshes.
    */
   private static int          nullPiid           = -1;

   /**
    * Live HostInfo and NodeInfo objects, looked up with indexOf so that graph cells holding an
    * equal object can swap in the current instance. The status worker reads the hosts in it to
    * fetch summaries. updatingConnectionList is its busy flag.
    */
   private ArrayList<TreeNodeInfo>          connectedList      = new ArrayList<TreeNodeInfo>();

   /**
    * Counts refreshAll calls that arrive while one is already running; refreshAll uses it to defer
    * them into one follow-up refresh.
    */
   private static int          refreshIndex       = 0;
   /**
    * Set once the saved map file has been read; later refreshes then only re-sync the existing
    * graphs. Cleared on close so a new frame reads the file again.
    */
   private static boolean      loadedFromDisk     = false;
   /**
    * Swing timer whose ticks call refreshStatuses. createAndStartStatusRefreshTimer recreates it,
    * and host refreshes and node updates stop it while they run.
    */
   private javax.swing.Timer   statusRefreshTimer;
   private int                 lastSelectedTab    = 0;
   /**
    * lastSelectedIndex holds the graph key, not a tab index, of the tab saved in the config;
    * resetSelectedGraph turns it back into lastSelectedTab.
    */
   private long                lastSelectedIndex  = -1;

   private NETExplorerFrame    parentFrame;

   private JFileChooser        pdfChooser;
   
   private boolean updatingConnectionList = false;
   private boolean updatingTreeGraphList = false;
   private boolean updatingRootMap = false;

   /**
    * Per tab index, whether the tab has been selected before; the first selection of each tab
    * zooms its graph to fit. Holds flags for indexes 0 to 999.
    */
   private boolean hasBeenShown[] = new boolean[1000];

   /**
    * Icon keys used with GraphCellMap.addIcon and setIcon: ONLINE -1, UNKNOWN 0, status severities
    * 1 to 3, OFFLINE 4, DOWNLEVEL_NODE 5, and 6 to 8 for a downlevel node with severity 1 to 3,
    * formed as DOWNLEVEL_NODE plus the severity.
    */
   public static final int ONLINE_SEVERITY   = -1;

   public static final int UNKNOWN_SEVERITY  = 0;
   public static final int OFFLINE_SEVERITY  = 4;
   public static final int DOWNLEVEL_NODE = 5; 
   
   /**
    * Base name of the properties file, network.cfg, that getConfigManager creates when no config
    * manager is registered.
    */
   public static final String CONFIG_FILE_NAME   = "network";
   /**
    * Directory names under the user home. The current one holds the config and map files, and
    * INTERNAL_PRODUCT_NAME_MAPS_PRV is the source folder when loadSavedMapInfo copies an older map
    * file over.
    */
   public static final String INTERNAL_PRODUCT_NAME = "Robot Network 13";
   public static final String INTERNAL_PRODUCT_NAME_PRV = "Robot Network 12";
   public static final String INTERNAL_PRODUCT_NAME_PRV2 = "Robot Network 11";
   public static final String INTERNAL_PRODUCT_NAME_MAPS = "Robot Network 13" + File.separator + "maps";
   public static final String INTERNAL_PRODUCT_NAME_MAPS_PRV = "Robot Network 12" + File.separator + "maps";
   public static final String INTERNAL_PRODUCT_NAME_MAPS_PRV2 = "Robot Network 11" + File.separator + "maps";
   
   public static final String INTERNAL_SHORT_NAME = "networkmap";

   /**
    * Prefix of every property this frame stores, giving keys such as MAP_CENTER.CUR_TAB and
    * MAP_CENTER.STATUS_REFRESH_INTERVAL; it also names the stored window settings.
    */
   public static final String EXPLORER_KEY      = "MAP_CENTER";
   private static final String CURRENT_TAB = ".CUR_TAB";
   private static final String STATUS_REFRESH_INTERVAL = ".STATUS_REFRESH_INTERVAL";

   // Application properties and preferences
   private IApplicationConfigManager   configMgr      = null;

   static private MapCenterMainFrame   theInstance    = null;

   /**
    * Both refresh workers are single reusable objects created in jbInit, and each lets only one
    * run proceed at a time.
    */
   private SummaryRefreshWorker refreshSummaryWorker;
   private HSTreeGraph                       entireNetworkTreeGraph;
   /**
    * Title of the whole-network tab, read from the resource bundle once for all instances.
    */
   private static String              strAll          = rbh.getText("entire_network");

   private HostRefreshWorker           hostRefreshWorker;

   /**
    * Which host link a node's edge is tested against in updateEdges and updateEdgeInfo: ALT_HOST
    * compares the parent's oid with the node's alternate host oid, PRIMARY_HOST compares it with
    * the primary host oid.
    */
   private static final int ALT_HOST = 2;
   private static final int PRIMARY_HOST = 1;

   /**
    * Set on each windowOpened. cancelButtonAction writes properties and maps only while it is
    * true, and loadSavedMapInfo clears it before closing on a failed load.
    */
   private static boolean saveEligible = false;

   /**
    * Created once by getGraphMouseAdapter and shared by every graph, so the remove-then-add pairs
    * in initTreeGraph and addHSTreeGraph never stack two copies on one graph.
    */
   private MouseAdapter graphMouseListener = null;

   private boolean tabListenersAdded = false;

   /**
    * Whether edges whose host or node is missing from connectedList are drawn dashed and enabled;
    * when false such edges get an enabled value of null instead. Read from the config in
    * restoreSavedProperties, defaulting to true.
    */
   private boolean            showDashedLines;
   private String             showDashedLinesStr;
   public static final boolean DEFAULT_SHOW_DASHED_LINES = true;
   
   private static final String SHOW_DASHED_LINES_KEY      = ".SHOW_DASHED_LINES_KEY";
   
   /**
    * Icons are registered and the icon size chosen before jbInit creates any graph. parentFrame is
    * set only when the root frame is a NETExplorerFrame, and the listener registration at the end
    * dereferences it, so construction needs that root frame. The map is loaded only for a
    * non-blank path, after jbInit has built the tab pane and the refresh workers that loading
    * uses.
    */
   public MapCenterMainFrame(String xmlFilePath, NetworkServerConnection hostList)
   {
      logger.info("STARTING MAPCENTER");
      setDefaultSizeGraphic();
      setSmallSizeGraphic();
      GraphCellMap.setIconSizeToUse(MapCenterPrefs.getInstance().getIconSizeToUse());
      this.connection = hostList;
      Frame frm = getRootFrame();      
      if(frm instanceof NETExplorerFrame)
      {
         this.parentFrame = (NETExplorerFrame) frm;
      }

      jbInit();

      if(xmlFilePath != null && xmlFilePath.trim().length() > 0)
      {
         this.xmlFilePath = xmlFilePath;
         loadConnectionInfo(null);
      }
      peerListener = new MyRemotePeerListener();
      parentFrame.getGuiPeer().addRemoteListener(peerListener);
   }

   /**
    * Registers the larger icon set under size code 2, one image per severity key for NodeInfo and
    * HostInfo cells; HostInfo gets no offline or downlevel keys. The constructor passes the
    * preferred size code to GraphCellMap.setIconSizeToUse only after both sets are registered.
    */
   private void setDefaultSizeGraphic()
   {
      GraphCellMap.addIcon(NodeInfo.class, UNKNOWN_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/node-unknown-32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, OFFLINE_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/node-plain--not-connected32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, ONLINE_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/node-plain-32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, 1,
               HSImages.getImage("com/elratia/network/gui/images/node-informational2-32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, 2,
               HSImages.getImage("com/elratia/network/gui/images/node-warning2-32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, 3,
               HSImages.getImage("com/elratia/network/gui/images/node-attnention2-32.png"),
               2);
      // Keys 5 to 8 are the downlevel variants; updateNotifications selects 6 to 8 as
      // DOWNLEVEL_NODE plus the node's maximum severity.
      GraphCellMap.addIcon(NodeInfo.class, DOWNLEVEL_NODE,
               HSImages.getImage("com/elratia/network/gui/images/node_9_plain_32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, 6,
               HSImages.getImage("com/elratia/network/gui/images/node-9-information2-32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, 7,
               HSImages.getImage("com/elratia/network/gui/images/node-9-warning2-32.png"),
               2);
      GraphCellMap.addIcon(NodeInfo.class, 8,
               HSImages.getImage("com/elratia/network/gui/images/node-9-attention2-32.png"),
               2);
      GraphCellMap.addIcon(HostInfo.class, UNKNOWN_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/host-not-connected-32.png"),
               2);
      GraphCellMap.addIcon(HostInfo.class, ONLINE_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/host-plain-32.png"),
               2);
      GraphCellMap.addIcon(HostInfo.class, 1,
               HSImages.getImage("com/elratia/network/gui/images/host-informational-32.png"),
               2);
      GraphCellMap.addIcon(HostInfo.class, 2,
               HSImages.getImage("com/elratia/network/gui/images/host-warning-32.png"),
               2);
      GraphCellMap.addIcon(HostInfo.class, 3,
               HSImages.getImage("com/elratia/network/gui/images/host-attention-32.png"),
               2);

   }

   /**
    * Registers the smaller icon set under size code 1 with the same keys as setDefaultSizeGraphic,
    * so each key registered there has a small counterpart.
    */
   private void setSmallSizeGraphic()
   {
      GraphCellMap.addIcon(NodeInfo.class, UNKNOWN_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/node_unknown_16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, OFFLINE_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/node_indiv_not_connected.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, ONLINE_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/node_indiv.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, 1,
               HSImages.getImage("com/elratia/network/gui/images/node-informational2-16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, 2,
               HSImages.getImage("com/elratia/network/gui/images/node-warning2-16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, 3,
               HSImages.getImage("com/elratia/network/gui/images/node-attnention2-16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, DOWNLEVEL_NODE,
               HSImages.getImage("com/elratia/network/gui/images/node_9_plain_16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, 6,
               HSImages.getImage("com/elratia/network/gui/images/node-9-information2-16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, 7,
               HSImages.getImage("com/elratia/network/gui/images/node-9-warning2-16.png"),
               1);
      GraphCellMap.addIcon(NodeInfo.class, 8,
               HSImages.getImage("com/elratia/network/gui/images/node-9-attention2-16.png"),
               1);
      GraphCellMap.addIcon(HostInfo.class, UNKNOWN_SEVERITY,
               HSImages.getImage("com/elratia/network/gui/images/host-not-connected-16.png"),
               1);
      GraphCellMap.addIcon(HostInfo.class, ONLINE_SEVERITY,
               HSImages.getImage("com/elratia/common/client/images/host_16.png"),
               1);
      GraphCellMap.addIcon(HostInfo.class, 1,
               HSImages.getImage("com/elratia/network/gui/images/host-informational-16.png"),
               1);
      GraphCellMap.addIcon(HostInfo.class, 2,
               HSImages.getImage("com/elratia/network/gui/images/host-warning-16.png"),
               1);
      GraphCellMap.addIcon(HostInfo.class, 3,
               HSImages.getImage("com/elratia/network/gui/images/host-attention-16.png"),
               1);

   }

   /**
    * Announces the new interval in whole seconds only when it differs from the running timer's
    * delay, so 90500 ms shows as 90, and recreates the timer in every case. With no timer yet the
    * current interval counts as 0, so a first call with any nonzero interval announces.
    */
   public void setStatusRefreshInterval(int statusRefreshInterval)
   {
      if(statusRefreshInterval != getCurrentRefreshInterval())
      {
         setStatusBarText(rbh.getText("the_refresh_interval_was_changed_to") + statusRefreshInterval / 1000 + rbh.getText("seconds"));
      }
      createAndStartStatusRefreshTimer(statusRefreshInterval);
   }

   public void setShowDashedLines(boolean showDashedLines)
   {
      this.showDashedLines = showDashedLines;
   }

   public boolean getShowDashedLines()
   {
      return showDashedLines;
   }

   /**
    * Locks the parent's peer only while fetching it; callers get the peer back without the lock
    * held.
    */
   public SimplePeer getGuiPeer()
   {
      synchronized(parentFrame.getGuiPeer())
      {
         return parentFrame.getGuiPeer();
      }
   }

   public HostInfo[] getAllHosts()
   {
      return allHosts;
   }

   public Map getRootMap()
   {
      return rootMap;
   }
   
   /**
    * Compares names ignoring case, so a name differing from an existing map only in letter case
    * counts as existing.
    */
   public boolean mapExists(String mapName)
   {
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         if(mapName.equalsIgnoreCase(treeGraph.getName()))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * HostRefreshWorker calls this with a connection oid to decide whether a host still needs its
    * own tab.
    */
   public boolean mapKeyExists(long mapKey)
   {
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         if(treeGraph.getKey() == mapKey)
         {
            return true;
         }
      }
      return false;
   }

   public static MapCenterMainFrame getInstance()
   {
      return theInstance;
   }

   /**
    * Ignores the argument and runs a full refresh, the same as refreshAll with no connection.
    */
   public void refreshWindow(Object refreshObject)
   {
      refreshAll(null);
   }

   //update the host info object
   private void updateConnectedHostStatus(ConnectionInfo ciIn)
   {
      // A null connection makes the worker refresh every host; a non-null one limits it to the
      // host with that oid.
      hostRefreshWorker.refresh(ciIn);
   }

   /**
    * Marks a host offline. It gets the next negative ProductIID from nullPiid, which keeps
    * updateTreeNodes from swapping live objects into its cells because that needs a non-negative
    * id. It also loses its SystemIID, so the status worker treats it as missing. The same object
    * is returned so callers can return it directly.
    */
   private HostInfo setHostNotConnected(HostInfo hi)
   {
      hi.setProductIID(new ProductIID(nullPiid--));
      hi.setSystemIID(null);
      hi.setConnected(false);
      return hi;
   }

   /**
    * Fits every graph to its viewport; jbInit schedules it after the first open, when the tabs
    * have real sizes.
    */
   private void resizeAllGraphs()
   {
      Iterator iterator = treeGraphList.iterator();
      while(iterator.hasNext())
      {
         HSTreeGraph tg = (HSTreeGraph) iterator.next();
         tg.zoomFitScreen();
      }
   }

   /**
    * Fits only the host tab whose key equals the connection's oid; a connection without a tab is
    * ignored.
    */
   private void zoomToFit(ConnectionInfo desc)
   {
      Iterator iterator = treeGraphList.iterator();
      while(iterator.hasNext())
      {
         HSTreeGraph tg = (HSTreeGraph) iterator.next();
         if(tg.getKey() == desc.getOid())
         {
            tg.zoomFitScreen();
            return;
         }
      }
   }

   /**
    * The server connection's host id map is keyed by the connection oid as a string, as in
    * buildHostMap.
    */
   private boolean isHostConnected(String conInfo)
   {
      return connection.getHostIdMap().containsKey(conInfo);
   }

   /**
    * In the whole-network and host graphs, those keyed -1 or higher, every cell holding an object
    * equal to hostInfo is added again at its current position with the updated object. Custom maps
    * only get their edges moved behind the cells.
    */
   private void refreshRootMapForHost(HostInfo hostInfo)
   {
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         if(treeGraph.getKey() >= ENTIRE_NETWORK_KEY)
         {
            HSTreeGraphElement[] graphElements = treeGraph.getObjects();
            for(int i = 0; i < graphElements.length; i++)
            {
               if(graphElements[i] instanceof HSTreeGraphCell)
               {
                  HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];

                  if((graphCell.getUserObject() != null) && (graphCell.getUserObject().equals(hostInfo)))
                  {
                     treeGraph.add(hostInfo, graphCell.getXPosition(), graphCell.getYPosition());
                  }
               }
            }
         }
         treeGraph.moveEdgesToBack();
         logger.debug("HS: Refresh RootMap moveEdgesToBack " + hostInfo.getConnectionInfo().getSystemName() + " " + treeGraph.getName());
      }
   }
   
   /**
    * Removes from the graph each host cell whose HostInfo is in curHosts and drops that host from
    * curHosts as it goes, so on return curHosts holds only hosts the graph did not contain. A null
    * or empty vector does nothing.
    */
   private synchronized void removeOldNodes(Vector curHosts, HSTreeGraph treeGraph)
   {
      if(curHosts == null || curHosts.isEmpty())
      {
         return;
      }
      
      HSTreeGraphElement[] graphElements = treeGraph.getObjects();

      HSTreeGraphCell graphCell = null;
      for(int i = 0; i < graphElements.length; i++)
      {
         if(graphElements[i] instanceof HSTreeGraphCell)
         {
            graphCell = (HSTreeGraphCell) graphElements[i];
            if((graphCell != null) && (graphCell.getUserObject() instanceof HostInfo))
            {
               HostInfo rmv = (HostInfo) graphCell.getUserObject();
               if(curHosts.contains(rmv))
               {
                  curHosts.remove(rmv);
                  treeGraph.remove(graphCell.getUserObject());
               }
            }
         }
      }
   }

   /**
    * Returns null rather than an empty vector when the graph holds no host cells, which is why
    * callers check for null before using the result.
    */
   private synchronized Vector getCurHostList(HSTreeGraph treeGraph)
   {      
      Vector<HSTreeGraphCellObject> curHosts = null;
      HSTreeGraphElement[] graphElements = treeGraph.getObjects();

      HSTreeGraphCell graphCell = null;
      for(int i = 0; i < graphElements.length; i++)
      {
         if(graphElements[i] instanceof HSTreeGraphCell)
         {
            graphCell = (HSTreeGraphCell) graphElements[i];
            if((graphCell != null) && (graphCell.getUserObject() instanceof HostInfo))
            {
               if(curHosts == null)
               {
                  curHosts = new Vector<HSTreeGraphCellObject>();
               }
               curHosts.add(graphCell.getUserObject());
            }
         }
      }
      return curHosts;
   }

   /**
    * Brings a host's HostInfo up to date from its connected peer. Each remote step, getting the
    * HostDM and Host, then the NodeDM and node list, returns the host marked offline through
    * setHostNotConnected on failure. The user must then pass the NETGUI change check; otherwise a
    * still connected host is disconnected, a security message is shown, and it too comes back
    * offline. Only after that is the host marked connected, its nodes added and its cells
    * refreshed. The object passed in is returned in every case.
    */
   private HostInfo updateConnectionTo(HostInfo hiIn, ConnectedPeerID ido)
   {
      logger.debug("HS: updateConnectionTo");
      HostInfo hi = hiIn;
      statusBar.setText(rbh.getText("refreshing"));
      SystemIID sid = ido.getSystemIID();
      ProductIID pid = ido.getProductIID();

      logger.debug("REFRESHING or update connection to " + hi.getConnectionInfo().getSystemName() + " " + ido.getConnectionInfo().getSystemName());

      ConnectionInfo cido = ido.getConnectionInfo();
      String alias = cido.getSystemAlias();

      hi.setProductIID(pid);
      hi.setSystemIID(sid);

      // The peer's login replaces the stored one so the host's ConnectionInfo matches the session
      // that is actually connected.
      hi.getConnectionInfo().setUserName(cido.getUserName());
      hi.getConnectionInfo().setPassword(cido.getPassword());

      HostDM hostDm = null;
      Host host = null;
      try
      {
         hostDm = NetworkMRHelper.getHostDM(sid);
         host = null;
      }
      catch(Exception ex)
      {
         logger.debug("Host DM " + alias + " no longer available.", ex);
         return setHostNotConnected(hi);
      }

      try
      {
         host = hostDm.get(pid);
      }
      catch(Exception ex)
      {
         logger.debug("Host DM " + alias + " no longer available.", ex);
         return setHostNotConnected(hi);
      }

      hi.setProxy(host);

      NodeDM nodeDM = null;
      Node[] nodes = null;

      try
      {
         nodeDM = NetworkMRHelper.getNodeDM(sid);
         nodes = null;
      }
      catch(Exception ex)
      {
         logger.debug("Node DM " + alias + " is no longer available.");
         return setHostNotConnected(hi);
      }

      try
      {
         nodes = nodeDM.getList(true, false);
      }
      catch(Exception ex)
      {
         logger.debug("Could not get the list of nodes for Host " + alias + ".");
         return setHostNotConnected(hi);
      }

      // The identity registered for this system id, looked up by the id's string form, takes
      // precedence over the connection's user name for the security check.
      UserIdentity uid = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(sid.getID()));
      String userName = cido.getUserName();
      if(uid != null)
      {
         userName = uid.getName();
      }

      // Left false when the check throws, so a failed check is handled the same as a refusal.
      boolean authorized = false;
      try
      {
         authorized = GuiSecurityHelper.getInstance().isUserChange(hi.getProductIID(), userName, "NETGUI");
      }
      catch(Exception ex)
      {
         logger.debug("Error to check security for the Host " + alias, ex);
      }

      if(!authorized)
      {
         // Only a host still connected under its alias is disconnected and gets the security
         // dialog; otherwise the refusal is only logged.
         ConnectedPeerID connectedPeerID = connection.isConnected(alias);
         if(connectedPeerID != null)
         {
            try
            {
               logger.debug("You are not authorized to the Host " + alias);
               disconnect(hi);
            }
            catch(Exception ex)
            {
               logger.debug("Could not disconnect from Host " + alias, ex);
            }
            DspMsgPane.showSecurity(this, rbh.getMsg("no_gui_security", alias));
         }
         else
         {
            logger.debug("Unable to check security for the Host " + alias + "...the Host is not connected");
         }
         return setHostNotConnected(hi);
      }

      // Set before addNodesToConnectingHost, so the host enters connectedList already marked
      // connected.
      hi.setConnected(true);
      addNodesToConnectingHost(hi, nodes, ido);
      refreshRootMapForHost(hi);
      logger.debug("HS: updateConnectionTo HI " + hi.getConnectionInfo().getSystemName());
      return hi;
   }

   /**
    * Closes the frame. loadedFromDisk is cleared so a later frame reads the map file again, and
    * the status timer is stopped and the peer listener removed before anything is saved.
    * Properties and maps are written only once the window has been opened. The finally block runs
    * even when saving fails and the catch returns, so the frame is closed and theInstance cleared
    * in every case.
    */
   public void cancelButtonAction()
   {
      MapCenterMainFrame.loadedFromDisk = false;
      stopStatusRefreshTimer();
      if(peerListener != null)
      {
         parentFrame.getGuiPeer().removeRemoteListener(peerListener);
      }

      try
      {
         if(MapCenterMainFrame.saveEligible)
         {
            logger.info("HS: Save Map Center Properties");
            saveProperties();
            logger.info("HS: Save Map Center XML");
            saveMapXML();
         }
      }
      catch(Exception ex)
      {
         ThrowableDialog.showThrowable(this, rbh.getText("error_saving_properties"), rbh.getMsg("error_saving_properties"), ex);
         return;
      }
      finally
      {
         mapInfoManagerXML = null;
         super.cancelButtonAction();
         theInstance = null;
      }
   }

   /**
    * Returns the maps folder beside the connection file, ending in a separator: with '/' as
    * separator, /data/cfg/net.xml gives /data/cfg/maps/. The path must contain a separator.
    */
   public static String getMapDir(String xmlFilePath)
   {
      String xmlDirPath = xmlFilePath.substring(0, xmlFilePath.lastIndexOf(File.separatorChar));
      String mapDirPath = xmlDirPath + File.separator + "maps" + File.separator;
      return mapDirPath;
   }

   /**
    * Creates a custom map holding the hosts of the given root map and registers it under a fresh
    * key one below lastCustomKeyUsed; with the counter at -3 the new map gets -4.
    */
   public HSTreeGraph addHSTreeGraph(String title, Map rootMapIn)
   {
      HSTreeGraph treeGraph = createMap(title, rootMapIn);
      addHSTreeGraph(title, --MapCenterMainFrame.lastCustomKeyUsed, treeGraph);
      return treeGraph;
   }
   
   public void deleteMap()
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph == null)
      {
         logger.debug("No selected tree graph present to delete.");
         return;
      }
      // 0 is the Yes answer; any other answer, including closing the dialog, leaves the map in
      // place.
      if(0 == JOptionPane.showConfirmDialog(this, rbh.getMsg("delete_map_confirmation", selectedGraph.getName()), rbh.getStdMsg("delete_verb"), JOptionPane.YES_NO_OPTION))
      {
         tabbedPane.remove(tabbedPane.getSelectedIndex());
   
         synchronized(treeGraphList)
         {
            // Mutators of the shared collections follow one pattern: under the collection's
            // monitor, wait in rounds of up to DFT_WAIT while the updating flag is set, then set
            // it, change the collection, notify waiters and clear it. The flag matters where a
            // holder gives up the monitor before clearing it, as updateTreeGraphs and updateEdges
            // do; an interrupt just starts another round.
            while(updatingTreeGraphList)
            {
               try
               {
                  treeGraphList.wait(DFT_WAIT);
               }
               catch(InterruptedException e)
               {
                  //don't care
               }
            }
            updatingTreeGraphList = true;
   
            treeGraphList.remove(selectedGraph);
            treeGraphList.notifyAll();
            updatingTreeGraphList = false;
         }
      }
   }

   /**
    * Re-syncs saved host cells with allHosts for one host's graph or for all graphs. A null
    * connection maps to doOnly 0, which selects every graph; otherwise only the graph whose key
    * equals the connection oid is updated, so a connection whose oid is 0 also updates every
    * graph.
    */
   private void updateCurrentMapInfo(ConnectionInfo ci)
   {
      logger.debug("HS: updateCurrentMapInfo");
      long doOnly = 0;
      if(ci != null)
      {
         doOnly = ci.getOid();
      }
      for(int i = 0; i < treeGraphList.size(); i++)
      {
         HSTreeGraph treeGraph = null;
         treeGraph = getTreeGraph(i);

         if(treeGraph != null)
         {
            if(doOnly != 0)
            {
               if(treeGraph.getKey() == doOnly)
               {
                  updateTreeGraph(treeGraph);
               }
            }
            else
            {
               updateTreeGraph(treeGraph);
            }
         }
      }
   }

   /**
    * For each host cell, finds the equal entry in allHosts and copies its connected flag, alias,
    * ProductIID and proxy onto the cell's own HostInfo. When the fresh entry has lost its proxy
    * but the cell's copy still had one, the proxy is cleared and hostConnectionDropped resets the
    * host's nodes instead. Edges are moved behind cells afterwards.
    */
   private synchronized void updateTreeGraph(HSTreeGraph treeGraph)
   {
      logger.debug("HS: updateTreeGraph " + treeGraph.getName());
      HSTreeGraphElement[] graphElements = treeGraph.getObjects();
      for(int j = 0; j < graphElements.length; j++)
      {
         Object o = graphElements[j];
         if((o instanceof HSTreeGraphCell))
         {
            HSTreeGraphCell graphCell = (HSTreeGraphCell) o;
            HSTreeGraphCellObject cellObject = graphCell.getUserObject();

            if(cellObject instanceof HostInfo)
            {
               HostInfo savedHost = (HostInfo) cellObject;

               for(int k = 0; k < allHosts.length; k++)
               {
                  HostInfo hi = allHosts[k];
                  if(hi.equals(savedHost))
                  {
                     savedHost.setConnected(hi.isConnected());
                     savedHost.setAlias(hi.getAlias());
                     savedHost.setProductIID(hi.getProductIID());
                     if((hi.getProxy() == null) && (savedHost.getProxy() != null))
                     {
                        savedHost.setProxy(null);
                        hostConnectionDropped(hi);
                        break;
                     }
                     savedHost.setProxy(hi.getProxy());
                     break;
                  }
               }
            }
         }
      }
      treeGraph.moveEdgesToBack();
   }

   /**
    * Reads the saved maps for the current connection file and builds the tabs from them. The map
    * file sits in getMapDir's folder and is named after the connection file with its last four
    * characters dropped: /data/cfg/net.xml gives /data/cfg/maps/net_map.xml. The folder is created
    * when missing, and a missing map file is written from the freshly built graphs so a file
    * exists for the next load.
    */
   private synchronized void loadSavedMapInfo()
   {
      String mapDirPath = getMapDir(xmlFilePath);
      String mapFileName = xmlFilePath.substring(xmlFilePath.lastIndexOf(File.separatorChar) + 1, xmlFilePath.length() - 4) + "_map.xml";

      File mapDir = new File(mapDirPath);
      if(!mapDir.exists())
      {
         logger.debug("HS: loadSavedMapInfo !mapDir");
         mapDir.mkdir();
      }

      File mapFile = new File(mapDirPath + mapFileName);
      logger.debug("HS: loadSavedMapInfo " + mapFile);
      mapInfoManagerXML = readMapFile(mapFile);
      // A missing map file is looked for under the same name in the maps folder named by
      // INTERNAL_PRODUCT_NAME_MAPS_PRV and copied into the current maps folder.
      if(!mapFile.exists())
          GuiUserHome.copyOldUserHomeDirectoryConfigurationFile(MapCenterMainFrame.INTERNAL_PRODUCT_NAME_MAPS_PRV, getMapDir(MapCenterMainFrame.INTERNAL_PRODUCT_NAME_MAPS), mapFileName);
      
      if(!mapFile.exists())
      {
         //save the map as we will read it.
         logger.debug("HS: loadSavedMapInfo saveMapXML");
         saveMapXML();
      }

      // A null manager closes the frame. The saveEligible flag is cleared first so the close does
      // not write an empty map over the file. Loading then stops here.
      if(mapInfoManagerXML == null)
      {
         logger.debug("HS: loadSavedMapInfo mapInfoManagerXML is null");
         MapCenterMainFrame.saveEligible = false;
         cancelButtonAction();
         return;
      }
      // oldArray is kept so saveMapXML can delete these keys before saving; each saved graph is
      // then re-synced with the live host entries.
      oldArray = mapInfoManagerXML.listGraphKeys();
      for(int i = 0; i < oldArray.length; i++)
      {
         HSTreeGraph treeGraph = mapInfoManagerXML.getByKey(oldArray[i]);
         if(treeGraph != null)
         {
            updateTreeGraph(treeGraph);
         }
      }
      loadedFromDisk = true;
   }

   /**
    * Gives the frame its starting bounds and icon, then centres it; jbInit then sets the size to
    * 700 by 550 without centring again.
    */
   private void setupFrame()
   {
      setBounds(100, 100, 750, 550);

      setIconImage(ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/network-icon-32.png").getImage());

      WindowSizing.centerWindow(this, false);

      setDefaultHelp(NETHelpManager.NET_MAP_CENTER);
   }

   /**
    * Opens the map file and builds every tab from it and allHosts, returning the manager or null
    * after an error dialog. An unreadable file is moved aside so a fresh empty manager can be
    * created on the same path. The whole-network map comes first; then all saved graphs plus one
    * graph per configured host are sorted together and added as custom or host tabs. Saved hosts
    * that are no longer configured are finally removed from the whole-network map.
    */
   private MapInfoManagerXML readMapFile(File mapFile)
   {
      MapInfoManagerXML mapInfoManager = null;
      Vector curHosts = null;
      boolean newEntireTab = false;
      try
      {
         mapInfoManager = new MapInfoManagerXML(mapFile);
      }
      catch(Exception ex)
      {
         // The bad file moves to its name plus .err, replacing an older .err; when that cannot be
         // deleted or the rename fails, a temporary file is tried, and backupFile ends null if
         // nothing worked.
         File backupFile = new File(mapFile.getAbsolutePath() + ".err");
         if(backupFile.exists() && !backupFile.delete())
         {
            try
            {
               backupFile = File.createTempFile("Saved map", "xml");
            }
            catch(IOException tempEx)
            {
               backupFile = null;
            }
         }
         if(backupFile != null && !mapFile.renameTo(backupFile))
         {
            try
            {
               backupFile = File.createTempFile("Saved map", "xml");
            }
            catch(IOException tempEx)
            {
               backupFile = null;
            }
            if(backupFile != null && !mapFile.renameTo(backupFile))
            {
               backupFile = null;
            }
         }

         // The message names either the backup file or, when the file could not be moved, the file
         // itself.
         String message = null;
         if(backupFile == null)
         {
            message = rbh.getText("unable_to_load_the_file") + mapFile.getAbsolutePath() + rbh.getText("please_remove");
         }
         else
         {
            message = rbh.getText("unable_to_load_your_map_file") + rbh.getText("renamed_to") + backupFile.getAbsolutePath() + rbh.getText("map_center_will_launch");
         }
         ThrowableDialog.showThrowable(parentFrame, message, ex);
      }
      // The file still existing here means it could not be moved aside, so loading stops;
      // otherwise a new manager is created on the now free path.
      if(mapInfoManager == null)
      {
         if(mapFile.exists())
         {
            return null;
         }

         try
         {
            mapInfoManager = new MapInfoManagerXML(mapFile);
         }
         catch(Exception ex)
         {
            logger.debug("MapInfoManager failed second try.", ex);
            return null;
         }
      }

      try
      {
         // A saved whole-network map is reused with the master root map and mouse listener
         // attached. Without one a new graph is created and newEntireTab becomes true, which
         // leaves curHosts null so no hosts are pruned at the end.
         entireNetworkTreeGraph = mapInfoManager.getByKey(ENTIRE_NETWORK_KEY);
         if(entireNetworkTreeGraph == null)
         {
            entireNetworkTreeGraph = addHSTreeGraph(strAll, ENTIRE_NETWORK_KEY);
            newEntireTab = true;
         }
         else
         {
            initTreeGraph(entireNetworkTreeGraph, rootMap);
            addHSTreeGraph(strAll, ENTIRE_NETWORK_KEY, entireNetworkTreeGraph);
         }

         if(!newEntireTab)
         {
            curHosts = getCurHostList(entireNetworkTreeGraph);
         }

         HSTreeGraph[] list = mapInfoManager.listGraphs();
         Vector<HSTreeGraph> savedGraphs = new Vector<HSTreeGraph>();
         Vector<HSTreeGraph> graphsToAdd = new Vector<HSTreeGraph>();
         for(int i = 0; i < list.length; i++)
         {
            savedGraphs.addElement(list[i]);
            graphsToAdd.addElement(list[i]);
         }

         HashMap<String, HostInfo> systemAdded = new HashMap<String, HostInfo>();

         // Each configured host is struck from curHosts, leaving only saved hosts that have no
         // connection entry. Every host also adds its saved graph, or a new one titled with its
         // alias, to graphsToAdd, and systemAdded maps the oid string to the host.
         for(int i = 0; i < allHosts.length; i++)
         {
            HostInfo hostInfo = allHosts[i];
            if((curHosts != null) && (!curHosts.isEmpty()))
            {
               curHosts.remove(hostInfo);
            }
            long tab = hostInfo.getConnectionInfo().getOid();
            String alias = hostInfo.getConnectionInfo().getSystemAlias();
            HSTreeGraph treeGraph = mapInfoManager.getByKey(tab);
            if(treeGraph == null)
            {
               // A graph made here only gives the host its place in the sort; since it is not in
               // savedGraphs, addNewHostTab later builds the real tab and places the host itself.
               treeGraph = new MapCenterTreeGraph(alias, rootMap);
            }
            graphsToAdd.addElement(treeGraph);
            systemAdded.put(Long.toString(tab), hostInfo);
         }

         // The cast needs every graph from the map file to be a MapCenterTreeGraph, like the ones
         // created here.
         MapCenterTreeGraph[] sortedGraphs = new MapCenterTreeGraph[graphsToAdd.size()];
         for(int i = 0; i < graphsToAdd.size(); i++)
         {
            sortedGraphs[i] = (MapCenterTreeGraph) graphsToAdd.get(i);
         }

         // GraphComparator(true) fixes the order in which tabs are inserted; the whole-network
         // map, already added, is skipped in the loop.
         Arrays.sort(sortedGraphs, new GraphComparator(true));
         for(int i = 0; i < sortedGraphs.length; i++)
         {
            HSTreeGraph graph = sortedGraphs[i];

            if(graph.getKey() != ENTIRE_NETWORK_KEY)
            {
               // Keys below -1 are custom maps and are added as they are. Other keys are host
               // oids, and a saved host graph whose oid is no longer configured gets no tab.
               if(graph.getKey() < ENTIRE_NETWORK_KEY)
               {
                  if(graph != null)
                  {
                     addHSTreeGraph(graph.getName(), graph.getKey(), graph);
                  }
               }
               else
               {
                  HostInfo hi = systemAdded.get(Long.toString(graph.getKey()));
                  if(hi != null)
                  {
                     if(savedGraphs.contains(graph))
                     {
                        addNewHostTab(hi, graph, graph.getKey());
                     }
                     else
                     {
                        addNewHostTab(hi, null, graph.getKey());
                     }
                  }
               }
            }
         }
         // curHosts still holds saved hosts that are no longer configured, and they leave the
         // whole-network map; edges are then moved behind all placed cells.
         if((curHosts != null) && (!curHosts.isEmpty()))
         {
            removeOldNodes(curHosts, entireNetworkTreeGraph);
         }
         entireNetworkTreeGraph.moveEdgesToBack();
         return mapInfoManager;
      }
      catch(Exception ex)
      {
         logger.warn("Unable to load the map settings from " + mapFile.getAbsolutePath(), ex);
         ThrowableDialog.showThrowable(this, rbh.getMsg("error_open_map", mapFile.getAbsolutePath()), ex);
         return null;
      }
   }

   /**
    * Drops hosts that are on the whole-network map but no longer in allHosts. For each, the graph
    * keyed by its oid is found, its tab located by title, the graph taken out of treeGraphList and
    * the tab removed. The hosts' cells are then removed from the whole-network map.
    */
   private synchronized void removeMissingHosts()
   {
      logger.debug("HS: removeMissingHosts");
      Vector curHosts = getCurHostList(entireNetworkTreeGraph);

      for(int i = 0; i < allHosts.length; i++)
      {
         HostInfo hostInfo = allHosts[i];
         if((curHosts != null) && (!curHosts.isEmpty()))
         {
            curHosts.remove(hostInfo);
         }
      }

      if((curHosts != null) && (!curHosts.isEmpty()))
      {
         for(int i = 0; i < curHosts.size(); i++)
         {
            long index = ((HostInfo) curHosts.get(i)).getOid();

            int numTabs = tabbedPane.getTabCount();
            int removeTab = -1;
            HSTreeGraph toRemove = null;
            lastSelectedTab = 0;
            // The graph is searched by tab position through getTreeGraph, and its tab is then
            // found by comparing titles with the graph's name.
            for(int j = 0; j < numTabs; j++)
            {
               HSTreeGraph rmv = getTreeGraph(j);
               if(rmv.getKey() == index)
               {
                  toRemove = rmv;
                  break;
               }

            }

            if(toRemove != null)
            {
               for(int k = 0; k < numTabs; k++)
               {
                  if(tabbedPane.getTitleAt(k).equals(toRemove.getName()))
                  {
                     removeTab = k;
                     break;
                  }
               }
            }
            
            synchronized(treeGraphList)
            {
               treeGraphList.remove(toRemove);
            }

            int rTab = removeTab;

            int cTab = tabbedPane.getSelectedIndex();
            // When the tab to remove is the selected one, tab 0 is selected before it is removed.
            if(cTab == rTab)
            {
               tabbedPane.setSelectedIndex(0);
            }
            if(rTab != -1)
            {
               tabbedPane.remove(rTab);
            }
            tabbedPane.validate();
         }
         removeOldNodes(curHosts, entireNetworkTreeGraph);
      }
   }

   /**
    * Shows a host on its own tab. A host without a ProductIID first gets a negative one from
    * nullPiid. A saved graph is rewired to the master root map, renamed to the current alias when
    * needed, and registered.
    */
   private void addNewHostTab(HostInfo hostInfo, HSTreeGraph treeGraphIn, long tab)
   {
      logger.debug("HS: addNewHostTab");
      boolean newTab = false;
      HSTreeGraph treeGraph = treeGraphIn;

      ProductIID productIID = hostInfo.getProductIID();
      if(productIID == null)
      {
         hostInfo.setProductIID(new ProductIID(nullPiid--));
      }

      String alias = hostInfo.getConnectionInfo().getSystemAlias();
      if(treeGraph == null)
      {
         treeGraph = addHSTreeGraph(alias, tab);
         // A new host tab holds just the host cell at 300,300. The host is also placed on the
         // whole-network map at currentYPosition, which then grows by 300, so successive new hosts
         // land at y 300, 600 and so on.
         treeGraph.add(hostInfo, 300, 300);
         newTab = true;
      }
      else
      {
         initTreeGraph(treeGraph, rootMap);
         // A saved graph whose name differs from the host's current alias is renamed before its
         // tab is registered.
         if(!treeGraph.getName().equals(alias))
         {
            treeGraph.setName(alias);
         }
         addHSTreeGraph(alias, tab, treeGraph);
      }
      treeGraph.moveEdgesToBack();
      if(newTab)
      {
         entireNetworkTreeGraph.add(hostInfo, 300, currentYPosition);
         currentYPosition += 300;
      }
   }

   /**
    * Builds a root map for a custom map, limited to what that map shows and the master knows: its
    * host cells that are keys of the master map, each with the nodes that an edge in this map
    * links to it and that the master also lists under that host. Edges are cast as running from a
    * HostInfo parent to a NodeInfo child.
    */
   private void initCustomTreeGraph(HSTreeGraph customTreeGraph, Map masterRootMap)
   {
      logger.debug("HS: initCustomTreeGraph");

      Map<HSTreeGraphCellObject, List<NodeInfo>> customRootMap = new HashMap<HSTreeGraphCellObject, List<NodeInfo>>();

      HSTreeGraphElement[] graphElements = customTreeGraph.getObjects();
      for(int i = 0; i < graphElements.length; i++)
      {
         if(graphElements[i] instanceof HSTreeGraphCell)
         {
            HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];
            if((graphCell != null) && (graphCell.getUserObject() instanceof HostInfo))
            {
               HSTreeGraphCellObject hostInfo = graphCell.getUserObject();

               //in the custom map's list of hosts, see if this host exists in the master root map
               if(masterRootMap.containsKey(hostInfo))
               {
                  customRootMap.put(hostInfo, new ArrayList<NodeInfo>());
               }
            }
         }
      }

      for(int i = 0; i < graphElements.length; i++)
      {
         if(graphElements[i] instanceof HSTreeGraphEdge)
         {
            HSTreeGraphEdge graphEdge = (HSTreeGraphEdge) graphElements[i];
            HostInfo parentHostInfo = (HostInfo) graphEdge.getParentCellObject();
            NodeInfo childNodeInfo = (NodeInfo) graphEdge.getChildCellObject();

            //see if the parent host exists in the custom map's root map, if so, get the existing node list
            List<NodeInfo> childNodeInfoList = customRootMap.get(parentHostInfo);

            if(childNodeInfoList != null)
            {
               //the parent host does exist, so see if the child node exists in the master root map for this host
               List masterNodeList = (List) masterRootMap.get(parentHostInfo);
               if(masterNodeList.contains(childNodeInfo))
               {
                  //it does, so add it to the nodes list for this host
                  childNodeInfoList.add(childNodeInfo);
               }
            }
         }
      }
      initTreeGraph(customTreeGraph, customRootMap);
   }

   /**
    * Points the graph at a root map, reattaches the shared mouse listener without stacking a
    * second copy, and fires a change event so the graph's listeners see the new root map.
    */
   private void initTreeGraph(HSTreeGraph treeGraph, Map rootMapIn)
   {
      logger.debug("HS: initTreeGraph " + treeGraph.getName());
      treeGraph.setRootMap(rootMapIn);
      treeGraph.removeMouseListener(getGraphMouseAdapter());
      treeGraph.addMouseListener(getGraphMouseAdapter());
      treeGraph.fireGraphChangedEvent();

   }

   // Get file handles and check the configuration file
   // RETURN VALUE - Returns either a good configuration file or null
   private ConnectionInfoManagerXML getConnectionInfoFile()
   {
      // If AESUtils cannot be initialised, crypto stays null and that null is passed on to
      // ConnectionInfoManagerXML; the failure is only logged.
      AESUtils crypto = null;
      try
      {
         crypto = AESUtils.init("REPLACE_WITH_KEY");
      }
      catch(Exception ex)
      {
         logger.error("Unable to initialize the encrpytion.", ex);
      }

      ConnectionInfoManagerXML connectionInfoManager = null;
      File connectionFile = new File(xmlFilePath);
      // A missing file returns null without a dialog; loadConnectionInfo then reports it.
      if(!connectionFile.exists())
      {
         return null;
      }

      try
      {
         connectionInfoManager = new ConnectionInfoManagerXML(connectionFile, crypto);
         return connectionInfoManager;
      }
      catch(Exception ex)
      {
         logger.warn("Unable to load the connection settings from " + connectionFile.getAbsolutePath(), ex);
         ThrowableDialog.showThrowable(this, rbh.getMsg("error_open_config", xmlFilePath), ex);
         return null;
      }
   }

   /**
    * Builds the frame's parts. Both refresh workers are created first, since the refresh action
    * set below calls refreshStatuses, which uses refreshSummaryWorker. The tab pane fills the
    * first GridBag row and stretches both ways, and the status bar takes the second row.
    */
   private void jbInit()
   {
      logger.debug("jbInit - creating hostRefreshWorker");
      this.hostRefreshWorker = new HostRefreshWorker();
      logger.debug("jbInit - hostRefreshWorker created");
      this.refreshSummaryWorker = new SummaryRefreshWorker();
      actionMap = new MapCenterActionMap(this);
      menuMap = new MapCenterMenuMap(actionMap, this);

      setupFrame();

      setSize(700, 550);

      this.setRefreshAction(new AbstractAction()
         {
            public void actionPerformed(ActionEvent ev)
            {
               refreshStatuses();
            }
         });

      this.getContentPane().setLayout(new GridBagLayout());
      setupListeners();

      statusBar.setBorder(BorderFactory.createEmptyBorder());
      statusBar.setText(" ");

      this.getContentPane().add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      this.getContentPane().add(statusBar, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                                    GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));

      // On the first open the graphs are fitted later on the event queue, once the window has its
      // size; every open makes the frame eligible for saving on close.
      this.addWindowListener(new WindowAdapter()
         {
            boolean firstTime = true;

            public void windowOpened(WindowEvent ev)
            {
               if(firstTime)
               {
                  javax.swing.SwingUtilities.invokeLater(new Runnable()
                     {
                        public void run()
                        {
                           resizeAllGraphs();
                        }
                     });

               }
               firstTime = false;
               MapCenterMainFrame.saveEligible = true;
            }

         });

   }

   /**
    * The default window handling runs first; a closing event then hides and disposes the frame.
    */
   protected void processWindowEvent(WindowEvent e)
   {
      logger.debug("HS: processWindowEvent");
      super.processWindowEvent(e);
      if(e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         setVisible(false);
         dispose();
      }
   }

   /**
    * Called after every host refresh. Only the first call adds the key, mouse and change listeners
    * to the tab pane.
    */
   private void buildGraphs()
   {
      logger.debug("HS: buildGraphs");
      if(tabListenersAdded)
      {
         return;
      }
      tabListenersAdded = true;
      // Keypad plus zooms in, keypad minus zooms out or, with Alt, fits the map, and F10 opens the
      // graph menu at the tab's corner. Here and in the mouse popups, DELETE_MAP is enabled only
      // for a selected graph keyed 0 or below -1, so the whole-network map and maps keyed by a
      // positive host oid cannot be deleted.
      tabbedPane.addKeyListener(new KeyAdapter()
         {

            public void keyReleased(KeyEvent e)
            {
               JPopupMenu popupMenu = null;
               switch(e.getKeyCode())
               {
                  case KeyEvent.VK_ESCAPE:
                     if(popupMenu != null && !popupMenu.isVisible())
                     {
                        popupMenu.setVisible(false);
                        e.consume();
                     }
                     break;
                  case KeyEvent.VK_ADD:
                     zoomIn();
                     e.consume();
                     break;
                  case KeyEvent.VK_SUBTRACT:
                     if(e.isAltDown())
                     {
                        zoomFitScreen();
                     }
                     else
                     {
                        zoneOut();
                     }
                     e.consume();
                     break;
                  case KeyEvent.VK_F10:
                     popupMenu = menuMap.getPopupMenu("GRAPH_POPUP_MENU");

                     long selTab = ENTIRE_NETWORK_KEY;
                     HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
                     if(selectedGraph != null)
                     {
                        selTab = selectedGraph.getKey();
                     }
                     actionMap.getAction("DELETE_MAP").setEnabled(selTab == 0 || selTab < ENTIRE_NETWORK_KEY);
                     popupMenu.show(tabbedPane.getSelectedComponent(), 0, 0);
                     e.consume();
               }
            }

         });

      tabbedPane.addMouseListener(new MouseAdapter()
         {
            public void mouseClicked(MouseEvent e)
            {

            }

            public void mousePressed(MouseEvent e)
            {
               mayShowPopup(e);
            }

            public void mouseReleased(MouseEvent e)
            {
               mayShowPopup(e);
            }

            private void mayShowPopup(MouseEvent e)
            {
               if(e.isPopupTrigger())
               {
                  JPopupMenu popupMenu = menuMap.getPopupMenu("GRAPH_POPUP_MENU");

                  long selTab = ENTIRE_NETWORK_KEY;
                  HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
                  if(selectedGraph != null)
                  {
                     selTab = selectedGraph.getKey();
                  }
                  actionMap.getAction("DELETE_MAP").setEnabled(selTab == 0 || selTab < ENTIRE_NETWORK_KEY);
                  popupMenu.show(e.getComponent(), e.getX(), e.getY());
               }
            }
         });

      // Only the selected graph keeps its background image loaded while the others flush theirs,
      // and a tab shown for the first time is zoomed to fit. Focus moves to the selected graph on
      // a later event, after the tab switch has finished.
      tabbedPane.addChangeListener(new ChangeListener()
         {

            public void stateChanged(ChangeEvent e)
            {
               int index = tabbedPane.getSelectedIndex();
               for(int i = 0; i < treeGraphList.size(); i++)
               {
                  HSTreeGraph treeGraph = treeGraphList.get(i);
                  HSTreeGraph.HSJGraph jgraph = treeGraph.getGraph();
                  if(i == index)
                  {
                     jgraph.loadImage();
                     if(!hasBeenShown[index])
                     {
                        hasBeenShown[index] = true;
                        treeGraph.zoomFitScreen();
                     }
                  }
                  else
                  {
                     jgraph.flushImage();
                  }
               }

               SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        HSTreeGraph tg = getSelectedHSTreeGraph();
                        if(tg != null)
                        {
                           tg.getGraph().requestFocusInWindow();
                        }
                     }
                  });
            }

         });
   }

   /**
    * Selects the tab whose graph key equals the saved key, or tab 0 when none matches; tabs are
    * walked through getTreeGraph by position.
    */
   private void resetSelectedGraph()
   {
      int numTabs = tabbedPane.getTabCount();
      lastSelectedTab = 0;
      for(int i = 0; i < numTabs; i++)
      {
         if(getTreeGraph(i).getKey() == lastSelectedIndex)
         {
            lastSelectedTab = i;
            break;
         }
      }

      tabbedPane.setSelectedIndex(lastSelectedTab);
      tabbedPane.validate();
   }

   /**
    * Stores and restores window placement under EXPLORER_KEY; a null manager is rejected by
    * ValidationHelper first.
    */
   private void saveExplorerSettings(IApplicationConfigManager manager)
   {
      ValidationHelper.checkForNull("Manager", manager);
      WindowSizing.storeWindowSettings(manager, EXPLORER_KEY, this);
   }

   private void loadExplorerSettings(IApplicationConfigManager manager)
   {
      ValidationHelper.checkForNull("Manager", manager);
      WindowSizing.restoreWindowSettings(manager, EXPLORER_KEY, this);
   }

   private void setupListeners()
   {

   }

   /**
    * Builds the shared graph listener on first use. A double click on a connected host or node
    * runs VIEW_STATUSES_HOST with a null event. Popups are checked on both press and release
    * because the popup trigger differs between platforms: empty space or an edge gives the graph
    * menu, and a cell gives the cell menu for the selected object and graph.
    */
   private MouseAdapter getGraphMouseAdapter()
   {
      if(graphMouseListener == null)
      {
         graphMouseListener = new MouseAdapter()
            {
               public void mouseClicked(MouseEvent e)
               {
                  if((e.getClickCount() == 2) && (e.getSource() instanceof JGraph))
                  {
                     JGraph graph = (JGraph) e.getSource();
                     Object selectedCell = graph.getSelectionCell();

                     if((selectedCell != null) && (selectedCell instanceof DefaultGraphCell))
                     {
                        Object cellContents = ((DefaultGraphCell) selectedCell).getUserObject();
                        if((cellContents instanceof TreeNodeInfo) && (((TreeNodeInfo) cellContents).getConnected()))
                        {
                           Action act = actionMap.getAction("VIEW_STATUSES_HOST");
                           act.actionPerformed(null);
                           e.consume();
                        }
                     }
                  }
               }

               public void mousePressed(MouseEvent e)
               {
                  mayShowPopup(e);
               }

               public void mouseReleased(MouseEvent e)
               {
                  mayShowPopup(e);
               }

               private void mayShowPopup(MouseEvent e)
               {
                  JGraph graph = (JGraph) e.getSource();
                  Object selectedCell = graph.getSelectionCell();

                  if(e.isPopupTrigger())
                  {
                     HSTreeGraph selectedGraph = getSelectedHSTreeGraph();

                     if((selectedCell == null) || (selectedCell instanceof DefaultEdge))
                     {
                        JPopupMenu popupMenu = menuMap.getPopupMenu("GRAPH_POPUP_MENU");

                        long selTab = ENTIRE_NETWORK_KEY;
                        if(selectedGraph != null)
                           selTab = selectedGraph.getKey();
                        actionMap.getAction("DELETE_MAP").setEnabled(selTab == 0 || selTab < ENTIRE_NETWORK_KEY);
                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                     }
                     else
                     {
                        menuMap.getPopupMenu("GRAPH_CELL_POPUP_MENU", getSelectedGraphCellInfo(),
                              selectedGraph).show(e.getComponent(), e.getX(), e.getY());
                     }
                  }
               }
            };
      }
      return graphMouseListener;
   }

   /**
    * Creates an empty map graph with the current cell size and finds its tab position in
    * case-insensitive title order. The search starts at index 1 so the first tab stays first: with
    * tabs Entire, Alpha and Delta, the title beta stops at Delta and goes in at 2, while a title
    * after all others gives -1 and is appended.
    */
   private HSTreeGraph addHSTreeGraph(String title, long oid)
   {
      logger.debug("HS: addHSTreeGraph");
      HSTreeGraph treeGraph = new MapCenterTreeGraph(title, rootMap);
      treeGraph.setCellWidth(GraphCellMap.getWidthToUse());
      treeGraph.setCellHeight(GraphCellMap.getHeightToUse());
      treeGraph.setCenterRoot(true);
      treeGraph.removeMouseListener(getGraphMouseAdapter());
      treeGraph.addMouseListener(getGraphMouseAdapter());

      int tabIndex = -1;
      for(int i = 1; i < tabbedPane.getTabCount(); i++)
      {
         String string = tabbedPane.getTitleAt(i);
         if(title.toUpperCase().compareTo(string.toUpperCase()) < 0)
         {
            tabIndex = i;
            break;
         }
      }
      addHSTreeGraph(title, oid, treeGraph, tabIndex);
      return treeGraph;
   }

   /**
    * Builds, but does not register, a custom graph over rootMapIn with one host cell at x 300 per
    * key of that map; addHSTreeGraph(title, rootMapIn) then gives it its key and tab.
    */
   private HSTreeGraph createMap(String title, Map rootMapIn)
   {
      HSTreeGraph treeGraph = new MapCenterTreeGraph(title, rootMapIn);
      treeGraph.setCellWidth(GraphCellMap.getWidthToUse());
      treeGraph.setCellHeight(GraphCellMap.getHeightToUse());
      treeGraph.setCenterRoot(true);
      treeGraph.removeMouseListener(getGraphMouseAdapter());
      treeGraph.addMouseListener(getGraphMouseAdapter());

      Iterator iter = rootMapIn.keySet().iterator();
      int currentYPositionX = 300;
      while(iter.hasNext())
      {
         HostInfo hostInfo = (HostInfo) iter.next();
         treeGraph.add(hostInfo, 300, currentYPositionX);
         currentYPosition = currentYPositionX + 300;
      }
      return treeGraph;
   }

   /**
    * Finds the same title-ordered insert position as the two-argument overload, for a graph that
    * already exists.
    */
   private void addHSTreeGraph(String title, long oid, HSTreeGraph treeGraph)
   {
      int tabIndex = -1;
      for(int i = 1; i < tabbedPane.getTabCount(); i++)
      {
         String string = tabbedPane.getTitleAt(i);
         if(title.toUpperCase().compareTo(string.toUpperCase()) < 0)
         {
            tabIndex = i;
            break;
         }
      }
      addHSTreeGraph(title, oid, treeGraph, tabIndex);
   }

   /**
    * Registers a graph and shows it. Otherwise the key is stored, lastCustomKeyUsed follows any
    * lower key, and the graph enters treeGraphList before its tab is added, selected and fitted.
    */
   private void addHSTreeGraph(String title, long oid, HSTreeGraph treeGraph, int tabNumber)
   {
      logger.debug("HS: addHSTreeGraph");
      // An already registered graph only has the tab at its list index retitled and a change event
      // fired, so a reload with a changed alias renames the tab instead of adding a second one.
      if(treeGraphList.contains(treeGraph))
      {
         int i = treeGraphList.indexOf(treeGraph);
         treeGraphList.get(i);
         tabbedPane.setTitleAt(i, title);
         tabbedPane.getComponentAt(i).invalidate();
         treeGraph.fireGraphChangedEvent();
         return;
      }

      // Loading a saved custom map keyed -7 while the counter is -2 moves the counter to -7, so
      // the next new map gets -8.
      if(oid < lastCustomKeyUsed)
      {
         lastCustomKeyUsed = oid;
      }

      treeGraph.setKey(oid);
      logger.debug("HS: addHSTreeGraph synchronized treeGraphList");
      synchronized(treeGraphList)
      {
         while(updatingTreeGraphList)
         {
            try
            {
               logger.debug("HS: Waiting to update tree graph list in addHSTreeGraph.");
               treeGraphList.wait(DFT_WAIT);
            }
            catch(InterruptedException e)
            {
               //don't care
            }
         }
         updatingTreeGraphList = true;
         treeGraphList.add(treeGraph);
         treeGraphList.notifyAll();
         updatingTreeGraphList = false;
      }
      logger.debug("HS: addHSTreeGraph new JScrollPane");
      // The scroll pane and its parts are made unfocusable, so keyboard focus goes to the graph
      // inside it.
      JScrollPane jsp = new JScrollPane(treeGraph.getGraph());
      jsp.getVerticalScrollBar().setFocusable(false);
      jsp.getHorizontalScrollBar().setFocusable(false);
      jsp.getViewport().setFocusable(false);
      jsp.setFocusable(false);
      // A negative tabNumber appends the tab; otherwise it is inserted at that position.
      if(tabNumber < 0)
      {
         tabbedPane.add(title, jsp);
      }
      else
      {
         tabbedPane.insertTab(title, null, jsp, null, tabNumber);
      }
      logger.debug("HS: addHSTreeGraph setSelectedComponent");
      tabbedPane.setSelectedComponent(jsp);

      treeGraph.zoomFitScreen();
   }

   /**
    * Rebuilds allHosts from the connection file. Entries are sorted by alias ignoring case, a new
    * array of their count replaces the old one, and each HostInfo starts connected when the server
    * connection's host id map has its oid string. The replacement waits on the current array's
    * monitor, and the fill then locks the new array once per entry.
    */
   private void buildHostMap()
   {
      logger.debug("HS: buildHostMap");
      ConnectionInfo[] cis = connectionInfoManagerXML.listConnectionInfo(false);

      ConnectionInfoComparator ciComp = new ConnectionInfoComparator(true);
      Arrays.sort(cis, ciComp);

      // On the first load the array is only created; later loads first wait until no other update
      // holds allHosts.
      if(allHosts == null)
      {
         allHosts = new HostInfo[cis.length];
      }
      else
      {
         synchronized(allHosts)
         {
            while(updatingHosts)
            {
               try
               {
                  logger.debug("HS: Waiting to update hosts in buildHostMap.");
                  allHosts.wait(DFT_WAIT);
               }
               catch(InterruptedException ex)
               {
                  //don't care
               }
            }
            updatingHosts = true;

            allHosts = null;
            allHosts = new HostInfo[cis.length];
         }
         synchronized(allHosts)
         {
            logger.debug("HS: buildHostMap notifyAll");
            allHosts.notifyAll();
         }
         updatingHosts = false;
      }
      for(int i = 0; i < cis.length; i++)
      {
         String conOID = Long.toString(cis[i].getOid());
         Object obj = getConnection().getHostIdMap().get(conOID);
         HostInfo hi = new HostInfo(cis[i]);
         hi.setConnected(obj != null);

         synchronized(allHosts)
         {
            while(updatingHosts)
            {
               try
               {
                  logger.debug("HS: Waiting to update hosts in buildHostMap(2).");
                  allHosts.wait(DFT_WAIT);
               }
               catch(InterruptedException ex)
               {
                  //don't care
               }
            }
            updatingHosts = true;
            allHosts[i] = hi;
            logger.debug("HS: buildHostMap notifyAll-2 " + allHosts[i].getAlias());
            logger.debug("HS: buildHostMap notifyAll-2 " + Long.toString(i));
            allHosts.notifyAll();
            updatingHosts = false;
         }
      }
   }

   // Get the connection that this frame communicates with
   public NetworkServerConnection getConnection()
   {
      return connection;
   }

   // Return the current File being explored by this window or null if there is none
   public File getCurrentFile()
   {
      if((this.xmlFilePath == null) || (this.xmlFilePath.trim().length() < 1))
      {
         return null;
      }
      return new File(this.xmlFilePath);
   }

   public String getXMLFilePath()
   {
      return xmlFilePath;
   }

   public String getSelectedTabTitle()
   {
      return tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
   }

   public void setSelectedTabTitle(String title)
   {
      tabbedPane.setTitleAt(tabbedPane.getSelectedIndex(), title);
   }

   /**
    * Matches by component identity, returning the graph whose JGraph is the view of the selected
    * tab's scroll pane, so the result does not depend on tab and list positions agreeing. Returns
    * null when no graph matches; a tab must be selected, since its component is cast to
    * JScrollPane.
    */
   public HSTreeGraph getSelectedHSTreeGraph()
   {
      Component mapComponent = ((JScrollPane) tabbedPane.getSelectedComponent()).getViewport().getComponent(0);

      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         MapCenterTreeGraph item = (MapCenterTreeGraph) iter.next();
         if(mapComponent == item.getGraph())
         {
            return item;
         }
      }
      return null;
   }

   public HSTreeGraph getTreeGraph(int tab)
   {
      return treeGraphList.get(tab);
   }

   /**
    * The zoom helpers act on the selected graph and do nothing when there is none.
    */
   public void zoomCustom(double percent)
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         selectedGraph.zoomCustom(percent);
      }
   }

   public void zoneOut()
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         selectedGraph.zoomOut();
      }
   }

   public void zoomIn()
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         selectedGraph.zoomIn();
      }
   }

   public void zoomFitScreen()
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         selectedGraph.zoomFitScreen();
      }
   }

   /**
    * A null or empty path removes the background; any other path is set and its image loaded at
    * once. The map is refitted either way.
    */
   public void setSelectedBackground(String filePath)
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         if((filePath == null) || filePath.length() == 0)
         {
            selectedGraph.setGraphBackground(null);
         }
         else
         {
            selectedGraph.setGraphBackground(filePath);
            selectedGraph.getGraph().loadImage();
         }
         zoomFitScreen();
      }
   }

   /**
    * Prints the selected graph through the system print dialog; a cancelled dialog prints nothing,
    * and print errors are shown in a dialog.
    */
   public void printSelectedTab()
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         PrinterJob printJob = PrinterJob.getPrinterJob();
         printJob.setPrintable(selectedGraph);
         if(printJob.printDialog())
         {
            try
            {
               printJob.print();
            }
            catch(Exception printException)
            {
               ThrowableDialog.showThrowable(this, rbh.getMsg("error_print_map"), printException);
            }
         }
      }
   }

   /**
    * Asks for a target file until the user cancels or accepts one, then writes the selected map
    * into it as a single-page PDF through suspendAndRun, reporting the outcome in the status bar
    * or an error dialog.
    */
   public void saveAsPDF()
   {
      if(pdfChooser == null)
      {
         pdfChooser = new JFileChooser();
         HSFileFilter filter = new HSFileFilter(rbh.getText("pdf_files"), true);
         filter.addExtension("pdf");
         pdfChooser.setFileFilter(filter);
         pdfChooser.setDialogType(JFileChooser.SAVE_DIALOG);
         pdfChooser.setDialogTitle(rbh.getText("save_as_a_pdf_file"));
         pdfChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
      }

      File selectedFile = null;
      // The loop ends on Cancel, or on a file that is new or whose overwrite was confirmed. A
      // missing .pdf ending, checked ignoring case, is added: map becomes map.pdf while MAP.PDF
      // stays as it is.
      while(selectedFile == null)
      {
         int response = pdfChooser.showSaveDialog(this);
         if(response != JFileChooser.APPROVE_OPTION)
         {
            return;
         }

         selectedFile = pdfChooser.getSelectedFile();

         String filename = selectedFile.getAbsolutePath();
         if(!filename.toUpperCase().endsWith(".PDF"))
         {
            filename += ".pdf";
            selectedFile = new File(filename);
         }

         if(selectedFile.exists())
         {
            int askUser = JOptionPane.showConfirmDialog(this, rbh.getText("file_space") + selectedFile.getName() + rbh.getText("already_exists"), rbh.getText("file_exists"), JOptionPane.YES_NO_OPTION);
            if(askUser != JOptionPane.YES_OPTION)
            {
               selectedFile = null;
            }
         }
      }

      final File outputFile = selectedFile;

      final HSTreeGraph selectedGraph = getSelectedHSTreeGraph();

      if(selectedGraph != null)
      {
         suspendAndRun(new SwingWorkerTarget()
            {
               Exception badThing;
               JGraph    jgraph = selectedGraph.getGraph();

               // The page is the graph's size at scale 1: preferred size divided by the current
               // scale and truncated, so 1500 by 1000 at scale 1.5 gives 1000 by 666. The graph is
               // drawn at scale 1 into one template placed at the origin, and the old scale comes
               // back in finally even after a failure.
               public void construct()
               {
                  double scale = jgraph.getScale();

                  Dimension graphSize = jgraph.getPreferredSize();

                  int graphWidth = (int) (graphSize.getWidth() / scale);
                  int graphHeight = (int) (graphSize.getHeight() / scale);

                  int documentHeight = graphHeight;
                  int documentWidth = graphWidth;

                  jgraph.setScale(1);

                  FileOutputStream fout = null;
                  try
                  {
                     statusBar.setText(rbh.getText("generating_pdf_data"));

                     fout = new FileOutputStream(outputFile);
                     Document document = new Document(new Rectangle(documentWidth, documentHeight));
                     PdfWriter writer = PdfWriter.getInstance(document, fout);
                     document.addAuthor(rbh.getMsg("title"));
                     document.open();

                     PdfContentByte cb = writer.getDirectContent();
                     PdfTemplate tp = cb.createTemplate(documentWidth, documentHeight);
                     Graphics2D g2 = tp.createGraphics(documentWidth, documentHeight, new DefaultFontMapper());

                     jgraph.print(g2);
                     g2.dispose();

                     cb.addTemplate(tp, 0, 0);
                     document.close();
                  }
                  catch(Exception ex)
                  {
                     // Errors are kept for finished to report: an IOException names the file,
                     // anything else is reported as a failure to generate the PDF data.
                     badThing = ex;
                  }
                  finally
                  {
                     jgraph.setScale(scale);
                     if(fout != null)
                     {
                        try
                        {
                           fout.close();
                        }
                        catch(Exception ex)
                        {
                        }
                     }
                  }

               }

               public void finished()
               {
                  if(badThing != null)
                  {
                     statusBar.setText("");
                     String message = null;
                     if(badThing instanceof IOException)
                     {
                        message = rbh.getText("unable_to_write_to_file") + outputFile.getAbsolutePath();
                     }
                     else
                     {
                        message = rbh.getText("unable_to_generate_the_pdf_data");
                     }
                     ThrowableDialog.showThrowable(MapCenterMainFrame.this, message, badThing);
                  }
                  else
                  {
                     statusBar.setText(rbh.getText("file_saved") + outputFile.getAbsolutePath());
                  }
               }
            });
      }
   }

   /**
    * Records a newly connected host and its nodes. It triggers a status refresh, puts the host in
    * connectedList and creates a NodeInfo per node, marked primary when the node's primary host
    * ProductIID is this host's. updateNodeConnections then updates those same objects in place. If
    * it returns an empty list, because the host failed or has no nodes, the node states are reset
    * and the host maps to that empty list in rootMap.
    */
   private void addNodesToConnectingHost(HostInfo hostInfo, Node[] nodes, ConnectedPeerID ido)
   {
      logger.debug("HS: Add Nodes To Connecting Host for " + hostInfo.getConnectionInfo().getSystemName());
      refreshStatuses();
      synchronized(connectedList)
      {
         while(updatingConnectionList)
         {
            try
            {
               logger.debug("HS: Waiting to update connection list.");
               connectedList.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         updatingConnectionList = true;

         // An existing equal entry is taken out and the new one appended, so the list ends with
         // the latest HostInfo.
         int index = connectedList.indexOf(hostInfo);
         if(!connectedList.contains(hostInfo))
         {
            connectedList.add(hostInfo);
         }
         else
         {
            connectedList.remove(index);
            connectedList.add(hostInfo);
         }
         logger.debug("HS: addNodesToConnectingHost add to connectedList and notifyAll");
         connectedList.notifyAll();
         updatingConnectionList = false;
      }

      List<?> nodeInfoList = new ArrayList<NodeInfo>();

      for(int i = 0; i < nodes.length; i++)
      {
         Node node = nodes[i];
         
         // Compares the node's primary host ProductIID, as an int, with this host's ProductIID id.
         boolean isPrimaryHost = (node.getPrimaryHostPIID() == hostInfo.getProductIID().getID());
         NodeInfo nodeInfo = new NodeInfo(hostInfo.getOid(), isPrimaryHost);
         nodeInfo.setSystemIID(hostInfo.getSystemIID());
         String keyToUse = node.getKey().toString();
         nodeInfo.setKey(keyToUse);
         nodeInfo.setProductIID(node.getProductIID());
         nodeInfo.setProxy(node);

         ((List<NodeInfo>) nodeInfoList).add(nodeInfo);
         logger.debug("HS: addNodesToConnectingHost add to NodeInfoList " + node.getAliasName() + " " + node.getName());
      }

      // updateNodeConnections returns the same NodeInfo objects it received unless it failed, so
      // the original list stays in use when the result is not empty.
      ArrayList<NodeInfo> nodeInfoListOut = updateNodeConnections(nodeInfoList, hostInfo, ido);
      if(nodeInfoListOut.isEmpty())
      {
         nodeInfoList = nodeInfoListOut;
         logger.debug("HS: Node Info List is Empty, resetting nodes state.");
         resetNodesState(nodeInfoList, hostInfo);
      }
      
      synchronized(rootMap)
      {
         while(updatingRootMap)
         {
            try
            {
               logger.debug("HS: Waiting while updatingRootMap after updating node connections.");
               rootMap.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         logger.debug("HS: addNodesToConnectingHost updating rootMap");
         updatingRootMap = true;
         rootMap.put(hostInfo, nodeInfoList);
         rootMap.notifyAll();
         updatingRootMap = false;
      }
   }

   /**
    * Handles a host whose connection vanished: its node list in rootMap is reset and emptied, and
    * the host leaves connectedList. If either collection is busy it waits once and gives up with
    * false, so the status worker keeps the host in missingHosts and tries again on its next run.
    * Any exception also returns false.
    */
   private boolean hostConnectionDropped(HostInfo hostInfo)
   {
      try
      {
         List<?> nodeInfoList = new ArrayList<NodeInfo>();
         synchronized(rootMap)
         {
            if(updatingRootMap)
            {
               try
               {
                  rootMap.wait(DFT_WAIT);
                  logger.debug("Could not update the host information for " + hostInfo.getConnectionInfo().getSystemAlias());
                  return false;
               }
               catch(InterruptedException ex)
               {
                  logger.debug("Could not update the host information for " + hostInfo.getConnectionInfo().getSystemAlias());
                  return false;
               }
            }
            logger.debug("HS: hostConnectionDropped updating rootMap");
            updatingRootMap = true;
            // The list fetched is the one stored in rootMap; resetNodesState clears it, so the map
            // entry becomes empty.
            nodeInfoList = (List) rootMap.get(hostInfo);
            rootMap.notifyAll();
            updatingRootMap = false;
         }
         resetNodesState(nodeInfoList, hostInfo);
         synchronized(connectedList)
         {
            while(updatingConnectionList)
            {
               try
               {
                  connectedList.wait(DFT_WAIT);
                  logger.debug("Could not update the node information for " + hostInfo.getConnectionInfo().getSystemAlias());
                  return false;
               }
               catch(InterruptedException ex)
               {
                  //don't care
               }
            }
            logger.debug("HS: hostConnectionDropped updating connectedList");
            updatingConnectionList = true;
   
            connectedList.remove(hostInfo);
            connectedList.notifyAll();
            updatingConnectionList = false;
         }
         return true;
      }
      catch(Exception ex)
      {
         logger.debug("Could not update the host information for " + hostInfo.getConnectionInfo().getSystemAlias(), ex);
         return false;
      }
   }

   /**
    * Resets each node whose primary or alternate host is this host, when the host has a positive
    * oid, or which has no host at all: it becomes unconnected with both oids 0, state 0 and the
    * UNKNOWN text. For host oid 7, a node with host oid 7 is reset and one with host oid 9 and
    * alternate 0 is kept. The passed list is cleared at the end.
    */
   private void resetNodesState(List nodeInfoList, HostInfo hostInfo)
   {
      logger.debug("HS: Resetting Nodes State ");
      int i;
      long hostOID = hostInfo.getOid();
      for(i = 0; i < nodeInfoList.size(); i++)
      {
         NodeInfo nodeInfo = (NodeInfo) nodeInfoList.get(i);

         int hostSID = -1;

         if(hostInfo.getSystemIID() != null)
         {
            hostSID = hostInfo.getSystemIID().getID();
         }

         long nodeAltHostOID = nodeInfo.getAltHostOid();
         long nodeHostOID = nodeInfo.getHostOid();

         //Reset any nodes that no longer have a host
         boolean isMyHost = hostOID > 0 ? (hostOID == nodeAltHostOID) || (hostOID == nodeHostOID) : false;
         // A node with neither oid set has no host left and is reset whichever host is passed.
         if(isMyHost || ((nodeAltHostOID == 0) && (nodeHostOID == 0)))
         {
            nodeInfo.setConnected(false);
            nodeInfo.setAltHostOid(0);
            nodeInfo.setHostOid(0);

            nodeInfo.setState(0);
            nodeInfo.setStateString(RuntimeNodeProxy.getStateAsString(RuntimeNodeProxy.UNKNOWN));

            synchronized(connectedList)
            {
               while(updatingConnectionList)
               {
                  try
                  {
                     logger.debug("HS: Waiting in resetNodesState to update connected list.");
                     connectedList.wait(DFT_WAIT);
                  }
                  catch(InterruptedException ex)
                  {
                     //don't care
                  }
               }
               updatingConnectionList = true;

               int index = connectedList.indexOf(nodeInfo);
               if(index == -1)
               {
                  logger.info("HS: Node not connected - " + nodeInfo.getNodeName());
               }
               else
               {
                  NodeInfo oldNode = (NodeInfo) connectedList.get(index);
                  // Only an entry stored under this host's system id leaves connectedList, so a
                  // node another host now reports stays; hostSID is -1 for a host without a
                  // SystemIID.
                  if(hostSID == oldNode.getSystemIID().getID())
                  {
                     connectedList.remove(nodeInfo);
                  }
                  connectedList.notifyAll();
               }
               updatingConnectionList = false;
            }
         }
      }
      // Clearing the caller's list also empties the rootMap entry when the list came from there,
      // as in hostConnectionDropped.
      nodeInfoList.clear();
   }

   /**
    * Matches each NodeInfo to the host's runtime record with the same ProductIID and fills in its
    * key, connection state and host links. If the runtime data cannot be fetched, the host is
    * marked offline and an empty list returned. Otherwise every input NodeInfo is returned in
    * order, including nodes with no runtime record, which are left unchanged.
    */
   private ArrayList<NodeInfo> updateNodeConnections(List nodeInfoList, HostInfo hostInfo, ConnectedPeerID ido)
   {
      logger.debug("HS: updateNodeConnections");
      ArrayList<NodeInfo> newNodeInfoList = new ArrayList<NodeInfo>();
      ConnectionNodeInfo cni = null;

      String alias = hostInfo.getConnectionInfo().getSystemAlias();
      SystemIID sid = hostInfo.getSystemIID();
      logger.debug("HS: Update Node Connections for " + alias + " with " + sid);

      RuntimeNodeInfoAM rniam = null;
      RuntimeNodeProxy[] runTimeNodeProxy = null;

      try
      {
         rniam = NetworkMRHelper.getRuntimeNodeInfoAM(sid);
         runTimeNodeProxy = null;
      }
      catch(Exception ex)
      {
         logger.debug("Host " + alias + " is no longer available.", ex);
         setHostNotConnected(hostInfo);
         return new ArrayList<NodeInfo>(0);
      }

      try
      {
         runTimeNodeProxy = rniam.getNodeInfo(1024, true);
      }
      catch(Exception ex)
      {
         logger.debug("Host " + alias + " is no longer available.", ex);
         setHostNotConnected(hostInfo);
         return new ArrayList<NodeInfo>(0);
      }

      int i, j;
      logger.debug("HS: Found " + nodeInfoList.size() + " nodes to update.");
      for(i = 0; i < nodeInfoList.size(); i++)
      {
         NodeInfo nodeInfo = (NodeInfo) nodeInfoList.get(i);
         int nPid = nodeInfo.getProductIID().getID();
         logger.debug("HS: Updating Node " + nodeInfo.getNodeName());
         for(j = 0; j < runTimeNodeProxy.length; j++)
         {
            RuntimeNodeProxy rnp = runTimeNodeProxy[j];
            if(nPid == rnp.getProductIIDInt())
            {
               String hwKey = rnp.getHardwareIdentifier();
               String keyToUse = hwKey;
               nodeInfo.setKey(keyToUse);

               // The node is looked up by its hardware key, then by its configured hardware key;
               // an online node still unknown makes the connection refresh its node list for this
               // peer, and the lookup is repeated.
               cni = getConnection().findNodeInfo(nodeInfo.getKey());
               if(cni == null)
               {
                  cni = getConnection().findNodeInfo(nodeInfo.getConfigureHardwareKey());
               }

               // Only an online node without a record forces the node list refresh; a failure is
               // logged only when a peer was given.
               if((cni == null) && ((rnp.getState() == RuntimeNodeProxy.ONLINE) || (rnp.getState() == RuntimeNodeProxy.ONLINE_SECURE)))
               {
                  try
                  {
                     getConnection().updateNodeList(ido, false);
                     cni = getConnection().findNodeInfo(nodeInfo.getKey());
                     if(cni == null)
                     {
                        cni = getConnection().findNodeInfo(nodeInfo.getConfigureHardwareKey());
                     }
                  }
                  catch(Exception ex)
                  {
                     if(ido != null)
                     {
                        logger.debug("Failed to update the Host " + alias + ".", ex);
                     }
                  }
               }
               if(cni != null)
               {
                  Object o = nodeInfo.getProxy();

                  // The Node's own state replaces the runtime state when they differ. The host
                  // link comes from ProductIIDs: for host ProductIID 12, a node whose primary is
                  // 12 is connected to this host, and one whose alternate is 12 is connected as an
                  // alternate.
                  int nodeState = rnp.getState();
                  boolean isAlternateNode = false;
                  boolean isConnectedToHost = false;

                  if(o instanceof Node)
                  {
                     Node node = (Node) o;
                     int hostPID = hostInfo.getProductIID().getID();
                     int nodeHostPID = node.getPrimaryHostPIID();
                     int nodeAltPID = node.getAlternateHostPIID();

                     // The node's last known release and modification comes from the runtime
                     // product list; updateTreeNodes reads it to spot downlevel nodes.
                     node.setLastKnownRelMod(getNodeProductRelMod(rnp.getProducts()));
                     if(node.getState() != nodeState)
                     {
                        nodeState = node.getState();
                     }

                     if(hostPID == nodeHostPID)
                     {
                        isConnectedToHost = true;
                     }
                     else if(nodeAltPID == hostPID)
                     {
                        isAlternateNode = true;
                        isConnectedToHost = true;
                     }
                  }

                  int state = nodeState;
                  nodeInfo.setKey(cni.getKey());
                  // States 1, 3 and 5 count as connected, the same set updateConnectedList uses. A
                  // node tied to this host but not connected loses both host oids; otherwise the
                  // matching primary or alternate oid is set to this host's oid.
                  nodeInfo.setConnected((state == 1) || (state == 3) || (state == 5));
                  if(!nodeInfo.getConnected() && isConnectedToHost)
                  {
                     nodeInfo.setAltHostOid(0);
                     nodeInfo.setHostOid(0);
                  }
                  else if(isAlternateNode)
                  {
                     nodeInfo.setAltHostOid(hostInfo.getOid());
                  }
                  else if(isConnectedToHost)
                  {
                     nodeInfo.setHostOid(hostInfo.getOid());
                  }
                  logger.debug("HS: updateNodeConnections setState");
                  nodeInfo.setState(state);
                  nodeInfo.setStateString(rnp.getStateAsString());
                  updateConnectedList(nodeInfo, isConnectedToHost);
                  break;
               }
               else
               {
                  // Without a connection record the node is still offered to connectedList, and
                  // the search goes on through later runtime records.
                  updateConnectedList(nodeInfo, true);
               }
            }
         }
         newNodeInfoList.add(nodeInfo);
      }
      return newNodeInfoList;
   }

   /**
    * Adds the node to connectedList or decides whether it replaces the equal entry already there.
    * Both carrying the same SystemIID object means a replacement. Otherwise, for a report from the
    * node's own host, equal connected states (1, 3 or 5) keep the old entry because two hosts
    * claim the node, and a connected new state replaces any other, so old 2 and new 1 swaps. A
    * report from another host never replaces a NodeInfo entry, and a non-NodeInfo entry is
    * replaced only by its own host's report. Replacements move to the end.
    */
   private void updateConnectedList(NodeInfo nodeInfo, boolean isConnectedToHost)
   {
      logger.debug("HS: updateConnectedList " + nodeInfo.getNodeName() + " " + isConnectedToHost);
      synchronized(connectedList)
      {
         while(updatingConnectionList)
         {
            try
            {
               logger.debug("HS: Waiting to update connected list in updateConnectedList.");
               connectedList.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         updatingConnectionList = true;
         int index = connectedList.indexOf(nodeInfo);
         if(index == -1)
         {
            connectedList.add(nodeInfo);
         }
         else
         {
            boolean okToReplace = isConnectedToHost;

            TreeNodeInfo o = connectedList.get(index);
            if(o instanceof NodeInfo)
            {
               NodeInfo niOld = (NodeInfo) o;
               if(niOld.getSystemIID() == nodeInfo.getSystemIID())
               {
                  okToReplace = true;
               }
               else
               {
                  int oldState = niOld.getState();
                  int newState = nodeInfo.getState();
                  if(isConnectedToHost)
                  {
                     if((oldState == newState) && ((oldState == 1) || (oldState == 3) || (oldState == 5)))
                     {
                        logger.debug("Two hosts are reporting this as their node.  One of the Hosts needs to be restarted.");
                        okToReplace = false;
                     }
                     else if((newState == 1) || (newState == 3) || (newState == 5))
                     {
                        okToReplace = true;
                     }
                     else
                     {
                        okToReplace = false;
                     }
                  }
                  else
                  {
                     if(oldState == newState)
                     {
                        okToReplace = false;
                     }

                  }
               }
            }
            if(okToReplace)
            {
               connectedList.remove(index);
               connectedList.add(nodeInfo);
            }
         }
         connectedList.notifyAll();
         updatingConnectionList = false;
      }
   }

   /**
    * Returns the release and modification of the product named NETNODE, or an empty string when
    * the list is null or lacks it; updateTreeNodes treats a value starting with R09 as a downlevel
    * node.
    */
   private String getNodeProductRelMod(ProductProxy[] productProxys)
   {
      if(productProxys != null)
      {
         for(int i = 0; i < productProxys.length; i++)
         {
            if(productProxys[i].getName().equals("NETNODE"))
            {
               return productProxys[i].getRelmod();
            }
         }
      }
      return "";
   }

   /**
    * Host and whole-network graphs, keyed -1 and up, share the master rootMap; each custom map
    * gets its own filtered root map.
    */
   private void initTreeGraphs()
   {
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         if(treeGraph.getKey() >= ENTIRE_NETWORK_KEY)
         {
            initTreeGraph(treeGraph, rootMap);
         }
         else
         {
            initCustomTreeGraph(treeGraph, rootMap);
         }
      }
   }

   public void updateTreeGraphAttributes()
   {
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         treeGraph.changeAttributes();
      }
   }

   //remove any orphaned nodes off the map
   private void removeAllOrphanedNodes(HSTreeGraph treeGraph)
   {
      // Orphaned edges go first, so node cells left without any edge are then removed; host cells
      // are never removed here.
      logger.debug("HS: removeAllOrphanedNodes");
      treeGraph.removeOrphanedEdges();
      HSTreeGraphElement[] graphElements = treeGraph.getObjects();

      for(int i = 0; i < graphElements.length; i++)
      {
         if(graphElements[i] instanceof HSTreeGraphCell)
         {
            HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];

            Object obj = graphCell.getUserObject();

            if((obj instanceof NodeInfo) && (!graphCell.hasEdges()))
            {
               if(logger.isTraceEnabled())
               {
                  logger.trace("Removing orphaned node " + ((NodeInfo) obj).getNodeName());
               }
               treeGraph.remove((NodeInfo) obj);
            }
         }
      }
   }

   /**
    * Brings each cell up to date from connectedList. A cell whose object is listed and whose own
    * ProductIID id is not negative takes the listed instance and an icon for its state; a null
    * ProductIID counts as -1. A node whose Node reports a release starting with R09 is forced to
    * state 5 and the downlevel icon; states 1 and 3 get online, 2 offline and 0 unknown, and hosts
    * are online when connected. Unlisted hosts, and unlisted nodes backed by a Node, get the
    * unknown icon.
    */
   private void updateTreeNodes(HSTreeGraph treeGraph)
   {
      logger.debug("HS: updateTreeNodes " + treeGraph.getName());
      HSTreeGraphElement[] graphElements = treeGraph.getObjects();
      for(int i = 0; i < graphElements.length; i++)
      {
         HSTreeGraphElement hge = graphElements[i];
         if(hge instanceof HSTreeGraphCell)
         {
            HSTreeGraphCell graphCell = (HSTreeGraphCell) hge;
            HSTreeGraphCellObject gco = graphCell.getUserObject();

            if(gco != null)
            {
               int gcoPid = -1;
               if(gco.getProductIID() != null)
               {
                  gcoPid = gco.getProductIID().getID();
               }

               synchronized(connectedList)
               {
                  while(updatingConnectionList)
                  {
                     try
                     {
                        logger.debug("HS: Waiting to update connected list in updateTreeNodes.");
                        connectedList.wait(DFT_WAIT);
                     }
                     catch(InterruptedException ex)
                     {
                        //don't care
                     }
                  }
                  // The finally block releases the busy flag and wakes waiters even if a cell
                  // update throws.
                  try
                  {
                     updatingConnectionList = true;

                     int index = connectedList.indexOf(gco);
                     if(index >= 0)
                     {
                        if(gcoPid >= 0)
                        {
                           Object o = connectedList.get(index);

                           graphCell.setUserObject(o);

                           //Check the level of the model and assign a specific icon for dl9 nodes
                           if(o instanceof NodeInfo)
                           {
                              NodeInfo nodeInfo = (NodeInfo) o;

                              Object prxy = nodeInfo.getProxy();

                              if(prxy instanceof Node)
                              {
                                 String relMod = ((Node) prxy).getLastKnownRelMod();
                                 if((relMod != null) && relMod.startsWith("R09"))
                                 {
                                    nodeInfo.setState(5);
                                 }
                              }

                              if(nodeInfo.getState() == 1)
                              {
                                 graphCell.setIcon(ONLINE_SEVERITY);
                              }
                              else if(nodeInfo.getState() == 3)
                              {
                                 graphCell.setIcon(ONLINE_SEVERITY);
                              }
                              else if(nodeInfo.getState() == 5)
                              {
                                 graphCell.setIcon(DOWNLEVEL_NODE);
                              }
                              else if(nodeInfo.getState() == 2)
                              {
                                 graphCell.setIcon(OFFLINE_SEVERITY);
                              }
                              else if(nodeInfo.getState() == 0)
                              {
                                 graphCell.setIcon(UNKNOWN_SEVERITY);
                              }
                           }
                           else if(o instanceof HostInfo)
                           {
                              HostInfo hi = (HostInfo) o;
                              if(hi.isConnected())
                              {
                                 graphCell.setIcon(ONLINE_SEVERITY);
                              }
                              else
                              {
                                 graphCell.setIcon(UNKNOWN_SEVERITY);
                              }
                           }
                        }
                     }
                     else
                     {
                        if(graphCell.getUserObject() instanceof NodeInfo)
                        {
                           NodeInfo nodeInfo = (NodeInfo) graphCell.getUserObject();
                           Object prxy = nodeInfo.getProxy();
                           if(prxy instanceof Node)
                           {
                              graphCell.setIcon(UNKNOWN_SEVERITY);
                           }
                        }
                        else if(graphCell.getUserObject() instanceof HostInfo)
                        {
                           graphCell.setIcon(UNKNOWN_SEVERITY);
                        }
                     }
                  }
                  finally
                  {
                     connectedList.notifyAll();
                     updatingConnectionList = false;
                  }
               }
            }
         }
      }
   }

   /**
    * Re-evaluates each edge against connectedList. The busy flag is claimed under the monitor but
    * the body runs without it, and finally clears the flag for every edge, including those skipped
    * by continue. An edge with a null end has its user object removed from the graph. A child
    * found at a positive index makes the edge solid, enabled when the child is connected, and
    * notes which host link the node uses; otherwise the edge is disabled and dashed when dashes
    * are shown.
    */
   private void updateEdges(HSTreeGraph treeGraph)
   {
      logger.debug("HS: updateEdges " + treeGraph.getName());
      HSTreeGraphElement[] graphElements = treeGraph.getObjects();

      for(int i = 0; i < graphElements.length; i++)
      {
         HSTreeGraphElement hge = graphElements[i];
         if(hge instanceof HSTreeGraphEdge)
         {
            HSTreeGraphEdge edge = (HSTreeGraphEdge) hge;

            HSTreeGraphCellObject chgco = edge.getChildCellObject();
            HSTreeGraphCellObject pgco = edge.getParentCellObject();
            long childHostOid = 0;
            long childAltHostOid = 0;
            int childUsingHost = -1;

            synchronized(connectedList)
            {
               while(updatingConnectionList)
               {
                  try
                  {
                     logger.debug("HS: Waiting to update connected list in updateEdges.");
                     connectedList.wait(DFT_WAIT);
                  }
                  catch(InterruptedException ex)
                  {
                     //don't care
                  }
               }
               updatingConnectionList = true;
            }

            try
            {
               if((chgco != null) && (pgco != null))
               {
                  // An edge whose host or node is not in this graph is dropped through
                  // removeUnusedEdges and the rest of the loop body skipped.
                  if(!(treeGraph.containsUserObject(pgco)) || !(treeGraph.containsUserObject(chgco)))
                  {
                     treeGraph.removeUnusedEdges(hge);
                     continue;
                  }
               }
               else
               {
                  treeGraph.remove(hge.getUserObject());
               }

               HSTreeGraphCellObject phgco = null;
               phgco = edge.getParentCellObject();

               int parentIndex = connectedList.indexOf(phgco);
               int childIndex = connectedList.indexOf(chgco);

               if(childIndex > 0)
               {
                  HSTreeGraphCellObject cell = null;
                  Object o = connectedList.get(childIndex);

                  if(o instanceof HSTreeGraphCellObject)
                  {
                     cell = (HSTreeGraphCellObject) o;

                     if(cell.getConnected())
                     {
                        edge.setChildCellObject(cell);
                     }

                     edge.setDashedLine(false);
                     edge.setEnabled(Boolean.valueOf(cell.getConnected()));

                     if(cell instanceof NodeInfo)
                     {
                        NodeInfo ni = (NodeInfo) cell;
                        if(ni.isAlternateHost())
                        {
                           childAltHostOid = ni.getAltHostOid();
                           childUsingHost = ALT_HOST;
                        }
                        else
                        {
                           childHostOid = ni.getHostOid();
                           childUsingHost = PRIMARY_HOST;
                        }
                        ni.setOrphaned(false);
                     }
                  }
                  else
                  {
                     edge.setDashedLine(getShowDashedLines());
                     edge.setEnabled(Boolean.FALSE);
                  }
               }
               else
               {
                  edge.setDashedLine(getShowDashedLines());
                  edge.setEnabled(Boolean.FALSE);
               }

               // A listed host parent keeps the edge enabled only when its oid is the one the
               // child uses: a node on primary host oid 7 stays linked to host 7, while its edge
               // to host 8 becomes solid and disabled. An unlisted parent gets the dashed setting,
               // with enabled true when dashes are shown and null otherwise.
               if(parentIndex >= 0)
               {
                  HSTreeGraphCellObject pCell = null;
                  Object o = connectedList.get(parentIndex);
                  if(o instanceof HSTreeGraphCellObject)
                  {
                     pCell = (HSTreeGraphCellObject) o;
                     edge.setParentCellObject(pCell);
                     if(pCell instanceof HostInfo)
                     {
                        HostInfo hi = (HostInfo) pCell;
                        boolean connected = false;
                        if(childUsingHost == ALT_HOST)
                        {
                           connected = hi.getOid() == childAltHostOid;
                        }
                        else if(childUsingHost == PRIMARY_HOST)
                        {
                           connected = hi.getOid() == childHostOid;
                        }
                        if(edge.getEnabled() && !connected)
                        {
                           edge.setEnabled(connected);
                           edge.setDashedLine(false);
                        }
                     }
                     if(pCell instanceof NodeInfo)
                     {
                        ((NodeInfo) pCell).setOrphaned(false);
                     }
                  }
                  else
                  {
                     edge.setDashedLine(getShowDashedLines());
                     if(getShowDashedLines())
                     {
                        edge.setEnabled(getShowDashedLines());
                     }
                     else
                     {
                        edge.setEnabled(null);
                     }
                  }
               }
               else
               {
                  edge.setDashedLine(getShowDashedLines());
                  if(getShowDashedLines())
                  {
                     edge.setEnabled(getShowDashedLines());
                  }
                  else
                  {
                     edge.setEnabled(null);
                  }
               }
            }
            finally
            {
               synchronized(connectedList)
               {
                  connectedList.notifyAll();
               }
               updatingConnectionList = false;
            }
         }
      }
   }

   /**
    * Redraws every graph in a fixed order: cells first so edges see the live objects, then edges,
    * attributes, removal of nodes left without edges, cleared selection and edges behind cells.
    * The busy flag stays set from the first synchronized block until after the second. While the
    * list monitor is held the helpers take connectedList's monitor, so these locks are taken in
    * that order.
    */
   private void updateTreeGraphs()
   {
      logger.debug("HS: updateTreeGraphs");
      synchronized(treeGraphList)
      {
         while(updatingTreeGraphList)
         {
            try
            {
               logger.debug("HS: Waiting to update tree graph list in updateTreeGraphs.");
               treeGraphList.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         updatingTreeGraphList = true;

         Iterator iter = treeGraphList.iterator();
         while(iter.hasNext())
         {
            HSTreeGraph treeGraph = (HSTreeGraph) iter.next();

            updateTreeNodes(treeGraph);
            updateEdges(treeGraph);
            treeGraph.changeAttributes();
            removeAllOrphanedNodes(treeGraph);
            treeGraph.clearSelection();
            treeGraph.moveEdgesToBack();
         }
      }
      synchronized(treeGraphList)
      {
         treeGraphList.notifyAll();
      }
      updatingTreeGraphList = false;

   }

   /**
    * Null when no graph is selected, nothing is selected, or the selection is an edge.
    */
   public HSTreeGraphCellObject getSelectedGraphCellInfo()
   {
      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         DefaultGraphCell graphCell = selectedGraph.getSelectedGraphCell();
         if((graphCell != null) && !(graphCell instanceof DefaultEdge))
         {
            return (HSTreeGraphCellObject) graphCell.getUserObject();
         }
         return null;
      }
      return null;
   }

   /**
    * Deletes every key loaded from disk, then saves each graph now open, so maps deleted in this
    * session do not survive. Only ResourceUnavailableException is turned into a dialog.
    */
   private void saveMapXML()
   {
      try
      {
         logger.info("HS: Save Map XML");
         int i;
         if(oldArray != null)
         {
            for(i = 0; i < oldArray.length; i++)
            {
               mapInfoManagerXML.delete(oldArray[i]);
            }
         }

         if((treeGraphList != null) && (treeGraphList.size() > 0))
         {
            for(i = 0; i < treeGraphList.size(); i++)
            {
               HSTreeGraph treeGraph = treeGraphList.get(i);
               mapInfoManagerXML.save(treeGraph);
            }
         }
      }
      catch(ResourceUnavailableException ex)
      {
         ThrowableDialog.showThrowable(this, rbh.getMsg("error_save_map"), ex);
      }
   }

   private boolean disconnect(HostInfo hostInfo)
   {
      boolean disconnected = false;
      synchronized(rootMap)
      {
         while(updatingRootMap)
         {
            try
            {
               rootMap.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         updatingRootMap = true;

         if(disconnected)
         {
            rootMap.remove(hostInfo);
            hostInfo.setProxy(null);
            SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     repaint();
                  }
               });

         }
         rootMap.notifyAll();
         updatingRootMap = false;
      }
      return disconnected;
   }

   private void setTabIcon(int index, int graphSeverityLevel)
   {
      tabbedPane.setIconAt(index, getIcon(graphSeverityLevel));
   }

   /**
    * Severities 1 to 3 map to the information, warning and attention images; any other value
    * yields null, which removes the icon.
    */
   private ImageIcon getIcon(int graphSeverityLevel)
   {
      switch(graphSeverityLevel)
      {
         case 1:
            return HSImages.getImage("com/elratia/network/gui/images/information-2.png");
         case 2:
            return HSImages.getImage("com/elratia/network/gui/images/warning-1.png");
         case 3:
            return HSImages.getImage("com/elratia/network/gui/images/attention.png");
         default:
            return null;
      }
   }

   public void clearStatusBar()
   {
      statusBar.setText(" ");
      statusBar.setIcon(null);
   }

   /**
    * Null or empty text clears the bar to a single space with no icon.
    */
   public void setStatusBarText(String string)
   {
      if(string == null || string.length() < 1)
      {
         clearStatusBar();
      }
      else
      {
         statusBar.setText(string);
         logger.debug("HS: Status Bar text: " + string);
      }
   }

   /**
    * Reacts to connection events for non-temporary connections. A disconnect is marked serviced
    * even when ignored, stops the status timer, shows the frame and message, and refreshes that
    * host. A connect shows the message, refreshes the host and later fits its tab. Any other event
    * goes to the base class.
    */
   public void serviceEvent(GenericEvent ev)
   {
      if(ev instanceof ConnectionDisconnectEvent)
      {
         ConnectionDisconnectEvent cde = (ConnectionDisconnectEvent) ev;
         ConnectionInfo desc = null;

         if(cde.getConnectionInfo() != null)
         {
            desc = cde.getConnectionInfo();
         }
         ev.setServiced(true);
         if(desc == null || desc.isTemporary())
         {
            return;
         }

         //stop any refreshes if we are connect/dis-connecting
         stopStatusRefreshTimer();
         String hostAlias = "";
         hostAlias = desc.getSystemAlias();
         String message = rbh.getText("the_host") + hostAlias + rbh.getText("is_no_longer_available");
         setVisible(true);
         setStatusBarText(message);

         refreshAll(desc);

      }
      else if(ev instanceof ConnectionConnectEvent)
      {
         ConnectionConnectEvent cde = (ConnectionConnectEvent) ev;
         ConnectionInfo desc = null;
         if(cde.getConnectionInfo() != null)
         {
            desc = cde.getConnectionInfo();
         }
         String hostAlias = "";
         if(desc == null || desc.isTemporary())
         {
            return;
         }
         hostAlias = desc.getSystemAlias();
         String message = rbh.getText("the_host") + hostAlias + rbh.getText("is_now_available");
         if(!this.isVisible())
         {
            this.setVisible(true);
         }
         setStatusBarText(message);
         refreshAll(desc);
         if(desc != null)
         {
            final ConnectionInfo fDesc = desc;
            SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     zoomToFit(fDesc);
                  }
               });
         }
      }
      else
      {
         super.serviceEvent(ev);
      }
   }

   /**
    * Runs a refresh only when none is active: refreshIndex goes from 0 to 1 here, while a call
    * arriving during loadConnectionInfo only raises it and is logged as deferred. Afterwards one
    * follow-up full host refresh is queued if any call was deferred: two extra calls leave the
    * count at 3, then 2 after the decrement, so one refreshAll() is scheduled and the count reset
    * to 0.
    */
   private void refreshAll(final ConnectionInfo ci)
   {
      refreshIndex++;
      if(refreshIndex == 1)
      {
         // The timer stays stopped through the load; the host refresh started inside it restarts
         // status updates when it finishes without a pending request.
         this.stopStatusRefreshTimer();
         this.clearStatusBar();
         if(ci != null)
         {
            this.setStatusBarText(rbh.getText("refreshing_host") + ci.getSystemAlias());
         }
         else
         {
            this.setStatusBarText(rbh.getText("refreshing"));
         }

         loadConnectionInfo(ci);
         refreshIndex--;
         if(refreshIndex > 0)
         {
            SwingUtilities.invokeLater(new Runnable()
               {
                  public void run()
                  {
                     logger.debug("Running subsequent refresh...");
                     refreshIndex = 0;
                     refreshAll();
                  }
               });
         }
      }
      else
      {
         logger.debug("Refresh deferred, currently refreshing.");
      }
   }

   /**
    * Reruns only the host refresh for all hosts, without rereading the connection file.
    */
   private void refreshAll()
   {
      hostRefreshWorker.refresh(null);
   }

   // node refresh
   private int updateNodeInfo(HSTreeGraph treeGraph, String peerKey, PeerID hostPeerID, boolean connected)
   {
      // Finds the first NodeInfo cell in this graph whose key equals peerKey and returns 1, or -1
      // when none matches. On connect the Node is reloaded from the host's NodeDM and marked
      // connected, and the cell turns online with state 1 while the node enters connectedList. On
      // disconnect the cell gets state 2, the offline icon and a Node marked disconnected.
      HSTreeGraphElement graphElements[] = treeGraph.getObjects();
      if(graphElements != null)
      {
         for(int i = 0; i < graphElements.length; i++)
         {
            if(graphElements[i] instanceof HSTreeGraphCell)
            {
               HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];
               if(graphCell.getUserObject() != null)
               {
                  TreeNodeInfo graphCellObject = (TreeNodeInfo) graphCell.getUserObject();
                  if(graphCellObject instanceof NodeInfo)
                  {
                     NodeInfo ni = (NodeInfo) graphCellObject;
                     if(ni.getKey().equals(peerKey))
                     {
                        if(connected)
                        {
                           Node node = (Node) ni.getProxy();

                           ConnectedPeerID hostConnectionPeerID = connection.findHostInfo(hostPeerID);

                           NodeDM nodeDM = null;
                           String alias = hostConnectionPeerID.getConnectionInfo().getSystemAlias();
                           try
                           {
                              SystemIID sid = hostConnectionPeerID.getSystemIID();
                              nodeDM = NetworkMRHelper.getNodeDM(sid);
                              node = nodeDM.get(node.getProductIID());
                              node.setState(Node.STATE_CONNECTED);
                              ni.setSystemIID(sid);
                              ni.setProxy(node);
                           }
                           catch(Exception ex)
                           {
                              logger.debug("Node DM " + alias + " is no longer available.");
                           }

                           // The connecting host decides the link: if its ProductIID id is the
                           // Node's alternate host, the node's alternate oid is set to the host's
                           // connection oid, otherwise its primary oid. If the NodeDM lookup
                           // failed, the Node already held is used.
                           if(node.getAlternateHostPIID() == hostConnectionPeerID.getProductIID().getID())
                           {
                              ni.setAltHostOid(hostConnectionPeerID.getConnectionInfo().getOid());
                           }
                           else
                           {
                              ni.setHostOid(hostConnectionPeerID.getConnectionInfo().getOid());
                           }
                           ni.setState(1);
                           updateConnectionInfo(ni);
                           graphCell.setIcon(ONLINE_SEVERITY);
                           graphCell.setUserObject(ni);
                           return 1;
                        }

                        ni.setState(2);
                        graphCell.setIcon(OFFLINE_SEVERITY);
                        Node node = (Node) ni.getProxy();
                        node.setState(Node.STATE_DISCONNECTED);
                        return 1;
                     }
                  }
               }
            }
         }

      }
      else
      {
         logger.debug("HS: Graph elements is null.");
      }
      return -1;
   }

   /**
    * Puts the node into connectedList, replacing an equal entry and moving it to the end; nodes
    * without a proxy are left out.
    */
   private void updateConnectionInfo(NodeInfo nodeInfo)
   {
      if(nodeInfo == null || nodeInfo.getProxy() == null)
      {
         return;
      }
      synchronized(connectedList)
      {
         while(updatingConnectionList)
         {
            try
            {
               logger.debug("HS: Waiting to update connected list in updateConnectionInfo.");
               connectedList.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         updatingConnectionList = true;

         int index = connectedList.indexOf(nodeInfo);
         if(index == -1)
         {
            connectedList.add(nodeInfo);
         }
         else
         {
            connectedList.remove(index);
            connectedList.add(nodeInfo);
         }
         connectedList.notifyAll();
         updatingConnectionList = false;
      }
   }

   /**
    * Applies one node's connection change to every graph: the timer is stopped, matching cells and
    * their edges are updated, all graphs are redrawn, and the timer restarts with an immediate
    * status refresh.
    */
   private void updateNodeInfo(String peerKey, PeerID hostPeerID, boolean connected)
   {
      if(refreshSummaryWorker != null)
      {
         stopStatusRefreshTimer();
      }
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         if(updateNodeInfo(treeGraph, peerKey, hostPeerID, connected) == 1)
         {
            updateEdgeInfo(treeGraph, peerKey, connected);
         }
      }
      updateTreeGraphs();
      startStatusRefreshTimer(true);
   }


   /**
    * For edges whose child has peerKey, compares the parent host with the host link the node uses;
    * children are cast to NodeInfo. An enabled edge to some other host becomes solid and disabled,
    * and the edge to the node's own host follows the event, enabled when connected and dashed when
    * not. Attributes are refreshed only when an edge matched.
    */
   private void updateEdgeInfo(HSTreeGraph treeGraph, String peerKey, boolean connected)
   {
      boolean changed = false;
      HSTreeGraphElement graphElements[] = treeGraph.getObjects();
      for(int i = 0; i < graphElements.length; i++)
      {
         HSTreeGraphElement objToCheck = graphElements[i];
         if(objToCheck instanceof HSTreeGraphEdge)
         {
            HSTreeGraphEdge graphEdge = (HSTreeGraphEdge) objToCheck;
            if(graphEdge.getChildCellObject() != null)
            {
               NodeInfo ni = (NodeInfo) graphEdge.getChildCellObject();
               long childHostOid = 0;
               long childAltHostOid = 0;
               int childUsingHost = -1;

               if(ni.getKey().equals(peerKey))
               {
                  changed = true;
                  if(ni.isAlternateHost())
                  {
                     childAltHostOid = ni.getAltHostOid();
                     childUsingHost = ALT_HOST;
                  }
                  else
                  {
                     childHostOid = ni.getHostOid();
                     childUsingHost = PRIMARY_HOST;
                  }

                  Object pObj = graphEdge.getParentCellObject();
                  boolean connectedHost = false;
                  if(pObj instanceof HostInfo)
                  {
                     HostInfo hi = (HostInfo) pObj;
                     if(childUsingHost == ALT_HOST)
                     {
                        connectedHost = (hi.getOid() == childAltHostOid);
                     }
                     else if(childUsingHost == PRIMARY_HOST)
                     {
                        connectedHost = (hi.getOid() == childHostOid);
                     }
                     if(graphEdge.getEnabled() && !connectedHost)
                     {
                        graphEdge.setEnabled(false);
                        graphEdge.setDashedLine(false);
                     }
                     else if(connectedHost)
                     {
                        graphEdge.setEnabled(connected);
                        graphEdge.setDashedLine(!connected);
                     }
                  }
               }
            }
         }
      }
      if(changed)
      {
         treeGraph.changeAttributes();
      }
   }

   private ConnectionNodeInfo updateConnectionStatus(PeerID peerID, PeerID hostPeerID, boolean connected)
   {
      // The key is the hardware key, a colon and the instance id, for example HW1:0. A node the
      // connection does not know yet triggers a full refresh and the lookup is repeated; a known
      // node has its cells and edges updated. The result may be null.
      String peerKey = peerID.getHardwareKey() + ":" + peerID.getInstanceIdentifier();
      ConnectionNodeInfo cni = connection.findNodeInfo(peerID);
      if(cni == null)
      {
         String availMsg = rbh.getText("the_node_space") + peerID.getPeerDescriptor().findName() + rbh.getText("is_now_available");
         logger.debug(availMsg);
         refreshAll(null);
         cni = connection.findNodeInfo(peerID);
         return cni;
      }
      logger.debug("HS: Update connection state for " + peerID.getPeerDescriptor().getPeerName() + " (" + peerID.getPeerDescriptor().getComputerName() + ") for host " + hostPeerID.getPeerDescriptor().getComputerName() + " to " + connected);
      updateNodeInfo(peerKey, hostPeerID, connected);
      return cni;
   }


   /**
    * Returns the ConnectionInfo of the root map host whose SystemIID equals the given one, or
    * null; the busy flag is released on both return paths.
    */
   public ConnectionInfo getConnectionInfoByNode(SystemIID systemIID)
   {
      synchronized(rootMap)
      {
         while(updatingRootMap)
         {
            try
            {
               logger.debug("HS: Waiting to update root map in getConnectionInfoByNode.");
               rootMap.wait(DFT_WAIT);
            }
            catch(InterruptedException ex)
            {
               //don't care
            }
         }
         updatingRootMap = true;

         Set keys = rootMap.keySet();
         Iterator iter = keys.iterator();
   
         while(iter.hasNext())
         {
            HostInfo item = (HostInfo) iter.next();
            // Host keys with a null SystemIID are skipped.
            if(item.getSystemIID() != null && item.getSystemIID().equals(systemIID))
            {
               rootMap.notifyAll();
               updatingRootMap = false;
               return item.getConnectionInfo();
            }
         }
         rootMap.notifyAll();
         updatingRootMap = false;
         return null;
      }
   }

   /**
    * Both lookups go to the parent frame's connection manager, not the one this frame loaded into
    * connectionInfoManagerXML.
    */
   public ConnectionInfoManagerXML getConnectionInfoManagerXML()
   {
      return parentFrame.getConnectionInfoManagerXML();
   }

   public ConnectionInfo getConnectionInfoFromManagerXML(long oid)
   {
      return parentFrame.getConnectionInfoManagerXML().getByOid(oid);
   }

   /**
    * Returns the connection entry for the selected host cell, looked up by its oid, or null when
    * the selection is not a host.
    */
   public ConnectionInfo getSelectedHostConnectionInfo()
   {
      HSTreeGraphCellObject graphCellObject = getSelectedGraphCellInfo();
      if(graphCellObject instanceof HostInfo)
      {
         HostInfo hi = (HostInfo) graphCellObject;
         return getConnectionInfoFromManagerXML(hi.getOid());
      }
      return null;
   }

   /**
    * Orders connection entries by alias ignoring case; null aliases count as empty, so they come
    * first when ascending.
    */
   private static class ConnectionInfoComparator implements Comparator
   {
      boolean ascending;

      ConnectionInfoComparator(boolean ascending)
      {
         this.ascending = ascending;
      }

      public int compare(Object o1, Object o2)
      {
         ConnectionInfo p1 = (ConnectionInfo) o1;
         ConnectionInfo p2 = (ConnectionInfo) o2;

         return sortByString(p1.getSystemAlias(), p2.getSystemAlias());
      }

      private int sortByString(String s1In, String s2In)
      {
         String s1Local = null;
         String s2Local = null;

         String s1 = s1In;
         String s2 = s2In;

         if(s1 == null)
         {
            s1 = "";
         }

         if(s2 == null)
         {
            s2 = "";
         }

         s1Local = s1.toUpperCase();
         s2Local = s2.toUpperCase();

         if((ascending))
         {
            return s1Local.compareTo(s2Local);
         }
         else
         {
            return s2Local.compareTo(s1Local);
         }
      }

      public boolean equals(Object o)
      {
         return false;
      }
   }

   /**
    * 0 with no timer, which makes setStatusRefreshInterval see any nonzero interval as a change.
    */
   private int getCurrentRefreshInterval()
   {
      if(statusRefreshTimer == null)
      {
         return 0;
      }
      return statusRefreshTimer.getDelay();
   }

   /**
    * Stops and drops the old timer before creating the new one, so two timers never run; each tick
    * calls refreshStatuses, and the timer starts without an immediate refresh.
    */
   private void createAndStartStatusRefreshTimer(int statusRefreshInterval)
   {
      stopStatusRefreshTimer();
      statusRefreshTimer = null;
      statusRefreshTimer = new javax.swing.Timer(statusRefreshInterval, new ActionListener()
         {
            public void actionPerformed(ActionEvent ae)
            {
               logger.info("HS: createAndStartStatusRefreshTimer");
               refreshStatuses();
            }
         });
      startStatusRefreshTimer(false);
   }

   /**
    * Also interrupts the summary worker, whose loops stop at their next check of the interrupted
    * flag.
    */
   private void stopStatusRefreshTimer()
   {
      if(statusRefreshTimer != null)
      {
         if(logger.isTraceEnabled())
         {
            logger.trace("Stopping the status runner.");
         }
         killRefresher();
         statusRefreshTimer.stop();
      }
      else
      {
         if(logger.isTraceEnabled())
         {
            logger.trace("Status runner was not running...");
         }
      }
   }

   /**
    * Coalescing merges ticks that back up into one. A running timer is restarted so the full delay
    * starts again, and refreshNow adds an immediate status refresh. Nothing happens while no timer
    * exists.
    */
   private void startStatusRefreshTimer(boolean refreshNow)
   {
      if(statusRefreshTimer != null)
      {
         statusRefreshTimer.setCoalesce(true);
         if(!statusRefreshTimer.isRunning())
         {
            statusRefreshTimer.start();
         }
         else
         {
            statusRefreshTimer.restart();
         }
         if(refreshNow)
         {
            logger.debug("HS: Start status refresh timer.");
            refreshStatuses();
         }
      }
   }

   private void killRefresher()
   {
      refreshSummaryWorker.interrupt();
   }

   public void refreshStatuses()
   {
      refreshSummaryWorker.refresh();
   }

   /**
    * Recomputes cell and tab icons from states and severity counts. A node's Node state takes
    * precedence over its NodeInfo state; 1, 3 and 5 count as connected, 0 gets the offline icon
    * and other states unknown. Connected cells then show their maximum severity: 0 keeps the plain
    * online or downlevel icon, otherwise the severity itself, or DOWNLEVEL_NODE plus it for a
    * downlevel node, so severity 3 there gives 8. Each tab whose title equals the graph name gets
    * the graph's highest severity.
    */
   private void updateNotifications(boolean showStatusBarNotification)
   {
      int maxGraphSeverityLevel = 0;

      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         int graphSeverityLevel = 0;

         int nodeState = -1;

         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         HSTreeGraphElement[] graphElements = treeGraph.getObjects();
         for(int i = 0; i < graphElements.length; i++)
         {
            if(graphElements[i] instanceof HSTreeGraphCell)
            {
               HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];
               if(graphCell.getUserObject() != null)
               {
                  TreeNodeInfo graphCellObject = (TreeNodeInfo) graphCell.getUserObject();

                  boolean isTreeNodeConnected = false;

                  if(graphCellObject instanceof HostInfo)
                  {
                     isTreeNodeConnected = graphCellObject.getConnected();
                  }

                  if(graphCellObject instanceof NodeInfo)
                  {
                     NodeInfo nodeInfo = (NodeInfo) graphCellObject;
                     Object o = nodeInfo.getProxy();
                     nodeState = nodeInfo.getState();
                     if(o instanceof Node)
                     {
                        if(((Node) o).getState() != nodeState)
                        {
                           nodeState = ((Node) o).getState();
                        }
                     }

                     if((nodeState == 1) || (nodeState == 3))
                     {
                        isTreeNodeConnected = true;
                        graphCell.setIcon(ONLINE_SEVERITY);
                     }
                     else if(nodeState == 0)
                     {
                        graphCell.setIcon(OFFLINE_SEVERITY);
                     }
                     else if(nodeState == 5)
                     {
                        isTreeNodeConnected = true;
                        graphCell.setIcon(DOWNLEVEL_NODE);
                     }
                     else
                     {
                        graphCell.setIcon(UNKNOWN_SEVERITY);
                     }
                  }

                  //checks for a connected host or a connected node
                  if(isTreeNodeConnected)
                  {
                     int maxSeverity = graphCellObject.getMaxSeverity();
                     if(maxSeverity == 0)
                     {
                        if(graphCellObject instanceof NodeInfo)
                        {
                           NodeInfo nodeInfo = (NodeInfo) graphCellObject;
                           if(nodeInfo.getState() == 5)
                           {
                              graphCell.setIcon(DOWNLEVEL_NODE);
                           }
                           else
                           {
                              graphCell.setIcon(ONLINE_SEVERITY);
                           }
                        }
                        else
                        {
                           graphCell.setIcon(ONLINE_SEVERITY);
                        }
                     }
                     else
                     {
                        if(graphCellObject instanceof NodeInfo)
                        {
                           NodeInfo nodeInfo = (NodeInfo) graphCellObject;
                           if(nodeInfo.getState() == 5)
                           {
                              graphCell.setIcon(DOWNLEVEL_NODE + maxSeverity);
                           }
                           else
                           {
                              graphCell.setIcon(maxSeverity);
                           }
                        }
                        else
                        {
                           graphCell.setIcon(maxSeverity);
                        }
                     }
                     if(maxSeverity > graphSeverityLevel)
                     {
                        graphSeverityLevel = maxSeverity;
                     }
                  }
               }
            }
         }

         treeGraph.changeAttributes();
                  
         for(int i = 0; i < tabbedPane.getTabCount(); i++)
         {
            if(tabbedPane.getTitleAt(i).equals(treeGraph.getName()))
            {
               setTabIcon(i, graphSeverityLevel);
            }
         }
         if(graphSeverityLevel > maxGraphSeverityLevel)
         {
            maxGraphSeverityLevel = graphSeverityLevel;
         }
      }
      // Edges are re-evaluated after the icons; the status bar shows the overall highest severity
      // only when asked.
      updateTreeGraphEdges();

      if(showStatusBarNotification)
      {
         statusBar.setIcon(getIcon(maxGraphSeverityLevel));
         switch(maxGraphSeverityLevel)
         {
            case 1:
               this.setStatusBarText(rbh.getMsg("there_are_info_statuses"));
               break;
            case 2:
               this.setStatusBarText(rbh.getMsg("there_are_warn_statuses"));
               break;
            case 3:
               this.setStatusBarText(rbh.getMsg("there_are_attn_statuses"));
               break;
            default:
               this.setStatusBarText(rbh.getMsg("there_are_no_statuses"));
         }
      }
   }

   /**
    * Re-evaluates every edge of every graph against connectedList, swapping in the listed child
    * and parent objects. A listed child makes the edge solid and enabled as the child is
    * connected; an unlisted one gets the dashed setting. When a listed host parent meets an
    * enabled edge, a node whose primary and alternate oids both differ from the host's is drawn
    * dashed and enabled, or with enabled null when dashes are off; otherwise the edge stays
    * enabled only for a positive host oid.
    */
   private void updateTreeGraphEdges()
   {
      logger.debug("HS: updateTreeGraphEdges");
      NodeInfo nodeInfo = null;
      HostInfo hostInfo = null;
      Vector<HSTreeGraphEdge> edgeList = new Vector<HSTreeGraphEdge>();

      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         HSTreeGraphElement[] graphElements = treeGraph.getObjects();
         for(int i = 0; i < graphElements.length; i++)
         {
            if(graphElements[i] instanceof HSTreeGraphEdge)
            {
               nodeInfo = null;
               hostInfo = null;

               HSTreeGraphEdge graphEdge = null;

               graphEdge = (HSTreeGraphEdge) graphElements[i];

               synchronized(edgeList)
               {
                  edgeList.add(graphEdge);
               }
               synchronized(connectedList)
               {
                  while(updatingConnectionList)
                  {
                     try
                     {
                        logger.debug("HS: Waiting to update connected list in updateTreeGraphEdges.");
                        connectedList.wait(DFT_WAIT);
                     }
                     catch(InterruptedException ex)
                     {
                        //don't care
                     }
                  }
                  updatingConnectionList = true;

                  long hostOID = 0;
                  long altHostOID = 0;
                  int childIndex = connectedList.indexOf(graphEdge.getChildCellObject());
                  if(childIndex >= 0)
                  {
                     graphEdge.setChildCellObject((HSTreeGraphCellObject) connectedList.get(childIndex));
                     HSTreeGraphCellObject cell = graphEdge.getChildCellObject();

                     graphEdge.setDashedLine(false);

                     if(cell.getConnected())
                     {
                        graphEdge.setEnabled(true);
                     }
                     else
                     {
                        graphEdge.setEnabled(false);
                     }

                     if(cell instanceof NodeInfo)
                     {
                        nodeInfo = (NodeInfo) cell;
                        ((NodeInfo) cell).setOrphaned(false);
                        hostOID = nodeInfo.getHostOid();
                        altHostOID = nodeInfo.getAltHostOid();
                     }
                  }
                  else
                  {
                     graphEdge.setDashedLine(getShowDashedLines());
                     if(getShowDashedLines())
                     {
                        graphEdge.setEnabled(getShowDashedLines());
                     }
                     else
                     {
                        graphEdge.setEnabled(null);
                     }
                  }

                  int parentIndex = connectedList.indexOf(graphEdge.getParentCellObject());
                  if(parentIndex >= 0)
                  {
                     graphEdge.setParentCellObject((HSTreeGraphCellObject) connectedList.get(parentIndex));
                     HSTreeGraphCellObject cell = graphEdge.getParentCellObject();
                     if(cell instanceof HostInfo)
                     {
                        hostInfo = (HostInfo) cell;
                        long myOID = hostInfo.getOid();
                        // A node with primary oid 7 and alternate 9 counts as linked to host 9 and
                        // to host 7; a host oid of 0 or less never counts.
                        boolean isMyHost = myOID > 0 ? (myOID == hostOID) || (myOID == altHostOID) : false;
                        if(graphEdge.getEnabled())
                        {
                           graphEdge.setDashedLine(false);

                           if((hostOID != myOID) && (altHostOID != myOID))
                           {
                              if(treeGraph.getKey() > MapCenterMainFrame.ENTIRE_NETWORK_KEY)
                              {
                                 if(getShowDashedLines())
                                 {
                                    graphEdge.setEnabled(getShowDashedLines());
                                    graphEdge.setDashedLine(true);
                                 }
                                 else
                                 {
                                    graphEdge.setEnabled(null);
                                 }
                              }
                              else
                              {
                                 if(getShowDashedLines())
                                 {
                                    graphEdge.setEnabled(getShowDashedLines());
                                    graphEdge.setDashedLine(true);
                                 }
                                 else
                                 {
                                    graphEdge.setEnabled(null);
                                 }
                              }
                           }
                           else
                           {
                              //only connect nodes between connected hosts
                              graphEdge.setEnabled(isMyHost);
                           }
                        }
                     }
                  }
                  else
                  {
                     graphEdge.setDashedLine(getShowDashedLines());
                     if(getShowDashedLines())
                     {
                        graphEdge.setEnabled(getShowDashedLines());
                     }
                     else
                     {
                        graphEdge.setEnabled(null);
                     }
                  }
                  updatingConnectionList = false;
                  connectedList.notifyAll();
               }

               // An edge whose child is null after the swap is removed from the graph.
               if(graphEdge.getChildCellObject() == null)
               {
                  treeGraph.remove(graphElements[i].getUserObject());
               }
            }
         }
         treeGraph.changeAttributes();
         treeGraph.moveEdgesToBack();
      }
   }

   /**
    * Creates the single frame on the first call and then, on every call, restores and shows it on
    * the event queue. The iconified bit is cleared with XOR and other bits kept: ICONIFIED plus
    * MAXIMIZED_BOTH, 1 + 6 = 7, becomes 6, so a maximised window comes back maximised.
    */
   public static void launchMapCenter(String xmlFilePath, NetworkServerConnection serverInfo)
   {
      logger.debug("HS: launchMapCenter");
      if(theInstance == null)
      {
         LookAndFeelAdjustments.makeLookAndFeelAdjustments();
         ToolTipManager.sharedInstance().setDismissDelay(10000);
         MapCenterMainFrame mmf = new MapCenterMainFrame(xmlFilePath, serverInfo);
         HSJFrame.registerWithRootFrame(mmf);
         theInstance = mmf;
      }

      if(theInstance != null)
      {
         SwingUtilities.invokeLater(new Runnable()
            {
               public void run()
               {
                  if(MapCenterMainFrame.theInstance != null)
                  {
                     int state = MapCenterMainFrame.theInstance.getExtendedState();
                     if((state & Frame.ICONIFIED) > 0)
                     {
                        state ^= Frame.ICONIFIED;
                     }
                     MapCenterMainFrame.theInstance.setExtendedState(state);
                     MapCenterMainFrame.theInstance.setVisible(true);
                  }
               }
            });
      }
   }

   /**
    * Uses the registered config manager for the product, or creates the user home folder and
    * network.cfg and registers a new one. If the folder cannot be created an error is shown and
    * the frame closed, and creating the manager is still tried with a null file; that failure is
    * only logged.
    */
   protected void getConfigManager()
   {
      configMgr = CommonMRHelper.getApplicationConfigManager(CONFIG_PRODUCT_NAME);

      if(configMgr == null)
      {
         File propsFile = null;
         try
         {
            GuiUserHome.createUserHomeDirectoryForProduct(MapCenterMainFrame.INTERNAL_PRODUCT_NAME);
            propsFile = GuiUserHome.getUserFile(MapCenterMainFrame.INTERNAL_PRODUCT_NAME, CONFIG_FILE_NAME + ".cfg");
         }
         catch(Exception ex)
         {
            ThrowableDialog.showThrowable(null, rbh.getStdMsg("map_center_error"), rbh.getMsg("cannot_create_app_home_dir"), ex);
            cancelButtonAction();
         }

         try
         {
            configMgr = new ApplicationConfigManagerProps(CONFIG_PRODUCT_NAME, propsFile);
            ManagerRegistry.registerManager(configMgr);
         }
         catch(Exception ex)
         {
            logger.debug("Unable to start or register app config manager.", ex);
         }
      }
   }

   /**
    * Saves window placement, the connection file path and the selected graph's key. With no
    * connection manager loaded the path is stored as an empty string, and the field is reset to it
    * as well.
    */
   private void saveProperties()
   {
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager(CONFIG_PRODUCT_NAME);
      saveExplorerSettings(configManager);
      if(connectionInfoManagerXML == null)
      {
         xmlFilePath = "";
      }
      configManager.setProperty(EXPLORER_KEY + ".GRAPHNAME", xmlFilePath);

      HSTreeGraph selectedGraph = getSelectedHSTreeGraph();
      if(selectedGraph != null)
      {
         configManager.setProperty(EXPLORER_KEY + CURRENT_TAB, Long.toString(selectedGraph.getKey()));
      }
   }

   /**
    * Restores window placement and the settings the first load needs. A missing or non-numeric tab
    * key, and a stored 0, all select the whole-network key -1. The dashed-line flag defaults to
    * true when absent and is otherwise true only for the text true, ignoring case. The interval
    * text is kept for initializeStatusRefreshInterval.
    */
   private void restoreSavedProperties()
   {
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager(CONFIG_PRODUCT_NAME);
      loadExplorerSettings(configManager);

      String selIndex = configManager.getProperty(EXPLORER_KEY + CURRENT_TAB);
      try
      {
         lastSelectedIndex = Long.parseLong(selIndex);
         if(lastSelectedIndex == 0)
         {
            lastSelectedIndex = ENTIRE_NETWORK_KEY;
         }
      }
      catch(NumberFormatException ex)
      {
         lastSelectedIndex = ENTIRE_NETWORK_KEY;
      }

      intervalStr = configManager.getProperty(EXPLORER_KEY + STATUS_REFRESH_INTERVAL);

      showDashedLinesStr = configManager.getProperty(EXPLORER_KEY + MapCenterMainFrame.SHOW_DASHED_LINES_KEY);
      if(showDashedLinesStr == null)
      {
         showDashedLines = MapCenterMainFrame.DEFAULT_SHOW_DASHED_LINES;
      }
      else
      {
         showDashedLines = "true".equalsIgnoreCase(showDashedLinesStr);
      }
      setShowDashedLines(showDashedLines);

   }

   /**
    * Applies the stored interval when it lies within 5000 to 3600000 ms, else the 60000 default:
    * 2000 and abc both give 60000, while 120000 is used. Missing text also gives the default.
    */
   private void initializeStatusRefreshInterval()
   {
      if(intervalStr != null)
      {
         try
         {
            int interval = Integer.parseInt(intervalStr);
            if((interval < MapCenterMainFrame.MIN_STATUS_REFRESH_INTERVAL) || (interval > MapCenterMainFrame.MAX_STATUS_REFRESH_INTERVAL))
            {
               setStatusRefreshInterval(MapCenterMainFrame.DEFAULT_STATUS_REFRESH_INTERVAL);
            }
            else
            {
               setStatusRefreshInterval(interval);
            }
         }
         catch(NumberFormatException ex)
         {
            setStatusRefreshInterval(MapCenterMainFrame.DEFAULT_STATUS_REFRESH_INTERVAL);
         }
      }
      else
      {
         setStatusRefreshInterval(MapCenterMainFrame.DEFAULT_STATUS_REFRESH_INTERVAL);
      }
      intervalStr = null;
   }

   /**
    * Rereads the connection file on every refresh; if it cannot be read a message is shown and
    * nothing else happens. Otherwise allHosts is rebuilt, and on the first pass the saved maps,
    * settings and selected tab are loaded, while later passes re-sync the existing graphs. The
    * host refresh is then started while the graph list is locked, followed by removal of hosts
    * that custom maps still show.
    */
   private void loadConnectionInfo(ConnectionInfo ci)
   {
      logger.debug("HS: loadConnectionInfo");
      connectionInfoManagerXML = getConnectionInfoFile();
      setTitle(MessageUtil.formatMsg(rbh.getMsg("title"), ""));

      if(this.connectionInfoManagerXML == null)
      {
         JOptionPane.showMessageDialog(this, rbh.getMsg("error_open_config", this.xmlFilePath));
      }
      else
      {
         buildHostMap();

         if(!loadedFromDisk)
         {
            logger.debug("HS: loadConnectionInfo !loadedFromDisk");
            loadSavedMapInfo();
            restoreSavedProperties();
            resetSelectedGraph();
         }
         else
         {
            logger.debug("HS: loadConnectionInfo loadedFromDisk");
            updateCurrentMapInfo(ci);
         }

         synchronized(treeGraphList)
         {
            logger.debug("HS: loadConnectionInfo starting updateConnectedHostStatus");
            updateConnectedHostStatus(ci);

            removeOldHostsFromCustomGraphs();
         }
      }
   }

   //get rid of any hosts in custom maps that no longer exist
   private void removeOldHostsFromCustomGraphs()
   {
      // Only custom maps, keyed below -1, are pruned here, removing host cells with no equal entry
      // in allHosts; host and whole-network maps are handled by removeMissingHosts.
      Iterator iter = treeGraphList.iterator();
      while(iter.hasNext())
      {
         HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
         if(treeGraph.getKey() < ENTIRE_NETWORK_KEY)
         {
            HSTreeGraphElement[] graphElements = treeGraph.getObjects();
            for(int i = 0; i < graphElements.length; i++)
            {
               if(graphElements[i] instanceof HSTreeGraphCell)
               {
                  HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];
                  if((graphCell != null) && (graphCell.getUserObject() instanceof HostInfo))
                  {
                     HSTreeGraphCellObject hostInfo = graphCell.getUserObject();

                     //this host in the custom map's host list...see if it exists in all hosts from the manager file
                     boolean found = false;
                     for(int index = 0; index < allHosts.length; index++)
                     {
                        if(allHosts[index].equals(hostInfo))
                        {
                           found = true;
                        }
                     }
                     if(!found)
                     {
                        treeGraph.remove(hostInfo);
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Turns remote peer events into status messages and map updates. Going by the message keys each
    * branch uses, descriptor type 1 is a host, 2 a node and 4 an agent, while type 3 is ignored.
    * Node events update cells and edges through updateConnectionStatus and name the host from
    * otherPeerID. Icons are then recomputed with the status timer paused.
    */
   public class MyRemotePeerListener extends PeerEventListener
   {
      protected void peerConnected(PeerID peerID, PeerID otherPeerID)
      {
         logger.debug("HS: peerConnected MyRemotePeerListener");
         PeerDescriptor desc = peerID.getPeerDescriptor();

         String systemToDisplay = desc.findName();

         StringBuffer sb = new StringBuffer();
         sb.append(rbh.getText("the_space"));
         switch(desc.getType())
         {
            case 1:
            {
               sb.append(rbh.getText("host_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("is_now_available"));
               break;
            }
            case 2:
            {
               ConnectionNodeInfo cni = null;
               // The node name from the connection record, when known, replaces the descriptor
               // name in the message, and a node connect message reaches the status bar in every
               // case.
               cni = updateConnectionStatus(peerID, otherPeerID, true);
               if(cni != null)
               {
                  if(cni.getNodeName() != null)
                  {
                     systemToDisplay = cni.getNodeName();
                  }
               }
               sb.append(rbh.getText("node_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("has_been_connected_to"));
               sb.append(connection.findHostInfo(otherPeerID).getConnectionInfo().getSystemAlias());
               sb.append(".");
               break;
            }
            case 3:
               return;
            case 4:
            {
               sb.append(rbh.getText("agent_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("is_now_available"));
               break;
            }
            default:
            {
               sb.append(rbh.getText("system_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("is_now_available"));
               break;
            }
         }

         logger.debug(sb.toString());

         boolean showStatusBarMessage = false;

         if(desc.getType() == 1)
         {
            ConnectedPeerID[] peerIDList = connection.getConnectedPeerIDList();
            for(int i = 0; i < peerIDList.length; i++)
            {
               if(peerIDList[i].getPeerId().getPeerDescriptor().equals(peerIDList))
               {
                  showStatusBarMessage = true;
                  break;
               }
            }
         }

         else if(desc.getType() == 2)
         {
            showStatusBarMessage = true;
         }
         
                  
         if(showStatusBarMessage)
         {
            setStatusBarText(sb.toString());
         }
         
         // A running timer is paused while icons are recomputed and restarted afterwards, which
         // also starts its delay over.
         boolean weStopped = false;
         if((statusRefreshTimer != null) && statusRefreshTimer.isRunning())
         {
            statusRefreshTimer.stop();
            weStopped = true;
         }

         updateNotifications(false);

         if(weStopped)
         {
            statusRefreshTimer.setCoalesce(true);
            statusRefreshTimer.restart();
         }

      }

      protected void peerDisconnected(PeerID peerID, PeerID otherPeerID)
      {
         logger.debug("HS: peerDisconnected");
         PeerDescriptor desc = peerID.getPeerDescriptor();
         String systemToDisplay = desc.findName();
         StringBuffer sb = new StringBuffer();
         sb.append(rbh.getText("the_space"));
         switch(desc.getType())
         {
            case 1:
            {
               sb.append(rbh.getText("host_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("is_no_longer_available"));

               break;
            }
            case 2:
            {
               ConnectionNodeInfo cni = null;
               cni = updateConnectionStatus(peerID, otherPeerID, false);
               if(cni != null)
               {
                  if(cni.getNodeName() != null)
                  {
                     systemToDisplay = cni.getNodeName();
                  }
               }
               sb.append(rbh.getText("node_space"));
               sb.append(systemToDisplay);

               // Without the other peer the message says the node is no longer available instead
               // of naming a host; node disconnects do not reach the status bar.
               if(otherPeerID != null)
               {
                  sb.append(rbh.getText("has_been_disconnected_from"));
                  sb.append(connection.findHostInfo(otherPeerID).getConnectionInfo().getSystemAlias());
               }
               else
               {
                  sb.append(rbh.getText("is_no_longer_available_no_period"));
               }
               sb.append(".");

               break;
            }
            case 3:
               return;
            case 4:
            {
               sb.append(rbh.getText("agent_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("is_no_longer_available"));
               break;
            }
            default:
            {
               sb.append(rbh.getText("system_space"));
               sb.append(systemToDisplay);
               sb.append(rbh.getText("is_no_longer_available"));
               break;
            }
         }
         logger.debug(sb.toString());

         boolean showStatusBarMessage = false;

         if(desc.getType() == 1)
         {
            ConnectedPeerID[] peerIDList = connection.getConnectedPeerIDList();
            for(int i = 0; i < peerIDList.length; i++)
            {
               if(peerIDList[i].getPeerId().getPeerDescriptor().equals(peerIDList))
               {
                  JOptionPane.showMessageDialog(MapCenterMainFrame.this, sb.toString(), rbh.getStdMsg("warning"), JOptionPane.WARNING_MESSAGE);
                  showStatusBarMessage = true;
                  break;
               }
            }
         }
         else if(desc.getType() == 2)
         {
            showStatusBarMessage = false;
         }

         if(showStatusBarMessage)
         {
            setStatusBarText(sb.toString());
         }

         // Any existing timer is stopped here and restarted afterwards, even one that was not
         // running before.
         boolean weStopped = false;
         if(statusRefreshTimer != null)
         {
            statusRefreshTimer.stop();
            weStopped = true;
         }

         updateNotifications(false);
         if(weStopped)
         {
            statusRefreshTimer.setCoalesce(true);
            statusRefreshTimer.restart();
         }
      }

   }

   /**
    * Fetches status summaries for connected hosts and applies the counts to graph cells. refresh
    * starts a run unless one is active; construct collects the summaries, and finished resets and
    * applies the counts and recomputes icons. The interrupted flag, set through interrupt, stops
    * the loops of the current run.
    */
   class SummaryRefreshWorker extends SwingWorkerTarget
   {
      private Object                   refreshLock;
      private boolean                  refresherRunning;
      private Map                      finalSummaryMap;
      private boolean                  interrupted;

      private Vector<TreeNodeInfo> missingHosts = new Vector<TreeNodeInfo>();

      SummaryRefreshWorker()
      {
         logger.debug("HS: SummaryRefreshWorker");
         refreshLock = new Object();
         setForceFinishedCall(true);
      }

      /**
       * A request arriving during a run waits up to DFT_WAIT_SHORT for it and then gives up either
       * way, leaving the next timer tick to try again. Otherwise the flags are reset and the
       * worker started.
       */
      void refresh()
      {
         logger.debug("HS: refresh SummaryRefreshWorker");
         synchronized(refreshLock)
         {
            if(refresherRunning)
            {
               logger.debug("HS: SummaryRefreshWorker.refresh");
               try
               {
                  refreshLock.wait(DFT_WAIT_SHORT);
                  logger.debug("Unable to refresh summary data, thread was interrupted while waiting to refresh.");
                  return;
               }
               catch(InterruptedException ex)
               {
                  logger.debug("Unable to refresh summary data, thread was interrupted while waiting to refresh.", ex);
                  return;
               }
            }
            interrupted = false;
            refresherRunning = true;
            logger.debug("HS: refresh SummaryRefreshWorker suspendandrun");
            suspendAndRun(this);
            logger.debug("HS: refresh SummaryRefreshWorker suspendandrun complete");
         }
      }

      /**
       * Skipped while a host refresh is in progress, in which case finished reapplies the previous
       * finalSummaryMap, since it is cleared only after that check. Nothing is collected while the
       * selected graph is adjusting.
       */
      public void construct()
      {
         logger.debug("HS: construct SummaryRefreshWorker");
         try
         {
            if((hostRefreshWorker != null) && hostRefreshWorker.refreshInProgress)
            {
               logger.debug("HS: construct SummaryRefreshWorker hostrefreshworking in progress");
               return;
            }
            if(finalSummaryMap != null)
            {
               finalSummaryMap.clear();
            }
            HSTreeGraph selectedGraph = getSelectedHSTreeGraph();

            if((selectedGraph != null) && !selectedGraph.isAdjusting())
            {
               if(logger.isTraceEnabled())
               {
                  logger.trace(rbh.getText("refresh_statuses"));
               }
               setStatusBarText(rbh.getText("refresh_statuses"));

               Map<SystemIID, Map<ProductIID, StatusSummary>> hostMap = new HashMap<SystemIID, Map<ProductIID, StatusSummary>>();
               Map<TreeNodeInfo, StatusSummary> summaryMap = new HashMap<TreeNodeInfo, StatusSummary>();

               logger.debug("HS: construct SummaryRefreshWorker connectectedList");
               synchronized(connectedList)
               {
                  // The connected list is awaited in up to two rounds of DFT_WAIT_SHORT: a second
                  // wake-up with the list still busy, or an interrupt, ends the run and releases
                  // waiting refresh requests.
                  int skipCount = 0;

                  while(updatingConnectionList && !interrupted)
                  {
                     try
                     {
                        connectedList.wait(DFT_WAIT_SHORT);
                        logger.debug("The system is busy.  The refresh cycle will try one more time before skipping.");
                        if(++skipCount > 1)
                        {
                           logger.debug("The summary refresh was ended.");
                           synchronized(refreshLock)
                           {
                              refreshLock.notifyAll();
                           }
                           refresherRunning = false;
                           return;
                        }
                     }
                     catch(InterruptedException ex)
                     {
                        logger.debug("The summary refresh was ended.");
                        synchronized(refreshLock)
                        {
                           refreshLock.notifyAll();
                        }
                        refresherRunning = false;
                        return;
                     }
                  }

                  updatingConnectionList = true;
                  // First pass, hosts only: each host's StatusDM gives one summary per ProductIID,
                  // stored under the host's SystemIID. A host with no SystemIID or no StatusDM is
                  // marked offline and queued in missingHosts. A NullPointerException, direct or
                  // as a cause, stops the run and asks for a full refresh; a RuntimeException
                  // whose message starts with the timeout text only skips that host.
                  Iterator iter = connectedList.iterator();
                  while(iter.hasNext() && !interrupted)
                  {
                     Map<ProductIID, StatusSummary> nodeMap = new HashMap<ProductIID, StatusSummary>();
                     TreeNodeInfo treeNodeInfo = (TreeNodeInfo) iter.next();
                     if(!(treeNodeInfo instanceof HostInfo))
                     {
                        continue;
                     }

                     StatusSummary[] statusSummary = null;
                     StatusDM sdm = null;

                     SystemIID sid = treeNodeInfo.getSystemIID();
                     // A host without a SystemIID, as setHostNotConnected leaves it, cannot be
                     // queried.
                     if(sid == null)
                     {
                        logger.debug("The Host " + treeNodeInfo + " is no longer available.");
                        missingHosts.add(treeNodeInfo);
                        setHostNotConnected((HostInfo) treeNodeInfo);
                        continue;
                     }

                     try
                     {
                        try
                        {
                           sdm = NetworkMRHelper.getStatusDM(sid);
                        }
                        catch(Exception ex)
                        {
                           logger.debug("The Host " + treeNodeInfo + " is no longer available.", ex);
                           missingHosts.add(treeNodeInfo);
                           setHostNotConnected((HostInfo) treeNodeInfo);
                           continue;
                        }

                        logger.debug("HS: construct SummaryRefreshWorker getStatusSummaryForHostAndNodes");
                        statusSummary = sdm.getStatusSummaryForHostAndNodes();
                        for(int i = 0; i < statusSummary.length; i++)
                        {
                           nodeMap.put(statusSummary[i].getProductIID(), statusSummary[i]);
                        }
                        logger.debug("HS: construct SummaryRefreshWorker statusSummary complete");
                        hostMap.put(sid, nodeMap);
                     }
                     catch(Exception ex)
                     {
                        // The connected list is released before refreshAll is called, and the run
                        // ends without building a new summary map.
                        if(ex instanceof NullPointerException)
                        {
                           interrupt();
                           logger.debug("Failed to find Data Managers.  Map needs refreshing.", ex);
                           connectedList.notifyAll();
                           updatingConnectionList = false;
                           refreshAll(null);
                           return;
                        }
                        else if(ex instanceof RuntimeException)
                        {
                           if((ex.getMessage() != null) && ex.getMessage().startsWith(rbh.getText("timeout")))
                           {
                              logger.debug(ex.getMessage());
                              continue;
                           }
                           else if(ex.getCause() instanceof NullPointerException)
                           {
                              interrupt();
                              logger.debug("Failed to find Data Managers.  Map needs refreshing.", ex);
                              connectedList.notifyAll();
                              updatingConnectionList = false;
                              refreshAll(null);
                              return;
                           }

                           logger.error("Unable to retrieve status summary.", ex);
                        }
                     }
                  }
                  // Second pass: each host or node with a proxy gets the summary found under its
                  // SystemIID, by ProductIID.HOST_PIID for a host and by its own ProductIID for a
                  // node.
                  iter = connectedList.iterator();
                  logger.debug("HS: construct SummaryRefreshWorker updating summary map");
                  while(iter.hasNext() && !interrupted)
                  {
                     TreeNodeInfo treeNodeInfo = (TreeNodeInfo) iter.next();

                     if(treeNodeInfo.getProxy() == null)
                     {
                        continue;
                     }

                     StatusSummary statusSummary = null;

                     SystemIID sid = treeNodeInfo.getSystemIID();
                     if(sid == null)
                     {
                        logger.debug("The Host " + treeNodeInfo + " is no longer available.");
                        setHostNotConnected((HostInfo) treeNodeInfo);
                        continue;
                     }
                     HashMap nodeMap = (HashMap) hostMap.get(sid);
                     try
                     {
                        if((nodeMap != null) && (!nodeMap.isEmpty()))
                        {
                           ProductIID pid = ProductIID.HOST_PIID;
                           if(treeNodeInfo instanceof NodeInfo)
                           {
                              pid = treeNodeInfo.getProductIID();
                           }
                           statusSummary = (StatusSummary) nodeMap.get(pid);
                           if(statusSummary != null)
                           {
                              summaryMap.put(treeNodeInfo, statusSummary);
                           }
                        }
                     }
                     catch(Exception ex)
                     {
                        logger.error("Unable to retrieve status summary.", ex);
                     }
                  }

                  connectedList.notifyAll();
                  updatingConnectionList = false;

                  // Missing hosts that hostConnectionDropped handles leave the queue; the rest
                  // stay for the next run.
                  int size = missingHosts.size();
                  Vector<HostInfo> removed = new Vector<HostInfo>();
                  for(int i = 0; i < size; i++)
                  {
                     HostInfo hi = (HostInfo) missingHosts.get(i);
                     if(hostConnectionDropped(hi))
                     {
                        removed.add(hi);
                     }
                  }

                  if(removed.size() > 0)
                  {
                     for(int i = 0; i < removed.size(); i++)
                     {
                        missingHosts.remove(removed.get(i));
                     }
                  }
               }

               finalSummaryMap = summaryMap;
            }
         }
         catch(Exception ex)
         {
            logger.debug("Failed to get all statuses.", ex);
         }
      }

      /**
       * Every cell's info, warning and attention counts are zeroed first, then set from
       * finalSummaryMap. The highest severity over the summarised objects is compared before and
       * after, and the status bar message changes only when it moved, so a rise from 2 to 3 shows
       * the attention text. With no summaries the counts stay at zero and icons are not
       * recomputed. The finally block frees the worker for the next request.
       */
      public void finished()
      {
         logger.debug("HS: finished SummaryRefreshWorker");
         //This is the code that sets the node icon counts...
         try
         {
            Iterator iter = treeGraphList.iterator();
            while(iter.hasNext())
            {
               HSTreeGraph treeGraph = (HSTreeGraph) iter.next();
               HSTreeGraphElement[] graphElements = treeGraph.getObjects();
               for(int i = 0; i < graphElements.length; i++)
               {
                  if(graphElements[i] instanceof HSTreeGraphCell)
                  {
                     HSTreeGraphCell graphCell = (HSTreeGraphCell) graphElements[i];
                     if(graphCell.getUserObject() != null)
                     {
                        TreeNodeInfo graphCellObject = (TreeNodeInfo) graphCell.getUserObject();
                        graphCellObject.setAttentionStatusCount(0);
                        graphCellObject.setWarningStatusCount(0);
                        graphCellObject.setInfoStatusCount(0);
                     }
                  }
               }
            }

            if((finalSummaryMap != null) && (finalSummaryMap.size() > 0))
            {
               int oldOverallMaxSeverity = 0;
               int newOverallMaxSeverity = 0;

               Iterator entryIter = finalSummaryMap.entrySet().iterator();
               // The loop stops early when the run was interrupted, leaving the remaining objects
               // with zero counts.
               while(entryIter.hasNext() && !interrupted)
               {
                  Map.Entry entry = (Map.Entry) entryIter.next();
                  TreeNodeInfo info = (TreeNodeInfo) entry.getKey();
                  StatusSummary summary = (StatusSummary) entry.getValue();
                  int maxSeverity = info.getMaxSeverity();
                  if(maxSeverity > oldOverallMaxSeverity)
                  {
                     oldOverallMaxSeverity = maxSeverity;
                  }
                  info.setInfoStatusCount(summary.getNumberOfInfoStatuses());
                  info.setWarningStatusCount(summary.getNumberOfWarningStatuses());
                  info.setAttentionStatusCount(summary.getNumberOfAttentionStatuses());
                  maxSeverity = info.getMaxSeverity();
                  if(maxSeverity > newOverallMaxSeverity)
                  {
                     newOverallMaxSeverity = maxSeverity;
                  }
               }

               logger.debug("HS: finished SummaryRefreshWorker updateNotifications");
               updateNotifications((oldOverallMaxSeverity != newOverallMaxSeverity));
            }
         }
         finally
         {
            synchronized(refreshLock)
            {
               refreshLock.notifyAll();
            }
            refresherRunning = false;
            MapCenterMainFrame.this.setStatusBarText(rbh.getText("refresh_statuses_complete"));
         }
      }

      /**
       * Stops the current run at its next check; refresh clears the flag before the next run
       * starts.
       */
      private void interrupt()
      {
         interrupted = true;
         setStatusBarText(rbh.getText("refresh_statuses_interrupted"));
      }

   }

   /**
    * Connects or re-checks hosts and rebuilds graphs; refresh starts a run for one connection or,
    * with null, for all hosts. refreshInProgress is also read by SummaryRefreshWorker, so status
    * refreshes skip while a host refresh runs. newRequest records a request that arrived during a
    * run and leads to one more full refresh.
    */
   class HostRefreshWorker extends SwingWorkerTarget
   {
      private String text;
      private Object  refreshLock;
      private boolean refreshInProgress;
      private ConnectionInfo ciIn;
      private boolean newRequest = false;

      HostRefreshWorker()
      {
         refreshLock = new Object();
         setForceFinishedCall(true);
      }

      /**
       * A request during a run waits up to DFT_WAIT_SHORT, then reports the system as busy, sets
       * newRequest and returns; the running refresh's finished step queues the follow-up.
       */
      void refresh(ConnectionInfo ci)
      {
         String systemName = "";
         if(ci != null)
         {
            systemName = " " + ci.getSystemAlias();
         }

         logger.debug("HS: refresh hostrefreshworker");

         synchronized(refreshLock)
         {
            if(refreshInProgress)
            {
               try
               {
                  refreshLock.wait(DFT_WAIT_SHORT);
                  String msg = rbh.getText("unable_to_refresh") + systemName + rbh.getText("the_system_was_busy");
                  logger.debug(msg);
                  setStatusBarText(msg);
                  newRequest = true;
                  return;
               }
               catch(InterruptedException ex)
               {
                  logger.debug("Unable to refresh" + systemName + ", thread was interrupted while waiting to refresh the maps.", ex);
                  newRequest = true;
                  return;
               }
            }
            refreshInProgress = true;
            ciIn = ci;
            logger.debug("HS: suspendAndRun");
            suspendAndRun(this);
         }
      }

      /**
       * Stops the status timer, then handles each host, or only the one with ciIn's oid. A host
       * without a tab gets one, and if the connection has the host, updateConnectionTo brings it
       * up to date and a connected result is stored back in allHosts; other hosts are marked
       * offline. Graphs are rewired to their root maps only if some host connected. The text shown
       * afterwards counts connected hosts against all hosts, or names the single host.
       */
      public void construct()
      {
         if(statusRefreshTimer != null)
         {
            statusRefreshTimer.stop();
         }
         try
         {
            int numberOfHostsConnected = 0;
            int totalNumberOfHosts = allHosts.length;

            for(int i = 0; i < allHosts.length; i++)
            {
               HostInfo hi = allHosts[i];
               ConnectionInfo ci = hi.getConnectionInfo();
               // A null ciIn selects every host; otherwise only the host whose connection oid
               // matches is handled.
               if(ciIn == null || (ci.getOid() == ciIn.getOid()))
               {
                  if(!mapKeyExists(ci.getOid()))
                  {
                     addNewHostTab(hi, null, ci.getOid());
                  }
                  // A host in the connection's id map whose connected peer cannot be found is left
                  // as it was.
                  if(isHostConnected(Long.toString(hi.getOid())))
                  {
                     ConnectedPeerID ido = null;
   
                     ido = getConnection().getConnectedToPeer(ci);
                     if(ido != null)
                     {
                        hi = updateConnectionTo(hi, ido);
                        logger.debug("HS: HostInfo updateConnectionTo completed " + hi.getConnectionInfo().getSystemName());
                        if((hi != null) && hi.isConnected())
                        {
                           numberOfHostsConnected++;
                           logger.debug("HS: Number of Hosts connected " + String.valueOf(numberOfHostsConnected));
                           logger.debug("HS: Host Connected " + hi.getConnectionInfo().getSystemName());
                           allHosts[i] = hi;
                        }
                        else if(hi == null)
                        {
                           logger.debug("HS: HostInfo is not available, it is NULL.");
                        }
                        else
                        {
                           logger.debug("HS: HostInfo is not available, not connected " + hi.getConnectionInfo().getSystemName());
                        }
                     }
                  }
                  else
                  {
                     hi = setHostNotConnected(hi);
                     allHosts[i].setConnected(false);
                  }
               }
            }
            if(numberOfHostsConnected > 0)
            {
               initTreeGraphs();
            }
            if(ciIn == null)
            {
               this.text = rbh.getMsg("connection_result", String.valueOf(numberOfHostsConnected), String.valueOf(totalNumberOfHosts));
            }
            else
            {
               this.text = rbh.getText("finished_refreshing_status_for_host") + ciIn.getSystemAlias();
            }
         }
         catch(Exception ex)
         {
            logger.debug("Refresh failed: ", ex);
            this.text = rbh.getText("refresh_failed");
         }
      }

      /**
       * Applied after construct: a full refresh first drops hosts no longer configured, then the
       * status text is shown, graphs are re-synced, tab listeners added once and all graphs
       * redrawn. The finally block frees the worker and wakes one waiting request, then queues the
       * full refresh a pending request asked for.
       */
      public void finished()
      {
         try
         {
            logger.debug("HS: finished hostrefreshworker");
            //checks for Map hosts disconnects
            if(ciIn == null)
            {
               removeMissingHosts();
            }

            statusBar.setText(text);

            logger.debug("HS: refresh hostrefreshworker updateCUrrentMapInfo");
            updateCurrentMapInfo(ciIn);

            logger.debug("HS: refresh hostrefreshworker buildGraphs");
            buildGraphs();

            logger.debug("HS: refresh hostrefreshworker updateTreeGraphs");
            updateTreeGraphs();
            // A pending request means another refresh follows, so the interval and status refresh
            // are left to that one.
            if(!newRequest)
            {
               SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        initializeStatusRefreshInterval();

                        logger.debug("HS: refresh hostrefreshworker refreshStatuses");
                        refreshStatuses();
                     }
                  });
            }
         }
         finally
         {
            synchronized(refreshLock)
            {
               refreshInProgress = false;
               refreshLock.notify();
            }
            // Queued on the event queue after the worker is freed, so the follow-up refreshAll is
            // not turned away as busy.
            if(newRequest)
            {
               SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        newRequest = false;
                        refreshAll();
                     }
                  });
            }
         }
      }
   }
}
