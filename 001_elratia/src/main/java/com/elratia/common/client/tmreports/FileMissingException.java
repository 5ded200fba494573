/*
 * An unchecked, recoverable error for a report file that cannot be found; the constructor builds a
 * localized message from the file name and fills three default recovery hints, which
 * setRecoveryOptions may replace.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;

class FileMissingException extends RuntimeException implements RecoverableException
{
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(FileMissingException.class);

   private String[] recoveryOptions = null;

   public FileMissingException(String fileName)
   {
      super(rbh.getMsg("file_not_found", fileName));
      String[] strings = { rbh.getMsg("file_deleted"), rbh.getMsg("file_moved"), rbh.getMsg("file_read_only") };
      setRecoveryOptions(strings);
   }

   public String[] getRecoveryOptions()
   {
      return recoveryOptions;
   }

   public void setRecoveryOptions(String[] options)
   {
      recoveryOptions = options;
   }
}
