/*
 * Dialog that shows SNMP trap managers (an address and a community each) in a two-column editable
 * table, lets the user add and remove rows, and hands the result to a ProductPropertiesPanel. The
 * inner table model holds the caller's manager objects themselves, so the constructor records each
 * one's address and community so that Cancel can write them back. OK first ends any active cell
 * edit so the typed text reaches the model. It then validates every row that is not fully blank,
 * passes the accepted managers to the parent panel and hides the dialog. A validation error shows
 * an error dialog and leaves the dialog open.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SNMPTrapManagersPropertiesDialog extends HSJDialog {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SNMPTrapManagersPropertiesDialog.class.getName());
    private static Logger logger = LogManager.getLogger(SNMPTrapManagersPropertiesDialog.class);

    /**
     * Shared by the table, the Add and Remove actions and OK; its rows are the working list of
     * managers.
     */
    private SNMPTrapManagersTableModel snmpTrapManagersTableModel = new SNMPTrapManagersTableModel();
    private JTable table = new JTable(snmpTrapManagersTableModel);
    private JScrollPane tableScrollPane = new JScrollPane();
    private JPanel tablePanel = new JPanel();

    private JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
    private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));
    private JButton addButton = new JButton(rbh.getStdMsg("add_verb"));
    private JButton removeButton = new JButton(rbh.getStdMsg("remove_verb"));

    private JPanel okCancelPanel = new JPanel();
    private JPanel addDeletePanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private FlowLayout flowLayout1 = new FlowLayout();

    /**
     * Receives the final array through setSnmpTrapManagers, from either OK or Cancel.
     */
    private ProductPropertiesPanel parentPanel;
    /**
     * Product defaults OID stamped onto each manager that Add creates.
     */
    private int oID;
    /**
     * The three initial arrays are parallel: index i of initialAddresses and initialCommunities
     * holds the values initialSNMPTrapManagers[i] had when the dialog was built.
     */
    private NetworkSNMPTrapManager[] initialSNMPTrapManagers;
    private String[] initialAddresses;
    private String[] initialCommunities;

    /**
     * Editor components for columns 0 and 1, installed as cell editors in jbInit.
     */
    private RestrictedInputTextField addressEditorTextField = new RestrictedInputTextField(128, true);
    private RestrictedInputTextField communityEditorTextField = new RestrictedInputTextField(256, true);

    /**
     * snmpTrapManagers and each of its elements must be non-null, or the snapshot loop throws
     * NullPointerException. For example, two managers give two-element address and community
     * arrays.
     */
    public SNMPTrapManagersPropertiesDialog(final HSJDialog dialog, final ProductPropertiesPanel panel,
            final NetworkSNMPTrapManager[] snmpTrapManagers, final int oID) {
        super(dialog, true);
        this.oID = oID;
        initialSNMPTrapManagers = snmpTrapManagers;
        initialAddresses = new String[snmpTrapManagers.length];
        initialCommunities = new String[snmpTrapManagers.length];
        for (int i = 0; i < snmpTrapManagers.length; i++) {
            initialAddresses[i] = snmpTrapManagers[i].getManagerAddress();
            initialCommunities[i] = snmpTrapManagers[i].getCommunityName();
        }
        parentPanel = panel;

        requestFocus();

        // The model keeps the caller's manager objects, not copies, so cell edits change those
        // same objects; Cancel restores their original values.
        snmpTrapManagersTableModel.setData(snmpTrapManagers);

        jbInit();
    }

    /**
     * Wires listeners, cell editors and layout. It is called once, from the constructor, after the
     * model already holds the data.
     */
    private void jbInit() {

        setDefaultButton(okButton);
        setCancelButton(cancelButton);

        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                okButton_actionPerformed(e);
            }

        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {
                cancelButton_actionPerformed(e);
            }

        });

        addButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/add_16.png"));
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                // A new row starts with only the dialog's oID set; the user fills in address and
                // community through the editors.
                NetworkSNMPTrapManager networkSNMPTrapManager = new NetworkSNMPTrapManager();
                networkSNMPTrapManager.setProductDefaultsOID(oID);
                snmpTrapManagersTableModel.addRow(networkSNMPTrapManager);

                // Go directly into edit mode.
                table.editCellAt(table.getRowCount() - 1, 0);
                // addRow appends, so the new row is the last one; editing starts in its address
                // column and focus moves to the editor so typing goes there at once.
                table.getEditorComponent().requestFocusInWindow();
            }

        });
        // Stays disabled until the selection listener sees a selected row.
        removeButton.setEnabled(false);
        removeButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png"));
        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent e) {

                // The selection is read before committing because the commit goes through
                // setValueAt, whose fireTableDataChanged makes JTable clear its selection.
                int[] selectedRows = table.getSelectedRows();

                // Terminate any edit before the data is deleted.
                commitLastChanges();

                // Rows are removed from the highest index down, so each removal leaves the indexes
                // still to be removed unchanged.
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    snmpTrapManagersTableModel.removeRow(selectedRows[i]);
                }
            }

        });

        table.getTableHeader().setReorderingAllowed(false);
        // With single selection, selectedRows holds at most one index, though the removal loop
        // would handle several.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(final ListSelectionEvent e) {
                // After a removal, fireTableDataChanged clears the selection, so this listener
                // disables Remove again.
                if (snmpTrapManagersTableModel.getRowCount() > 0 && table.getSelectedRows().length > 0) {
                    removeButton.setEnabled(true);
                } else {
                    removeButton.setEnabled(false);
                }
            }

        });

        DefaultCellEditor addressEditor = new DefaultCellEditor(addressEditorTextField) {
        };
        DefaultCellEditor communityEditor = new DefaultCellEditor(communityEditorTextField) {
        };
        // A single click starts editing a cell instead of the text-field editor's default of two.
        addressEditor.setClickCountToStart(1);
        communityEditor.setClickCountToStart(1);
        // Column 0 edits the address and column 1 the community, matching getValueAt and
        // setValueAt.
        table.getColumnModel().getColumn(0).setCellEditor(addressEditor);
        table.getColumnModel().getColumn(1).setCellEditor(communityEditor);

        // Need a text field to establish the HEIGHT of a row.
        table.setRowHeight((int) (new HSJTextField().getPreferredSize().getHeight()));

        setTitle(rbh.getText("title"));

        getContentPane().setLayout(gridBagLayout1);
        tablePanel.setLayout(gridBagLayout2);
        okCancelPanel.setLayout(flowLayout1);
        addDeletePanel.setLayout(gridBagLayout3);

        // Preferred size of the table area, 450 by 400 pixels.
        tableScrollPane.setPreferredSize(new Dimension(450, 400));
        tableScrollPane.getViewport().add(table);

        flowLayout1.setAlignment(FlowLayout.RIGHT);
        flowLayout1.setHgap(6);
        flowLayout1.setVgap(6);

        addDeletePanel.add(addButton,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 6, 6, 6), 0, 0));
        addDeletePanel.add(removeButton,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                        new Insets(6, 6, 6, 6), 0, 0));

        tablePanel.add(tableScrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(6, 6, 6, 6), 0, 0));
        // Zero horizontal weight keeps the Add/Remove column at its natural width, so extra width
        // goes to the table.
        tablePanel.add(addDeletePanel,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));

        okCancelPanel.add(okButton, null);
        okCancelPanel.add(cancelButton, null);

        getContentPane().add(tablePanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
        // Zero vertical weight keeps the OK/Cancel row at its own height, anchored to the right.
        getContentPane().add(okCancelPanel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets(0, 0, 0, 0), 0, 0));
        setDefaultHelp(NETHelpManager.NET_SNMP_TRAP_MANAGER);
    }

    /**
     * Getting both indexes at zero or above means a cell is being edited. stopCellEditing passes
     * the editor's text to setValueAt, so without this call a value still being typed would be
     * lost.
     */
    private void commitLastChanges() {
        int editingRow = table.getEditingRow();
        int editingCol = table.getEditingColumn();
        if (editingRow >= 0 && editingCol >= 0) {
            table.getCellEditor(editingRow, editingCol).stopCellEditing();
        }
    }

    void cancelButton_actionPerformed(final ActionEvent e) {
        // Cancel restores the original values of rows edited in place and hands the original
        // array back.
        if (table.isEditing()) {
            // cancelCellEditing throws away the text in the open editor instead of writing it into
            // the model.
            table.getCellEditor().cancelCellEditing();
        }
        // Rows added in this session are not in the initial array and are dropped. Removed rows
        // return because the whole original array is passed back.
        for (int i = 0; i < initialSNMPTrapManagers.length; i++) {
            initialSNMPTrapManagers[i].setManagerAddress(initialAddresses[i]);
            initialSNMPTrapManagers[i].setCommunityName(initialCommunities[i]);
        }
        parentPanel.setSnmpTrapManagers(initialSNMPTrapManagers);
        hide();
    }

    void okButton_actionPerformed(final ActionEvent e) {
        commitLastChanges();
        NetworkSNMPTrapManager[] managersList = snmpTrapManagersTableModel.getData();
        Vector managersVector = new Vector();
        for (int i = 0; i < managersList.length; i++) {
            String address = managersList[i].getManagerAddress();
            String community = managersList[i].getCommunityName();
            // Rows whose address and community are both null or empty are skipped without
            // validation. A row with only one of them filled is still validated and fails.
            if ((address != null && address.length() > 0) || (community != null && community.length() > 0)) {
                try {
                    // For example, an address with an empty community passes this check but fails
                    // the next one. The error dialog shows, and the dialog stays open with the row
                    // unchanged.
                    ValidationHelper.validateReqFieldForNullAndBlank("Address", address);
                    ValidationHelper.validateReqFieldForNullAndBlank("Community", community);
                    managersVector.addElement(managersList[i]);
                } catch (Exception ex) {
                    ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), ex.getMessage(), ex);
                    // null marks the failure for the check below, and break stops at the first bad
                    // row, so only one error is shown.
                    managersVector = null;
                    break;
                }
            }
        }
        if (managersVector != null) {
            // The accepted managers keep their table order, minus any fully blank rows.
            managersList = new NetworkSNMPTrapManager[managersVector.size()];
            managersVector.toArray(managersList);
            parentPanel.setSnmpTrapManagers(managersList);
            hide();
        }
    }

    /**
     * Rows are held by reference in dataList; column 0 maps to the manager address and column 1 to
     * the community name.
     */
    private class SNMPTrapManagersTableModel extends AbstractTableModel {

        private String[] columnHeadings = { rbh.getText("manager_address"), rbh.getText("community") };
        private List dataList = new ArrayList();

        /**
         * Any column other than 0 and 1 yields null.
         */
        public Object getValueAt(final int row, final int col) {
            if (col == 0) {
                return ((NetworkSNMPTrapManager) dataList.get(row)).getManagerAddress();
            } else if (col == 1) {
                return ((NetworkSNMPTrapManager) dataList.get(row)).getCommunityName();
            } else {
                return null;
            }
        }

        @Override
        public void setValueAt(final Object object, final int row, final int col) {
            // Writes to a row index past the end of the list are ignored.
            if (row <= (dataList.size() - 1)) {
                NetworkSNMPTrapManager manager = (NetworkSNMPTrapManager) dataList.get(row);
                if (col == 0) {
                    manager.setManagerAddress((String) object);
                } else if (col == 1) {
                    manager.setCommunityName((String) object);
                }
                // Signals that all data changed; JTable responds by repainting and clearing its
                // selection.
                fireTableDataChanged();
            }
        }

        public String getColumnName(final int column) {
            return columnHeadings[column];
        }

        public int getRowCount() {
            return dataList.size();
        }

        public int getColumnCount() {
            return columnHeadings.length;
        }

        /**
         * Every column is declared String, so the table uses text renderers and the text-field
         * editors set in jbInit.
         */
        public Class getColumnClass(final int columnIndex) {
            return String.class;
        }

        @Override
        public boolean isCellEditable(final int row, final int col) {
            // Every cell, in both columns and all rows, is editable.
            return true;
        }

        /**
         * Replaces any previous rows with the given objects themselves, in array order.
         */
        public void setData(final NetworkSNMPTrapManager[] snmpTrapManagers) {
            dataList.clear();
            for (int i = 0; i < snmpTrapManagers.length; i++) {
                dataList.add(snmpTrapManagers[i]);
            }
            fireTableDataChanged();
        }

        public NetworkSNMPTrapManager[] getData() {
            List nonemptyList = new ArrayList();
            Iterator iter = dataList.iterator();
            while (iter.hasNext()) {
                NetworkSNMPTrapManager networkSNMPTrapManager = (NetworkSNMPTrapManager) iter.next();
                if (networkSNMPTrapManager.getManagerAddress() != null
                        && networkSNMPTrapManager.getCommunityName() != null
                        && networkSNMPTrapManager.getManagerAddress().length() <= 0
                        && networkSNMPTrapManager.getCommunityName().length() <= 0) {
                    nonemptyList.add(networkSNMPTrapManager);
                }
            }
            return (NetworkSNMPTrapManager[]) dataList.toArray(new NetworkSNMPTrapManager[nonemptyList.size()]);
        }

        /**
         * Appends at the end, which the Add action relies on when it edits row getRowCount() - 1.
         */
        public void addRow(final NetworkSNMPTrapManager snmpTrapManager) {
            dataList.add(snmpTrapManager);
            fireTableDataChanged();
        }

        /**
         * index must be within 0 to getRowCount() - 1, or ArrayList throws
         * IndexOutOfBoundsException.
         */
        public void removeRow(final int index) {
            dataList.remove(index);
            fireTableDataChanged();
        }
    }

}
