/*
 * Shows the lines of one spooled file in a sortable, scrollable table, with tools to jump to a
 * page, search the text, change the font size and pick the alternating bar color. The table pulls
 * its rows through the data set producer built here; each load also sets lastPage, which later
 * bounds the page jump and sizes the search progress dialog. Searches run as SearchWorker tasks
 * through the owning window's suspendAndRun, with foundRowNumber and nextRowNumber carrying the
 * search position between a Find and later Find Next calls. Font size index and bar color are read
 * from the application configuration when the panel is built and written back whenever the user
 * changes them.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.busobj.OS400SpooledFileLine;
import com.elratia.common.as400.busobj.OS400SpooledFileProxy;
import com.elratia.common.as400.dm.OS400SpooledFileDM;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.SearchForPanel;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetClosedException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Panel that owns the table, its model and the tool strip above it; callers should call closePanel
 * when done so the model is closed.
 */
public class SpoolFileLineDataPanel extends JPanel {
    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(SpoolFileLineDataPanel.class.getName());

    /**
     * Suffix appended to SPOOL_FILE_VIEWER to form the configuration key that stores the bar color
     * as six hex digits.
     */
    private static final String CFG_BAR_COLOR = ".bar_color";
    /**
     * Suffix appended to SPOOL_FILE_VIEWER to form the configuration key that stores the font size
     * combo index, 0 (largest) to 4 (smallest).
     */
    private static final String CFG_FONT_SIZE = ".FontSize";

    /**
     * Common prefix of this viewer's configuration keys.
     */
    public static final String SPOOL_FILE_VIEWER = "SpoolFileViewer";

    private static final Logger logger = LogManager.getLogger(SpoolFileLineDataPanel.class);

    /**
     * Used as the parent for dialogs shown by this panel.
     */
    private Window myOwner;
    /**
     * Same object as myOwner, cast so the panel can call suspendAndRun and cancelButtonAction on
     * it.
     */
    private HSWindow myHSWindow;
    /**
     * Created in jbInit and exposed through getFindNextAction so the owner can bind it, for
     * example to F3.
     */
    private HSAction findNextAction = null;

    private JScrollPane spoolFileViewerScrollPane = new JScrollPane();
    private SortableTable spoolFileViewerTable;
    private SpoolFileLineDataTM spoolFileLineDataTM;
    private JButton hiddenRefreshF5Button = new JButton();

    /**
     * Both fields refer to the spooled file passed to the constructor: the proxy is handed to the
     * data manager, while the full object supplies page length and width.
     */
    private OS400SpooledFileProxy spoolFileProxy;
    private OS400SpooledFile fullSpooledFile;

    private JPanel viewerTools = new JPanel();
    private SearchForPanel searchPanel;

    // add page jump tool
    private JPanel pageTool = new JPanel();
    /**
     * Icon-only button sharing the jump page action with the Enter key in pageTextField.
     */
    private JButton jumpPageButton = null;
    private JComboBox fontSizeComboBox;
    /**
     * Created anew for each search; SearchWorker reports page progress to it and reads its cancel
     * flag.
     */
    private ProgressBarDialog searchDialog;
    /**
     * Row of the latest match; only meaningful while foundText is true.
     */
    private int foundRowNumber;
    /**
     * Row where the next search starts; Find resets it to 0 and each match moves it to the row
     * after the match.
     */
    private int nextRowNumber;

    /**
     * Set by SearchWorker.construct and read by its finished method to choose between selecting
     * the match and reporting no match.
     */
    private boolean foundText = false;
    private JLabel ofPageLabel = new JLabel(" " + rbh.getText("of") + " ");
    /**
     * Page count computed on every data set load; 0 until the first load finishes.
     */
    private int lastPage;
    private DataLabel lastPageDataLabel = new DataLabel();
    private HSJTextField pageTextField = new HSJTextField();

    private JButton barColorButton = new JButton();
    private JLabel barColorLabel = new JLabel(rbh.getText("bar_color") + ":");
    private JLabel searchLabel = new JLabel(rbh.getText("search_for") + ": ");

