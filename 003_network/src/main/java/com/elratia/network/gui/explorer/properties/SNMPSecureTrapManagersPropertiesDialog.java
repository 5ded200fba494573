/*
 * Edits a product's SNMP secure trap managers as rows of a table in a dialog. The constructor
 * records each manager's field values. It then loads the same manager objects into the table
 * model, which Base64-decodes their passphrases in place, and builds one editor per column. Table
 * edits write straight into those objects. OK commits any open edit, validates every row that has
 * content, re-encodes the passphrases and hands the array to the parent panel. Cancel writes the
 * recorded values back into the original objects and returns them unchanged to the parent.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.table.TextFieldTableCellEditor;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog whose table has seven columns: address, community, user, authorization passphrase,
 * authorization protocol, privacy passphrase and privacy protocol. The column index is the
 * contract shared by the model, the editors, the snapshot rows and the Cancel restore.
 */
public class SNMPSecureTrapManagersPropertiesDialog extends HSJDialog
{
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SNMPSecureTrapManagersPropertiesDialog.class.getName());
  private static Logger logger = LogManager.getLogger(SNMPSecureTrapManagersPropertiesDialog.class);
  /**
   * The model keeps references to the caller's manager objects rather than copies, so every cell
   * edit changes the parent's data at once.
   */
  private SNMPSecureTrapManagersTableModel snmpSecureTrapManagersTableModel = new SNMPSecureTrapManagersTableModel();
  private HSJTable table = new HSJTable(snmpSecureTrapManagersTableModel);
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
   * Receives the final manager array on both OK and Cancel, and supplies the identifier used to
   * look up the encryption utility.
   */
  private ProductPropertiesPanel parentPanel;
  private int oID; // productDefaults OID (this is a "reminder" not a parent).
  /**
   * Kept so that Cancel can hand back the same objects the dialog was opened with, after their
   * fields are restored.
   */
  private NetworkSNMPSecureTrapManager[] initialSNMPSecureTrapManagers;
  /**
   * One row per initial manager, with the seven field values in column order, captured before any
   * decoding or editing.
   */
  private String[][] initialValues;
  final RestrictedInputTextField addressEditorTextField = new RestrictedInputTextField(128, true);
  /**
   * Kept as fields because the combo focus listeners in setupTable must stop editing on these
   * exact editors.
   */
  private ComboBoxTableCellEditor authorizationProtocolEditor;
  private ComboBoxTableCellEditor privacyProtocolEditor;

  /**
   * Each combo box is one shared instance that serves every row of its column, so its selection
   * carries over from the last row edited.
   */
  private JComboBox authorizationPassphraseTypeComboBox = new JComboBox(new Object[] {rbh.getText("NONE"), rbh.getText("MD5"), rbh.getText("SHA")});
  private JComboBox privacyPassphraseTypeComboBox = new JComboBox(new Object[] {rbh.getText("NONE"), rbh.getText("AES128"), rbh.getText("DES")});

  /**
   * The caller must pass a non-null manager array and parent panel, since both are used here
   * without null checks.
   */
  public SNMPSecureTrapManagersPropertiesDialog(HSJDialog parentDialog, ProductPropertiesPanel parentPanel,
      NetworkSNMPSecureTrapManager[] initialSNMPTrapManagers, int OID)
  {
    super(parentDialog, true);

    this.oID = OID;
    this.initialSNMPSecureTrapManagers = initialSNMPTrapManagers;
    this.parentPanel = parentPanel;
    // The snapshot must be taken before setData, which replaces the passphrases with decoded text
    // in the same objects. Cancel therefore restores the encoded form the parent originally held.
    this.initialValues = snapshotValues(initialSNMPTrapManagers);
    parentPanel.requestFocus();
    // setData decodes the passphrases, so the table cells show and edit plain text.
    this.snmpSecureTrapManagersTableModel.setData(initialSNMPTrapManagers);
    jbInit();
    setupTable();
  }

  /**
   * Wires the buttons, installs a cell editor and preferred width for each column, and lays out
   * the table, the Add/Remove column and the OK/Cancel row.
   */
  private void jbInit()
  {
    setDefaultButton(okButton);
    setCancelButton(cancelButton);
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        okButton_actionPerformed(e);
      }
    });
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        cancelButton_actionPerformed(e);
      }
    });
    addButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/add_16.png"));
    // Add appends a blank manager tied to the product defaults OID and opens the address cell of
    // the new last row for editing.
    addButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Passphrases start as empty strings and protocols as "*None". This combination passes the
        // OK validation, which treats "*None" with an empty passphrase as valid.
        NetworkSNMPSecureTrapManager networkSNMPSecureTrapManager = new NetworkSNMPSecureTrapManager();
        networkSNMPSecureTrapManager.setProductDefaultsOID(oID);
        networkSNMPSecureTrapManager.setSecureAuthorizationPassphrase("");
        networkSNMPSecureTrapManager.setSecurePrivacyPassphrase("");
        networkSNMPSecureTrapManager.setSecureAuthorizationProtocol("*None");
        // The shared combos are reset to their first item, because the combo editor leaves the
        // previous selection in place whenever a cell value is null.
        authorizationPassphraseTypeComboBox.setSelectedIndex(0);
        networkSNMPSecureTrapManager.setSecurePrivacyProtocol("*None");
        privacyPassphraseTypeComboBox.setSelectedIndex(0);
        snmpSecureTrapManagersTableModel.addRow(networkSNMPSecureTrapManager);
        // The new row is always the last one, because addRow appends to the end of the list.
        table.editCellAt(table.getRowCount()-1, 0);
        table.getEditorComponent().requestFocusInWindow();
      }
    });
    removeButton.setEnabled(false);
    removeButton.setIcon(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/delete_16.png"));
    removeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Selection is single-row, so this array holds at most one index.
        int[] selectedRows = table.getSelectedRows();
        // Any open edit is committed before rows shift. Otherwise a later stopCellEditing could
        // write into whatever row now has the old index, or be dropped by setValueAt's bounds
        // check.
        commitLastChanges();

        // Process from highest row down since the data in the table changes as we delete things.
        for (int i = selectedRows.length - 1; i >= 0; i--)
          snmpSecureTrapManagersTableModel.removeRow(selectedRows[i]);
      }
    });

    table.getTableHeader().setReorderingAllowed(false);

    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Remove is enabled only while the table has rows and one of them is selected. An empty or
    // deselected table disables it again.
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent e)
      {
        if (snmpSecureTrapManagersTableModel.getRowCount() > 0 && table.getSelectedRows().length > 0)
        {
          removeButton.setEnabled(true);
        }
        else
        {
          removeButton.setEnabled(false);
        }
      }
    });

    // The address column uses a plain DefaultCellEditor around the shared address field, whereas
    // the community and user columns use TextFieldTableCellEditor instances.
    final DefaultCellEditor addressEditor = new DefaultCellEditor(addressEditorTextField);
    final TextFieldTableCellEditor communityEditor = new TextFieldTableCellEditor(256);
    final TextFieldTableCellEditor secureUserEditor = new TextFieldTableCellEditor(256);
    final RestrictedInputPasswordField authorizationPassphraseEditor = new RestrictedInputPasswordField(256, false);
    final RestrictedInputPasswordField privacyPassphraseEditor = new RestrictedInputPasswordField(256, false);
    // Both protocol editors wrap the shared combo boxes declared above, so the table's selection
    // and the combo focus listeners act on the same components.
    authorizationProtocolEditor = new ComboBoxTableCellEditor(table, authorizationPassphraseTypeComboBox);
    privacyProtocolEditor = new ComboBoxTableCellEditor(table, privacyPassphraseTypeComboBox);

    // Get rid of the delay before editing starts on the first field.
    addressEditor.setClickCountToStart(0);
    table.getColumnModel().getColumn(0).setCellEditor(addressEditor);
    table.getColumnModel().getColumn(0).setPreferredWidth(100);

    table.getColumnModel().getColumn(1).setCellEditor(communityEditor);
    table.getColumnModel().getColumn(1).setPreferredWidth(80);
    TextFieldTableCellEditor communityEditorTextField = new TextFieldTableCellEditor(256);
    communityEditorTextField.getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        communityEditor.stopCellEditing();
      }
    });

    table.getColumnModel().getColumn(2).setCellEditor(secureUserEditor);
    table.getColumnModel().getColumn(2).setPreferredWidth(70);
    TextFieldTableCellEditor secureUsersEditorTextField = new TextFieldTableCellEditor(256);
    secureUsersEditorTextField.getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        secureUserEditor.stopCellEditing();
      }
    });

    table.getColumnModel().getColumn(3).setCellEditor(authorizationPassphraseEditor);
    table.getColumnModel().getColumn(3).setPreferredWidth(150);
    // The passphrase columns show asterisks instead of the decoded text, but they are edited
    // through password fields.
    table.getColumnModel().getColumn(3).setCellRenderer(new PasswordCellRenderer());
    RestrictedInputPasswordField authorizationPassphraseEditorTextField = new RestrictedInputPasswordField(256, false);
    authorizationPassphraseEditorTextField.getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        authorizationPassphraseEditor.stopCellEditing();
      }
    });

    table.getColumnModel().getColumn(4).setCellEditor(authorizationProtocolEditor);
    table.getColumnModel().getColumn(4).setPreferredWidth(130);
    TextFieldTableCellEditor authorizationProtocolEditorTextField = new TextFieldTableCellEditor(256);
    authorizationProtocolEditorTextField.getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        authorizationProtocolEditor.stopCellEditing();
      }
    });

    table.getColumnModel().getColumn(5).setCellEditor(privacyPassphraseEditor);
    table.getColumnModel().getColumn(5).setPreferredWidth(130);
    table.getColumnModel().getColumn(5).setCellRenderer(new PasswordCellRenderer());
    RestrictedInputPasswordField privacyPassphraseEditorTextField = new RestrictedInputPasswordField(256, false);
    privacyPassphraseEditorTextField.getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        privacyPassphraseEditor.stopCellEditing();
      }
    });

    table.getColumnModel().getColumn(6).setCellEditor(privacyProtocolEditor);
    table.getColumnModel().getColumn(6).setPreferredWidth(100);
    TextFieldTableCellEditor privacyProtocolEditorTextField = new TextFieldTableCellEditor(256);
    privacyProtocolEditorTextField.getEditorComponent().addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
        privacyProtocolEditor.stopCellEditing();
      }
    });

    // Sets the rows to an HSJTextField's preferred height, so the in-cell text, password and combo
    // editors fit without clipping.
    table.setRowHeight((int) new HSJTextField().getPreferredSize().getHeight());

    this.setTitle(rbh.getText("title"));
    this.getContentPane().setLayout(gridBagLayout1);
    tablePanel.setLayout(gridBagLayout2);
    okCancelPanel.setLayout(flowLayout1);
    addDeletePanel.setLayout(gridBagLayout3);
    // The table area starts at 900 by 300 pixels and takes the extra space when the dialog is
    // resized.
    tableScrollPane.setPreferredSize(new Dimension(900, 300));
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
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6,
            6, 6), 0, 0));
    // The Add/Remove column has zero horizontal weight and no fill, so the buttons keep their size
    // to the right of the table.
    tablePanel.add(addDeletePanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
        GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    okCancelPanel.add(okButton);
    okCancelPanel.add(cancelButton);
    this.getContentPane().add(tablePanel,
        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0,
            0, 0), 0, 0));
    // The OK/Cancel row has zero vertical weight and is anchored east, so it stays at the bottom
    // right.
    this.getContentPane().add(okCancelPanel,
        new GridBagConstraints(0, 1, 1, 1, 1.00, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,
            0, 0, 0), 0, 0));

    setDefaultHelp(NETHelpManager.NET_SNMP_TRAP_MANAGER);
  }

  /**
   * Sets the table to editable mode, reopens editing on the selected cell when the dialog regains
   * focus, and ties combo focus loss to committing the protocol cell.
   */
  private void setupTable()
  {
    table.setDisplayOnlyMode(false);
    // When focus returns to the dialog, the editor for the selected cell is restarted. If no
    // column is selected (index -1), none of the branches match and nothing happens.
    this.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
          int selectedCol = table.getSelectedColumn();
          int selectedRow = table.getSelectedRow();
          if (selectedCol == 0) {
             table.editCellAt(selectedRow, 0);
          }
          else if (selectedCol == 1) {
            table.editCellAt(selectedRow, 1);
          }
          else if (selectedCol == 2) {
            table.editCellAt(selectedRow, 2);
          }
          else if (selectedCol == 3) {
            table.editCellAt(selectedRow, 3);
          }
          else if (selectedCol == 4) {
            // The combo columns defer the focus request with invokeLater, so it runs after
            // editCellAt has installed the combo as the cell's editor component.
            table.editCellAt(selectedRow, 4);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    authorizationPassphraseTypeComboBox.requestFocusInWindow();
                }
              });
          }
          else if (selectedCol == 5) {
            table.editCellAt(selectedRow, 5);
          }
          else if (selectedCol == 6) {
            table.editCellAt(selectedRow, 6);
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run()
              {
                  privacyPassphraseTypeComboBox.requestFocusInWindow();
              }
            });
          }
      }
    });

    // Leaving a combo commits its selected item into the model through setValueAt. Without this,
    // the choice would remain only in the shared combo box.
    authorizationPassphraseTypeComboBox.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
          authorizationProtocolEditor.stopCellEditing();
      }
    });

    privacyPassphraseTypeComboBox.addFocusListener(new FocusAdapter()
    {
      @Override
      public void focusLost(FocusEvent e)
      {
          privacyProtocolEditor.stopCellEditing();
      }
    });
  }

  /**
   * Pushes any value still held by an open cell editor into the model. When no cell is being
   * edited, the row and column are -1 and nothing is done.
   */
  private void commitLastChanges()
  {
    int editingRow = table.getEditingRow();
    int editingCol = table.getEditingColumn();

    if (editingRow >= 0 && editingCol >= 0)
      table.getCellEditor(editingRow, editingCol).stopCellEditing();
  }

  /**
   * Copies the seven field values of each manager into a new row array in column order. For
   * example, two managers give a two-by-seven table. An empty input gives an empty array.
   */
  private static String[][] snapshotValues(NetworkSNMPSecureTrapManager[] managers)
  {
    String[][] values = new String[managers.length][];
    for (int i = 0; i < managers.length; i++)
    {
      NetworkSNMPSecureTrapManager m = managers[i];
      values[i] = new String[] {m.getManagerAddress(), m.getCommunityName(), m.getSecureUserName(),
          m.getSecureAuthorizationPassphrase(), m.getSecureAuthorizationProtocol(),
          m.getSecurePrivacyPassphrase(), m.getSecurePrivacyProtocol()};
    }
    return values;
  }

  /**
   * Restores each original object field by field from the snapshot and returns the original array.
   * Rows added in the dialog are not in that array, and removed rows are still in it.
   */
  void cancelButton_actionPerformed(ActionEvent e)
  {
    for (int i = 0; i < initialSNMPSecureTrapManagers.length; i++)
    {
      NetworkSNMPSecureTrapManager m = initialSNMPSecureTrapManagers[i];
      m.setManagerAddress(initialValues[i][0]);
      m.setCommunityName(initialValues[i][1]);
      m.setSecureUserName(initialValues[i][2]);
      m.setSecureAuthorizationPassphrase(initialValues[i][3]);
      m.setSecureAuthorizationProtocol(initialValues[i][4]);
      m.setSecurePrivacyPassphrase(initialValues[i][5]);
      m.setSecurePrivacyProtocol(initialValues[i][6]);
    }
    // The parent receives the same array it supplied, with the encoded passphrases put back.
    parentPanel.setSnmpSecureTrapManagers(initialSNMPSecureTrapManagers);
    this.hide();
  }

  /**
   * Commits the open edit, validates each row, Base64-encodes the passphrases in place and, only
   * if every step succeeds, passes the rows to the parent and hides the dialog.
   */
  void okButton_actionPerformed(ActionEvent e)
  {
    // This runs first, so a value typed into a still-open cell takes part in validation.
    commitLastChanges();

    NetworkSNMPSecureTrapManager[] managersList = this.snmpSecureTrapManagersTableModel.getData();
    Vector<NetworkSNMPSecureTrapManager> managersVector = new Vector<>();

    String address = "";
    String community = "";
    String secureUser = "";
    String authorizationProtocol = "";
    String privacyProtocol = "";
    String authorizationPassphraseDecoded = "";
    String privacyPassphraseDecoded = "";

    String authorizationPassphrase = "";
    String privacyPassphrase = "";

    // Looks up the encryption utility through the parent panel's identifier. The same lookup is
    // used when the table is loaded.
    EncryptUtilAM encryptUtil = (EncryptUtilAM)ManagerRegistry.getManagerStartsWith(parentPanel.getIdentifier(), "COMMON.EncryptUtilAM");
    
    
    // Validate this data first so we can abort with a useful message without doing anything.
    for (int i = 0; i < managersList.length; i++)
    {
      address = managersList[i].getManagerAddress();
      community = managersList[i].getCommunityName();
      secureUser = managersList[i].getSecureUserName();
      authorizationProtocol = managersList[i].getSecureAuthorizationProtocol();
      privacyProtocol = managersList[i].getSecurePrivacyProtocol();
      authorizationPassphraseDecoded = managersList[i].getSecureAuthorizationPassphrase();
      privacyPassphraseDecoded = managersList[i].getSecurePrivacyPassphrase();
      // A row is validated only if at least one of its seven fields is non-empty. Rows whose
      // fields are all null or empty skip validation.
      if ((address != null && address.length() > 0) || (community != null && community.length() > 0)
          || (secureUser != null && secureUser.length() > 0) || (authorizationPassphraseDecoded != null && authorizationPassphraseDecoded.length() > 0)
          || (authorizationProtocol != null && authorizationProtocol.length() > 0) || (privacyPassphraseDecoded != null && privacyPassphraseDecoded.length() > 0)
          || (privacyProtocol != null && privacyProtocol.length() > 0))
      {
        try
        {
          ValidationHelper.validateReqFieldForNullAndBlank("Address", address);

          ValidationHelper.validateReqFieldForNullAndBlank("Secure User", secureUser);

          ValidationHelper.validateReqFieldForNullAndBlank("Community", community);

          ValidationHelper.validateReqFieldForNullAndBlank("Authorization Protocol", authorizationProtocol);

          ValidationHelper.validateReqFieldForNullAndBlank("Privacy Protocol", privacyProtocol);
          
           // A protocol of "*None" forbids an authorization passphrase and any privacy setting.
           // For example, authorization "*None" with privacy "*None" and both passphrases ""
           // passes these checks.
           if ("*None".equals(authorizationProtocol)) {
            if (!"".equals(authorizationPassphraseDecoded))
              throw new IllegalArgumentException(rbh.getText("auth_passphrase_not_allowed"));
             if (!"*None".equals(privacyProtocol))
               throw new IllegalArgumentException(rbh.getText("privacy_not_allowed"));
             else if (!"".equals(privacyPassphraseDecoded))
               throw new IllegalArgumentException(rbh.getText("privacy_not_allowed"));
           }
           // Any authorization protocol other than "*None" requires a non-empty passphrase. A
           // non-empty passphrase must then be 8 to 256 characters long.
           if (!"*None".equals(authorizationProtocol) && "".equals(authorizationPassphraseDecoded))
             throw new IllegalArgumentException(rbh.getText("auth_passphrase_required"));
           if (authorizationPassphraseDecoded != null && !"".equals(authorizationPassphraseDecoded)) {
             ValidationHelper.checkForNull("Secure Authorization Passphrase", authorizationPassphraseDecoded);
             ValidationHelper.validateMinimumLength("Secure Authorization Passphrase", 8, authorizationPassphraseDecoded);
             ValidationHelper.validateLength("Secure Authorization Passphrase", 256, authorizationPassphraseDecoded);
           }
           
           // The privacy checks mirror the authorization ones. "*None" needs an empty privacy
           // passphrase, any other protocol needs a non-empty one, and that passphrase must also
           // be 8 to 256 characters long.
           if ("*None".equals(privacyProtocol) && !"".equals(privacyPassphraseDecoded)) {
             throw new IllegalArgumentException(rbh.getText("privacy_passphrase_not_allowed"));
           }
           else if (!"*None".equals(privacyProtocol) && "".equals(privacyPassphraseDecoded)) {
             throw new IllegalArgumentException(rbh.getText("privacy_passphrase_required"));
           }
           else if (privacyPassphraseDecoded != null && !"".equals(privacyPassphraseDecoded)) {
             ValidationHelper.checkForNull("Secure Privacy Passphrase", privacyPassphraseDecoded);
             ValidationHelper.validateMinimumLength("Secure Privacy Passphrase", 8, privacyPassphraseDecoded);
             ValidationHelper.validateLength("Secure Privacy Passphrase", 256, privacyPassphraseDecoded);
           }
         }
        catch (Exception ex)
        {
          // The first failing row shows its message and clears managersVector, which skips
          // encoding and leaves the dialog open for correction.
          ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), ex.getMessage(), ex);
          managersVector = null;
          break; /* Get out of the validation loop. */
        }
      }
    }

    // Each row's passphrases are encoded back to Base64 before the row is accepted, so the parent
    // receives them in the same form setData decoded.
    if (managersVector != null)
    {
      for (int i = 0; i < managersList.length; i++)
      {
        // Both values are reset for each row, so a row with a null passphrase stores an empty
        // string rather than the previous row's value.
        authorizationPassphrase = "";
        privacyPassphrase = "";
        
        try
        {
          if (managersList[i].getSecureAuthorizationPassphrase() != null) {
            authorizationPassphrase = encryptUtil.encodeCharToBase64(managersList[i].getSecureAuthorizationPassphrase().toCharArray());
          }
          if (managersList[i].getSecurePrivacyPassphrase() != null) {
            privacyPassphrase = encryptUtil.encodeCharToBase64(managersList[i].getSecurePrivacyPassphrase().toCharArray());
          }
        }
        catch (Exception ex) {
          logger.error("Problems encrypting SNMP passphrases.");
          ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), ex.getMessage(), ex);
          managersVector = null;
          break; /* Get out of the encoding loop. */
        }
        
        // The encoded values overwrite the decoded ones in the manager objects themselves, which
        // are also the objects behind the table rows.
        managersList[i].setSecureAuthorizationPassphrase(authorizationPassphrase);
        managersList[i].setSecurePrivacyPassphrase(privacyPassphrase);
        managersVector.addElement(managersList[i]); /* Consider the record a valid entry. */
      }
    }

    // The parent is updated and the dialog hidden only when neither validation nor encoding
    // failed.
    if (managersVector != null)
    {
      managersList = new NetworkSNMPSecureTrapManager[managersVector.size()];
      managersVector.toArray(managersList);
      parentPanel.setSnmpSecureTrapManagers(managersList);
      this.hide();
    }
  }

  /**
   * Table model backed by a list of manager objects. It maps column indexes 0 to 6 onto the
   * manager getters and setters, and treats every column as String.
   */
  private class SNMPSecureTrapManagersTableModel extends AbstractTableModel
  {
    private String[] columnHeadings =
      {rbh.getText("manager_address"), rbh.getText("community"), rbh.getText("user"), rbh.getText("authorization_passphrase"),
       rbh.getText("authorization_protocol"), rbh.getText("privacy_passphrase"), rbh.getText("privacy_protocol")};
    /**
     * Holds the manager objects themselves in display order. Row index equals list index.
     */
    private List dataList = new ArrayList();

    public Object getValueAt(int row, int col)
    {
      if (col == 0)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getManagerAddress();
      else if (col == 1)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getCommunityName();
      else if (col == 2)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getSecureUserName();
      else if (col == 3)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getSecureAuthorizationPassphrase();
      else if (col == 4)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getSecureAuthorizationProtocol();
      else if (col == 5)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getSecurePrivacyPassphrase();
      else if (col == 6)
        return ((NetworkSNMPSecureTrapManager) dataList.get(row)).getSecurePrivacyProtocol();

      return null;
    }

    /**
     * Writes the edited value into the matching manager field. A row index past the end of the
     * list is ignored. A column outside 0 to 6 changes nothing but still fires a full table
     * refresh.
     */
    public void setValueAt(Object object, int row, int col)
    {
      if (row <= dataList.size() - 1)
      {
        NetworkSNMPSecureTrapManager manager = ((NetworkSNMPSecureTrapManager) dataList.get(row));
        if (col == 0)
          manager.setManagerAddress((String) object);
        else if (col == 1)
          manager.setCommunityName((String) object);
        else if (col == 2)
          manager.setSecureUserName((String) object);
        else if (col == 3)
          manager.setSecureAuthorizationPassphrase((String) object);
        else if (col == 4)
          manager.setSecureAuthorizationProtocol((String)object);
        else if (col == 5)
          manager.setSecurePrivacyPassphrase((String) object);
        else if (col == 6)
          manager.setSecurePrivacyProtocol((String) object);
        // The whole-table refresh also repaints the asterisk renderers after a passphrase change.
        fireTableDataChanged();
      }
    }

    public String getColumnName(int column)
    {
      return (columnHeadings[column]);
    }

    public int getRowCount()
    {
      return dataList.size();
    }

    public int getColumnCount()
    {
      return columnHeadings.length;
    }

    public Class getColumnClass(int columnIndex)
    {
      return String.class;
    }

    public boolean isCellEditable(int row, int col)
    {
      return true;
    }

    /**
     * Replaces the rows with the given managers and decodes each one's two passphrases from Base64
     * in place, so later edits and validation work on plain text.
     */
    public void setData(NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers)
    {
      dataList.clear();
      String authenticationPassphrase = null;
      String privacyPassphrase = null;
      
      EncryptUtilAM encryptUtil = (EncryptUtilAM)ManagerRegistry.getManagerStartsWith(parentPanel.getIdentifier(), "COMMON.EncryptUtilAM");
      
      for (int i = 0; i < snmpSecureTrapManagers.length; i++)
      {
        try
        {
          // The authorization passphrase is decoded and stored before the privacy one. If the
          // privacy decode throws, the row keeps a decoded authorization passphrase and its
          // original privacy value.
          authenticationPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(snmpSecureTrapManagers[i].getSecureAuthorizationPassphrase()));
          snmpSecureTrapManagers[i].setSecureAuthorizationPassphrase(authenticationPassphrase);
          privacyPassphrase = String.valueOf(encryptUtil.decodeBase64ToChar(snmpSecureTrapManagers[i].getSecurePrivacyPassphrase()));
          snmpSecureTrapManagers[i].setSecurePrivacyPassphrase(privacyPassphrase);
        } catch(Exception ex) {
          // A decode failure is only logged, and the row is still added, so the dialog opens with
          // all managers listed.
          logger.error("Unable to decode SNMP passphrase while loading properties dialog for " + snmpSecureTrapManagers[i].getSecureUserName());
        }
        dataList.add(snmpSecureTrapManagers[i]);
        
      }

      fireTableDataChanged();
    }

    /**
     * Returns the rows as a new array in list order for the OK handler.
     */
    public NetworkSNMPSecureTrapManager[] getData()
    {
      List nonemptyList = new ArrayList();
      
      Iterator iter = dataList.iterator();
      while (iter.hasNext())
      {
        NetworkSNMPSecureTrapManager networkSNMPSecureTrapManager = (NetworkSNMPSecureTrapManager) iter.next();

        if ((networkSNMPSecureTrapManager.getManagerAddress() != null) && (networkSNMPSecureTrapManager.getCommunityName() != null)
          && (networkSNMPSecureTrapManager.getManagerAddress().length() <= 0))
        {
          nonemptyList.add(networkSNMPSecureTrapManager);
        }
      }

      return (NetworkSNMPSecureTrapManager[]) dataList.toArray(new NetworkSNMPSecureTrapManager[nonemptyList.size()]);
    }

    /**
     * Appends at the end, which is why the Add handler can open the last row for editing.
     */
    public void addRow(NetworkSNMPSecureTrapManager snmpSecureTrapManager)
    {
      this.dataList.add(snmpSecureTrapManager);
      fireTableDataChanged();
    }

    /**
     * Removing shifts the later rows down by one. Callers that remove several rows must go from
     * the highest index down.
     */
    public void removeRow(int index)
    {
      this.dataList.remove(index);
      fireTableDataChanged();
    }
  }

  /**
   * Cell editor that hands out one shared combo box for every row of its column and reports the
   * combo's selected item as the cell value.
   */
  public class ComboBoxTableCellEditor extends AbstractCellEditor implements TableCellEditor
  {

    private JComboBox comboBox;

    private ComboBoxTableCellEditor(HSJTable table, JComboBox comboBox)
    {
      super();
      this.comboBox = comboBox;
      // Remove the combo box border inside the table cell.
      comboBox.setBorder(null);
    }

    /**
     * A non-null cell value is selected in the combo before it is returned. A null value leaves
     * the selection from the last edit.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      if (value != null)
      {
        comboBox.setSelectedItem(value);
      }

      return comboBox;
    }

    /**
     * This object is what setValueAt casts to String and stores as the protocol.
     */
    public Object getCellEditorValue()
    {
      return comboBox.getSelectedItem();
    }

    public JComponent getEditorComponent()
    {
      return comboBox;
    }
    
  }
  
  /**
   * Renders a passphrase cell as a row of asterisks the same length as the value. The text itself
   * is never displayed.
   */
  private class PasswordCellRenderer extends DefaultTableCellRenderer
  {
    private static final String ASTERISKS = "************************";
    
    public PasswordCellRenderer()
    {
    }
    
    /**
     * String and char[] values give their length. Null or any other type gives length 0 and
     * therefore an empty cell.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      int length = 0;
      if (value instanceof String)
      {
        length = ((String)value).length();
      }
      else if (value instanceof char[])
      {
        length = ((char[])value).length;
      }
      setText(asterisks(length));
      return this;
    }
    
    /**
     * Lengths up to the constant's size are cut from it. For example, 5 gives "*****". Longer
     * lengths build a new string of that many asterisks.
     */
    private String asterisks(int length)
    {
      if (length > ASTERISKS.length())
      {
        final StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i)
          sb.append('*');
        
        return sb.toString();
      }
      return ASTERISKS.substring(0, length);
    }
  }  
  

}
