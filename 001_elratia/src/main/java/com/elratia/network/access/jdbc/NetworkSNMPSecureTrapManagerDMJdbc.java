package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;
import com.elratia.network.core.dm.NetworkSNMPSecureTrapManagerDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * NetworkSNMPSecureTrapManagerDMJdbc.java
 *
 */
public class NetworkSNMPSecureTrapManagerDMJdbc extends AbstractHelpingDatabaseManager
    implements NetworkSNMPSecureTrapManagerDM
{

    /**
     *  Logger instance
     */
    private static Logger logger =   
                LogManager.getLogger( NetworkSNMPSecureTrapManagerDMJdbc.class );
    
    /**
     * Creates a new <code>NetworkSNMPSecureTrapManagerDMJdbc</code> instance.
     *
     */
    public NetworkSNMPSecureTrapManagerDMJdbc( String url, String libraryName, SQLManagerHelper helper)
    {
  	// Passes the JDBC URL, library name and SQL helper to the shared database manager, which
  	// builds the connections and table names used below.
  	super( url, libraryName, helper);
  	// This name identifies the data manager to the shared framework, so it must stay unique among
  	// the data managers.
  	setName("NETWORK.NetworkSNMPSecureTrapManagerDM");
    }

    
  /**
   * Gets an instance of NetworkSNMPSecureTrapManager based on an identifier.
   * @param oid NetworkObjectID
   * @return NetworkSNMPSecureTrapManager instance.
   */
  public NetworkSNMPSecureTrapManager get( ObjectID oid ) throws ResourceUnavailableException, DataException {
    
	  // The lookup works by example: a blank business object is filled with the key and handed to
	  // the base class to find the matching row.
	  NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();
      
      // Only the product defaults OID is set, so the row is found by product and not by any
      // separate manager key.
      snmpSecureTrapManager.setProductDefaultsOID( oid.getObjectID() );
      // The base class returns null instead of throwing when no row matches, so the check below is
      // needed.
      snmpSecureTrapManager = ( NetworkSNMPSecureTrapManager ) super.get(snmpSecureTrapManager);
      
      // Callers always get a populated object or an exception, never null.
      if ( snmpSecureTrapManager == null )
      	throw new NoDataException("SNMPSecureTrapManager was not found for OID " + oid + ".");

      return snmpSecureTrapManager;
      
  }
    
  /**
   *  Retrieve every SNMP Secure Trap Manager in an array
   *@return Array of every SNMPSecureTrapManager
   *@exception  ResourceUnavailableException
   */
  public NetworkSNMPSecureTrapManager[] getList() throws ResourceUnavailableException, DataException {
    // A blank object with no search properties tells the base class which table to read with no
    // filter.
    NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();
    NetworkSNMPSecureTrapManager[] snmpSecureTrapManagerList = null;

    Properties props = new Properties(); 
    // The cast is needed because the base search returns a generic array whose runtime type
    // follows the example object. The result may be null or empty when the table has no rows.
    snmpSecureTrapManagerList = (NetworkSNMPSecureTrapManager[]) super.search(snmpSecureTrapManager, props);
    
    return snmpSecureTrapManagerList;
  }
  
  /**
   *  Retrieves all SNMP Secure Trap Managers for given product
   * 
   *@param productDefaultsOID product to get entries for
   *@return list of SNMP Secure Trap Managers for given product
   *@exception  ResourceUnavailableException
   */
  public NetworkSNMPSecureTrapManager[] getListByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException, DataException {
    // The example object picks the table; the property set below supplies the only filter.
    NetworkSNMPSecureTrapManager snmpSecureTrapManager = new NetworkSNMPSecureTrapManager();
    NetworkSNMPSecureTrapManager[] snmpSecureTrapManagerList = null;

    Properties props = new Properties(); 
    // The property key names the getter whose column is matched, and the value is the numeric OID
    // as text. For example, OID 42 gives the filter getProductDefaultsOID = "42".
    props.setProperty("getProductDefaultsOID", String.valueOf(productDefaultsOID.getObjectID()));
    
    // May return null or an empty array when the product has no secure trap managers.
    snmpSecureTrapManagerList = (NetworkSNMPSecureTrapManager[]) super.search(snmpSecureTrapManager, props);
    
    return snmpSecureTrapManagerList;
  }

  /**
   *  Save (Add or Update) an instance of NetworkSNMPSecureTrapManager
   *@param snmpSecureTrapManager instance to save
   *@exception  ResourceUnavailableException
   */
  public NetworkSNMPSecureTrapManager save( NetworkSNMPSecureTrapManager snmpSecureTrapManager ) throws ResourceUnavailableException,DataException {

      // The base class decides between insert and update. Callers should use the returned object,
      // since it may carry keys assigned on insert.
      return (NetworkSNMPSecureTrapManager) super.save(snmpSecureTrapManager);

  }
    /**
     *  Delete an instance of SNMPSecureTrapManager
     *@param snmpSecureTrapManager instance to delete
     *@exception  ResourceUnavailableException
     */
    public void delete( NetworkSNMPSecureTrapManager snmpSecureTrapManager ) throws ResourceUnavailableException,DataException {

        // Removes the single row matching this object's key; deleting every row for a product goes
        // through deleteByProduct.
        super.delete(snmpSecureTrapManager);

    }

    /**
     *  Delete all SNMPSecureTrapManager instances for given product
     *@param productDefaultsOID the product identifier for which to delete entries
     *@exception  ResourceUnavailableException
     */
    public void deleteByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException,  DataException {
    
        // Declared outside the try so the finally block can release whatever was opened before a
        // failure.
        Connection con        = null;
        PreparedStatement stmt = null;
    
        try {
    
        // Throws instead of returning null when no connection is available, so later lines can
        // assume a live connection.
        con = getConnectionOrFail();
        // The library name is joined into the SQL because a table qualifier cannot be a bind
        // parameter; the product OID stays a bound parameter.
        String sql = "delete from " + library +  ".rbnstm where stmpoid=?";
        stmt = con.prepareStatement(sql);
        // Every row whose stmpoid equals the product OID is removed. Zero matching rows is not an
        // error.
        stmt.setInt(1, productDefaultsOID.getObjectID());
        stmt.executeUpdate();
    
        } catch (SQLException ex) {
    
        String errorTxt = "SQL error deleting all SNMP Secure Trap Manager Entries by Product.";
        // Logged only at debug level; the wrapped exception carries the cause to the caller.
        logger.debug(errorTxt, ex);
        throw new ResourceUnavailableException(errorTxt, ex);
    
        } finally {
    
        // Runs on success and on failure so the statement and connection are always released; the
        // null means there is no result set.
        closeEm(con, stmt, null);
    
        }
    
    }

} // NetworkSNMPSecureTrapManagerDMJdbc
