package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.ASP;
import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400ObjectListFilter;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputComboBox;
import com.elratia.common.client.components.table.deprecated.HeaderRenderer;
import com.elratia.common.client.components.table.deprecated.SortTableModel;
import com.elratia.common.client.util.ColumnData;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is a dialog that lets the user search and pick a *LIB object from a list for any system
 */

public class LibraryFinderDialog extends HSJDialog
{
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.common.client.os400.LibraryFinderDialog");

    private static final Logger logger = LogManager.getLogger(LibraryFinderDialog.class);

    public static final String LIBRARYFILTER_ALL = "*ALL";
    private static final String[] libraryFilterSpecialValues =
    {
        LIBRARYFILTER_ALL
    };

    private LibraryFinderControl olfc = new LibraryFinderControl();

    // boolean to indicate if multiple libraries may be selected
    private boolean multiSelect = false;

    // The library chosen in single-select mode
    private OS400Object selected_OFB;
    // The libraries chosen in multi-select mode
    private OS400Object[] selected_OFBS;

    private GridBagLayout gbMain = new GridBagLayout();
    private GridBagLayout gbHeader = new GridBagLayout();
    private GridBagLayout gbList = new GridBagLayout();
    private GridBagLayout gbThis = new GridBagLayout();
    private GridBagLayout gbButtons = new GridBagLayout();

    private JPanel pnlMain = new JPanel();
    private JPanel pnlHeader = new JPanel();
    private JPanel pnlList = new JPanel();
    private JPanel pnlButtons = new JPanel();

    private Dimension comboBoxDim = new HSJTextField(12).getPreferredSize();

    private JLabel lblASP = new JLabel();

    private String[] ASP_VALUES =
        // Default values; the ASP group names of the system are added in jbInit().
        {
            "*", "*SYSBAS", "*ALLAVL"
        };
    private JComboBox cmbASP = new JComboBox(ASP_VALUES);

    private JCheckBox chkIncludeSYSBAS = new JCheckBox();
    private JLabel lblLibrary = new JLabel();
    private RestrictedInputComboBox jcbLibraryFilter = null;

    private JButton btnCancel = new JButton();
    private JButton btnSelect = new JButton();

    private JButton btnRefresh = new JButton();
    private JScrollPane scrollLibs = new JScrollPane();
    private HSJTable tableLibs;
    private Vector gridColumns = new Vector();
    private HeaderRenderer renderer;
    private DefaultListSelectionModel lsm = new DefaultListSelectionModel();

    private HSAction selectAction = new HSAction();

    private SortTableModel_NoEdit sorter;

    private LibraryFinderTM libraryFinderTM;

    // A variable for focus control
    private Component lastFocused = null;

    private BasicIdentifier routingID;

    private int currSortColumn = 0;
    private int currSortDirection = 1;

    private boolean tweakedSize;

    private boolean showASPPrompts = true;

    private String currentLibraryEntry = null;
    private String currentASPEntry = null;
    private boolean currentIncludeSYSBASSetting = true;

    private boolean cmbASPPopupUsed = false;
    private boolean libraryPopupUsed = false;

    private LibraryFinderDialog(Frame frame, boolean modal, BasicIdentifier routingID, LibraryFinderControl olfc)
    {
        super(frame, modal);
        this.olfc = olfc;
        this.routingID = routingID;
        init();
    }

    private LibraryFinderDialog(Dialog dialog, boolean modal, BasicIdentifier routingID, LibraryFinderControl olfc)
    {
        this(dialog, modal, routingID, olfc, true);
    }

    private LibraryFinderDialog(Dialog dialog, boolean modal, BasicIdentifier routingID, LibraryFinderControl olfc, boolean showASP)
    {
        super(dialog, modal);
        this.olfc = olfc;
        this.routingID = routingID;
        this.showASPPrompts = showASP;
        init();
    }

    /**
     * Invoke this function to display a dialog which returns the LIB object selected from a list of available LIB objects.
     *
     * @param parent
     *            the Frame or Dialog that owns the finder.
     * @param routingID
     *            the ID of a particular AS400.
     * @return The selected library, or null if none was selected.
     */
    public static OS400Object findLibrary(Window parent, BasicIdentifier routingID)
    {
        LibraryFinderControl olfc = new LibraryFinderControl();
        return findLibrary(parent, routingID, olfc);
    }

