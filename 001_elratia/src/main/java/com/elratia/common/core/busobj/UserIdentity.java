package com.elratia.common.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Object representing a user identity associated with a user in the security tool
 */

public class UserIdentity extends UserIdentityProxy implements XMLSerializable {
   /**
    * Supplies localized messages such as the same-system error in addIdentity.
    */
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserIdentity.class);

   private static final long serialVersionUID = -989515108675309023L;

   public static final int MAX_USERNAME_LENGTH = 100;
   public static final int MAX_SYSTEM_LENGTH = 256;
   public static final int MAX_PASSWORD_LENGTH = 100;
   public static final int MAX_ASP_GROUP = 10;

   /**
    * Shared placeholder that every mutator refuses to change once immutable is set in the static
    * block below.
    */
   public static final UserIdentity NO_USER_SPECIFIED = new UserIdentity("NoUserSpecified", "Localhost");
   static {
      NO_USER_SPECIFIED.immutable = true;
   }

   private boolean immutable;

   /**
    * Type tags for Key entries in the attribute map, so a group and an identity with the same name
    * do not collide.
    */
   private int GROUP_TYPE = 1;
   private int IDENTITY_TYPE = 2;

   public static final int UNKNOWN = 0;
   public static final int PASSWORD_VALID = 1;
   public static final int PASSWORD_INVALID = -1;

   /**
    * The key types are kept distinct from String keys, so these built-in values never show in
    * getAttributeNames; the Double key cannot equal an Integer key.
    */
   private static final Serializable LAST_LOGIN_DATE = new Integer(1001);
   private static final Serializable CURRENT_LOGIN_DATE = new Integer(1002);
   private static final Serializable PARENT_USER_IDENTITY = new Double(1003);
   private static final Serializable FLAGS = new Integer(1004);
   private static final Serializable PASSWORD_STATE = new Integer(1005);
   private static final Serializable WHEN_SAVED_DATE = new Integer(1006);

   private String encryptedPassword;

   private String aspGroup;

   /**
    * Groups, sub-identities, dates, flags, password state and caller attributes all share this
    * map; every access locks on it.
    */
   private HashMap<Object, Serializable> attributes = new HashMap<Object, Serializable>();

   public UserIdentity() {
      // Only the no-argument constructor registers this exclusion.
      addDoNotInvoke("getAttributeNames");
   }

   /**
    * Constructor
    * 
    * @param username
    */
   public UserIdentity(String username, String system) {
      super(username, system);
   }

   /**
    * Adds a group to this user's group list.
    */
   public void addGroup(String group) {
      checkIfImmutable();
      ValidationHelper.checkForNull("Group", group);
      // A Key with a null string would throw in hashCode, so the null check above is required.
      Object key = new Key(GROUP_TYPE, group);
      // Like the other mutators this calls checkIfImmutable, so groups cannot be added to
      // NO_USER_SPECIFIED.
      synchronized(attributes) {
         attributes.put(key, group);
      }
   }

   /**
    * Add an identity that corresponds to this user profile on another box. If an identity exists with the same system name as the one
    * passed in, the existing identity object will be replaced.
    * 
    * @param identity
    */
   public void addIdentity(UserIdentity identity) {
      checkIfImmutable();
      ValidationHelper.checkForNull("UserIdentity", identity);
      ValidationHelper.checkForNull("Username", identity.getName());

      String theirSystem = identity.getSystem();
      ValidationHelper.checkForNull("System", theirSystem);

      // An identity cannot share its parent's system; the match ignores case.
      if ((getSystem() != null) && getSystem().equalsIgnoreCase(theirSystem)) {
         throw new IllegalArgumentException(rbh.getMsg("same_system_as_parent", theirSystem));
      }

      // If there is an existing identity with the same system name, then
      // copy its OID over to the new one.
      UserIdentity subIdentity = getIdentity(theirSystem);
      if (subIdentity != null) {
         // Passing on the old OID keeps a replaced identity tied to the same stored record.
         int oldOID = subIdentity.getOID();
         identity.setOID(oldOID);
         internalSetAttribute(new Key(IDENTITY_TYPE, subIdentity.getSystem()), null);
      }

      // The map key keeps the system's case; the existing entry found by the case-insensitive
      // lookup above is removed first, so "HostA" and "hosta" do not get separate entries.
      Serializable key = new Key(IDENTITY_TYPE, theirSystem);
      internalSetAttribute(key, identity);
      // The child gets a back link, so the parent holds the child and the child holds the parent
      // in the same map.
      identity.setParentIdentity(this);
   }

   /**
    * This method returns all sub-elements that are of a certain type. If the
    * "type" entry in the inner class is wrong, then an empty list will be
    * returned.
    */
   private List<Object> getAttributes(int type) {
      ArrayList<Object> list = new ArrayList<Object>();
      synchronized(attributes) {
         // Values are copied out under the lock, so the returned list does not change when the map
         // does later.
         for (Iterator iterator = attributes.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry.getKey() instanceof Key) {
               Key key = (Key) entry.getKey();
               if (key.objectType == type) {
                  list.add(entry.getValue());
               }
            }
         }
      }
      return list;
   }

   /**
    * Returns the groups this user belongs to.
    * 
    * @return The names of the groups this user profile is assigned; empty if there are none.
    */
   public String[] getGroups() {
      List<Object> list = getAttributes(GROUP_TYPE);
      // The list holds only values stored under GROUP_TYPE keys, which addGroup always stores as
      // Strings, so the copy cannot fail on type.
      String[] array = new String[list.size()];
      list.toArray(array);
      return array;
   }

   /**
    * Returns the identities associated with this user.
    */
   public UserIdentity[] getIdentities() {
      List<Object> list = getAttributes(IDENTITY_TYPE);
      UserIdentity[] array = new UserIdentity[list.size()];
      list.toArray(array);
      return array;
   }

   /**
    * Get the User Identity associated with this user profile and system.
    * 
    * @return The user identity or null if not found.
    */
   public UserIdentity getIdentity(String serverName) {
      // The null check comes first, which leaves the second null test below always true.
      if (serverName == null)
         throw new NullPointerException("The server name passed in was null.");

      // If the server name passed in is our system, return ourselves:
      if ((serverName != null) && (serverName.equalsIgnoreCase(getSystem()))) {
         return this;
      }

      // Okay, lets recurse for every one of our children:
      UserIdentity[] array = getIdentities();
      // Depth-first search in map order; the first match found is returned.
      for (int i = 0; i < array.length; i++) {
         UserIdentity identity = array[i].getIdentity(serverName);
         if (identity != null) {
            return identity;
         }
      }
      return null;
   }

   /**
    * Returns a user attribute that has been set for any key
    * 
    * @param key -
    *           This must be a non-null object. Strings are good keys
    * @return - The object previously set, or null if there is none
    */
   public Serializable getAttribute(Serializable key) {
      synchronized(attributes) {
         return attributes.get(key);
      }
   }

   /**
    * Returns the names of the user attributes that have been set with String keys
    * 
    * @return an array of attribute names
    */
   public Serializable[] getAttributeNames() {
      ArrayList<String> list = new ArrayList<String>();
      synchronized(attributes) {
         for (Iterator iterator = attributes.keySet().iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            if (o instanceof String) {
               list.add((String) o);
            }
         }
      }
      // Only String keys are listed; Key and number keys used internally are left out.
      Serializable[] array = new String[list.size()];
      list.toArray(array);
      return array;
   }

   /**
    * Return the date/time of current login for this user.
    * 
    * @return The date and time as milliseonds since January 1, 1970, GMT.
    */
   public long getCurrentLogin() {
      // Returns 0 when never set.
      return getLongAttribute(CURRENT_LOGIN_DATE);
   }

   public int getFlags() {
      // The flags are stored as a Long and narrowed back to int here.
      return (int) getLongAttribute(FLAGS);
   }

   /**
    * This is the encrypted password associated with a user. This password will
    * be an empty string if it was set to null.
    */
   public String getEncryptedPassword() {
      return encryptedPassword;
   }

   /**
    * Return the date/time of the last login for this user.
    * 
    * @return The date and time as milliseonds since January 1, 1970, GMT.
    */
   public long getLastLogin() {
      return getLongAttribute(LAST_LOGIN_DATE);
   }

   public long getWhenSaved() {
      return getLongAttribute(WHEN_SAVED_DATE);
   }

   private long getLongAttribute(Object key) {
      // Every long-valued setter stores a Long, and the number keys are private, so this cast
      // holds.
      Long l = (Long) internalGetAttribute(key);
      if (l == null) {
         return 0;
      }
      return l.longValue();
   }

   public UserIdentity getParentIdentity() {
      return (UserIdentity) internalGetAttribute(PARENT_USER_IDENTITY);
   }

   public int getParentOID() {
      UserIdentity parent = getParentIdentity();
      if (parent == null) {
         // -1 marks a top-level identity with no parent.
         return -1;
      }
      return parent.getOID();
   }

   /**
    * This is the password state associated with a user.
    */
   public int getPasswordState() {
      return (int) getLongAttribute(PASSWORD_STATE);
   }

   /**
    * Utility method - return an attribute
    * 
    * @param key
    */
   private Serializable internalGetAttribute(Object key) {
      synchronized(attributes) {
         return attributes.get(key);
      }
   }

   /**
    * Utility method - set an attribute
    * 
    * @param key
    * @param value
    */
   private void internalSetAttribute(Serializable key, Serializable value) {
      synchronized(attributes) {
         // A null value removes the entry, so a stored value is never null.
         if (value == null) {
            attributes.remove(key);
         } else {
            attributes.put(key, value);
         }
      }
   }

   /**
    * Remove a group from the group list. This will be a no-op if the group was
    * not previously added to the group list.
    * 
    * @param group
    *           The group name to remove from the list.
    */
   public void removeGroup(String group) {
      checkIfImmutable();
      ValidationHelper.checkForNull("Group", group);
      internalSetAttribute(new Key(GROUP_TYPE, group), null);
   }

   /**
    * Remove an identity from the identity list
    * 
    * @param server
    *           - The server for which this user's identity will be removed.
    */
   public void removeIdentity(String server) {
      checkIfImmutable();
      ValidationHelper.checkForNull("Server name", server);
      internalSetAttribute(new Key(IDENTITY_TYPE, server), null);
   }

   /**
    * Remove a user attribute. This will be a no-op if the atrribute was not
    * previously added.
    * 
    * @param name
    *           The object that was the key when the attribute was added
    */
   public void removeAttribute(Serializable name) {
      // The immutability check comes before the null check, so an immutable instance throws
      // IllegalStateException even for a null key.
      checkIfImmutable();
      ValidationHelper.checkForNull("Key name", name);
      internalSetAttribute(name, null);
   }

   /**
    * Set a user attribute for any key
    * 
    * @param name -
    *           This must be a non-null object. Strings are good keys
    * @param value -
    *           The value to set; null removes the attribute
    */
   public void setAttribute(Serializable name, Serializable value) {
      checkIfImmutable();
      ValidationHelper.checkForNull("Key name", name);

      // A null value removes the attribute instead of storing null.
      if (value == null) {
         removeAttribute(name);
         return;
      }
      internalSetAttribute(name, value);
   }

   /**
    * Modify the date/time of last login for this user.
    * 
    * @param when -
    *           The date and time as milliseconds since January 1, 1970, GMT.
    */
   public void setLastLogin(long when) {
      checkIfImmutable();
      internalSetAttribute(LAST_LOGIN_DATE, new Long(when));
   }

   /**
    * Modify the date/time that this user was last saved.
    * 
    * @param when -
    *           The date and time as milliseconds since January 1, 1970, GMT.
    */
   public void setWhenSaved(long when) {
      checkIfImmutable();
      internalSetAttribute(WHEN_SAVED_DATE, new Long(when));
   }

   /**
    * Modify the date/time for the current login for this user.
    * 
    * @param when -
    *           The date and time as milliseconds since January 1, 1970, GMT.
    */
   public void setCurrentLogin(long when) {
      checkIfImmutable();
      internalSetAttribute(CURRENT_LOGIN_DATE, new Long(when));
   }

   public void setFlags(int flags) {
      checkIfImmutable();
      internalSetAttribute(FLAGS, new Long(flags));
   }

   /**
    * Set the encrypted password for a user
    * 
    * @param encryptedPassword
    */
   public void setEncryptedPassword(String encryptedPassword) {
      checkIfImmutable();
      String wEncPassword;
      if (encryptedPassword == null) {
         // Store a null password as an empty string:
         wEncPassword = "";
      } else {
         wEncPassword = encryptedPassword;
      }

      ValidationHelper.validateLength("Encrypted password", MAX_PASSWORD_LENGTH, wEncPassword);
      this.encryptedPassword = wEncPassword;
      // Any new password resets the state to UNKNOWN until it is checked again.
      setPasswordState(UNKNOWN);
   }

   public void setName(String name) {
      checkIfImmutable();
      ValidationHelper.validateLength("Name", MAX_USERNAME_LENGTH, name);
      super.setName(name);
   }

   /**
    * @param identity The parent identity.
    */
   public void setParentIdentity(UserIdentity identity) {
      checkIfImmutable();
      internalSetAttribute(PARENT_USER_IDENTITY, identity);
   }

   /**
    * This method is a no-op; the parent is held as an attribute and set
    * through setParentIdentity().
    */
   public void setParentOID(int ignored) {
      checkIfImmutable();
   }

   /**
    * Only UNKNOWN, PASSWORD_VALID and PASSWORD_INVALID are accepted.
    */
   public void setPasswordState(int state) {
      checkIfImmutable();
      switch (state) {
         case PASSWORD_INVALID:
         case UNKNOWN:
         case PASSWORD_VALID:
            internalSetAttribute(PASSWORD_STATE, new Long(state));
            return;
         default:
            throw new IllegalArgumentException("The value passed in is not valid");
      }
   }

   /*
    * (non-Javadoc)
    * @see
    * com.elratia.common.core.busobj.UserIdentityProxy#setSystem(java.lang.String)
    */
   public void setSystem(String system) {
      checkIfImmutable();
      ValidationHelper.validateLength("System", MAX_SYSTEM_LENGTH, system);
      super.setSystem(system);
   }

   public boolean equals(Object o) {
      // Exact class match, so a UserIdentity never equals a plain UserIdentityProxy.
      if (o == null || !this.getClass().equals(o.getClass())) {
         return false;
      }
      UserIdentity uidy = (UserIdentity) o;

      // Groups, identities, attributes and aspGroup are left out of the comparison.
      return super.equals(o) && Equal.isEqual(encryptedPassword, uidy.encryptedPassword);
   }

   private void checkIfImmutable() {
      if (immutable)
         throw new IllegalStateException("This User Identity instance is immutable.");
   }

   public String getAspGroup() {
      return aspGroup;
   }

   /**
    * Unlike UserCredential, no ASP_SYSBASE default is applied, so null is kept.
    */
   public void setAspGroup(String aspGroup) {
      checkIfImmutable();
      this.aspGroup = aspGroup;
   }

   /**
    * This class represents the keys for the group and identity entries
    * kept in the attribute map.
    */
   class Key implements Serializable {
      private static final long serialVersionUID = -8353132249041853046L;
      private String string;
      private int objectType;

      Key(int objectType, String string) {
         this.objectType = objectType;
         this.string = string;
      }

      public int hashCode() {
         // Throws NullPointerException on a null string; the callers check for null first.
         return string.hashCode() + objectType;
      }

      /*
       * (non-Javadoc)
       * @see java.lang.Object#equals(java.lang.Object)
       */
      public boolean equals(Object o) {
         if (o == null || !o.getClass().equals(this.getClass())) {
            return false;
         }
         Key k = (Key) o;
         return Equal.isEqual(string, k.string) && this.objectType == k.objectType;
      }
   }

}
