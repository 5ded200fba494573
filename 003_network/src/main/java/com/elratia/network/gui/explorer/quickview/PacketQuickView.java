package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.QuickViewable;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a packet: its name, description, type, creator and dates.
 */
public class PacketQuickView extends JPanel implements QuickViewable {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(PacketQuickView.class);

	private static final String NOT_CONNECTED_MESSAGE = "-- " + rbh.getStdMsg("not_connected") + " --";

	private DataLabel[] valueLabels = new DataLabel[6];

	public PacketQuickView() {
		jbInit();
	}

	/**
	 * One row a value, the description on the left and the value on the right, as in the host
	 * quick view.
	 */
	private void jbInit() {
		setLayout(new GridBagLayout());
		String[] descriptions = { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("type"), rbh.getText("creator"), rbh.getText("created"), rbh.getText("install_date") };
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
			// The packet is reloaded by the object ID its proxy carries, as the packet properties do.
			Packet packet = NetworkMRHelper.getPacketDM(id).get(((Packet) (Object) exNode.getProxy()).getObjectID());
			setValues(new String[] { packet.getName(), packet.getDescription(), packet.getTypeString(), packet.getCreator(),
					String.valueOf(packet.getCreateDateTime()), String.valueOf(packet.getInstallDateTime()) });
		} catch (Exception ex) {
			logger.debug("Packet couldn't be loaded for quick view.", ex);
			String[] values = new String[this.valueLabels.length];
			java.util.Arrays.fill(values, NOT_CONNECTED_MESSAGE);
			values[0] = exNode.getName();
			setValues(values);
		}
	}

}
