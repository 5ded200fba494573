package com.elratia.common.core.access;

/**
 * ResourceUnavailableException - Provides a way for code to react to an
 * exception which indicates that action may be taken by the user to remedy the
 * situation which caused this exception to be thrown.  The getRecoveryOptions()
 * method will return a list of options available for recovery.  That list must
 * be kept short so that the result can be presented to a user in an option
 * dialog or similiar means.  More descriptive information, should be presented
 * using the exceptions message.
 */
public class ResourceUnavailableException extends Exception implements RecoverableException {
  private static final long serialVersionUID = 2751037435555622770L;

  private String[]          recoveryOptions;

  public ResourceUnavailableException(String msg) {
    super(msg);

    // Stays null until set, so callers must handle null instead of an empty array.
    recoveryOptions = null;
  }

  public ResourceUnavailableException(String msg, Throwable throwable) {
    super(msg);
    initCause(throwable);

    recoveryOptions = null;
  }

  /**
   * Gets an array of recovery options. Options should be kept brief for easier
   * implementation in different interfaces. Recovery options is intended to be
   * set once and then passed on but is not changed along the way. As such,
   * there is no mechanism to "link" exceptions together.
   */
  @Override
  public String[] getRecoveryOptions() {
    return recoveryOptions;
  }

  /**
   * Sets an array of recovery options. Options should be kept brief for easier
   * implementation in different interfaces. Recovery options is intended to be
   * set once and then passed on but is not changed along the way. As such,
   * there is no mechanism to "link" exceptions together.
   */
  @Override
  public void setRecoveryOptions(String[] options) {
    // The array is stored by reference, not copied.
    this.recoveryOptions = options;
  }
}
