/*
 * Shows a dialog with a packet's type, its description and a two-column name/value table built
 * from a Properties object through PacketDataPropertiesTM, whose cells are not editable. The
 * constructor stores its arguments and then calls initialize, which sets the help topic and builds
 * the layout in jbInit. showPacketDataPropertiesDialog creates the dialog and shows it centered.
 * The close button is registered as the cancel button and also reaches cancelButtonAction through
 * the adapter class.
 */
package com.elratia.network.gui.explorer.properties;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.NETHelpManager;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class PacketDataPropertiesDialog extends HSJDialog {

	private JPanel ppdMainPanel = new JPanel();
	private JPanel ppdTablePanel = new JPanel();
	private JPanel closePanel = new JPanel();

	private JLabel lblType = new JLabel(rbh.getText("type"));
	private JLabel lblDescription = new JLabel(rbh.getText("description"));

	private DataLabel dlType = new DataLabel();
	private DataLabel dlDescription = new DataLabel();

	private GridBagLayout ppdMainGridBagLayout = new GridBagLayout();
	private GridBagLayout ppdTableGridBagLayout = new GridBagLayout();

	private FlowLayout closeFlowLayout = new FlowLayout();

	private JScrollPane ppdScrollPane = new JScrollPane();
	private HSJTable ppdTable = null;
	private JButton closeButton = new JButton();
	private PacketDataPropertiesTM ppdTableModel = null;
	private Properties props = null;
	private String type;
	private String description;
	/**
	 * Static, so it is set when the class loads, before the instance field initializers above that
	 * call it for the label texts.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(PacketDataPropertiesDialog.class.getName());

	/**
	 * This is a constructor
	 *
	 * @param parent
	 *            the parent dialog
	 * @param props
	 *            list of key/value pairs from the packet data
	 * @param type
	 *            type of packet
	 * @param description
	 *            description of the packet
	 */
	public PacketDataPropertiesDialog(Dialog parent, Properties props, String type, String description) {
		super(parent, true);
		this.props = props;
		this.type = type;
		this.description = description;
		// initialize reads props, type and description, so they must be stored first.
		initialize();
	}

	public static void showPacketDataPropertiesDialog(Dialog parent, Properties props, String type, String description) {
		PacketDataPropertiesDialog ppd = new PacketDataPropertiesDialog(parent, props, type, description);
		ppd.showCentered();
	}

	private void initialize() {
		setDefaultHelp(NETHelpManager.NET_PACKET_DATA_PROPS);
		jbInit();
	}

	private void jbInit() {

		ppdMainPanel.setLayout(ppdMainGridBagLayout);
		ppdTablePanel.setLayout(ppdTableGridBagLayout);
		ppdTablePanel.setBorder(BorderFactory.createEmptyBorder());
		ppdTablePanel.setDebugGraphicsOptions(0);

		closeButton.setText(rbh.getStdMsg("close"));
		// Clicks go through the adapter class to closeButton_actionPerformed.
		closeButton.addActionListener(new PacketDataPropertiesDialog_closeButton_actionAdapter(this));
		closePanel.setLayout(closeFlowLayout);
		closeFlowLayout.setAlignment(FlowLayout.RIGHT);
		closeFlowLayout.setHgap(6);
		closeFlowLayout.setVgap(6);

		setTitle(rbh.getText("title"));
		getContentPane().add(ppdMainPanel, BorderLayout.CENTER);
		// Registers closeButton with HSJDialog as its cancel button; the click handler also ends
		// in cancelButtonAction.
		setCancelButton(closeButton);

		// The table model copies every name/value pair of props into its own rows when it is
		// built.
		ppdTableModel = new PacketDataPropertiesTM(props);

		ppdTable = new HSJTable(ppdTableModel);

		ppdTable.setRowHeight(20);
		ppdTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// Installs the column model built by PacketDataPropertiesTM, which carries its headers,
		// 278-pixel widths and left-aligned renderers.
		ppdTable.setColumnModel(ppdTableModel.getTableColumnModel());
		ppdTable.setModel(ppdTableModel);
		// Lets the user select several rows at once, in any combination of ranges.
		ppdTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		ppdTable.setRowSelectionAllowed(true);
		ppdTable.setFocusable(true);
		ppdTable.getTableHeader().setReorderingAllowed(false);
		ppdTable.setUseGreyBarRenderer(true);

		dlType.setText(type);
		dlDescription.setText(description);

		// Sets the table area's starting size to 580 by 180 pixels, wide enough for the two
		// 278-pixel columns side by side.
		ppdScrollPane.setPreferredSize(new Dimension(580, 180));

		// Rows 0 and 1 pair a label in grid column 0 (weightx 0, so it keeps its width) with its
		// value in grid column 1 (weightx 1, so it takes the extra width).
		ppdMainPanel.add(lblType, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		ppdMainPanel.add(dlType, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		ppdMainPanel.add(lblDescription, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		ppdMainPanel.add(dlDescription, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		// Row 2 spans both grid columns so the table runs the full width of the dialog.
		ppdMainPanel.add(ppdTablePanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		ppdTablePanel.add(ppdScrollPane, new GridBagConstraints(0, 0, 2, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		ppdScrollPane.getViewport().add(ppdTable, null);

		// Weighty 0 with horizontal fill keeps the button row at its natural height while the rows
		// above share any extra vertical space.
		ppdMainPanel.add(closePanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		closePanel.add(closeButton, null);
		TableUtilities.addCopyMenuToTable(ppdTable, true);
	}

	/**
	 * Closing takes the same cancel action as the registered cancel button.
	 */
	void closeButton_actionPerformed(ActionEvent e) {
		cancelButtonAction();
	}
}