    /**
     * Invoke this function to display a dialog which returns the LIB object selected from a list of available LIB objects.
     *
     * @param parent
     *            the Frame or Dialog that owns the finder.
     * @param routingID
     *            the ID of a particular AS400.
     * @param olfc
     *            The configuration control object for this dialog.
     * @return The selected library, or null if none was selected.
     */
    public static OS400Object findLibrary(Window parent, BasicIdentifier routingID, LibraryFinderControl olfc)
    {
        return findLibrary(parent, routingID, olfc, true);
    }

    /**
     * Invoke this function to display a dialog which returns the LIB object selected from a list of available LIB objects.
     *
     * @param parent
     *            the Frame or Dialog that owns the finder.
     * @param routingID
     *            The ID of a particular AS400
     * @param olfc
     *            The configuration control object for this dialog.
     * @param showCmbASP
     *            Whether or not the ASP group elements should be shown (only used for a Dialog parent).
     * @return The selected library, or null if none was selected.
     */
    public static OS400Object findLibrary(Window parent, BasicIdentifier routingID, LibraryFinderControl olfc, boolean showCmbASP)
    {
        LibraryFinderDialog os400ObjFinder = null;

        if(parent instanceof Frame)
        {
            Frame frame = (Frame) parent;
            os400ObjFinder = new LibraryFinderDialog(frame, true, routingID, olfc);
        }
        else if(parent instanceof Dialog)
        {
            Dialog dialog = (Dialog) parent;
            os400ObjFinder = new LibraryFinderDialog(dialog, true, routingID, olfc, showCmbASP);
        }
        else
        {
            throw new RuntimeException("Library finder parent must be a Frame or Dialog.");
        }

        // The initial ASP group from the control is passed straight to the load, not the combo
        // box's selection.
        OS400Object foundLib = os400ObjFinder.showFinder(olfc.getInitialASPGroup());

        return foundLib;
    }

    /**
     * Invoke this function to display a dialog which lets the user select a number of LIB objects from a list of available LIB objects.
     *
     * @param parent
     *            the Frame or Dialog that owns the finder.
     * @param routingID
     *            the ID of a particular AS400.
     * @return The selected libraries, or null if none were selected.
     */
    // This call will just call the multi selection finder
    public static OS400Object[] findLibraries(Window parent, BasicIdentifier routingID)
    {
        LibraryFinderControl olfc = new LibraryFinderControl();
        return findLibraries(parent, routingID, olfc);
    }

    /**
     * Invoke this function to display a dialog which lets the user select a number of LIB objects from a list of available LIB objects.
     *
     * @param parent
     *            the Frame or Dialog that owns the finder.
     * @param routingID
     *            The ID of a particular AS400
     * @param olfc
     *            The configuration control object for this dialog.
     *
     * @return The selected libraries, or null if none were selected.
     */
    public static OS400Object[] findLibraries(Window parent, BasicIdentifier routingID, LibraryFinderControl olfc)
    {
        LibraryFinderDialog os400ObjFinder = null;

        if(parent instanceof Frame)
        {
            Frame frame = (Frame) parent;
            os400ObjFinder = new LibraryFinderDialog(frame, true, routingID, olfc);
        }
        else if(parent instanceof Dialog)
        {
            Dialog dialog = (Dialog) parent;
            // The multi-select finder always shows the ASP prompts, whatever the parent type.
            os400ObjFinder = new LibraryFinderDialog(dialog, true, routingID, olfc);
        }
        else
        {
            throw new RuntimeException("Library finder parent must be a Frame or Dialog.");
        }

        OS400Object[] foundLibs = os400ObjFinder.showMultiFinder(olfc.getInitialASPGroup());

        return foundLibs;
    }

    /**
     * Focus and enabled states are applied after the layout is built, because enableScreen() reads
     * the combo box and table that jbInit() creates.
     */
    private void init()
    {
        jbInit();
        enableScreen(true);
    }

