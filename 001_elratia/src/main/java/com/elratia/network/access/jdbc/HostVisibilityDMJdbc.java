/*
 * Reads, searches, saves and deletes host visibility records through the inherited helper-based
 * database manager. get sets only the object ID on a probe and turns a null result into
 * NoDataException. getByAddressPort passes its filter to the base search as Properties keyed
 * getHostAddress and getHostPort; getList passes an empty Properties object. deleteByList deletes
 * element by element and sums the counts, while deleteAll issues one unconditional SQL delete on
 * the rbnhv table of the configured library.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.dm.HostVisibilityDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JDBC Data Manager for Hosts Visibility Records
 *
 */
public class HostVisibilityDMJdbc extends AbstractHelpingDatabaseManager implements HostVisibilityDM {

  private static Logger logger = LogManager.getLogger(HostVisibilityDMJdbc.class);
  
  public HostVisibilityDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
    super(databaseURL, libraryName, helper);
    setName("NETWORK.HostVisibilityDM");
  }
  
  public HostVisibility get(ObjectID oid) throws ResourceUnavailableException, DataException {

    HostVisibility hostVisibility = new HostVisibility();
    hostVisibility.setObjectIDInt(oid.getObjectID());

    hostVisibility = (HostVisibility) super.get(hostVisibility);

    if (hostVisibility == null) {
      throw new NoDataException("Host Visibility was not found for OID " + oid.getObjectID());
    }

    return hostVisibility;
  }

  /**
   * The port goes in as a string because Properties holds only strings. When several records
   * match, only the first element of the search result is returned; when none match,
   * NoDataException is thrown.
   */
  public HostVisibility getByAddressPort(String address, int port) throws ResourceUnavailableException, DataException {

    HostVisibility hostVisibility = new HostVisibility();
    HostVisibility[] hostVisibilityList = null;

	Properties props = new Properties();
    props.setProperty("getHostAddress", address);
    props.setProperty("getHostPort", String.valueOf(port));
       
    hostVisibilityList = (HostVisibility[]) super.search(hostVisibility, props);

    if (hostVisibilityList == null || hostVisibilityList.length == 0) {
	  throw new NoDataException("Host Visibility was not found for the address " + address + " with port " + port);
    }
    return hostVisibilityList[0];
  }
  
  /**
   * Empty properties give the search no filter; the result is returned as is, so it may be null.
   */
  public HostVisibility[] getList() throws DataException, ResourceUnavailableException {

    HostVisibility hostVisibility = new HostVisibility();
    Properties props = new Properties();
    
    HostVisibility[] hostVisibilityList = (HostVisibility[]) super.search(hostVisibility, props);

    return hostVisibilityList;
  }


  public HostVisibility save(HostVisibility hostVisibility) throws ResourceUnavailableException, DataException {

    return (HostVisibility) super.save(hostVisibility);
  }

  public void delete(HostVisibility hostVisibility) throws NoDataException, ResourceUnavailableException, DataException {

    super.delete(hostVisibility);
  }
  
  /**
   * Adds up the counts returned by the base delete for each element. A null or empty array returns
   * 0. An exception from one delete propagates and ends the loop, leaving later elements
   * unprocessed.
   */
  public int deleteByList(HostVisibility[] hostVisibility)
          throws NoDataException, ResourceUnavailableException, DataException {
    
    int numDeleted = 0;
    for (int i=0; (hostVisibility != null) && i<hostVisibility.length; i++) {
      numDeleted += super.delete(hostVisibility[i]);
    }
    
    return numDeleted;
  }

  /**
   * Deletes every row of the table, since the statement has no WHERE clause. An SQLException is
   * logged at debug level, rethrown as ResourceUnavailableException, and the connection is
   * released in finally.
   */
  public void deleteAll() throws NoDataException, ResourceUnavailableException, DataException {

    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = getConnectionOrFail();

      String sql = "delete from " + library + ".rbnhv ";

      stmt = con.prepareStatement(sql);
     
      stmt.executeUpdate();
    } catch (SQLException ex) {
      String errorTxt = "SQL error deleting all HostVisibility objects.";
      logger.debug(errorTxt, ex);
      throw new ResourceUnavailableException(errorTxt, ex);
    } finally {
      closeEm(con, stmt, null);
    }
  }

}
