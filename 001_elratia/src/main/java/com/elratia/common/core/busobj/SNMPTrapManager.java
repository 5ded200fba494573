package com.elratia.common.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

/**
 * Holds the address, community and optional SNMPv3 credentials for sending traps to one manager;
 * the secure fields matter only when useSNMPV3 is true.
 */
public class SNMPTrapManager extends Proxy {
   public static final int DEFAULT_PORT_NUMBER = 162;

   private static final long serialVersionUID = 940169229219068327L;

   private String managerAddress;
   private String communityName;
   private int portNumber = DEFAULT_PORT_NUMBER;
   /**
    * Has no range check in setTimeout; any int, including zero or negative, is stored as given.
    */
   private int timeout = 8000;

   // SNMPV3 credentials
   private String secureUserName;
   private String secureAuthorizationPassphrase;
   private String secureAuthorizationProtocol;
   private String securePrivacyPassphrase;
   private String securePrivacyProtocol;

   private boolean useSNMPV3;

   /**
    * @return Returns the community name.
    */
   public String getCommunityName() {
      return communityName;
   }

   /**
    * @return Returns the Manager Address.
    */
   public String getManagerAddress() {
      return managerAddress;
   }

   /**
    * @return The port number.
    */
   public int getPortNumber() {
      return portNumber;
   }

   /**
    * @return The timeout value.
    */
   public int getTimeout() {
      return timeout;
   }

   /**
    * @return The Secure User Name.
    */
   public String getSecureUserName() {
      return secureUserName;
   }

   /**
    * @return The Secure Authorization Passphrase.
    */
   public String getSecureAuthorizationPassphrase() {
      return secureAuthorizationPassphrase;
   }

   /**
    * @return The Secure Authorization Protocol.
    */
   public String getSecureAuthorizationProtocol() {
      return secureAuthorizationProtocol;
   }

   /**
    * @return The Secure Privacy Passphrase.
    */
   public String getSecurePrivacyPassphrase() {
      return securePrivacyPassphrase;
   }

   /**
    * @return The Secure Privacy Protocol.
    */
   public String getSecurePrivacyProtocol() {
      return securePrivacyProtocol;
   }

   /**
    * @return True if SNMP Version 3 should be used.  False, SNMPV2 should be used.
    */
   public boolean getUseSNMPV3() {
      return useSNMPV3;
   }

   /**
    * @param communityName The Community Name to set.
    */
   public void setCommunityName(String communityName) {
      // Null is rejected, so once set the community name cannot be cleared back to null through
      // this setter.
      ValidationHelper.checkForNull("Community Name", communityName);
      this.communityName = communityName;
   }

   /**
    * @param managerAddress The Manager Address to set.
    */
   public void setManagerAddress(String managerAddress) {
      ValidationHelper.checkForNull("Manager Address", managerAddress);
      this.managerAddress = managerAddress;
   }

   /**
    * @param portNumber The port number.
    */
   public void setPortNumber(int portNumber) {
      // No range check is made; values outside the usual UDP port range are stored as given.
      this.portNumber = portNumber;
   }

   /**
    * @param timeout New timeout value to be set.
    */
   public void setTimeout(int timeout) {
      this.timeout = timeout;
   }

   /**
    * @param secureUserName The Secure User Name.
    */
   public void setSecureUserName(String secureUserName) {
      ValidationHelper.checkForNull("Secure User Name", secureUserName);
      this.secureUserName = secureUserName;
   }

   /**
    * @param secureAuthorizationPassphrase The Secure Authorization Passphrase.
    */
   public void setSecureAuthorizationPassphrase(String secureAuthorizationPassphrase) {
      ValidationHelper.checkForNull("Secure Authorization Passphrase", secureAuthorizationPassphrase);
      this.secureAuthorizationPassphrase = secureAuthorizationPassphrase;
   }

   /**
    * @param secureAuthorizationProtocol The Secure Authorization Protocol.
    */
   public void setSecureAuthorizationProtocol(String secureAuthorizationProtocol) {
      ValidationHelper.checkForNull("Secure Authorization Protocol", secureAuthorizationProtocol);
      this.secureAuthorizationProtocol = secureAuthorizationProtocol;
   }

   /**
    * @param securePrivacyPassphrase The Secure Privacy Passphrase.
    */
   public void setSecurePrivacyPassphrase(String securePrivacyPassphrase) {
      ValidationHelper.checkForNull("Secure Privacy Passphrase", securePrivacyPassphrase);
      this.securePrivacyPassphrase = securePrivacyPassphrase;
   }

   /**
    * @param securePrivacyProtocol The Secure Privacy Protocol.
    */
   public void setSecurePrivacyProtocol(String securePrivacyProtocol) {
      ValidationHelper.checkForNull("Secure Privacy Protocol", securePrivacyProtocol);
      this.securePrivacyProtocol = securePrivacyProtocol;
   }

   /**
    * @param doSNMPV3 True if SNMP Version 3 should be used.  False, SNMPV2 should be used.
    */
   public void setUseSNMPV3(boolean doSNMPV3) {
      this.useSNMPV3 = doSNMPV3;
   }

   /**
    * Timeout and useSNMPV3 are left out of the comparison, so two managers differing only in those
    * compare equal; hashCode is not overridden here.
    */
   @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof SNMPTrapManager))
         return false;

      SNMPTrapManager other = (SNMPTrapManager) o;

      // The null and type check above is what makes the cast on the previous line safe.
      return super.equals(o) && Equal.isEqual(managerAddress, other.managerAddress) && Equal.isEqual(communityName, other.communityName)
            && Equal.isEqual(portNumber, other.portNumber) && Equal.isEqual(secureUserName, other.secureUserName)
            && Equal.isEqual(secureAuthorizationPassphrase, other.secureAuthorizationPassphrase)
            && Equal.isEqual(secureAuthorizationProtocol, other.secureAuthorizationProtocol)
            && Equal.isEqual(securePrivacyPassphrase, other.securePrivacyPassphrase)
            && Equal.isEqual(securePrivacyProtocol, other.securePrivacyProtocol);
   }

}
