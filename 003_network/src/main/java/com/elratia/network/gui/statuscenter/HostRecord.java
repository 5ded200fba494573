package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.UserApplicationDM;

import java.util.Hashtable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds one host's identity, the user it is viewed as, its status rights and version, plus lookup
 * tables for its nodes, products and system objects. Equality and hash code both depend only on
 * the host name.
 */
class HostRecord {
	static Logger logger = LogManager.getLogger(HostRecord.class);

	// DM instance vars - these are static so that the last used DMs
	// are cached across host records.
	protected static StatusAM statusAM = null;
	/**
	 * Compared by reference, not equals(), so a different ProductIID object for the same host
	 * still causes a fresh lookup.
	 */
	protected static ProductIID lastAMHostProductIID = null;
	protected static StatusDM statusDM = null;
	/**
	 * These caches are shared by every HostRecord, so alternating between two hosts looks the DM
	 * up again on each switch.
	 */
	protected static ProductIID lastDMHostProductIID = null;

	private String hostName = null;
	private SystemIID hostSystemIID = null;
	private ProductIID hostProductIID = null;
	private int statusRights;
	private String userName = null;
	private Hashtable nodeHT = null;
	private Hashtable productsHT = null;
	private Hashtable systemObjectHT = null;
	private int version;

	/**
	 * Constructor for a new host record.
	 * 
	 * 
	 * @param hostSystemIID
	 * @param hostProductIID
	 * @param hostName
	 * @param userName
	 * @param statusRights
	 * @param version
	 */
	public HostRecord(SystemIID hostSystemIID, ProductIID hostProductIID, String hostName,
			String userName, int statusRights, int version) {
		this.hostName = hostName;
		this.hostProductIID = hostProductIID;
		this.hostSystemIID = hostSystemIID;
		// Stored upper-cased, so a null userName throws a NullPointerException here.
		this.userName = userName.toUpperCase();
		this.statusRights = statusRights;
		this.version = version;
	}

	/**
	 * Gets the host name
	 * 
	 * 
	 * @return hostName
	 */
	public String getName() {
		return hostName;
	}

	/**
	 * Gets the SystemIID for this host.
	 * 
	 * 
	 * @return hostSystemIID
	 */
	public SystemIID getHostSystemIID() {
		return hostSystemIID;
	}

	public int getStatusRights() {
		return statusRights;
	}

	/**
	 * Gets the ProductIID.
	 * 
	 * 
	 * @return hostProductIID
	 */
	public ProductIID getHostProductIID() {
		return hostProductIID;
	}

	/**
	 * Gets the Users name for this host.
	 * 
	 * 
	 * @return userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * Gets the product version for this host.
	 * 
	 * 
	 * @return version
	 */
	public int getVersion() {
		return version;
	}

	public StatusAM getStatusAM() {
		// Reference comparison: the cached AM is reused only when this exact ProductIID instance
		// was the last one used.
		if (hostProductIID != lastAMHostProductIID) {
			statusAM = NetworkMRHelper.getStatusAM(hostProductIID);
			lastAMHostProductIID = hostProductIID;
		}
		return statusAM;
	}

	public StatusDM getStatusDM() {
		// Same reference-based cache as getStatusAM, kept separately for the DM.
		if (hostProductIID != lastDMHostProductIID) {
			statusDM = NetworkMRHelper.getStatusDM(hostProductIID);
			lastDMHostProductIID = hostProductIID;
		}
		return statusDM;
	}

	/**
	 * Sets the internal node list.  This does not name it represents some, if not all, of the Nodes that are defined
	 * on this host.
	 * 
	 * 
	 * @param nodes
	 */
	public void setNodeList(Node[] nodes) {
		if (nodes != null && nodes.length > 0) {
			// A load factor above 1 with capacity equal to the array length means the table is
			// never rehashed while it is filled. Duplicate product IIDs keep the last description.
			nodeHT = new Hashtable(nodes.length, 1.1f);
			for (int j = 0; j < nodes.length; j++) {
				nodeHT.put(new Integer(nodes[j].getProductIIDInt()), nodes[j].getDescription());
			}
		}
		else {
			// Null rather than empty, so lookups treat an empty array the same as a host that
			// sends no node list.
			nodeHT = null;
		}
	}