    private void jbInit()
    {
        setDefaultHelp(CommonHelpManager.ID_OS400_OBJECT_FINDER);

        setTitle(olfc.getTitle());

        setRefreshButton(btnRefresh);
        setCancelButton(btnCancel);
        setDefaultButton(btnSelect);

        getContentPane().setLayout(gbThis);
        pnlList.setLayout(gbList);
        pnlHeader.setLayout(gbHeader);
        pnlMain.setLayout(gbMain);
        pnlButtons.setLayout(gbButtons);

        lblLibrary.setText(rbh.getText("LibFilter"));

        btnCancel.setText(rbh.getText("Cancel"));
        btnRefresh.setText(rbh.getText("Refresh"));
        btnRefresh.setMnemonic(rbh.getStdMsg("refresh_verb_mnemonic").charAt(0));

        if(this.showASPPrompts)
        {
            lblASP.setText(rbh.getText("ASPGroup"));

            chkIncludeSYSBAS.setText(rbh.getText("IncSYSBAS"));
            chkIncludeSYSBAS.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    if(e.getKeyCode() == KeyEvent.VK_ENTER && anyFilterChanges())
                    {
                        btnRefresh_actionPerformed();
                    }
                }
            });

            // Set the length of the combo boxes...
            cmbASP.setPreferredSize(comboBoxDim);

            // The initial group is set now and set again after the background list loads.
            // Otherwise a group name not among the defaults could not be selected yet.
            cmbASP.setSelectedItem(olfc.getInitialASPGroup());
            cmbASP.addPopupMenuListener(new PopupMenuListener()
            {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e)
                {
                    cmbASPPopupUsed = true;
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
                {
                    cmbASPPopupUsed = false;
                }

                public void popupMenuCanceled(PopupMenuEvent e)
                {
                }
            });

            cmbASP.addKeyListener(new java.awt.event.KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    // Same popup guard as the library filter, so choosing an item from the ASP
                    // list with Enter does not trigger a reload.
                    if(e.getKeyCode() == KeyEvent.VK_ENTER && cmbASPPopupUsed == false && anyFilterChanges())
                    {
                        btnRefresh_actionPerformed();
                    }
                }
            });

            // Load the ASP group names of the system in the background...
            suspendAndRun(new SwingWorkerTarget()
            {
                Proxy[] aspGroups = null;

                public void construct()
                {
                    aspGroups = AS400MRHelper.getOS400SupportDM(routingID).getAspGroupNamesAsProxies();
                }

                public void finished()
                {
                    if(aspGroups != null && aspGroups.length > 0)
                    {
                        for(int i = 0; i < aspGroups.length; i++)
                        {
                            // Group names are added after the defaults "*", "*SYSBAS" and
                            // "*ALLAVL", which stay first in the list.
                            cmbASP.addItem(aspGroups[i].getName());
                        }

                        // Initialize ASP value...
                        cmbASP.setSelectedItem(olfc.getInitialASPGroup());

                    }
                    else
                    {
                        logger.debug("No ASP items found. Using defaults.");
                    }
                }
            });
        }

        jcbLibraryFilter = new RestrictedInputComboBox(LibraryFinderDialog.libraryFilterSpecialValues);

        // Ten characters matches the length limit that getLibraryFilter() enforces.
        jcbLibraryFilter.setMaxTextLength(10, false);

        // Set the length of the combo boxes...
        jcbLibraryFilter.setPreferredSize(comboBoxDim);

        jcbLibraryFilter.setEditable(true);
        jcbLibraryFilter.setSelectedItem(LibraryFinderDialog.LIBRARYFILTER_ALL);

        // Used to flag that the pop up is used so that we can tell if the it is Enter key hit or popup selection...
        jcbLibraryFilter.getEditor().addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Enter inside an open popup only picks an item. A refresh fires only when Enter
                // is pressed with the popup closed and some filter value has actually changed.
                if(libraryPopupUsed == false)
                {
                    jcbLibraryFilter.setSelectedItem(jcbLibraryFilter.getEditor().getItem());

                    if(anyFilterChanges())
                    {
                        btnRefresh_actionPerformed();
                    }
                }
            }
        });

        jcbLibraryFilter.addPopupMenuListener(new PopupMenuListener()
        {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e)
            {
                libraryPopupUsed = true;
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
            {
                libraryPopupUsed = false;
            }

            public void popupMenuCanceled(PopupMenuEvent e)
            {
            }
        });

        getContentPane().add(
            pnlMain,
            new GridBagConstraints(0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
                0));
        pnlMain.add(
            pnlHeader,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        pnlHeader.add(
            lblLibrary,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        pnlHeader.add(
            jcbLibraryFilter,
            new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        if(this.showASPPrompts)
        {
            pnlHeader.add(
                lblASP,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            pnlHeader.add(
                cmbASP,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            pnlHeader.add(
                chkIncludeSYSBAS,
                new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        }

        pnlMain.add(
            pnlList,
            new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        pnlList.add(
            scrollLibs,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        pnlMain.add(
            pnlButtons,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 6), 0, 0));

        pnlButtons.add(
            btnRefresh,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
        pnlButtons.add(
            btnSelect,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
        pnlButtons.add(
            btnCancel,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));

        jcbLibraryFilter.setSelectedItem(olfc.getInitialLibFilter());
        currentLibraryEntry = jcbLibraryFilter.getSelectedItem().toString();

        if(this.showASPPrompts)
        {
            // Remember the initial filter values so later changes can be detected.
            cmbASP.setSelectedItem(olfc.getInitialASPGroup());
            // Saved at start so anyFilterChanges() reports no change until the user edits a
            // filter.
            currentASPEntry = cmbASP.getSelectedItem().toString();

            chkIncludeSYSBAS.setSelected(olfc.isInitialIncludeSYSBAS());
        }

        setupTable();

        setupActionListeners();
    }

    private void setupActionListeners()
    {
        btnRefresh.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Handle the case where the user typed something into the field but didn't press ENTER...
                if(showASPPrompts)
                {
                    // The editor text is copied into the selection so typed but uncommitted values
                    // are used. cmbASP is never made editable here, so this may only re-set the
                    // current item.
                    cmbASP.setSelectedItem(cmbASP.getEditor().getItem());
                }

                jcbLibraryFilter.setSelectedItem(jcbLibraryFilter.getEditor().getItem());

                btnRefresh_actionPerformed();
            }
        });

        selectAction.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnSelect_actionPerformed();
            }
        });

        // define the name and action command associated with the 'Select' button
        selectAction.setName(rbh.getText("Select"));
        selectAction.setActionCommand("select_library");
        btnSelect.setAction(selectAction);

        btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCancel_actionPerformed();
            }
        });

        // The action listener is not attached if not showing ASP prompts...
        if(this.showASPPrompts)
        {
            cmbASP.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    cmbASP_actionPerformed();
                }
            });

        }

        // Listener added to the default ListSelectionModel so that the 'select' button
        // will be enabled or disabled at the time of a change to the list selection
        lsm.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Set select button enabled when a library is selected...
                selectAction.setEnabled(tableLibs.getSelectedRowCount() > 0);
            }
        });
    }

    private void setupTable()
    {
        ColumnData cd = null;

        // Only for headings...
        renderer = new HeaderRenderer(4);

        cd = new ColumnData(LibraryFinderTM.headings[0], LibraryFinderTM.columnWidths[0], 10, false, 1, "", 0, 0);
        renderer.setColumnData(cd, 0);
        cd = new ColumnData(LibraryFinderTM.headings[1], LibraryFinderTM.columnWidths[1], 10, false, 1, "", 0, 0);
        renderer.setColumnData(cd, 1);
        cd = new ColumnData(LibraryFinderTM.headings[2], LibraryFinderTM.columnWidths[2], 10, false, 1, "", 0, 0);
        renderer.setColumnData(cd, 2);
        cd = new ColumnData(LibraryFinderTM.headings[3], LibraryFinderTM.columnWidths[3], 10, false, 1, "", 0, 0);
        renderer.setColumnData(cd, 3);
        gridColumns = getColumnHeaders();

        sorter = new SortTableModel_NoEdit();
        tableLibs = new HSJTable(sorter);
        scrollLibs.getViewport().add(tableLibs, null);

        tableLibs.addMouseListener(new java.awt.event.MouseAdapter()
        {

            public void mouseClicked(MouseEvent e)
            {
                // Clicks that arrive while the table does not have focus are ignored entirely.
                if(tableLibs.hasFocus())
                {
                    processMouseEvent(e);
                    // 0x10 == left mouse button
                    if(e.getModifiers() == 0x10 && e.getClickCount() == 2 && btnSelect.isEnabled())
                    {
                        // select the double clicked row
                        btnSelect_actionPerformed();
                    }
                }
            }
        });

        addMouseListenerToHeaderInTable();
    }

    private OS400Object showFinder(String aspGroupIn)
    {
        multiSelect = false;
        loadObjects(aspGroupIn);

        setVisible(true);
        return selected_OFB;
    }

    private OS400Object[] showMultiFinder(String aspGroupIn)
    {
        multiSelect = true;
        loadObjects(aspGroupIn);

        setVisible(true);
        return selected_OFBS;
    }

    private String getLibraryFilter()
    {
        Object lfo = jcbLibraryFilter.getSelectedItem();

        if(lfo == null)
        {
            throw new NullPointerException("A Library Filter is not set.");
        }

        // Example rules after trimming: "ABC*" and "*ALL" pass; "A*B" fails GenericEnd; "A**"
        // fails OneGeneric; "*LIBL" fails InvalidSpecial. More than 10 characters fails
        // FilterTooLong.
        String lf = lfo.toString().trim();

        if(lf.length() > 10)
        {
            throw new IllegalArgumentException(rbh.getMsg("FilterTooLong"));
        }

        if(lf.indexOf("*") != -1)
        {
            if(lf.indexOf("*") != lf.lastIndexOf("*"))
            {
                throw new IllegalArgumentException(rbh.getMsg("OneGeneric"));
            }

            // A "*" at position 0 is not caught here. It is handled by the special-value check
            // below.
            if(lf.indexOf("*") > 0 && ! lf.endsWith("*"))
            {
                throw new IllegalArgumentException(rbh.getMsg("GenericEnd"));
            }
        }

        if(lf.startsWith("*") == true)
        {
            if(lf.equalsIgnoreCase("*ALL") == false)
            {
                throw new IllegalArgumentException(rbh.getMsg("InvalidSpecial"));
            }

            // If it's "*ALL", then make sure its uppercase...
            lf = lf.toUpperCase();
        }

        if(lf.length() > 0)
        {
            return lf;
        }

        // An empty or blank entry falls back to *ALL, and the combo box is updated to show it.
        jcbLibraryFilter.setSelectedItem(LibraryFinderDialog.LIBRARYFILTER_ALL);

        return LibraryFinderDialog.LIBRARYFILTER_ALL;
    }

    /**
     * Builds the library filter and loads the matching libraries in the background.
     */
    private void loadObjects(String aspGroupIn)
    {
        lsm.clearSelection();
        if(multiSelect)
        {
            lsm.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
        else
        {
            lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        final OS400ObjectListFilter filter = new OS400ObjectListFilter();
        if(tableLibs != null)
        {
            tableLibs.setSelectionModel(lsm);
        }

        try
        {
            filter.setLibrary("QSYS");
            filter.setObject(getLibraryFilter());
            filter.setType("*LIB");

            String aspGroup = aspGroupIn;

            boolean includeSYSBAS = chkIncludeSYSBAS.isSelected();

            // Special values like "*", "*SYSBAS" or "*ALLAVL" are used without the *ASPGRP device type...
            if(aspGroup.startsWith("*"))
            {
                // Special ASP values go in with an empty device type and "include SYSBAS" forced
                // to true, whatever the checkbox says. Only a named group uses *ASPGRP together
                // with the checkbox value.
                filter.setASPFilter("", aspGroup, true);
            }
            else
            {
                filter.setASPFilter("*ASPGRP", aspGroup, includeSYSBAS);
            }
        }
        catch(Exception e)
        {
            showError(e);
        }

        suspendAndRun(new SwingWorkerTarget()
        {
            boolean hadError = false;

            public void construct()
            {
                hadError = false;
                try
                {
                    TitleUtil.fixTitle(LibraryFinderDialog.this, routingID);

                    OS400SupportDM dm = AS400MRHelper.getOS400SupportDM(routingID);

                    // If the ASP group is an actual ASP group name (i.e., not a special value like "*" or "*ALLAVL"),
                    // then validate that it exists and is available. If not, then prompt.
                    boolean keepGoing = confirmASPGroup(filter.getASPFilterDevice(), filter.isIncludeSysbas(), dm);
                    // A "No" from the user is treated like an error, so finished() shows an empty
                    // list instead of a stale one.
                    if(keepGoing == false)
                    {
                        hadError = true;
                        return;
                    }

                    OS400Object[] objects = dm.getOS400ObjectList(CurrentUser.getInstance().getIdentity(), filter);

                    libraryFinderTM = new LibraryFinderTM(objects);
                }
                catch(Exception e)
                {
                    hadError = true;
                    String errorTitle = LibraryFinderDialog.rbh.getMsg("ErrorLoadingLibs");
                    DspMsgPane.showError(LibraryFinderDialog.this, e, errorTitle);
                    logger.error(errorTitle, e);
                }
            }

            // Runs on the event thread (technically, AWTEventThread)
            public void finished()
            {
                // On errors show an empty list.
                if(hadError == true)
                {
                    // Without this, the model from the previous successful load would be shown
                    // again after a failure.
                    libraryFinderTM = getEmptyListTableModel();
                }

                sorter.setModel(libraryFinderTM);

                // The width is bumped by 3 pixels only on the first load, so any size the user
                // picks later is kept across refreshes.
                if(!tweakedSize)
                {   // Only do this the first time, so it will be retained if the user resizes the dialog
                    tweakedSize = true;
                    Dimension d = getSize();
                    d.width += 3;
                    setSize(d);
                }

                // This must run after sorter.setModel(), because it attaches listeners to the new
                // model and re-applies the retained sort column and direction.
                loadObjects_PartDeux();

                sorter.fireTableDataChanged();
            }
        });
    }

    /*
     * If aspGroup is an ASP group name (not a special value starting with "*"), then this function validates it
     * against the ASP groups of the system.
     *
     * This function will throw an IllegalArgumentException if the ASP group does not exist.
     * If the ASP group exists but is not ready, it throws an IllegalArgumentException when "Include SYSBAS" is not set;
     * otherwise it asks the user to confirm loading and returns false if the user declines.
     */
    private boolean confirmASPGroup(String aspGroup, boolean includeSYSBAS, OS400SupportDM odm)
    {
        // Any value starting with "*" is taken as a special value and is never looked up in the
        // system's ASP group list.
        if(aspGroup.startsWith("*") == false)
        {
            ASP asp = null;

            ASP[] asps = odm.getAspGroupList();

            for(int i = 0; i < asps.length; i++)
            {
                // The match is exact and case-sensitive against getAspDevice(). A name typed in a
                // different case is reported as undefined.
                if(aspGroup.equals(asps[i].getAspDevice()))
                {
                    asp = asps[i];
                    break;
                }
            }

            // No ASP found. So, throw an Exception which should be handled by the invoking loadObjects() method.
            if(asp == null)
            {
                // The exception propagates to construct() in loadObjects(), which shows it and
                // switches the list to empty.
                throw new IllegalArgumentException(rbh.getMsg("undefined_aspgroup", aspGroup));
            }

            // If ASP is defined but not ready, and "Include SYSBAS" is FALSE, then throw an exception
            else if(asp != null && asp.getAspStatus() != 4)
            {
                if(! includeSYSBAS)
                {
                    throw new IllegalArgumentException(rbh.getMsg("unavailable_aspgroup", aspGroup));
                }

                // Else, we're going to get *SYSBAS libraries because of the TRUE "Include SYSBAS" flag.
                int option = JOptionPane.showConfirmDialog(
                    this,
                    rbh.getMsg("unavailable_aspgroup_continue", aspGroup),
                    rbh.getStdMsg("confirmation"),
                    JOptionPane.YES_NO_OPTION);

                // Only an explicit NO stops the load. Closing the confirm dialog returns
                // CLOSED_OPTION, and the load carries on.
                if(option == JOptionPane.NO_OPTION)
                {
                    return false;
                }
            }
            // Else, the ASP group is ready so everything is okay at this point...
        }

        return true;
    }

    private LibraryFinderTM getEmptyListTableModel()
    {
        OS400Object[] objects = new OS400Object[0];
        return new LibraryFinderTM(objects);
    }

    /*
     * Part Deux of the loadObjects() method.
     *
     * Most, if not all, of this method can only be executed on the AWTEventThread. So, it is
     * invoked from the finished() method in loadObjects() so that it is executed on the right thread.
     */
    private void loadObjects_PartDeux()
    {
        if(sorter != null && sorter.getModel() != null)
        {
            // Add a listener to the sorter model so that when the columns are populated
            // we can set the width correctly for all of them.
            sorter.getModel().addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent arg0)
                {
                    LibraryFinderDialog.this.tableLibs.tableChanged(arg0);
                    setColumnWidth();
                }
            });

            tableLibs.getTableHeader().setDefaultRenderer(renderer);

            // Column widths are set from the LibraryFinderTM class, so automatic resizing is turned off.
            tableLibs.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

            sorter.getModel().addTableModelListener(new TableModelListener()
            {

                public void tableChanged(TableModelEvent arg0)
                {
                    // Code for going through all the columns to set its column width...
                    LibraryFinderDialog.this.tableLibs.tableChanged(arg0);
                    setColumnWidth();
                }
            });

            // currSortColumn and currSortDirection survive refreshes, so a new list is shown in
            // the order the user last picked.
            sorter.reset();
            renderer.setSort(currSortColumn, currSortDirection);
            sorter.sortByColumn(currSortColumn, (currSortDirection == 1));
            sorter.sort();
        }
    }

    private void enableScreen(boolean enable)
    {
        if(! enable)
        {
            lastFocused = this.getFocusOwner();
        }
        else
        {
            if(lastFocused != null)
            {
                lastFocused.requestFocusInWindow();
            }
            else
            {
                // Default cursor to the ASP group...
                cmbASP.requestFocusInWindow();
            }
        }

        // If LIB is configured "off" for view only, then "gray" out the labels & values...
        boolean libEnabled = olfc.getConfigLib();

        lblLibrary.setEnabled(libEnabled);
        jcbLibraryFilter.setEnabled(libEnabled);

        // If ASPGroup is configured "off" for view only, then "gray" out the labels & values...
        boolean enableASP = olfc.getConfigASP();

        lblASP.setEnabled(enableASP);
        cmbASP.setEnabled(enableASP);
        // When the ASP prompt is disabled, the checkbox is always disabled, whatever the selected
        // group is.
        if(enableASP == false)
        {
            chkIncludeSYSBAS.setEnabled(false);
        }
        else
        {
            // Else, it IS enabled and we need to check the current cmbASP value...
            Object selected = cmbASP.getSelectedItem();
            if(selected != null)
            {
                String asp = selected.toString().trim().toUpperCase();
                // "Include SYSBAS" checkbox is only enabled when the ASP group isn't a special value like "*", "*SYSBAS", "*ALLAVL", etc.
                chkIncludeSYSBAS.setEnabled(!asp.startsWith("*"));
            }
            else
            {
                chkIncludeSYSBAS.setEnabled(false);
            }
        }

        // If any library is selected, then ENABLE the "Select" button...
        selectAction.setEnabled(enable && (tableLibs.getSelectedRowCount() > 0));
    }

    private boolean validFilterValues()
    {
        boolean validFilters = true;

        try
        {
            getLibraryFilter();
        }
        catch(Exception excpt)
        {
            showError(excpt);
            validFilters = false;
        }
        return validFilters;
    }

    private void btnRefresh_actionPerformed()
    {
        if(this.showASPPrompts)
        {
            currentASPEntry = cmbASP.getSelectedItem().toString();
            currentIncludeSYSBASSetting = chkIncludeSYSBAS.isSelected();
        }

        currentLibraryEntry = jcbLibraryFilter.getSelectedItem().toString();

        // Only the library filter is validated here. A bad ASP group name is caught later in
        // confirmASPGroup() on the worker thread.
        if(validFilterValues())
        {
            // The ASP value is read even when the ASP prompts are hidden. In that case it is the
            // value from jbInit's defaults, normally "*".
            loadObjects(cmbASP.getSelectedItem().toString());
        }
    }

    private Vector getColumnHeaders()
    {
        Vector vec = new Vector(1);
        for(int i = 0; i < LibraryFinderTM.headings.length; i++)
        {
            renderer.setTitle(i, LibraryFinderTM.headings[i]);
            if(renderer.isSortable(i))
            {
                renderer.setSort(i, 0);
            }

            vec.add(renderer.getTitle(i));
        }

        // Sort by the first column initially...
        renderer.setSort(0, 1);

        if(sorter != null)
        {
            sorter.setSortByColumn(0);
        }

        return vec;
    }

    private synchronized void sort(int old, int col)
    {
        boolean ascending = true;
        // Clicking a new column always sorts ascending and clears the old column's arrow. Clicking
        // the same column again flips the direction.
        if(col != old)
        {
            renderer.setSort(old, 0);
        }
        else
        {
            ascending = ! sorter.getIsAscending();
        }

        // Retain the current sort column/direction...
        currSortColumn = col;

        if(ascending)
        {
            renderer.setSort(col, 1);
            currSortDirection = 1;
        }
        else
        {
            renderer.setSort(col, -1);
            currSortDirection = -1;
        }

        sorter.sortByColumn(col, ascending);

        // After each sort the first row is selected, which also enables Select through the
        // selection listener.
        if(sorter.getRowCount() > 0)
        {
            tableLibs.setRowSelectionInterval(0, 0);
        }
    }

    private void btnSelect_actionPerformed()
    {
        // Store the results of table selection

        if(tableLibs.getSelectedRowCount() > 0)
        {
            if(multiSelect)
            {
                int[] rows = tableLibs.getSelectedRows();

                selected_OFBS = new OS400Object[rows.length];
                for(int x = 0; x < rows.length; x++)
                {
                    // Selected rows are view indexes in sorted order and must be mapped back to
                    // model rows before the objects are read.
                    int realRow = sorter.getRealRowNumber(rows[x]);

                    selected_OFBS[x] = libraryFinderTM.getObjectAtRow(realRow);
                }
            }
            else
            {
                // This placeholder is always replaced on the next lines.
                this.selected_OFB = new OS400Object();

                int row = tableLibs.getSelectedRow();

                int realRow = sorter.getRealRowNumber(row);

                this.selected_OFB = libraryFinderTM.getObjectAtRow(realRow);
            }
        }
        else
        {
            // Closing with nothing selected returns null from both finder modes.
            selected_OFB = null;
            selected_OFBS = null;
        }

        setVisible(false);
    }

    private void addMouseListenerToHeaderInTable()
    {
        MouseAdapter listMouseListener = new MouseAdapter()
        {

            public void mouseClicked(MouseEvent e)
            {
                // Get the column position based on the location of the mouse click
                int pos = tableLibs.getColumnModel().getColumnIndexAtX(e.getX());

                // Get the model column index
                int col = tableLibs.convertColumnIndexToModel(pos);

                // Get the old sort column
                int old = sorter.getSortByCol();

                // The column wasn't -1 and wasn't a double click
                if(col != -1 && e.getClickCount() != 2 && renderer.isSortable(col))
                {
                    // Run the sort...
                    sort(old, col);
                }
            }
        };

        JTableHeader th = tableLibs.getTableHeader();
        th.addMouseListener(listMouseListener);
    }

    private void setColumnWidth()
    {
        // needs to be set for each column in the table...
        tableLibs.getTableHeader().setReorderingAllowed(false);
        // gridColumns holds one title per heading, so it has as many entries as the column and
        // width arrays.
        for(int i = 0; i < gridColumns.size(); i++)
        {
            TableColumn col = tableLibs.getColumnModel().getColumn(i);
            col.setPreferredWidth(LibraryFinderTM.columnWidths[i]);
            col.setResizable(true);

        }
    }

    private void btnCancel_actionPerformed()
    {
        tableLibs.clearSelection();
        // Only the single-select result is cleared. showMultiFinder() returns whatever
        // selected_OFBS already held, which is null unless Select was used.
        selected_OFB = null;

        setVisible(false);
    }

    private void showError(Exception excpt)
    {
        String errorTitle = rbh.getText("ErrorTitle");
        logger.warn(errorTitle, excpt);

        DspMsgPane.showError(this, excpt, errorTitle);
    }

    void jcbLibraryFilter_actionPerformed()
    {
        btnRefresh.doClick();
    }

    void cmbASP_actionPerformed()
    {
        Object selected = cmbASP.getSelectedItem();

        if(selected != null)
        {
            String asp = selected.toString().trim().toUpperCase();

            // "Include SYSBAS" checkbox is only enabled when the ASP group isn't a special value like "*", "*SYSBAS", "*ALLAVL", etc.
            chkIncludeSYSBAS.setEnabled(! asp.startsWith("*"));

            if(asp.startsWith("*"))
            {
                // Special values always include SYSBAS, matching the forced true that
                // loadObjects() uses for them.
                chkIncludeSYSBAS.setSelected(true);
            }
        }
    }

    // Determines if any filter values have changed since the last refresh.
    private boolean anyFilterChanges()
    {
        if(this.showASPPrompts)
        {
            // Compares the current entries with the values saved at the last refresh. Enter
            // handlers use this to avoid reloading an unchanged list.
            return (
                (! jcbLibraryFilter.getSelectedItem().toString().equals(currentLibraryEntry)) || (! cmbASP.getSelectedItem().toString().equals(currentASPEntry))
                    || (currentIncludeSYSBASSetting != chkIncludeSYSBAS.isSelected()));
        }
        else
        {
            return (! jcbLibraryFilter.getSelectedItem().toString().equals(currentLibraryEntry));
        }
    }

    // Table model that keeps all cells read-only.
    class SortTableModel_NoEdit extends SortTableModel
    {
        /**
         * All cells are read-only, so a double click selects a library instead of starting an
         * edit.
         */
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
    }
}
