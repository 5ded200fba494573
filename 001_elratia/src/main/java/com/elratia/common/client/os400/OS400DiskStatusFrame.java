/*
 * Builds and shows a frame that lists the disk units of one system in a sortable, read-only table.
 * show stores the routing identifier in a static field and then constructs the frame. The
 * constructor runs initialize, which restores the saved window bounds, wires a hidden F5 button to
 * table.reload, binds an OS400DiskStatusTM to the table and points it at an
 * OS400DiskStatusDataSetProducer for that identifier before the first reload. cancelButtonAction
 * saves the window bounds and column layout under fixed keys so the next frame restores them.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.SystemNameUtil;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OS400DiskStatusFrame extends HSJFrame {
	private static final long serialVersionUID = 7903110407241553237L;

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400DiskStatusFrame.class.getName());

	private JPanel contentPane = new JPanel(new GridBagLayout());
	private JPanel pnlPools = new JPanel();
	private JScrollPane pnlScrollPane = new JScrollPane();
	private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton hiddenRefreshF5Button = new JButton();

	private String systemName;

	/**
	 * Static so that initialize, which runs inside the constructor, can read the identifier set by
	 * show; each call to show replaces the value that the next constructed frame reads.
	 */
	private static BasicIdentifier currentRoutingID;

	private Frame parentFrame;
	IApplicationConfigManager configManager;

	private SortableTable table;

	private static final String COLUMN_LAYOUT_NAME = "OS400DiskStatus.columnLayout";

	// Key used to store this Frame's window positioning
	public static final String DISK_STATUS = "OS400DiskStatus";

	private OS400DiskStatusFrame(Frame parentFrame) {
		this.parentFrame = parentFrame;

		HSJFrame.registerWithRootFrame(this);

		// Any exception escaping initialize is shown in an error dialog instead of propagating, so
		// show still goes on to make the frame visible.
		try {
			initialize();
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(this, rbh.getText("disk_status"),
					rbh.getMsg("error_getting_disk_status"), ex);
		}
	}

	public static void show(Frame parentFrame, BasicIdentifier routingID) {
		// routingID reference is being held at class level for reloading.
		currentRoutingID = routingID;
		OS400DiskStatusFrame ds = new OS400DiskStatusFrame(parentFrame);
		ds.setVisible(true);

	}

	// Component initialization
	private void initialize() {
		setIconImage(ImageHandling.getIconFromClasspath("com/elratia/common/client/images/view-drive_16.png")
				.getImage());
		setContentPane(contentPane);

		// Fetched before restoreWindowSettings and restoreColumnLayout, which both read from it;
		// cancelButtonAction later stores into the same manager.
		configManager = CommonMRHelper.getApplicationConfigManager("COMMON");

		WindowSizing.restoreWindowSettings(configManager, DISK_STATUS, this, new Dimension(680, 300), parentFrame);

		// Hidden button used as to take advantage of native F5 (refresh) shortcut.
		hiddenRefreshF5Button.setVisible(false);
		// The listener reads the table field only when the button fires, so assigning table
		// further down is fine.
		hiddenRefreshF5Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				table.reload(); // When button is selected, call the reload action
			}
		});

		setRefreshButton(hiddenRefreshF5Button);
		setDefaultHelp(CommonHelpManager.ID_OS400_DISK_STATUS);

		OS400DiskStatusTM statusTM = new OS400DiskStatusTM();
		table = new SortableTable(statusTM);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setSuspendOnReload(true, this);

		// If the name lookup or producer creation fails, the error is shown and layout continues,
		// leaving the frame with an empty table and possibly no title.
		try {
			systemName = SystemNameUtil.getSystemName(currentRoutingID);
			setTitle(rbh.getMsg("title", systemName));

			// Create the link to our Data Producer
			OS400DiskStatusDataSetProducer dsdp = new OS400DiskStatusDataSetProducer(currentRoutingID);
			// The producer has to be set before the reload below so the model has a source to
			// fetch from.
			table.setProducer(dsdp);

			// Tell our TableModel to go get the data.
			table.reload();
		} catch (Exception e) {
			ThrowableDialog.showThrowable(this, rbh.getMsg("unable_display_disk_status"), e);
		}

		pnlScrollPane.getViewport().add(table, null);
		TableUtilities.addCopyMenuToTable(table, true);
		// Restored only after the model is bound, so the saved layout applies to the model's
		// columns.
		TableUtilities.restoreColumnLayout(configManager, COLUMN_LAYOUT_NAME, table);

		// The preferred size scales with the font: the width of a 60-column text field and 30
		// times the height of a one-row field, so a 20-pixel row gives 600 pixels.
		int w = (int) new HSJTextField(60).getPreferredSize().getWidth();
		int h = (int) new HSJTextField(1).getPreferredSize().getHeight() * 30;
		contentPane.setPreferredSize(new Dimension(w, h));

		pnlPools.setLayout(new GridBagLayout());
		pnlPools.add(pnlScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		// Rows 5 and 6 only fix the order: the table panel fills the space above, and the button
		// panel gets no weight and stays at the bottom right.
		contentPane.add(pnlPools, new GridBagConstraints(0, 5, 1, 1, 1.0D, 1.0D, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		contentPane.add(buttonPanel, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.SOUTHEAST,
				GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0, 0));
	}

	@Override
	public void cancelButtonAction() {
		// Since we want to save this windows position and size no matter which button they click, we will put this here.
		WindowSizing.storeWindowSettings(configManager, DISK_STATUS, this);
		TableUtilities.storeColumnLayout(configManager, COLUMN_LAYOUT_NAME, table);

		super.cancelButtonAction();
	}

	/**
	 * Refetches through the producer, the same call the hidden F5 button makes.
	 */
	public void reload() {
		table.reload();
	}

}
