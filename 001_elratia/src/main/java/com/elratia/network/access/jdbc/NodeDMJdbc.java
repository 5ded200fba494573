/*
 * Reads and writes network node records through the inherited search, save and delete helpers,
 * plus direct SQL against the RBNCS table for bulk delete and bulk state change. Nodes have three
 * types, and each list method runs one property search per type it needs, gathers matches in a
 * Vector and sorts the merged array. getListBySystem and getListByHost call getList(true, true)
 * and filter in memory, while getListByHostVisibility repeats the three searches itself. The
 * filter and sort-field methods feed the paging DataSet, whose default filter selects primary
 * nodes only.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.FilterFieldConstants;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.dm.NodeDM;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * NodeDMJdbc.java
 *
 * Node types used in queries: 0 = primary, 2 = alternate, 3 = remote.
 */
public class NodeDMJdbc extends AbstractHelpingDatabaseManager implements NodeDM {

    /**
     * Logger instance
     */
    private static Logger logger =  LogManager.getLogger( NodeDMJdbc.class );
    
    /**
     * Static and returned as is by getSortFields, so every instance and caller shares one array:
     * name ascending first, then description ascending.
     */
    private static final SortField[] SORT_FIELDS = new SortField[] { 
                                                    new GenericSortField( Proxy.SORT_NAME, SortField.SORT_ASCENDING ), 
                                                    new GenericSortField( Proxy.SORT_DESCRIPTION, SortField.SORT_ASCENDING ) 
                                                };

  public NodeDMJdbc( String databaseURL, String libraryName, SQLManagerHelper helper ) {
    
      super( databaseURL, libraryName, helper);
      setName("NETWORK.NodeDM");

  }

  /**
   * Gets an instance of Node based on an identifier.
   * @param productIID unique identifier for the Node.
   * @return Node instance.
   */
  public Node get(ProductIID productIID) throws ResourceUnavailableException,DataException {
    
      Node node = new Node();
      Node[] nodeList;
      
      Properties props = new Properties();
      // The search is keyed by the property name getProductIIDInt, with the numeric product ID
      // passed as a string.
      props.setProperty("getProductIIDInt", String.valueOf(productIID.getID()));
      nodeList = (Node []) super.search(node, props);
      
      // A null and an empty result are both reported as NoDataException, so callers never receive
      // null from this method.
      if (nodeList == null || nodeList.length == 0)
	  throw new NoDataException("Node was not found for PIID " + productIID.getID() + ".");

      // When several rows match, only the first element of the search result is returned.
      return nodeList[0];
      
  }
  
  /**
   *  Retrieve all primary node instances
   *@return array of primary node instances
   */
  public Node[] getList() throws DataException, ResourceUnavailableException {
  
  	// Same as calling getList(false, false), so alternate and remote nodes are left out.
  	return this.getList(false, false);
  }

