package com.elratia.common.core.access;

/**
 * This exception is thrown by {@link ManagerRegistry} when an
 * {@link AbstractManager} object is not found. This exception indicates an
 * abnormal condition as the AbstractManagers should be loaded before any
 * application tries to use them.
 * <p>
 * In its basic form, this exception is used to indicate that an exact name
 * match failed.  However, subclasses may use some form of name
 * <strong>fuzzy</strong> matching (i.e. GBS and GBS_PM).  In that case, the
 * getMessage() of this exception (or its subclasses) may return more
 * information than would be expected by looking at the managerName variable
 * alone.
 * </p>
 *
 */
public class ManagerNotFoundException extends NullPointerException {
	private String managerName;

	/**
	 * Constructs a ManagerNotFoundException and records the name of the missing
	 * manager.
	 *
	 * @param managerName
	 *            the name of the missing manager.
	 */
	public ManagerNotFoundException(String managerName) {
		this(managerName, null);
	}

	/**
	 * Constructs a ManagerNotFoundException with an originating exception and
	 * records the name of the missing manager. While this is fairly uncommon, an
	 * underlying exception can when managers cannot be located due to classpath
	 * or other resource mismatches.
	 * <p>
	 * The exception cause is stored using the Throwable#initCause method.
	 *
	 * @param managerName
	 *            the name of the missing manager.
	 *
	 * @param throwable
	 *            the exception that caused this manager not to be found.
	 */
	public ManagerNotFoundException(String managerName, Throwable throwable) {
		// No message is stored; getMessage builds one from the manager name.
		super();
		if (throwable != null) {
			this.initCause(throwable);
		}

		this.managerName = managerName;
	}

	@Override
	public String getMessage() {
		// Prints "null" when no name was given.
		return "The Data Manager " + this.managerName + " is not available.";
	}

	/**
	 * Accessor for the name of the missing manager. Subclasses may use name matching that is not as close as  an exact match and so null
	 * shouldn't be assumed when a name is not returned.
	 *
	 * @return the name of the missing manager.
	 */
	protected String getManagerName() {
	return this.managerName;
	}
}
