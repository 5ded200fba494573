/*
 * Builds the explorer actions for user application objects: view or edit properties, delete,
 * create, and open the status center filtered to one application. Each getter wraps a runAction
 * body in an anonymous ExplorerAction, then applies the shared NETActionList setup and a security
 * object, so every call returns a fresh action instance. At run time the actions read the selected
 * object, routing ID and source frame from the ActionParamObject passed in. After a dialog returns
 * a result, or after deletes, they refresh the originating window so the explorer list shows the
 * change.
 */
package com.elratia.network.gui.explorer.actions;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.components.HSAction;
import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.client.components.PropertiesDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.explorer.ActionParamObject;
import com.elratia.common.client.explorer.ExplorerAction;
import com.elratia.common.client.util.DspMsgPane;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.GuiSecurityHelper;
import com.elratia.network.gui.explorer.NETActionList;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.properties.UserApplicationPropertiesPanel;
import com.elratia.network.gui.images.NETImages;
import com.elratia.network.gui.statuscenter.NETStatusCenter;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserApplicationActions {

	private static Logger logger = LogManager.getLogger(UserApplicationActions.class);
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserApplicationActions.class.getName());

	public HSAction getPropertiesAction() {
		String myID = "propertiesuserapplication";

		ExplorerAction action = new ExplorerAction() {

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {

				// The dialog opens read-only unless the security helper grants change rights on
				// USRAPPPROP for this routing ID and the user of the selected node; from a frame
				// other than NETExplorerFrame the user name passed is null.
				boolean readOnly = true;
				String userName = null;
				if (apo.getSourceFrame() instanceof NETExplorerFrame) {
					userName = ((NETExplorerFrame) apo.getSourceFrame()).getUserNameForSelectedNode();
				}
				GuiSecurityHelper helper = GuiSecurityHelper.getInstance();
				if (helper.isUserChange(apo.getRoutingID(), userName, "USRAPPPROP")) {
					readOnly = false;
				}
				Object returnedObject = PropertiesDialog.loadShowAndSave(apo.getSourceFrame(),
						new UserApplicationPropertiesPanel(apo.getRoutingID()), apo.getProxy(), readOnly);
				// A null result from the dialog skips the refresh.
				if (returnedObject != null) {
					apo.refreshWindow();
				}
			}
		};

		NETActionList.propertiesActionSetup(action, myID, true, true, true);
		action.setSecurityObject("USRAPPPROP");

		return action;
	}

	public HSAction getDeleteAction() {
		String myID = "deleteuserapplication";

		ExplorerAction action = new ExplorerAction() {

			public void runAction(ActionEvent e, ActionParamObject[] apos) {

				// Receives every selected row; the first row supplies the parent frame for the
				// dialogs and, at the end, the window to refresh.
				HSJFrame sourceFrame = apos[0].getSourceFrame();

				// Starts with the plural confirmation text and swaps in the singular text naming
				// the application only when exactly one row is selected.
				String confirm_delete_message = rbh.getMsg("confirm_delete_user_applications");
				if (apos.length == 1) {
					confirm_delete_message = rbh.getMsg("confirm_delete_user_application", apos[0].getProxy().getName());
				}

				if (DspMsgPane.showConfirmation(sourceFrame, confirm_delete_message)) {
					UserApplication userApplication = null;
					List<Throwable> throwableList = new ArrayList<>();
					StringBuffer userApplicationBuffer = new StringBuffer();
					// Each delete uses its own row's routing ID, and a failure does not stop the
					// loop: its name is appended on a new line and its exception kept, so two
					// failures out of five give one warning listing both names and both
					// throwables.
					for (int i = 0; i < apos.length; i++) {
						userApplication = (UserApplication) apos[i].getProxy();
						try {
							NetworkMRHelper.getUserApplicationAM(apos[i].getRoutingID())
									.deleteAndNotify(userApplication);
						} catch (Exception ex) {
							logger.error("Error deleting User Application.", ex);
							userApplicationBuffer.append('\n');
							userApplicationBuffer.append(userApplication.getName());
							throwableList.add(ex);
						}
					} // end for
					if (!throwableList.isEmpty()) {
						ThrowableDialog.showWarningThrowables(sourceFrame,
								rbh.getMsg("delete_user_applications_error") + userApplicationBuffer.toString(),
								throwableList.toArray(new Throwable[throwableList.size()]));
					} // end if
					// The refresh runs even when some deletes failed, so rows that were removed
					// still disappear from the list.
					apos[0].refreshWindow();
				} // end if confirmed

			} // end runAction()

		};

		NETActionList.deleteActionSetup(action, myID, true, true, true);
		action.setSecurityObject("USRAPPPROP");
		action.setRequiredAuthority(-97);
		action.setAllowsMultipleRowSelection(true);
		return action;
	}

	public HSAction getNewAction() {
		String myID = "newuserapplication";

		ExplorerAction action = new ExplorerAction() {

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {

				// Edits a new, empty UserApplication rather than the selected proxy, and refreshes
				// only when the dialog returns a non-null result.
				Object returnedObject = PropertiesDialog.editShowAndSave(apo.getSourceFrame(),
						new UserApplicationPropertiesPanel(apo.getRoutingID()), new UserApplication());
				if (returnedObject != null) {
					apo.refreshWindow();
				}
			}
		};

		NETActionList.newActionSetup(action, myID, true, true, true);
		action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/document_new.png"));
		action.setSecurityObject("USRAPPPROP");
		action.setRequiredAuthority(-97);

		return action;
	}

	public HSAction getViewStatusesAction() {
		String myID = "viewstatusesuserapplication";

		ExplorerAction action = new ExplorerAction() {

			@Override
			public void runAction(ActionEvent e, ActionParamObject apo) {

				ConnectionInfo connectionInfo = null;
				SimplePeer guiPeer = null;
				String xmlFilePath = null;
				// Connection details come from the explorer frame's selected host; from any other
				// frame the status center is launched with a null peer and a null connection.
				if (apo.getSourceFrame() instanceof NETExplorerFrame) {
					NETExplorerFrame exFrame = (NETExplorerFrame) apo.getSourceFrame();
					connectionInfo = exFrame.getConnectionInfoForSelectedHost();
					guiPeer = exFrame.getGuiPeer();
					xmlFilePath = exFrame.getXMLFilePath();
				}
				// The filter limits the status center to entries whose getProductName matches this
				// application's name, and its display name states that limit.
				DataFilter df = new DataFilter();
				df.addCriteria(
						new FilterCriteria("getProductName", String.valueOf(apo.getProxy().getName()), 0));
				df.setDataFilterName(rbh.getStdMsg("limit_to", "User Application", apo.getProxy().getName()));
				NETStatusCenter.launchForSingleHost(guiPeer, connectionInfo, df);
			}
		};

		NETActionList.standardActionSetup(action, myID, true, true, true);
		action.setSmallIcon(NETImages.getImage("com/elratia/network/gui/images/view_status_center.png"));
		// This is the only action in this class that clears the server-connection requirement.
		action.setServerConnectionRequired(false);
		action.setSecurityObject("STSPROP");

		return action;
	}
}
