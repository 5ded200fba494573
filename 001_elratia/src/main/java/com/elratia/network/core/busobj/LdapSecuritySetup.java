/*
 * Holds LDAP base DN, username and password settings, and each setter caps its value at 100
 * characters.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class LdapSecuritySetup extends NetworkVersionedObject {

   private static final long serialVersionUID = -390204880009422263L;

   public static final int PASSWORD_MAX_LENGTH = 100;
   public static final int BASE_DN_MAX_LENGTH = 100;
   public static final int USERNAME_MAX_LENGTH = 100;

   private String baseDN;
   private String username;
   private String password;

   public String getBaseDN() {
      return baseDN;
   }

   public String getUsername() {
      return username;
   }

   public String getPassword() {
      return password;
   }

   public void setBaseDN(String baseDN) {
      // The length check runs before the assignment, so the field changes only if ValidationHelper
      // returns normally. No null check is made here, so whether null passes depends on
      // ValidationHelper.
      ValidationHelper.validateLength("Base DN", BASE_DN_MAX_LENGTH, baseDN);
      this.baseDN = baseDN;
   }

   public void setUsername(String username) {
      ValidationHelper.validateLength("User Name", USERNAME_MAX_LENGTH, username);
      this.username = username;
   }

   public void setPassword(String password) {
      ValidationHelper.validateLength("Password", PASSWORD_MAX_LENGTH, password);
      this.password = password;
   }

    @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof LdapSecuritySetup)) {
         return false;
      }
      LdapSecuritySetup other = (LdapSecuritySetup) o;
      // Two setups are equal when baseDN, username and password all match under Equal.isEqual.
      return Equal.isEqual(baseDN, other.baseDN) && Equal.isEqual(username, other.username)
         && Equal.isEqual(password, other.password);
   }
}
