/*
 * Holds one row of the selection table: a system's hardware key, system definition and license
 * map, plus a selected flag that starts as true.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.network.core.licensemanager.SystemDefinition;

import java.util.HashMap;

public class UnmatchedLicensesSelectTableEntry
{

   private Boolean selected = Boolean.TRUE;
   private String hardwareKey;
   private HashMap licenseMap;
   private SystemDefinition systemDefinition;


   public UnmatchedLicensesSelectTableEntry(String hardwareKey, SystemDefinition systemDefinition, HashMap licenseMap)
   {
      this.hardwareKey = hardwareKey;
      this.systemDefinition = systemDefinition;
      this.licenseMap = licenseMap;
   }


   public String getHardwareKey()
   {
      return hardwareKey;
   }


   /**
    * The name is read from the system definition on each call, so a null definition throws
    * NullPointerException here.
    */
   public String getSystemName()
   {
      return systemDefinition.getSystemName();
   }


   public Boolean isSelected()
   {
      return selected;
   }


   /**
    * Counts the entries in the license map, so a map with three entries gives "3".
    */
   public String getNumberOfLicenseCodes()
   {
      return String.valueOf(licenseMap.size());
   }


   public void setSelected(Boolean selected)
   {
      this.selected = selected;
   }


   public HashMap getLicenseMap()
   {
      return licenseMap;
   }

}
