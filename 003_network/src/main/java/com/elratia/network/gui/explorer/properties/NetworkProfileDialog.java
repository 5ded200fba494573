/*
 * Modal dialog that shows a network profile's system and user name, lets the user enter its
 * password twice, and saves it encrypted. The constructor calls jbInit, which looks up the system
 * name, decrypts any stored password into both fields, wires the listeners and lays out the grid.
 * A shared document listener keeps OK enabled only while the user name and both password fields
 * are non-empty. OK checks that the two entries match, writes the hex-encoded encryption into the
 * profile, saves it through NetworkProfileAM and hides the dialog; Cancel only hides it.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.RestrictedInputDocument;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The profile is held by reference, so OK writes the new encrypted password straight into the
 * caller's object before asking the manager to save it.
 */
public class NetworkProfileDialog extends HSJDialog {
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(NetworkProfileDialog.class.getName());

	private static Logger logger = LogManager
			.getLogger(NetworkProfileDialog.class);

	private JLabel systemNameLabel = new JLabel(rbh.getStdMsg("system_name")
			+ ":");
	private JLabel userNameLabel = new JLabel(rbh.getStdMsg("user_name") + ":");
	private JLabel passwordLabel = new JLabel(rbh.getStdMsg("password") + ":");
	private JLabel confirmLabel = new JLabel(rbh.getStdMsg("confirm_password")
			+ ":");

	private DataLabel systemNameDataLabel = new DataLabel();
	private DataLabel userNameDataLabel = new DataLabel();
	private RestrictedInputPasswordField passwordTextField = //
	new RestrictedInputPasswordField(63,
			true);
	private RestrictedInputPasswordField confirmTextField = //
	new RestrictedInputPasswordField(63,
			true);
	private JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
	private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Read for the system IID, user name and stored encrypted password; changed only by
	 * okButton_actionPerformed.
	 */
	private NetworkProfile networkProfile;
	/**
	 * Passed to every manager and DM lookup, for system name, encryption and saving alike.
	 */
	private BasicIdentifier id;

	/**
	 * Shared by both password fields, so any insert, removal or attribute change in either one
	 * recomputes whether OK is enabled. The user name is a label set once in jbInit, so an empty
	 * profile user name keeps OK disabled whatever is typed.
	 */
	private DocumentListener documentListener = new DocumentListener() {
		public void changedUpdate(DocumentEvent e) {
			enableOKButton();
		}

		private void enableOKButton() {
			okButton
					.setEnabled(userNameDataLabel.getText().length() > 0 //
							&& passwordTextField.getPassword().length > 0 //
					&& confirmTextField.getPassword().length > 0);
		}

		public void insertUpdate(DocumentEvent e) {
			enableOKButton();
		}

		public void removeUpdate(DocumentEvent e) {
			enableOKButton();
		}
	};

	/**
	 * Create the dialog
	 * 
	 * @param id
	 * @param parent
	 * @param networkProfile
	 */
	public NetworkProfileDialog(BasicIdentifier id, HSJDialog parent,
			NetworkProfile networkProfile) {
		super(parent, true);
		this.id = id;
		this.networkProfile = networkProfile;

		// An exception that escapes jbInit is only logged at debug level, and the constructor
		// still returns normally.
		try {
			jbInit();
		} catch (Exception e) {
			logger.debug("Error creating dialog.", e);
		}
	}

