/*
 * A ResourceUnavailableException for a missing product; the one-argument form passes a null cause.
 */
package com.elratia.common.core.access;

public class ProductMissingException extends ResourceUnavailableException {
  public ProductMissingException(String msg) {
    this(msg, null);
  }

  public ProductMissingException(String msg, Throwable throwable) {
    super(msg, throwable);
  }

}
