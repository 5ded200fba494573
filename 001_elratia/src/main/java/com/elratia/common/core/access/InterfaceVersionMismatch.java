/*
 * A ResourceUnavailableException for mismatched interface versions; each constructor passes its
 * arguments unchanged to the parent.
 */
package com.elratia.common.core.access;

public class InterfaceVersionMismatch extends ResourceUnavailableException {

  public InterfaceVersionMismatch(String message) {
    super(message);
  }

  public InterfaceVersionMismatch(String message, Throwable throwable) {
    super(message, throwable);
  }

}