  /**
   *  Retrieve all Nodes by the Host Visibility
   *@return array of all node instances by their Host Visibility OID
   */
  public Node[] getListByHostVisibility(int hostVisibilityOID) throws DataException, ResourceUnavailableException {
    // Collects matches from all three type searches in the order primary, alternate, remote before
    // they are sorted together.
    Vector nodeVector = new Vector();
    Node[] nodeList = null;
    
    Node node = new Node();
    
    //get Primary Nodes
    Properties props = new Properties();
    // Each search fetches every node of one type, and the host visibility test is applied in Java
    // afterwards, not in the query.
    props.setProperty("getType", String.valueOf(Node.TYPE_PRIMARY));
    nodeList = (Node[]) super.search(node, props);
    
    if (nodeList != null && nodeList.length > 0) {
        
        if (logger.isTraceEnabled())
            logger.trace("Found " + nodeList.length + " Primary Nodes.");
      
		for (int i = 0; i < nodeList.length; i++) {
		
            // Example: for hostVisibilityOID 7, primaries with OIDs 7, 7 and 5 add two nodes here,
            // and the one with 5 is skipped.
            if (nodeList[i].getHostVisibilityOID() == hostVisibilityOID) {
			
            nodeVector.add(nodeList[i]);
			
            if (logger.isTraceEnabled())
                logger.trace("Primary Node is " + nodeList[i].getAliasName());
            }
        
        }
    } else {
        
        if (logger.isTraceEnabled())
            logger.trace("No Primary Nodes found.");
    }
    
    //get Alternate Nodes
    props = new Properties();
    // The alternate nodes are appended after the primaries.
    props.setProperty("getType", String.valueOf(Node.TYPE_ALTERNATE));
    // The same prototype Node is reused for every search, so only the properties object changes
    // between the three calls.
    nodeList = (Node[]) super.search(node, props);
    
    if (nodeList != null && nodeList.length > 0) {
        
	if (logger.isTraceEnabled())
            logger.trace("Found " + nodeList.length + " Alternate Nodes.");
      
	for (int i = 0; i < nodeList.length; i++) {
            
            if (nodeList[i].getHostVisibilityOID() == hostVisibilityOID) {
                
                nodeVector.add(nodeList[i]);
                if (logger.isTraceEnabled())
                    logger.trace("Alternate Node is " + nodeList[i].getAliasName());

            }
        }
    } else {
        
        if (logger.isTraceEnabled())
            logger.trace("No Alternate Nodes found.");
    
    }
    
    //get Remote Nodes
    props = new Properties();
    props.setProperty("getType", String.valueOf(Node.TYPE_REMOTE));
    // Remote nodes follow the same match-and-append pattern as the two searches above.
    nodeList = (Node[]) super.search(node, props);
    
    if (nodeList != null && nodeList.length > 0) {
        
        if (logger.isDebugEnabled())
            logger.debug("Found " + nodeList.length + " Remote Nodes.");
      
		for (int i = 0; i < nodeList.length; i++) {
            
        if ( nodeList[i].getHostVisibilityOID()==hostVisibilityOID) {
          
            nodeVector.add(nodeList[i]);

            if (logger.isTraceEnabled())
                logger.trace("Remote Node is " + nodeList[i].getAliasName());
          
        }
    }
    } else {
        
        if (logger.isDebugEnabled())
            logger.debug("No Remote Nodes found.");
    
    }
    
    // Callers get null, not an empty array, when no node of any type has the requested host
    // visibility.
    if (nodeVector.size() > 0) {
      
        nodeList = new Node[nodeVector.size()];
      
        nodeVector.toArray(nodeList);
      
        // Sorting runs only on the merged non-empty array, so the order returned does not follow
        // the primary, alternate, remote grouping.
        Node.sort((Proxy[]) nodeList, null);
	} else {
        
        logger.debug( "No Nodes found for Host Visibility OID "+hostVisibilityOID);
        
        nodeList = null;

    }
    
    return nodeList;
  }
  
  /**
   *  Retrieve all Nodes by the System
   *@param systemIID system object identifier
   *@return array of all node instances
   */
    public Node[] getListBySystem(SystemIID systemIID) throws DataException, ResourceUnavailableException {
	
      Vector nodeVector = new Vector();
      Node[] nodeList   = null;
      
      // Loads every primary, alternate and remote node, already sorted, then keeps those whose
      // system ID equals systemIID's ID.
      nodeList = getList(true, true);
      
      if (nodeList != null && nodeList.length > 0) {
          
          for (int i = 0; i < nodeList.length; i++) {
          
          if (nodeList[i].getSystemIID() == systemIID.getID()) {
        
                logger.debug("Including Node " + nodeList[i].getAliasName());
              
              nodeVector.add(nodeList[i]);
          
        }
    }
  } else {
      
      if (logger.isDebugEnabled())
          logger.debug("No Nodes found for SIID " + systemIID.getID());
    
    // Returns null when nothing was loaded at all, so the filtering loop and the second empty
    // check are not reached.
    return null;  
  }
      
      if (nodeVector.size() > 0) {
          
          nodeList = new Node[nodeVector.size()];
          
          nodeVector.toArray(nodeList);
          
          // The matching subset is sorted again even though getList already sorted the full list.
          Node.sort((Proxy[]) nodeList, null);
    
    } else {

      if (logger.isDebugEnabled())
          logger.debug("No Nodes found for SIID " + systemIID.getID());
      
      // Null also covers nodes existing but none belonging to the system, so callers cannot tell
      // the two cases apart.
      return null;

    }
      
    return nodeList;
  }

