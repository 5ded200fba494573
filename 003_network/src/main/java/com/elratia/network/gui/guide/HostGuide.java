package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HelpMapID;
import com.elratia.common.client.components.IdentifiedDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.gui.NETHelpManager;

import java.awt.Dimension;
import java.awt.Frame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This guide walks a user through the steps required to create a connection
 * definition for communicating with a remote system.
 * 
 */
public class HostGuide extends GuideControl implements IdentifiedDialog {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostGuide.class.getName());
	private static Logger logger = LogManager.getLogger(HostGuide.class);

	private static final String TITLE = rbh.getText("title");

	// The manager used for alias checks and saves
	private ConnectionInfoManagerXML connectionInfoManagerXML = null;

	// The number of steps in the wizard
	private int wizardLength = 4;

	// The 'working copy' of the new Host to be used throughout the
	// panel instances. The Host may be modified or saved.
	private ConnectionInfo host = new ConnectionInfo();

	// peer handed in by the caller
	private SimplePeer peer = null;

	// holds the value for if the connection should be verified
	private boolean validate = false;

	// holds the value of if a refresh is required after the guide
	private boolean refreshRequired = true;

	// holds the value of if user info should be saved
	private boolean saveUserInfo = false;

	// holds the value of if auto connection information
	private boolean autoConnect = false;

	// holds the handle for the newly created Host. The object is only
	// non-null if the wizard completed and the new Host was kept.
	private ConnectionInfo returnHost = null;

	// holds the value of if a connection is required
	private boolean connectionRequired = false;

	//
	// Declare the Step IDs
	//

	// Basic Host info step.
	public static final int STEP_BASIC_HOST_INFO = 0;

	// User connection info step.
	public static final int STEP_USER_CONNECTION_INFO = 1;

	// Confirmation step
	public static final int STEP_CONFIRMATION = 2;

	// Finished step.
	public static final int STEP_FINISHED = 3;

	//
	// End of Step declarations
	//

	/*
	 * Private constructor for the class. It is private to force the creation
	 * through the showHostGuide() method.
	 */
	private HostGuide(ConnectionInfoManagerXML connectionInfoManagerXML, SimplePeer peer, BasicIdentifier routingID) {

		// The parent constructor sees only the routing ID, a 1 and the title; the peer and manager
		// are stored after it returns, so nothing the parent constructor does can use them.
		super(routingID, 1, TITLE);
		this.peer = peer;

		// Fails here on a null manager, so save() and validateAlias() can rely on it being set for
		// the life of the guide.
		ValidationHelper.checkForNull("ConnectionInfo Manager", connectionInfoManagerXML);
		this.connectionInfoManagerXML = connectionInfoManagerXML;

		// numSteps must equal the number of step IDs (0 to 3); the steps array is sized from it,
		// and getStepAt indexes it by those IDs.
		numSteps = wizardLength;
		setDefaultHostProperties();

		// Initialize the step info array.
		steps = new GuideStepPanel[numSteps];

	}

	/*
	 * This method is used to set the default properties on the base host
	 */
	private void setDefaultHostProperties() {
		// These defaults live only on the working copy; the port 7474 matches the spinner default
		// and falls inside the 1025 to 65535 range enforced later.
		host.setPort(7474);
		host.setMode(ConnectionInfo.HOST);
		host.setTemporary(false);
		host.setConnectOption(ConnectionInfo.TRANSPORT_LAYER);
	}

	/**
	 * This method creates and shows the host creation wizard dialog.
	 * 
	 * @param parent
	 *            The java.awt.Frame to use as the parent for this dialog.
	 * @param routingID
	 *            The RouterID to use in routing events.
	 * @param peer
	 *            The peer made available to the guide.
	 * @param ciXml
	 *            The manager used to check for duplicate aliases and to save
	 *            the new host.
	 * 
	 * @return An instance of com.elratia.common.client.access.ConnectionInfo
	 *         representing the host object created by the wizard, or null if
	 *         no host was kept or an error occurred.
	 */
	public static ConnectionInfo showHostGuide(Frame parent, BasicIdentifier routingID, SimplePeer peer, ConnectionInfoManagerXML ciXml) {
		ConnectionInfo refreshConnInfo = null;
		// Construction fails with the null check before any dialog is built if ciXml is null.
		HostGuide hg = new HostGuide(ciXml, peer, routingID);

		hg.setPanelSize(new Dimension(600, 450));
		GuideDialog guide = new GuideDialog(parent, true, hg);
		guide.setNavigationKeys("F12", "F10");
		guide.setResizable(false);
		try {
			// showCentered blocks because the dialog is modal, so the return host is read only
			// after the user has closed the guide.
			guide.showCentered();
			// Null unless setReturnHost(true) was called during the guide run.
			refreshConnInfo = hg.getReturnHost();
		} catch (Exception ex) {
			// Any failure while showing the guide is reported and logged, and the caller gets null
			// rather than an exception.
			ThrowableDialog.showThrowable(parent, rbh.getMsg("error_msg"), ex);
			logger.debug(rbh.getMsg("error_msg"), ex);
			refreshConnInfo = null;
		}
		return refreshConnInfo;
	}

	/*
	 * Returns the help information for this guide.
	 */
	public HelpInfo getHelpInfo() {
		return NETHelpManager.getHelpInfo();
	}

	/*
	 * Returns the help ID of this guide.
	 */
	public HelpMapID getHelpID() {
		return NETHelpManager.NET_HOST_GUIDE;
	}

	/**
	 * Get an array of the steps which makeup the guide wizard.
	 * 
	 * @return The wizard steps.
	 * @see GuideControl#getGuideSteps()
	 */
	public GuideStepPanel[] getGuideSteps() {
		return steps;
	}

	/**
	 * Gets the step at the specified index.
	 * 
	 * If the step object does not exist, this method will create (instantiate)
	 * it. The following logic is used for every step.
	 * 
	 * <pre>
	 * if (steps[step] == null) {
	 * 	steps[step] = ...logic to create the panel...
	 * }
	 * return steps[step];
	 * </pre>
	 * 
	 * @param step
	 *            The index of the step in the wizard. The index is zero based.
	 * @return The instance of the GuideStepPanel. If the step is out of range of
	 *         this wizard, null will be returned.
	 * @see GuideControl#getStepAt(int)
	 */
	public GuideStepPanel getStepAt(int step) {

		// Panels are built lazily on first request and reused afterwards, so values typed on a
		// step survive moving back and forth.
		switch (step) {

		// Basic Host info
		case STEP_BASIC_HOST_INFO:
			if (steps[STEP_BASIC_HOST_INFO] == null) {
				steps[STEP_BASIC_HOST_INFO] = new HostStep010_BasicHostInfo(getParent(), this, STEP_BASIC_HOST_INFO);
			}
			return steps[STEP_BASIC_HOST_INFO];

		// User Info
		case STEP_USER_CONNECTION_INFO:
			if (steps[STEP_USER_CONNECTION_INFO] == null) {
				steps[STEP_USER_CONNECTION_INFO] = new HostStep020_UserInfo(getParent(), this, STEP_USER_CONNECTION_INFO);
			}
			return steps[STEP_USER_CONNECTION_INFO];

		// Confirmation screen
		case STEP_CONFIRMATION:
			if (steps[STEP_CONFIRMATION] == null) {
				steps[STEP_CONFIRMATION] = new HostStep030_ConfirmationPanel(getParent(), this, STEP_CONFIRMATION);
			}
			return steps[STEP_CONFIRMATION];

		// Finished screen
		case STEP_FINISHED:
			if (steps[STEP_FINISHED] == null) {
				steps[STEP_FINISHED] = new HostStep040_FinishedPanel(getParent(), this, STEP_FINISHED);
			}
			return steps[STEP_FINISHED];

		// Any index outside 0 to 3 returns null; callers must handle that.
		default:
			return null;
		}
	}

	/**
	 * Validate that the System Alias being used is not a duplicate of one
	 * already being used.
	 * 
	 * @param alias
	 *            The system alias to validate against in-use system aliases.
	 */
	public void validateAlias(String alias) {

		// Ensure the alias is acceptable.
		ValidationHelper.checkForNullAndBlank("System Alias", alias);

		// Check for a duplicate
		String[] list = connectionInfoManagerXML.listAliases();
		// The match ignores case, so an alias "Prod" is rejected when "PROD" already exists.
		for (int i = 0; i < list.length; i++) {
			// Make sure the strings are not the same. (ignoring the case)
			if (alias.equalsIgnoreCase(list[i])) {
				// The message is shown to the user; an IllegalArgumentException here keeps the
				// step from advancing.
				throw new IllegalArgumentException(rbh.getMsg("dup", alias));
			}
		}
	}

	/**
	 * Saves the host being worked on.
	 * 
	 * @throws com.elratia.common.core.access.ResourceUnavailableException -
	 *             If no connection info manager is available.
	 */
	public boolean save() throws ResourceUnavailableException {

		boolean wasSaved = false;
		// Cleared first so a failed save never leaves an earlier kept host behind.
		returnHost = null;

		// Ensure that there is a manager to update
		if (connectionInfoManagerXML == null) {
			throw new ResourceUnavailableException(rbh.getText("no_dm"));
		}

		// Tell the manager to save the host.
		connectionInfoManagerXML.save(host);
		// Reached only if the manager's save returned without throwing; any failure propagates, so
		// this never returns false.
		wasSaved = true;

		return wasSaved;
	}

	public void setReturnHost(boolean keep) {
		if (keep) {
			// The kept host is the same object as the working copy, so later changes to it are
			// visible through getReturnHost.
			returnHost = getHost();
		} else {
			returnHost = null;
		}
	}

	/**
	 * Retrieves the logger object being used by this guide.
	 * 
	 * @return The single instance of the logger being used in this wizard.
	 */
	public Logger getLogger() {
		return logger;
	}

	/**
	 * Gets the Step ID of the starting point.
	 * 
	 * @return The ID of the starting point.
	 */
	public int getStartingStep() {
		return STEP_BASIC_HOST_INFO;
	}

	/**
	 * This method is used to obtain the first step to the caller.
	 * 
	 * @return The step where the wizard should start.
	 * @see GuideControl#getFirst()
	 */
	public GuideStepPanel getFirst() {
		// Set the 1st step.
		currentStep = getStartingStep();
		// Returns whatever is cached; this is null until getStepAt has built step 0.
		return steps[currentStep];
	}

	/**
	 * Get the Host being worked on in this Wizard.
	 * 
	 * @return The <code>Host</code> object.
	 */
	public ConnectionInfo getHost() {
		return host;
	}

	/**
	 * Returns the Host kept by the wizard, or null if no host was kept.
	 * 
	 * @return The kept ConnectionInfo or null.
	 */
	public ConnectionInfo getReturnHost() {
		return returnHost;
	}

	/**
	 * Set the Host to work with in this wizard
	 * 
	 * @param host
	 *            The host to work with.
	 */
	public void setHost(ConnectionInfo host) {
		// Replaces the working copy, so the defaults set in the constructor no longer apply unless
		// set on the new host.
		this.host = host;
	}

	/**
	 * Gets the <code>int</code> of the next step in the wizard.
	 * 
	 * This is getting access to the Guide Step control. This method does not
	 * return the GuideStepPanel itself.
	 * 
	 * @return int The ID of the next step.
	 * @see GuideControl#getNextStep()
	 */
	public int getNextStep() {

		// Steps run strictly in order 0, 1, 2, 3; after the finished step the next call wraps back
		// to the first step.
		switch (currentStep) {

		case STEP_BASIC_HOST_INFO:
			currentStep = STEP_USER_CONNECTION_INFO;
			break;

		case STEP_USER_CONNECTION_INFO:
			currentStep = STEP_CONFIRMATION;
			break;

		case STEP_CONFIRMATION:
			currentStep = STEP_FINISHED;
			break;

		default:
			// Anything else starts over at the first step.
			currentStep = STEP_BASIC_HOST_INFO;
			break;
		}

		return currentStep;
	}

	/**
	 * Gets the <code>int</code> of the previous step in the wizard.
	 * 
	 * This is getting access to the Guide Step control. This method does not
	 * return the GuideStepPanel itself.
	 * 
	 * @return int The ID of the previous step.
	 * @see GuideControl#getPrevStep()
	 */
	public int getPrevStep() {
		switch (currentStep) {

		default:
			// Normal logic. Just go backwards. Never go back past Zero.
			if (currentStep > 0) {
				currentStep -= 1;
			} else {
				currentStep = 0;
			}
		}
		return currentStep;
	}

	public HSJDialog getDialog() {
		// The parent returned here is the guide dialog built in showHostGuide.
		return getParent();
	}

	// returns the peer handed in by the caller
	public SimplePeer getGuiPeer() {
		return peer;
	}

	// sets if the Host should be verified for connection
	public void setValidateConnection(boolean validate) {
		this.validate = validate;
	}

	// returns if the host should be verified for connection
	public boolean isValidate() {
		return validate;
	}

	// sets if a refresh is required after the guide
	public void setrefreshRequired(boolean refreshRequired) {
		this.refreshRequired = refreshRequired;
	}

	// returns if a refresh is required after the guide
	public boolean refreshRequired() {
		return refreshRequired;
	}

	// sets if the current user info should be saved
	public void setSaveUserInfo(boolean save) {
		saveUserInfo = save;
	}

	// sets if the current connection should be auto connected
	public void setAutoConnect(boolean autoConnect) {
		this.autoConnect = autoConnect;
	}

	// returns if the user info should be saved
	public boolean isSaveUserInfo() {
		return saveUserInfo;
	}

	// returns the autoConnect
	public boolean isAutoConnect() {
		return autoConnect;
	}

	// sets if a connection is required
	public void setConnectionRequired(boolean connectionRequired) {
		this.connectionRequired = connectionRequired;
	}

	// returns if a connection is required
	public boolean getConnectionRequired() {
		return connectionRequired;
	}
}
