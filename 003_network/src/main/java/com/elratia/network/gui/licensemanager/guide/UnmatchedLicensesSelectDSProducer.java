/*
 * Builds the sorted in-memory data set behind the unmatched-license selection table.
 * setLicenseData must run first: it turns each hardware key in the given map into one table entry,
 * together with that key's system definition and its inner license map. getDataSet then wraps that
 * array and ignores the user and filter arguments. When a sort field is given, it orders the rows
 * through SystemSort, which reads the column constants of UnmatchedLicensesSelectTM as field ids.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.licensemanager.SystemDefinitionList;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnmatchedLicensesSelectDSProducer implements DataSetProducer
{

   private static Logger logger = LogManager.getLogger(UnmatchedLicensesSelectDSProducer.class);

   private UnmatchedLicensesSelectTableEntry[] objs;


   @Override
   public DataSet getDataSet(UserIdentity userID, DataFilter dataFilter, SortField sortField)
   {
      // Every entry built by setLicenseData goes into the data set, so the identity and filter
      // arguments have no effect on which rows appear.
      ArrayDataSet ads = new ArrayDataSet(objs);

      // Without a sort field the rows keep the key order of the HashMap passed to setLicenseData,
      // which is not a defined order.
      if (sortField != null)
      {
         Comparator sortComp = new SystemSort(sortField);
         ads.setComparator(sortComp);
         ads.sort();
      }

      return ads;
   }


   /**
    * Replaces the whole entry array, one entry per map key, so an empty map gives an empty table.
    * The casts require String keys and HashMap values, and any other type throws
    * ClassCastException.
    */
   public void setLicenseData(HashMap systemsHM, SystemDefinitionList sysDefList)
   {
      objs = new UnmatchedLicensesSelectTableEntry[systemsHM.size()];
      int index = 0;
      Iterator iter = systemsHM.keySet().iterator();

      while (iter.hasNext())
      {
         String hardwareKey = (String)iter.next();
         objs[index++] = new UnmatchedLicensesSelectTableEntry(hardwareKey, sysDefList
            .getSystemDefinition(hardwareKey), (HashMap)systemsHM.get(hardwareKey));
      }
   }


   /**
    * Orders table entries by the single column named in the sort field, then flips the result for
    * descending order.
    */
   private class SystemSort implements Comparator
   {
      private SortField sortField = null;


      public SystemSort(SortField sortField)
      {
         super();

         this.sortField = sortField;
      }


      public int compare(Object obj1, Object obj2)
      {
         int cmpValue = 0;

         UnmatchedLicensesSelectTableEntry tableEntry1 = (UnmatchedLicensesSelectTableEntry)obj1;
         UnmatchedLicensesSelectTableEntry tableEntry2 = (UnmatchedLicensesSelectTableEntry)obj2;

         switch (sortField.getField())
         {
            // A null entry or null hardware key compares as the empty string. In ascending order a
            // null key therefore sorts before "A1", because "".compareTo("A1") is negative.
            case UnmatchedLicensesSelectTM.COL_SERIAL_NUMBER:
               // Do the hardware key comparison.
               String hardware1 = "";

               if (tableEntry1 != null && tableEntry1.getHardwareKey() != null)
               {
                  hardware1 = tableEntry1.getHardwareKey();
               }

               String hardware2 = "";

               if (tableEntry2 != null && tableEntry2.getHardwareKey() != null)
               {
                  hardware2 = tableEntry2.getHardwareKey();
               }

               cmpValue = hardware1.compareTo(hardware2);
               break;

            // Names are resolved through each entry's system definition, and a missing name is
            // treated as the empty string, just like a missing hardware key.
            case UnmatchedLicensesSelectTM.COL_SYSTEM_NAME:
               String systemName1 = "";

               if (tableEntry1 != null && tableEntry1.getSystemName() != null)
               {
                  systemName1 = tableEntry1.getSystemName();
               }

               String systemName2 = "";

               if (tableEntry2 != null && tableEntry2.getSystemName() != null)
               {
                  systemName2 = tableEntry2.getSystemName();
               }

               cmpValue = systemName1.compareTo(systemName2);
               break;

            // Only the serial number and system name columns can be sorted here. This matches
            // getSortFieldForColumn in the table model, which gives no sort field for any other
            // column.
            default:
               throw new IllegalArgumentException("Invalid sort order: " + sortField.getField());
         }

         // String.compareTo returns a character or length difference, so negating it cannot
         // overflow. Comparing "A" with "C" gives -2 ascending and 2 descending, which puts "C"
         // first.
         if (sortField.isAscending())
         {
            return cmpValue;
         }
         else
         {
            return (cmpValue * -1);
         }
      }
   }

}
