/*
 * Holds a snapshot of a packet distribution as a Proxy subclass, recording the distribution's OID,
 * its packet's OID and a raw byte payload through plain setters and getters.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.Equal;

/**
 * PacketDistributionBeforeImage is a before image of a
 * PacketDistribution in operation.
 */
public class PacketDistributionBeforeImage extends Proxy {

  private static final long serialVersionUID = -1139387556833045075L;

  private int packetDistributionOID;
  private int packetOID;
  private byte[] payload;

  public void setPacketDistributionOID(int packetDistributionOID) {
    this.packetDistributionOID = packetDistributionOID;
  }

  public int getPacketDistributionOID() {
    return this.packetDistributionOID;
  }

  public void setPacketOID(int packetOID) {
    this.packetOID = packetOID;
  }

  public int getPacketOID() {
    return this.packetOID;
  }

  /**
   * Stores the array reference as given, and getPayload returns that same reference, so later
   * changes to the array show through this object.
   */
  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public byte[] getPayload() {
    return this.payload;
  }

  /**
   * Compares only the three fields declared here, not Proxy state, and requires exactly the same
   * class.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj == null || !obj.getClass().equals(this.getClass())) {
      return false;
    }

    PacketDistributionBeforeImage other = (PacketDistributionBeforeImage) obj;

    return Equal.isEqual(this.packetDistributionOID, other.packetDistributionOID)
        && Equal.isEqual(this.packetOID, other.packetOID)
        && Equal.isEqual(this.payload, other.payload);
  }
}
