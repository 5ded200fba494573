/*
 * Edits one connection entry in a modal dialog opened over a ConnectionPropertiesListDialog. The
 * constructor clones the passed ConnectionInfo into a working copy, fills the form from the
 * original, then hides or preselects parts according to ConnectionPropertiesControls. Verify runs
 * on a worker: stand-alone mode checks the system directly, and host mode opens a socket or a
 * transport-layer peer session; an expired password leads into a change-password loop. OK checks
 * the fields, writes them into the working copy, clones that back into connectionInfo and hands it
 * to the producer at the given row. The advanced dialog, Verify and OK all read and write the same
 * working copy.
 */
package com.elratia.common.client.explorer;

import com.elratia.common.as400.access.ValidateAS400Connection;
import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.as400.util.OS400HostServers;
import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.access.SimplePeerSingleton;
import com.elratia.common.client.components.ChangePasswordDialog;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerAlreadyConnectedException;
import com.ibm.as400.access.AS400Exception;
import com.ibm.as400.access.AS400SecurityException;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ConnectionPropertiesDialog extends HSJDialog {

	/**
	 * One bundle handler, keyed by this class's name, supplies every label and message text in the
	 * dialog.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ConnectionPropertiesDialog.class.getName());

	/**
	 * These are public and not final, and the spinner reads them when each dialog's fields are
	 * initialized. jbInit also uses them to reset a stored port that is out of range.
	 */
	public static int PORT_DEFAULT = 7474;
	public static int PORT_MINIMUM = 1025;
	public static int PORT_MAXIMUM = 65635;

	private JLabel aliasLabel = new JLabel();
	private HSJTextField aliasTextField;
    private JLabel ipAddressLabel = new JLabel();
    private HSJTextField ipAddressTextField;
    private JLabel portLabel = new JLabel();
    /**
     * The spinner is bounded by PORT_MINIMUM and PORT_MAXIMUM with a step of 1, and it starts at
     * PORT_DEFAULT until jbInit loads the stored port.
     */
    private NumberSpinner portSpinner = new NumberSpinner(rbh.getText("port"), PORT_DEFAULT, PORT_MINIMUM, PORT_MAXIMUM, 1L, true);
    private JButton verifyButton = new JButton();
    private JButton advancedButton = new JButton();
    private JLabel systemTypeLabel = new JLabel();
	private JRadioButton standAloneRadioButton = new JRadioButton();
	private JRadioButton hostRadioButton = new JRadioButton();
	private JPanel okCancelPanel = new JPanel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private JPanel systemTypeButtonPanel = new JPanel();
	private JPanel connectionPropertiesPanel = new JPanel();
	private ButtonGroup systemTypeButtonGroup = new ButtonGroup();
	/**
	 * The entry being edited. Its values fill the form, and jbInit may rewrite its port. OK
	 * replaces this reference with a clone of the working copy before handing it to the producer.
	 */
	private ConnectionInfo connectionInfo;
	/**
	 * The working copy that collects every edit: form values on OK, changes from the advanced
	 * dialog, and the name, user and password set during a password change. It is never passed to
	 * the producer itself, only cloned.
	 */
	private ConnectionInfo connectionInfoValidate;

	private JLabel userNameLabel = new JLabel();
	private JLabel passwordLabel = new JLabel();
	private JLabel confirmPasswordLabel = new JLabel();
	private JLabel secureLabel = new JLabel();


	private HSJTextField userNameTextField;
	private RestrictedInputPasswordField passwordTextField;
	private RestrictedInputPasswordField confirmPasswordTextField;
	private JCheckBox autoConnectCB = new JCheckBox();
	private JCheckBox secureCheckBox = new JCheckBox();

	private GridBagLayout userInfoPanelLayout = new GridBagLayout();
	private JPanel userInfoPanel = new JPanel();
	private JPanel connectionInfoPanel = new JPanel();
	/**
	 * The producer receives the saved entry together with row, which tells it where the entry
	 * goes.
	 */
	private ConnectionPropertiesDataSetProducer producer;
    private int row;

    private JLabel certExpirationLabel = new JLabel();
	private JLabel SecurecertExpirationLabel = new JLabel();
    private HSJTextField certExpirationField ;


	public ConnectionPropertiesDialog(
		ConnectionPropertiesListDialog connectionPropertiesListDialog,
		ConnectionPropertiesDataSetProducer producer,
		ConnectionInfo connectionInfo,
		int row,
		ConnectionPropertiesControls controls) {
		super(connectionPropertiesListDialog, true);
		this.producer = producer;
		this.connectionInfo = connectionInfo;
        // The clone is taken before jbInit, so the form edits only the copy. Cancelling leaves
        // connectionInfo as it was, except for a port reset that jbInit may apply to it.
        connectionInfoValidate = (ConnectionInfo)connectionInfo.clone();
        this.row = row;
		jbInit();
        // applyControls must run after jbInit. It removes components that jbInit added, and it
        // calls doClick on radio buttons whose listeners jbInit registered.
        applyControls(controls);
		WindowSizing.centerWindowOverWindow(connectionPropertiesListDialog, this, true);
	}

	private void jbInit() {

		// Set the default help for this window.  This makes the F1 key work across the entire
		// window, as opposed to just on a single component.

		setDefaultHelp(CommonHelpManager.ID_CONNECTION_PROPERTIES);

		setResizable(false);
		setTitle(rbh.getText("title"));

		secureLabel.setText(rbh.getText("gui_connection_type"));

		secureCheckBox.setSelected(connectionInfo.getUseSecure());
		secureCheckBox.setEnabled(true);

		portLabel.setText(rbh.getText("port"));
        // if the port is out of range, set it equal to the default
        if(connectionInfo.getPort() < PORT_MINIMUM
        || connectionInfo.getPort() > PORT_MAXIMUM) {
            connectionInfo.setPort(PORT_DEFAULT);
        }
        // The "0000" pattern pads to at least four digits. Values allowed by PORT_MINIMUM already
        // have four or more digits, so no padding shows.
        portSpinner.setNumberFormat(new DecimalFormat("0000"));
		portSpinner.setValue(new Integer(connectionInfo.getPort()));

		verifyButton.setText(rbh.getText("verify"));
		verifyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				verifyButton_actionPerformed();
			}
		});

		advancedButton.setText(rbh.getText("advanced"));
		advancedButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				advancedButton_actionPerformed();
			}
		});

		systemTypeLabel.setText(rbh.getText("system_type"));

		standAloneRadioButton.setText(rbh.getText("stand_alone"));
		// Selecting stand-alone disables the port, which only the host branches of
		// verifyConnection use. The secure checkbox stays enabled in both modes.
		standAloneRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				portSpinner.setEnabled(!standAloneRadioButton.isSelected());
				secureCheckBox.setEnabled(standAloneRadioButton.isSelected());
				}
		});

		hostRadioButton.setText(rbh.getText("host_type"));
		hostRadioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				portSpinner.setEnabled(hostRadioButton.isSelected());
				secureCheckBox.setEnabled(hostRadioButton.isSelected());
			}
		});

		// The initial selection is set with setSelected rather than doClick, so the listeners
		// above do not fire. The enabled states are therefore set by hand to match them.
		int connectionMode = connectionInfo.getMode();
		if(connectionMode == ConnectionInfo.HOST) {
			hostRadioButton.setSelected(true);
			portSpinner.setEnabled(true);
			secureCheckBox.setEnabled(true);
		}
		else {	// Default to stand-alone
			standAloneRadioButton.setSelected(true);
			portSpinner.setEnabled(false);
			secureCheckBox.setEnabled(true);
		}

		okButton.setText(rbh.getStdMsg("ok_verb"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed();
			}
		});

		cancelButton.setText(rbh.getStdMsg("cancel_verb"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
                cancelButtonAction();
			}
		});

		// IP Address (hostname) comes from RestrictedInputTextField
		ipAddressTextField = new RestrictedInputTextField(50, false);
	    ipAddressTextField.setColumns(15);

	    aliasTextField = new RestrictedInputTextField(30, false);
	    aliasTextField.setColumns(15);

		userNameTextField = new RestrictedInputTextField(50, false);
		userNameTextField.setColumns(12);
		passwordTextField = new RestrictedInputPasswordField(128, false);
		passwordTextField.setColumns(12);
		confirmPasswordTextField = new RestrictedInputPasswordField(128, false);
		confirmPasswordTextField.setColumns(12);

		userNameLabel.setText(rbh.getText("user_name"));
		userNameTextField.setText(connectionInfo.getUserName());

		passwordLabel.setText(rbh.getText("password"));
		// Both password fields start with the stored password. ensureSamePassword then passes
		// unless the user edits only one of them.
		passwordTextField.setText(connectionInfo.getPassword());

		confirmPasswordLabel.setText(rbh.getText("password_confirm"));
		confirmPasswordTextField.setText(connectionInfo.getPassword());

		autoConnectCB.setText(rbh.getText("auto_connect"));
		autoConnectCB.setSelected(connectionInfo.isAutoReconnect());

		aliasLabel.setText(rbh.getText("alias"));
        aliasTextField.setText(connectionInfo.getSystemAlias());

		ipAddressLabel.setText(rbh.getText("ip_address"));
		ipAddressTextField.setText(connectionInfo.getSystemName());
		certExpirationLabel.setText(rbh.getText("cert_expiration"));

        certExpirationField = new RestrictedInputTextField(20, false);
		// The certificate expiration field is display-only and shows the text stored in
		// connectionInfo.
		certExpirationField.setEditable(false);
		certExpirationField.setEnabled(false);
		certExpirationField.setText(connectionInfo.getCertExpirationString());

        // Secure Connection ?

		secureCheckBox.setSelected(connectionInfo.getUseSecure());
		secureCheckBox.setText(rbh.getText("connect_secure"));


		connectionPropertiesPanel.setLayout(new GridBagLayout());
		okCancelPanel.setLayout(new GridBagLayout());
		systemTypeButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 6, 6));

		userInfoPanel.setLayout(userInfoPanelLayout);

		// In the credentials panel, labels sit in column 0 and fields in column 1. The
		// confirmation field spans four columns.
		userInfoPanel.add(userNameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		userInfoPanel.add(userNameTextField, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		userInfoPanel.add(passwordLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		userInfoPanel.add(passwordTextField, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		userInfoPanel.add(confirmPasswordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        userInfoPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("login_confirm")));

		userInfoPanel.add(confirmPasswordTextField, new GridBagConstraints(1, 2, 4, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		connectionInfoPanel.setLayout(new GridBagLayout());

		// The button group keeps the two mode buttons mutually exclusive. Membership stays in
		// place even after applyControls removes the buttons from their panel.
		systemTypeButtonGroup.add(standAloneRadioButton);
		systemTypeButtonGroup.add(hostRadioButton);
		systemTypeButtonPanel.add(standAloneRadioButton);
		systemTypeButtonPanel.add(hostRadioButton);

		connectionInfoPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("conn_info")));
		connectionInfoPanel.add(systemTypeLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		connectionInfoPanel.add(systemTypeButtonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		connectionInfoPanel.add(ipAddressLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		connectionInfoPanel.add(ipAddressTextField, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		connectionInfoPanel.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		connectionInfoPanel.add(portSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		// Auto-connect checkbox

		connectionInfoPanel.add(autoConnectCB, new GridBagConstraints(0, 3, 2, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		// SSL checkbox

		connectionInfoPanel.add(secureLabel, new GridBagConstraints(0, 4, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		connectionInfoPanel.add(secureCheckBox, new GridBagConstraints(1, 4, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		// Add the user information panel


        JPanel hackPanel = new JPanel(new GridBagLayout());
		hackPanel.add(userInfoPanel, new GridBagConstraints(0, 0, 1, 2, 1.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		hackPanel.add(advancedButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));
		hackPanel.add(verifyButton, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 6, 6, 0), 0, 0));

		connectionInfoPanel.add(hackPanel, new GridBagConstraints(0, 5, 2, 1, 0.0D, 0.0D
										   ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

		// Cancel is placed at grid column 1 and OK at column 0, so OK appears to the left of
		// Cancel.
		okCancelPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
		okCancelPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 0, 0, 6), 0, 0));

		connectionPropertiesPanel.add(aliasLabel, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		connectionPropertiesPanel.add(aliasTextField, new GridBagConstraints(1, 0, 1, 1, 0.0D,0.0D
				,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		connectionPropertiesPanel.add(connectionInfoPanel,
				new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));


		connectionPropertiesPanel.add(okCancelPanel, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D
				,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

		connectionPropertiesPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().add(connectionPropertiesPanel);
		setDefaultButton(okButton);
		setCancelButton(cancelButton);

        // used to enable the auto-connect checkbox
        ipAddressTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { testAutoConnect(); }
            public void removeUpdate(DocumentEvent e) { testAutoConnect() ;}
            public void changedUpdate(DocumentEvent e) { testAutoConnect() ;}
        });
        aliasTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { testAutoConnect(); }
            public void removeUpdate(DocumentEvent e) { testAutoConnect() ;}
            public void changedUpdate(DocumentEvent e) { testAutoConnect() ;}
        });
        // This first call sets the checkbox state from the values just loaded, before any edit
        // fires a listener.
        testAutoConnect();
    }
	/**
	 * The address text is not trimmed here, so a single space counts as an address and enables
	 * Verify.
	 */
	void enableVerifyButton() {
		verifyButton.setEnabled(ipAddressTextField.getText().length() > 0);
	}

	/**
	 * The alias is trimmed but the address is not. For example, alias "  " with address "h"
	 * disables the checkbox, while alias "a" with address " " enables it.
	 */
	private void testAutoConnect() {
        boolean hasAlias = aliasTextField.getText().trim().length() > 0;
        boolean hasAddress = ipAddressTextField.getText().length() > 0;
        autoConnectCB.setEnabled(hasAddress && hasAlias);
    }

	/**
	 * Validates the input and, if it is valid, saves the connection and closes the dialog.
	 */
	void okButton_actionPerformed() {

		// The checks run in a fixed order: alias, then address, both trimmed. The first failure
		// shows an error, moves focus to that field and saves nothing.
		if(aliasTextField.getText() == null || aliasTextField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, rbh.getText("alias_required"),
										  rbh.getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
			aliasTextField.requestFocusInWindow();

		}
		else if(ipAddressTextField.getText() == null || ipAddressTextField.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(this, rbh.getText("ipaddress_required"),
										  rbh.getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
			ipAddressTextField.requestFocusInWindow();
		}
		else {
			// A null result means the passwords differed and ensureSamePassword has already shown
			// the error.
			char[] password = ensureSamePassword();
			if(password == null) {
				return;
			}

			connectionInfoValidate.getASPGroup();
            try {
                // Reading the spinner can throw. If it does, the method shows the error and
                // returns before any other field is copied into the working copy.
                connectionInfoValidate.setPort(portSpinner.getValueAsInt());
            } catch (Exception e1) {
                portSpinner.requestFocusInWindow();
                ThrowableDialog.showThrowable(this, rbh.getMsg("invalid_port"), rbh.getMsg("invalid_port"), e1);
                return;
            }

			connectionInfoValidate.setPassword(new String(password));
			connectionInfoValidate.setSystemAlias(aliasTextField.getText());
			connectionInfoValidate.setSystemName(ipAddressTextField.getText());
            connectionInfoValidate.setUserName(userNameTextField.getText());
            connectionInfoValidate.setAutoReconnect(autoConnectCB.isSelected());

            // Host mode pairs HOST with TRANSPORT_LAYER. Anything else is saved as NODE with
            // DIRECT_CONNECT.
            connectionInfoValidate.setMode(hostRadioButton.isSelected() ? ConnectionInfo.HOST : ConnectionInfo.NODE);
            connectionInfoValidate.setConnectOption(hostRadioButton.isSelected() ? ConnectionInfo.TRANSPORT_LAYER : ConnectionInfo.DIRECT_CONNECT);
            connectionInfoValidate.setUseSecure(secureCheckBox.isSelected());

            // A certificate fetch is attempted only when the working copy has no expiration text
            // or has "No Certificate". Both an error string and an exception are only shown as
            // information, and saving continues either way.
            if (secureCheckBox.isSelected())
 			{
 				// no certificate known yet, so try to obtain one from the system
 				if (connectionInfoValidate.getCertExpirationString().equals("") || connectionInfoValidate.getCertExpirationString().equals("No Certificate"))
 				{
                    String certErr;
 					try
 					{
 						certErr  = CertificateUtils.getCertificateIBMi (connectionInfoValidate.getSystemName(), 9471, false);
 					if (certErr != null)
                        DspMsgPane.showInfo(this, new Exception("Alias: " + connectionInfoValidate.getSystemAlias() +"\n" + certErr + "\n" +
                        		rbh.getMsg("certificate_unable_obtain", connectionInfoValidate.getSystemName())), rbh.getText("certificate_err"));
    					}
                    catch (Exception e)
 					{
 						DspMsgPane.showInfo(this, e, rbh.getText("certificate_err"));
 					}

 				}

 			}

			try {
				// The clone keeps the saved entry separate from connectionInfoValidate, which
				// further edits keep changing if the add below fails. cancelButtonAction runs only
				// after producer.add returns normally.
				connectionInfo = (ConnectionInfo)connectionInfoValidate.clone();
				producer.add(connectionInfo, row);
                cancelButtonAction();
			}
			catch(ExistsAlreadyException ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage(),
							rbh.getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
			}
		}
		return;
	}

	/**
	 * This checks the lengths first, then compares the arrays character by character. For example,
	 * "abc" against "abd" fails at index 2. Two empty fields match and return an empty array, not
	 * null.
	 */
	private char[] ensureSamePassword() throws HeadlessException {
		char[] password = passwordTextField.getPassword();
		char[] confirmation = confirmPasswordTextField.getPassword();

		if(password.length != confirmation.length) {
			JOptionPane.showMessageDialog(this, rbh.getText("passwords_differ"),
										  rbh.getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		else {

			for(int i = 0; i < password.length;i++) {
				if(password[i] != confirmation[i]) {
					JOptionPane.showMessageDialog(this, rbh.getText("passwords_differ"),
												  rbh.getStdMsg("error_noun"), JOptionPane.ERROR_MESSAGE);
					return null;
				}
			}
		}

		return password;
	}

	private void applyControls(ConnectionPropertiesControls controls) {
		// Removing the checkbox only hides it. OK still saves its selected state, which was loaded
		// from connectionInfo.
		if(!controls.isAutoConnectAllowed()) {
			connectionInfoPanel.remove(autoConnectCB);
		}

		advancedButton.setVisible(controls.isAspGroupOverrideAllowed());

		int[] array = controls.getConnectionTypes();
		// The chooser is hidden only when exactly one connection type is given. With none or
		// several, both mode buttons stay. removeAll empties the button panel, but the buttons
		// stay grouped, so doClick still selects them and fires their listeners.
		if(array.length == 1) {
			connectionInfoPanel.remove(systemTypeLabel);
			connectionInfoPanel.remove(systemTypeButtonPanel);
			systemTypeButtonPanel.removeAll();

			// A value of 4 hides the port row and clicks stand-alone. A value of 8 relabels the
			// address and clicks host. Any other single value hides the chooser and keeps the mode
			// loaded from connectionInfo.
			if(array[0] == 4) {
				connectionInfoPanel.remove(portLabel);
				connectionInfoPanel.remove(portSpinner);
				standAloneRadioButton.doClick();
			}
			else if(array[0] == 8) {
				ipAddressLabel.setText(rbh.getText("host_ip_address"));
				hostRadioButton.doClick();
			}
		}
	}

	void advancedButton_actionPerformed() {
		// The advanced dialog gets the working copy itself. Any ASP group or library it sets is
		// read later by Verify and saved by OK.
		AdvancedConnectionPropertiesDialog acpd = new AdvancedConnectionPropertiesDialog(this, connectionInfoValidate, hostRadioButton.isSelected());
		acpd.pack();
		acpd.showCentered();
	}

	void verifyButton_actionPerformed() {

		// The address is checked for emptiness without trimming. The port is read even when
		// stand-alone mode ignores it.
		final String address = ipAddressTextField.getText();
		final int port = portSpinner.getValueAsInt();

		String aspGroup = connectionInfoValidate.getASPGroup();
		String prdLibrary = connectionInfoValidate.getLibrary();

		if(address.length() == 0) {
			JOptionPane.showMessageDialog(this, rbh.getText("address_empty_error"),
							rbh.getText("verify_title"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		final char[] password = ensureSamePassword();
		if(password == null) {
			return;
		}

		final String userName = userNameTextField.getText();

		// These are copied into final locals so the anonymous worker can capture them.
		final String finalAspGroup = aspGroup;
		final String finalPrdLibrary = prdLibrary;
		suspendAndRun(new SwingWorkerTarget() {

			public void construct() {
				// A login is tested only when both the user name and the password are non-empty.
				// Otherwise only reachability is checked.
				if(userName != null && userName.length() > 0 && password != null && password.length > 0) {
					verifyConnection(address, port, userName, password, finalAspGroup, finalPrdLibrary);
				}
				else {
					verifyConnection(address, port);
				}
			}
		});
	}

	private void verifyConnection(String address, int port) {

		// The stand-alone branch checks the system's host servers by address and never uses the
		// port.
		if(standAloneRadioButton.isSelected()) {
			try {
				OS400HostServers.checkDCHostServers(address);
				JOptionPane.showMessageDialog(this, rbh.getText("verify_good"),
							rbh.getText("verify_title"), JOptionPane.INFORMATION_MESSAGE);
			} catch (ResourceUnavailableException ex) {
                ThrowableDialog.showThrowable(this, ex.getMessage(), ex);
			} catch (Exception e) {
				DspMsgPane.showError(this, e, rbh.getText("verify_failed"));
			}
		}
		else {

			Socket s = null;
			try {
				// Success here only means something at address and port accepted a TCP connection.
				// The finally block closes the socket and ignores any error from close.
				s = new Socket(address, port);
				JOptionPane.showMessageDialog(this, rbh.getText("verify_good"),
							rbh.getText("verify_title"), JOptionPane.INFORMATION_MESSAGE);
			} catch(UnknownHostException ex) {
				ThrowableDialog.showThrowable(this, rbh.getText("verify_failed"),
											  rbh.getMsg("verify_unknown_host", address), ex);
			} catch (Exception ex) {

				ThrowableDialog.showThrowable(this, rbh.getText("verify_failed"),
											  rbh.getText("verify_bad"), ex);
			}
			finally {
				try {
					if(s != null) {
						s.close();
					}
				}
				catch(Exception ex2) {
				}
			}
		}
	}

	/**
	 * The change-password dialog is built once, after copying the address and user name into the
	 * working copy. Each pass shows it with a reason: first the triggering throwable, then the
	 * previous change failure, or null. Cancel returns false. A ResourceUnavailableException from
	 * the change becomes the next reason and the loop repeats.
	 */
	private boolean showChangePasswordDialog(Throwable t) {
		Throwable reason = t;
		ChangePasswordDialog cpd = null;
		while(true) {
			if(cpd == null) {
				connectionInfoValidate.setSystemName(ipAddressTextField.getText());
				connectionInfoValidate.setUserName(userNameTextField.getText());
				cpd = new ChangePasswordDialog(this, connectionInfoValidate.getSystemName(),
					connectionInfoValidate.getUserName(), connectionInfoValidate.getPassword(), null, null);
			}

			cpd.setReason(reason);
			reason = null;
			cpd.showCentered();
			if(cpd.isCancelledAction()) {
				return false;
			}

			if(cpd.isOkButtonPressed()) {
				String curPwd = String.copyValueOf(cpd.getPassword());
				String newPwd = String.copyValueOf(cpd.getNewPassword());
				// The working copy holds the current password during the change. After a success
				// both form fields get the new password, so the confirmation check passes and OK
				// saves it.
				connectionInfoValidate.setPassword(curPwd);
				try {
					cpd.changePassword(connectionInfoValidate);
					passwordTextField.setText(newPwd);
					confirmPasswordTextField.setText(newPwd);
					JOptionPane.showMessageDialog(this, rbh.getMsg("password_changed", connectionInfoValidate.getSystemAlias()),
						rbh.getText("verify_title"), JOptionPane.INFORMATION_MESSAGE);
					return true;
				}
				catch(ResourceUnavailableException ruex) {
					reason = ruex;
				}
			}
		}
	}

	private boolean verifyConnection(String address, int port, String userName,
							  char[] password, String aspGroup, String prdLibrary) {
		if(standAloneRadioButton.isSelected()) {
			try {
                // When secure mode is on, a failed certificate fetch ends verification with false
                // and shows no message.
                boolean useSecure = secureCheckBox.isSelected();
                if (useSecure) {
 					try {
                        CertificateUtils.getCertificateIBMi (address, 9471, false);
 					} catch (Exception e) {
                        return false;
 					}
                }

                // The credentials are validated first, then the ASP group and library are checked.
                // A success message appears only if both calls return normally.
                ValidateAS400Connection.validateSecure(address, userName, String.valueOf(password), useSecure);

                ValidateAS400Connection.findLibraryForASPGroup(address, userName, String.valueOf(password), aspGroup, prdLibrary);
				JOptionPane.showMessageDialog(this, rbh.getText("verify_good"),
							rbh.getText("verify_title"), JOptionPane.INFORMATION_MESSAGE);
				return true;
			} catch(ResourceUnavailableException ex) {
				// Only an AS400SecurityException cause can lead to the password-change path. Any
				// other cause is shown, and verification fails.
				if(!(ex.getCause() instanceof AS400SecurityException)) {
					ThrowableDialog.showThrowable(this, ex.getMessage(), ex);
					return false;
				}

				AS400SecurityException ase = (AS400SecurityException)ex.getCause();
				switch(ase.getReturnCode()) {
					case 7: // password expired
						return showChangePasswordDialog(ase);

					default:
						ThrowableDialog.showThrowable(this, ase.getMessage(), ase);
						break;
				}
			}
	        catch (RuntimeException r) {
				// This unwraps one specific nesting: a RuntimeException whose cause is a
				// RuntimeException wrapping a ResourceUnavailableException that wraps an
				// AS400Exception. In that case the ResourceUnavailableException is shown. Any
				// other shape gets the generic failure message.
				final Throwable cause = r.getCause();
				if ((cause instanceof RuntimeException) && (cause.getCause() instanceof ResourceUnavailableException)
					    && cause.getCause().getCause() instanceof AS400Exception) {

					Throwable t = cause.getCause();
					ThrowableDialog.showThrowable(this, t.getMessage(), t);
					return false;
				}
	        	DspMsgPane.showError(this, r, rbh.getText("verify_failed"));
	        }
			catch(Exception ex) {
				DspMsgPane.showError(this, ex, rbh.getText("verify_failed"));
			}
			return false;
		}
		else {
            // In host mode a peer descriptor for address and port is built, together with a
            // credential carrying the ASP group. The library is not used on this path.
            PeerDescriptor peerDescriptor = new PeerDescriptor();

			peerDescriptor.addAddress(address);
			peerDescriptor.setPort(port);
			peerDescriptor.setType(PeerDescriptor.HOST);

			UserCredential cred = new UserCredential(userName, password, aspGroup);

			PeerID peerID = null;
			try {
				// A successful check connects and immediately disconnects, so verification leaves
				// no session open.
				peerID = SimplePeerSingleton.getSimplePeer().connectToPeer(peerDescriptor, cred);
				SimplePeerSingleton.getSimplePeer().disconnectFromPeer(peerID);
				JOptionPane.showMessageDialog(this, rbh.getText("verify_good"),
							rbh.getText("verify_title"), JOptionPane.INFORMATION_MESSAGE);
			} catch (InvalidCredentialsException ex) {
                String EXPIRED = rbh.getText("password_is_expired");
                // An expired password is recognized by a case-insensitive match of the localized
                // "password_is_expired" text inside the exception message. For example, the
                // message "The Password Is Expired" matches the text "password is expired".
                if (ex.getMessage().toUpperCase().contains(EXPIRED.toUpperCase())) {
    				return showChangePasswordDialog(ex);
                } else {
                    ThrowableDialog.showThrowable(this, rbh.getText("verify_bad"),
                                                  rbh.getText("rejected_credentials"), ex);
                }
			} catch (PeerAlreadyConnectedException ex) {
				// An existing connection to the peer is reported as information, not as a failure.
				ThrowableDialog.showInformation(this, rbh.getText("verify_title"), rbh.getText("verify_not_completed"), ex);
			} catch (Exception ex) {
				ThrowableDialog.showThrowable(this, rbh.getText("verify_failed"), rbh.getText("verify_bad"), ex);
			}

			// Whenever connect returned an ID, disconnect is called again here. A failure at this
			// point only prints a stack trace.
			if(peerID != null) {
				try {
					SimplePeerSingleton.getSimplePeer().disconnectFromPeer(peerID);
				} catch (ResourceUnavailableException e) {
					e.printStackTrace();
				}
			}
		}
		// The host branch reaches this line after any outcome that was not routed to the
		// password-change loop. The worker ignores the returned value.
		return true;
	}
}
