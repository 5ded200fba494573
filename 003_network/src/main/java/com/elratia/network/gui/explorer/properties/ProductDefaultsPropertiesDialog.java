/*
 * Shows a dialog for editing a product's default escalation settings and writes accepted changes
 * back to the ProductDefaults object it was given and to the stored SNMP trap manager lists. Both
 * constructors store their inputs, build a ProductPropertiesPanel, lay out the window through
 * jbInit, optionally switch to read-only and then fill the panel from the defaults in initData. OK
 * builds a temporary ProductDefaults from the panel and runs parsing, validation and cross-checks
 * on it. Only if all of these pass does it call updateProductDefaults, which reads the panel again
 * into the shared object and replaces the stored trap managers. Cancel only hides the dialog.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.NETHelpManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductDefaultsPropertiesDialog extends HSJDialog {

	private static final long serialVersionUID = 8855625748492926194L;

	/**
	 * Static bundle keyed by this class's name, shared by all instances; it supplies the button
	 * captions, title and every error or confirmation message below.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductDefaultsPropertiesDialog.class.getName());
	private static Logger logger = LogManager.getLogger(ProductDefaultsPropertiesDialog.class);

	/**
	 * The caller's own object, never replaced. updateProductDefaults changes it in place, so the
	 * caller sees saved values through its reference. A cancelled or failed OK leaves it
	 * untouched.
	 */
	private ProductDefaults productDefaults;

	private DataLabel nameDataLabel = new DataLabel();
	private DataLabel descriptionDataLabel = new DataLabel();

	private JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
	private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));
	private JPanel okCancelPanel = new JPanel();
	private JPanel namePanel = new JPanel();

	/**
	 * Holds all editable settings. The OK checks and updateProductDefaults read their values from
	 * here rather than from the fields of this dialog.
	 */
	private ProductPropertiesPanel productPropertiesPanel;

	private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun"));
	private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description"));

	/**
	 * Starting lists passed to the panel in initData. On save, the panel's current lists are read
	 * and stored instead, so these arrays are not written back.
	 */
	private NetworkSNMPTrapManager[] snmpPTrapManagers;
	private NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gridBagLayout2 = new GridBagLayout();
	private FlowLayout flowLayout1 = new FlowLayout();

	/**
	 * Used both by the panel and for the data-manager and RecipientAM lookups during save.
	 */
	private BasicIdentifier identifier;

	/**
	 * Only passed on, together with the v3 trap flag, to the panel in initData.
	 */
	private boolean useSNMPv3;

	/**
	 * Takes a frame as parent. Every step after the super call matches the dialog-parent
	 * constructor, so a change to one should be mirrored in the other.
	 */
	public ProductDefaultsPropertiesDialog(final JFrame frame, final BasicIdentifier identifier, final ProductDefaults productDefs,
			final NetworkSNMPTrapManager[] snmpPTrapManagers, final NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers,
			final boolean readOnly, final boolean useSNMPv3) {
		super(frame, true);
		this.identifier = identifier;
		this.productDefaults = productDefs;
		this.snmpPTrapManagers = snmpPTrapManagers;
		this.snmpSecureTrapManagers = snmpSecureTrapManagers;
		this.useSNMPv3 = useSNMPv3;
		// The panel is created here, before jbInit, because jbInit adds it to the content pane.
		// Its OID is set now from the object ID and again in initData from getObjectIDInt.
		productPropertiesPanel = new ProductPropertiesPanel(this.identifier, this);
		productPropertiesPanel.setOID(productDefs.getObjectID().getObjectID());
		productDefs.getProductIID();
		productPropertiesPanel.setHostID(ProductIID.HOST_PIID);

		// A layout failure is only logged at debug level, so construction continues and initData
		// still fills the panel even if jbInit stopped partway.
		try {
			jbInit();
		}
		catch (final Exception e) {
			logger.debug("Error creating dialog.", e);
		}

		// Applied after jbInit, so both buttons are already wired and placed when they are handed
		// over.
		if (readOnly) {
			setDialogToReadOnlyMode(okButton, cancelButton);
		}
		// Runs last, after the panel and labels exist and are laid out.
		initData();
	}

	/**
	 * Same steps as the frame constructor, with a dialog as parent.
	 */
	public ProductDefaultsPropertiesDialog(final JDialog dialog, final BasicIdentifier identifier, final ProductDefaults productDefs,
			final NetworkSNMPTrapManager[] snmpPTrapManagers, final NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers,
			final boolean readOnly, final boolean useSNMPv3) {
		super(dialog, true);
		this.identifier = identifier;
		this.productDefaults = productDefs;
		this.snmpPTrapManagers = snmpPTrapManagers;
		this.snmpSecureTrapManagers = snmpSecureTrapManagers;
		this.useSNMPv3 = useSNMPv3;
		productPropertiesPanel = new ProductPropertiesPanel(this.identifier, this);
		productPropertiesPanel.setOID(productDefs.getObjectID().getObjectID());
		productDefs.getProductIID();
		productPropertiesPanel.setHostID(ProductIID.HOST_PIID);

		try {
			jbInit();
		}
		catch (final Exception e) {
			logger.debug("Error creating dialog.", e);
		}

		if (readOnly) {
			setDialogToReadOnlyMode(okButton, cancelButton);
		}

		initData();
	}

	/**
	 * Copies every stored setting into the labels and the panel, including the escalation flags,
	 * device and program names, four wait times, status choices, retention days and both trap
	 * manager lists.
	 */
	private void initData() {
		nameDataLabel.setText(productDefaults.getName());
		descriptionDataLabel.setText(productDefaults.getDescription());
		productDefaults.getProductIID();
		productPropertiesPanel.setHostID(ProductIID.HOST_PIID);

		productPropertiesPanel.setSelectedAlert(productDefaults.isSendAlertPage());
		productPropertiesPanel.setSelectedTrap(productDefaults.isSendSNMPTrap());
		productPropertiesPanel.setSelectedV3Trap(productDefaults.isSendSNMPv3Trap(), useSNMPv3);
		productPropertiesPanel.setSelectedCall(productDefaults.isCallUserExitProgram());
		// Called between the action flags and the text fields. The order is kept as written, since
		// what the panel does here is not visible in this code.
		productPropertiesPanel.setStatusesCheckBoxFields();
		productPropertiesPanel.setTextDeviceName(productDefaults.getEscalateDevice());
		productPropertiesPanel.setTextProgramName(productDefaults.getEscalateProgram());
		productPropertiesPanel.setTextLibrary(productDefaults.getEscalateProgramLibrary());
		productPropertiesPanel.setValueAlertWaitTime(productDefaults.getEscalateAlertWaitTime());
		productPropertiesPanel.setValueTrapWaitTime(productDefaults.getEscalateSNMPWaitTime());
		productPropertiesPanel.setValueV3TrapWaitTime(productDefaults.getEscalateSNMPv3WaitTime());
		productPropertiesPanel.setValueCallWaitTime(productDefaults.getEscalateUserExitProgramWaitTime());
		productPropertiesPanel.setSelectedAttention(productDefaults.isEscalateAttention());
		productPropertiesPanel.setSelectedWarning(productDefaults.isEscalateWarning());
		productPropertiesPanel.setSelectedInformational(productDefaults.isEscalateInformational());
		productPropertiesPanel.setValueDaysRetaining(productDefaults.getStatusRetention());
		// Sets the OID a second time, now from the integer form of the object ID.
		productPropertiesPanel.setOID(productDefaults.getObjectIDInt());
		productPropertiesPanel.setSnmpTrapManagers(snmpPTrapManagers);
		productPropertiesPanel.setSnmpSecureTrapManagers(snmpSecureTrapManagers);
	}

	/**
	 * Builds a three-row grid in the content pane: name and description at the top, the properties
	 * panel in the middle, and the buttons at the bottom right.
	 */
	private void jbInit() throws Exception {
		this.setResizable(false);
		this.setTitle(rbh.getText("title"));
		this.getContentPane().setLayout(gridBagLayout1);
		namePanel.setLayout(gridBagLayout2);
		// Registers OK and Cancel with the base dialog as its default and cancel buttons.
		setDefaultButton(okButton);
		setCancelButton(cancelButton);
		okButton.setSelected(false);
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});
		okCancelPanel.setLayout(flowLayout1);
		flowLayout1.setAlignment(FlowLayout.RIGHT);
		flowLayout1.setHgap(6);
		flowLayout1.setVgap(6);
		// namePanel is a two-by-two grid with captions in column 0 and values in column 1. Only
		// the value column has horizontal weight, so it takes any extra width.
		namePanel.add(descriptionDataLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		namePanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		namePanel.add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		namePanel.add(nameDataLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6), 0, 0));
		okCancelPanel.add(okButton);
		okCancelPanel.add(cancelButton);
		getContentPane().add(namePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// The only row with both weights at 1.0 and BOTH fill, so the properties panel takes all
		// extra space when the window is sized.
		getContentPane().add(productPropertiesPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(okCancelPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		setDefaultHelp(NETHelpManager.NET_PRODUCT_DFT_PROPS);
	}

	/**
	 * Hides without reading the panel, so nothing reaches productDefaults or storage.
	 */
	void cancelButton_actionPerformed(final ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Validates a throwaway copy built from the panel before anything is saved. Any failed check
	 * shows an error dialog and returns, leaving the dialog open and productDefaults unchanged.
	 */
	void okButton_actionPerformed(final ActionEvent e) {
		final ProductDefaults tempProductDefaults = new ProductDefaults();
		tempProductDefaults.setEscalateAttention(productPropertiesPanel.isSelectedAttention());
		tempProductDefaults.setEscalateWarning(productPropertiesPanel.isSelectedWarning());
		tempProductDefaults.setEscalateInformational(productPropertiesPanel.isSelectedInformational());
		tempProductDefaults.setEscalateDevice(productPropertiesPanel.getTextDeviceName());
		tempProductDefaults.setEscalateProgram(productPropertiesPanel.getTextProgramName());
		tempProductDefaults.setEscalateProgramLibrary(productPropertiesPanel.getTextLibrary());
		tempProductDefaults.setEscalateUserExitProgram(productPropertiesPanel.isSelectedCall());
		tempProductDefaults.setEscalateSNMP(productPropertiesPanel.isSelectedTrap());
		tempProductDefaults.setEscalateSNMPv3(productPropertiesPanel.isSelectedV3Trap());
		tempProductDefaults.setEscalateAlert(productPropertiesPanel.isSelectedAlert());

		// The numeric and time values are parsed here. A bad wait time raises ParseException, and
		// setters may reject values with IllegalArgumentException or IllegalStateException. Each
		// case is reported differently, and each returns before validation runs.
		try {
			tempProductDefaults.setStatusRetention(productPropertiesPanel.getValueDaysRetaining());
			tempProductDefaults.setEscalateAlertWaitTime(productPropertiesPanel.getValueAlertWaitTime());
			tempProductDefaults.setEscalateSNMPWaitTime(productPropertiesPanel.getValueTrapWaitTime());
			tempProductDefaults.setEscalateSNMPv3WaitTime(productPropertiesPanel.getValueV3TrapWaitTime());
			tempProductDefaults.setEscalateUserExitProgramWaitTime(productPropertiesPanel.getValueCallWaitTime());
		}
		catch (final IllegalArgumentException ex) {
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), ex.getLocalizedMessage(), ex);
			return;
		}
		catch (final IllegalStateException ex) {
			logger.debug("Unable to save Product Statuses", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
					rbh.getMsg("save_host_product_statuses_error") + "\n" + ex.getMessage(), ex);
			return;
		}
		catch (final ParseException ex) {
			logger.debug("Parse exception", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), "Please correct time value.\n" + ex.getMessage(), ex);
			return;
		}

		// Validate
		try {
			// Runs only after every field of the copy is set, so it sees the complete set of
			// entries.
			tempProductDefaults.validate();
		}
		catch (final IllegalStateException ex) {
			logger.debug("Unable to save Product Statuses", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
					rbh.getMsg("save_host_product_statuses_error") + "\n" + ex.getMessage(), ex);
			return;
		}

		// With trap sending on, the panel must list at least one trap manager. A null or empty
		// array is turned into an IllegalStateException so it is reported through the same catch
		// as the other failures.
		if (tempProductDefaults.isSendSNMPTrap()) {
			try {
				final NetworkSNMPTrapManager[] snmpTrapManagers = productPropertiesPanel.getSNMPTrapManagers();
				if (snmpTrapManagers == null || snmpTrapManagers.length == 0) {
					throw new IllegalStateException(rbh.getText("must_specify_at_least_one"));
				}
			}
			catch (final IllegalStateException ex) {
				logger.debug("Unable to save Product Statuses", ex);
				ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
						rbh.getMsg("save_host_product_statuses_error") + "\n" + ex.getMessage(), ex);
				return;
			}
		}

		// v3
		if (tempProductDefaults.isSendSNMPv3Trap()) {
			try {
				final NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers = productPropertiesPanel.getSNMPSecureTrapManagers();
				if (snmpSecureTrapManagers == null || snmpSecureTrapManagers.length == 0) {
					throw new IllegalStateException(rbh.getText("must_specify_at_least_one_v3"));
				}
			}
			catch (final IllegalStateException ex) {
				logger.debug("Unable to save Product Statuses", ex);
				ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
						rbh.getMsg("save_host_product_statuses_error") + "\n" + ex.getMessage(), ex);
				return;
			}
		}

		// The escalation device must be a known alert recipient. The broad catch also reports a
		// failed manager lookup or cast, not just an unknown device.
		if (tempProductDefaults.isSendAlertPage()) {
			try {
				final RecipientAM recipientAM = (RecipientAM) ManagerRegistry.getManagerStartsWith(identifier,
						"COMMON.RecipientAM");
				if (!recipientAM.validateRecipient(tempProductDefaults.getEscalateDevice())) {
					throw new IllegalStateException(rbh.getMsg("alert_device_name_does_not_exist",
							new Object[] { tempProductDefaults.getEscalateDevice() }));
				}
			}
			catch (final Exception ex) {
				logger.debug("Unable to save Product Statuses", ex);
				ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
						rbh.getMsg("save_host_product_statuses_error") + "\n" + ex.getMessage(), ex);
				return;
			}
		}

		// Deselect all statuses indicate that escalation will not occur.
		if (((!tempProductDefaults.isCallUserExitProgram() && !tempProductDefaults.isSendAlertPage()
				&& !tempProductDefaults.isSendSNMPTrap() && !tempProductDefaults.isSendSNMPv3Trap())
				|| (tempProductDefaults.isEscalateAttention() || tempProductDefaults.isEscalateWarning() || tempProductDefaults
						.isEscalateInformational()))) {
			// Save it
			updateProductDefaults();
			// Saves at once when no action is selected at all, or when at least one status is
			// selected. For example, SNMP trap on with attention, warning and informational all
			// off fails both clauses and goes to the confirmation branch instead.
			setVisible(false);
		}
		else {
			// Confirmation dialog.
			// Allow them to save or just cancel and fix screen
			if (DspMsgPane.showConfirmation(this, rbh.getMsg("save_host_product_statuses_escalate"))) {
				// Save it
				updateProductDefaults();
				// The dialog closes only on confirmation. Declining leaves it open with nothing
				// saved, so the user can fix the statuses.
				setVisible(false);
			}
		}
	}

	/**
	 * Reads the panel again instead of copying the validated temporary object, and writes each
	 * value straight into the shared productDefaults. Every failure here is shown but not
	 * returned, so later steps still run and the dialog still closes afterwards.
	 */
	private void updateProductDefaults() {
		productDefaults.setEscalateAttention(productPropertiesPanel.isSelectedAttention());
		productDefaults.setEscalateWarning(productPropertiesPanel.isSelectedWarning());
		productDefaults.setEscalateInformational(productPropertiesPanel.isSelectedInformational());
		productDefaults.setEscalateDevice(productPropertiesPanel.getTextDeviceName());
		productDefaults.setEscalateProgram(productPropertiesPanel.getTextProgramName());
		productDefaults.setEscalateProgramLibrary(productPropertiesPanel.getTextLibrary());
		productDefaults.setEscalateUserExitProgram(productPropertiesPanel.isSelectedCall());
		productDefaults.setEscalateSNMP(productPropertiesPanel.isSelectedTrap());
		productDefaults.setEscalateSNMPv3(productPropertiesPanel.isSelectedV3Trap());
		productDefaults.setEscalateAlert(productPropertiesPanel.isSelectedAlert());
		productDefaults.setStatusRetention(productPropertiesPanel.getValueDaysRetaining());

		// Each wait time has its own try, so a parse error in one is reported while the remaining
		// wait times are still set.
		try {
			productDefaults.setEscalateAlertWaitTime(productPropertiesPanel.getValueAlertWaitTime());
		}
		catch (final ParseException e) {
			logger.debug("Unable to set time due to parse error.", e);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), e);
		}
		try {
			productDefaults.setEscalateSNMPWaitTime(productPropertiesPanel.getValueTrapWaitTime());
		}
		catch (final ParseException e) {
			logger.debug("Unable to set time due to parse error.", e);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), e);
		}
		try {
			productDefaults.setEscalateSNMPv3WaitTime(productPropertiesPanel.getValueV3TrapWaitTime());
		}
		catch (final ParseException e) {
			logger.debug("Unable to set time due to parse error.", e);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), e);
		}
		try {
			productDefaults.setEscalateUserExitProgramWaitTime(productPropertiesPanel.getValueCallWaitTime());
		}
		catch (final ParseException e) {
			logger.debug("Unable to set time due to parse error.", e);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), e);
		}

		// Replaces the stored trap managers for this product. All existing ones are deleted by
		// product ID, then each panel entry is saved one at a time. A null or empty list therefore
		// leaves the product with none.
		try {
			final NetworkSNMPTrapManager[] snmpTrapManagers = productPropertiesPanel.getSNMPTrapManagers();
			NetworkMRHelper.getNetworkSNMPTrapManagerDM(identifier).deleteByProduct(productDefaults.getObjectID());
			if (snmpTrapManagers != null && snmpTrapManagers.length > 0) {
				// A DataException or ResourceUnavailableException ends the loop at that entry. The
				// deletion has already run and earlier entries stay saved, so storage can hold
				// only part of the list.
				for (int i = 0; i < snmpTrapManagers.length; i++) {
					NetworkMRHelper.getNetworkSNMPTrapManagerDM(identifier).save(snmpTrapManagers[i]);
				}
			}
		}
		catch (final DataException ex) {
			logger.debug("Unable to save SNMP Product Statuses", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), ex);
		}
		catch (final ResourceUnavailableException ex) {
			logger.debug("Unable to save SNMP Product Statuses", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), ex);
		}

		try {
			final NetworkSNMPSecureTrapManager[] snmpSecureTrapManagers = productPropertiesPanel.getSNMPSecureTrapManagers();
			// Stored secure trap managers are deleted before the panel's list is saved, as the
			// plain ones are, so an empty list leaves no secure trap managers for the product.
			NetworkMRHelper.getNetworkSNMPSecureTrapManagerDM(identifier).deleteByProduct(productDefaults.getObjectID());
			// Saves one secure manager per call. A failure jumps to the catches below, leaving any
			// later entries unsaved.
			if (snmpSecureTrapManagers != null && snmpSecureTrapManagers.length > 0) {
				for (int i = 0; i < snmpSecureTrapManagers.length; i++) {
					NetworkMRHelper.getNetworkSNMPSecureTrapManagerDM(identifier).save(snmpSecureTrapManagers[i]);
				}
			}
		}
		catch (final DataException ex) {
			logger.debug("Unable to save SNMP Secure Product Statuses", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), ex);
		}
		catch (final ResourceUnavailableException ex) {
			logger.debug("Unable to save SNMP Secure Product Statuses", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"), rbh.getMsg("save_host_product_statuses_error"), ex);
		}
	}

}
