/*
 * Stands in for a product whose identity is a ProductIID held in the inherited identifier. It adds
 * the owning system IID, a node product IID, a location and a release id. setIdentifier refuses
 * anything but a ProductIID. equals builds on the superclass comparison plus siid, nodeProductIID
 * and location; relmod takes no part in it.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Identifiable;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Equal;

public class ProductProxy  extends Proxy implements Identifiable {

  private static final long serialVersionUID = -7053569917709519856L;

  public static final String NETHOST = "NETHOST" ;
  public static final String NETNODE = "NETNODE" ;

  private int siid ;                  // The system IID.
  private int nodeProductIID ;        // The node product IID.
  private String location;            // Node location

  private String relmod;			  // Id of the product release

  public String getRelmod() {
	return relmod;
  }

  public void setRelmod(String relmod) {
	this.relmod = relmod;
  }

  public String getLocation() {
	return location;
  }

  public int getSystemIID()
  {
    return siid ;
  }

  public int getNodeProductIID()
  {
	return nodeProductIID ;
  }

  /**
   * Uses only the inherited product IID value times 80, e.g. IID 3 gives 240. Proxies that differ
   * in system, node or location still share a hash when their product IID matches.
   */
  public int hashCode()
  {
    return this.getProductIIDInt()*80;
  }

    public void setLocation(String location) {
        this.location = location;
    }
    
  /**
   *@param id The identifier to set. To be stored, this must be a ProductIID.
   */
  public void setIdentifier(BasicIdentifier id)
  {
    // instanceof is false for null, so the null test only routes that case to the same message.
    // The exception text includes the rejected identifier.
    if (id == null || !(id instanceof ProductIID))
    {
      throw new IllegalArgumentException("The identifier "+id+" is not valid - it must be a ProductIID");
    }

    super.setIdentifier(id);
  }

  public void setNodeProductIID(int nodeProductIID)
  {
    this.nodeProductIID = nodeProductIID ;
  }

  public void setSystemIID(int siid)
  {
    this.siid = siid ;
  }

  public boolean equals(Object o) {
    if (o == null || !(o instanceof ProductProxy))
      return false;

    ProductProxy p = (ProductProxy)o;

    return super.equals(o)
        && Equal.isEqual(p.siid, this.siid)
        && Equal.isEqual(p.nodeProductIID, this.nodeProductIID)
        && Equal.isEqual(p.location, this.location);
  }

}