	private void jbInit() {
		setTitle(rbh.getText("title"));

		/*
		 * Get the System Name for the System IID.
		 */
		SystemObjectDM systemObjectDM = NetworkMRHelper
				.getSystemObjectDM(id);
		// Shown instead of the real name when the lookup below throws.
		String systemName = rbh.getStdMsg("unknown");

		// Any failure here, including a lookup result of null, is caught, reported in an error
		// dialog, and building continues with the fallback name.
		try {
			systemName = systemObjectDM
					.get(new SystemIID(networkProfile.getSystemIID()))
					.getName();
		} catch (Exception ex) {
			logger
					.debug("Unable to determine the System Name for the Network Profile.");

			ThrowableDialog.showThrowable(this, rbh.getText("system_name_error"),
					rbh.getMsg("system_name_error"), ex);
		}

		systemNameDataLabel.setText(systemName);
		userNameDataLabel.setText(networkProfile.getUserName());

		passwordTextField
				.setForcedCase(RestrictedInputDocument.FORCE_NEITHER);
		confirmTextField
				.setForcedCase(RestrictedInputDocument.FORCE_NEITHER);

		// Decrypt password.
		if (networkProfile.getEncryptedPassword() != null) {
			try {
				EncryptUtilAM encryptUtilAM = (EncryptUtilAM) ManagerRegistry
						.getManagerStartsWith(id,
								"COMMON.EncryptUtilAM");

				// The decoded characters are trimmed, so leading or trailing spaces in a stored
				// password are dropped. Both fields get the same value, so an unchanged dialog
				// passes the match check on OK. If decoding throws, an error dialog appears and
				// building continues.
				passwordTextField.setText(new String(encryptUtilAM
						.decodeHexToChar(networkProfile.getEncryptedPassword()))
						.trim());
				confirmTextField.setText(new String(encryptUtilAM.decodeHexToChar(
						networkProfile.getEncryptedPassword())).trim());
			} catch (Exception ex) {
				logger.debug("Unable to decrypt password", ex);

				ThrowableDialog.showThrowable(this, //
						rbh.getStdMsg("password_decryption_error_title"),
						rbh.getStdMsg("password_decryption_error"), ex);
			}
		}

		/*
		 * Setup Field Listeners.
		 */
		passwordTextField.getDocument().addDocumentListener(documentListener);
		// Listeners are attached only after the fields are filled, so the setText calls above do
		// not fire them; that is why the enabled state is computed once by hand just below.
		confirmTextField.getDocument().addDocumentListener(documentListener);

		/*
		 * Enable the OK button.
		 */
		okButton.setEnabled(userNameDataLabel.getText().length() > 0 //
				&& passwordTextField.getPassword().length > 0 //
		&& confirmTextField.getPassword().length > 0);

		/*
		 * Set default and cancel buttons.
		 */
		setDefaultButton(okButton);
		// OK is also the default button, so pressing Enter runs the same validation.
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed(e);
			}
		});

		setCancelButton(cancelButton);
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed(e);
			}
		});

		// Fixed minimum size, and no resizing, so the 100-pixel right insets on the password
		// fields keep their proportion.
		setMinimumSize(new Dimension(420, 200));
		setResizable(false);

		// Column 0 holds captions, and each value spans columns 1 and 2. Rows start at 1, and row
		// 5 holds the buttons.
		getContentPane().setLayout(gridBagLayout1);
		getContentPane().add(
				systemNameLabel,
				new GridBagConstraints(0, 1, 1, 1, 0, 0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				systemNameDataLabel,
				new GridBagConstraints(1, 1, 2, 1, 1.0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				userNameLabel,
				new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				userNameDataLabel,
				new GridBagConstraints(1, 2, 2, 1, 1.0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				passwordLabel,
				new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// Fills horizontally but stops 100 pixels short of the right edge; the confirm field below
		// uses the same constraints so the two line up.
		getContentPane()
				.add(
						passwordTextField,
						new GridBagConstraints(1, 3, 2, 1, 1.0, 0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								new Insets(6, 6, 6, 100), 0, 0));
		getContentPane().add(
				confirmLabel,
				new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.WEST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane()
				.add(
						confirmTextField,
						new GridBagConstraints(1, 4, 2, 1, 1.0, 0,
								GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
								new Insets(6, 6, 6, 100), 0, 0));
		// Weight 1.0 with a SOUTHEAST anchor pushes OK right, against Cancel in column 2, which
		// takes no extra width.
		getContentPane().add(
				okButton,
				new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST,
						GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		getContentPane().add(
				cancelButton,
				new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(6, 6, 6, 6), 0, 0));
		
		this.setDefaultHelp(NETHelpManager.NET_PROFILE_PROPS);
	}

	/**
	 * Nothing is written to the profile here, since only OK changes it.
	 */
	void cancelButton_actionPerformed(ActionEvent e) {
		this.hide();
	}

	/**
	 * Checks run in order: empty password, empty confirmation, length mismatch, then character by
	 * character. Each failure shows an information message and leaves the dialog open.
	 */
	void okButton_actionPerformed(ActionEvent e) {
		// Validate the password.
		char[] password = passwordTextField.getPassword();

		if (password == null || password.length <= 0) {
			JOptionPane.showMessageDialog(this, //
					rbh.getStdMsg("password_enter_prompt"),
					rbh.getStdMsg("password_invalid_error"),
					JOptionPane.INFORMATION_MESSAGE);
		} else {
			// Validate the Verify password.
			char[] confirm = confirmTextField.getPassword();

			if (confirm == null || confirm.length <= 0) {
				JOptionPane.showMessageDialog(this, //
						rbh.getStdMsg("password_confirm_prompt"),
						rbh.getStdMsg("password_invalid_error"),
						JOptionPane.INFORMATION_MESSAGE);
			} else if (password.length != confirm.length) {
				// Unequal lengths are caught first, so the loop below can index confirm with
				// password's indices without running past its end.
				JOptionPane.showMessageDialog(this, //
						rbh.getStdMsg("password_verify_prompt"),
						rbh.getStdMsg("password_invalid_error"),
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				// Validate that they are equal.
				boolean valid = true;

				// Example: "abc" against "abd" has equal lengths, and the loop stops at index 2
				// with valid false.
				for (int i = 0; i < password.length; i++) {
					if (password[i] != confirm[i]) {
						valid = false;
						break;
					}
				}

				if (!valid) {
					JOptionPane.showMessageDialog(this, //
							rbh.getStdMsg("verify_equal_prompt"),
							rbh.getStdMsg("password_invalid_error"),
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					// The profile gets its new encrypted password before the save call. If the
					// save throws, the caller's object already holds the new value even though
					// nothing was stored.
					try {
						EncryptUtilAM encryptUtilAM = (EncryptUtilAM) ManagerRegistry
								.getManagerStartsWith(id,
										"COMMON.EncryptUtilAM");

						networkProfile
								.setEncryptedPassword(encryptUtilAM
										.encodeCharToHex(password));

						NetworkProfileAM networkProfileAM = (NetworkProfileAM) //
						ManagerRegistry.getManagerStartsWith(id,
								"NETWORK.NetworkProfileAM");

						networkProfileAM.saveAndNotify(networkProfile);

						// Reached only after saveAndNotify returns without throwing, so any
						// failure keeps the dialog open for another try.
						this.hide();
					} catch (ActionFailedException ex) {
						// ActionFailedException is reported with the encryption error text,
						// whichever call in the try block threw it.
						logger.debug("Unable to encrypt password", ex);

						ThrowableDialog.showThrowable(this, //
								rbh.getStdMsg("password_encryption_error_title"),
								rbh.getStdMsg("password_encryption_error"), ex);
					} catch (ResourceUnavailableException ex) {
						// ResourceUnavailableException from any lookup or the save is reported
						// with the save error text.
						logger.debug("Unable to save Robot Network Profile", ex);

						ThrowableDialog.showThrowable(this,
								rbh.getText("save_profile_error"),
								rbh.getMsg("save_profile_error"), ex);
					}
				}
			}
		}
	}
}