    /**
     * Key used to look up the spooled file data manager in ManagerRegistry.
     */
    private BasicIdentifier routingID;
    /**
     * Used only while building the panel to read the saved font size and bar color; saves fetch
     * their own manager.
     */
    private IApplicationConfigManager configManager;

    // Layout Managers
    private GridBagLayout gridBagLayout = new GridBagLayout();
    private GridBagLayout gbViewTools = new GridBagLayout();
    private GridBagLayout gbPageTool = new GridBagLayout();
    /**
     * Counts NotAuthorizedException failures in the producer so the error dialog appears only on
     * odd counts.
     */
    private int evenOdd;

    /**
     * The owner must be an HSWindow, or the cast below throws ClassCastException. A null
     * initialSort loads the table with the default sort chosen in init.
     */
    public SpoolFileLineDataPanel(Window owner, BasicIdentifier routingID, OS400SpooledFile spooledFile,
            SortField initialSort) {
        super();
        this.myOwner = owner;
        this.myHSWindow = (HSWindow) owner;
        this.routingID = routingID;
        this.spoolFileProxy = spooledFile;
        this.fullSpooledFile = spooledFile;
        // Builds the components and then loads the first data.
        init(initialSort);
    }

    private void init(SortField initialSort) {

        // jbInit must run first: it creates the table and installs the producer that reload uses.
        jbInit();

        if (initialSort == null) {
            // When no sort is given, the initial load uses GenericSortField(2, SORT_ASCENDING).
            reload(new GenericSortField(2, SortField.SORT_ASCENDING));
        } else {
            reload(initialSort);
        }
    }

    /**
     * Builds the producer the table calls on each load. It finds the spooled file data manager by
     * routing ID, fetches all line data for the file, and as a side effect sets lastPage and the
     * last page label before returning the data set.
     */
    public DataSetProducer createLineDataProducer() {

        DataSetProducer producer = new DataSetProducer() {

            public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort)
                    throws DataSetException, ResourceUnavailableException {
                // Looked up on each call, by name prefix, for the routing ID given to the
                // constructor.
                OS400SpooledFileDM mgr = (OS400SpooledFileDM) ManagerRegistry.getManagerStartsWith(routingID,
                        "COMMON.OS400SpooledFileDM");
                try {
                    DataSet ds = mgr.getSpooledFileLineData(identity, spoolFileProxy);
                    int size = ds.size();
                    float lpp = fullSpooledFile.getPageSizeLenth();
                    // Last page is the row count divided by lines per page, rounded up.
                    // With 130 rows at 60 lines per page this gives 3, so a partial final page is
                    // counted. A nonempty file shorter than one page gives 1, and a page size of 0
                    // divides a float by zero, which yields infinity and casts to Integer.MAX_VALUE.
                    lastPage = (int) Math.ceil(size / lpp);
                    lastPageDataLabel.setText(Integer.toString(lastPage));
                    return ds;
                } catch (NotAuthorizedException ex) {
                    // Kludge to prevent "Not Authorized" messages for each
                    // page of an unauthorized file
                    evenOdd++;
                    // Shows the error and closes the window on the 1st, 3rd, 5th failure and so
                    // on; even counts return null silently.
                    if (evenOdd % 2 == 1) {

                        ThrowableDialog.showThrowable(myOwner,
                                rbh.getMsg("not_auth_view_spooled_file"), ex);

                        myHSWindow.cancelButtonAction();
                    }
                    // Returned after both shown and silent failures, so the table receives no data
                    // set.
                    return null;
                }
            }
        };

