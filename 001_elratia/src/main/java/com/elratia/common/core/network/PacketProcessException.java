/*
 * Checked exception for packet processing failures that can carry an optional Feedback object
 * along with its message and cause.
 */
package com.elratia.common.core.network;

import com.elratia.common.core.busobj.Feedback;

import java.io.Serializable;

public class PacketProcessException extends Exception implements Serializable {

  private Feedback feedback;

  public PacketProcessException() {
    // An explicit null cause fixes the cause at construction, so a later initCause call throws
    // IllegalStateException; the message stays null.
    super((Throwable) null);
  }

  public PacketProcessException(String message) {
    super(message, (Throwable) null);
  }

  public PacketProcessException(String message, Feedback feedback) {
    super(message, (Throwable) null);
    this.feedback = feedback;
  }

  public PacketProcessException(String message, Throwable cause) {
    super(message, cause);
  }

  public PacketProcessException(String message, Throwable cause, Feedback feedback) {
    super(message, cause);
    this.feedback = feedback;
  }

  public Feedback getFeedback() {
    return this.feedback;
  }

  public void setFeedback(Feedback feedback) {
    this.feedback = feedback;
  }

}
