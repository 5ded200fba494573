/*
 * A three-step guide that finds product updates for the hosts reached through a network server
 * connection and downloads the ones the user picks. downloadAvailableFileList picks the update
 * directory from configuration and builds storedFileMap from two sources: the installed products
 * on each connected host, and the maintenance files already in that directory. It then fetches a
 * comma-separated update list and keeps each entry whose release level is above the stored level.
 * The step panels read getDownloadList and call downloadSelectedFiles, which fetches each chosen
 * file into a temp subfolder and sets the text for the finished step. getNextStep skips the
 * selection step when the list is empty, so the list must be filled before navigation leaves the
 * first step.
 */
package com.elratia.network.gui.explorer.properties.download;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.IdentifiedDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.guide.UserCancelledActionException;
import com.elratia.common.client.util.ProgressBarDialog;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.HttpFileTransfer;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMaintenanceFile;
import com.elratia.network.gui.ProgressBarHelper;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadGuide extends GuideControl implements IdentifiedDialog {
    /** Resource bundle for this object. */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DownloadGuide.class.getName());
    
    /**
     * Configuration key read in downloadAvailableFileList; a non-empty value replaces
     * UPDATE_PATH_DEFAULT as the update directory.
     */
    static final String DOWNLOAD_FILE_LOCATION = "EXPLORER.UPDATE_FILENAME";
    
    private com.elratia.common.core.dm.IApplicationConfigManager configManager;
    
	private static Logger logger = LogManager.getLogger(DownloadGuide.class);

	static private final String TITLE = rbh.getText("title");	
			
	/**
	 * Matches the three STEP_ constants 0 to 2; the constructor sizes the steps array from it, so
	 * adding a step means raising this too.
	 */
	private int wizardLength = 3;

	private final static String DOWNLOADS_FILE_NAME = "https://updates.example/xml/batch_update.txt";
	private final static String HS_FILE_LINK = "https://updates.example/download/get.cgi?filename=";
	private final static String PBR_TITLE = rbh.getText("downloading_updates");

	/**
	 * These values are both indexes into steps and the values held in currentStep.
	 */
	public final static int STEP_CHECK_AVAILABLE_DOWNLOADS = 0;
	public final static int STEP_SHOW_AVAILABLE_DOWNLOADS = 1;	
	public final static int STEP_FINISHED = 2;
	
	/**
	 * Filled with ProductUpdatesTableModelEntry objects by downloadAvailableFileList; getNextStep
	 * and isDownloadAvailable branch on whether it is empty.
	 */
	private List downloadList = new ArrayList();
	
	/**
	 * Default finished-step text; replaced only when downloadSelectedFiles completes without
	 * cancel.
	 */
	private String finishedStepName = rbh.getText("finished_no_download");
	private String finishedStepDesc = rbh.getMsg("finished_no_download");
	
	private NetworkServerConnection connections = null;
	/**
	 * Starts as an empty array so that loadHostList can pass it to toArray as the type template.
	 */
	private ProductIID[] hostList = new ProductIID[0];
	
	// Key = Product Code + Product Version, value = Integer modification level for that product version
	private Map storedFileMap = new java.util.HashMap();
	
	/**
	 * Stored by downloadAvailableFileList and reused by downloadSelectedFiles, so that call must
	 * come first.
	 */
	private String userName;
	
	private String password;
	
    private Frame frame;

    private static final String BATCH_UPDATE_FILE_NAME = "batch_update.txt";
    protected static final String TEMP_DIRECTORY_NAME = "temp";

	/**
	 * With the default, the directory already ends in a separator, so every path join below checks
	 * for it and leaves out a second separator.
	 */
	public static final String UPDATE_PATH_DEFAULT = File.separator;
	private String updatePath;
	
	/**
	 * Copied from the progress dialog's cancel flag at the end of downloadSelectedFiles and
	 * exposed through wasInterrupted.
	 */
	private boolean cancelled = false;
	
	/**
	 * Only reachable through showDownloadGuide; it just sizes the steps array, and getStepAt
	 * creates the panels later.
	 */
	private DownloadGuide(Frame parent, com.elratia.common.core.busobj.BasicIdentifier routingID, NetworkServerConnection connections) {
		super(routingID, 1, TITLE);

		this.connections = connections;
		this.frame = parent;

		numSteps = wizardLength;
		steps = new GuideStepPanel[numSteps];
		
		configManager = com.elratia.common.core.dm.CommonMRHelper.getApplicationConfigManager("NETWORK");
	}
	
	/**
	 * Returns false only when showing the dialog throws; a user cancel or a failed download still
	 * returns true.
	 */
	static public boolean showDownloadGuide(Frame parent, com.elratia.common.core.busobj.BasicIdentifier routingID, NetworkServerConnection connection) {
	    boolean wasCreated = true;
		DownloadGuide hg = new DownloadGuide(parent, routingID, connection);
		GuideDialog guide = new GuideDialog(parent, true, hg);
		guide.setNavigationKeys("F12","F10");
		guide.setResizable(false);
		try
		{
			guide.showCentered();
		} catch (Exception ex)
		{
			ThrowableDialog.showThrowable(parent, rbh.getStdMsg("error_msg"), ex);
			logger.debug(rbh.getStdMsg("error_msg"), ex);
			wasCreated = false;
		}
	
		return wasCreated;
	}
	
	public boolean wasInterrupted() { return cancelled; }

	public com.elratia.common.core.util.HelpInfo getHelpInfo() {
		return com.elratia.network.gui.NETHelpManager.getHelpInfo();
	}

	public com.elratia.common.client.components.HelpMapID getHelpID() {
		return com.elratia.network.gui.NETHelpManager.NET_DOWNLOAD_GUIDE;
	}

	public GuideStepPanel[] getGuideSteps() {
		return steps;
	}

	/**
	 * Creates each panel on first request and caches it. The finished panel copies
	 * finishedStepName and finishedStepDesc when it is built, so text changed after that point is
	 * not shown.
	 */
	public GuideStepPanel getStepAt(int step) {
	    switch (step) {
		    case STEP_CHECK_AVAILABLE_DOWNLOADS:
				if (steps[STEP_CHECK_AVAILABLE_DOWNLOADS] == null) {
					steps[STEP_CHECK_AVAILABLE_DOWNLOADS] = new DownloadStep010_CheckPanel(getParent(), this, STEP_CHECK_AVAILABLE_DOWNLOADS);
				}
				return steps[STEP_CHECK_AVAILABLE_DOWNLOADS];

			case STEP_SHOW_AVAILABLE_DOWNLOADS:
				if (steps[STEP_SHOW_AVAILABLE_DOWNLOADS] == null) {
					steps[STEP_SHOW_AVAILABLE_DOWNLOADS] = new DownloadStep020_DownloadPanel(getParent(), this, STEP_SHOW_AVAILABLE_DOWNLOADS);
				}
				return steps[STEP_SHOW_AVAILABLE_DOWNLOADS];
				
			case STEP_FINISHED:
				if (steps[STEP_FINISHED] == null) {
					steps[STEP_FINISHED] = new DownloadStep030_FinishedPanel(getParent(), this, STEP_FINISHED, finishedStepName, finishedStepDesc);
				}
				return steps[STEP_FINISHED];

			default:
				return null;
	    }
	}

	/**
	 * Nothing to persist; the work is done by the download methods, so saving always succeeds.
	 */
	public boolean save() throws ResourceUnavailableException {
		return true;
	}

	public Logger getLogger() {
		return logger;
	}

	public boolean isDownloadAvailable() { return !downloadList.isEmpty(); }
	
	public int getStartingStep() {
		return STEP_CHECK_AVAILABLE_DOWNLOADS;
	}

	/**
	 * Returns the cached panel as it stands; it is null until getStepAt has built step 0.
	 */
	public GuideStepPanel getFirst() {
		currentStep = getStartingStep();
		
		return steps[currentStep];
	}

	public String getUpdatePath() { return updatePath; }
	
	/**
	 * From the check step it goes to selection only when updates were found, otherwise straight to
	 * finished; from selection it goes to finished; from any other step it wraps back to the check
	 * step.
	 */
	public int getNextStep() {
		switch (currentStep) {
			case STEP_CHECK_AVAILABLE_DOWNLOADS:
				if (!downloadList.isEmpty()) {
					currentStep = STEP_SHOW_AVAILABLE_DOWNLOADS;
				} else {
					currentStep = STEP_FINISHED;
				}
				break;
				
			case STEP_SHOW_AVAILABLE_DOWNLOADS:
				currentStep = STEP_FINISHED;
				break;

			default:
				currentStep = STEP_CHECK_AVAILABLE_DOWNLOADS;
				break;
		}

		return currentStep;
	}

	/**
	 * Steps back one index whatever path was taken, with 0 as the floor; for example, from
	 * finished (2) it returns to selection (1).
	 */
	public int getPrevStep() {
		// NOTE: compare this against getNextStep() to see if you have
		// your logic right...

		switch (currentStep) {
			default:
				if (currentStep > 0) {
					currentStep--;
				} else {
					currentStep = STEP_CHECK_AVAILABLE_DOWNLOADS;
				}
				break;
		}

		return currentStep;
	}

	public HSJDialog getDialog() {
		return getParent();
	}
	
	
	
	/**
	 * Collects the connected hosts and loads each host's products into storedFileMap. A failure on
	 * one host is logged and the rest are still tried. One RuntimeException is raised after the
	 * loop if any host failed. With no hosts it warns and returns, and hostList stays empty.
	 */
	private void loadHostList() {
		logger.debug("Loading host list...");
		if (connections != null) {
			if (hostList == null)
				hostList = new ProductIID[0];
			
			// The set is copied into an array typed by the template; with a null connection the
			// earlier hostList is kept.
			hostList = connections.getConnectedHostProductIIDSet().toArray(hostList);
		}
		
		if (hostList == null || hostList.length == 0) {
			JOptionPane.showMessageDialog(frame, rbh.getStdMsg("no_hosts"), rbh.getStdMsg("warning"), JOptionPane.WARNING_MESSAGE);
			return ;
		}
		boolean error = false;
		for (int i = 0; i < hostList.length; i++) {
			try {
				loadHostProducts(hostList[i]);
			} catch (Exception ex) {
				logger.error("Error loading product info for " + hostList[i].getID() + ".");
				error = true;
			}
		}
		
		if (error)
			throw new RuntimeException(rbh.getText("one_or_more_errors_occured"));
	}
	
	/**
	 * Records, per product code plus version, the lowest modification level among the filtered
	 * installed products of this host. Because storedFileMap is shared, the minimum also runs
	 * across hosts. For example, instances of version 5 at levels 3 and 2 leave 2 stored.
	 */
	private void loadHostProducts(ProductIID hostPIID) {
		
		// Load the primary nodes for the host in a hashmap so that the product instances 
		//   can be properly filtered.
		HashMap nodesHash = new HashMap();
		
		try {
			// Nodes are keyed by their ProductIID so that product instances can be matched to
			// primary nodes below.
			Node[] nodes = com.elratia.network.core.dm.NetworkMRHelper.getNodeDM(hostPIID).getListByHost(hostPIID, false);
			if (nodes != null && nodes.length > 0) {
				for (int i = 0; i < nodes.length; i++) {
					nodesHash.put(nodes[i].getProductIID(), nodes[i]);
				}
			}
		} catch (Exception ex) {
			logger.error("Error retrieving a list of Nodes", ex);
		}
		
		try {
			ProductInstance[] installedProducts = com.elratia.network.core.dm.NetworkMRHelper.getProductInstanceDM(hostPIID).getList();
			if (installedProducts != null) {
				for (int i = 0; i < installedProducts.length; i++) {
					// Filter for installed products of interest for a product update file comparison
					
					// Do not use the modification level for user supplied applications (USR type)
					if (!installedProducts[i].getProductCode().equalsIgnoreCase("USR")) {
						
						// Filter the product instances only collecting those whose node product instance id is 
						// a primary node's product instance id or if a node use the remote bridge node's product instance id.
						if (
							(nodesHash != null && 
								(nodesHash.containsKey(new ProductIID(installedProducts[i].getNodeProductIID())) ||
								(installedProducts[i].getProductCode().equalsIgnoreCase("NOD") && 
										nodesHash.containsKey(installedProducts[i].getProductIID()))) 
								)
								||
								(installedProducts[i].getProductCode().equalsIgnoreCase("RBN") && 
										installedProducts[i].getProductIID().equals(hostPIID)) 
						) {
					
							// The key is code and version joined as text; for example, code ABC
							// with version 5 gives ABC5, the same form downloadAvailableFileList
							// builds.
							String key = installedProducts[i].getProductCode() + installedProducts[i].getVersion();
							if (!storedFileMap.containsKey(key)) {
								storedFileMap.put(key, new Integer(installedProducts[i].getModificationLevel()));
							} else {
								int storedModLevel = ((Integer)storedFileMap.get(key)).intValue();
								// Keeping the lowest level means an update is offered if any one
								// instance is behind.
								if (installedProducts[i].getModificationLevel() < storedModLevel) {
									storedFileMap.put(key, new Integer(installedProducts[i].getModificationLevel()));
								}
					
							}
						}
						else {
							if  (logger.isDebugEnabled())
								if (installedProducts[i].getProductCode().equalsIgnoreCase("NOD")) {
									logger.debug("Skipping Product Instance " + installedProducts[i].getName() + " with Node Product Instance ID " + installedProducts[i].getProductIID() 
											+ "...Node is not a Primary Node");
								} else if (installedProducts[i].getProductCode().equalsIgnoreCase("RBN")) {
									logger.debug("Skipping Product Instance " + installedProducts[i].getName() + " with Product Instance ID " + installedProducts[i].getProductIID() 
											+ "...Host is a Remote Host");
								} else {
									logger.debug("Skipping Product Instance " + installedProducts[i].getName() + " with Node Product Instance ID " + installedProducts[i].getNodeProductIID() 
											+ "...Node is not a Primary Node");
								}
						}
					} else {
						if (logger.isDebugEnabled())
							logger.debug("Skipping Product Instance " + installedProducts[i].getName() + "...Product is a User Application");
					}
				}
			}
		} catch (Exception ex) {
			// Errors are logged and swallowed, so a host keeps whatever it added to storedFileMap
			// before the failure.
			logger.debug("Error loading list of products in the network", ex);
		}
	}
	
	/**
	 * Downlod the available files list from the update site
	 * and evaluate them against the filter information expected by this program:
     *      [App Number],[Version Number],[Release Level],[Product Code],[Filename]
     * Filename v501 JAN200718.hs for example and compare to the installed list for the same product 
     * version and then determine the update action, if any, to perform for the associated product.
	 */
	public void downloadAvailableFileList(String userName, String password) {
		// Kept in fields because downloadSelectedFiles needs the same credentials for each file
		// request.
		this.userName = userName;
		this.password = password;
		
		// A missing or empty configured value falls back to the default directory.
		String prefsFileLocation = configManager.getProperty(DOWNLOAD_FILE_LOCATION);
		if (prefsFileLocation != null && prefsFileLocation.length() > 0) {
			updatePath = prefsFileLocation;
		} else {
			updatePath = UPDATE_PATH_DEFAULT;
		}

		try {
		    // The exception is thrown inside the try only to reach the catch that shows the
		    // dialog; the method then returns with downloadList unchanged.
		    File downloadLocation = new File(updatePath);
		    if (!downloadLocation.exists()){
                String errorText = "Product Update File Location " + updatePath + " does not exist.";
	            logger.debug(errorText);
	            throw new ResourceUnavailableException(rbh.getMsg("product_update_file_location", updatePath));
		    }
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(frame, rbh.getMsg("directory_does_not_exist", updatePath), ex);
			return;
		}
		
		// Get a list of hosts and products in the network
		loadHostList();
                
		// Merges maintenance files already in the update directory, but keeps the highest level,
		// the opposite of the host step. For example, installed minimum 2 and a local file at
		// level 4 leave 4 stored, so remote level 4 is not offered again and level 5 is.
		com.elratia.network.core.dm.ProductMaintenanceFileAM productMaintenanceFileAM = new com.elratia.network.module.dm.ProductMaintenanceFileAMImpl();
		ProductMaintenanceFile[] productMaintFiles = null;
		try {
			productMaintFiles = productMaintenanceFileAM.getList(updatePath);
			if (productMaintFiles != null) {
				for (int i = 0; i < productMaintFiles.length; i++) {
					String productCode = productMaintFiles[i].getProductCode();
				    int releaseLevel = productMaintFiles[i].getVersion();
				    String key = productCode + releaseLevel;
				    if (!storedFileMap.containsKey(key)) {
				        storedFileMap.put(key, new Integer(productMaintFiles[i].getModificationLevel()));
				    } else {
				        int storedModLevel = ((Integer)storedFileMap.get(key)).intValue();
				        if (productMaintFiles[i].getModificationLevel() > storedModLevel) {
				            storedFileMap.put(key, new Integer(productMaintFiles[i].getModificationLevel()));
				        }
				    }
				}
			}
		} catch (ResourceUnavailableException ex) {
			// On failure the method stops before fetching the remote list, so downloadList stays
			// as it was.
			logger.debug("Unable to get list of Product Maintenance Files", ex);
            ThrowableDialog.showThrowable(frame, rbh.getMsg("product_maint_files_list_error"), ex);
            return;
		}

		String downloadFile = null;
		// Builds the local path for the fetched list, leaving out the separator when the directory
		// is the default.
		if (updatePath.equalsIgnoreCase(UPDATE_PATH_DEFAULT)) {
			downloadFile = updatePath + BATCH_UPDATE_FILE_NAME;
		} else {
			downloadFile = updatePath + File.separator + BATCH_UPDATE_FILE_NAME;
		}
		File file = new File(downloadFile);
        HttpFileTransfer fileTransfer = new HttpFileTransfer();
        BufferedReader reader = null;
        try {
            // The remote list is written to the batch file with the user's credentials and then
            // read back line by line.
            fileTransfer.fetch(new URL(DOWNLOADS_FILE_NAME),"GET", file, userName, password);
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = reader.readLine();
            while (line != null) {

                // Only lines with exactly five fields, a non-blank product code in field 3 and a
                // non-blank version in field 1 are considered. For example, 10,5,7,ABC,f.hs gives
                // code ABC, version 5, level 7 and remote file f.hs.
                String[] data = line.split(",");
                String productCode;
                if (data.length == 5) {
                    if (data[3].trim().length() > 0) {
                        productCode = data[3].trim();
                        if (data[1].trim().length() > 0){
                            int wsVersion = Integer.parseInt(data[1]);
                            String key = productCode + wsVersion;
                            if (!storedFileMap.containsKey(key)) {
                                // A missing key means no filtered installed product and no local
                                // maintenance file matched this code and version.
                                logger.debug("Product " + productCode + " version " + wsVersion + " is not installed on any of the connected Hosts or is not a Network product.");
                            } else {
                                // Product Code is present, keep evaluating

                            	// Release level filter
                            	if (data[2].trim().length() > 0) {
                            		
                            		// Collect the release level of the now filtered download file
                            	    int wsReleaseLevel = Integer.parseInt(data[2]);
                            	    // Collect the minimum release level for the product version
                            	    int storedRelesaseLevel = ((Integer)storedFileMap.get(key)).intValue();
                            	    
                            	    // Compare minimum release level and update file release level 
                            	    if (wsReleaseLevel > storedRelesaseLevel) {

                            	    	// A downloadable file is available for the product version.
                            	        logger.debug("Product " + productCode + " version " + wsVersion + " contains a newer release level [" 
	                            	    	    + wsReleaseLevel + "] than the lowest installed release level [" 
	                            	    	    + storedRelesaseLevel + "]");

	                            	    // Looks up the display name; when no defaults come back,
	                            	    // the product code is used as the name.
	                            	    ProductDefaults productDefaults = getProductForCode(productCode);
	                            	    
	                            	    String productName = (productDefaults != null) ? productDefaults.getName() : productCode;
	                            	    // The entry keeps field 4 as the remote file name, plus a
	                            	    // local file name derived from the product library.
	                            	    downloadList.add(new ProductUpdatesTableModelEntry(productCode, productName, wsVersion, wsReleaseLevel, data[4], getFileNameForCode(productDefaults)));
	                            	    
                            	    } else {
                                        logger.debug("Product " + productCode + " version " + wsVersion + " does not contain a newer release level [" 
                                        	    + wsReleaseLevel + "] than the lowest installed release level [" 
                                        	    + storedRelesaseLevel + "]");
                            	    }
                            	}
                            }
                        }
                    }
                }
                
                // Lines that fail any filter are skipped silently and reading continues.
                line = reader.readLine();
            }
        } catch (java.io.FileNotFoundException ex) {
			// This catch must stay before the IOException one, since FileNotFoundException is its
			// subclass.
			logger.debug("Unable to open product update file", ex);
            ThrowableDialog.showThrowable(frame, rbh.getMsg("product_update_file_open_error"), ex);
            return;
		} catch (java.io.IOException ex) {
			logger.debug("Unable to read product update file", ex);
            ThrowableDialog.showThrowable(frame, rbh.getMsg("product_update_file_read_error"), ex);
            return;
		} finally {
		    // Closes the reader on every path; a failure to close is ignored.
		    if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {}
		}
	}

	
	
	
	/**
	 * Queries through the first connected host. With no hosts the index error falls into the catch
	 * and null is returned.
	 */
	private ProductDefaults getProductForCode(String productCode) {
		ProductDefaults productDefaults = null;
		try {
			productDefaults = com.elratia.network.core.dm.NetworkMRHelper.getProductDefaultsDM(hostList[0]).getByProductCode(productCode);
		} catch (Exception ex) {
			logger.debug("Error loading Product Defaults for Product Code " + productCode);
		}
		return productDefaults;
	}
	
	private String getFileNameForCode(ProductDefaults productDefaults){
	    String fileName = null;
	    String productLibrary = null;
	    String hsFileUpdateCode = "I";
	    String hsFileExtension = ".hs";
	    
	    if (productDefaults != null){
	        productLibrary = productDefaults.getLocation();
	    }
	    if (productLibrary != null && productLibrary.length() > 0){
	        // Truncate the product library if required to fit in the file name
	        if (productLibrary.length() > 9){
	            productLibrary = productLibrary.substring(0, 9);
	        }
	        
	        fileName = productLibrary + hsFileUpdateCode + hsFileExtension;
	    }
	    
	    return fileName;
	}
			

	

	/**
	 * @return the product updates found by downloadAvailableFileList
	 */
	public List getDownloadList() { 
		// Returns the live list, so callers see and share later changes.
		return downloadList;
	}
	
	/**
	 * The list must hold String file names, and fileLocation must not be null. A different
	 * location replaces updatePath for this and later calls, while originalPath still points to
	 * where the batch list was saved.
	 */
	public void downloadSelectedFiles(List list, String fileLocation) {
	    String originalPath = updatePath;
	    if (!fileLocation.equalsIgnoreCase(updatePath)){
	        updatePath = fileLocation;
	    }
    
		String pbarText = null;
	    HttpFileTransfer fileTransfer = new HttpFileTransfer();
		ProgressBarDialog pbd = new ProgressBarDialog(frame,
        								PBR_TITLE,
        								rbh.getText("preparing_to_download_updates"),
										list.size(),
										false);
    	// Lets the progress dialog interrupt the shared transfer object.
    	pbd.setInterruptibleProcess(fileTransfer);
    	ProgressBarHelper.initProgressBar(pbd);

	    // Download the selected file to a temporary location
        File hsFile = null;
        String downloadFile = null;
    	if (updatePath.equalsIgnoreCase(UPDATE_PATH_DEFAULT)) {
    		downloadFile = updatePath + TEMP_DIRECTORY_NAME;
    	} else {
    		downloadFile = updatePath + File.separator + TEMP_DIRECTORY_NAME;
    	}
    	File tempdir = new File(downloadFile);
        
        // An existing temp folder is emptied first so only this run's files remain; if it cannot
        // be created, the method reports an error and returns before any download.
        if (tempdir.exists()) {
            File files[] = tempdir.listFiles();
            for (int i = 0; i < files.length; i++) {
                files[i].delete();
            }
        } else {
            tempdir.mkdir();
        }
        
        if (!tempdir.exists()) {
            JOptionPane.showMessageDialog(frame, rbh.getMsg("error_create_temp_dir", tempdir), rbh.getText("error_create_temp_dir"), JOptionPane.ERROR_MESSAGE);
            return ;
        }
	    
	    // The 1-based position shown for the file currently being downloaded.
	    int y = 1;
	    ProgressBarHelper.resetProgressBar(pbd, list.size());
	    
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			String item = (String)iter.next();

			// Cancel is checked before each file, so files already fetched stay until the cancel
			// cleanup below.
			if (pbd.isCanceled())
				break;

			pbarText = rbh.getText("downloading_update_file") + item;
			ProgressBarHelper.updateProgressBar(pbd, y, pbarText);
	
			try {
			    downloadFile = null;
		    	if (updatePath.equalsIgnoreCase(UPDATE_PATH_DEFAULT)) {
		    		downloadFile = updatePath + TEMP_DIRECTORY_NAME + File.separator + item;
		    	} else {
		    		downloadFile = updatePath + File.separator + TEMP_DIRECTORY_NAME + File.separator + item;
		    	}
				hsFile = new File(downloadFile);
				// Makes sure an empty local file exists before the transfer writes into it.
				hsFile.createNewFile();
				// Credentials are URL-encoded as UTF-8; they must have been set by
				// downloadAvailableFileList, because URLEncoder.encode throws NullPointerException
				// on null.
				String queryString = "&email=" + URLEncoder.encode(userName, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
				fileTransfer.fetch(new URL(HS_FILE_LINK + item + queryString), "GET", hsFile);
				
			} catch (java.io.IOException ex) {
				// A failed file is reported and the loop moves on to the next one.
				logger.debug("Unable to download product update file", ex);
                ThrowableDialog.showThrowable(frame, rbh.getMsg("product_update_file_download_error"), ex);
			}
			
			y++;
		}
		// Read before close so the flag reflects the dialog's final state.
		cancelled = pbd.isCanceled();
		pbd.close();
		if (!cancelled) {
    		// Must be set before the finished panel is first built, since getStepAt copies the
    		// text at creation.
    		finishedStepName = rbh.getText("finished_download_successful");
    		finishedStepDesc = rbh.getMsg("finished_download_successful");
			
			
    		downloadFile = null;
	    	if (originalPath.equalsIgnoreCase(UPDATE_PATH_DEFAULT)) {
	    		downloadFile = originalPath + BATCH_UPDATE_FILE_NAME;
	    	} else {
	    		downloadFile = originalPath + File.separator + BATCH_UPDATE_FILE_NAME;
	    	}
	    	// Removes the fetched update list from the original directory, not from a changed
	    	// fileLocation.
	    	File file = new File(downloadFile);
    		file.delete();
		
		} else {
		    
	        // Delete the temporary hs files
	        if (tempdir.exists()) {
	            // On cancel the temp folder is emptied and removed, then the caller is told
	            // through UserCancelledActionException.
	            File files[] = tempdir.listFiles();
	            for (int i = 0; i < files.length; i++) {
	                files[i].delete();
	            }
	            tempdir.delete();
	        }
	        
		    throw new UserCancelledActionException(rbh.getText("you_canceled_the_download_action"));
		}
	}
	
	
			
}
