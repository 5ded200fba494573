package com.elratia.common.core.access;

import com.elratia.common.core.util.ResourceBundleHandler;

/**
 * A <code>MissingIdentityException</code> indicates that an identity
 * by the given name (in the current currentLocation) could not be retrieved.
 * Optionally, the Throwable cause of this failure may be set.
 *
 */
public class MissingIdentityException extends ResourceUnavailableException {

  private String systemName;
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(MissingIdentityException.class);

  public MissingIdentityException(String systemName) {
    this(systemName, null);
  }

  /**
   * Constructs a MissingIdentityException with an originating exception and
   * records the userid which was attempted to be retrieved.
   * <p>
   * The exception cause is stored using the Throwable#initCause method.
   *
   */
  public MissingIdentityException(String systemName, Throwable throwable) {
    super(buildMessage(systemName));

    if (throwable != null) {
      initCause(throwable);
    }
    this.systemName = systemName;
  }

  public String getSystemName() {
    return systemName;
  }

  private static String buildMessage(String systemName) {
    // The system name is appended directly to the localized text with no separator; a null name
    // appends "null".
    StringBuffer sb = new StringBuffer(rbh.getText("user_not_found"));

    sb.append(systemName);

    return sb.toString();
  }

}
