/*
 * Builds one scrollable dashboard tab of charts, gauges and a text tile for a single host and
 * either one node or one node group. The metrics and the target are read from per-tab
 * configuration properties. The constructor loads those properties into a selection object, then
 * builds a header row of host, node and collection-time labels above a grid of titled tiles; each
 * tile carries a popup to copy, save as PNG or print itself. refresh runs on a background thread:
 * it resolves the host and then the node or node group, feeds the latest collections to bar
 * charts, gauges and the text tile, asks every history graph to reload, and sets the header labels
 * on the event thread. Any failure clears the available flag, stores a status message read through
 * getNotAvailableStatus, and switches the tiles to their not-available display.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.table.LocalizedRenderer;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.DistributionList;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.PerformanceCollection;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterAspBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterAspHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterAspHistoryNodeGroupGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterCpuBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterCpuHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterCpuHistoryNodeGroupGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDBFaultsBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDBFaultsHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardComponentPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardGaugePanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardTextPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDiskBusyBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDiskBusyHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDiskUsageBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterDiskUsageHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterJobsInSystemBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterJobsInSystemHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterJobsInSystemHistoryNodeGroupGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterNonDBFaultsBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterNonDBFaultsHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterResponseTimeBarChartPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterResponseTimeHistoryGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterResponseTimeHistoryNodeGroupGraphPanel;
import com.elratia.network.gui.performancecenter.graph.PerformanceCenterResponseTimeNodeGroupBarChartPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.title.TextTitle;
import org.jfree.ui.ExtensionFileFilter;

/**
 * Creates Dashboard View of the Performance Center
 */
public class PerformanceCenterDashboardViewPanel extends javax.swing.JScrollPane implements ClipboardOwner {

	/**
	 * All captions and messages come from this handler; getMsg is also called with a name argument
	 * to build texts such as the removed and not_connected messages.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterDashboardViewPanel.class.getName());
	private static Logger logger = LogManager.getLogger(PerformanceCenterDashboardViewPanel.class);

	/**
	 * Background of the scroll view and of the tile grid; the header and each tile use the frame's
	 * COMPONENT_BACKGROUND_COLOR instead.
	 */
	private static final Color BACKGROUND_COLOR = Color.WHITE;

	/**
	 * Store of the PERFORMANCECENTER.*.<tabIndex> properties that the constructor reads; refresh
	 * writes the OID key back here when the connection's OID changes.
	 */
	private IApplicationConfigManager configManager = com.elratia.common.core.dm.CommonMRHelper.getApplicationConfigManager("NETWORK");
	
	/**
	 * One 18-point font derived from the JFreeChart default title font, shared by every tile title
	 * so all tiles match.
	 */
	private static final Font TITLE_FONT = TextTitle.DEFAULT_FONT.deriveFont(18f);	
	
	/**
	 * Text shown in the jobs tile whenever no jobs value can be read.
	 */
	public static final String NO_JOBS = "---";
	
	/**
	 * Formats the collection timestamps shown in the header's collection label.
	 */
	private LocalizedRenderer localizedRenderer = new LocalizedRenderer();
	
	private PerformanceCenterPreferences performanceCenterPreferences;

	private JLabel hostLabel = new JLabel(rbh.getText("host"));
	private DataLabel hostDataLabel = new DataLabel();
	private JLabel nodeLabel = new JLabel(rbh.getText("node"));
	private DataLabel nodeDataLabel = new DataLabel();
	private JLabel collectionLabel = new JLabel(rbh.getStdMsg("collection_date_time"));
	private DataLabel collectionDataLabel = new DataLabel();
	
	/**
	 * Suffix for every configuration key this panel reads or writes; the preferences also use it
	 * to give the number of components in this view.
	 */
	private int tabIndex;
	/**
	 * Holds which metrics are shown, their history ranges, the host and node or group ids, and the
	 * last known names; refresh updates the OID and the names in place.
	 */
	private PerformanceCenterDashboardSelection performanceCenterDashboardSelection;

	/**
	 * History graphs; each one is built with its own ids and range, so refresh only tells it to
	 * reload and passes no data.
	 */
	private List<PerformanceCenterDashboardGraphPanel> graphPanelList = new ArrayList<PerformanceCenterDashboardGraphPanel>();
	/**
	 * Bar charts fed from the main last collection in node mode, or from the array of group
	 * collections in node-group mode.
	 */
	private List<PerformanceCenterDashboardBarChartPanel> barChartPanelList = new ArrayList<PerformanceCenterDashboardBarChartPanel>();
	/**
	 * These two charts are fed from the separate disk collection, never from the main one, and
	 * exist only in node mode.
	 */
	private List<PerformanceCenterDashboardBarChartPanel> barChartDiskPanelList = new ArrayList<PerformanceCenterDashboardBarChartPanel>(); // Disk Usage and Disk Busy panels
	private PerformanceCenterFrame performanceCenterFrame;
	/**
	 * Both gauges are created only in node mode; in node-group mode they stay null, so every use
	 * checks for null first.
	 */
	private com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardGaugePanel aspGaugePanel; 
	private com.elratia.network.gui.performancecenter.graph.PerformanceCenterDashboardGaugePanel cpuGaugePanel;
	
	/**
	 * Created only when jobs in system is shown in node mode; null otherwise.
	 */
	private PerformanceCenterDashboardTextPanel jobsInSystemPanel;
	
	/**
	 * Scroll view content: the header sits in row 0 and the tile grid in row 1.
	 */
	private JPanel mainPanel = new JPanel(new GridBagLayout());
	
	/**
	 * Starts true; refresh sets it false on any failure to resolve the host or the target, and
	 * back to true once both are resolved.
	 */
	private boolean available = true;
	/**
	 * host, node and nodeGroup hold the last values resolved by refresh; the mode fixed at
	 * construction decides which of node and nodeGroup is filled, and the other stays null.
	 */
	private Host host;
	private Node node;
	private DistributionList nodeGroup;
	
	/**
	 * The worker of the last refresh; a new refresh starts a thread only when this one is null or
	 * has finished.
	 */
	private Thread thread;
	/**
	 * Message for the last failure, assigned on each failure path of refresh, partly from inside
	 * event-thread runnables.
	 */
	private String notAvailableStatus;

	/**
	 * Looks up the tab index of the named view in the preferences and delegates to the index
	 * constructor.
	 */
	public PerformanceCenterDashboardViewPanel(PerformanceCenterFrame performanceCenterFrame,
			PerformanceCenterPreferences performanceCenterPreferences,
			String viewName) {
		this(performanceCenterFrame,
				performanceCenterPreferences,
				performanceCenterPreferences.getViewIndex( viewName));
	}
	
