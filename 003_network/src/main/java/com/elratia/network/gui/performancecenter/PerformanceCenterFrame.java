/*
 * Runs one Swing window that shows performance metrics: a summary tab at index 0, followed by one
 * tab for each saved dashboard view. launch builds the frame once and keeps it in a static field
 * until closing clears that field. The constructor obtains an application config manager and a
 * preferences object, and the toolbar, auto-refresh timer and tab list are built from them.
 * Toolbar clicks, timer ticks, tab switches and connect or disconnect events all lead to refresh.
 * refresh pauses the timer, updates only the selected tab and then restarts the timer. Deleting a
 * tab moves every later view's config entries down one slot, so the numbered keys stay in step
 * with tab positions.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionConnectEvent;
import com.elratia.common.client.access.ConnectionDisconnectEvent;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DropDownToolBarButton;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.lnf.LookAndFeelAdjustments;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.KeyEventInterceptor;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.dashboards.StatsBarNotification;
import com.elratia.network.gui.explorer.GuiPreferencesDialog;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterFrame extends HSJFrame implements StatsBarNotification, RefreshableWindow {
	private static final long serialVersionUID = 7111230115056837973L;
	/**
	 * Localized messages are looked up by key through this handler, including the title, menu
	 * texts, tooltips and dialog messages.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(PerformanceCenterFrame.class);
	private static Logger logger = LogManager.getLogger(PerformanceCenterFrame.class);
	public final static String PERFORMANCE_CENTER_KEY = "PERFORMANCECENTER";
	public final static String INTERNAL_PRODUCT_NAME = "Robot Network 13";
	public final static String INTERNAL_SHORT_NAME = "dashboard";
	public final static String CONFIG_PRODUCT_NAME = "NETWORK";
	/**
	 * Used both as the content pane's preferred size and as the fallback when restoring saved
	 * window bounds finds nothing.
	 */
	private final static Dimension DEFAULT_SIZE = new Dimension(790, 550);
	/**
	 * Read from the look and feel once, when the class loads, so a later look-and-feel change does
	 * not update it.
	 */
	public final static Color COMPONENT_BACKGROUND_COLOR = UIManager.getColor("Panel.background");

	/**
	 * This is the single open frame. It is set by launch and reset to null in cancelButtonAction,
	 * so the next launch builds a fresh frame.
	 */
	private static PerformanceCenterFrame theInstance;
	private NetworkServerConnection networkServerConnection;
	private NETExplorerFrame parentFrame;
	/**
	 * The constructor's call to setupConfigManager looks this up again and, when the lookup fails,
	 * replaces it with a file-backed manager.
	 */
	private IApplicationConfigManager configMgr = CommonMRHelper
			.getApplicationConfigManager(CONFIG_PRODUCT_NAME);
	private PerformanceCenterActionMap performanceMetricsActionMap;
	/**
	 * clearStatusBarText checks this flag and sets it back to true after every call.
	 */
	private boolean okToClearStatusBarText = true;
	private JLabel statusBarLabel = new JLabel();
	private AbstractAction preferencesAction;
	private AbstractAction refreshAction;
	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
	private JLabel lastRefreshTimeLabel = new JLabel();
	private JTabbedPane tabbedPane = new JTabbedPane();
	private JPopupMenu performanceCenterPopupMenu = new JPopupMenu();
	private DropDownToolBarButton performanceDetailsButton = new DropDownToolBarButton();
	private PerformanceCenterPreferences performanceCenterPreferences;
	private ConnectionInfoManagerXML connectionInfoManagerXML;
	private PerformanceCenterSummaryPanel summaryPanel;
	private Timer refreshTimer;
	/**
	 * Holds the dashboard panels created from the preferences' view list in setupTabbedPane.
	 */
	private List<PerformanceCenterDashboardViewPanel> dashboardViewList = new ArrayList<PerformanceCenterDashboardViewPanel>();

	/**
	 * The order of calls matters here. setupConfigManager must run before buildGUI, because
	 * buildGUI's timer and tab setup read performanceCenterPreferences, and only
	 * restorePreferences assigns that field.
	 */
	private PerformanceCenterFrame(NetworkServerConnection networkServerConnection) {
		connectionInfoManagerXML = (ConnectionInfoManagerXML) ManagerRegistry
				.getManager("COMMON.ConnectionInfoManager");
		this.networkServerConnection = networkServerConnection;
		performanceMetricsActionMap = new PerformanceCenterActionMap(this);
		// Closing the window does nothing by itself, so every close goes through the windowClosing
		// listener and cancelButtonAction, which saves settings and stops the timer.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(rbh.getMsg("title"));
		setIconImage(ImageHandling.getIconFromClasspath(
				"com/elratia/network/gui/images/network-icon-16.png")
				.getImage());
		setupConfigManager();
		buildGUI();
		// Saved window bounds are restored only when a config manager exists; otherwise the frame
		// keeps DEFAULT_SIZE as its preferred size.
		if (configMgr != null) {
			restoreAppSettings();
		}
	}

	/**
	 * Rejects any parent other than an explorer frame with IllegalArgumentException, because
	 * getGuiPeer asks the parent for its peer.
	 */
	private void setParentFrame(HSJFrame frame) {
		if (frame instanceof NETExplorerFrame) {
			parentFrame = (NETExplorerFrame) frame;
		} else {
			throw new IllegalArgumentException("The parent must be a NETExplorerFrame.");
		}
	}

	/**
	 * Returns the parent NETExplorerFrame for this frame.
	 **/
	public NETExplorerFrame getParentFrame() {
		return parentFrame;
	}

	/**
	 * Opens the frame or brings it to the front, building it only when no instance is open; later
	 * calls reuse the same frame and its original connection.
	 */
	public static void launch(NetworkServerConnection networkServerConnection) {
		if (networkServerConnection == null)
			throw new NullPointerException("NetworkServerConnection may not be null");

		/*
		 * If we're not already instantiated or the theInstance has been set null (meaning that it
		 * was closed), then build a new PerformanceCenterFrame...
		 */
		if (theInstance == null) {

			// Unify the L&F throughout...
			LookAndFeelAdjustments.makeLookAndFeelAdjustments();

			// After the frame is built it is registered with the root frame, and the root frame
			// then becomes its parent, so launch needs a root frame that is an explorer frame.
			theInstance = new PerformanceCenterFrame(networkServerConnection);
			HSJFrame.registerWithRootFrame(theInstance);
			theInstance.setParentFrame(HSJFrame.getRootFrame());
		}

		/*
		 * In case we were closed and then re-opened...
		 */
		if (theInstance != null) {
			SwingUtilities.invokeLater(new Runnable() { // Required because we want to
														// update the screen's state...
						public void run() {
							// The instance is checked again because the frame may have been closed
							// between scheduling this task and running it on the event thread.
							if (theInstance != null) {
								int state = theInstance.getExtendedState();
								// Only the iconified bit is cleared, and the other state bits
								// stay. For example, ICONIFIED|MAXIMIZED_BOTH (1|6 = 7) becomes 6,
								// so a minimized, maximized window comes back maximized.
								if ((state & Frame.ICONIFIED) > 0)
									state ^= ICONIFIED;
								theInstance.setExtendedState(state);
								theInstance.setVisible(true);
							}
						}
					});
		}

		// call theInstance initialize method to display last refresh date
		theInstance.initialize();
	}

	/**
	 * Stamps the last-refresh label with the current time, formatted by the localized renderer, so
	 * a reopened frame shows a fresh time even before any refresh.
	 */
	private void initialize() {
		lastRefreshTimeLabel.setText(rbh.getMsg("last_refresh",
				localizedRenderer.doFormat(new Date(System.currentTimeMillis()))));
	}

	private void buildGUI() {
		preferencesAction = new AbstractAction(rbh.getStdMsg("menu_preferences"),
				ImageHandling.getIconFromClasspath("com/elratia/common/client/images/setup_16.png")) {

			// The number 3 is passed unchanged to the shared preferences dialog, along with this
			// frame as owner.
			public void actionPerformed(ActionEvent ev) {
				GuiPreferencesDialog.show(PerformanceCenterFrame.this, 3);
			}
		};
		preferencesAction.putValue(AbstractAction.LONG_DESCRIPTION,
				rbh.getStdMsg("menu_preferences_description"));

		refreshAction = new AbstractAction(rbh.getStdMsg("menu_refresh"), //$NON-NLS-1$
				ImageHandling.getIconFromClasspath("com/elratia/common/client/images/refresh_16.png")) //$NON-NLS-1$
				{

					public void actionPerformed(ActionEvent ev) {
						refresh();
					}
				};
		refreshAction.putValue(AbstractAction.LONG_DESCRIPTION, rbh.getStdMsg("menu_refresh")); //$NON-NLS-1$

		// Set up the refresh time...
		setupAutoRefresh();

		setRefreshAction(refreshAction);

		// Action states are recomputed on every mouse release over the tabs, before any popup is
		// shown, so the popup's entries match the tab under the pointer.
		tabbedPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				enableActions();
				if (e.isPopupTrigger()) {
					performanceCenterPopupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent ev) {
				cancelButtonAction();
			}
		});

		// The popup reuses the same action objects as the toolbar buttons, so enabling or
		// disabling an action changes both places at once.
		performanceCenterPopupMenu.add(performanceMetricsActionMap.getAction("TAB_PROPERTIES"));
		performanceCenterPopupMenu.addSeparator();
		performanceCenterPopupMenu.add(performanceMetricsActionMap.getAction("NEW_TAB"));
		performanceCenterPopupMenu.add(performanceMetricsActionMap.getAction("DELETE_TAB"));

		getContentPane().setLayout(new GridBagLayout());
		getContentPane().setPreferredSize(DEFAULT_SIZE);

		getContentPane().add(createToolBar(),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The tab change listener is added only after the tabs are built, so selecting the default
		// view during setup does not trigger a refresh of its own; setupTabbedPane ends with its
		// own explicit refresh.
		setupTabbedPane();
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				refresh();
			}
		});

		getContentPane().add(
				tabbedPane,
				new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
						GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		getContentPane().add(
				setupStatusBar(),
				new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
						GridBagConstraints.HORIZONTAL, new Insets(0, 6, 3, 6), 0, 0));

		setDefaultHelp(NETHelpManager.NET_PERFORMANCE_CENTER);

		statusBarLabel.setVisible(true);

		enableNewTabAction();
		enableActions();
	}

	/**
	 * New tabs can be created only while at least one host is connected; serviceEvent re-runs this
	 * after every event.
	 */
	private void enableNewTabAction() {
		performanceMetricsActionMap.getAction("NEW_TAB").setEnabled(hasConnectedHosts());
	}

	private boolean hasConnectedHosts() {
		return networkServerConnection != null
				&& networkServerConnection.getNumberConnectedHosts() > 0;
	}

	/**
	 * Tab 0 is the summary panel, which can be neither edited nor deleted, so the properties and
	 * delete actions are enabled only for dashboard tabs.
	 */
	private void enableActions() {
		performanceMetricsActionMap.getAction("TAB_PROPERTIES").setEnabled(
				tabbedPane.getSelectedIndex() != 0);
		performanceMetricsActionMap.getAction("DELETE_TAB").setEnabled(
				tabbedPane.getSelectedIndex() != 0);
		// This block runs only for the summary tab, because getSelectedObject reads its selection
		// from the summary panel. Metric properties become available only when the selected row
		// wraps a Node or a DistributionList proxy.
		if (tabbedPane.getSelectedIndex() == 0) {
			performanceMetricsActionMap.getAction("METRIC_PROPERTIES").setEnabled(
					getSelectedObject() != null
							&& getSelectedObject() instanceof PerformanceCenterTreeTableObject
							&& (((PerformanceCenterTreeTableObject) getSelectedObject()).getProxy() instanceof Node || ((PerformanceCenterTreeTableObject) getSelectedObject())
									.getProxy() instanceof DistributionList));
		}
	}

	private void setupAutoRefresh() {
		// The interval preference is in seconds and is turned into milliseconds; for example, 30
		// becomes a 30000 ms delay between ticks.
		refreshTimer = new Timer((performanceCenterPreferences.getAutoRefreshInterval()) * 1000,
				new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						refresh();
					}
				});
		startStopTimer();
	}

	/**
	 * Global method to set the refresh timer values and start/stop it.
	 */
	public void startStopTimer() {
		// setInitialDelay changes only the wait before the first tick after start. The repeat
		// delay keeps the value given to the Timer constructor in setupAutoRefresh.
		if (performanceCenterPreferences.getAutoRefresh() == true) {
			// re-set interval
			refreshTimer.setInitialDelay(performanceCenterPreferences.getAutoRefreshInterval() * 1000);
			// start the timer
			refreshTimer.start();
		} else {
			// stop the timer
			stopRefreshTimer();
		}
	}

	/**
	 * The summary panel is always tab 0, and the dashboard views follow in the order of the
	 * preferences' view list. This fixed offset of one is what removeTab relies on when it maps a
	 * tab index to a config index.
	 */
	private void setupTabbedPane() {
		summaryPanel = new PerformanceCenterSummaryPanel(this, performanceMetricsActionMap,
				networkServerConnection, connectionInfoManagerXML, configMgr);

		tabbedPane.add((rbh.getStdMsg("summary")), summaryPanel);
		tabbedPane.setSelectedIndex(0);

		String[] availableViews = performanceCenterPreferences.getAvailableViews();
		if (availableViews != null) {
			for (int i = 0; i < availableViews.length; i++) {
				PerformanceCenterDashboardViewPanel view = new PerformanceCenterDashboardViewPanel(this,
						performanceCenterPreferences, availableViews[i]);
				dashboardViewList.add(view);
				tabbedPane.add(availableViews[i], view);
				// The view whose name matches the default view becomes the selected tab; if no
				// name matches, the summary tab stays selected.
				if (availableViews[i].equals(performanceCenterPreferences.getDefaultView())) {
					tabbedPane.setSelectedComponent(view);
				}
			}
		}
		refresh();
	}

	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);

		// Each button takes its icon, enabled state and handler from the shared action. The text
		// is blanked so only the icon shows, the tooltip comes from the resources, and hovering
		// puts the action's long description in the status bar.
		JButton newButton = new JButton(performanceMetricsActionMap.getAction("NEW_TAB"));
		newButton.addMouseListener(new StatusBarTipListener());
		newButton.setText("");
		newButton.setToolTipText(rbh.getStdMsg("menu_new"));
		toolBar.add(newButton);

		JButton propertiesButton = new JButton(performanceMetricsActionMap.getAction("TAB_PROPERTIES"));
		propertiesButton.addMouseListener(new StatusBarTipListener());
		propertiesButton.setText(null);
		propertiesButton.setToolTipText(rbh.getStdMsg("menu_properties"));
		toolBar.add(propertiesButton);

		JButton deleteButton = new JButton(performanceMetricsActionMap.getAction("DELETE_TAB"));
		deleteButton.addMouseListener(new StatusBarTipListener());
		deleteButton.setText("");
		deleteButton.setToolTipText(rbh.getStdMsg("menu_delete"));
		toolBar.add(deleteButton);

		toolBar.addSeparator();

		performanceDetailsButton.setDropDownModeAware(true);
		performanceDetailsButton.setAction(performanceMetricsActionMap.getAction("METRIC_PROPERTIES"));
		performanceDetailsButton.setMnemonic(KeyEvent.VK_UNDEFINED);
		performanceDetailsButton.setToolTipText(rbh.getStdMsg("menu_performance_details"));
		performanceDetailsButton.setText("");
		performanceDetailsButton.addMouseListener(new StatusBarTipListener());

		toolBar.add(performanceDetailsButton);

		toolBar.addSeparator();

		// Preferences button
		JButton preferencesButton = new JButton(preferencesAction);
		preferencesButton.addMouseListener(new StatusBarTipListener());
		preferencesButton.setText("");
		preferencesButton.setToolTipText(rbh.getStdMsg("menu_preferences"));
		toolBar.add(preferencesButton);

		toolBar.addSeparator();

		// Refresh button
		JButton refreshButton = new JButton(refreshAction);
		refreshButton.addMouseListener(new StatusBarTipListener());
		refreshButton.setText("");
		refreshButton.setToolTipText(rbh.getStdMsg("menu_refresh"));
		toolBar.add(refreshButton);
		// The refresh button is handed to the base frame here, and the matching action was handed
		// over in buildGUI.
		setRefreshButton(refreshButton);

		return toolBar;
	}

	/**
	 * Tries the registered config manager for the product first. If there is none, it creates a
	 * per-user properties file and registers a manager backed by it, so later lookups find that
	 * one. Preferences are loaded only when some manager is available.
	 */
	protected void setupConfigManager() {

		configMgr = CommonMRHelper.getApplicationConfigManager(CONFIG_PRODUCT_NAME);

		if (configMgr == null) {
			File propsFile = null;

			try {
				GuiUserHome.createUserHomeDirectoryForProduct(INTERNAL_PRODUCT_NAME);
				propsFile = GuiUserHome.getUserFile(INTERNAL_PRODUCT_NAME, "network.cfg");
			} catch (Exception ex) {
				ThrowableDialog
						.showThrowable(null, rbh.getStdMsg("dashboards_error"),
								rbh.getMsg("cannot_create_app_home_dir"), ex);
				cancelButtonAction();
			}

			try {
				configMgr = new ApplicationConfigManagerProps(CONFIG_PRODUCT_NAME, propsFile);
				ManagerRegistry.registerManager(configMgr);
			} catch (Exception ex) {
				logger.debug("Unable to start or register app config manager.", ex);
			}
		}
		if (configMgr != null) {
			restorePreferences();
		}
	}

	/**
	 * Stores the window bounds and the current logging level under keys that start with
	 * PERFORMANCECENTER, then lets the summary panel save its own state. It expects configMgr to
	 * be non-null, which cancelButtonAction checks before calling it.
	 */
	protected void saveSessionSettings() {
		logger.trace("Saving NET dashboard settings.");

		WindowSizing.storeWindowSettings(configMgr, PERFORMANCE_CENTER_KEY, this);
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".LOGGINGLEVEL", GuiLogging.getLoggingLevel());

		summaryPanel.saveSessionSettings();
	}

	/**
	 * Re-reads the preferences object each time. refresh and updateTab call this first so that
	 * changes made in the preferences or tab dialogs take effect.
	 */
	protected void restorePreferences() {
		performanceCenterPreferences = PerformanceCenterPreferences.getPerformanceCenterPreferences();
	}

	protected void restoreAppSettings() {
		WindowSizing.restoreWindowSettings(configMgr, PERFORMANCE_CENTER_KEY, this, DEFAULT_SIZE);
	}

	/**
	 * Closing runs in this order: hide the window, save settings, stop and drop the timer, stop
	 * key interception, detach from the root frame's listeners, run the base close, and finally
	 * clear the singleton so the next launch builds a new frame.
	 */
	public void cancelButtonAction() {
		logger.trace("Closing Performance Center...");
		setVisible(false);

		if (configMgr != null) {
			saveSessionSettings();
		}

		if (refreshTimer != null) {
			stopRefreshTimer();
			refreshTimer = null;
			logger.debug("RefreshTimer was stopped.");
		}

		KeyEventInterceptor.setIntercept(this, false);

		if (getRootFrame() != null) {
			getRootFrame().removeListener(this);
		}

		super.cancelButtonAction();

		theInstance = null;
	}

	/**
	 * Clears the status text only while the flag allows it, then sets the flag back to true, so at
	 * most one clear is skipped after the flag is turned off.
	 */
	void clearStatusBarText() {
		// filter out any situation where this method gets called during an action...
		if (okToClearStatusBarText) {
			setStatusBarText(" ");
		}
		okToClearStatusBarText = true;
	}

	/**
	 * The label is changed through invokeLater, so this may be called from any thread. A null text
	 * is shown as an empty label, and callers pass a single space to blank the text while keeping
	 * the label's line height.
	 */
	public void setStatusBarText(String text) {
		final String text1 = text;
		Runnable updater = new Runnable() {

			public void run() {
				String msg = text1;

				if (text1 == null) {
					msg = "";
				}
				statusBarLabel.setText(msg);
			}
		};
		SwingUtilities.invokeLater(updater);
	}

	/**
	 * Connection changes refresh the selected tab, and all other events go to the base frame. The
	 * new-tab action is re-checked after every event, because the number of connected hosts may
	 * have changed.
	 */
	public void serviceEvent(GenericEvent ev) {
		if (ev instanceof ConnectionDisconnectEvent) {
			refresh();
		} else if (ev instanceof ConnectionConnectEvent) {
			refresh();
		} else {
			super.serviceEvent(ev);
		}
		enableNewTabAction();
	}

	/**
	 * Runs through suspendAndRun. It stops the timer, stamps the refresh time, refreshes only the
	 * selected tab and restarts the timer, so a timer tick cannot overlap a running refresh and
	 * each refresh resets the countdown.
	 */
	public void refresh() {
		SwingWorkerTarget refreshWorkerTarget = new SwingWorkerTarget() {

			public void construct() {

				restorePreferences();
				stopRefreshTimer();

				lastRefreshTimeLabel.setText(rbh.getMsg("last_refresh",
						localizedRenderer.doFormat(new Date(System.currentTimeMillis()))));

				// For a dashboard view, the connected peer whose product IID matches the view's
				// host is looked up, and only the first match is used.
				if (tabbedPane.getSelectedComponent() instanceof PerformanceCenterDashboardViewPanel) {
					PerformanceCenterDashboardViewPanel view = (PerformanceCenterDashboardViewPanel) tabbedPane
							.getSelectedComponent();
					ConnectionInfo connectionInfo = null;
					ConnectedPeerID[] connectedPeerIDList = networkServerConnection
							.getConnectedPeerIDList();

					for (int i = 0; i < connectedPeerIDList.length; i++) {
						if (connectedPeerIDList[i].getProductIID().getID() == view.getHostProductIID()) {
							connectionInfo = connectedPeerIDList[i].getConnectionInfo();

							int statusRights = GuiSecurityHelper.getInstance().getUserRights(
									connectedPeerIDList[i].getProductIID(), connectionInfo.getUserName(),
									"PERFORMANCE");

							// A rights value of 1 counts as having no access to performance data.
							// The user sees a security message and is moved back to the summary
							// tab, and that tab switch itself triggers another refresh.
							if (statusRights == 1) {
								DspMsgPane
										.showSecurity(
												PerformanceCenterFrame.this,
												rbh.getMsg("not_authorized_to_view_performance_metrics",
														connectionInfo.getSystemName()));
								logger.debug("User " + connectionInfo.getUserName()
										+ " is not authorized to view performance metrics of "
										+ view.getHostName() + ".");
								tabbedPane.setSelectedIndex(0);
							} else {
								view.refresh(connectionInfo, connectionInfoManagerXML);
							}
							break;
						}
					}
					// If no connected peer matched the view's host, the view is still refreshed,
					// with null connection info.
					if (connectionInfo == null) {
						view.refresh(connectionInfo, connectionInfoManagerXML);
					}
				} else if (tabbedPane.getSelectedComponent() instanceof PerformanceCenterSummaryPanel) {
					summaryPanel.refresh();
				}

				startStopTimer();

				// Asks the JVM for a garbage collection after each refresh.
				System.gc();
			}
		};
		suspendAndRun(refreshWorkerTarget);
	}

	/**
	 * Stops refresh timer
	 */
	public void stopRefreshTimer() {
		refreshTimer.stop();
	}

	/**
	 * The status text cell stretches across the width (weightx 1.0), while the last-refresh cell
	 * to its right keeps its natural size.
	 */
	private JPanel setupStatusBar() {
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridBagLayout());

		JPanel textPanel = new JPanel();
		textPanel.setLayout(new GridBagLayout());
		textPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		textPanel.add(statusBarLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		JPanel collectionTimePanel = new JPanel();
		collectionTimePanel.setLayout(new GridBagLayout());
		collectionTimePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		collectionTimePanel.add(lastRefreshTimeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 2, 0, 0), 0, 0));

		statusPanel.add(textPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));
		statusPanel.add(collectionTimePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(1, 0, 2, 0), 0, 0));
		return statusPanel;
	}

	/**
	 * A static hook that lets other windows refresh the open frame; it does nothing when no frame
	 * is open.
	 */
	public static void refreshInstance() {
		if (theInstance != null) {
			theInstance.refresh();
		}
	}

	private class StatusBarTipListener extends MouseAdapter {

		/**
		 * Shows the action's long description in the status bar and falls back to the button text.
		 * The toolbar buttons have empty text, so when the action has no description the bar is
		 * blanked instead.
		 */
		public void mouseEntered(MouseEvent ev) {
			Object item = ev.getSource();

			if (item instanceof AbstractButton) {
				AbstractButton menuItem = (AbstractButton) item;
				String text = null;
				Action action = menuItem.getAction();

				if (action != null) {
					text = (String) action.getValue(AbstractAction.LONG_DESCRIPTION);
				}

				if (text == null) {
					text = menuItem.getText();
				}

				showTip(text);
			}
		}

		public void mouseExited(MouseEvent ev) {
			PerformanceCenterFrame.this.setStatusBarText(" ");
		}

		private void showTip(String text) {
			if ((text == null) || (text.length() <= 0)) {
				PerformanceCenterFrame.this.setStatusBarText(" ");
			} else {
				PerformanceCenterFrame.this.setStatusBarText(text);
			}
		}
	}

	public int getSelectedTab() {
		return tabbedPane.getSelectedIndex();
	}

	/**
	 * Rebuilds every dashboard tab from the AVAILABLE_VIEW config array and leaves the summary tab
	 * in place. Tab 1 is removed tabCount - 1 times; for example, with 4 tabs it is removed 3
	 * times, leaving only the summary tab.
	 */
	public void updateTab(int tabIndex) {
		restorePreferences();
		int tabCount = tabbedPane.getTabCount();
		for (int i = 0; i < tabCount - 1; i++) {
			tabbedPane.remove(1);
		}
		String[] availableViews = configMgr
				.getPropertyArray(PERFORMANCE_CENTER_KEY + ".AVAILABLE_VIEW");
		for (int i = 0; i < availableViews.length; i++) {
			// Each panel is built from its position in the config array, while the tab title comes
			// from the view name at that same position.
			PerformanceCenterDashboardViewPanel panel = buildTab(i);
			tabbedPane.add(availableViews[i], panel);
		}
		// The given index must be a valid tab index after the rebuild, or JTabbedPane throws
		// IndexOutOfBoundsException.
		tabbedPane.setSelectedIndex(tabIndex);
	}

	private PerformanceCenterDashboardViewPanel buildTab(int tabIndex) {
		return new PerformanceCenterDashboardViewPanel(this, performanceCenterPreferences, tabIndex);
	}

	/**
	 * Removes the selected dashboard tab after the user confirms. The tab index is one more than
	 * the config index because the summary tab sits at 0, so for example tab 2 maps to config slot
	 * 1.
	 */
	public void removeTab() {
		int selectedIndex = tabbedPane.getSelectedIndex();
		String selectedTabTitle = tabbedPane.getTitleAt(selectedIndex);
		if (DspMsgPane.showConfirmation(this, rbh.getMsg("confirm_delete_tab", selectedTabTitle))) {
			tabbedPane.remove(selectedIndex);
			String[] availableViews = configMgr.getPropertyArray(PERFORMANCE_CENTER_KEY
					+ ".AVAILABLE_VIEW");
			int configIndex = (selectedIndex - 1);
			// Per-view settings are shifted down one slot, starting at the removed slot. With
			// three views and slot 1 removed, slot 2 is copied into 1 and slot 3 into 2.
			for (int i = configIndex; i < availableViews.length; i++) {
				updateTabConfigs(i);
			}
			// Builds the shortened view-name list without the removed slot; for example, [A, B, C]
			// with config index 1 becomes [A, C].
			String[] newAvailableViewsArray = new String[availableViews.length - 1];
			for (int i = 0; i < availableViews.length; i++) {
				if (configIndex != i) {
					if (i > configIndex) {
						newAvailableViewsArray[i - 1] = availableViews[i];
					} else {
						newAvailableViewsArray[i] = availableViews[i];
					}
				}
			}
			configMgr.setPropertyArray(PERFORMANCE_CENTER_KEY + ".AVAILABLE_VIEW",
					newAvailableViewsArray);
		}
	}

	/**
	 * Copies all eleven per-view settings, from metrics to the node-or-group flag, from slot i + 1
	 * into slot i, overwriting what slot i held.
	 */
	private void updateTabConfigs(int i) {
		String nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".METRICS."
				+ (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".METRICS." + i, nextProperty);
		nextProperty = configMgr
				.getProperty(PERFORMANCE_CENTER_KEY + ".HOST_SYSTEMIID." + (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".HOST_SYSTEMIID." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".HOST_NAME." + (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".HOST_NAME." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".OID_KEY." + (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".OID_KEY." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".NODE_SYSTEMIID."
				+ (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".NODE_SYSTEMIID." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".NODE_NAME." + (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".NODE_NAME." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".HOST_PRODUCTIID."
				+ (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".HOST_PRODUCTIID." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".NODE_PRODUCTIID."
				+ (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".NODE_PRODUCTIID." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".NODE_GROUP." + (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".NODE_GROUP." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".NODEGROUP_NAME." + (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".NODEGROUP_NAME." + i, nextProperty);
		nextProperty = configMgr.getProperty(PERFORMANCE_CENTER_KEY + ".NODE_OR_NODE_GROUP."
				+ (i + 1));
		configMgr.setProperty(PERFORMANCE_CENTER_KEY + ".NODE_OR_NODE_GROUP." + i, nextProperty);
	}

	/**
	 * Returns null when no tab is selected. Otherwise it assumes the selected component is the
	 * summary panel and returns its selected node; enableActions calls it only while tab 0 is
	 * selected.
	 */
	public Object getSelectedObject() {
		Component selectedComponent = tabbedPane.getSelectedComponent();
		if (selectedComponent == null) {
			return null;
		}
		PerformanceCenterSummaryPanel performanceCenterSummaryPanel = (PerformanceCenterSummaryPanel) selectedComponent;
		return performanceCenterSummaryPanel.getSelectedNode();
	}

	public NetworkServerConnection getNetworkServerConnection() {
		return networkServerConnection;
	}

	public SimplePeer getGuiPeer() {
		return parentFrame.getGuiPeer();
	}

	/**
	 * The summary tab always counts as available; a dashboard view reports its own state.
	 */
	public boolean getSelectedTabAvailable() {
		Component selectedComponent = tabbedPane.getSelectedComponent();
		if (selectedComponent instanceof PerformanceCenterDashboardViewPanel) {
			PerformanceCenterDashboardViewPanel performanceCenterDashboardViewPanel = (PerformanceCenterDashboardViewPanel) selectedComponent;
			return performanceCenterDashboardViewPanel.isAvailable();
		}
		return true;
	}

	/**
	 * A dashboard view supplies its own status text, and any other tab gets the generic "not
	 * available" message.
	 */
	public String getNotAvailableStatus() {
		Component selectedComponent = tabbedPane.getSelectedComponent();
		if (selectedComponent instanceof PerformanceCenterDashboardViewPanel) {
			PerformanceCenterDashboardViewPanel performanceCenterDashboardViewPanel = (PerformanceCenterDashboardViewPanel) selectedComponent;
			return performanceCenterDashboardViewPanel.getNotAvailableStatus();
		}
		return rbh.getText("not_available");
	}

	// Will return null if the selected tab is the summary tab.
	public PerformanceCenterDashboardViewPanel getSelectedView() {
		Component selectedComponent = tabbedPane.getSelectedComponent();
		if (selectedComponent instanceof PerformanceCenterDashboardViewPanel) {
			return (PerformanceCenterDashboardViewPanel) selectedComponent;
		}
		return null;
	}

	/**
	 * Wraps a single proxy in an array for the general method. A null proxy only disables the
	 * button and leaves its current menu entries in place.
	 */
	public void updatePerformanceDetailsButton(final Proxy proxy) {
		if (proxy != null) {
			Proxy[] proxies = new Proxy[1];
			proxies[0] = proxy;
			updatePerformanceDetailsButton(proxies);
		} else {
			performanceDetailsButton.setEnabled(false);
		}
	}

	public void clearPerformanceDetailsButton() {
		performanceDetailsButton.clearMenu();
		performanceDetailsButton.setEnabled(false);
	}

	/**
	 * Each non-null proxy is cast to Node, so any other proxy type throws ClassCastException while
	 * the list is built.
	 */
	public synchronized void updatePerformanceDetailsButton(final Proxy[] proxies) {
		SwingWorkerTarget target = new SwingWorkerTarget() {

			List<Node> nodeList = new ArrayList<Node>();

			public void construct() {
				if (proxies != null) {
					for (int i = 0; i < proxies.length; i++) {
						if (proxies[i] != null) {
							Node node = (Node) proxies[i];
							try {
								nodeList.add(node);
							} catch (Exception ignore) {
							}
						}
					}
				}
			}

			public void finished() {
				// The old menu is cleared and the button and action are disabled before the new
				// state is applied, so the previous nodes never remain. The button is re-enabled
				// only when there is at least one node, with one menu item per node, labeled with
				// its name.
				performanceDetailsButton.clearMenu();
				performanceDetailsButton.setEnabled(false);
				PerformanceCenterFrame.this.performanceMetricsActionMap.getAction("METRIC_PROPERTIES")
						.setEnabled(false);
				if (!nodeList.isEmpty()) {
					performanceDetailsButton.setEnabled(true);
					PerformanceCenterFrame.this.performanceMetricsActionMap.getAction(
							"METRIC_PROPERTIES").setEnabled(true);
					for (Node node : nodeList) {
						performanceDetailsButton.addMenuItem(node, node.getName(), true);
					}
				}
			}
		};
		suspendAndRun(target);
	}

	/**
	 * Runs refresh from a worker, and refresh itself submits a second worker for the actual
	 * update.
	 */
	public void refreshWindow(Object refreshObject) {
		SwingWorkerTarget target = new SwingWorkerTarget() {

			public void construct() {
				refresh();
			}
		};
		suspendAndRun(target);
	}
}
