/*
 * Looks up, lists, saves and deletes CommonLicense records by delegating to the generic get,
 * search, save and delete of the base class. Lookups by criteria fill a Properties map whose keys
 * are named like getters, such as getProductCode, and whose values are the wanted values. That map
 * is passed to search together with an empty CommonLicense. The single-result lookups turn zero
 * matches into NoDataException and more than one into IllegalStateException. The list lookups
 * return whatever search returns, with no count check.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.dm.CommonLicenseDM;

import java.util.Properties;

public class CommonLicenseDMJdbc extends AbstractHelpingDatabaseManager implements CommonLicenseDM {

	public CommonLicenseDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);

		// This name identifies the manager to the base class.
		this.setName("Network.CommonLicenseDM");
	}

	/***********************************************************************
	 * @param licenseOID
	 * @return clic
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NoDataException
	 ***********************************************************************/
	@Override
	public CommonLicense getLicense(int licenseOID)
			throws ResourceUnavailableException, DataException, NoDataException {

		// The template carries only the license OID, which is the key super.get looks up.
		CommonLicense clic = new CommonLicense();
		clic.setLicenseOID(licenseOID);

		clic = (CommonLicense) super.get(clic);
		// A null from the base get, meaning no row was found, is turned into NoDataException so
		// callers never receive null.
		if (clic == null) {
			throw new NoDataException("Node License was not found for license OID " + licenseOID + ".");
		}
		return clic;
	}

	/***********************************************************************
	 * @param systemIID
	 * @param prdCode
	 * @return licList[0]
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NoDataException
	 ***********************************************************************/
	@Override
	public CommonLicense getLicense(SystemIID systemIID, String prdCode)
			throws ResourceUnavailableException, DataException, NoDataException {
		// The empty template tells search which kind of object to build; the criteria travel
		// separately in props.
		CommonLicense clic = new CommonLicense();

		Properties props = new Properties();
		// Properties is a Hashtable, so a null prdCode makes setProperty throw
		// NullPointerException before any query runs. A null systemIID fails on the next line.
		props.setProperty("getProductCode", prdCode);
		// Properties holds only strings, so the numeric system ID is converted to text here.
		props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));

		CommonLicense[] licList = (CommonLicense[]) super.search(clic, props);
		// Exactly one match is required: none raises NoDataException, and two or more raise
		// IllegalStateException instead of picking one.
		if (licList.length < 1) {
			throw new NoDataException("Node license was not found for system IID: " + systemIID.getID());
		}
		if (licList.length > 1) {
			throw new IllegalStateException(
					"There is more than one node license registered for system IID: " + systemIID.getID());
		}
		return (licList[0]);
	}

	/***********************************************************************
	 * @param hardwareKey
	 * @param prdCode
	 * @return licList[0]
	 * @throws ResourceUnavailableException
	 * @throws DataException
	 * @throws NoDataException
	 ***********************************************************************/
	@Override
	public CommonLicense getLicense(String hardwareKey, String prdCode)
			throws ResourceUnavailableException, DataException, NoDataException {

		CommonLicense clic = new CommonLicense();
		Properties props = new Properties();

		// The product code and the hardware key together form the criteria; as above, a null value
		// for either throws NullPointerException from Properties.
		props.setProperty("getProductCode", prdCode);
		props.setProperty("getHardwareKey", hardwareKey);

		CommonLicense[] licList = (CommonLicense[]) super.search(clic, props);

		// The same rule applies here: zero matches raise NoDataException and several raise
		// IllegalStateException.
		if (licList.length < 1) {
			throw new NoDataException("Node license was not found for hardware key: " + hardwareKey);
		}
		if (licList.length > 1) {
			throw new IllegalStateException(
					"There is more than one node license registered for hardware key: " + hardwareKey);
		}

		return (licList[0]);
	}

	/***********************************************************************
	 * @param productCode
	 * @return licList
	 * @throws ResourceUnavailableException
	 * @throws DataException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public CommonLicense[] getLicensesByProduct(String productCode)
			throws ResourceUnavailableException, DataException {
		CommonLicense clic = new CommonLicense();
		Properties props = new Properties();

		// Only the product code is used as a criterion, and the result is returned without any
		// count check.
		props.setProperty("getProductCode", productCode);

		CommonLicense[] licList = (CommonLicense[]) super.search(clic, props);

		return (licList);
	}

	/***********************************************************************
	 * @return licList
	 * @throws ResourceUnavailableException
	 * @throws DataException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public CommonLicense[] getLicenses() throws ResourceUnavailableException, DataException {
		CommonLicense product = new CommonLicense();
		Properties props = new Properties();

		// An empty Properties object passes no criteria to search.
		CommonLicense[] licList = (CommonLicense[]) super.search(product, props);

		return (licList);
	}

	/***********************************************************************
	 * @param commonLicense
	 * @return (CommonLicense) super.save(commonLicense)
	 * @throws NotSavedException
	 * @throws TooManyUpdatedException
	 * @throws ExistsAlreadyException
	 * @throws ResourceUnavailableException
	 * @throws DataException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public CommonLicense save(CommonLicense commonLicense) throws NotSavedException, TooManyUpdatedException,
			ExistsAlreadyException, ResourceUnavailableException, DataException {

		// A null license is rejected here with a readable message before the base class is
		// reached.
		if (commonLicense == null) {
			throw new NullPointerException("Common License to save is null.");
		}

		return ((CommonLicense) super.save(commonLicense));
	}

	/***********************************************************************
	 * @param commonLicense
	 * @throws NoDataException
	 * @throws ResourceUnavailableException
	 * @throws DataException {@inheritDoc}
	 ***********************************************************************/
	@Override
	public void delete(CommonLicense commonLicense) throws NoDataException, ResourceUnavailableException, DataException {
		// The base class decides which exceptions to raise; this method only passes them on.
		super.delete(commonLicense);
	}

}