    /**
     *  Retrieve all Nodes by the host
     *
     *@param hostProductIID primary or alternate host product identifier
     *@param includeAlternate flag to include alternate hosts
     *@return array of all node instances
     */
    public Node[] getListByHost(ProductIID hostProductIID, boolean includeAlternate) throws DataException, ResourceUnavailableException {

    Vector nodeVector = new Vector();
    Node[] nodeList   = null;

    // All three node types are loaded, so remote nodes are matched by their host IDs like the
    // others.
    nodeList = getList(true, true);
      
    if (nodeList != null && nodeList.length > 0) {
        
        for (int i = 0; i < nodeList.length; i++) {
        
        // Example: for host ID 12, node A with primary host 12 and node B with alternate host 12
        // give [A] when includeAlternate is false and A and B when it is true.
        if (nodeList[i].getPrimaryHostPIID()==hostProductIID.getID() || (includeAlternate && nodeList[i].getAlternateHostPIID()==hostProductIID.getID())) {
    
            if (logger.isTraceEnabled())
                logger.trace("Including Node " + nodeList[i].getAliasName());
            
          nodeVector.add(nodeList[i]);
      
    }
  }
    } else {
    
    if (logger.isDebugEnabled())
        logger.debug("No Nodes found for Host PIID " + hostProductIID.getID());
    
  }

    if (nodeVector.size() > 0) {
    
        nodeList = new Node[nodeVector.size()];
    
        nodeVector.toArray(nodeList);
    
        Node.sort((Proxy[]) nodeList, null);

    } else {

        if (logger.isDebugEnabled())
            logger.debug("No Nodes found for Host PIID " + hostProductIID.getID());

    // As in the other filtered lists, no match yields null instead of an empty array.
    nodeList = null;
  }

  return nodeList;

  }

   /**
    *  Retrieve all primary Nodes, optionally with alternate and remote Nodes
    *
    *@param includeAlternate flag to include alternate nodes
    *@param includeRemote flag to include remote nodes
    *@return array of all node instances
    */
   public Node[] getList(boolean includeAlternate, boolean includeRemote) throws DataException, ResourceUnavailableException {
       
      // Accumulates the primary results and, when requested, the alternate and remote results into
      // one list.
      Vector nodeVector = new Vector();
      Node[] nodeList   = null;
      
      Node node = new Node();
      
      //get Primary Nodes
      Properties props = new Properties();
      // Primary nodes are always included; the flags only add the other types.
      props.setProperty("getType", String.valueOf(Node.TYPE_PRIMARY));
      nodeList = (Node[]) super.search(node, props);
      // Null and zero-length search results are treated alike: only a trace message is written and
      // nothing is added.
      if (nodeList != null && nodeList.length > 0) {
          
      if (logger.isTraceEnabled())
          logger.trace("Found " + nodeList.length + " Primary Nodes.");
          
          for (int i = 0; i < nodeList.length; i++) {
          
              nodeVector.add(nodeList[i]);
              
              if (logger.isTraceEnabled())
                  logger.trace("Primary Node is " + nodeList[i].getAliasName());
    	  }
      } else {
          
          if (logger.isTraceEnabled())
              logger.trace("No Primary Nodes found.");
      }
    
      //get Alternate Nodes
      if (includeAlternate) {
          
          props = new Properties();
          props.setProperty("getType", String.valueOf(Node.TYPE_ALTERNATE));
          // The alternate search overwrites nodeList, which matters at the end when nothing was
          // collected.
          nodeList = (Node[]) super.search(node, props);
          
          if (nodeList != null && nodeList.length > 0) {
              
        if (logger.isTraceEnabled())
            logger.trace("Found " + nodeList.length + " Alternate Nodes.");
        
          for (int i = 0; i < nodeList.length; i++) {
            
                nodeVector.add(nodeList[i]);
                
                if (logger.isTraceEnabled())
                    logger.trace("Alternate Node is " + nodeList[i].getAliasName());

            }
        } else {
            
            if (logger.isTraceEnabled())
                logger.trace("No Alternate Nodes found.");
        
        }

      }
      
      //get Remote Nodes
      if (includeRemote) {
          
          props = new Properties();
          props.setProperty("getType", String.valueOf(Node.TYPE_REMOTE));
          // The remote search also overwrites nodeList, so it ends up holding the last search that
          // ran.
          nodeList = (Node[]) super.search(node, props);
          
          if (nodeList != null && nodeList.length > 0) {
              
        if (logger.isDebugEnabled())
            logger.debug("Found " + nodeList.length + " Remote Nodes.");
      
        for (int i = 0; i < nodeList.length; i++) {
            
                nodeVector.add(nodeList[i]);
                
                logger.debug("Remote Node is " + nodeList[i].getAliasName());
            
              }
        } else {
            
            if (logger.isDebugEnabled())
                logger.debug("No Remote Nodes found.");
                
        }
      }
	
      // Only when something was collected is nodeList replaced by the merged array; otherwise it
      // still holds the last search's result, which is null or empty.
      if (nodeVector.size() > 0) {
        
      nodeList = new Node[nodeVector.size()];
        
      nodeVector.toArray(nodeList);
      
      } 
      
      Node.sort((Proxy[]) nodeList, null);
      
    return nodeList;
  }

