/*
 * Modal logon dialog that collects a user name, password and system name for the caller to read
 * back after it closes, with isOkButtonPressed telling OK from cancel. The constructors store the
 * initial values, then jbInit builds the form, wires the listeners and sets the OK state, which
 * stays enabled only while user and system name are both non-blank. A non-null partition name
 * makes the system name editable and puts it in the title; otherwise the system name is fixed
 * text.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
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
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LogonDialog extends HSJDialog {
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LogonDialog.class.getName());
	private JPanel jPanel1 = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private JLabel userNameLabel = new JLabel();
	private RestrictedInputTextField userNameText = new RestrictedInputTextField(50, false);
	private JLabel passwordLabel = new JLabel();
	private HSJTextField systemName = new HSJTextField();
	private JLabel systemNameLabel = new JLabel();
	private RestrictedInputPasswordField passwordText = new RestrictedInputPasswordField(128, false);
	private JButton cancelButton = new JButton();
	private JButton okButton = new JButton();
	private JLabel picture = new JLabel();
	/**
	 * Null means the system name is fixed, gets no document listener and the generic title is
	 * used.
	 */
	private String partitionName = null;
	private boolean okButtonPressed;
	/**
	 * Initial user name; when non-empty, activating the window moves focus to the password field.
	 */
	private String currentUser = "";

	/**
	 * Every field keeps its default: partition name null, so the system name is read-only, and all
	 * texts are empty.
	 */
	public LogonDialog() {
		jbInit();
	}

	public LogonDialog(Frame parent, String systemName, String userName) {
		// Password defaults to an empty string and partition name to null.
		this(parent, systemName, userName, "", null);
	}

	public LogonDialog(Frame parent, String systemName, String userName, String partitionName) {
		this(parent, systemName, userName, "", partitionName);
	}

	public LogonDialog(Dialog parent, String systemName) {
		this(parent, systemName, "", "", null);
	}

	public LogonDialog(Dialog parent, String systemName, String userName) {
		this(parent, systemName, userName, "", null);
	}

	public LogonDialog(Frame parent, String systemName, String userName, String password,
			String partitionName) {
		// The second argument makes the dialog modal.
		super(parent, true);
		initDialog(systemName, userName, password, partitionName);
	}

	public LogonDialog(Dialog parent, String systemName, String userName, String password,
			String partitionName) {
		super(parent, true);
		initDialog(systemName, userName, password, partitionName);
	}

	private void initDialog(String sysName, String userName, String password, String partName) {

		// These are set before jbInit because setupComponents, setupListeners and the first OK
		// check read them.
		this.partitionName = partName;
		this.systemName.setText(sysName);
		this.currentUser = userName;
		this.passwordText.setText(password);
		jbInit();
	}

	public boolean isOkButtonPressed() {
		return okButtonPressed;
	}

	/**
	 * Trimmed, so spaces typed around the name are dropped.
	 */
	public String getUserName() {
		return this.userNameText.getText().trim();
	}

	public String getSystemName() {
		return this.systemName.getText().trim();
	}

	public char[] getPassword() {
		return this.passwordText.getPassword();
	}

	public String getPasswordText() {
		return new String(this.passwordText.getPassword());
	}

	private void jbInit() {
		setResizable(false);
		setDefaultHelp(CommonHelpManager.ID_LOGON_DIALOG);
		setupComponents();
		setupListeners();

		// Sets the OK state for pre-filled values, since the document listeners only react to
		// later edits.
		checkUserAndSystemName();
		if (partitionName != null) {
			String title = rbh.getMsg("TitleSystem", partitionName);
			setTitle(title);
		} else {
			setTitle(rbh.getText("Title"));
		}

		// Rows: 0 picture across three columns, 1 system, 2 user, 3 password, 4 buttons; OK in
		// column 1 has weightx 1 and anchors east, so it sits just left of Cancel in column 2.
		jPanel1.add(picture, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(userNameText, new GridBagConstraints(1, 2, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(passwordLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(systemNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(systemName, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(passwordText, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(userNameLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(cancelButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jPanel1.add(okButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
	}

	private void setupListeners() {
		// Any insert, removal or attribute change in the user name re-runs the OK check.
		userNameText.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void changedUpdate(DocumentEvent e) {
				checkUserAndSystemName();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkUserAndSystemName();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkUserAndSystemName();
			}
		});

		// Add the listener for systemNameChange only if it is being displayed
		if (partitionName != null) {
			systemName.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void changedUpdate(DocumentEvent e) {
					checkUserAndSystemName();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					checkUserAndSystemName();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					checkUserAndSystemName();
				}
			});
		}

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButton_actionPerformed();
			}
		});

		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				okButton_actionPerformed();
			}
		});

		// Since we are not doing "Runnables" to update the display, in
		// order to get the focus set properly, we have to wait until the
		// dialog is really done displaying, so we have to use a WindowListener
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				// Runs on every activation, so focus returns to the password with its text
				// selected each time the dialog is reactivated; invokeLater lets the activation
				// finish first.
				if (currentUser != null && !currentUser.equals("")) {
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							passwordText.requestFocus();
							passwordText.selectAll();
						}
					});
				}
			}
		});
	}

	private void setupComponents() {
		passwordLabel.setText(rbh.getText("Password"));
		userNameLabel.setText(rbh.getText("User"));
		systemNameLabel.setText(rbh.getText("System"));
		// This pre-fill fires no listener because setupListeners runs after setupComponents.
		userNameText.setText(this.currentUser);

		userNameText.setColumns(10);
		passwordText.setColumns(10);

		cancelButton.setText(rbh.getText("Cancel"));
		okButton.setText(rbh.getText("OK"));
		okButton.setDefaultCapable(true);
		setDefaultButton(okButton);
		setCancelButton(cancelButton);
		jPanel1.setLayout(gridBagLayout1);
		picture.setHorizontalAlignment(SwingConstants.CENTER);

		// If the partitionName is null, then do not give the option for changing systems.
		// Just pre-set the system value and move on.
		if (partitionName != null) {
			systemName.setFocusable(true);
			systemName.setEditable(true);
			systemName.setRequestFocusEnabled(true);
		} else {
			systemName.setFocusable(false);
			systemName.setEditable(false);
			systemName.setRequestFocusEnabled(false);
			// With no border and no opaque background the read-only system name reads as plain
			// text.
			systemName.setBorder(BorderFactory.createEmptyBorder());
			systemName.setOpaque(false);
		}

		getContentPane().add(jPanel1, BorderLayout.CENTER);
	}

	private void checkUserAndSystemName() {
		// Whitespace counts as empty: a user name of three spaces trims to "" and keeps OK
		// disabled.
		if ((this.userNameText.getText().trim().equals(""))
				|| this.systemName.getText().trim().equals("")) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}

	/**
	 * Only hides the dialog, without dispose, and sets the flag the caller reads afterwards.
	 */
	void okButton_actionPerformed() {
		okButtonPressed = true;
		setVisible(false);
	}

	void cancelButton_actionPerformed() {
		cancelButtonAction();
	}

	/**
	 * Clears the flag, then hides and disposes the dialog.
	 */
	@Override
	public void cancelButtonAction() {
		okButtonPressed = false;
		setVisible(false);
		dispose();
	}
}
