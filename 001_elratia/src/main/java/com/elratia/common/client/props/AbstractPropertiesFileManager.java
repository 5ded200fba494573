package com.elratia.common.client.props;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public abstract class AbstractPropertiesFileManager extends AbstractManager {

   /** Resource handler for this class */
   private static final ResourceBundleHandler rbh = ResourceBundleHandler
         .getHandler(AbstractPropertiesFileManager.class.getName());

   protected File propertiesFile;

   protected Properties props;

   /**
    * Create a new {@link AbstractPropertiesFileManager} to access the specified file. Note that the
    * file will not be loaded unless the {@link #load()} method is called.
    * 
    * @param file
    *           the properties file to use
    */
   public AbstractPropertiesFileManager(File file) {
      // The file is not read here. Until load() is called, every getter returns null.
      propertiesFile = file;
      props = new Properties();
   }

   /**
    * Checks for null and zero-length keys.
    * 
    * @param key
    *           the key to check
    * @throws NullPointerException
    *            if the key is <code>null</code>.
    * @throws IllegalArgumentException
    *            if the key is blank (zero length).
    */
   protected void checkKey(String key) {
      if (key == null) throw new NullPointerException(rbh.getText("nullKey"));
      if (key.length() == 0) throw new IllegalArgumentException(rbh.getText("blankKey"));
   }

   /**
    * Gets a property value.
    * 
    * @param key
    *           the key
    * 
    * @return the property value (or <code>null</code> if it has not been set
    * @throws NullPointerException
    *            if <code>key</code> is <code>null</code>.
    * @throws IllegalArgumentException
    *            if <code>key</code> has a length of 0.
    */
   public String getProperty(String key) {
      checkKey(key);
      return props.getProperty(key);
   }

   /**
    * Gets an array of property values.
    * 
    * @param key
    *           the key
    */
   public String[] getPropertyArray(String key) {
      checkKey(key);

      // We'll use an ArrayList to temporarily store the values
      ArrayList<String> valueList = new ArrayList<String>();

      // An array of property values can be stored in the properties file
      // in two different ways:
      // 1. As successive names ("name.0", "name.1", etc.) -- new style
      // 2. As a single comma-separated list -- old style

      // Let's see if it's stored in the NEW style (successive)
      for (int i = 0; true; i++) {

         // See if we can get property "name.i". Initially i=0.
         // Each iteration we add 1 to i
         String tempValue = props.getProperty(key + "." + i);

         // If we got back something then add it to our list
         if (tempValue != null) {
            valueList.add(tempValue);
         }

         // If we did not get back a property then we've found the end of
         // the array
         else {
            break;
         }
      }

      /*
       * OK, now we should know if the old style or new style property is being used. However, if
       * no value was found then we still don't know which style is used (so we should look to see
       * if it's OLD style)
       */
      String valueArray[] = null;

      // If the value list is empty, then we have to check for OLD style
      // property format
      if (valueList.size() == 0) {
         // This fallback reads the comma-separated form. If it finds anything, it rewrites the
         // property into indexed keys and saves the file as a side effect of this read.
         valueArray = oldGetPropertyArray(key);
      }

      // If the value list is NOT still empty, then we have a pretty good
      // idea that it's a NEW style property
      else {

         // Allocate the array to hold the return values
         valueArray = new String[valueList.size()];

         // Convert the ArrayList to an array of strings
         valueList.toArray(valueArray);
      }

      return valueArray;
   }

   /**
    * Get a string array in the old style -- a comma-separated string.
    * <p>
    * This method will also convert the property array into a more robust format.
    * <p>
    * 
    * @param key
    */
   private String[] oldGetPropertyArray(String key) {
      String allvalues = props.getProperty(key);

      // A missing or empty old-style value returns null, not an empty array. This means
      // getPropertyArray returns null whenever nothing is stored.
      if (allvalues == null || allvalues.length() == 0) {
         return null;
      }

      // StringTokenizer skips empty tokens, so "a,,b" becomes two values. Values cannot contain
      // commas in this format.
      StringTokenizer st = new StringTokenizer(allvalues, ",", false);

      String[] valueArray = new String[st.countTokens()];

      int i = 0;
      while (st.hasMoreTokens()) {
         valueArray[i] = st.nextToken();
         i++;
      }

      // Now that we've got the values, let's convert them to the new style.
      // First, remove the current property
      props.remove(key);

      // Now store each one individually
      setPropertyArray(key, valueArray);

      return valueArray;
   }

   /**
    * Sets a property value.
    * 
    * @param key
    *           the key
    * @param value
    *           the new property value
    * @throws NullPointerException
    *            if <code>key</code> is <code>null</code>.
    * @throws IllegalArgumentException
    *            if <code>key</code> has a length of 0.
    */
   public void setProperty(String key, String value) {
      checkKey(key);

      // A null or empty value deletes the key, so getProperty never returns an empty string that
      // was set through this method.
      if (value == null || value.length() == 0) {
         props.remove(key);
      } else {
         props.setProperty(key, value);
      }
      // Every single change is written to disk at once. Setting several properties means several
      // full file writes.
      safelySave();
   }

   /**
    * Removes all array values associated with the passed key.
    * <p>
    * This is used only for the new multi-row property file format.
    * <p>
    * 
    * @param key
    *           the property key
    */
   private void clearPropertyArray(String key) {
      // Removal stops at the first missing index, which mirrors how getPropertyArray reads the
      // keys.
      for (int i = 0; props.remove(key + "." + i) != null; i++) {
      }
   }

   /**
    * Sets a list of property values with the specified key.
    * <p>
    * All stored keys <code>(key.0, key.1, ..., key.n)</code> are removed first. If the array is
    * <code>null</code> or zero-length, nothing else is stored and the file is not saved.
    * <p>
    * 
    * @param key
    *           the key
    * @param values
    *           the new property values
    * @throws NullPointerException
    *            if <code>key</code> is <code>null</code>.
    * @throws IllegalArgumentException
    *            if <code>key</code> has a length of 0.
    */
   public void setPropertyArray(String key, String[] values) {
      checkKey(key);

      // The old entries are cleared before the new ones are written. A shorter array would
      // otherwise leave stale trailing indexes, for example key.3 left over after writing three
      // values.
      clearPropertyArray(key);
      if (values == null || values.length == 0) {
         // For a null or empty array, the cleared entries are removed only in memory and nothing
         // is saved. The removal reaches the file only on a later save.
         return;
      }

      for (int i = 0; i < values.length; i++) {
         props.setProperty(key + "." + i, values[i]);
      }

      safelySave();
   }

   protected synchronized void load() throws IOException {
      FileInputStream fileIn = null;
      try {
         // Every failure, including a missing file, is reported as an IOException naming the
         // absolute path, with the original error attached as the cause.
         fileIn = new FileInputStream(propertiesFile);
         props.load(fileIn);
      } catch (Exception ex) {
         IOException ioex = new IOException(rbh.getMsg("loadError", propertiesFile.getAbsolutePath()));
         ioex.initCause(ex);
         throw ioex;
      } finally {
         try {
            // If the stream was never opened, fileIn is null here. The NullPointerException this
            // raises is swallowed by the catch.
            fileIn.close();
         } catch (Exception e) {
            // Not much to do here...
         }
      }
   }

   protected synchronized void save() throws IOException {
      FileOutputStream fileOut = null;
      try {
         fileOut = new FileOutputStream(propertiesFile);
         // The header written to the file includes the manager's name, which subclasses set
         // through setName.
         String header = rbh.getMsg("header", getName());
         props.store(fileOut, header);
      } catch (Exception ex) {
         IOException ioex = new IOException(rbh.getMsg("saveError", propertiesFile.getAbsolutePath()));
         ioex.initCause(ex);
         throw ioex;
      } finally {
         try {
            fileOut.close();
         } catch (Exception e) {
            // Not much to do here...
         }
      }
   }

   /**
    * Calls the {@link #save()} method and catches any <code>IOException</code>.
    * 
    * @throws RuntimeException
    *            carrying the message and the cause of the original <code>IOException</code>.
    * 
    */
   protected void safelySave() {
      try {
         save();
      } catch (IOException ex) {
         // Wrap up the original exception and re-throw it.
         RuntimeException rex = new RuntimeException(ex.getMessage(), ex.getCause());
         // Only the message and the cause are carried over. The IOException from save() itself is
         // not kept in the chain.
         throw rex;
      }
   }
}
