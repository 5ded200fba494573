package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.QuickViewable;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.UserApplication;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a user application: its name, description, location and status retention.
 */
public class UserApplicationQuickView extends JPanel implements QuickViewable {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserApplicationQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(UserApplicationQuickView.class);

	private static final String NOT_CONNECTED_MESSAGE = "-- " + rbh.getStdMsg("not_connected") + " --";

	private DataLabel[] valueLabels = new DataLabel[4];

	public UserApplicationQuickView() {
		jbInit();
	}

	/**
	 * One row a value, the description on the left and the value on the right, as in the host
	 * quick view.
	 */
	private void jbInit() {
		setLayout(new GridBagLayout());
		String[] descriptions = { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("location"), rbh.getText("status_retention") };
		for (int i = 0; i < descriptions.length; i++) {
			// Only the last row has vertical weight, so the extra height sits below the rows.
			double weighty = (i == descriptions.length - 1) ? 1.0 : 0.0;
			JLabel label = new JLabel(descriptions[i] + ": ");
			this.valueLabels[i] = new DataLabel();
			add(label, new GridBagConstraints(0, i, 1, 1, 0.0, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
			add(this.valueLabels[i], new GridBagConstraints(1, i, 1, 1, 1.0, weighty, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
		}
	}

	private void setValues(String[] values) {
		for (int i = 0; i < this.valueLabels.length; i++) {
			this.valueLabels[i].setText(values[i]);
		}
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// The application is reloaded by the object ID its proxy carries, as its properties do.
			UserApplication application = NetworkMRHelper.getUserApplicationDM(id).get(((UserApplication) (Object) exNode.getProxy()).getObjectID());
			setValues(new String[] { application.getName(), application.getDescription(), application.getLocation(),
					Integer.toString(application.getStatusRetention()) });
		} catch (Exception ex) {
			logger.debug("User application couldn't be loaded for quick view.", ex);
			String[] values = new String[this.valueLabels.length];
			java.util.Arrays.fill(values, NOT_CONNECTED_MESSAGE);
			values[0] = exNode.getName();
			setValues(values);
		}
	}

}
