/*
 * Keeps a table of product attributes, each an Integer key mapped to a name and value pair. The
 * constructor seeds four entries through addAttribute, which refuses a key already present.
 * Lookups all pass through getAboutInfo, which throws for an unknown key, so getName and getValue
 * never return null for a missing entry.
 */
package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductAttributes
{
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProductAttributes.class);
   private static final Logger logger = LogManager.getLogger(ProductAttributes.class);

   public static final int ATTR_NAME = 9999;
   public static final int ATTR_VALUE = 9998;

   /**
    * These keys are matched by Integer.equals in the map, so any Integer holding the same value
    * finds the entry.
    */
   public static final Integer COPYRIGHT = new Integer(1000);
   public static final Integer FAX = new Integer(1001);
   public static final Integer PHONE = new Integer(1002);
   public static final Integer WEBSITE = new Integer(1003);

   private HashMap<Integer, AboutInfo> attrMap = new HashMap<Integer, AboutInfo>();


   public ProductAttributes()
   {
      addAttribute(COPYRIGHT, rbh.getStdMsg("copyright"), "1999, 2012 Example Vendor, L.L.C.");
      addAttribute(FAX, rbh.getText("fax"), "(555) 555-0101");
      addAttribute(PHONE, rbh.getText("phone"), "(555) 555-0100");
      addAttribute(WEBSITE, rbh.getText("website"), "www.vendor.example");
   }


   /**
    * The key must not be null, since the trace message calls intValue on it. A repeated key, such
    * as PHONE after construction, logs the existing pair and throws, keeping the first mapping.
    */
   public void addAttribute(Integer key, String name, String value)
   {
      logger.trace("Adding Product Attribute (" + key.intValue() + "): " + name + " --> " + value);

      AboutInfo existingAI = attrMap.get(key);

      if(existingAI == null)
      {
         AboutInfo ai = new AboutInfo(name, value);

         attrMap.put(key, ai);
      }
      else
      {
         logger.error("Duplicate Attribute Name: " + existingAI.getName());
         logger.error("Duplicate Attribute Value: " + existingAI.getValue());
         throw new RuntimeException("Duplicate attribute key exists: " + key.intValue());
      }
   }
   
   
   public String getName(Integer key)
   {
      AboutInfo ai = getAboutInfo(key);
      return ai.getName();
   }
   
   
   public String getValue(Integer key)
   {
      AboutInfo ai = getAboutInfo(key);
      return ai.getValue();
   }


   public AboutInfo getAboutInfo(Integer key)
   {
      AboutInfo ai = attrMap.get(key);

      // An unknown key fails here rather than handing null to the callers above.
      if(ai == null)
         throw new IllegalArgumentException("Attribute not defined for key: " + key.intValue());

      return ai;
   }
}
