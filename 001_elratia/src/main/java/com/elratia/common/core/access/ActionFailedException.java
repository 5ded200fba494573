/*
 * Checked exception for a failed action; the two-argument form attaches its cause through
 * initCause.
 */
package com.elratia.common.core.access;

public class ActionFailedException extends Exception {
  private static final long serialVersionUID = 9049180523420765075L;

  public ActionFailedException(String message) {
    super(message);
  }

  public ActionFailedException(String message, Throwable throwable) {
    super(message);
    initCause(throwable);
  }
}
