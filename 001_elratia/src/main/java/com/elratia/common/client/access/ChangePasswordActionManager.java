/*
 * Contract for changing the password of the user that a ConnectionInfo describes to newPwd.
 */
package com.elratia.common.client.access;

import com.elratia.common.core.access.ResourceUnavailableException;

public interface ChangePasswordActionManager {

  public void changePassword(ConnectionInfo userInfo, char[] newPwd) throws ResourceUnavailableException;

}
