/*
 * Presents a modal list of data filters for one filter group, lets the user create, copy, edit,
 * delete, import, export and mark a default filter, and returns the filter the user picks. The
 * static show method builds the dialog, wires in the config and filter managers, and blocks in
 * setVisible until the dialog closes. The inner list model holds the rows in a fixed order: an
 * optional quick filter, then predefined filters, then user filters. Every change to user filters
 * goes through the model and then persistFilters, which sends the full user set to the filter
 * manager. The default filter name is kept in the application config under a key built from the
 * group name.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.HSFileFilter;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.dm.IFilterManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.XMLUtil;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractListModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DataFilterManagerDialog extends HSJDialog {

    /**
     * Receives debug messages only: a missing config manager, a failure to obtain the filter
     * manager, and a failed delete of the last user filter.
     */
    private static final Logger logger = LogManager.getLogger(DataFilterManagerDialog.class);

    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DataFilterManagerDialog.class);

    /**
     * Together with the next constant and the group name, forms the config key of a group's
     * default filter (see getFilterKey).
     */
    public static final String PROPERTIES_KEY = "DataFilterManager";
    public static final String PROPERTY_DEFAULT_FILTER = "DEFAULT_FILTER";

    /**
     * Stamped onto every filter that is edited or exported, and compared with an imported filter's
     * group before the import is accepted.
     */
    private String filterGroupName;
    /**
     * Used to look up the default config manager and as the starting directory for the import and
     * export file choosers.
     */
    private String productSettingsDir;
    /**
     * May be injected by the caller; if still null when jbInit runs, a default is fetched for
     * productSettingsDir, and it can stay null, in which case the default is not saved.
     */
    private IApplicationConfigManager configManager;
    /**
     * Name of the group's default filter, read from config in jbInit; compared case-insensitively,
     * and null or empty means no filter is marked as default.
     */
    private String defaultFilterName;
    /**
     * Only forwarded to EditFilterDialog; set after initialize, which is enough because it is
     * first read when an edit starts.
     */
    private boolean hideConnector = false;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JList list = new JList();
    /**
     * Created in initialize before jbInit, because jbInit installs it on the JList and fills it
     * with user filters.
     */
    private FilterListModel listModel;
    private JButton setDefaultButton = new JButton();
    private JButton editButton = new JButton();
    private JButton newButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton importButton = new JButton();
    private JButton exportButton = new JButton();
    private JButton copyButton = new JButton();
    private JButton selectButton = new JButton();
    private JButton cancelButton = new JButton();
    private HSAction setDefaultAction;
    private HSAction editAction;
    private HSAction newAction;
    private HSAction deleteAction;
    private HSAction importAction;
    private HSAction exportAction;
    private HSAction copyAction;
    private JPanel jPanel1 = new JPanel();
    /**
     * May be injected by the caller; otherwise loadUserDataFilters fetches it on first use, and
     * persistFilters and removeUserFilter use whatever this holds at that point.
     */
    private IFilterManager filterManager;

    /**
     * Passed unchanged to every EditFilterDialog opened from here.
     */
    private FilterField[] filterFields = null;

    /**
     * The dialog's result: set only by the Select action and reset to null by the Close action, so
     * it is null unless the user picked a filter.
     */
    private DataFilter selectedDataFilter;

    /**
     * Both constructors make the dialog modal, which makes setVisible(true) in the show method
     * wait until the dialog is closed.
     */
    private DataFilterManagerDialog(Frame frame) {
        super(frame, true);
    }

    private DataFilterManagerDialog(Dialog dialog) {
        super(dialog, true);
    }

    /**
     * Private initialize method
     *
     * @param fields
     *            The list of FilterField objects for use in the dialog
     * @param groupName
     *            The group name
     * @param predefined_dfa
     *            The list of DataFilter objects to add to the predefined list
     * @param settingsDir
     *            The filter directory
     * @param quickFilter
     *            A quick filter for this instance of the dialog.
     * @param currentFilterName
     *            The expected filter when the dialog is first opened.
     */
    private void initialize(FilterField[] fields, String groupName, DataFilter[] predefined_dfa, String settingsDir,
            DataFilter quickFilter, String currentFilterName) {
        // The fields must be set before jbInit, because jbInit reads productSettingsDir and
        // filterGroupName to load the default name and the user filters.
        this.filterFields = fields;
        this.filterGroupName = groupName;
        this.productSettingsDir = settingsDir;
        setDefaultHelp(CommonHelpManager.ID_DATA_FILTER_MANAGER);

        // Predefined and quick filters go into the model first; jbInit then appends user filters.
        // getFilterByName can only find the current filter after all three kinds are loaded.
        listModel = new FilterListModel();
        for (int i = 0; (predefined_dfa != null) && (i < predefined_dfa.length); i++) {
            listModel.addPredefinedFilter(predefined_dfa[i]);
        }

        listModel.setQuickFilter(quickFilter);
        jbInit();
        // Selection happens after pack so that setSelectedValue can scroll the list to the chosen
        // row.
        pack();
        DataFilter currentFilter = getFilterByName(currentFilterName);
        if (currentFilter != null) {
            selectFilter(currentFilter);
        }
    }

    /**
     * Show the filter manager.
     *
     * @param myOwner
     *            The parent component in the GUI for the filter manager.
     * @param filterFields
     *            The list of FilterField objects for the dialog
     * @param predefined_dfa
     *            The list of DataFilter objects for the dialog
     * @param filterGroupName
     *            The group name
     * @param productSettingsDir
     *            The filter directory
     * @param hideConnector
     *            Hide the connector from the user
     * @param quickFilter
     *            A quick filter for this instance of the dialog.
     * @return The selected filter.
     */
    public static DataFilter showDataFilterManagerDialog(Component myOwner, FilterField[] filterFields,
            DataFilter[] predefined_dfa, String filterGroupName, String productSettingsDir, boolean hideConnector,
            DataFilter quickFilter) {
        // Delegates with null managers, so the defaults are looked up, and with no initial filter
        // name, so nothing starts selected.
        return showDataFilterManagerDialog(myOwner, filterFields, predefined_dfa, filterGroupName, productSettingsDir,
                hideConnector, quickFilter, null, null, null);
    }

    /**
     * Show the filter manager.
     *
     * @param myOwner
     *            The parent component in the GUI for the filter manager.
     * @param filterFields
     *            The list of FilterField objects for the dialog
     * @param predefined_dfa
     *            The list of DataFilter objects for the dialog
     * @param filterGroupName
     *            The group name
     * @param productSettingsDir
     *            The filter directory
     * @param hideConnector
     *            Hide the connector from the user
     * @param quickFilter
     *            A quick filter for this instance of the dialog.
     * @param configManager
     *            The config manager - can be null to get the standard default one.
     * @param filterManager
     *            The filter manager - can be null to get the standard default one.
     * @param currentFilterName
     *            The expected filter when the dialog is first opened.
     * @return The selected filter.
     */
    public static DataFilter showDataFilterManagerDialog(Component myOwner, FilterField[] filterFields,
            DataFilter[] predefined_dfa, String filterGroupName, String productSettingsDir, boolean hideConnector,
            DataFilter quickFilter, IApplicationConfigManager configManager, IFilterManager filterManager,
            String currentFilterName) {

        // The owner's root component decides whether the dialog is owned by a Frame, by a Dialog,
        // or by nothing; a null owner or a root of any other kind gives an unowned dialog.
        Window window = null;
        if (myOwner != null) {
            window = (Window) SwingUtilities.getRoot(myOwner);
        }

        DataFilterManagerDialog fcmd = null;

        if (window == null) {
            fcmd = new DataFilterManagerDialog((Frame) null);
        } else if (window instanceof Frame) {
            fcmd = new DataFilterManagerDialog((Frame) window);
        } else if (window instanceof Dialog) {
            fcmd = new DataFilterManagerDialog((Dialog) window);
        } else {
            // Something's wrong. If we're running this method it needs
            // to be a member of a Frame or Dialog.
            fcmd = new DataFilterManagerDialog((Frame) null);
        }

        // Both managers must be assigned before initialize, because jbInit falls back to the
        // default config manager, and loadUserDataFilters to the default filter manager, only when
        // these are still null.
        fcmd.configManager = configManager;
        fcmd.filterManager = filterManager;
        fcmd.initialize(filterFields, filterGroupName, predefined_dfa, productSettingsDir, quickFilter,
                currentFilterName);
        fcmd.setHideConnector(hideConnector);

        // Centers over the owner when the owner is itself a window. For a DataFilterPanel it
        // centers over the root of the panel's filter button, and otherwise it uses
        // WindowSizing.centerWindow.
        if (myOwner instanceof Window) {
            WindowSizing.centerWindowOverWindow((Window) myOwner, fcmd, true);
        } else {
            Component comp = null;
            Component ownerParent = null;

            if (myOwner instanceof DataFilterPanel) {
                comp = ((DataFilterPanel) myOwner).getFilterButton();
                ownerParent = SwingUtilities.getRoot(comp);
            }

            if (ownerParent instanceof Window) {
                WindowSizing.centerWindowOverWindow((Window) ownerParent, fcmd, true);
            } else {
                WindowSizing.centerWindow(fcmd, true);
            }
        }

        // Modal waits until here before return
        fcmd.setVisible(true);
        // Null when the user pressed Close or closed the dialog; otherwise the object that was
        // selected in the list.
        return fcmd.getSelectedDataFilter();
    }

    /**
     * Creates the actions and buttons, lays out the content pane, then reads the group's default
     * filter name from config and appends the saved user filters to the model. It runs from
     * initialize after the predefined and quick filters have been added.
     */
    private void jbInit() {

        setTitle(rbh.getText("title"));
        getContentPane().setLayout(gridBagLayout1);

        setDefaultAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDefaultButton_actionPerformed();
            }
        };
        // actionSetup takes the button label and mnemonic from the resource keys "<id>_name" and
        // "<id>_mnemonic".
        actionSetup(setDefaultAction, "set_default");
        setDefaultButton.setAction(setDefaultAction);

        editAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editButton_actionPerformed();
            }
        };
        actionSetup(editAction, "edit");
        editButton.setAction(editAction);

        newAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createButton_actionPerformed();
            }
        };
        actionSetup(newAction, "new");
        newButton.setAction(newAction);

        deleteAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteButton_actionPerformed();
            }
        };
        actionSetup(deleteAction, "delete");
        deleteButton.setAction(deleteAction);

        importAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                importButton_actionPerformed();
            }
        };
        actionSetup(importAction, "import");
        importButton.setAction(importAction);

        exportAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportButton_actionPerformed();
            }
        };
        actionSetup(exportAction, "export");
        exportButton.setAction(exportAction);

        copyAction = new HSAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                copyButton_actionPerformed();
            }
        };
        actionSetup(copyAction, "copy");
        copyButton.setAction(copyAction);

        // Select and Close use plain listeners rather than HSActions; Close is also registered as
        // the dialog's cancel button.
        selectButton.setText(rbh.getStdMsg("select_verb"));
        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectButton_actionPerformed();
            }
        });
        cancelButton.setText(rbh.getStdMsg("close_verb"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });
        setCancelButton(cancelButton);

        jPanel1.setLayout(gridBagLayout2);

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setModel(listModel);
        list.setCellRenderer(new FilterCellRenderer());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click acts exactly like pressing Select, including its disabled state
                // when nothing is selected.
                if (e.getClickCount() >= 2) {
                    selectButton.doClick();
                }
            }
        });

        // Button states are recalculated on every selection change, so the rules in
        // enableButtonsOnSelection apply from the first selection on.
        list.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                enableButtonsOnSelection();
            }
        });

        // Initialize buttons based on current selection
        setDefaultButton.setEnabled(false);
        editButton.setEnabled(false);
        deleteButton.setEnabled(false);
        cancelButton.setEnabled(true);
        selectButton.setEnabled(false);
        exportButton.setEnabled(false);
        copyButton.setEnabled(false);

        // The list fills rows 0 to 6 of column 0, with one button per row in column 1. The export
        // button has weighty 1.0, so spare height collects below the button column, and the
        // Select/Close panel sits in row 7 across both columns.
        jScrollPane1.setMinimumSize(new Dimension(380, 200));
        jScrollPane1.setPreferredSize(new Dimension(380, 200));
        jScrollPane1.getHorizontalScrollBar().setFocusable(false);
        jScrollPane1.getVerticalScrollBar().setFocusable(false);
        getContentPane().add(jScrollPane1,
                new GridBagConstraints(0, 0, 1, 7, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(6, 6, 3, 3), 0, 0));
        getContentPane().add(setDefaultButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(6, 3, 3, 6), 0, 0));
        getContentPane().add(editButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        getContentPane().add(newButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        getContentPane().add(copyButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        getContentPane().add(deleteButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        getContentPane().add(importButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        getContentPane().add(exportButton, new GridBagConstraints(1, 6, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 6), 0, 0));
        getContentPane().add(jPanel1,
                new GridBagConstraints(0, 7, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(selectButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        jPanel1.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        jScrollPane1.getViewport().add(list, null);

        // Enter triggers Select, so pressing Enter with no selection does nothing because the
        // button is disabled.
        this.setDefaultButton(selectButton);

        if (configManager == null) {
            configManager = CommonMRHelper.getApplicationConfigManager(productSettingsDir);
        }
        if (configManager != null) {
            // Find the previous or new default filter name
            String filterKey = getFilterKey(filterGroupName);
            defaultFilterName = configManager.getProperty(filterKey);
        } else {
            logger.debug("Could not find ApplicationConfigManager for " + productSettingsDir);
        }

        // Add any user created filters
        DataFilter[] array = loadUserDataFilters();
        for (int i = 0; (array != null) && (i < array.length); i++) {
            listModel.addUserFilter(array[i]);
        }
    }

    /**
     * With no selection, everything but Close is disabled. Otherwise everything is enabled, except
     * that Set Default is off for the current default and for the quick filter, and Edit and
     * Delete are off for predefined and quick filters.
     */
    private void enableButtonsOnSelection() {
        if (list.getSelectionModel().isSelectionEmpty()) {
            setDefaultButton.setEnabled(false);
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            exportButton.setEnabled(false);
            copyButton.setEnabled(false);
            selectButton.setEnabled(false);
        } else {
            setDefaultButton.setEnabled(true);
            editButton.setEnabled(true);
            exportButton.setEnabled(true);
            copyButton.setEnabled(true);
            selectButton.setEnabled(true);
            deleteButton.setEnabled(true);

            DataFilter df = (DataFilter) list.getSelectedValue();
            // isDefaultFilter compares names case-insensitively, while the quick and predefined
            // checks in the model compare object identity.
            if (isDefaultFilter(df) || listModel.isQuickFilter(df)) {
                setDefaultButton.setEnabled(false);
            } else {
                setDefaultButton.setEnabled(true);
            }
            if (listModel.isPreDefinedFilter(df) || listModel.isQuickFilter(df)) {
                editButton.setEnabled(false);
                deleteButton.setEnabled(false);
            }
            // Since we change the focus at the same time as the selection
            // Sometimes the focus can still be on one of the now disabled buttons,
            // so we have to transfer focus off of the disabled button to one of
            // the enabled ones in order to show that the selection can change focus.
            if ((getFocusOwner() != null) && (!getFocusOwner().isEnabled())) {
                getFocusOwner().transferFocus();
            }
        }
    }

    /**
     * Calls the superclass close directly, because the overridden cancelButtonAction would clear
     * the result that was just stored.
     */
    private void selectButton_actionPerformed() {

        DataFilter df = (DataFilter) list.getSelectedValue();
        if (df == null) {
            return;
        }

        selectedDataFilter = df;
        super.cancelButtonAction();
    }

    /**
     * Special implementation of the cancelButtonAction() that we which uses the default behavior but then makes sure
     * that we know to indicate that no filter is to be applied.
     */
    @Override
    public void cancelButtonAction() {
        selectedDataFilter = null;
        super.cancelButtonAction();
    }

    /**
     * Ignored with no selection. The chosen filter's own name is saved as the default, so later
     * renames are tracked only through editTheFilter.
     */
    private void setDefaultButton_actionPerformed() {
        DataFilter df = (DataFilter) list.getSelectedValue();
        if (df == null) {
            return;
        }

        updateDefault(df.getDataFilterName());
    }

    /**
     * Saves the name under the group key when a config manager exists, then refreshes the button
     * states and redraws every row so the "[default]" tag moves to the new filter. An empty name
     * clears the default, because it matches no filter name.
     */
    private void updateDefault(String filterName) {
        defaultFilterName = filterName;
        String filterKey = getFilterKey(filterGroupName);
        if (configManager != null) {
            configManager.setProperty(filterKey, defaultFilterName);
        }
        enableButtonsOnSelection();
        listModel.fireContentsChanged();
    }

    /**
     * Public and static so other code can read the same config entry; a null group name is
     * appended as the text "null".
     */
    public static String getFilterKey(String filterGroupName) {
        return PROPERTIES_KEY + "." + PROPERTY_DEFAULT_FILTER + filterGroupName;
    }

    /**
     * A null filter clears the selection before the call below; setSelectedValue also scrolls to a
     * found row.
     */
    private void selectFilter(DataFilter df) {

        if (df == null) {
            list.clearSelection();
        }

        list.setSelectedValue(df, true);
    }

    private void copyButton_actionPerformed() {
        DataFilter df = (DataFilter) list.getSelectedValue();
        if (df == null) {
            return;
        }

        // The copy is a clone, so editing it leaves the original untouched. It is named from the
        // original plus a " - Copy" style suffix, capped at 50 characters.
        DataFilter dfCopy = (DataFilter) df.clone();
        String proposedName = generateUniqueName(df.getDataFilterName(), "- Copy{0}");

        try {
            dfCopy.setDataFilterName(proposedName);
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, rbh.getText("filter_error"),
                    rbh.getMsg("name_cannot_greater", String.valueOf(50)), ex);
        }

        // Only a filter the user confirms in the editor is added, saved and selected; cancelling
        // the editor discards the copy.
        DataFilter newFilter = editTheFilter(dfCopy);
        if (newFilter != null) {
            listModel.addUserFilter(newFilter);
            persistFilters();
            selectFilter(newFilter);
        }
    }

    private void createButton_actionPerformed() {
        // With the plain "{0}" suffix the first free name is the base text itself, then the base
        // text followed by " 2", " 3" and so on.
        String proposedName = generateUniqueName(rbh.getText("new_filter"), "{0}");

        DataFilter dataFilter = new DataFilter();
        try {
            dataFilter.setDataFilterName(proposedName);
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, rbh.getText("filter_error"),
                    rbh.getMsg("name_cannot_greater", String.valueOf(50)), ex);
        }

        DataFilter newFilter = editTheFilter(dataFilter);
        if (newFilter != null) {
            listModel.addUserFilter(newFilter);
            persistFilters();
            selectFilter(newFilter);
        }
    }

    /**
     * The index is read before removal so the selection can stay at the same position after the
     * list shrinks.
     */
    private void deleteButton_actionPerformed() {
        DataFilter df = (DataFilter) list.getSelectedValue();
        int selected = list.getSelectedIndex();

        if (df == null) {
            return;
        }
        String name = df.getDataFilterName();

        // A second guard behind the disabled button, for predefined and quick filters, which
        // cannot be deleted.
        if (listModel.isPreDefinedFilter(df) || listModel.isQuickFilter(df)) {
            JOptionPane.showMessageDialog(this, rbh.getText("no_delete_pre-defined"), rbh.getStdMsg("warning_noun"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        int option = JOptionPane.showConfirmDialog(this, rbh.getStdMsg("delete_confirm", name),
                rbh.getStdMsg("delete_verb"), JOptionPane.YES_NO_OPTION);
        if (option == JOptionPane.YES_OPTION) {
            listModel.removeUserFilter(df);

            persistFilters();
            // Fix the selection to match what we'd expect
            if (listModel.getSize() <= selected) {
                selected--;
            }
            // If the list is now empty, selected becomes -1 and the selection is cleared.
            if (selected < 0) {
                list.clearSelection();
            } else {
                list.getSelectionModel().setSelectionInterval(selected, selected);
            }

            // If this was the default filter, then reset the default
            if (name.equals(defaultFilterName)) {
                defaultFilterName = null;
                updateDefault(""); // set to nothing
            }
        }
    }

    /**
     * Runs the edit through suspendAndRun: construct opens the editor, and finished replaces the
     * old object with the result in the user set, saves and selects it. Nothing changes when the
     * editor is cancelled.
     */
    private void editButton_actionPerformed() {
        final DataFilter df = (DataFilter) list.getSelectedValue();
        if (df == null) {
            return;
        }

        suspendAndRun(new SwingWorkerTarget() {
            DataFilter newFilter = null;

            @Override
            public void construct() {
                newFilter = editTheFilter(df);
            }

            @Override
            public void finished() {
                if (newFilter != null) {
                    // The old object is removed before the new one is added, because the set is
                    // ordered and deduplicated by name.
                    listModel.removeUserFilter(df);
                    listModel.addUserFilter(newFilter);
                    persistFilters();
                    selectFilter(newFilter);
                }
            }
        });
    }

    /**
     * Opens EditFilterDialog until the user cancels or enters a name not already in use, then
     * returns the edited filter or null. Each new round gets the previous result, so the user's
     * other edits are kept when a duplicate name is rejected.
     */
    private DataFilter editTheFilter(DataFilter originalFilter) {
        boolean def_filter = false;

        // Checked before editing, so a default filter keeps its default status after it is
        // renamed.
        if ((defaultFilterName != null) && (defaultFilterName.equals(originalFilter.getDataFilterName()))) {
            def_filter = true;
        }

        boolean isQuickFilter = listModel.isQuickFilter(originalFilter);
        DataFilter newFilter = originalFilter;

        while (true) {
            newFilter = EditFilterDialog.show(this, filterFields, newFilter, true, hideConnector, isQuickFilter, this);

            if (newFilter == null) {
                break;
            }

            // Every accepted edit is stamped with this dialog's group so it is saved and exported
            // under it.
            newFilter.setGroup(filterGroupName);

            /**
             * check for unique name - if not, show error message and bypass putting back into filterSet for users to
             * try again.
             */
            String newName = newFilter.getDataFilterName().trim();
            String originalName = originalFilter.getDataFilterName().trim();
            // A name differing from the original only in case or surrounding spaces counts as
            // unchanged and is accepted. Any other name already in the list, including predefined
            // and quick filters, is rejected and the original name is restored for the next round.
            if ((!newName.equalsIgnoreCase(originalName)) && containsFilterName(newName)) {
                JOptionPane.showMessageDialog(this, rbh.getText("duplicate_name"), rbh.getText("duplicate_title"),
                        JOptionPane.WARNING_MESSAGE);
                try {
                    newFilter.setDataFilterName(originalName);
                } catch (Exception ex) {
                    ThrowableDialog.showThrowable(this, rbh.getText("filter_error"),
                            rbh.getMsg("name_cannot_greater",
                                    String.valueOf(50)),
                            ex);
                }
            } else {
                break;
            }
        }
        if (newFilter == null) {
            return null;
        }

        if (def_filter) {
            updateDefault(newFilter.getDataFilterName());
        }
        // The model finds the quick filter by identity, so the edited object must replace it or it
        // would no longer be shown as the quick filter.
        if (isQuickFilter) {
            listModel.setQuickFilter(newFilter);
        }

        return newFilter;
    }

    /**
     * Reads one XML-serialized DataFilter, accepts it only if its group equals this dialog's
     * group, renames it to a free name with an "imported" suffix, then adds, saves and selects it.
     */
    private void importButton_actionPerformed() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(rbh.getText("import_title"));

        HSFileFilter filter = new HSFileFilter(rbh.getStdMsg("xml_files"), true);
        filter.addExtension("xml");
        fileChooser.setFileFilter(filter);

        // Start in user's home directory
        fileChooser.setCurrentDirectory(new File(GuiUserHome.getUserHomeDirectoryForProduct(productSettingsDir)));
        int option = fileChooser.showOpenDialog(this);
        File myFile = fileChooser.getSelectedFile();
        // Cancelling the chooser, or ending with no file, leaves the list unchanged.
        if ((myFile == null) || (JFileChooser.APPROVE_OPTION != option)) {
            return;
        }

        DataFilter df = null;
        try {
            df = (DataFilter) XMLUtil.loadObjectFromFile(myFile.getAbsolutePath());
        } catch (Exception ex) {
            String errorText = rbh.getText("import_failed");
            ThrowableDialog.showThrowable(this, rbh.getText("title"), errorText, ex);
            return;
        }

        // A file that deserializes to null is ignored silently; a file holding some other type
        // fails the cast inside the try and is reported as a failed import.
        if (df == null) {
            return;
        }

        String groupName = df.getGroup();

        // A filter with no group, or from another group, is refused, so filters built for
        // different field sets are not mixed.
        if ((groupName == null) || !groupName.equals(filterGroupName)) {
            JOptionPane.showMessageDialog(this, rbh.getText("import_incompatible"), rbh.getStdMsg("import_verb"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        String proposedName = generateUniqueName(df.getDataFilterName(), "- " + rbh.getText("imported") + "{0}");
        try {
            df.setDataFilterName(proposedName);
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, rbh.getText("filter_error"),
                    rbh.getMsg("name_cannot_greater", String.valueOf(50)), ex);
            return;
        }

        listModel.addUserFilter(df);
        persistFilters();
        selectFilter(df);
    }

    /**
     * Writes the selected filter as XML after stamping this group on it, so the file passes the
     * group check on import.
     */
    private void exportButton_actionPerformed() {
        DataFilter df = (DataFilter) list.getSelectedValue();
        if (df == null) {
            JOptionPane.showMessageDialog(this, rbh.getText("select_something"), rbh.getStdMsg("export_verb"),
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setDialogTitle(rbh.getText("export_title"));
        fileChooser.setSelectedFile(new File(df.getDataFilterName() + ".xml"));

        HSFileFilter filter = new HSFileFilter(rbh.getStdMsg("xml_files"), true);
        filter.addExtension("xml");
        fileChooser.setFileFilter(filter);

        // Start in user's home directory
        fileChooser.setCurrentDirectory(new File(GuiUserHome.getUserHomeDirectoryForProduct(productSettingsDir)));
        int option = fileChooser.showSaveDialog(this);
        if (JFileChooser.APPROVE_OPTION != option) {
            return;
        }

        File myFile = fileChooser.getSelectedFile();
        // A ".xml" extension is added only when the typed file does not exist and its name has no
        // dot; for example "report" becomes "report.xml", but "report.v1" is kept.
        if (!myFile.exists()) {
            if (myFile.getName().indexOf(".") == -1) {
                myFile = new File(myFile.getPath() + ".xml");
            }
        }

        // Starts at 0, the value of JOptionPane.YES_OPTION, so a new file is written without
        // asking and only an existing file needs confirmation.
        int overwrite = 0;
        if (myFile.exists()) {
            overwrite = JOptionPane.showConfirmDialog(this, rbh.getStdMsg("file_overwrite_confirm"),
                    rbh.getStdMsg("export_verb"), JOptionPane.YES_NO_OPTION);
        }
        if (overwrite != JOptionPane.YES_OPTION) {
            return;
        }

        try {
            df.setGroup(filterGroupName);
            XMLUtil.writeObjectToFile(df, myFile.getAbsolutePath());
        } catch (Exception ex) {
            String errorText = rbh.getText("export_failed");
            ThrowableDialog.showThrowable(this, rbh.getText("title"), errorText, ex);
        }
    }

    /**
     * Load previously saved user defined filters from the server
     * 
     * @return an array of DataFilter objects previously saved.
     */
    private DataFilter[] loadUserDataFilters() {

        if (filterManager == null) {
            try {
                filterManager = CommonMRHelper.getIFilterManager();
            } catch (Exception ex) {
                logger.debug("Unable to get the FilterManager", ex);
                // no filterManager has been initialized
            }
        }
        if (filterManager == null) {
            return null;
        }

        try {
            return filterManager.listForGroup(filterGroupName);
        } catch (Exception ex) {
            String errorText = rbh.getText("load_error");
            ThrowableDialog.showThrowable(this, rbh.getText("title"), errorText, ex);
            return null;
        }
    }

    /**
     * Always sends the complete current user set for the group, never a single change, so the
     * saved state follows the model after each add, edit or delete.
     */
    private synchronized void persistFilters() {
        DataFilter[] array = listModel.getUserFilters();

        try {
            filterManager.updateGroup(array);
        } catch (Exception ex) {
            String errorText = rbh.getText("save_error");
            ThrowableDialog.showThrowable(this, rbh.getText("title"), errorText, ex);
        }
    }

    /**
     * Determine if the connector should be hidden or not.
     * 
     * @return true to hide the connector.
     */
    public boolean isHideConnector() {
        return hideConnector;
    }

    /**
     * Set whether the connector should be hidden or not.
     * 
     * @param hideConnector
     *            true to hide the connector.
     */
    public void setHideConnector(boolean hideConnector) {
        this.hideConnector = hideConnector;
    }

    /**
     * Get the selected {@link DataFilter}.
     * 
     * @return Absolutely nothing of interest if you had called isCancelSelected() and that comes back as true.
     */
    public DataFilter getSelectedDataFilter() {
        return selectedDataFilter;
    }

    /**
     * Determine if the cancel option was selected. Remember. Cancel in the selection dialog means that we want to
     * proceed without any filter. If you correctly honor the returned value of the show method and then null the
     * resultant filter you should not ever need to execute this method.
     * 
     * @return true if the cancel button was selected.
     */
    public boolean isCancelSelected() {
        return selectedDataFilter == null;
    }

    /**
     * Tries basename first, then basename plus the formatted suffix, then the suffix with " 2", "
     * 3" and so on, until containsFilterName finds no clash. With suffix "- Copy{0}" and basename
     * "Sales", the candidates are "Sales", "Sales - Copy", then "Sales - Copy 2". The result is
     * kept within 50 characters by cutting the basename.
     */
    private String generateUniqueName(String basename, String suffix) {

        // Generate a unique name for our new filter
        String localSuffix = suffix;
        if (localSuffix == null) {
            localSuffix = "";
        }
        int i = 0;
        MessageFormat message = new MessageFormat(localSuffix);
        String proposedName = null;
        String proposedSuffix = null;

        while (true) {
            proposedSuffix = null;
            if (i == 0) {
                proposedName = basename;
            } else if (i == 1) {
                // A bare "{0}" suffix gets no leading space, so the second candidate equals the
                // basename and the first numbered one is "basename 2". Any other suffix starts
                // with a space.
                if (localSuffix.equals("{0}")) {
                    proposedSuffix = message.format(new Object[] { "" });
                } else {
                    proposedSuffix = " " + message.format(new Object[] { "" });
                }
            } else {
                if (localSuffix.equals("{0}")) {
                    proposedSuffix = message.format(new Object[] { " " + i });
                } else {
                    proposedSuffix = " " + message.format(new Object[] { " " + i });
                }

            }

            if (proposedSuffix != null) {
                proposedName = basename + proposedSuffix;
                // Example: a 48-character basename with suffix " - Copy" (7 characters) gives 55
                // characters. The cutoff is 50 - 7 = 43, so 43 basename characters plus the suffix
                // make exactly 50.
                if (proposedName.length() > 50) {
                    int cutoff = 50 - proposedSuffix.length();
                    proposedName = proposedName.substring(0, cutoff) + proposedSuffix;
                }
            }

            if (!containsFilterName(proposedName)) {
                break;
            }

            i++;
        }

        return proposedName;
    }

    /**
     * Determine if the list already contains a filter with the same name.
     * 
     * @param proposedName
     *            The proposed name in mixed case.
     * @return true if a Filter is already in the list matching it.
     */
    public boolean containsFilterName(String proposedName) {
        String element;
        String temp = proposedName.trim();

        for (int j = 0; j < listModel.getSize(); j++) {
            DataFilter df = (DataFilter) listModel.getElementAt(j);
            element = df.getDataFilterName().trim();
            if (temp.equalsIgnoreCase(element)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Get the filter that matches the given name.
     * 
     * @param filterName
     *            The filter to look for.
     * @return null if does not exist or the {@link DataFilter} the name matches.
     */
    public DataFilter getFilterByName(String filterName) {

        if (filterName == null) {
            return null;
        }

        // Look for an exact or case-independent name (case-dependent is not allowed)
        String element;
        String temp = filterName.trim();

        for (int j = 0; j < listModel.getSize(); j++) {
            DataFilter df = (DataFilter) listModel.getElementAt(j);
            element = df.getDataFilterName().trim();
            if (temp.equalsIgnoreCase(element)) {
                return df;
            }
        }

        return null;
    }

    /**
     * False for a null filter, and false for every filter while the default name is null, since
     * equalsIgnoreCase(null) is false.
     */
    boolean isDefaultFilter(DataFilter df) {
        if (df == null) {
            return false;
        }

        String name = df.getDataFilterName();
        return name.equalsIgnoreCase(defaultFilterName);
    }

    /**
     * Draws each filter by name, adding a "default" tag or, failing that, a "temporary" tag for
     * the quick filter, and asks for a bold font for quick and predefined rows.
     */
    public class FilterCellRenderer extends DefaultListCellRenderer {
        public FilterCellRenderer() {
            setOpaque(true);
        }

        @Override
        public Component getListCellRendererComponent(JList jList, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            DataFilter df = (DataFilter) value;
            String suffix = "";
            if (isDefaultFilter(df)) {
                suffix = " [" + rbh.getStdMsg("default_noun") + "]";
            } else if (listModel.isQuickFilter(df)) {
                suffix = " [" + rbh.getStdMsg("temporary") + "]";
            }

            // The superclass call resets the renderer's font to the list font for every row, so
            // the bold font below only applies to the row being drawn.
            super.getListCellRendererComponent(jList, df.getDataFilterName() + suffix, index, isSelected, cellHasFocus);

            if (listModel.isQuickFilter(df) || listModel.isPreDefinedFilter(df)) {
                setFont(UIManager.getFont("List.font").deriveFont(Font.BOLD));
            }

            return this;
        }
    }

    /**
     * Combines three sources into one list: an optional quick filter at index 0, then predefined
     * filters, then user filters. Both sets are sorted by DataFilter.NAME_COMPARATOR, so adding a
     * filter whose name compares equal to an existing one leaves the set unchanged.
     */
    class FilterListModel extends AbstractListModel {
        private SortedSet<DataFilter> predefinedFilterSet = new TreeSet<DataFilter>(DataFilter.NAME_COMPARATOR);
        private SortedSet<DataFilter> userFilterSet = new TreeSet<DataFilter>(DataFilter.NAME_COMPARATOR);
        private DataFilter quickFilter;

        /**
         * Any change reports the whole range as changed instead of exact intervals, so the JList
         * redraws every row.
         */
        void fireContentsChanged() {
            fireContentsChanged(list, 0, getSize());
        }

        void addPredefinedFilter(DataFilter df) {
            predefinedFilterSet.add(df);
            fireContentsChanged(list, 0, getSize());
        }

        void addUserFilter(DataFilter df) {
            userFilterSet.add(df);
            fireContentsChanged(list, 0, getSize());
        }

        @Override
        public Object getElementAt(int index) {
            int localIndex = index;
            // If the quick filter was specified then it is always the first element visually
            if (quickFilter != null) {
                if (localIndex == 0) {
                    return quickFilter;
                }
                localIndex--;
            }

            // The pre-defined set is next in the list.
            if (localIndex < predefinedFilterSet.size()) {
                return predefinedFilterSet.toArray()[localIndex];
            }
            localIndex -= predefinedFilterSet.size();

            return userFilterSet.toArray()[localIndex];
        }

        @Override
        public int getSize() {
            int size = predefinedFilterSet.size() + userFilterSet.size();
            if (quickFilter != null) {
                size++;
            }
            return size;
        }

        /**
         * Returns a new array in name order; changing it does not change the set.
         */
        DataFilter[] getUserFilters() {
            DataFilter[] array = new DataFilter[userFilterSet.size()];
            userFilterSet.toArray(array);
            return array;
        }

        /**
         * Checks identity, not equality, so a clone or a re-edited copy of the quick filter is not
         * treated as the quick filter.
         */
        boolean isQuickFilter(DataFilter df) {
            if ((df != null) && (df == quickFilter)) {
                return true;
            }
            return false;
        }

        /**
         * Also checks identity against the predefined set, so a user filter with the same name as
         * a predefined one is not treated as predefined.
         */
        boolean isPreDefinedFilter(DataFilter df) {
            if (df != null) {
                Object[] array = predefinedFilterSet.toArray();
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == df) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Null removes the top row, and a non-null value makes one extra row at index 0.
         */
        void setQuickFilter(DataFilter qf) {
            quickFilter = qf;
            fireContentsChanged(list, 0, getSize());
        }

        /**
         * When the filter being removed is the last user filter, it is first deleted by name and
         * group through the filter manager. A failed delete is only logged, and the filter is then
         * removed locally in every case.
         */
        void removeUserFilter(DataFilter df) {

            if (userFilterSet.size() == 1) {
                try {
                    filterManager.delete(df.getDataFilterName(), df.getGroup());
                } catch (Exception ex) {
                    logger.debug("Error on delete in FilterManager", ex);
                    // filter wasn't found - just remove it locally
                }
            }
            userFilterSet.remove(df);
            fireContentsChanged(list, 0, getSize());
        }
    }

    /**
     * Requires non-empty text for "<id>_mnemonic", since its first character becomes the mnemonic
     * key.
     */
    public void actionSetup(HSAction action, String id) {
        action.setName(rbh.getText(id + "_name")); // $NON-NLS-1$
        action.setMnemonicKey(rbh.getText(id + "_mnemonic").charAt(0)); // $NON-NLS-1$
    }
}
