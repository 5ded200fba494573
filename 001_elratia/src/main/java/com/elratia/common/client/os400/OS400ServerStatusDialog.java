/*
 * Shows a server's properties in a modal dialog that can only be opened through the static
 * showOS400ServerStatusDialog. That method builds the dialog and calls loadData. loadData looks up
 * the server information data manager for the routing ID, reads the Server for the current user's
 * identity, sets the title and fills the rows through loadFields and addField. The row counter is
 * shared state, so the fields stack in the order they are added. The dialog is packed and shown
 * only after a successful load.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.SystemNameUtil;
import com.elratia.common.server.busobj.OS400Server;
import com.elratia.common.server.busobj.Server;
import com.elratia.common.server.dm.ServerInfoDM;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that shows an OS/400 server's properties (operating system and level, auxiliary
 * storage, processors, serial number, model, processor feature and PTF level), read through the
 * server information data manager for a routing ID as the signed-on user.
 */
public class OS400ServerStatusDialog extends HSJDialog
{
	private static final long serialVersionUID = 1L;

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ServerStatusDialog.class.getName());

	private final JPanel fieldsPanel = new JPanel(new GridBagLayout());
	private final JButton btnClose = new JButton();
	/**
	 * The next grid row for addField; it only grows. An OS400Server fills rows 0 to 8 (nine
	 * fields), while any other Server fills rows 0 to 5.
	 */
	private int row = 0;

	/**
	 * Private, so instances are only made through showOS400ServerStatusDialog, which loads the
	 * data before the dialog is shown.
	 */
	private OS400ServerStatusDialog(Frame frame)
	{
		super(frame, true);
		fieldsPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("os400_server_status")));
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnClose.setText(rbh.getStdMsg("close_verb"));
		btnClose.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancelButtonAction();
			}
		});
		buttonPanel.add(btnClose);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fieldsPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		// The single button is registered as both the cancel and the default button of the dialog.
		setCancelButton(btnClose);
		setDefaultButton(btnClose);
		setDefaultHelp(CommonHelpManager.ID_OS400_SERVER_PROPERTIES);
	}

	/**
	 * Shows the dialog centred only if loading succeeded; on a failure the error has been shown and
	 * the dialog is closed without being shown.
	 */
	public static void showOS400ServerStatusDialog(Frame frame, BasicIdentifier routingID)
	{
		OS400ServerStatusDialog dialog = new OS400ServerStatusDialog(frame);
		// Loading comes before pack, so the size is computed with every field row already in
		// place.
		if (dialog.loadData(routingID))
		{
			dialog.pack();
			dialog.showCentered();
		}
		else
		{
			dialog.cancelButtonAction();
		}
	}

	private boolean loadData(BasicIdentifier routingID)
	{
		ServerInfoDM dm = null;
		try
		{
			// Any exception from the lookup lands in the catch below, including a
			// ClassCastException when the registered manager is not a ServerInfoDM.
			dm = (ServerInfoDM) ManagerRegistry.getManagerStartsWith(routingID, "COMMON.ServerInfoDM");
		}
		catch (Exception ex)
		{
			// Four recovery lines: the first names the missing manager and the third names the
			// routing ID. They ride on a ResourceUnavailableException that keeps the lookup
			// failure as its cause, so the error dialog can show both.
			String[] strings = { rbh.getStdMsg("recovery_1", "ServerInfoDM"), rbh.getStdMsg("recovery_2"),
					rbh.getStdMsg("recovery_3", routingID), rbh.getStdMsg("recovery_4") };
			ResourceUnavailableException rue = new ResourceUnavailableException(rbh.getMsg("no_data_manager"), ex);
			rue.setRecoveryOptions(strings);
			ThrowableDialog.showThrowable(this, rbh.getText("server_status"), rbh.getMsg("server_status"), rue);
			return false;
		}

		try
		{
			String systemName = SystemNameUtil.getSystemName(routingID);
			// A null server returns false without any error dialog, so the dialog is closed and
			// never appears.
			Server server = dm.getServerInfo(CurrentUser.getInstance().getIdentity());
			if (server == null)
				return false;
			// The title is set only after the server was read, so a failed read leaves it unset.
			setTitle(rbh.getMsg("title", systemName));
			loadFields(server);
			return true;
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(this, rbh.getText("server_status"), rbh.getMsg("server_status"), ex);
			return false;
		}
	}

	private void loadFields(Server server)
	{
		// These six fields apply to every Server; the processor count is turned into text, so zero
		// shows as "0".
		addField("operating_system", server.getName());
		addField("operating_system_level", server.getOSVersion());
		addField("total_aux_storage", server.getPhysicalMemory());
		addField("processor_type", join(server.getProcessorType()));
		addField("number_processors", String.valueOf(server.getNumberOfProcessors()));
		addField("serial_number", server.getHardwareSerialNumber());
		// The OS/400-only fields are appended after the common ones.
		if (server instanceof OS400Server)
		{
			OS400Server os400Server = (OS400Server) server;
			addField("model", os400Server.getModel());
			addField("process_feature_code", os400Server.getProcessorFeatureCode());
			addField("ptf_level", join(os400Server.getPTFLevel()));
		}
	}

	/** One read-only label and value line of the dialog. */
	private void addField(String labelKey, String value)
	{
		HSJTextField field = new HSJTextField();
		field.setEditable(false);
		field.setColumns(30);
		// A null value shows as an empty field.
		field.setText(value == null ? "" : value);
		fieldsPanel.add(new JLabel(rbh.getText(labelKey)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 6, 3, 6), 0, 0));
		fieldsPanel.add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(3, 0, 3, 6), 0, 0));
		row++;
	}

	private static String join(String[] values)
	{
		// Turns a list value into one line of text: {"A", "B"} gives "A, B", an empty array gives
		// "", and null gives "".
		return values == null ? "" : String.join(", ", values);
	}
}
