/*
 * Shows a modal setup dialog for one report, wrapping a caller-supplied report panel with the
 * report's name, description and a choice of spooled-file or HTML output. The constructor fetches
 * the NETWORK config manager, then loadScreen fills the fields from the report info or from saved
 * defaults, then jbInit lays out the components and wires the listeners. Preview, Submit and
 * Schedule copy the screen values into the shared report info through processScreen inside
 * SwingWorkerTarget callbacks. Submit builds an SBMJOB command for the report access manager,
 * while Schedule opens a schedule job setup dialog. Cancel saves the current output choices as
 * per-report defaults before hiding.
 */
package com.elratia.network.gui.explorer.reporting;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.MessageListDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.os400.OS400ObjectChooser;
import com.elratia.common.client.os400.ObjectFinder;
import com.elratia.common.client.schedule.ScheduleJobSetupDialog;
import com.elratia.common.client.util.ComponentUtil;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowUtil;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.dm.ProductSupportDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.schedule.CommonScheduleJob;
import com.elratia.common.core.schedule.CommonScheduleJobDM;
import com.elratia.common.core.schedule.SchedulePCMLException;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ReportAM;
import com.elratia.network.core.reporting.AbstractReportInfo;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.explorer.NETExplorerFrame;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportDialog extends HSJDialog
{
	private static Logger logger = LogManager.getLogger(ReportDialog.class);
	/**
	 * Messages are looked up under this class's name, so keys such as output_options must exist in
	 * that bundle.
	 */
	private static ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(ReportDialog.class.getName());

	/**
	 * Stays null if the lookup in getConfigManager fails; loadScreen and the cancel handler then
	 * skip loading and saving defaults.
	 */
	private IApplicationConfigManager configMgr = null;

	/**
	 * Static, so every ReportDialog shares one tracker window; it is created on the first HTML
	 * preview and reused afterwards.
	 */
	private static ReportTrackerFrame reportTracker;

	/**
	 * Taken from the report panel and edited in place, so values set by processScreen are visible
	 * to the panel and to the preview tracker.
	 */
	private AbstractReportInfo reportInfo;
	/**
	 * Filled lazily by processAction on the first submit or schedule and reused on later clicks;
	 * null means the lookup failed or has not run yet.
	 */
	private ProductInstance netPrdInst = null;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private GridBagLayout gbName = new GridBagLayout();
	private FlowLayout flowLayout1 = new FlowLayout();
	private JPanel pnlButtons = new JPanel();
	private JPanel pnlName = new JPanel();
	private AbstractReportPanel reportPanel;
	private JLabel nameLabel = new JLabel(rbh.getStdMsg("name_noun") + ":");
	private DataLabel nameTextField = new DataLabel();
	private JLabel descriptionLabel = new JLabel(rbh.getStdMsg("description") + ":");
	private DataLabel descriptionTextField = new DataLabel();
	private JButton btnSchedule = new JButton();
	private JButton btnSubmit = new JButton();
	private JButton btnHTMLPreview = new JButton();
	private JButton btnCancel = new JButton(rbh.getStdMsg("cancel_verb"));
	private JPanel pnlOutputOptions = new JPanel();
	private GridBagLayout gbOutputOptions = new GridBagLayout();
	private JRadioButton optSpooledFile = new JRadioButton();
	private Border border1;
	private TitledBorder titledBorder1;
	private JRadioButton optHTML = new JRadioButton();
	private OS400ObjectChooser txtOutq = new OS400ObjectChooser();
	private HSJTextField txtIFSPath = new HSJTextField();
	private ButtonGroup btngrpOutputOption = new ButtonGroup();

	/**
	 * The order matters: loadScreen reads configMgr, so getConfigManager must run first. Any
	 * exception is only logged at debug level, which can leave the dialog partly built.
	 */
	public ReportDialog(NETExplorerFrame frame, AbstractReportPanel reportPanel)
	{
		super(frame, true);

		this.reportPanel = reportPanel;
		this.reportInfo = this.reportPanel.getReportInfo();

		try
		{
			getConfigManager();
			loadScreen();
			jbInit();
		}
		catch(Exception e)
		{
			ReportDialog.logger.debug("Error creating dialog.", e);
		}
	}

	/**
	 * Builds the layout: pnlName holds name and description in rows 0 and 1, with the output
	 * options panel spanning both columns in row 2. The content pane stacks pnlName, the report
	 * panel and the buttons; the report panel alone has weighty 1, so it takes any extra height.
	 */
	private void jbInit() throws Exception
	{
		this.titledBorder1 = BorderFactory.createTitledBorder(rbh.getText("output_options"));
		this.setTitle(rbh.getStdMsg("report_setup"));
		this.setResizable(false);
		this.getContentPane().setLayout(this.gridBagLayout1);

		pnlName.setLayout(gbName);
		this.setCancelButton(btnCancel);

		btnSchedule.setText(rbh.getStdMsg("schedule_verb"));
		// charAt(0) throws if the mnemonic message is empty.
		btnSchedule.setMnemonic(rbh.getMsg("schedule_verb_mnemonic").charAt(0));
		btnSchedule.setSelected(false);
		btnSchedule.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnSchedule_actionPerformed(e);
			}
		});

		btnSubmit.setText(rbh.getStdMsg("submit_verb"));
		btnSubmit.setMnemonic(rbh.getMsg("submit_verb_mnemonic").charAt(0));
		btnSubmit.setSelected(false);
		btnSubmit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnSubmit_actionPerformed(e);
			}
		});

		btnHTMLPreview.setText(rbh.getText("html_preview"));
		btnHTMLPreview.setMnemonic(rbh.getMsg("html_preview_mnemonic").charAt(0));
		btnHTMLPreview.setSelected(false);
		btnHTMLPreview.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnHTMLPreview_actionPerformed(e);
			}
		});

		btnCancel.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnCancel_actionPerformed(e);
			}
		});

		pnlButtons.setLayout(this.flowLayout1);
		this.flowLayout1.setAlignment(FlowLayout.RIGHT);
		this.flowLayout1.setHgap(6);
		this.flowLayout1.setVgap(6);
		pnlOutputOptions.setLayout(gbOutputOptions);

		optSpooledFile.setText(rbh.getStdMsg("spooled_file"));
		optSpooledFile.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				optSpooledFile_actionPerformed(e);
			}
		});

		pnlOutputOptions.setBorder(titledBorder1);
		optHTML.setText(rbh.getStdMsg("html"));
		optHTML.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				optHTML_actionPerformed(e);
			}
		});

		// Grouping the two radio buttons makes selecting one deselect the other, which the enable
		// logic in the radio handlers relies on.
		btngrpOutputOption.add(optSpooledFile);
		btngrpOutputOption.add(optHTML);

		pnlName.add(descriptionTextField,
			new GridBagConstraints(1,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6),
				0,
				0));
		pnlName.add(descriptionLabel,
			new GridBagConstraints(0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6),
				0,
				0));

		pnlName.add(nameLabel,
			new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6),
				0,
				0));

		pnlName.add(nameTextField,
			new GridBagConstraints(1,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6),
				0,
				0));

		pnlButtons.add(btnSchedule);
		pnlButtons.add(btnSubmit, null);
		pnlButtons.add(btnHTMLPreview, null);
		pnlButtons.add(btnCancel);

		// Gives the IFS path field a fixed preferred width so the options panel does not collapse
		// around an empty field.
		ComponentUtil.setPreferredWidth(txtIFSPath, 300);

		pnlOutputOptions.add(optSpooledFile,
			new GridBagConstraints(0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6),
				0,
				0));
		pnlOutputOptions.add(optHTML,
			new GridBagConstraints(0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(6, 6, 6, 6),
				0,
				0));
		pnlOutputOptions.add(txtOutq,
			new GridBagConstraints(1,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6),
				0,
				0));
		pnlOutputOptions.add(txtIFSPath,
			new GridBagConstraints(1,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 6, 6),
				0,
				0));

		pnlName.add(pnlOutputOptions,
			new GridBagConstraints(0,
				2,
				2,
				1,
				0.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(6, 6, 6, 6),
				0,
				0));

		this.getContentPane()
		    .add(pnlName,
			new GridBagConstraints(0,
				0,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.getContentPane()
		    .add(reportPanel,
			new GridBagConstraints(0,
				1,
				1,
				1,
				1.0,
				1.0,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(6, 6, 6, 6),
				0,
				0));
		this.getContentPane()
		    .add(pnlButtons,
			new GridBagConstraints(0,
				2,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.EAST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));

		// F1 help:
		setDefaultHelp(NETHelpManager.NET_REPORT_SETUP);

	}

	/**
	 * Fills the fields with this precedence for the queue: the report's own outq or library if
	 * either is non-empty, otherwise the saved config values. It also hooks the queue prompt
	 * button and sets which output field is enabled.
	 */
	private void loadScreen()
	{
		nameTextField.setText(reportInfo.getName());
		descriptionTextField.setText(reportInfo.getDescription());

		// Set output option:
		if(reportInfo.getOutputType() == AbstractReportInfo.OUTPUT_SPLF)
			optSpooledFile.setSelected(true);
		else
			optHTML.setSelected(true);

		// Consolidated reports offer no scheduling, submitting or output options
		if(reportInfo.isConsolidatedReport() == true)
		{
			this.btnSchedule.setVisible(false);
			this.btnSubmit.setVisible(false);
			this.optSpooledFile.setVisible(false);
			this.optHTML.setVisible(false);
			this.pnlOutputOptions.setVisible(false);
		}
		else
		{
			// Only non-consolidated reports check scheduling support; if the check throws,
			// isScheduleInstalled stays false and Schedule is disabled.
			ProductSupportDM psDM =
			    CommonMRHelper.getProductSupportDM(reportInfo.getDmBasicID());
			boolean isScheduleInstalled = false;
			try
			{
				isScheduleInstalled =
				    psDM.isInstalled(1);
			}
			catch(Exception ex)
			{
				ReportDialog.logger.debug("Error checking if Robot Schedule is intalled",
				    ex);
			}

			if(!isScheduleInstalled)
				this.btnSchedule.setEnabled(false);
		}

		String dftOQ = "";
		String dftOQLib = "";
		String dftIFSPath = "";
		int dftOOpt = reportInfo.getOutputType();

		txtOutq.setBorderTitle("");
		txtOutq.setLblObjectNameText(rbh.getStdMsg("output_queue") + ":");

		try
		{
			// Saved defaults are keyed per report name, for example a report named RPTA reads
			// ReportDialog.RPTA.outq and ReportDialog.RPTA.outqlib.
			String keyPrefix = "ReportDialog." + reportInfo.getName();
			if(reportInfo.getOutqLib().length() != 0
			    || reportInfo.getOutq().length() != 0)
			{
				dftOQ = reportInfo.getOutq();
				dftOQLib = reportInfo.getOutqLib();
			}
			else if(this.configMgr != null)
			{
				dftOQ = this.configMgr.getProperty(keyPrefix + ".outq");
				dftOQLib = this.configMgr.getProperty(keyPrefix + ".outqlib");
				// parseInt throws when no output type was saved, which skips the IFS path lookup
				// below and keeps dftOOpt at the report's own output type.
				dftOOpt = Integer.parseInt(this.configMgr.getProperty(
				    keyPrefix + ".output"));
			}

			// Runs whether or not the report had its own queue, but it is skipped when the earlier
			// parseInt throws.
			if(this.configMgr != null)
			{
				dftIFSPath = this.configMgr.getProperty(keyPrefix + ".ifspath");
			}
		}
		catch(Exception ex)
		{
			logger.warn("Error loading defaults.", ex);
		}

		// Null or empty values are skipped so the chooser keeps its initial contents instead of
		// being cleared.
		if(dftOQLib != null && dftOQLib.length() > 0)
			txtOutq.setObjectLibrary(dftOQLib);
		if(dftOQ != null && dftOQ.length() > 0)
			txtOutq.setObjectName(dftOQ);

		if(!reportInfo.isConsolidatedReport())
		{
			if(dftIFSPath != null && dftIFSPath.length() > 0)
				txtIFSPath.setText(reportInfo.getOutputPath());
			else
				txtIFSPath.setText(reportInfo.getOutputPath());
		}

		// These run after the first selection from getOutputType, so a saved or default output
		// type replaces it. With a report queue present dftOOpt keeps the report's output type.
		if(dftOOpt == AbstractReportInfo.OUTPUT_SPLF)
			optSpooledFile.setSelected(true);

		if(dftOOpt == AbstractReportInfo.OUTPUT_HTML)
			optHTML.setSelected(true);

		// The prompt button on the queue chooser opens the output queue finder in a background
		// worker.
		txtOutq.btnPrompt.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				findOUTQ(e);
			}
		});

		// Each output field is enabled only when its radio button is both selected and enabled; a
		// consolidated report still follows its selection.
		txtIFSPath.setEnabled(
		    optHTML.isSelected() && optHTML.isEnabled() ? true : false);
		txtOutq.setEnabled(
		    optSpooledFile.isSelected() && optSpooledFile.isEnabled()
		        ? true
		        : false);
	}

	/**
	 * With processOutput false, as in the HTML preview, only the report panel's definition is
	 * refreshed; with true, the chosen output type and its queue or path are first copied into
	 * reportInfo.
	 */
	private void processScreen(boolean processOutput)
	    throws IllegalArgumentException, ResourceUnavailableException
	{
		if(processOutput)
		{
			if(optSpooledFile.isSelected())
			{
				reportInfo.setOutputType(AbstractReportInfo.OUTPUT_SPLF);
				reportInfo.setOutqLib(txtOutq.getObjectLibrary());
				reportInfo.setOutq(txtOutq.getObjectName());
			}
			else
			{
				reportInfo.setOutputType(AbstractReportInfo.OUTPUT_HTML);

				// A blank path field is refilled from the report's current output path, so the
				// report keeps its existing path instead of getting an empty one.
				if(txtIFSPath.getText().trim().length() == 0)
					txtIFSPath.setText(reportInfo.getOutputPath());

				reportInfo.setOutputPath(txtIFSPath.getText());
			}
		}

		// Called last so the panel can build its definition from the output settings just stored.
		reportPanel.updateReportDefinition(processOutput);
	}

	/**
	 * Persists the queue name, library and IFS path only when non-empty, so blank fields never
	 * overwrite earlier saved values. Any failure is logged at debug level and the dialog still
	 * hides.
	 */
	void btnCancel_actionPerformed(ActionEvent e)
	{
		try
		{
			if(this.configMgr != null)
			{
				String keyPrefix = "ReportDialog." + reportInfo.getName();
				if(txtOutq.getObjectName().length() > 0)
					this.configMgr.setProperty(keyPrefix + ".outq",
					    txtOutq.getObjectName());
				if(txtOutq.getObjectLibrary().length() > 0)
					this.configMgr.setProperty(keyPrefix + ".outqlib",
					    txtOutq.getObjectLibrary());

				if(txtIFSPath.getText().length() > 0)
					this.configMgr.setProperty(keyPrefix + ".ifspath",
					    txtIFSPath.getText());

				// HTML stores the string 0 and spooled file stores 1; loadScreen parses this back
				// and compares it with the report info output constants.
				if(optHTML.isSelected())
					this.configMgr.setProperty(keyPrefix + ".output",
					    String.valueOf(0));
				if(optSpooledFile.isSelected())
					this.configMgr.setProperty(keyPrefix + ".output",
					    String.valueOf(1));
			}
		}
		catch(Exception ex)
		{
			ReportDialog.logger.debug("Error saving report defaults.", ex);
		}

		this.hide();
	}

	/**
	 * Failure is logged and leaves configMgr null rather than stopping the dialog.
	 */
	protected void getConfigManager()
	{
		try
		{
			this.configMgr = CommonMRHelper.getApplicationConfigManager("NETWORK");
		}
		catch(Exception ex)
		{
			logger.warn("Error loading configuration manager.", ex);
		}
	}
	/**
	 * processScreen runs in construct; finished opens the shared tracker only if construct
	 * completed without an exception, so a failed update shows an error and leaves the dialog
	 * open.
	 */
	void btnHTMLPreview_actionPerformed(ActionEvent e)
	{
		if(ReportDialog.reportTracker == null)
			ReportDialog.reportTracker = new ReportTrackerFrame();
		SwingWorkerTarget worker = new SwingWorkerTarget()
		{
			boolean continuePreview = false;

			public void construct()
			{
				try
				{
					processScreen(false);
					continuePreview = true;
				}
				catch(Exception ex)
				{
					String title = ReportDialog.rbh.getMsg("generating_html_error");
					ReportDialog.logger.debug(title, ex);
					ThrowableDialog.showThrowable(ReportDialog.this, title, ex.getMessage(),
					    ex);
				}
			}

			public void finished()
			{
				if(continuePreview)
				{
					ReportDialog.reportTracker.runPreview(ReportDialog.this.reportInfo);
					WindowUtil.show(
					    ReportDialog.reportTracker);
					// After a successful preview, the setup dialog closes through the cancel
					// action.
					ReportDialog.this.cancelButtonAction();
				}
			}
		};
		worker.startOnSwingWorker();
	}

	/**
	 * Runs processAction(false) through suspendAndRun; the catch here only covers exceptions that
	 * escape processAction's own handling.
	 */
	void btnSubmit_actionPerformed(ActionEvent e)
	{
		suspendAndRun(new SwingWorkerTarget()
		{
			public void construct()
			{
				try
				{
					processAction(false);
				}
				catch(Exception ex)
				{
					String title = rbh.getMsg("submitting_report_error");
					logger.debug(title, ex);
					ThrowableDialog.showThrowable(ReportDialog.this, title, ex.getMessage(),
					    ex);
				}
			}
		});
	}

	/**
	 * Same as submit but calls processAction(true), which opens the schedule setup instead of
	 * submitting.
	 */
	void btnSchedule_actionPerformed(ActionEvent e)
	{
		suspendAndRun(new SwingWorkerTarget()
		{
			public void construct()
			{
				try
				{
					processAction(true);
				}
				catch(Exception ex)
				{
					String title = rbh.getMsg("scheduling_report_error");
					logger.debug(title, ex);
					ThrowableDialog.showThrowable(ReportDialog.this, title, ex.getMessage(),
					    ex);
				}
			}
		});
	}

	/**
	 * Steps run in order: copy the screen into reportInfo, stopping with an error dialog if that
	 * fails; look up the product instance once; then schedule or submit. The instance lookup
	 * failing is only logged, and the code falls back to defaults that need no host library.
	 */
	private void processAction(boolean schedule)
	{
		try
		{
			this.processScreen(true);
		}
		catch(Exception ex)
		{
			String title = "";
			if(schedule)
			{
				title = rbh.getMsg("scheduling_report_error");
			}
			else
			{
				title = rbh.getMsg("submitting_report_error");
			}
			logger.debug(title, ex);
			ThrowableDialog.showThrowable(ReportDialog.this, title, ex.getMessage(), ex);
			return;
		}

		try
		{
			if(this.netPrdInst == null)
			{
				ProductInstanceDM prdInstDM =
				    NetworkMRHelper.getProductInstanceDM(reportInfo.getDmBasicID());
				netPrdInst = prdInstDM.get((ProductIID) reportInfo.getDmBasicID());
			}
		}
		catch(Exception ex)
		{
			logger.debug("Error retrieving Network Product Instance.", ex);
		}

		if(this.netPrdInst != null)
		{
			// The instance location becomes the report's host library whenever the instance was
			// found.
			reportInfo.setHostLibrary(this.netPrdInst.getLocation());
		}

		boolean userCancelled = false;

		try
		{
			if(schedule)
			{
				String app = "RBN";
				String jobN = reportInfo.getDefaultScheduleJobName();
				String jobD = reportInfo.getDefaultScheduleDescription();
				String xrD = reportInfo.getReportXRKey();
				String command = reportInfo.getReportCommand();

				logger.debug("Schedule XR Data: " + xrD);
				logger.debug("Schedule Command: " + command);

				CommonScheduleJobDM sjdm =
				    CommonMRHelper.getScheduleJobDM(reportInfo.getDmBasicID());
				CommonScheduleJob job = null;

				try
				{
					// Finds the schedule job for this report's XR key under application RBN, using
					// the report's default job name and description as the fallback values passed
					// in.
					job = sjdm.getScheduleJobByXR(app,
					    xrD,
					    jobN,
					    jobD,
					    "",
					    CurrentUser.getInstance().getIdentity());
				}
				catch(SchedulePCMLException ex)
				{
					ReportDialog.logger.info("PCML Error.", ex);
					MessageListDialog mld = new MessageListDialog(this,
					    rbh.getMsg("pcml_error"),
					    ex.getMessage(),
					    ex.getMessageList(),
					    true);
					mld.showCentered();
					return;
				}

				job.setCommandStr(command);
				// Only a job that is not yet persistent gets the default job description; a saved
				// job keeps its own. Without an instance the library is *LIBL.
				if(!job.isPersistent())
				{
					job.setJobD("RBNJOBD");
					if(this.netPrdInst != null)
						job.setJobDLib(this.netPrdInst.getLocation());
					else
						job.setJobDLib("*LIBL");
				}

				// Output queue is always forced to *JOBD with an empty library, regardless of the
				// queue chosen in this dialog.
				job.setOutQ("*JOBD");
				job.setOutQLib("");

				ScheduleJobSetupDialog d = new ScheduleJobSetupDialog(this,
				    reportInfo.getDmBasicID(),
				    app,
				    xrD,
				    job);
				// The schedule dialog's return value is kept in userCancelled and not read again
				// in this method.
				userCancelled = d.showDialog();
			}
			else
			{
				String rptPgm = this.reportInfo.getName();
				String rptTitle = this.reportInfo.getDescription();
				String rptCmd = this.reportInfo.getReportCommand();

				String jobDesc = "RBNJOBD";
				// With an instance at location LIBA the job description becomes LIBA/RBNJOBD;
				// without one it stays unqualified RBNJOBD.
				if(this.netPrdInst != null)
				{
					jobDesc = this.netPrdInst.getLocation() + "/" + jobDesc;
				}

				// For example, command X for report RPTA at location LIBA gives SBMJOB CMD(X)
				// JOB(RPTA) JOBD(LIBA/RBNJOBD) OUTQ(*JOBD) INLLIBL(*JOBD).
				String sbmjobCmd = "SBMJOB CMD(" + rptCmd + ") JOB(" + rptPgm
				    + ") JOBD(" + jobDesc + ") OUTQ(*JOBD) INLLIBL(*JOBD)";
				logger.debug("Submit Command: " + sbmjobCmd);
				ReportAM ram = NetworkMRHelper.getReportAM(reportInfo.getDmBasicID());
				boolean successful = ram.submitReport(sbmjobCmd,
				    CurrentUser.getInstance().getIdentity());
				// Messages are read after submitReport and are shown whether the submit succeeded
				// or failed; only the headline text and the last flag differ.
				String[] messages = ram.getExecutionMessages();
				if(successful)
				{
					MessageListDialog mld =
					    new MessageListDialog(this,
					        rbh.getText("report_submission_messages"),
					        rbh.getMsg("report_submitted", rptTitle),
					        messages,
					        false);
					mld.showCentered();
				}
				else
				{
					ReportDialog.logger.error("Failed to submit: " + sbmjobCmd);
					MessageListDialog mld =
					    new MessageListDialog(this,
					        rbh.getText("report_submission_messages"),
					        rbh.getMsg("report_not_submitted", rptTitle),
					        messages,
					        true);
					mld.showCentered();
				}

				return;
			}
		}
		catch(Exception ex)
		{
			DspMsgPane.showError(ReportDialog.this, ex, rbh.getStdMsg("reporting_error"));
			return;
		}
	}
	/**
	 * Both radio handlers apply the same rule, enabling only the field that belongs to the
	 * selected output type.
	 */
	void optSpooledFile_actionPerformed(ActionEvent e)
	{
		txtIFSPath.setEnabled(optHTML.isSelected());
		txtOutq.setEnabled(optSpooledFile.isSelected());
	}
	void optHTML_actionPerformed(ActionEvent e)
	{
		txtIFSPath.setEnabled(optHTML.isSelected());
		txtOutq.setEnabled(optSpooledFile.isSelected());
	}

	/**
	 * A null result, from either a cancelled finder or a logged exception, leaves the chooser
	 * unchanged; otherwise library and name are set and the chooser's displayed text is refreshed.
	 */
	private void findOUTQ(ActionEvent e)
	{
		suspendAndRun(new SwingWorkerTarget()
		{
			public void construct()
			{
				OS400Object object = null;

				try
				{
					Dialog dialog = ReportDialog.this;
					object = ObjectFinder.findOUTQ(dialog,
					    ReportDialog.this.reportInfo.getDmBasicID());
				}
				catch(Exception ex)
				{
					ReportDialog.logger.debug("Output Queue Finder error.", ex);
				}

				if(object != null)
				{
					ReportDialog.this.txtOutq.setObjectLibrary(object.getLibrary());
					ReportDialog.this.txtOutq.setObjectName(object.getObject());
					ReportDialog.this.txtOutq.setTxtObjectNameText();
				}
			}
		});
	}

}