	/**
	 * This takes an integer (hopefully a product IID int) and returns the description of the Node.  If the ID is not found in the Node HT
	 * then null will be returned.
	 * 
	 * 
	 * @param prdIID
	 * @return Returns description from the Node Hashtable.
	 */
	public String getNodeDescription(int prdIID) {
		String description = null;

		// Double-check to see if we have a node list.
		// We may be dealing with a pre-node supporting host.
		if (nodeHT != null) {
			description = (String) nodeHT.get(new Integer(prdIID));
		}

		return description;
	}

	/**
	 * This method returns the Description of a SystemObject with the given SystemIID.
	 * 
	 * 
	 * @param systemIID
	 * @return description
	 */
	public String getNodeSystem(int systemIID) {
		String description = null;

		// Make sure the systemObjectHT is not null
		if (systemObjectHT != null) {
			// Keys are SystemIID objects built from ints in setSystemObjects, so this lookup
			// relies on SystemIID value equality.
			SystemObject systemObject = (SystemObject) systemObjectHT.get(new SystemIID(systemIID));
			if (systemObject != null)
				description = systemObject.getDescription();
		}
		return description;
	}

	/**
	 * Sets the internal products list.
	 * 
	 * 
	 * @param prods
	 */
	public void setProducts(Product[] prods) {
		if (prods != null && prods.length > 0) {
			// Keyed by product name. Duplicate names keep the last product in the array.
			productsHT = new Hashtable(prods.length, 1.1f);
			for (int i = 0; i < prods.length; i++) {
				productsHT.put(prods[i].getName(), prods[i]);
			}
		}
		else {
			productsHT = null;
		}
	}

	/**
	 * This method is used to keep a hashtable of SystemObjects for this Host.
	 * 
	 * 
	 * @param systemObjects
	 */
	public void setSystemObjects(SystemObject[] systemObjects) {

		if (systemObjects != null && systemObjects.length > 0) {
			systemObjectHT = new Hashtable(systemObjects.length, 1.1f);
			for (int i = 0; i < systemObjects.length; i++) {
				SystemIID systemIID = new SystemIID(systemObjects[i].getSystemIID());
				// The key is wrapped from the object's int IID, so getSystemObject and
				// getNodeSystem must look up with an equal SystemIID.
				systemObjectHT.put(systemIID, systemObjects[i]);
			}
		}
		else {
			systemObjectHT = null;
		}
	}

	/**
	 * Looks the product up as a product, then as a user application,
	 * and finally in the internal products list.
	 */
	public Product getProduct(final String productName) {

		// Blocks the calling thread until construct() finishes, because sw.get() waits for the
		// result.
		HSSwingWorker sw = new HSSwingWorker() {
			public Object construct() {
				Object o = null;

				// check for this product ID as a valid product name
				try {
					ProductDefaultsDM pddm = NetworkMRHelper.getProductDefaultsDM(hostSystemIID);
					o = pddm.getByName(productName);
					if (o != null) {
						return o;
					}
				}
				catch (NoDataException ex) {
					logger.debug("Product could not be found named " + productName
							+ "...Product may be a User Application");
					try {
						UserApplicationDM uadm = NetworkMRHelper
								.getUserApplicationDM(hostSystemIID);
						o = uadm.getByName(productName);
						if (o != null) {
							return o;
						}

					}
					catch (Exception ex2) {
						logger.debug("Could not get the Product " + productName + ".", ex2);
					}
				}

				catch (Exception ex) {
					logger.debug("Could not get the Product " + productName + ".", ex);
				}

				// Fallback whenever the remote lookups throw or return null. It may also be null.
				if (productsHT != null) {
					o = (Product) productsHT.get(productName);
				}
				return o;
			}
		};
		sw.start();
		return (Product) sw.get();

	}

	/**
	 * This method is used to retrieve a specific SystemObject from the internal hashtable.
	 * 
	 * 
	 * @param systemIID
	 * @return SystemObject
	 */
	public SystemObject getSystemObject(SystemIID systemIID) {
		SystemObject systemObject = null;

		if (systemObjectHT != null) {
			systemObject = (SystemObject) systemObjectHT.get(systemIID);
		}

		return systemObject;
	}

	public String toString() {
		return (getName());
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof HostRecord)) {
			return false;
		}

		HostRecord hr = (HostRecord) o;
		// Case-insensitive, matching hashCode, so two names that differ only in case are equal
		// and hash the same.
		return hr.getName().compareToIgnoreCase(getName()) == 0;
	}

	public int hashCode() {
		String name = getName();
		int h = 0;
		for (int i = 0; i < name.length(); i++) {
			h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
		}
		return h;
	}
}
