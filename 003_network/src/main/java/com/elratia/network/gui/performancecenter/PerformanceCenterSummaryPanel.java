/*
 * Shows a tree table of performance metrics for network hosts, node groups and nodes, and drives
 * the context menu, status-bar hints and details actions that go with it. refresh() rebuilds the
 * whole model through the frame's suspendAndRun, keeping the previous selection, expanded rows and
 * column layout. The table's selection and mouse listeners turn on the actions in the shared
 * action map according to the kind of tree node selected. The popup's "performance details" entry
 * is one menu item for a single node or a submenu with one entry per node of a group. A "loading"
 * label fills the panel until the first rebuild finishes.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.SessionSettingsAware;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.gui.explorer.NetworkServerConnection;
import com.elratia.network.gui.performancecenter.treetable.JTreeTable;
import com.elratia.network.gui.performancecenter.treetable.TreeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel that owns the metrics tree table and keeps its column layout through the
 * SessionSettingsAware save and restore calls.
 */
public class PerformanceCenterSummaryPanel extends JPanel implements SessionSettingsAware {

    public static final String TABLE_KEY = "SUMMARY_TABLE";
    /**
     * Preference key for the column layout, which works out to "SUMMARY_TABLEcolumnLayout".
     */
    private static final String COLUMN_LAYOUT_SETTING = TABLE_KEY + "columnLayout";

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterSummaryPanel.class.getName());
    private static Logger logger = LogManager.getLogger(PerformanceCenterSummaryPanel.class);

    /**
     * The table and model are replaced on every refresh, so listeners and helpers read these
     * fields at call time rather than holding the objects.
     */
    private JTreeTable performanceMetricsTreeTable;
    private JPopupMenu performanceMetricsPopupMenu = new JPopupMenu();
    private TreeTableModel performanceMetricsTreeTableModel;
    private NetworkServerConnection networkServerConnection;
    private PerformanceCenterActionMap performanceMetricsActionMap;
    private ConnectionInfoManagerXML connectionInfoManagerXML;
    private PerformanceCenterFrame performanceCenterFrame;
    /**
     * Path in the current model that matches the row selected before the last rebuild;
     * TreeTableSelectionTask selects it after a delay. It is only reassigned when a selection
     * existed, so otherwise the earlier value carries over.
     */
    public TreePath pathToSelect;
    /**
     * Expanded rows and the selected row taken from the previous table just before it is replaced,
     * then mapped onto the new model.
     */
    private List<TreePath> expandedPaths;
    private TreePath selectedPath;
    /**
     * Two forms of the details entry in the popup: the submenu lists one item per node of a
     * selected node group, and the single item serves one selected node. updatePopupMenu shows
     * only one of them at a time.
     */
    private JMenu performanceDetailsMenu;
    private JMenuItem performanceDetailsMenuItem;

    /**
     * Holds the per-node details action most recently built by
     * updatePerformanceDetailsMenu(Proxy[]); each pass of that loop overwrites it.
     */
    private Action performanceDetailsAction = null;

    /**
     * Optional; while it is null the column layout is neither stored nor restored.
     */
    IApplicationConfigManager configMgr = null;

    /**
     * Same as the full constructor, with no config manager, so the column layout is not saved.
     */
    public PerformanceCenterSummaryPanel(PerformanceCenterFrame performanceCenterFrame,
                                         PerformanceCenterActionMap performanceMetricsActionMap, NetworkServerConnection networkServerConnection,
                                         ConnectionInfoManagerXML connectionInfoManagerXML) {
        this(performanceCenterFrame, performanceMetricsActionMap, networkServerConnection, connectionInfoManagerXML, null);
    }

    /**
     * Builds the popup and server submenu from actions in the shared action map and wires
     * status-bar hints. The table itself is not created here: the panel shows a loading label
     * until refresh() finishes and swaps in the table.
     */
    public PerformanceCenterSummaryPanel(PerformanceCenterFrame performanceCenterFrame,
                                         PerformanceCenterActionMap performanceMetricsActionMap, NetworkServerConnection networkServerConnection,
                                         ConnectionInfoManagerXML connectionInfoManagerXML, IApplicationConfigManager configMgr) {
        this.configMgr = configMgr;
        this.networkServerConnection = networkServerConnection;
        this.performanceMetricsActionMap = performanceMetricsActionMap;
        this.connectionInfoManagerXML = connectionInfoManagerXML;
        this.performanceCenterFrame = performanceCenterFrame;

        JMenu serverMenu = new JMenu(rbh.getText("server"));
        serverMenu.setMnemonic(rbh.getStdChar("server_mnemonic"));
        serverMenu.add(performanceMetricsActionMap.getAction("SERVER_PROPERTIES"));
        serverMenu.addSeparator();
        serverMenu.add(performanceMetricsActionMap.getAction("VIEW_DISK_STATUS"));
        serverMenu.add(performanceMetricsActionMap.getAction("VIEW_SYSTEM_STATUS"));
        serverMenu.add(performanceMetricsActionMap.getAction("VIEW_ACTIVE_JOBS"));
        serverMenu.add(performanceMetricsActionMap.getAction("VIEW_SPOOL_FILE"));
        serverMenu.addSeparator();
        serverMenu.add(performanceMetricsActionMap.getAction("OPEN_TELNET_SESSION"));
        // Hooks the server submenu's items now, while they are still reachable through the JMenu
        // overload.
        setMouseListenerOnMenu(serverMenu);

        performanceDetailsMenuItem = new JMenuItem(rbh.getText("performance_details"));
        // setAction replaces the text given in the constructor with the action's own name and
        // properties.
        performanceDetailsMenuItem.setAction(performanceMetricsActionMap.getAction("METRIC_PROPERTIES"));

        performanceDetailsMenu = new JMenu(rbh.getText("performance_details"));
        performanceDetailsMenu.setMnemonic(rbh.getTextChar("details_mnemonic"));

        performanceMetricsPopupMenu.add(performanceDetailsMenu);
        performanceMetricsPopupMenu.add(performanceDetailsMenuItem);
        performanceMetricsPopupMenu.add(performanceMetricsActionMap.getAction("PROPERTIES"));
        performanceMetricsPopupMenu.addSeparator();
        performanceMetricsPopupMenu.add(performanceMetricsActionMap.getAction("VIEW_STATUSES"));
        performanceMetricsPopupMenu.addSeparator();
        performanceMetricsPopupMenu.add(serverMenu);

        // Stops the frame's refresh timer while the popup is open, and calls startStopTimer once
        // the popup closes.
        performanceMetricsPopupMenu.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                PerformanceCenterSummaryPanel.this.performanceCenterFrame
                    .stopRefreshTimer();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                PerformanceCenterSummaryPanel.this.performanceCenterFrame
                    .startStopTimer();
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // Wires the popup's direct items. The server submenu is a JMenuItem subclass, so it gets
        // the same listener here as well.
        setMouseListenerOnMenu(performanceMetricsPopupMenu);

        setLayout(new BorderLayout());
        add(new JLabel(rbh.getText("loading"), JLabel.CENTER));
    }

    /**
     * Sets up status-bar hints for each item of a popup. Entering an item shows its action's
     * LONG_DESCRIPTION ("LongDescription" is that key's value), and leaving or releasing the mouse
     * clears the text.
     */
    private void setMouseListenerOnMenu(JPopupMenu menu) {
        Component[] menuComponents = menu.getComponents();

        for (Component child : menuComponents) {
            if (child instanceof JMenuItem) {
                child.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        AbstractButton item = (AbstractButton) e.getSource();
                        if (item.getAction() != null) {
                            performanceCenterFrame.setStatusBarText((String) item.getAction().getValue("LongDescription"));
                        }
                    }

                    @Override
                    public void mouseExited(MouseEvent ev) {
                        performanceCenterFrame.setStatusBarText("");
                    }

                    @Override
                    public void mouseReleased(MouseEvent e) {
                        performanceCenterFrame.setStatusBarText("");
                    }
                });
            } else if (child instanceof JMenu) {
                setMouseListenerOnMenu((JPopupMenu) child);
            }
        }
    }

    /**
     * Same hints for a menu bar submenu, recursing into nested menus. getItem returns null for
     * separators, which is why null items are skipped.
     */
    private void setMouseListenerOnMenu(JMenu menu) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem tempMenu = menu.getItem(i);

            if (tempMenu instanceof JMenu) {
                setMouseListenerOnMenu((JMenu) tempMenu);
            } else {
                if (tempMenu != null) {
                    tempMenu.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseEntered(MouseEvent e) {
                            AbstractButton item = (AbstractButton) e.getSource();
                            if (item.getAction() != null) {
                                performanceCenterFrame.setStatusBarText((String) item.getAction().getValue("LongDescription"));
                            }
                        }

                        @Override
                        public void mouseExited(MouseEvent ev) {
                            performanceCenterFrame.setStatusBarText("");
                        }

                        @Override
                        public void mouseReleased(MouseEvent e) {
                            performanceCenterFrame.setStatusBarText("");
                        }
                    });
                }
            }
        }
    }

    /**
     * Rebuild the performance metrics TreeTable
     */
    public void refresh() {
        // construct() does the rebuild in a fixed order: capture the old view state, build a new
        // model and table, map the old state onto the new tree, attach listeners, and finally
        // schedule finished() on the event thread to swap the table into the panel.
        SwingWorkerTarget refreshWorkerTarget = new SwingWorkerTarget() {
            public void construct() {
                // The old selection is about to disappear, so the frame's details button is reset
                // first.
                performanceCenterFrame.clearPerformanceDetailsButton();

                // Skipped on the first refresh, when no table exists yet. The state has to be read
                // before createModel, because afterwards only the new, unexpanded tree is left.
                // saveSessionSettings stores the old table's column layout here so that finished()
                // can apply it to the new table.
                if (performanceMetricsTreeTableModel != null && performanceMetricsTreeTable != null) {
                    selectedPath = performanceMetricsTreeTable.getTree()
                            .getSelectionPath();
                    expandedPaths = getExpandedPaths(
                            (DefaultMutableTreeNode) performanceMetricsTreeTableModel
                                    .getRoot(), performanceMetricsTreeTableModel);
                    saveSessionSettings();
                }

                // Each call builds fresh data from the server connection, so no node objects are
                // shared with the previous tree. This is why old paths are matched by user object
                // instead of by identity.
                performanceMetricsTreeTableModel = createModel();
                performanceMetricsTreeTable = new PerformanceCenterTreeTable(
                        performanceMetricsTreeTableModel);
                performanceMetricsTreeTable.setDefaultRenderer(String.class,
                        new PerformanceCenterTreeTableMetricRenderer());
                performanceMetricsTreeTable.setDefaultRenderer(Date.class,
                        new PerformanceCenterTreeTableDateRenderer());

                // expandedPaths stays null until a table has existed, so the first refresh opens
                // with the tree collapsed.
                if (expandedPaths != null) {
                    if (selectedPath != null) {
                        pathToSelect = getNewPath(
                                performanceMetricsTreeTableModel,
                                (DefaultMutableTreeNode) performanceMetricsTreeTableModel
                                        .getRoot(), selectedPath);
                    }

                    // Each old expanded path is mapped to the new model. Paths whose node no
                    // longer exists come back null and are dropped. For example, with [Root,
                    // Hosts, h1] expanded before and h1 now missing, nothing is expanded for it.
                    Iterator<TreePath> iter = expandedPaths.iterator();
                    while (iter.hasNext()) {
                        TreePath treePath = iter.next();
                        TreePath newPath = getNewPath(
                                performanceMetricsTreeTableModel,
                                (DefaultMutableTreeNode) performanceMetricsTreeTableModel
                                        .getRoot(), treePath);
                        if (newPath != null) {
                            doExpansion(newPath, false);
                            performanceMetricsTreeTable.getTree()
                                    .fireTreeExpanded(newPath);
                        }
                    }
                }

                // Every selection change resets the actions and the frame's details button through
                // updatePerformanceDetailsButton.
                performanceMetricsTreeTable.getTree().addTreeSelectionListener(
                        new TreeSelectionListener() {

                            public void valueChanged(TreeSelectionEvent e) {
                                updatePerformanceDetailsButton();
                            }
                        });

                performanceMetricsTreeTable
                        .addMouseListener(new MouseAdapter() {
                            public void mousePressed(MouseEvent e) {

                                // A pending cell edit is cancelled on each press, before any click
                                // handling.
                                performanceMetricsTreeTable
                                        .editingCanceled(null);

                                // Double-click opens metric properties only for rows that are not
                                // structural. Root, host, node group, nodes and node groups
                                // container rows are ignored. Other rows, including single node
                                // rows, run METRIC_PROPERTIES directly with a null event.
                                if (e.getClickCount() == 2) {

                                    TreeSelectionModel selectionModel = performanceMetricsTreeTable
                                            .getTree().getSelectionModel();
                                    TreePath selectionPath = selectionModel
                                            .getSelectionPath();
                                    if (selectionPath == null) {
                                        return;
                                    }

                                    Object selectedTreeNode = selectionPath
                                            .getLastPathComponent();
                                    if (selectedTreeNode instanceof PerformanceCenterRootTreeNode
                                            || selectedTreeNode instanceof PerformanceCenterHostTreeNode
                                            || selectedTreeNode instanceof PerformanceCenterNodeGroupTreeNode
                                            || selectedTreeNode instanceof PerformanceCenterNodesTreeNode
                                            || selectedTreeNode instanceof PerformanceCenterNodeGroupsTreeNode) {
                                        return;
                                    } else {
                                        performanceMetricsActionMap.getAction(
                                                "METRIC_PROPERTIES")
                                                .actionPerformed(null);
                                    }
                                }
                            }

                            public void mouseReleased(MouseEvent e) {
                                // For a right-click, the row nearest the pointer is selected
                                // first, so the popup acts on the row under the cursor and not on
                                // the old selection.
                                if (SwingUtilities.isRightMouseButton(e)) {
                                    performanceMetricsTreeTable
                                            .getTree()
                                            .setSelectionRow(
                                                    performanceMetricsTreeTable
                                                            .getTree()
                                                            .getClosestRowForLocation(
                                                                    e.getX(),
                                                                    e.getY()));
                                }
                                // The popup's contents are rebuilt on every release. The menu is
                                // shown only when this release event is the platform's popup
                                // trigger.
                                updatePopupMenu();
                                if (e.isPopupTrigger()) {
                                    performanceMetricsPopupMenu.show(e
                                            .getComponent(), e.getX(), e.getY());
                                }
                            }
                        });

                // finished() changes the panel's components, so it is queued on the Swing event
                // thread after construct has built everything.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finished();
                    }
                });
            }

            // Turns off every action this panel controls. Both the button update and the popup
            // update start from this state and then turn on only what the selected node kind
            // allows.
            private void disableAllActions() {
                performanceMetricsActionMap.getAction("METRIC_PROPERTIES")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("PROPERTIES")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("VIEW_STATUSES")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("SERVER_PROPERTIES")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("OPEN_TELNET_SESSION")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("VIEW_DISK_STATUS")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("VIEW_SYSTEM_STATUS")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("VIEW_ACTIVE_JOBS")
                        .setEnabled(false);
                performanceMetricsActionMap.getAction("VIEW_SPOOL_FILE")
                        .setEnabled(false);
            }

            // Sets the frame's details button for the new selection. Container rows clear it, a
            // node group passes its child proxies, and a node passes its own proxy only while
            // connected. Any other row leaves all actions disabled and the button untouched.
            private void updatePerformanceDetailsButton() {
                disableAllActions();

                TreeSelectionModel selectionModel = performanceMetricsTreeTable
                        .getTree().getSelectionModel();
                TreePath selectionPath = selectionModel.getSelectionPath();
                if (selectionPath == null) {
                    return;
                }

                Object selectedTreeNode = selectionPath
                        .getLastPathComponent();
                if (selectedTreeNode instanceof PerformanceCenterRootTreeNode
                        || selectedTreeNode instanceof PerformanceCenterHostTreeNode
                        || selectedTreeNode instanceof PerformanceCenterNodesTreeNode
                        || selectedTreeNode instanceof PerformanceCenterNodeGroupsTreeNode) {
                    performanceCenterFrame.clearPerformanceDetailsButton();
                } else if (selectedTreeNode instanceof PerformanceCenterNodeGroupTreeNode) {

                    PerformanceCenterNodeGroupTreeNode treeNode = (PerformanceCenterNodeGroupTreeNode) selectedTreeNode;
                    performanceCenterFrame
                            .updatePerformanceDetailsButton(treeNode
                                    .getChildProxies());

                } else if (selectedTreeNode instanceof PerformanceCenterNodeTreeNode) {
                    PerformanceCenterNodeTreeNode treeNode = (PerformanceCenterNodeTreeNode) selectedTreeNode;
                    if (treeNode.isConnected()) {
                        performanceCenterFrame
                                .updatePerformanceDetailsButton(treeNode
                                        .getProxy());
                    } else {
                        performanceCenterFrame
                                .clearPerformanceDetailsButton();
                    }
                }
            }

            // Rebuilds the popup for the selected row. Both details entries are reset first: the
            // submenu is emptied and hidden, and the single item is shown disabled. Then each node
            // kind turns on its own actions. Rows of any other kind keep every action disabled.
            // Nothing changes when nothing is selected.
            private void updatePopupMenu() {
                TreeSelectionModel selectionModel = performanceMetricsTreeTable
                        .getTree().getSelectionModel();
                TreePath selectionPath = selectionModel.getSelectionPath();
                if (selectionPath == null) {
                    return;
                }

                Object selectedTreeNode = selectionPath
                        .getLastPathComponent();

                disableAllActions();

                performanceDetailsMenu.removeAll();
                performanceDetailsMenu.setEnabled(false);
                performanceDetailsMenu.setVisible(false);
                performanceDetailsMenuItem.setVisible(true);
                performanceDetailsMenuItem.setEnabled(false);

                if (selectedTreeNode instanceof PerformanceCenterRootTreeNode
                        || selectedTreeNode instanceof PerformanceCenterNodesTreeNode
                        || selectedTreeNode instanceof PerformanceCenterNodeGroupsTreeNode) {
                    performanceMetricsActionMap.getAction("VIEW_STATUSES")
                            .setEnabled(true);
                } else if (selectedTreeNode instanceof PerformanceCenterHostTreeNode) {
                    PerformanceCenterHostTreeNode hostTreeNode = (PerformanceCenterHostTreeNode) selectedTreeNode;
                    PerformanceCenterTreeTableObject treeTableObject = (PerformanceCenterTreeTableObject) hostTreeNode
                            .getUserObject();

                    // A host row turns on its properties, status and server actions only when its
                    // tree-table object carries a proxy. Without a proxy, everything stays
                    // disabled.
                    if (treeTableObject.getProxy() != null) {
                        performanceMetricsActionMap
                                .getAction("PROPERTIES").setEnabled(
                                true);
                        performanceMetricsActionMap.getAction(
                                "VIEW_STATUSES").setEnabled(true);
                        performanceMetricsActionMap.getAction(
                                "SERVER_PROPERTIES").setEnabled(true);
                        performanceMetricsActionMap.getAction(
                                "OPEN_TELNET_SESSION").setEnabled(true);
                        performanceMetricsActionMap.getAction(
                                "VIEW_DISK_STATUS").setEnabled(true);
                        performanceMetricsActionMap.getAction(
                                "VIEW_SYSTEM_STATUS").setEnabled(true);
                        performanceMetricsActionMap.getAction(
                                "VIEW_ACTIVE_JOBS").setEnabled(true);
                        performanceMetricsActionMap.getAction(
                                "VIEW_SPOOL_FILE").setEnabled(true);
                    }
                } else if (selectedTreeNode instanceof PerformanceCenterNodeGroupTreeNode) {
                    PerformanceCenterNodeGroupTreeNode treeNode = (PerformanceCenterNodeGroupTreeNode) selectedTreeNode;

                    // A node group gets the submenu with one entry per child Node, plus properties
                    // and statuses. The server actions stay off because no single server is
                    // selected.
                    updatePerformanceDetailsMenu(treeNode.getChildProxies());

                    performanceMetricsActionMap.getAction("PROPERTIES")
                            .setEnabled(true);
                    performanceMetricsActionMap.getAction("VIEW_STATUSES")
                            .setEnabled(true);
                } else if (selectedTreeNode instanceof PerformanceCenterNodeTreeNode) {
                    PerformanceCenterNodeTreeNode treeNode = (PerformanceCenterNodeTreeNode) selectedTreeNode;
                    // A single node uses the plain details item, enabled only while the node is
                    // connected, and turns on all server actions regardless of connection.
                    updatePerformanceDetailsMenu(treeNode);
                    performanceMetricsActionMap.getAction("PROPERTIES")
                            .setEnabled(true);
                    performanceMetricsActionMap.getAction("VIEW_STATUSES")
                            .setEnabled(true);
                    performanceMetricsActionMap
                            .getAction("SERVER_PROPERTIES").setEnabled(
                            true);
                    performanceMetricsActionMap.getAction(
                            "OPEN_TELNET_SESSION").setEnabled(true);
                    performanceMetricsActionMap
                            .getAction("VIEW_DISK_STATUS").setEnabled(true);
                    performanceMetricsActionMap.getAction(
                            "VIEW_SYSTEM_STATUS").setEnabled(true);
                    performanceMetricsActionMap
                            .getAction("VIEW_ACTIVE_JOBS").setEnabled(true);
                    performanceMetricsActionMap
                            .getAction("VIEW_SPOOL_FILE").setEnabled(true);
                }
            }

            public void finished() {

                // The selection is applied from a separate timer task 200 ms later, after the new
                // table has been added below.
                if (pathToSelect != null) {
                    // Restore the previous selection shortly after the table is shown
                    Timer timer = new Timer();
                    timer.schedule(new TreeTableSelectionTask(), 200);
                }

                // removeAll drops the loading label, or the previous scroll pane, before the new
                // table is added. The saved column layout can only be applied once the table is in
                // place.
                setLayout(new BorderLayout());
                removeAll();
                JScrollPane sp = new JScrollPane(performanceMetricsTreeTable);
                sp.getViewport().setBackground(Color.white);
                add(sp);

                restoreSessionSettings();

                validate();
            }
        };

        // The whole rebuild runs through the frame's suspendAndRun with the worker defined above.
        performanceCenterFrame.suspendAndRun(refreshWorkerTarget);
    }

    /**
     * Switches the popup to the single-item form. METRIC_PROPERTIES follows the node's connection
     * state, so a disconnected node shows the item disabled.
     */
    private void updatePerformanceDetailsMenu(PerformanceCenterNodeTreeNode treeNode) {
        performanceDetailsMenuItem.setVisible(true);
        performanceDetailsMenu.setVisible(false);
        performanceDetailsMenu.setEnabled(false);

        boolean canShowDetails = treeNode.isConnected();

        performanceMetricsActionMap.getAction("METRIC_PROPERTIES").setEnabled(canShowDetails);
    }

    /**
     * Switches the popup to the submenu form and adds an entry for each proxy that is a Node,
     * skipping other proxy types. The submenu becomes enabled only if at least one Node is found.
     * A null array leaves it empty, disabled and visible.
     */
    private void updatePerformanceDetailsMenu(Proxy[] proxies) {
        performanceDetailsMenu.setVisible(true);
        performanceDetailsMenuItem.setEnabled(false);
        performanceDetailsMenuItem.setVisible(false);
        if (proxies == null) {
            return;
        }

        for (int i = 0; i < proxies.length; i++) {
            if (proxies[i] instanceof Node) {
                Node node = (Node) proxies[i];
                // Entries are labelled with the node's alias, falling back to its name when the
                // alias is empty. For example, alias "" and name "N1" gives an entry "N1".
                String nodeName = node.getAliasName();
                if (nodeName.isEmpty())
                    nodeName = node.getName();
                performanceDetailsMenu.setEnabled(true);

                Action action = performanceMetricsActionMap.getAction("METRIC_PROPERTIES");
                action.setEnabled(true);

                JMenuItem menuItem = new JMenuItem();
                performanceDetailsAction = new AbstractAction(nodeName) {
                    public final void actionPerformed(ActionEvent e) {

                        // Clicking an entry opens the details window for that node through the
                        // frame's suspendAndRun. The label is worked out again from alias and name
                        // at click time.
                        performanceCenterFrame.suspendAndRun(new SwingWorkerTarget() {

                            public void construct() {
                                String nodeName = node.getAliasName();
                                if (nodeName.isEmpty())
                                    nodeName = node.getName();

                                // The details window is keyed by the node's system IID, product
                                // IID and primary host product IID. The action passed along in the
                                // parameter object is whatever performanceDetailsAction holds when
                                // the click happens.
                                PerformanceCenterDetailsFrame.showPerformanceCenterDetails(performanceCenterFrame, createAPO(node, performanceDetailsAction), new SystemIID(node.getSystemIID()),
                                                                                           node.getProductIID(), new ProductIID(node
                                                                                                   .getPrimaryHostPIID()),
                                                                                           nodeName);

                            }

                            public void finished() {
                            }
                        });
                    }
                };
                performanceDetailsAction.putValue(javax.swing.Action.SMALL_ICON,
                        HSImages.getImage("com/elratia/network/gui/images/metrics-details.png"));
                performanceDetailsAction.putValue(javax.swing.Action.LONG_DESCRIPTION, rbh.getText("details_desc"));
                performanceDetailsAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getTextChar("details_mnemonic")));

                menuItem.setAction(performanceDetailsAction);
                performanceDetailsMenu.add(menuItem);

                // Details entries use a fixed status-bar text from the resource bundle, not the
                // action's description.
                menuItem.addMouseListener(new PerformanceDetailsMouseListener());
            }
        }
    }


    /**
     * Packs the proxy, the action and the owning frame for a details request, with no location
     * object. The routing ID is taken from the proxy's product IID.
     */
    private ActionParamObject createAPO(Proxy proxy, Action action) {
        ActionParamObject apo = new ActionParamObject(performanceCenterFrame);
        apo.setProxy(proxy);
        apo.setLocationObject(null);
        apo.setAction(action);
        apo.setRoutingID(proxy.getProductIID());
        return apo;
    }

    /**
     * Loads a fresh snapshot from the server connection and connection info and wraps its root in
     * a new tree-table model. The model in use is left alone; refresh() installs the result.
     */
    public TreeTableModel createModel() {

        PerformanceCenterData performanceCenterData = new PerformanceCenterData(
                networkServerConnection, connectionInfoManagerXML);

        PerformanceCenterTreeTableModel newTreeTableModel = new PerformanceCenterTreeTableModel(
                performanceCenterData.getRoot());

        return newTreeTableModel;
    }

    /**
     * Returns the user object of the selected row, or null when no table exists yet or nothing is
     * selected. The last path component is assumed to be a DefaultMutableTreeNode.
     */
    public Object getSelectedNode() {
        if (performanceMetricsTreeTable == null) {
            return null;
        }

        TreePath selectionPath = performanceMetricsTreeTable.getTree()
                .getSelectionModel().getSelectionPath();
        if (selectionPath == null) {
            return null;
        }

        DefaultMutableTreeNode selectedTreeNode = (DefaultMutableTreeNode) selectionPath
                .getLastPathComponent();
        return selectedTreeNode.getUserObject();
    }

    /**
     * Walks the tree in preorder, skips the root, and collects each node whose path is expanded in
     * the current table. For example, Root with A (expanded, child A1 collapsed) and B (expanded)
     * gives [Root/A, Root/B]. The model argument is not read.
     */
    private List<TreePath> getExpandedPaths(DefaultMutableTreeNode root, TreeTableModel model) {
        List<TreePath> paths = new ArrayList<TreePath>();

        Enumeration<TreeNode> enumer = root.preorderEnumeration();

        // Toss out root
        enumer.nextElement();

        while (enumer.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) enumer
                    .nextElement();
            TreePath tp = new TreePath(node.getPath());

            if (performanceMetricsTreeTable.getTree().isExpanded(tp)) {
                paths.add(tp);
            }
        }

        return paths;
    }

    /**
     * Finds the node in a rebuilt tree that stands for oldPath's last node. A node matches when
     * its user object equals the old one and its parent path prints the same text. The first match
     * in preorder wins. For example, old [Root, Hosts, h1] matches a new h1 whose parent path also
     * reads [Root, Hosts]. Returns null when nothing matches.
     */
    private static TreePath getNewPath(TreeTableModel model, DefaultMutableTreeNode root, TreePath oldPath) {

        // The preorder walk runs while holding the lock of this tree's root node.
        synchronized (root) {
            Enumeration<TreeNode> enumer = root.preorderEnumeration();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) oldPath.getLastPathComponent();

            while (enumer.hasMoreElements()) {
                DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) enumer.nextElement();
                // A node matches when its user object is equal and its parent path reads the same
                if (node.getUserObject().equals(newNode.getUserObject())) {

                    TreePath newPath = new TreePath(newNode.getPath());
                    TreePath oldParentPath = oldPath.getParentPath();
                    TreePath newParentPath = newPath.getParentPath();

                    // Two root paths have no parent, so they match on user object alone.
                    if (oldParentPath == null && newParentPath == null) {
                        return newPath;
                    }
                    if (oldParentPath.toString().equals(
                            newParentPath.toString())) {
                        return newPath;
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Could not find a new path for " + oldPath.toString());
        }

        return null;
    }

    /**
     * Expands a path through the frame's suspendAndRun, and selects it as well when selectIt is
     * true. An EmptyStackException thrown by expandPath is ignored, so the selection step still
     * runs.
     */
    private void doExpansion(final TreePath newPath, boolean selectIt) {
        SwingWorkerTarget expander = new SwingWorkerTarget() {
            public void construct() {
                try {
                    performanceMetricsTreeTable.getTree().expandPath(newPath);
                } catch (java.util.EmptyStackException ese) {

                }
                if (selectIt) {
                    performanceMetricsTreeTable.getTree().setSelectionPath(
                            newPath);
                }
            }
        };
        performanceCenterFrame.suspendAndRun(expander);
    }

    private final class PerformanceDetailsMouseListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent e) {
            performanceCenterFrame.setStatusBarText(rbh
                    .getText("details_desc"));
        }

        @Override
        public void mouseExited(MouseEvent ev) {
            performanceCenterFrame.setStatusBarText("");
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            performanceCenterFrame.setStatusBarText("");
        }
    }

    /**
     * Runs on the java.util.Timer thread created in finished() and selects pathToSelect in the
     * current table.
     */
    private class TreeTableSelectionTask extends TimerTask {

        public void run() {
            if (pathToSelect != null) {
                performanceMetricsTreeTable.getTree()
                        .setSelectionPath(pathToSelect);
            }
        }
    }

    /**
     * Applies the stored column layout to the current table. It does nothing when there is no
     * table, no config manager or no column model.
     */
    public void restoreSessionSettings() {
        if (performanceMetricsTreeTable != null && configMgr != null && performanceMetricsTreeTable.getColumnModel() != null) {
            TableUtilities.restoreColumnLayout(configMgr, COLUMN_LAYOUT_SETTING, performanceMetricsTreeTable);
        }
    }

    /**
     * Stores the current table's column layout under COLUMN_LAYOUT_SETTING, with the same guards.
     * refresh() calls it before replacing the table.
     */
    public void saveSessionSettings() {
        if (performanceMetricsTreeTable != null && configMgr != null && performanceMetricsTreeTable.getColumnModel() != null) {
            TableUtilities.storeColumnLayout(configMgr, COLUMN_LAYOUT_SETTING, performanceMetricsTreeTable);
        }
    }

}
