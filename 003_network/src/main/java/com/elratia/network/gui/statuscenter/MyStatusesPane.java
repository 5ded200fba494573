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
import com.elratia.common.core.filter.FilterCriteria;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.ProductIID;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.util.StatusComparator;

import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;

public class MyStatusesPane extends AbstractStatusPane {

	public MyStatusesPane(NETStatusCenter statusCenter) {
		super(statusCenter);

		buildGUI();
	}

	/**
	 * A null sort field makes the final reload use the table's current sort.
	 */
	void getAndShowStatuses() {
		getAndShowStatuses(null);
	}

	void getAndShowStatuses(SortField newSortField) {
		// Grab the initial list of hosts from the HashTable
		Hashtable hostRecordHT = statusCenter.getHostRecordHT();

		// clear the table...
		clearTable();

		// With no hosts the table is only cleared, and no worker or producer is set up.
		if (hostRecordHT != null && hostRecordHT.size() > 0) {
			if (logger.isTraceEnabled()) {
				logger.trace("getting statuses for " + hostRecordHT.size() + " host(s)");
			}

			// This is the dataset producer used to generate a dataset from ALL the
			// statuses for each host.
			DataSetProducer adsProducer = new DataSetProducer() {
				// Runs on each reload. It merges one dataset per host into one sorted set, and
				// hosts whose DM or data can't be reached are silently left out.
				public DataSet getDataSet(UserIdentity userID, DataFilter filter, SortField sort)
						throws DataSetException, ResourceUnavailableException {

					// New SortedAggregated DataSet used to sort the aggregated dataset
					SortedAggregateDataSet sads = new SortedAggregateDataSet(new StatusComparator(
							sort));

					// Get the list of ProductIIDs (1 for each host)...
					// It's better to use the keys of the hashtable instead
					// Since the table may change underneath us...
					Enumeration hostProductIIDs = statusCenter.getHostRecordHT().keys();
					StatusDM statusDM = null;
					DataSet ds = null;
					while (hostProductIIDs.hasMoreElements()) {
						ProductIID hostProductIID = (ProductIID) hostProductIIDs.nextElement();
						if (logger.isTraceEnabled()) {
							logger.trace("trying to get data for " + hostProductIID);
						}
						try {
							statusDM = NetworkMRHelper.getStatusDM(hostProductIID);
						}
						catch (Exception ex) {
							logger.debug("Could not find a Data Manager for Host "
									+ hostProductIID + ".  The Host will not be included.");
							logger.debug("The Host " + hostProductIID + " may have ended.");
							statusDM = null;
						}
						if (statusDM != null) {
							// Grab the host information from the hashtable
							try {
								// Get the host record from the table
								HostRecord hostRecord = (HostRecord) statusCenter
										.getHostRecordHT().get(hostProductIID);

								// This will set the filter on the DM to ensure the user only gets
								// status assigned to him.
								// See if the filter already has criteria set for this user
								if (filter.getCriteria().length > 1) {
									FilterCriteria filterCriteria = filter.getCriteria(1);
									filterCriteria.setValue(hostRecord.getUserName().toUpperCase());
								}
								else {
									filter.addCriteria(new FilterCriteria("getAssignedTo",
											hostRecord.getUserName().toUpperCase(),
											0));
								}
								ds = statusDM.getDataSet(userID, filter, sort);
								// Added before the truncation check, so even a truncated dataset
								// is still shown.
								sads.add(ds);
								checkIfTruncated(ds);
							}
							catch (Exception ex) {
								logger.debug("Could not get a dataset for the Host "
										+ hostProductIID + ".  The Host will not be included.");
								ds = null;
							}
						}
					}

					// Have the SortedAggregatedDataSet sort the data.
					sads.startSort();

					return sads;
				}
			};

			// The old dataset is closed before the background reload starts.
			tableModel.closeDataSet();

			isLoading = true;
			HSSwingWorker worker = new HSSwingWorker() {
				SortField[] sortFields = null;

				DataFilter myStatusesFilter = null;

				public Object construct() {
					// First we need to retrieve the list of available fields for sorting
					// and the filter; we get them from the first available DM.
					StatusDM statusDM = null;
					Enumeration hostProductIIDs = statusCenter.getHostRecordHT().keys();
					while (hostProductIIDs.hasMoreElements()) {
						ProductIID hpIID = (ProductIID) hostProductIIDs.nextElement();
						try {
							statusDM = NetworkMRHelper.getStatusDM(hpIID);
						}
						catch (Exception ex) {
							logger.debug("Could not get a Status Data Manager for the Host " + hpIID);
						}
						if (statusDM != null) {
							sortFields = statusDM.getSortFields();
							// Sort fields and the filter come from the first reachable DM only, on
							// the assumption that all hosts share them.
							myStatusesFilter = statusDM.getFilter(1);

							// Once we have the sort Fields get out of this...
							// we only need one DM
							return "OK";
						}
					}
					return null;
				}

				public void finished() {
					// "OK" is returned only when some DM was found. Otherwise finished() changes
					// nothing and the producer is never installed.
					String isOk = (String) get();

					if (isOk != null && isOk.equals("OK")) {
						if (myStatusesFilter != null)
							statusTable.setDataFilter(myStatusesFilter);

						if (sortFields != null) {
							tableModel.setSortFields(sortFields);
						}

						if (logger.isTraceEnabled())
							logger.trace("currentSort = " + statusTable.getCurrentSort());

						// The stored or default sort is applied only once, when the table has no
						// current sort yet.
						if (statusTable.getCurrentSort() == null && initialSortField != null) {
							statusTable.setCurrentSort(initialSortField);
							if (logger.isTraceEnabled()) {
								logger.trace("initialSortField = " + initialSortField.getField());
								logger.trace("sort now set to = "
										+ statusTable.getCurrentSort().getField());
							}
						}

						statusTable.setProducer(adsProducer);
						fullReload = false;

						if (newSortField == null)
							statusTable.reload();
						else
							statusTable.reload(newSortField);
					}
				}
			};
			worker.start();
		}
	}

	void restoreSettings(IApplicationConfigManager configMgr) {
		// restore the column and sorting settings.
		TableUtilities.restoreColumnLayout(configMgr, "STATUS_CENTER.mystatuses_tab",
				statusTable);
		initialSortField = TableUtilities.getStoredSortField(configMgr, "STATUS_CENTER.mystatuses_tab");
		
		// If we don't have any stored sort field info - default it.
		if (initialSortField == null)
			initialSortField = DEFAULT_SORT_FIELD;
	}

	void saveSettings(IApplicationConfigManager configMgr) {
		// save the column and sort information...
		TableUtilities.storeColumnLayout(configMgr, "STATUS_CENTER.mystatuses_tab",
				statusTable);
		TableUtilities.storeCurrentSortField(configMgr, "STATUS_CENTER.mystatuses_tab",
				statusTable);
	}

	protected void buildGUI() {

		statusTablePane = createTable();

		// Remove the focus listeners supplied by HSJTable from the table
		FocusListener[] array = statusTable.getFocusListeners();
		for (int i = 0; i < array.length; i++) {
			// Matched by class name because the listeners' type isn't referenced directly.
			if (array[i].getClass().getName().indexOf("HSJTable") > -1) {
				statusTable.removeFocusListener(array[i]);
			}
		}

		setTopComponent(statusTablePane);

		detailsPane = new DetailsPane(false, localizedRenderer);
		setBottomComponent(detailsPane);
	}
}
