/*
 * Reads, lists, saves and deletes product record translation rows by passing work to the inherited
 * database manager. Each call gives that manager a fresh ProductRecordTranslation as a template,
 * together with either an object id or a Properties set of search criteria. The lookups that go
 * through search treat a null or empty result as an error and throw NoDataException, so callers
 * never get an empty array from them. getDataSet returns the manager's DataSet for filtered,
 * sorted browsing and turns any failure into ResourceUnavailableException.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.ProductRecordTranslation;
import com.elratia.network.core.dm.ProductRecordTranslationDM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductRecordTranslationDMJdbc extends AbstractHelpingDatabaseManager implements
        ProductRecordTranslationDM {
    private static Logger logger = LogManager.getLogger(ProductRecordTranslationDMJdbc.class);

    public ProductRecordTranslationDMJdbc(String databaseURL, String library, SQLManagerHelper helper) {
        super(databaseURL, library, helper);
        setName("NETWORK.ProductRecordTranslationDM");
    }

    /**
     * Builds an empty template whose only populated field is the numeric value of the ObjectID,
     * and the inherited get uses that value to load the matching row.
     */
    public ProductRecordTranslation get(ObjectID oid) throws DataException, ResourceUnavailableException {
        ProductRecordTranslation p = new ProductRecordTranslation();
        p.setObjectIDInt(oid.getObjectID());
        return (ProductRecordTranslation) super.get(p);
    }

    public ProductRecordTranslation getByFilenameRelease(String productName, String fileName, String productRelease)
            throws DataException, ResourceUnavailableException {
        ProductRecordTranslation productRecordTranslation = new ProductRecordTranslation();
        // The three properties are the search criteria for the inherited search. Properties
        // rejects null values, so a null product name, file name or release throws
        // NullPointerException before any query runs.
        Properties props = new Properties();
        props.setProperty("getProductName", productName);
        props.setProperty("getFileName", fileName);
        props.setProperty("getProductRelease", productRelease);

        ProductRecordTranslation[] productRecordTranslationList = (ProductRecordTranslation[]) super.search(
                productRecordTranslation, props);

        if (productRecordTranslationList == null || productRecordTranslationList.length == 0)
            throw new NoDataException("ProductRecordTranslation was not found for Product " + productName
                    + ", File " + fileName + ", and Release " + productRelease);

        // When several rows match all three values, only the first element returned by search
        // comes back and the rest are dropped.
        return productRecordTranslationList[0];
    }

    public ProductRecordTranslation[] getListByFilename(String productName, String fileName) throws DataException,
            ResourceUnavailableException {
        ProductRecordTranslation productRecordTranslation = new ProductRecordTranslation();
        // Uses the same criteria as getByFilenameRelease but without the release, so every release
        // of the file is returned; a null argument fails in setProperty in the same way.
        Properties props = new Properties();
        props.setProperty("getProductName", productName);
        props.setProperty("getFileName", fileName);

        ProductRecordTranslation[] productRecordTranslationList = (ProductRecordTranslation[]) super.search(
                productRecordTranslation, props);

        if (productRecordTranslationList == null || productRecordTranslationList.length == 0)
            throw new NoDataException("ProductRecordTranslation was not found.");

        return productRecordTranslationList;
    }

    public ProductRecordTranslation[] getList() throws ResourceUnavailableException, DataException {
        ProductRecordTranslation productRecordTranslation = new ProductRecordTranslation();
        // An empty Properties puts no criteria on the search, so every row is returned, and an
        // empty table surfaces as NoDataException rather than as an empty array.
        Properties props = new Properties();

        ProductRecordTranslation[] productRecordTranslationList = (ProductRecordTranslation[]) super.search(
                productRecordTranslation, props);

        if (productRecordTranslationList == null || productRecordTranslationList.length == 0)
            throw new NoDataException("ProductRecordTranslation was not found.");

        return productRecordTranslationList;
    }

    public ProductRecordTranslation save(ProductRecordTranslation productRecordTranslation) throws DataException,
            ResourceUnavailableException {
        return (ProductRecordTranslation) super.save(productRecordTranslation);
    }

    public void delete(ProductRecordTranslation productRecordTranslation) throws ResourceUnavailableException,
            DataException {
        super.delete(productRecordTranslation);
    }

    /**
     * Returns the DataSet that this DM uses.
     * 
     * @param userID
     *            the requesting user
     * @param filter
     *            A filter to limit the records retrieved.
     * @param sort
     *            A sort specification.
     * @return the DataSet of product record translations
     * @throws DataSetException
     * @throws ResourceUnavailableException
     */
    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException,
            ResourceUnavailableException {
        DataSet dataSet = null;
        int size = 0;

        // The broad catch takes any exception from the inherited getDataSet or from size(),
        // including DataSetException, and rethrows it as ResourceUnavailableException with the
        // cause attached.
        try {
            dataSet = super.getDataSet(new ProductRecordTranslation(), filter, sort);

            size = dataSet.size();

            return dataSet;
        } catch (Exception ex) {
            throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
        }
    }// end getDataSet

}
