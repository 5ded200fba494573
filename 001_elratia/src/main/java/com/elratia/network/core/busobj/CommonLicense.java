package com.elratia.network.core.busobj;

import com.elratia.common.core.network.SystemIID;

/**
 * Business object which represents the common licensing information for all products.
 *
 */
public class CommonLicense extends NetworkVersionedObject {

   /**
    * Changing this breaks deserialization of instances serialized before the change.
    */
   private static final long serialVersionUID = 671633585473550715L;

   private int licenseOID;
   private int systemIID;
   private String productCode;
   private String hardwareKey;
   private String licenseCode;

   /**
    * No-argument constructor; every field starts at its Java default (0 or null) until set.
    */
   public CommonLicense() {
      // Do nothing.
   }

   /**
    * A new SystemIID wrapper is built on each call, so changes to it never reach this license.
    */
   public SystemIID getSystemIIDObject() {
      return new SystemIID(systemIID);
   }

   /**
    * @return Returns the systemIID (unique id of the system to which this license is assigned)
    */
   public int getSystemIID() {
      return systemIID;
   }

   /**
    * @param systemIID sets the systemIID (unique id of the system to which this license is assigned)
    */
   public void setSystemIID(int systemIID) {
      // Not validated here: any int, including zero or negative, is accepted.
      this.systemIID = systemIID;
   }

   /**
    * @return Returns the product code for the application owning the license
    */
   public String getProductCode() {
      return productCode;
   }

   /**
    * @param productCode sets the product code of the product for which this license applies
    */
   public void setProductCode(String productCode) {
      // Stored as given; null and blank are accepted because no validation is done in this setter.
      this.productCode = productCode;
   }

   /**
    * @return Returns the license code representing this license.
    */
   public String getLicenseCode() {
      return licenseCode;
   }

   /**
    * @param licenseCode sets the actual license code.
    */
   public void setLicenseCode(String licenseCode) {
      // Stored without checks, so null is possible and callers reading it must allow for that.
      this.licenseCode = licenseCode;
   }

   /**
    * @return Returns the hardware key from the system this license is bound to.
    */
   public String getHardwareKey() {
      return hardwareKey;
   }

   /**
    * @param hardwareKey the hardware key of the system.
    */
   public void setHardwareKey(String hardwareKey) {
      // Stored as given with no length or null check, unlike the validated setters in sibling
      // classes.
      this.hardwareKey = hardwareKey;
   }

   /**
    * @return Returns the licenseOID.
    */
   public int getLicenseOID() {
      return licenseOID;
   }

   /**
    * @param licenseOID sets the licenseOID.
    */
   public void setLicenseOID(int licenseOID) {
      // Not checked for uniqueness or range here; any int value is kept.
      this.licenseOID = licenseOID;
   }
}
