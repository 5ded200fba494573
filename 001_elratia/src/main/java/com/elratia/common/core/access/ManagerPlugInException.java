/*
 * A ManagerNotFoundException whose message is the full text passed in. That text is stored as the
 * manager name and returned unchanged by getMessage.
 */
package com.elratia.common.core.access;

public class ManagerPlugInException extends ManagerNotFoundException {
  public ManagerPlugInException(String message) {
    this(message, null);
  }

  public ManagerPlugInException(String message, Throwable throwable) {
    super(message, throwable);
  }

  @Override
  public String getMessage() {
    return getManagerName();
  }

}