        return producer;
    }

    /**
     * Builds every component, restores the saved font size and bar color, and lays out the tool
     * strip above the table; it must run before any reload.
     */
    private void jbInit() {

        spoolFileViewerScrollPane
                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        spoolFileViewerScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Initialize and Setup the 'spoolFileViewer' table.
        spoolFileLineDataTM = new SpoolFileLineDataTM(null,
                fullSpooledFile.getPageSizeWidth(), this);

        spoolFileViewerTable = new SortableTable(spoolFileLineDataTM);
        // initialize the Configuration manager for use with the bar color and
        // font settings.
        configManager = CommonMRHelper.getApplicationConfigManager("COMMON");

        // Keeps the panel's preferred width between 700 and 1200 pixels whatever width the first
        // column asks for; the height is fixed at 500.
        int preferredWidth = spoolFileLineDataTM.columnDefs[0].getPreferredWidth();
        if (preferredWidth < 700) {
            preferredWidth = 700;
        } else if (preferredWidth > 1200) {
            preferredWidth = 1200;
        }

        Dimension prefDimension = new Dimension(preferredWidth, 500);
        this.setPreferredSize(prefDimension);
        spoolFileViewerScrollPane.setPreferredSize(prefDimension);
        // From here on each table reload calls the producer above.
        spoolFileViewerTable.setProducer(createLineDataProducer());
        spoolFileViewerTable.setRowSelectionAllowed(true);
        spoolFileViewerTable.setColumnSelectionAllowed(false);
        spoolFileViewerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableUtilities.addCopyMenuToTable(spoolFileViewerTable, null, null, true);

        final JTableHeader header = spoolFileViewerTable.getTableHeader();
        header.setReorderingAllowed(true);

        // Never shown; getRefreshButton exposes it so clicking it programmatically reloads the
        // table.
        hiddenRefreshF5Button.setVisible(false);
        hiddenRefreshF5Button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hiddenRefreshF5Button_actionPerformed();
            }
        });

        pageTool.setDebugGraphicsOptions(0);
        pageTool.setLayout(gbPageTool);

        // Both actions are created before the widgets that use them, since the page field, jump
        // button and color button are wired to them below.
        HSAction jpa = setupJumpPage();

        HSAction bca = setupUserColorButton();

        // Pressing Enter in the page field runs the same page jump as the jump button.
        pageTextField.addActionListener(jpa);
        pageTextField.setMinimumSize(new Dimension(10, 20));
        pageTextField.setText("1");
        pageTextField.setHorizontalAlignment(SwingConstants.RIGHT);
        lastPageDataLabel.setHorizontalAlignment(SwingConstants.LEFT);

        jumpPageButton = setupPageJumpButton(jpa);

        spoolFileViewerScrollPane.getViewport().add(spoolFileViewerTable, null);
        findNextAction = setupfindNextF3Action();

        // The search panel's Find button runs the search from the top of the file, while Find Next
        // continues from nextRowNumber.
        searchPanel = new SearchForPanel(setupFindText(), findNextAction);
        searchPanel.setHideSearchLabel(true);

        // The first column's renderer draws the line text; setting its font here gives the medium
        // default before the saved size is applied.
        SpoolFileLineTableCellRenderer renderer = (SpoolFileLineTableCellRenderer) spoolFileLineDataTM
                .columnDefs[0].getRenderer();

        // default is medium font size
        Font monoFont = new Font("Monospaced", Font.PLAIN, 12);
        renderer.setFont(monoFont);

        JLabel fontSizeLabel = new JLabel(rbh.getText("font_size") + ":");

        fontSizeComboBox = new JComboBox();
        fontSizeComboBox.setPreferredSize(new HSJTextField(8).getPreferredSize());
        // Item order matters: index 0 is largest and index 4 is smallest, matching the cases in
        // setupFontSize and the saved config value.
        fontSizeComboBox.addItem(rbh.getText("largest"));
        fontSizeComboBox.addItem(rbh.getText("larger"));
        fontSizeComboBox.addItem(rbh.getText("medium"));
        fontSizeComboBox.addItem(rbh.getText("smaller"));
        fontSizeComboBox.addItem(rbh.getText("smallest"));
        // set font size
        int mySize = 2; // default is medium size
        // A missing or non-numeric value makes parseInt throw, and a negative one is replaced, so
        // both fall back to index 2, medium.
        try {
            mySize = Integer.parseInt(configManager.getProperty(SPOOL_FILE_VIEWER + CFG_FONT_SIZE));
            if (mySize < 0) {
                mySize = 2;
            }
        } catch (Exception ex) {
            mySize = 2; // default is medium size
        }
        // The listener is registered before the index is set, so selecting the saved index runs
        // it, which applies the size to the table and writes the index back to the configuration.
        fontSizeComboBox.addActionListener(setupFontSize());
        fontSizeComboBox.setSelectedIndex(mySize);

        barColorButton = setupBarColorButton(bca);

        // set the bar color
        try {
            String hexColor = null;
            hexColor = configManager.getProperty(SPOOL_FILE_VIEWER + CFG_BAR_COLOR);
            if (hexColor != null) {
                logger.debug("bar color " + hexColor);
                spoolFileViewerTable.setUserSetColor(Color.decode("0x" + hexColor));
                spoolFileViewerTable.setIsUserSetColor(true);
            }
        } catch (Exception ex) {
            if (logger.isDebugEnabled()) {
                logger.debug("Could not restore bar color", ex);
            }
        }

        JLabel pageLabel = new JLabel(rbh.getText("page") + ": ");

        pageTextField.setColumns(5);
        viewerTools.setLayout(gbViewTools);
        // Row 0 of the tool strip holds the page label, page field, "of" label and last page
        // number, with the font size controls in columns 5 and 6.
        pageTool.add(pageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pageTool.add(pageTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        pageTool.add(ofPageLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        pageTool.add(lastPageDataLabel, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));

        pageTool.add(jumpPageButton, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 46, 0, 6), 0, 0));

        // second row
        pageTool.add(searchLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        pageTool.add(searchPanel, new GridBagConstraints(1, 1, 4, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));

        // general section
        pageTool.add(fontSizeLabel, new GridBagConstraints(5, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pageTool.add(fontSizeComboBox, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6),
                0, 0));
        pageTool.add(barColorLabel, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pageTool.add(barColorButton, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // The tool strip fills row 0 horizontally only, and the scroll pane in row 1 takes all
        // extra vertical space.
        viewerTools.add(pageTool, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 6, 0, 6), 0, 0));
        this.setLayout(gridBagLayout);
        this.add(viewerTools, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        this.add(spoolFileViewerScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

    }

    /*
     * Returns the user-set bar color as a six-digit hex RGB string.
     */
    private String getInfoColorHexStr() {
        // getRGB packs alpha into the top byte, so an opaque color gives eight hex digits such as
        // "ff3366cc", and substring(2, 8) keeps "3366cc", the form jbInit reads back.
        return Integer.toHexString(spoolFileViewerTable.getUserSetColor().getRGB()).substring(2, 8);
    }

    /**
     * Makes an icon-only square button with the action's long description as tooltip; clearing the
     * text and mnemonic removes what setAction copied from the action.
     */
    private JButton setupBarColorButton(HSAction barColorAction) {

        JButton button = new JButton();
        button.setAction(barColorAction);

        button.setText("");
        button.setMnemonic(0);
        button.setToolTipText(barColorAction.getLongDescription());
        // Each side equals a default text field's preferred height, so the button lines up with
        // the fields in the same row.
        Dimension d = new Dimension((int) new HSJTextField().getPreferredSize().getHeight(),
                (int) new HSJTextField().getPreferredSize().getHeight());
        button.setPreferredSize(d);
        button.setMinimumSize(d);

        ImageIcon icon = barColorAction.getSmallIcon();
        if (icon != null) {
            button.setIcon(icon);
        }
        return button;
    }

    /**
     * Same construction as setupBarColorButton, applied to the page jump action.
     */
    private JButton setupPageJumpButton(HSAction pageJumpAction) {

        JButton button = new JButton();
        button.setAction(pageJumpAction);

        button.setText("");
        button.setMnemonic(0);
        button.setToolTipText(pageJumpAction.getLongDescription());
        Dimension d = new Dimension((int) new HSJTextField().getPreferredSize().getHeight(),
                (int) new HSJTextField().getPreferredSize().getHeight());
        button.setPreferredSize(d);
        button.setMinimumSize(d);

        ImageIcon icon = pageJumpAction.getSmallIcon();
        if (icon != null) {
            button.setIcon(icon);
        }
        return button;
    }

    /**
     * Passed straight to the table model.
     */
    public void setSortFields(SortField[] sortableFields) {
        this.spoolFileLineDataTM.setSortFields(sortableFields);
    }

    /**
     * Reloads with the table's current settings and then refreshes the page field from the top
     * visible row.
     */
    public void reload() {
        this.spoolFileViewerTable.reload();
        updatePageNumberVisible();
    }

    /**
     * Like reload(), but passes the given sort to the table's reload.
     */
    public void reload(SortField defaultSort) {
        this.spoolFileViewerTable.reload(defaultSort);
        updatePageNumberVisible();
    }

    public void setDataFilter(DataFilter dataFilter) {
        spoolFileViewerTable.setDataFilter(dataFilter);
    }

    private void hiddenRefreshF5Button_actionPerformed() {
        reload();
    }

    /**
     * Opens a color chooser seeded with the table background; a canceled dialog returns null and
     * leaves everything unchanged.
     */
    private HSAction setupUserColorButton() {
        HSAction action = new HSAction() {
            public void actionPerformed(ActionEvent ae) {
                Color newColor = JColorChooser
                        .showDialog(myOwner, rbh.getText("bar_color"),
                                spoolFileViewerTable.getBackground());
                if (newColor != null) {
                    spoolFileViewerTable.setUserSetColor(newColor);
                    spoolFileViewerTable.setIsUserSetColor(true);
                    // Invalidating and repainting makes the new bar color show at once.
                    spoolFileViewerTable.invalidate();
                    spoolFileViewerTable.repaint();
                    // save the bar color in the configuration
                    IApplicationConfigManager manager = CommonMRHelper
                            .getApplicationConfigManager("COMMON");
                    // Saved as six hex digits under SPOOL_FILE_VIEWER + CFG_BAR_COLOR, the key
                    // jbInit reads.
                    manager.setProperty(SPOOL_FILE_VIEWER + CFG_BAR_COLOR, getInfoColorHexStr());
                }
            }
        };
        action.setName(rbh.getText("bar_color"));
        action.setShortDescription(rbh.getText("bar_color"));
        action.setLongDescription(rbh.getText("bar_color"));
        action.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/colors_16.png"));
        return action;
    }

    // find next match when pressing "F3" key
    private HSAction setupfindNextF3Action() {
        // Continues searching from nextRowNumber without resetting it, so repeated presses step
        // through matches.
        HSAction action = new HSAction() {
            public void actionPerformed(ActionEvent ae) {
                String searchItem = (String) searchPanel.searchComboBox.getEditor().getItem();
                String searchText = rbh.getText("search_for") + ": " + searchItem;
                // Empty text does nothing here, unlike Find, which shows a message.
                if (searchItem != null && searchItem.length() > 0) {
                    // Disabled until SearchWorker.finished re-enables it, so a second Find Next
                    // cannot start while a search is still running.
                    searchPanel.findNextF3Button.setEnabled(false);
                    // The dialog's range is lastPage because the worker reports page numbers as
                    // progress.
                    searchDialog = new ProgressBarDialog(myOwner,
                            rbh.getText("search_spooled_file"), searchText, lastPage);

                    myHSWindow.suspendAndRun(new SearchWorker());
                }
            }
        };
        action.setName(rbh.getText("find_next"));
        action.setShortDescription(rbh.getText("find_next_text"));
        action.setLongDescription(rbh.getText("find_next_text"));
        action.setSmallIcon(HSImages
                .getImage("com/elratia/common/client/images/find_again_16.png"));
        return action;
    }

    /**
     * Listener for the font size combo; the work runs through the window's suspendAndRun.
     */
    private ActionListener setupFontSize() {
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                myHSWindow.suspendAndRun(new SwingWorkerTarget() {

                    public void construct() {
                        // default is medium font size
                        Font monoFont = new Font("Monospaced", Font.PLAIN, 12);
                        int index = fontSizeComboBox.getSelectedIndex();
                        // Column width is page width times a per-size character width plus 40; a
                        // 132-character page gives 132 * 7 + 40 = 964 at medium and 132 * 5 + 40 =
                        // 700 at smallest.
                        int newSize = Math.round((fullSpooledFile.getPageSizeWidth() * 7f) + 40f);
                        SpoolFileLineTableCellRenderer renderer = (SpoolFileLineTableCellRenderer) spoolFileLineDataTM
                                .columnDefs[0].getRenderer();
                        // Each index sets row height, font point size and width factor together:
                        // largest 25/24/14, larger 22/18/11, medium 20/12/7, smaller 18/10/6,
                        // smallest 16/9/5.
                        switch (index) {
                            case 3: // smaller
                                spoolFileViewerTable.setRowHeight(18);
                                monoFont = new Font("Monospaced", Font.PLAIN, 10);
                                newSize = Math.round((fullSpooledFile.getPageSizeWidth() * 6f) + 40f);
                                break;
                            case 2: // normal size
                                spoolFileViewerTable.setRowHeight(20);
                                monoFont = new Font("Monospaced", Font.PLAIN, 12);
                                newSize = Math.round((fullSpooledFile.getPageSizeWidth() * 7f) + 40f);
                                break;
                            case 1: // larger
                                spoolFileViewerTable.setRowHeight(22);
                                monoFont = new Font("Monospaced", Font.PLAIN, 18);
                                newSize = Math.round((fullSpooledFile.getPageSizeWidth() * 11f) + 40f);
                                break;
                            case 0: // largest
                                spoolFileViewerTable.setRowHeight(25);
                                monoFont = new Font("Monospaced", Font.PLAIN, 24);
                                newSize = Math.round((fullSpooledFile.getPageSizeWidth() * 14f) + 40f);
                                break;
                            case 4: // smallest
                                spoolFileViewerTable.setRowHeight(16);
                                monoFont = new Font("Monospaced", Font.PLAIN, 9);
                                newSize = Math.round((fullSpooledFile.getPageSizeWidth() * 5f) + 40f);
                                break;
                            // An index outside 0 to 4 keeps the medium font and width set above
                            // but leaves the row height unchanged.
                            default:
                                break;
                        }
                        renderer.setFont(monoFont);
                        spoolFileLineDataTM.columnDefs[0].setPreferredWidth(newSize);

                        // Setting the same model again makes the table rebuild its columns from
                        // the definitions, so the new preferred width takes effect.
                        spoolFileViewerTable.setModel(spoolFileLineDataTM);
                        // save the font size in the configuration
                        IApplicationConfigManager manager = CommonMRHelper
                                .getApplicationConfigManager("COMMON");
                        // Stores the index itself, which jbInit later passes to setSelectedIndex.
                        manager.setProperty(SPOOL_FILE_VIEWER + CFG_FONT_SIZE,
                                String.valueOf(index));

                    }

                });
            }
        };
        return actionListener;
    }

    // find text from beginning of the file
    private HSAction setupFindText() {
        // Starts a new search at row 0; empty text shows a message instead of searching.
        HSAction action = new HSAction() {
            public void actionPerformed(ActionEvent ae) {
                String searchItem = (String) searchPanel.searchComboBox.getEditor().getItem();
                if (searchItem != null && searchItem.length() > 0) {
                    String searchText = rbh.getText("search_for") + ": " + searchItem;
                    nextRowNumber = 0;
                    searchDialog = new ProgressBarDialog(myOwner,
                            rbh.getText("search_spooled_file"), searchText, lastPage);
                    myHSWindow.suspendAndRun(new SearchWorker());
                } else {
                    JOptionPane.showMessageDialog(myOwner, rbh.getMsg("enter_search_text"), rbh
                            .getText("view_spooled_file"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };
        action.setName(rbh.getText("find"));
        action.setShortDescription(rbh.getText("find_text"));
        action.setLongDescription(rbh.getText("find_text"));
        action.setSmallIcon(HSImages
                .getImage("com/elratia/common/client/images/find_text_16.png"));
        return action;
    }

    // this is to get the top row displayed and its page number
    protected void updatePageNumberVisible() {
        try {
            Point currentPoint = spoolFileViewerScrollPane.getViewport().getViewPosition();
            int currentRow = spoolFileViewerTable.rowAtPoint(currentPoint);
            OS400SpooledFileLine lineObject = spoolFileLineDataTM
                    .getRow(currentRow);
            // When no line object comes back, the page field keeps its previous text.
            if (lineObject != null) {
                pageTextField.setText(String.valueOf(lineObject.getPageNumber()));

            }
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(myOwner, rbh.getText("spooled_file_viewer"), ex
                    .getMessage(), ex);
        }

    }

    /**
     * Jumps to the page typed in the page field, rejecting values below 1, above lastPage or not
     * numeric with a message and no scroll.
     */
    private HSAction setupJumpPage() {
        HSAction action = new HSAction() {
            public void actionPerformed(ActionEvent ae) {
                myHSWindow.suspendAndRun(new SwingWorkerTarget() {
                    public void construct() {
                        int pageNumber;
                        int pageRow = 0;
                        try {
                            pageNumber = Integer.parseInt(pageTextField.getText());
                            if (pageNumber < 1) {
                                JOptionPane.showMessageDialog(myOwner, rbh
                                        .getMsg("page_num_must_greater_than_zero"));
                                return;
                            }
                            // Because lastPage is rounded up, the partial last page can be
                            // reached through this field.
                            if (pageNumber > lastPage) {
                                JOptionPane.showMessageDialog(myOwner, rbh
                                        .getMsg("page_num_must_less_than_last"));
                                return;
                            }
                            float linesPerPage = fullSpooledFile.getPageSizeLenth();
                            // Row is pageNumber * lines per page - (lines per page - 1); with 60
                            // lines per page, page 1 gives row 1 and page 3 gives 180 - 59 = 121.
                            // The float result is truncated to int.
                            pageRow = (int) (pageNumber * linesPerPage - (linesPerPage - 1f));
                        } catch (Exception ex) {
                            ThrowableDialog.showInformation(myOwner, rbh
                                    .getText("numeric_page_num"), rbh
                                    .getMsg("numeric_page_num"), ex);
                            return;
                        }

                        Rectangle r = spoolFileViewerTable.getCellRect(pageRow, 0, true);
                        JViewport vewScr = spoolFileViewerScrollPane.getViewport();
                        int scrPosX = vewScr.getViewPosition().x;
                        int scrPosY = vewScr.getViewPosition().y;
                        int scrHeight = vewScr.getExtentSize().height;
                        // Scrolls only when the target row is not fully visible: with the view at
                        // y 0, height 500 and 20-pixel rows, a row at y 600 ends at 620, past 500,
                        // so the view moves to y 600. The horizontal position is kept.
                        if (r.y < scrPosY
                                || r.y + spoolFileViewerTable.getRowHeight() > scrPosY + scrHeight) {
                            vewScr.setViewPosition(new Point(scrPosX, r.y));
                        }
                    }

                    // Repaints once the jump has been applied.
                    public void finished() {
                        SpoolFileLineDataPanel.this.repaint();
                    }
                });
            }
        };

        action.setName(rbh.getText("jump_page"));
        action.setShortDescription(rbh.getText("jump_page"));
        action.setLongDescription(rbh.getText("jump_page"));
        action.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/file_16.png"));
        return action;
    }

    /**
     * Closes the table model; any failure is logged at info level instead of thrown.
     */
    public void closePanel() {

        if (spoolFileLineDataTM != null) {
            try {
                spoolFileLineDataTM.close();
            } catch (Exception ex) {
                logger.info("Error closing table model: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * @return Returns the findNextAction.
     */
    public HSAction getFindNextAction() {
        return findNextAction;
    }

    /**
     * @return Returns the refreshButton.
     */
    public JButton getRefreshButton() {
        return hiddenRefreshF5Button;
    }

    /**
     * Scans table rows from nextRowNumber to the end, comparing the search text at each offset of
     * a line's text and updating the progress dialog with the page number. It stops at the first
     * match or when the dialog is canceled, and finished then selects and shows the match or
     * reports that none was found.
     */
    class SearchWorker extends SwingWorkerTarget {

        @Override
        public void construct() {
            // Reset so that a search which finds nothing leaves foundText false for finished.
            foundText = false;
            OS400SpooledFileLine lineObject = null;
            String searchText = (String) searchPanel.searchComboBox.getEditor().getItem();
            // Records the text on the search panel before it is validated.
            searchPanel.setLastSearchText(searchText);
            if( searchText == null || searchText.length() <= 0 ) { 
                JOptionPane.showMessageDialog(myOwner, rbh.getMsg("search_text_not_found"));
                return; 
            }

            // Uses the table's row count at the start; rows added later are not scanned.
            int lastRow = spoolFileViewerTable.getRowCount();
            for (int lineNumber = nextRowNumber; lineNumber < lastRow ; lineNumber++) {
                lineObject = null;
                try {
                    // Each row is fetched from the model by index, so a search can run through the
                    // whole file.
                    lineObject = (OS400SpooledFileLine) spoolFileLineDataTM.get( lineNumber );
                } catch (BadDataException ex) {
                    // If it's a BadDataException, we can retrieve the data
                    lineObject =(OS400SpooledFileLine) ex.getLoadedObject();
                } catch (DataSetClosedException ex) { 
                    // Errors are shown over the progress dialog when it is visible, or else over
                    // the owner; either way the search ends.
                    Component parentComp = myOwner;
                    if (searchDialog != null && searchDialog.getDialog() != null && searchDialog.getDialog().isShowing()) {
                        parentComp = searchDialog.getDialog();
                    }
                    ThrowableDialog.showThrowable(parentComp,rbh.getMsg("rerun_search"),ex); 
                    return;
                } catch (Exception ex) { // any other failure aborts the search
                    Component parentComp = myOwner;
                    if (searchDialog != null && searchDialog.getDialog() != null && searchDialog.getDialog().isShowing()) {
                        parentComp = searchDialog.getDialog();
                    }
                    ThrowableDialog.showThrowable(parentComp,rbh.getMsg("search_problem"),ex);
                    return;
                }

                String line = lineObject.getFirstLine();
                showProgress(lineObject.getPageNumber());
                if (line.length() >= searchText.length()) {
                    // Tries every start position where the text fits: for a 10-character line and
                    // 3-character search, i runs from 0 to 7.
                    for (int i = 0; i <= line.length() - searchText.length(); i++) {
                        // The first argument is the ignoreCase flag, so it is true when the match
                        // case box is unchecked.
                        foundText = line.regionMatches(
                                                       //Use case-insensitive matching only when
                                                       //'match case' check box is unchecked.
                                                       !searchPanel.matchcaseCheckBox.isSelected(),
                                                       i, searchText, 0, searchText.length());
                        if (foundText) { // found 
                            foundRowNumber = lineNumber;
                            // Find Next resumes one row after the match, so the same line is not
                            // matched again.
                            nextRowNumber = foundRowNumber;
                            if( foundRowNumber < lastRow ) { 
                                nextRowNumber = foundRowNumber + 1;
                            }
                            break;
                        }
                    }
                }
                // The cancel flag is checked only between lines, so a cancel takes effect after
                // the current line is scanned.
                if (foundText || searchDialog.isCanceled()) { 
                    break;
                }
            }
                        
        }

        /**
         * The worker may run off the event thread, so the progress update is queued with
         * invokeLater.
         */
        public void showProgress(final int i) {

            // Update the progress bar on the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    searchDialog.setProgress(i, rbh.getText("pages"));
                }
            });

        }

        @Override
        public void finished() {

            // Closes the progress dialog before selecting or scrolling, whether or not text was
            // found.
            if (searchDialog != null) {
                searchDialog.close();
            }

            if (foundText) { // found text, if false, not found
                // Selects the matching row and scrolls it into view with the same visibility check
                // as the page jump.
                spoolFileViewerTable.setRowSelectionInterval(foundRowNumber, foundRowNumber);
                Rectangle r = spoolFileViewerTable.getCellRect(foundRowNumber, 0, true);
                JViewport vewScr = spoolFileViewerScrollPane.getViewport();
                int scrPosX = vewScr.getViewPosition().x;
                int scrPosY = vewScr.getViewPosition().y;
                int scrHeight = vewScr.getExtentSize().height;
                if (r.y < scrPosY || r.y + spoolFileViewerTable.getRowHeight() > scrPosY + scrHeight) {
                    vewScr.setViewPosition(new Point(scrPosX, r.y));
                }
            } else { // text not found 
                // Only report error if this was not due to a canceled search: 
                if( !searchDialog.isCanceled() ) { 
                    JOptionPane.showMessageDialog(myOwner, rbh.getMsg("search_text_not_found"));
                }
            }
            // Syncs the page field to the new top row and re-enables Find Next, which the Find
            // Next action had disabled.
            updatePageNumberVisible();
            SpoolFileLineDataPanel.this.repaint();
            searchPanel.findNextF3Button.setEnabled(true);
        }
    }
}
