/*
 * A modal Swing dialog that lets the user build a DataFilter from rows of criteria, one
 * SingleEditFilterPanel per row, joined by an "any"/"all" connector. Each static show method
 * constructs the dialog and calls setVisible, which blocks because the dialog is modal. It then
 * returns getDataFilter, which gives null after Cancel. Construction fills in the flags, lays out
 * the components, creates at least three rows, and loads any existing filter into those rows. OK
 * validates the name and the row data, then replaces dataFilter with a newly built filter. Row
 * panels call back into addRowBelow and removeRow, which renumber rows and re-place them in the
 * grid, with a filler panel kept below the last row.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.ComponentUtil;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditFilterDialog extends HSJDialog {
	private final static Logger logger = LogManager.getLogger(EditFilterDialog.class);
	
    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(EditFilterDialog.class);

    /**
     * The dialog starts with at least this many rows, even for a null filter or a filter with
     * fewer criteria. A filter with more criteria gets one row per criterion.
     */
    private static int MINIMUM_INITIAL_ROW_COUNT = 3;

    /**
     * Index order matters: getConjunctionValue and loadDataFilter map index 0 ("any") to
     * CONJUNCTION_OR and index 1 ("all") to CONJUNCTION_AND.
     */
    private static final String[] CONNECTOR_OPTIONS = {EditFilterDialog.rbh.getText("any"),
            EditFilterDialog.rbh.getText("all")};

    private JPanel pnlName = new JPanel();
    private JPanel pnlMain = new JPanel();
    private JPanel pnlLogic = new JPanel();
    private JLabel lblLogic1 = new JLabel();
    private JLabel lblLogic2 = new JLabel();
    private RestrictedInputComboBox cmbConnector = new RestrictedInputComboBox(EditFilterDialog.CONNECTOR_OPTIONS);
    /**
     * List order follows row order, so setFilterRow can address rows by criterion index. Each
     * panel also carries its own row number, which is used as its grid y position.
     */
    private ArrayList<SingleEditFilterPanel> filterPanels = new ArrayList<SingleEditFilterPanel>();
    private JScrollPane pnlScrollPane = new JScrollPane();
    private JPanel pnlCriteria = new JPanel();
    private JPanel pnlFiller = new JPanel();
    private JPanel pnlCommands = new JPanel();
    private JButton btnCancel = new JButton();
    private JButton btnOK = new JButton();
    /**
     * Holds the filter passed in until OK replaces it with a newly built one. getDataFilter
     * returns it unless cancel is set.
     */
    private DataFilter dataFilter = null;

    private final FilterField[] filterFields;
    private JButton btnClear = new JButton();
    /**
     * Set only by the overridden cancelButtonAction. OK closes through super.cancelButtonAction so
     * that this flag stays false.
     */
    private boolean cancel = false;
    private boolean namedFilter = false;
    private boolean protectName = false;
    private boolean hideConnector = false;
    private JLabel nameLabel = new JLabel();
    private RestrictedInputTextField nameTextField = new RestrictedInputTextField(50, false);

    /**
     * Set only by the Dialog-parent show overload that takes it. When present, it is asked whether
     * a proposed name is already used.
     */
    private DataFilterManagerDialog filterMgrDlg = null;
    /**
     * Stays "" unless that same overload copies the name of the given filter. If that name is
     * null, the duplicate-name check in btnOK_actionPerformed is skipped.
     */
    private String originalName = "";

    /**
     * Always opens a modal dialog, so the result is read only after the user has closed it.
     */
    public static DataFilter show(Frame frame, FilterField[] fields, DataFilter filter) {
        return show(frame, fields, filter, false, false);
    }

    public static DataFilter show(Frame frame, FilterField[] fields, DataFilter filter, boolean namedFilter) {
        return show(frame, fields, filter, namedFilter, false);
    }

    public static DataFilter show(Frame frame, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector) {
        return show(frame, fields, filter, namedFilter, hideConnector, false);
    }

    /**
     * With all flags false (the first overload), the name panel is not shown, the name field stays
     * editable and the connector is enabled.
     */
    public static DataFilter show(Frame frame, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector, boolean protectName) {
        EditFilterDialog lfd = new EditFilterDialog(frame, true, fields, filter, namedFilter, hideConnector, protectName);
        lfd.setVisible(true);
        return lfd.getDataFilter();
    }

    /**
     * Displays the Edit/Create Query Filter dialog.
     *
     * @param frame       the parent frame.
     * @param fields      a FilterField[] representing the possible fields for this filter.
     * @param filter      an existing DataFilter object to supply pre-existing criteria, can be null.
     * @param namedFilter true to indicate the filter will be named, false otherwise.
     * @return if the dialog is cancelled, null is returned, otherwise a DataFilter object is returned containing
     *         the entered criteria.
     */
    public static DataFilter show(Dialog frame, FilterField[] fields, DataFilter filter, boolean namedFilter) {
        return show(frame, fields, filter, namedFilter, false);
    }

    public static DataFilter show(Dialog frame, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector) {
        return show(frame, fields, filter, namedFilter, hideConnector, false, null);
    }

    public static DataFilter show(Dialog frame, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector, boolean protectName) {
        return show(frame, fields, filter, namedFilter, hideConnector, protectName, null);
    }

    /**
     * The manager dialog and original name are assigned after construction but before setVisible,
     * because btnOK_actionPerformed reads them while the dialog is open.
     */
    public static DataFilter show(Dialog frame, FilterField[] fields, DataFilter filter, boolean namedFilter,
            boolean hideConnector, boolean protectName, DataFilterManagerDialog filterMgrDlg) {
        EditFilterDialog lfd = new EditFilterDialog(frame, true, fields, filter, namedFilter, hideConnector, protectName);
        lfd.filterMgrDlg = filterMgrDlg;
        if (filter != null) {
            lfd.originalName = filter.getDataFilterName();
        }
        lfd.setVisible(true);
        return lfd.getDataFilter();
    }

    public EditFilterDialog(Frame frame, boolean modal, FilterField[] fields, DataFilter filter) {
        this(frame, modal, fields, filter, false);
    }

    public EditFilterDialog(Frame frame, boolean modal, FilterField[] fields, DataFilter filter, boolean namedFilter) {
        this(frame, modal, fields, filter, namedFilter, false);
    }

    public EditFilterDialog(Frame frame, boolean modal, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector) {
        this(frame, modal, fields, filter, namedFilter, hideConnector, false);
    }

    /**
     * The flags and the filter must be assigned before init, because jbInit reads dataFilter,
     * protectName and hideConnector, and addRowBelow later reuses filterFields.
     */
    public EditFilterDialog(Frame frame, boolean modal, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector, boolean protectName) {
        super(frame, modal);
        this.namedFilter = namedFilter;
        this.dataFilter = filter;
        this.hideConnector = hideConnector;
        this.protectName = protectName;
        this.filterFields = fields;
        init(fields, filter);
    }

    public EditFilterDialog(Dialog dialog, boolean modal, FilterField[] fields, DataFilter filter) {
        this(dialog,modal,fields,filter,false);
    }

    public EditFilterDialog(Dialog dialog, boolean modal, FilterField[] fields, DataFilter filter, boolean namedFilter) {
        this(dialog,modal,fields,filter,namedFilter,false);
    }

    public EditFilterDialog(Dialog dialog, boolean modal, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector) {
        this(dialog,modal,fields,filter,namedFilter,hideConnector,false);
    }

    public EditFilterDialog(Dialog dialog, boolean modal, FilterField[] fields, DataFilter filter, boolean namedFilter, boolean hideConnector, boolean protectName) {
        super(dialog, modal);
        this.namedFilter = namedFilter;
        this.dataFilter = filter;
        this.hideConnector = hideConnector;
        this.protectName = protectName;
        this.filterFields = fields;
        init(fields, filter);
    }

    /**
     * Order matters here. Rows are created from the criteria count before loadDataFilter runs, so
     * every criterion index has a panel. pack comes last so the window size fits those rows.
     */
    private void init(FilterField[] fields, DataFilter filter) {
        jbInit();
        setDefaultHelp(CommonHelpManager.ID_LIST_FILTER);

        int criteriaSize = 0;
        if (filter != null) {
            criteriaSize = filter.criteriaSize();
        }
        createInitialRows(fields, criteriaSize);
        if (filter != null) {
            loadDataFilter(filter);
        }
        pack();
    }

    /**
     * Builds a vertical grid in pnlMain: the name panel at y 0 (only when named), the connector
     * line at y 1, the scrolling criteria area at y 2 and the buttons at y 3.
     */
    private void jbInit() {
        setTitle(EditFilterDialog.rbh.getText("list_filter"));
        setDefaultButton(btnOK);
        setCancelButton(btnCancel);
        pnlMain.setLayout(new GridBagLayout());
        pnlLogic.setLayout(new GridBagLayout());
        pnlCriteria.setLayout(new GridBagLayout());
        pnlCommands.setLayout(new GridBagLayout());
        lblLogic1.setText(EditFilterDialog.rbh.getText("match"));
        lblLogic2.setText(EditFilterDialog.rbh.getText("following_conditions"));
        btnCancel.setText(EditFilterDialog.rbh.getStdMsg("cancel_verb"));
        btnOK.setText(EditFilterDialog.rbh.getStdMsg("ok_verb"));
        btnClear.setText(EditFilterDialog.rbh.getStdMsg("clear_verb"));
        btnClear.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnClear_actionPerformed();
            }
        });

        nameLabel.setText(EditFilterDialog.rbh.getStdMsg("name_noun") + ":");
        pnlName.setLayout(new GridBagLayout());
        ComponentUtil.setPreferredWidth(nameTextField, 342);


        // "all" is the default. loadDataFilter overrides it when a filter is supplied.
        cmbConnector.setSelectedIndex(1);
        if (dataFilter != null) {
            // The name field gets text even when the name panel is not shown, which lets the
            // blank-name check in OK pass for unnamed filters.
            nameTextField.setText(dataFilter.getDataFilterName());
        }
        else {
            nameTextField.setText(EditFilterDialog.rbh.getText("filter"));
        }

        // These flags disable the controls rather than remove them. The connector value is still
        // read at OK.
        nameTextField.setEnabled(!protectName);
        cmbConnector.setEnabled(!hideConnector);

        this.getContentPane().add(pnlMain);
        if (namedFilter) {
            pnlMain.add(pnlName, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        pnlName.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pnlName.add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        pnlMain.add(pnlLogic, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlLogic.add(lblLogic1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Replaces the scroll pane created at field initialisation. The resize listener below
        // reads the field, so it works on this new instance.
        pnlScrollPane = new JScrollPane(pnlCriteria);
        pnlScrollPane.getVerticalScrollBar().setBlockIncrement(60);
        pnlScrollPane.getVerticalScrollBar().setUnitIncrement(20);
        pnlScrollPane.getVerticalScrollBar().setFocusable(false);
        // Keep a page scroll at 90% of the visible height
        pnlScrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                JViewport vp = pnlScrollPane.getViewport();
                // For example, a viewport 300 pixels high gives a block increment of 270.
                pnlScrollPane.getVerticalScrollBar().setBlockIncrement((int) (((double) vp.getHeight()) * 0.9));
            }
        });

        pnlScrollPane.setBorder(BorderFactory.createLineBorder(UIManager.getColor("TextField.shadow")));
        pnlScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // This is the only cell with vertical weight 1.0, so the criteria area takes any extra
        // height when the dialog is resized.
        pnlMain.add(pnlScrollPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
        pnlMain.add(pnlCommands, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Clear has horizontal weight 1.0 and is anchored east, so it takes the free width. OK (x
        // 1) and Cancel (x 2) then sit at the right.
        pnlCommands.add(btnClear, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pnlLogic.add(cmbConnector, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pnlLogic.add(lblLogic2, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pnlCommands.add(btnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        pnlCommands.add(btnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        btnOK.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnOK_actionPerformed();
            }
        });
        btnCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
            }
        });
    }

    /**
     * Rows are numbered from 0, and at creation the row number, list index and grid y are equal.
     * For example, a criteriaSize of 5 gives rows 0 to 4, while 0 or 1 gives rows 0 to 2.
     */
    private void createInitialRows(FilterField[] fields, int criteriaSize) {

        int rowCount = criteriaSize;
        if (rowCount < MINIMUM_INITIAL_ROW_COUNT) {
            rowCount = MINIMUM_INITIAL_ROW_COUNT;
        }

        for (int i = 0; i < rowCount; i++) {
            SingleEditFilterPanel panel = new SingleEditFilterPanel(this, fields, i);
            pnlCriteria.add(panel, createContraintsForSingleFilter(i));
            filterPanels.add(panel);
        }

        repositionFillerPanel();
    }

    /**
     * Any conjunction other than CONJUNCTION_OR selects "all". If setting a row fails, including
     * an index beyond the existing rows, the error is logged and the remaining criteria are not
     * loaded.
     */
    public void loadDataFilter(DataFilter filter) {
        if (filter.getConjunction() == DataFilter.CONJUNCTION_OR) {
            cmbConnector.setSelectedIndex(0);
        }
        else {
            cmbConnector.setSelectedIndex(1);
        }

        try {

            for (int i = 0; i < filter.criteriaSize(); i++) {
                FilterCriteria criteria = filter.getCriteria(i);
                setFilterRow(criteria, i);
            }
        }
        catch (Exception ex) {
        	logger.error("Error loading previous filter settings.", ex);
        }
    }

    private void setFilterRow(FilterCriteria criteria, int index) {
        SingleEditFilterPanel filterPanel = filterPanels.get(index);
        filterPanel.setData(criteria);
    }

    /**
     * After Cancel this gives null. Otherwise it gives the current dataFilter, which is the filter
     * passed in unless OK has built a new one.
     */
    public DataFilter getDataFilter() {
        if (cancel) {
            return null;
        }
        return dataFilter;
    }

    /**
     * The checks run in a fixed order: blank name, duplicate name, row data, empty criteria, then
     * setting the name. Each failure shows a message and returns, so the dialog stays open for
     * correction.
     */
    private void btnOK_actionPerformed() {
        // Nothing has been entered in the name field
        if (nameTextField.getText().trim().length() == 0) {
            String errorText = EditFilterDialog.rbh.getText("filter_name_blank");
            JOptionPane.showMessageDialog(this, errorText, EditFilterDialog.rbh.getText("filter_error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Validate that the name field is not already taken by another filter
        if (filterMgrDlg != null && namedFilter && !protectName) {
            String proposedName = nameTextField.getText().trim();
            // The comparison ignores case, so renaming "Open" to "open" skips the lookup.
            if (originalName != null && !originalName.equalsIgnoreCase(proposedName)) {
                // Check with Filter Manager to see if name already exists
                if (filterMgrDlg.containsFilterName(proposedName)) {
                    JOptionPane.showMessageDialog(this, rbh.getMsg("filter_exists", proposedName), rbh.getText("filter_error"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
        }

        // Only rows that report hasData are collected, so blank rows anywhere in the list are
        // ignored.
        ArrayList<FilterCriteria> list = new ArrayList<FilterCriteria>();
        try {
            for (int i = 0; i < filterPanels.size(); i++) {
                SingleEditFilterPanel panel = filterPanels.get(i);
                if (panel.hasData()) {
                    list.add(panel.getData());
                }
            }
        }
        catch (IllegalArgumentException ae) {
            // An IllegalArgumentException from a row is shown with its own message. Any other
            // exception is shown under a generic building-error text.
            String errorText = ae.getMessage();
            ThrowableDialog.showThrowable(this, EditFilterDialog.rbh.getText("filter_error"), errorText, ae);
            return;
        }
        catch (Exception ex) {
            String errorText = EditFilterDialog.rbh.getText("error_building_filter");
            errorText += "\n" + ex.getMessage();
            ThrowableDialog.showThrowable(this, EditFilterDialog.rbh.getStdMsg("error_noun"), errorText, ex);
            return;
        }
        FilterCriteria[] criteria = new FilterCriteria[0];
        criteria = list.toArray(criteria);
        // Zero criteria are accepted only when the name is protected. Otherwise at least one
        // filled row is required.
        if (criteria.length == 0 && !protectName) {
            String errorText = EditFilterDialog.rbh.getText("no_filter_criteria");
            JOptionPane.showMessageDialog(this, errorText, EditFilterDialog.rbh.getText("filter_error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The conjunction comes from the combo box index. The name is set from the field text as
        // typed, not trimmed.
        dataFilter = new DataFilter(getConjunctionValue(), criteria);
        try {
            dataFilter.setDataFilterName(nameTextField.getText());
        }
        catch (Exception ex) {
            ThrowableDialog.showThrowable(this, EditFilterDialog.rbh.getText("filter_error"), EditFilterDialog.rbh.getMsg("name_cannot_greater", String.valueOf(50)), ex);
            return;
        }

        // Closes through the superclass directly, bypassing the override, so cancel stays false
        // and getDataFilter returns the new filter.
        super.cancelButtonAction();
    }

    /**
     * Index 0 gives OR; any other index, normally 1 ("all"), gives AND.
     */
    private int getConjunctionValue() {
        if (cmbConnector.getSelectedIndex() == 0) {
            return DataFilter.CONJUNCTION_OR;
        }
        return DataFilter.CONJUNCTION_AND;
    }

    @Override
    public void cancelButtonAction() {
        cancel = true;
        super.cancelButtonAction();
    }

    /**
     * The row count and the enabled state of remove buttons are left unchanged.
     */
    private void btnClear_actionPerformed() {
        // Clears the values, does not remove rows
        for (int i = 0; i < filterPanels.size(); i++) {
            SingleEditFilterPanel filterPanel = filterPanels.get(i);
            filterPanel.clearData();
        }
    }

    /**
     * Vertical weight 0 keeps each row at its preferred height, and the filler below absorbs the
     * remaining space.
     */
    private GridBagConstraints createContraintsForSingleFilter(int yPosition) {
        return new GridBagConstraints(0, yPosition, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
    }

    // Inserts a new row directly below the given panel
    protected void addRowBelow(SingleEditFilterPanel existingPanel) {
        // Going from one row to two re-enables the first row's remove button, undoing what
        // removeRow does when one row is left.
        if (filterPanels.size() == 1) {
            SingleEditFilterPanel p = filterPanels.get(0);
            p.setRemoveButtonEnabled(true);
        }
        /*
        Update the row number to accommodate the new row.
        **/
        int lastRowNumber = -1;
        for (int i = 0; i < filterPanels.size(); i++) {
            SingleEditFilterPanel p = filterPanels.get(i);
            if (p.getRowNumber() > lastRowNumber) {
                lastRowNumber = p.getRowNumber();
            }
        }

        if (lastRowNumber >= 0) {
            lastRowNumber++;
        }

        // Rows below the clicked one move down by one. Each is removed and re-added because
        // GridBagLayout takes a component's constraints when the component is added. For example,
        // with rows 0 to 3 and an add below row 1, rows 2 and 3 become 3 and 4, and the new panel
        // takes row 2.
        int existingRow = existingPanel.getRowNumber();
        for (int i = 0; i < filterPanels.size(); i++) {
            SingleEditFilterPanel p = filterPanels.get(i);
            if (p.getRowNumber() > existingRow) {
                int newRowNumber = p.getRowNumber() + 1;
                pnlCriteria.remove(p);
                p.setRowNumber(newRowNumber);
                pnlCriteria.add(p, createContraintsForSingleFilter(newRowNumber));
            }
        }

        // New row is the row directly below current row
        int newRowNumber = existingRow + 1;
        SingleEditFilterPanel panel = new SingleEditFilterPanel(this, filterFields, newRowNumber);
        pnlCriteria.add(panel, createContraintsForSingleFilter(newRowNumber));
        // The list index used equals the new row number, which keeps list order matching row
        // order. In the example above the size is 4 and the index is 2, so the panel is inserted
        // at index 2. Adding below the last row appends instead.
        if ((newRowNumber+1) <= filterPanels.size()) {
            try {
                filterPanels.add(newRowNumber, panel);
            } catch (IndexOutOfBoundsException ioobex) {
				logger.trace("Filter crtiteria index error.", ioobex);
                filterPanels.add(panel);
            }
        }
        else {
            filterPanels.add(panel);
        }
        // The filler must move after the row count changes, and revalidate lays out the new
        // constraints.
        repositionFillerPanel();
        pnlCriteria.revalidate();
    }

    /**
     * Places the filler at y equal to the row count, just below the last row. Its vertical weight
     * of 1.0 keeps the rows packed at the top.
     */
    private void repositionFillerPanel() {
        pnlFiller.setFocusable(false);
        pnlCriteria.remove(pnlFiller);
        pnlCriteria.add(pnlFiller, new GridBagConstraints(0, filterPanels.size(), 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    // Removes the given row and shifts the rows below it up
    protected void removeRow(SingleEditFilterPanel panel) {
        int removedPanelRowNumber = panel.getRowNumber();
        pnlCriteria.remove(panel);
        filterPanels.remove(panel);

        for (Iterator it = filterPanels.iterator(); it.hasNext();) {
            SingleEditFilterPanel current = (SingleEditFilterPanel) it.next();
            if (current.getRowNumber() > removedPanelRowNumber) {
                pnlCriteria.remove(current);
                current.setRowNumber(current.getRowNumber() - 1);
                pnlCriteria.add(current, createContraintsForSingleFilter(current.getRowNumber()));
            }
        }

        // With one row left its remove button is disabled, so the interface cannot remove the last
        // row.
        if (filterPanels.size() == 1) {
            SingleEditFilterPanel p = filterPanels.get(0);
            p.setRemoveButtonEnabled(false);
        }

        // Focus moves to the first remaining row, which relies on at least one row being left.
        filterPanels.get(0).setFocusInWindow();
        repositionFillerPanel();
        pnlCriteria.revalidate();
    }
}