  /**
   *  Save (Add or Update) an instance of Node
   *@param node instance to save
   *@exception  ResourceUnavailableException
   */
  public Node save(Node node) throws ResourceUnavailableException, DataException {
      
  	// Whether this inserts or updates is decided by the inherited save, and the returned Node is
  	// what the caller should keep.
  	return (Node) super.save(node);
      
  }

  /**
   *  Delete an instance of Node
   *@param node instance to delete
   *@exception  ResourceUnavailableException
   */
  public void delete(Node node) throws NoDataException,ResourceUnavailableException,DataException {
      
      // Removes one node through the inherited delete; deleteAll is the bulk path that bypasses
      // it.
      super.delete(node);
  }

  /**
   *  Delete all primary, alternate and remote node instances
   *@exception  ResourceUnavailableException
   */
  public void deleteAll() throws NoDataException,ResourceUnavailableException, DataException {
  	
  	Connection con         = null;
    PreparedStatement stmt = null;
  
    try {
      
        con = getConnectionOrFail();
      
      // Only rows whose csishost matches one of the three node type constants are removed; rows
      // with any other csishost value stay.
      String sql = "delete from " + library + ".RBNCS where csishost=? or csishost=? or csishost=?";
      
      stmt = con.prepareStatement(sql);
      
        // The three placeholders take the node type constants in the same order as the conditions
        // in the where clause.
        stmt.setInt(1, Node.TYPE_PRIMARY);
        stmt.setInt(2, Node.TYPE_ALTERNATE);
      stmt.setInt(3, Node.TYPE_REMOTE);
      // The number of deleted rows is not checked, so deleting from an empty table completes
      // without error.
      stmt.executeUpdate();

    } catch (SQLException ex) {
        String errorTxt = "SQL error deleting all Nodes.";
      logger.debug(errorTxt, ex);
      // SQL failures are logged at debug level only and rethrown as ResourceUnavailableException
      // with the cause attached.
      throw new ResourceUnavailableException(errorTxt, ex);
      
      } finally {
      
          closeEm(con, stmt, null);
      
    }
    
  }
  
