/*
 * Reads, lists, saves and deletes Host records through the inherited helper-based database
 * manager, and runs two direct SQL statements against the RBNCS table of the configured library.
 * Lookups fill a probe Host with the key or filter and hand it to the base get or search. The list
 * methods run one search for the local host type and one for the remote host type, then merge the
 * results into one array. deleteAll and setAllDisconnected each take a connection, run one
 * prepared statement limited to rows whose csishost is one of the two host types, and release it
 * in finally.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.HostDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JDBC Data Manager for Hosts
 *
 */
public class HostDMJdbc extends AbstractHelpingDatabaseManager implements HostDM {

  private static Logger logger = LogManager.getLogger(HostDMJdbc.class);

  public HostDMJdbc(String databaseURL, String libraryName, SQLManagerHelper helper) {
    super(databaseURL, libraryName, helper);
    setName("NETWORK.HostDM");
  }

  /**
   * Only the identifier is set on the probe Host; a null result from the base get is turned into
   * NoDataException, so callers never receive null.
   */
  public Host get(ProductIID productIID) throws ResourceUnavailableException, DataException {

    Host host = new Host();
    host.setIdentifier(productIID);

    host = (Host) super.get(host);

    if (host == null) {
      throw new NoDataException("Host was not found for PIID " + productIID.getID() + ".");
    }

    return host;
  }

  /**
   * Searches local hosts, then remote hosts, keeping only those whose visibility OID equals the
   * argument, so local matches come before remote ones. Example: local OIDs 1, 2, 1 and one remote
   * with OID 1, argument 1, gives an array of three hosts. Returns null, not an empty array, when
   * nothing matches.
   */
  public Host[] getListByHostVisibility(int hostVisibilityOID) throws DataException, ResourceUnavailableException {

    Vector hostVector = new Vector();
    Host[] hostList = null;
    Host host = new Host();
    Properties props = new Properties();

    // The same probe Host serves both searches; only the getType property changes, and property
    // values must be strings, hence String.valueOf.
    props.setProperty("getType", String.valueOf(Host.TYPE_LOCAL));
    hostList = (Host[]) super.search(host, props);
    if ((hostList != null) && (hostList.length > 0)) {
      if (logger.isTraceEnabled()) {
        logger.trace("Found " + hostList.length + " Local Hosts.");
      }
      for (int i = 0; i < hostList.length; i++) {
    	if (hostList[i].getHostVisibilityOID() == hostVisibilityOID) {
          hostVector.add(hostList[i]);
          if (logger.isTraceEnabled()) {
            logger.trace("Local Host is " + hostList[i].getAliasName());
          }
        }
      }
    } else {
      if (logger.isTraceEnabled()) {
        logger.trace("No Local Hosts found.");
      }
    }

    // A fresh Properties replaces the first, so getType holds only the remote type for the second
    // search.
    props = new Properties();
    props.setProperty("getType", String.valueOf(Host.TYPE_REMOTE_HOST));
    hostList = (Host[]) super.search(host, props);
    if ((hostList != null) && (hostList.length > 0)) {
      if (logger.isTraceEnabled()) {
        logger.trace("Found " + hostList.length + " Remote Hosts.");
      }
      for (int i = 0; i < hostList.length; i++) {
    	if (hostList[i].getHostVisibilityOID() == hostVisibilityOID) {
          hostVector.add(hostList[i]);
          if (logger.isTraceEnabled()) {
            logger.trace("Remote Host is " + hostList[i].getAliasName());
          }
        }
      }
    } else {
      if (logger.isTraceEnabled()) {
        logger.trace("No Remote Hosts found.");
      }
    }

    if (hostVector.size() > 0) {
      hostList = new Host[hostVector.size()];
      hostVector.toArray(hostList);
    } else {
      logger.debug("No Hosts found for Host Visibility OID " + hostVisibilityOID);
      hostList = null;
    }
    return hostList;
  }
  
