package com.elratia.common.core.access;

import java.io.Serializable;

/**
 * An exception class to wrap several DataException objects at once. The
 * errors of each bad object are kept in an ErrorTable, keyed by the object's
 * index in the original array, so that all of them can be handled at once.
 * 
 */
public class BadDataArrayException extends DataException implements
    Serializable {

  /** This is the errorTable created by the manager. */
  private ErrorTable errorTable;

  /** This is the original unsorted array. */
  private Object[] array;

  /**
   * Initialize the error table and the original array.
   * 
   * @param s
   *            java.lang.String
   * @param objArray
   *            java.lang.Object[]
   * @param errTable
   *            ErrorTable
   */
  public BadDataArrayException(String s, Object[] objArray,
      ErrorTable errTable) {
    super(s);

    if (objArray == null) {
      throw new NullPointerException("The array passed in is null.");
    }

    if (errTable == null) {
      throw new NullPointerException("The error table passed in is null.");
    }

    array = objArray;
    errorTable = errTable;
  }

  /**
   * @return java.lang.Object[]
   */
  public Object[] getArray() {
    return array;
  }

  /**
   * @return ErrorTable
   */
  public ErrorTable getErrors() {
    return errorTable;
  }

  /**
   * Builds a BadDataException for the object at the given index.
   * 
   * @return BadDataException, or null if that object has no errors
   * @param index
   *            int
   */
  public BadDataException createBadDataException(int index) {
    // The index refers to the original array; ErrorTable applies its own offset when looking it
    // up.
    if (index < 0 || index >= array.length) {
      throw new ArrayIndexOutOfBoundsException("The index " + index
          + " is not valid.");
    }

    ErrorList errList = errorTable.getErrorsForIndex(index);
    if (errList == null) {
      return null;
    }

    BadDataException bde = new BadDataException(array[index], errList);

    if (!(errList instanceof ExceptionErrorList)) {
      return bde;
    }

    ExceptionErrorList exErrList = (ExceptionErrorList) errList;
    Exception[] exArray = exErrList.getExceptions();

    // A single BadDataException is returned as it is rather than wrapped in a new one.
    if (exArray.length == 1 && exArray[0] instanceof BadDataException) {
      // If there is only one exception, and that is a BadDataException
      // return that.
      return (BadDataException) exArray[0];
    }

    // Chain the exceptions, each one becoming the cause of the previous one
    // until one is reached whose cause is already set.
    Throwable currentEx = bde;
    for (int i = 0; i < exArray.length; i++) {
      try {
        currentEx.initCause(exArray[i]);
      } catch (IllegalStateException e) {
        // This exception already has a cause; keep the existing chain.
        break;
      }
      currentEx = exArray[i];
    }

    return bde;
  }
}