    /**
     *  Set all Nodes to disconnected state.
     */
    public void setAllDisconnected() throws ResourceUnavailableException, DataException {
  	
  	Connection con         = null;
    PreparedStatement stmt = null;
  
    try {
      
        con = getConnectionOrFail();
      
        // Uses the same three-type condition as deleteAll, so the update reaches exactly the rows
        // deleteAll would remove.
        String sql = "update " + library + ".RBNCS  set csstate=?  where csishost=? or csishost=? or csishost=?";
      
      stmt = con.prepareStatement(sql);
        
        // Every matching row is set to the disconnected state whatever its current state; no
        // per-node check is made.
        stmt.setInt(1, Node.STATE_DISCONNECTED);
        // Parameters 2 to 4 are the node types; parameter 1 is the new state.
        stmt.setInt(2, Node.TYPE_PRIMARY);
        stmt.setInt(3, Node.TYPE_ALTERNATE);
        stmt.setInt(4, Node.TYPE_REMOTE);
      stmt.executeUpdate();

    } catch (SQLException ex) {
      
      String errorTxt = "SQL error updating state of all Nodes.";
      logger.debug(errorTxt, ex);
      // As in deleteAll, the finally block still closes the connection and statement before this
      // exception propagates.
      throw new ResourceUnavailableException(errorTxt, ex);
      
      } finally {
      
          closeEm(con, stmt, null);
      
    }
    
  }

    /**
     *  Retrieve data set
     *@param filter filter for dataset
     *@param sort criteria for sorting dataset
     *@return dataset for efficient display/paging on client
     */
    public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {
      
      // Passing a null filter gives the same data set as passing getFilter(ALL), which is primary
      // nodes only.
      DataSet dataSet = null;
      int size        = 0;
      
      // incorporate the filter
      if (filter == null)
    filter = this.getFilter(ALL);
      
      try {
      
          // A new empty Node is the prototype that tells the inherited getDataSet which record
          // type to page through.
          dataSet = super.getDataSet( new Node(), filter, sort );
      size = dataSet.size();

      } catch(Exception ex) {

          // Any exception from building the data set or reading its size is wrapped here, so
          // DataSetException and runtime errors both reach the caller as
          // ResourceUnavailableException.
          throw new ResourceUnavailableException("Unable to obtain a DataSet. ", ex);
      
      }

    return dataSet;
    
  }

    /**
     *  Return a list of filters for the Node class
     *@return array of filters for Node class
     */
  public DataFilter[] getFilters() {
	
    // Each index is passed to getFilter as a filter type, so any index the switch does not handle
    // leaves a null entry.
    DataFilter dataFilters[] = new DataFilter[NUM_FILTERS];
    
      // build the array
      for (int i = 0; i < NUM_FILTERS; ++i)
    dataFilters[i] = this.getFilter(i);
    
      return dataFilters;
      
  }  

    /**
     * Return specific filter for the Node class
     *
     *@param filterType value indicating the type of filter
     *@return filter specified by the filterType
     */
    public DataFilter getFilter(int filterType) {
	
  	// Only the ALL type returns a filter; each other type falls through the switch and ends with
  	// null.
  	FilterCriteria[] criteria = null;
    DataFilter filter         = null;
    
      // check the filterType and create the right style DataFilter object
      switch (filterType) {
      
      case ALL:
          
          // Primary Nodes
          FilterCriteria[] allCriteria = new FilterCriteria[1];
    
          // One criterion keeps records whose getType equals the primary type, so alternate and
          // remote nodes never appear in the default view.
          allCriteria[0] = new FilterCriteria("getType",String.valueOf(Node.TYPE_PRIMARY) ,FilterFieldConstants.OPERATOR_EQUALS);
    
      // The AND conjunction joins the criteria; with a single criterion it has no further effect.
      filter = new DataFilter( DataFilter.CONJUNCTION_AND , allCriteria );
      filter.setDataFilterName("All Primary Nodes");
      return filter;
    }
    
      return null;
  }
  

  public SortField[] getSortFields() {

    // The shared static array is returned directly, so a caller that changes an element changes it
    // for all later callers.
    return SORT_FIELDS;
  }  

} // NodeDMJdbc
