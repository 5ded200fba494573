/*
 * Serves a fixed array of node licenses as a data set for a table, sorted in memory when a sort
 * field is given. setLicenseData stores the array, and each getDataSet call wraps it in a new
 * ArrayDataSet, refusing any filter. When a SortField is given, the inner LicenseSort comparator
 * is installed and the set is sorted. The comparator switches on the sort field's index, which
 * matches a NodeLicensesTM column constant, and compares that column's key. Ties go to product
 * name or to system name, with hardware key as the last resort, and the result is negated for
 * descending order.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;

import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This DSP supplies the node licenses and sorts them in memory.
 */
public class NodeLicensesDSProducer implements DataSetProducer{

    private static Logger logger = LogManager.getLogger(NodeLicensesDSProducer.class);

    /**
     * Starts as an empty array so that calling getDataSet before setLicenseData yields an empty
     * data set rather than failing.
     */
    private ImportLicense[] objs = new ImportLicense[0];

    /**
     * Used to set the {@link ImportLicense} objects that will provide the
     * data for the table.
     *
     * @param licenseData
     */
    public void setLicenseData(ImportLicense[] licenseData){
        // The caller's array reference is stored as is, and each later getDataSet call builds its
        // data set from it.
        objs = licenseData;
    }

    /*
     * (non-Javadoc)
     * @see com.elratia.common.core.access.dataset.DataSetProducer#getDataSet(com.elratia.common.core.busobj.UserIdentity, com.elratia.common.core.filter.DataFilter, com.elratia.common.core.filter.SortField)
     */

    @Override
	public DataSet getDataSet(UserIdentity userID, DataFilter dataFilter, SortField sortField) {

        // Only sorting is supported, so callers must always pass a null filter.
        if (dataFilter != null){
            throw new IllegalArgumentException("License filters have not been implemented.");
        }

        // A fresh data set is built on every call, so it reflects whatever array setLicenseData
        // last stored.
        ArrayDataSet ads = new ArrayDataSet(objs);

        // With no sort field, rows keep the order of the stored array.
        if (sortField != null){
            Comparator sortComp = new LicenseSort(sortField);
            ads.setComparator(sortComp);
            ads.sort();
        }

        return ads;
    }

    /**
     * Raw comparator that casts both arguments to ImportLicense, so the data set must hold only
     * ImportLicense objects or compare throws ClassCastException.
     */
    private class LicenseSort implements Comparator{

        private SortField sortField = null;

        public LicenseSort(SortField sortField){
            this.sortField = sortField;
        }

        @Override
		public int compare(Object obj1, Object obj2) {
            int cmpValue = 0;

            ImportLicense license1 = (ImportLicense)obj1;
            ImportLicense license2 = (ImportLicense)obj2;
            // The field values are NodeLicensesTM column indexes; COL_APPLY (0) has no case and
            // reaches the default throw, which matches getSortFieldForColumn returning null for
            // that column.
            switch(sortField.getField()){
            case NodeLicensesTM.COL_HOST:

                // Ordering is host, then hardware key (inside compareHostName), then product name;
                // for example, two rows with host "a" and the same key but products "X" and "Y"
                // put "X" first when ascending.
                int compHost = compareHostName(license1, license2);
                if (compHost == 0){
                    cmpValue = license1.getProductName().compareTo(license2.getProductName());
                }else{
                    cmpValue = compHost;
                }
                break;
            case NodeLicensesTM.COL_NODE:
                int compSys = compareSysName(license1, license2);
                if (compSys == 0){
                    cmpValue = license1.getProductName().compareTo(license2.getProductName());
                }else{
                    cmpValue = compSys;
                }
                break;
            case NodeLicensesTM.COL_HARDWARE_KEY:
                int compHardwareKey = license1.getHardwareKey().compareTo(license2.getHardwareKey());
                if (compHardwareKey == 0){
                    cmpValue = license1.getProductName().compareTo(license2.getProductName());
                }else{
                    cmpValue = compHardwareKey;
                }
                break;
            case NodeLicensesTM.COL_IMPORT_STATUS:
                // Starting from "" means a null license contributes an empty string to the
                // comparison.
                String ists1 = "";
                if (license1 != null) {
                    ists1 = license1.getLicenseTypeText();
                }
                String ists2 = ""; // Default if null
                if (license2 != null) {
                    ists2 = license2.getLicenseTypeText();
                }
                int compImpSts = ists1.compareTo(ists2);
                if (compImpSts == 0) {
					cmpValue = compareSysName(license1, license2);
                }else{
                    cmpValue = compImpSts;
                }
                break;
            case NodeLicensesTM.COL_CURRENT_STATUS:
                // The following comparison will do string.compareTo() - if we get a null at any point, we
                // will use "" as the value.  This is because it would be possible to have a null LicenseInstance
                // or a null getCurrentSortType() value.
                String csts1 = null;
                // Any exception from either getter is logged at debug level and leaves the value
                // null, which becomes "" below, so one bad row sorts as empty instead of aborting
                // the sort.
                try {
					if (license1.getLicenseInstance() != null) {
						csts1 = license1.getLicenseInstance().getCurrentSortType();
					}
				}
				catch(Exception ex) {
					logger.debug("Error sorting licenses.", ex);
				}

                if (csts1 == null) {
					csts1 = ""; // Default if null
				}

                String csts2 = null;
                try {
					if (license2.getLicenseInstance() != null) {
						csts2 = license2.getLicenseInstance().getCurrentSortType();
					}
				}
				catch(Exception ex) {
					logger.debug("Error sorting licenses.", ex);
				}

                if (csts2 == null) {
					csts2 = ""; // Default if null
				}

                // Equal current statuses fall back to system name and then hardware key through
                // compareSysName.
                int compCurSts = csts1.compareTo(csts2);
                if (compCurSts == 0){
                    cmpValue = compareSysName(license1, license2);
                }else{
                    cmpValue = compCurSts;
                }
                break;

            default:
                throw new IllegalArgumentException("Invalid sort order: " + sortField.getField());
            }

            // Descending order flips the sign, so a comparison of 3 becomes -3.
            if (sortField.isAscending()){
                return cmpValue;
            }

            return cmpValue * -1;
        }

        /**
         * A null host name is treated as "", so licenses without a host sort before named ones in
         * ascending order; equal hosts are ordered by hardware key.
         */
        private int compareHostName(ImportLicense license1, ImportLicense license2) {

            String host1 = license1.getHostName();
            if (host1 == null) {
				host1 = "";
			}
            String host2 = license2.getHostName();
            if (host2 == null) {
				host2 = "";
			}
            int compHost = host1.compareTo(host2);
            if (compHost == 0){

                return license1.getHardwareKey().compareTo(license2.getHardwareKey());
            }else{
                return compHost;
            }
        }

        /**
         * System names are compared only when both licenses have a license instance. For example,
         * if one has system "SYS1" and the other has none, compSys stays 0 and the hardware key
         * alone decides.
         */
        private int compareSysName(ImportLicense license1, ImportLicense license2) {
            LicenseInstance licInst1 = license1.getLicenseInstance();
            LicenseInstance licInst2 = license2.getLicenseInstance();

            int compSys = 0;
            if ((licInst1 != null) && (licInst2 != null)){
                compSys = licInst1.getSystemName().compareTo(licInst2.getSystemName());
            }
            if (compSys == 0){

                return license1.getHardwareKey().compareTo(license2.getHardwareKey());
            }else{
                return compSys;
            }
        }

    }

}