  /**
   * With includeRemote false only the local search runs. When neither search finds anything, the
   * value returned is whatever the last search returned, which may be null or an empty array.
   */
  public Host[] getList(boolean includeRemote) throws DataException, ResourceUnavailableException {

    Vector hostVector = new Vector();
    Host[] hostList = null;
    Host host = new Host();
    Properties props = new Properties();

    props.setProperty("getType", String.valueOf(Host.TYPE_LOCAL));
    hostList = (Host[]) super.search(host, props);
    if ((hostList != null) && (hostList.length > 0)) {
      if (logger.isTraceEnabled()) {
        logger.trace("Found " + hostList.length + " Local Hosts.");
      }
      for (int i = 0; i < hostList.length; i++) {
        hostVector.add(hostList[i]);
        if (logger.isTraceEnabled()) {
          logger.trace("Local Host is " + hostList[i].getAliasName());
        }
      }
    } else {
      if (logger.isTraceEnabled()) {
        logger.trace("No Local Hosts found.");
      }
    }

    if (includeRemote) {
      props = new Properties();
      props.setProperty("getType", String.valueOf(Host.TYPE_REMOTE_HOST));
      hostList = (Host[]) super.search(host, props);
      if ((hostList != null) && (hostList.length > 0)) {
        if (logger.isTraceEnabled()) {
          logger.trace("Found " + hostList.length + " Remote Hosts.");
        }
        for (int i = 0; i < hostList.length; i++) {
          hostVector.add(hostList[i]);
          if (logger.isTraceEnabled()) {
            logger.trace("Remote Host is " + hostList[i].getAliasName());
          }
        }
      } else {
        if (logger.isTraceEnabled()) {
          logger.trace("No Remote Hosts found.");
        }
      }
    }
    if (hostVector.size() > 0) {
      hostList = new Host[hostVector.size()];
      hostVector.toArray(hostList);
    }
    return hostList;
  }

  public Host save(Host host) throws ResourceUnavailableException, DataException {

    return (Host) super.save(host);
  }

  public void delete(Host host) throws NoDataException, ResourceUnavailableException, DataException {

    super.delete(host);
  }

  /**
   * Removes only host rows, those whose csishost is the local or remote type; other rows in RBNCS
   * are left alone. An SQLException is logged at debug level and rethrown as
   * ResourceUnavailableException.
   */
  public void deleteAll() throws NoDataException, ResourceUnavailableException, DataException {

    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = getConnectionOrFail();

      String sql = "delete from " + library + ".RBNCS" + " where csishost=? or csishost=?";

      stmt = con.prepareStatement(sql);

      stmt.setInt(1, Host.TYPE_LOCAL);
      stmt.setInt(2, Host.TYPE_REMOTE_HOST);

      stmt.executeUpdate();
    } catch (SQLException ex) {
      String errorTxt = "SQL error deleting all Hosts.";
      logger.debug(errorTxt, ex);
      throw new ResourceUnavailableException(errorTxt, ex);
    } finally {
      // Runs on success and failure alike, so the connection and statement are released even when
      // the delete throws.
      closeEm(con, stmt, null);
    }
  }

  /**
   * Marks every host row as disconnected in one update. Parameter 1 is the state for "set";
   * parameters 2 and 3 are the two host types in the "where" clause, matching the placeholder
   * order.
   */
  public void setAllDisconnected() throws ResourceUnavailableException, DataException {

    Connection con = null;
    PreparedStatement stmt = null;

    try {
      con = getConnectionOrFail();

      String sql = "update " + library + ".RBNCS "
          + " set csstate=? " + " where csishost=? or csishost=?";

      stmt = con.prepareStatement(sql);

      stmt.setInt(1, Node.STATE_DISCONNECTED);
      stmt.setInt(2, Host.TYPE_LOCAL);
      stmt.setInt(3, Host.TYPE_REMOTE_HOST);

      stmt.executeUpdate();
    } catch (SQLException ex) {
      String errorTxt = "SQL error updating state of all Hosts.";
      logger.debug(errorTxt, ex);
      throw new ResourceUnavailableException(errorTxt, ex);
    } finally {
      closeEm(con, stmt, null);
    }
  }
}
