/*
 * Queries an LDAP directory over JNDI to list user identifiers and to read one attribute of a
 * single user. Each query opens a fresh directory context from the stored server name and optional
 * bind credentials. It runs a subtree search from the search base, then closes the result
 * enumeration and the context in nested finally blocks. getUsers gathers the configured identifier
 * attribute from every entry of the configured object class, uppercased and sorted.
 * getUserAttribute matches that same attribute against an escaped value and reads another
 * attribute from the first hit.
 */
package com.elratia.common.server.auth;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.IUserListManager;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LdapUserListManager extends AbstractManager implements IUserListManager {

  protected String serverName;
  /**
   * When null, no principal is put into the environment; the same holds for the password below.
   */
  protected String username;
  protected String password;
  /**
   * Distinguished name where every subtree search starts; no default is applied, so null reaches
   * the search call as is.
   */
  private String searchBase;
  /**
   * Never null or empty once constructed, because the setter substitutes "user".
   */
  private String objectClass;
  /**
   * Attribute holding the user identifier, used both to read ids in getUsers and to match the user
   * in getUserAttribute.
   */
  private String attributeName;

  /**
   * Passing null through the setters applies their defaults: no credentials, object class "user",
   * attribute "sAMAccountName".
   */
  public LdapUserListManager(String nameOfThisManager, String ldapServerName, String searchBase) {
    setName(nameOfThisManager);

    serverName = ldapServerName;
    this.searchBase = searchBase;

    // set the optional values
    setUsername(null);
    setPassword(null);
    setObjectClass(null);
    setAttributeName(null);
  }

  // get the context to use to talk to the LDAP server.
  protected DirContext getContext() throws NamingException {
    // A new environment and context are built on every call, so no connection is shared between
    // queries and each caller must close what it receives.
    Hashtable<String, String> env = new Hashtable<String, String>();

    env.put(Context.INITIAL_CONTEXT_FACTORY,
        "com.sun.jndi.ldap.LdapCtxFactory");

    env.put(Context.PROVIDER_URL, "ldap://" + serverName);

    env.put(Context.SECURITY_AUTHENTICATION, "simple");

    // Some LDAP servers will allow anonymous queries, but some require
    // a specific login to search the directory.
    if (username != null) {
      env.put(Context.SECURITY_PRINCIPAL, username);
    }

    if (password != null) {
      env.put(Context.SECURITY_CREDENTIALS, password);
    }

    return new InitialDirContext(env);
  }

  public String getAttributeName() {
    return attributeName;
  }

  public String getObjectClass() {
    return objectClass;
  }

  public String getSearchBase() {
    return searchBase;
  }

  public String getServerName() {
    return serverName;
  }

  public String getPassword() {
    return password;
  }

  public String getUsername() {
    return username;
  }

  /**
   * Neither parameter is read; the search is fixed by the configured fields. Entries "bob" and
   * "Alice" yield ["ALICE", "BOB"]; duplicates are kept, and no matching entries give an empty
   * array.
   */
  public String[] getUsers(UserIdentity ignored, String criteria) throws ResourceUnavailableException {
    Vector<String> v = new Vector<String>();

    try {
      DirContext context = getContext();

      try {
        // this controls where in the LDAP tree to search and what to return
        SearchControls ctls = new SearchControls();

        // what to return -- OBJECT_SCOPE, ONELEVEL_SCOPE, or SUBTREE_SCOPE
        ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // the filter to use to specify which objects/entries should be returned
        String filter = "(objectClass=" + objectClass + ")";

        NamingEnumeration answer = context.search(searchBase, filter, ctls);

        try {
          while (answer.hasMore()) {
            SearchResult sr = (SearchResult) answer.next();
            Attributes attributes = sr.getAttributes();

            // Entries lacking the identifier attribute are skipped without error.
            Attribute attrib = attributes.get(attributeName);

            if (attrib != null) {
              // Only the first value of a multi-valued attribute is taken, and the cast expects
              // that value to be a String.
              String userID = (String) attrib.get();

              if (userID != null) {
                // uppercase the userid before sending back
                userID = userID.toUpperCase();
                v.add(userID);
              }
            }

          }
        } finally {
          // Closed even when hasMore or next throws, and before the context closes, so both are
          // released before the exception is wrapped below.
          answer.close();
        }
      } finally {
        context.close();
      }
    } catch (NamingException ex) {
      // Any failure to connect, bind or search becomes this exception with the cause kept; names
      // gathered so far are discarded.
      throw new ResourceUnavailableException("Unable to retrieve the user list", ex);
    }

    String[] array = new String[v.size()];
    v.copyInto(array);
    // Sorting runs after uppercasing, so order ignores the original case; toUpperCase uses the
    // default locale.
    Arrays.sort(array);
    return array;
  }

  /**
   * Unlike getUsers, naming failures propagate unwrapped and the object class is not part of the
   * filter. Returns null when nothing matches, the attribute is absent, or its value is null; a
   * null who is concatenated as the text "null".
   */
  public String getUserAttribute(String who, String attribute) throws NamingException {
    DirContext context = getContext();

    try {
      // this controls where in the LDAP tree to search and what to return
      SearchControls ctls = new SearchControls();

      // what to return -- OBJECT_SCOPE, ONELEVEL_SCOPE, or SUBTREE_SCOPE
      ctls.setSearchScope(SearchControls.SUBTREE_SCOPE);

      String filter = "(" + attributeName + "=" + escapeFilterValue(who) + ")";

      NamingEnumeration answer = context.search(searchBase, filter, ctls);

      try {
        // Only the first result is read; if several entries share the value, the one returned
        // depends on the server's ordering.
        if (answer.hasMore()) {
          SearchResult sr = (SearchResult) answer.next();
          Attributes attributes = sr.getAttributes();

          if (attributes == null) {
            return null;
          }

          Attribute attrib = attributes.get(attribute);

          if (attrib == null) {
            return null;
          }

          Object obj = attrib.get();

          if (obj == null) {
            return null;
          }

          return obj.toString();
        }

        return null;
      } finally {
        answer.close();
      }
    } finally {
      context.close();
    }
  }

  // escape the special characters of an LDAP search filter value
  private static String escapeFilterValue(String value) {
    if (value == null) {
      return null;
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\':
          sb.append("\\5c");
          break;
        case '*':
          sb.append("\\2a");
          break;
        case '(':
          sb.append("\\28");
          break;
        case ')':
          sb.append("\\29");
          break;
        case '\0':
          sb.append("\\00");
          break;
        default:
          sb.append(c);
      }
    }
    return sb.toString();
  }

  public void setAttributeName(String attribName) {
    // An empty name is treated like null, so the attribute can never be set to an empty string.
    if (attribName == null || attribName.length() == 0) {
      // Default for Microsoft Active Directory
      attributeName = "sAMAccountName";
    } else {
      attributeName = attribName;
    }
  }

  public void setObjectClass(String userObjectClass) {
    if (userObjectClass == null || userObjectClass.length() == 0) {
      objectClass = "user";
    } else {
      objectClass = userObjectClass;
    }
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setSearchBase(String where) {
    searchBase = where;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  // command-line entry point that lists the users found on the LDAP server
  public static void main(String[] args) {
    PrintStream out = System.out;

    if (args.length < 2) {
      showHelp();
      return;
    }

    String serverName = null;
    String searchBase = null;
    String username = null;
    String password = null;
    String attribName = null;

    serverName = args[0];
    searchBase = args[1];

    if (args.length > 2) {
      for (int i = 2; i < args.length; i++) {
        // -u username (login id)
        if ("-u".equals(args[i])) {
          // Checking the bound before ++i keeps a trailing flag with no value from indexing past
          // the array.
          if ((i + 1) >= args.length) {
            out.println("Please specify the username after the -u flag.");
            showHelp();
            return;
          }

          username = args[++i];
        }

        // -p password
        if ("-p".equals(args[i])) {
          if ((i + 1) >= args.length) {
            out.println("Please specify the password after the -p flag.");
            showHelp();
            return;
          }

          password = args[++i];
        }

        // -o objectClass (user)
        if ("-o".equals(args[i])) {
          if ((i + 1) >= args.length) {
            out.println("Please specify the objectClass after the -o flag.");
            showHelp();
            return;
          }

          // the objectClass value is skipped; the default is always searched
          ++i;
        }

        // -a attribute (sAMAccountName)
        if ("-a".equals(args[i])) {
          if ((i + 1) >= args.length) {
            out.println("Please specify the attribute name after the -a flag.");
            showHelp();
            return;
          }

          attribName = args[++i];
        }

        // -x username attribute
        if ("-x".equals(args[i])) {
          // Two values must follow, so with five arguments and -x at index 3 this stops, since
          // index 5 does not exist.
          if ((i + 2) >= args.length) {
            out.println("Please specify the username and the extra attribute name after the -x flag.");
            showHelp();
            return;
          }

          // skip the username, not used
          ++i;

          // skip the attribute name, not used
          ++i;
        }
      }
    }

    // Passing null for the attribute when -a is absent restores the default through the setter.
    LdapUserListManager mgr = new LdapUserListManager(null, serverName, searchBase);
    mgr.setUsername(username);
    mgr.setPassword(password);
    mgr.setSearchBase(searchBase);
    mgr.setAttributeName(attribName);

    String[] array = null;

    try {
      // Null arguments are enough because getUsers reads neither.
      array = mgr.getUsers(null, null);
    } catch (Exception ex) {
      out.println("Error retrieving user list:");
      ex.printStackTrace();
    }

    if (array != null) {
      out.println(array.length + " matches");

      for (int i = 0; i < array.length; i++) {
        out.println("\t" + array[i]);
      }
    }
  }

  // show the parameters supported by the command line
  public static void showHelp() {
    // Lists only the flags -u, -p, -o and -a, with the defaults the setters apply.
    PrintStream out = System.out;

    out.println("Usage:");
    out.println("\tserverName\t The name of the LDAP server, like MyLdap or MyLdap:389");
    out.println("\tsearchBase\t The node where to start searching for users.");
    out.println("\t\t\t Like: dc=mydomain,dc=com");
    out.println("\t\t\t   Or: o=mydomain,c=us");

    out.println("\t-u username\t If the LDAP server does not allow anonymous queries, then");
    out.println("\t\t\t a username is required.");

    out.println("\t-p password\t The password for the specified username");

    out.println("\t-o objectClass\t The object class for users. Default is \"user\"");

    out.println("\t-a attribute\t The attribute that contains the username.");
    out.println("\t\t\t Default is \"sAMAccountName\"");
  }
}
