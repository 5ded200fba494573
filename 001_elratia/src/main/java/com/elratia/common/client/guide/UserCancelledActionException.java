/*
 * Unchecked exception, so it can be thrown without throws clauses; it carries an optional message.
 */
package com.elratia.common.client.guide;

public class UserCancelledActionException extends RuntimeException
{

  public UserCancelledActionException()
  {
    super();
  }

  public UserCancelledActionException(String message)
  {
    super(message);
  }

}
