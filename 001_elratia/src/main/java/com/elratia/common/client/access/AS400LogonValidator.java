package com.elratia.common.client.access;

import com.elratia.common.as400.access.ValidateAS400Connection;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.net.InetAddress;

public class AS400LogonValidator implements LogonValidator {

  public AS400LogonValidator() {
    super();
  }

  /**
   * Returns the days left before the password expires, as reported by
   * getPasswordExpirationWarningDaysSecure, so the caller can offer a password change.
   */
  public int validateLogon(ConnectionInfo userInfo) throws ResourceUnavailableException {

    String aspGroup = userInfo.getASPGroup();
    String productLibrary = userInfo.getLibrary();
    
    // validate the user with as400 security
    InetAddress inetAddr = null;
    // Authentication has to come first; if it throws, neither the library nor the resolved address
    // is changed on userInfo.
    inetAddr = ValidateAS400Connection.validateSecure(userInfo.getSystemName(), userInfo.getUserName(), userInfo.getPassword(), userInfo.getUseSecure());
    userInfo.setResolvedAddress(inetAddr);
    
    // resolve the library to use for the requested ASP group
    String instanceLibrary = ValidateAS400Connection.findLibraryForASPGroup(userInfo.getSystemName(), userInfo.getUserName(),
        userInfo.getPassword(), aspGroup, productLibrary);
    // This replaces the library the caller set, so from here on userInfo holds the instance
    // library for the ASP group and no longer the product library.
    userInfo.setLibrary(instanceLibrary);

    // return days to user if password will expire soon
    return ValidateAS400Connection.getPasswordExpirationWarningDaysSecure(userInfo.getSystemName(), userInfo.getUserName(),
        userInfo.getPassword(), userInfo.getUseSecure());
  }

}
