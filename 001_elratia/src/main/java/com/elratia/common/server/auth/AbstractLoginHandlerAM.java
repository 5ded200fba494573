/*
 * Decodes a Base64 password into characters and passes it, with the username, to the subclass's
 * char-array validateUser, which returns the login result. Any decoding failure becomes a
 * ResourceUnavailableException. Decoding uses an injected EncryptUtil when one is set, otherwise a
 * MIME Base64 decoder with UTF-8 conversion. Availability checks resolve the server name and can
 * also open a TCP connection to a port on it.
 */
package com.elratia.common.server.auth;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.dm.ILoginHandlerAM;
import com.elratia.common.core.encryption.EncryptUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import java.util.Base64;

public abstract class AbstractLoginHandlerAM extends AbstractManager implements ILoginHandlerAM {

  protected String serverName;

  /**
   * Stays null until setEncryptUtil is called, and null selects the built-in decoding path in
   * decodePassword.
   */
  private transient EncryptUtil encryptUtil;

  public AbstractLoginHandlerAM(String serverName) {
    this.serverName = serverName;
    setName("COMMON.ILoginHandlerAM");
  }

  public String getServerName() {
    return serverName;
  }

  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  public void setEncryptUtil(EncryptUtil util) {
    encryptUtil = util;
  }

  protected char[] decodePassword(String base64password) throws java.io.IOException, ActionFailedException {
    if (encryptUtil == null) {
      byte[] buf = Base64.getMimeDecoder().decode(base64password);
      return EncryptUtil.convertUTF8ByteToChar(buf);
    }

    return encryptUtil.decodeBase64ToChar(base64password);
  }

  public String validateUser(String username, String encryptedPassword) throws ResourceUnavailableException {
    char[] password = null;

    try {
      password = decodePassword(encryptedPassword);
    } catch (Exception ex) {
      throw new ResourceUnavailableException("Unable to decode the password.", ex);
    }

    return validateUser(username, password);
  }

  public abstract String validateUser(String username, char[] password) throws ResourceUnavailableException;

  public boolean isSystemAvailable() {
    try {
      // Only name resolution is checked, so a host that resolves but is down still counts as
      // available.
      InetAddress.getByName(serverName);
      // If this doesn't throw an exception, then assume the server deals with it.
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  // try to connect to the server
  protected boolean testPort(int port) {
    Socket s = null;
    try {
      // A completed connection is enough to report the port as open, and the finally block closes
      // it before true is returned.
      s = new Socket(serverName, port);

      return true;
    } catch (Exception ex) {
      // ignore and return false
    } finally {
      try {
        s.close();
      } catch (Exception ex) {
        // ignore
      }
    }

    return false;
  }
}
