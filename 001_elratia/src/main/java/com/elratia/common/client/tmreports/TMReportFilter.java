/*
 * A Swing file-chooser filter that shows directories and files whose extension matches one of a
 * fixed list, and builds a description that names those extensions. The constructor requires a
 * description of at least 10 characters after trimming and at least one extension, each at least 2
 * characters, and throws IllegalArgumentException otherwise.
 */
package com.elratia.common.client.tmreports;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A basic file type filter (i.e. .txt) with a more descriptive name (i.e. TextFiles (*.txt).
 */
public class TMReportFilter extends FileFilter
{

   private String description = null;
   private String[] validTypes = new String[0];

   public TMReportFilter(String desc, String[] types)
   {
      if (desc == null || ! (desc.trim().length() >= 10))
      {
         throw new IllegalArgumentException("Description is needed.  Makeit descriptive please.");
      }
      if (types == null || ! (types.length >= 1))
      {
         throw new IllegalArgumentException("At least one filter is needed.");
      }
      for (int i = 0; i < types.length; i++)
      {
         if (types[i] == null || ! (types[i].trim().length() >= 2))
         {
            throw new IllegalArgumentException("Filters need 2 character minimum .* or the like");
         }
      }
      this.description = desc;
      this.validTypes = types;
   }

   /** Accept all directories and all files with one of the valid extensions. */
   public boolean accept(File f)
   {
      if (f.isDirectory())
      {
         return true;
      }

      String fileName = f.getName();
      int dotIndex = fileName.lastIndexOf('.');
      // Requiring the dot past position 0 rejects names with no dot and names that start with one,
      // such as ".txt". The extension keeps its dot and is compared ignoring case, so "Report.TXT"
      // matches ".txt".
      if (dotIndex > 0)
      {
         String ext = fileName.substring(dotIndex);
         if (ext != null)
         {
            for (int i = 0; i < validTypes.length; i++)
            {
               if (ext.equalsIgnoreCase(validTypes[i]) == true)
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /** The description of this filter */
   public String getDescription()
   {
      // Example: description "Text Files" with types {".txt", ".csv"} gives "Text Files - .txt,
      // .csv".
      String returnValue = description.trim() + " - " + validTypes[0].trim();
      for (int i = 1; i < validTypes.length; i++)
      {
         returnValue += ", " + validTypes[i].trim();
      }
      return returnValue;
   }
}
