/*
 * Wraps an int product instance ID with value equality. Five shared constants hold reserved IDs
 * and are frozen by an immutable flag, so calling setID on them throws.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.xml.XMLSerializable;

public class ProductIID extends CommonVersionedObject
                         implements BasicIdentifier,
                                    XMLSerializable {

  public static final ProductIID HOST_PIID = new ProductIID(-100);
  public static final ProductIID PRODUCT_MASTER_PIID = new ProductIID(-200);
  public static final ProductIID DATA_REPLICATION_PIID = new ProductIID(-201);
  public static final ProductIID HOST_PRODUCT_INSTANCE_PIID = new ProductIID(-202);
  public static final ProductIID DIRECT_CONNECT = new ProductIID(0);

  static {
    // Runs after the five constants are built, because the constructors leave immutable false; any
    // new ProductIID object stays mutable.
    DIRECT_CONNECT.immutable = true;
    HOST_PRODUCT_INSTANCE_PIID.immutable = true;
    DATA_REPLICATION_PIID.immutable = true;
    PRODUCT_MASTER_PIID.immutable = true;
    HOST_PIID.immutable = true;
  }

  private static final long serialVersionUID = 3024232439624414231L;
  private int piid;
  private boolean immutable;

  public ProductIID() {
    piid = 0;
  }

  public ProductIID(int piid) {
    this.piid = piid;
  }

  public int getID() {
    return piid;
  }

  public void setID(int piid) {
    if (immutable) {
      throw new IllegalStateException("The Product IID of this object is not allowed to change.");
    }
    this.piid = piid;
  }

  /**
   * Multiplies the ID by 80, so -200 hashes to -16000. Equal objects share an ID and therefore a
   * hash.
   */
  @Override
  public int hashCode() {
    return (piid * 80);
  }

  /**
   * Compares only the ID, so new ProductIID(-100) equals HOST_PIID even though only the constant
   * is immutable, and subclass instances can also be equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }

    if (!(o instanceof ProductIID)) {
      return false;
    }

    ProductIID p = (ProductIID) o;
    return p.piid == this.piid;
  }

  @Override
  public String toString() {
    return "ProductIID " + piid;
  }

  @Override
  public String[] doNotInvoke() {
    return null;
  }
}
