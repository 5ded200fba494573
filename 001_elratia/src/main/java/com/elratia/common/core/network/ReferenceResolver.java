package com.elratia.common.core.network;

import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.util.Equal;

/**
 *Used to provide a reference to a data object via an OID or query. Each of the 
 *instance variables should be set appropriately to gain access to the desired object.
 *
 */
public class ReferenceResolver extends CommonVersionedObject {

  private static final long serialVersionUID = -825671226538800122L;
  /**
   * Together with objectOID and key this identifies the target; all three take part in equals and
   * hashCode.
   */
  private Class objectType; // The type of object we're looking for

  private int objectOID; // OID to find object by

  private String key; // Unique key (for cases where OID is not known or
  // appropriate)

  private volatile int hashCode = 0;

  public ReferenceResolver() {
  }

  /**
   *Class cstr for this bean.
   *
   *@param objectType The <code>class</code> for the object to resolve.
   *@param objectOID the object OID to find. Can be 0.
   *@param key find the specified object by unique key.
   */
  public ReferenceResolver(Class objectType, int objectOID, String key) {
    this.objectType = objectType;
    this.objectOID = objectOID;
    this.key = key;
  }

  public Class getObjectType() {
    return objectType;
  }

  public int getObjectOID() {
    return objectOID;
  }

  public String getKey() {
    return key;
  }

  /**
   * Throws NullPointerException when built with the no-argument constructor, since objectType is
   * then null.
   */
  public String toString() {
    return "ReferenceResolver[" + objectType.getName() + ":" + objectOID + " is " + key + "]";
  }

  /**
   * The hash is cached after the first call; a computed value of 0 is indistinguishable from "not
   * yet cached" and is simply recomputed. objectType and key must be non-null here.
   */
  public int hashCode() {
    if (hashCode == 0) {
      int result = 19;
      result = 23 * result + objectType.hashCode();
      result = 23 * result + objectOID;
      result = 23 * result + key.hashCode();
      hashCode = result;
    }

    return hashCode;
  }

  /**
   *<p>
   *Compare this to another ReferenceResolver to see if they are functionally
   *equal. All of the attributes for each must equal those of the other for
   *this to return <code>true</code>.
   *</p>
   *
   *@param o The <code>Object</code> to compare this to.
   *@return <code>boolean</code> stating whether or not they are equal.
   */
  public boolean equals(Object o) {
    // Uses exact class match, so a subclass instance never equals a ReferenceResolver.
    if (o == null || !getClass().equals(o.getClass()))
      return false;

    ReferenceResolver other = (ReferenceResolver) o;

    return Equal.isEqual(objectType, other.objectType) && Equal.isEqual(objectOID, other.objectOID)
        && Equal.isEqual(key, other.key);
  }
}
