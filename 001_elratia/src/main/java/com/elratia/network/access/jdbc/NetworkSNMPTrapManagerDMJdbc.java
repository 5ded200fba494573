package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;
import com.elratia.network.core.dm.NetworkSNMPTrapManagerDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * NetworkSNMPTrapManagerDMJdbc.java
 *
 */
public class NetworkSNMPTrapManagerDMJdbc extends AbstractHelpingDatabaseManager    implements NetworkSNMPTrapManagerDM {

    /**
     *  Logger instance
     */
    private static Logger logger =  LogManager.getLogger( NetworkSNMPTrapManagerDMJdbc.class );

    /**
     * Creates a new <code>NetworkSNMPTrapManagerDMJdbc</code> instance.
     *
     */
    public NetworkSNMPTrapManagerDMJdbc( String url, String libraryName, SQLManagerHelper helper){
  	    // Passes the JDBC URL, library name and SQL helper to the shared database manager.
  	    super( url, libraryName, helper);
  	    // Name used by the shared framework to identify this data manager; keep it distinct from
  	    // the secure trap manager's name.
  	    setName("NETWORK.NetworkSNMPTrapManagerDM");
    }

  /**
   * Gets an instance of NetworkSNMPTrapManager based on an identifier.
   * @param oid NetworkObjectID
   * @return NetworkSNMPTrapManager instance.
   */
  public NetworkSNMPTrapManager get( ObjectID oid ) throws ResourceUnavailableException, DataException {

	  // The lookup works by example: the key is set on a blank object and the base class finds the
	  // matching row.
	  NetworkSNMPTrapManager snmpTrapManager = new NetworkSNMPTrapManager();

      // The row is found through the product defaults OID, so the passed OID must be a product
      // OID.
      snmpTrapManager.setProductDefaultsOID( oid.getObjectID() );
      // The base class returns null when no row matches, so the check below is needed.
      snmpTrapManager = ( NetworkSNMPTrapManager ) super.get(snmpTrapManager);

      // A missing row is reported as NoDataException, so callers never receive null.
      if ( snmpTrapManager == null )
      	throw new NoDataException("SNMPTrapManager was not found for OID " + oid + ".");

      return snmpTrapManager;

  }

  /**
   *  Retrieve every SNMP Trap Manager in an array
   *@return Array of every SNMPTrapManager
   *@exception  ResourceUnavailableException
   */
  public NetworkSNMPTrapManager[] getList() throws ResourceUnavailableException, DataException {
    // A blank object with no properties reads every trap manager row without a filter.
    NetworkSNMPTrapManager snmpTrapManager = new NetworkSNMPTrapManager();
    NetworkSNMPTrapManager[] snmpTrapManagerList = null;

    Properties props = new Properties();
    // May return null or an empty array when no rows exist.
    snmpTrapManagerList = (NetworkSNMPTrapManager[]) super.search(snmpTrapManager, props);

    return snmpTrapManagerList;

  }

  /**
   *  Retrieves all SNMP Trap Managers for given product
   *
   *@param productDefaultsOID product to get entries for
   *@return list of SNMP Trap Managers for given product
   *@exception  ResourceUnavailableException
   */
  public NetworkSNMPTrapManager[] getListByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException, DataException {
    // The example object selects the table, and the single property below is the filter.
    NetworkSNMPTrapManager snmpTrapManager = new NetworkSNMPTrapManager();
    NetworkSNMPTrapManager[] snmpTrapManagerList = null;

    Properties props = new Properties();
    // Matches rows whose getProductDefaultsOID value equals the OID written as text, for example
    // "42" for OID 42.
    props.setProperty("getProductDefaultsOID", String.valueOf(productDefaultsOID.getObjectID()));

    snmpTrapManagerList = (NetworkSNMPTrapManager[]) super.search(snmpTrapManager, props);

    return snmpTrapManagerList;
  }

  /**
   *  Save (Add or Update) an instance of NetworkSNMPTrapManager
   *@param snmpTrapManager instance to save
   *@exception  ResourceUnavailableException
   */
  public NetworkSNMPTrapManager save( NetworkSNMPTrapManager snmpTrapManager ) throws ResourceUnavailableException,DataException {

      // The base class chooses insert or update. The returned object should replace the caller's
      // copy.
      return (NetworkSNMPTrapManager) super.save(snmpTrapManager);

  }

  /**
   *  Delete an instance of SNMPTrapManager
   *@param snmpTrapManager instance to delete
   *@exception  ResourceUnavailableException
   */
  public void delete( NetworkSNMPTrapManager snmpTrapManager ) throws ResourceUnavailableException,DataException {

      // Removes only the row keyed by this object.
      super.delete(snmpTrapManager);

  }

  /**
   *  Delete all SNMPTrapManager instances for given product
   *@param productDefaultsOID the product identifier for which to delete entries
   *@exception  ResourceUnavailableException
   */
  public void deleteByProduct(ObjectID productDefaultsOID) throws ResourceUnavailableException,  DataException {

    Connection con        = null;
    PreparedStatement stmt = null;

    try {

      // Fails with an exception instead of returning null, so later statements can use the
      // connection directly.
      con = getConnectionOrFail();
      // The library is joined into the SQL text because table qualifiers cannot be bound; the OID
      // is bound to avoid building SQL from values.
      String sql = "delete from " + library + ".rbntm where tmpoid=?";
      
      stmt = con.prepareStatement(sql);
      stmt.setInt(1, productDefaultsOID.getObjectID());
      // Deletes every row with tmpoid equal to the product OID. No matching rows is not an error.
      stmt.executeUpdate();

    } catch (SQLException ex) {

      String errorTxt = "SQL error deleting all SNMP Trap Manager Entries by Product.";
      logger.debug(errorTxt, ex);
      // SQL failures reach callers as ResourceUnavailableException with the original exception
      // attached.
      throw new ResourceUnavailableException(errorTxt, ex);

    } finally {

      // Always releases the statement and connection, including after an exception.
      closeEm(con, stmt, null);

    }

  }

} // NetworkSNMPTrapManagerDMJdbc
