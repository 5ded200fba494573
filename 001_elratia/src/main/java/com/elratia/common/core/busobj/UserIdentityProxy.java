/*
 * Adds a system name to Proxy and maps an int object ID onto the inherited identifier through
 * ObjectID. Equality adds the system to Proxy's own checks.
 */
package com.elratia.common.core.busobj;

import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;

public class UserIdentityProxy extends com.elratia.common.core.busobj.Proxy {
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserIdentityProxy.class);
   private static final long serialVersionUID = 7613950730141920332L;

   private String system;

   /**
    * Constructor
    */
   public UserIdentityProxy() {
      super();
      setDescription(rbh.getText("user"));
   }

   /**
    * Constructor for UserIdentityProxy.
    */
   public UserIdentityProxy(String newUsername, String system) {
      super();
      setName(newUsername);
      // setSystem can be overridden, so a subclass's version runs here during construction, before
      // that subclass's field initializers.
      setSystem(system);
      setDescription(rbh.getText("user"));
   }

   public String getSystem() {
      return system;
   }

   /**
    * Returns the object ID of the user profile.
    * 
    * @return A number used to uniquely identify the user profile. Returns zero if not set.
    */
   public int getOID() {
      BasicIdentifier identifier = getIdentifier();
      // Any other identifier type, or none at all, yields 0 rather than an error.
      if ((identifier != null) && (identifier instanceof ObjectID)) {
         return ((ObjectID) identifier).getObjectID();
      }
      return 0;
   }

   public void setSystem(String system) {
      this.system = system;
   }

   public void setOID(int oid) {
      // The first ObjectID argument is 0 here. getOID reads back only the oid value.
      setIdentifier(new ObjectID(0, oid));
   }

   public boolean equals(Object o) {
      // The classes must match exactly, so a subclass instance never equals a plain
      // UserIdentityProxy.
      if (o == null || !this.getClass().equals(o.getClass())) {
         return false;
      }
      UserIdentityProxy uidy = (UserIdentityProxy) o;

      return super.equals(o) && Equal.isEqual(system, uidy.system);
   }
}
