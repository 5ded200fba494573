/*
 * Looks up, lists, saves and deletes common license records through the inherited helping database
 * manager. Each lookup fills a fresh CommonLicense template and then either fetches by license OID
 * or passes string criteria in a Properties object to the inherited search. The lookups by system
 * IID or hardware key require exactly one match, while the list methods return whatever the search
 * yields.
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

        setName("Network.CommonLicenseDM");

    }

    /**
     * Looks the license up by its OID through the inherited get and turns a null result into
     * NoDataException.
     */
    public CommonLicense getLicense(int licenseOID) throws ResourceUnavailableException, DataException, NoDataException {

        CommonLicense clic = new CommonLicense();

        clic.setLicenseOID(licenseOID);

        clic = (CommonLicense) super.get(clic);

        if (clic == null) {
            throw new NoDataException("Node License was not found for license OID " + licenseOID + ".");
        }

        return clic;
    }

    public CommonLicense getLicense(SystemIID systemIID, String prdCode) throws ResourceUnavailableException, DataException,
            NoDataException {

        CommonLicense clic = new CommonLicense();

        Properties props = new Properties();
        // The criteria keys are the strings shown here. The system IID is passed as the decimal
        // string of its numeric ID, so ID 17 becomes "17".
        props.setProperty("getProductCode", prdCode);
        props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));

        CommonLicense[] licList = (CommonLicense[]) (CommonLicense[]) super.search(clic, props);

        // Exactly one match is required. None gives NoDataException, and two or more give
        // IllegalStateException rather than picking one.
        if (licList.length < 1) {
            throw new NoDataException("Node license was not found for system IID: " + systemIID.getID());
        } else if (licList.length > 1) {
            throw new IllegalStateException("There is more than one node license registered for system IID: " + systemIID.getID());
        }

        return licList[0];
    }

    /**
     * Follows the same single-match rule as the system IID lookup, with the hardware key used as
     * the criterion in place of the system IID.
     */
    public CommonLicense getLicense(String hardwareKey, String prdCode) throws ResourceUnavailableException, DataException,
            NoDataException {

        CommonLicense clic = new CommonLicense();

        Properties props = new Properties();
        props.setProperty("getProductCode", prdCode);
        props.setProperty("getHardwareKey", hardwareKey);

        CommonLicense[] licList = (CommonLicense[]) (CommonLicense[]) super.search(clic, props);

        if (licList.length < 1) {
            throw new NoDataException("Node license was not found for hardware key: " + hardwareKey);
        } else if (licList.length > 1) {
            throw new IllegalStateException("There is more than one node license registered for hardware key: " + hardwareKey);
        }

        return licList[0];
    }

    /**
     * Searches by product code alone and returns the array as the search gives it, so no match
     * count is enforced here.
     */
    public CommonLicense[] getLicensesByProduct(String productCode) throws ResourceUnavailableException, DataException {

        CommonLicense clic = new CommonLicense();

        Properties props = new Properties();
        props.setProperty("getProductCode", productCode);

        CommonLicense[] licList = (CommonLicense[]) (CommonLicense[]) super.search(clic, props);

        return licList;
    }

    public CommonLicense[] getLicenses() throws ResourceUnavailableException, DataException {

        CommonLicense product = new CommonLicense();

        Properties props = new Properties();

        // An empty Properties object passes no criteria to the search.
        CommonLicense[] licList = (CommonLicense[]) (CommonLicense[]) super.search(product, props);

        return licList;
    }

    public CommonLicense save(CommonLicense commonLicense) throws NotSavedException, TooManyUpdatedException, ExistsAlreadyException,
            ResourceUnavailableException, DataException {

        // A null license is rejected here with an explicit message instead of being passed on to
        // the inherited save.
        if (commonLicense == null) {
            throw new NullPointerException("Common License to save is null.");
        }

        return (CommonLicense) super.save(commonLicense);
    }

    public void delete(CommonLicense commonLicense) throws NoDataException, ResourceUnavailableException, DataException {
        super.delete(commonLicense);
    }
}
