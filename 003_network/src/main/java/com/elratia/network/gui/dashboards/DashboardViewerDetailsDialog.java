/*
 * Builds and opens a details dialog for a dashboard, holding one details panel, or two for type 30
 * without a metric. The static show methods resolve the product type and find an owning JFrame.
 * They build the dialog in a SwingWorkerTarget's construct step and show it centered in its
 * finished step, running the worker through suspendAndRun when the parent is an HSWindow. The
 * constructor stores its arguments in fields before calling jbInit, which reads them to set the
 * title and build the panels, so those assignments must come first. The launchWithDataFilter
 * methods forward to the matching show overload with unchanged arguments.
 */
package com.elratia.network.gui.dashboards;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJComboBox;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.DashboardMetric;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Content is a GridBag grid: an optional selector row at gridy 0 and the card panel at gridy 1
 * spanning both columns.
 */
public class DashboardViewerDetailsDialog extends HSJDialog {

    static Logger logger = LogManager.getLogger(DashboardViewerDetailsDialog.class);

    private static final long serialVersionUID = -5855417167721483679L;

    static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DashboardViewerDetailsDialog.class);

    private static final Dimension DEFAULT_SIZE = new Dimension(790, 550);

    /**
     * Localized label looked up under range_all; it is only the initial value of nodeName, which
     * the constructor always overwrites with its nodename argument, null included.
     */
    public static final String NODE_ALL = rbh.getStdMsg("range_all"); //$NON-NLS-1$

    private static final String MAIN_CARD = "MAIN_CARD";

    /**
     * Stays -1 until the constructor stores the type that show derives from the product with
     * DashboardMetric.getProductType.
     */
    private int dashboard_type = -1;

    private ConnectionInfo connectionInfo;

    private NetworkServerConnection networkServerConnection;

    private SimplePeer guiPeer;

    private String product;

    /**
     * Passed unchanged to each panel; the short show overload supplies -1 here.
     */
    private int initalDateRange;

    private String nodeName = NODE_ALL;

    /**
     * The first item, messages, is the initial selection, which matches MAIN_CARD being the first
     * card added and so the one CardLayout shows first.
     */
    private JComboBox consoleTypeComboBox = new HSJComboBox(new String[] { DashboardMetric.DASHBOARD_CONSOLE_MESSAGES_TXT,
            DashboardMetric.DASHBOARD_CONSOLE_RESOURCES_TXT });

    private DashboardViewerDetailsPanel dashboardViewerDetailsPanel;

    // Second card, listing the console resources.
    private DashboardViewerDetailsPanel dashboardViewerDetailsPanel2;

    private CardLayout cardLayout = new CardLayout();

    private JPanel cardPanel = new JPanel(cardLayout);

    /**
     * Null when reached through the short show overload; a null metric with type 30 is what makes
     * jbInit add the resources card.
     */
    private DashboardMetric dashboardMetric;

    // The console resource we are coming from.
    private int consoleResource;

    private DataFilter dataFilter;

    public DashboardViewerDetailsDialog(JFrame parent, SimplePeer guiPeer, int dashboard_type, ConnectionInfo connectionInfo,
            NetworkServerConnection networkServerConnection, String product, int dateRange, String nodename,
            DashboardMetric dashboardMetric, int consoleResource, DataFilter dataFilter) {
        super(parent, true);
        this.dashboard_type = dashboard_type;
        this.guiPeer = guiPeer;
        this.connectionInfo = connectionInfo;
        this.networkServerConnection = networkServerConnection;
        this.dashboardMetric = dashboardMetric;
        this.product = product;
        this.initalDateRange = dateRange;
        this.nodeName = nodename;
        this.consoleResource = consoleResource;
        this.dataFilter = dataFilter;
        jbInit();
    }

    /**
     * The console product gets a fixed localized name; any other product takes the dashboard name
     * for dashboard_type, so the type must be stored before jbInit runs.
     */
    private String getTitleToUse() {
        if (DashboardMetric.PRODUCT_CONSOLE.equals(product)) {
            return rbh.getStdMsg("dashboard_console");
        } else {
            return DashboardMetricLoader.getDashboardName(dashboard_type);
        }
    }

    private void jbInit() {
        // The title message receives the chosen name and the connection's system alias as its two
        // parameters.
        this.setTitle(rbh.getMsg("title", getTitleToUse(), connectionInfo.getSystemAlias()));
        this.setDefaultHelp(NETHelpManager.NET_DASHBOARD_DETAILS);

        getContentPane().setLayout(new GridBagLayout());

        // Main card, always present.
        dashboardViewerDetailsPanel = new DashboardViewerDetailsPanel(this, guiPeer, connectionInfo, networkServerConnection, product,
                initalDateRange, nodeName, dashboardMetric, consoleResource, dataFilter);
        // Stored under MAIN_CARD, which the listener shows for every item except the resources
        // text.
        cardPanel.add(dashboardViewerDetailsPanel, MAIN_CARD);
        // Type 30 without a metric also gets a console resources card and a combo box to switch cards.
        if (dashboard_type == 30 && dashboardMetric == null) {
            // Same arguments as the main panel except the product, which is forced to the console
            // resources product.
            dashboardViewerDetailsPanel2 = new DashboardViewerDetailsPanel(this, guiPeer, connectionInfo, networkServerConnection,
                    DashboardMetric.PRODUCT_CONSOLE_RESOURCES, initalDateRange, nodeName, dashboardMetric, consoleResource, dataFilter);
            getContentPane().add(new JLabel(rbh.getText("console_type")),
                    new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 0, 0));
            getContentPane().add(consoleTypeComboBox,
                    new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 3, 6), 3, 0));
            cardPanel.add(dashboardViewerDetailsPanel2, DashboardMetric.DASHBOARD_CONSOLE_RESOURCES_TXT);

            // JComboBox fires a deselect event for the old item before the select event for the
            // new one, and each event switches by its own item, so the last event leaves the card
            // matching the selection. Example: choosing resources first shows MAIN_CARD for the
            // deselected messages item, then the resources card.
            consoleTypeComboBox.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (DashboardMetric.DASHBOARD_CONSOLE_RESOURCES_TXT.equals(e.getItem())) {
                        cardLayout.show(cardPanel, DashboardMetric.DASHBOARD_CONSOLE_RESOURCES_TXT);
                    } else {
                        cardLayout.show(cardPanel, MAIN_CARD);
                    }
                }
            });
        }
        // Weights of 1.0 with BOTH fill let the cards take all extra space; without the selector
        // row, row 0 is empty and gets no height.
        getContentPane().add(cardPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        // Sets a 790 by 550 preferred size on the content pane once all components have been
        // added.
        getContentPane().setPreferredSize(DEFAULT_SIZE);
    }

    public static void show(Window parent, SimplePeer guiPeer, ConnectionInfo hostConInfo, DataFilter df, String product,
            NetworkServerConnection nsc, String nodename) {
        // Defaults for the short form: date range -1, no metric and resource 0.
        show(parent, guiPeer, hostConInfo, df, product, nsc, -1, nodename, null, 0);
    }

    public static void show(final Window parent, final SimplePeer guiPeer, final ConnectionInfo hostConInfo, final DataFilter df,
            final String product, final NetworkServerConnection nsc, final int dateRange, final String nodename, final DashboardMetric dashboardMetric,
            final int curRsc) {

        SwingWorkerTarget swt = new SwingWorkerTarget() {
            private DashboardViewerDetailsDialog dashboardViewerDetailsDialog = null;

            @Override
            public void construct() {
                int type = DashboardMetric.getProductType(product);
                // A parent that is not a JFrame is replaced by its nearest owning JFrame, or null
                // if it has none. The product type is resolved here rather than by the caller, so
                // both show overloads derive it the same way.
                JFrame owner = parent instanceof JFrame ? (JFrame) parent
                        : (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, parent);
                // Kept in the anonymous class's field so that finished can show the same instance.
                dashboardViewerDetailsDialog = new DashboardViewerDetailsDialog(owner, guiPeer, type, hostConInfo, nsc, product, dateRange,
                        nodename, dashboardMetric, curRsc, df);
            }

            @Override
            public void finished() {
                // Depends on construct having assigned the field before this step runs.
                dashboardViewerDetailsDialog.showCentered();
            }
        };
        swt.setForceFinishedCall(true);
        // HSWindow parents run the worker through suspendAndRun; any other parent, including null,
        // starts it directly.
        if (parent instanceof HSWindow) {
            ((HSWindow) parent).suspendAndRun(swt);
        } else {
            swt.startOnSwingWorker();
        }
    }

    public static void launchWithDataFilter(Window parent, SimplePeer guiPeer, ConnectionInfo hostConInfo, DataFilter dataFilter, String product,
            NetworkServerConnection networkServerConnection, int dateRange, String nodename, DashboardMetric curDm, int curRsc) {
        show(parent, guiPeer, hostConInfo, dataFilter, product, networkServerConnection, dateRange, nodename, curDm, curRsc);
    }

    public static void launchWithDataFilter(Window parent, SimplePeer guiPeer, ConnectionInfo hostConInfo, DataFilter dataFilter, String product,
            NetworkServerConnection networkServerConnection, String nodename) {
        show(parent, guiPeer, hostConInfo, dataFilter, product, networkServerConnection, nodename);
    }

}
