package com.elratia.network.gui.guide;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HelpMapID;
import com.elratia.common.client.components.IdentifiedDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.guide.GuideControl;
import com.elratia.common.client.guide.GuideDialog;
import com.elratia.common.client.guide.GuideStepPanel;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.ConfigureNodeAM;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.module.dm.ConfigureNodeAMAS400Impl;
import com.ibm.as400.data.PcmlException;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>NodeGuide encapsulates the creation of a Guide used to configure a
 * remote Node.</p>
 */
public class NodeGuide extends GuideControl implements IdentifiedDialog
{
	// ---------------------------------------------------------- Class Members
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeGuide.class.getName());
	private String STS_NOT_CHECKED = rbh.getStdMsg("status_not_checked");
	private String STS_CHECKING = rbh.getStdMsg("status_checking");
	private String STS_NOT_VALID = rbh.getStdMsg("status_not_validated");
	private String STS_CONN_VALID = rbh.getStdMsg("status_connection_validated");
	private Icon ICON_VALID = NETImages.getImage("com/elratia/network/gui/" +
												 "images/connection_valid_16.png");
	private Icon ICON_INVALID = NETImages.getImage("com/elratia/network/gui/" +
												   "images/connection_invalid_16.png");
	private Icon ICON_NONE = HSImages.getImage("com/elratia/network/gui/" +
											   "images/connection_unchecked_16.png");
	private Icon ICON_CHECKING = HSImages.getImage("com/elratia/network/gui/" +
												   "images/connection_checking_16.png");

	private static Logger logger = LogManager.getLogger(NodeGuide.class);

	private static final String TITLE = rbh.getText("title");

	// ------------------------------------------------- Private Class Variables
	private ConfigureNodeAM configureAm = null;
	private int wizardLength = 6;
	private ConnectionInfo node = new ConnectionInfo();

	private ConnectionInfo host = new ConnectionInfo();

	/**
	 * The alternate host connection information. When an existing node has no
	 * alternate host configured, it mirrors the primary host address.
	 */
	private ConnectionInfo altHost = new ConnectionInfo();

	private SimplePeer peer = null;
	private boolean validate = false;
	private boolean startNode = false;
	private Node existingNode = null;

	// Default node configuration values
	private int notifyPort = 4443;
	private String path = "/Help Systems/Robot NETWORK/nodeConfig.xml";

	// Steps that can be visible in the Guide
	public static final int STEP_BASIC_NODE_INFO = 0;
	public static final int STEP_USER_CONNECTION_INFO = 1;
	public static final int STEP_HOST_INFO = 2;
	public static final int STEP_ALT_HOST_INFO = 3;
	public static final int STEP_CONFIRMATION = 4;
	public static final int STEP_FINISHED = 5;

	private JLabel altStatusLbl;

	private JLabel statusLbl;

	// ------------------------------------------------- Class Private Members
	private int okToStart;

	private Dimension pnlSize = new Dimension(600, 450);

	// ------------------------------------------------------------ Constructor
	private NodeGuide(SimplePeer peer, BasicIdentifier routingID)
	{
		super(routingID, 1, TITLE);
		this.peer = peer;
		// numSteps must be set before the steps array is allocated, because the array is sized
		// from it.
		numSteps = wizardLength;
		setDefaultProperties();
		steps = new GuideStepPanel[numSteps];
	}

	/**
	 * Set the properties of the for creating or configuring a node.
	 */
	private void setDefaultProperties()
	{
		node.setPort( 7473 );
		node.setMode( ConnectionInfo.NODE );
		node.setTemporary( false );

		// Set the default connect option (8)
		node.setConnectOption( ConnectionInfo.TRANSPORT_LAYER );

		host.setPort( 7474 );
		host.setMode( ConnectionInfo.HOST );
		host.setTemporary( false );

		// Set the default connect option (8)
		host.setConnectOption( ConnectionInfo.TRANSPORT_LAYER );

		altHost.setPort( 7474 );
		altHost.setMode( ConnectionInfo.HOST );
		altHost.setTemporary( false );

		// Set the default connect option (8)
		altHost.setConnectOption( ConnectionInfo.TRANSPORT_LAYER );

		notifyPort = 4443;
		updatePath();
	}

	/**
	 * Compute the configuration file path from the ASP group of the node connection info.
	 */
	private void updatePath()
	{
		String aspGroupName = "*NONE";

		// This reads the ASP group from the current node connection info. *SYSBASE and any
		// failure both mean no ASP group.
		try
		{
			// Use ASP group if present
			aspGroupName = node.getASPGroup();

			if ("*SYSBASE".equals(aspGroupName))
				aspGroupName = "*NONE";
		}
		catch (Exception ex)
		{
			aspGroupName = "*NONE";
		}

		// With an ASP group such as "IASP1" the path becomes "/IASP1/Help Systems/Robot
		// NETWORK/nodeConfig.xml".
		if ("*NONE".equals(aspGroupName))
			path = "/Help Systems/Robot NETWORK/nodeConfig.xml";
		else
			path = "/" + aspGroupName + "/Help Systems/Robot NETWORK/nodeConfig.xml";
	}

	/**
	 *	Used to display NodeGuide
	 * @param parent
	 * @param routingID
	 * @param peer
	 * @return
	 */
	public static boolean showNodeGuide(java.awt.Frame parent, BasicIdentifier routingID, SimplePeer peer)
	{
		boolean wasCreated = true;
		NodeGuide ng = new NodeGuide(peer, routingID);
		ng.setPanelSize(new Dimension(600, 450));

		GuideDialog guide = new GuideDialog(parent, true, ng);
		guide.setNavigationKeys("F12", "F10");

		// The guide dialog is kept at a fixed size
		guide.setResizable(false);
		try
		{
			guide.showCentered();
		}
		catch (Exception ex)
		{
			ThrowableDialog.showThrowable(parent, rbh.getMsg("error_msg"), ex);
			logger.debug(rbh.getMsg("error_msg"), ex);
			wasCreated = false;
		}

		return wasCreated;
	}

	/**
	 * Get existingNode
	 * @return previously assigned node object
	 */
	public Node getExistingNode()
	{
		return existingNode;
	}

	// ----------------------------------------------------------------- Setter
	/**
	 * Set the existing node. This is required  for the node configuration code
	 * to appropriately update the existing node configuration.
	 *
	 * @param node Detailed information about the node
	 */
	// ---------------------------------------------------------------- Methods
	public void setNode(Node node)
	{
		// A null argument only replaces the local parameter. existingNode and the host fields keep
		// their previous values.
		if (node == null)
			node = new Node();
		else
		{
			existingNode = node;

			// This may throw IllegalArgumentException when the stored notify port is outside 1025
			// to 65535. In that case the host fields below are left unchanged.
			setNotifyPort(node.getNotifyPort());
			this.host.setSystemName(node.getPrimaryHostAddress());
			this.host.setPort(node.getPrimaryHostPort());

			// An empty alternate address falls back to the primary address. A null address is not
			// treated as empty and is passed through unchanged.
			if ("".equals(node.getAlternateHostAddress()))
			{
				this.altHost.setSystemName(node.getPrimaryHostAddress());
			}
			else
			{
				this.altHost.setSystemName(node.getAlternateHostAddress());
			}

			this.altHost.setPort(node.getAlternateHostPort());
		}
	}

	/**
	 *	A tool used to initially populate this object.
	 *  this gets the node configuration object.
	 *
	 * @param ci
	 * @return
	 * @throws ResourceUnavailableException
	 * @throws PcmlException
	 * @throws NoDataException
	 * @throws ActionFailedException
	 */
	public Node getNodeConfig(ConnectionInfo ci) throws ResourceUnavailableException, PcmlException, NoDataException,
			ActionFailedException
	{
		// This replaces configureAm with a pool for the given credentials. save() then reuses that
		// pool instead of connecting again.
		this.createAs400Pool(ci.getSystemName(), ci.getUserName(), ci.getPassword());
		return configureAm.getNodeConfig(getPath(), getRoutingID());
	}

	/**
	 * @see IdentifiedDialog.getHelpInfo
	 */
	public com.elratia.common.core.util.HelpInfo getHelpInfo()
	{
		return NETHelpManager.getHelpInfo();
	}

	/**
	 * @see IdentifiedDialog.getHelpID
	 */
	public com.elratia.common.client.components.HelpMapID getHelpID()
	{
		return NETHelpManager.NET_NODE_GUIDE;
	}

	// --------------------------------------------------------------- Abstract
	/**
	 * Returns the GuideStepPanels for a Guide
	 *
	 * @return An <b>Array</b> of <b>GuideStepPanel</b> objects
	 */
	public GuideStepPanel[] getGuideSteps()
	{
		return steps;
	}

	/**
	 * This builds the object that each separate step will be located.
	 * Each step 'knows' the name of their next object.
	 *
	 * @param step  Specific step wanted
	 */
	@Override
	public GuideStepPanel getStepAt(int step)
	{
		switch (step)
		{
		case STEP_BASIC_NODE_INFO:
			// Each step panel is built on first request and then reused, so values typed into a
			// step survive moving back and forth through the guide.
			if (steps[STEP_BASIC_NODE_INFO] == null)
				steps[STEP_BASIC_NODE_INFO] = new NodeStep010_BasicNodeInfo(getParent(), this, STEP_BASIC_NODE_INFO);
			return steps[STEP_BASIC_NODE_INFO];
		case STEP_USER_CONNECTION_INFO:
			if (steps[STEP_USER_CONNECTION_INFO] == null)
				steps[STEP_USER_CONNECTION_INFO] = new NodeStep020_UserInfo(getParent(),
						this, STEP_USER_CONNECTION_INFO);
			return steps[STEP_USER_CONNECTION_INFO];
		case STEP_HOST_INFO:
			if (steps[STEP_HOST_INFO] == null)
				steps[STEP_HOST_INFO] = new NodeStep030_HostInfo(getParent(), this, STEP_HOST_INFO);
			return steps[STEP_HOST_INFO];
		case STEP_ALT_HOST_INFO:
			if (steps[STEP_ALT_HOST_INFO] == null)
				steps[STEP_ALT_HOST_INFO] = new NodeStep040_AltHostInfo(getParent(), this, STEP_ALT_HOST_INFO);
			return steps[STEP_ALT_HOST_INFO];
		case STEP_CONFIRMATION:
			if (steps[STEP_CONFIRMATION] == null)
				steps[STEP_CONFIRMATION] = new NodeStep050_ConfirmationPanel(getParent(), this, STEP_CONFIRMATION);
			return steps[STEP_CONFIRMATION];
		case STEP_FINISHED:
			if (steps[STEP_FINISHED] == null)
				steps[STEP_FINISHED] = new NodeStep060_FinishedPanel(getParent(), this, STEP_FINISHED);
			return steps[STEP_FINISHED];
		}
		// Any step number outside 0 to 5 yields null, so callers must stay within the STEP_
		// constants.
		return null;
	}

	/**
	 * Save the information that was taken in the different panels.
	 *
	 * @throws ResourceUnavailableException
	 * @return
	 */
	public boolean save() throws ResourceUnavailableException
	{
		boolean wasSaved = true;

		// A connection made while reading the existing node config in the first step is reused
		// here. A new pool is created only when none exists yet, using the credentials stored in
		// the node info.
		if (configureAm == null)
		{
			try
			{
				ConnectionInfo ci = getNode();
				createAs400Pool(ci.getSystemName(), ci.getUserName(), ci.getPassword());
			}
			catch (Exception ex)
			{
				throw new ResourceUnavailableException(rbh.getText("no_dm"), ex);
			}
		}

		// Compute the directory holding the configuration file and then do the configuration
		int lastSep = getPath().lastIndexOf("/");

		// If there were no separators, there is no directory so use the root
		if (lastSep < 0)
			lastSep = 0;

		// When lastSep is 0 the result is an empty string rather than "/".
		String realPath = getPath().substring(0, lastSep);

		try
		{
			// The return code is kept so that okToStart() can report whether the node may be
			// started. Zero means success.
			okToStart = configureAm.configureNode(getHost().getSystemName(), getHost().getPort(), getAltHost()
					.getSystemName(), getAltHost().getPort(), getNode().getSystemName(), getNode().getPort(),
					getNotifyPort(), realPath);
		}
		catch (ActionFailedException ex)
		{
			throw new ResourceUnavailableException(rbh.getMsg("error_msg"), ex);
		}

		// This is true whenever no exception was thrown. Failures are reported only by throwing
		// ResourceUnavailableException.
		return wasSaved;
	}

	public Logger getLogger()
	{
		return logger;
	}

	// ***************************** New methods from Interface ******************************
	/**
	 * This is the number of a specific step to start with.
	 *
	 * @return	Step Number to start with
	 */
	public int getStartingStep()
	{
		return STEP_BASIC_NODE_INFO;
	}

	/**
	 *	Returns the details panel to put in the guide dialog
	 */
	public GuideStepPanel getFirst()
	{
		// This returns the cached panel without creating it, so it is null unless getStepAt has
		// already built the starting step.
		currentStep = getStartingStep();
		return steps[currentStep];
	}

	/**
	 * @return the node
	 */
	public ConnectionInfo getNode()
	{
		return node;
	}

	/**
	 * @return the host
	 */
	public ConnectionInfo getHost()
	{
		return host;
	}

	/**
	 * @return the altHost
	 */
	public ConnectionInfo getAltHost()
	{
		return altHost;
	}

	/**
	 * @param node the node to set
	 */
	public void setNode(ConnectionInfo node)
	{
		this.node = node;
	}

	/**
	 * @param host the host to set
	 */
	public void setHost(ConnectionInfo host)
	{
		this.host = host;
	}

	/**
	 * @param altHost the altHost to set
	 */
	public void setAltHost(ConnectionInfo altHost)
	{
		this.altHost = altHost;
	}

	/*
	 * This can use more activeSteps and status's to control the path.
	 * Currently the steps done in switch case should be done in order.
	 * The conditions would get bigger this should be broken out into it's
	 * own class.
	 * It would also be nice to be able to move forward and back
	 * through a list of activeSteps.
	 * Currently the movement only works in the current order for switch.
	 */

	/**
	 * Set here are static step path. If dynamic paths are needed
	 * a stack (or queue) containing the next step could be used here.
	 * And then the scheme with the connectionIsValid method using a
	 * global flag to hold the next step could be used to jump to any
	 * step.
	 */
	public int getNextStep()
	{
		// Forward movement follows the fixed order 0 to 5. Any unknown current step, including
		// STEP_FINISHED, wraps back to the first step.
		switch (currentStep)
		{
		case STEP_BASIC_NODE_INFO:
			currentStep = NodeGuide.STEP_USER_CONNECTION_INFO;
			break;
		case STEP_USER_CONNECTION_INFO:
			currentStep = STEP_HOST_INFO;
			break;
		case STEP_HOST_INFO:
			currentStep = STEP_ALT_HOST_INFO;
			break;
		case STEP_ALT_HOST_INFO:
			currentStep = STEP_CONFIRMATION;
			break;
		case STEP_CONFIRMATION:
			currentStep = STEP_FINISHED;
			break;
		default:
			currentStep = STEP_BASIC_NODE_INFO;
			break;
		}

		return currentStep;
	}

	/**
	 *	Set here are static step path. If dynamic paths are needed
	 *  a stack (or queue) containing the next step could be used here.
	 *
	 *  And then the scheme with the connectionIsValid method using a
	 *  global flag to hold the next step could be used to jump to any
	 *  step.
	 */
	public int getPrevStep()
	{
		switch (currentStep)
		{
		default:
			// Backward movement simply decrements the step and stops at STEP_BASIC_NODE_INFO, so
			// it relies on the step constants being consecutive.
			if (currentStep > 0)
			{
				currentStep--;
			}
			else
			{
				currentStep = NodeGuide.STEP_BASIC_NODE_INFO;
			}
		}

		return currentStep;
	}

	/**
	 * Returns the dialog used in this class
	 */
	public HSJDialog getDialog()
	{
		return getParent();
	}

	/**
	 *	Returns the peer used by this guide
	 */
	public SimplePeer getGuiPeer()
	{
		return this.peer;
	}

	public void setValidateConnection(boolean validate)
	{
		this.validate = validate;
	}

	public boolean isValidate()
	{
		return validate;
	}

	public void setStartNode(boolean start)
	{
		this.startNode = start;
	}

	public boolean isStartNode()
	{
		return startNode;
	}

	public void setNotifyPort(int port)
	{
		// Ports below 1025 are rejected along with anything above 65535. For example, 4443 is
		// accepted and 80 is not.
		if (port < 1025 || port > 65535)
			throw new IllegalArgumentException(rbh.getMsg("invalid_port", new Integer(port),
					new Integer(1025), new Integer(65535)));

		this.notifyPort = port;
	}

	/**
	 * @return the path
	 */
	public String getPath()
	{
		updatePath();
		return path;
	}

	/**
	 * @return the notifyPort
	 */
	public int getNotifyPort()
	{
		return notifyPort;
	}

	/**
	 *  Create the configure node action manager for the given system.
	 * @param systemName
	 * @param user
	 * @param pwd
	 * @throws PcmlException
	 * @throws ResourceUnavailableException
	 */
	public void createAs400Pool(String systemName, String user, String pwd) throws PcmlException,
			ResourceUnavailableException
	{
		// The manager is created with the fixed name "RBTNETNODE". A null result is turned into an
		// exception, so configureAm is non-null whenever this method returns normally.
		configureAm = ConfigureNodeAMAS400Impl.getConfigureNodeAMAS400Manager("RBTNETNODE", systemName, user, pwd);

		if (configureAm == null)
			throw new ResourceUnavailableException("The Configure Node Action Manager could NOT be created.");
	}

	public void setNotChecked(JLabel fld)
	{
		this.setStatus(STS_NOT_CHECKED, ICON_NONE, fld);
	}

	public void setStatus(boolean isOk, JLabel fld)
	{
		if (isOk)
			setStatus(STS_CONN_VALID, ICON_VALID, fld);
		else
			setStatus(STS_NOT_VALID, ICON_INVALID, fld);
	}

	public void setCheckingStatus(JLabel fld)
	{
		this.setStatus(STS_CHECKING, ICON_CHECKING, fld);
	}

	private void setStatus(String status, Icon imgIcon, JLabel fld)
	{
		fld.setText(status);
		fld.setIcon(imgIcon);
		// validate() lays out the label again so that a change in text or icon width is shown.
		fld.validate();
	}

	public Dimension getPreferredPanelSize()
	{
		return pnlSize;
	}

	public boolean okToStart()
	{
		// This is only meaningful after save() has run. Before that the field defaults to 0 and
		// reports true.
		return okToStart == 0;
	}
}
