/*
 * An unchecked, recoverable error for a report file that is in use. One constructor names the file
 * in the localized message; the other omits the name and keeps the cause. Both fill three
 * localized recovery hints that handlers read through getRecoveryOptions.
 */
package com.elratia.common.client.tmreports;

import com.elratia.common.core.access.RecoverableException;
import com.elratia.common.core.util.ResourceBundleHandler;

class FileInUseException extends RuntimeException implements RecoverableException
{
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(FileInUseException.class);

   private String[] recoveryOptions = null;

   public FileInUseException(String fileName)
   {
      super(rbh.getMsg("file_in_use", fileName));
      createRecoveryStrings();
   }

   public FileInUseException(Throwable ex)
   {
      super(rbh.getMsg("file_in_use_no_file"), ex);
      createRecoveryStrings();
   }

   /**
    * Resets the options to the three default hints, dropping any set earlier through
    * setRecoveryOptions.
    */
   public void createRecoveryStrings()
   {
      String[] strings = { rbh.getMsg("file_being_edited"), rbh.getMsg("file_being_written"), rbh.getMsg("file_being_copied") };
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
