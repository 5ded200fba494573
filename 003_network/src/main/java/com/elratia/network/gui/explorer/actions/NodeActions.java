/*
 * Builds the node actions shown in the network explorer's menus and wires each one's behaviour:
 * properties, start, stop, reset, product maintenance, configuration, status view, license manager
 * and performance details. Each getter wraps its work in an anonymous ExplorerAction, applies the
 * shared NETActionList setup and sets a security object where one is needed. Start, stop and reset
 * all go through controlAction, which resolves the user identity, asks for confirmation and builds
 * a ConnectionInfo from the calling frame. It then passes these to doControlAction, which fills in
 * credentials, prompting when they are missing, and calls NodeControlAM. The license manager and
 * performance actions first read the node's ProductInstance and refuse to open on nodes whose
 * version is too low.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.LogonDialog;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotAuthorizedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.common.core.util.RelMod;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.HostDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NodeControlAM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.properties.NodePropertiesPanel;
import com.elratia.network.gui.explorer.properties.PropertiesUpdatesListDialog;
import com.elratia.network.gui.guide.NodeGuide;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.mapcenter.MapCenterMainFrame;
import com.elratia.network.gui.performancecenter.PerformanceCenterFrame;
import com.elratia.network.gui.statuscenter.NETStatusCenter;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.security.auth.login.LoginException;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeActions {

	private static Logger logger = LogManager.getLogger(NodeActions.class);

	/**
	 * Declared before the ACTION_TXT_* constants because static fields initialise in textual
	 * order, so those getText calls need this handler to exist already.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NodeActions.class
			.getName());

	/**
	 * Integer action codes passed through controlAction and doControlAction; stop is 0, start 1
	 * and reset 2, and any code other than start or reset ends up as a stop in doControlAction.
	 */
	public final static int ACTION_RESET = 2;
	/**
	 * Localised verb placed in front of the confirmation question and the failure message for the
	 * matching action code.
	 */
	private static final String ACTION_TXT_RESET = rbh.getText("reset");

	public final static int ACTION_START = 1;
	private static final String ACTION_TXT_START = rbh.getText("start");

	public final static int ACTION_STOP = 0;
	private static final String ACTION_TXT_STOP = rbh.getText("stop");

	/**
	 * Get the properties action
	 * 
	 * @return The action
	 */
	public HSAction getPropertiesAction() {
		String myID = "properties";
		ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {
				// The dialog opens read-only unless the security helper grants NODEPROP change
				// rights; the user name only comes from an explorer frame, so other frames pass
				// null.
				boolean readOnly = true;
				String userName = null;
				if (apo.getSourceFrame() instanceof NETExplorerFrame) {
					userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
				}

				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				if (helper.isUserChange(apo.getRoutingID(), userName, "NODEPROP")) {
					readOnly = false;
				}

				// The dialog opens only when the node's release is at least 10; checkNodeRelMod
				// has already shown its own message when it returns false.
				if (checkNodeRelMod(apo.getRoutingID(), apo.getProxy().getProductIID(), 
						apo.getSourceFrame(), this.getName())) {

					NodePropertiesPanel npp = new NodePropertiesPanel(apo.getRoutingID(), apo.getSourceFrame());
					Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(), npp, apo.getProxy(), 
							readOnly);
					// A non-null result from loadShowAndSave is treated as a saved change, so the
					// window is refreshed; a null result leaves it as it was.
					if (returnedObject != null) {
						apo.refreshWindow();
					}
				}
			}
		};

		NETActionList.propertiesActionSetup(action, myID, true, true, true);
		action.setSecurityObject("NODEPROP");
		return action;
	}

	/**
	 * Do the start node action
	 * 
	 * @return The action
	 */
	public HSAction getStartAction() {
		String myID = "start";
		ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {
				// Passing true makes controlAction ask the user to confirm before the node is
				// started.
				controlAction(apo, NodeActions.ACTION_START, true);
			}
		};

		NETActionList.startActionSetup(action, myID, true, true, true);
		action.setSecurityObject("NODESTART");
		return action;
	}

	/**
	 * Shows the logon dialog prefilled from the connection info and returns once it closes, so
	 * callers read isOkButtonPressed straight away without showing it again.
	 */
	private LogonDialog createLogonDialog(Frame parent,
			ConnectionInfo info) {
		LogonDialog ld = new LogonDialog(parent, info.getSystemName(), info
				.getUserName(), info.getPassword(), null);
		ld.showCentered();
		return ld;
	}

	/**
	 * Do the stop node action
	 * 
	 * @return The action
	 */
	public HSAction getStopAction() {
		String myID = "stop";

		ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {
				// Passing true asks for confirmation; ACTION_STOP selects the stop text here and
				// the stopNode branch in doControlAction.
				controlAction(apo, NodeActions.ACTION_STOP, true);
			}
		};

		NETActionList.stopActionSetup(action, myID, true, true, true);
		action.setSecurityObject("NODESTART");
		return action;
	}

	/**
	 * Get the product maintenance action
	 * 
	 * @return The action
	 */
	public HSAction getProductMaintenanceAction() {
		String myID = "nodeproductmaintenance";

		// The update file name comes from the server configuration
		ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {

				// The update file name is read from the NETWORK application configuration each
				// time the action runs, so changes to the configuration take effect without
				// rebuilding the action.
				IApplicationConfigManager configManager = CommonMRHelper
						.getApplicationConfigManager("NETWORK");
				String updateFileName = configManager
						.getProperty("EXPLORER.UPDATE_FILENAME");
				// A null or empty property shows an information message and stops before any
				// dialog opens.
				if (updateFileName == null || updateFileName.length() == 0) {
					JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh
							.getMsg("update_location_error"), rbh
							.getMsg("update_location_error_title"),
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				// Casts the proxy to Node, so the action expects to be run on a node entry.
				PropertiesUpdatesListDialog dialog = new PropertiesUpdatesListDialog(
						apo.getRoutingID(), apo.getSourceFrame(), (Node)apo.getProxy());
				dialog.showCentered();
			}
		};

		NETActionList.stopActionSetup(action, myID, true, true, true);
		action.setSmallIcon(NETImages
				.getImage("com/elratia/network/gui/images/product_maint_16.png"));
		// The action can run without a server connection, and it keeps the NODEPROP security
		// object used by the properties action.
		action.setServerConnectionRequired(false);
		action.setSecurityObject("NODEPROP");

		action.setRequiredAuthority(~0x60);

		return action;
	}

	/**
	 * Do the node configure action
	 * 
	 * @return The action
	 */
	public HSAction getConfigureAction() {
		String myID = "configureNode";
		ExplorerAction action = new ExplorerAction() {
			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {
				apo.getRoutingID();
				// The cast assumes the source frame is a NETExplorerFrame; any other frame type
				// raises ClassCastException here.
				NETExplorerFrame nef = ((NETExplorerFrame) apo
						.getSourceFrame());
				NodeGuide.showNodeGuide(nef, apo.getRoutingID(), nef
						.getGuiPeer());
			}
		};
		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setSmallIcon(NETImages
						.getImage("com/elratia/network/gui/images/node_config.png"));
		action.setServerConnectionRequired(false);
		return action;
	}
	
	  /**
     * Do the view statuses action
     * 
     * @return The action
     */
    public HSAction getViewStatusesAction() {
      String myID = "viewstatuses";

      ExplorerAction action = new ExplorerAction() {
        @Override
        public void runAction(ActionEvent e, ActionParamObject apo) {
          ConnectionInfo connectionInfo = null;
          SimplePeer guiPeer = null;
          String xmlFilePath = null;
          // Only an explorer frame supplies a connection, GUI peer and XML path; from any other
          // frame, null connection info and a null peer are passed to the status center.
          if (apo.getSourceFrame() instanceof  NETExplorerFrame) {
            NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
            connectionInfo = exFrame.getConnectionInfoForSelectedHost();
            guiPeer = exFrame.getGuiPeer();
            xmlFilePath = exFrame.getXMLFilePath();
          }
          
          DataFilter df = new DataFilter();
          // Limits the status center to entries whose getNodeProductIID matches this node's
          // product IID, written as a string.
          df.addCriteria(new FilterCriteria("getNodeProductIID", String.valueOf(apo.getProxy().getProductIID().getID()), 0));
        	// The filter's display name is the standard "limit to" message built from "Node" and
        	// the node's alias.
        	df.setDataFilterName(rbh.getStdMsg("limit_to", "Node", apo.getProxy().getAliasName()));
        	
          NETStatusCenter.launchForSingleHost(guiPeer, connectionInfo, df);
        }
      };

      NETActionList.standardActionSetup(action, myID, true, true, true);
      action.setSmallIcon(NETImages
          .getImage("com/elratia/network/gui/images/view_status_center.png"));
      action.setServerConnectionRequired(false);
			action.setSecurityObject("STSPROP");
      return action;
    }
    
    public HSAction getProductLicenseManagerAction() {
      String myID = "node_prd_licmgr";

      ExplorerAction action = new ExplorerAction() {
        @Override
        public void runAction(ActionEvent e, ActionParamObject apo) {
        	// The node's primary host product IID is used both to pick the host data manager and
        	// to route the product-instance lookup.
        	Node node = (Node) apo.getProxy();
          ProductIID hostID = new ProductIID(node.getPrimaryHostPIID());
          HostDM hostDM = NetworkMRHelper.getHostDM(hostID);
          String hostName = "";
          String nodeName = "";
          // The display name falls back to the node's name when the alias is an empty string.
          nodeName = node.getAliasName();
          if (nodeName.isEmpty()) {
          	nodeName = node.getName();
          }
          
          // check the node version
          try {
          	ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(hostID);
          	ProductInstance pi = piDM.get(node.getProductIID());
          	// License manager support needs version 10 or later; a node at version 9 gets an error
          	// message that includes its release and modification string, and the action stops.
          	if (pi.getVersion() < 10) {
          		String versionMsg = rbh.getText("the_network_node_must_be_version_10") +
											rbh.getText("or_higher_for_license_manager_support") +
											nodeName + rbh.getText("is") + pi.getRelmod() + ".";
          	  javax.swing.JOptionPane.showMessageDialog(apo.getSourceFrame(),
                        versionMsg,
                        rbh.getStdMsg("error2"),
                        javax.swing.JOptionPane.ERROR_MESSAGE);
          		return;
          	}
          } catch (Exception ex) {
            String errorMsg = rbh.getText("error_checking_node_version");
            logger.error(errorMsg, ex);
            throw new RuntimeException(errorMsg, ex);
          }
          
          // get the host name
          try {
          	// Host name follows the same rule as the node name: the alias, or the name when the
          	// alias is empty.
          	Host host = hostDM.get(hostID);
            hostName = host.getAliasName();
            if (hostName.isEmpty()) {
            	hostName = host.getName();
            }
          } catch (Exception ex) {
            String errorMsg = rbh.getText("error_retrieving_host_information");
            logger.error(errorMsg, ex);
            throw new RuntimeException(errorMsg, ex);
          }
          
          ((NETExplorerFrame) apo.getSourceFrame()).showNodeLicenseManager(new SystemIID(node.getSystemIID()),
          		node.getProductIID(), apo.getRoutingID(), hostName, nodeName);
                 }
      };
      NETActionList.standardActionSetup(action, myID, true, true, true);
      action.setSmallIcon(NETImages
          .getImage("com/elratia/network/gui/images/node-prod-lic.png"));
      action.setServerConnectionRequired(false);
			return action;
    }
    
    public HSAction getPerformanceCenterDetailsAction() {
    	  String myID = "node_prfctr_details";

        ExplorerAction action = new ExplorerAction() {
          @Override
          public void runAction(ActionEvent e, ActionParamObject apo) {
          	Node node = (Node) apo.getProxy();
            String nodeName = "";
            nodeName = node.getAliasName();
            if (nodeName.isEmpty()) {
            	nodeName = node.getName();
            }
            
            ProductIID hostID = new ProductIID(node.getPrimaryHostPIID());
            
            // check the node version
            try {
            	ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(hostID);
            	ProductInstance pi = piDM.get(node.getProductIID());
            	// The node must be at 11.7 or later: 11.6 is refused because the modification
            	// level is below 7, while 11.7 and 12.0 both pass.
            	if (pi.getVersion() < 11 || 
            			(pi.getVersion() == 11 && pi.getModificationLevel() < 7)) {
            		String versionMsg = rbh.getText("the_network_node_must_be_version_11") +
  											rbh.getText("or_higher_for_performance_center_support") +
  											nodeName + rbh.getText("is") + pi.getRelmod() + ".";
            	  javax.swing.JOptionPane.showMessageDialog(apo.getSourceFrame(),
                          versionMsg,
                          rbh.getStdMsg("error2"),
                          javax.swing.JOptionPane.ERROR_MESSAGE);
            		return;
            	}
            } catch (Exception ex) {
              String errorMsg = rbh.getText("error_checking_node_version");
              logger.error(errorMsg, ex);
              throw new RuntimeException(errorMsg, ex);
            }
            
            ((NETExplorerFrame) apo.getSourceFrame()).showNodePerformanceCenterDetails(apo, new SystemIID(node.getSystemIID()),
            		node.getProductIID(), apo.getRoutingID(), nodeName);
          }
        };
        NETActionList.standardActionSetup(action, myID, true, true, true);
        action.setSmallIcon(NETImages
            .getImage("com/elratia/network/gui/images/metrics-details.png"));
        action.setServerConnectionRequired(false);
        action.setSecurityObject("PERFORMANCE");
  			return action;
      }
    
    /**
     * Shared body of the start, stop and reset actions: pick the action text, resolve the node
     * user identity, optionally confirm, then build connection info according to the source frame
     * type.
     */
    private void controlAction(ActionParamObject  apo, int action, boolean confirm) {
      NETExplorerFrame nef = null;
      ConnectionInfo ci = null;
      boolean          cifPwdSetHere = false;
      // Defaults to the start text; only the stop and reset codes replace it.
      String ACTION = NodeActions.ACTION_TXT_START;
      
      if (action == ACTION_STOP) {
        ACTION = NodeActions.ACTION_TXT_STOP;
      } else if (action == ACTION_RESET) {
        ACTION = NodeActions.ACTION_TXT_RESET;
      }
      
      // The identity is resolved before the confirmation prompt, so a failed or cancelled logon
      // ends the action without asking the question.
      UserIdentity identity = checkNodeUserIdentity(apo);
      if (identity == null) {
        return;
      }

      // When confirm is false, as for the wizard and the apo-based reset, the prompt is skipped.
      if (confirm && !DspMsgPane.showConfirmation(apo.getSourceFrame(), ACTION + rbh.getMsg("node_question"))) { // Are you sure you want to
                                                                 // STOP | START the node
        return;
      }    
      
      if (apo.getSourceFrame() instanceof NETExplorerFrame) {
        nef = (NETExplorerFrame) apo.getSourceFrame();
        // An explorer frame supplies the stored connection for the selected node; when none
        // exists, an error naming the node is shown and no control call is made.
        ci = nef.getConnectionInfoForSelectedNode();
        if (ci != null) {
          doControlAction(nef, ci, ACTION, action, apo.getProxy().getAliasName(), apo.getRoutingID(), identity);
        } else {
          JOptionPane.showMessageDialog(apo.getSourceFrame(),rbh.getText("the_connection_information") + apo.getProxy().getAliasName(), rbh.getStdMsg("error2"),JOptionPane.ERROR_MESSAGE);
        }
      } else if (apo.getSourceFrame() instanceof MapCenterMainFrame) {
        MapCenterMainFrame mcmf = (MapCenterMainFrame) apo.getSourceFrame();
        ci = new ConnectionInfo();
        // The map center replaces the new ConnectionInfo with the one it holds for the selected
        // cell's system IID, and the system name is then overwritten with the node alias.
        ci = mcmf.getConnectionInfoByNode(mcmf.getSelectedGraphCellInfo().getSystemIID());
        ci.setSystemName(apo.getProxy().getAliasName());
        
        doControlAction(mcmf, ci, ACTION, action, apo.getProxy().getAliasName(), apo.getRoutingID(), identity);
      } else if (apo.getSourceFrame() instanceof PerformanceCenterFrame) {
      	PerformanceCenterFrame pfc = (PerformanceCenterFrame) apo.getSourceFrame();
        // The performance center has no stored connection, so only the system name is set; the
        // credentials come from the resolved identity in doControlAction.
        ci = new ConnectionInfo();
        ci.setSystemName(apo.getProxy().getAliasName());
        
        doControlAction(pfc, ci, ACTION, action, apo.getProxy().getAliasName(), apo.getRoutingID(), identity);
      } else {
        throw new IllegalArgumentException("Action was called from an unsupported source. \n" + 
            "This method was intended to be launched from an \n" + 
            "NETExplorerFrame or MapCenterMainFrame only.");
      }
    }
    
    public HSAction getWizardStartAction() {
      String myID = "wizard_start";
      ExplorerAction action = new ExplorerAction() {
        @Override
        public  void runAction(ActionEvent e, ActionParamObject  apo) {
          controlAction(apo, NodeActions.ACTION_START, false);
        }
      };
      
      NETActionList.startActionSetup(action, myID, true, true, true);
      action.setSecurityObject("NODESTART");
      return action;
    }
    
    /**
     * Starts a node for the setup wizard with no confirmation and a null identity, so
     * doControlAction uses the credentials already in ci and prompts only when they are missing.
     */
    public void doStartWizardAction(NETExplorerFrame nef, ConnectionInfo ci, String nodeName, com.elratia.common.core.busobj.BasicIdentifier id) {
      // Null connection info or a null or blank node name is rejected before anything else is
      // checked.
      ValidationHelper.checkForNull("Connection Info", ci);
      ValidationHelper.checkForNullAndBlank("Node Name", nodeName);
      
      if (nef == null) {
        throw new IllegalArgumentException("Action was called from an unsupported source. \n" + 
        "This method was intended to be launched from a \n" +
        "NETExplorerFrame only.");
      }
      doControlAction(nef, ci, NodeActions.ACTION_TXT_START, NodeActions.ACTION_START, nodeName, id, null);
    }

	/**
	 * Same path as doStartWizardAction, but it sends the reset code and text.
	 */
	public void doResetNodeAction(NETExplorerFrame nef, ConnectionInfo ci, String nodeName, com.elratia.common.core.busobj.BasicIdentifier id) {
		ValidationHelper.checkForNull("Connection Info", ci);
		ValidationHelper.checkForNullAndBlank("Node Name", nodeName);

		if (nef == null) {
			throw new IllegalArgumentException("Action was called from an unsupported source. \n"
					+ "This method was intended to be launched from a \n"
					+ "NETExplorerFrame only.");
		}
		doControlAction(nef, ci, NodeActions.ACTION_TXT_RESET, NodeActions.ACTION_RESET, nodeName, id, null);
	}
	/**
	 * Runs controlAction with whatever code is given and no confirmation prompt, so the identity
	 * check and frame dispatch still apply.
	 */
	public void doResetNodeAction(ActionParamObject apo, int action) {
		controlAction(apo, action, false);
	}
	  
    /**
     * Returns the user identity for the node's system, or null when the host cannot be found,
     * authentication fails, or the logon is cancelled.
     */
    public UserIdentity checkNodeUserIdentity(ActionParamObject apo) {
    	Host host = null;
    	try {
    		// The routing ID doubles as the host key; it is cast to ProductIID for the lookup, and
    		// any failure shows an error and returns null.
    		HostDM hostDM =  NetworkMRHelper.getHostDM(apo.getRoutingID());
    		host = hostDM.get((ProductIID) apo.getRoutingID());
    	} catch (Exception ex) {
    		logger.debug("unable to find the host of the node");
    		ThrowableDialog.showThrowable(apo.getSourceFrame(), rbh.getMsg("host_not_found_error"), ex);
    		return null;
    	}
    	    	
    	SystemIID siid =  new SystemIID(((Node) apo.getProxy()).getSystemIID());
    	// Identities are nested: the current user's identity for the host's system, then under it
    	// the identity for the node's system, keyed by the string form of the ID.
    	UserIdentity userIdentity = CurrentUser.getInstance().getIdentity().getIdentity(String.valueOf(host.getSystemIID()));
    	boolean retval = false;
    	
		String username = "";
		INetworkHostInfoManager him = null;
		// With a cached node identity, the host info manager authenticates it, and on success that
		// identity is returned with no dialog.
		UserIdentity nodeUserName = userIdentity.getIdentity(String.valueOf(siid.getID()));
		if (nodeUserName != null) {
			try {
				him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith(
						apo.getRoutingID(), "COMMON.NetworkHostInfoManager");
				him.authenticateUserIdentity(userIdentity, siid,false);
				return nodeUserName;
			} catch (SecurityException ex) {
				// On a security failure the name stored under the node system's string form is
				// used to prefill the logon dialog; without one, the method returns null.
				UserIdentity xid = userIdentity.getIdentity(siid.toString());
				logger.trace("User authentication failed.", ex);
				ThrowableDialog.showThrowable(apo.getSourceFrame(),
						rbh.getMsg("user_authentication_error"), ex);
				if (xid == null)
					return null;
				username = xid.getName();
			} catch (NoDataException ex) {
				logger.trace(rbh.getMsg("no_user_found_error", apo
						.getProxy().getAliasName()), ex);
			} catch (ResourceUnavailableException ex) {
				logger.debug(MessageUtil.formatMsg(
						"Unable to authenticate user on system {0}.", apo
								.getProxy().getAliasName()), ex);
				ThrowableDialog.showThrowable(
						apo.getSourceFrame(),
						rbh.getMsg("user_authentication_error_on_system",
								apo.getProxy().getAliasName()), ex);
				return null;
			}
		}

		// The dialog is prefilled with the user name found above, or an empty string, and titled
		// with the node alias.
		LogonDialog ld = createLogonDialog(apo.getSourceFrame(), username, apo
				.getProxy().getAliasName());

		if (!retval) {
			ld.showCentered();
			// Cancelling the dialog skips the block and reaches the final null return.
			if (ld.isOkButtonPressed()) {
				username = ld.getUserName();
				char[] password = ld.getPassword();
				try {
					// The manager is looked up here only when no cached identity caused it to be
					// fetched above.
					if (him == null)
						him = (INetworkHostInfoManager) ManagerRegistry
								.getManagerStartsWith(apo.getRoutingID(),
										"COMMON.NetworkHostInfoManager");
					// verifyUserProfile returns an updated identity tree, and the node's entry is
					// read from it under the system ID.
					userIdentity = him.verifyUserProfile(userIdentity, siid, username, password);
					return userIdentity.getIdentity(String.valueOf(siid.getID()));
				} catch (SecurityException ex) {
					logger.trace("User authentication failed.", ex);
					ThrowableDialog.showThrowable(apo.getSourceFrame(),
							rbh.getMsg("user_authentication_error"), ex);
					return null;
				} catch (ResourceUnavailableException ex) {
					logger.debug(rbh.getMsg("user_authentication_error_on_system", apo
							.getProxy().getAliasName()), ex);
					ThrowableDialog.showThrowable(
							apo.getSourceFrame(),
							rbh.getMsg("user_authentication_error_on_system", apo
									.getProxy().getAliasName()), ex);
					return null;
				}
			}
		} else {
			return userIdentity;
		}
		return null;
    }
    
    /**
     * Returns true only when the node's release parses and is at least 10; it shows an error and
     * returns false otherwise, and throws when the lookup itself fails.
     */
    private  boolean checkNodeRelMod(  BasicIdentifier  hostRoutingID,
                                                  ProductIID  nodePIID,
                                                  HSJFrame  parent,
                                                  final String action) {
      ProductInstance productInstance = null;
      
      try {
        productInstance = NetworkMRHelper.getProductInstanceDM(hostRoutingID).get(nodePIID);
        // A missing product instance or relmod string goes to the "relmod error" message instead
        // of the "not supported" one.
        if (productInstance != null && productInstance.getRelmod() != null) {
          RelMod  nodeRelMod = null;
          
          try {
            // A parse failure is only logged and leaves nodeRelMod null, which the next check
            // treats as unsupported.
            nodeRelMod = RelMod.parse(productInstance.getRelmod());
          } catch (Exception ex) {
            logger.debug(  "Error parsing Node Relmod", ex );
          }
          
          if (nodeRelMod == null || nodeRelMod.getRelease() < 10) {
            JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_not_supported", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
            return false;
          } else {
            return true;
          }
        } else {
          JOptionPane.showMessageDialog(parent, rbh.getMsg("node_relmod_error", action), rbh.getStdMsg("error"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
      } catch (Exception ex) {
        logger.debug("Check relmod failed, node action will not be allowed.", ex );
        throw new IllegalArgumentException(rbh.getMsg("node_relmod_error", action));
      }
    }

    private LogonDialog createLogonDialog(HSJFrame frame, String username, String systemName) {
      return new LogonDialog(frame, systemName, username);
    }
    
    /**
     * Sends the start, reset or stop request for one node, after filling in the credentials from
     * the identity or from a logon prompt.
     */
    private void doControlAction(HSJFrame nef, ConnectionInfo ci, String ACTION, int action, String nodeName, com.elratia.common.core.busobj.BasicIdentifier id, UserIdentity identity) {
      // Set true when the password typed in the logon dialog differs from the stored one, so that
      // a failed call clears the password again.
      boolean          cifPwdSetHere = false;
      NodeControlAM  cna = null;
      if (identity != null) {
        // With an identity, the user name and the decoded password overwrite whatever ci held; a
        // decoding failure leaves the password null, which triggers the prompt below.
        EncryptUtilAM encryptUtilAM = (EncryptUtilAM) ManagerRegistry.getManagerStartsWith(id, "COMMON.EncryptUtilAM");
        ci.setUserName(identity.getName());

        String unEncryptedPassword = null;
        try {
          unEncryptedPassword = new String(encryptUtilAM.decodeBase64ToChar(identity.getEncryptedPassword()));
        } catch (ActionFailedException ex) {
          logger.debug("The password couldn't be retrieved.", ex);
          unEncryptedPassword = null;
        }
        ci.setPassword(unEncryptedPassword);
      }
      
      if (ci != null) {
       
        // A null or empty user name or password opens the prefilled logon dialog, and cancelling
        // it ends the action with no request sent.
        if (ci.getUserName()     == null || ci.getUserName()    .length() == 0 ||
            ci.getPassword() == null || ci.getPassword().length() == 0) {
          LogonDialog ld = createLogonDialog(nef, ci);
          if (!ld.isOkButtonPressed()) {
            return;
          }
          
          // The comparison ignores case; a stored null password never matches, so typing any
          // password into an empty connection sets the flag true.
          cifPwdSetHere = !(new String(ld.getPassword())).equalsIgnoreCase(ci.getPassword());
          ci.setUserName(ld.getUserName());
          ci.setPassword(new String(ld.getPassword()));
        }
        try {          
          cna = NetworkMRHelper.getNodeControlAM(id);
          
          try {
            // Start and reset have their own branches; every other code, including ACTION_STOP,
            // calls stopNode.
            if (action == ACTION_START) {
              cna.startNode(ci.getSystemName(), ci.getUserName(), ci.getPassword(), ci.getUseSecure());
            } else if (action == ACTION_RESET) {
              cna.resetNode(ci.getSystemName(), ci.getUserName(), ci.getPassword(), ci.getUseSecure());
            } else {
              cna.stopNode(ci.getSystemName(), ci.getUserName(), ci.getPassword(), ci.getUseSecure());
            }
          } catch (NotAuthorizedException ex) {
            ThrowableDialog.showThrowable(nef,rbh.getStdMsg("error2"),ex.getMessage(),ex);
            if (cifPwdSetHere) {
              ci.setPassword("");
            }
          } catch (LoginException ex) {
            ThrowableDialog.showThrowable(nef,rbh.getStdMsg("error2"),ex.getMessage(),ex);
            if (cifPwdSetHere) {
              ci.setPassword("");
            }
          }
        } catch (Exception ex) {
          ThrowableDialog.showThrowable(nef, rbh.getText("the_space") + ACTION + rbh.getText("node_action_failed"),ex);
          if (cifPwdSetHere) {
            ci.setPassword("");
          }
        }
      } else {
        // When no identity was given and ci is null, an error naming the node is shown instead of
        // a request.
        JOptionPane.showMessageDialog(nef,rbh.getText("the_connection_information") + nodeName, rbh.getStdMsg("error2"),JOptionPane.ERROR_MESSAGE);
      }
    }

}