	// Popup menu on the panel.
	private JPopupMenu createPopupMenu(final JPanel panel){
		
		// Each tile gets its own menu bound to its own panel, so copy, save and print act on that
		// tile only, title included.
		JPopupMenu popupMenu = null;
		//Copy Panel as Image Option
		
		popupMenu = new JPopupMenu();
		
	    // Copies an image of the whole tile, title and border included, to the system clipboard.
	    HSAction copyOption = new HSAction() {

	        @Override
			public void actionPerformed(ActionEvent e) {
	            copyJPanelToClipboard(panel);
	        }
	    };
	    copyOption.setName( rbh.getStdMsg("copy"));
	    // The localized mnemonic text must be non-empty; only its first character is used as the
	    // key.
	    copyOption.setMnemonicKey(rbh.getStdMsg("copy_mneomic").charAt(0));
	    
	    //Save Panel as Image Option
	    popupMenu.add(copyOption);
	    // Opens a file chooser and writes the tile as a PNG image.
	    HSAction saveAction = new HSAction() {

	        @Override
			public void actionPerformed(ActionEvent e) {
	            saveJPanelAsPNG(panel);
	        }
	    };
	    saveAction.setName( rbh.getStdMsg("save_as"));
	    saveAction.setMnemonicKey( rbh.getStdMsg("save_as_mneomic").charAt(0));
	    
	    //Print Panel Option
	    popupMenu.add( saveAction);
	    // Shows the page and print dialogs, then prints the tile.
	    HSAction printAction = new HSAction() {

	        @Override
			public void actionPerformed(ActionEvent e) {
	            printJPanel(panel);
	        }

	    };
	    printAction.setName(rbh.getStdMsg("print"));
	    printAction.setMnemonicKey(rbh.getStdMsg("print_mneomic").charAt(0));
	    
	    // The separator puts print apart from copy and save as, which come first in the menu.
	    popupMenu.addSeparator();
	    popupMenu.add(printAction);

	    return popupMenu;
	
	}
	
	/**
	 * Loads every per-tab property into a new selection, then builds the GUI; buildGUI has to come
	 * last because the tile builder reads the selection.
	 */
	public PerformanceCenterDashboardViewPanel(PerformanceCenterFrame performanceCenterFrame,
			PerformanceCenterPreferences performanceCenterPreferences,
			int tabIndex) {
		
		this.performanceCenterFrame = performanceCenterFrame;
		this.performanceCenterPreferences = performanceCenterPreferences;
		this.tabIndex = tabIndex;

		// The selection parses this metric string; it decides which is...Selected checks and which
		// history ranges the tile builder sees later.
		String metricString = configManager.getProperty("PERFORMANCECENTER.METRICS." + tabIndex);
		performanceCenterDashboardSelection = new PerformanceCenterDashboardSelection(metricString);

		// The ids and names below are all stored as read; a missing property simply gives a null
		// to the matching setter.
		String hostSystemIID = configManager.getProperty("PERFORMANCECENTER.HOST_SYSTEMIID." + tabIndex);
		performanceCenterDashboardSelection.setHostSystemIID(hostSystemIID);

		String hostName = configManager.getProperty("PERFORMANCECENTER.HOST_NAME." + tabIndex);
		performanceCenterDashboardSelection.setHostName(hostName);

		// Stored OID of the connection this tab belongs to; refresh compares it with the live
		// connection and showHostNotAvailable uses it to find the connection again.
		String oId = configManager.getProperty("PERFORMANCECENTER.OID_KEY." + tabIndex);
		performanceCenterDashboardSelection.setOID(oId);

		String nodeSystemIID = configManager.getProperty("PERFORMANCECENTER.NODE_SYSTEMIID." + tabIndex);
		performanceCenterDashboardSelection.setNodeSystemIID(nodeSystemIID);

		String nodeName = configManager.getProperty("PERFORMANCECENTER.NODE_NAME." + tabIndex);
		performanceCenterDashboardSelection.setNodeName(nodeName);

		String hostProductIID = configManager.getProperty("PERFORMANCECENTER.HOST_PRODUCTIID." + tabIndex);
		performanceCenterDashboardSelection.setHostProductIID(hostProductIID);

		String nodeProductIID = configManager.getProperty("PERFORMANCECENTER.NODE_PRODUCTIID." + tabIndex);
		performanceCenterDashboardSelection.setNodeProductIID(nodeProductIID);
		
		String nodeGroupKey = configManager.getProperty("PERFORMANCECENTER.NODE_GROUP." + tabIndex);
		performanceCenterDashboardSelection.setNodeGroup(nodeGroupKey);
		
		String nodeGroupName =  configManager.getProperty("PERFORMANCECENTER.NODEGROUP_NAME." + tabIndex);
		performanceCenterDashboardSelection.setNodeGroupName(nodeGroupName);
		
		String nodeOrNodeGroup = configManager.getProperty("PERFORMANCECENTER.NODE_OR_NODE_GROUP." + tabIndex);		
		// Node mode is chosen when the property is missing, empty or exactly "NODE"; any other
		// value selects node-group mode.
		performanceCenterDashboardSelection.setNodeSelected(nodeOrNodeGroup == null || nodeOrNodeGroup.isEmpty() || nodeOrNodeGroup.equals("NODE"));
		
		buildGUI();
	}

