/*
 * Stores and looks up ProductRecordTranslation records through the inherited database helper. Each
 * lookup builds an empty prototype object and a Properties map from getter names to wanted values,
 * then passes both to the base search. The three search-based lookups throw NoDataException when
 * the search gives null or an empty array, so they never return an empty result. get, save and
 * delete pass a single object straight to the base class. getDataSet turns any failure into
 * ResourceUnavailableException.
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

public class ProductRecordTranslationDMJdbc extends AbstractHelpingDatabaseManager implements ProductRecordTranslationDM {

	private static Logger logger = LogManager.getLogger(ProductRecordTranslationDMJdbc.class);

	/**
	 * The base constructor receives url, library name and SQL helper unchanged; the name set
	 * afterwards is this manager's label in the base class.
	 */
	public ProductRecordTranslationDMJdbc(String url, String libraryName, SQLManagerHelper sqlHelper) {
		super(url, libraryName, sqlHelper);
		setName("NETWORK.ProductRecordTranslationDM");
	}

	/**
	 * Only the object ID is set on a fresh prototype, and the base get fills in the rest. Unlike
	 * the SNMP managers, this method returns whatever the base get returns and does not check for
	 * null.
	 */
	public ProductRecordTranslation get(ObjectID oid) throws DataException, ResourceUnavailableException {
		ProductRecordTranslation p = new ProductRecordTranslation();
		p.setObjectIDInt(oid.getObjectID());
		return (ProductRecordTranslation) super.get(p);
	}

	@Override
	public ProductRecordTranslation getByFilenameRelease(String productName, String fileName,
			String productRelease) throws DataException, ResourceUnavailableException {
		ProductRecordTranslation productRecordTranslation = new ProductRecordTranslation();
		Properties props = new Properties();
		// Keys are getter names on the prototype and values are what those getters must match. A
		// null argument would make setProperty throw before any search runs.
		props.setProperty("getProductName", productName);
		props.setProperty("getFileName", fileName);
		props.setProperty("getProductRelease", productRelease);
		ProductRecordTranslation[] productRecordTranslationList = (ProductRecordTranslation[]) super.search(productRecordTranslation, props);
		// A null result and an empty array are treated the same, so callers get NoDataException
		// with all three key values in the message instead of an empty answer.
		if ((productRecordTranslationList == null) || (productRecordTranslationList.length == 0)) {
			throw new NoDataException("ProductRecordTranslation was not found for Product " + productName
					+ ", File " + fileName + ", and Release " + productRelease);
		}
		// When several rows match, the first element is used, in whatever order the base search
		// returns them.
		return productRecordTranslationList[0];
	}

	/**
	 * Same search as above but without the release key, so every release of the product/file pair
	 * is returned, or NoDataException if there are none.
	 */
	public ProductRecordTranslation[] getListByFilename(String productName, String fileName)
			throws DataException, ResourceUnavailableException {
		ProductRecordTranslation productRecordTranslation = new ProductRecordTranslation();
		Properties props = new Properties();
		props.setProperty("getProductName", productName);
		props.setProperty("getFileName", fileName);
		ProductRecordTranslation[] productRecordTranslationList = (ProductRecordTranslation[]) super.search(productRecordTranslation, props);
		if ((productRecordTranslationList == null) || (productRecordTranslationList.length == 0)) {
			throw new NoDataException("ProductRecordTranslation was not found.");
		}
		return productRecordTranslationList;
	}

	public ProductRecordTranslation[] getList() throws ResourceUnavailableException, DataException {
		ProductRecordTranslation productRecordTranslation = new ProductRecordTranslation();
		// An empty Properties map puts no criteria on the search. An empty table therefore raises
		// NoDataException rather than returning an empty array.
		Properties props = new Properties();
		ProductRecordTranslation[] productRecordTranslationList = (ProductRecordTranslation[]) super.search(productRecordTranslation, props);
		if ((productRecordTranslationList == null) || (productRecordTranslationList.length == 0)) {
			throw new NoDataException("ProductRecordTranslation was not found.");
		}
		return productRecordTranslationList;
	}

	public ProductRecordTranslation save(ProductRecordTranslation productRecordTranslation)
			throws DataException, ResourceUnavailableException {
		return (ProductRecordTranslation) super.save(productRecordTranslation);
	}

	public void delete(ProductRecordTranslation productRecordTranslation)
			throws ResourceUnavailableException, DataException {
		super.delete(productRecordTranslation);
	}

	/**
	 * Any exception from the base getDataSet is rethrown as ResourceUnavailableException with its
	 * cause kept. That includes a null result failing at size().
	 */
	public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
			throws DataSetException, ResourceUnavailableException {
		DataSet dataSet = null;
		int size = 0;

		try {
			dataSet = super.getDataSet(new ProductRecordTranslation(), filter, sort);
			size = dataSet.size();
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}

		return dataSet;
	}

}
