/*
 * Saves two connections into a connection file in a temporary folder, reads that file again
 * through a second manager built with the same key, and hands the reader to DynamicNodeLoader to
 * build the Explorer's node list. The assertions then check the count, the order, the stored
 * address and the last node.
 */
package com.elratia.network.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.explorer.ExplorerNodeHolder;
import com.elratia.common.client.xml.ConnectionInfoManagerXML;
import com.elratia.common.core.encryption.AESUtils;

import java.io.File;
import java.nio.file.Path;

import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Explorer's host list comes from "My Network.xml": one node per stored connection, sorted
 * by alias ignoring case, then the Consolidated Reports node.
 */
class ExplorerTreeTest {

	@Test
	void buildsHostNodesFromMyNetworkXml(@TempDir Path dir) throws Exception {
		// The file sits in the JUnit temporary folder, so each run starts with no stored
		// connections.
		File file = dir.resolve("My Network.xml").toFile();
		ConnectionInfoManagerXML writer = new ConnectionInfoManagerXML(file, AESUtils.init("CHANGE_ME_AESKEY"));
		// "prod" is saved before "Dev", the reverse of the expected node order, so the order the
		// test checks comes from the loader's sorting and not from the order of saving.
		writer.save(connection("prod", "localhost"));
		writer.save(connection("Dev", "127.0.0.1"));

		// Read back as the Explorer frame reads its connection file.
		ConnectionInfoManagerXML reader = new ConnectionInfoManagerXML(file, AESUtils.init("CHANGE_ME_AESKEY"));
		DynamicNodeLoader loader = new DynamicNodeLoader(reader, false, true, new NetworkServerConnection(null, reader));
		ExplorerNodeHolder holder = loader.buildList(new DefaultMutableTreeNode());

		// The two host nodes plus the Consolidated Reports node give 3.
		assertEquals(3, holder.getCount());
		assertEquals("Dev", holder.getNode(0).getName());
		assertEquals("prod", holder.getNode(1).getName());
		// The node's load key is the ConnectionInfo read from the file, so the address written for
		// "Dev" is checked on the read copy.
		assertEquals("127.0.0.1", ((ConnectionInfo) holder.getNode(0).getLoadKey()).getSystemName());
		// The last node is identified by its load index, 1000, not by its name.
		assertEquals(1000, holder.getNode(2).getLoadIndex());
	}

	private static ConnectionInfo connection(String alias, String address) {
		ConnectionInfo ci = new ConnectionInfo();
		ci.setSystemAlias(alias);
		ci.setSystemName(address);
		ci.setPort(7474);
		return ci;
	}
}
