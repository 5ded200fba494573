package com.elratia.common.client.tmreports;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.FileWriter;

/**
 * Base for the file formats behind TextReportWriter; subclasses supply the format-specific output.
 */
public abstract class GenericWriter
{
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GenericWriter.class);
   public static final int IGNORED_VALUE = -1;

   public FileWriter openFile(File file)
   {
      try
      {
         // An existing file is deleted and recreated so the report always starts from an empty
         // file.
         if (file.exists() == true)
         {
            // The boolean results of delete and createNewFile are ignored; a file that cannot be
            // replaced only fails later, when FileWriter opens it.
            file.delete();
            file.createNewFile();
         }
         else
         {
            file.createNewFile();
         }
         return new FileWriter(file);
      }
      catch (Exception ex)
      {
         // Any I/O failure, including a null file, becomes unchecked with the original as its
         // cause.
         throw new RuntimeException(rbh.getMsg("file_error", file), ex);
      }
   }

   /**
    * Value is the total width, characterWidth is how many characters wide each column is.
    * Set to IGNORED_VALUE if unknown.
    *
    * @param value
    * @param characterWidth
    * @return new page width
    */
   public abstract int setPageWidth(int value, int characterWidth);

   public abstract void openReport(String name);

   public abstract void pageBreak();

   public abstract void closeReport();

   public abstract void write(String line);

   public abstract String getFileName();

   public abstract boolean pageBreakSupported();
}
