/*
 * Records an element type string and the OID of the packet it belongs to, checking the type before
 * it is stored.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class PacketElementProxy extends AbstractBusinessObject {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 5704515663583362234L;

  // Some sensible maximum lengths
  public static final int ELEMENT_TYPE_MAX_LENGTH = 20;
  public static final int DESCRIPTION_MAX_LENGTH = 50;


  // persistent variables
  private String elementType;
  private int packetOID;

  public String getElementType() {
    return this.elementType;
  }

  /**
   * Runs the blank check and then the length check against ELEMENT_TYPE_MAX_LENGTH (20). The field
   * is assigned only if both ValidationHelper calls return normally, so a rejected value leaves
   * the old type in place.
   */
  public void setElementType(String elementType) {
    ValidationHelper.checkForBlankIgnoreNull("Element Type", elementType);
    ValidationHelper.validateLength("Element Type", ELEMENT_TYPE_MAX_LENGTH, elementType);
    this.elementType = elementType;
  }

  public void setPacketOID(int packetHeaderOID) {
    this.packetOID = packetHeaderOID;
  }

  public int getPacketOID() {
    return this.packetOID;
  }


  /**
   * Combines the superclass comparison with the two fields here and requires exactly the same
   * class.
   */
  @Override
  public boolean equals(Object obj) {
    if(obj == null || !obj.getClass().equals(this.getClass())) {
      return false;
    }

    PacketElementProxy other = (PacketElementProxy)obj;

    return super.equals(obj) &&
           Equal.isEqual(this.elementType, other.elementType) &&
           Equal.isEqual(this.packetOID, other.packetOID);
  }
}
