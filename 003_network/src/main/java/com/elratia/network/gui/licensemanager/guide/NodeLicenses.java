/*
 * Shows the node licenses passed in as one step of a guide, lets the user choose a host for each
 * row and tick which rows to apply, then writes the ticked licenses as common license records.
 * jbInit builds the table from nodeLicHM through the data set producer and builds a host combo box
 * from hostHM. It also fills hostsByNameHM, which getHostForName later uses to turn a chosen host
 * string back into a Host. btnApply_actionPerformed counts the ticked, unapplied rows, asks for
 * confirmation, and then runs a worker that calls applyNodeLicense for each row, with a progress
 * dialog. applyNodeLicense marks each license it succeeds on as applied. isNextAvailable asks the
 * user before leaving the step if the apply action was never confirmed.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.gui.ProgressBarHelper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeLicenses extends GuideStepPanel {
	private static Logger logger = LogManager.getLogger(UnmatchedLicenses.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeLicenses.class.getName());
	/**
	 * The product code stored on every new node license record saved by applyNodeLicense.
	 */
	private static final String NODE_PRDCODE = InstalledProduct.getApplCode(10);
    private HashMap nodeLicHM = new HashMap(); // Node licenses shown in the table.
    private HashMap hostHM = new HashMap(); // Used to populate combo box.
    /**
     * Keyed by the alias when a host has one, otherwise by its name, which matches the strings
     * shown in the combo box. If two hosts share a key, the later one wins.
     */
    private HashMap hostsByNameHM = new HashMap(); // Used to lookup host object by string name.
    /**
     * Set to true as soon as the user confirms an apply, even if every license then fails. Read
     * only by isNextAvailable.
     */
    private boolean appliedLics = false;
    private JPanel pnlBody = new JPanel();
    private GridBagLayout gbBody = new GridBagLayout();
    private JPanel pnlCmd = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private GridBagLayout gbCmd = new GridBagLayout();
    private JButton btnApply = new JButton();
    private NodeLicensesTM liwTM = new NodeLicensesTM();
    private NodeLicensesDSProducer liwdsp = new NodeLicensesDSProducer();
    private SortableTable jTable1 = new SortableTable(liwTM);
    /**
     * Built by createTablePopupMenu in the constructor. The mouse listener added in jbInit shows
     * it on a right click.
     */
    private JPopupMenu jTable1PopupMenu = null;
    private BorderLayout borderLayout1 = new BorderLayout();

    /**
     * checkForNull is called on both maps before they are stored. The maps themselves are kept,
     * not copies, so the ImportLicense objects in nodeLicHM are the ones the table shows and the
     * apply code changes. The popup menu is built before init sets up the panel.
     */
    public NodeLicenses(GuideDialog mainFrame, GuideControl control, int ID, HashMap nodeLicHM, HashMap hostHM) {
        super(mainFrame, control, ID);

        ValidationHelper.checkForNull("Node License Hashmap", nodeLicHM);
        this.nodeLicHM = nodeLicHM;

        ValidationHelper.checkForNull("Host Hashmap", hostHM);
        this.hostHM = hostHM;

        createTablePopupMenu();
        init();
    }

    private void init() {
        setStepDescription(rbh.getText("desc"));
        setStepName(rbh.getText("title"));
        initPanel();
    }

    protected void jbInit() {
        HSJTextArea lblDesc = new HSJTextArea();
        JPanel pnlMain = new JPanel();

        pnlMain.setLayout(borderLayout1);
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jTable1.setProducer(liwdsp);
        // The first sort is the model's field for column index 1.
        jTable1.setCurrentSort(liwTM.getSortFieldForColumn(1));
        jTable1.setDisplayOnlyMode(false);
        jTable1.setRowHeight(22);

        jTable1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a right mouse button click opens the popup menu.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    jTable1PopupMenu.show(jTable1, e.getX(), e.getY());
                }
            }
        });

        jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JComboBox cmbHost = new JComboBox();
        // A blank first entry lets a row show no host. The apply loop rejects a blank host for
        // that row.
        cmbHost.addItem("");

        Host[] hosts = new Host[0];
        hosts = (Host[]) hostHM.values().toArray(hosts);

        for (int i = 0; i < hosts.length; i++) {
            // The combo box shows the alias when there is one, falling back to the name. Each
            // shown string is also put in hostsByNameHM so it can be turned back into the Host.
            if (hosts[i].getAliasName().isEmpty()) {
                cmbHost.addItem(hosts[i].getName());
                hostsByNameHM.put(hosts[i].getName(), hosts[i]);
            } else {
                cmbHost.addItem(hosts[i].getAliasName());
                hostsByNameHM.put(hosts[i].getAliasName(), hosts[i]);
            }
        }

        TableCellEditor hostEditor = new DefaultCellEditor(cmbHost);

        TableColumnModel columnModel = jTable1.getColumnModel();
        // The host combo box is the editor for column index 2. Values chosen there are the name or
        // alias strings keyed in hostsByNameHM.
        columnModel.getColumn(1 + 1).setCellEditor(hostEditor);

        // The rows are loaded first, and then every license is flagged for application, so all
        // rows start ticked.
        reloadTableData();
        updateApplyFlags(true);

        /*************** LAYOUT CODE *************/
        getStepPanel().setLayout(new GridBagLayout());
        lblDesc.setOpaque(false);
        lblDesc.setEditable(false);
        lblDesc.setText(rbh.getText("details"));
        lblDesc.setLineWrap(true);
        lblDesc.setRows(3);
        lblDesc.setWrapStyleWord(true);
        lblDesc.setFocusable(false);
        pnlBody.setLayout(gbBody);
        pnlCmd.setLayout(gbCmd);
        btnApply.setText(rbh.getText("apply_licenses"));
        btnApply.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                btnApply_actionPerformed(e);
            }
        });

        pnlMain.add(lblDesc, BorderLayout.NORTH);
        pnlMain.add(pnlBody, BorderLayout.CENTER);
        getStepPanel().add(pnlMain, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlBody.add(pnlCmd, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        pnlBody.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jScrollPane1.getViewport().add(jTable1, null);
        pnlCmd.add(btnApply, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    }

    /**
     * Copies the map's licenses into an array for the producer, then reloads the table with
     * whatever sort is current.
     */
    private void reloadTableData() {
        ImportLicense[] licData = new ImportLicense[0];
        licData = (ImportLicense[]) nodeLicHM.values().toArray(licData);
        liwdsp.setLicenseData(licData);

        jTable1.reload(jTable1.getCurrentSort());
    }

    /**
     * This method is called to determine if the wizard panel can be progressed.
     * If nothing was applied yet, the user is asked to confirm.
     *
     * @return boolean Whether the guide may move on to the next step.
     */
    public boolean isNextAvailable() {
        // appliedLics is only set after the apply action is confirmed. If it was never confirmed,
        // leaving this step needs the user's confirmation.
        if (!appliedLics) {
            if (!DspMsgPane.showConfirmation(getGuideDialog(), rbh.getText("confirmation"))) {
                return false;
            }
        }

        return true;
    }

    public void performAction(int action) {
        // Action 0 leads to saveData, which does nothing. Other action values are ignored.
        if (action == 0) {
            saveData();
        }
    }

    private void saveData() {
        // NOP
    }

    public void refresh() {
        setInitialValues();
    }

    public void setInitialValues() {
        // NOP
    }

    public void enableSubPanel(boolean enable) {
        // NOP
    }

    /**
     * Sets the apply flag on every license in the map, including ones already applied. It then
     * fires a full data change so the checkbox column repaints.
     */
    private void updateApplyFlags(boolean apply) {
        ImportLicense[] lics = new ImportLicense[0];
        lics = (ImportLicense[]) nodeLicHM.values().toArray(lics);

        for (int i = 0; i < lics.length; i++) {
            lics[i].setApplyCode(apply);
        }

        liwTM.fireTableDataChanged();
    }

    /**
     * Counts the rows that are ticked and not yet applied. For example, with five licenses of
     * which two are applied and two of the other three are ticked, the count is 2. That count goes
     * into the confirmation text and sets the progress bar's range.
     */
    void btnApply_actionPerformed(ActionEvent e) {
        ImportLicense[] la = new ImportLicense[0];
        final ImportLicense[] lics = (ImportLicense[]) nodeLicHM.values().toArray(la);

        final GuideDialog guideDialog = getGuideDialog();

        // Do a quick check to see if there are any selected (non-applied) licenses.
        int applicableCounter = 0;

        for (int i = 0; i < lics.length; i++) {
            if (!lics[i].isApplied() && lics[i].isApplyCode()) {
                applicableCounter++;
            }
        }

        // No eligible row: show an error and stop before asking for confirmation.
        if (applicableCounter == 0) {
            JOptionPane.showMessageDialog(guideDialog, rbh.getText("you_must_select_one_or_more"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!DspMsgPane.showConfirmation(guideDialog, rbh.getMsg("selected", "" + applicableCounter))) {
            return;
        }

        appliedLics = true;
        final int numberToApply = applicableCounter;

        // The loop runs inside the SwingWorkerTarget given to suspendAndRun. finished refreshes
        // the whole table so applied rows show their new state.
        guideDialog.suspendAndRun(new SwingWorkerTarget() {
            public void construct() {
                ProgressBarDialog pbd = new ProgressBarDialog(guideDialog, rbh.getText("apply_licenses"), rbh.getText("preparing_to_apply_licenses"), numberToApply, false);

                try {
                    ProgressBarHelper.initProgressBar(pbd);

                    String hostName = "";
                    String nodeName = "";
                    String text = "";
                    String errorMsg = "";
                    // Counts every eligible row, including rows skipped for a missing host, so the
                    // progress bar moves past those rows too.
                    int processed = 0;

                    for (int i = 0; i < lics.length; i++) {
                        if (!lics[i].isApplied() && lics[i].isApplyCode()) {
                            processed++;
                            hostName = lics[i].getHostName();
                            nodeName = "";

                            // The node name is only for messages. It uses the instance's system
                            // name and falls back to the hardware key when there is no instance or
                            // the name is empty.
                            if (lics[i].getLicenseInstance() != null) {
                                nodeName = lics[i].getLicenseInstance().getSystemName();
                            }

                            if (nodeName.length() == 0) {
                                nodeName = lics[i].getHardwareKey();
                            }

                            // A row with no host gets an error dialog and is skipped. It is not
                            // marked applied, so it stays ticked for another attempt.
                            if (hostName == null || hostName.trim().length() == 0) {
                                JOptionPane.showMessageDialog(pbd.getDialog(), rbh.getText("a_host_must_be_selected_for") + lics[i].getHardwareKey() + ".", rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
                                continue;
                            }

                            text = rbh.getMsg("applying_space", nodeName, hostName);
                            ProgressBarHelper.updateProgressBar(pbd, processed, text);

                            // A failure on one row is logged in English and shown to the user in
                            // localized text, and the loop then moves on to the next row.
                            try {
                                applyNodeLicense(lics[i], pbd.getDialog());
                            } catch (Exception ex) {
				    errorMsg = "Error applying " + lics[i].getProductName() + " license for node " + nodeName + " on host " + hostName + ".";
                                logger.error(errorMsg, ex);
				    errorMsg = rbh.getText("error_applying") + lics[i].getProductName() + rbh.getText("license_for_node") + nodeName + rbh.getText("on_host") + hostName + ".";
                                ThrowableDialog.showThrowable(pbd.getDialog(), rbh.getStdMsg("error"), errorMsg, ex);
                            }
                        }

                        // Cancel is checked only after each row, so a license being applied is
                        // finished before the loop stops.
                        if (pbd.isCanceled()) {
                            logger.debug("Apply License Action cancelled by user!");
                            break;
                        }
                    }
                } finally {
                    // Closing in finally means the progress dialog also goes away when a dialog or
                    // an apply throws.
                    if (pbd != null) {
                        pbd.close();
                    }
                }
            }

            public void finished() {
                liwTM.fireTableDataChanged();
            }
        });
    }

    /**
     * Applies one license in one of two ways. With no license instance it saves a new record
     * through the selected host's data manager. With an instance it updates or adds a record
     * through the instance's own data manager. Bad input throws IllegalArgumentException, and a
     * save failure is wrapped in RuntimeException. The license is marked applied, and its apply
     * flag cleared, only after the save succeeds.
     */
    public void applyNodeLicense(ImportLicense importLic, Window progressDialog) {
        LicenseInstance licInst = importLic.getLicenseInstance();
        String hostName = importLic.getHostName();
        String nodeName = "";
        String errorMsg = "";
        NodeLicense nl = null;
        Host host = null;

        if (licInst == null) {
            // This is a new node license.
            nodeName = importLic.getHardwareKey();
            logger.debug("Applying a new node license for node " + nodeName + " on host " + hostName + ".");

            // A new license needs a host. getHostForName throws when the string is not one of the
            // combo box entries.
            if (hostName == null || hostName.length() < 1) {
		    errorMsg = rbh.getText("a_host_system_must_be_selected_for_the") + nodeName + rbh.getText("node_license");
                throw new IllegalArgumentException(errorMsg);
            }

            host = getHostForName(hostName);

            // Ensure we can create a node license from this code.
            nl = new NodeLicense();
            nl.setLicenseCode(importLic.getLicenseCode());

            // A code is refused when NodeLicense reports type 0 for it, or when it is not valid
            // for this license's hardware key.
            if (nl.getLicenseType() == 0) {
			errorMsg = rbh.getText("your_space") + nodeName + rbh.getText("node_license_code_is_invalid");
			throw new IllegalArgumentException(errorMsg);
            }

            if (!nl.isValidOn(importLic.getHardwareKey())) {
			errorMsg = rbh.getText("your_space") + nodeName + rbh.getText("node_license_code_is_invalid");
			throw new IllegalArgumentException(errorMsg);
            }

            try {
                CommonLicense newLicense = new CommonLicense();
                newLicense.setHardwareKey(importLic.getHardwareKey());
                newLicense.setProductCode(NODE_PRDCODE);
                newLicense.setLicenseCode(importLic.getLicenseCode());

                // The record is saved through the data manager for the chosen host's product IID.
                CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(host.getProductIID());
                clDM.save(newLicense);

                importLic.setApplyCode(false);
                importLic.setApplied(true);
            } catch (Exception ex) {
                errorMsg = rbh.getText("error_updating_node_license_for") + nodeName + rbh.getText("on_host") + hostName + ".";
		throw new RuntimeException(errorMsg, ex);
            }
        } else {
            // This is replacing an existing node license.
            nodeName = licInst.getSystemName();
            logger.debug("Updating a node license for node " + nodeName + " on host " + hostName + ".");

            // Ensure we can create a node license from this code.
            nl = new NodeLicense();
            nl.setLicenseCode(importLic.getLicenseCode());

            if (nl.getLicenseType() == 0) {
                errorMsg = rbh.getText("your_space") + nodeName + rbh.getText("node_license_code_is_invalid");
                throw new IllegalArgumentException(errorMsg);
            }

            if (!nl.isValidOn(importLic.getHardwareKey())) {
                errorMsg = rbh.getText("your_space") + nodeName + rbh.getText("node_license_code_is_invalid");
                throw new IllegalArgumentException(errorMsg);
            }

            try {
                // We need to add this code to the CommonLicenses table.
                CommonLicense clic = null;

                // In the replace path the data manager comes from the instance's basic ID. The
                // selected host name is used only in messages.
                CommonLicenseDM clDM = NetworkMRHelper.getCommonLicenseDM(importLic.getLicenseInstance().getBasicID());

                int licenseOID = importLic.getLicenseInstance().getLicenseOID();
                // A nonzero OID means a record already exists: only its license code changes, and
                // the instance's node license gets the same code. With OID 0 a new record is
                // saved, tied to the node's system IID, and a new NodeLicense holding the code is
                // set on the instance.
                if (licenseOID != 0) {
                    // It exists - need to update it...
                    clic = clDM.getLicense(licenseOID);
                    clic.setLicenseCode(importLic.getLicenseCode());
                    clDM.save(clic);
                    licInst.getNodeLicense().setLicenseCode(importLic.getLicenseCode());
                } else {
                    // It does not exist - add it now.
                    clic = new CommonLicense();
                    clic.setHardwareKey(importLic.getHardwareKey());
                    clic.setProductCode(NODE_PRDCODE);
                    clic.setLicenseCode(importLic.getLicenseCode());
                    clic.setSystemIID(licInst.getNodeSystemIID());
                    clDM.save(clic);

                    nl = new NodeLicense(importLic.getLicenseCode());
                    licInst.setNodeLicense(nl);
                }

                importLic.setApplyCode(false);
                importLic.setApplied(true);
            } catch (Exception ex) {
                errorMsg = rbh.getText("error_updating_node_license_for") + nodeName + rbh.getText("on_host") + hostName + ".";
                throw new RuntimeException(errorMsg, ex);
            }
        }
    }

    /**
     * Looks up the exact string shown in the combo box. An unknown or empty name throws a
     * NullPointerException that carries the name.
     */
    private Host getHostForName(String hostName) {
        Host host = (Host) hostsByNameHM.get(hostName);

        if (host == null) {
            throw new NullPointerException("Missing host: " + hostName);
        }

        return host;
    }

    /**
     * Builds the right-click menu with select all and unselect all. Each one writes TRUE or FALSE
     * into column 0 of every row through the model's setValueAt.
     */
    private void createTablePopupMenu() {
        jTable1PopupMenu = new JPopupMenu();

        jTable1PopupMenu.add(new AbstractAction(rbh.getText("select_all")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                int count = liwTM.getRowCount();
                for (int i = 0; i < count; i++) {
                    liwTM.setValueAt(Boolean.TRUE, i, 0);
                }
            }
        });

        jTable1PopupMenu.add(new AbstractAction(rbh.getText("unselect_all")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                int count = liwTM.getRowCount();
                for (int i = 0; i < count; i++) {
                    liwTM.setValueAt(Boolean.FALSE, i, 0);
                }
            }
        });
    }
}
