package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataArrayException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NotDeletedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.FilterableDataSetProducer;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusSummary;

import java.sql.Connection;

/**
 * Manager interface for Status records, and it also supplies the filterable and sortable data
 * sets.
 */
public interface StatusDM extends IAbstractManager, FilterableDataSetProducer, SortableDataSetProducer {

    /**
     * Lookup key for this manager, so it must stay unique among the registered manager names.
     */
    public static final String MANAGER_NAME = "NETWORK.StatusDM";

    /**
     * Filter ids for getFilter. They run from 0 to 15 without gaps, so NUM_FILTERS can be used as
     * a count and array length.
     */
    public static final int ALL = 0;
    public static final int UNACKNOWLEDGED = 1;
    public static final int ACKNOWLEDGED = 2;
    public static final int TODAYS = 3;
    public static final int ATTENTION = 4;
    public static final int WARNING = 5;
    public static final int INFORMATIONAL = 6;
    public static final int REPLY_WAITING = 7;  // Reply (PENDING) Status, waiting to be sent
    public static final int REPLY_SENT = 8; // Reply Sent - Waiting response
    public static final int REPLIED = 9; // Replied
    public static final int MY = 10; // My status - Status I am assigned to
    public static final int UNASSIGNED = 11;  // Unassigned Status
    /**
     * The UNACK ids combine the unacknowledged state with a single severity.
     */
    public static final int UNACK_ATTENTION = 12;
    public static final int UNACK_WARNING = 13;
    public static final int UNACK_INFORMATIONAL = 14;
    public static final int ASSIGNED_STATUSES = 15;

    /**
     * Must stay one more than the highest filter id; adding a filter means raising this number as
     * well.
     */
    public static final int NUM_FILTERS = 16;

    public Status get(ObjectID statusOID) throws ResourceUnavailableException, DataException;
    /**
     * This overload reads through the caller's Connection, so it can take part in the caller's
     * work on that connection.
     */
    public Status get(Connection conn, ObjectID statusOID) throws ResourceUnavailableException, DataException;

    /**
     * This method will obtain a list of <code>Status</code>es from the data store
     * that were reported by a host on the server.
     *
     * @return A list of hosted <code>Status</code>es.
     *
     * @throws ResourceUnavailableException If the Status data could not be obtained due to a connection problem.
     *
     * @throws DataException If the Status data was invalid.
     */
    public Status[] getList() throws ResourceUnavailableException, DataException;

    /**
     * This method will obtain a list of all <code>Status</code>es from the data store
     * that pertain to a given <code>Product</code>.
     *
     * @param productIID The <code>ProductIID</code> according to which all related
     * <code>Status</code>es are returned.
     *
     * @return A list of related <code>Status</code>es.
     *
     * @throws ResourceUnavailableException If the Status data could not be obtained due to a connection problem.
     *
     * @throws DataException If the Status data was invalid.
     */
    public Status[] getListByProduct(ProductIID productIID) throws ResourceUnavailableException, DataException;
    /**
     * Returns the statuses that belong to a single system.
     */
    public Status[] getListBySystem(SystemIID systemIID) throws ResourceUnavailableException, DataException;
    /**
     * Returns the statuses that are waiting to be escalated, and may throw BadDataArrayException.
     */
    public Status[] getWaitingToEscalate() throws BadDataArrayException, ResourceUnavailableException;
    /**
     * The numAck argument limits how many acknowledged statuses are returned for the product.
     */
    public Status[] getAcknowledgedByProductName(String productName, int numAck) throws BadDataArrayException, ResourceUnavailableException;

    /**
     * The id is expected to be one of the filter constants from 0 to NUM_FILTERS minus 1.
     */
    public DataFilter getFilter(int id);
    /**
     * Returns only the filters for the named installed product, as opposed to getFilters() below.
     */
    public DataFilter[] getFilters(String installedProductName);
    
    /* This method will return all filters for a product regardless of the server type */
    public DataFilter[] getFilters();
    
    public DataFilter getDefaultFilter();
    /**
     * Returns the data set without a row limit, filtered and sorted for the given user.
     */
    public DataSet getUnlimitedDataSet(UserIdentity userIdentity, DataFilter statusFilter, SortField statusSort) throws DataSetException, ResourceUnavailableException;

    public Status save(Status status) throws ResourceUnavailableException, DataException;
    /**
     * This overload saves through the caller's Connection, so it can take part in the caller's
     * work on that connection.
     */
    public Status save(Connection conn, Status status) throws ResourceUnavailableException, DataException;

    public void delete(Status status) throws ResourceUnavailableException, DataException, NotDeletedException;
    /**
     * The objectReferences array goes along with the statuses, and the result is an int array.
     */
    public int[] delete(Status[] statuses, int[] objectReferences) throws ResourceUnavailableException, DataException, NotDeletedException;

    /**
     * Moves the records from the old system IID to the new one.
     */
    public void updateSystemIID(SystemIID oldIID, SystemIID newIID) throws ResourceUnavailableException;
    /**
     * The old value is a node product IID, while the new value is a product IID for the node
     * product.
     */
    public void updateNodeProductProductIID(ProductIID oldNodeProductIID, ProductIID newNodeProductProductIID) throws ResourceUnavailableException;
    public void updateNodeProductIID(ProductIID oldNodeProductIID, ProductIID newNodeProductIID) throws ResourceUnavailableException;
    public void updateHostProductIID(ProductIID oldHostProductIID, ProductIID newHostProductIID) throws ResourceUnavailableException;
 
    /**
     * Get the summary status for the given node and product. The summary
     * will consist of the node's most severe unacknowledged statuses.
     * 
     * Note: The ProductIID must be a node product.
     */
    public StatusSummary getStatusSummaryForNode(ProductIID nodeProductIID) throws ResourceUnavailableException, DataException;

    /**
     * Get the summary defined status information for the System Manager Host
     *
     * @return StatusSummary Summary of the host product's status
     * @throws ResourceUnavailableException
     * @throws DataException
     */
    public StatusSummary getStatusSummaryForHost() throws ResourceUnavailableException, DataException;

    /**
     * Get the status information for both the Host and the summary defined status for the NodeProducts.
     * Note: The caller must manipulate this array appropriately as this method guarantees that the array will be returned with the Host as the first element.
     * Also, the nodes are not guaranteed to be in any particular order.
     * 
     * @return StatusSummary[]
     * @throws ResourceUnavailableException
     * @throws DataException
     */
    public StatusSummary[] getStatusSummaryForHostAndNodes() throws ResourceUnavailableException, DataException;
}
