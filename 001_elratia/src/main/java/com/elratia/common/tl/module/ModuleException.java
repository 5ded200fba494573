package com.elratia.common.tl.module;

/**
 * A module could not be started, used or stopped.
 */
public class ModuleException extends Exception
{
   private static final long serialVersionUID = 2310651807012937474L;

   public ModuleException(String message)
   {
      super(message);
   }

   /**
    * Keeps the original failure as the cause for logs and stack traces.
    */
   public ModuleException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
