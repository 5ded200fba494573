package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This panel provides the capability for the user to save auto reconnect and
 * user info
 * 
 */
public class HostStep020_UserInfo extends GuideStepPanel {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostStep020_UserInfo.class.getName());

	private RestrictedInputTextField fldUser = null;
	private RestrictedInputPasswordField fldPwd = null;
	private RestrictedInputPasswordField fldPwdConfirm = null;
	private JCheckBox cbSaveUserInfo = new JCheckBox();
	private JCheckBox cbAutoConnect = new JCheckBox();

	/**
	 * Constructor to create the user information panel.
	 * 
	 * @param mainFrame
	 *            The parent frame of the panel.
	 * @param control
	 *            The guide control instance that controls the guide steps.
	 * @param ID
	 *            The step in the wizard to display.
	 */
	public HostStep020_UserInfo(GuideDialog mainFrame, GuideControl control, int ID) {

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

		// Text area to hold descriptive text.
		HSJTextArea lblDesc = new HSJTextArea(getStepDescription());

		// Set up the components
		fldUser = new RestrictedInputTextField(10, false, RestrictedInputTextField.FORCE_NEITHER);
		fldUser.setColumns(10);
		fldUser.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				fldUser_keyTyped(e);
			}
		});

		fldPwd = new RestrictedInputPasswordField();
		fldPwd.setup(128, false);
		fldPwd.setColumns(10);

		fldPwdConfirm = new RestrictedInputPasswordField();
		fldPwdConfirm.setup(128, false);
		fldPwdConfirm.setColumns(10);

		JLabel lblUser = new JLabel(rbh.getStdMsg("user"));
		JLabel lblPwd = new JLabel(rbh.getText("password"));
		JLabel lblPwdConfirm = new JLabel(rbh.getText("password_confirm"));

		cbSaveUserInfo.setText(rbh.getStdMsg("save_user_info"));
		cbSaveUserInfo.setHorizontalAlignment(SwingConstants.RIGHT);
		// Resets the guide flag when the panel is built, so save user info starts off until the
		// user types a name or checks the box.
		getGuide().setSaveUserInfo(false);

		cbAutoConnect.setText(rbh.getStdMsg("auto_connect"));
		cbAutoConnect.setHorizontalAlignment(SwingConstants.RIGHT);

		// Set up the main Layouts.
		JPanel jp = new JPanel();
		jp.setLayout(new GridBagLayout());

		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setLineWrap(true);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);

		// Add all components to the JPanel
		jp.add(lblDesc, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 0, 6, 6), 0, 0));

		jp.add(lblUser, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 6, 6), 0, 0));
		jp.add(lblPwd, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 6, 6), 0, 0));
		jp.add(fldPwd, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(new JLabel(), new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		jp.add(lblPwdConfirm, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 12, 6, 6), 0, 0));
		jp.add(fldPwdConfirm, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(new JLabel(), new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		jp.add(cbSaveUserInfo, new GridBagConstraints(1, 5, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 36, 6, 6), 0, 0));
		jp.add(cbAutoConnect, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(12, 6, 6, 6), 0, 0));

		// Pusher
		jp.add(new JPanel(), new GridBagConstraints(2, 7, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jp.add(fldUser, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		jp.add(new JLabel(), new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

		// Add the panel to the 'stepPanel' that will make up the content pane.
		getStepPanel().add(jp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// Loads the check boxes from the guide settings once the components exist.
		refresh();
		setFirstFocusComponent(fldUser);
	}

	/**
	 * Execute an action on this panel.
	 * 
	 * @param intAction
	 *            The action code; 0 saves the entered data, 1 marks the user
	 *            info to be saved.
	 */
	@Override
	public void performAction(int intAction) {

		// Save the entered data
		if (intAction == 0) {
			saveData();
		}
		if (intAction == 1) {
			// mark the user info to be saved
			getGuide().setSaveUserInfo(true);
		}
	}

	/**
	 * Update the host details with the data on the input fields. This method is
	 * the one that does all the work for this panel.
	 */
	private void saveData() {
		// Update the host with information in the GUI input fields.
		updateJobFromGUI(getGuide().getHost());
	}

	/**
	 * This method will do work required to commit all the information on the
	 * screen to the input ConnectionInfo.
	 * 
	 * @param ci
	 *            The ConnectionInfo to update.
	 */
	public void updateJobFromGUI(ConnectionInfo ci) {
		boolean saveIt = cbSaveUserInfo.isSelected();
		boolean connectIt = cbAutoConnect.isSelected();

		getGuide().setSaveUserInfo(saveIt);
		getGuide().setAutoConnect(connectIt);

		// Checked before anything is copied to the host, so a mismatch leaves the user name and
		// password on the host unchanged.
		validatePasswords(fldPwd, fldPwdConfirm, fldUser.getText().trim());

		ci.setUserName(fldUser.getText().trim());
		// An empty password field stores an empty string, not null.
		ci.setPassword(new String(fldPwd.getPassword()));
		ci.setAutoReconnect(connectIt);
	}

	public void validatePasswords(JPasswordField pw1, JPasswordField pw2, String user) {
		char[] password = pw1.getPassword();
		char[] confirmation = pw2.getPassword();

		// A password without a user name is rejected; an empty user with both password fields
		// empty passes.
		if (user.length() < 1 && (password.length > 0 || confirmation.length > 0)) {
			throw new IllegalArgumentException(rbh.getMsg("user_name_required"));
		}
		// Comparing lengths first keeps the loop below inside both arrays.
		if (password.length != confirmation.length) {
			throw new IllegalArgumentException(rbh.getMsg("password_not_same"));
		}
		for (int i = 0; i < password.length; i++) {
			if (password[i] != confirmation[i]) {
				throw new IllegalArgumentException(rbh.getMsg("password_not_same"));
			}
		}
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
		fldUser.requestFocusInWindow();
	}

	/**
	 * Populate the check boxes on the panel from the guide settings.
	 * 
	 * @param ci
	 */
	public void setInitialValues(ConnectionInfo ci) {
		cbSaveUserInfo.setSelected(getGuide().isSaveUserInfo());
		cbAutoConnect.setSelected(getGuide().isAutoConnect());
		// Focus request also repeated by refresh right after this call.
		fldUser.requestFocusInWindow();
	}

	/**
	 * Moves the focus to the user field.
	 */
	public void enableSubPanel(boolean enable) {
		fldUser.requestFocusInWindow();
	}

	// Selects "save user info" whenever a user name has been entered
	void fldUser_keyTyped(KeyEvent e) {
		// Deferred until after the key event is processed, so the text checked already includes
		// the typed character or deletion.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (fldUser.getText().trim().length() == 0) {
					// Clearing the user name unchecks save user info, and entering one checks it,
					// overriding any manual choice.
					cbSaveUserInfo.setSelected(false);
				} else {
					cbSaveUserInfo.setSelected(true);
				}
			}
		});
	}
}
