/*
 * Pairs a host name with a node's product instance and system object, and gives them value
 * equality keyed only on product code plus hardware key. The getters read through the stored
 * references, so they reflect the wrapped objects' current values rather than a snapshot taken at
 * construction. equals and hashCode use the same two values, which keeps them consistent when
 * instances are stored in hash-based collections.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.SystemObject;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectionProductInfo {
	private String hostName;
	private ProductInstance nodeProductInstance;
	private SystemObject nodeSystemObject;
	/**
	 * Shared by all instances and used only for the trace output written during equals.
	 */
	private static Logger logger = LogManager.getLogger(ConnectionProductInfo.class);

	public ConnectionProductInfo(String hostName,
			ProductInstance nodeProductInstance, SystemObject nodeSystemObject) {
		this.hostName = hostName;
		this.nodeProductInstance = nodeProductInstance;
		this.nodeSystemObject = nodeSystemObject;
	}

	public ProductInstance getNodeProductInstance() {
		return this.nodeProductInstance;
	}

	public ProductIID getProductIID() {
		return this.nodeProductInstance.getProductIID();
	}

	public String getNodeHardwareKey() {
		return this.nodeSystemObject.getHardwareKey();
	}

	public SystemObject getNodeSystemObject() {
		return this.nodeSystemObject;
	}

	public String getNodeProductCode() {
		return this.nodeProductInstance.getProductCode();
	}

	public String getProductName() {
		return this.nodeProductInstance.getName();
	}

	public String getHostName() {
		return hostName;
	}

	/**
	 * Logs both sides at trace level, then matches on product code and hardware key alone; host
	 * name and alias are ignored, so the same code and key reported from host A and host B compare
	 * equal. A null argument or another type returns false. This instance's product instance and
	 * system object, and its product code and hardware key, must be non-null or a
	 * NullPointerException results.
	 */
	public boolean equals(Object object) {

		if ((object == null) || (!(object instanceof ConnectionProductInfo))) {
			return false;
		} else {
			ConnectionProductInfo productPair = (ConnectionProductInfo) object;

			logger.trace("Already connected systems product code "
					+ nodeProductInstance.getProductCode()
					+ " and hardware key " + nodeSystemObject.getHardwareKey()
					+ " for node " + nodeSystemObject.getAliasName()
					+ " with product id "
					+ nodeProductInstance.getProductIIDInt() + " on host "
					+ getHostName());

			logger.trace("Connecting systems product code "
					+ productPair.getNodeProductCode() + " and hardware key "
					+ productPair.getNodeSystemObject().getHardwareKey()
					+ " for node "
					+ productPair.nodeSystemObject.getAliasName()
					+ " with product id "
					+ productPair.nodeProductInstance.getProductIIDInt()
					+ " on host " + productPair.getHostName());

			if (nodeProductInstance.getProductCode().equals(
					productPair.getNodeProductInstance().getProductCode())
					&& nodeSystemObject.getHardwareKey().equals(
							productPair.getNodeSystemObject().getHardwareKey())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Hashes exactly the two values equals compares, so two equal instances from different hosts
	 * land in the same bucket.
	 */
	public int hashCode() {
		return Objects.hash(nodeProductInstance.getProductCode(),
				nodeSystemObject.getHardwareKey());
	}

}
