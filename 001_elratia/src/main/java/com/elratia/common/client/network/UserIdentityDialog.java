/*
 * Modal dialog for editing the user name and password stored for one system inside a root
 * UserIdentity. The constructor keeps the identities, the system number and an optional
 * refreshable parent, then jbInit builds the form and fills it from userIdentity, decoding any
 * stored password through EncryptUtilAM. A shared document listener enables OK only while all
 * three input fields hold text. OK checks the input, links userIdentity to the root and to the
 * current user's in-memory identity, encodes the password, saves the root identity and refreshes
 * the parent. Cancel refreshes the parent with null and hides the dialog.
 */
package com.elratia.common.client.network;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RefreshableWindow;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserIdentityDialog extends HSJDialog {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserIdentityDialog.class.getName());
	private static Logger logger = LogManager.getLogger(UserIdentityDialog.class);

	private JLabel systemNameLabel = new JLabel(rbh.getStdMsg("system_name") + ":");
	private JLabel userNameLabel = new JLabel(rbh.getStdMsg("user_name") + ":");
	private JLabel passwordLabel = new JLabel(rbh.getStdMsg("password") + ":");
	private JLabel confirmLabel = new JLabel(rbh.getStdMsg("confirm_password") + ":");
	private HSJTextField systemNameTextField = new HSJTextField();
	private RestrictedInputTextField userNameTextField = new RestrictedInputTextField();
	private RestrictedInputPasswordField passwordTextField = new RestrictedInputPasswordField();
	private RestrictedInputPasswordField confirmTextField = new RestrictedInputPasswordField();

	private JButton okButton = new JButton(rbh.getStdMsg("ok_verb"));
	private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));

	private GridBagLayout gridBagLayout1 = new GridBagLayout();

	/**
	 * Holds the per-system child identities; it is the object that UserIdentityDM saves on OK.
	 */
	private UserIdentity rootIdentity;
	private UserIdentity userIdentity;
	private BasicIdentifier id;
	/**
	 * Its decimal string is the key used to find and tag the child identity, for example 42
	 * becomes "42".
	 */
	private int siid;
	/**
	 * Set only when the owning dialog implements RefreshableWindow; otherwise null.
	 */
	private RefreshableWindow refreshParent;

	/**
	 * The three input fields share this listener, so any insert, remove or change in any of them
	 * recomputes whether OK is enabled.
	 */
	private DocumentListener documentListener = new DocumentListener() {

		@Override
		public void changedUpdate(DocumentEvent e) {
			enableOKButton();
		}

		// Checks only that each field is non-empty; whether the two passwords match is checked
		// when OK is pressed. Example: name "ADMIN", password "x", confirm empty leaves OK
		// disabled.
		private void enableOKButton() {
			okButton.setEnabled(userNameTextField.getText().length() > 0 && passwordTextField.getPassword().length > 0
					&& confirmTextField.getPassword().length > 0);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			enableOKButton();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			enableOKButton();
		}
	};
	private String systemName;

	public UserIdentityDialog(BasicIdentifier id, int siid, String systemName, HSJDialog dialog,
			UserIdentity rootIdentity, UserIdentity userIdentity) {
		super(dialog, true);

		this.id = id;
		this.siid = siid;
		this.rootIdentity = rootIdentity;
		this.userIdentity = userIdentity;
		this.systemName = systemName;

		// Only a refreshable owner is kept, so OK can skip the refresh when there is none.
		if (dialog instanceof RefreshableWindow) {
			refreshParent = (RefreshableWindow) dialog;
		} else {
			refreshParent = null;
		}

		addWindowListener(new WindowAdapter() {

			// Puts focus in the user name field with the caret at its start once the window first
			// opens.
			@Override
			public void windowOpened(WindowEvent e) {
				userNameTextField.requestFocus();
				userNameTextField.setCaretPosition(0);
			}
		});

		try {
			jbInit();
		} catch (Exception e) {
			logger.debug("Error creating dialog.", e);
		}
	}

	private void jbInit() {
		setTitle(rbh.getText("title"));

		systemNameTextField.setText(systemName);

		userNameTextField.setText(userIdentity.getName());
		userNameTextField.getDocument().addDocumentListener(documentListener);
		userNameTextField.requestFocus();

		// The stored password is decoded into both fields, so an existing identity opens with a
		// matching pair.
		if (userIdentity.getEncryptedPassword() != null) {
			try {
				EncryptUtilAM encryptUtilAM = (EncryptUtilAM) ManagerRegistry.getManagerStartsWith(id,
						"COMMON.EncryptUtilAM");
				passwordTextField
						.setText(new String(encryptUtilAM.decodeBase64ToChar(userIdentity.getEncryptedPassword())));
				confirmTextField
						.setText(new String(encryptUtilAM.decodeBase64ToChar(userIdentity.getEncryptedPassword())));
			} catch (Exception ex) {
				logger.debug("Unable to decrypt password", ex);
				ThrowableDialog.showThrowable(this, rbh.getStdMsg("error_noun"),
						rbh.getStdMsg("password_decryption_error"), ex);
			}
		}
		// These listeners are added after the fields are filled, so the prefilled text does not
		// trigger them; the OK state is therefore set directly below.
		passwordTextField.getDocument().addDocumentListener(documentListener);
		confirmTextField.getDocument().addDocumentListener(documentListener);

		systemNameTextField.setOpaque(false);
		systemNameTextField.setBorder(BorderFactory.createEmptyBorder());
		// The system name is shown read-only, without border or background, so it looks like a
		// label.
		systemNameTextField.setEditable(false);

		okButton.setEnabled(userNameTextField.getText().length() > 0 && passwordTextField.getPassword().length > 0
				&& confirmTextField.getPassword().length > 0);
		setDefaultButton(okButton);
		okButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The OK work runs as the construct step of a SwingWorkerTarget passed to
				// suspendAndRun.
				suspendAndRun(new SwingWorkerTarget() {

					@Override
					public void construct() {
						okButton_actionPerformed();
					}
				});
			}
		});

		setCancelButton(cancelButton);
		cancelButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});

		// Labels sit in column 0, each field spans columns 1 and 2, and row 4 holds OK in column 1
		// and Cancel in column 2.
		getContentPane().setLayout(gridBagLayout1);

		getContentPane().add(systemNameLabel, new GridBagConstraints(0,
				0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(12, 12, 6, 6), 0, 0));
		getContentPane().add(systemNameTextField, new GridBagConstraints(1,
				0, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(12, 6, 6, 12), 0, 0));
		getContentPane().add(userNameLabel, new GridBagConstraints(0,
				1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 12, 6, 6), 0, 0));
		getContentPane().add(userNameTextField, new GridBagConstraints(1,
				1, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 12), 0, 0));
		getContentPane().add(passwordLabel, new GridBagConstraints(0,
				2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 12, 6, 6), 0, 0));
		getContentPane().add(passwordTextField, new GridBagConstraints(1,
				2, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 12), 0, 0));

		getContentPane().add(confirmLabel, new GridBagConstraints(0,
				3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(6, 12, 6, 6), 0, 0));
		getContentPane().add(confirmTextField, new GridBagConstraints(1,
				3, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 12), 0, 0));

		getContentPane().add(okButton, new GridBagConstraints(1, 4,
				1, 1, 1.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(18, 6, 6, 6), 0, 0));
		getContentPane().add(cancelButton, new GridBagConstraints(2,
				4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(18, 6, 6, 12), 0, 0));

		setDefaultHelp(CommonHelpManager.ID_NETWORK_IDENTITY_DIALOG);
	}

	void cancelButton_actionPerformed() {
		// The parent refresh runs in construct and any exception from it is ignored, so the
		// finished step still hides the dialog.
		suspendAndRun(new SwingWorkerTarget() {

			@Override
			public void construct() {
				try {
					refreshParent.refreshWindow(null);
				} catch (Exception e) {
					// Do nothing
				}
			}

			@Override
			public void finished() {
				setVisible(false);
			}
		});
	}

	/**
	 * Each check shows a message and returns before anything is changed; the order is user name,
	 * password, confirmation, then a match of the two passwords.
	 */
	void okButton_actionPerformed() {
		String userName = userNameTextField.getText();
		if (userName == null || userNameTextField.getText().length() <= 0) {
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("user_name_enter_prompt"),
					rbh.getStdMsg("user_name_invalid_error"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		char[] password = passwordTextField.getPassword();
		if (password == null || password.length <= 0) {
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("password_enter_prompt"),
					rbh.getStdMsg("password_invalid_error"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		char[] confirm = confirmTextField.getPassword();
		if (confirm == null || confirm.length <= 0) {
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("password_confirm_prompt"),
					rbh.getStdMsg("password_invalid_error"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		// Lengths are compared first so the loop can index both arrays; for "abc" and "abd" the
		// lengths match and the loop stops at index 2.
		if (password.length != confirm.length) {
			JOptionPane.showMessageDialog(this, rbh.getStdMsg("password_verify_prompt"),
					rbh.getStdMsg("password_invalid_error"), JOptionPane.INFORMATION_MESSAGE);
			return;
		} else {
			for (int i = 0; i < password.length; i++) {
				if (password[i] != confirm[i]) {
					JOptionPane.showMessageDialog(this, rbh.getStdMsg("password_verify_equal_prompt"),
							rbh.getStdMsg("password_invalid_error"), JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}

		// When the root has no child for this system, userIdentity is tagged with the system key
		// and added; when one exists, nothing is added here.
		UserIdentity nodeUserIdentity = rootIdentity.getIdentity(String.valueOf(siid));
		if (nodeUserIdentity == null) {
			userIdentity.setSystem(String.valueOf(siid));
			rootIdentity.addIdentity(userIdentity);
		}

		// The name is stored upper-cased, so "admin" is saved as "ADMIN".
		userIdentity.setName(userName.toUpperCase());

		EncryptUtilAM encryptUtilAM;
		// If any of the three caught exceptions is thrown below, a message is shown and the dialog
		// stays open; changes already made to the identity objects are not undone.
		try {
			encryptUtilAM = (EncryptUtilAM) ManagerRegistry.getManagerStartsWith(id, "COMMON.EncryptUtilAM");
			userIdentity.setEncryptedPassword(encryptUtilAM.encodeCharToBase64(password));

			UserIdentityDM userIdentityDM = (UserIdentityDM) ManagerRegistry.getManagerStartsWith(id,
					"COMMON.UserIdentityDM");

			// Also adds userIdentity to the matching identity held in memory by CurrentUser, found
			// by the root's system.
			UserIdentity nodeUserIdentityInMemory = CurrentUser.getInstance().getIdentity()
					.getIdentity(rootIdentity.getSystem());
			nodeUserIdentityInMemory.addIdentity(userIdentity);

			// The whole root identity is saved, including the child added above.
			userIdentityDM.save(rootIdentity);
			// the parent is only set when it can be refreshed
			if (refreshParent != null) {
				// The parent is given this dialog as the argument, while Cancel passes null.
				refreshParent.refreshWindow(this);
			}
			setVisible(false);
		} catch (ActionFailedException ex) {
			logger.debug("Unable to encrypt password", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("password_encryption_error"), ex);
		} catch (DataException ex) {
			logger.debug("Unable to save user identity", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("save_user_identity_error"), ex);
		} catch (ResourceUnavailableException ex) {
			logger.debug("Unable to save user identity", ex);
			ThrowableDialog.showThrowable(this, rbh.getStdMsg("save_user_identity_error"), ex);
		}
	}

}
