/*
 * A modal dialog that lists, for one user, each system passed in and the profile name that user is
 * mapped to on it, and lets the user edit or clear a mapping. The constructor first looks up the
 * host system's IID, then refresh loads the user's UserIdentity and fills the table model, and
 * only then jbInit builds the controls. The host IID is compared with each row's system IID so
 * that the row for the host itself can never be edited or cleared. Edit and clear both run through
 * suspendAndRun with a SwingWorkerTarget. Clear also removes the mapping from the current user's
 * identity held in memory, then saves and reloads.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.network.SystemProxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IdentityMapPropertiesDialog extends HSJDialog implements RefreshableWindow {

    /**
     * Shared by every instance and by the inner model, which reads its column headings from it.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(IdentityMapPropertiesDialog.class.getName());
    private static Logger logger = LogManager.getLogger(IdentityMapPropertiesDialog.class);
    /**
     * Holds the loaded identity, whose nested identities are keyed by a system IID written as a
     * string. It stays null until a lookup succeeds.
     */
    private UserIdentity userIdentity;
    /**
     * One table row is built per entry, in array order, each time setData runs.
     */
    private SystemProxy[] systemProxies;
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private JLabel currentUserLabel = new JLabel(rbh.getText("current_user") + ":");
    private HSJTextField currentUserTextField = new HSJTextField();
    private JButton closeButton = new JButton(rbh.getStdMsg("close_verb"));
    private JButton clearButton = new JButton();
    private JButton editButton = new JButton();
    private JScrollPane tableScrollPane = new JScrollPane();
    private JPanel tablePanel = new JPanel();
    /**
     * Built before table, which is created from it. Its rows are what the selection listener and
     * both actions read by index.
     */
    private IdentityMapTableModel identityMapTableModel = new IdentityMapTableModel();
    private HSJTable table = new HSJTable(identityMapTableModel);
    private JPopupMenu popupMenu = new JPopupMenu();
    private Action propertiesAction;
    private Action clearAction;
    private JPanel buttonPanel = new JPanel();
    private BasicIdentifier identifier;
    private String userName;
    /**
     * Stays null if the manager lookup throws or returns null. In that case the selection listener
     * keeps both actions disabled and editIdentity returns null, so no row can be edited.
     */
    private SystemIID hostSIID;

    public IdentityMapPropertiesDialog(HSJFrame frame, String userName, BasicIdentifier identifier, SystemProxy[] systemProxies) {
        super(frame, true);

        this.userName = userName;
        this.systemProxies = systemProxies;
        this.identifier = identifier;

        try {
            // The manager is found through the identifier and a name prefix. A null result is
            // tolerated here and only leaves hostSIID unset.
            INetworkHostInfoManager him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(identifier,
                    "COMMON.NetworkHostInfoManager");
            if (him != null) {
                hostSIID = him.getSystemIID();
            }
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to look up host information", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("host_lookup_error"), ex);
        }

        // If the identity lookup throws, userIdentity stays null. The table is then left empty and
        // the given user name is shown.
        refresh();
        jbInit();
    }

    /**
     * Public so it can be called again after a save. Each call asks the UserIdentityDM again and
     * rebuilds every row from systemProxies.
     */
    public void refresh() {
        UserIdentityDM userIdentityDM = (UserIdentityDM) ManagerRegistry.getManagerStartsWith(identifier,
                "COMMON.UserIdentityDM");
        try {
            // The lookup key is the upper-cased user name, so "jdoe" is looked up as "JDOE".
            userIdentity = userIdentityDM.getIdentity(userName.toUpperCase());
        } catch (DataException ex) {
            logger.debug("Unable to look up user identity", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("user_identity_error"), ex);
        } catch (ResourceUnavailableException ex) {
            logger.debug("Unable to look up user identity", ex);
            ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("user_identity_error"), ex);
        }
        // This runs even after a failed lookup, once an identity has been loaded. On a later
        // refresh it redraws the rows from the previous userIdentity.
        if (userIdentity != null) {
            identityMapTableModel.setData(systemProxies, userIdentity);
        }
    }

    private void jbInit() {
        setTitle(rbh.getText("title"));

        // Shows the stored identity's name when one was loaded, and otherwise the name the caller
        // gave. This is why refresh must run before jbInit.
        currentUserTextField.setText(userIdentity != null ? userIdentity.getName() : userName);
        currentUserTextField.setEditable(false);
        currentUserTextField.setOpaque(false);
        currentUserTextField.setBorder(BorderFactory.createEmptyBorder());

        editButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png"));

        propertiesAction = new AbstractAction(rbh.getStdMsg("properties_noun"),
                ImageHandling.getIconFromClasspath("com/elratia/common/client/images/properties_16.png")) {
                    public void actionPerformed(ActionEvent e) {
                        showEditIdentity();
                    }
                };

        // Both actions start disabled. Only the selection listener enables them, once a row is
        // picked.
        propertiesAction.setEnabled(false);
        // The mnemonic is the first character of the localized text, so that text must not be
        // empty.
        propertiesAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("properties_mnemonic").charAt(0)));

        // setAction copies the action's name and icon onto the button. The text and mnemonic set
        // next then override them, so the button and the popup item share one action but show
        // different labels.
        editButton.setAction(propertiesAction);
        editButton.setText(rbh.getStdMsg("edit_verb"));
        editButton.setMnemonic(rbh.getStdMsg("edit_verb_mnemonic").charAt(0));
        editButton.setEnabled(false);

        clearAction = new AbstractAction(rbh.getStdMsg("clear_verb"),
                ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png")) {
                    public void actionPerformed(ActionEvent e) {
                        // Runs the clear through suspendAndRun, the same way showEditIdentity runs
                        // an edit.
                        suspendAndRun(new SwingWorkerTarget() {
                            public void construct() {
                                int selectedRow = table.getSelectedRow();
                                // clearRow empties the row in the table at once, even before it is
                                // known whether anything was stored for that system.
                                SystemProxy systemProxy = identityMapTableModel.clearRow(selectedRow);

                                // Builds the same key setData used to find this row's nested
                                // identity, so the lookup and the removal hit the same entry.
                                String serverName = String.valueOf(systemProxy.getSystemIID());

                                // A null result means nothing was stored for this system. The save
                                // is then skipped and only the emptied row remains.
                                UserIdentity clearedUserIdentity = userIdentity.getIdentity(serverName);

                                if (clearedUserIdentity != null) {
                                    userIdentity.removeIdentity(serverName);
                                    // also drop the mapping from the identity held in memory for the current user
                                    String hostSideID = String.valueOf(hostSIID.getID());
                                    // The mapping is also held under the host's entry in the
                                    // signed-in user's identity. Removing it there keeps the
                                    // running session in line with what gets saved. hostSIID is
                                    // not null here because the clear action is only enabled when
                                    // it is set.
                                    UserIdentity nodeUserIdentityInMemory = CurrentUser.getInstance().getIdentity()
                                            .getIdentity(hostSideID);
                                    nodeUserIdentityInMemory.removeIdentity(serverName);

                                    try {
                                        UserIdentityDM userIdentityDM = (UserIdentityDM) ManagerRegistry.getManagerStartsWith(identifier,
                                                "COMMON.UserIdentityDM");
                                        // Only the dialog's own userIdentity is saved. The refresh
                                        // that follows rebuilds the rows from the data manager,
                                        // which replaces the emptied row.
                                        userIdentityDM.save(userIdentity);
                                        refresh();
                                    } catch (DataException ex) {
                                        logger.debug("Unable to save user identity", ex);
                                        ThrowableDialog.showThrowable(IdentityMapPropertiesDialog.this,
                                                rbh.getStdMsg("error_noun"), rbh.getStdMsg("save_user_identity_error"),
                                                ex);
                                    } catch (ResourceUnavailableException ex) {
                                        logger.debug("Unable to save user identity", ex);
                                        ThrowableDialog.showThrowable(IdentityMapPropertiesDialog.this,
                                                rbh.getStdMsg("error_noun"), rbh.getStdMsg("save_user_identity_error"),
                                                ex);
                                    }
                                }

                                // fireTableDataChanged in clearRow and setData clears the JTable
                                // selection, so the row is selected again to keep the buttons
                                // acting on it.
                                table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                            }
                        });
                    }
                };

        clearAction.setEnabled(false);
        clearAction.putValue(Action.MNEMONIC_KEY, new Integer(rbh.getText("clear_mnemonic").charAt(0)));

        clearButton.setAction(clearAction);
        clearButton.setText(rbh.getStdMsg("clear_verb"));
        clearButton.setMnemonic(rbh.getStdMsg("clear_verb_mnemonic").charAt(0));
        clearButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png"));
        editButton.setEnabled(false);

        popupMenu.add(propertiesAction);
        popupMenu.addSeparator();
        popupMenu.add(clearAction);

        table.addMouseListener(new IdentityMapTableMouseListener());

        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });

        table.getTableHeader().setReorderingAllowed(false);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The checks run only while a row is selected. When the selection drops to -1, both
        // actions keep whatever state they last had.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (table.getSelectedRow() >= 0) {
                    SystemProxyIdentity identity = identityMapTableModel.getRow(table.getSelectedRow());
                    // Clear needs a row whose system is not the host and which has a non-empty
                    // profile name. For example, if hostSIID.getID() equals the row's system IID,
                    // both actions stay disabled. A row that was never mapped enables Properties
                    // only if its name is empty.
                    clearAction.setEnabled(
                            (table.getSelectedRows().length > 0) && (identity != null) && (hostSIID != null)
                            && (hostSIID.getID() != identity.getSystemProxy().getSystemIID())
                            && (identity.getUserIdentity() != null) && (identity.getUserName().length() > 0));
                    propertiesAction.setEnabled((table.getSelectedRows().length > 0) && (identity != null)
                            && (hostSIID != null) && (hostSIID.getID() != identity.getSystemProxy().getSystemIID()));
                }
            }
        });

        // Stops any cell edit that is in progress when the table loses focus, so a pending value
        // is committed instead of left open.
        table.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                int editingRow = table.getEditingRow();
                int editingCol = table.getEditingColumn();

                if ((editingRow >= 0) && (editingCol >= 0)) {
                    table.getCellEditor(table.getEditingRow(), table.getEditingColumn()).stopCellEditing();
                }
            }
        });

        getContentPane().setLayout(gridBagLayout1);
        tablePanel.setLayout(gridBagLayout2);
        buttonPanel.setLayout(gridBagLayout3);

        // Sets a preferred viewport of 450 by 250 pixels. The scroll pane also takes all extra
        // space, through its weights and BOTH fill.
        tableScrollPane.setPreferredSize(new Dimension(450, 250));

        tableScrollPane.getViewport().add(table);
        buttonPanel.add(editButton,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(6, 0, 6, 6), 0, 0));
        buttonPanel.add(clearButton,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(6, 0, 6, 6), 0, 0));

        tablePanel.add(tableScrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(6, 6, 6, 6), 0, 0));
        // The button column has an x weight of 0 and no fill, so widening the dialog only widens
        // the table.
        tablePanel.add(buttonPanel,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 0, 6, 0), 0, 0));
        tablePanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("identity_mappings")));
        // Content grid: the user label and name on row 0, the mappings panel spanning both columns
        // on row 1, and Close anchored right on row 2.
        getContentPane().add(currentUserLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(currentUserTextField,
                new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 0, 6, 6), 0, 0));
        getContentPane().add(tablePanel,
                new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(6, 6, 6, 6), 0, 0));
        getContentPane().add(closeButton,
                new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));

        // Close is both the cancel and the close action. Edit is the default button, but it stays
        // disabled until a non-host row is selected.
        setCancelButton(closeButton);
        setDefaultButton(editButton);
        setDefaultHelp(CommonHelpManager.ID_NETWORK_ID_MAP_PROPERTIES_DIALOG);
    }

    /**
     * Returns null when there is no row, when the host IID is unknown, or when the row is the host
     * itself. The caller shows nothing in those cases. Otherwise it passes the row's system IID
     * and name, the whole identity and the row's nested identity.
     */
    private UserIdentityDialog editIdentity(SystemProxyIdentity systemProxy) {
        UserIdentityDialog dialog = null;

        if ((systemProxy != null) && (hostSIID != null)
                && (hostSIID.getID() != systemProxy.getSystemProxy().getSystemIID())) {
            dialog = new UserIdentityDialog(identifier, systemProxy.getSystemProxy().getSystemIID(),
                    systemProxy.getNodeName(), this, userIdentity, systemProxy.getUserIdentity());
        }

        return dialog;
    }

    /**
     * construct reads the selection and builds the dialog. finished shows it and then selects the
     * row again, because an edit may have rebuilt the table and cleared the selection.
     */
    private void showEditIdentity() {
        SwingWorkerTarget target = new SwingWorkerTarget() {
            // Fields of the anonymous target carry state from construct to finished.
            UserIdentityDialog dialog = null;
            int selectedRow;

            public void construct() {
                selectedRow = table.getSelectedRow();
                SystemProxyIdentity identity = identityMapTableModel.getRow(table.getSelectedRow());
                dialog = editIdentity(identity);
            }

            public void finished() {
                if (dialog != null) {
                    dialog.setVisible(true);
                    if (selectedRow > -1) {
                        table.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
                    }
                }
            }
        };

        suspendAndRun(target);
    }

    private class IdentityMapTableMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // A double-click opens the same edit as the Properties action, subject to the same
            // checks in editIdentity.
            if (e.getClickCount() == 2) {
                showEditIdentity();
            }
        }

        public void mousePressed(MouseEvent e) {
            // this forces the row clicked on to be selected
            int rowPressed = table.rowAtPoint(e.getPoint());

            if (rowPressed >= 0) {
                table.setRowSelectionInterval(rowPressed, rowPressed);
            }

            // The popup is tested on both press and release, because Swing platforms differ on
            // which of the two mouse events is the popup trigger.
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    // table model section
    private class IdentityMapTableModel extends AbstractTableModel {
        private String[] columnHeadings = {rbh.getStdMsg("system_noun"), rbh.getStdMsg("profile_noun")};
        private List<SystemProxyIdentity> dataList = new ArrayList<SystemProxyIdentity>();

        public Object getValueAt(int row, int col) {
            SystemProxyIdentity nodeIdentity = dataList.get(row);

            if (col == 0) {
                return nodeIdentity.getNodeName();
            } else if (col == 1) {
                return nodeIdentity.getUserName();
            } else {
                return null;
            }
        }

        /**
         * Only column 1 is written, to the row's identity name. Any other column is ignored, but a
         * full table change is still fired.
         */
        public void setValueAt(Object object, int row, int col) {
            SystemProxyIdentity nodeIdentity = dataList.get(row);

            if (col == 1) {
                nodeIdentity.setUserName((String) object);
            }

            fireTableDataChanged();
        }

        public String getColumnName(int column) {
            return columnHeadings[column];
        }

        public int getRowCount() {
            return dataList.size();
        }

        public int getColumnCount() {
            return columnHeadings.length;
        }

        public Class<?> getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * No cell is editable, so changes go only through the edit and clear actions.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Every proxy gets a row, even with no stored mapping. In that case a fresh empty
         * UserIdentity stands in. For example, three proxies with a mapping for one of them give
         * three rows, two with blank profiles.
         */
        public void setData(SystemProxy[] systemProxies, UserIdentity userIdentity) {
            dataList.clear();

            for (int i = 0; i < systemProxies.length; i++) {
                SystemProxy systemProxy = systemProxies[i];

                // The nested identity is keyed by the proxy's system IID turned into a string. The
                // clear action uses the same key.
                UserIdentity nodeUserIdentity = userIdentity.getIdentity(String.valueOf(systemProxies[i].getSystemIID()));
                if (nodeUserIdentity == null) {
                    nodeUserIdentity = new UserIdentity();
                }

                dataList.add(new SystemProxyIdentity(systemProxy, nodeUserIdentity));
            }

            fireTableDataChanged();
        }

        public SystemProxyIdentity getRow(int index) {
            return dataList.get(index);
        }

        /**
         * Returns the row's proxy so the caller can find the matching stored identity and remove
         * it.
         */
        public SystemProxy clearRow(int index) {
            SystemProxyIdentity nodeIdentity = dataList.get(index);
            nodeIdentity.clearUserIdentity();
            fireTableDataChanged();

            return nodeIdentity.getSystemProxy();
        }
    }

    /**
     * Pairs one system proxy with the nested identity shown for it. The identity may be an entry
     * of the loaded UserIdentity or a new empty one.
     */
    private class SystemProxyIdentity {
        private SystemProxy systemProxy;
        private UserIdentity userId;

        public SystemProxyIdentity(SystemProxy systemProxy, UserIdentity userIdentity) {
            this.systemProxy = systemProxy;
            userId = userIdentity;
        }

        private void setUserName(String userName) {
            userId.setName(userName);
        }

        private String getNodeName() {
            return systemProxy.getName();
        }

        private String getUserName() {
            return userId.getName();
        }

        /**
         * Swaps in a new empty identity rather than changing the old one, so the entry inside
         * userIdentity is untouched. The clear action removes that entry separately.
         */
        private void clearUserIdentity() {
            userId = new UserIdentity();
        }

        private UserIdentity getUserIdentity() {
            return userId;
        }

        private SystemProxy getSystemProxy() {
            return systemProxy;
        }
    }

    @Override
    public void refreshWindow(Object refreshObject) {
    }
}
