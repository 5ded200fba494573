package com.elratia.common.client.explorer;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.ServerConnection;
import com.elratia.common.client.access.ServerHelper;
import com.elratia.common.client.audio.ApplicationAudio;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.ISortableTableListener;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.table.SortableTableEvent;
import com.elratia.common.client.components.table.ToolTipTextRenderer;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.UserCancelledActionException;
import com.elratia.common.client.lnf.LookAndFeelAdjustments;
import com.elratia.common.client.util.AbstractImageList;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.access.dataset.EmptyDataSet;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.InterruptibleProcess;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply the abstract hooks closeFrame, initialActionState, postConnectSetup,
 * setupHardCodedTreeNodes and restoreSavedProperties. The lists the frame reads at run time (load
 * list, table model map, popup, action, image and quick view lists) come in through setters after
 * construction. Several listeners read those lists without a null check, so they must be set
 * before the user can interact with the window.
 */
public abstract class AbstractExplorerFrame extends HSJFrame implements RefreshableWindow, ConnectionAware,
        SecureAware {

    private static final Logger logger = LogManager.getLogger(AbstractExplorerFrame.class);
    /**
     * Dialog titles, error messages and validation labels are looked up by key, such as "Error" or
     * "Connect_Failed", in a resource bundle named after this class.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(AbstractExplorerFrame.class
            .getName());

    /**
     * Prefix shared by the window-size settings and the logging-level property. Joined with
     * LOGGING_LEVEL it forms the key "EXPLORER.LOGGING_LEVEL"; the other saved keys spell the same
     * prefix literally, as in "EXPLORER.HORIZONTAL".
     */
    public static final String EXPLORER_KEY = "EXPLORER";

    private static final String LOGGING_LEVEL = ".LOGGING_LEVEL";

    /**
     * The horizontal split holds the tree scroll pane on the left and the vertical split on the
     * right, and the vertical split holds the table above the quick view pane.
     * saveExplorerSettings writes both divider locations, and they are applied again when the
     * window opens.
     */
    private JSplitPane horizontal = new JSplitPane();
    private JSplitPane vertical = new JSplitPane();

    private JScrollPane qvScroll;
    private JScrollPane tabScroll;
    private JScrollPane treeScroll;

    /**
     * Created with no model; setupTree installs a DefaultTreeModel whose hidden root holds the
     * explorer root node and everything below it.
     */
    private JTree tree = new JTree((TreeModel) null);

    private ExplorerTable table = new ExplorerTable();

    /**
     * Shown in the quick view pane each time the pane is cleared. It stays null until
     * setWatermarkImage finds an image, and a null view leaves the pane empty.
     */
    private JLabel watermark;

    // If we work with sets of data, this is the selected set of explorer nodes
    // (note that single select will always have a length of 1).
    private ExplorerNode[] selectedExplorerNodes;

    /**
     * Divider positions in pixels, applied by the windowOpened listener from setupListeners. The
     * defaults of 180 and 250 hold until loadExplorerSettings parses saved values. A bad
     * horizontal value leaves both defaults, and a bad vertical value leaves only the vertical
     * default.
     */
    private int verticalSliderPostition = 180;
    private int horizontalSliderPostition = 250;

    /**
     * Path of the node whose children prepLoadData is loading. While it is set, a second load
     * request for an equal path is dropped; the loader's finished(), clearNode and
     * refreshExplorerNode reset it to null.
     */
    private TreePath expandingPath = null; // To be sure we don't try to expand
                                           // the same path.

    private boolean quickViewsEnabled;

    protected JToolBar toolbar;
    private ExplorerToolbar exToolbar;

    /**
     * Kept so the settings code can reach the view check items when the bar is an ExplorerMenuBar.
     */
    private JMenuBar explorerMenuBar; // Cached menu bar.

    /**
     * setActionList hands this list the frame's shared action listener, which calls
     * actionPerformedPrep.
     */
    protected AbstractActionList actionList;

    private AbstractPopupList popupMenus;

    private AbstractImageList icons;

    private AbstractQuickViewList quickViews;

    /**
     * Optional. While it is null, checkClientServerLevels accepts any connection without comparing
     * interface levels.
     */
    protected AbstractClientServerInterface clientServer = null;

    protected ServerConnection connection = null;
    protected ServerHelper serverHelper = null;

    /**
     * Needed before any tree node is expanded: loadNodeChildren throws without it, and
     * addExplorerNode reads loaders from it for data set bottom nodes.
     */
    private ExplorerLoadList loadList = null;

    private String relmod;

    /**
     * Copied from the connection after each connect attempt in connectAndLogIn, and reset to false
     * when the attempt throws.
     */
    protected boolean useSecure = false;

    private ActionListener actionListener;
    private MouseListener menuMouseListener;

    /**
     * Index into tmList of the model now shown in the table; -1 means the empty defaultModel is
     * shown. The tree selection listener compares it with the selected node's index to decide
     * whether to swap models.
     */
    private int currentTableModel = -1;

    /**
     * Table models and their saved sort fields, keyed by table model index. It must be set before
     * any tree node is selected.
     */
    private ExplorerTableModelMap tmList = null;

    /**
     * True only when the toolbar passed to setExplorerToolBar is an ExplorerToolbar. The system
     * selection, the saved current system and connectAndLogIn depend on it.
     */
    private boolean usesExplorerToolbar = false;

    /**
     * The visible top node, inserted at index 0 under the hidden root by setExplorerRootNode and
     * cleared by clearExplorer. Actions run with nothing selected use it as their location.
     */
    private ExplorerTreeNode explorerRootNode;

    /**
     * The finished() step of prepLoadData reads this flag to decide whether to restore the saved
     * sort and reload the table, then sets it back to false.
     */
    private boolean programmaticExpand = false; // Set when the tree is expanded
                                               // from code rather than by the
                                               // user.

    private ExplorerTreeCellRenderer treeRenderer;

    /**
     * Delays quick view loading by 300 ms. Table selection changes restart it, so a burst of
     * selection changes produces one load. fireQuickViewLoad replaces it with a fresh timer.
     */
    private javax.swing.Timer qvTimer;

    /**
     * Holds the one pending off-thread recheck of the tree reload; waitAndCheck interrupts the
     * previous recheck before it starts another.
     */
    private InterruptibleSwingWorker waitLonger;
    /**
     * The tree re-expansion in progress; InterruptibleSwingWorker rechecks its paths through this
     * field.
     */
    private TreeReloadWorker reloader;

    private JLabel statusBarLabel = new JLabel();
    private JButton statusBarButton;
    /**
     * The remembered status message and icon. A menu hover shows an action's long description in
     * the label, and mouse exit or release restores these values, so they must change together
     * with the label.
     */
    private String statusBarText = "";
    private Icon statusBarIcon = null;
    private JPanel statusPanel = null;
    private Border statusBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

    /**
     * When this counter is positive, the next successful connectAndLogIn skips postConnectSetup
     * once and resets the counter to 0.
     */
    private int loginAndConnectCounter = 0;

    public int getLoginAndConnectCounter() {
        return loginAndConnectCounter;
    }

    public void setLoginAndConnectCounter(int loginAndConnectCounter) {
        this.loginAndConnectCounter = loginAndConnectCounter;
    }

    /**
     * One-shot 60-second timer (setupStatusBar turns repeats off) that blanks the status label. It
     * clears only the label, so statusBarText survives and reappears after a menu hover.
     */
    private javax.swing.Timer timer = new javax.swing.Timer(60000, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            statusBarLabel.setIcon(null);
            statusBarLabel.setText("");
        }
    });

    /**
     * System alias to select in the toolbar once the window opens. It comes from the saved
     * settings, or from connectAndLogIn when the frame is not yet showing, and the windowOpened
     * listener nulls it after use.
     */
    private String initialAlias;

    // This is used as a single element, but stored as part of an array.
    private void setSelectedExplorerNode(ExplorerNode exNode) {

        // A null node becomes an empty array rather than null, so callers test the length; a
        // non-null node becomes an array of one.
        if (exNode == null) {
            selectedExplorerNodes = new ExplorerNode[0];
        } else {
            selectedExplorerNodes = new ExplorerNode[] { exNode };
        }
    }

    /**
     * Empty placeholder model with no rows or columns that ignores listeners and edits. It is
     * installed whenever no tree node is selected, and updateUI recognises it by identity to
     * choose the header colour.
     */
    private TableModel defaultModel = new TableModel() {
        public Object getValueAt(int row, int column) {

            return null;
        }

        public int getRowCount() {

            return 0;
        }

        public int getColumnCount() {

            return 0;
        }

        public String getColumnName(int columnIndex) {

            return "";
        }

        public Class<?> getColumnClass(int columnIndex) {

            return Object.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {

            return false;
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

            return;
        }

        public void addTableModelListener(TableModelListener l) {

            return;
        }

        public void removeTableModelListener(TableModelListener l) {

            return;
        }
    };

    /**
     * Set between press and release by the table popup listeners. The table's focus listener reads
     * it so that a mouse click that gives the table focus does not also auto-select row 0.
     */
    private boolean mouseDown = false;
    /**
     * Set when a table double-click or Enter navigates into a tree node, so that checkTableFocus
     * returns focus to the table after the load; checkTableFocus clears it.
     */
    private boolean giveFocusToTable = false;

    int temp = 0;

    /**
     * Builds only the empty layout and the listeners; the lists and connection objects are
     * supplied afterwards through setters.
     */
    public AbstractExplorerFrame() {

        jbInit();
    }

    /**
     * Add a JPanel to the status bar. Will have the standard size and border.
     * 
     * @param newPanel
     */
    public void addStatusPanel(JPanel newPanel) {

        // The panel is sized from the screen resolution: up to 96 dpi it is 150 by 20, below 144
        // dpi 170 by 22, and otherwise 195 by 25. For example, at 120 dpi it gets 170 by 22 as
        // both its preferred and minimum size.
        newPanel.setBorder(statusBorder);

        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        int width;
        int height;

        if (dpi <= 96) {
            width = 150;
            height = 20;
        }
        else if (dpi > 96 && dpi < 144) {
            width = 170;
            height = 22;
        }
        else {
            // assumes dpi >= 144
            width = 195;
            height = 25;
        }

        newPanel.setPreferredSize(new Dimension(width, height));
        newPanel.setMinimumSize(new Dimension(width, height));

        // RELATIVE puts each new panel in the next column of row 0, after the text panel. The zero
        // horizontal weight keeps the panel at its set size while the text panel takes the spare
        // width.
        statusPanel.add(newPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 1.0,
                GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));
    }

    /**
     * Remove a status bar JPanel.
     * 
     * @param oldPanel
     */
    public void removeStatusPanel(JPanel oldPanel) {

        // A null panel is ignored.
        if (oldPanel != null) {
            statusPanel.remove(oldPanel);
        }
    }

    public void setConnection(ServerConnection con) {

        this.connection = con;
    }

    public ServerConnection getConnection() {

        return connection; // may be null.
    }

    public void setServerHelper(ServerHelper helper) {

        this.serverHelper = helper;
    }

    public ServerHelper getServerHelper() {

        return this.serverHelper;
    }

    public void setDataFilter(DataFilter df) {

        // The filter is kept on the table; ExplorerFrameDSP reads it back through getDataFilter
        // when it loads data set bottom nodes.
        table.setDataFilter(df);
    }

    public DataFilter getDataFilter() {

        if (table != null) {
            return table.getDataFilter();
        }

        return null;
    }

    public void setWatermarkImage(String imagePath) {

        // If the image is not found, the previous watermark is kept. The quick view is then
        // cleared so that the new watermark shows at once when quick views are enabled.
        ImageIcon watermarkIcon = ImageHandling.getIconFromClasspath(imagePath);

        if (watermarkIcon != null) {
            watermark = new JLabel(watermarkIcon);
        }

        clearQuickView();
    }

    protected ExplorerLoadList getLoadList() {

        return loadList;
    }

    public void setLoadList(ExplorerLoadList loadList) {

        this.loadList = loadList;
    }

    public void setQuickViewList(AbstractQuickViewList newList) {

        quickViews = newList;
    }

    public void setPopupList(AbstractPopupList newList) {

        // The table popup listeners call popupMenus without a null check, so this list must be set
        // before the table can receive popup clicks.
        popupMenus = newList;

        // Hook the status bar mouse listener into every popup menu.
        for (int i = 0; i < popupMenus.size(); i++) {
            JPopupMenu menu = popupMenus.getMenu(i);
            if (menu != null) {
                setMouseListenerOnContainer(menu);
            }
        }
    }

    public void setActionList(AbstractActionList newList) {

        // The list gets the shared listener built in setupListeners, which exists because the
        // constructor has already run. initialActionState then lets the subclass set the first
        // enabled states.
        actionList = newList;
        actionList.setupListener(actionListener);
        initialActionState();
    }

    public void setImageList(AbstractImageList imageList) {

        icons = imageList;
    }

    /**
     * Caches the bar for the settings code and gives every item of each top-level menu the status
     * bar hover listener, recursing into submenus.
     */
    public void setJMenuBar(JMenuBar menuBar) {

        this.explorerMenuBar = menuBar;

        super.setJMenuBar(menuBar);

        for (int i = 0; i < menuBar.getMenuCount(); i++) {

            setMouseListenerOnMenu(menuBar.getMenu(i));
        }
    }

    public void setExplorerToolBar(JToolBar toolbar) {

        this.toolbar = toolbar;
        // Adds the toolbar at index 0 in the NORTH region and hooks it up for hover descriptions.
        // For an ExplorerToolbar it also registers the toolbar's refresh button and sets the flag
        // that enables connection handling.
        this.getContentPane().add(toolbar, BorderLayout.NORTH, 0);
        setMouseListenerOnContainer(toolbar);

        usesExplorerToolbar = toolbar instanceof ExplorerToolbar;

        if (usesExplorerToolbar) {
            exToolbar = (ExplorerToolbar) this.toolbar;
            setRefreshButton(exToolbar.getRefreshButton());
        }
    }

    public void setClientServerInterface(AbstractClientServerInterface acsi) {

        this.clientServer = acsi;
    }

    public void setExplorerLoadList(ExplorerLoadList loadList) {

        this.loadList = loadList;
    }

    public void setTableModelList(ExplorerTableModelMap tmList) {

        this.tmList = tmList;
    }

    public void setGuiRelMod(String relmod) {

        this.relmod = relmod;
    }

    public String getGuiRelMod() {

        return this.relmod;
    }

    public boolean getUseSecure() {

        return useSecure;
    }

    public void setUseSecure(boolean useSecure) {

        this.useSecure = useSecure;
    }

    public void saveExplorerSettings(IApplicationConfigManager manager) {

        // A null manager is rejected before anything is written.
        ValidationHelper.checkForNull(rbh.getText("manager"), manager);

        WindowSizing.storeWindowSettings(manager, EXPLORER_KEY, this);

        // The selected system alias is trimmed and saved only when it is not blank, so a blank
        // selection leaves the previously saved system in place.
        if (usesExplorerToolbar) {
            ConnectionInfo currentSystem = exToolbar.getSelectedSystem();
            String alias = null;
            if (currentSystem != null) {
                alias = currentSystem.getSystemAlias();
            }

            if (alias != null) {
                alias = alias.trim();
            }

            if (alias != null && alias.length() > 0) {
                manager.setProperty("EXPLORER.CURRENTSYSTEM", alias);
            }
        }

        // Divider locations are stored as pixel strings, which loadExplorerSettings reads back
        // into the slider fields.
        String horiz = Integer.toString(horizontal.getDividerLocation());
        String vert = Integer.toString(vertical.getDividerLocation());

        manager.setProperty("EXPLORER.HORIZONTAL", horiz);
        manager.setProperty("EXPLORER.VERTICAL", vert);

        // View menu states and the theme are saved only for an ExplorerMenuBar. The theme is
        // stored as the current theme number in text form, which loadViewMenuSettings parses with
        // Integer.parseInt.
        if (explorerMenuBar instanceof ExplorerMenuBar) {
            ExplorerMenuBar exMenu = (ExplorerMenuBar) explorerMenuBar;

            boolean toolbarState = exMenu.getToolbar().getState();
            boolean statusbar = exMenu.getStatusbar().getState();
            boolean quickView = exMenu.getQuickView().getState();

            manager.setProperty("EXPLORER.VIEWTOOLBAR", Boolean.toString(toolbarState));
            manager.setProperty("EXPLORER.VIEWSTATUSBAR", Boolean.toString(statusbar));
            manager.setProperty("EXPLORER.VIEWQUICKVIEW", Boolean.toString(quickView));
            manager.setProperty("EXPLORER.THEME", LookAndFeelAdjustments.getCurrentTheme() + "");
        }

        // Saves the current GUI logging level under EXPLORER.LOGGING_LEVEL.
        String logLevel = GuiLogging.getLoggingLevel();
        manager.setProperty(EXPLORER_KEY + LOGGING_LEVEL, logLevel);
    }

    /**
     * Use this method to restore the QuickView, StatusBar, and ToolBar settings. Don't forget to call
     * restoreSavedProperties() in the overriding method.
     * 
     * @param manager
     */
    public void loadExplorerSettings(IApplicationConfigManager manager) {

        ValidationHelper.checkForNull(rbh.getText("manager"), manager);

        // Restores window size and position under the same EXPLORER key used when saving.
        WindowSizing.restoreWindowSettings(manager, EXPLORER_KEY, this);

        // The saved system is selected in a windowOpened listener, after the frame is shown. A
        // missing or empty alias does nothing, and the field is nulled after use so the selection
        // and connection update happen once.
        if (usesExplorerToolbar) {
            initialAlias = manager.getProperty("EXPLORER.CURRENTSYSTEM");

            addWindowListener(new WindowAdapter() {
                public void windowOpened(WindowEvent ev) {

                    if (initialAlias == null || initialAlias.length() == 0) {
                        return;
                    }

                    exToolbar.setSelectedSystem(initialAlias, true);
                    updateConnections();

                    initialAlias = null;
                }
            });
        }

        // Theme parsing inside this call may throw NumberFormatException, which is not caught
        // here, so the divider and logging settings below are then not read.
        loadViewMenuSettings(manager);

        // Integer.parseInt(null) throws NumberFormatException, a RuntimeException, so a missing
        // key is handled like a bad number. Both parses share one try block: if the horizontal
        // value fails neither field changes, and if only the vertical value fails the horizontal
        // value is already taken.
        try {
            horizontalSliderPostition = Integer.parseInt(manager.getProperty("EXPLORER.HORIZONTAL"));
            verticalSliderPostition = Integer.parseInt(manager.getProperty("EXPLORER.VERTICAL"));
        }
        catch (RuntimeException ex) {
            logger.debug("Unable to parse a number", ex);
        }

        // A level that GuiLogging rejects with IllegalArgumentException is ignored, and the
        // current level stays.
        String logLevel = manager.getProperty(EXPLORER_KEY + LOGGING_LEVEL);

        if (logLevel != null) {
            try {
                GuiLogging.setLoggingLevel(logLevel);
            }
            catch (IllegalArgumentException e1) {
                // Do nothing
            }
        }
    }

    /**
     * Only "false", in any case, yields false; anything else yields true. For example "FALSE"
     * gives false, "True" gives true, and "yes" or "0" give true, so an unreadable value defaults
     * to showing the bar.
     */
    private boolean getSavedBooleanValue(String value) {

        boolean isFalse = value.equalsIgnoreCase("false");
        boolean isTrue = value.equalsIgnoreCase("true");

        if (!isFalse && !isTrue) {
            // this is not really a boolean, so let's return true
            return true;
        }

        return Boolean.parseBoolean(value);
    }

    /**
     * @param manager
     * @throws NumberFormatException
     */
    private void loadViewMenuSettings(IApplicationConfigManager manager) throws NumberFormatException {

        // Runs only with an ExplorerMenuBar. Each of the three views defaults to visible when its
        // key is missing.
        if (explorerMenuBar instanceof ExplorerMenuBar) {
            boolean toolbarVisible = true;
            boolean statusbar = true;
            boolean quickView = true;

            ExplorerMenuBar exMenu = (ExplorerMenuBar) explorerMenuBar;

            String tempValue = manager.getProperty("EXPLORER.VIEWTOOLBAR");

            if (tempValue != null) {
                toolbarVisible = getSavedBooleanValue(tempValue);
            }

            exMenu.getToolbar().setState(toolbarVisible);

            tempValue = manager.getProperty("EXPLORER.VIEWSTATUSBAR");

            if (tempValue != null) {
                statusbar = getSavedBooleanValue(tempValue);
            }

            exMenu.getStatusbar().setState(statusbar);

            tempValue = manager.getProperty("EXPLORER.VIEWQUICKVIEW");

            if (tempValue != null) {
                quickView = getSavedBooleanValue(tempValue);
            }

            exMenu.getQuickView().setState(quickView);

            // Set this directly (so it is not done twice).
            quickViewsEnabled = quickView;
            configureQuickViewPanel(); // Handles configuring the Panel

            tempValue = manager.getProperty("EXPLORER.THEME");
            // Theme 0 is used when no theme is saved; a non-numeric saved value throws
            // NumberFormatException out of this method.
            int themeIndex = 0;

            if (tempValue != null) {
                themeIndex = Integer.parseInt(tempValue);
            }

            exMenu.getLookAndFeelMenu().setSelectedMenuItem(themeIndex);

            // Synthetic events whose source is each check item make the toggle handlers apply the
            // restored states, so the toolbar must already be set and the status panel built.
            // toggleQuickView runs configureQuickViewPanel a second time with the same state.
            toggleToolBar(new ActionEvent(exMenu.getToolbar(), ActionEvent.ACTION_PERFORMED, ""));
            toggleStatusBar(new ActionEvent(exMenu.getStatusbar(), ActionEvent.ACTION_PERFORMED, ""));
            toggleQuickView(new ActionEvent(exMenu.getQuickView(), ActionEvent.ACTION_PERFORMED, ""));
        }
    }

    /**
     * Set the focusable flag on both the tree and the table.
     */
    public void setTreeAndTableFocusable(boolean focusable) {

        // The tree and table both start unfocusable (see setupTree and setupTable), so a subclass
        // calls this to enable keyboard use.
        this.tree.setFocusable(focusable);
        this.table.setFocusable(focusable);
    }

    /**
     * Subclass hook. The javadoc of loadExplorerSettings asks overriding code to call it.
     */
    abstract public void restoreSavedProperties();

    /**
     * Default hook that ignores an interface version mismatch; subclasses may override it.
     */
    public void handleInterfaceVersionMismatch() {

        // Do nothing
    }

    // This method is needed for those times where we don't want to override
    // allActionsPerformed(ev).
    public boolean isItemBlocked(SecureableExplorerItem item, BasicIdentifier id, ExplorerNode exNode) {

        // The default allows every item. allActionsPerformed consults it for secured actions and
        // prepLoadData for secured nodes, each passing the routing ID found up the tree.
        return false;
    }

    /**
     * The event source must be an AbstractButton carrying an ExplorerAction; any other action
     * throws. One ActionParamObject is built for each selected node, and all of them go to the
     * action together, so if any one fails its checks the action does not run at all.
     */
    protected void allActionsPerformed(ActionEvent ev) {

        BasicIdentifier id;

        AbstractButton source = (AbstractButton) ev.getSource();
        Action action = source.getAction();
        ActionParamObject[] apoList = null;

        if (action instanceof ExplorerAction) {
            ExplorerAction exAction = (ExplorerAction) action;
            ExplorerNode[] exNodes = null;

            // If there is no data selected, we must have a top-level action.
            // So we use the explorer root node as the selection in this case
            // (since part of the APO creation method needs one).
            if (selectedExplorerNodes == null || selectedExplorerNodes.length == 0) {
                // With nothing selected, one parameter object is built around the explorer root
                // node. If there is no root node, the object has no location, proxy or routing ID.
                apoList = new ActionParamObject[1];

                exNodes = new ExplorerNode[1];

                if (explorerRootNode != null) {
                    exNodes[0] = getExplorerNode((DefaultMutableTreeNode) explorerRootNode);
                }
            }
            else if (selectedExplorerNodes != null && selectedExplorerNodes.length > 1) {
                // We have multiple line items to deal with..
                apoList = new ActionParamObject[selectedExplorerNodes.length];
                exNodes = selectedExplorerNodes;
            }
            else if (selectedExplorerNodes != null && selectedExplorerNodes.length == 1) {
                // We have a single line item to deal with..
                apoList = new ActionParamObject[1];
                exNodes = selectedExplorerNodes;
            }

            // Each object gets the action, this frame as its source, the node as its location, the
            // node's proxy and a routing ID. Actions that need a server connection are vetted by
            // preCheckAction, once per object.
            for (int i = 0; i < apoList.length; i++) {
                ActionParamObject apo = new ActionParamObject(this);

                apo.setAction(exAction);
                apo.setSourceFrame(this);

                if (exNodes[i] != null) {
                    apo.setLocationObject(exNodes[i]);
                    apo.setProxy(exNodes[i].getProxy());
                    selectBasicIDs(apo, exNodes[i], ev);
                }

                if (exAction.isServerConnectionRequired() && !preCheckAction(apo)) {
                    logger.trace("Action " + exAction.getName() + " blocked by preCheckAction.");
                    return;
                }

                // If we do need security, we can get that class from the APO.
                if (exAction.isSecured()) {

                    id = apo.getRoutingID(); // selectBasicIDs must be called
                                              // before this point.
                    if (id == null) {
                        // A secured action without a routing ID cannot be checked, so it fails
                        // with a runtime exception, which actionPerformedPrep reports in an error
                        // dialog.
                        String errMsg = "A routing ID was not available for the selected action.";
                        logger.debug(errMsg);
                        throw new RuntimeException(errMsg);
                    }

                    // One blocked node abandons the whole action, including the nodes already
                    // accepted.
                    if (isItemBlocked(exAction, id, exNodes[i])) {
                        logger.trace("Action " + exAction.getName() + " blocked.");
                        return;
                    }
                }

                apoList[i] = apo;
            }

            if (apoList.length < 1) {
                logger.debug(new StringBuilder().append("Unable to executing ExplorerAction: ")
                        .append(exAction.getActionCommand()).append(".  Nothing selected").toString());
                return;
            }

            logger.debug(new StringBuilder().append("Executing ExplorerAction: ").append(exAction.getActionCommand())
                    .toString());

            // The action receives all the parameter objects at once, in selection order.
            exAction.runAction(ev, apoList);
        }
        else {
            throw new RuntimeException(rbh.getText("must_override_method"));
        }
    }

    /**
     * The default accepts every action; a subclass can veto server actions here before the
     * security check runs.
     */
    protected boolean preCheckAction(ActionParamObject apo) {

        return true;
    }

    // Default behavior is that if the ID can be found AT ANY LEVEL, that means
    // the action was in the context of that ID at that
    // level or below.
    protected void selectBasicIDs(ActionParamObject apo, ExplorerNode exNode, ActionEvent ae) {

        // The routing ID is the nearest identifier found walking up from the node. If there is
        // none and the current connection is a direct connection, ProductIID.DIRECT_CONNECT is
        // used; otherwise the ID stays null.
        BasicIdentifier basicID = traverseTreeFindId(exNode);

        // It is possible to conclude that we are direct connected, so return
        // that routing info if we can't find anything else.
        if (basicID == null) {
            ServerConnection con = getConnection();
            if (con != null) {
                ConnectionInfo info = getConnection().getConnectionInfo();

                if (info != null && info.getConnectOption() == ConnectionInfo.DIRECT_CONNECT) {
                    basicID = ProductIID.DIRECT_CONNECT;
                }
            }
        }

        apo.setRoutingID(basicID);
    }

    /**
     * True only when ci equals the current connection's info and that connection reports itself
     * connected. A null ci, connection or connection info gives false.
     */
    public boolean isConnected(ConnectionInfo ci) {

        if (ci == null || connection == null || connection.getConnectionInfo() == null) {
            return false;
        }

        if (connection.getConnectionInfo().equals(ci)) {
            return connection.isConnected();
        }

        return false;
    }

    public boolean isConnected() {

        if (connection == null) {
            return false; // Assume the worst.
        }

        if (connection.getConnectionInfo() == null) {
            return false;
        }

        return isConnected(connection.getConnectionInfo());
    }

    abstract protected void closeFrame();

    /**
     * Overridable loader called from the prepLoadData worker. The default needs a load list and
     * builds the node's children from it.
     */
    protected ExplorerNodeHolder loadNodeChildren(DefaultMutableTreeNode node) {

        if (loadList == null) {
            throw new RuntimeException(rbh.getText("must_set_load_list"));
        }

        return loadList.buildNodeList(node);
    }

    abstract protected void initialActionState();

    abstract protected boolean postConnectSetup();

    abstract protected void setupHardCodedTreeNodes();

    /**
     * Any value other than the three ListSelectionModel modes is logged and replaced by single
     * selection.
     */
    protected void setExplorerTableMultipleSelectionMode(int mode) {

        if (mode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                || mode == ListSelectionModel.SINGLE_INTERVAL_SELECTION
                || mode == ListSelectionModel.SINGLE_SELECTION) {
            table.setSelectionMode(mode);
        }
        else {
            logger.error("Mode "
                    + mode
                    + " is NOT a supported mode.  You must use one of the ListSelectionModel modes.  Using single selection default.");
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }
    }

    /**
     * The node type follows the flags: a bottom node whose ExplorerNode says BOTTOM_DATA_SET
     * becomes a DataSetBottomTreeNode with a loader, any other bottom node a BottomTreeNode, and
     * the rest plain ExplorerTreeNodes. The child is marked loaded unless the holder reported an
     * empty list, so a child from an empty list loads again when it is expanded.
     */
    protected DefaultMutableTreeNode addExplorerNode(ExplorerNode exNode, DefaultMutableTreeNode parent,
            boolean bottomNode, boolean emptyList) {

        ExplorerTreeNode child = null;

        if (bottomNode && exNode.getBottomTreeNode() == ExplorerNode.BOTTOM_DATA_SET) {
            child = new DataSetBottomTreeNode(exNode);

            // The loader at the node's load index must be a ProxyNodeLoader, or the cast throws
            // ClassCastException.
            ProxyNodeLoader pnl = (ProxyNodeLoader) loadList.getLoader(exNode.getLoadIndex());
            ((DataSetBottomTreeNode) child).setNodeLoader(pnl);
        }
        else if (bottomNode) {
            child = new BottomTreeNode(exNode);
        }
        else {
            child = new ExplorerTreeNode(exNode);
        }

        parent.add(child);

        child.setLoaded(!emptyList);

        // Under a BottomTreeNode parent, the parent is marked loaded and no model event fires.
        // Other parents fire nodesWereInserted for the new last index; for example, with three
        // children after the add, the index is 2.
        if (parent instanceof BottomTreeNode) {
            ((BottomTreeNode) parent).setLoaded(true);
        }
        else {
            DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
            model.nodesWereInserted(parent, new int[] { parent.getChildCount() - 1 });
        }

        return child;
    }

    @Override
    public void cancelButtonAction() {
        // closeFrame runs on a worker thread started here, so the caller returns before closing
        // finishes.
        HSSwingWorker worker = new HSSwingWorker() {
            public Object construct() {

                closeFrame();
                return null;
            }
        };

        worker.start();
    }

    protected void clearNode(DefaultMutableTreeNode node) {

        // Children are removed one at a time through the model, so the tree gets an event for
        // each. The node is then marked unloaded and expandingPath is reset, so expanding the node
        // again reloads it instead of being dropped as a duplicate.
        DefaultTreeModel model = null;

        model = (DefaultTreeModel) tree.getModel();

        if (node != null) {
            while (node.getChildCount() != 0) {
                model.removeNodeFromParent((DefaultMutableTreeNode) node.getChildAt(0));
            }
        }

        if (node instanceof ExplorerTreeNode) {
            ((ExplorerTreeNode) node).setLoaded(false);
        }

        // Clear the expanding path so the next expansion of this path reloads its children.
        expandingPath = null;
    }

    protected void removeNode(DefaultMutableTreeNode node) {

        // A null node is ignored; otherwise the model removes the node and notifies the tree.
        DefaultTreeModel model = null;

        model = (DefaultTreeModel) tree.getModel();

        if (node != null) {
            model.removeNodeFromParent(node);
        }
    }

    protected void clearExplorer() {

        // Runs on the event thread: directly if already there, otherwise through invokeAndWait, so
        // callers return only after the clear. An exception from invokeAndWait is only logged.
        Runnable clearExplorer = new Runnable() {
            public void run() {

                DefaultTreeModel model = null;
                DefaultMutableTreeNode root = null;

                // The sort is saved into tmList under the current model index before that index is
                // reset to -1; doing these steps the other way round would store the sort under
                // -1.
                setCurrentSortField(table.getCurrentSort());

                table.setModel(defaultModel);
                table.getTableHeader().setBackground(table.getBackground());
                currentTableModel = -1;

                updateTable();

                clearQuickView();

                table.clearSelection();
                tree.clearSelection();

                model = (DefaultTreeModel) tree.getModel();
                root = (DefaultMutableTreeNode) model.getRoot();

                // The hidden root stays and only its children go. The explorer root reference is
                // dropped, so setExplorerRootNode must be called again.
                if (root != null) {
                    while (root.getChildCount() != 0) {
                        model.removeNodeFromParent((DefaultMutableTreeNode) root.getChildAt(0));
                    }
                }

                selectedExplorerNodes = new ExplorerNode[0];
                explorerRootNode = null;
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            clearExplorer.run();
        }
        else {
            try {
                SwingUtilities.invokeAndWait(clearExplorer);
            }
            catch (Exception ex) {
                logger.debug("Error occured during table refresh clear.", ex);
            }
        }
    }

    protected void expandTreeNode(DefaultMutableTreeNode node) {

        TreePath tp = null;
        DefaultTreeModel model = null;

        try {
            // programmaticExpand is set before expanding, so if the expansion starts a load, that
            // load's finished() restores the saved sort and reloads the table. The path is
            // selected and scrolled into view even when it was already expanded, and any failure
            // is logged and shown in an error dialog.
            model = (DefaultTreeModel) tree.getModel();

            if (model != null) {
                tp = new TreePath(model.getPathToRoot(node));

                if (!tree.isExpanded(tp)) {
                    programmaticExpand = true;
                    tree.expandPath(tp);
                }

                tree.setSelectionPath(tp);
                tree.scrollRowToVisible(tree.getRowForPath(tp));
            }
        }
        catch (Throwable th) {
            logger.debug("Caught Exception while attempting expandTreeNode '" + node.toString() + "'", th);
            ThrowableDialog.showThrowable(this, rbh.getText("Error"),
                    rbh.getMsg("Error1"), th);
        }
    }

    protected String getActionCommand(int index) {

        return actionList.getActionCommand(index);
    }

    protected HSAction getHSAction(String command) {

        // Linear search by action command; returns null when no action matches.
        for (int i = 0; i < actionList.size(); i++) {

            if (actionList.getActionCommand(i).equals(command)) {
                return actionList.getAction(i);
            }
        }

        return null;
    }

    public ExplorerNode getSelectedExplorerNode() {

        // With a multiple selection, the first node is returned.
        if (selectedExplorerNodes == null || selectedExplorerNodes.length < 1) {
            return null;
        }

        return selectedExplorerNodes[0];
    }

    protected DefaultMutableTreeNode setExplorerRootNode(ExplorerNode exNode) {

        DefaultTreeModel model = null;
        DefaultMutableTreeNode root = null;

        // The new node starts unloaded so that its first expansion loads its children. It goes in
        // at index 0 under the hidden root, which is where actionRefreshTree later expects it.
        this.explorerRootNode = new ExplorerTreeNode(exNode);
        explorerRootNode.setLoaded(false);

        model = (DefaultTreeModel) tree.getModel();
        root = (DefaultMutableTreeNode) model.getRoot();
        model.insertNodeInto(explorerRootNode, root, 0);

        return explorerRootNode;
    }

    // This will find the subtree and contents only.
    protected void refreshExplorerNode(ExplorerNode exNode) {

        // expandingPath is reset so the reload is not dropped as a duplicate. The refresh node is
        // the tree node recorded by addLoadedNodes; when the ExplorerNode has none, the whole tree
        // is refreshed instead.
        expandingPath = null;

        DefaultMutableTreeNode node = exNode.getRefreshNode();

        if (node == null) {
            actionRefreshTree(); // Fall back to refreshing the whole tree.
            return;
        }

        refreshTreeNode(node);
    }

    /**
     * Before touching the tree, this captures the table row and scroll (in
     * ReloadFinishedListener's constructor), the tree scroll, the selection, the sort and every
     * expanded path. A worker then empties and reloads the node, and expandAndSelect waits while
     * TreeReloadWorker re-expands the saved paths as their children load. The node must be an
     * ExplorerTreeNode, because it is cast in order to mark it unloaded.
     */
    protected void refreshTreeNode(DefaultMutableTreeNode node) {

        final DefaultMutableTreeNode root;
        ReloadFinishedListener tableListener = new ReloadFinishedListener();

        final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();

        clearQuickView(); // Prevent those empty selects/deselects while waiting
                            // on nodes to load.

        selectedExplorerNodes = new ExplorerNode[0];

        final int scrollValue = treeScroll.getVerticalScrollBar().getValue();

        root = (DefaultMutableTreeNode) model.getRoot();

        TreePath selected = tree.getSelectionPath();
        final SortField lastSort = table.getCurrentSort();

        // Expanded paths are recorded across the whole tree while the old nodes still exist; once
        // the node is emptied they can no longer be found.
        final ArrayList pathsToExpand = getExpandedPaths(root, model);

        SwingWorkerTarget action = new SwingWorkerTarget() {
            public void construct() {

                setForceFinishedCall(true);

                node.removeAllChildren();
                model.nodeChanged(node);

                // Marked programmatic before the reload, so any load the reload triggers restores
                // the saved sort when it finishes.
                programmaticExpand = true;

                model.reload(node);

                clearAllDataSetNodes(node);

                // Don't expand anything. Just leave the node unexpanded
                ((ExplorerTreeNode) node).setLoaded(false);

                clearQuickView();

                table.clearSelection();
                tree.clearSelection();
                // Puts back the sort taken before the clear, so the reloaded table keeps it.
                table.setCurrentSort(lastSort);

                updateTable();

                // Blocks this worker until the tree reload finishes or gives up.
                expandAndSelect(pathsToExpand, scrollValue, selected, tableListener);
            }

            public void finished() {

            }
        };

        suspendAndRun(action);
    }

    public void refreshWindow(Object refreshObject) {

        ActionParamObject apo = null;
        ExplorerNode exNode;

        // Only an ActionParamObject argument triggers a tree refresh. When refresh-children is
        // set, the tree node holding that exact ExplorerNode is refreshed; otherwise
        // refreshExplorerNode uses the node's recorded refresh node, or refreshes the whole tree
        // if it has none.
        if (refreshObject instanceof ActionParamObject) {
            apo = (ActionParamObject) refreshObject;

            if (apo.getRefreshChildren()) {
                exNode = (ExplorerNode) apo.getLocationObject();
                refreshTreeNode(getTreeNode(exNode));
            }
            else {
                exNode = (ExplorerNode) apo.getLocationObject();
                refreshExplorerNode(exNode);
            }
        }

        // Clear any text that was put on the status bar from the action.
        setStatusBarText("");

        // Update the quick view.
        fireQuickViewLoad();
    }

    private void expandAndSelect(ArrayList pathsToExpand, int scrollValue, TreePath selected,
            ReloadFinishedListener tableListener) {

        // Stored in reloader so that a delayed InterruptibleSwingWorker can reach it; its
        // constructor already runs a first path check.
        reloader = new TreeReloadWorker(pathsToExpand, scrollValue, selected, tableListener);

        reloader.waitForCompletion();
    }

    /**
     * Hook called at the end of TreeReloadWorker.allDone, after the selection and scroll have been
     * restored.
     */
    protected void postRefresh() {

        /*
         * empty method for any cleanup.
         */
    }

    /**
     * Fires nodeChanged so the tree redraws the root node's label and size.
     */
    public void refreshExplorerRootNode() {

        ((DefaultTreeModel) tree.getModel()).nodeChanged(this.explorerRootNode);
    }

    public void updateTreeNode(DefaultMutableTreeNode node) {

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        model.nodeChanged(node);
    }

    public void setStatusBarText(final Icon icon, final String message) {

        // Applied later on the event thread. The clear timer restarts when either the old or the
        // new text is non-empty, so a message disappears 60 seconds after the last change;
        // replacing an empty message with null stops the timer. A null message is stored as an
        // empty string.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                if (statusBarText.length() > 0) {
                    timer.restart();
                }
                else {
                    if (message != null) {
                        timer.restart();
                    }
                    else {
                        timer.stop();
                    }
                }

                statusBarIcon = icon;
                statusBarText = (message != null) ? message : "";

                statusBarLabel.setIcon(statusBarIcon);
                statusBarLabel.setText(statusBarText);

            }
        });

    }

    public void setStatusBarText(final String message) {

        // The message must not be null, because it is trimmed. Unlike the variant that takes an
        // icon, this one always clears the icon.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                if (statusBarText.length() > 0) {
                    timer.restart();
                }
                else {
                    if (message.trim().length() > 0) {
                        timer.restart();
                    }
                    else {
                        timer.stop();
                    }
                }

                statusBarIcon = null;
                // A character followed by a line break becomes ". ", so "Done.\nNext" shows as
                // "Done. Next" on the single-line label.
                statusBarText = message.replaceAll(".\n", ". ");

                statusBarLabel.setIcon(null);
                statusBarLabel.setText(statusBarText);
            }
        });

    }

    /**
     * Sets the initial message text only (i.e., won't change when the status bar mouse listeners fire).
     * 
     * @param message
     */
    public void setStatusBarTextOnce(String message) {

        // Sets only the label, not statusBarText, so a menu hover exit restores the stored message
        // instead of this one.
        statusBarLabel.setIcon(null);
        statusBarLabel.setText(message);
    }

    /**
     * This will set the focus to the table if the focus is currently in the table or if the giveFocusToTable flag is
     * set. This would be used in case a worker thread had taken the focus away and we need to re-set it to the table
     * after it is finished.
     */
    private void checkTableFocus() {

        // Focus goes back to the table if the table still holds it or a navigation asked for it;
        // the request flag is cleared after use.
        if (giveFocusToTable || table == getFocusOwner()) {
            table.requestFocusInWindow();
            giveFocusToTable = false;
        }
    }

    /**
     * Override this to supply additional functionality whenever a Tree Node is about to expand.
     * 
     * @param path
     * @param waitCursor
     */
    protected void nodeExpanding(TreePath path, boolean waitCursor, boolean expandPath) {

        // The default loads the children directly. waitCursor chooses suspendAndRun over starting
        // the worker plainly, and expandPath says whether to expand the path once loading is done.
        prepLoadData(path, waitCursor, expandPath);
    }

    private void setQVCursorWaiting() {

        qvScroll.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    private void setQVCursorNormal() {

        qvScroll.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void toggleToolBar(ActionEvent ev) {

        // The event source must be the check box menu item, whose state sets the visibility; the
        // toolbar must already be set.
        JCheckBoxMenuItem item = (JCheckBoxMenuItem) ev.getSource();
        toolbar.setVisible(item.getState());
    }

    public void toggleStatusBar(ActionEvent ev) {

        JCheckBoxMenuItem item = (JCheckBoxMenuItem) ev.getSource();
        statusPanel.setVisible(item.getState());
    }

    public void toggleQuickView(ActionEvent ev) {

        JCheckBoxMenuItem item = (JCheckBoxMenuItem) ev.getSource();
        quickViewsEnabled = item.getState();

        configureQuickViewPanel();
    }

    public void setTableToolTipTextRenderer(ToolTipTextRenderer renderer) {

        this.table.setToolTipTextRenderer(renderer);
    }

    private void configureQuickViewPanel() {

        // When enabled, the divider takes the horizontal split's divider size and sits in the
        // middle, sharing extra height equally. When disabled, a zero-size divider at 1.0 with
        // full resize weight gives the table the whole height.
        if (quickViewsEnabled) {
            // Give the quick view its space.
            vertical.setDividerSize(horizontal.getDividerSize());
            vertical.setDividerLocation(0.5);
            vertical.setResizeWeight(0.5);
        }
        else {
            // Take away the space.
            vertical.setDividerSize(0);
            vertical.setDividerLocation(1.0);
            vertical.setResizeWeight(1.0);
        }

        if (qvScroll != null) {
            qvScroll.setEnabled(quickViewsEnabled);
            qvScroll.setVisible(quickViewsEnabled);
        }

        vertical.setEnabled(quickViewsEnabled);

        // Clearing afterwards puts the watermark in and reschedules a quick view for any selected
        // row.
        clearQuickView();
    }

    // Called by children to traverse the Explorer searching for the last
    // reference.
    public BasicIdentifier traverseTreeFindId(ExplorerNode exNode) {

        // The node is found in the tree by identity, falling back to its recorded refresh node.
        // The loop tests the node's own identifier first, then climbs one parent per step until an
        // identifier appears, and returns null once it passes the top. For example, a row with no
        // ID under a system node with ID S yields S.
        DefaultMutableTreeNode loopNode = getTreeNode(exNode);
        if (loopNode == null) {
            loopNode = exNode.getRefreshNode();
        }
        ExplorerNode localExNode = getExplorerNode(loopNode);

        BasicIdentifier id;
        for (id = exNode.getIdentifier(); id == null; id = localExNode.getIdentifier()) {
            loopNode = (DefaultMutableTreeNode) loopNode.getParent();

            if (loopNode == null) {
                return null;
            }

            localExNode = getExplorerNode(loopNode);
        }

        return id;
    }

    // Find the nearest load key of the given class, searching up the tree.
    protected Object traverseTreeFindLoadKey(Class searchClass, ExplorerNode exNode) {

        ValidationHelper.checkForNull(rbh.getText("explorer_node"), exNode);
        ValidationHelper.checkForNull(rbh.getText("search_class"), searchClass);

        // Climbs from the node until it finds a load key whose class is exactly searchClass;
        // subclasses do not match, because getClass().equals is used. Null keys are skipped, and
        // passing the top returns null.
        DefaultMutableTreeNode loopNode = getTreeNode(exNode);
        if (loopNode == null) {
            loopNode = exNode.getRefreshNode();
        }
        ExplorerNode localExNode = getExplorerNode(loopNode);

        Object o;
        for (o = localExNode.getLoadKey(); o == null || !o.getClass().equals(searchClass); o = localExNode
                .getLoadKey()) {
            loopNode = (DefaultMutableTreeNode) loopNode.getParent();

            if (loopNode == null) {
                return null;
            }

            localExNode = getExplorerNode(loopNode);
        }

        return o;
    }

    protected void updateTable() {

        // The table reloads with its current sort only when a tree node is selected;
        // ExplorerFrameDSP then supplies the rows.
        TreePath path = getCurrentTreePath();

        if (path != null) {
            table.reload(table.getCurrentSort());
        }
    }

    private void jbInit() {

        // Order matters: the content pane must exist before components are added to it, and
        // setupListeners creates the action and hover listeners that later setters hand out.
        this.setupContentPane();
        this.setupGlassPane();

        this.setupSplittersAndScrollers();
        this.setupTree();
        this.setupTable();
        this.setupListeners();
        this.setupStatusBar();
    }

    private void setupContentPane() {

        // This will ensure that a layout change happens the next time through
        // the queue.
        JPanel contentPane = new JPanel() {
            // On a look and feel change, the panel's updateUI schedules the frame's updateUI for a
            // later pass of the event queue, after the rest of the component tree has its new UI.
            public void updateUI() {
                // Super is VITAL to make sure the un/installUI happens for the
                // panel.
                super.updateUI();

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        if (AbstractExplorerFrame.this == null) {
                            return;
                        }

                        AbstractExplorerFrame.this.updateUI();
                    }
                });
            }
        };
        contentPane.setName(this.getName() + ".contentPane");
        contentPane.setLayout(new BorderLayout());

        this.setContentPane(contentPane);
    }

    /**
     * Besides repainting, this reloads the quick view when quick views are enabled, which restarts
     * the quick view timer if table rows are selected. The null checks cover calls made before
     * jbInit has built the components.
     */
    public void repaint() {

        if (tabScroll != null) {
            tabScroll.repaint();
        }

        if (treeRenderer != null) {
            treeRenderer.repaint();
        }

        if (quickViewsEnabled && qvScroll != null) {
            reloadQuickView(true);
        }

        super.repaint();
    }

    public void updateUI() {

        // The table header is tinted like the table while the empty model is shown, and uses the
        // header colour otherwise.
        if (tabScroll != null) {
            tabScroll.getViewport().setBackground(UIManager.getColor("Table.background"));

            if (table.getRealModel() == defaultModel) {
                table.getTableHeader().setBackground(UIManager.getColor("Table.background"));
            }
            else {
                table.getTableHeader().setBackground(UIManager.getColor("Tableheader.background"));
            }
        }

        // Once setupTree has made the first renderer, a fresh one replaces it here so it picks up
        // the new look and feel.
        if (treeRenderer != null) {
            treeRenderer = new ExplorerTreeCellRenderer();
            tree.setCellRenderer(treeRenderer);
        }

        // The hidden quick view split is configured again so that the zero-size divider is
        // reapplied.
        if (!quickViewsEnabled) {
            configureQuickViewPanel();
        }
    }

    private void setupGlassPane() {

        // Adding a mouse listener, even an empty one, makes the glass pane receive mouse events,
        // so while it is visible clicks do not reach the components underneath; focus traversal
        // keys are turned off on it as well.
        JPanel glassPane = (JPanel) this.getRootPane().getGlassPane();

        glassPane.setFocusTraversalKeysEnabled(false); // Turn ALL focus
                                                        // traversal OFF
        glassPane.addMouseListener(new MouseAdapter() {
        });
    }

    private void setupSplittersAndScrollers() {

        treeScroll = new JScrollPane(tree);
        treeScroll.setMinimumSize(new Dimension(100, 100));
        treeScroll.setPreferredSize(new Dimension(200, 300));
        // We don't want the scrollbars to take focus.
        treeScroll.getHorizontalScrollBar().setFocusable(false);
        treeScroll.getVerticalScrollBar().setFocusable(false);

        tabScroll = new JScrollPane(table);
        tabScroll.setMinimumSize(new Dimension(100, 50));
        tabScroll.setPreferredSize(new Dimension(300, 150));
        tabScroll.getViewport().setBackground(UIManager.getColor("Table.background"));
        // We don't want the scrollbars to take focus.
        tabScroll.getHorizontalScrollBar().setFocusable(false);
        tabScroll.getVerticalScrollBar().setFocusable(false);

        // Handles popups on empty tables.
        tabScroll.getViewport().addMouseListener(new ExplorerTableScrollPanePopupListener());

        // Starts with no view; the watermark or a quick view component is set into it later.
        qvScroll = new JScrollPane(null);
        // We don't want the scrollbars to take focus.
        qvScroll.getVerticalScrollBar().setFocusable(false);
        qvScroll.setMinimumSize(new Dimension(100, 75));
        qvScroll.getHorizontalScrollBar().setFocusable(false);
        qvScroll.getVerticalScrollBar().setFocusable(false);

        vertical.setOrientation(JSplitPane.VERTICAL_SPLIT);
        vertical.add(tabScroll, JSplitPane.TOP);
        vertical.add(qvScroll, JSplitPane.BOTTOM);
        // Resize weights share out extra space: 0.5 splits extra height equally between table and
        // quick view, and 0.25 gives the tree a quarter of any extra width.
        vertical.setResizeWeight(0.5);

        horizontal.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        horizontal.add(vertical, JSplitPane.RIGHT);
        horizontal.add(treeScroll, JSplitPane.LEFT);
        horizontal.setResizeWeight(0.25);

        this.getContentPane().add(horizontal, BorderLayout.CENTER);
    }

    private void setupStatusBar() {

        statusPanel = new JPanel();
        statusPanel.setLayout(new GridBagLayout());

        JPanel textPanel = new JPanel();
        // A preferred width of zero with weight 1.0 lets the text panel take whatever width the
        // fixed-size panels leave, at the height of a text field.
        textPanel.setPreferredSize(new Dimension(0, (int) new HSJTextField().getPreferredSize().getHeight()));
        textPanel.setLayout(new GridBagLayout());
        textPanel.setBorder(statusBorder);

        textPanel.add(statusBarLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        statusPanel.add(textPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(1, 0, 2, 0), 0, 0));

        this.getContentPane().add(statusPanel, BorderLayout.SOUTH);

        // The clear timer fires once per restart, and coalescing merges timer events that queue
        // up.
        timer.setRepeats(false);
        timer.setCoalesce(true);
    }

    protected void setStatusBarButton(final JButton button) {

        // Runs on the event thread. The button shares grid cell 0,0 with the label, anchored east
        // while the label is anchored west. Any previous button is removed first, a null button
        // just removes it, and nothing happens if the label has no parent yet.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {

                Container c = statusBarLabel.getParent();

                if (c == null) {
                    return;
                }

                if (statusBarButton != null) {
                    c.remove(statusBarButton);
                }

                statusBarButton = button;

                if (button != null) {
                    c.add(statusBarButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                }

                c.invalidate();
                c.doLayout();
            }
        });
    }

    private void setupTree() {

        // The hidden root holds a placeholder ExplorerNode with index -1; setExplorerRootNode adds
        // the visible top node under it.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ExplorerNode("root", "root", -1));
        DefaultTreeModel model = new DefaultTreeModel(node);

        tree.setModel(model);
        tree.setRootVisible(false);
        // The tree stays unfocusable until setTreeAndTableFocusable enables it.
        tree.setFocusable(false);

        // Single selection keeps one current node, which decides the table model and the table's
        // contents.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(new ExplorerTreeSelectionListener());
        tree.addTreeWillExpandListener(new ExplorerTreeWillExpandListener());
        tree.addMouseListener(new ExplorerTreePopupListener());
        tree.addKeyListener(new ExplorerTreeKeyListener());

        treeRenderer = new ExplorerTreeCellRenderer();

        tree.setCellRenderer(treeRenderer);
    }

    private void setupTable() {

        table.setFocusable(false);
        table.setDisplayRefresh(false);
        table.setChangeCursor(false);

        // Column auto-creation is turned off just below, so swapping models does not rebuild the
        // columns from the model.
        table.setModel(defaultModel); // Use the empty model rather than null.

        // Getting the header into a default state (i.e., set it to the grey
        // tint).
        table.getTableHeader().setBackground(table.getBackground());

        table.setAutoCreateColumnsFromModel(false);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setRowSelectionAllowed(true);
        table.setShowGrid(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JTableHeader header = table.getTableHeader();
        header.setReorderingAllowed(false);
        header.setPreferredSize(new Dimension(150, table.getRowHeight()));
        header.setResizingAllowed(true);

        ExplorerTableSelectionListener selListener = new ExplorerTableSelectionListener();

        table.getSelectionModel().addListSelectionListener(selListener);
        table.addMouseListener(new ExplorerTablePopupListener());
        table.addKeyListener(new ExplorerTableKeyListener());

        // Each table reload asks ExplorerFrameDSP for rows based on the selected tree node.
        table.setProducer(new ExplorerFrameDSP());
        table.setSuspendOnReload(true, this);

        // Schedules a first quick view check 300 ms after construction.
        fireQuickViewLoad();
    }

    private void fireQuickViewLoad() {

        // Each call builds a new one-shot timer and stores it in qvTimer; when it fires, it shows
        // the quick view for the current selection.
        qvTimer = new javax.swing.Timer(300, new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                displayExplorerNodeQuickView();
                qvTimer.stop();
            }
        });

        qvTimer.setRepeats(false);
        qvTimer.start();
    }

    private void setupListeners() {

        // Actions from the action list arrive here and run through actionPerformedPrep.
        this.actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {

                actionPerformedPrep(ev);
            }
        };

        // On hover, the label shows the action's long description without touching the stored
        // message; release or exit puts the stored message back. Release is used rather than
        // click.
        this.menuMouseListener = new MouseAdapter() {
            public void mouseEntered(MouseEvent ev) {

                AbstractButton item = (AbstractButton) ev.getSource();

                if (item.getAction() != null) {
                    statusBarLabel.setIcon(null);
                    statusBarLabel.setText((String) item.getAction().getValue("LongDescription"));
                }
            }

            // Use these methods instead of mouseClicked.
            public void mouseReleased(MouseEvent ev) {

                statusBarLabel.setIcon(statusBarIcon);
                statusBarLabel.setText(statusBarText);
            }

            public void mouseExited(MouseEvent ev) {

                statusBarLabel.setIcon(statusBarIcon);
                statusBarLabel.setText(statusBarText);
            }
        };

        // Divider positions are applied when the window opens, once the split panes have their
        // real sizes.
        this.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent ev) {

                vertical.setDividerLocation(verticalSliderPostition);
                horizontal.setDividerLocation(horizontalSliderPostition);
            }
        });
    }

    private void actionPerformedPrep(ActionEvent ev) {

        String command = ev.getActionCommand();
        // The action is looked up by command and must exist in the action list. The label is
        // cleared at once on the event thread, and the work runs in a worker.
        final HSAction action = getHSAction(command);
        this.statusBarLabel.setIcon(null);
        this.statusBarLabel.setText("");
        SwingWorkerTarget worker = new SwingWorkerTarget() {
            public void construct() {

                setForceFinishedCall(true); // Ensures finished() is always
                                             // called, even after a return.
                if (action.isServerConnectionRequired() && !connectAndLogIn()) {
                    return; // Actions needing a connection stop here if we
                            // could not connect.
                }

                // Errors thrown by the action are caught below and reported, so they do not escape
                // the worker.
                try {
                    setStatusBarText("");

                    allActionsPerformed(ev);
                }
                catch (Throwable th) {
                    // A user cancellation is not treated as an error: its message goes to the
                    // status bar and no dialog is shown.
                    if (th instanceof UserCancelledActionException) {
                        setStatusBarText(th.getLocalizedMessage());
                        return;
                    }

                    String thMessage = "";
                    Throwable original = th.getCause();
                    String originalMessage = "";

                    logger.debug(new StringBuilder().append("Caught Exception while attempting Action '")
                            .append(action.getName()).append("'").toString(), th);
                    // The dialog shows the action name, the error text and the cause's text. A
                    // NullPointerException is reported by name, and a null message falls back to
                    // the class name; for example, an IllegalStateException without a message
                    // shows as java.lang.IllegalStateException.
                    if (th instanceof NullPointerException) {
                        thMessage = "NullPointerException";
                    }
                    else {
                        thMessage = th.getMessage();
                    }

                    if (thMessage == null) {
                        thMessage = th.getClass().getName();
                    }

                    if (original != null) {
                        if (original instanceof NullPointerException) {
                            originalMessage = "NullPointerException";
                        }
                        else {
                            originalMessage = original.getMessage();
                        }
                    }

                    if (originalMessage == null) {
                        originalMessage = original.getClass().getName();
                    }

                    ThrowableDialog.showThrowable(AbstractExplorerFrame.this, AbstractExplorerFrame.rbh.getText("Error"),
                            AbstractExplorerFrame.rbh.getMsg("Error1", action.getName(), thMessage, originalMessage), th);
                    AbstractExplorerFrame.this.setStatusBarText("");
                }
            }

            public void finished() {

                // finished() is forced to run even after an early return, so table focus is
                // restored in every case.
                checkTableFocus();
            }
        };

        suspendAndRun(worker);
    }

    protected boolean connectAndLogIn() {

        // Uses the system selected in the toolbar, so it needs an ExplorerToolbar. With no system
        // selected, it returns false without trying to connect.
        ConnectionInfo ci = this.exToolbar.getSelectedSystem();
        if (ci == null) {
            return false;
        }

        return connectAndLogIn(ci);
    }

    public boolean connectAndLogIn(ConnectionInfo connectTo) {

        String alias;
        String systemName;
        String errorText;
        boolean ok = false;

        // Needs an ExplorerToolbar and a connection object. A connection that already reports
        // itself connected is reused and counted as success.
        if (!this.usesExplorerToolbar) {
            throw new RuntimeException(rbh.getText("must_use_explorertoolbar"));
        }

        if (this.connection.isConnected()) {
            return true; // Already connected.
        }

        alias = connectTo.getSystemAlias();

        // Don't select the ComboBox if we are not showing. Defer that command
        // until the
        // window open is done.
        if (isShowing()) {
            // While the frame is showing, the toolbar selection follows the target system; before
            // that, the alias is kept for the windowOpened listener to apply.
            this.exToolbar.setSelectedSystem(alias, false);
        }
        else {
            initialAlias = alias;
        }

        systemName = "";

        try {
            systemName = connectTo.getSystemName();
            setStatusBarText(rbh.getMsg("connecting", systemName));
            // A failed connect either throws or returns false, and in both cases ok is false. The
            // secure flag is reset to false only when the connect throws.
            ok = ((connection.connectAndLogIn(this, connectTo)));
            useSecure = connection.getUseSecure();
        }
        catch (Exception ex) {
            errorText = rbh.getMsg("error_connecting",
                    systemName);
            logger.debug(new StringBuilder().append("Error connecting to ").append(systemName).toString(), ex);
            ok = false;
            // reset the secure flag
            useSecure = false;
            ThrowableDialog.showThrowable(this, errorText, ex);
        }

        // On success, the interface levels are checked (a mismatch disconnects), then the counter
        // may skip postConnectSetup once; otherwise postConnectSetup decides the final result. On
        // failure, any half-open connection is closed and the failure is shown on the status bar.
        if (ok) // If all is good thus far
        {

            if (!checkClientServerLevels()) {
                return false;
            }

            // A positive counter skips the post-connect setup and resets the counter.
            if (getLoginAndConnectCounter() > 0) {
                setLoginAndConnectCounter(0);
                return true;
            }

            // Proceed with the phase 2 connection logic.
            return (postConnectSetup()); // can return FALSE, but may have other logic.
        }
        else {
            // The connection failed; clean up.
            try {
                if (connection.isConnected()) {
                    connection.disconnect();
                }
            }
            catch (Exception ex) {
                logger.debug("Error trying to disconnect", ex);
            }

            setStatusBarText(rbh.getMsg("Connect_Failed"));
            return false;
        }
    }

    protected boolean checkClientServerLevels() {

        logger.trace("Validating Client/Server interface.");

        // Without a client/server interface the check passes. An incompatible pair shows both
        // interface levels, disconnects and returns false. An exception while checking shows its
        // message and its cause's message, disconnects and returns false.
        if (clientServer != null) {
            try {
                if (!clientServer.areClientAndServerCompatible()) {
                    JOptionPane.showMessageDialog(this, rbh.getMsg("IncompatError",
                            clientServer.getClientInterfaceLevel(), clientServer.getServerInterfaceLevel()), rbh
                            .getText("Error"), JOptionPane.ERROR_MESSAGE);
                    setStatusBarText(rbh.getMsg("Connect_Failed"));
                    connection.disconnect();
                    return false;
                }
            }
            catch (Exception ae) {
                String originalMessage = "";
                Throwable original = ae.getCause();
                if (original != null) {
                    originalMessage = original.getMessage();
                }

                ThrowableDialog.showThrowable(this, rbh.getText("Error"), rbh.getMsg(
                        "Connect_Failed_With_Messages", ae.getMessage(), originalMessage), ae);
                setStatusBarText(rbh.getMsg("Connect_Failed"));
                logger.debug("Client/Server validation error.", ae);
                connection.disconnect();
                return false;
            }

            logger.debug("Client/Server interface level: " + clientServer.getClientInterfaceLevel());
        }

        return true;
    }

    public void actionRefreshTree(ActionEvent ignored) {
        // Variant that takes an ActionEvent so it can be bound as a button or menu handler; the
        // event is not used.
        this.actionRefreshTree();
    }

    /**
     * Refreshes the whole tree below the explorer root node. The worker records the tree scroll,
     * the selection and the expanded paths, empties the tree on the event thread through
     * invokeAndWait, then waits while TreeReloadWorker re-expands the saved paths and restores the
     * selection.
     */
    public void actionRefreshTree() {

        final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        final DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        SwingWorkerTarget refreshWorker = new SwingWorkerTarget() {
            public void construct() {

                setForceFinishedCall(true);

                ReloadFinishedListener tableListener = new ReloadFinishedListener();

                final int scrollValue = treeScroll.getVerticalScrollBar().getValue();

                TreePath selected = tree.getSelectionPath();
                ArrayList pathsToExpand = getExpandedPaths(root, model);

                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {

                            // The current sort is saved for the current model before the empty
                            // model goes in, so the next selection of that model reuses it.
                            setCurrentSortField(table.getCurrentSort());

                            clearQuickView();

                            table.clearSelection();
                            table.setModel(defaultModel);
                            table.getTableHeader().setBackground(table.getBackground());
                            tree.clearSelection();
                            updateTable();

                            // Only traverse and remove all if we already have
                            // stuff in the tree.
                            if (null != root) {
                                clearAllDataSetNodes(root);

                                // The root's first child is taken to be the explorer root node; it
                                // is emptied and marked unloaded but kept in the tree.
                                DefaultMutableTreeNode child = (DefaultMutableTreeNode) root.getChildAt(0);

                                while (child.getChildCount() != 0) {
                                    model.removeNodeFromParent((DefaultMutableTreeNode) child.getChildAt(0));
                                }

                                ((ExplorerTreeNode) child).setLoaded(false);
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    logger.debug("Error occured during table refresh clear.", ex);
                }

                expandAndSelect(pathsToExpand, scrollValue, selected, tableListener);
            }

            public void finished() {

            }
        };

        suspendAndRun(refreshWorker);
    }

    private ArrayList getExpandedPaths(DefaultMutableTreeNode root, DefaultTreeModel model) {

        // Collects the paths of every expanded node below the root in preorder, so parents come
        // before their children. Every node other than the root must be an ExplorerTreeNode, since
        // each one is cast.
        ArrayList<TreePath> paths = new ArrayList<TreePath>();

        Enumeration enumer = root.preorderEnumeration();
        enumer.nextElement(); // skip the root.

        while (enumer.hasMoreElements()) {
            ExplorerTreeNode node = (ExplorerTreeNode) enumer.nextElement();
            TreePath tp = new TreePath(model.getPathToRoot(node));
            if (tree.isExpanded(tp)) {
                paths.add(tp);
            }
        }

        return paths;
    }

    private static TreePath getNewPath(DefaultTreeModel model, DefaultMutableTreeNode root, TreePath oldPath) {

        // Finds the node in the current tree whose ExplorerNode equals the old path's last
        // ExplorerNode and whose parent path prints the same. Parent paths are compared as
        // strings, built from each node's user object text, because after a reload the old path
        // holds node objects that are no longer in the tree. Returns null, with a debug log, when
        // nothing matches.
        synchronized (root) {
            Enumeration enumer = root.preorderEnumeration();

            // Declared these out here so we don't do it inside the loop
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) oldPath.getLastPathComponent();
            ExplorerNode exNode = getExplorerNode(node);

            while (enumer.hasMoreElements()) {
                DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) enumer.nextElement();
                ExplorerNode newExNode = getExplorerNode(newNode);

                if (exNode.equals(newExNode)) {
                    TreePath newPath = new TreePath(model.getPathToRoot(newNode));

                    // For example, an old path [X, Y, Z] matches a new node Z only when the new
                    // node's parent path also prints as [X, Y].
                    if (oldPath.getParentPath().toString().equals(newPath.getParentPath().toString())) {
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
     * Drops the children of every DataSetBottomTreeNode in the subtree without firing model
     * events, so callers reload or clear the tree afterwards.
     */
    private static void clearAllDataSetNodes(DefaultMutableTreeNode root) {

        Enumeration enumer = root.preorderEnumeration();

        while (enumer.hasMoreElements()) {
            DefaultMutableTreeNode newNode = (DefaultMutableTreeNode) enumer.nextElement();
            if (newNode instanceof DataSetBottomTreeNode) {
                newNode.removeAllChildren();
            }
        }
    }

    public static ExplorerNode getExplorerNode(DefaultMutableTreeNode treeNode) {

        // Every tree node's user object is taken to be an ExplorerNode; any other object throws
        // ClassCastException.
        return (ExplorerNode) treeNode.getUserObject();
    }

    private TableModel getTableModel(ExplorerNode node) {

        // The model comes from tmList by the node's table model index, so nodes with the same
        // index share one model.
        return (tmList.getTableModel(node.getTableModelIndex()));
    }

    private void clearQuickView() {

        clearQuickView(true);
    }

    /**
     * The watermark replaces the quick view only when quick views are enabled. With
     * reloadQuickView true, a table row that is still selected restarts the quick view timer, so
     * the view comes back 300 ms later for that row.
     */
    private void clearQuickView(boolean reloadQuickView) {

        if (quickViewsEnabled) {
            qvScroll.setViewportView(watermark);
            reloadQuickView(reloadQuickView);
        }
    }

    private void reloadQuickView(boolean reloadQuickView) {

        table.getSelectionModel().getMinSelectionIndex();
        int[] rows = table.getSelectedRows();

        // selectedExplorerNodes is refreshed from the table only when rows are selected; with no
        // rows selected it keeps its value.
        if (rows.length > 0) {
            selectedExplorerNodes = getExplorerNodesForTableRow(rows);

            if (reloadQuickView) {
                qvTimer.restart();
            }
        }
    }

    TreePath getCurrentTreePath() {

        return tree.getSelectionPath();
    }

    ExplorerNode getExplorerNodeFromTree(int row) {

        // row is a child index of the selected tree node, not a row of the tree. A negative row,
        // or no tree selection, gives null.
        if (row < 0) {
            return null;
        }

        TreePath path = tree.getSelectionPath();

        if (path == null) {
            return null;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        node = (DefaultMutableTreeNode) node.getChildAt(row);
        return (getExplorerNode(node));
    }

    protected DefaultMutableTreeNode getExplorerNodeForLoadKey(Object loadKey) {

        // The first node in preorder below the hidden root whose load key equals loadKey wins;
        // null comes back when none does. A null key is rejected.
        ValidationHelper.checkForNull(rbh.getText("load_key"), loadKey);

        ExplorerNode exNode = null;

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) model.getRoot();

        Enumeration enumer = root.preorderEnumeration();

        enumer.nextElement(); // skip the root.

        while (enumer.hasMoreElements()) {
            DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) enumer.nextElement();
            exNode = getExplorerNode(dmtn);

            if (loadKey.equals(exNode.getLoadKey())) {
                return dmtn;
            }
        }

        return null;
    }

    ExplorerNode[] getExplorerNodesForTableRow(int[] rows) {

        // Null or empty input yields an empty array. The table's real model must be a
        // DataSetTableModel, and each row is read as an ExplorerNode through getSafely.
        if (rows == null || rows.length < 1) {
            return new ExplorerNode[0]; // Prevent errors.
        }

        ExplorerNode retval[] = new ExplorerNode[rows.length];

        DataSetTableModel dstm = (DataSetTableModel) table.getRealModel();

        for (int i = 0; i < rows.length; i++) {
            retval[i] = ((ExplorerNode) (dstm.getSafely(rows[i], ExplorerNode.class)));
        }

        return retval;
    }

    ExplorerNode getExplorerNodeForTableRow(int row) {

        // A negative row, such as getMinSelectionIndex returns when nothing is selected, gives
        // null.
        if (row < 0) {
            return null;
        }

        DataSetTableModel dstm = (DataSetTableModel) table.getRealModel();
        ExplorerNode retval = (ExplorerNode) (dstm.getSafely(row, ExplorerNode.class));

        return retval;
    }

    protected static ExplorerNode getExplorerNodeForTreePath(TreePath path) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        return getExplorerNode(node);
    }

    private static boolean isPathEmpty(TreePath path) {

        // True only for an ExplorerTreeNode that allows children and is not yet loaded. A null
        // path, a node that allows no children, or any other node type gives false. Expansion and
        // selection use this test to decide whether to load.
        boolean retval = false;

        if (path == null) {
            return false;
        }

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();

        if (!node.getAllowsChildren()) {
            return false;
        }

        if (node instanceof ExplorerTreeNode) {
            return (!((ExplorerTreeNode) node).isLoaded());
        }

        return retval;
    }

    /**
     * Loads a node's children in a worker: construct runs the checks and the loader, and finished
     * adds the nodes to the tree and then updates expansion, selection, sort and table. A request
     * for a path equal to the one already loading is dropped.
     */
    private void prepLoadData(final TreePath path, boolean waitCursor, boolean expandPath) {

        DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
        final ExplorerNode exNode = getExplorerNode(node);
        final DefaultMutableTreeNode unchangingNode = node;

        SwingWorkerTarget worker = new SwingWorkerTarget() {
            private boolean collapseNode = false;
            private boolean clearTreeSelection = false;

            private ExplorerNodeHolder nodeHolder = null;

            // The sort is captured when the worker is created, before construct may substitute the
            // default sort below.
            private SortField savedSortField = table.getCurrentSort();

            public void construct() {

                setForceFinishedCall(true); // Ensures finished() is always
                                             // called, even after a return.
                if (!exNode.preCheckNodeExpand(AbstractExplorerFrame.this)) {
                    collapseNode = true; // if we fail a preCheck -
                                        // collapseNode!
                    return;
                }

                // A secured node that is blocked for its routing ID is collapsed too; if it is the
                // selected node, finished() also clears the selection.
                if (exNode.isSecured()
                        && isItemBlocked(exNode, traverseTreeFindId(exNode), exNode)) {
                    collapseNode = true; // we are not allowed to expand this
                                        // node
                    if (path.equals(tree.getSelectionPath())) {
                        clearTreeSelection = true;
                    }

                    return;
                }

                if (table.getCurrentSort() == null) {
                    // Fall back to a default sort when none is set.
                    table.setCurrentSort(new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING));
                }

                // Load the children off the EDT.
                if (!(unchangingNode instanceof DataSetBottomTreeNode)) {
                    // Data set bottom nodes get their rows through the table instead, so no
                    // children are built for them here. createNodeHolder reports its own errors
                    // and returns null, in which case finished() adds nothing.
                    nodeHolder = createNodeHolder(path);
                }

            }

            public void finished() {

                // If collapseNode is true it could be for many reasons such as
                // a failed security pre-check
                if (!collapseNode) {
                    // The loaded nodes are added on the event thread, after the background load.
                    addLoadedNodes(nodeHolder);
                }

                if (expandPath) {
                    if (!collapseNode) {
                        // Expanding after the nodes are in place makes the new children visible.
                        tree.expandPath(path);
                    }
                }

                if (collapseNode) {
                    // Collapsing the path and firing nodeStructureChanged redraws the node in its
                    // collapsed state.
                    tree.collapsePath(path);
                    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(unchangingNode);
                }

                if (clearTreeSelection) {
                    tree.clearSelection();
                }

                // If it was programmatic we must have come from a refresh or
                // something else (and we do the sort for that one thing).
                // For normal user access, we will sort when the selection
                // occurs.
                if (!expandPath || programmaticExpand) {

                    // Restore the saved sort order.
                    if (savedSortField != null) {
                        table.setSortField(savedSortField);
                    }

                    // A load started by a selection (expandPath false) restores the sort and
                    // reloads the table. A user clicking the expand handle (expandPath true,
                    // programmaticExpand false) does not; the table is reloaded later, when that
                    // node is selected.
                    updateTable();

                    programmaticExpand = false; // Restore to default state
                }

                // Focus returns to the table only for loads run with the wait cursor.
                if (waitCursor) {
                    checkTableFocus();
                }

                if (expandingPath != null) {
                    // Cleared whatever path it holds, which allows the next load to start.
                    expandingPath = null;
                }
            }
        };

        // We don't want to attempt duplicate expansions.
        if ((path == expandingPath) && !(node instanceof DataSetBottomTreeNode)) {
            return;
        }

        if (expandingPath != null && path.equals(expandingPath)) {
            // stop duplicate expands.
            return;
        }

        // Recorded before the worker starts, so further selection or expansion events for the same
        // path are dropped until finished() clears it.
        expandingPath = path;

        logger.debug("prepLoadData is loading path " + path + " other expanding path is " + expandingPath);

        if (waitCursor) {
            // With waitCursor set the worker runs through the frame's suspendAndRun; otherwise it
            // is started directly.
            suspendAndRun(worker);
        }
        else {
            worker.startOnSwingWorker();
        }
    }

    // Iterate over the nodes and compare the userObject.
    protected DefaultMutableTreeNode getTreeNode(ExplorerNode exNode) {

        // Matches by identity, so only the exact ExplorerNode instance in the tree is found and an
        // equal copy gives null. getCurrentTreeNode matches by load key instead.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        Enumeration enume = root.preorderEnumeration();
        DefaultMutableTreeNode tempNode;

        while (enume.hasMoreElements()) {
            tempNode = (DefaultMutableTreeNode) (enume.nextElement());

            if (tempNode.getUserObject() == exNode) {
                return tempNode;
            }
        }
        return null;
    }

    // Compare using the load key instead of the whole exNode.
    protected DefaultMutableTreeNode getCurrentTreeNode(ExplorerNode exNode) {

        // Tree nodes with a null load key are skipped. If exNode's own key is null, nothing
        // matches and null is returned.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        Enumeration enume = root.preorderEnumeration();
        DefaultMutableTreeNode tempNode;

        while (enume.hasMoreElements()) {
            tempNode = (DefaultMutableTreeNode) (enume.nextElement());

            if (tempNode.getUserObject() instanceof ExplorerNode) {
                ExplorerNode tmpNode = (ExplorerNode) tempNode.getUserObject();
                Object tmpLoadkey = tmpNode.getLoadKey();

                if (tmpLoadkey != null) {
                    Object myLoadkey = exNode.getLoadKey();

                    if (tmpLoadkey.equals(myLoadkey)) {
                        return tempNode;
                    }
                }
            }
        }
        return null;
    }

    private ExplorerNodeHolder createNodeHolder(TreePath path) {

        ExplorerNodeHolder enh = null;

        try {
            // A failure is shown in an error dialog naming the path, the error and its cause; the
            // status bar is cleared and null is returned.
            enh = loadNodeChildren((DefaultMutableTreeNode) path.getLastPathComponent());
        }
        catch (Throwable th) {
            String originalMessage = "";
            Throwable original = th.getCause();
            if (original != null) {
                originalMessage = original.getMessage();
            }
            ThrowableDialog.showThrowable(this, rbh.getText("Error"),
                    rbh.getMsg("Error3", path, th.getMessage(), originalMessage), th);
            setStatusBarText("");
        }

        return enh;
    }

    protected void addLoadedNodes(ExplorerNodeHolder enh) {

        if (enh == null) {
            return;
        }

        // Bottom codes 1 and 3 mark bottom nodes and code 2 a normal node. Any other code takes
        // the holder's flag and writes it back to the node as 1 or 2, so the decision sticks for
        // later loads. For example, a node with code 0 in a bottom-node holder becomes 1.
        for (int i = 0; i < enh.getCount(); i++) {
            ExplorerNode node = enh.getNode(i);
            boolean bottom = false;

            switch (node.getBottomTreeNode()) {
                case 1:
                case 3:
                    bottom = true;
                    break;

                case 2:
                    bottom = false;
                    break;

                default:
                    // Get the bottom value from the holder.
                    bottom = enh.isBottomTreeNode();
                    node.setBottomTreeNode(enh.isBottomTreeNode() ? 1 : 2);
            }

            DefaultMutableTreeNode treeNode = addExplorerNode(node, enh.getParent(), bottom, enh.isEmptyList());

            // Set the node to refresh (so we don't have to climb up the tree.)
            if (node.getRefreshNode() == null) {
                node.setRefreshNode(treeNode);
            }
        }

        // The parent is marked loaded even when the holder had no nodes, so expanding it again
        // does not reload it.
        if (enh.getParent() instanceof ExplorerTreeNode) {
            ((ExplorerTreeNode) enh.getParent()).setLoaded(true);
        }
    }

    // Recursive method to handle nested menus.
    private void setMouseListenerOnMenu(JMenu menu) {

        // Submenus are handled by recursion. Entries that are not menu items, such as separators,
        // come back null from getItem and are skipped.
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem tempMenu = menu.getItem(i);

            if (tempMenu instanceof JMenu) {
                setMouseListenerOnMenu((JMenu) tempMenu);
            }
            else if (tempMenu != null) {
                tempMenu.addMouseListener(menuMouseListener);
            }
        }
    }

    private void setMouseListenerOnContainer(Container container) {

        // Visits only direct children: a JMenu's popup is searched, buttons get the hover
        // listener, and other containers are not descended into.
        Component[] components = container.getComponents();

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JMenu) {
                setMouseListenerOnContainer(((JMenu) components[i]).getPopupMenu());
            }
            else if (components[i] instanceof AbstractButton) {
                components[i].addMouseListener(menuMouseListener);
            }
        }
    }

    protected TableModel getCurrentTableModel() {

        // Returns the model at currentTableModel, which is -1 while the empty model is shown.
        return (tmList.getTableModel(currentTableModel));
    }

    protected void setCurrentSortField(SortField sf) {

        // Stores the sort under the current model index so each model keeps its own sort; a null
        // sort is ignored.
        if (sf != null) {
            tmList.setSortField(currentTableModel, sf);
        }
    }

    private void displayExplorerNodeQuickView() {

        // Runs from qvTimer on the event thread. Anything other than exactly one selected row with
        // an ExplorerNode clears the view instead of loading one.
        int lead = table.getSelectionModel().getMinSelectionIndex();
        ExplorerNode selected = getExplorerNodeForTableRow(lead);

        if (selected == null || table == null || !table.isVisible() || table.getSelectedRowCount() != 1) {
            clearQuickView();
            return;
        }

        showQV();
    }

    private void showQV() {

        // The quick view component is chosen and loaded off the event thread and installed in
        // finished(). A load failure is logged and treated as having no view.
        HSSwingWorker loader = new HSSwingWorker() {
            JComponent qv = null;

            public Object construct() {

                ExplorerNode selected;
                ExplorerNode fsen;
                int row;
                BasicIdentifier fid;

                selected = getExplorerNodeForTableRow(table.getSelectionModel().getMinSelectionIndex());

                row = table.getSelectionModel().getMinSelectionIndex();

                fsen = getExplorerNodeForTableRow(row);
                fid = traverseTreeFindId(selected);

                // The component comes from the quick view list by the row's quick view index, so
                // that list must be set.
                qv = quickViews.getQuickView(fsen.getQuickViewIndex());

                if (qv instanceof QuickViewable) {
                    try {
                        ((QuickViewable) qv).loadData(fsen, fid);
                    }
                    catch (Throwable ex) {
                        logger.error("Error loading the QuickView data.", ex);
                        // clear the QV
                        qv = null;
                    }
                }

                return null;
            }

            public void finished() {

                if (qv != null) {
                    qvScroll.setViewportView(qv);
                    qvScroll.getVerticalScrollBar().setValue(0);

                    setQVCursorNormal();
                }
                else {
                    setStatusBarText("");
                    // clearQuickView(false) shows the watermark without restarting the quick view
                    // timer; restarting it would run the failing load again.
                    clearQuickView(false);
                }
            }
        };

        loader.start();
        // The wait cursor is set once the worker has started, and it is reset only when a view is
        // installed.
        setQVCursorWaiting();
    }

    static int getNodeChildCount(DefaultMutableTreeNode node) {

        // Returns the visible child count, or for a BottomTreeNode with no visible children, its
        // invisible child count. For example, 0 visible and 12 invisible children give 12.
        int count = 0;

        count = node.getChildCount();

        if (count == 0 && node instanceof BottomTreeNode) {
            count = ((BottomTreeNode) node).getInvisibleChildCount();
        }

        return count;
    }

    private static boolean isNodeChildless(DefaultMutableTreeNode node) {

        // A BottomTreeNode is childless only when it is loaded and holds no invisible children, so
        // an unloaded bottom node counts as having children; other nodes use isLeaf.
        if (node instanceof BottomTreeNode) {
            BottomTreeNode botNode = (BottomTreeNode) node;

            // Bottom section
            if (botNode.getInvisibleChildCount() == 0 && botNode.isLoaded()) {
                return true;
            }
            return false;
        }

        // Otherwise use the old standby
        return node.isLeaf();
    }

    /**
     * Double-click on a row. If the selected tree node is not a bottom node and the row's node has
     * children, the tree navigates into that node and focus returns to the table. Otherwise the
     * first item of the node's popup menu is clicked, or an error is shown when that item is
     * disabled.
     */
    public void performActionOnTableNode(int row) {

        TreePath path = null;
        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parentNode = null;

        if (row < 0) {
            return;
        }

        path = tree.getSelectionPath();

        if (path != null) {
            parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();

            // The row's node is found in the tree by identity before the choice is made.
            ExplorerNode selectedExplorerNode = getExplorerNodeForTableRow(row);
            setSelectedExplorerNode(selectedExplorerNode);
            node = getTreeNode(selectedExplorerNode);

            // Navigate to the correct tree node before we take action
            if (!(parentNode instanceof BottomTreeNode) && !isNodeChildless(node)) {
                // Give the focus to the table (once we are navigated to the node).
                giveFocusToTable = true;
                expandTreeNode(node);
            }
            else {
                // Run the first popup menu action.
                ExplorerNode exNode = selectedExplorerNode;

                if (exNode.getPopupIndex() != -1) {
                    JPopupMenu popup = popupMenus.getMenu(exNode);

                    if (popup != null) {
                        // The popup's first element must be a menu item.
                        JMenuItem item = (JMenuItem) popup.getSubElements()[0];

                        if ((item != null) && item.isEnabled()) {
                            item.doClick(); // Note: This will step through the
                                             // SecureAware logic once again.
                        }
                        else {
                            JOptionPane.showMessageDialog(this, rbh.getMsg("NodeBacklevelHost"),
                                    exNode.getName(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Version for the Enter key: the first selected row decides navigation and which popup is
     * used. When more than one row is selected, an action that does not allow several rows is
     * refused with a status bar message.
     */
    public void performActionOnTableNode(int[] rows) {

        TreePath path = null;
        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parentNode = null;

        if (rows == null || rows.length < 1) {
            return;
        }

        path = tree.getSelectionPath();

        if (path != null) {
            parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();

            // The selection is replaced by all the selected rows, so an action that is clicked
            // receives every one of them.
            selectedExplorerNodes = getExplorerNodesForTableRow(rows);
            node = getTreeNode(selectedExplorerNodes[0]);

            // Navigate to the correct tree node before we take action
            if (!(parentNode instanceof BottomTreeNode) && !isNodeChildless(node)) {

                // Give the focus to the table (once we are navigated to the node).
                giveFocusToTable = true;
                expandTreeNode(node);
            }
            else {
                // Run the first popup menu action.
                ExplorerNode exNode = selectedExplorerNodes[0];

                if (exNode.getPopupIndex() != -1) {
                    JPopupMenu popup = popupMenus.getMenu(exNode);

                    if (popup != null) {
                        JMenuItem item = (JMenuItem) popup.getSubElements()[0];

                        // Verify if multiple row selection is allowed
                        Action act = item.getAction();
                        if (act instanceof HSAction && !((HSAction) act).isAllowsMultipleROwSelection()
                                && selectedExplorerNodes.length > 1) {
                            String msg = rbh.getMsg("single_select_only", ((HSAction) act).getName());
                            logger.trace(msg);
                            setStatusBarText(msg);
                            return;
                        }

                        if ((item != null) && item.isEnabled()) {
                            item.doClick(); // Note: This will step through the
                                             // SecureAware logic once again.
                        }
                        else {
                            JOptionPane.showMessageDialog(this, rbh.getMsg("NodeAuthority"),
                                    exNode.getName(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }
    }

    // Perform the delete operation on a table node.
    public void performDeleteOnTableNode(int row) {

        // Finds the first item in the node's popup whose action has the Delete key as its
        // accelerator and clicks it, or shows an authority error when that item is disabled. A
        // node whose popup index is -1 does nothing.
        TreePath path = null;
        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parentNode = null;

        if (row < 0) {
            return;
        }

        path = tree.getSelectionPath();

        if (path != null) {
            parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            // The popup searched belongs to the row-th child of the selected tree node, while the
            // selection is set from the table row.
            node = (DefaultMutableTreeNode) parentNode.getChildAt(row);

            ExplorerNode selectedExplorerNode = getExplorerNodeForTableRow(row);
            setSelectedExplorerNode(selectedExplorerNode);

            ExplorerNode exNode = getExplorerNode(node);

            if (exNode.getPopupIndex() != -1) {
                JPopupMenu popup = popupMenus.getMenu(exNode);

                if (popup != null) {
                    MenuElement items[] = popup.getSubElements();

                    for (int i = 0; i < items.length; i++) {
                        if (items[i] instanceof JMenuItem) {

                            JMenuItem mItem = (JMenuItem) items[i];

                            // Basically emulate a keyStroke for DELETE key
                            Action action;

                            action = mItem.getAction();

                            if (action != null) {
                                // Items without an action, or whose accelerator is not Delete, are
                                // skipped; the loop stops at the first Delete item.
                                KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);

                                if (ks != null && ks.getKeyCode() == KeyEvent.VK_DELETE) {

                                    if (mItem.isEnabled()) {
                                        mItem.doClick(); // Note: This will step through the
                                                          // SecureAware logic once again.
                                    }
                                    else {
                                        JOptionPane.showMessageDialog(this, rbh.getMsg("NodeAuthority"),
                                                exNode.getName() + " - " + mItem.getText(), JOptionPane.ERROR_MESSAGE);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Perform the delete operation on table node(s) FROM THE TABLE
    public void performDeleteOnTableNode(int[] rows) {

        // Delete key in the table: the first selected row's popup is searched for its Delete item.
        // When several rows are selected, an action that allows only one row is refused. rows must
        // not be null.
        TreePath path = null;
        DefaultMutableTreeNode node = null;
        DefaultMutableTreeNode parentNode = null;

        if (rows.length < 1) {
            return;
        }

        path = tree.getSelectionPath();

        if (path != null) {
            parentNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            selectedExplorerNodes = getExplorerNodesForTableRow(rows);

            ExplorerNode exNode = selectedExplorerNodes[0];

            if (exNode.getPopupIndex() != -1) {
                JPopupMenu popup = popupMenus.getMenu(exNode);

                if (popup != null) {
                    MenuElement items[] = popup.getSubElements();

                    for (int i = 0; i < items.length; i++) {
                        if (items[i] instanceof JMenuItem) {

                            JMenuItem mItem = (JMenuItem) items[i];

                            // Basically emulate a keyStroke for DELETE key
                            Action action;

                            action = mItem.getAction();

                            if (action != null) {
                                KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);

                                if (ks != null && ks.getKeyCode() == KeyEvent.VK_DELETE) {

                                    // Verify if multiple row selection is allowed
                                    Action act = mItem.getAction();
                                    if (act instanceof HSAction && !((HSAction) act).isAllowsMultipleROwSelection()
                                            && selectedExplorerNodes.length > 1) {
                                        String msg = rbh.getMsg("single_select_only", ((HSAction) act).getName());
                                        logger.trace(msg);
                                        setStatusBarText(msg);
                                        return;
                                    }

                                    if (mItem.isEnabled()) {
                                        mItem.doClick(); // Note: This will step through the
                                                          // SecureAware logic once again.
                                    }
                                    else {
                                        JOptionPane.showMessageDialog(this, rbh.getMsg("NodeAuthority"),
                                                exNode.getName() + " - " + mItem.getText(), JOptionPane.ERROR_MESSAGE);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Perform the delete operation on a tree node
    public void performDeleteOnTreeNode() {

        // Delete key on the tree: the selected tree node becomes the single selected node, and the
        // Delete item of its popup is clicked.
        TreePath path = null;
        DefaultMutableTreeNode node = null;

        path = tree.getSelectionPath();

        if (path != null) {
            node = (DefaultMutableTreeNode) path.getLastPathComponent();

            setSelectedExplorerNode(getExplorerNode(node));

            if (selectedExplorerNodes != null && selectedExplorerNodes.length > 0
                    && selectedExplorerNodes[0].getPopupIndex() != -1) {
                JPopupMenu popup = popupMenus.getMenu(selectedExplorerNodes);

                if (popup != null) {
                    MenuElement items[] = popup.getSubElements();

                    for (int i = 0; i < items.length; i++) {
                        if (items[i] instanceof JMenuItem) {

                            JMenuItem mItem = (JMenuItem) items[i];

                            // Basically emulate a keyStroke for DELETE key
                            Action action;

                            action = mItem.getAction();

                            if (action != null) {
                                KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);

                                if (ks != null && ks.getKeyCode() == KeyEvent.VK_DELETE) {

                                    // Verify if multiple row selection is allowed
                                    Action act = mItem.getAction();
                                    if (act instanceof HSAction && !((HSAction) act).isAllowsMultipleROwSelection()
                                            && selectedExplorerNodes.length > 1) {
                                        String msg = rbh.getMsg("single_select_only", ((HSAction) act).getName());
                                        logger.trace(msg);
                                        setStatusBarText(msg);
                                        return;
                                    }

                                    if (mItem.isEnabled()) {
                                        mItem.doClick(); // Note: This will step through the
                                                          // SecureAware logic once again.
                                    }
                                    else {
                                        JOptionPane.showMessageDialog(this, rbh.getMsg("NodeAuthority"),
                                                selectedExplorerNodes[0].getName() + " - " + mItem.getText(),
                                                JOptionPane.ERROR_MESSAGE);
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // This method will calculate the valid popup location given the parent, and the popup menu, keeping the popup
    // on the screen.
    public Point getValidPopupPoint(Point p, Component parent, JPopupMenu popup) {

        // Location of the parent AWT element
        Point parentLocation = parent.getLocationOnScreen();

        // p is relative to parent, and the result stays relative to it. A popup that would cross
        // the right or bottom edge of the screen holding the parent's window is moved to the left
        // of, or above, the point. Example: with screen x from 0 to 1920, parent at x 1700, p.x of
        // 150 and popup width 200, the cursor x is 1850, beyond 1720, so popupX becomes -50.
        Window parentWin = SwingUtilities.getWindowAncestor(parent);

        // Bounding rectangle of the parentWin
        Rectangle rect = parentWin.getGraphicsConfiguration().getBounds();

        Dimension popupSize = popup.getPreferredSize();

        int cursorXOnScreen = parentLocation.x + p.x;
        int cursorYOnScreen = parentLocation.y + p.y;

        int popupX = p.x;
        if (cursorXOnScreen > rect.getSize().getWidth() + rect.x - popupSize.width) {
            popupX = p.x - popupSize.width;
        }

        int popupY = p.y;
        if (cursorYOnScreen > rect.getSize().getHeight() + rect.y - popupSize.height) {
            popupY = p.y - popupSize.height;
        }

        return new Point(popupX, popupY);
    }

    public Point getValidPopupPoint(MouseEvent ev, Component parent, JPopupMenu popup) {

        // Uses the mouse point, which is already relative to the event's component.
        return getValidPopupPoint(ev.getPoint(), parent, popup);
    }

    // Just keeps the menu bar from having to walk the list of connections all
    // over the place...
    public void updateConnections() {

        // Needs an ExplorerToolbar, since exToolbar is null otherwise.
        this.exToolbar.updateConnections();
    }

    protected void startShutdown() {

        // With audio suppressed, the default finishShutdown exits at once, so no dialog appears.
        if (ApplicationAudio.isSupressed()) {
            finishShutdown();
        }

        setStatusBarText(rbh.getText("exitingApplication"));

        // setVisible on this modal dialog blocks, but the event queue keeps running, so the timer
        // still fires and ends the application.
        JDialog d = new JDialog(this, true);
        d.setUndecorated(true);
        d.setResizable(false);

        Container c = d.getContentPane();
        JPanel p = new JPanel();
        c.add(p);
        p.setLayout(new BorderLayout());
        p.setBorder(new LineBorder(Color.black, 2, true));
        p.add(new JLabel(rbh.getText("exitingApplication"), JLabel.CENTER), BorderLayout.CENTER);

        d.pack();
        d.setSize(170, 100);
        WindowSizing.centerWindowOverWindow(this, d, false);

        ApplicationAudio.playShutdown();

        // Exit once the shutdown sound has had time to play.
        javax.swing.Timer shutdownTimer = new javax.swing.Timer(4000, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {

                finishShutdown();
            }
        });

        shutdownTimer.setRepeats(false);
        shutdownTimer.start();

        d.setVisible(true);
    }

    protected void finishShutdown() {

        // Hook that ends the JVM with status 0; subclasses may override it.
        System.exit(0);
    }

    /**
     * A table that starts on the empty model, without the refresh button or column.
     */
    private class ExplorerTable extends SortableTable {

        public ExplorerTable() {

            super(AbstractExplorerFrame.this.defaultModel);
            super.setDisplayRefreshButtonAndColumn(false);

            addFocusListener(new FocusListener() {
                public void focusLost(FocusEvent ev) {

                    // Do nothing
                }

                public void focusGained(FocusEvent ev) {

                    // Select the first row when focus arrives without a mouse press and nothing is selected.
                    if (!mouseDown && !ev.isTemporary() && ExplorerTable.this.getSelectedRowCount() == 0
                            && ExplorerTable.this.getModel().getRowCount() > 0) {
                        ExplorerTable.this.setRowSelectionInterval(0, 0);
                    }
                }
            });
        }
    }

    private class ExplorerTableSelectionListener implements ListSelectionListener {

        /**
         * Without quick views, selection changes are ignored. Otherwise only the final event of a
         * change restarts the timer, so the view loads 300 ms after the selection settles.
         */
        public void valueChanged(ListSelectionEvent ev) {

            // Without quick views there is nothing to do.
            if (!quickViewsEnabled) {
                return;
            }

            if (!ev.getValueIsAdjusting()) {

                if (quickViewsEnabled) {
                    qvTimer.restart();
                }
            }
        }
    }

    private class ExplorerTablePopupListener extends MouseAdapter {

        /**
         * isPopupTrigger is checked on both press and release because platforms report the trigger
         * on different ones. mouseDown records the press for the table's focus listener.
         */
        public void mousePressed(MouseEvent ev) {

            mouseDown = true;
            maybeShowPopup(ev);
        }

        public void mouseReleased(MouseEvent ev) {

            mouseDown = false;
            maybeShowPopup(ev);
        }

        public void mouseClicked(MouseEvent ev) {

            int row = -1;
            Point pointerLocation;

            // A double click with the left button acts on the clicked row; clicks below the last
            // row are ignored.
            if (ev.getClickCount() == 2
                    && ev.getButton() == 1) {
                pointerLocation = ev.getPoint();
                row = table.rowAtPoint(pointerLocation);

                if (row == -1) {
                    return;
                }

                performActionOnTableNode(row);
            }
        }

        private void maybeShowPopup(MouseEvent ev) {

            JPopupMenu popup = null;
            ExplorerNode exNode = null;
            ExplorerNode[] exNodes = null;
            int row;

            // A right-click on an unselected row selects that row alone, while a right-click on a
            // row inside a multiple selection keeps the selection. One selected row shows that
            // node's menu; several rows show the menu for the group.
            if (table.isEnabled() && ev.isPopupTrigger()) {

                table.requestFocus();
                row = table.rowAtPoint(ev.getPoint());

                if (row == -1) {
                    return;
                }

                // Select a row if nothing has been selected.
                if (table.getSelectedRowCount() == 0) {
                    table.setRowSelectionInterval(row, row);
                }

                // to handle row changes
                if (!table.isRowSelected(row)) {
                    table.setRowSelectionInterval(row, row);
                }

                // Only single rows get selected, otherwise leave them alone.
                if (table.getSelectedRowCount() == 1) {
                    table.setRowSelectionInterval(row, row);
                }

                if (table.getSelectedRowCount() == 1) {
                    exNode = getExplorerNodeForTableRow(row);

                    if (exNode == null) {
                        return;
                    }

                    // The node becomes the selection, so the chosen popup action runs on it.
                    setSelectedExplorerNode(exNode);

                    popup = popupMenus.getMenu(exNode);
                    if (popup != null) {
                        SwingUtilities.updateComponentTreeUI(popup);
                        popup.setInvoker(table);

                        Point validPopup = getValidPopupPoint(ev, table, popup);
                        popup.show(ev.getComponent(), ((int) validPopup.getX()), ((int) validPopup.getY()));
                    }
                }
                else if (table.getSelectedRowCount() > 1) {
                    // All the selected rows become the selection for the group menu.
                    exNodes = getExplorerNodesForTableRow(table.getSelectedRows());
                    selectedExplorerNodes = exNodes;

                    if (exNodes == null || exNodes.length <= 0) {
                        return;
                    }

                    popup = popupMenus.getMenu(exNodes);
                    if (popup != null) {

                        SwingUtilities.updateComponentTreeUI(popup);
                        popup.setInvoker(table);

                        Point validPopup = getValidPopupPoint(ev, table, popup);
                        popup.show(ev.getComponent(), ((int) validPopup.getX()), ((int) validPopup.getY()));
                    }
                }
            }
        }
    }

    private class ExplorerTreePopupListener extends MouseAdapter {

        /**
         * Any press or release moves focus to the tree before the popup check.
         */
        public void mousePressed(MouseEvent ev) {

            maybeShowPopup(ev);
        }

        public void mouseReleased(MouseEvent ev) {

            maybeShowPopup(ev);
        }

        public void mouseClicked(MouseEvent ev) {

            TreePath path = null;

            if (ev.getClickCount() == 2
                    && ev.getButton() == MouseEvent.BUTTON1) {

                path = tree.getPathForLocation(ev.getX(), ev.getY());

                // A left double-click expands a collapsed node that is not yet loaded, which
                // starts its load.
                if (isPathEmpty(path) && !tree.isExpanded(path)) {
                    tree.expandPath(path);
                }
            }
        }

        private void maybeShowPopup(MouseEvent ev) {

            ExplorerNode exNode = null;
            JPopupMenu popup = null;

            tree.requestFocusInWindow();

            if (tree.isEnabled() && ev.isPopupTrigger()) {

                final TreePath path = tree.getPathForLocation(ev.getX(), ev.getY());

                if (path == null) {
                    return;
                }

                // The right-clicked path is selected on a later event pass, while the node is
                // recorded as the selection at once so the menu's actions see it.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {

                        tree.setSelectionPath(path);
                    }
                });

                exNode = getExplorerNodeForTreePath(path);

                setSelectedExplorerNode(exNode);

                if (popupMenus != null) {
                    popup = popupMenus.getMenu(exNode);
                    if (popup != null) {
                        SwingUtilities.updateComponentTreeUI(popup);
                        popup.setInvoker(tree);

                        Point validPopupPoint = getValidPopupPoint(ev, tree, popup);
                        popup.show(ev.getComponent(), validPopupPoint.x, validPopupPoint.y);
                    }
                }
            }
        }
    }

    private class ExplorerTreeKeyListener implements KeyListener {

        public void keyPressed(KeyEvent ev) {

            // Delete acts on the selected tree node. Shift+F10 opens the current selection's popup
            // at the first selected row, and the event is consumed.
            if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
                performDeleteOnTreeNode();
            }
            else if (ev.getKeyCode() == KeyEvent.VK_F10
                    && ev.isShiftDown()) {

                if (tree.isEnabled()) {
                    Rectangle loc = null;
                    int firstSelectedRow = tree.getMinSelectionRow();

                    if (firstSelectedRow >= 0) {
                        loc = tree.getRowBounds(firstSelectedRow);
                    }

                    if (popupMenus != null && loc != null) {
                        JPopupMenu popup = popupMenus.getMenu(selectedExplorerNodes);
                        if (popup != null) {
                            SwingUtilities.updateComponentTreeUI(popup);
                            popup.setInvoker(tree);

                            Point validPopupPoint = getValidPopupPoint(loc.getLocation(), tree, popup);

                            popup.show(ev.getComponent(), validPopupPoint.x, validPopupPoint.y);
                        }
                    }
                }

                ev.consume();
            }
        }

        public void keyReleased(KeyEvent ev) {

            // Do nothing
        }

        public void keyTyped(KeyEvent ev) {

            // Do nothing
        }
    }

    private class ExplorerTableKeyListener implements KeyListener {

        public void keyTyped(KeyEvent ev) {

            // Do nothing
        }

        public void keyPressed(KeyEvent ev) {

            int firstSelectedRow;
            Rectangle loc;
            int[] rows;

            // Enter acts on all the selected rows, and Delete deletes them.
            rows = table.getSelectedRows();

            if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                performActionOnTableNode(rows);
            }

            else if (ev.getKeyCode() == KeyEvent.VK_DELETE) {
                performDeleteOnTableNode(rows);
            }
            else if (ev.getKeyCode() == KeyEvent.VK_F10
                    && ev.isShiftDown()) {

                // If the whole COMPONENT isn't enabled, don't bother with this.
                if (!table.isEnabled()) {
                    return;
                }

                if (rows.length < 1) {
                    return;
                }

                selectedExplorerNodes = getExplorerNodesForTableRow(rows);

                if (selectedExplorerNodes != null && selectedExplorerNodes.length > 0) {
                    // Shift+F10 opens the first selected node's popup at the cell in column 1 of
                    // the first selected row.
                    JPopupMenu popup = popupMenus.getMenu(selectedExplorerNodes[0]);
                    if (popup != null) {
                        SwingUtilities.updateComponentTreeUI(popup);
                        popup.setInvoker(table);

                        firstSelectedRow = table.getSelectedRow();
                        loc = null;

                        if (firstSelectedRow >= 0) {
                            int firstColumn = 1;
                            loc = table.getCellRect(firstSelectedRow, firstColumn, false);
                        }

                        Point validPopupPoint = getValidPopupPoint(loc.getLocation(), table, popup);

                        popup.show(ev.getComponent(), validPopupPoint.x, validPopupPoint.y);
                    }
                }

                // Consume the event so the tree doesn't also act on it.
                ev.consume();
            }
        }

        public void keyReleased(KeyEvent ev) {

            // Do nothing
        }
    }

    private class ExplorerTreeSelectionListener implements TreeSelectionListener {

        /**
         * Sort field of the model most recently switched in, read from tmList.
         */
        SortField lastSort = null;

        public void valueChanged(TreeSelectionEvent ev) {

            TreePath path = null;
            ExplorerNode exNode = null;

            // A new selection first saves the current sort under the old model index, because the
            // model may change next.
            if (ev.isAddedPath()) {
                setCurrentSortField(table.getCurrentSort());

                path = ev.getPath();
                exNode = getExplorerNodeForTreePath(path);
                setSelectedExplorerNode(exNode);

                // Switch the table model when the node uses a different one.
                if (exNode.getTableModelIndex() != currentTableModel) {
                    // When switching models, the new model's saved sort is read, its data set is
                    // emptied so rows from its last use do not show, and the header is tinted for
                    // a real model.
                    currentTableModel = exNode.getTableModelIndex();
                    lastSort = tmList.getSortField(currentTableModel);

                    TableModel tm = getTableModel(exNode);

                    if (tm instanceof DataSetTableModel) {
                        ((DataSetTableModel) tm).setDataSet(null);
                    }

                    table.setModel(tm);
                    table.setSortField(lastSort);
                    table.getTableHeader().setBackground(UIManager.getColor("Tableheader.background"));

                    if (exNode == null) {
                        exNode = getExplorerNodeForTreePath(path);
                        setSelectedExplorerNode(exNode);
                    }
                }
                else {
                    // Same model: only the row selection is cleared.
                    table.clearSelection();
                    exNode = getExplorerNodeForTreePath(path);
                    setSelectedExplorerNode(exNode);
                }

                // The quick view is cleared before the new contents load.
                clearQuickView();

                // An unloaded node marked load-on-select is loaded first, without expanding it,
                // and that load reloads the table when it is done; otherwise the table reloads
                // now.
                if (isPathEmpty(path) && exNode.isLoadedOnSelect()) {
                    prepLoadData(path, true, false);
                }
                else {
                    updateTable();
                }
            }
            else {
                // Selection removed: the sort is saved, the empty model is installed and the index
                // is reset.
                setCurrentSortField(table.getCurrentSort());
                table.setModel(defaultModel);
                table.getTableHeader().setBackground(table.getBackground());
                currentTableModel = -1;

                clearQuickView();
                updateTable();
            }
        }
    }

    private class ExplorerTreeWillExpandListener implements TreeWillExpandListener {

        public void treeWillCollapse(TreeExpansionEvent ev) {

            // Do nothing
        }

        public void treeWillExpand(TreeExpansionEvent ev) {

            // Only unloaded nodes start a load, with the wait cursor and expansion; loaded nodes
            // expand with the children they already hold.
            TreePath path = ev.getPath();

            if (isPathEmpty(path)) {
                nodeExpanding(path, true, true);
            }
        }
    }

    private class ExplorerTreeCellRenderer extends DefaultTreeCellRenderer {

        public ExplorerTreeCellRenderer() {

            setIcon(null);
            setDisabledIcon(null);
        }

        /**
         * The text is the node's name. When an image list is set, the icon at the node's image
         * index replaces both the normal and the disabled icon.
         */
        public Component getTreeCellRendererComponent(JTree jTree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean focus) {

            int iconIndex = 0;
            ExplorerNode exNode = getExplorerNode((DefaultMutableTreeNode) value);
            String name = exNode.getName();

            super.getTreeCellRendererComponent(jTree, value, sel, expanded, leaf, row, focus);

            iconIndex = exNode.getImageIndex();

            if (icons != null) {
                ImageIcon nodeIcon = icons.getIcon(iconIndex);
                setIcon(nodeIcon);
                setDisabledIcon(nodeIcon);
            }

            setText(name);

            return this;
        }
    }

    private class ExplorerTableScrollPanePopupListener extends MouseAdapter {

        public void mousePressed(MouseEvent ev) {

            mouseDown = true;
            maybeShowPopup(ev);
        }

        public void mouseReleased(MouseEvent ev) {

            mouseDown = false;
            maybeShowPopup(ev);
        }

        /**
         * When the popup trigger occurs over the empty area, the selected tree node's empty-table
         * menu is shown; with no selected tree node, nothing happens.
         */
        private void maybeShowPopup(MouseEvent ev) {

            ExplorerNode exNode;
            JPopupMenu popup;

            if (ev.isPopupTrigger()) {
                TreePath path = tree.getSelectionPath();

                if (path == null) {
                    return;
                }

                exNode = getExplorerNodeForTreePath(path);
                setSelectedExplorerNode(exNode);

                if (selectedExplorerNodes == null || selectedExplorerNodes.length <= 0) {
                    return;
                }

                popup = popupMenus.getMenuForEmptyTable(selectedExplorerNodes[0]);
                if (popup != null) {
                    SwingUtilities.updateComponentTreeUI(popup);
                    popup.setInvoker(tabScroll.getViewport());

                    Point validPopup = getValidPopupPoint(ev, tabScroll.getViewport(), popup);

                    popup.show(ev.getComponent(), ((int) validPopup.getX()), ((int) validPopup.getY()));
                }
            }
        }
    }

    /**
     * Supplies the table's rows for the selected tree node.
     */
    private class ExplorerFrameDSP implements DataSetProducer {

        public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) throws DataSetException,
                ResourceUnavailableException {

            TreePath path;
            ExplorerTreeNode node;
            boolean connected;

            // While disconnected, the table gets an empty data set.
            connected = isConnected(); // Check the connection state once.

            if (!connected) {
                return (new EmptyDataSet());
            }

            path = getCurrentTreePath();

            if (path != null) {
                node = (ExplorerTreeNode) path.getLastPathComponent();
                int count = 0;
                ExplorerNode[] exNodes;
                DataSet ds;

                // A data set bottom node returns its own data set, loaded with the current user's
                // identity, the table's filter and its current sort.
                if (node instanceof DataSetBottomTreeNode) {
                    DataSetBottomTreeNode dsbtn = (DataSetBottomTreeNode) node;

                    // This marks the data set as closed (Note: Must call this
                    // before calling the loadDataSet method).
                    dsbtn.close();

                    dsbtn.loadDataSet(CurrentUser.getInstance().getIdentity(), getDataFilter(), table.getCurrentSort());
                    ds = dsbtn.getDataSet();

                    return ds;
                }

                // Other nodes show their children as rows; a node with no children gives null.
                count = getNodeChildCount(node);

                if (count == 0) {
                    return null;
                }

                exNodes = new ExplorerNode[count];

                for (int i = 0; i < exNodes.length; i++) {
                    // Each row is read as the i-th child of the selected tree node.
                    exNodes[i] = getExplorerNodeFromTree(i);
                }

                // Sort the nodes by the requested sort field.
                if (sort != null && exNodes != null && exNodes.length > 0 && exNodes[0] != null) {
                    // The comparator from the first node sorts all the nodes.
                    Comparator<ExplorerNode> cmp = exNodes[0].getComparator(sort);

                    Arrays.sort(exNodes, cmp);
                }

                // The sorted nodes are wrapped in an ArrayDataSet, one row per node.
                ds = (DataSet) new ArrayDataSet(exNodes);

                return ds;
            }

            return null;
        }
    }

    /**
     * This listener is used to re-select the previously selected row in the table after the table has been reloaded.
     */
    private class ReloadFinishedListener implements ISortableTableListener, ActionListener {

        /**
         * Row and scroll are captured in the constructor, before the table is cleared; reloadCount
         * counts finished reloads.
         */
        private int tabScrollVal;
        private int selectedRow;
        private int reloadCount;

        private DataSetTableModel dstm;
        private javax.swing.Timer myTimer;

        /**
         * Must be built before the table is cleared so that it captures the current row and
         * scroll.
         */
        public ReloadFinishedListener() {

            selectedRow = table.getSelectedRow();
            tabScrollVal = tabScroll.getVerticalScrollBar().getValue();

        }

        public void reloadFinished(SortableTableEvent event) {

            // An empty first reload is skipped. Otherwise the scroll is restored and the row
            // clamped to the new row count: selected row 7 in a table of 5 rows becomes row 4, and
            // with no rows it becomes -1 and the listener removes itself.
            int rowCount = table.getRowCount();
            reloadCount++;

            if (rowCount == 0 && reloadCount == 1) {
                // An empty first reload is ignored; wait for the next one.
                return;
            }

            // Always set it back to the original scroll value.
            tabScroll.getVerticalScrollBar().setValue(tabScrollVal);

            if (rowCount - 1 < selectedRow) {
                selectedRow = rowCount - 1;
            }

            if (selectedRow < 0) {
                allDone();
                return;
            }

            // Already waiting
            if (myTimer != null) {
                return;
            }

            // The row is selected at once in a worker. For a DataSetTableModel, a repeating 300 ms
            // timer also checks whether the row has reached the cache and selects it then.
            // allDone, run at the start of each selection, removes the listener and stops the
            // timer.
            selectTheRow();

            if (table.getRealModel() instanceof DataSetTableModel) {
                dstm = (DataSetTableModel) table.getRealModel();
                // Keep retrying until the row is in the cache.
                myTimer = new javax.swing.Timer(300, this);
                myTimer.setRepeats(true);
                myTimer.setCoalesce(true);
                myTimer.start();
            }

        }

        public void reloadStarted(SortableTableEvent event) {

            // A reload that starts after two have finished means the wait has been overtaken, so
            // the listener removes itself.
            if (reloadCount > 1) {
                // A further reload started before we finished; give up.
                logger
                        .debug("Table listener was waiting to select a row, but the table has been reloaded again.");
                allDone();
            }
        }

        private void allDone() {

            table.removeSortableTableListener(this);

            if (myTimer != null) {
                myTimer.stop();
            }
        }

        private void selectTheRow() {

            SwingWorkerTarget selectRunner = new SwingWorkerTarget() {
                public void construct() {

                    setForceFinishedCall(true);
                    allDone();

                    // Column 1's rectangle is scrolled into view, the row is selected, and the
                    // selection array is updated to that row's node.
                    Rectangle rect = table.getCellRect(selectedRow, 1, true);

                    table.scrollRectToVisible(rect);
                    table.setRowSelectionInterval(selectedRow, selectedRow);

                    ExplorerNode exNode = getExplorerNodeForTableRow(selectedRow);

                    setSelectedExplorerNode(exNode);
                }
            };

            suspendAndRun(selectRunner);
        }

        // Fired by our Timer.
        public void actionPerformed(ActionEvent ignored) {

            // Stops when the table model has changed or the row no longer exists; otherwise it
            // selects the row once it is in the cache.
            if (table.getRealModel() != dstm || dstm.getRowCount() <= selectedRow) {
                allDone();
                return;
            }

            if (dstm.isInCache(selectedRow)) {
                selectTheRow();
            }
        }
    }

    /**
     * Restores the tree after a refresh: each saved expanded path is expanded again once a
     * matching node reappears, and the old selection is restored at the end. Checks run at
     * construction, on each tree expansion and every 500 ms, and the worker gives up 10 seconds
     * after its last useful step.
     */
    class TreeReloadWorker implements TreeExpansionListener {

        /**
         * Paths that must still appear in the new tree: the old selection and the paths this
         * worker has expanded.
         */
        private HashSet<TreePath> pathsToAppear;
        /**
         * Old expanded paths not yet matched and expanded.
         */
        private HashSet<TreePath> pathsToExpand;
        private int scrollValue;
        private TreePath pathToSelect;
        private DefaultTreeModel model;
        private DefaultMutableTreeNode root;
        private boolean alreadyFinished;
        private long giveUpTime;
        /**
         * Ten seconds without progress ends the worker.
         */
        private long WAIT_TIME = 10000; // 10 seconds

        /**
         * waitForCompletion waits on this lock, and allDone notifies it.
         */
        private Object lockObject;

        private ReloadFinishedListener tableListener;

        private long lastUsefulPath; // The last time we actually
                                      // found/expanded/selected a path to
                                      // expand/select.

        private javax.swing.Timer checkTimer;

        TreeReloadWorker(ArrayList pathList, int scrollValue, TreePath pathToSelect,
                ReloadFinishedListener tableListener) {

            this.scrollValue = scrollValue;
            this.pathToSelect = pathToSelect;
            this.tableListener = tableListener;

            lockObject = new Object();
            model = (DefaultTreeModel) tree.getModel();
            root = (DefaultMutableTreeNode) model.getRoot();

            pathsToExpand = new HashSet<TreePath>();
            pathsToExpand.addAll(pathList);

            pathsToAppear = new HashSet<TreePath>();
            if (pathToSelect != null) {
                pathsToAppear.add(pathToSelect);
            }

            lastUsefulPath = System.currentTimeMillis();
            giveUpTime = lastUsefulPath + WAIT_TIME;

            // The listener is added before the first check, so expansions caused by that check are
            // seen.
            tree.addTreeExpansionListener(this);

            // Get things started here, in case the tree has already been
            // repopulated.
            checkPaths();
        }

        private synchronized void allDone() {

            // Runs once; later calls return at once. The path sets are cleared and the expansion
            // listener is removed.
            if (alreadyFinished) {
                return;
            }
            alreadyFinished = true;
            pathsToAppear.clear();
            pathsToExpand.clear();

            tree.removeTreeExpansionListener(this);

            if (pathToSelect != null) {
                // The old selection is looked up again; if it is gone and nothing is selected, its
                // parent is selected instead.
                TreePath newSelected = getNewPath(model, root, pathToSelect);

                // This is a case where the node that was selected is no longer in the tree
                // and no other node has been selected yet.
                if (newSelected == null && tree.getSelectionCount() == 0) {
                    TreePath parentOfSelection = pathToSelect.getParentPath();

                    if (parentOfSelection != null) {
                        newSelected = getNewPath(model, root, parentOfSelection);
                    }
                }

                if (newSelected != null) {
                    // The table listener is registered before the selection is set so it sees the
                    // reload the selection causes; it is handed over only once.
                    if (tableListener != null) {
                        table.addSortableTableListener(tableListener);
                        tableListener = null;
                    }

                    tree.setSelectionPath(newSelected);
                }
            }

            // The tree scroll is restored, then postRefresh runs and any waiters are woken.
            treeScroll.getVerticalScrollBar().setValue(scrollValue);

            postRefresh();
            // Must notify that we are done.
            synchronized (lockObject) {
                lockObject.notifyAll();
            }
        }

        /**
         * On the event thread a single one-shot timer re-runs the check after 500 ms. Anywhere else
         * any pending waiter is interrupted and replaced, so only one delayed re-check is
         * outstanding at a time.
         */
        private void waitAndCheck() {

            if (SwingUtilities.isEventDispatchThread()) {
                if (checkTimer == null) {
                    checkTimer = new javax.swing.Timer(500, new ActionListener() {
                        public void actionPerformed(ActionEvent ae) {
                            checkPaths();
                        }
                    });
                    checkTimer.setRepeats(false);
                }
                checkTimer.restart();
            }
            else {
                if (waitLonger != null) {
                    waitLonger.interrupt();
                }

                waitLonger = new InterruptibleSwingWorker();

                suspendAndRun(waitLonger);
            }
        }

        public void treeCollapsed(TreeExpansionEvent event) {

            // None needed for us.
        }

        public void treeExpanded(TreeExpansionEvent event) {

            // Any expansion in the tree, including those this worker causes, starts a new check.
            checkPaths();
        }

        private synchronized void checkPaths() {

            if (alreadyFinished) {
                return;
            }

            // Paths that now exist are removed from the waiting set.
            Iterator iterator = pathsToAppear.iterator();

            while (iterator.hasNext()) {
                TreePath tp = (TreePath) iterator.next();

                if (getNewPath(model, root, tp) != null) {
                    iterator.remove();
                }
            }

            boolean restartTimer = false;

            // For example, with saved paths [R, S] and [R, S, A], the first check finds [R, S] and
            // expands it; [R, S, A] appears only after that load, and the next expansion event
            // finds and expands it. Each expansion resets the 10-second deadline and adds the new
            // path to the waiting set.
            iterator = pathsToExpand.iterator();

            while (iterator.hasNext()) {
                TreePath tp = (TreePath) iterator.next();
                TreePath newPath = getNewPath(model, root, tp);

                if (newPath != null) {
                    boolean selectIt = false;
                    // When this path is the old selection it is selected while being expanded, so
                    // allDone does not select it again.
                    if (tp.equals(pathToSelect)) {
                        selectIt = true;
                        pathToSelect = null; // can only be done once.
                    }

                    restartTimer = true;
                    doExpansion(newPath, selectIt);
                    iterator.remove();
                    pathsToAppear.add(newPath);
                }
            }

            // The worker is done when nothing is waiting; otherwise it schedules a recheck, until
            // the deadline passes.
            if (pathsToAppear.size() == 0 && pathsToExpand.size() == 0) {
                allDone();
                return;
            }

            else if (restartTimer) {
                lastUsefulPath = System.currentTimeMillis();
                giveUpTime = lastUsefulPath + WAIT_TIME;
            }

            if (giveUpTime <= System.currentTimeMillis()) {
                allDone(); // We are done w/out having found all the nodes we
                            // wanted.
            }
            else {
                waitAndCheck();
            }
        }

        private void doExpansion(final TreePath newPath, final boolean selectIt) {

            // Runs through suspendAndRun. When the path is the old selection, the table listener
            // is registered and the path selected before it is expanded.
            SwingWorkerTarget expander = new SwingWorkerTarget() {
                public void construct() {

                    if (selectIt) {
                        if (tableListener != null) {
                            table.addSortableTableListener(tableListener);
                            tableListener = null;
                        }

                        tree.setSelectionPath(newPath);
                    }

                    try {
                        tree.expandPath(newPath);
                    }
                    catch (EmptyStackException ese) {
                        // ignored
                    }
                }
            };

            suspendAndRun(expander);
        }

        /**
         * Waits on lockObject in WAIT_TIME slices for as long as more than WAIT_TIME has passed
         * since the last useful path; allDone's notifyAll wakes it.
         */
        void waitForCompletion() {

            synchronized (lockObject) {
                while (lastUsefulPath + WAIT_TIME < System.currentTimeMillis()) {

                    try {
                        lockObject.wait(WAIT_TIME);
                    }
                    catch (InterruptedException ie) {
                        // we were just woken up somehow so go back & check.
                    }
                }
            }
        }
    }

    public AbstractPopupList getPopupMenus() {

        return popupMenus;
    }

    // Waits briefly, then re-checks the reloader's paths unless interrupted.
    class InterruptibleSwingWorker extends SwingWorkerTarget implements InterruptibleProcess {

        /**
         * Set by interrupt; once set, the recheck is skipped after the sleep.
         */
        private boolean interrupted = false;

        public void construct() {
            try {
                Thread.sleep(500); // wait 1/2 second.
            }
            catch (InterruptedException ie) {
                // ignore
            }

            // Only the current reloader is checked, and that check may schedule another worker
            // like this one.
            if (!interrupted && reloader != null) {
                reloader.checkPaths(); // Will fire up another interruptible swing worker if needed
            }
        }

        public void interrupt() {

            interrupted = true;
            Thread.currentThread().interrupt();
        }

        public boolean isInterruptible() {

            return true;
        }

        public boolean wasInterrupted() {

            return interrupted;
        }
    }

    public void disconnect() {

        // A null connection is ignored.
        if (connection != null) {
            connection.disconnect();
        }
    }

    // Restores the stored status bar text and icon, e.g. after a progress
    // message overwrote the label.
    public void resetStatusBarText() {
        statusBarLabel.setIcon(statusBarIcon);
        statusBarLabel.setText(statusBarText);
    }
}
