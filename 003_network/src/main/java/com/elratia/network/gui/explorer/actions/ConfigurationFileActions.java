/*
 * Builds the explorer actions for the saved host-connection list: viewing connection properties,
 * adding a host through a guide, removing a host and starting tray status notification. Each
 * getter creates a new anonymous ExplorerAction whose runAction delegates to the NETExplorerFrame
 * that raised it. The getter then registers the action through NETActionList and sets its icon,
 * its mnemonic and whether it needs a server connection. Texts come from the class's
 * ResourceBundleHandler.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.guide.HostGuide;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.statuscenter.SystemTrayNotifier;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationFileActions
{
	private static Logger logger = LogManager.getLogger(ConfigurationFileActions.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ConfigurationFileActions.class.getName());

	public HSAction getPropertiesAction()
	{
		String myID = "connectionprops";
		ExplorerAction action = new ExplorerAction()
		{

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo)
			{
				// Cast without a type check, so a source frame of any other class throws
				// ClassCastException, whereas the remove and notification actions test with
				// instanceof first.
				NETExplorerFrame nef = (NETExplorerFrame) apo.getSourceFrame();
				nef.setupPropertiesConfigFile();
			}
		};
		NETActionList.standardActionSetup(action, myID, true, false, true);
		// Set after standardActionSetup so it is the last value written, which lets the properties
		// dialog open without a live host connection.
		action.setServerConnectionRequired(false);

		action.setSmallIcon(NETImages.getImage("com/elratia/common/client/images/properties_16.png"));
		action.setMnemonicKey(rbh.getStdChar("properties_verb"));

		return action;
	}

	public HSAction getAddHostAction()
	{
		String myID = "addHost";
		ExplorerAction action = new ExplorerAction()
		{

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo)
			{
				NETExplorerFrame nef = (NETExplorerFrame) apo.getSourceFrame();
				ConnectionInfo who = HostGuide.showHostGuide(nef, apo.getRoutingID(), nef.getGuiPeer(), nef.getConnectionInfoManagerXML());
				// The tree is refreshed whether or not the guide returned connection info, and
				// before connect is called with that info.
				nef.actionRefreshTree(null);

				if (who != null)
				{
					// connect may return null, and then no node is expanded.
					DefaultMutableTreeNode exNode = nef.connect(who);
					if (exNode != null)
					{
						nef.expandNode(exNode);
					}
				}
			}
		};
		NETActionList.standardActionSetup(action, myID, true, false, true);

		action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/add-host-config.png"));

		action.setServerConnectionRequired(false);

		action.setMnemonicKey(rbh.getStdChar("add_verb"));

		return action;
	}

	public HSAction getRemoveHostAction()
	{
		String myID = "remove";
		ExplorerAction action = new ExplorerAction()
		{

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo)
			{
				if (apo.getSourceFrame() instanceof NETExplorerFrame)
				{
					NETExplorerFrame nef = (NETExplorerFrame) apo.getSourceFrame();
					Object o = apo.getLocationObject();
					if (o instanceof ExplorerNode)
					{
						// The node's load key is cast to ConnectionInfo, so a node holding any
						// other key type throws ClassCastException.
						ConnectionInfo cni = (ConnectionInfo) ((ExplorerNode) o).getLoadKey();

						// A host that is still connected is refused with a message, and the method
						// returns before any confirmation is asked.
						if (nef.isConnected(cni))
						{
							JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getText("deny_remove"));
							return;
						}

						if (DspMsgPane.showConfirmation(apo.getSourceFrame(), rbh.getStdMsg("remove_host_prompt")))
						{
							nef.removeHost();
						}
					}
				}
			}
		};
		NETActionList.deleteActionSetup(action, myID, true, true, true);
		// Turn off the "standard connection required" flag.
		action.setServerConnectionRequired(false);

		return action;
	}

	public HSAction getStartNotificationAction()
	{
		String myID = "start_notification";
		ExplorerAction action = new ExplorerAction()
		{

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo)
			{
				// If notification is already running, only an information dialog appears.
				// Otherwise notification starts only when the source is a NETExplorerFrame, and
				// other frames are ignored.
				if (SystemTrayNotifier.isActive())
				{
					JOptionPane.showMessageDialog(apo.getSourceFrame(), rbh.getMsg("notification_is_active"), rbh.getStdMsg("info_noun"), JOptionPane.INFORMATION_MESSAGE);
				}
				else if (apo.getSourceFrame() instanceof NETExplorerFrame)
				{
					((NETExplorerFrame) apo.getSourceFrame()).startNotification();
				}
			}
		};
		NETActionList.standardActionSetup(action, myID, true, true, true);

		action.setSmallIcon(HSImages.getImage("com/elratia/common/client/images/start_16.png"));
		// Unlike the other three actions here, this one is marked as needing a server connection.
		action.setServerConnectionRequired(true);

		return action;
	}
}
