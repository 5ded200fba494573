/*
 * A resizable dialog that displays one OS400MessageDescription in a panel, with a single
 * right-aligned Close button along the bottom. Each constructor stores the business object, builds
 * the layout in initialize, then packs. Any exception during construction is logged and shown in
 * an error dialog instead of being thrown, so the caller may get back a partly built dialog. Close
 * acts as both the default and the cancel button and routes through the base class
 * cancelButtonAction. setSystemName can be called after construction to work the system name into
 * the localized title.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400MessageDescription;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.TitleUtil;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400MessageDescriptionDialog extends HSJDialog {

	private JPanel dialogButtonsPanel = new JPanel();
	private FlowLayout dialogButtonsLayout = new FlowLayout();
	private OS400MessageDescription busObj;
	private JButton closeButton = new JButton();

	private static final Logger logger = LogManager.getLogger(OS400MessageDescriptionDialog.class);
	/**
	 * Loaded once per class from a bundle keyed by this class's name; supplies the title text and
	 * the standard close label.
	 */
	private static ResourceBundleHandler rbh;

	static {
		rbh = ResourceBundleHandler.getHandler(OS400MessageDescriptionDialog.class.getName());
	}

	/**
	 * Works the same as the Frame constructor; only the owner type differs.
	 */
	public OS400MessageDescriptionDialog(Dialog dialog, boolean modal, OS400MessageDescription busObj) {
		super(dialog, modal);
		try {
			this.busObj = busObj;
			initialize();
			pack();
		} catch (Exception ex) {
			String errorText = "Exception initializing OS400MessageDescriptionDialog.";
			logger.error(errorText, ex);
			ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
		}
	}

	public OS400MessageDescriptionDialog(Frame frame, boolean modal, OS400MessageDescription busObj) {
		super(frame, modal);
		try {
			this.busObj = busObj;
			initialize();
			pack();
		} catch (Exception ex) {
			String errorText = "Exception initializing OS400MessageDescriptionDialog.";
			logger.error(errorText, ex);
			ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
		}
	}

	/**
	 * Leaves busObj null, so the description panel is built from a null business object.
	 */
	public OS400MessageDescriptionDialog() {
		try {
			initialize();
			pack();
		} catch (Exception ex) {
			String errorText = "Exception initializing OS400MessageDescriptionDialog.";
			logger.error(errorText, ex);
			ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
		}
	}

	private void initialize() {
		setTitle(rbh.getText("Title"));
		setDefaultButton(closeButton);
		setCancelButton(closeButton);
		setDefaultHelp(CommonHelpManager.ID_OS400_MESSAGE_DESCRIPTION);

		closeButton.setText(rbh.getStdMsg("close_verb"));
		closeButton.addActionListener(new CloseButton_actionAdapter(this));
		dialogButtonsLayout.setAlignment(FlowLayout.RIGHT);
		dialogButtonsLayout.setHgap(6);
		dialogButtonsLayout.setVgap(6);
		dialogButtonsPanel.setLayout(dialogButtonsLayout);
		dialogButtonsPanel.add(closeButton, null);

		// Reads busObj, so each constructor that takes one must assign it before calling
		// initialize.
		OS400MessageDescriptionPanel os400MessageDescriptionPanel = new OS400MessageDescriptionPanel(busObj);

		getContentPane().add(os400MessageDescriptionPanel, BorderLayout.CENTER);
		getContentPane().add(dialogButtonsPanel, BorderLayout.SOUTH);

		this.setResizable(true);

		this.setCancelButton(closeButton);
		this.setDefaultButton(closeButton);
	}

	private void closeButton_actionPerformed() {
		cancelButtonAction();
	}

	/**
	 * Forwards button clicks to the dialog's private handler.
	 */
	class CloseButton_actionAdapter implements ActionListener {
		OS400MessageDescriptionDialog adaptee;

		CloseButton_actionAdapter(OS400MessageDescriptionDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.closeButton_actionPerformed();
		}
	}

	public void setSystemName(String systemName) {
		// Starts from the base localized title each time rather than the current title, so
		// repeated calls replace the system name instead of stacking it.
		String newTitle = TitleUtil.fixTitle(rbh.getText("Title"), systemName);
		setTitle(newTitle);
	}
}
