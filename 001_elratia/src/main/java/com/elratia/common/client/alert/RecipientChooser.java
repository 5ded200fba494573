/*
 * A Swing panel that lets the user enter or prompt for an alert recipient. It shows a titled inner
 * panel with a label, an uppercase text field and a finder button. The recipient name is kept in
 * pagerName apart from the field: setPagerName and setPager copy it into the field, getPager
 * copies the field back, and getPagerText reads the field directly. All values are right-trimmed.
 * The editable flag switches the field between its normal and an empty border, and keeps
 * setEnabledAll from changing the field while it is read-only.
 */
package com.elratia.common.client.alert;

import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class RecipientChooser extends JPanel {
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(RecipientChooser.class);
	public JPanel jPanel1 = new JPanel();
	public TitledBorder titledBorder1;
	public GridBagLayout gridBagLayout1 = new GridBagLayout();
	public FinderButton btnPrompt = new FinderButton();
	public RestrictedInputTextField fldPager = new RestrictedInputTextField();
	public JLabel lblpagerName = new JLabel();
	public GridBagLayout gridBagLayout2 = new GridBagLayout();
	private String pagerName = "";
	private boolean editable = true;
	/**
	 * This captures the field's default border, because fldPager is initialised earlier in
	 * declaration order. setEditable can then restore that border after switching to read-only.
	 */
	Border borderEdit = fldPager.getBorder();
	Border borderReadonly = BorderFactory.createEmptyBorder();

	public RecipientChooser() {
		jbInit();
	}

	private void jbInit() {
		titledBorder1 = new TitledBorder(rbh.getText("title"));
		setLayout(gridBagLayout2);
		jPanel1.setBorder(titledBorder1);
		jPanel1.setLayout(gridBagLayout1);
		titledBorder1.setBorder(BorderFactory.createEtchedBorder());
		lblpagerName.setText(rbh.getText("recipient_name"));
		fldPager.setMinimumSize(new Dimension(4, 21));
		fldPager.setPreferredSize(new Dimension(4, 21));
		fldPager.setEditable(editable);
		fldPager.setup(10, false, RestrictedInputTextField.FORCE_UPPERCASE);
		if (!editable)
			fldPager.setBorder(borderReadonly);
		else
			fldPager.setBorder(borderEdit);
		// A width and height of 0 equal GridBagConstraints.REMAINDER. With weights of 1.0 and BOTH
		// fill, the inner panel takes up the whole chooser.
		this.add(jPanel1, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(btnPrompt, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		// The label sits in column 0, the field in column 1 and the button in column 2. Only the
		// field has weightx 1.0, so it takes all extra width.
		jPanel1.add(fldPager, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		jPanel1.add(lblpagerName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
	}

	public void setBorderTitle(String title) {
		// A null or empty title removes the inner panel's border entirely instead of showing a
		// blank title.
		if (title != null && title.equals("") == false)
			titledBorder1.setTitle(title);
		else
			jPanel1.setBorder(null);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean edit) {
		editable = edit;
		fldPager.setEditable(edit);
		if (edit)
			fldPager.setBorder(borderEdit);
		else
			fldPager.setBorder(borderReadonly);
	}

	public void setLabel(String text) {
		if (text == null)
			lblpagerName.setText("");
		lblpagerName.setText(text);
	}

	public String getPagerText() {
		return Convert.trimR(fldPager.getText());
	}

	public void setPager() {
		fldPager.setText(pagerName);
	}

	/**
	 * Despite its name, this returns nothing. It stores the field's right-trimmed text in
	 * pagerName for a later getPagerName call.
	 */
	public void getPager() {
		pagerName = Convert.trimR(fldPager.getText());
	}

	public String getPagerName() {
		return Convert.trimR(pagerName);
	}

	public void setPagerName(String text) {
		pagerName = Convert.trimR(text);
		setPager();
	}

	public void setEnabledAll(boolean enableValue) {
		lblpagerName.setEnabled(enableValue);
		// A read-only field keeps its enabled state, while the label and button always follow
		// enableValue.
		if (editable)
			fldPager.setEnabled(enableValue);
		btnPrompt.setEnabled(enableValue);
	}

}
