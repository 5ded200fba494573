/*
 * Builds a read-only panel for one message description. The constructor puts the message ID and
 * message file rows into a grid panel at the top through addField. When there is a description, it
 * also wraps an OS400MessageDescriptionTM in an HSJTable inside a titled scroll pane in the
 * centre. All label texts come from the class's static resource bundle handler, looked up by short
 * keys.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400MessageDescription;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows a message description: its message ID and message file, and its attributes in a table.
 * A null description shows empty fields and no attributes.
 */
public class OS400MessageDescriptionPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * One handler shared by all instances; it resolves short keys such as "Title", "message_id"
	 * and "message_attributes" for this class.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400MessageDescriptionPanel.class.getName());

	public OS400MessageDescriptionPanel(OS400MessageDescription busObj)
	{
		super(new BorderLayout(6, 6));
		setBorder(BorderFactory.createTitledBorder(rbh.getText("Title")));

		JPanel idPanel = new JPanel(new GridBagLayout());
		addField(idPanel, 0, "message_id", busObj == null ? "" : busObj.getMessageId());
		// The message file is shown qualified by its library; for example, library "LIB" and file
		// "MSGF" give "LIB/MSGF".
		addField(idPanel, 1, "message_file",
				busObj == null ? "" : busObj.getLibraryName() + "/" + busObj.getMessageFileName());
		add(idPanel, BorderLayout.NORTH);

		if (busObj != null)
		{
			OS400MessageDescriptionTM tm = new OS400MessageDescriptionTM(busObj);
			// The table takes its columns from the model's own column model rather than building
			// default ones.
			HSJTable table = new HSJTable(tm, tm.getTableColumnModel());
			JScrollPane scrollPane = new JScrollPane(table);
			scrollPane.setBorder(BorderFactory.createTitledBorder(rbh.getText("message_attributes")));
			scrollPane.setPreferredSize(new Dimension(360, 200));
			add(scrollPane, BorderLayout.CENTER);
		}
	}

	/**
	 * Adds one label and value row at the given grid row. The label sits in column 0 with no
	 * weight, and the field sits in column 1 with weightx 1.0 and horizontal fill, so only the
	 * fields stretch when the panel widens.
	 */
	private static void addField(JPanel panel, int row, String labelKey, String value)
	{
		HSJTextField field = new HSJTextField();
		field.setEditable(false);
		field.setText(value == null ? "" : value);
		panel.add(new JLabel(rbh.getText(labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
		panel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 6), 0, 0));
	}
}
