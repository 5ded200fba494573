/*
 * Runs a step-by-step guide that imports license keys from a user-chosen license file and sorts
 * them against licenses already known for the connected systems. The run method first calls
 * loadImportFile, which reads the file and files each license into one of several maps keyed by
 * "product(hardware key)". If any license has type 0, it shows the license agreement dialog. It
 * then builds the step panels from those maps and shows the guide dialog. getNextStep and
 * getPrevStep move currentStep between the five step indexes, skipping steps whose map is empty. A
 * per-user system definition list is loaded in the constructor and saved again after the dialog
 * returns, so it keeps any definitions created for unknown hardware keys.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.client.components.HelpMapID;
import com.elratia.common.client.components.date.common.DateFormatter;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.os400.OS400LicenseAgreementDialog;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.core.busobj.InstalledProduct;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.ImportLicenseList;
import com.elratia.network.core.licensemanager.ImportLicenseLoader;
import com.elratia.network.core.licensemanager.LicenseInstance;
import com.elratia.network.core.licensemanager.LicenseLoaderException;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.core.licensemanager.SystemDefinition;
import com.elratia.network.core.licensemanager.SystemDefinitionList;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class LicenseGuideControl	extends GuideControl
{
	private static Logger logger = LogManager.getLogger(LicenseGuideControl.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(LicenseGuideControl.class.getName());

	public static final int ROW_HEIGHT = 22;

	/**
	 * Name of the XML file that holds the system definition list; getLicenseFilePath places it in
	 * the per-product user home directory.
	 */
	private static final String SYSDEF_FILE_NAME = "LicenseSystemDefs.xml"; //$NON-NLS-1$

	private static final String myTitle = rbh.getText("title"); //$NON-NLS-1$

	/**
	 * Product code that marks node licenses; loadImportFile compares each imported license's
	 * product code against it to choose the node path.
	 */
	private static final String PRDCODE_NODE = InstalledProduct.getApplCode(10);

	/** The window object of the parent */
	private Window myParent = null;

	/**
	 * Created or loaded in the constructor, so it is never null by the time loadImportFile looks
	 * up and adds definitions.
	 */
	private SystemDefinitionList sysDefList = null;
	private ImportLicenseList loadedList = null;

	/**
	 * Counts the imported licenses of type 0, not including skipped products; run shows the
	 * license agreement dialog only when this is above zero.
	 */
	private int permCount = 0;

	private HashMap matchedLicHM = new HashMap(); 	//Key: prodcode(hardware ID)
	private HashMap unmatchedLicHM = new HashMap();	//Key: prodcode(hardware ID)
	private HashMap unmatchedLicSelectedHM = new HashMap();
	private HashMap nodeLicHM = new HashMap();		//New node licences, key consists of prod(hardwareID)
	private HashMap alreadyLicHM = new HashMap();	//Existing licenses which match exactly, key consists of prod(hardwareID)
	private HashMap notInstalledHM = new HashMap();		//Key consists of prod(hardwareID)
	/**
	 * Replaced by the map passed to run; loadNodeLicense skips every node license while this map
	 * is empty.
	 */
	private HashMap hostHM = new HashMap();

	private GuideDialog guideDialog = null;
	/**
	 * The number of step panels; it matches the five STEP_ indexes below, which are also the array
	 * slots in steps.
	 */
	private int stepCount = 5;

	/** License Code length for Node v3 licenses */
	private static final int LIC_CODE_LENv3 = 55;
	

	/**
	 * Step indexes double as positions in the steps array and as the values of currentStep used by
	 * the navigation methods.
	 */
	public static final int STEP_MATCHED_PRODUCTS = 0;
	public static final int STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM = 1;
	public static final int STEP_UNMATCHED_PRODUCTS = 2;
	public static final int STEP_NODES = 3;
	public static final int STEP_FINISHED = 4;

	public LicenseGuideControl(Window parent)
	{
		// The panel size is fixed here, before any step panel is built in run.
		super(null, 1, myTitle);
		super.setPanelSize(new Dimension(750, 380));

		// The parent is required because every dialog and message in the guide is shown against
		// it.
		ValidationHelper.checkForNull("Parent Window", parent); //$NON-NLS-1$
		myParent = parent;

		// Loaded now so that loadImportFile can look up and add system definitions during run.
		loadSystemDefFile();

		// Sizes the superclass step array; slots stay null until run fills them.
		super.numSteps = stepCount;
		super.steps = new GuideStepPanel[stepCount];
	}

	@SuppressWarnings("nls")
	public void run(HashMap licInstHashMap, HashMap hostHM, HashMap connectedKeyHM)
	{
		// Must be set before loadImportFile runs, because loadNodeLicense checks whether this map
		// is empty.
		this.hostHM = hostHM;
		OS400ProductLicense license = new OS400ProductLicense();
		try
		{
			//Build the proper pieces
			boolean keepGoing = loadImportFile(licInstHashMap, connectedKeyHM);
			if(!keepGoing)
				return;

			// Only a response of 1 lets the guide go on; a response of 2 also shows an explanatory
			// message before returning, and any other value returns without one.
			if(permCount > 0)
			{
				license.setLicAgrVer(1);
				license.setCodeType(1);
				int response = OS400LicenseAgreementDialog.showLicenseForActivation(myParent, license);

				if(response == 2)
					JOptionPane.showMessageDialog(myParent, rbh.getText("the_license_import_guide"), rbh.getText("license_guide"), JOptionPane.OK_OPTION); //$NON-NLS-1$ //$NON-NLS-2$

				if(response != 1)
					return;
			}

			// Steps 1 and 2 are built only when there are unmatched licenses; otherwise their
			// slots stay null and the navigation methods never reach them.
			steps[STEP_MATCHED_PRODUCTS] = new MatchedLicenses(this.getParent(), this, 0, matchedLicHM);
			if(unmatchedLicHM.size() > 0)
			{
				steps[STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM] = new UnmatchedLicensesSelect(getParent(), this, 1, unmatchedLicHM, sysDefList);
				steps[STEP_UNMATCHED_PRODUCTS] = new UnmatchedLicenses(getParent(), this, 2, sysDefList);
			}
			steps[STEP_NODES] = new NodeLicenses(getParent(), this, 3, nodeLicHM, hostHM);
			steps[STEP_FINISHED] = new FinishedGuide(getParent(), this, 4, matchedLicHM, unmatchedLicHM, nodeLicHM, alreadyLicHM, notInstalledHM);

			//Build the guide dialog
			if (myParent instanceof Frame)
				guideDialog = new GuideDialog((Frame)myParent, true, this);
			else if (myParent instanceof Dialog)
				guideDialog = new GuideDialog((Dialog)myParent, true, this);
			else
				guideDialog = new GuideDialog((Frame)null, true, this);

			guideDialog.setNavigationKeys("F12", "F10"); //$NON-NLS-1$ //$NON-NLS-2$
			guideDialog.setWizardIcon(null);

			//Give the steps their guide dialog
			steps[0].setGuideDialog(guideDialog);
			// Guarded because the unmatched-products step may not exist.
			if(steps[STEP_UNMATCHED_PRODUCTS] != null)
				steps[STEP_UNMATCHED_PRODUCTS].setGuideDialog(guideDialog);
			steps[STEP_NODES].setGuideDialog(guideDialog);
			steps[STEP_FINISHED].setGuideDialog(guideDialog);

			guideDialog.showCentered();
			// Runs once showCentered returns, so system definitions added for unknown hardware
			// keys during loading are written back to disk.
			saveSystemDefFile();
		}
		catch(Exception ex)
		{
			// Any failure while building or showing the guide is reported to the user and logged;
			// the system definition file is then not saved.
			ThrowableDialog.showThrowable(myParent, rbh.getText("license_import_guide_error"), ex); //$NON-NLS-1$
			logger.debug("License import guide error.", ex);
		}
	}

	//*********************************************************************************
	//*********************************************************************************

	@SuppressWarnings("nls")
	private boolean loadImportFile(HashMap licInstHashMap, HashMap connectedKeyHM)
	{
		File licenseFile = null;
		// Cleared first so that a cancelled or failed load leaves no list from an earlier call.
		loadedList = null;

		//************************************************
		IApplicationConfigManager configManager = null;
		String licenseFilePath = null; 
		// A failure here only loses the remembered folder; configManager may then stay null, and
		// the chooser opens in its default directory.
		try
		{
			// use the last-used license import directory
			configManager = CommonMRHelper.getApplicationConfigManager("NETWORK"); //$NON-NLS-1$
			licenseFilePath = configManager.getProperty("EXPLORER.LICENSE_IMPORT_PATH"); //$NON-NLS-1$
		}catch(Exception ex) {
			logger.debug("Unable to retrieve last-used license import file path", ex);
		}
		

		//Setup filter list
		JFileChooser chooser = new JFileChooser(licenseFilePath);
		FileFilter fileFilter = new LicenseFileFilter();
		chooser.setFileFilter(fileFilter);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setApproveButtonText(rbh.getText("open")); //$NON-NLS-1$
		chooser.setDialogTitle(rbh.getText("open_license_file")); //$NON-NLS-1$
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

		// Show the dialog
		int returnVal = 0;
		// Shows the chooser again until the user cancels or picks a file that exists, so a typed
		// name of a missing file simply reopens the dialog.
		do
		{
			returnVal = chooser.showOpenDialog(myParent);
		} while (returnVal != JFileChooser.CANCEL_OPTION && !chooser.getSelectedFile().exists());

		if(returnVal == JFileChooser.APPROVE_OPTION)
		{
			licenseFile = chooser.getSelectedFile();
			// Remembers the chosen folder for the next import only when the config manager was
			// obtained above.
			if(configManager != null)
			{
				// Save the end dir as where they chose.
				configManager.setProperty("EXPLORER.LICENSE_IMPORT_PATH", chooser.getCurrentDirectory().getAbsolutePath()); //$NON-NLS-1$
			}
		}
		else
		{
			logger.debug("The user cancelled the license file guide.");
			// Returning false tells run to end without showing the guide.
			return false;
		}
		//*****************************************************************************

		//Now, load the license list
		try
		{
			// Load failures are shown to the user and end the guide by returning false.
			loadedList = ImportLicenseLoader.loadLicenseList(licenseFile);
		}
		catch (LicenseLoaderException lle)
		{
			logger.error("Error Loading License Import File", lle);
			ThrowableDialog.showThrowable(myParent, rbh.getText("error_loading_license_import_file"), lle.getMessage(), lle); //$NON-NLS-1$
			return false;
		}
		catch (Throwable ex)
		{
			logger.error("An error occurred while loading the license file.", ex);
			ThrowableDialog.showThrowable(myParent, "License Import", rbh.getText("an_error_occurred_while_loading"), ex); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		// Failures from here on are only logged, and the method still returns true, so the guide
		// opens with whatever licenses were sorted before the error.
		try
		{
			//Set title with full information
			String titleFileText = licenseFile.getName() + " from " + DateFormatter.formatShort(loadedList.getGenerateDate()); //$NON-NLS-1$
			logger.debug("Loading: " + titleFileText); //$NON-NLS-1$
			super.setTitle(myTitle + " - " + titleFileText); //$NON-NLS-1$

			//Load the licenses
			ImportLicense[] licenses = loadedList.getLicenses();
			logger.debug("Loading " + licenses.length + " license keys."); //$NON-NLS-1$ //$NON-NLS-2$

			//Check for no licenses
			if(licenses.length == 0)
			{
				JOptionPane.showMessageDialog(myParent, rbh.getText("there_are_no_licenses_in_the_file"), rbh.getText("license_import"), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			// Reset so that repeated imports do not add to an earlier count.
			permCount = 0;
			// One Date is reused for each temporary license, only to log its expiration time.
			Date workDate = new Date(0);
			for(int i = 0; i < licenses.length; i++)
			{
				ImportLicense ilic = licenses[i];
				// Builds the same "product(hardware key)" key as formatKey; for example, product
				// ABC on hardware 123 gives ABC(123), which is used to look up licInstHashMap.
				String plicKey = ilic.getProductCode() + "(" + ilic.getHardwareKey() + ")"; //$NON-NLS-1$ //$NON-NLS-2$

				if(ilic.getProductCode().equals("SEP") ||
						ilic.getProductCode().equals("SET"))
				{
					//Licenses for these products are not imported
					logger.debug("Ignoring license for " + ilic.getProductCode()); //$NON-NLS-1$
					continue;
				}

				//Log the license
				if(ilic.getLicenseType() == 0)
				{
					// Type 0 licenses are counted as permanent; all other types are logged with an
					// expiration date.
					permCount++;
					logger.debug("** Importing " + ilic.getProductName() + " perm code for product(hardware key): " + plicKey); //$NON-NLS-1$ //$NON-NLS-2$
					logger.debug("  License Code  . . . : " + ilic.getLicenseCode()); //$NON-NLS-1$
					logger.debug("  License Description : " + ilic.getDescription()); //$NON-NLS-1$
				}
				else
				{
					logger.debug("** Importing " + ilic.getProductName() + " temp code for product(hardware key): " + plicKey); //$NON-NLS-1$ //$NON-NLS-2$
					workDate.setTime(ilic.getExpirationDate());
					logger.debug("  License Code  . . . : " + ilic.getLicenseCode()); //$NON-NLS-1$
					logger.debug("  License Description : " + ilic.getDescription()); //$NON-NLS-1$
					logger.debug("  Expiration Date . . : " + workDate); //$NON-NLS-1$
				}

				//Is it a Node license?
				if(ilic.getProductCode().equals(PRDCODE_NODE) && ilic.getLicenseCode().trim().length() == LIC_CODE_LENv3)
				{
					// Node licenses without a known instance are not loaded and are listed as not
					// installed.
					LicenseInstance match = (LicenseInstance)licInstHashMap.get(plicKey);
					if(match != null)
						loadNodeLicense(ilic, match);
					else
					{
						logger.debug("Ignoring license for Node " + plicKey + "...Node is unknown!"); //$NON-NLS-1$ //$NON-NLS-2$
						notInstalledHM.put(plicKey, ilic);
					}
				}
				else
				{
					//Is the product on the host?
					boolean found = false;
					// connectedKeyHM is checked by hardware key alone, while the match below needs
					// the full product and hardware key.
					if(connectedKeyHM.containsKey(licenses[i].getHardwareKey()))
						found = true;

					if(found)
					{
						//It is best if a match actually exists
						LicenseInstance match = (LicenseInstance)licInstHashMap.get(plicKey);
						if(match != null)
							loadMatchedProductLicense(ilic, match);
						else
						{
							logger.debug("Ignoring license for " + plicKey + "...product is not installed!"); //$NON-NLS-1$ //$NON-NLS-2$
							notInstalledHM.put(plicKey, ilic);
						}
					}
					else
					{
						//Make sure sys def is cool
						SystemDefinition sysDef = sysDefList.getSystemDefinition(ilic.getHardwareKey());
						if(sysDef == null)
						{
							//We didn't have a definition, so, lets create a default one
							sysDef = new SystemDefinition();
							sysDef.setHardwareKey(ilic.getHardwareKey());
							sysDefList.addSystemDefinition(sysDef);
						}

						//Otherwise, it is a new system and has no match
						loadUnmatchedProductLicense(ilic);
					}
				}
			}
		}
		catch(Throwable ex)
		{
			logger.error("Error loading license file.", ex); //$NON-NLS-1$
		}

		return true;
	}//end loadImportFile()

	/**
	 * Compares the imported code with the existing product license code, or with the node license
	 * code when there is no product license. An equal code files the import under alreadyLicHM and
	 * stops. Otherwise the import is linked to the existing instance and stored in matchedLicHM,
	 * where the first import for a key is kept and later ones are only logged.
	 */
	private void loadMatchedProductLicense(ImportLicense importLicense, LicenseInstance existingLicense)
	{
		logger.debug("An available match was found for the " + importLicense.getProductCode() + " license on " + //$NON-NLS-1$ //$NON-NLS-2$
				importLicense.getHardwareKey());

		String importCode = importLicense.getLicenseCode();
		OS400ProductLicense plic = existingLicense.getOS400ProductLicense();
		if(plic != null)
		{
			String existingCode = plic.getLicenseCode();
			if(importCode.equals(existingCode))
			{
				logger.debug("Import is skipping duplicate license code for the " + importLicense.getProductCode() + //$NON-NLS-1$
						" on " + importLicense.getHardwareKey()); //$NON-NLS-1$
				String key = importLicense.getProductCode() + "(" + //$NON-NLS-1$
					importLicense.getHardwareKey() + ")"; //$NON-NLS-1$
				alreadyLicHM.put(key, importLicense);
				return;
			}
		}
		else
		{
			NodeLicense nlic = existingLicense.getNodeLicense();
			if(nlic != null)
			{
				String existingCode = nlic.getLicenseCode();
				if(importCode.equals(existingCode))
				{
					logger.debug("Import is skipping duplicate node license code for " + importLicense.getProductCode() + //$NON-NLS-1$
							" on " + importLicense.getHardwareKey()); //$NON-NLS-1$
					String key = importLicense.getProductCode() + "(" + //$NON-NLS-1$
						importLicense.getHardwareKey() + ")"; //$NON-NLS-1$
					alreadyLicHM.put(key, importLicense);
					return;
				}
			}
		}

		//Create key
		String key = formatKey(importLicense.getProductCode(), importLicense.getHardwareKey());

		// When a file holds two different codes for the same key, only the first is kept.
		if(matchedLicHM.containsKey(key))
		{
			//This is in case two products are detected in the same license file with different license codes
			logger.warn("An imported license was already loaded for: " + key + ".  Only the first occurance is valid."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			//Add to Hash Map
			importLicense.setLicenseInstance(existingLicense);
			matchedLicHM.put(key, importLicense);
		}
	}

	/**
	 * Files a license whose hardware key is not among the connected systems into unmatchedLicHM,
	 * under the same product and hardware key format.
	 */
	private void loadUnmatchedProductLicense(ImportLicense importLicense)
	{
		logger.debug("An available match was NOT found for the " + importLicense.getProductCode() + " license on " + //$NON-NLS-1$ //$NON-NLS-2$
						importLicense.getHardwareKey());
		//Create key
		String key = formatKey(importLicense.getProductCode(), importLicense.getHardwareKey());

		if(matchedLicHM.containsKey(key))
		{
			//I can't imagine how this could occur, but, just in case
			logger.warn("An imported license was already loaded for: " + key); //$NON-NLS-1$
		}
		else
		{
			//Add to Hash Map
			unmatchedLicHM.put(key, importLicense);
		}
	}

	/**
	 * Does nothing while no hosts are connected. When the existing node license has the same code,
	 * the import goes into alreadyLicHM instead. Otherwise the import is linked to the existing
	 * instance and added to nodeLicHM, where the first license for a key wins.
	 */
	private void loadNodeLicense(ImportLicense nodeLicense, LicenseInstance existingLicense)
	{
		if(hostHM.isEmpty())
		{
			logger.debug("No connected hosts, skipping node license for " + nodeLicense.getHardwareKey()); //$NON-NLS-1$
			return;
		}

		// loadImportFile calls this only with a non-null instance, so the else branch is reached
		// only from other callers.
		if(existingLicense != null)
		{
			logger.debug("Loading a matched node license for " + nodeLicense.getHardwareKey()); //$NON-NLS-1$

			String importCode = nodeLicense.getLicenseCode();
			NodeLicense nlic = existingLicense.getNodeLicense();
			if(nlic != null)
			{
				String existingCode = nlic.getLicenseCode();
				if(importCode.equals(existingCode))
				{
					logger.debug("Import is skipping duplicate node license code on " + nodeLicense.getHardwareKey()); //$NON-NLS-1$
					String key = nodeLicense.getProductCode() + "(" + //$NON-NLS-1$
						nodeLicense.getHardwareKey() + ")"; //$NON-NLS-1$
					alreadyLicHM.put(key, nodeLicense);
					return;
				}
			}
			else
			{
				logger.debug("Updating unlicensed node " + existingLicense.getSystemName() + " with license for " + nodeLicense.getHardwareKey()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			//Add in existing instance instead of creating new one.
			nodeLicense.setLicenseInstance(existingLicense);
		}
		else
		{
			logger.debug("Loading a new node license for " + nodeLicense.getHardwareKey()); //$NON-NLS-1$
		}

		//Create key
		String key = formatKey(nodeLicense.getProductCode(), nodeLicense.getHardwareKey());

		//Add to Hash Map
		if(nodeLicHM.containsKey(key))
		{
			//This shouldn't really be possible, but just in case.
			logger.warn("An imported license was already loaded for: " + key + ".  Only the first occurance is valid."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
			nodeLicHM.put(key, nodeLicense);
	}

	/**
	 * Gives the "product(hardware ID)" form used as the key of every license map, e.g. ABC and 123
	 * give ABC(123).
	 */
	private String formatKey(String productCode, String hardwareID)
	{
		return productCode + "(" + hardwareID + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	//*********************************************************************************
	//*********************************************************************************

	private void loadSystemDefFile()
	{
		logger.debug("Loading license system definition list..."); //$NON-NLS-1$

		try
		{
			String filePath = getLicenseFilePath();
			File sysDefFile = new File(filePath);
			// When no file exists yet, the list starts empty.
			if (sysDefFile.exists())
			{
				Document doc = XMLUtil.loadXML(sysDefFile.getAbsolutePath());
				sysDefList = (SystemDefinitionList) XMLReflector.readObject(doc);
			}
		}
		catch (Throwable ex)
		{
			logger.debug("Error loading system definiton file.", ex); //$NON-NLS-1$
		}

		if (sysDefList == null)
		{
			sysDefList = new SystemDefinitionList();
		}
	}

	/**
	 * Writes the list as XML only when it holds at least one definition; errors are logged and
	 * never shown to the user.
	 */
	private void saveSystemDefFile()
	{
		logger.debug("Saving license system definition list..."); //$NON-NLS-1$

		try
		{
			String filePath = getLicenseFilePath();

			if (sysDefList != null && sysDefList.size() > 0)
			{
				Document doc = null;
				File f = new File(filePath);
				// This check only logs; the list is still written to filePath afterwards.
				if(!f.exists() || f.isDirectory())
				{
					String message = "License file not found: " + filePath; //$NON-NLS-1$
					logger.debug(message);
				}

				doc = XMLReflector.writeObject(sysDefList);
				XMLUtil.writeXML(doc, filePath);
			}
		}
		catch (Throwable ex)
		{
			String message = "Error saving the system definition file."; //$NON-NLS-1$
			logger.error(message, ex);
		}
	}

	/**
	 * Creates the per-product user home directory if needed and appends the system definition file
	 * name with a "/" separator.
	 */
	private String getLicenseFilePath()
	{
		String userHome = GuiUserHome.createUserHomeDirectoryForProduct("Robot Network 13"); //$NON-NLS-1$
		String filePath = userHome + "/" + SYSDEF_FILE_NAME;  //$NON-NLS-1$

		return filePath;
	}

	//*********************************************************************************
	//*********************************************************************************

	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * Always reports success; the guide keeps no state of its own that needs saving.
	 */
	public boolean save()
	{
		return true;
	}

	/**
	 * Starts at the first step with data, in the order matched, unmatched select, nodes; with all
	 * three maps empty it opens directly on the finished step.
	 */
	public int getStartingStep()
	{
		if(matchedLicHM.size() > 0)
			return 0;
		if(unmatchedLicHM.size() > 0)
			return 1;
		if(nodeLicHM.size() > 0)
			return 3;
		return 4;
	}

	/**
	 * Returns the panel stored at that index, or null for an index outside the five steps; steps 1
	 * and 2 are also null when there were no unmatched licenses.
	 */
	public GuideStepPanel getStepAt(int step)
	{
		switch(step)
		{
			case STEP_MATCHED_PRODUCTS:
				return steps[STEP_MATCHED_PRODUCTS];
			case STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM:
				return steps[STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM];
			case STEP_UNMATCHED_PRODUCTS:
				return steps[STEP_UNMATCHED_PRODUCTS];
			case STEP_NODES:
				return steps[STEP_NODES];
			case STEP_FINISHED:
				return steps[STEP_FINISHED];
		}
		return null;
	}

	/**
	 * Moves currentStep forward and returns it, skipping steps whose map is empty. For example,
	 * with matched and node licenses but no unmatched ones, step 0 goes straight to step 3.
	 */
	public int getNextStep()
	{
		switch(currentStep)
		{
			case STEP_MATCHED_PRODUCTS:
				if(unmatchedLicHM.size() > 0)
					currentStep = STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM;
				else if(nodeLicHM.size() > 0)
					currentStep = STEP_NODES;
				else
					currentStep = STEP_FINISHED;
				break;
			case STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM:
				// Moves on to the per-system step only when at least one system was chosen; it
				// passes the chosen systems to that step and calls changeSystem. Any failure there
				// is rethrown as a RuntimeException with a localized message.
				if(((UnmatchedLicensesSelect)steps[STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM]).getSelectedSystemsHM().size() > 0)
					try
					{
						((UnmatchedLicenses)steps[STEP_UNMATCHED_PRODUCTS]).setSystemsHM(((UnmatchedLicensesSelect)steps[STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM]).getSelectedSystemsHM());
						((UnmatchedLicenses)steps[STEP_UNMATCHED_PRODUCTS]).changeSystem(103);
						currentStep = STEP_UNMATCHED_PRODUCTS;
					}
					catch(Exception ise)
					{
						throw new RuntimeException(rbh.getText("the_first_system_is_not_valid"), ise); //$NON-NLS-1$
					}
				else if(nodeLicHM.size() > 0)
					currentStep = STEP_NODES;
				else
					currentStep = STEP_FINISHED;
				break;
			case STEP_UNMATCHED_PRODUCTS:
				// While systems are selected, each Next calls changeSystem and stays on this step.
				// Only an IllegalStateException from changeSystem lets it go on to nodes or to the
				// finish.
				if(((UnmatchedLicensesSelect)steps[STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM]).getSelectedSystemsHM().size() > 0)
				{
					try
					{
						((UnmatchedLicenses)steps[STEP_UNMATCHED_PRODUCTS]).changeSystem(101);
						break;
					}
					catch(IllegalStateException ise) {} //No further system, so move on to nodes
				}
				if(nodeLicHM.size() > 0)
					currentStep = STEP_NODES;
				else
					currentStep = STEP_FINISHED;
				break;
			case STEP_NODES:
				currentStep = STEP_FINISHED;
				break;
			// Any other step, including the finished step, goes to the matched step when it has
			// licenses, otherwise to the finished step.
			default:
				if(matchedLicHM.size() > 0)
					currentStep = STEP_MATCHED_PRODUCTS;
				else currentStep = STEP_FINISHED;
		}
		return currentStep;
	}

	/**
	 * Moves currentStep back and returns it. Cases without a break fall through into the next
	 * case, so each step tries the nearest earlier step that has data.
	 */
	public int getPrevStep()
	{
		switch(currentStep)
		{
			case STEP_NODES:
				// From nodes with unmatched licenses, it returns to the per-system step when
				// systems were chosen, and calls changeSystem there; otherwise it returns to the
				// system selection.
				if(unmatchedLicHM.size() > 0)
				{
					if(((UnmatchedLicensesSelect)steps[STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM]).getSelectedSystemsHM().size() > 0)
					{
						currentStep = STEP_UNMATCHED_PRODUCTS;
						try
						{
							((UnmatchedLicenses)steps[STEP_UNMATCHED_PRODUCTS]).changeSystem(104);
							break;
						}
						catch(Exception ise)
						{
							throw new RuntimeException(rbh.getText("the_last_system_is_not_valid"), ise); //$NON-NLS-1$
						}
					}
					currentStep = STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM;
					break;
				}
				if(matchedLicHM.size() > 0)
				{
					currentStep = STEP_MATCHED_PRODUCTS;
					break;
				}
			// changeSystem keeps the guide on this step while an earlier system exists. When it
			// throws IllegalStateException, the guide returns to the system selection.
			case STEP_UNMATCHED_PRODUCTS:
				try
				{
					((UnmatchedLicenses)steps[STEP_UNMATCHED_PRODUCTS]).changeSystem(102);
					break;
				}
				catch(IllegalStateException ise)
				{
					//No earlier system, so go back to the system selection
					if(unmatchedLicHM.size() > 0)
					{
						currentStep = STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM;
					    break;
					}

				}
			// From the system selection it goes to the matched step when it has licenses;
			// otherwise it falls through, which also lands on step 0.
			case STEP_UNMATCHED_PRODUCTS_SELECT_SYSTEM:
				if(matchedLicHM.size() > 0)
				{
					currentStep = STEP_MATCHED_PRODUCTS;
					break;
				}
			case STEP_MATCHED_PRODUCTS:
				currentStep = STEP_MATCHED_PRODUCTS;
				break;
			// The finished step and any unknown index stay on the finished step.
			default:
				currentStep = STEP_FINISHED;

		}
		return currentStep;
	}

	public GuideStepPanel[] getGuideSteps()
	{
		return steps;
	}

	public HelpMapID getHelpID()
	{
		return NETHelpManager.NET_LICENSE_MANAGER;
	}

	public HelpInfo getHelpInfo()
	{
		return NETHelpManager.getHelpInfo();
	}

	/**
	 * Shows only directories and files ending in .hsl. The extension is compared in lower case, so
	 * NAME.HSL is also accepted.
	 */
	private class LicenseFileFilter extends FileFilter
	{
		@SuppressWarnings("nls")
		public String getDescription()
		{
			return "ElraTia " + rbh.getText("license_files") + " (.hsl)";
		}

		@SuppressWarnings("nls")
		public boolean accept(File file)
		{
			// Directories must be accepted, or the user could not move between folders in the
			// chooser.
			if(file.isDirectory())
			{
				return true;
			}
			else if(file.getName().toLowerCase().endsWith(".hsl"))
				return true;
			return false;
		}
	}

}//end LicenseGuideControl
