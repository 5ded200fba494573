/*
 * Shows a packet in the explorer quick view as six labelled rows. The constructor hands the six
 * row descriptions to ValuesQuickView. loadData reloads the packet through the packet data manager
 * of the given identifier and fills the rows in the same order. When any step throws, it falls
 * back to the node's name and not-connected placeholders.
 */
package com.elratia.network.gui.explorer.quickview;

import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.dm.NetworkMRHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quick view for a packet: its name, description, type, creator and dates.
 */
public class PacketQuickView extends ValuesQuickView {

	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketQuickView.class.getName());

	private static final Logger logger = LogManager.getLogger(PacketQuickView.class);

	public PacketQuickView() {
		super(new String[] { rbh.getStdMsg("name_noun"), rbh.getStdMsg("description"), rbh.getText("type"), rbh.getText("creator"), rbh.getText("created"), rbh.getText("install_date") });
	}

	public void loadData(ExplorerNode exNode, BasicIdentifier id) {
		try {
			// The packet is reloaded by the object ID its proxy carries, as the packet properties do.
			Packet packet = NetworkMRHelper.getPacketDM(id).get(((Packet) (Object) exNode.getProxy()).getObjectID());
			// The array must hold as many entries as the constructor's descriptions, in the same
			// order, because setValues writes one entry to each row.
			setValues(new String[] { packet.getName(), packet.getDescription(), packet.getTypeString(), packet.getCreator(),
					String.valueOf(packet.getCreateDateTime()), String.valueOf(packet.getInstallDateTime()) });
		} catch (Exception ex) {
			logger.debug("Packet couldn't be loaded for quick view.", ex);
			// Catching every Exception also covers a proxy that is not a Packet, since the cast
			// then throws.
			setNotConnected(exNode);
		}
	}

}
