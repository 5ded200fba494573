package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

/**
 * The address and port of a host, and whether its nodes are included.
 *
 */
public class HostVisibility extends NetworkBusinessObject {

   private static final long serialVersionUID = -5833962241646251012L;

   public static final int ADDRESS_MAX_LENGTH = 128;
   public static final int PORT_MIN_VALUE = 1025;
   public static final int PORT_MAX_VALUE = 65535;

   /**
    * Starts as false, so hosts default to excluding their nodes until this is set.
    */
   private boolean includeNodes = false;
   private String hostAddress;
   private int hostPort;

   /**
    * @return Returns the hostAddress.
    */
   public String getHostAddress() {
      return hostAddress;
   }

   /**
    * @return Returns the hostPort.
    */
   public int getHostPort() {
      return hostPort;
   }

   /**
    * @return Returns the includeNodes.
    */
   public boolean isIncludeNodes() {
      return includeNodes;
   }

   /**
    * @return Returns the includeNodes.
    */
   public boolean getIncludeNodes() {
      return isIncludeNodes();
   }

   /**
    * @param hostAddress The hostAddress to set.
    */
   public void setHostAddress(String hostAddress) {
      // Blank or null addresses are rejected before the length check, and the length is capped at
      // 128.
      ValidationHelper.checkForNullAndBlank("Host Address", hostAddress);
      ValidationHelper.validateLength("Host Address", ADDRESS_MAX_LENGTH, hostAddress);
      this.hostAddress = hostAddress;
   }

   /**
    * @param hostPort The hostPort to set.
    */
   public void setHostPort(int hostPort) {
      ValidationHelper.validateBounds("Port Number", PORT_MIN_VALUE, PORT_MAX_VALUE, hostPort);
      this.hostPort = hostPort;
   }

   /**
    * @param includeNodes The includeNodes to set.
    */
   public void setIncludeNodes(boolean includeNodes) {
      this.includeNodes = includeNodes;
   }

   /**
    * Compares address and port only, ignoring includeNodes and the inherited fields. Throws
    * NullPointerException if either argument is null.
    */
   public static boolean isSimilar(HostVisibility hv1, HostVisibility hv2) {
      return Equal.isEqual(hv1.getHostAddress(), hv2.hostAddress)
         && Equal.isEqual(hv1.getHostPort(), hv2.getHostPort());
   }

    @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof HostVisibility)) {
         return false;
      }
      HostVisibility other = (HostVisibility) o;
      return super.equals(o) && Equal.isEqual(hostAddress, other.hostAddress)
         && Equal.isEqual(hostPort, other.hostPort) && Equal.isEqual(includeNodes, other.includeNodes);
   }
}
