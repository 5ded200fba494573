/*
 * Changes a user's AS400 password with the credentials and secure flag held in a ConnectionInfo,
 * then keeps the returned address on that ConnectionInfo.
 */
package com.elratia.common.client.access;

import com.elratia.common.as400.access.ValidateAS400Connection;
import com.elratia.common.core.access.ResourceUnavailableException;

import java.net.InetAddress;

public class AS400ChangePasswordActionManager implements ChangePasswordActionManager {

  public AS400ChangePasswordActionManager() {
    super();
  }

  public void changePassword(ConnectionInfo userInfo, char[] newPwd) throws ResourceUnavailableException {

    InetAddress inetAddr = ValidateAS400Connection.changePasswordSecure(userInfo.getSystemName(), userInfo.getUserName(), userInfo.getPassword(),
        newPwd, userInfo.getUseSecure());
    // Overwrites any address stored by an earlier logon or password change.
    userInfo.setResolvedAddress(inetAddr);
  }

}
