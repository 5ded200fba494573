/*
 * Carries a node's hardware key, an optional extended key, and which host, primary or alternate,
 * it refers to. setHostType accepts only PRIMARY or ALTERNATE, so UNKNOWN comes only from the
 * no-argument constructor.
 */
package com.elratia.network.peer;

import com.elratia.network.core.busobj.NetworkVersionedObject;

/**
 * This class holds the credentials for a node.
 *
 */
public class NodeCredentials extends NetworkVersionedObject {
   private static final long serialVersionUID = 4996476356036523156L;
   public static final int UNKNOWN = 0;
   public static final int PRIMARY = 1;
   public static final int ALTERNATE = 2;

   private String hardwareKey;
   private String hardwareKeyExtended;
   private int hostType;

   public NodeCredentials() {
      this.hostType = UNKNOWN;
   }

   /**
    * Throws IllegalArgumentException for any type other than 1 or 2, UNKNOWN included; the
    * extended key stays null until set.
    */
   public NodeCredentials(String hardwareKey, int hostType) {
      setHardwareKey(hardwareKey);
      setHostType(hostType);
   }

   public int getHostType() {
      return this.hostType;
   }

   public String getHardwareKey() {
      return this.hardwareKey;
   }
   
   public String getHardwareKeyExtended() {
       return this.hardwareKeyExtended;
    }

   public void setHostType(int type) {
      switch (type) {
         case PRIMARY:
         case ALTERNATE:
            this.hostType = type;
            break;
         default:
            throw new IllegalArgumentException("The host type " + type + " is not valid.");
      }
   }

   public void setHardwareKey(String key) {
      this.hardwareKey = key;
   }
   
   public void setHardwareKeyExtended(String keyExtended) {
       this.hardwareKeyExtended = keyExtended;
    }
}
