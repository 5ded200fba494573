/*
 * Modal dialog for managing saved connection definitions: listing, adding, editing, removing,
 * changing a password and fetching a certificate for secure entries. The constructor takes a
 * snapshot of the stored aliases and resolves each one into a ConnectionInfo. Those objects go
 * into a ConnectionPropertiesDataSetProducer that backs the sortable table, and every action works
 * on that producer and then reloads the table. A reload listener re-enables actions and restores a
 * selection using the rowSelected and addedRow fields. OK writes the list back by deleting every
 * alias in the snapshot, saving every entry now in the producer and notifying a ConnectionAware
 * frame.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.ConnectionInfoComparator;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.table.ISortableTableListener;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.table.SortableTableEvent;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionPropertiesListDialog extends HSJDialog {

   private static final Logger logger = LogManager.getLogger(ConnectionPropertiesListDialog.class);

   // Get resource bundle
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ConnectionPropertiesListDialog.class);

   /**
    * Right-aligned layout with 6-pixel gaps, used only for the OK/Cancel panel at the bottom of
    * the dialog.
    */
   private FlowLayout flowLayout1 = new FlowLayout(FlowLayout.RIGHT, 6, 6);
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private BorderLayout borderLayout1 = new BorderLayout();

   /**
    * Built from the caller's controls, or from default controls when none were given; the table
    * shows its rows through this model.
    */
   private ConnectionPropertiesTableModel connectionPropertiesTableModel;
   private JScrollPane connectionPropertiesTableScrollPane = new JScrollPane();
   private SortableTable connectionPropertiesTable;

   private JButton addButton = new JButton();
   private JButton removeButton = new JButton();
   private JButton editButton = new JButton();
   private JButton changePasswordButton = new JButton();
   private JButton certificateButton = new JButton();

   private JButton okButton = new JButton();
   private JButton cancelButton = new JButton();

   private JPanel okCancelButtonPanel = new JPanel();

   private JPanel tablePanel = new JPanel();
   private JPopupMenu connectionPropertiesTablePopupMenu = new JPopupMenu();

   /**
    * True only when the owner frame is an AbstractExplorerFrame whose server helper is non-null;
    * it decides whether the change password menu item and button are offered at all.
    */
   private boolean supportsChangeUserPassword = false;
   /**
    * Row to select after the next reload. The properties and change password actions set it to the
    * selected row, and the remove action sets it to the row at or before the removed range. A
    * value of -1 makes the reload listener fall back to row 0.
    */
   private int rowSelected;
   /**
    * The ConnectionInfo last handed to the add dialog; the reload listener looks for this exact
    * object in the producer and selects its row, then clears it; if it is never found it stays
    * set.
    */
   private ConnectionInfo addedRow;
   /**
    * Aliases stored when the dialog opened; OK deletes each of them before saving the current
    * list, so entries removed or renamed here do not remain in the store.
    */
   private String[] oldAliasArray;

   private IConnectionInfoManager connectionInfoManager;

   private Action propertiesAction;
   private Action addAction;
   private Action removeAction;
   private Action changePasswordAction;
   private Action certificateAction;

   private ConnectionPropertiesControls controls;
   private ConnectionPropertiesDataSetProducer producer;

   private Frame frame;

   /**
    * Passes null controls, so the table model gets default controls while the edit dialog later
    * receives null.
    */
   public ConnectionPropertiesListDialog(Frame frame, IConnectionInfoManager connectionInfoManager) {
      this(frame, connectionInfoManager, null);
   }

   public ConnectionPropertiesListDialog(Frame frame, IConnectionInfoManager connectionInfoManager,
         ConnectionPropertiesControls controls) {
      super(frame, true);

      setDefaultHelp(CommonHelpManager.ID_CONNECTION_PROPERTIES_LIST);

      this.frame = frame;
      this.controls = controls;
      this.connectionInfoManager = connectionInfoManager;

      // The default controls only feed the table model; the controls field keeps whatever the
      // caller passed, including null.
      ConnectionPropertiesControls local = controls;
      if (local == null) {
         local = new ConnectionPropertiesControls();
      }

      connectionPropertiesTableModel = new ConnectionPropertiesTableModel(local);
      connectionPropertiesTable = new SortableTable(connectionPropertiesTableModel);
      connectionPropertiesTable.getTableHeader().setReorderingAllowed(false);

      // Password changes go through the frame's server helper, so they are only offered when that
      // helper exists.
      if (frame instanceof AbstractExplorerFrame) {
         supportsChangeUserPassword = ((AbstractExplorerFrame) frame).getServerHelper() != null;
      } else {
         supportsChangeUserPassword = false;
      }

      // Aliases are listed first and each one is then resolved with getByAlias in the same order,
      // so index i of the producer's array holds the entry for oldAliasArray[i] at open time.
      try {
         // Get all connections
         oldAliasArray = connectionInfoManager.listAliases();

         jbInit();

         ConnectionInfo[] connectionInfos = new ConnectionInfo[oldAliasArray.length];
         for (int i = 0; i < oldAliasArray.length; i++) {
            connectionInfos[i] = connectionInfoManager.getByAlias(oldAliasArray[i]);
         }

         producer = new ConnectionPropertiesDataSetProducer(connectionInfos);
      } catch (ResourceUnavailableException e) {
         logger.debug("Unable to retrieve connection info", e);
         ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getText("retrieve_error"), e);
      } catch (Exception e) {
         logger.debug("Unable to initialize GUI", e);
         ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getStdMsg("gui_init_error"), e);
      }

      // initPopup must run before initControl, which binds the buttons to the actions created
      // there, and before the reload listener, which enables and disables those same actions.
      initPopup();

      initControl();

      // The table is display-only, has no refresh control, and sorts by alias in ascending order.
      connectionPropertiesTable.setDisplayRefresh(false);
      connectionPropertiesTable.setDisplayOnlyMode(true);
      connectionPropertiesTable.setProducer(producer);
      connectionPropertiesTable.setCurrentSort(new GenericSortField(ConnectionInfoComparator.SORT_ALIAS, SortField.SORT_ASCENDING));

      connectionPropertiesTable.addSortableTableListener(new ISortableTableListener() {

         @Override
         public void reloadStarted(SortableTableEvent ev) {
         }

         @Override
         public void reloadFinished(SortableTableEvent ev) {
            // Deferred to the event queue so the action states and selection are applied after the
            // reload has finished updating the table.
            SwingUtilities.invokeLater(new Runnable() {

               @Override
               public void run() {
                  // Remove, properties and change password are enabled whenever the table has any
                  // rows, and disabled when a reload leaves it empty.
                  boolean hasSomeItemsInTable = (connectionPropertiesTable.getRowCount() > 0);

                  removeAction.setEnabled(hasSomeItemsInTable);
                  propertiesAction.setEnabled(hasSomeItemsInTable);
                  changePasswordAction.setEnabled(hasSomeItemsInTable);

                  if (hasSomeItemsInTable) {
                     if (addedRow != null) {
                        ConnectionPropertiesDataSetProducer conPropsProducer = (ConnectionPropertiesDataSetProducer) connectionPropertiesTable
                              .getProducer();
                        ConnectionInfo[] connectionInfos = conPropsProducer.getConnectionInfos();

                        for (int i = 0; i < connectionInfos.length; i++) {
                           // Compared by reference, so only the object passed to the add dialog
                           // matches; for example, if the new entry ends up at index 3, row 3 is
                           // selected.
                           if (addedRow == connectionInfos[i]) {
                              rowSelected = i;
                              addedRow = null;
                              break;
                           }
                        }
                     }

                     // For example, if row 0 is the only row and is selected for removal, the
                     // remove action sets -1; if removal was refused the row is still there and
                     // row 0 is selected again.
                     if (rowSelected == -1) {
                        rowSelected = 0;
                     }

                     // The row is selected, scrolled into view and given focus so keyboard actions
                     // apply to it straight away.
                     connectionPropertiesTable.setRowSelectionInterval(rowSelected, rowSelected);
                     connectionPropertiesTable
                           .scrollRectToVisible(connectionPropertiesTable
                                 .getCellRect(connectionPropertiesTable.getSelectedRow(), 0, true));
                     connectionPropertiesTable.requestFocusInWindow();
                  }

               }

            });
         }

      });

      // The first reload fills the table from the producer and fires the listener, which selects
      // the initial row.
      connectionPropertiesTable.reload();
   }

   private void initPopup() {
      // Edits the first selected row in place; the row index is passed so the edit dialog updates
      // that slot of the producer.
      propertiesAction = new AbstractAction(rbh.getStdMsg("properties_noun")) {
         @Override
         public void actionPerformed(ActionEvent e) {

            // Locate the selected connection info
            rowSelected = connectionPropertiesTable.getSelectedRow();
            ConnectionInfo connectionInfo = producer.getConnectionInfo(rowSelected);

            // Edit connection
            editConnectionInfo(connectionInfo, rowSelected);

            // Display connections
            connectionPropertiesTable.reload();
         }
      };
      connectionPropertiesTablePopupMenu.add(propertiesAction);

      connectionPropertiesTablePopupMenu.addSeparator();

      // Starts from an empty ConnectionInfo with row -1. addedRow is set after editConnectionInfo
      // returns, so the following reload can locate and select the new entry.
      addAction = new AbstractAction(rbh.getStdMsg("add_verb")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            ConnectionInfo connectionInfo = new ConnectionInfo();

            // Edit connection
            editConnectionInfo(connectionInfo, -1);

            // Display connections
            addedRow = connectionInfo;
            connectionPropertiesTable.reload();
         }
      };
      connectionPropertiesTablePopupMenu.add(addAction);

      removeAction = new AbstractAction(rbh.getStdMsg("remove_verb")) {
         @Override
         public void actionPerformed(ActionEvent e) {

            // Get the selected rows
            int[] selectedRows = connectionPropertiesTable.getSelectedRows();

            if (selectedRows.length > 0) {
               // Confirm removal
               int response;

               // The confirmation text differs only between one selected row and several.
               if (selectedRows.length > 1) {
                  response = JOptionPane.showConfirmDialog(frame, rbh.getText("remove_connections_confirm"),
                        rbh.getText("remove_connection"), JOptionPane.YES_NO_OPTION);
               } else {
                  response = JOptionPane.showConfirmDialog(frame, rbh.getText("remove_connection_confirm"),
                        rbh.getText("remove_connection"), JOptionPane.YES_NO_OPTION);
               }

               if (response == JOptionPane.YES_OPTION) {
                  // The row to reselect is the first removed index, or the one before it if the
                  // selection reaches the last row. Example with 5 rows: removing rows 2 to 4
                  // gives 1, and removing rows 1 and 2 keeps 1, which then holds the former row 3.
                  rowSelected = selectedRows[0];

                  if (selectedRows[selectedRows.length - 1] == (connectionPropertiesTable.getRowCount() - 1)) {
                     rowSelected = selectedRows[0] - 1;
                  }

                  // Works from the highest selected index down so that removing a row does not
                  // shift the indices of rows still waiting to be removed.
                  for (int j = selectedRows.length - 1; j > -1; j--) {
                     // *** Locate the selected connection info
                     ConnectionInfo ci = producer.getConnectionInfo(selectedRows[j]);

                     String removeWarning = null;

                     try {
                        // A connection the frame reports as connected is skipped with a warning,
                        // and the loop goes on to the remaining rows.
                        if (canRemove(ci)) {
                           // *** Remove connection
                           producer.remove(selectedRows[j]);
                        } else {
                           removeWarning = rbh.getMsg("deny_remove", ci.getSystemAlias());
                        }
                     } catch (Exception ex) {
                        String msg = rbh.getStdMsg("error_noun");

                        // An IllegalArgumentException carries its own user-facing message; any
                        // other exception is reported with a generic text. The loop then continues
                        // with the next row.
                        if (ex instanceof IllegalArgumentException) {
                           msg = ex.getLocalizedMessage();
                        } else {
                           // We do not know so display unexpected error
                           msg = rbh.getText("unexpected_error");
                        }

                        ThrowableDialog.showThrowable(ConnectionPropertiesListDialog.this,
                              rbh.getStdMsg("error_noun"), msg, ex);
                     }

                     if (removeWarning != null) {
                        JOptionPane.showMessageDialog(ConnectionPropertiesListDialog.this, removeWarning,
                              rbh.getText("remove_connection"), JOptionPane.WARNING_MESSAGE);
                     }
                  }
                  // Clear the row selection whether successful or not
                  connectionPropertiesTable.clearSelection();

                  // Display connections
                  connectionPropertiesTable.reload();
               }

            }

         }
      };

      // The server helper call runs in construct(), and finished() reloads the table only if that
      // call returned true.
      changePasswordAction = new AbstractAction(rbh.getText("change_password_verb")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Locate the selected connection info
            rowSelected = connectionPropertiesTable.getSelectedRow();
            ConnectionInfo connectionInfo = producer.getConnectionInfo(rowSelected);

            suspendAndRun(new SwingWorkerTarget() {
               // Carries the result of construct() over to finished().
               boolean refresh = false;

               @Override
               public void construct() {
                  refresh = changePassword(connectionInfo);
               }

               @Override
               public void finished() {
                  if (refresh) {
                     // refresh display
                     connectionPropertiesTable.reload();
                  }
               }
            });
         }
      };

      // Rows whose connection is not marked secure are skipped silently. This action is reached
      // only through the certificate button, because it is not added to the popup menu.
      certificateAction = new AbstractAction(rbh.getText("certificate_verb")) {
         @Override
         public void actionPerformed(ActionEvent e) {
            int[] selectedRows = connectionPropertiesTable.getSelectedRows();

            for (int i = 0; i < selectedRows.length; i++) {
               ConnectionInfo ci = producer.getConnectionInfo(selectedRows[i]);

               if (ci.getUseSecure()) {
                  retrieveCertificate(ci);
               }
            }

            // Clear the row selection
            connectionPropertiesTable.clearSelection();

            // Display connections
            connectionPropertiesTable.reload();
         }
      };

      // The menu holds properties, a separator, add, remove and a separator, then change password
      // with its own separator when supported, followed by the copy entries added below.
      connectionPropertiesTablePopupMenu.add(removeAction);

      connectionPropertiesTablePopupMenu.addSeparator();

      if (supportsChangeUserPassword) {
         connectionPropertiesTablePopupMenu.add(changePasswordAction);
         connectionPropertiesTablePopupMenu.addSeparator();
      }

      registerPopupMenu(connectionPropertiesTablePopupMenu);

      // The copy entries are added to the same popup, and the mouse and key listeners are given
      // the table, the menu and the properties action.
      TableUtilities.addCopyMenuToTable(connectionPropertiesTable, connectionPropertiesTablePopupMenu,
            new PopupMouseListener(connectionPropertiesTable, connectionPropertiesTablePopupMenu, propertiesAction),
            new PopupKeyListener(connectionPropertiesTable, connectionPropertiesTablePopupMenu, propertiesAction),
            true);

   }

   /**
    * Used both when the selection changes and again during removal. Frames that are not
    * ConnectionAware allow every entry to be removed.
    */
   private boolean canRemove(ConnectionInfo ci) {
      // Do not remove if we are currently connected
      if ((frame instanceof ConnectionAware) && ((ConnectionAware) frame).isConnected(ci)) {
         return false;
      }

      return true;
   }

   /**
    * Requires supportsChangeUserPassword to be true, since it casts the frame and calls its server
    * helper directly. The helper's boolean result decides whether the table is reloaded.
    */
   private boolean changePassword(ConnectionInfo info) {
      // Call change password to display change password dialog
      return ((AbstractExplorerFrame) frame).getServerHelper().changePassword(frame, info);
   }

   /**
    * Calls CertificateUtils with the system name and the fixed value 9471. A non-null result is
    * error text shown together with the alias; a null result means success, and the certificate
    * date is then stored on the same ConnectionInfo held by the producer.
    */
   private void retrieveCertificate(ConnectionInfo ci) {
      try {
         String certErr = CertificateUtils.getCertificateIBMi(ci.getSystemName(), 9471, false);

         if (certErr != null) {
            // Secure connections get an extra localized line naming the system whose certificate
            // could not be obtained.
            if (ci.getUseSecure()) {
               DspMsgPane.showInfo(this, new Exception("Alias: " + ci.getSystemAlias() + "\n" + certErr + "\n"
                     + rbh.getMsg("certificate_unable_obtain", ci.getSystemName())), rbh.getText("certificate_err"));
            } else {
               DspMsgPane.showInfo(this, new Exception("Alias: " + ci.getSystemAlias() + "\n" + certErr),
                     rbh.getText("certificate_err"));
            }
         } else {
            ci.setCertExpirationDate(CertificateUtils.getCertificateDate(ci.getSystemName(), false));

         }
      } catch (Exception e) {
         // Exceptions are shown rather than rethrown, so the certificate action moves on to the
         // next selected row.
         DspMsgPane.showError(this, e, rbh.getText("certificate_err"));
      }
   }

   /**
    * Each button takes its action's name and enabled state. Edit, change password and certificate
    * override the text, and every mnemonic is the first character of its resource string.
    */
   private void initControl() {
      addButton.setAction(addAction);
      addButton.setMnemonic(rbh.getStdMsg("add_verb_mnemonic").charAt(0));

      editButton.setAction(propertiesAction);
      editButton.setText(rbh.getStdMsg("edit_verb"));
      editButton.setMnemonic(rbh.getStdMsg("edit_verb_mnemonic").charAt(0));

      // Properties, remove and change password start disabled; the reload and selection listeners
      // enable them once there is something to act on.
      propertiesAction.setEnabled(false);

      removeButton.setAction(removeAction);
      removeButton.setMnemonic(rbh.getStdMsg("remove_verb_mnemonic").charAt(0));

      removeAction.setEnabled(false);

      changePasswordButton.setAction(changePasswordAction);
      changePasswordButton.setText(rbh.getText("change_password_verb"));
      changePasswordButton.setMnemonic(rbh.getText("change_password_verb_mnemonic").charAt(0));

      changePasswordAction.setEnabled(false);

      // When password changes are not supported, the button is hidden as well as disabled.
      if (!supportsChangeUserPassword) {
         changePasswordButton.setVisible(false);
         changePasswordAction.setEnabled(false);
      }

      certificateButton.setAction(certificateAction);
      certificateButton.setText(rbh.getText("certificate_verb"));
      certificateButton.setMnemonic(rbh.getText("certificate_verb_mnemonic").charAt(0));
   }

   private void jbInit() {
      setDefaultButton(okButton);
      setCancelButton(cancelButton);

      // Set title
      setTitle(rbh.getText("connection_properties"));

      // OK button
      okButton.setText(rbh.getStdMsg("ok_verb"));
      okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            okButton_actionPerformed();
         }
      });

      // Cancel button
      cancelButton.setText(rbh.getStdMsg("cancel_verb"));
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            cancelButtonAction();
         }
      });

      // Ok cancel panel
      okCancelButtonPanel.setLayout(flowLayout1);
      okCancelButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 6, 6, 6));

      // Connection properties table scroll pane
      connectionPropertiesTableScrollPane.setPreferredSize(new Dimension(600, 300));

      // Connection properties table
      connectionPropertiesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      // Action states are recomputed on every selection change and deferred to the event queue, so
      // they reflect the finished selection.
      connectionPropertiesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
         @Override
         public void valueChanged(ListSelectionEvent e) {
            SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                  // Displays the context sensitive properties dialog which is
                  // set
                  // to set properties on one row at a time.
                  boolean oneRowSelected = (connectionPropertiesTable.getSelectedRowCount() == 1);

                  // Displays the selected connection object
                  propertiesAction.setEnabled(oneRowSelected);
                  editButton.setEnabled(oneRowSelected);

                  // Change password action only enabled if a single row is
                  // selected.
                  changePasswordAction.setEnabled(oneRowSelected);

                  certificateButton.setEnabled(oneRowSelected);

                  // Check each row selected - only disallow remove if we
                  // really shouldn't
                  boolean enableRemove = false;
                  // Remove is enabled if at least one selected row may be removed; with no
                  // selection it stays disabled.
                  int[] rows = connectionPropertiesTable.getSelectedRows();
                  for (int i = 0; i < rows.length; i++) {
                     ConnectionInfo ci = (ConnectionInfo) (connectionPropertiesTableModel.getSafely(rows[i],
                           ConnectionInfo.class));
                     if (canRemove(ci)) {
                        enableRemove = true;
                     }
                  }

                  removeButton.setEnabled(enableRemove);

                  certificateButton.setEnabled(true);
               }
            });
         }
      });

      getContentPane().setLayout(borderLayout1);

      tablePanel.setLayout(gridBagLayout1);
      // The table spans four grid rows in column 0 and takes all extra space; the buttons are
      // stacked in column 1 at their natural height.
      tablePanel.add(connectionPropertiesTableScrollPane,
            new GridBagConstraints(0, 0, 1, 4, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                  new Insets(12, 12, 12, 6), 0, 0));

      tablePanel.add(addButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(12, 6, 6, 12), 0, 0));

      tablePanel.add(editButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 12), 0, 0));

      tablePanel.add(removeButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 12), 0, 0));

      tablePanel.add(certificateButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 12), 0, 0));

      tablePanel.add(changePasswordButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 12), 0, 0));

      connectionPropertiesTableScrollPane.getViewport().add(connectionPropertiesTable);

      // Add the ok cancel panel to the bottom of the content pane
      this.getContentPane().add(okCancelButtonPanel, BorderLayout.SOUTH);

      // Add ok and cancel buttons to button panel
      okCancelButtonPanel.add(okButton);
      okCancelButtonPanel.add(cancelButton);

      // Add the tablePanel to the content panel
      getContentPane().add(tablePanel);
   }

   /**
    * Deleting every snapshot alias before saving means an entry that was renamed or removed in the
    * dialog does not stay under its old alias. A ResourceUnavailableException from any delete or
    * save stops the remaining steps, shows the error and leaves the dialog open.
    */
   void okButton_actionPerformed() {
      ConnectionInfo[] connectionInfos = producer.getConnectionInfos();

      try {
         // Delete all previously stored connections
         for (int i = 0; i < oldAliasArray.length; i++) {
            connectionInfoManager.delete(oldAliasArray[i]);
         }

         // Save current connections
         for (int i = 0; i < connectionInfos.length; i++) {
            connectionInfoManager.save(connectionInfos[i]);
         }

         // Notify the frame of the updated connections
         if (frame instanceof ConnectionAware) {
            ((ConnectionAware) frame).updateConnections();
         }

         // Close the dialog
         cancelButtonAction();
      } catch (ResourceUnavailableException ex) {
         ThrowableDialog.showThrowable(this, rbh.getText("save_connection_error"), ex);
      }
   }

   /**
    * The edit dialog receives the shared producer and the row index (-1 for a new entry), so its
    * changes land in the same list the table shows and OK saves. The controls may be null here
    * when the two-argument constructor was used.
    */
   private void editConnectionInfo(ConnectionInfo connectionInfo, int row) {
      ConnectionPropertiesDialog dialog = new ConnectionPropertiesDialog(this, producer, connectionInfo, row,
            controls);

      dialog.setVisible(true);
   }
}
