/*
 * Shows a user application in the explorer quick view as four labelled rows. The constructor
 * passes the row descriptions to ValuesQuickView. loadData reloads the application through the
 * user application data manager of the given identifier and fills the rows in the same order. If
 * loading throws, it falls back to the node's name and not-connected placeholders.
 */
package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.NetworkMRHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a user application: its name, description, location and status retention.
 */
public class UserApplicationQuickView extends ValuesQuickView {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserApplicationQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(UserApplicationQuickView.class);

	public UserApplicationQuickView() {
		super(new String[] { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("location"), rbh.getText("status_retention") });
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// The application is reloaded by the object ID its proxy carries, as its properties do.
			UserApplication application = NetworkMRHelper.getUserApplicationDM(id).get(((UserApplication) (Object) exNode.getProxy()).getObjectID());
			// The four values line up with the four descriptions. Status retention is a number
			// shown as decimal text, so 30 becomes "30".
			setValues(new String[] { application.getName(), application.getDescription(), application.getLocation(),
					Integer.toString(application.getStatusRetention()) });
		} catch (Exception ex) {
			logger.debug("User application couldn't be loaded for quick view.", ex);
			setNotConnected(exNode);
		}
	}

}
