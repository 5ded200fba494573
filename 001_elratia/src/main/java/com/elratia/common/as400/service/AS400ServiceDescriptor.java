package com.elratia.common.as400.service;

import com.elratia.common.core.service.ServiceDescriptor;

/**
 * Connection settings for one AS/400 service, read by AS400ServiceStarter to validate sign-on and
 * build the connection pool.
 */
public class AS400ServiceDescriptor extends ServiceDescriptor {
   private static final long serialVersionUID = -732729537591414990L;
   protected String ipaddress;
   protected String username;
   protected String encryptedPassword;
   protected int maxConnections;
   private String rbtsyslib;
   private String syslibOverride;
   private String library;
   /**
    * Defaults to the system ASP when no group is configured.
    */
   private String aspGroup = "*SYSBAS";
   private boolean prohibitSwapping;
   private boolean directConnectPool;
   /**
    * Defaults to true, unlike the other flags, which default to false.
    */
   private boolean cleanSystemLibraryList = true;

   public AS400ServiceDescriptor() {
      // This value is only used when using the AS400ObjectPool - otherwise just use
      // as many as you want.
      this.maxConnections = 3;
   }

   /**
    * Lists getStarterClassname as a method not to invoke.
    */
   @Override
   public String[] doNotInvoke() {
      return new String[] { "getStarterClassname" };
   }

   public String getEncryptedPassword() {
      return encryptedPassword;
   }

   /**
    * Becomes the pool's maximum active connections in AS400ServiceStarter; default 3.
    */
   public int getMaxConnections() {
      return maxConnections;
   }

   @Override
   public String getStarterClassname() {
      return AS400ServiceStarter.class.getName();
   }

   /**
    * Gets the value of the ipaddress property.
    *
    * @return the ipaddress
    */
   public String getIPAddress() {
      return this.ipaddress;
   }

   /**
    * Backed by the rbtsyslib field.
    */
   public String getSysLibrary() {
      return this.rbtsyslib;
   }

   public String getSyslibOverride() {
      return this.syslibOverride;
   }

   /**
    * Gets the value of the username property.
    *
    * @return the username
    */
   public String getUsername() {
      return this.username;
   }

   /**
    * Sets the value of the encryptedPassword property.
    *
    * @param pw the new value for encryptedPassword.
    */
   public void setEncryptedPassword(String pw) {
      this.encryptedPassword = pw;
   }

   public void setMaxConnections(int max) {
      this.maxConnections = max;
   }

   /**
    * Sets the value of the ipaddress property.
    *
    * @param ipaddress the new value for ipaddress
    */
   public void setIPAddress(String ipaddress) {
      this.ipaddress = ipaddress;
   }

   public void setSyslibOverride(String override) {
      this.syslibOverride = override;
   }

   public void setSysLibrary(String rbtsyslib) {
      this.rbtsyslib = rbtsyslib;
   }

   /**
    * Sets the value of the username property.
    *
    * @param username the new value for username
    */
   public void setUsername(String username) {
      this.username = username;
   }

   public boolean getProhibitSwapping() {
      return prohibitSwapping;
   }

   public void setProhibitSwapping(boolean prohibitSwapping) {
      this.prohibitSwapping = prohibitSwapping;
   }

   public boolean getDirectConnectPool() {
      return directConnectPool;
   }

   public void setDirectConnectPool(boolean directConnectPool) {
      this.directConnectPool = directConnectPool;
   }

   public boolean getCleanSystemLibraryList() {
      return cleanSystemLibraryList;
   }

   public void setCleanSystemLibraryList(boolean cleanSystemLibraryList) {
      this.cleanSystemLibraryList = cleanSystemLibraryList;
   }

   /**
    * Gets the value of the prodLib property.
    *
    * @return prodLib
    */
   public String getProductLibary() {
      return this.library;
   }

   /**
    * Sets the value of the prodLib property.
    *
    * @param prodLib the prodLib name
    */
   public void setProductLibray(String prodLib) {
      this.library = prodLib;
   }

   /**
    * Gets the value of the aspGroup property.
    *
    * @return aspGroup
    */
   public String getASPGroupName() {
      return aspGroup;
   }

   /**
    * Sets the value of the aspGroup property.
    *
    * @param group the asp group name
    */
   public void setASPGroupName(String group) {
      aspGroup = group;
   }
}
