/*
 * Holds a packet element's payload and properties as Java-serialized byte arrays. Each setter
 * either stores raw bytes as given or serializes an object into a new array. Each getter either
 * returns those bytes or deserializes them through the shared XMLReflector filter, giving null
 * when nothing was set. Equality adds a payload check to the parent's comparison.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.xml.XMLReflector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Properties;

public class PacketElement extends PacketElementProxy {

  private static final long serialVersionUID = 9197287197313628960L;

  //persistent variables
  private byte[] payload;
  private byte[] properties;

  // setters
  public void setPayloadByteArray(byte[] payload) {
    this.payload = payload;
  }

  public void setPayload(Serializable obj) throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);

    objectOut.writeObject(obj);

    // Closing the object stream flushes its buffered output, so the byte array taken below is
    // complete only after this close.
    objectOut.close();
    byteOut.close();

    payload = byteOut.toByteArray();
  }



  public void setPropertiesByteArray(byte[] properties) {
    this.properties = properties;
  }

  public void setProperties(Properties props) throws IOException {
    ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);

    objectOut.writeObject(props);

    objectOut.close();
    byteOut.close();

    properties = byteOut.toByteArray();
  }

  // getters
  public byte[] getPayloadByteArray() {
    return payload;
  }

  /**
   * Returns null without reading when no payload bytes are set.
   */
  public Serializable getPayload() throws IOException, ClassNotFoundException {
    Serializable obj = null;

    if (payload != null) {
      ByteArrayInputStream byteIn = new ByteArrayInputStream(payload);
      ObjectInputStream objectIn = new ObjectInputStream(byteIn);
      // The filter must be in place before readObject so each class is checked as the stream is
      // read.
      objectIn.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);

      obj = (Serializable) objectIn.readObject();
      objectIn.close();
      byteIn.close();
    }

    return obj;
  }

  public byte[] getPropertiesByteArray() {
    return properties;
  }

  public Properties getProperties() throws IOException, ClassNotFoundException {
    Properties obj = null;

    if (properties != null) {
      ByteArrayInputStream byteIn = new ByteArrayInputStream(properties);
      ObjectInputStream objectIn = new ObjectInputStream(byteIn);
      objectIn.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);

      // Bytes stored through setPropertiesByteArray that hold another type make this cast throw
      // ClassCastException.
      obj = (Properties) objectIn.readObject();
      objectIn.close();
      byteIn.close();
    }

    return obj;
  }

  public void setPacketElementOID(int packetElementOID) {
    // The OID is kept as the parent's object ID.
    this.setObjectIDInt(packetElementOID);
  }


  @Override
  public boolean equals(Object o) {
    // Requires the exact same class, so a subclass instance never equals a plain PacketElement.
    if (o == null || !o.getClass().equals(this.getClass())) {
      return false;
    }

    PacketElement other = (PacketElement) o;

    // Beyond the parent's check, only the payload arrays are compared, through Equal.isEqual;
    // properties play no part.
    return super.equals(o)
        && Equal.isEqual(this.payload, other.payload);
  }
}
