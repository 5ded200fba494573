/*
 * Holds the identity of one entry in the performance tree: the connection it came from, an
 * optional proxy, and system and product identifiers for the entry and for its host. When both
 * sides have all of them, equality compares the proxy alias, the description and both identifiers;
 * otherwise it falls back to the connection info. toString picks the most specific label
 * available.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Equal;

/**
 * This is the base object for every nodes found in the tree. 
 *  
 */
public class PerformanceCenterTreeTableObject {
    /**
     * The proxy and the system id are protected so subclasses can read them directly; the other
     * fields go through accessors.
     */
    protected Proxy proxy;

    protected SystemIID systemIID;
    
    private ConnectionInfo connectionInfo;

    private ProductIID productIID;
    
    private SystemIID hostSystemIID;
    
    private ProductIID hostProductIID;
    
    /**
     * The connection info is fixed at construction with no setter, and equals requires it to be
     * non-null on both sides.
     */
    public PerformanceCenterTreeTableObject(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }
    

    public SystemIID getSystemIID() {
        return systemIID;
    }
    

    public void setSystemIID(SystemIID systemIID) {
        this.systemIID = systemIID;
    }
    

    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }
    

    public Proxy getProxy() {
        return proxy;
    }
    

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }
    

    public ProductIID getProductIID() {
        return productIID;
    }
    

    public void setProductIID(ProductIID productIID) {
        this.productIID = productIID;
    }


	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Label preference: the proxy's alias and description first, then the connection's system
		// alias, then the default Object text.
		if (proxy != null) {
			return proxy.getAliasName() + " " + proxy.getDescription();
		} else if (connectionInfo != null) {
			return "Connection Info " +connectionInfo.getSystemAlias();
		} else {
			return super.toString();
		}
	}


	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// An exact class match is required, so an instance of one subclass never equals a base
		// instance or an instance of another subclass.
		if (o != null && this.getClass().equals(o.getClass())) {
			PerformanceCenterTreeTableObject other = (PerformanceCenterTreeTableObject) o;
			
		    // Without connection info on both sides, two objects are never equal, even if their
		    // proxies match.
		    if ( connectionInfo != null && other.connectionInfo != null ) {
		    	
				// The full identity check runs only when both sides have a proxy, a system id and
				// a product id; two entries on the same connection with different system ids are
				// then unequal.
				if ( proxy != null && systemIID != null && productIID != null &&
				     other.proxy != null && other.systemIID != null && other.productIID != null) {
					
					return 
					Equal.isEqual(other.getProxy().getAliasName(), getProxy().getAliasName()) && 
					Equal.isEqual(other.getProxy().getDescription(), getProxy().getDescription()) && 
					Equal.isEqual(other.getSystemIID(), getSystemIID()) && 
					Equal.isEqual(other.getProductIID(),getProductIID()); 
				}
			
				// If either side lacks the proxy or an id, equality rests on the connection info
				// alone, so two partly filled entries on the same connection compare equal.
				return Equal.isEqual(connectionInfo, other.connectionInfo);
			}

		}

		return false;
	}

	/**
	 * The host ids are stored apart from the entry's own ids and take no part in equals.
	 */
	public void setHostSystemIID(SystemIID hostSystemIID) {
		this.hostSystemIID = hostSystemIID;
	}

	public void setHostProductIID(ProductIID hostProductIID) {
		this.hostProductIID = hostProductIID;
	}


	public SystemIID getHostSystemIID() {
		return hostSystemIID;
	}


	public ProductIID getHostProductIID() {
		return hostProductIID;
	}
	
	
}
