package com.elratia.common.core.access;

/**
 *
 * This exception is thrown by {@link ManagerRegistry} when more than one
 * {@link AbstractManager} matches the criteria given to {@link
 * ManagerRegistry#getManagerStartsWith(String)} or {@link
 * ManagerRegistry#getManagerStartsWith(com.elratia.common.core.busobj.BasicIdentifier,
 * String)}.
 *
 */
public class ManagerNotUniqueException extends ManagerNotFoundException {

  /**
   * Constructs a ManagerNotUniqueException and records the name of the missing
   * manager.
   *
   * @param managerName
   *            the name of the manager used for the single match attempt.
   */
  public ManagerNotUniqueException(String managerName) {
    this(managerName, null);
  }

  /**
   * Constructs a ManagerNotUniqueException with an originating exception and
   * records the name of the missing manager.
   * <p>
   * The exception cause is stored using the Throwable#initCause method.
   *
   * @param managerName
   *            the name of the missing manager.
   *
   * @param throwable
   *            the exception that caused this manager not to be found.
   */
  public ManagerNotUniqueException(String managerName, Throwable throwable) {
    super(managerName);
    // initCause(null) still counts as setting the cause, so it cannot be set again.
    initCause(throwable);
  }

  @Override
  public String getMessage() {
    return "Multiple matches were found for the the Data Manager name " + getManagerName();
  }

}
