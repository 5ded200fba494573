package com.elratia.common.server.auth;

import com.elratia.common.core.access.ResourceUnavailableException;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LdapLoginHandlerAM extends AbstractLoginHandlerAM {
  private static final Logger logger = LogManager.getLogger(LdapLoginHandlerAM.class);

  // Error handling for Windows Active Directory
  private static final String ERROR_PREFIX = "AcceptSecurityContext error, data ";
  /**
   * Each row pairs a substring of the bind error message with readable text. Rows are tried in
   * order and the first match wins.
   */
  private static final String[][] ERROR_TABLE = {
      {ERROR_PREFIX + "525", "User was not found"},
      {ERROR_PREFIX + "52e", "Invalid credentials"},
      {ERROR_PREFIX + "530", "Not permitted to logon at this time"},
      {ERROR_PREFIX + "532", "Password expired"},
      {ERROR_PREFIX + "533", "Account disabled"},
      {ERROR_PREFIX + "701", "Account expired"},
      {ERROR_PREFIX + "773", "User must reset password"}};

  protected String principalSuffix;

  public LdapLoginHandlerAM(String serverName) {
    super(serverName);
  }

  public void setPrincipalSuffix(String suffix) {
    principalSuffix = suffix;
  }

  @Override
  public String validateUser(String username, char[] password) throws ResourceUnavailableException {
    if (username == null || username.length() == 0) {
      return "Username is missing";
    }

    // an empty password would make the LDAP server perform an anonymous bind
    if (password == null || password.length == 0) {
      return "Password is missing";
    }

    // Declared outside the try so the failure log can name the principal actually used.
    String principal = username;

    try {
      DirContext context = null;

      Hashtable<String, String> env = new Hashtable<String, String>();

      env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");

      env.put(Context.PROVIDER_URL, "ldap://" + serverName);

      env.put(Context.SECURITY_AUTHENTICATION, "simple");

      // append the configured suffix to the principal
      if (principalSuffix != null) {
        principal = principal + principalSuffix;
      }

      env.put(Context.SECURITY_PRINCIPAL, principal);

      // The password is supplied as a char array, but the API only
      // supports a String as the credentials, so it is converted back.
      env.put(Context.SECURITY_CREDENTIALS, new String(password));

      context = new InitialDirContext(env);

      if (context == null) {
        return "Unable to log in, no context returned.";
      }

      // as long as the context is not null, then we're good
      return null;

    } catch (AuthenticationException ex) {
      // Bad credentials or invalid username/password
      String errorMessage = ex.getMessage();

      // A failure without a message cannot be mapped, so it is thrown rather than returned.
      if (errorMessage == null) {
        throw new ResourceUnavailableException("Unable to log in", ex);
      }

      for (int i = 0; i < ERROR_TABLE.length; i++) {
        String search = ERROR_TABLE[i][0];
        String errorDetail = ERROR_TABLE[i][1];

        if (errorMessage.indexOf(search) > -1) {
          // For example, a message containing the prefix followed by "52e" becomes "Invalid
          // credentials (" plus the original message plus ")".
          errorMessage = errorDetail + " (" + errorMessage + ")";
          break;
        }
      }

      logger.trace("Login failed for user '" + principal + "'", ex);

      // A non-null return means the login was rejected. Null means success.
      return errorMessage;
    } catch (Exception ex) {
      // Other failures, such as an unreachable host, are thrown instead of returned as login
      // messages.
      throw new ResourceUnavailableException("Unable to connect to login server " + serverName, ex);
    }
  }

  /**
   * Reports available only when the host name resolves and port 389 accepts a connection.
   */
  @Override
  public boolean isSystemAvailable() {
    // Is the host available?
    if (!super.isSystemAvailable()) {
      return false;
    }

    // Is port 389 listening?
    return testPort(389);
  }
}
