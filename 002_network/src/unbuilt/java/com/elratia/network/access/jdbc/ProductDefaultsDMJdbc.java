/*
 * Reads and writes product defaults records through the inherited helper database manager. Each
 * search builds an empty ProductDefaults as a template and passes filter criteria keyed by getter
 * names; every search except the OID lookup also filters on type "P". Single-record lookups return
 * the first match or throw NoDataException, so callers never get null. Before saving, the record
 * is validated and, when alert paging is on, its escalation device is checked against the
 * recipient manager. Overloads that take a Connection run on the caller's connection; the others
 * pass null.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.util.MessageUtil;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.dm.ProductDefaultsDM;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles all data access for Product Defaults.
 */
public class ProductDefaultsDMJdbc extends AbstractHelpingDatabaseManager
		implements ProductDefaultsDM {

	private static final Logger logger = LogManager.getLogger(ProductDefaultsDMJdbc.class);
	
	/**
	 * May be null; any save that has alert paging enabled then fails with IllegalStateException.
	 */
	private RecipientAM recipientAM = null;
	

	public ProductDefaultsDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper, RecipientAM recipientAM) {
		super(databaseURL, libraryName, helper);
		setName("NETWORK.ProductDefaultsDM");
		
		this.recipientAM = recipientAM;
	}
		
	/**
	 * The inherited get loads the record whose identifier matches the template's, and a null
	 * result becomes NoDataException.
	 */
	public ProductDefaults get(ObjectID oid) throws ResourceUnavailableException, DataException
	{
		ProductDefaults productDefaults = new ProductDefaults();
		productDefaults.setIdentifier(oid);
		productDefaults = (ProductDefaults)super.get(productDefaults);

		if (productDefaults == null) {
			throw new NoDataException("Product Defaults were not found for OID " + oid.getObjectID() + ".");
		}
		else {
			return productDefaults;
		}		
	}
	
	/**
	 * Get all Product Defaults
	 */
	public ProductDefaults[] getList() 
		throws DataException, ResourceUnavailableException 
	{
		ProductDefaults productDefaults = new ProductDefaults();
		productDefaults.setType("P");
		
        Properties props = new Properties();
        // Keys name ProductDefaults getters and values are the strings to match, so "P" keeps only
        // records whose type is P.
        props.setProperty("getType", "P");
		
		// The inherited search result is returned as is, with no emptiness check.
		ProductDefaults[] productDefaultsList = (ProductDefaults[])super.search(productDefaults, props);
				
		return productDefaultsList;
	}
	
	/**
	 * Get Product Defaults by name
	 */
	public ProductDefaults getByName(String name) 
		throws ResourceUnavailableException, DataException 
	{
		ProductDefaults productDefaults = new ProductDefaults();
		
        Properties props = new Properties();
        props.setProperty("getName", name);
        props.setProperty("getType", "P");
		
		ProductDefaults[] productDefaultsList = (ProductDefaults[])super.search(productDefaults, props);					

		// Both a null and a zero-length result count as not found.
		if (productDefaultsList == null || productDefaultsList.length == 0) {
			throw new NoDataException("Product Defaults were not found for Name " + name + ".");
		}
		else {
			// When several records share the name, only the first in search order is returned.
			return productDefaultsList[0];
		}		
	}

	/**
	 * Get Product Defaults by name and Location
	 */
	public ProductDefaults getByNameLocation(Connection con, String name, String location) 
		throws ResourceUnavailableException, DataException 
	{
		ProductDefaults productDefaults = new ProductDefaults();
		
        Properties props = new Properties();
        props.setProperty("getName", name);
        props.setProperty("getLocation", location);
        props.setProperty("getType", "P");
		
		// A null con comes from the two-argument overload and is handed to the inherited search
		// unchanged.
		ProductDefaults[] productDefaultsList = (ProductDefaults[])super.search(con, productDefaults, props);					

		if (productDefaultsList == null || productDefaultsList.length == 0) {
			throw new NoDataException("Product Defaults were not found for Name " + name + " and Location " + location + ".");
		}
		else {
			return productDefaultsList[0];
		}		
	}
	
	public ProductDefaults getByNameLocation(String name, String location) 
		throws ResourceUnavailableException, DataException 
	{
		// Passing null lets the inherited search supply its own connection.
		return getByNameLocation(null, name, location);
	}
	
	/*
	 * Get Product Defaults by Product Code
	 */
	public ProductDefaults getByProductCode(String productCode) 
		throws ResourceUnavailableException, DataException 
	{
		ProductDefaults productHeader = new ProductDefaults();
		
        Properties props = new Properties();
        props.setProperty("getProductCode", productCode);
        props.setProperty("getType", "P");
		
		ProductDefaults[] productHeaderList = (ProductDefaults[])super.search(productHeader, props);									

		// Same first-match rule as the name lookups: with duplicate codes only element 0 is
		// returned.
		if (productHeaderList == null || productHeaderList.length == 0) {
			throw new NoDataException("Product Defaults were not found for Product Code " + productCode + ".");
		}
		else {
			return productHeaderList[0];
		}		
	}
	
	
	/**
	 * Get all Metrics Product Defaults
	 */
	public ProductDefaults[] getMetricsProducts() 
		throws ResourceUnavailableException, DataException 
	{
		
		ProductDefaults productHeader = new ProductDefaults();
		
		// A map of Serializable values is used here, so criteria go to the map-based search
		// overload.
		final HashMap<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("getType", "P");
        // The flag is matched as the string "1".
        map.put("getCanCollectMetrics", "1");
        
		ProductDefaults[] productHeaderList = (ProductDefaults[])super.search(productHeader, map);
				
		// Only a null result throws; an empty array is returned to the caller unchanged.
		if (productHeaderList == null) {
			throw new NoDataException("Product Defaults with metrics collection were not found.");
		}
		else {
			return productHeaderList;
		}		
	}

	/**
	 * Get all Product Defaults that have a product master library, excluding RBS
	 */
	public ProductDefaults[] getListOfProductMasters() 
		throws ResourceUnavailableException, DataException 
	{
		ArrayList goodList = new ArrayList();
		
		ProductDefaults[] productHeaderList = getList();
		
		for (int i = 0; i < productHeaderList.length; i++) {
			ProductDefaults productHeader = productHeaderList[i];
			// Keeps a record when its master library has non-blank text and its code is not RBS in
			// any letter case; for example a library of three spaces trims to length 0 and is
			// dropped, and a code of "rbs" is dropped.
			if ((productHeader.getProductMasterLibrary() != null) &&
			    (productHeader.getProductMasterLibrary() != "") &&
			    (productHeader.getProductMasterLibrary().trim().length() > 0) &&
			    (!productHeader.getProductCode().equalsIgnoreCase("RBS"))){
				goodList.add(productHeader);
			}
		}
		
		// The array is sized to the kept records, so no matches yields a zero-length array.
		ProductDefaults[] productMasterList = new ProductDefaults[goodList.size()];
		goodList.toArray(productMasterList);
				
		return productMasterList;
	}

    public ProductDefaults save(final Connection con, final ProductDefaults productDefaults)
                                throws ResourceUnavailableException, DataException, IllegalStateException
    {
        // Validation runs first, so an invalid record never reaches the device check or the
        // database; its exceptions propagate to the caller.
        productDefaults.validate();
        
        // The device lookup is done only when alert paging is requested, so saves without paging
        // work even with no recipient manager.
        if (productDefaults.isSendAlertPage())
            validateAlertDeviceExistence(productDefaults);
        
        // A null con comes from the single-argument save.
        return (ProductDefaults)super.save(con, productDefaults);

    }
	
	public ProductDefaults save(ProductDefaults productDefaults) 
		throws ResourceUnavailableException, DataException, IllegalStateException 
	{		
		return save(null, productDefaults);
	}
	
	public void delete(ProductDefaults productDefaults) 
		throws NoDataException, ResourceUnavailableException, DataException 
	{
		super.delete(productDefaults);		
	}

    /**
     * Checks that the escalation device name is a valid recipient; with no recipient manager the
     * save is refused whatever the name.
     */
    private void validateAlertDeviceExistence(ProductDefaults productDefaults) 
            throws ResourceUnavailableException, IllegalStateException
    {   
        String alertDeviceName = productDefaults.getEscalateDevice();

        if (recipientAM != null) {
            if (!recipientAM.validateRecipient(alertDeviceName))
                throw new IllegalStateException(MessageUtil.formatMsg("Robot ALERT device name {0} does not exist or is invalid.", 
                                        alertDeviceName));
        }
        else {
            // Raised before any lookup, since there is nothing to validate against.
            throw new IllegalStateException("Robot ALERT is not installed.");
        }

    }
    
    /**
     * Same lookup as the one-argument getByName but run on the caller's connection, for use inside
     * the caller's own unit of work.
     */
    @Override
    public ProductDefaults getByName(final Connection con, final String name) throws ResourceUnavailableException, DataException
    {
        ProductDefaults productDefaults = new ProductDefaults();
        
        Properties props = new Properties();
        props.setProperty("getName", name);
        props.setProperty("getType", "P");
        
        ProductDefaults[] productDefaultsList = (ProductDefaults[])super.search(con, productDefaults, props);                  

        if (productDefaultsList == null || productDefaultsList.length == 0) {
            throw new NoDataException("Product Defaults were not found for Name " + name + ".");
        }
        else {
            return productDefaultsList[0];
        }       
    }

}
