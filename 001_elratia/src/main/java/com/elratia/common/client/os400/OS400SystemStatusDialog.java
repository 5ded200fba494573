/*
 * Builds a modal, read-only dialog that shows one system-status snapshot: processor use, auxiliary
 * storage sizes, job counts, signed-on users, the time the status was gathered, and a table of
 * storage pools. The static entry point constructs the dialog, and jbInit lays out every
 * component. loadData then looks up a data manager for the routing identifier and fetches the
 * status, and loadFields copies it into the fields and builds the pools table. The dialog is shown
 * only if that load succeeds. Refresh reruns loadData through a worker for the remembered routing
 * identifier. Close saves the pools table's column layout before closing.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SystemStatus;
import com.elratia.common.as400.dm.OS400SystemStatusDM;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.DateTranslator;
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
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OS400SystemStatusDialog extends HSJDialog
{
	/**
	 * Shared by all instances and keyed by this class's name; it supplies every label, title and
	 * error text shown here.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler
			.getHandler(OS400SystemStatusDialog.class.getName());

	private JPanel contentPane = new JPanel(new GridBagLayout());
	private JPanel pnlPools = new JPanel();
	private JScrollPane pnlScrollPane = new JScrollPane();
	private JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private JButton bntClose = new JButton();
	private JButton btnRefresh = new JButton();

	/**
	 * Holds the last status fetched; it stays null until loadData succeeds and is replaced on each
	 * reload.
	 */
	private OS400SystemStatus oss;

	private JLabel lblUtilization = new JLabel();
	private JLabel lblSysAsp = new JLabel();
	private JLabel lblAspUsed = new JLabel();
	private JLabel lblTotalAsp = new JLabel();
	private JLabel lblTotJobs = new JLabel();
	private JLabel lblBchJobs = new JLabel();
	private JLabel lblUsrJobs = new JLabel();
	private JLabel lblDateTime = new JLabel();

	private JPanel pnlUtilization = new JPanel();
	private JPanel pnlAsp = new JPanel();
	private JPanel pnlJobs = new JPanel();
	private JPanel pnlUsers = new JPanel();
	private JPanel pnlDateTime = new JPanel();

	private HSJTextField fldPctProcUnitUsed = new HSJTextField();
	private HSJTextField fldSysAsp = new HSJTextField();
	private HSJTextField fldPctSysAspUsed = new HSJTextField();
	private HSJTextField fldTotAspSize = new HSJTextField();
	private HSJTextField fldTotJobsInSystem = new HSJTextField();
	private HSJTextField fldTotBatchJobs = new HSJTextField();
	private HSJTextField fldUserSignedOn = new HSJTextField();
	private HSJTextField fldDateTimeStatusGathered = new HSJTextField();

	/**
	 * Set by loadData before loadFields runs, because loadFields puts it into the dialog title.
	 */
	private String systemName;
	/**
	 * Kept so that reload can fetch the same system again without the caller passing the
	 * identifier a second time.
	 */
	private BasicIdentifier currentRoutingID;

	/**
	 * Stays null until the first successful loadFields, and a new table is built on every load;
	 * bntCloseAction checks for null before saving its layout.
	 */
	private HSJTable poolsTable;
	/**
	 * Key under which the pools table's column layout is restored in loadFields and stored in
	 * bntCloseAction, using the "COMMON" application config manager.
	 */
	private static final String COLUMN_LAYOUT_NAME = "OS400SystemStatus.columnLayout";

	/**
	 * Private so callers must use showOS400SystemStatusDialog. If jbInit throws, the error is
	 * shown but construction still completes, so the dialog may be only partly laid out.
	 */
	private OS400SystemStatusDialog(Frame frame, boolean modal)
	{
		super(frame, modal);
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(this, rbh.getText("system_status"),
					rbh.getMsg("error_getting_system_status"), ex);
		}
	}

	/**
	 * Creates the dialog, loads the data, and shows it centered only when loadData returns true;
	 * otherwise the dialog is closed through the cancel path without ever being shown.
	 */
	public static void showOS400SystemStatusDialog(Frame frame, BasicIdentifier routingID)
	{
		OS400SystemStatusDialog ossd = new OS400SystemStatusDialog(frame, true);
		if (ossd.loadData(routingID))
		{
			ossd.showCentered();
		}
		else
		{
			ossd.cancelButtonAction();
		}
	}

	/**
	 * Returns true only when the manager is found, the status is not null and the fields are
	 * filled. Failures are reported in a ThrowableDialog, except a null status, which returns
	 * false with no message.
	 */
	private boolean loadData(BasicIdentifier routingID)
	{
		OS400SystemStatusDM ossdm = null;
		currentRoutingID = routingID;

		try
		{
			// The manager is found by name prefix within the given routing identifier; any failure
			// here is wrapped in a ResourceUnavailableException that carries four recovery hints,
			// one of which names the routing identifier.
			ossdm = (OS400SystemStatusDM) ManagerRegistry.getManagerStartsWith(routingID,
					"COMMON.OS400SystemStatusDM");
		}
		catch (Exception ex)
		{
			String[] strings = { rbh.getStdMsg("recovery_1", "OS400SystemStatusDM"),
					rbh.getStdMsg("recovery_2"), rbh.getStdMsg("recovery_3", routingID),
					rbh.getStdMsg("recovery_4") };
			ossdm = null;
			ResourceUnavailableException rue = new ResourceUnavailableException(
					"Could not get the System Status Data Manager", ex);
			rue.setRecoveryOptions(strings);
			ThrowableDialog.showThrowable(this, rbh.getText("system_status"),
					rbh.getMsg("error_getting_system_status"), rue);
			return false;
		}

		try
		{
			systemName = SystemNameUtil.getSystemName(routingID);
			// The routing identifier only selects the manager; the status itself is requested for
			// the current user's identity.
			oss = ossdm.getSystemStatus(CurrentUser.getInstance().getIdentity());
			if (oss == null)
				return false;
			loadFields();
			return true;
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(this, rbh.getText("system_status"),
					rbh.getMsg("error_getting_system_status"), ex);
			return false;
		}
	}

	/**
	 * Requires oss and systemName to be set already, so it is called only from loadData after both
	 * assignments.
	 */
	private void loadFields()
	{
		setTitle(rbh.getMsg("title", systemName));
		fldPctProcUnitUsed.setText(Float.toString(oss.getPercentProcessingUnitUsed()));
		// Formats with the default locale's grouping and appends the megabyte suffix; for example,
		// 1234567 in a US locale reads "1,234,567" followed by that suffix.
		fldSysAsp.setText(NumberFormat.getInstance().format(oss.getSystemASP())
				+ rbh.getStdMsg("MegaBytes"));
		fldPctSysAspUsed.setText(Float.toString(oss.getPercentSystemASPUsed()));
		fldTotAspSize.setText(NumberFormat.getInstance().format(oss.getTotalAuxiliaryStorage())
				+ rbh.getStdMsg("MegaBytes"));
		fldTotJobsInSystem.setText(Integer.toString(oss.getJobsInSystem()));
		fldTotBatchJobs.setText(Integer.toString(oss.getBatchJobsRunning()));
		fldUserSignedOn.setText(Integer.toString(oss.getUsersCurrentSignedOn()));
		fldDateTimeStatusGathered.setText(DateTranslator.formatDateTime(oss
				.getDateAndTimeStatusGathered()));

		// The pool rows become the table's data set; the model builds its own column model, so
		// setColumnModel is needed for its widths and renderers to take effect.
		ArrayDataSet dsPools = new ArrayDataSet(oss.getOS400SystemPools());
		OS400SystemStatusTM statusTM = new OS400SystemStatusTM(dsPools);
		poolsTable = new HSJTable(statusTM);
		poolsTable.setColumnModel(statusTM.getTableColumnModel());
		// With auto-resize off, columns keep their preferred widths and the scroll pane scrolls
		// horizontally instead of squeezing them.
		poolsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// A JViewport holds a single view, so adding the newly built table on reload replaces the
		// previous one.
		pnlScrollPane.getViewport().add(poolsTable, null);
		TableUtilities.addCopyMenuToTable(poolsTable, true);

		IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager("COMMON");
		// The saved layout can only be restored after the table and its column model exist, so
		// this step must come last.
		TableUtilities.restoreColumnLayout(manager, COLUMN_LAYOUT_NAME, poolsTable);
	}

	/**
	 * Component initialization.
	 */
	private void jbInit()
	{
		// Only builds and wires the components; no data is loaded here, so the fields stay empty
		// until loadFields runs.
		setContentPane(contentPane);
		bntClose.setText(rbh.getStdMsg("close_verb"));
		btnRefresh.setText(rbh.getStdMsg("refresh_verb"));

		// Add listeners
		bntClose.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				bntCloseAction();
			}
		});
		btnRefresh.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				reload();
			}
		});

		// Registers the buttons with the base dialog's refresh, cancel and default roles; Close
		// fills both the cancel and default roles.
		setRefreshButton(btnRefresh);
		setCancelButton(bntClose);
		setDefaultButton(bntClose);

		// Enable F1 help...
		setDefaultHelp(CommonHelpManager.ID_OS400_SYSTEM_STATUS);

		// Add content to the dialog.
		int w = (int) new HSJTextField(60).getPreferredSize().getWidth();
		// The panel's size is fixed from font metrics: the width of a 60-column field and the
		// height of 30 single-line fields. Because the dialog is not resizable, this size holds.
		int h = (int) new HSJTextField(1).getPreferredSize().getHeight() * 30;
		contentPane.setPreferredSize(new Dimension(w, h));
		setResizable(false);

		// Set labels
		lblUtilization.setText(rbh.getText("util"));
		lblSysAsp.setText(rbh.getText("asp_size"));
		lblAspUsed.setText(rbh.getText("asp_used"));
		lblTotalAsp.setText(rbh.getText("asp_total"));
		lblTotJobs.setText(rbh.getText("jobs"));
		lblBchJobs.setText(rbh.getText("bch_jobs"));
		lblUsrJobs.setText(rbh.getText("user_jobs"));
		lblDateTime.setText(rbh.getText("server_date_time"));

		// Set layout for panel
		pnlDateTime.setLayout(new GridBagLayout());
		pnlUsers.setLayout(new GridBagLayout());
		pnlUtilization.setLayout(new GridBagLayout());
		pnlAsp.setLayout(new GridBagLayout());
		pnlJobs.setLayout(new GridBagLayout());
		pnlPools.setBorder(BorderFactory.createTitledBorder(rbh.getText("storage_pools")));
		pnlPools.setLayout(new GridBagLayout());

		// Each value field is borderless and read-only, so it reads like a label while its text
		// can still be selected.
		fldPctProcUnitUsed.setBorder(null);
		fldPctProcUnitUsed.setEditable(false);

		fldSysAsp.setBorder(null);
		fldSysAsp.setEditable(false);

		fldPctSysAspUsed.setBorder(null);
		fldPctSysAspUsed.setEditable(false);

		fldTotAspSize.setBorder(null);
		fldTotAspSize.setEditable(false);

		fldTotJobsInSystem.setBorder(null);
		fldTotJobsInSystem.setEditable(false);

		fldTotBatchJobs.setBorder(null);
		fldTotBatchJobs.setEditable(false);

		fldUserSignedOn.setBorder(null);
		fldUserSignedOn.setEditable(false);

		fldDateTimeStatusGathered.setBorder(null);
		fldDateTimeStatusGathered.setEditable(false);

		// set borders/labels for Panels
		pnlUtilization.setBorder(BorderFactory.createTitledBorder(rbh.getText("cpu_status")));
		pnlAsp.setBorder(BorderFactory.createTitledBorder(rbh.getText("aux_storage_status")));
		pnlJobs.setBorder(BorderFactory.createTitledBorder(rbh.getText("jobs_status")));
		pnlUsers.setBorder(BorderFactory.createTitledBorder(rbh.getText("user_status")));

		buttonPanel.add(btnRefresh, null);
		buttonPanel.add(bntClose, null);

		// Within each small panel, the label sits in column 0 with no fill and the value field
		// takes column 1, and its x weight gives it the remaining width.
		pnlDateTime.add(lblDateTime, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlDateTime.add(fldDateTimeStatusGathered, new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlUtilization.add(lblUtilization, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlUtilization.add(fldPctProcUnitUsed, new GridBagConstraints(1, 0, 1, 1, 2.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlAsp.add(lblSysAsp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlAsp.add(lblAspUsed, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlAsp.add(lblTotalAsp, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		// The ASP fields sit in column 2, which leaves column 1 empty. Grid positions, not the
		// order of the add calls, decide placement, so fldSysAsp added last still appears in row
		// 0.
		pnlAsp.add(fldPctSysAspUsed, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		pnlAsp.add(fldTotAspSize, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));
		pnlAsp.add(fldSysAsp, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlJobs.add(lblTotJobs, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlJobs.add(lblBchJobs, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlJobs.add(fldTotJobsInSystem, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlJobs.add(fldTotBatchJobs, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlUsers.add(lblUsrJobs, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlUsers.add(fldUserSignedOn, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6), 0, 0));

		pnlPools.add(pnlScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

		contentPane.add(pnlDateTime, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(pnlUtilization, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(pnlAsp, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(pnlJobs, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
		contentPane.add(pnlUsers, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0,
				0));
		// This is the only row with a y weight, so the pools panel takes all extra vertical space
		// while the rows above keep their preferred heights.
		contentPane.add(pnlPools, new GridBagConstraints(0, 5, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0,
				0));
		// With no fill and a SOUTHEAST anchor, the buttons keep their natural size in the
		// lower-right corner.
		contentPane.add(buttonPanel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(0, 0, 6, 6), 0,
				0));
	}

	/**
	 * Saves the column layout only when a table exists, that is, after at least one successful
	 * load, and then closes the dialog through the cancel path.
	 */
	private void bntCloseAction()
	{
		if (poolsTable != null)
		{
			IApplicationConfigManager manager = CommonMRHelper.getApplicationConfigManager("COMMON");
			TableUtilities.storeColumnLayout(manager, COLUMN_LAYOUT_NAME, poolsTable);
		}
		cancelButtonAction();
	}

	private void reload()
	{
		// The title text shows a loading placeholder in place of the system name while the worker
		// runs.
		setTitle(rbh.getMsg("title", "Loading..."));
		repaint();
		SwingWorkerTarget systemStatusWorker = new SwingWorkerTarget()
		{
			public void construct()
			{
				// The result of loadData is ignored here; on failure the error is still shown, but
				// the fields keep the values from the previous load.
				loadData(currentRoutingID);
			}
		};
		suspendAndRun(systemStatusWorker);
		repaint();
	}
}
