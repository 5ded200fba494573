/*
 * Describes one request to install or reverse a packet on a target host. It carries the packet,
 * distribution, product header and product instance identifiers, a two-dimensional byte payload, a
 * packet type and a product release string. Action and packet type are plain int codes that their
 * setters do not validate. The two string methods turn them into resource-bundle labels, with an
 * exclamation-prefixed unknown label for any other value. equals compares all nine persistent
 * fields and leaves out CommonVersionedObject state.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;

public class PacketDistributionRequest extends CommonVersionedObject {

  private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketDistributionRequest.class);

  private static final long serialVersionUID = -8009213674504560560L;


  // constants for action
  public static final int ACTION_INSTALL = 1;
  public static final int ACTION_REVERSE = 2;

  /**
   * Resolved once at class initialisation; the unknown label is the bundle text with a leading
   * exclamation mark.
   */
  private static final String ACTION_INSTALL_STRING = rbh.getText("install");
  private static final String ACTION_REVERSE_STRING = rbh.getText("reverse");
  private static final String ACTION_UNKNOWN_STRING = "!" + rbh.getText("unknown");


  // constants for packet type
  public static final int PACKET_TYPE_UPDATE = 1;
  public static final int PACKET_TYPE_DELETE = 2;

  private static final String PACKET_TYPE_UPDATE_STRING = rbh.getText("update");
  private static final String PACKET_TYPE_DELETE_STRING = rbh.getText("delete");
  private static final String PACKET_TYPE_UNKNOWN_STRING = "!" + rbh.getText("unknown");


  // persistent variables
  private int packetOID;
  private int packetDistributionOID;
  private int targetHostSIID;
  private int productHeaderOID;
  private int productIID;
  /**
   * Each element is a separate byte array, and the outer array is stored and returned by reference
   * without copying.
   */
  private byte[][] payload;
  private int packetType;
  private int action;
  private String productRelease;


  // persistent getters/setters
  public void setPacketOID(int packetOID) {
    this.packetOID = packetOID;
  }

  public int getPacketOID() {
    return packetOID;
  }

  public void setPacketDistributionOID(int packetDistributionOID) {
    this.packetDistributionOID = packetDistributionOID;
  }

  public int getPacketDistributionOID() {
    return packetDistributionOID;
  }

  /**
   * Writes the targetHostSIID field that getTargetHostSIID reads.
   */
  public void setTargetHostOID(int targetHostSIID) {
    this.targetHostSIID = targetHostSIID;
  }

  public int getTargetHostSIID() {
    return targetHostSIID;
  }

  public void setProductHeaderOID(int productHeaderOID) {
    this.productHeaderOID = productHeaderOID;
  }

  public int getProductHeaderOID() {
    return productHeaderOID;
  }

  public void setProductIID(int productIID) {
    this.productIID = productIID;
  }

  public int getProductIID() {
    return productIID;
  }

  public void setPayload(byte[][] payload) {
    this.payload = payload;
  }

  public byte[][] getPayload() {
    return payload;
  }

  public void setPacketType(int packetType) {
    this.packetType = packetType;
  }

  public int getPacketType() {
    return packetType;
  }

  /**
   * Maps 1 to the update label and 2 to the delete label. Every other code, including the 0 of an
   * unset field, gives the unknown label.
   */
  public String getPacketTypeString() {
    switch (packetType) {
      case PACKET_TYPE_UPDATE :
        return PACKET_TYPE_UPDATE_STRING;
      case PACKET_TYPE_DELETE :
        return PACKET_TYPE_DELETE_STRING;
      default :
        return PACKET_TYPE_UNKNOWN_STRING;
    }
  }

  /**
   * Any int is accepted here; for example, 3 is stored and getActionString then returns
   * ACTION_UNKNOWN_STRING.
   */
  public void setAction(int action) {
    this.action = action;
  }

  public int getAction() {
    return action;
  }

  public String getActionString() {
    switch (action) {
      case ACTION_INSTALL :
        return ACTION_INSTALL_STRING;
      case ACTION_REVERSE :
        return ACTION_REVERSE_STRING;
      default :
        return ACTION_UNKNOWN_STRING;
    }
  }

  public void setProductRelease(String productRelease) {
    this.productRelease = productRelease;
  }

  public String getProductRelease() {
    return productRelease;
  }

  /**
   * Requires exactly the same class and applies Equal.isEqual to each persistent field, including
   * the payload array.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || !obj.getClass().equals(this.getClass())) {
      return false;
    }

    PacketDistributionRequest other = (PacketDistributionRequest) obj;

    return Equal.isEqual(this.packetOID, other.packetOID)
        && Equal.isEqual(this.packetDistributionOID, other.packetDistributionOID)
        && Equal.isEqual(this.targetHostSIID, other.targetHostSIID)
        && Equal.isEqual(this.productHeaderOID, other.productHeaderOID)
        && Equal.isEqual(this.productIID, other.productIID)
        && Equal.isEqual(this.payload, other.payload)
        && Equal.isEqual(this.packetType, other.packetType)
        && Equal.isEqual(this.action, other.action)
        && Equal.isEqual(this.productRelease, other.productRelease);
  }
}
