/*
 * Builds a Swing panel for choosing how a product escalates: four option checkboxes (alert, SNMP
 * v1 trap, SNMP v3 trap, program call), each switching its own fields and wait-time spinner on or
 * off, plus three status checkboxes and a retain-days spinner. An owner fills it through the
 * public setters and reads it back through the getters. A click on an option checkbox refreshes
 * that option's fields and then the status checkboxes. The two trap buttons hand a
 * SwingWorkerTarget to a dialog's suspendAndRun; its construct step uses the manager array already
 * set on the panel, or else loads the list for the product set by setOID, and opens a properties
 * dialog that receives this panel. Manager arrays stay null until a setter supplies them, and the
 * list getters return them only while the matching trap option is checked.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.CommonFinders;
import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.FinderDefinition;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.timespinner.TimeSpinnerHHMMSS;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.ProductSupportDM;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ProductPropertiesPanel provides functions for the presentation and selection
 * of options associated with a product's escalation.
 */
public class ProductPropertiesPanel extends JPanel {
    private static final long serialVersionUID = 5624525269733108900L;
    /**
     * Declared before the label constants because Java runs static initializers in text order; if
     * it came after them, rbh would still be null when they call getText and class loading would
     * fail.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductPropertiesPanel.class.getName());
    private static Logger logger = LogManager.getLogger(ProductPropertiesPanel.class);
    // Labels describing the selected escalation options; combinations share one label.
    public static final String ESCALATE_OPTION_NONE_LABEL = rbh.getStdMsg("none_noun");
    public static final String ESCALATE_OPTION_ALERT_LABEL = rbh.getText("send_alert");
    public static final String ESCALATE_OPTION_SNMP_LABEL = rbh.getText("send_traps");
    public static final String ESCALATE_OPTION_SNMPV1_LABEL = rbh.getText("send_v1trap");
    public static final String ESCALATE_OPTION_SNMPV3_LABEL = rbh.getText("send_v3trap");
    public static final String ESCALATE_OPTION_USER_EXIT_LABEL = rbh.getText("call_program");
    /**
     * All four multi-option constants read the same bundle key, so any mix of two or more options
     * maps to one shared text, and these constants can't be compared to tell the mixes apart.
     */
    public static final String ESCALATE_OPTION_ALERT_SNMP_LABEL = rbh.getText("multiple_options");
    public static final String ESCALATE_OPTION_ALERT_USER_EXIT_LABEL = rbh.getText("multiple_options");
    public static final String ESCALATE_OPTION_SNMP_USER_EXIT_LABEL = rbh.getText("multiple_options");
    public static final String ESCALATE_OPTION_ALERT_SNMP_USER_EXIT_LABEL = rbh.getText("multiple_options");
    /**
     * Layout of the panel itself: the escalation options panel goes in row 0 across two columns,
     * and the retain-days label and spinner go in row 1.
     */
    private GridBagLayout thisLayout = new GridBagLayout();

    /**
     * Lays out escalationOptionsPanel in rows 1 to 10, one option row followed by its wait-time
     * row, with the statuses panel last.
     */
    private GridBagLayout escalationOptionPanelLayout = new GridBagLayout();

    private JPanel escalationOptionsPanel = new JPanel();
    private JCheckBox alertCheckBox = new JCheckBox(ESCALATE_OPTION_ALERT_LABEL);
    private JLabel deviceNameLabel = new JLabel(rbh.getStdMsg("device_name") + ":");
    /**
     * Filled by the user, by setTextDeviceName, or through deviceNameButton once jbInit sets up
     * its finder. setAlertFields sets it to the empty string whenever the alert option is
     * unchecked.
     */
    private RestrictedInputTextField deviceNameTextField = new RestrictedInputTextField(10, true,
            RestrictedInputTextField.FORCE_UPPERCASE);
    /**
     * Both trap buttons are never given a finder definition; jbInit only sizes them and attaches
     * listeners that open the manager dialogs.
     */
    private FinderButton trapButton = new FinderButton();
    private FinderButton v3TrapButton = new FinderButton();
    private JCheckBox trapCheckBox = new JCheckBox(ESCALATE_OPTION_SNMPV1_LABEL);
    private JCheckBox v3TrapCheckBox = new JCheckBox(ESCALATE_OPTION_SNMPV3_LABEL);

