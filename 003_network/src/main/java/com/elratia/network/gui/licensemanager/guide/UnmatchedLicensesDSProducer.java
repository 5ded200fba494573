/*
 * Serves a fixed array of unmatched licenses as a data set, with the same flow as
 * NodeLicensesDSProducer. setLicenseData stores the array, and getDataSet refuses any filter,
 * wraps the array in a new ArrayDataSet and sorts it with the inner comparator when a SortField is
 * given. The comparator knows only field 1, ordered by product name, and field 2, ordered by
 * license type text. Ties in either fall back to system name and then hardware key, other fields
 * throw, and descending order negates the result.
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

public class UnmatchedLicensesDSProducer implements DataSetProducer{

	private static Logger logger = LogManager.getLogger(UnmatchedLicensesDSProducer.class);

	/**
	 * Starts empty so getDataSet works before any data is set.
	 */
	private ImportLicense[] objs = new ImportLicense[0];

	/**
	 * Used to set the {@link ImportLicense} objects that will provide the
	 * data for the table.
	 *
	 * @param licenseData
	 */
	public void setLicenseData(ImportLicense[] licenseData){
		objs = licenseData;
	}

	/*
	 * (non-Javadoc)
	 * @see com.elratia.common.core.access.dataset.DataSetProducer#getDataSet(com.elratia.common.core.busobj.UserIdentity, com.elratia.common.core.filter.DataFilter, com.elratia.common.core.filter.SortField)
	 */

	@Override
	public DataSet getDataSet(UserIdentity userID, DataFilter dataFilter, SortField sortField) {

		// Callers must pass a null filter, since any filter is refused.
		if (dataFilter != null){
			throw new IllegalArgumentException("License filters have not been implemented.");
		}

		ArrayDataSet ads = new ArrayDataSet(objs);

		if (sortField != null){
			Comparator sortComp = new LicenseSort(sortField);
			ads.setComparator(sortComp);
			// Sorting happens in memory on the new data set each time a sort field is given.
			ads.sort();
		}

		return ads;
	}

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
			switch(sortField.getField()){
			// Field numbers here are literals, not NodeLicensesTM constants, so any sort field
			// sent to this producer must use 1 or 2.
			case 1:
				int compPrd = license1.getProductName().compareTo(license2.getProductName());
				if (compPrd == 0){
					cmpValue = compareSysName(license1, license2);
				}else{
					cmpValue = compPrd;
				}
				break;
			case 2:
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

			default:
				throw new IllegalArgumentException("Invalid sort order: " + sortField.getField());
			}

			// Descending order flips the sign of the comparison, so -2 becomes 2.
			if (sortField.isAscending()){
				return cmpValue;
			}

			return cmpValue * -1;
		}

		private int compareSysName(ImportLicense license1, ImportLicense license2) {
			LicenseInstance licInst1 = license1.getLicenseInstance();
			LicenseInstance licInst2 = license2.getLicenseInstance();

			int compSys = 0;
			// When either license lacks an instance, system names are skipped and the hardware key
			// decides the order.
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
