package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.TooManyUpdatedException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.ProductInstanceDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JDBC-based data access manager for Product Instances
 */
public class ProductInstanceDMJdbc extends AbstractHelpingDatabaseManager implements
		ProductInstanceDM {

	private static final Logger logger = LogManager.getLogger(ProductInstanceDMJdbc.class);
	
	public ProductInstanceDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
		super(databaseURL, libraryName, helper);
		setName("NETWORK.ProductInstanceDM");

	}

	/**
	 * Retrieves the product instance for the given ProductIID.
	 * 
	 * @param productIID - The ProductIID is used to retrieve the ProductInstance
	 * @return The ProductInstance with the given ProductIID
	 */
	public ProductInstance get(ProductIID productIID) throws ResourceUnavailableException, DataException
	{
		// Like the ProductDefaults lookup, a null from the base get becomes a NoDataException
		// rather than a null return.
		ProductInstance product = new ProductInstance();
		product.setIdentifier(productIID);
		product = (ProductInstance)super.get(product);
		
		if (product == null) {
			throw new NoDataException("Product Instance was not found for PIID " + productIID.getID() + ".");
		}
		
		return product;
	}
			

	/**
	 * Get all products for a given system known by Robot
	 */
	public ProductInstance[] getListBySystem(SystemIID systemIID) 
		throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();
		
        // systemIID is used without a null check, so a null argument throws NullPointerException.
        // The ID is passed to the search as its decimal string.
        Properties props = new Properties();
        props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
       	        
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);
			
		// Results are sorted with a null sort argument, which leaves the ordering to
		// ProductInstance.sort.
		ProductInstance.sort((Proxy[])productList, null);
		
		return productList;
	}
	
	
	/**
	 * Get all Product Instances
	 */
	public ProductInstance[] getList() 
		throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();
		// An empty property set applies no filter, so this returns every product instance.
		Properties props = new Properties();		

		
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);
			
		ProductInstance.sort((Proxy[])productList, null);
		
		return productList;
	}

	/**
	 * Get all Product Instances matching given product name
	 */
	public ProductInstance[] getListByName(String productName) 
		throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();
		
        Properties props = new Properties();
        props.setProperty("getName", productName);
        
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);
						
		ProductInstance.sort((Proxy[])productList, null);

		return productList;
	}

	/**
	 * Get all Product Instances matching given product name and system
	 */
	public ProductInstance[] getListByNameSystem(String productName, SystemIID systemIID)
	throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();

		Properties props = new Properties();
		props.setProperty("getName", productName);
		props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));

		ProductInstance[] productList = (ProductInstance[])super.search(product, props);					

		// Unlike the other list lookups, this one treats an empty result as an error and throws
		// NoDataException instead of returning it.
		if (productList == null || productList.length == 0) {
			throw new NoDataException("No Product Instances were found for Product " + productName + " and SIID" +
					systemIID.getID() + ".");
		}
		else {
			ProductInstance.sort((Proxy[])productList, null);

			return productList;
		}		
	}


	/**
	 * Get all Product Instances matching given node Product IID
	 */
	public ProductInstance[] getListByNode(ProductIID nodeProductIID) 
		throws ResourceUnavailableException, DataException
	{
		return getListByNode(nodeProductIID, false);
	}	


	/**
	 * Get all Product Instances matching given node Product IID,
	 * optionally including the node itself
	 */
	public ProductInstance[] getListByNode(ProductIID nodeProductIID, boolean includeNode) 
		throws ResourceUnavailableException, DataException
	{
		// Child records are copied into a Vector so the node's own record can be appended after
		// them.
		Vector productVector = new Vector();
		ProductInstance product = new ProductInstance();
		
        Properties props = new Properties();
        props.setProperty("getNodeProductIID", String.valueOf(nodeProductIID.getID()));
        
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);				
		
		if ((productList != null) &&
			(productList.length > 0)) {
			for (int i = 0; i < productList.length; i++) {
				productVector.add(productList[i]);
			}
		}
		
		if (includeNode) {
			// get throws NoDataException when the node itself is missing, so includeNode=true
			// fails rather than returning only the children. The null check after it never fires.
			product = get(nodeProductIID);
			if (product != null) {
				productVector.add(product);
			}
		}
		
		// When nothing was collected, productList keeps the search result, which may be null or
		// empty, and that value is what gets sorted and returned.
		if (productVector.size() > 0) {
			productList = new ProductInstance[productVector.size()];			
			productVector.toArray(productList);			
		}
		
		ProductInstance.sort((Proxy[])productList, null);
		
		return productList;
	}
	
	
	/**
	 * Get all Product Instances matching given product code
	 */
	public ProductInstance[] getListByProductCode(String productCode) 
		throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();
		
        Properties props = new Properties();
        props.setProperty("getProductCode", productCode);
        
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);				
			
		ProductInstance.sort((Proxy[])productList, null);
		
		return productList;
	}	
	

	/**
	 * Get all Product Instances matching given product code and system
	 */
	public ProductInstance[] getListByProductCodeSystem(String productCode, SystemIID systemIID) 
		throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();
		
        Properties props = new Properties();
        props.setProperty("getProductCode", productCode);
        props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
        
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);					
			
		ProductInstance.sort((Proxy[])productList, null);
		
		return productList;
	}	

	/**
	 * Retrieves the product instance for the given SystemIID and Location.
	 * 
	 * @param systemIID - the SystemIID of the product
	 * @param location - the location of the product
	 * @return The first ProductInstance with the given SystemIID and Location
	 */
	public ProductInstance getByLocation(SystemIID systemIID, String location) 
		throws ResourceUnavailableException, DataException
	{
		// Unlike the other lookups, both arguments are checked for null before they are turned
		// into search properties.
		ValidationHelper.checkForNull("SystemIID", systemIID);
		ValidationHelper.checkForNull("Location", location);

		ProductInstance product = new ProductInstance();
		
        Properties props = new Properties();
        props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
        props.setProperty("getLocation", location);
               
  	  	ProductInstance[] productList = (ProductInstance[])super.search(product, props);					

		if (productList == null || productList.length == 0) {
			throw new NoDataException("No Product Instances were found for Location " + location + " and SIID" +
					systemIID.getID() + ".");
		}
		else {
			// When several instances share the system and location, the first one found is
			// returned.
			return productList[0];
		}		
	}	

	/**
	 * Retrieves the product instance by SystemIID, Name, and Location
	 * 
	 * @param systemIID - the SystemIID of the PRODUCT
	 * @param name - the Robot name of the PRODUCT
	 * @param location - the Robot location of the PRODUCT
	 * @return The ProductInstance with the given SystemIID, Name, and Location
	 */
	public ProductInstance getByNameLocation(SystemIID systemIID, String name, String location) 
		throws ResourceUnavailableException, DataException
	{
		ProductInstance product = new ProductInstance();
		
        Properties props = new Properties();
        props.setProperty("getSystemIID", String.valueOf(systemIID.getID()));
        props.setProperty("getName", name);
        props.setProperty("getLocation", location);
        
		ProductInstance[] productList = (ProductInstance[])super.search(product, props);									

		if (productList == null || productList.length == 0) {
			throw new NoDataException("No Product Instances were found for Name " + name + " and Location " + location 
					+ " and SIID" + systemIID.getID() + ".");
		}
		else {
			return productList[0];
		}		
	}	
	

	/**
	 * Get all 'nodes' from the R/9 system.
     */
	public DataSet getR9Nodes() 
		throws DataSetException, ResourceUnavailableException 
	{
		// Selects instances with product code "NOD" and relmod "R09". The numeric operator and
		// conjunction codes belong to the filter classes.
		DataSet dataSet = null;
		
		try{
			DataFilter filter = new DataFilter();
			SortField sort = null;
			// operator and conjunction codes as defined by the filter classes
			filter.addCriteria(new FilterCriteria("getProductCode", "NOD", 0));
			filter.addCriteria(new FilterCriteria("getRelmod", "R09", 6));	
			filter.setConjunction(0);
			
			dataSet = super.getDataSet(new ProductInstance(), filter, sort);
			return dataSet;
			
		} catch (Exception ex) {
			// Every failure, including a bad filter, reaches the caller as
			// ResourceUnavailableException with the cause attached.
			throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
		}
	}

	/**
	 * Persists a Product Instance to the Store.
	 * 
	 * @param product - The ProductInstance to be persisted.
	 */
	public ProductInstance save(ProductInstance product) 
		throws NotSavedException, TooManyUpdatedException, ExistsAlreadyException, 
	       ResourceUnavailableException, DataException
	{	    
		// Rejects null here with a message, before the base save is reached.
		if (product == null) {
			throw new NullPointerException("Product Instance to save is null.");
		}
    	
		return (ProductInstance)super.save(product);
	}

	/**
	 * Deletes the given ProductInstance.
	 * 
	 * @param product - The Product Instance to be deleted.
	 */
	public void delete(ProductInstance product) 
		throws NoDataException, ResourceUnavailableException, DataException
	{
		super.delete(product);		
	}

	@Override
	public void deleteAll() 
			throws NoDataException, ResourceUnavailableException, DataException
	{
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();

			// Removes every row in the library's RBNPRD table with no WHERE clause. The library
			// name is concatenated into the SQL text, not bound as a parameter.
			String sql = "delete from " + library + ".RBNPRD ";
			stmt = con.prepareStatement(sql);
			stmt.executeUpdate();

		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all Product Instances.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			// Runs on both success and failure, so the connection and statement are always
			// released.
			closeEm(con, stmt, null);
		}
	}


	/**
	 * Deletes any records associated with this product.
	 * 
	 */
	@Override
	public void deleteProduct(ProductIID productIID) 
			throws ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();

			int pid = productIID.getID();
			
			if (logger.isDebugEnabled()) {
				logger.debug("About to remove the product IID:" + pid);
			}
			// Deletes the instance's own row, matched by PRDPIID. It leaves rows that reference it
			// through PRDNPIID, which deleteByNodeProductIID removes.
			String sql = "delete from " + library + ".RBNPRD where PRDPIID = ? ";
			
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, pid);
			// When no row matches, the count is 0 and no exception is raised.
			int deleted = stmt.executeUpdate();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Deleted " + deleted + " product instance ID records for PID " + pid + ".");
			}

		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all Product Instances.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}


	/**
	 * Deletes all Product Instances belonging to the given node Product IID,
	 * optionally including the node itself.
	 * 
	 * @param productIID - The node Product IID.
	 * @param includeNode - whether the node's own record is deleted too.
	 */
	public void deleteByNodeProductIID(ProductIID productIID, boolean includeNode) 
		throws ResourceUnavailableException
	{
		Connection con = null;
		PreparedStatement stmt = null;

		try {
			con = getConnectionOrFail();

			int pid = productIID.getID();
			// Matches children by PRDNPIID. With includeNode the OR adds the node's own row
			// (PRDPIID), so one statement removes both.
			StringBuffer sql = new StringBuffer("delete from " + library + ".RBNPRD where PRDNPIID = ? ");
			if (includeNode) {
				sql.append(" or PRDPIID = ?");
			}
			if (logger.isDebugEnabled()) {			
				logger.debug("Removing product IID " + pid + ".");
			}
			stmt = con.prepareStatement(sql.toString());
			stmt.setInt(1, pid);
			// The second placeholder exists only when includeNode added the OR clause. Binding
			// must follow the same condition, or parameter index 2 would be missing or out of
			// range.
			if (includeNode) {
				stmt.setInt(2, pid);
			}
			int deleted = stmt.executeUpdate();
			
			if (logger.isDebugEnabled()) {
				logger.debug("Deleted " + deleted + " product instance ID records for PID " + pid + ".");
			}

		} catch (SQLException ex) {
			String errorTxt = "SQL error deleting all Product Instances.";
			logger.debug(errorTxt, ex);
			throw new ResourceUnavailableException(errorTxt, ex);
		} finally {
			closeEm(con, stmt, null);
		}
	}


}
