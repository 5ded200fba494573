/*
 * Walks the user through a sorted list of systems, one at a time, and applies imported licenses to
 * whichever system is shown. setSystemsHM supplies a map from hardware key to that system's
 * ImportLicense rows; the sorted keys are indexed by curSys, which changeSystem moves before
 * setInitialValues reloads the connection fields and the license table. The apply button copies
 * the fields into the matching SystemDefinition, collects the checked rows not yet applied, and
 * applies each one in the work handed to suspendAndRun, routing by product code to the soft
 * command or OS/400 update. A default user and password captured by a button fill blank fields as
 * later systems are loaded.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputPasswordField;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.SystemDefinition;
import com.elratia.network.core.licensemanager.SystemDefinitionList;
import com.elratia.network.gui.ProgressBarHelper;
import com.elratia.network.guias400.licensemanager.ConnectionInfoException;
import com.elratia.network.guias400.licensemanager.LicenseInstallationException;
import com.elratia.network.guias400.licensemanager.ProductNotInstalledException;
import com.elratia.network.guias400.licensemanager.SkippedDuplicateException;
import com.elratia.network.guias400.licensemanager.UnmatchedKeyException;
import com.elratia.network.guias400.licensemanager.UpdateOS400License;
import com.elratia.network.guias400.licensemanager.UpdateSoftCmdLicense;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnmatchedLicenses extends GuideStepPanel
{
	private static Logger logger = LogManager.getLogger(UnmatchedLicenses.class);
	/**
	 * Every user-visible text and message in this panel is looked up through this handler, keyed
	 * by this class name.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UnmatchedLicenses.class.getName());
	
	// Directions accepted by changeSystem()
	public static final int DIR_NEXT = 101;
	public static final int DIR_PREVIOUS = 102;
	public static final int DIR_FIRST = 103;
	public static final int DIR_LAST = 104;
	
	/**
	 * Connection details per hardware key; the constructor rejects null, so lookups here never run
	 * on a null list.
	 */
	private SystemDefinitionList sysDefList = null;
	/**
	 * Hardware keys from systemsHM, sorted; empty until setSystemsHM is called, and curSys indexes
	 * into it.
	 */
	private String[] systems = new String[0];
	/**
	 * Maps each hardware key to a HashMap whose values are the ImportLicense rows for that system.
	 */
	private HashMap systemsHM = new HashMap();
	/**
	 * Index into systems of the system on screen; changeSystem keeps it within 0 to length-1 and
	 * setInitialValues rejects anything outside that range.
	 */
	private int curSys = 0;
	/**
	 * When true, setInitialValues writes the current field values back into the SystemDefinition
	 * of the system being left; it is reset to false on every load.
	 */
	boolean wasConnected = false;
	/**
	 * Filled by btnDefaultUserInfo_actionPerformed; dftPwd is left empty whenever dftUser is
	 * blank.
	 */
	private String dftUser = "";
	private char[] dftPwd = new char[0];
	
	private HSJTextArea lblDesc = new HSJTextArea();
	private JPanel pnlMain = new JPanel();
	private JPanel pnlBody = new JPanel();
	private JPanel pnlBodySysInfo = new JPanel();
	private JPanel pnlBodyProducts = new JPanel();
	private JPanel pnlBodyCmd = new JPanel();
	private GridBagLayout gbBodySysInfo = new GridBagLayout();
	private JLabel lblSerialNumber = new JLabel();
	private JLabel lblSystemName = new JLabel();
	private JLabel lblUserName = new JLabel();
	private JLabel lblPassword = new JLabel();
	private JLabel lblSerialNumberValue = new JLabel();
	private HSJTextField txtSystemName = new HSJTextField(10);
	/**
	 * Assigned in jbInit, not at declaration, so this and pwdPassword stay null until jbInit has
	 * run.
	 */
	private RestrictedInputTextField txtUserName;
	private RestrictedInputPasswordField pwdPassword;
	private GridBagLayout gbBodyCmd = new GridBagLayout();
	private GridBagLayout gbBodyProducts = new GridBagLayout();
	private JButton btnApplyProducts = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JScrollPane jScrollPane1 = new JScrollPane();
	private UnmatchedLicensesTM liwTM = new UnmatchedLicensesTM();
	/**
	 * Holds the license rows for the shown system; the table pulls them through this producer each
	 * time reload is called.
	 */
	private UnmatchedLicensesDSProducer liwdsp = new UnmatchedLicensesDSProducer();
	private SortableTable jTable1 = new SortableTable(liwTM);
	/**
	 * Built by createTablePopupMenu before init installs the right-click listener that shows it.
	 */
	private JPopupMenu jTable1PopupMenu = null;
	private JButton btnDefaultUserInfo = new JButton();
	private JLabel lblDftUser = new JLabel();
	private JLabel lblDftPwd = new JLabel();
	private JLabel lblDftUserValue = new JLabel();
	private JLabel lblDftPwdValue = new JLabel();
	private JPanel pnlSerialNbr = new JPanel();
	private GridBagLayout gbSerialNbr = new GridBagLayout();
	private JLabel lblSysCounter = new JLabel();
	
	public UnmatchedLicenses(GuideDialog mainFrame,GuideControl control, int ID, SystemDefinitionList sysDefList)
	{
		super(mainFrame,control,ID);
		
		// Rejects a null list up front, because setInitialValues and the apply button both look up
		// definitions in it without a null check.
		ValidationHelper.checkForNull("System Definition List", sysDefList);
		
		this.sysDefList = sysDefList;
		
		// The menu is created first, so it already exists when init wires the table's mouse
		// listener to it.
		createTablePopupMenu();
		init();
	}
	
	private void init()
	{
		this.setStepDescription(rbh.getText("desc"));
		this.setStepName(rbh.getText("title"));
		
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable1.setProducer(liwdsp);
		// Opens sorted on column 1; later reloads pass getCurrentSort, so the user's chosen sort
		// survives a change of system.
		jTable1.setCurrentSort(liwTM.getSortFieldForColumn(1));
		jTable1.setDisplayOnlyMode(false);
		jTable1.setRowHeight(22);
		
		jTable1.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e)
			{
				// Only the right mouse button (BUTTON3) opens the select/unselect menu, placed at
				// the click point.
				if(e.getButton() == MouseEvent.BUTTON3)
					jTable1PopupMenu.show(jTable1, e.getX(), e.getY());
			}
		});

		jTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
        // A check box editor makes the apply flag in column 0 editable in place.
        TableCellEditor tce = new DefaultCellEditor(new JCheckBox());
		TableColumnModel columnModel = jTable1.getColumnModel();

		// Column 0 holds the "apply" check box.
		columnModel.getColumn(0).setCellEditor(tce);

		// Sets the apply code on every license row the model holds at this point and repaints the
		// table.
		this.updateApplyFlags(true);
		
		initPanel();
	}
	
	/**
	 * Lays out the panel: labels in grid column 0 and fields in column 1, the use-as-default
	 * button at column 2 row 3, the default user and password labels in columns 3 and 4, and the
	 * serial number plus counter panel spanning row 0.
	 */
	protected void jbInit()
	{
		pnlMain.setLayout(borderLayout2);
		this.getStepPanel().setLayout(new GridBagLayout());
		lblDesc.setOpaque(false);
		lblDesc.setEditable(false);
		lblDesc.setText(rbh.getText("details"));
		lblDesc.setLineWrap(true);
		lblDesc.setRows(3);
		lblDesc.setWrapStyleWord(true);
		lblDesc.setFocusable(false);
		pnlBody.setLayout(borderLayout1);
		pnlBodySysInfo.setLayout(gbBodySysInfo);
		lblSerialNumber.setText(rbh.getText("serial_number"));
		lblSystemName.setText(rbh.getText("system_name_ip_address"));
		lblUserName.setText(rbh.getText("user_name"));
		lblPassword.setText(rbh.getText("password"));
		// Sized to match the system name field, like the password field below.
		txtUserName = new RestrictedInputTextField(10, false, RestrictedInputTextField.FORCE_UPPERCASE);
		txtUserName.setPreferredSize(txtSystemName.getPreferredSize());
		pwdPassword = new RestrictedInputPasswordField(128, false);
		pwdPassword.setPreferredSize(txtSystemName.getPreferredSize());
		pwdPassword.setText("");
		pnlBodyCmd.setLayout(gbBodyCmd);
		pnlBodyProducts.setLayout(gbBodyProducts);
		btnApplyProducts.setText(rbh.getText("apply_licenses"));
		btnApplyProducts.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnApplyProducts_actionPerformed(e);
			}
		});
		pnlBody.setBorder(null);
		pnlMain.setBorder(null);
		btnDefaultUserInfo.setText(rbh.getText("use_as_default"));
		btnDefaultUserInfo.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnDefaultUserInfo_actionPerformed(e);
			}
		});
		lblDftUser.setText(rbh.getText("default_user"));
		lblDftPwd.setText(rbh.getText("default_password"));
		// setInitialValues replaces this text and the counter text below with the hardware key and
		// "(System n of m)".
		lblSerialNumberValue.setText("1");
		lblDftUserValue.setText("");
		lblDftPwdValue.setText("");
		pnlSerialNbr.setLayout(gbSerialNbr);
		lblSysCounter.setText("x of y");
		pnlMain.add(lblDesc, BorderLayout.NORTH);
		this.getStepPanel().add(pnlMain, 		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pnlMain.add(pnlBody, BorderLayout.CENTER);
		pnlBody.add(pnlBodySysInfo, BorderLayout.NORTH);
		pnlBody.add(pnlBodyProducts, BorderLayout.CENTER);
		pnlBody.add(pnlBodyCmd, BorderLayout.SOUTH);
		pnlBodyProducts.add(jScrollPane1, 		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jScrollPane1.getViewport().add(jTable1, null);
		pnlBodySysInfo.add(lblSerialNumber, 		new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(lblSystemName, 	new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(lblUserName, 		new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(lblPassword, 	new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(txtSystemName, 	new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 0), 0, 0));
		pnlBodySysInfo.add(txtUserName, 	new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(pwdPassword, 	new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(btnDefaultUserInfo, 	new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 6, 4, 6), 0, 0));
		pnlBodySysInfo.add(lblDftUser, 	new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlSerialNbr.add(lblSerialNumberValue,	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		pnlSerialNbr.add(lblSysCounter,	new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodyCmd.add(btnApplyProducts, 	new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(lblDftPwd, 	new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(lblDftUserValue, 	new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(lblDftPwdValue, 	new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
		pnlBodySysInfo.add(pnlSerialNbr, 	new GridBagConstraints(1, 0, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	/**
	 * Replaces the license map and rebuilds the sorted key array, then loads the system at curSys;
	 * curSys is not reset, so an empty map, or one with fewer keys than curSys+1, makes
	 * setInitialValues throw IllegalStateException.
	 */
	public void setSystemsHM(HashMap systemsHM)
	{
		this.systemsHM = systemsHM;
		
		systems = new String[0];
		// Passing a zero-length array makes toArray return a new String array sized to the key
		// set.
		systems = (String[])systemsHM.keySet().toArray(systems);
		
		// Sorting fixes the visiting order: keys "B", "A", "C" become "A", "B", "C", so curSys 0
		// shows "A".
		Arrays.sort(systems);
		
		logger.debug("There are " + systems.length + " systems to process.");
		
		setInitialValues();
	}

	/**
	 * This should only be called right before we attempt to close this panel.
	 */
	public boolean isNextAvailable()
	{
		// Looks up the shown system's licenses, counts those already applied, and asks for
		// confirmation only if none are; it returns the user's answer in that case and true
		// otherwise.
		int available = 0, applied = 0;
		
		// The serial label holds the hardware key last loaded by setInitialValues, so this always
		// checks the system on screen.
		String hardwareKey = lblSerialNumberValue.getText();

		HashMap systemLicenses = (HashMap)systemsHM.get(hardwareKey);
		
		if(systemLicenses == null)
			throw new NullPointerException("License hashmap is not available for " + hardwareKey);
		
		ImportLicense[] licData = new ImportLicense[0];
		licData = (ImportLicense[])systemLicenses.values().toArray(licData);
		
		for(int i = 0; i < licData.length; i++)
		{
			available++;
			
			if(licData[i].isApplied())
				applied++;
		}
		
		// For example, four licenses with none applied prompts the user; one applied returns true
		// without asking.
		if(applied == 0)
			if(!DspMsgPane.showConfirmation(this.getGuideDialog(), rbh.getText("confirmation")))
				return false;
		
		return true;
	}			
	
	
	public void performAction(int action)
	{
		// Only action 0 is handled; any other action value is ignored.
		if(action == 0)
		{
			saveData();
			return;
		}
	}

	/**
	 * Any data specific to the top panel should take place in this method.
	 */
	private void saveData()
	{
		// No data to save!
	}
	
	/**
	 * Not used at this time.
	 */
	public void refresh()
	{
		// Do nothing!!
	}
	
	/**
	 * Saves the fields of the system being left, then shows the system at curSys: its hardware
	 * key, connection details, default credentials where blank, and its license rows.
	 */
	public void setInitialValues()
	{
		// For 3 systems, curSys 3 fails because 3+1 exceeds 3; an empty array fails even at curSys
		// 0.
		if(curSys < 0 || curSys + 1 > systems.length)
			throw new IllegalStateException("Current system index is out of range (" + curSys + "/" + systems.length + ").");

		logger.debug("Loading system index: " + curSys);
		
		// curSys is zero-based, so index 1 of 3 reads "(System 2 of 3)".
		lblSysCounter.setText("(System " + (curSys + 1) + " of " + systems.length + ")");
		
		// Field values are captured before anything is overwritten, and the serial label still
		// holds the previous key, which is what the save below relies on to find the old
		// definition.
		String saveSysName = txtSystemName.getText().trim();
		String saveUserID = txtUserName.getText().trim();
		char[] savePassword = pwdPassword.getPassword();

		// Save the existing data back into the SystemDefinition-List for the current system (if it was connected).
		if(wasConnected)
		{
			logger.debug("Saving connected system attributes.");
			// Looked up by the label's old key, because the label is changed only after this
			// block.
			SystemDefinition oldSys = sysDefList.getSystemDefinition(lblSerialNumberValue.getText());
			if(oldSys != null)
			{
				oldSys.setSystemName(saveSysName);
				oldSys.setUserID(saveUserID);
				oldSys.setPassword(savePassword);
			}
		}
		else
			logger.debug("Ignoring unconnected system attributes.");
		
		wasConnected = false;
		
		// Show the hardware ID of the newly selected system.
		String hardwareID = systems[curSys];
		lblSerialNumberValue.setText(systems[curSys]);
		
		// Get the System Definition
		SystemDefinition sysDef = sysDefList.getSystemDefinition(hardwareID);
		
		// With no definition for the key, the fields keep whatever the previous system showed.
		if(sysDef != null)
		{
			txtSystemName.setText(sysDef.getSystemName().trim());
			txtUserName.setText(sysDef.getUserID().trim());
			pwdPassword.setText(String.valueOf(sysDef.getPassword()));
		}
		
		// A default user is used only when the loaded user name is blank and a default has been
		// set.
		if(txtUserName.getText().length() == 0 && dftUser.length() > 0)
			txtUserName.setText(dftUser);
		
		// If the password entered is blank, try the default if that is the user name.
		if(pwdPassword.getPassword().length == 0 && txtUserName.getText().equals(dftUser))
			pwdPassword.setText(String.valueOf(dftPwd));
		
		HashMap systemLicenses = (HashMap)systemsHM.get(hardwareID);
		
		// Without a license map the table keeps the previous system's rows; only an error is
		// logged.
		if(systemLicenses != null)
		{
			logger.debug(hardwareID + " has " + systemLicenses.size() + " license(s) to apply.");
			
			ImportLicense[] licData = new ImportLicense[0];
			licData = (ImportLicense[])systemLicenses.values().toArray(licData);
	
			// Hands the rows to the producer and reloads with the current sort, so the table shows
			// only this system's licenses.
			liwdsp.setLicenseData(licData);
			jTable1.reload(jTable1.getCurrentSort());
		}
		else
			logger.error("License Hash Map was not found for: " + hardwareID);
	}
	
	public void enableSubPanel(boolean enable)
	{
		// TODO put enable code here.
	}

	/**
	 * Sets or clears the apply code on every row of the model; a row that cannot be read is logged
	 * and skipped rather than stopping the loop.
	 */
	private void updateApplyFlags(boolean apply)
	{
		ImportLicense lic = null;
		for (int i = 0; i < liwTM.getRowCount(); i++)
		{
			lic = null;
			
			try
			{
				lic = (ImportLicense)liwTM.get(i);
			}
			catch (Exception ex)
			{
				logger.error("Error getting license from table model.", ex);
			}

			if (lic != null)
				lic.setApplyCode(apply);
		}

		// Tells the table all rows changed, so the check boxes repaint with the new flags.
		liwTM.fireTableDataChanged();
	}
	
	/**
	 * Checks the shown system's definition and credentials, gathers the checked rows not yet
	 * applied, confirms the count with the user, then applies each license while the guide is
	 * suspended.
	 */
	void btnApplyProducts_actionPerformed(ActionEvent e)
	{
		final GuideDialog guideDialog = this.getGuideDialog();

		String hardwareKey = lblSerialNumberValue.getText();

		final SystemDefinition sysDef = sysDefList.getSystemDefinition(hardwareKey);

		if (sysDef == null)
		{
			JOptionPane.showMessageDialog(guideDialog, rbh.getText("no_system_definition_found_for") + hardwareKey, rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Field values are copied untrimmed into the definition before validation, so they stay
		// stored even when a later check returns early.
		sysDef.setSystemName(txtSystemName.getText());
		sysDef.setUserID(txtUserName.getText());
		sysDef.setPassword(pwdPassword.getPassword());

		// An incomplete definition stops here, before any license is collected or a worker is
		// started.
		if (!sysDef.isComplete())
		{
			JOptionPane.showMessageDialog(guideDialog, rbh.getText("a_system_name_user_and_password"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		Vector licensesToApplyVector = new Vector();
		ImportLicense lic = null;

		for (int i = 0; i < liwTM.getRowCount(); i++)
		{
			lic = null;
			
			try
			{
				lic = (ImportLicense)liwTM.get(i);
			}
			catch (Exception ex)
			{
				logger.error("Error getting license from table model.", ex);
			}

			// A row is taken only if it is not yet applied and its apply code is set; applied rows
			// have their apply code cleared by the apply helpers, so they are not sent twice.
			if (lic != null && !lic.isApplied() && lic.isApplyCode())
			{
				licensesToApplyVector.add(lic);
			}
		}

		if (licensesToApplyVector.size() == 0)
		{
			JOptionPane.showMessageDialog(guideDialog, rbh.getText("you_must_select_one_or_more"), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		// The confirmation message receives the count; for example, three checked rows pass "3".
		if(!(DspMsgPane.showConfirmation(guideDialog, rbh.getMsg("selected", "" + licensesToApplyVector.size()))))
			return;

		// Final copies are needed because the anonymous worker below reads the count and the
		// array.
		final int numberToApply = licensesToApplyVector.size();

		final ImportLicense[] lics = new ImportLicense[numberToApply];
		licensesToApplyVector.toArray(lics);

		guideDialog.suspendAndRun(new SwingWorkerTarget()
		{
			public void construct()
			{
				// The progress dialog is sized to the number of licenses and is closed in the
				// finally block on every exit, including the early returns.
				ProgressBarDialog pbd = new ProgressBarDialog(guideDialog, rbh.getText("apply_licenses"), rbh.getText("preparing_to_apply_licenses"), numberToApply, false);
				try {
					ProgressBarHelper.initProgressBar(pbd);

					int processed = 0;
					int notApplied = 0;
					boolean applied = false;

					for (int i = 0; i < lics.length; i++)
					{
						ImportLicense license = lics[i];
						applied = false;
						
						String appl;
						
						// Counts from 1, so the third license shows progress 3 of numberToApply
						// before it is applied.
						processed++;
						String text = rbh.getMsg("applying_space", lics[i].getProductName());
						ProgressBarHelper.updateProgressBar(pbd, processed, text);
						
						try
						{
							appl = lics[i].getProductCode();
							// Only these three product codes go through the soft command update;
							// every other code goes through the OS/400 update.
							if(appl.equals("AT") || appl.equals("MTR") || appl.equals("LPR"))
								applied = applySoftCmdLicense(lics[i], pbd.getDialog(), sysDef);
							else
								applied = applyOS400License(lics[i], pbd.getDialog(), sysDef);
						}
						catch(ConnectionInfoException ex)
						{
							ThrowableDialog.showThrowable(pbd.getDialog(), rbh.getStdMsg("error"), ex.getMessage(), ex);
							return;
						}
						catch (Exception ex)
						{
							String errorMsg = "Error applying " + license.getProductName() + " license on " + license.getHardwareKey() + ".";
							logger.error(errorMsg, ex);
							
							errorMsg = rbh.getText("error_applying") + license.getProductName() + rbh.getText("license_on") + license.getHardwareKey() + ".";
							ThrowableDialog.showThrowable(pbd.getDialog(), rbh.getStdMsg("error"), errorMsg, ex);
						}
						
						if (!applied)
							notApplied++;
					
						// Cancel is checked after each license, so the license in progress always
						// finishes before the loop stops.
						if (pbd.isCanceled())
						{
							logger.debug("Apply License Action cancelled by user!");
							return;
						}
					}
				} finally {
					if (pbd != null)
						pbd.close();
				}
			}
			
			// Repaints the table so rows marked applied during the run show their new state.
			public void finished()
			{
				liwTM.fireTableDataChanged();
			}
		});
	}

	/**
	 * Returns true only when the returned license has code type 1, 6 or 2; the row is then marked
	 * applied and its apply code cleared. Every other outcome shows a message on the progress
	 * dialog and returns false, except ConnectionInfoException, which is rethrown so the caller
	 * can end the batch.
	 */
	private boolean applyOS400License(ImportLicense license, Window progressDialog, SystemDefinition sysDef) throws ConnectionInfoException
	{
		try
		{
			if (!sysDef.isComplete())
			{
				// Thrown inside the try, so it is caught by the Throwable handler below and shown
				// as an update error.
				throw new RuntimeException(rbh.getText("the_system_information_is_incomplete"));
			}
			
			logger.debug("Applying " + license.getProductCode() + " OS400 License " + license.getLicenseCode() + " on " + sysDef.getSystemName());
			
			UpdateOS400License uol = new UpdateOS400License();
			
			OS400ProductLicense plic = null;

			plic = uol.updateLicense(license, sysDef, license.getHardwareKey(), license.getProductName(), "");

			if (plic == null)
			{
				throw new RuntimeException("Null license after applying.");
			}
			else if (plic.getCodeType() == 1
					|| plic.getCodeType() == 6
					|| plic.getCodeType() == 2)
			{
				license.setApplyCode(false);
				license.setApplied(true);
				
				return true;
			}
			else
			{
				JOptionPane.showMessageDialog(
						progressDialog,
						license.getProductName() + rbh.getText("license_was_not_valid_for") + sysDef.getSystemName(),
						rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
			}
		} catch (ConnectionInfoException ex)
		{
			throw ex;
		
		} catch (LicenseInstallationException lie)
		{
			logger.debug(lie);
			
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), lie.getMessage(), lie);
		} catch (SkippedDuplicateException sde)
		{
			logger.debug(sde);
			
			// A skipped duplicate is shown as information, not as an error.
			ThrowableDialog.showInformation(progressDialog, rbh.getStdMsg("informational"), sde.getMessage(), sde);
		} catch (UnmatchedKeyException uke)
		{
			logger.debug(uke);
			
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), uke.getMessage(), uke);
		} catch (ProductNotInstalledException pnie)
		{
			logger.debug(pnie);
			
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), pnie.getMessage(), pnie);
		} catch (Throwable ex)
		{
			String errorMsg = "Error updating " + license.getProductName() + " license on " + sysDef.getSystemName() + ".";
			logger.debug(errorMsg, ex);
			
			errorMsg = rbh.getText("error_updating") + license.getProductName() + rbh.getText("license_on") + sysDef.getSystemName() + ".";
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), errorMsg, ex);
		}
		return false;
	}

	/**
	 * Same flow as applyOS400License, but success is decided by isValid on the returned license,
	 * and an invalid result is thrown and reaches the Throwable handler, so the user sees it with
	 * the update-error prefix.
	 */
	private boolean applySoftCmdLicense(ImportLicense license, Window progressDialog, SystemDefinition sysDef) throws ConnectionInfoException
	{
		try
		{
			if (!sysDef.isComplete())
			{
				throw new RuntimeException(rbh.getText("the_system_information_is_incomplete"));
			}
			
			logger.debug("Applying " + license.getProductCode() + " Soft Command License " + license.getLicenseCode() + " on " + sysDef.getSystemName());
			
			UpdateSoftCmdLicense uol = new UpdateSoftCmdLicense();
			
			SoftCmdLicense rtnLic = null;

			rtnLic = uol.updateLicense(license, sysDef, license.getHardwareKey(), license.getProductName(), "");

			if (rtnLic == null)
			{
				throw new RuntimeException("Null license after applying.");
			}
			else if(rtnLic.isValid())
			{
				license.setApplyCode(false);
				license.setApplied(true);
				
				return true;
			}
			else
			{
				throw new RuntimeException(license.getProductName() + rbh.getText("license_was_not_valid_for") + sysDef.getSystemName());
			}
		} catch (ConnectionInfoException ex)
		{
			throw ex;
		
		} catch (LicenseInstallationException lie)
		{
			logger.debug(lie);
			
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), lie.getMessage(), lie);
		} catch (SkippedDuplicateException sde)
		{
			logger.debug(sde);
			
			ThrowableDialog.showInformation(progressDialog, rbh.getStdMsg("informational"), sde.getMessage(), sde);
		} catch (UnmatchedKeyException uke)
		{
			logger.debug(uke);
			
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), uke.getMessage(), uke);
		} catch (ProductNotInstalledException pnie)
		{
			logger.debug(pnie);
			
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), pnie.getMessage(), pnie);
		} catch (Throwable ex)
		{
			String errorMsg = "Error updating " + license.getProductName() + " license on " + sysDef.getSystemName() + ".";
			logger.debug(errorMsg, ex);
			
			errorMsg = rbh.getText("error_updating") + license.getProductName() + rbh.getText("license_on") + sysDef.getSystemName() + ".";
			ThrowableDialog.showThrowable(progressDialog, rbh.getStdMsg("error"), errorMsg, ex);
		}
		
		return false;
	}

	void btnDefaultUserInfo_actionPerformed(ActionEvent e)
	{
		dftUser = "";
		dftPwd = new char[0];
		
		// The password is taken only when a user name was entered, so clearing the user field and
		// pressing the button clears both defaults.
		dftUser = txtUserName.getText().trim();
		
		if(dftUser.length() > 0)
			dftPwd = pwdPassword.getPassword();
		
		lblDftUserValue.setText(dftUser);
		
		// Shows one asterisk per password character, so an eight-character password displays as
		// eight asterisks.
		String visiblePwd = "";
		for(int i = 0; i < dftPwd.length; i++)
			visiblePwd += "*";
		
		lblDftPwdValue.setText(visiblePwd);
	}
	
	/**
	 * This implementation of this method depends on the currently displayed system, so this is overridden rather than using the current Guide step context.
	 */
	public boolean hasPreviouseAction()
	{	
		// Any system after the first reports a previous action, so the guide's back step can move
		// between systems.
		if(curSys > 0)
			return true;

		// On the first system, fall back to the default behaviour.
		return super.hasPreviouseAction();
	}
	
	/**
	 * Each direction checks bounds first, then reloads through setInitialValues; with 3 systems at
	 * curSys 2, DIR_NEXT throws while DIR_LAST sets curSys to 2.
	 */
	public void changeSystem(int direction)
	{
		switch(direction)
		{
			case DIR_NEXT:
				if(curSys + 1 < systems.length)
					curSys += 1;
				else
					throw new IllegalStateException(rbh.getText("we_are_at_or_beyond_the_next_system"));
				
				setInitialValues();
			break;
			
			case DIR_PREVIOUS:
				if(curSys > 0)
					curSys -= 1;
				else
					throw new IllegalStateException(rbh.getText("we_are_at_or_beyond_the_first_system"));
				
				setInitialValues();
			break;
			
			case DIR_FIRST:
				if(systems.length > 0)
					curSys = 0;
				else
					throw new IllegalStateException(rbh.getText("no_systems_to_display"));
				
				setInitialValues();
			break;
			
			case DIR_LAST:
				if(systems.length > 0)
					curSys = systems.length - 1;
				else
					throw new IllegalStateException(rbh.getText("no_systems_to_display"));
				
				setInitialValues();
			break;
			
			default:
				// Any other value is rejected, with the bad number appended to the message.
				throw new IllegalArgumentException(rbh.getText("invalid_direction") + direction);
		}
	}
	
	/**
	 * Builds the right-click menu with select-all and unselect-all actions for the apply column.
	 */
	private void createTablePopupMenu()
	{
		jTable1PopupMenu = new JPopupMenu();

		jTable1PopupMenu.add(new AbstractAction(rbh.getText("select_all"))
		{
			public void actionPerformed(ActionEvent e)
			{
				int count = liwTM.getRowCount();

				for (int i = 0; i < count; i++)
				{
					// Writes through the model's setValueAt on column 0, the same path a committed
					// check box edit takes.
					liwTM.setValueAt(Boolean.TRUE, i, 0);
				}
			}
		});

		jTable1PopupMenu.add(new AbstractAction(rbh.getText("unselect_all"))
		{
			public void actionPerformed(ActionEvent e)
			{
				int count = liwTM.getRowCount();

				for (int i = 0; i < count; i++)
				{
					liwTM.setValueAt(Boolean.FALSE, i, 0);
				}
			}
		});
	}
}