    /**
     * Tied to deviceNameTextField through a finder definition only when the product support check
     * in jbInit returns true.
     */
    private FinderButton deviceNameButton = new FinderButton();
    private JCheckBox callCheckBox = new JCheckBox(ESCALATE_OPTION_USER_EXIT_LABEL);
    private JLabel programNameLabel = new JLabel(rbh.getStdMsg("program_name") + ":");
    /**
     * Program name and library are used only by the call option; setCallFields sets both to the
     * empty string when that option is unchecked.
     */
    private RestrictedInputTextField programNameTextField = new RestrictedInputTextField(10, true,
            RestrictedInputTextField.FORCE_UPPERCASE);
    private JLabel libraryLabel = new JLabel(rbh.getStdMsg("library_noun") + ":");
    private RestrictedInputTextField libraryTextField = new RestrictedInputTextField(10, true,
            RestrictedInputTextField.FORCE_UPPERCASE);

    /**
     * Holds the attention, warning and informational checkboxes; setStatusesCheckBoxFields keeps
     * them consistent with the option checkboxes.
     */
    private JPanel escalationStatusesPanel = new JPanel();
    private JCheckBox attentionCheckBox = new JCheckBox(rbh.getStdMsg("attention_noun"));
    private JCheckBox warningCheckBox = new JCheckBox(rbh.getStdMsg("warning_noun"));
    private JCheckBox informationalCheckBox = new JCheckBox(rbh.getStdMsg("informational_noun"));
    private JPanel alertWaitTimePanel = new JPanel();
    private JLabel alertWaitTimeLabel = new JLabel(rbh.getText("wait_time"));
    /**
     * Each wait-time spinner starts from the text "5", the same text its setFields method restores
     * when the option is unchecked.
     */
    private TimeSpinnerHHMMSS alertWaitTimeSpinner = new TimeSpinnerHHMMSS("5");
    private JLabel alertWaitTimeHHMMSSLabel = new JLabel(rbh.getText("time_hhmmss"));
    /**
     * Only this combined text goes into the layout; the two labels it reads are used just to build
     * it and must stay declared above it, because instance fields initialize in text order.
     */
    private JLabel alertLabel = new JLabel(alertWaitTimeLabel.getText() + " (" + alertWaitTimeHHMMSSLabel.getText()
            + ")");
    private JPanel trapWaitTimePanel = new JPanel();
    private JLabel trapWaitTimeLabel = new JLabel(rbh.getText("wait_time"));
    private TimeSpinnerHHMMSS trapWaitTimeSpinner = new TimeSpinnerHHMMSS("5");
    private JLabel trapWaitTimeHHMMSSLabel = new JLabel(rbh.getText("time_hhmmss"));
    private JLabel trapLabel = new JLabel(trapWaitTimeLabel.getText() + " (" + trapWaitTimeHHMMSSLabel.getText() + ")");
    private JPanel v3TrapWaitTimePanel = new JPanel();
    private JLabel v3TrapWaitTimeLabel = new JLabel(rbh.getText("wait_time"));
    private TimeSpinnerHHMMSS v3TrapWaitTimeSpinner = new TimeSpinnerHHMMSS("5");
    private JLabel v3TrapWaitTimeHHMMSSLabel = new JLabel(rbh.getText("time_hhmmss"));
    private JLabel v3TrapLabel = new JLabel(
            v3TrapWaitTimeLabel.getText() + " (" + v3TrapWaitTimeHHMMSSLabel.getText() + ")");
    private JPanel callWaitTimePanel = new JPanel();
    private JLabel callWaitTimeLabel = new JLabel(rbh.getText("wait_time"));
    private TimeSpinnerHHMMSS callWaitTimeSpinner = new TimeSpinnerHHMMSS("5");
    private JLabel callWaitTimeHHMMSSLabel = new JLabel(rbh.getText("time_hhmmss"));
    private JLabel callLabel = new JLabel(callWaitTimeLabel.getText() + " (" + callWaitTimeHHMMSSLabel.getText() + ")");

    private JLabel daysRetainingLabel = new JLabel(rbh.getText("retain_days") + ":");
    /**
     * Read back as an int by getValueDaysRetaining and set through setValueDaysRetaining.
     */
    private NumberSpinner daysRetainingSpinner = new NumberSpinner(rbh.getText("retain_days"), (long) 7, (long) 1,
            (long) 9999, 1L, true);

