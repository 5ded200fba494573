/*
 * Shows a window of dashboard metric widgets for network hosts, and reuses the viewer registered
 * under a connection's system alias in a static map. launch creates or reuses a viewer, binds it
 * to the root explorer frame, restores preferences and calls refresh. refresh starts a
 * ConnectionWorker, which walks the connected peers, pushes system and product IDs into each
 * DashboardMetricLoader, and then reloads the widgets with date-bounded DataFilters. Preferences
 * read from the application config manager decide which widget types exist and their order, and
 * updateWidgets reapplies them to every registered viewer. Status text is posted to the event
 * thread, and closing the window saves its settings and deregisters it.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.KeyEventInterceptor;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.StaticDate;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DashboardMetric;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductMetricsDM;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.GuiPreferencesDialog;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The per-viewer state lives here: the connection it follows, its loaders keyed by widget type,
 * the current worker and the status bar. The class-wide instance map and the date range are shared
 * by all viewers.
 */
public class DashboardViewer extends com.elratia.common.client.components.HSJFrame implements StatsBarNotification {

   private static final long serialVersionUID = 7941230193056837973L;

   /**
    * rbh supplies this window's messages and networkRbh reads the bundle of NETActionList.
    */
   static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardViewer.class);
   static ResourceBundleHandler networkRbh = ResourceBundleHandler.getHandler(NETActionList.class);

   static Logger logger = LogManager.getLogger(DashboardViewer.class);

   /**
    * Preferred size of the content pane; DEFAULT_FRAME_SIZE below is the separate default handed
    * to WindowSizing when window settings are restored.
    */
   private static final Dimension DEFAULT_SIZE = new Dimension(790, 550);

   /**
    * Look-and-feel panel colour for the title panel and combo box, while BACKGROUND_COLOR (white)
    * fills the content pane and the widget grid.
    */
   public static final Color COMPONENT_BACKGROUND_COLOR = javax.swing.UIManager.getColor("Panel.background");
   public static final Color BACKGROUND_COLOR = Color.WHITE;

   /**
    * Holds the size given to the setMinimumSize override, which stores it here instead of passing
    * it to the superclass.
    */
   protected Dimension minimumSize = null;

   /**
    * Prefix of every config property this class reads or writes, e.g. DASHBOARD_KEY + DATE_RANGE
    * gives the key "DASHBOARD.DATE_RANGE".
    */
   public static final String DASHBOARD_KEY = "DASHBOARD";
   /**
    * Product name used for the user home directory and the network.cfg file when no config manager
    * is registered.
    */
   public static final String INTERNAL_PRODUCT_NAME = "Robot Network 13";

   public static final String INTERNAL_SHORT_NAME = "dashboard";

   // Application configuration key suffixes
   public static final String DATE_RANGE = ".DATE_RANGE";
   /**
    * The SHOW_* properties hold integers; loadWidgets and shouldStillShow treat a value greater
    * than -1 as "show this widget type".
    */
   public static final String SHOW_NETWORK = ".SHOW_NETWORK_INDEX";
   public static final String SHOW_CONSOLE_MESSAGES = ".SHOW_CONSOLE_MESSAGES_INDEX";
   public static final String SHOW_CONSOLE_RESOURCES = ".SHOW_CONSOLE_RESOURCES_INDEX";
   public static final String SHOW_SCHEDULE = ".SHOW_SCHEDULE_INDEX";
   public static final String SHOW_SAVE = ".SHOW_SAVE_INDEX";
   public static final String SHOW_REPORTS = ".SHOW_REPORTS_INDEX";
   public static final String DASHBOARD_LAYOUT = ".DASHBOARD_LAYOUT";

   private static final Dimension DEFAULT_FRAME_SIZE = new Dimension(775, 550);
   private NetworkServerConnection connections = null;
   private ConnectionInfo connectionInfo = null;
   private NETExplorerFrame parentFrame = null;

   /**
    * Grid bag for the content pane rows: toolbar in row 0, title panel in row 1, scrolling widget
    * grid in row 2, status bar in row 3.
    */
   private GridBagLayout layoutMain = new GridBagLayout();;
   /**
    * Created on the first setLayoutDashboards call; later calls only change its column count.
    */
   private GridLayout layoutDashboards = null;

   private JLabel dateRangeLabel = new JLabel(rbh.getText("date_range_label"));
   /**
    * The combo's selected index is the date-range index used by getStartDate and launchDetails,
    * and getStartDate also compares its selected item with RANGE_ALL.
    */
   private JComboBox dateRangeComboBox = new JComboBox(DashboardPreferences.RANGES);

   /**
    * Maps a widget type code (10 to 60) to its loader; every access synchronizes on the map
    * because ConnectionWorker and event-thread code both walk it.
    */
   private HashMap<Integer, DashboardMetricLoader> loadedWidgets = new HashMap<Integer, DashboardMetricLoader>();

   /**
    * Static, so one value is shared by all viewers; updateDateTypeSelection refreshes only when
    * the combo index differs from it.
    */
   private static int currentDateRange = 0;

   private JLabel statusBarLabel = new JLabel();
   private JPanel statusPanel = null;
   private Border statusBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
   private String hostAlias;

   private IApplicationConfigManager configMgr = null;

   /**
    * The worker currently running, if any; openConnectionFile cancels the previous one before
    * starting a new one.
    */
   private ConnectionWorker connector = null;

   /**
    * When false, the next clearStatusBarText call leaves the label alone and then sets the flag
    * back to true.
    */
   protected boolean okToClearStatusBarText = true;

   private DashboardPreferences dashboardPreferences;

   /**
    * Maps each product id to its ProductMetricsDM; ConnectionWorker fills it under the map's own
    * lock.
    */
   private HashMap<ProductIID, ProductMetricsDM> loadedConnections = new HashMap<ProductIID, ProductMetricsDM>();

   private JPanel mainPanel;

   /**
    * Registry of open viewers keyed by host alias; registerChild adds entries and removeChild or
    * the close listener removes them.
    */
   private static HashMap<String, DashboardViewer> instances = new HashMap<String, DashboardViewer>();

   /**
    * One-shot timer (setRepeats(false) in setupStatusBar) that blanks the status label 60000 ms,
    * one minute, after the status bar is built; javax.swing.Timer runs the listener on the event
    * thread.
    */
   private Timer timer = new Timer(60000, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         statusBarLabel.setText("");
      }
   });
   private WindowAdapter closeListener;

   /**
    * Set by ConnectionWorker from the matching peer; createWidget hands it to new loaders, so
    * loaders built in the constructor receive null.
    */
   private BasicIdentifier selectedSystemID;

   private ProductIID selectedProductIID;

   // Toolbar
   private JToolBar toolBar = new JToolBar();

   private javax.swing.AbstractAction prefsAction;
   private javax.swing.AbstractAction refreshAction;

   /**
    * One listener instance is shared by both toolbar buttons to show their descriptions in the
    * status bar.
    */
   private MouseListener statusBarTipListener = new StatusBarTipListener();

   /**
    * Created in setupStatusBar and updated by ConnectionWorker with the host's collection time.
    */
   private JLabel collectionTimeLabel;

   /**
    * Order matters: getConfigManager sets configMgr, restorePreferences creates
    * dashboardPreferences, and buildGUI and addListeners both read dashboardPreferences, so they
    * must run after it.
    */
   private DashboardViewer() {
      // Closing does nothing by default, so the window goes through closeListener and
      // cancelButtonAction, which hide the frame, save settings and deregister it instead of
      // disposing it.
      setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

      setTitle(rbh.getMsg("title"));
      
      setIconImage(com.elratia.common.client.util.ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/network-icon-16.png").getImage());

      getConfigManager();
      if (configMgr != null) {
         restorePreferences();
         restoreDateRangePreference();
      }

      buildGUI();

      addListeners();
   }

   /**
    * Binds the viewer to a connection, restores window bounds, starts a data refresh only when the
    * connection object changed, and sets the title from the latest alias. A refresh failure shows
    * a dialog and is logged but does not stop the title update.
    */
   private void initialize(ConnectionInfo connectionInfo) {
      boolean refresh = true;
      // Reference comparison: passing an equal but distinct ConnectionInfo still counts as a
      // change and triggers a refresh.
      if (this.connectionInfo == connectionInfo)
         refresh = false;
      else
         this.connectionInfo = connectionInfo;

      if (configMgr != null)
         restoreAppSettings();

      statusBarLabel.setVisible(true);

      if (refresh && this.connectionInfo != null) {
         try {
            refresh(true);
         } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("dashboards_error"), rbh.getMsg("host_comm_error"), ex);
            logger.debug("Failed to connect or to get Product Metrics.", ex);
         }
      }

      // hostAlias is set here, after the refresh has started; registerChild later keys the
      // instance map by it.
      hostAlias = getSystemAlias(connectionInfo);

      setTitle(rbh.getMsg("title") + " - " + hostAlias);
   }

   /**
    * Rejects null with a NullPointerException.
    */
   public void setMinimumSize(Dimension size) {
      if (size == null) {
         throw new NullPointerException("The size parameter cannot be null.");
      }
      minimumSize = size;
   }

   /**
    * Only a NETExplorerFrame is accepted; its server connection info is cached in connections,
    * which ConnectionWorker and launchDetails read.
    */
   private void setParentFrame(HSJFrame frame) {
      if (frame instanceof NETExplorerFrame) {
         parentFrame = (NETExplorerFrame) frame;
         connections = parentFrame.getServerConnectionInfo();
      } else {
         throw new IllegalArgumentException("The parent must be a NETExplorerFrame.");
      }
   }

   public NETExplorerFrame getParentFrame() {
      return parentFrame;
   }

   /**
    * Reuses the registered viewer for the alias or builds a new one, then attaches it to the root
    * frame before initialize, because initialize calls getSystemAlias, which needs
    * getParentFrame(). The date range is reapplied so a reused window picks up the stored value.
    */
   public static void launch(com.elratia.common.client.access.ConnectionInfo connectionInfo) {
      if (connectionInfo == null) {
         throw new NullPointerException("connectionInfo may not be null");
      }

      DashboardViewer dashboardViewer = null;
      if (instances != null) {
         if (instances.containsKey(connectionInfo.getSystemAlias())) {
            dashboardViewer = instances.get(connectionInfo.getSystemAlias());
         }
      }

      if (dashboardViewer == null)
         dashboardViewer = new DashboardViewer();

      registerWithRootFrame(dashboardViewer);

      dashboardViewer.setParentFrame(getRootFrame());

      dashboardViewer.restoreDateRangePreference();

      dashboardViewer.initialize(connectionInfo);

      // Clears the security helper's cache; ConnectionWorker.construct does the same after each
      // connection pass.
      com.elratia.network.gui.GuiSecurityHelper.getInstance().clearCache();

      // Showing and registering are queued on the event thread, so until that runnable runs, the
      // instance map has no entry for this viewer and launch cannot find it for reuse.
      registerDashboardViewer(dashboardViewer);
   }

   private static void registerDashboardViewer(final DashboardViewer dashboardViewer) {
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            dashboardViewer.setVisible(true);
            registerChild(dashboardViewer);
         }
      });
   }

   /**
    * The first viewer registered for an alias wins; a later one with the same alias does not
    * replace it.
    */
   protected static void registerChild(DashboardViewer dashboardViewer) {
      synchronized (instances) {
         if (!instances.containsKey(dashboardViewer.getHostAlias())) {
            instances.put(dashboardViewer.hostAlias, dashboardViewer);
         }
      }
   }

   /**
    * Removes the entry for this viewer's alias under the same lock used by registerChild.
    */
   protected static void removeChild(DashboardViewer dashboardViewer) {
      synchronized (instances) {
         if (instances.containsKey(dashboardViewer.getHostAlias())) {
            instances.remove(dashboardViewer.getHostAlias());
         }
      }
   }

   /**
    * Looks the connection up by oid in the parent's XML manager to get its current alias. It falls
    * back to the alias of the given object when the manager is null or has no match, and it needs
    * setParentFrame to have run.
    */
   private String getSystemAlias(ConnectionInfo ci) {
      // Make sure we have the latest copy of the ConnectionInfo
      // since someone else could have changed it.
      ConnectionInfo curCi = null;
      ConnectionInfoManagerXML cmxl = getParentFrame().getConnectionInfoManagerXML();
      if (cmxl != null) {
         curCi = cmxl.getByOid(ci.getOid());
      }

      if (curCi == null) {
         return ci.getSystemAlias();
      }

      return curCi.getSystemAlias();
   }

   /**
    * Builds the actions, the four content rows and the widget grid, then creates the widgets.
    * Pressing refresh disables the action, and ConnectionWorker.finished enables it again.
    */
   private void buildGUI() {

      prefsAction = new javax.swing.AbstractAction(rbh.getStdMsg("menu_preferences"), com.elratia.common.client.util.ImageHandling.getIconFromClasspath("com/elratia/common/client/images/setup_16.png")) {

         public void actionPerformed(ActionEvent ev) {
            GuiPreferencesDialog.show(DashboardViewer.this, 2);
         }
      };
      prefsAction.putValue("LongDescription", rbh.getStdMsg("menu_preferences_description"));

      refreshAction = new javax.swing.AbstractAction(rbh.getStdMsg("menu_refresh"), com.elratia.common.client.util.ImageHandling.getIconFromClasspath("com/elratia/common/client/images/refresh_16.png")) {

         public void actionPerformed(ActionEvent ev) {
            refreshAction.setEnabled(false);
            refresh(true);
         }
      };
      refreshAction.putValue("LongDescription", rbh.getStdMsg("menu_refresh"));

      Container cp = getContentPane();

      cp.setLayout(layoutMain);
      cp.setBackground(BACKGROUND_COLOR);

      // Must run before mainPanel is created: mainPanel.setLayout uses layoutDashboards, and on
      // this first call layoutDashboards is still null, so the branch that lays out mainPanel is
      // not taken.
      setLayoutDashboards();

      cp.setPreferredSize(DEFAULT_SIZE);

      createToolBar();

      JPanel titlePanel = new JPanel(new GridBagLayout());
      titlePanel.setBorder(BorderFactory.createTitledBorder(""));
      titlePanel.setBackground(COMPONENT_BACKGROUND_COLOR);

      Font bold16Font = new Font("SansSerif", Font.BOLD, 16);
      dateRangeLabel.setFont(bold16Font);

      dateRangeComboBox.setBackground(COMPONENT_BACKGROUND_COLOR);

      titlePanel.add(dateRangeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      // The combo alone has weightx 1.0, so extra title width goes to its cell and the label keeps
      // its size.
      titlePanel.add(dateRangeComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      // Add tool bar
      cp.add(toolBar, new GridBagConstraints(0, 0, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      cp.add(titlePanel, new GridBagConstraints(1, 1, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 7, 0, 7), 0, 0));

      mainPanel = new JPanel();
      mainPanel.setBackground(BACKGROUND_COLOR);
      mainPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
      mainPanel.setLayout(layoutDashboards);

      JScrollPane viewPane = new JScrollPane(mainPanel);
      // Scroll 20 pixels per arrow step instead of the small default.
      viewPane.getVerticalScrollBar().setUnitIncrement(20);
      viewPane.setBorder(null);
      // The only component with weight 1.0 in both directions, so it takes all extra space when
      // the frame is resized.
      cp.add(viewPane, new GridBagConstraints(0, 2, 5, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(7, 7, 3, 7), 0, 0));

      setupStatusBar(new GridBagConstraints(0, 3, 5, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 6, 3, 6), 0, 0));

      setDefaultHelp(NETHelpManager.NET_DASHBOARDS);

      // Runs last because each loader is given mainPanel as parent and reorderWidgets adds the
      // widgets to it.
      loadWidgets();
   }

   /**
    * The buttons show icons only: their text is cleared and tooltips carry the names, while
    * StatusBarTipListener shows the LongDescription in the status bar.
    */
   private void createToolBar() {
      toolBar.setFloatable(false);

      JButton preferencesButton = new JButton(prefsAction);
      preferencesButton.addMouseListener(statusBarTipListener);
      preferencesButton.setText("");
      preferencesButton.setToolTipText(rbh.getStdMsg("menu_preferences"));
      toolBar.add(preferencesButton);

      toolBar.addSeparator();

      JButton refreshButton = new JButton(refreshAction);
      refreshButton.addMouseListener(statusBarTipListener);
      refreshButton.setText("");
      refreshButton.setToolTipText(rbh.getStdMsg("menu_refresh"));
      toolBar.add(refreshButton);
   }

   /**
    * Recomputes the grid's column count from the number of visible dashboards and lays mainPanel
    * out again when the layout already exists.
    */
   private void setLayoutDashboards() {
      int n = dashboardPreferences.getNumberVisibleDashboards();

      if (layoutDashboards == null) {
         // Zero rows lets GridLayout add as many rows as the widgets need for the given column
         // count.
         layoutDashboards = new GridLayout(0, getNumberOfColumnsNeeded(n), 7, 7);
      } else {
         layoutDashboards.setColumns(getNumberOfColumnsNeeded(n));
         // Forces an immediate layout so a changed column count takes effect without waiting for a
         // revalidate.
         layoutDashboards.layoutContainer(mainPanel);
      }
   }

   /*
    * Create widgets for all the preferences ...
    */
   private void loadWidgets() {
      // A loader is created for each type whose show index is above -1; the creation order does
      // not matter because reorderWidgets places widgets by the visible dashboard list.
      if (dashboardPreferences.getShowConsoleMessagesIndex() > -1) {
         createWidget(30);
      }

      if (dashboardPreferences.getShowConsoleResourcesIndex() > -1) {
         createWidget(40);
      }

      if (dashboardPreferences.getShowNetworkIndex() > -1) {
         createWidget(10);
      }

      if (dashboardPreferences.getShowReportsIndex() > -1) {
         createWidget(60);
      }

      if (dashboardPreferences.getShowSaveIndex() > -1) {
         createWidget(50);
      }

      if (dashboardPreferences.getShowScheduleIndex() > -1) {
         createWidget(20);
      }

      reorderWidgets();
   }

   /**
    * Builds a loader for one type code with the current system and product ids and a date-bounded
    * filter, then stores it, replacing any loader already kept for that type.
    */
   private void createWidget(int type) {
      DashboardMetricLoader dataLoader = new DashboardMetricLoader(this, type, getSystemID(), getProductIID());

      String filterName = rbh.getStdMsg("limit_to", "Product", getProductName(dataLoader.getWidgetType()));
      // Product id 0 goes into the filter criterion; the real ids reach the loader through
      // setSystemIID and setProductIID.
      dataLoader.setDataFilter(getDataFilter(0, filterName, true));

      dataLoader.setParent(mainPanel);
      synchronized (loadedWidgets) {
         // Boxed key; lookups that pass an int elsewhere still match, because autoboxing gives an
         // Integer with an equal value.
         loadedWidgets.put(new Integer(type), dataLoader);
      }
   }

   /**
    * Empties mainPanel and adds widgets in the order of the visible dashboard list; types in that
    * list without a loader are skipped.
    */
   private void reorderWidgets() {
      synchronized (loadedWidgets) {
         mainPanel.removeAll();
         for (int i = 0; i < dashboardPreferences.getVisibleDashboardList().length; i++) {
            DashboardMetricLoader loader = loadedWidgets.get(dashboardPreferences.getVisibleDashboardList()[i]);
            if (loader != null) {
               mainPanel.add(loader.getWidget());
            }
         }
      }
   }

   private BasicIdentifier getSystemID() {
      return selectedSystemID;
   }

   private ProductIID getProductIID() {
      return selectedProductIID;
   }

   /**
    * Only the loaders receive pid; selectedProductIID, which createWidget and launchDetails read,
    * is not changed here.
    */
   private void setProductIID(ProductIID pid) {
      synchronized (loadedWidgets) {
         Iterator<DashboardMetricLoader> widgets = loadedWidgets.values().iterator();
         while (widgets.hasNext()) {
            DashboardMetricLoader loader = widgets.next();
            loader.setProductIID(pid);
         }
      }
   }

   /**
    * A null id is ignored, so the loaders keep their previous system id.
    */
   private void setSystemIID(BasicIdentifier sid) {
      if (sid == null)
         return;

      synchronized (loadedWidgets) {
         Iterator<DashboardMetricLoader> widgets = loadedWidgets.values().iterator();
         while (widgets.hasNext()) {
            DashboardMetricLoader loader = widgets.next();
            loader.setSystemIID(sid);
         }
      }
   }

   /*
    * Refresh all widgets and load new data.
    */
   private void refreshWidgets() {
      // Called from ConnectionWorker.construct. For each loader it resets the filter to end now
      // and start where getStartDate says, posts a status message, and reloads, all while holding
      // the map lock.
      synchronized (loadedWidgets) {
         Iterator<DashboardMetricLoader> widgets = loadedWidgets.values().iterator();
         while (widgets.hasNext()) {
            DashboardMetricLoader loader = widgets.next();

            DataFilter dataFilter = loader.getDataFilter();
            Date endDate = new StaticDate(System.currentTimeMillis());
            DataFilterHelper.updatesDatesToDataFilter(dataFilter, getStartDate(endDate), endDate);

            String msg = "Loading " + loader.toString();
            logger.debug(msg);

            setStatusBarText(msg);

            loader.refresh();
         }
      }
   }

   /**
    * Work is posted to the event thread: line colours for every loader first, then the grid
    * columns are recomputed.
    */
   private void updateLineColorsAndLayout() {
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            synchronized (loadedWidgets) {
               Iterator<DashboardMetricLoader> widgets = loadedWidgets.values().iterator();
               while (widgets.hasNext()) {
                  DashboardMetricLoader loader = widgets.next();
                  loader.updateLineColors();
               }
            }
            setLayoutDashboards();
         }
      });
   }

   /**
    * Refreshes only on a real change, e.g. moving from index 0 to 1 sets currentDateRange to 1 and
    * reloads, while selecting index 1 again does nothing.
    */
   private void updateDateTypeSelection() {
      int newDateRange = dateRangeComboBox.getSelectedIndex();
      if (newDateRange == currentDateRange)
         return;

      currentDateRange = newDateRange;
      clearStatusBarText();
      refresh(true);
   }

   /*
    * Creates behaviors for this window.
    */
   private void addListeners() {
      // removeChild in cancelButtonAction removes the alias again under the lock; removing an
      // absent key has no effect.
      closeListener = new WindowAdapter() {
         public void windowClosing(WindowEvent ev) {
            instances.remove(hostAlias);
            cancelButtonAction();
         }
      };
      this.addWindowListener(closeListener);

      // Seeds the shared currentDateRange before the listener is added, so the initial selection
      // does not trigger a refresh.
      currentDateRange = dashboardPreferences.getCurrentDateRange();

      dateRangeComboBox.setSelectedItem(dashboardPreferences.getCurrentDateRange());

      dateRangeComboBox.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            updateDateTypeSelection();
         }
      });
   }

   /*
    * Get the ApplicationConfigManager.
    */
   protected void getConfigManager() {
      // Uses the registered "NETWORK" config manager when there is one. If not, it creates
      // network.cfg under the user home and registers a new manager. A failure to create the home
      // dir shows a dialog and runs cancelButtonAction, and construction still goes on with a null
      // file; a failure there is only logged and leaves configMgr null, in which case the
      // constructor skips restoring preferences.
      configMgr = CommonMRHelper.getApplicationConfigManager("NETWORK");

      if (configMgr == null) {
         File propsFile = null;
         try {
            GuiUserHome.createUserHomeDirectoryForProduct(INTERNAL_PRODUCT_NAME);
            propsFile = GuiUserHome.getUserFile(INTERNAL_PRODUCT_NAME, "network.cfg");
         } catch (Exception ex) {
            ThrowableDialog.showThrowable(null, rbh.getStdMsg("dashboards_error"), rbh.getMsg("cannot_create_app_home_dir"), ex);
            cancelButtonAction();
         }

         // Create the app config manager and register it.
         try {
            configMgr = new ApplicationConfigManagerProps("NETWORK", propsFile);
            ManagerRegistry.registerManager(configMgr);
         } catch (Exception ex) {
            logger.debug("Unable to start or register app config manager.", ex);
         }
      }
   }

   /*
    * Store the window size settings
    */
   protected void saveSessionSettings() {

      // Callers check that configMgr is not null first. Window bounds and the GUI logging level
      // are saved under DASHBOARD_KEY, the level as "DASHBOARD.LOGGINGLEVEL".
      logger.trace("Saving NET dashboard settings.");

      WindowSizing.storeWindowSettings(configMgr, DASHBOARD_KEY, this);

      // Store the user selected logging level
      configMgr.setProperty(DASHBOARD_KEY + ".LOGGINGLEVEL", GuiLogging.getLoggingLevel());
   }

   /*
    * Restores any saved preferences ...
    */
   protected void restorePreferences() {
      // A new DashboardPreferences is made on each call, so any property missing from the config
      // falls back to that class's default. A stored value such as "2" under
      // "DASHBOARD.SHOW_NETWORK_INDEX" is parsed with Integer.valueOf, and non-numeric text throws
      // NumberFormatException.
      dashboardPreferences = new DashboardPreferences();

      String layout = configMgr.getProperty(DASHBOARD_KEY + DASHBOARD_LAYOUT);
      if (layout != null) {
         dashboardPreferences.setCurrentLayout(layout);
      }

      String showNetwork = configMgr.getProperty(DASHBOARD_KEY + SHOW_NETWORK);
      if (showNetwork != null) {
         dashboardPreferences.setShowNetworkIndex(Integer.valueOf(showNetwork).intValue());
      }

      String showConsoleMessages = configMgr.getProperty(DASHBOARD_KEY + SHOW_CONSOLE_MESSAGES);
      if (showConsoleMessages != null) {
         dashboardPreferences.setShowConsoleMessagesIndex(Integer.valueOf(showConsoleMessages).intValue());
      }

      String showConsoleResources = configMgr.getProperty(DASHBOARD_KEY + SHOW_CONSOLE_RESOURCES);
      if (showConsoleResources != null) {
         dashboardPreferences.setShowConsoleResourcesIndex(Integer.valueOf(showConsoleResources).intValue());
      }

      String showShcedule = configMgr.getProperty(DASHBOARD_KEY + SHOW_SCHEDULE);
      if (showShcedule != null) {
         dashboardPreferences.setShowScheduleIndex(Integer.valueOf(showShcedule).intValue());
      }

      String showSave = configMgr.getProperty(DASHBOARD_KEY + SHOW_SAVE);
      if (showSave != null) {
         dashboardPreferences.setShowSaveIndex(Integer.valueOf(showSave).intValue());
      }

      String showReports = configMgr.getProperty(DASHBOARD_KEY + SHOW_REPORTS);
      if (showReports != null) {
         dashboardPreferences.setShowReportsIndex(Integer.valueOf(showReports).intValue());
      }
   }

   /**
    * Restores the date range
    */
   private void restoreDateRangePreference() {
      // Accepts either a range name or a numeric index, e.g. RANGE_MONTH maps to index 1 and "3"
      // gives index 3. Other text throws NumberFormatException from Integer.valueOf. The combo and
      // the preferences are always set to the same index, and with no property the combo takes the
      // preference's current range.
      String s = configMgr.getProperty(DASHBOARD_KEY + DATE_RANGE);
      if (s != null) {
         if (s.equals(DashboardPreferences.RANGE_WEEK)) {
            dateRangeComboBox.setSelectedIndex(0);
            dashboardPreferences.setCurrentDateRange(0);
         } else if (s.equals(DashboardPreferences.RANGE_MONTH)) {
            dateRangeComboBox.setSelectedIndex(1);
            dashboardPreferences.setCurrentDateRange(1);
         } else if (s.equals(DashboardPreferences.RANGE_YEAR)) {
            dateRangeComboBox.setSelectedIndex(2);
            dashboardPreferences.setCurrentDateRange(2);
         } else if (s.equals(DashboardPreferences.RANGE_ALL)) {
            dateRangeComboBox.setSelectedIndex(3);
            dashboardPreferences.setCurrentDateRange(3);
         } else {
            dateRangeComboBox.setSelectedIndex((Integer.valueOf(s)).intValue());
            dashboardPreferences.setCurrentDateRange((Integer.valueOf(s)).intValue());
         }
      } else {
         dateRangeComboBox.setSelectedIndex(dashboardPreferences.getCurrentDateRange());
      }
   }

   /**
    * Examples: 1 dashboard gives 1 column; under HORIZONTAL, 4 give 2, 6 give 3 and 3 give 1 by
    * integer division; any other layout gives 2. A num of 0 gives 0 columns under HORIZONTAL and 2
    * otherwise.
    */
   private int getNumberOfColumnsNeeded(int num) {
      if (num == 1) {
         return 1;
      }

      if (dashboardPreferences.getCurrentLayout().equals(DashboardPreferences.HORIZONTAL)) {
         return num / 2;
      } else {
         return 2;
      }

   }

   /*
    * Resize and position this window using the saved settings
    */
   protected void restoreAppSettings() {
      // Falls back to DEFAULT_FRAME_SIZE inside WindowSizing when no bounds were saved.
      WindowSizing.restoreWindowSettings(configMgr, DASHBOARD_KEY, this, DEFAULT_FRAME_SIZE);
   }

   /**
    * Hides the frame instead of disposing it, and removes it from the instance map, so the next
    * launch for this alias builds a new viewer. Settings are saved only when a config manager
    * exists, and the viewer stops listening to the root frame. Runs on window close, after a
    * disconnect, and when the home dir cannot be created.
    */
   public void cancelButtonAction() {
      logger.trace("Closing Dashboards...");
      setVisible(false);

      removeChild(this);

      if (configMgr != null) {
         saveSessionSettings();
      }

      KeyEventInterceptor.setIntercept(this, false);

      // remove myself as a listener for rootframe.
      if (getRootFrame() != null) {
         getRootFrame().removeListener(this);
      }
   }

   DashboardPreferences getPreferences() {
      return dashboardPreferences;
   }

   public String getHostAlias() {
      return hostAlias;
   }

   /*
    * Start a new connection worker.
    */
   private void openConnectionFile(boolean updateData) {
      // Stop any existing connector from running
      if (connector != null) {
         // cancel only sets a flag that construct checks between peers, so a pass already inside
         // refreshWidgets still runs to its end.
         connector.cancel();
         connector = null;
      }

      connector = new ConnectionWorker(updateData);
      suspendAndRun(connector);
   }

   /**
    * Writes a single space instead of emptying the label.
    */
   void clearStatusBarText() {
      if (okToClearStatusBarText) {
         setStatusBarText(" ");
      }
      okToClearStatusBarText = true;
   }

   /**
    * Can be called from ConnectionWorker because the label update is posted to the event thread;
    * null is shown as an empty string.
    */
   public void setStatusBarText(final String text) {
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            String msg = text;
            if (text == null)
               msg = "";
            statusBarLabel.setText(msg);
         }
      });
   }

   /*
    * Close this window when the disconnect notify dialog is closed. If there is no such dialog, just close now.
    */
   private void closeAfterDisconnectNotification() {
      // Waits for the parent's disconnect dialog to be closed (windowClosed) before closing this
      // window, or closes at once when there is no dialog.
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

   /*
    * Listen for peer disconnect events.
    */
   public void serviceEvent(GenericEvent ev) {
      // Disconnect events are marked serviced. The window closes when the lost connection is its
      // own, or when the parent has no connected hosts left. Other events go to the superclass.
      if (ev instanceof ConnectionDisconnectEvent) {
         ConnectionDisconnectEvent cde = (ConnectionDisconnectEvent) ev;
         ConnectionInfo desc = null;
         // The instanceof test also rules out null, so desc stays null when the event carries no
         // connection.
         if (cde.getConnectionInfo() instanceof ConnectionInfo) {
            desc = cde.getConnectionInfo();
         }
         ev.setServiced(true);
         if (desc != null && desc.equals(connectionInfo)) {
            // Our connection to a system went down, close the window.
            closeAfterDisconnectNotification();
         } else if (parentFrame.getServerConnectionInfo().getNumberConnectedHosts() < 1) {
            // All remote connections are down, close the window.
            closeAfterDisconnectNotification();
         }
      } else {
         super.serviceEvent(ev);
      }
   }

   /**
    * Refresh this window.
    * 
    * @param updateData
    *           Indicates whether to gather updated data.
    */
   public void refresh(boolean updateData) {
      // Shows the window if hidden, then starts a new worker; updateData false reconnects without
      // loading widget data.
      if (!isVisible()) {
         setVisible(true);
      }
      openConnectionFile(updateData);
   }

   /**
    * The message panel stretches across column 0 and the collection-time panel keeps its natural
    * width in column 1. Both share the lowered bevel border.
    */
   private void setupStatusBar(GridBagConstraints where) {
      statusPanel = new JPanel();
      statusPanel.setLayout(new GridBagLayout());

      JPanel textPanel = new JPanel();
      textPanel.setLayout(new GridBagLayout());
      textPanel.setBorder(statusBorder);
      textPanel.add(statusBarLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

      JPanel collectionTimePanel = new JPanel();
      collectionTimePanel.setLayout(new GridBagLayout());
      collectionTimePanel.setBorder(statusBorder);
      collectionTimeLabel = new JLabel("Collection Time: ");
      collectionTimePanel.add(collectionTimeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

      statusPanel.add(textPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));
      statusPanel.add(collectionTimePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 2, 0), 0, 0));
      getContentPane().add(statusPanel, where);

      // This timer clears the status bar after a minute or so.
      timer.setRepeats(false);
      // Coalescing merges queued firings into one.
      timer.setCoalesce(true);
      timer.start();
   }

   /*
    * Worker thread that does all of the work.
    */
   private class ConnectionWorker extends SwingWorkerTarget {
      /**
       * successfulConnections counts peers whose metrics manager was found and gates
       * refreshWidgets. cancel is checked before each peer. badThing holds the exception passed to
       * the debug log.
       */
      private int successfulConnections = 0;
      private boolean cancel = false;
      private boolean updateData = true;
      private Throwable badThing = null;
      private String displayableName = null;

      /**
       * updateData decides the status wording and whether refreshWidgets runs after connecting.
       */
      public ConnectionWorker(boolean updateData) {
         this.updateData = updateData;
      }

      /*
       * Connects to the matching hosts and loads the dashboard data.
       */
      public void construct() {
         // Open the connections
         NetworkServerConnection nsc = getConnections();
         // With no connections, construct returns before touching the status bar or widgets.
         if (nsc == null) {
            logger.debug("No Host(s) connections found.");
            return;
         }

         ConnectedPeerID[] conList = nsc.getConnectedPeerIDList();
         if (conList != null && conList.length > 0) {
            if (logger.isTraceEnabled())
               logger.trace("Found " + conList.length + " Host name(s)");

            for (int i = 0; i < conList.length && !cancel; i++) {

               // A null connectionInfo processes every connected peer, so selectedSystemID ends up
               // as the id of the last peer handled; otherwise only the peer whose connection
               // equals ours is used.
               if (connectionInfo == null || connectionInfo.equals(conList[i].getConnectionInfo())) {

                  displayableName = conList[i].getConnectionInfo().getSystemAlias();

                  if (updateData)
                     setStatusBarText(rbh.getMsg("connecting_to...", displayableName));
                  else
                     setStatusBarText(rbh.getMsg("connecting_to_no...", displayableName));

                  ConnectionInfo ci = conList[i].getConnectionInfo();

                  if (ci != null) {
                     if (logger.isTraceEnabled())
                        logger.trace("Connected...");
                     try {
                        ProductIID pid = conList[i].getProductIID();

                        // The shared field is set first, and then the same id is pushed into every
                        // loader.
                        selectedSystemID = conList[i].getSystemIID();

                        setSystemIID(selectedSystemID);
                        setProductIID(pid);

                        // Get this host so we can set collection time
                        Host host = null;
                        try {
                           host = NetworkMRHelper.getHostDM(selectedSystemID).get(pid);
                           // Left-pads the collection time to 3 characters, then inserts the
                           // locale time separator after 2 digits for a 4-character value or after
                           // 1 otherwise. Examples with ':' as separator: "1415" gives "14:15",
                           // "930" gives "9:30", "45" becomes "045" then "0:45", "5" becomes
                           // "0:05". Any failure, such as a missing host, is only logged and the
                           // label keeps its old text.
                           StringBuffer buffer = new StringBuffer(host.getProductMetricsCollectionTime());
                           int stringLength = host.getProductMetricsCollectionTime().length();
                           for (int index = stringLength; index < 3; index++) {
                              buffer.insert(0, "0");
                           }
                           if (buffer.length() == 4) {
                              buffer.insert(2, String.valueOf(DateTranslator.getTimeSeparator()));
                           }
                           else {
                              buffer.insert(1, String.valueOf(DateTranslator.getTimeSeparator()));
                           }
                           
                           collectionTimeLabel.setText(rbh.getMsg("node_collection_time", buffer.toString()));
                        } catch (Exception ex) {
                           logger.debug("Failed to retreive host.", ex);
                        }
                        
                        // Looks up the metrics manager for the same product id as pid; a
                        // ManagerNotFoundException here sends the peer to the catch block without
                        // counting it.
                        ProductMetricsDM pm = NetworkMRHelper.getProductMetricsDM(conList[i].getProductIID());

                        synchronized (loadedConnections) {
                           loadedConnections.put(pid, pm);
                        }

                        successfulConnections++;
                     } catch (Exception ex) {
                        // Only ManagerNotFoundException is wrapped in a
                        // ResourceUnavailableException with a recovery option; for any other
                        // exception badThing stays null, so the log entry carries no stack trace.
                        badThing = null;

                        if (ex instanceof ManagerNotFoundException) {
                           ResourceUnavailableException re = null;
                           re = new ResourceUnavailableException(rbh.getMsg("no_pm_dm"), ex);
                           String[] rcvry = { rbh.getText("no_pm_dm_r1") };
                           re.setRecoveryOptions(rcvry);
                           badThing = re;
                        }
                        logger.debug("Could not get Product Metrics data for " + displayableName, badThing);
                     }
                  } else {
                     // Shown when the peer has no connection info.
                     logger.trace("Could not connect to " + displayableName + "!");
                     setStatusBarText(rbh.getMsg("could_not_connect_to", displayableName));
                  }
               }
            }

            // Zero successes shows not_connected. Otherwise the status says loading, or says
            // refresh is needed when updateData is false.
            if (successfulConnections == 0) {
               setStatusBarText(rbh.getMsg("not_connected"));
            } else {
               String connInfo = rbh.getMsg("loading...");
               if (!updateData) {
                  connInfo = rbh.getStdMsg("refresh_needed");
               }
               setStatusBarText(rbh.getMsg("connected_to_all") + "  " + connInfo);
            }
         }
         GuiSecurityHelper.getInstance().clearCache();
         // Data loads only when requested and at least one peer succeeded; a load failure shows a
         // warning and ends construct.
         if (updateData && successfulConnections > 0) {
            if (logger.isTraceEnabled())
               logger.trace("about to get statuses for all visible dashboards...");
            try {
               refreshWidgets();
            } catch (Exception ex) {
               ThrowableDialog.showWarning(DashboardViewer.this, rbh.getStdMsg("dashboards_error"), rbh.getMsg("could_not_get_data"), ex);
               return;
            }
         }
      }

      /**
       * Re-enables the refresh action disabled by the toolbar button and clears the worker
       * reference.
       */
      public void finished() {
         refreshAction.setEnabled(true);

         setStatusBarText(rbh.getStdMsg("refresh_complete"));
         connector = null;
      }

      /**
       * Sets the flag read by the peer loop in construct.
       */
      private void cancel() {
         cancel = true;
      }

      /**
       * @return Returns the connections.
       */
      public NetworkServerConnection getConnections() {
         // Returns the outer viewer's connections, set by setParentFrame.
         return connections;
      }
   }

   /**
    * Updates the widgets of all open dashboard viewers from the saved preferences.
    */
   public static void updateWidgets() {
      // Each registered viewer re-reads its preferences and rebuilds its widgets; the map is
      // iterated without taking its lock.
      Iterator<DashboardViewer> kids = instances.values().iterator();
      while (kids.hasNext()) {
         DashboardViewer dv = kids.next();
         updateWidget(dv);
      }
   }

   /**
    * Because the map is cleared first, each type in the visible list gets a fresh loader and a
    * constructGraph call, so changed is true whenever the list is not empty. The old loaders leave
    * mainPanel through reorderWidgets' removeAll. Types whose show index fell to -1 or below are
    * then removed.
    */
   private static void updateWidget(final DashboardViewer dv) {

      if (dv.loadedWidgets == null)
         return;

      // Without a config manager the existing preferences are reused as they are.
      if (dv.configMgr != null) {
         dv.restorePreferences();
      }

      // Load or remove widgets as necessary.
      boolean changed = false;
      // createWidget and reorderWidgets lock the same map again; Java monitors are reentrant, so
      // the nesting does not block.
      synchronized (dv.loadedWidgets) {
         // In case ordering was changed.
         dv.loadedWidgets.clear();
         int[] list = dv.dashboardPreferences.getVisibleDashboardList();
         for (int i = 0; i < list.length; i++) {
            int key = list[i];
            if (!dv.loadedWidgets.containsKey(key)) {
               // We need to load this one.
               dv.createWidget(key);
               dv.loadedWidgets.get(key).constructGraph();
               changed = true;
            }
            // Runs once per listed type, rebuilding the panel order each time.
            dv.reorderWidgets();
         }

         Iterator<DashboardMetricLoader> widgets = dv.loadedWidgets.values().iterator();
         // Removals are collected first and applied after the loop, because removing from the map
         // while its iterator is live would throw ConcurrentModificationException.
         Vector<DashboardMetricLoader> widgetsToRemove = new Vector<DashboardMetricLoader>();
         while (widgets.hasNext()) {
            DashboardMetricLoader widget = widgets.next();
            if (!dv.shouldStillShow(widget.getWidgetType()))
               widgetsToRemove.add(widget);
         }
         Enumeration<DashboardMetricLoader> removed = widgetsToRemove.elements();
         while (removed.hasMoreElements()) {
            DashboardMetricLoader widget = removed.nextElement();
            dv.loadedWidgets.remove(Integer.valueOf(widget.getWidgetType()));
            widget.removeWidget();
            changed = true;
         }

         widgetsToRemove.clear();
         widgetsToRemove = null;
      }

      // After a change, columns are recomputed and the viewer reconnects without loading data;
      // otherwise only line colours and layout are updated.
      if (changed) {
         javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               dv.setLayoutDashboards();
               dv.refresh(false);
            }
         });
      } else {
         dv.updateLineColorsAndLayout();
      }
   }

   /*
    * Check if we still have preferences to load a panel.
    */
   private boolean shouldStillShow(int type) {
      // Maps each type code to the same show index that loadWidgets checks; unknown codes are
      // kept.
      switch (type) {
      case 10:
         return dashboardPreferences.getShowNetworkIndex() > -1;
      case 20:
         return dashboardPreferences.getShowScheduleIndex() > -1;
      case 30:
         return dashboardPreferences.getShowConsoleMessagesIndex() > -1;
      case 40:
         return dashboardPreferences.getShowConsoleResourcesIndex() > -1;
      case 50:
         return dashboardPreferences.getShowSaveIndex() > -1;
      case 60:
         return dashboardPreferences.getShowReportsIndex() > -1;
      default:
         return true;
      }
   }

   /*
    * Opens the details dialog for the given dashboard type.
    */
   public void launchDetails(int type, DashboardMetric curDm, int curRsc) {
      // With our own connection, pid stays 0. Without one, the first connected peer is used, and
      // the current product id is used if set. The filter name joins the product name and node
      // alias with no separator before getFilterName shortens it.
      int pid = 0;
      ConnectionInfo con = connectionInfo;
      if (connectionInfo == null) {
         // No connection of our own; use the first connected node.
         ConnectedPeerID[] connectedPeerIDs = connections.getConnectedPeerIDList();
         con = connectedPeerIDs[0].getConnectionInfo();

         if (getProductIID() != null)
            pid = getProductIID().getID();
      }

      if (con != null) {
         // Passes the current combo index so the details dialog opens with the same date range.
         int dateRange = dateRangeComboBox.getSelectedIndex();
         String filterName = rbh.getStdMsg("limit_to", "Product", getProductName(type) + getNodeName(con));
         DashboardViewerDetailsDialog.launchWithDataFilter(this, parentFrame.getGuiPeer(), con, getDataFilter(pid, filterName, false), DashboardMetric.getProductName(type), connections, dateRange, DashboardViewerDetailsDialog.NODE_ALL, curDm, curRsc);
      }
   }

   /**
    * A null name gives "getSourceProductIID: " plus pid; names over 50 characters keep 47 and add
    * "...", e.g. a 60-character name becomes 50 characters.
    */
   private String getFilterName(int pid, String filterName) {
      StringBuffer sb = new StringBuffer();

      if (filterName == null) {
         sb.append("getSourceProductIID");
         sb.append(": ");
         sb.append(pid);
      } else {
         if (filterName.length() > 50) {
            sb.append(filterName.subSequence(0, 47));
            sb.append("...");
         } else
            sb.append(filterName);
      }
      return sb.toString();
   }

   /**
    * Always filters getSourceProductIID on pid as text, e.g. 0 becomes "0"; includeDates adds a
    * range ending now and starting at getStartDate.
    */
   private DataFilter getDataFilter(int pid, String filterName, boolean includeDates) {
      DataFilter df = new DataFilter();
      df.addCriteria(new FilterCriteria("getSourceProductIID", String.valueOf(pid), 0));

      if (includeDates) {
         Date endDate = new Date(System.currentTimeMillis());
         df = DataFilterHelper.addDatesToDataFilter(df, getStartDate(endDate), endDate);
      }
      
      df.setDataFilterName(getFilterName(pid, filterName));
      return df;
   }

   /**
    * The all-time range returns the fixed DEFAULT_ALL_START_END; any other range rolls endDate
    * back by the number of days set for the selected index.
    */
   private Date getStartDate(Date endDate) {
      String selected = (String) dateRangeComboBox.getSelectedItem();
      if (DashboardPreferences.RANGE_ALL.equals(selected)) {
         return DashboardPreferences.DEFAULT_ALL_START_END;
      }
      return DataFilterHelper.rollBackDate(endDate, DashboardPreferences.getNumberOfDaysInDateRange(dateRangeComboBox.getSelectedIndex()));
   }

   /**
    * Null gives the text "Unknown Node".
    */
   private String getNodeName(ConnectionInfo con) {
      if (con == null)
         return "Unknown Node";

      return con.getSystemAlias();
   }

   private String getProductName(int type) {
      String productName = DashboardMetricLoader.getDashboardName(type);
      return productName;
   }

   /**
    * Listen for toolbar button events and show some tips.
    */
   private class StatusBarTipListener extends MouseAdapter {
      /**
       * Prefers the action's LongDescription and falls back to the button text; the toolbar
       * buttons have empty text, so without a description showTip writes a blank.
       */
      public void mouseEntered(MouseEvent ev) {
         Object item = ev.getSource();
         if (item instanceof javax.swing.AbstractButton) {
            javax.swing.AbstractButton menuItem = (javax.swing.AbstractButton) item;
            String text = null;
            javax.swing.Action action = menuItem.getAction();
            if (action != null) { // Might not be a menu item.
               text = (String) action.getValue("LongDescription");
            }
            if (text == null) { // Fall back to the button text.
               text = menuItem.getText();
            }
            showTip(text);
         }
      }

      /**
       * Leaving a button blanks the status bar with a single space.
       */
      public void mouseExited(MouseEvent ev) {
         setStatusBarText(" ");
      }

      /**
       * Null or empty text becomes a single space.
       */
      private void showTip(String text) {
         if (text != null && text.length() > 0) {
            setStatusBarText(text);
         } else {
            setStatusBarText(" ");
         }
      }
   }
}
