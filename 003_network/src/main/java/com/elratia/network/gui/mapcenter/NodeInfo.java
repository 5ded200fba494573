/*
 * Holds the display and identity data for one network node shown in a tree graph: its name, key,
 * peer descriptor, state code, orphan flag and host object ids. setProxy fills the name from the
 * proxy's alias or name, and for a Node proxy it also sets the state and the alternate-host flag.
 * State codes drive the inherited connected flag, which, together with the status counts, shapes
 * toString. Equality is loose: it matches on exact keys, on key prefixes or on the generated
 * configure key, which is why hashCode returns a constant.
 */
package com.elratia.network.gui.mapcenter;

import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.network.core.busobj.Node;

public class NodeInfo extends TreeNodeInfo {

   /**
    * Prefix for generated hardware keys; equals skips its prefix matching when the other key
    * starts with it.
    */
   public static final String CONFIGURE = "*CONFIGURE";

   private String key;
   private String nodeName;
   private PeerDescriptor peerDescriptor;
   private boolean orphaned;
   private int state = 0;
   private String stateString;
   private boolean alternateHost;
   private long myHostOid;
   private long myAltHostOid;

   public NodeInfo() {

   }

   /**
    * Stores the oid in the primary or the alternate field according to the flag; the other field
    * stays 0.
    */
   public NodeInfo(long hostOid, boolean isPrimaryHost) {
      if (isPrimaryHost) {
         myHostOid = hostOid;
      } else {
         myAltHostOid = hostOid;
      }

   }

   public String getKey() {
      return key;
   }

   /**
    * Passing CONFIGURE builds the key from nodeName and the product IID, so nodeName must be set
    * first or toUpperCase fails on null.
    */
   public void setKey(String keyIn) {
      if (CONFIGURE.equals(keyIn)) key = getConfigureHardwareKey();
      else
         key = keyIn;
   }

   public void setPeerDescriptor(PeerDescriptor peerDescriptor) {
      this.peerDescriptor = peerDescriptor;
   }

   public void setNodeName(String nodeName) {
      this.nodeName = nodeName;
   }

   public String getNodeName() {
      return nodeName;
   }

   @Override
   public void setProxy(Proxy proxy) {

      // Use the alias name, falling back to the proxy name when no alias is set
      if (proxy != null) {
         nodeName = proxy.getAliasName();
         if (nodeName.isEmpty()) {
            nodeName = proxy.getName();
         }
      }

      this.proxy = proxy;

      if (proxy instanceof Node) {
         Node myNode = (Node) proxy;
         String lkrelmod = myNode.getLastKnownRelMod();
         // A last known release value with this prefix forces state 5, which setState treats as
         // connected.
         if (lkrelmod != null && lkrelmod.startsWith("R09")) {
            setState(5);
         }

         // Non-alternate nodes reset the flag, so giving this info another proxy clears a flag
         // left by an earlier one.
         if (myNode.getType() == Node.TYPE_ALTERNATE) {
            setAlternateHost(true);
         } else {
            setAlternateHost(false);
         }
      }      
   }

   private void setAlternateHost(boolean hasAlternateHost) {
      alternateHost = hasAlternateHost;
   }

   public PeerDescriptor getPeerDescriptor() {
      return peerDescriptor;
   }

   /**
    * Without a proxy the bare name is shown; with one, the total status count is appended while
    * connected, as in "Edge1 (3)".
    */
   public String toString() {
      if (getProxy() == null) {
         return nodeName;
      } else {
         return getStatusCountString(nodeName);
      }
   }

   @Override
   public String[] doNotInvoke() {
      // A literal list rather than a call to the parent, so names added to TreeNodeInfo's list
      // must be copied here too.
      return new String[] { "getProxy", "getConnected", "getStatusCountString", "getPeerDescriptor", "isTheNodeOrphaned",
                            "getState", "setOrphaned", "getStateString", "isAlternateHost", "getInfoStatusCount",
                            "getWarningStatusCount", "getAttentionStatusCount", "getTotalStatusCount", "getMaxSeverity", "setAlternateHost",  "getAltHostOid", "getHostOid",
                            "getConfigureHardwareKey", "setAltHostOid", "setHostOid" };
   }

   public void setOrphaned(boolean isOrphaned) {
      orphaned = isOrphaned;
   }

   public boolean isOrphaned() {
      return orphaned;
   }

   public int getState() {
      return state;
   }

   /**
    * Only 0, 1, 2, 3 and 5 are accepted; 4 or any other value throws before connected is touched.
    * Codes 1, 3 and 5 mark the node connected, so setState(2) stores 2 and clears connected.
    */
   public void setState(int state) {
      if (state == 0 || state == 2 || state == 1 || state == 3 || state == 5)
         this.state = state;
      else
         throw new IllegalArgumentException("The current state value is not valid.");

      setConnected(state == 1 || state == 3 || state == 5);
   }

   public boolean equals(Object o) {
      if (!(o instanceof NodeInfo)) {
         return false;
      } else {
         NodeInfo ni = (NodeInfo) o;
         String hwKey = ni.getKey();

         if (hwKey.equals(getKey())) return true;

         // Prefix match in either direction for non-configure keys: "AB12" and "AB1234" are equal,
         // while keys of equal length that differ fall through.
         if (!hwKey.startsWith(CONFIGURE)) {
            int yourLen = hwKey.length();
            int myLen = this.getKey().length();

            if (myLen > yourLen) {
               if (this.getKey().startsWith(hwKey)) return true;
            } else if (myLen < yourLen) {
               if (hwKey.startsWith(this.getKey())) return true;
            }
         }

         // Configure-based keys
         if (ni.getConfigureHardwareKey().equals(this.getConfigureHardwareKey())) {
            return true;
         } else if (hwKey.equals(this.getKey())) { return true; }

         return false;
      }
   }

   public int hashCode() {
      // equals also accepts prefix and configure matches, so no part of the key can be hashed
      // consistently; a constant keeps equal objects on equal hash codes.
      return 0;
   }

   public void setStateString(String stateString) {
      this.stateString = stateString;
   }

   public String getStateString() {
      return stateString;
   }

   /**
    * @return Returns the alternateHost.
    */
   public boolean isAlternateHost() {
      return alternateHost;
   }

   public long getHostOid() {
      return this.myHostOid;
   }

   public long getAltHostOid() {
      return this.myAltHostOid;
   }

   public void setHostOid(long myHostOid) {
      this.myHostOid = myHostOid;
   }

   public void setAltHostOid(long myAltHostOid) {
      this.myAltHostOid = myAltHostOid;
   }

   public String getConfigureHardwareKey() {
      return CONFIGURE + nodeName.toUpperCase() + getProductIID();
   }

}