    private TitledBorder escalationStatusesBorder = BorderFactory
            .createTitledBorder(rbh.getText("escalate_statuses"));
    /**
     * Passed to every data-manager lookup in this class (product support check, alert device
     * finder, both trap manager loads) and returned by getIdentifier.
     */
    private BasicIdentifier identifier;
    /**
     * Set by the first constructor. With the second constructor it starts null, and each trap
     * button click overwrites it with appParent's properties dialog before use.
     */
    private HSJDialog parent;
    private UserApplicationPropertiesPanel appParent = null;
    /**
     * Null means no managers have been supplied yet; the v1 trap button then loads the product's
     * list instead of using this array.
     */
    private NetworkSNMPTrapManager[] snmpTrapManagers;
    private NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers;
    /**
     * Product number used in new ObjectID(0, oID) for manager lookups; it stays 0 until setOID is
     * called.
     */
    private int oID;

    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private int hostVersion;
    private int hostModificationLevel;
    private ProductIID hostID;

    /**
     * For use inside an HSJDialog, which then runs the trap manager lookups. If jbInit throws, the
     * exception is only logged at debug level and construction still completes, so any jbInit
     * steps after the failing one do not run.
     */
    public ProductPropertiesPanel(BasicIdentifier identifier, HSJDialog parent) {
        super();

        this.identifier = identifier;

        // The dialog used to run the trap manager lookups.
        this.parent = parent;

        try {
            jbInit();
        } catch (Exception e) {
            logger.debug("Error creating dialog.", e);
        }
    }

    /**
     * For use inside a UserApplicationPropertiesPanel; the parent field stays null here and is
     * taken from appParent.getPropertiesDialog() each time a trap button is clicked.
     */
    public ProductPropertiesPanel(BasicIdentifier identifier, UserApplicationPropertiesPanel appParent) {
        super();

        this.identifier = identifier;

        // The panel whose properties dialog is used to run the trap manager lookups.
        this.appParent = appParent;

        try {
            jbInit();
        } catch (Exception e) {
            logger.debug("Error creating dialog.", e);
        }
    }

    /**
     * True only when all four option checkboxes are cleared; the status checkboxes and retain days
     * play no part.
     */
    public boolean isSelectedNone() {
        return (!alertCheckBox.isSelected() && !trapCheckBox.isSelected() && !callCheckBox.isSelected()
                && !v3TrapCheckBox.isSelected());
    }

    /**
     * Unlike a user click, this does not call setStatusesCheckBoxFields, so code that sets options
     * this way should call it afterwards to bring the status checkboxes in line.
     */
    public void setSelectedAlert(boolean isSelected) {
        alertCheckBox.setSelected(isSelected);

        // Refresh the dependent fields for the new state.
        setAlertFields();
    }

    /**
     * Dependents are enabled only when the alert box is both enabled and selected. If jbInit
     * disabled the box because the support check failed, the device fields stay disabled even
     * after setSelectedAlert(true).
     */
    private void setAlertFields() {
        deviceNameLabel.setEnabled(alertCheckBox.isEnabled() && alertCheckBox.isSelected());
        deviceNameTextField.setEnabled(alertCheckBox.isEnabled() && alertCheckBox.isSelected());
        deviceNameButton.setEnabled(alertCheckBox.isEnabled() && alertCheckBox.isSelected());
        alertLabel.setEnabled(alertCheckBox.isEnabled() && alertCheckBox.isSelected());
        alertWaitTimeSpinner.setEnabled(alertCheckBox.isEnabled() && alertCheckBox.isSelected());

        // Reset the fields when this checkbox is cleared.
        if (!alertCheckBox.isSelected()) {
            deviceNameTextField.setText("");
            alertWaitTimeSpinner.setTime(String.valueOf(5));
        }
    }

    public boolean isSelectedAlert() {
        return alertCheckBox.isSelected();
    }

    public void setSelectedTrap(boolean isSelected) {
        trapCheckBox.setSelected(isSelected);

        // Refresh the dependent fields for the new state.
        setTrapFields();
    }

