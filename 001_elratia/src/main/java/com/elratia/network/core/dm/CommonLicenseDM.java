package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.CommonLicense;

/**
 * A <code>DM</code> for network licenses.
 * 
 *
 */
public interface CommonLicenseDM extends IAbstractManager
{
    /**
     * The prefix here is "Network." where the other managers use "NETWORK."; lookups by name must
     * match it exactly.
     */
    public static final String MANAGER_NAME = "Network.CommonLicenseDM";

    /**
     * Get a license by ID.
     * 
     * @param id
     * @return the license
     */
    public CommonLicense getLicense(int id) throws ResourceUnavailableException, NoDataException, DataException;

    /**
     * Get the license for a product by SystemIID.
     * 
     * @param systemIID
     * @param product
     * @return the license
     */
    public CommonLicense getLicense(SystemIID systemIID, String product) throws ResourceUnavailableException,
        NoDataException, DataException;

    /**
     * Get the license for a product by product name and version.
     * 
     * @param product
     * @param version
     * @return the license
     */
    public CommonLicense getLicense(String product, String version) throws ResourceUnavailableException,
        NoDataException, DataException;

    /**
     * Get licenses for all installed products.
     * 
     * @return the licenses
     */
    public CommonLicense[] getLicenses() throws ResourceUnavailableException, DataException;

    /**
     * Get licenses for a particular product by product name only. Multiple licenses can be returned.
     * 
     * @param product
     * @return the licenses
     */
    public CommonLicense[] getLicensesByProduct(String product) throws ResourceUnavailableException, DataException;

    /**
     * Save (Insert or Update) a CommonLicense.
     * 
     * @param commonLicense
     * @return the saved object
     * @throws ExistsAlreadyException
     * @throws ResourceUnavailableException
     * @throws NotSavedException
     */
    public CommonLicense save(CommonLicense commonLicense) throws NotSavedException, TooManyUpdatedException,
        ExistsAlreadyException, ResourceUnavailableException, DataException;

    /**
     * Delete a CommonLicense.
     * 
     * @param commonLicense
     * @throws ResourceUnavailableException
     */
    public void delete(CommonLicense commonLicense) throws ResourceUnavailableException, DataException;

}
