/*
 * Stands in for a system whose identity is a SystemIID held in the inherited identifier, plus an
 * address, time zone and hardware key. setSystemIID wraps the int in a new SystemIID and passes it
 * through the overridden setIdentifier, which rejects any other identifier type. getSystemIID
 * unwraps it and returns 0 when no SystemIID is present. hashCode uses that value times 83, the
 * same formula SystemIID uses.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Identifiable;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Equal;

public class SystemProxy extends Proxy implements Identifiable {

  private static final long serialVersionUID = 7679361646047026747L;

  public static final int TIME_ZONE_DEFAULT = 0;

  private String address ;         // The system address.
  private int timeZone ;         // Time Zone of the system
  private String hardwareKey ;   // Key for the hardware containing the system

  public String getAddress() {
    return address;
  }

  public String getHardwareKey() {
    return hardwareKey;
  }

  public int getTimeZone() {
    return timeZone;
  }

  /* 
   * Get the system IID.
   * 
   * @return The IID if the identifier is a SystemIID, or 0 otherwise.
   */
  public int getSystemIID() {
    BasicIdentifier myId = this.getIdentifier();

    // instanceof already excludes null; a missing or foreign identifier yields 0, so such proxies
    // all hash to 0.
    if (myId != null && myId instanceof SystemIID)
      return ((SystemIID)myId).getID();
    else
      return 0;
  }

  public int hashCode()
  {
    return this.getSystemIID()*83;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  /**
   * For example, setSystemIID(5) stores a SystemIID of 5; getSystemIID then returns 5 and hashCode
   * 415.
   */
  public void setSystemIID(int siid) {
    this.setIdentifier(new SystemIID(siid));
  }

  public void setTimeZone(int timeZone) {
    this.timeZone = timeZone;
  }

  public void setHardwareKey(String hardwareKey) {
    this.hardwareKey = hardwareKey;
  }
  
  public void setIdentifier(BasicIdentifier id) {
    if (id == null || !(id instanceof SystemIID)) {
      throw new IllegalArgumentException("The identifier "+id+" is not valid - it must be a SystemIID");
    }

    super.setIdentifier(id);
  }

  public boolean equals(Object o) {
    if (o == null || !(o instanceof SystemProxy))
      return false;

    SystemProxy s = (SystemProxy)o;

    // Builds on the inherited identity check, then requires address, hardwareKey and timeZone to
    // match as well.
    return super.equals(o) && Equal.isEqual(s.address, address) && Equal.isEqual(s.hardwareKey, hardwareKey) && Equal.isEqual(s.timeZone, timeZone);
  }
}
