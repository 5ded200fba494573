package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel provides the capability for the user to define basic host
 * information such as the system address, the system alias, the port and
 * whether a secure connection is used.
 * 
 */
public class HostStep010_BasicHostInfo extends GuideStepPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostStep010_BasicHostInfo.class.getName());

	private JPanel jp = new JPanel();
	private RestrictedInputTextField fldAlias = null;
	private RestrictedInputTextField fldAddress = null;
	private NumberSpinner spnPort = null;

	private String verifiedAddress = null;

	private JLabel secureLabel = new JLabel();
	private JCheckBox secureCheckBox = new JCheckBox();

	/**
	 * Constructor to create the basic host information panel.
	 * 
	 * @param mainFrame
	 *            The parent frame of the panel.
	 * @param control
	 *            The guide control instance that controls the guide steps.
	 * @param ID
	 *            The step in the wizard to display.
	 */
	public HostStep010_BasicHostInfo(GuideDialog mainFrame, GuideControl control, int ID) {

		super(mainFrame, control, ID);
		init();
	}

	/**
	 * Initializes the instance.
	 */
	private void init() {
		setStepDescription(rbh.getText("desc"));
		setStepName(rbh.getText("name"));
		initPanel();
	}

	/**
	 * Initializes the visual component of the panel.
	 */
	@Override
	protected void jbInit() {

		// Set up the components
		fldAlias = new RestrictedInputTextField(30, false);
		// The field accepts up to 30 characters but shows only 10 columns wide.
		fldAlias.setColumns(10);

		fldAddress = new RestrictedInputTextField(30, false, RestrictedInputTextField.FORCE_NEITHER);
		fldAddress.setColumns(10);

		JLabel lblAlias = new JLabel(rbh.getStdMsg("alias"));
		JLabel lblAddress = new JLabel(rbh.getStdMsg("address"));
		JLabel lblPort = new JLabel(rbh.getStdMsg("port"));

		// Spinner range 1025 to 65535 with default 7474 and step 1; the same bounds are checked
		// again in updateJobFromGUI and setInitialValues.
		spnPort = new NumberSpinner(rbh.getStdMsg("port_name"), 7474L, 1025L, 65535L, 1L, true);
		// The 0000 pattern pads to at least four digits; every allowed port already has four or
		// five.
		spnPort.setNumberFormat(new DecimalFormat("0000"));

		secureLabel.setText(rbh.getStdMsg("gui_connection_type"));
		secureCheckBox.setText(rbh.getStdMsg("connect_secure"));
		secureCheckBox.setEnabled(true);

		// Text area to hold descriptive text.
		HSJTextArea lblDesc = new HSJTextArea();

		// Set up the main Layouts.
		jp.setLayout(new GridBagLayout());
		getStepPanel().setLayout(new GridBagLayout());

		// Set up the Title
		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(rbh.getText("ext1") + "\n\n" + rbh.getText("ext2") + "\n" + rbh.getText("ext3"));
		lblDesc.setLineWrap(true);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);

		// Add all components to the JPanel
		jp.add(lblDesc, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 6, 6), 0, 0));
		jp.add(lblAddress, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 26, 6, 6), 0, 0));
		jp.add(fldAddress, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));
		jp.add(new JLabel(), new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(12, 6, 6, 6), 0, 0));
		jp.add(lblAlias, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(fldAlias, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(new JLabel(), new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(lblPort, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(spnPort, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		jp.add(secureLabel, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 26, 6, 6), 0, 0));
		jp.add(secureCheckBox, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		// Pusher
		jp.add(new JPanel(), new GridBagConstraints(2, 7, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Add the panel to the 'stepPanel' that will make up the content pane.
		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		getStepPanel().validate();

		// Position the focus at the first field and let the user interact.
		fldAddress.requestFocusInWindow();
	}

	/**
	 * Execute an action on this panel.
	 * 
	 * @param intAction
	 *            The action code; 0 saves the entered data.
	 */
	@Override
	public void performAction(int intAction) {

		// Save the entered data
		if (intAction == 0) {
			saveData();
		}
	}

	/**
	 * Update the host details with the data on the input fields. This method is
	 * the one that does all the work for this panel.
	 */
	private void saveData() {

		// Make sure nothing has changed on the system address
		if (verifiedAddress != null) {

			// Editing the address after it was verified clears the marker, so the new address gets
			// verified again.
			if (!verifiedAddress.equals(fldAddress.getText())) {

				// The field has been changed since the user 'next'ed past
				verifiedAddress = null;
			}
		}

		// Ensure that the address field is not blank
		ValidationHelper.validateReqFieldForNullAndBlank(rbh.getStdMsg("address_field"), fldAddress.getText());

		// If the alias is left blank, then use the host name or address
		if (fldAlias.getText().trim().length() < 1) {
			// Copies the untrimmed address into the alias field; the trimmed value is what reaches
			// the host.
			fldAlias.setText(fldAddress.getText());
		}

		// Update the host with information in the GUI input fields.
		updateJobFromGUI(getGuide().getHost());

		// Has this system been verified. If not, the user needs to run a
		// connection verification step.
		if (verifiedAddress == null) {

			// Recorded before verify runs, so a verification failure does not force the check
			// again unless the address changes.
			verifiedAddress = fldAddress.getText();

			// System verification runs immediately
			HostStep030_ConfirmationPanel.verify(getGuide().getHost(), getGuide(), true);
		}
	}

	/**
	 * This method will do work required to commit all the information on the
	 * screen to the input ConnectionInfo.
	 * 
	 * @param ci
	 *            The ConnectionInfo to update.
	 */
	public void updateJobFromGUI(ConnectionInfo ci) {
		// Gather the entered data into the host object
		int val = spnPort.getValueAsInt();
		// The port is stored before it is validated, so a rejected port is already on the host
		// when the exception propagates.
		ci.setPort(val);
		ci.validatePort(1025, 65535);

		ci.setSystemAlias(fldAlias.getText().trim());
		ci.setSystemName(fldAddress.getText().trim());
		// Validation runs before the blank alias is defaulted, so it sees the alias exactly as
		// typed and trimmed.
		ci.validateAliasAndSystemName();
		ci.setUseSecure(secureCheckBox.isSelected());

		// Default the alias if left blank
		if (ci.getSystemAlias().length() < 1) {
			// Address "host1" with a blank alias gives the alias "host1".
			ci.setSystemAlias(ci.getSystemName());
		}

		// Ensure the system alias is unique
		getGuide().validateAlias(ci.getSystemAlias());
	}

	/**
	 * Reference to the instance of the GuideControl that is defined as
	 * HostGuide. This method is provided as a convenience instead of having to
	 * cast <code>GuideControl</code> as <code>HostGuide</code>.
	 * 
	 * @return HostGuide
	 */
	public HostGuide getGuide() {
		return (HostGuide) getGuideControl();
	}

	/**
	 * Refresh the information on the panel simply by re-setting all the data
	 * back to their initial values.
	 */
	@Override
	public void refresh() {

		setInitialValues(getGuide().getHost());
		fldAddress.requestFocusInWindow();
	}

	/**
	 * Populate the fields on the panel with the input ConnectionInfo.
	 * 
	 * @param ci
	 */

	public void setInitialValues(ConnectionInfo ci) {
		fldAlias.setText(ci.getSystemAlias());
		fldAddress.setText(ci.getSystemName());
		if (ci.getPort() >= 1025 && ci.getPort() <= 65535) {
			spnPort.setValue(ci.getPort());
		} else {
			// Out-of-range stored ports fall back to 7474 so the spinner never holds a value
			// outside its bounds.
			spnPort.setValue(7474L);
		}
		// The secure box reflects the setting the host holds.
		secureCheckBox.setSelected(ci.getUseSecure());
	}

	/**
	 * Does nothing on this panel.
	 */
	public void enableSubPanel(boolean enable) {
	}
}
