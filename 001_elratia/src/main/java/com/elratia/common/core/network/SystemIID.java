/*
 * Wraps an integer as the identifier type that SystemProxy requires. Equality demands the exact
 * same runtime class and an equal siid. hashCode is siid times 83, e.g. 2 gives 166, so equal
 * identifiers hash alike.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.xml.XMLSerializable;

// Wraps an integer value for use as an identifier for SystemProxy objects.

public class SystemIID extends CommonVersionedObject implements BasicIdentifier, XMLSerializable {

  private static final long serialVersionUID = 3065090855861389747L;
  private int siid ;     // The ID.

  public SystemIID() {
    this.siid = 0;
  }

  public SystemIID(int siid) {
    this.setID(siid);
  }

  public int getID() {
    return siid;
  }

  public void setID(int siid) {
    this.siid = siid;
  }
  
  public int hashCode() {
    return siid * 83;
  }
  
  public boolean equals(Object o) {
    // Comparing getClass() rather than using instanceof means a subclass instance never equals a
    // plain SystemIID.
    if (o == null || !this.getClass().equals(o.getClass()))
      return false;
    
    SystemIID s = (SystemIID)o;
    
    return (s.siid == this.siid);
  }
  
   public String toString() {
    return "SystemIID " + siid;
  }

  @Override
  public String[] doNotInvoke() {
    return null;
  }

}