    /**
     * Same pattern as setAlertFields, with no text field to clear. Stored trap managers are left
     * as they are, but getSNMPTrapManagerList ignores them while this box is unchecked.
     */
    private void setTrapFields() {
        trapButton.setEnabled(trapCheckBox.isEnabled() && trapCheckBox.isSelected());
        trapLabel.setEnabled(trapCheckBox.isEnabled() && trapCheckBox.isSelected());
        trapWaitTimeSpinner.setEnabled(trapCheckBox.isEnabled() && trapCheckBox.isSelected());

        // Reset the fields when this checkbox is cleared.
        if (!trapCheckBox.isSelected()) {
            trapWaitTimeSpinner.setTime(String.valueOf(5));
        }
    }

    public boolean isSelectedTrap() {
        return trapCheckBox.isSelected();
    }

    /**
     * Enablement is applied before selection so setV3TrapFields reads the final state. Example:
     * (true, false) leaves the box checked but greyed out, keeps the button and spinner disabled
     * and the spinner value unreset, and isSelectedV3Trap still returns true.
     */
    public void setSelectedV3Trap(boolean isSelected, boolean isEnabled) {
        v3TrapCheckBox.setEnabled(isEnabled);
        v3TrapCheckBox.setSelected(isSelected);

        // Refresh the dependent fields for the new state.
        setV3TrapFields();
    }

    /**
     * Same rule as the other option groups: the dependents follow enabled-and-selected, and the
     * wait time goes back to "5" only when the box is unchecked.
     */
    private void setV3TrapFields() {
        v3TrapButton.setEnabled(v3TrapCheckBox.isEnabled() && v3TrapCheckBox.isSelected());
        v3TrapLabel.setEnabled(v3TrapCheckBox.isEnabled() && v3TrapCheckBox.isSelected());
        v3TrapWaitTimeSpinner.setEnabled(v3TrapCheckBox.isEnabled() && v3TrapCheckBox.isSelected());

        // Reset the fields when this checkbox is cleared.
        if (!v3TrapCheckBox.isSelected()) {
            v3TrapWaitTimeSpinner.setTime(String.valueOf(5));
        }
    }

    public boolean isSelectedV3Trap() {
        return v3TrapCheckBox.isSelected();
    }

    public void setSelectedCall(boolean isSelected) {
        callCheckBox.setSelected(isSelected);

        // Refresh the dependent fields for the new state.
        setCallFields();
    }

    /**
     * Covers the most dependents of any option: both name fields, their labels and the wait-time
     * row all follow the call box's enabled-and-selected state.
     */
    private void setCallFields() {
        programNameLabel.setEnabled(callCheckBox.isEnabled() && callCheckBox.isSelected());
        programNameTextField.setEnabled(callCheckBox.isEnabled() && callCheckBox.isSelected());
        libraryLabel.setEnabled(callCheckBox.isEnabled() && callCheckBox.isSelected());
        libraryTextField.setEnabled(callCheckBox.isEnabled() && callCheckBox.isSelected());
        callLabel.setEnabled(callCheckBox.isEnabled() && callCheckBox.isSelected());
        callWaitTimeSpinner.setEnabled(callCheckBox.isEnabled() && callCheckBox.isSelected());

        // Reset the fields when this checkbox is cleared.
        if (!callCheckBox.isSelected()) {
            programNameTextField.setText("");
            libraryTextField.setText("");
            callWaitTimeSpinner.setTime(String.valueOf(5));
        }
    }

    public boolean isSelectedCall() {
        return callCheckBox.isSelected();
    }

    /**
     * Works whatever the alert box's state is; a later uncheck through setSelectedAlert(false) or
     * a click empties the field again.
     */
    public void setTextDeviceName(String deviceName) {
        deviceNameTextField.setText(deviceName);
    }

    public String getTextDeviceName() {
        return deviceNameTextField.getText();
    }

    public void setTextProgramName(String programName) {
        programNameTextField.setText(programName);
    }

    public String getTextProgramName() {
        return programNameTextField.getText();
    }

    public void setTextLibrary(String library) {
        libraryTextField.setText(library);
    }

    public String getTextLibrary() {
        return libraryTextField.getText();
    }

    /**
     * Sets the box directly with no consistency check; a later setStatusesCheckBoxFields call may
     * clear or reselect it.
     */
    public void setSelectedAttention(boolean isSelected) {
        attentionCheckBox.setSelected(isSelected);
    }

