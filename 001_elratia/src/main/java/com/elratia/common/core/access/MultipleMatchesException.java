package com.elratia.common.core.access;

/**
 * <p>
 * This exception is thrown when more than 1 match was found for a query that is
 * expected to return <i>a single row</i> (such as <code>getLock()</code>).
 * </p>
 * <p>
 * Note: This exception should not be thrown on a <i>select</i> that could
 * return more than 1 match such as a call to get all users.
 * </p>
 *
 */

public class MultipleMatchesException extends DataException {

  public MultipleMatchesException(String message) {
    // For single-row lookups that matched more than one row.
    super(message);
  }

  public MultipleMatchesException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
