/*
 * Asks for one line of reply text in a dialog centred over the given frame and shown at the end of
 * the constructor, so for a modal dialog the caller reads getInputText once the constructor
 * returns. OK stores the text and closes through the parent's cancel action so the text survives.
 * A blank entry is rejected with an error dialog and the dialog stays open. Cancel clears the
 * stored text to an empty string.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusCustomReplyDialog extends HSJDialog
{
	static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(com.elratia.network.gui.statuscenter.StatusCustomReplyDialog.class);
	private JLabel lblInput = new JLabel();
	private JButton okButton = new JButton();
	private JButton cancelButton = new JButton();
	private HSJTextField txtInput = new HSJTextField();

	private String inputString = "";

	public StatusCustomReplyDialog(JFrame frame, boolean modal)
	{
		super(frame, modal);
		setTitle(rbh.getMsg("reply_entry_title"));
		// buildGUI replaces the okButton and cancelButton fields with new buttons, so the
		// listeners and the default and cancel buttons must be set after it, or they would attach
		// to buttons that are never shown.
		buildGUI();
		addListeners();
		setResizable(false);
		setDefaultButton(okButton);
		setCancelButton(cancelButton);
		pack();
		WindowSizing.centerWindowOverWindow(frame, this, false);
		setVisible(true);
	}

	private void buildGUI()
	{
		final Container cp = getContentPane();
		GridBagConstraints gbc = null;

		JPanel buttonPanel = null;

		cp.setLayout(new GridBagLayout());

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbc.gridy = 0;
		gbc.insets = new Insets(6, 6, 0, 6);
		lblInput.setText(rbh.getMsg("enter_custom_reply"));
		cp.add(lblInput, gbc);

		gbc.gridy++;
		cp.add(txtInput, gbc);

		gbc.gridy++;
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		okButton = new JButton(rbh.getStdMsg("ok"));
		buttonPanel.add(okButton);

		cancelButton = new JButton(rbh.getStdMsg("cancel"));
		buttonPanel.add(cancelButton);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		cp.add(buttonPanel, gbc);
	}

	public String getInputText()
	{
		return inputString;
	}

	private void addListeners()
	{
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent ev)
			{
				okAction();
			}
		});

		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent ev)
			{
				cancelButtonAction();
			}
		});
	}

	public void cancelButtonAction()
	{
		// The parent's cancel handling runs first and then the reply is cleared, so cancelling
		// always yields an empty string.
		super.cancelButtonAction();
		inputString = "";
	}

	private void okAction()
	{
		// The text is stored before validation, so a rejected blank entry stays in inputString
		// until it is overwritten.
		inputString = txtInput.getText();
		
		try
		{
			ValidationHelper.validateReqFieldForNullAndBlank("Status Reply", txtInput.getText());
		}
		catch(Exception ex)
		{
			ThrowableDialog.showThrowable(this, rbh.getText("status_reply_is_required"), ex);
			return;
		}
		
		// closes the dialog while keeping the entered reply
		super.cancelButtonAction();
	}

}