    public boolean isSelectedAttention() {
        return attentionCheckBox.isSelected();
    }

    public void setSelectedWarning(boolean isSelected) {
        warningCheckBox.setSelected(isSelected);
    }

    public boolean isSelectedWarning() {
        return warningCheckBox.isSelected();
    }

    public void setSelectedInformational(boolean isSelected) {
        informationalCheckBox.setSelected(isSelected);
    }

    public boolean isSelectedInformational() {
        return informationalCheckBox.isSelected();
    }

    /**
     * A wait time of 0 is passed to the spinner as 5 seconds; any other value, negatives included,
     * passes through unchanged. Example: 0 becomes 5 and 90 stays 90.
     */
    public void setValueAlertWaitTime(int waitTime) {
        if (waitTime == 0) {
            waitTime = 5;
        }
        alertWaitTimeSpinner.setTimeInSeconds(waitTime);
    }

    /**
     * Same 0-to-5 substitution as setValueAlertWaitTime, applied to the v1 trap spinner.
     */
    public void setValueTrapWaitTime(int waitTime) {
        if (waitTime == 0) {
            waitTime = 5;
        }
        trapWaitTimeSpinner.setTimeInSeconds(waitTime);
    }

    /**
     * Same 0-to-5 substitution, applied to the v3 trap spinner.
     */
    public void setValueV3TrapWaitTime(int waitTime) {
        if (waitTime == 0) {
            waitTime = 5;
        }
        v3TrapWaitTimeSpinner.setTimeInSeconds(waitTime);
    }

    /**
     * Same 0-to-5 substitution, applied to the call spinner.
     */
    public void setValueCallWaitTime(int waitTime) {
        if (waitTime == 0) {
            waitTime = 5;
        }
        callWaitTimeSpinner.setTimeInSeconds(waitTime);
    }

    /**
     * Reads the seconds from the spinner's entered time; getTimeInSeconds may throw the declared
     * ParseException, which goes to the caller. It returns a value even while the alert option is
     * unchecked.
     */
    public int getValueAlertWaitTime() throws ParseException {
        return (alertWaitTimeSpinner.getTimeInSeconds());
    }

    public int getValueTrapWaitTime() throws ParseException {
        return (trapWaitTimeSpinner.getTimeInSeconds());
    }

    public int getValueV3TrapWaitTime() throws ParseException {
        return (v3TrapWaitTimeSpinner.getTimeInSeconds());
    }

    public int getValueCallWaitTime() throws ParseException {
        return (callWaitTimeSpinner.getTimeInSeconds());
    }

    /**
     * Wraps the int in an Integer for NumberSpinner.setValue; getValueDaysRetaining reads it back
     * as an int.
     */
    public void setValueDaysRetaining(int daysRetaining) {
        daysRetainingSpinner.setValue(new Integer(daysRetaining));
    }

    public int getValueDaysRetaining() {
        return daysRetainingSpinner.getValueAsInt();
    }

