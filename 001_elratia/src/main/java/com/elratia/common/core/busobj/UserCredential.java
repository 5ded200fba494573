/*
 * Carries a login name, a char-array password, an ASP group, a UI name and a RelMod version for
 * one user. The three-argument constructor and setAspGroup turn a missing group into ASP_SYSBASE.
 * The no-argument constructor leaves every field null.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.util.RelMod;

public class UserCredential extends com.elratia.common.core.busobj.CommonVersionedObject {
   private String username;
   private char[] password;
   private String uiName;
   private RelMod uiVersion;

   private String aspGroup;

   private static final long serialVersionUID = 8467981534729446363L;

   public static final String ASP_SYSBASE = "*SYSBAS";

   public UserCredential() {
   }

   public UserCredential(String username, char[] password) {
      this(username, password, null);
   }

   public UserCredential(String username, char[] password, String aspGroup) {
      this.username = username;
      // The array reference is kept as given, so later changes the caller makes to it show through
      // getPassword.
      this.password = password;

      setAspGroup(aspGroup);
   }

   public char[] getPassword() {
      return this.password;
   }

   public String getUserName() {
      return this.username;
   }

   public String getUIName() {
      return uiName;
   }

   public void setUIName(String uiName) {
      this.uiName = uiName;
   }

   public RelMod getUIVersion() {
      return uiVersion;
   }

   public void setUIVersion(RelMod uiVersion) {
      this.uiVersion = uiVersion;
   }

   public String getAspGroup() {
      return aspGroup;
   }

   public void setAspGroup(String aspGroup) {
      // Null, empty or all-space input, for example "  ", falls back to ASP_SYSBASE. Other values
      // are stored untrimmed.
      if ((aspGroup != null) && (aspGroup.trim().length() >= 1)) {
         this.aspGroup = aspGroup;
      } else {
         this.aspGroup = ASP_SYSBASE;
      }
   }
}
