/*
 * A ResourceUnavailableException that records the UserIdentity that was rejected. When no message
 * is given, the text comes from this class's resource bundle under the key invalid_user_id.
 */
package com.elratia.common.core.access;

import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;

public class InvalidIdentityException extends ResourceUnavailableException {

  private UserIdentity identity;
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(InvalidIdentityException.class);

  public InvalidIdentityException(UserIdentity identity) {
    this(identity, null);
  }

  public InvalidIdentityException(UserIdentity identity, String message) {
    // buildMessage is static because it must run before the superclass constructor. The cause
    // given is null.
    super(buildMessage(message), null);
    this.identity = identity;
  }

  public UserIdentity getIdentity() {
    return this.identity;
  }

  private static String buildMessage(String message) {
    if (message == null) {
      return rbh.getText("invalid_user_id");
    }

    return message;
  }
}
