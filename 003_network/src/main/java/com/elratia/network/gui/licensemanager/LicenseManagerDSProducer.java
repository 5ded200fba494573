/*
 * Supplies the license table's rows as a data set. The array stored by setLicenseData is wrapped
 * in an ArrayDataSet on every getDataSet call, and it is sorted only when a sort field is given.
 * The inner comparator picks a primary key from the sort field's number, breaks ties with fixed
 * secondary keys, and flips the sign for descending order. Filtering is not supported, so callers
 * must pass a null filter.
 */
package com.elratia.network.gui.licensemanager;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.licensemanager.LicenseInstance;

import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseManagerDSProducer implements DataSetProducer {

     private static Logger logger = LogManager.getLogger(LicenseManagerDSProducer.class);
     /**
      * Starts as an empty array so that a getDataSet call made before setLicenseData yields an
      * empty set.
      */
     private LicenseInstance[] objs = new LicenseInstance[0];

     public void setLicenseData(LicenseInstance[] licenseData) {
          // Keeps the array reference itself, so a null passed here is handed to ArrayDataSet on
          // the next getDataSet call.
          this.objs = licenseData;
     }

     /**
      * userID is not used. Any non-null filter throws IllegalArgumentException, and each call
      * builds and sorts a fresh data set from the current array.
      */
     public DataSet getDataSet(UserIdentity userID, DataFilter dataFilter, SortField sortField) {
          if (dataFilter != null) {
               throw new IllegalArgumentException("License filters have not been implemented.");
          }

          ArrayDataSet ads = new ArrayDataSet(objs);
          if (sortField != null) {
               // A new comparator is built per call, so every getDataSet call sorts by the sort
               // field given to that call.
               Comparator sortComp = new LicenseSort(sortField);
               ads.setComparator(sortComp);
               ads.sort();
          }

          return ads;
     }

     /**
      * Field numbers 0 to 3 are the ones produced by LicenseManagerTM.getSortFieldForColumn. Every
      * getter used in a comparison must return a non-null String, because String.compareTo throws
      * on a null argument.
      */
     private class LicenseSort implements Comparator {

          private SortField sortField = null;

          public LicenseSort(SortField sortField) {
               this.sortField = sortField;
          }

          public int compare(Object obj1, Object obj2) {
               int cmpValue = 0;
               LicenseInstance license1 = (LicenseInstance) obj1;
               LicenseInstance license2 = (LicenseInstance) obj2;

               // Example: with field 2 ascending, products "A" and "B" give a negative result; two
               // equal product names fall back to system name and then hardware key.
               switch (sortField.getField()) {
               case 0: // system name
                    int compSys = compareSysName(license1, license2);
                    if (compSys == 0) {
                         cmpValue = license1.getProductName().compareTo(license2.getProductName());
                    } else {
                         cmpValue = compSys;
                    }
                    break;
               // The hardware key is the primary key here and product name the only tie-breaker,
               // so two rows with equal key and product compare as 0.
               case 1: // hardware key
                    int compHardwareKey = license1.getHardwareKey().compareTo(license2.getHardwareKey());
                    if (compHardwareKey == 0) {
                         cmpValue = license1.getProductName().compareTo(license2.getProductName());
                    } else {
                         cmpValue = compHardwareKey;
                    }
                    break;

               case 2: // product
                    int compPrd = license1.getProductName().compareTo(license2.getProductName());
                    if (compPrd == 0) {
                         cmpValue = compareSysName(license1, license2);
                    } else {
                         cmpValue = compPrd;
                    }
                    break;

               case 3: // license status
                    // Status is ordered by the text of getCurrentSortType, not by the numeric
                    // current type, so the comparison is lexical.
                    String csts1 = license1.getCurrentSortType();
                    String csts2 = license2.getCurrentSortType();
                    int compCurSts = csts1.compareTo(csts2);
                    if (compCurSts == 0) {
                         cmpValue = compareSysName(license1, license2);
                    } else {
                         cmpValue = compCurSts;
                    }
                    break;

               // Any other field number throws, which aborts the sort in getDataSet.
               default:
                    throw new IllegalArgumentException("Invalid sort order: " + sortField.getField());
               }

               // Descending order negates the result. This cannot overflow, because
               // String.compareTo returns a character or length difference and never
               // Integer.MIN_VALUE.
               if (sortField.isAscending()) {
                    return cmpValue;
               } else {
                    return (cmpValue * (-1));
               }
          }

          /**
           * Orders by system name and then by hardware key. Cases 0, 2 and 3 use it, so case 0
           * yields the order system name, hardware key, product name.
           */
          private int compareSysName(LicenseInstance license1, LicenseInstance license2) {
               int compSys = license1.getSystemName().compareTo(license2.getSystemName());

               if (compSys == 0) {
                    return license1.getHardwareKey().compareTo(license2.getHardwareKey());
               } else {
                    return compSys;
               }
          }
     }
}
