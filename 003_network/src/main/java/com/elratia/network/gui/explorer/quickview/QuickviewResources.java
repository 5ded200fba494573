package com.elratia.network.gui.explorer.quickview;

import java.util.ListResourceBundle;

/**
 * Texts and messages of the classes in this package, under the keys they ask for:
 * ClassName_text_key, ClassName_msg_key (MessageFormat patterns) and stdMsg_key.
 */
public class QuickviewResources extends ListResourceBundle {

	private static final Object[][] contents = new String[][] {
			// HostNodePanel
			{ "stdMsg_listening_port", "Listening port" },
			// NodeGroupQuickView
			{ "NodeGroupQuickView_text_nodes", "Nodes" },
			// PacketQuickView
			{ "PacketQuickView_text_created", "Created" },
			{ "PacketQuickView_text_creator", "Creator" },
			{ "PacketQuickView_text_install_date", "Install date" },
			{ "PacketQuickView_text_type", "Type" },
			// ProductInstanceQuickView
			{ "ProductInstanceQuickView_text_location", "Location" },
			{ "ProductInstanceQuickView_text_product_code", "Product code" },
			// ProductMasterQuickView
			{ "ProductMasterQuickView_text_library", "Library" },
			{ "ProductMasterQuickView_text_version", "Version" },
			// UserApplicationQuickView
			{ "UserApplicationQuickView_text_location", "Location" },
			{ "UserApplicationQuickView_text_status_retention", "Status retention" },
			};

	protected Object[][] getContents() {
		return contents;
	}

}
