package com.elratia.common.tl.network;

import com.elratia.common.core.network.NodeProxy;
import com.elratia.common.core.network.ProductProxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the network knows about one node: address, state, time zone, system identity and the
 * products it carries.
 */
public class RuntimeNodeProxy extends NodeProxy {

	private static final long serialVersionUID = 1951512160730518040L;

	private static final ResourceBundleHandler rbh =
		ResourceBundleHandler.getHandler(RuntimeNodeProxy.class);

	/**
	 * State codes; the value 4 is not defined, and setState rejects any value outside this set.
	 */
	public static final int UNKNOWN = 0;
	public static final int ONLINE = 1;
	public static final int OFFLINE = 2;
	public static final int ONLINE_SECURE = 3;
	public static final int DOWNLEVEL = 5;

	private String address;
	private int state;
	private int timezone;
	private String hwIdentifier;
	private String systemName;
	private String systemDesc;
	private List<ProductProxy> productList;

	/**
	 * Returns the state (online/offline) of the node.
	 * @return
	 */
	public int getState() {
		return this.state;

	}

	public String getStateAsString() {
		return getStateAsString(this.state);
	}

	/**
	 * Both ONLINE and ONLINE_SECURE map to the same "online" text, and any code not listed,
	 * including UNKNOWN, falls back to "unknown".
	 */
	public static String getStateAsString(int state) {
		String result = null;

		switch (state) {
		case ONLINE:
			result = rbh.getStdMsg("online");
			break;
		case ONLINE_SECURE:
			result = rbh.getStdMsg("online");
			break;
		case OFFLINE:
			result = rbh.getStdMsg("offline");
			break;
		case DOWNLEVEL:
			result = rbh.getStdMsg("downlevel");
			break;
		default:
			result = rbh.getStdMsg("unknown");
		}

		return result;
	}

	/**
	 * Sets the state (online/offline) of the node.
	 * This method should only be called by the Network.  Product
	 * level code is not ever supposed to set the state of the
	 * node proxy.
	 * @param state
	 */
	public void setState(int state) {
		// Only the five defined codes are stored; any other value throws IllegalArgumentException
		// and leaves the current state unchanged.
		switch (state) {
		case UNKNOWN:
		case OFFLINE:
		case ONLINE:
		case ONLINE_SECURE:
		case DOWNLEVEL:
			this.state = state;
			break;
		default:
			throw new IllegalArgumentException("The state is not valid.");
		}
	}

	/**
	 * This is the address of the node.  The exact form of the address
	 * actually depends on the network implementation.
	 * @return
	 */
	public String getAddress() {
		return this.address;

	}

	public void setAddress(String address) {
		this.address = address;

	}
	
	/**
	 * Hardware identifier of the node.
	 */
	public String getHardwareIdentifier(){
		return hwIdentifier;
	}
	
	/**
	 * Hardware identifier of the node.
	 */
	public void setHardwareIdentifier(String hw){
		hwIdentifier = hw;
	}

	/**
	 * Provides the time zone setting associated with the node.
	 * @return
	 */
	public int getTimeZone() {
		return this.timezone;

	}

	/**
	 * Sets the time zone setting associated with the node.
	 * @param tz
	 */
	public void setTimeZone(int tz) {
		this.timezone = tz;
	}

	/**
	 * Name of the remote system.
	 * @return
	 */
	public String getSystemName() {
		return this.systemName;

	}

	/**
	 * Name of the remote system.
	 * @param name
	 */
	public void setSystemName(String name) {
		this.systemName = name;

	}

	/**
	 * Description of the remote system.
	 * @return
	 */
	public String getSystemDescription() {
		return this.systemDesc;

	}

	/**
	 * Description of the remote system.
	 * @param desc
	 */
	public void setSystemDescription(String desc) {
		this.systemDesc = desc;

	}

	/**
	 * Removes all the products from the Node.
	 */
	public void clearProducts() {
		// The list is created lazily by addProduct, so it may still be null here; clearing then
		// does nothing.
		if (this.productList != null) {
			this.productList.clear();
		}
	}

	/**
	 * Returns the list of products for the system.
	 * @return
	 */
	public ProductProxy[] getProducts() {
		// Returns an empty array rather than null when no product was ever added, so callers can
		// always iterate the result.
		if (this.productList == null) {
			return new ProductProxy[0];
		} else {
			// A fresh array is built on each call, so changing its slots does not alter the stored
			// list.
			ProductProxy[] result = new ProductProxy[this.productList.size()];

			this.productList.toArray(result);

			return result;
		}
	}

	/**
	 * Adds a product to the Node.
	 * @param product
	 */
	public void addProduct(ProductProxy product) {
		// Created on first add; duplicates and null products are accepted as they are.
		if (this.productList == null) {
			this.productList = new ArrayList<ProductProxy>();
		}

		this.productList.add(product);

	}
}