    /**
     * Wires the checkbox and button listeners, checks product support to enable the alert option,
     * and lays out every component. Each constructor calls it once.
     */
    private void jbInit() throws Exception {
        // ActionListeners react to user clicks, not to programmatic setSelected calls.
        alertCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                setAlertFields();
                // Runs after every option click, so the statuses stay enabled only while at least
                // one option is checked.
                setStatusesCheckBoxFields();
            }
        });

        trapCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                setTrapFields();
                setStatusesCheckBoxFields();
            }
        });

        v3TrapCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                setV3TrapFields();
                setStatusesCheckBoxFields();
            }
        });

        callCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                setCallFields();
                setStatusesCheckBoxFields();
            }
        });

        // Opens the v1 trap manager dialog, loading the product's managers first when none have
        // been supplied.
        trapButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                // When opened from the app properties panel, use that panel's dialog for suspendAndRun.
                if (appParent != null) {
                    parent = appParent.getPropertiesDialog();
                }

                // construct does the lookup and opens the dialog; finished is empty, so nothing
                // more runs once that step ends.
                parent.suspendAndRun(new SwingWorkerTarget() {
                    public void construct() {
                        // This local shadows the field, so a freshly loaded array is handed only
                        // to the dialog and is not stored on the panel here.
                        NetworkSNMPTrapManager[] snmpTrapManagers = null;
                        try {
                            // A previously supplied array wins over the stored list, so the dialog
                            // shows what setSnmpTrapManagers last received.
                            snmpTrapManagers = getSNMPTrapManagers();
                            if (snmpTrapManagers == null) {
                                // Load the product's SNMP Trap Managers when none have been set.
                                snmpTrapManagers = NetworkMRHelper
                                        .getNetworkSNMPTrapManagerDM(identifier)
                                        .getListByProduct(new ObjectID(0, oID));
                            }
                            // The owner is this panel's root cast to HSJDialog, so the panel must
                            // sit inside an HSJDialog or the cast throws ClassCastException; the
                            // dialog also receives this panel and oID.
                            SNMPTrapManagersPropertiesDialog snmpTrapManagersDialog = new SNMPTrapManagersPropertiesDialog(
                                    (HSJDialog) SwingUtilities
                                            .getRoot(ProductPropertiesPanel.this),
                                    ProductPropertiesPanel.this, snmpTrapManagers, oID);
                            snmpTrapManagersDialog.showCentered();
                        } catch (DataException ex) {
                            logger.debug("Unable to retrieve SNMP Trap Managers", ex);
                        } catch (ResourceUnavailableException ex) {
                            logger.debug("Unable to retrieve SNMP Trap Managers", ex);
                        }
                    }

                    public void finished() {
                        // Do nothing.
                    }
                });
            }
        });

        // Mirrors the v1 handler, using the secure trap manager data manager, the secure manager
        // array and its own dialog.
        v3TrapButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent aE) {
                // When opened from the app properties panel, use that panel's dialog for suspendAndRun.
                if (appParent != null) {
                    parent = appParent.getPropertiesDialog();
                }

                parent.suspendAndRun(new SwingWorkerTarget() {
                    public void construct() {
                        // Shadows the field the same way as the v1 handler; a loaded array goes
                        // only to the dialog.
                        NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers = null;
                        try {
                            snmpSecureTrapManagers = getSNMPSecureTrapManagers();
                            if (snmpSecureTrapManagers == null) {
                                // Load the product's SNMP Secure Trap Managers when none have been set.
                                snmpSecureTrapManagers = NetworkMRHelper
                                        .getNetworkSNMPSecureTrapManagerDM(identifier)
                                        .getListByProduct(new ObjectID(0, oID));
                            }
                            SNMPSecureTrapManagersPropertiesDialog snmpSecureTrapManagersDialog = new SNMPSecureTrapManagersPropertiesDialog(
                                    (HSJDialog) SwingUtilities
                                            .getRoot(ProductPropertiesPanel.this),
                                    ProductPropertiesPanel.this, snmpSecureTrapManagers, oID);
                            // Shown only when the lookup succeeded; both exception types are only
                            // logged at debug level.
                            snmpSecureTrapManagersDialog.showCentered();
                        } catch (DataException ex) {
                            logger.debug("Unable to retrieve SNMP Secure Trap Managers", ex);
                        } catch (ResourceUnavailableException ex) {
                            logger.debug("Unable to retrieve SNMP Secure Trap Managers", ex);
                        }
                    }

                    public void finished() {
                        // Do nothing.
                    }
                });
            }
        });

        // This support check decides whether the alert option can be used; any exception from
        // isInstalled leaves isAlertInstalled false.
        ProductSupportDM psDM = CommonMRHelper.getProductSupportDM(identifier);
        boolean isAlertInstalled = false;
        try {
            isAlertInstalled = psDM.isInstalled(2);
        } catch (Exception ex) {
            logger.debug("Error checking if Robot ALERT is intalled", ex);
        }
        if (isAlertInstalled) {
            // deviceNameButton is set up only here. When the check fails it is never configured,
            // and setAlertFields keeps it disabled because the alert box itself is disabled.
            FinderDefinition finderDefinition = CommonFinders.getRobotAlertDeviceFinderDef(identifier);
            deviceNameButton.setup(deviceNameTextField, finderDefinition);
            alertCheckBox.setEnabled(true);
        } else {
            alertCheckBox.setEnabled(false);
        }

        // Gives the trap buttons the finder-button size even though they have no finder
        // definition.
        trapButton.setFinderButtonSize();
        v3TrapButton.setFinderButtonSize();

        escalationOptionsPanel.setBorder(
                BorderFactory.createTitledBorder(rbh.getText("escalate_options")));
        escalationOptionsPanel.setLayout(escalationOptionPanelLayout);

        // gridBagLayout2 serves all four wait-time panels; each panel holds a label in column 0
        // and a spinner in column 1, where weightx 1.0 takes the spare width.
        escalationStatusesPanel.setLayout(gridBagLayout1);
        alertWaitTimePanel.setLayout(gridBagLayout2);
        trapWaitTimePanel.setLayout(gridBagLayout2);
        v3TrapWaitTimePanel.setLayout(gridBagLayout2);
        callWaitTimePanel.setLayout(gridBagLayout2);
        // Rows of escalationOptionsPanel: 1 alert, 2 alert wait, 3 v1 trap, 4 its wait, 5 v3 trap,
        // 6 its wait, 7 program, 8 library, 9 call wait, 10 statuses. Checkboxes sit in column 0
        // and their fields start at column 1.
        escalationOptionsPanel.add(alertCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(deviceNameLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(deviceNameTextField, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(deviceNameButton, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 0, 3, 6), 0, 0));
        alertWaitTimePanel.add(alertLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 3), 0, 0));
        alertWaitTimePanel.add(alertWaitTimeSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        // Each wait panel starts at column 1 and spans four columns, so it sits indented under its
        // option's fields; its weighty of 1.0 shares spare height with the other wait rows.
        escalationOptionsPanel.add(alertWaitTimePanel, new GridBagConstraints(1, 2, 4, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        escalationOptionsPanel.add(trapCheckBox, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(trapButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        trapWaitTimePanel.add(trapLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 3), 0, 0));
        trapWaitTimePanel.add(trapWaitTimeSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationOptionsPanel.add(trapWaitTimePanel, new GridBagConstraints(1, 4, 4, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        escalationOptionsPanel.add(v3TrapCheckBox, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(v3TrapButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        v3TrapWaitTimePanel.add(v3TrapLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 3), 0, 0));
        v3TrapWaitTimePanel.add(v3TrapWaitTimeSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationOptionsPanel.add(v3TrapWaitTimePanel, new GridBagConstraints(1, 6, 4, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        escalationOptionsPanel.add(callCheckBox, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(programNameLabel, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(programNameTextField, new GridBagConstraints(2, 7, 2, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        // Anchored EAST so the library label lines up on the right within column 1, under
        // programNameLabel.
        escalationOptionsPanel.add(libraryLabel, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        escalationOptionsPanel.add(libraryTextField, new GridBagConstraints(2, 8, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
        callWaitTimePanel.add(callLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 6, 3, 3), 0, 0));
        callWaitTimePanel.add(callWaitTimeSpinner, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationOptionsPanel.add(callWaitTimePanel, new GridBagConstraints(1, 9, 4, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The statuses panel starts at column 0 and spans four columns, the full width of the
        // option rows above it.
        escalationOptionsPanel.add(escalationStatusesPanel, new GridBagConstraints(0, 10, 4, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        escalationStatusesPanel.setBorder(escalationStatusesBorder);
        // All three statuses share one row; informational has weightx 1.0, so spare width goes to
        // its cell and the boxes stay packed to the left.
        escalationStatusesPanel.add(attentionCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationStatusesPanel.add(warningCheckBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        escalationStatusesPanel.add(informationalCheckBox, new GridBagConstraints(2, 0, 1, 1, 1.0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        this.setLayout(thisLayout);
        // The options panel spans both outer columns and fills its cell both ways.
        this.add(escalationOptionsPanel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        this.add(daysRetainingLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(9, 6, 6, 6), 0, 0));
        // This spinner's weighty of 1.0 takes the spare vertical space of the outer panel, which
        // keeps the content above it at the top.
        this.add(daysRetainingSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    }

    /**
     * Public so owners can call it after loading values through the setters. Worked cases: no
     * option checked clears and disables all three statuses; alert checked with no status checks
     * attention and warning and leaves informational clear; trap checked with only informational
     * already checked changes nothing.
     */
    public void setStatusesCheckBoxFields() {
        attentionCheckBox.setEnabled((alertCheckBox.isSelected() || trapCheckBox.isSelected() || v3TrapCheckBox.isSelected() || callCheckBox.isSelected()));
        warningCheckBox.setEnabled((alertCheckBox.isSelected() || trapCheckBox.isSelected() || v3TrapCheckBox.isSelected() || callCheckBox.isSelected()));
        informationalCheckBox.setEnabled((alertCheckBox.isSelected() || trapCheckBox.isSelected() || v3TrapCheckBox.isSelected() || callCheckBox.isSelected()));
        // Always have at least one status checkbox checked if at least one escalation option checkbox is checked.
        if (!(alertCheckBox.isSelected() || trapCheckBox.isSelected() || v3TrapCheckBox.isSelected() || callCheckBox.isSelected())) {
            attentionCheckBox.setSelected(false);
            warningCheckBox.setSelected(false);
            informationalCheckBox.setSelected(false);
        } else if (!(attentionCheckBox.isSelected() || warningCheckBox.isSelected()
                || informationalCheckBox.isSelected())) {
            attentionCheckBox.setSelected(true);
            warningCheckBox.setSelected(true);
            informationalCheckBox.setSelected(false);
        }
    }

    /**
     * Should be called before a trap button is clicked when no managers were supplied, or the
     * lookup builds its ObjectID with 0.
     */
    public void setOID(int oID) {
        this.oID = oID;
    }

    /**
     * Only stores the identifier; no other method in this class reads it.
     */
    public void setHostID(ProductIID hostID) {
        this.hostID = hostID;
    }

    /**
     * Stores the array reference as given; passing null makes the next v1 trap button click load
     * the list from the product again.
     */
    public void setSnmpTrapManagers(NetworkSNMPTrapManager[] newSnmpTrapManagers) {
        snmpTrapManagers = newSnmpTrapManagers;
    }

    /**
     * Same as setSnmpTrapManagers for the v3 array; null brings back the load on the next v3
     * button click.
     */
    public void setSnmpSecureTrapManagers(NetworkSNMPSecureTrapManager[] newSnmpSecureTrapManagers) {
        snmpSecureTrapManagers = newSnmpSecureTrapManagers;
    }

    /**
     * Returns the SNMP Trap Managers if the v1 trap option is selected,
     * otherwise an empty list.
     *
     * @return java.util.List
     */
    public List<NetworkSNMPTrapManager> getSNMPTrapManagerList() {
        // Always a new list, never null. Example: with three managers stored and the v1 box
        // unchecked it returns an empty list; with the box checked it returns all three in array
        // order.
        List<NetworkSNMPTrapManager> list = new ArrayList<NetworkSNMPTrapManager>();
        if ((snmpTrapManagers != null) && (isSelectedTrap())) {
            for (int i = 0; i < snmpTrapManagers.length; i++) {
                list.add(snmpTrapManagers[i]);
            }
        }
        return list;
    }

    /**
     * Same rule, gated on isSelectedV3Trap, which stays true for a box that setSelectedV3Trap
     * disabled but left selected.
     */
    public List<NetworkSNMPSecureTrapManager> getSNMPSecureTrapManagerList() {
        List<NetworkSNMPSecureTrapManager> list = new ArrayList<NetworkSNMPSecureTrapManager>();
        if ((snmpSecureTrapManagers != null) && (isSelectedV3Trap())) {
            for (int i = 0; i < snmpSecureTrapManagers.length; i++) {
                list.add(snmpSecureTrapManagers[i]);
            }
        }
        return list;
    }

    /**
     * Null until the SNMP Trap Managers have been set via setSnmpTrapManagers().
     *
     * @return the SNMP Trap Managers
     */
    public NetworkSNMPTrapManager[] getSNMPTrapManagers() {
        return snmpTrapManagers;
    }

    /**
     * Returns the stored array itself, null until setSnmpSecureTrapManagers supplies one; the v3
     * button handler uses that null to decide whether to load.
     */
    public NetworkSNMPSecureTrapManager[] getSNMPSecureTrapManagers() {
        return snmpSecureTrapManagers;
    }

    /**
     * Returns the identifier passed to the constructor, the same one used for this panel's data
     * lookups.
     */
    public BasicIdentifier getIdentifier() {
        return identifier;
    }
}