	private void buildGUI() {

		// Fonts come from the scroll pane's own font: bold 16 point for captions, plain 16 point
		// for values.
		Font bold16Font = getFont().deriveFont(Font.BOLD).deriveFont(16f);
		Font plain16Font = getFont().deriveFont(16f);

		hostLabel.setFont(bold16Font);
		hostDataLabel.setFont(plain16Font);

		nodeLabel.setFont(bold16Font);
		nodeDataLabel.setFont(plain16Font);

		collectionLabel.setFont(bold16Font);
		collectionDataLabel.setFont(plain16Font);

		// With no border, the tab content reaches the edges; mainPanel becomes the viewport's
		// view.
		setBorder(null);
		getViewport().add(mainPanel);
		
		// Scrolls 20 pixels per arrow click or wheel unit instead of the default small step.
		getVerticalScrollBar().setUnitIncrement(20);
		
		JPanel titlePanel = new JPanel(new GridBagLayout());
		titlePanel.setBorder(BorderFactory.createTitledBorder(""));
		
		titlePanel.setBackground(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);
		
		// Header is one row of three caption and value pairs; the 18-pixel left inset on the
		// second and third pairs separates the groups.
		titlePanel.add(hostLabel, 		 	new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		titlePanel.add(hostDataLabel, 	 	new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));
		
		titlePanel.add(nodeLabel, 		 	new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		titlePanel.add(nodeDataLabel, 	 	new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));
		
		titlePanel.add(collectionLabel,		new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 18, 6, 6), 0, 0));
		titlePanel.add(collectionDataLabel, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));
		
		// Empty filler with horizontal weight 1 takes all spare width, so the pairs stay packed at
		// the left.
		titlePanel.add(new JLabel(), 		new GridBagConstraints(6, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 6), 0, 0));
		
		// The header has vertical weight 0, so extra height goes to the tile grid below.
		mainPanel.add(titlePanel, 			new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(7, 7, 0, 7), 0, 0));
		
		JPanel componentPanel = null;
		 
		// With two or more components the grid has two columns and as many rows as needed, with
		// 7-pixel gaps; for example 5 tiles give 3 rows, the last half empty.
		if(performanceCenterPreferences.getNumberOfViewComponents(tabIndex) >= 2) {
			componentPanel = new JPanel(new GridLayout(0, 2, 7, 7));
		} else {
			// For zero or one component a default GridLayout is used, which puts tiles side by
			// side in one row.
			componentPanel = new JPanel(new GridLayout());
		}

		componentPanel.setBackground(BACKGROUND_COLOR);
		// The grid takes weight 1 in both directions and fills its cell, so it gets all remaining
		// space.
		mainPanel.add(componentPanel,		new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
		mainPanel.setBackground(BACKGROUND_COLOR);
		
		// Tiles are added in a fixed metric order, which sets their order in the grid.
		setupDashboardComponentsPanel(componentPanel);
	}

	// Shows the given popup menu when the component receives a popup trigger.
	private void setComponentMouseListener(Component c, final JPopupMenu pMenu ){
		
		// The popup check runs on both press and release because Swing platforms differ in which
		// of the two events is the popup trigger.
		c.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
			public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
                super.mousePressed(e);
            }

            @Override
			public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
                super.mouseReleased(e);
            }

            private void maybeShowPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    pMenu.show( e.getComponent(), e.getX(), e.getY() );
                }
            }
		});
		
	}
	
	// Sets up the dashboard components
	private JPanel setupDashboardComponentsPanel(JPanel panel){
		// Host product id handed to every history graph; built once from the selection.
		ProductIID hostProductIID = new ProductIID(performanceCenterDashboardSelection.getHostProductIID());
		
		// CPU: node mode shows a gauge filled in refresh; node-group mode shows a bar chart of the
		// group's collections. For example, CPU and CPU history in group mode add one CPU bar
		// chart and one group history graph.
		if(performanceCenterDashboardSelection.isCpuSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			cpuGaugePanel = new PerformanceCenterDashboardGaugePanel();
			panel.add(getTitledGaugePanel(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT, cpuGaugePanel));
		} else if(performanceCenterDashboardSelection.isCpuSelected()) {
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterCpuBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT, barChartPanel));
		}
		
		// Node history graphs take the node's system id; the group variant takes the group id;
		// both take the configured range.
		if (performanceCenterDashboardSelection.isCpuHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int cpuHistoryRange = performanceCenterDashboardSelection.getCpuHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterCpuHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), cpuHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT + " " + rbh.getText("history"), cpuHistoryRange), graphPanel));
		} else if (performanceCenterDashboardSelection.isCpuHistorySelected()) {
			int cpuHistoryRange = performanceCenterDashboardSelection.getCpuHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterCpuHistoryNodeGroupGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeGroupInt(), cpuHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT + " " + rbh.getText("history"), cpuHistoryRange), graphPanel));
		}
		// ASP follows the same node gauge or group bar chart split as CPU.
		if(performanceCenterDashboardSelection.isAspSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			aspGaugePanel = new PerformanceCenterDashboardGaugePanel();
			panel.add(getTitledGaugePanel(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT, aspGaugePanel));
		} else if(performanceCenterDashboardSelection.isAspSelected()) {
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterAspBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT, barChartPanel));
		}
		
		if (performanceCenterDashboardSelection.isAspHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int aspHistoryRange = performanceCenterDashboardSelection.getAspHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterAspHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), aspHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT + " " + rbh.getText("history"), aspHistoryRange), graphPanel));
		} else if (performanceCenterDashboardSelection.isAspHistorySelected()) {
			int aspHistoryRange = performanceCenterDashboardSelection.getAspHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterAspHistoryNodeGroupGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeGroupInt(), aspHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT + " " + rbh.getText("history"), aspHistoryRange), graphPanel));
		}
		// DB and non-DB faults, and disk busy and disk usage below, are shown only in node mode;
		// in node-group mode these selections add no tile.
		if(performanceCenterDashboardSelection.isDBFaultsSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterDBFaultsBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.MEMORY_DB_FAULTS_TEXT, barChartPanel));
		}
		
		if (performanceCenterDashboardSelection.isDBFaultsHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int dbFaultsHistoryRange = performanceCenterDashboardSelection.getDBFaultsHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterDBFaultsHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), dbFaultsHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.MEMORY_DB_FAULTS_TEXT + " " + rbh.getText("history"), dbFaultsHistoryRange), graphPanel));
		}
		if(performanceCenterDashboardSelection.isNonDBFaultsSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterNonDBFaultsBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT, barChartPanel));
		}
		
		if (performanceCenterDashboardSelection.isNonDBFaultsHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int nonDBFaultsHistoryRange = performanceCenterDashboardSelection.getNonDBFaultsHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterNonDBFaultsHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), nonDBFaultsHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.MEMORY_NON_DB_FAULTS_TEXT + " " + rbh.getText("history"), nonDBFaultsHistoryRange), graphPanel));
		}
		
		// Disk Busy
		if(performanceCenterDashboardSelection.isDiskBusySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			// This list, not the general bar chart list, makes refresh feed the chart from the
			// disk collection.
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterDiskBusyBarChartPanel();
			barChartDiskPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.DISK_PERCENT_BUSY_TEXT, barChartPanel));
		}
		
		// Disk Busy history
		if (performanceCenterDashboardSelection.isDiskBusyHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int diskBusyHistoryRange = performanceCenterDashboardSelection.getDiskBusyHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterDiskBusyHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), diskBusyHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.DISK_PERCENT_BUSY_TEXT + " " + rbh.getText("history"), diskBusyHistoryRange), graphPanel));
		}
		
		// Disk Usage
		if(performanceCenterDashboardSelection.isDiskUsageSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterDiskUsageBarChartPanel();
			barChartDiskPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.DISK_PERCENT_USED_TEXT, barChartPanel));
		}
		
		// Disk Usage history
		if (performanceCenterDashboardSelection.isDiskUsageHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int diskUsageHistoryRange = performanceCenterDashboardSelection.getDiskUsageHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterDiskUsageHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), diskUsageHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.DISK_PERCENT_USED_TEXT + " " + rbh.getText("history"), diskUsageHistoryRange), graphPanel));
		}
		
		// Response time in group mode uses a group chart titled with the average response text
		// instead of the per-node text.
		if(performanceCenterDashboardSelection.isResponseTimeSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterResponseTimeBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.SYSTEM_INTERACTIVE_RESPONSE_TEXT, barChartPanel));
		}else if(performanceCenterDashboardSelection.isResponseTimeSelected()){
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterResponseTimeNodeGroupBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_TEXT, barChartPanel));
		}
		
		if (performanceCenterDashboardSelection.isResponseTimeHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int responseTimeHistoryRange = performanceCenterDashboardSelection.getResponseTimeHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterResponseTimeHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), responseTimeHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.SYSTEM_INTERACTIVE_RESPONSE_TEXT + " " + rbh.getText("history"), responseTimeHistoryRange), graphPanel));
		}else if(performanceCenterDashboardSelection.isResponseTimeHistorySelected()){
			// Same as the node branch except for the group graph class, the group id and the
			// average response title.
			int dateRange = performanceCenterDashboardSelection.getResponseTimeHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterResponseTimeHistoryNodeGroupGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeGroupInt(), dateRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.SYSTEM_AVG_INTERACTIVE_RESPONSE_TEXT + " " + rbh.getText("history"), dateRange), graphPanel));
		}
		
		// Jobs in system is a plain text tile in node mode and a bar chart in node-group mode.
		if(performanceCenterDashboardSelection.isJobsInSystemSelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			jobsInSystemPanel = new PerformanceCenterDashboardTextPanel();
			panel.add(getTextDashboardPanel(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT, jobsInSystemPanel));
		}else if(performanceCenterDashboardSelection.isJobsInSystemSelected()){
			PerformanceCenterDashboardBarChartPanel barChartPanel = new PerformanceCenterJobsInSystemBarChartPanel();
			barChartPanelList.add(barChartPanel);
			panel.add(getTitledPanel(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT, barChartPanel));
		}
		
		if (performanceCenterDashboardSelection.isJobsInSystemHistorySelected() && performanceCenterDashboardSelection.isNodeSelected()) {
			int jobsInSystemHistoryRange = performanceCenterDashboardSelection.getJobsInSystemHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterJobsInSystemHistoryGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeSystemIID(), jobsInSystemHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT + " " + rbh.getText("history"), jobsInSystemHistoryRange), graphPanel));
		}else if(performanceCenterDashboardSelection.isJobsInSystemHistorySelected()){
			int jobsInSystemHistoryRange = performanceCenterDashboardSelection.getJobsInSystemHistoryRange();
			PerformanceCenterDashboardGraphPanel graphPanel = new PerformanceCenterJobsInSystemHistoryNodeGroupGraphPanel(hostProductIID, performanceCenterDashboardSelection.getNodeGroupInt(), jobsInSystemHistoryRange);
			graphPanelList.add(graphPanel);
			panel.add(getTitledPanel(getGraphTitle(PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT + " " + rbh.getText("history"), jobsInSystemHistoryRange), graphPanel));
		}
		
		// Returns the same panel it was given, now holding all selected tiles.
		return panel;
	}

	/**
	 * Appends the range text in brackets; for a title "T history" the result is "T history (" plus
	 * the selection's text for that range plus ")".
	 */
	private String getGraphTitle(String title, int range) {
		StringBuffer graphTitle = new StringBuffer(title);
		graphTitle.append(" (");
		graphTitle.append(PerformanceCenterDashboardSelection.getHistoryRangeText(range));
		graphTitle.append(")");
		return graphTitle.toString();
	}

	/**
	 * Wraps a chart in a 400 by 257 tile with a centered title row that does not stretch above a
	 * content row that fills the rest.
	 */
	private JPanel getTitledPanel(String title, JComponent component) {
		JPanel insidePanel = new JPanel(new GridBagLayout());
		insidePanel.setPreferredSize(new Dimension(400, 257));
		insidePanel.setMinimumSize(new Dimension(400, 257));
		insidePanel.setBorder(BorderFactory.createTitledBorder(""));
		
		insidePanel.setBackground(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);

		JLabel label = new JLabel(title, SwingConstants.CENTER);
		label.setFont(TITLE_FONT);

		insidePanel.add(label,		new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		insidePanel.add(component,	new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		// Popup menu with copy, save and print options
		JPopupMenu p = this.createPopupMenu(insidePanel);
		
		// Dashboard component panels take the menu through their own setPopupMenu; any other
		// component gets a mouse listener here.
		if(component instanceof PerformanceCenterDashboardComponentPanel){
			((PerformanceCenterDashboardComponentPanel)component).setPopupMenu(p);
		}else{
			setComponentMouseListener(component, p);
		}

		// The listener on the wrapper makes a right click on the title or border open the same
		// menu.
		setComponentMouseListener(insidePanel, p);
		return insidePanel;
		
		
	}

	/**
	 * Same tile layout as getTitledPanel, used for the jobs text tile; the title is centered
	 * through setHorizontalAlignment.
	 */
	private JPanel getTextDashboardPanel(String title, JPanel textPanel) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setPreferredSize(new Dimension(400, 257));
		panel.setMinimumSize(new Dimension(400, 257));
		panel.setBorder(BorderFactory.createTitledBorder(""));
		
		panel.setBackground(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);

		JLabel titleLabel = new JLabel(title);
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setFont(TITLE_FONT);
		
		panel.add(titleLabel, 	new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		panel.add(textPanel, 	new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		// Popup menu with copy, save and print options
		JPopupMenu p = this.createPopupMenu(panel);
		
		if(textPanel instanceof PerformanceCenterDashboardComponentPanel){
			((PerformanceCenterDashboardComponentPanel)textPanel).setPopupMenu(p);
		}else{
			this.setComponentMouseListener(textPanel, p);
		}

		this.setComponentMouseListener(panel, p);

		return panel;
	}
	
	/**
	 * Unlike getTitledPanel, the gauge is not stretched: no fill, horizontal weight 0 and zero
	 * insets keep its preferred size, centered in the row that gets all spare height.
	 */
	private JPanel getTitledGaugePanel(String title, JComponent component) {
		JPanel insidePanel = new JPanel(new GridBagLayout());
		insidePanel.setPreferredSize(new Dimension(400, 257));
		insidePanel.setMinimumSize(new Dimension(400, 257));
		insidePanel.setBorder(BorderFactory.createTitledBorder(""));
		insidePanel.setBackground(PerformanceCenterFrame.COMPONENT_BACKGROUND_COLOR);

		JLabel label = new JLabel(title, SwingConstants.CENTER);
		label.setFont(TITLE_FONT);

		insidePanel.add(label,		new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		insidePanel.add(component,	new GridBagConstraints(0, 1, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Popup menu with copy, save and print options
		JPopupMenu p = this.createPopupMenu(insidePanel);
		
		if(component instanceof PerformanceCenterDashboardComponentPanel){
			((PerformanceCenterDashboardComponentPanel)component).setPopupMenu(p);
		}else{
			setComponentMouseListener(component, p);
		}
		setComponentMouseListener(insidePanel, p);
		return insidePanel;
	}

	/**
	 * Starts a background worker that reloads all data for this tab; a null connectionInfo means
	 * the host is not connected, and the manager is used to tell a removed host from a
	 * disconnected one.
	 */
	public void refresh(final ConnectionInfo connectionInfo, final ConnectionInfoManagerXML connectionInfoManagerXML) {
		Runnable r = new Runnable() {
			// Built when the Runnable is created, on the thread that calls refresh, from the
			// selection's current host product id.
			ProductIID hostProductIID = new ProductIID(performanceCenterDashboardSelection.getHostProductIID());

			public void run() {
				// Clears Node and Node Group buttons for the Graphic panels
				performanceCenterFrame.clearPerformanceDetailsButton();
				// Check if the connection is available
				if (connectionInfo == null) {
					// No live connection: the tab is marked unavailable and the event thread
					// decides between the removed and not connected texts.
					available = false;
					showHostNotAvailable(connectionInfoManagerXML);
					return;
				}
				
				// The connection OID can change with each reconnection, so update the stored value when it differs
				if (connectionInfo.getOid() != performanceCenterDashboardSelection.getOId()) {	
					// Saved to the configuration too, so a tab rebuilt later from the properties
					// starts with the current OID.
					performanceCenterDashboardSelection.setOID(String.valueOf(connectionInfo.getOid()));
					configManager.setProperty("PERFORMANCECENTER.OID_KEY." + tabIndex, String.valueOf(connectionInfo.getOid()));
				}
				
				// Update host
				try {
					// Any failure here marks the tab unavailable, logs at debug level and shows an
					// error dialog; nothing further is loaded.
					host = NetworkMRHelper.getHostDM(hostProductIID).get(hostProductIID);
				} catch (Exception e) {
					available = false;
					notAvailableStatus = rbh.getMsg("error_retrieving_host");
					logger.debug("Unable to retrieve Host", e);
					ThrowableDialog.showThrowable(performanceCenterFrame, rbh.getStdMsg("error"), rbh.getMsg("error_retrieving_host"), e);
					return;
				}

				// Update node or node group
				if (!performanceCenterDashboardSelection.isNodeSelected()) {
					// The group is read by its object id from the selection.
					ObjectID nodeGroupOid = new ObjectID(performanceCenterDashboardSelection.getNodeGroupInt());

					try{
						nodeGroup = NetworkMRHelper.getDistributionListDM(hostProductIID).get(nodeGroupOid);
						
						// A lookup that returns no group is treated as a removed group, shown
						// without an error dialog.
						if(nodeGroup == null){
							available = false;
							notAvailableStatus = rbh.getMsg("node_group_removed");
							showNodeGroupRemoved();
							return;
						}
						int[] nodeIDs = nodeGroup.getNodeIDs();
						// The array keeps the order and length of the group's id list; for ids 4,
						// 7 and 9 with 7 failing, the frame gets node 4, null, node 9.
						Node[] nodes = new Node[nodeIDs.length];
						for (int j = 0; j < nodeIDs.length; j++) {
							try{
								nodes[j] = NetworkMRHelper.getNodeDM(hostProductIID).get(new ProductIID(nodeIDs[j]));
							} catch (Exception e){
								// nodes that cannot be retrieved stay null
							}
						}
						
						// Hands the group's nodes to the frame after the earlier call cleared its
						// buttons.
						performanceCenterFrame.updatePerformanceDetailsButton(nodes);
					} catch (Exception e){
						available = false;
						notAvailableStatus = rbh.getMsg("error_retrieving_node_group");
						logger.debug("Unable to retrieve Node Group", e);
						showNodeNotAvailable();
						ThrowableDialog.showThrowable(performanceCenterFrame, rbh.getStdMsg("error"), rbh.getMsg("error_retrieving_node_group"), e);
						return;
					}
				} else {
					// The node is read by its product id from the selection.
					ProductIID nodeProductIID = new ProductIID(performanceCenterDashboardSelection.getNodeProductIID());
					
					try {
						node = NetworkMRHelper.getNodeDM(hostProductIID).get(nodeProductIID);
						
						// Show a warning icon unless the node is in state 1 or 3
						if (node.getState() != Node.STATE_CONNECTED && node.getState() != Node.STATE_CONNECTED_SECURE) {
							collectionDataLabel.setIcon(HSImages.getImage("com/elratia/network/gui/images/warning-1.png"));
						} else {
							collectionDataLabel.setIcon(null);
						}
						
						// Hands the resolved node to the frame after the earlier call cleared its
						// buttons.
						performanceCenterFrame.updatePerformanceDetailsButton(node);
						
					} catch (NoDataException e) {
						available = false;
						notAvailableStatus = rbh.getMsg("node_removed");
						showNodeRemoved();
						return;
					} catch (Exception e) {
						available = false;
						notAvailableStatus = rbh.getMsg("error_retrieving_node");
						logger.debug("Unable to retrieve Node", e);
						showNodeNotAvailable();
						ThrowableDialog.showThrowable(performanceCenterFrame, rbh.getStdMsg("error"), rbh.getMsg("error_retrieving_node"), e);
						return;
					}
				}

				// Set only once the host and the node or group are resolved; failures while
				// loading metrics afterwards are only logged and leave this true.
				available = true;

				// Feeds bar charts, gauges and the text tile, and sets the collection label.
				if (performanceCenterDashboardSelection.isNodeSelected()) {
					updateSingleNodeComponents(hostProductIID);
				} else {
					updateNodeGroupComponents(hostProductIID);
				}

				// Graphs reload by themselves from the ids and ranges they were built with.
				Iterator<PerformanceCenterDashboardGraphPanel> iterator = graphPanelList.iterator();
				while (iterator.hasNext()) {
					iterator.next().refresh();
				}

				// Header texts are set on the event thread once loading is done; the names are
				// also written back to the selection so later failure messages can show the last
				// known names.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// The alias is preferred and the plain name is used when the alias is
						// empty.
						String hostName = host.getAliasName();

						if (hostName.isEmpty()) {
							hostName = host.getName();
						}

						String nodeName = "";
						if (node != null) {
							nodeName = node.getAliasName();
							if (nodeName.isEmpty()) {
								nodeName = node.getName();
							}
						}

						hostDataLabel.setText(hostName);
						performanceCenterDashboardSelection.setHostName(hostName);
						// Only one branch applies: node mode fills node and group mode fills
						// nodeGroup; the name of the other kind is cleared in the selection.
						if (node != null) {
							nodeLabel.setText(rbh.getText("node"));
							nodeDataLabel.setText(nodeName);
							performanceCenterDashboardSelection.setNodeName(nodeName);
							performanceCenterDashboardSelection.setNodeGroupName("");
						} else if (nodeGroup != null) {
							nodeLabel.setText(rbh.getText("node_group"));
							nodeDataLabel.setText(nodeGroup.getName());
							performanceCenterDashboardSelection.setNodeName("");
							performanceCenterDashboardSelection.setNodeGroupName(nodeGroup.getName());
						}
					}
				});
			}
		};

		// If an earlier worker is still running this call does nothing; the request is not queued.
		if(thread == null || !thread.isAlive()){
			thread = new Thread(r);
			thread.start();
		}
	}
	
	/**
	 * Returns the message of the last failure, or null if none has happened yet.
	 */
	public String getNotAvailableStatus() {
		return notAvailableStatus;
	}

	/**
	 * Shows the last known host and node names from the selection, marks the node as removed, and
	 * switches all tiles to not available on the event thread.
	 */
	private void showNodeRemoved() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				hostDataLabel.setText(performanceCenterDashboardSelection.getHostName());
				nodeLabel.setText(rbh.getText("node"));
				nodeDataLabel.setText(rbh.getMsg("removed", performanceCenterDashboardSelection.getNodeName()));
				showNotAvailable();
			}
		});
	}

	/**
	 * Same as showNodeRemoved, using the group caption and the last known group name.
	 */
	private void showNodeGroupRemoved() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				hostDataLabel.setText(performanceCenterDashboardSelection.getHostName());
				nodeLabel.setText(rbh.getText("node_group"));
				nodeDataLabel.setText(rbh.getMsg("removed", performanceCenterDashboardSelection.getNodeGroupName()));
				showNotAvailable();
			}
		});
	}
	
	/**
	 * Used when the node or group could not be read: the stored names are shown unchanged and all
	 * tiles are switched to not available.
	 */
	private void showNodeNotAvailable() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String hostName = performanceCenterDashboardSelection.getHostName();			
				
				hostDataLabel.setText(hostName);

				if(performanceCenterDashboardSelection.isNodeSelected()) {
					nodeLabel.setText(rbh.getText("node"));
					String nodeName = performanceCenterDashboardSelection.getNodeName();
					nodeDataLabel.setText(nodeName);
				} else {
					nodeLabel.setText(rbh.getText("node_group"));
					String nodeGroupName = performanceCenterDashboardSelection.getNodeGroupName();
					nodeDataLabel.setText(nodeGroupName);
				}
				
				showNotAvailable();
			}
		});
	}
	

	/**
	 * Called only from runnables on the event thread; the gauges and the jobs tile exist only in
	 * node mode, hence the null checks.
	 */
	private void showNotAvailable() {
		collectionDataLabel.setText(rbh.getText("not_available"));

		Iterator<PerformanceCenterDashboardGraphPanel> graphIterator = graphPanelList.iterator();
		while (graphIterator.hasNext()) {
			graphIterator.next().showNotAvailable();
		}

		Iterator<PerformanceCenterDashboardBarChartPanel> barChartIterator = barChartPanelList.iterator();
		while (barChartIterator.hasNext()) {
			barChartIterator.next().showNotAvailable();
		}
		
		if(aspGaugePanel != null) {
			aspGaugePanel.showNotAvailable();
		}
		
		if(cpuGaugePanel != null) {
			cpuGaugePanel.showNotAvailable();
		}
		
		if(jobsInSystemPanel != null) {
			jobsInSystemPanel.showNotAvailable();
		}
	}

	/**
	 * Looks up the stored OID in the connection manager: no entry means the host was removed, an
	 * entry means it is only not connected.
	 */
	private void showHostNotAvailable(final ConnectionInfoManagerXML connectionInfoManagerXML) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				String hostName = performanceCenterDashboardSelection.getHostName();
				long oId = performanceCenterDashboardSelection.getOId();
				
				ConnectionInfo connectionInfo = connectionInfoManagerXML.getByOid(oId);
				
				if (connectionInfo == null) {
					hostDataLabel.setText(rbh.getMsg("removed", hostName));
					// The status is assigned here, inside the event-thread runnable, so it becomes
					// visible after available has already been set false.
					notAvailableStatus = rbh.getMsg("host_removed");
				} else {
					hostDataLabel.setText(rbh.getMsg("not_connected", hostName));
					notAvailableStatus = rbh.getMsg("host_not_connected");
				}
				
				if(performanceCenterDashboardSelection.isNodeSelected()) {
					nodeLabel.setText(rbh.getText("node"));
					nodeDataLabel.setText(performanceCenterDashboardSelection.getNodeName());				
				} else {
					nodeLabel.setText(rbh.getText("node_group"));
					nodeDataLabel.setText(performanceCenterDashboardSelection.getNodeGroupName());
				}

				showNotAvailable();
			}
		});
	}

	/**
	 * Loads the last collection of every node in the group and shows the earliest to latest
	 * collection time; a failed lookup leaves the array null and the charts get that null.
	 */
	private void updateNodeGroupComponents(ProductIID hostProductIID) {
		
		PerformanceCollection[] performanceCollections = null;

		try {
			performanceCollections = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getNodeGroupLastCollections(performanceCenterDashboardSelection.getNodeGroupInt());
		} catch (Exception e) {
			logger.debug("Unable to retrieve Performance Metrics", e);
		}

		Iterator<PerformanceCenterDashboardBarChartPanel> iterator = barChartPanelList.iterator();
		while (iterator.hasNext()) {
			iterator.next().refresh(performanceCollections);
		}

		// Scans the non-null collections with a timestamp for the earliest and latest; for times
		// 10:00, none and 10:05 the label reads "10:00 - 10:05", and with one timestamp both ends
		// show the same time.
		Timestamp firstNodeGroupCollectionServicesDateTime = null;
		Timestamp lastNodeGroupCollectionServicesDateTime = null;
		if (performanceCollections != null) {
			for (int i = 0; i < performanceCollections.length; i++) {
				if (performanceCollections[i] != null) {
					Timestamp nodeCollectionServicesDateTime = performanceCollections[i].getCollectionServicesDateTime();
					if (nodeCollectionServicesDateTime != null) {
						if (lastNodeGroupCollectionServicesDateTime == null || lastNodeGroupCollectionServicesDateTime.before(nodeCollectionServicesDateTime)) {
							lastNodeGroupCollectionServicesDateTime = nodeCollectionServicesDateTime;
						}

						if (firstNodeGroupCollectionServicesDateTime == null || firstNodeGroupCollectionServicesDateTime.after(nodeCollectionServicesDateTime)) {
							firstNodeGroupCollectionServicesDateTime = nodeCollectionServicesDateTime;
						}
					}
				}
			}
		}
		// When no collection has a timestamp, the label says there is no current data.
		if(lastNodeGroupCollectionServicesDateTime == null){
			collectionDataLabel.setText(rbh.getStdMsg("no_current_data"));
		} else{
			collectionDataLabel.setText(localizedRenderer.doFormat(firstNodeGroupCollectionServicesDateTime) + " - " + localizedRenderer.doFormat(lastNodeGroupCollectionServicesDateTime));
		}
	}

	/**
	 * Node mode reads two collections for the node's system id: the main one for CPU and the
	 * general bar charts, and the disk one for the disk charts, jobs in system and ASP.
	 */
	private void updateSingleNodeComponents(ProductIID hostProductIID) {
		
		try {
			PerformanceCollection performanceCollection = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getLastCollection(new SystemIID(performanceCenterDashboardSelection.getNodeSystemIID()));

			// Separate collection for Disk Usage and Disk Busy
			PerformanceCollection performanceDiskCollection = NetworkMRHelper.getPerformanceMetricsDM(hostProductIID).getLastDiskCollection(new SystemIID(performanceCenterDashboardSelection.getNodeSystemIID()));
			
			Iterator<PerformanceCenterDashboardBarChartPanel> iterator = barChartPanelList.iterator();
			while (iterator.hasNext()) {
				iterator.next().refresh(performanceCollection);
			}	
				
			// Disk Usage and Disk Busy charts are refreshed from the disk collection
			Iterator<PerformanceCenterDashboardBarChartPanel> barChartDiskIterator = barChartDiskPanelList.iterator();
			while (barChartDiskIterator.hasNext()) {
				barChartDiskIterator.next().refresh(performanceDiskCollection);
			}
			
			// With no main collection the label says so, the jobs tile shows the placeholder, and
			// both gauges get -1 with zero thresholds, the same values used whenever a gauge value
			// is missing.
			if (performanceCollection == null) {
				collectionDataLabel.setText(rbh.getStdMsg("no_current_data"));
				
				if(jobsInSystemPanel != null) {
					jobsInSystemPanel.refresh( NO_JOBS);
				}
				
				if(aspGaugePanel != null) {
					aspGaugePanel.refresh(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT, -1, 0, 0, 0);
				}
				
				if(cpuGaugePanel != null) {
					cpuGaugePanel.refresh(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT, -1, 0, 0, 0);
				}
				
				
				return;
			}

			Timestamp collectionServicesDateTime = performanceCollection.getCollectionServicesDateTime();
			
			performanceDiskCollection.getCollectionServicesDateTime();
			
			
			if (collectionServicesDateTime != null) {
				collectionDataLabel.setText(localizedRenderer.doFormat(collectionServicesDateTime));
			}
			
			// Jobs in system is read from the disk collection, not the main one.
			PerformanceMetrics jobsInSystem = performanceDiskCollection.getJobsInSystem();
			
			if(jobsInSystem != null && jobsInSystemPanel != null){
				jobsInSystemPanel.refresh(String.valueOf(jobsInSystem.getDisplayableData()));
			} else if(jobsInSystem == null && jobsInSystemPanel != null){
				jobsInSystemPanel.refresh(NO_JOBS);
			}
			
			// ASP usage comes from the disk collection
			PerformanceMetrics aspPercentUsed = performanceDiskCollection.getPercentSystemASPUsed();

			if (aspPercentUsed != null && aspGaugePanel != null) {
				// Each level stays 0 unless a threshold record exists and that level is enabled.
				int informationalThreshold = 0;
				int warningThreshold = 0;
				int attentionThreshold = 0;
				
				try {
					// Threshold lookup for the ASP gauge by the node's system id and the metric id
					// 10018; an exception only logs and leaves the levels at 0.
					PerformanceMetricsThreshold performanceMetricsThreshold = NetworkMRHelper.getPerformanceMetricsThresholdDM(hostProductIID).get(performanceCenterDashboardSelection.getNodeSystemIID(), 10018);
					
					if(performanceMetricsThreshold != null && performanceMetricsThreshold.isInformationalEnabled()) {
						// Rounded to the nearest whole number, so 85.5 becomes 86.
						informationalThreshold = Math.round(performanceMetricsThreshold.getInformationalValue());
					}

					if (performanceMetricsThreshold != null && performanceMetricsThreshold.isWarningEnabled()) {
						warningThreshold = Math.round(performanceMetricsThreshold.getWarningValue());
					}

					if (performanceMetricsThreshold != null && performanceMetricsThreshold.isAttentionEnabled()) {
						attentionThreshold = Math.round(performanceMetricsThreshold.getAttentionValue());
					}
				} catch (Exception e) {
					logger.debug("Unable to retrieve PerformanceMetricsThreshold", e);
				}
				
				// The gauge value is truncated by the cast, so 72.9 shows as 72, while the
				// thresholds are rounded.
				aspGaugePanel.refresh(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT, (int)aspPercentUsed.getNumericData(), informationalThreshold, warningThreshold, attentionThreshold);
			} else if (aspPercentUsed == null && aspGaugePanel != null) {
				aspGaugePanel.refresh(PerformanceMetrics.DISK_PERCENT_SYSTEM_ASP_USED_TEXT, -1, 0, 0, 0);
			}
			
			// CPU is read from the main collection.
			PerformanceMetrics cpuPercentUsed = performanceCollection.getCPUPercentUsed();
			
			if(cpuPercentUsed != null && cpuGaugePanel != null) {
				int informationalThreshold = 0;
				int warningThreshold = 0;
				int attentionThreshold = 0;
				
				try {
					// Same threshold handling as ASP, for metric id 20001, with one null check
					// around all three levels.
					PerformanceMetricsThreshold performanceMetricsThreshold = NetworkMRHelper.getPerformanceMetricsThresholdDM(hostProductIID).get(performanceCenterDashboardSelection.getNodeSystemIID(), 20001);
					
					if(performanceMetricsThreshold != null) {
						if (performanceMetricsThreshold.isInformationalEnabled()) {
							informationalThreshold = Math.round(performanceMetricsThreshold.getInformationalValue());
						}

						if (performanceMetricsThreshold.isWarningEnabled()) {
							warningThreshold = Math.round(performanceMetricsThreshold.getWarningValue());
						}

						if (performanceMetricsThreshold.isAttentionEnabled()) {
							attentionThreshold = Math.round(performanceMetricsThreshold.getAttentionValue());
						}
					}
				} catch (Exception e) {
					logger.debug("Unable to retrieve PerformanceMetricsThreshold", e);
				}
				
				cpuGaugePanel.refresh(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT, (int)cpuPercentUsed.getNumericData(), informationalThreshold, warningThreshold, attentionThreshold);
			} else if(cpuPercentUsed == null && cpuGaugePanel != null) {
				cpuGaugePanel.refresh(PerformanceMetrics.SYSTEM_CPU_PERCENT_USED_TEXT, -1, 0, 0, 0);
			}
				
		}  catch (Exception e) {
			logger.debug("Unable to retrieve Performance Metrics", e);
		}
	}

	/**
	 * Result of the last finished refresh step; true before the first refresh.
	 */
	public boolean isAvailable() {
		return available;
	}

	/**
	 * Null in node-group mode and before the first successful refresh.
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * Null in node mode and before the first successful refresh.
	 */
	public DistributionList getNodeGroup() {
		return nodeGroup;
	}

	public int getHostSystemIID() {
		return performanceCenterDashboardSelection.getHostSystemIID();
	}

	public String getHostName() {
		return performanceCenterDashboardSelection.getHostName();
	}

	public int getHostProductIID() {
		return performanceCenterDashboardSelection.getHostProductIID();
	}
	
	/**
	 * Places the panel on the system clipboard through JPanelTransferHandler, with this panel as
	 * the clipboard owner.
	 */
	public void copyJPanelToClipboard(JPanel jp) {
        Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
         
        cb.setContents(new JPanelTransferHandler(jp), this);   
    }
	
    /**
     * Losing clipboard ownership needs no action here.
     */
    @Override
	public void lostOwnership(Clipboard cb, Transferable to) {
    }

	/**
	 * Saves the tile as a PNG; the chooser starts in the user home directory and offers a PNG
	 * filter.
	 */
	public void saveJPanelAsPNG(JPanel jp) {
    	
    	JFileChooser fileChooser = new JFileChooser();
        fileChooser.setCurrentDirectory(getDefaultSaveDir());
        ExtensionFileFilter filter = new ExtensionFileFilter("PNG Images", ".png");
        fileChooser.addChoosableFileFilter(filter);

        int option = fileChooser.showSaveDialog(this);

        if (option == JFileChooser.APPROVE_OPTION) {
            String f = fileChooser.getSelectedFile().getPath();
            // The check ignores case, so "cpu.PNG" is kept as is while "cpu" becomes "cpu.png".
            if (!f.toLowerCase().endsWith(".png")) {
                f = f + ".png";
            }
            try{
            	// Write errors are only printed to standard error; the user gets no message.
            	ImageIO.write(getBufferedImage(jp), "png", new File(f));
            }
            catch (FileNotFoundException e) {
            	e.printStackTrace();
            }
            catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
    
    /**
     * Paints the panel and its children into an ARGB image of the panel's current size; a panel
     * with zero width or height makes the BufferedImage constructor throw.
     */
    BufferedImage getBufferedImage(JPanel pnl) {
        BufferedImage bi = new BufferedImage(pnl.getWidth(), pnl.getHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics2D gd = bi.createGraphics();
        pnl.invalidate();
        pnl.paintAll(gd);
        gd.dispose();

        return bi;
    }
    
    /**
     * Start folder for the save dialog.
     */
    private File getDefaultSaveDir() {
    	
        return new File(GuiUserHome.getUserHomeDirectory());
    }    
    
    /**
     * Prints the tile on one page, defaulting to landscape.
     */
    public void printJPanel(JPanel jp) {
        PrinterJob job = PrinterJob.getPrinterJob();
        
        // Set page orientation
        PageFormat dft = job.defaultPage();
        dft.setOrientation(PageFormat.LANDSCAPE);
        // PrinterJob.pageDialog hands back the format passed in when the user cancels, so an equal
        // result ends printing here.
        PageFormat pFmt = job.pageDialog(dft);
        if (pFmt.equals(dft))
            return;

        job.setPrintable(getPrintableJPanel(jp), pFmt);
        if (job.printDialog()) {    	
            try {
                job.print();
            }
            catch(PrinterException e) {
                // Printer errors are shown in a message dialog over this panel.
                JOptionPane.showMessageDialog(this, e);
            }
        }
    }
    
    /**
     * Prints the panel once on page 0, moved to the printable area's origin and drawn at its
     * on-screen size with no scaling.
     */
    private Printable getPrintableJPanel(JPanel jp) {
    	
    	return new Printable() {
    		 
    	    public int print(Graphics pg, PageFormat pf, int pageNum) {
    	        // Only page 0 exists; any higher page number ends the job.
    	        if (pageNum > 0)  return Printable.NO_SUCH_PAGE;
    	 
    	        Graphics2D g2 = (Graphics2D) pg;
    	        g2.translate(pf.getImageableX(), pf.getImageableY());
    	        
    	        jp.invalidate();
    	        jp.paintAll(g2);
    	        
    	        return Printable.PAGE_EXISTS;
    	    }
    	};
	    	
	    }

}
