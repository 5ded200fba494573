package com.elratia.network.gui.mapcenter;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for map background images: accepts directories and files whose extension
 * is one of those added, in any case.
 */
public class ImageFileFilter extends FileFilter {

   private Set<String> extensions = new HashSet<String>();
   private String description = "";

   public ImageFileFilter() {
   }

   public void addExtension(String extension) {
      extensions.add(extension.toLowerCase(Locale.ROOT));
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getDescription() {
      return description;
   }

   public boolean accept(File f) {
      if (f.isDirectory()) {
         return true;
      }
      String name = f.getName();
      int dot = name.lastIndexOf('.');
      return dot > 0 && extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
   }
}
