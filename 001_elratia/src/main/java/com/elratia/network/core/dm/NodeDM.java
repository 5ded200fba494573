/*
 * Declares data store access for network nodes: lookup by product ID, lists narrowed by
 * inactivity, host, host visibility or system, and saves and deletes. It also offers data filters
 * chosen by index, and a call that marks every node disconnected.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Node;

/**
 * Also being a SortableDataSetProducer, node data can be served as sortable data sets as well as
 * through the array methods here.
 */
public interface NodeDM extends IAbstractManager, SortableDataSetProducer
{
   /**
    * This exact string is the key callers use to find the manager.
    */
   public static final String MANAGER_NAME = "NETWORK.NodeDM";

   // Location of filters in the array
   public static final int ALL = 0;

   // The total number of available filters
   public static final int NUM_FILTERS = 1;

   public Node get(ProductIID productID) throws DataException, ResourceUnavailableException;

   public Node[] getList() throws DataException, ResourceUnavailableException;
   /**
    * The flags choose whether inactive nodes and the host node are included; the no-argument
    * getList leaves that choice to the implementation.
    */
   public Node[] getList(boolean includeInactive, boolean includeHost) throws DataException, ResourceUnavailableException;
   public Node[] getListByHostVisibility(int hostVisibility) throws DataException, ResourceUnavailableException;
   public Node[] getListBySystem(SystemIID systemID ) throws DataException, ResourceUnavailableException;
   /**
    * Lists the nodes under one host ID, again with inactive nodes included only when
    * includeInactive is true.
    */
   public Node[] getListByHost(ProductIID hostID, boolean includeInactive) throws DataException, ResourceUnavailableException;

   /**
    * filterLocation is an index into the filter array; with NUM_FILTERS at 1, ALL (0) is the only
    * index defined, so a new filter needs a new index constant and a larger NUM_FILTERS.
    */
   public DataFilter getFilter(int filterLocation);
   public DataFilter[] getFilters();
   
   public Node save(Node node) throws DataException, ResourceUnavailableException;
   public void delete(Node node) throws DataException, ResourceUnavailableException;
   
   
   public void deleteAll() throws DataException, ResourceUnavailableException;
   /**
    * setAllDisconnected takes no argument, so it applies to every stored node and cannot be
    * limited to one system.
    */
   public void setAllDisconnected() throws ResourceUnavailableException, DataException;


}
