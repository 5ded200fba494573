/*
 * Starts the desktop explorer. It prepares per-user config files, starts logging and the shared
 * GUI managers, creates a local peer that the manager registry routes through, then builds and
 * shows the main frame. The constructor runs this in a fixed order: later steps read the static
 * file paths and registered managers that earlier steps set up. A failure while setting up the
 * user files or the peer ends the process through exitApplication.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.dm.CommonGuiLoader;
import com.elratia.common.client.dm.IConnectionInfoManager;
import com.elratia.common.client.lnf.LookAndFeelAdjustments;
import com.elratia.common.client.props.ApplicationConfigManagerProps;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.GuiLogging;
import com.elratia.common.client.util.GuiUserHome;
import com.elratia.common.client.util.ThrowableHandler;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimpleConfig;
import com.elratia.common.tl.SimplePeer;
import com.elratia.common.tl.access.TLManagerRegistryPlugin;
import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.statuscenter.SystemTrayNotifier;

import java.awt.RenderingHints;
import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the main class for the Explorer application.
 *  
 */
public class NETApplication {
	private static Logger logger = LogManager.getLogger(NETApplication.class);
	/**
	 * Static initializers run in textual order, so this handler must stay declared above
	 * PRODUCT_NAME, which reads its "appname" text.
	 */
	@SuppressWarnings("deprecation")
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NETApplication.class.getName());
	/**
	 * These three paths are null until the constructor assigns them, so any static reader must run
	 * after construction.
	 */
	public static File PROPERTIES_FILE;
	public static File CONFIG_FILE;
    public static File FILTER_FILE;
    public static final String PRODUCT_NAME = rbh.getText("appname");
    public static final String CONFIG_PRODUCT_NAME = "NETWORK";
    /**
     * Names the per-user directory that holds the config, filter and log files.
     */
    public static final String INTERNAL_PRODUCT_NAME = "Robot Network 13"; // This product name should have a version number indicating what version the GUI is for.
    /**
     * Source directory for the config files copied into the current product directory at startup.
     */
    public static final String INTERNAL_PRODUCT_NAME_PRV = "Robot Network 12";
    public static final String INTERNAL_PRODUCT_NAME_PRV2 = "Robot Network 11";
    public static final String INTERNAL_SHORT_NAME = "network";
    public static final String FILTERS_SHORT_NAME = "filters";
    /**
     * A relative path, so it resolves against the working directory.
     */
    public static File VERSION_FILE = new File("version.cfg");
    public static final String CONFIG_PRODUCT_NAME_VERSION = "VERSION";
    
    /**
     * Base name of the default network file; the constructor appends ".xml" to it for both the
     * path and the copy step.
     */
    private String DEFAULT_CONFIG_FILE = "My Network";

    public static final String CHECK_FOR_UPDATES = "CHECK_FOR_UPDATES";

    /**
     * Kept across calls so that a repeat startGUIManagers reloads the existing loader instead of
     * creating a second one.
     */
    private static CommonGuiLoader commonGuiLoader;

	/**
	 * New Peer specifically for the GUI.
	 */
	private SimplePeer guiPeer;

	/**
	 * Each stage depends on the one before it: the file paths feed the managers, the managers feed
	 * the theme and peer, and the peer is handed to the frame.
	 */
	public NETApplication() {        
        // This does antialiasing of fonts.
        UIManager.getDefaults().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Stays null only if the try below fails, and that path exits before the frame is built.
        String Cfg_File = null;

        CurrentUser.getInstance().setIdentity(new UserIdentity());
		
		try {
            PROPERTIES_FILE = GuiUserHome.getUserFile(INTERNAL_PRODUCT_NAME, "network.cfg");
            CONFIG_FILE = GuiUserHome.getUserFile(INTERNAL_PRODUCT_NAME, DEFAULT_CONFIG_FILE + ".xml");
            FILTER_FILE = GuiUserHome.getUserFile(INTERNAL_PRODUCT_NAME, "filters.xml");
            
            // The product directory is created before the copies so the older files have somewhere
            // to go.
            GuiUserHome.createUserHomeDirectoryForProduct(INTERNAL_PRODUCT_NAME);
            GuiUserHome.copyOldUserHomeDirectoryConfigurationFile(INTERNAL_PRODUCT_NAME_PRV, INTERNAL_PRODUCT_NAME, "network.cfg");
            GuiUserHome.copyOldUserHomeDirectoryConfigurationFile(INTERNAL_PRODUCT_NAME_PRV, INTERNAL_PRODUCT_NAME, DEFAULT_CONFIG_FILE + ".xml");
            GuiUserHome.copyOldUserHomeDirectoryConfigurationFile(INTERNAL_PRODUCT_NAME_PRV, INTERNAL_PRODUCT_NAME, "filters.xml");


			Cfg_File = NETApplication.CONFIG_FILE.getAbsolutePath();
        } catch (final Exception ex) {
            ThrowableDialog.showThrowable(null, rbh.getStdMsg("error_noun"), rbh.getText("error_creating_application_user_home_directory"), ex);
            // The process ends here, so the later steps never run with unset file paths.
            NETApplication.exitApplication();
        }

        // Started after the directory exists, because the log is placed under the same product
        // name.
        GuiLogging.startLogging("network.log", INTERNAL_PRODUCT_NAME);
        // Must follow the path setup, because the properties manager is built from
        // PROPERTIES_FILE.
        NETApplication.startGUIManagers();
        logger.info("Logging is active");

        try {
        	LookAndFeelAdjustments.makeLookAndFeelAdjustments();
            setLocalTheme();

            // Tooltips stay up for 10000 ms, that is 10 seconds.
            ToolTipManager.sharedInstance().setDismissDelay(10000);

			// hook up to using network.cfg
            IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager(NETApplication.CONFIG_PRODUCT_NAME);
            // The date translator and the theme lookup both read from the same NETWORK config
            // manager.
            DateTranslator.setConfigManager(configManager);

			// Create a new "Unique" peer
			SimpleConfig config = new SimpleConfig();
			config.setListenPort(-1234);

			try {
				guiPeer = new NETGuiPeer(config);
				guiPeer.setConfigPath("_none_");

				// The port that is actually bound is shared with both help managers, so they can
				// reach this peer.
				final int port = guiPeer.switchListenPortToAnyAvailable();
				NETHelpManager.port = port;
				CommonHelpManager.port = port;

				// This plugin will allow the Managers to work with the SimplePeer
				ManagerRegistry.setPlugin(new TLManagerRegistryPlugin(guiPeer));
			} catch (final Exception ex) {
				ThrowableDialog.showThrowable(null, rbh.getText("error_connecting"), rbh.getMsg("error_creating_peer"), ex);
				NETApplication.exitApplication();
			}

			// Uses the default network file path resolved above.
			final NETExplorerFrame mainFrame = new NETExplorerFrame(Cfg_File);
            mainFrame.restoreSavedProperties();
			NETApplication.getGuiRelMod(mainFrame);
			mainFrame.setGuiPeer(guiPeer);

			// The notifier is always initialized
			SystemTrayNotifier.initialize(configManager, mainFrame);

            // Only the final show is posted to the Swing event thread; the frame is built on the
            // calling thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mainFrame.setVisible(true);
                }
            });
		} catch (final Throwable th) {
            // Unlike the two inner catches, this one shows the error without calling
            // exitApplication.
            ThrowableDialog.showThrowable(null, rbh.getMsg("error_starting_app"), th);
        }
	}

	/**
	 * The throwable handler is registered before the application is constructed.
	 */
	public static void main(String[] args) {
		ThrowableHandler.registerHandler();

		new NETApplication();
	}

	/**
	 * Calls startup inside its constructor, so the peer is already running when the outer
	 * constructor switches its listen port.
	 */
	class NETGuiPeer extends SimplePeer {
		private NETGuiPeer(SimpleConfig config) throws PeerStartupException {
			super(config);

			// Immediately after creating the SimplePeer we
			// need to startup so the rest of the GUI can operate.
			startup();
		}
    }

	/**
	 * Always exits with status 0, whatever the cause.
	 */
	public static void exitApplication() {
        logger.trace("Exiting application");
        System.exit(0);
    }

    /**
     * On success, reads the "Specification-Version" attribute from the jar manifest and stores it
     * on the frame.
     */
    private static void getGuiRelMod(NETExplorerFrame mainFrame) {
    	try {
    		// The path is relative, so it is resolved against the working directory. If the jar is
    		// missing, or has no section named "com/elratia/network", an exception is thrown
    		// and only a warning is logged, leaving the frame with no release level.
    		JarFile file = new JarFile("network-gui.jar");
    		Manifest manifest = file.getManifest();
    		Attributes attr = manifest.getAttributes("com/elratia/network");
    		String version = attr.getValue("Specification-Version");
            mainFrame.setGuiRelMod(version);
            logger.info("GUI Release/Modification Level - " + version);
    	} catch (final Exception ex) {
    		logger.warn("Exception in getGuiRelMod", ex);
    	}
    }

    /**
     * A missing EXPLORER.THEME property selects theme 0. A non-numeric value makes parseInt throw,
     * and the constructor's outer catch reports it.
     */
    private static void setLocalTheme() {
        IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager(NETApplication.CONFIG_PRODUCT_NAME);
        String temp = configManager.getProperty("EXPLORER.THEME");
        int themeIndex = 0;
        if (temp != null)  themeIndex = Integer.parseInt(temp);
        LookAndFeelAdjustments.setTheme(themeIndex);
    }

    /**
     * Falls back to a manager backed by a new temporary file when none is given, then registers
     * whichever one it holds.
     */
    private static IConnectionInfoManager setupConnectionInfoManager(ConnectionInfoManagerXML connectionInfoManager) {
        // Decide which Connection Info Manager we should use...
        if (connectionInfoManager == null) {
            try {
                // Set up a temporary file manager.
                File tempFile = File.createTempFile("" + System.currentTimeMillis(), "xml");
                connectionInfoManager = new ConnectionInfoManagerXML(tempFile, null);
            } catch (final Exception ex) {
                // If the temp file cannot be created, the parameter stays null and that null is
                // passed to registerManager.
                logger.error("Unable to create a temporary connection info manager.", ex);
            }
        }

        ManagerRegistry.registerManager(connectionInfoManager);
        return connectionInfoManager;
    }

	/**
     * Registers the application config manager and loads the common GUI managers.
     */
    private static void startGUIManagers() {
        // Create the Application Config Manager from the properties file.
        try {
            // A failure here is logged only at debug level, and the common loaders below still
            // run.
            ApplicationConfigManagerProps appConfigManager = new ApplicationConfigManagerProps(NETApplication.CONFIG_PRODUCT_NAME, PROPERTIES_FILE);
            ManagerRegistry.registerManager(appConfigManager);
        } catch (final Exception ex) {
            logger.debug("Unable to start the app config manager.", ex);
        }

        try {
            // On a repeat call, everything is unloaded first, so loadAll starts from an empty set.
            if (commonGuiLoader == null)
                commonGuiLoader = new CommonGuiLoader();
            else
                commonGuiLoader.unloadAll();

            commonGuiLoader.loadAll();
        } catch (final Exception ex) {
            logger.debug("Unable to start a common manager.", ex);
        }
    }
}
