/*
 * Provides the Swing properties editor for a user application record: a top block with name,
 * description and library fields, plus an embedded product panel that holds escalation, retention
 * and SNMP trap-manager settings. loadObject re-reads the record by object ID, loadOptions reads
 * the host's SNMPv3 setting and any stored trap managers, setObject copies the record into the
 * widgets, and getObject writes the widgets back into that same instance. prepareForSave vets the
 * entries and can stop or question the save. saveObject then stores the record and rewrites its
 * trap-manager rows. The userApplication field and the useSNMPv3 flag link these steps.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.CommonFinders;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.ex.RemoteManagerNotFoundException;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.UserApplicationAM;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.peer.HostConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserApplicationPropertiesPanel extends PropertiesPanel {

    private static final long serialVersionUID = 3190183672086621518L;

    /**
     * Static, so every panel instance shares one message bundle handler and one logger.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserApplicationPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(UserApplicationPropertiesPanel.class);

    private RestrictedInputTextField nameTextField = new RestrictedInputTextField(10, false,
            RestrictedInputTextField.FORCE_UPPERCASE);
    private RestrictedInputTextField descriptionTextField = new RestrictedInputTextField(100, false);
    private RestrictedInputTextField locationTextField = new RestrictedInputTextField(10, false,
            RestrictedInputTextField.FORCE_UPPERCASE);
    /**
     * Created in the constructor rather than here, because it needs the identifier and a back
     * reference to this panel; jbInit adds it to the layout.
     */
    private ProductPropertiesPanel productPropertiesPanel;

    /**
     * The record being edited. setObject replaces it, getObject mutates it in place, and
     * saveObject reads its object ID when it replaces the trap-manager rows. prepareForSave and
     * loadOptions declare a local of the same name that hides this field.
     */
    private UserApplication userApplication;
    private JPanel topPanel = new JPanel();
    private JLabel userApplicationNameLabel = new JLabel();
    private JLabel descriptionLabel = new JLabel();
    private JLabel locationLabel = new JLabel();
    private FinderButton currentLibraryButton = new FinderButton();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    /**
     * Host-level SNMPv3 switch taken from the peer configuration. It stays false until loadOptions
     * runs, and setObject passes it to the product panel with the record's own v3 flag. So the v3
     * trap setting shows the host value only if loadOptions has run before setObject.
     */
    private boolean useSNMPv3;

    public UserApplicationPropertiesPanel(BasicIdentifier identifier) {
        super(identifier);
        // Must precede jbInit, which adds this panel to the layout; with the order swapped, add
        // would receive null.
        productPropertiesPanel = new ProductPropertiesPanel(identifier, this);
        jbInit();
    }

    protected String getPreferredTitle() {
        return rbh.getText("title");
    }

    /**
     * Parses the peer configuration XML string into a HostConfig by reflection to read the SNMPv3
     * flag. It then loads trap managers only for the trap kinds the record has switched on.
     * Retrieval failures are logged, shown in a dialog and swallowed, so loading carries on with
     * an empty manager list for that kind. Other exceptions, such as a missing peer manager or bad
     * XML, propagate to the caller.
     */
    protected void loadOptions(Object object) throws Exception {
        UserApplication userApplication = (UserApplication) object;
        IPeerInfoManager peerInfoManager = (IPeerInfoManager) ManagerRegistry.getManagerStartsWith(getRoutingID(),
                "PEER.PeerInfoManager");
        String peerConfig = peerInfoManager.getPeerConfig();
        com.elratia.network.peer.HostConfig config = (com.elratia.network.peer.HostConfig) XMLReflector
                .readObject(XMLUtil.stringToDocument(peerConfig));
        useSNMPv3 = config.getDoSNMPv3();

        // Plain (non-secure) trap managers are fetched only when the record sends plain traps.
        // Otherwise the product panel keeps whatever list it already had.
        if (userApplication.isSendSNMPTrap()) {
            try {
                productPropertiesPanel.setSnmpTrapManagers(NetworkMRHelper.getNetworkSNMPTrapManagerDM(getRoutingID())
                        .getListByProduct(userApplication.getObjectID()));
            } catch (DataException ex) {
                logger.debug("Unable to retrieve snmp trap managers");
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("retrieve_trap_error"), ex);
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to retrieve snmp trap managers");
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("retrieve_trap_error"), ex);
            }
        }

        // Same pattern for secure traps, keyed on the record's v3 flag, with its own error
        // message.
        if (userApplication.isSendSNMPv3Trap()) {
            try {
                productPropertiesPanel.setSnmpSecureTrapManagers(NetworkMRHelper
                        .getNetworkSNMPSecureTrapManagerDM(getRoutingID()).getListByProduct(
                                userApplication.getObjectID()));
            } catch (DataException ex) {
                logger.debug("Unable to retrieve snmp secure trap managers");
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("retrieve_secure_trap_error"), ex);
            } catch (ResourceUnavailableException ex) {
                logger.debug("Unable to retrieve snmp secure trap managers");
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("retrieve_secure_trap_error"), ex);
            }
        }
    }

    protected boolean allowResizing() {
        return false;
    }

    /**
     * Uses the proxy only for its object ID and fetches a fresh copy from the data manager, so
     * edits always start from the stored state. The proxy is cast through Object because the
     * declared types are unrelated.
     */
    protected Object loadObject(Proxy proxy) throws Exception {
        return NetworkMRHelper.getUserApplicationDM(getRoutingID()).get(
                ((UserApplication) (Object) proxy).getObjectID());
    }

    /**
     * Clearing goes through setObject with a new, empty record, so the fields and product panel
     * are reset by the same code path as a load.
     */
    protected void resetFields() {
        setObject(new UserApplication());
    }

    /**
     * Stores the given record as the instance getObject will later modify; no copy is made here. A
     * null argument would fail on the first getter.
     */
    public void setObject(Object data) {
        userApplication = (UserApplication) data;

        nameTextField.setText(userApplication.getName());
        descriptionTextField.setText(userApplication.getDescription());
        locationTextField.setText(userApplication.getLocation());

        // Set status retention in product panel
        productPropertiesPanel.setValueDaysRetaining(userApplication.getStatusRetention());
        // Set time values in product panel
        productPropertiesPanel.setValueAlertWaitTime(userApplication.getEscalateAlertWaitTime());
        productPropertiesPanel.setValueTrapWaitTime(userApplication.getEscalateSNMPWaitTime());
        productPropertiesPanel.setValueV3TrapWaitTime(userApplication.getEscalateSNMPv3WaitTime());
        productPropertiesPanel
                .setValueCallWaitTime(userApplication.getEscalateUserExitProgramWaitTime());
        // Set checkboxes in product panel
        productPropertiesPanel.setSelectedAttention(userApplication.isEscalateAttention());
        productPropertiesPanel.setSelectedWarning(userApplication.isEscalateWarning());
        productPropertiesPanel.setSelectedInformational(userApplication.isEscalateInformational());
        productPropertiesPanel.setTextDeviceName(userApplication.getEscalateDevice());
        productPropertiesPanel.setTextProgramName(userApplication.getEscalateProgram());
        productPropertiesPanel.setTextLibrary(userApplication.getEscalateProgramLibrary());
        productPropertiesPanel.setSelectedAlert(userApplication.isSendAlertPage());
        productPropertiesPanel.setSelectedTrap(userApplication.isSendSNMPTrap());
        // The second argument is the host SNMPv3 flag read in loadOptions, so the product panel
        // sees both the record's choice and whether the host supports v3.
        productPropertiesPanel.setSelectedV3Trap(userApplication.isSendSNMPv3Trap(), useSNMPv3);
        productPropertiesPanel.setSelectedCall(userApplication.isCallUserExitProgram());

        // Runs after all the individual checkbox setters above, so it sees their final values.
        productPropertiesPanel.setStatusesCheckBoxFields();
        // Hands the numeric object ID to the product panel.
        productPropertiesPanel.setOID(userApplication.getObjectIDInt());

    }

    /**
     * The required-field checks run before anything is written, so a blank name, description or
     * library leaves the record unchanged. The returned object is the same instance passed to
     * setObject, now updated.
     */
    public Object getObject() {

        ValidationHelper.validateReqFieldForNullAndBlank("Name", nameTextField.getText());
        ValidationHelper.validateReqFieldForNullAndBlank("Description", descriptionTextField
                .getText());
        ValidationHelper.validateReqFieldForNullAndBlank("Library", locationTextField.getText());

        // Text values pass through Convert.trimL before being stored. The device name below is
        // copied as entered.
        userApplication.setName(Convert.trimL(nameTextField.getText()));
        userApplication.setDescription(Convert.trimL(descriptionTextField.getText()));
        userApplication.setLocation(Convert.trimL(locationTextField.getText()));

        // The escalation tab for User Applications
        userApplication.setEscalateAttention(productPropertiesPanel.isSelectedAttention());
        userApplication.setEscalateWarning(productPropertiesPanel.isSelectedWarning());
        userApplication.setEscalateInformational(productPropertiesPanel.isSelectedInformational());
        userApplication.setEscalateDevice(productPropertiesPanel.getTextDeviceName());
        userApplication.setEscalateProgram(Convert.trimL(productPropertiesPanel.getTextProgramName()));
        userApplication.setEscalateProgramLibrary(Convert.trimL(productPropertiesPanel
                .getTextLibrary()));
        userApplication.setEscalateAlert(productPropertiesPanel.isSelectedAlert());
        userApplication.setEscalateSNMP(productPropertiesPanel.isSelectedTrap());
        userApplication.setEscalateSNMPv3(productPropertiesPanel.isSelectedV3Trap());
        userApplication.setEscalateUserExitProgram(productPropertiesPanel.isSelectedCall());

        // The Status Manager tab for User Applications
        userApplication.setStatusRetention(productPropertiesPanel.getValueDaysRetaining());

        // Each wait time has its own try block, so one bad value does not block the others. On a
        // parse error a dialog is shown, that setter is skipped and the record keeps its previous
        // value for that field; getObject still returns the record. For example, a bad alert time
        // with valid trap times updates only the three trap and call waits.
        try {
            userApplication.setEscalateAlertWaitTime(productPropertiesPanel.getValueAlertWaitTime());
        } catch (ParseException e1) {
            JOptionPane.showMessageDialog(null, "Bad time value. Please correct value.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        try {
            userApplication.setEscalateSNMPWaitTime(productPropertiesPanel.getValueTrapWaitTime());
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(null, "Bad time value. Please correct value.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
        try {
            userApplication.setEscalateSNMPv3WaitTime(productPropertiesPanel.getValueV3TrapWaitTime());
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(null, "Bad time value. Please correct value.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        try {
            userApplication.setEscalateUserExitProgramWaitTime(productPropertiesPanel
                    .getValueCallWaitTime());
        } catch (ParseException e) {
            JOptionPane.showMessageDialog(null, "Bad time value. Please correct value.", "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        // return the user application
        return userApplication;
    }

    /**
     * Returns null when nothing blocks the save. A status with setStopSave(true) is returned after
     * an error dialog. A status carrying a message is returned when escalation actions are chosen
     * without any severity. An IllegalArgumentException is thrown for an empty name, description
     * or library.
     */
    protected SavePrepareStatus prepareForSave(Object object) throws Exception {

        UserApplication userApplication = (UserApplication) object;

        // These checks read the text fields directly, not the record, so they apply to what is on
        // screen after Convert.trimL.
        String name = Convert.trimL(nameTextField.getText());
        String description = Convert.trimL(descriptionTextField.getText());
        String location = Convert.trimL(locationTextField.getText());

        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException(rbh.getMsg("name_empty_error"));
        } else if (description == null || description.length() == 0) {
            throw new IllegalArgumentException(rbh.getMsg("description_empty_error"));
        } else if (location == null || location.length() == 0) {
            throw new IllegalArgumentException(rbh.getMsg("library_empty_error"));
        } else {
            try {

                // Record-level rules live in UserApplication.validate; an IllegalStateException
                // from it is shown with its message appended and turns into a stop-save status.
                userApplication.validate();

            } catch (IllegalStateException ex) {
                logger.debug("Unable to save User Application", ex);

                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("save_user_application_error") + "\n" + ex.getMessage(),
                        ex);
                SavePrepareStatus returnStatus = new SavePrepareStatus(this);
                returnStatus.setStopSave(true);
                return returnStatus;
            }

            // Now check the SNMP escalation destination
            try {
                // The check throws and catches its own IllegalStateException so the
                // missing-manager case reuses the same dialog and stop-save handling as the
                // validate step. A null array and an empty array are treated alike.
                NetworkSNMPTrapManager[] snmpTrapManagers = productPropertiesPanel
                        .getSNMPTrapManagers();
                if (userApplication.isSendSNMPTrap()
                        && (snmpTrapManagers == null || snmpTrapManagers.length == 0)) {
                    throw new IllegalStateException(rbh.getText("must_specify_at_least_one"));
                }
            } catch (IllegalStateException ex) {
                logger.debug("Unable to save User Application", ex);
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("save_user_application_error") + "\n" + ex.getMessage(),
                        ex);
                SavePrepareStatus returnStatus = new SavePrepareStatus(this);
                returnStatus.setStopSave(true);
                return returnStatus;
            }
            // Check SNMP v3 escalation destination
            try {
                NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers = productPropertiesPanel
                        .getSNMPSecureTrapManagers();
                // Same check for secure trap managers, using the v3 flag and its own message.
                if (userApplication.isSendSNMPv3Trap()
                        && (snmpSecureTrapManagers == null || snmpSecureTrapManagers.length == 0)) {
                    throw new IllegalStateException(
                            rbh.getText("must_specify_at_least_one_v3"));
                }

            } catch (IllegalStateException ex) {
                logger.debug("Unable to save User Application", ex);
                ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
                        rbh.getMsg("save_user_application_error") + "\n" + ex.getMessage(),
                        ex);
                SavePrepareStatus returnStatus = new SavePrepareStatus(this);
                returnStatus.setStopSave(true);
                return returnStatus;
            }
            // Check for incomplete escalation details
            if ((userApplication.isCallUserExitProgram() || userApplication.isSendAlertPage()
                    || userApplication.isSendSNMPTrap() || userApplication.isSendSNMPv3Trap())
                    && !(userApplication.isEscalateAttention()
                            || userApplication.isEscalateWarning() || userApplication
                                .isEscalateInformational())) {
                return new SavePrepareStatus(this, rbh
                        .getText("escalation_type_selected_without")
                        );
            }

            return null;
        }

    }

    /**
     * If the remote manager cannot be found, a dialog is shown and the method returns without
     * saving anything. Otherwise the record is saved first, then each selected trap kind has its
     * stored managers replaced.
     */
    protected void saveObject(Object data) throws Exception {
        UserApplicationAM userApplicationAM = null;

        try {
            userApplicationAM = NetworkMRHelper.getUserApplicationAM(getRoutingID());
        } catch (RemoteManagerNotFoundException ex) {
            ThrowableDialog td = ThrowableDialog.create(2,
                    this, rbh.getStdMsg("can_not_save"),
                    rbh.getStdMsg("host_no_longer_available"), ex);
            td.showCentered();
            return;
        }

        // First save the user application.
        userApplicationAM.saveAndNotify((UserApplication) data);

        // Driven by the checkbox, not the record flag. When the box is unchecked, previously
        // stored managers for this record are left as they are.
        if (productPropertiesPanel.isSelectedTrap()) {
            // first delete all the snmp managers for this user application
            NetworkMRHelper.getNetworkSNMPTrapManagerDM(getRoutingID()).deleteByProduct(
                    userApplication.getObjectID());
            List<?> list = productPropertiesPanel.getSNMPTrapManagerList();

            // now save this list
            Iterator<?> iter = list.iterator();
            while (iter.hasNext()) {
                NetworkSNMPTrapManager snmpTrapManager = (NetworkSNMPTrapManager) iter.next();
                NetworkMRHelper.getNetworkSNMPTrapManagerDM(getRoutingID()).save(snmpTrapManager);
            }

        }

        // Same delete-then-save replacement for secure trap managers, driven by the v3 checkbox.
        if (productPropertiesPanel.isSelectedV3Trap()) {
            // delete all the snmp managers for this user application
            NetworkMRHelper.getNetworkSNMPSecureTrapManagerDM(getRoutingID()).deleteByProduct(
                    userApplication.getObjectID());
            List<?> secureList = productPropertiesPanel.getSNMPSecureTrapManagerList();
            // now save this List

            Iterator<?> iter = secureList.iterator();
            while (iter.hasNext()) {
                NetworkSNMPSecureTrapManager snmpSecureTrapManager = (NetworkSNMPSecureTrapManager) iter
                        .next();
                NetworkMRHelper.getNetworkSNMPSecureTrapManagerDM(getRoutingID()).save(
                        snmpSecureTrapManager);
            }
        }

    }

    /**
     * Builds the layout: the top panel in row 0 stretches horizontally only, and the product panel
     * in row 1 takes all extra space in both directions. It is called from the constructor, so
     * getRoutingID is used here during construction for the library finder.
     */
    private void jbInit() {
        this.setLayout(gridBagLayout1);
        topPanel.setLayout(gridBagLayout2);

        userApplicationNameLabel.setText(rbh.getStdMsg("name_noun") + ":");
        descriptionLabel.setText(rbh.getStdMsg("description") + ":");
        locationLabel.setText(rbh.getText("library") + ":");

        nameTextField.setColumns(10);
        descriptionTextField.setColumns(35);

        locationTextField.setColumns(10);

        // Binds the finder button to the library text field using the library finder definition
        // for this routing ID.
        currentLibraryButton.setup(locationTextField, CommonFinders
                .getLibraryFinderDef(getRoutingID()));

        this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(productPropertiesPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        topPanel.add(userApplicationNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        topPanel.add(nameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        topPanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // Spans two columns so the wide description field reaches into the column the finder
        // button uses in the library row below.
        topPanel.add(descriptionTextField, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        topPanel.add(locationLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // no right pad because the finder button follows
        topPanel.add(locationTextField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
        // no left pad because the text field precedes
        topPanel.add(currentLibraryButton, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 0, 6, 6), 0, 0));
        // Links this panel to its help topic.
        setHelpMapID(NETHelpManager.NET_USER_APPL_PROPS);
    }

}
