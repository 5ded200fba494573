/*
 * Fills a status table with statuses merged from every host in the status center's host table, and
 * saves or restores that table's column layout and sort. getAndShowStatuses clears the table and
 * builds a producer that queries each host's status data manager and merges the results into one
 * sorted aggregate. It then starts a worker that takes sort fields and a filter from the first
 * host whose data manager is found. When that worker succeeds, finished() applies those settings,
 * the stored or default sort and the producer, then reloads the table. finished() reads
 * initialSortField, which restoreSettings sets.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.access.dataset.SortedAggregateDataSet;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.util.StatusComparator;

import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;

public class AllHostsPane extends AbstractStatusPane {

    /**
     * The GUI is built right after the superclass constructor, so the table and details pane exist
     * before any load.
     */
    public AllHostsPane(NETStatusCenter statusCenter) {
        super(statusCenter);
        buildGUI();
    }

    /**
     * Reloads without an explicit sort, so the table's current sort or the initial sort applies.
     */
    void getAndShowStatuses() {
        getAndShowStatuses(null);
    }

    void getAndShowStatuses(SortField newSortField) {
        Hashtable hostRecordHT = statusCenter.getHostRecordHT();

        // Cleared first, so a null or empty host table leaves an empty view rather than stale
        // rows.
        clearTable();

        if (hostRecordHT != null && hostRecordHT.size() > 0) {
            if (logger.isTraceEnabled()) {
                logger.trace("getting statuses for " + hostRecordHT.size() + " host(s)");
            }

            // The table calls this later with its own user, filter and sort. It re-reads the host
            // table at call time, so the host set used is the one current then, not when this
            // method ran.
            DataSetProducer adsProducer = new DataSetProducer() {

                public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort) throws DataSetException, ResourceUnavailableException {
                    // The comparator is built from the requested sort and orders rows across all
                    // hosts once startSort runs.
                    SortedAggregateDataSet sads = new SortedAggregateDataSet(new StatusComparator(sort));
                    Enumeration hostProductIIDs = statusCenter.getHostRecordHT().keys();
                    StatusDM statusDM = null;
                    DataSet ds = null;

                    while (hostProductIIDs.hasMoreElements()) {
                        ProductIID hostProductIID = (ProductIID)hostProductIIDs.nextElement();
                        
                        if(logger.isTraceEnabled()) {
                            logger.trace("trying to get data for " + hostProductIID );
                        }

                        // A host whose data manager lookup throws is skipped. statusDM is reset to
                        // null so the previous host's manager is not queried again for this host.
                        try {
                            statusDM = NetworkMRHelper.getStatusDM(hostProductIID);
                            
                        } catch (Exception ex) {
                            logger.debug("Could not find a Data Manager for Host " + hostProductIID + ".  The Host will not be included.");
                            logger.debug("The Host " + hostProductIID + " may have ended.");
                            statusDM = null;
                        }

                        if (statusDM != null) {
                            try {
                                ds = statusDM.getDataSet(userID, filter, sort);
                                sads.add(ds);
                                // Each host's dataset is checked for truncation after it has been
                                // added to the aggregate.
                                checkIfTruncated(ds);

                            } catch (Exception ex) {
                                // A host whose dataset query throws is left out; the others are
                                // still merged.
                                logger.debug("Could not get a dataset for the Host " + hostProductIID + ".  The Host will not be included.");
                                ds = null;
                            }
                        }
                    }

                    // Sorting starts only after every reachable host's dataset has been added.
                    sads.startSort();
                    return sads;
                }

            }; //EOF anonymous DataSetProducer extension

            // The current dataset is closed before finished() installs the new producer.
            tableModel.closeDataSet();
            isLoading = true;

            // finished() reads the sortFields and unacknowledgedFilter that construct() stored in
            // this worker's fields.
            HSSwingWorker worker = new HSSwingWorker() {

                SortField[] sortFields = null;
                DataFilter unacknowledgedFilter = null;
                
                public Object construct() {
                    StatusDM statusDM = null;
                    Enumeration hostProductIIDs = statusCenter.getHostRecordHT().keys();

                    // Stops at the first host whose data manager is found. For example, with host
                    // A failing lookup and host B found, B's sort fields and filter 1 are used. If
                    // none is found, null is returned and finished() changes nothing.
                    while (hostProductIIDs.hasMoreElements()) {
                        ProductIID hpIID = (ProductIID)hostProductIIDs.nextElement();

                        try {
                            statusDM = NetworkMRHelper.getStatusDM(hpIID);
                        } catch (Exception ex) {
                            logger.debug("Could not get a Status Data Manager for the Host " + hpIID);
                        }

                        if (statusDM != null) {
                            sortFields = statusDM.getSortFields();
                            unacknowledgedFilter = statusDM.getFilter(1);
                            
                            return "OK";
                        }
                    }
                    
                    return null;
                }

                public void finished() {
                    // get() yields construct()'s result, either OK or null. Null skips every table
                    // update below.
                    String isOk = (String)this.get();
                    
                       if(isOk != null && isOk.equals("OK")) {
                          if(unacknowledgedFilter != null) {
                            statusTable.setDataFilter(unacknowledgedFilter);
                          }
                          
                          if(sortFields != null) {
                                tableModel.setSortFields(sortFields);
                       }

                       if (logger.isTraceEnabled()) {
                            logger.trace("currentSort = " + statusTable.getCurrentSort() +
                                    " initialSortField=" + initialSortField.getField());
                       }

                        // A sort already set on the table is kept; only a missing sort falls back
                        // to initialSortField.
                        if (statusTable.getCurrentSort() == null) {
                            statusTable.setCurrentSort(initialSortField);

                            if (logger.isTraceEnabled()) {
                                logger.trace("sort now set to = " +
                                        statusTable.getCurrentSort().getField());
                            }
                       }

                        statusTable.setProducer(adsProducer);
                        fullReload = false;

                        // A sort passed by the caller overrides the current one for this reload
                        // only.
                        if (newSortField == null) {
                            statusTable.reload();
                        } else {
                            statusTable.reload(newSortField);
                        }
                     }
                }
            };

            worker.start();
        }
    }

    /**
     * Uses the same key that saveSettings writes. When no sort is stored, DEFAULT_SORT_FIELD is
     * used.
     */
    void restoreSettings(IApplicationConfigManager configMgr) {
        TableUtilities.restoreColumnLayout(configMgr, "STATUS_CENTER.unack_tab", statusTable);
        initialSortField = TableUtilities.getStoredSortField(configMgr, "STATUS_CENTER.unack_tab");

        if (initialSortField == null) {
            initialSortField = DEFAULT_SORT_FIELD;
        }
    }

    void saveSettings(IApplicationConfigManager configMgr) {
        TableUtilities.storeColumnLayout(configMgr, "STATUS_CENTER.unack_tab", statusTable);
        TableUtilities.storeCurrentSortField(configMgr, "STATUS_CENTER.unack_tab", statusTable);
    }

    protected void buildGUI() {
        statusTablePane = createTable();

        // Removes each focus listener whose class name contains HSJTable and keeps all the others.
        FocusListener[] array = statusTable.getFocusListeners();

        for (int i = 0; i < array.length; i++) {
            if (array[i].getClass().getName().indexOf("HSJTable") > -1) {
                statusTable.removeFocusListener(array[i]);
            }
        }

        setTopComponent(statusTablePane);

        detailsPane = new DetailsPane(false, localizedRenderer);
        setBottomComponent(detailsPane);
    }
}
