/*
 * Shows the statuses of one selected host, with the status table on top and a details pane below.
 * In multi-host mode a combo box picks the host; in single-host mode there is no combo box.
 * Choosing a host runs useHostRecord. Its background worker loads the host's status data manager,
 * filter fields and predefined filters, and its event-thread step fills the filter panel, selects
 * the default filter and calls getAndShowStatuses. That method installs a producer which merges
 * the panel's filter with the fixed constructor filter before querying, then fetches sort fields
 * and reloads the table. The selection listener is attached only in restoreSettings, so host
 * changes made before that call load nothing.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.DataFilterPanel;
import com.elratia.common.client.components.HSJComboBox;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.util.HSSwingWorker;
import com.elratia.common.client.xml.FilterManagerXML;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.FilterField;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.gui.explorer.NETApplication;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Displays and manages statuses from multiple hosts, applying a data filter to each host.
 */
public class FilteredPane extends AbstractStatusPane {

	private static final long serialVersionUID = -254098025577232893L;
	
	/**
	 * Filter group for hosts below version 11; the same literal is also passed straight to
	 * DataFilterPanel and to setGroup further down.
	 */
	private static final String filterGroupName = "StatusCetner";
	/**
	 * Filter group for hosts of version 11 or later. The listener, updateHostList, useHostRecord
	 * and getCombinedFilter each pick between the two groups by host version.
	 */
	private static final String filterGroupName11 = "StatusCenter11";
	/**
	 * Filter chooser shared by all hosts. It starts disabled and hidden, and only useHostRecord's
	 * finished step makes it visible again.
	 */
	private DataFilterPanel dfp;
	public DataFilterPanel getDfp() {
		return dfp;
	}

	/**
	 * Created only in multi-host mode and null otherwise.
	 */
	private HSJComboBox		hostSelectorCoBox;

   
    /**
     * When true, buildGUI builds no host selector and restoreSettings skips host selection.
     */
    private boolean isSingleHostMode = false;
    
    /**
     * Fixed filter from the constructor, merged into every query by getCombinedFilter; null means
     * the panel's filter is used alone.
     */
    private DataFilter      dataFilter;
    /**
     * Status data manager for the selected host. useHostRecord's worker sets it, and selecting the
     * empty item clears it. While it is null, getAndShowStatuses installs no producer and the
     * producer returns null.
     */
    protected StatusDM      statusDM;

    private JLabel			lblDataFilter = new JLabel();
    /**
     * Mirrors lblDataFilter's text and is never null, because setDataFilterLabel turns null into
     * an empty string.
     */
    private String	        dataFilterLabel = "";

    /**
     * Kept so updateHostList can detach and reattach it while it rebuilds the combo box items.
     */
    private ItemListener    hostSelectionListener;
    /**
     * Host whose statuses are shown; saveSettings stores its name as the selected host.
     */
    HostRecord              selectedHostRecord;
    /**
     * Filter name read by restoreSettings. useHostRecord uses it at most once, when the panel has
     * no stored default, and then sets it back to null.
     */
    protected String        lastSessionFilterName;
    
    
	/**
	 * Registers an XML filter manager for the application's filter file before building the GUI.
	 * If that fails, the failure is only logged at debug level and the pane is still built.
	 */
	public FilteredPane(NETStatusCenter statusCenter, boolean isSingleHostMode, DataFilter dataFilter) {
		super(statusCenter);

        this.isSingleHostMode = isSingleHostMode;
        this.dataFilter = dataFilter;

        tabAllowDelete = true;

        try {
        	String path = NETApplication.FILTER_FILE.getPath();
        	FilterManagerXML fm = new FilterManagerXML(new File(path));
        	ManagerRegistry.registerManager(fm);
        }
        catch(Exception ex) {
        	logger.debug("Couldn't set up FilterManagerXML", ex);
        }
		
		buildGUI();
	}
	
    /**
     * Builds a row of controls above the status table, plus a details pane below. The filter panel
     * starts disabled and hidden until a host's filters are loaded.
     */
    protected void buildGUI() {
        JPanel mainPanel = null;
        JPanel controlPanel = null;


        statusTablePane = createTable();
        mainPanel = new JPanel(new BorderLayout());      // main panel for the table + controls

        controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 2));     // panel for the table controls
        if (!isSingleHostMode) {
            controlPanel.add(new JLabel(rbh.getStdMsg("host")));

            // instantiate combobox only if needed
            hostSelectorCoBox = new HSJComboBox();
            hostSelectorCoBox.setEnabled(false);
            // Sizes the combo box like a ten-column text field, so the control row keeps a fixed
            // width for it.
            hostSelectorCoBox.setPreferredSize(new HSJTextField(10).getPreferredSize());
            controlPanel.add(hostSelectorCoBox);
            controlPanel.add(new JLabel("   "));
        }

		controlPanel.add(new JLabel(rbh.getText("data_filter")));

		// Bound to the NETWORK application's config manager and the shared filter manager; later
		// code replaces the group name according to host version.
		dfp = new DataFilterPanel("StatusCetner", "NETWORK", false, CommonMRHelper.getApplicationConfigManager("NETWORK"),
				CommonMRHelper.getIFilterManager());
        dfp.setEnabled(false);
		dfp.setVisible(false);
        dfp.setSortableComponent(statusTable);
		controlPanel.add(dfp);

		controlPanel.add(lblDataFilter);

        mainPanel.add(controlPanel, BorderLayout.NORTH);
        mainPanel.add(statusTablePane);

        setTopComponent(mainPanel);

        detailsPane = new DetailsPane(true, localizedRenderer);
        setBottomComponent(detailsPane);
	}
    
   /**
    * Builds the host selection listener and attaches it to the combo box; restoreSettings is the
    * only caller.
    */
   private void addHostSelectorListener() {

        hostSelectionListener = new ItemListener() {
            public void itemStateChanged(ItemEvent ev) {
                if (ev.getStateChange() == ItemEvent.SELECTED) {
                    // The empty item means no host. The table, details and status bar are cleared,
                    // the shared host state is reset to null, and the status actions are disabled.
                    if (ev.getItem().equals("")) {
                        dfp.setEnabled(false);

                        if (hasDataSource()) {   // so, something is already connected
                            clearTable();
                            statusTable.setVisible(false);
                        }
                        statusCenter.clearStatusBarText();
                        selectedHostRecord = null;
                        statusDM = null;
                        detailsPane.showDetails(null);

                        // disable actions
                        statusCenter.replyMenu.setEnabled(false);
                        statusCenter.acknowledgeAction.setEnabled(false);
                        statusCenter.escalateAction.setEnabled(false);
                        statusCenter.deleteAction.setEnabled(false);
                    }
                    else {
                        // Loads the chosen host's filters and statuses on a worker, then picks the
                        // filter group by version. For example, a version 12 host gets
                        // filterGroupName11 and a version 10 host gets filterGroupName.
                        useHostRecord((HostRecord)hostSelectorCoBox.getSelectedItem());
		                 if (hostSelectorCoBox != null) {
							HostRecord hr = (HostRecord)hostSelectorCoBox.getSelectedItem();
							if (hr != null) {
								if (hr.getVersion() >= 11) {
									dfp.setFilterGroupName(filterGroupName11);
								} else {
									dfp.setFilterGroupName(filterGroupName);
								}
							}
						}		                 
                    }
                }
            }
        };

       hostSelectorCoBox.addItemListener(hostSelectionListener);
    }	
	
	
    /**
     * Reloads with no explicit sort field, so the table's current sort is used and the producer
     * falls back to initialSortField.
     */
    void getAndShowStatuses() {
        getAndShowStatuses(null);
    }

    /**
     * Always clears the table. A producer is installed and the sort-field worker started only when
     * both a host and its data manager are known; otherwise the table stays empty.
     */
    void getAndShowStatuses(SortField newSortField) {
        clearTable();

        if ((selectedHostRecord != null) && (statusDM != null)) {
            // The old data set is closed before the producer is replaced.
            tableModel.closeDataSet();
            statusTable.setSortField(newSortField);
           
            statusTable.setProducer(new DataSetProducer() {
                // Called by the table for each load. It returns null, meaning no rows, when no
                // filter can be formed, no data manager is set, or the query throws.
                public DataSet getDataSet(UserIdentity identity, DataFilter filter, SortField sort) {

                    try {
                    	DataFilter cmbFilter = getCombinedFilter(filter);
                    	if(cmbFilter == null)
                    		return null;
                    	
                        // A null sort from the table falls back to the sort restored from
                        // preferences.
                        if (sort == null && initialSortField != null) {
                            sort = initialSortField;
                        }
                        
                        if (statusDM == null) {
                            logger.debug("Could not find a Status Data Manager for the Selected Host.");
                            return null;
                        }

                        DataSet ds = statusDM.getDataSet(identity, cmbFilter, sort);
                        checkIfTruncated(ds);
                        return ds;
                       

                    } catch (Exception ex) {
                        logger.debug("Couldn't set up DataSetProducer", ex);
                    }
                    return null;
                }// end method

				// If only one of the two filters exists, that one is returned, and null is
				// returned when neither exists. With both, it builds a new filter that carries the
				// panel filter's name, holds both as sub-filters, and takes its group from the
				// selected host's version.
				private DataFilter getCombinedFilter(DataFilter aDataFilter) {
					if(dataFilter == null) {
						return aDataFilter;
					}
					
					if(aDataFilter == null) {
						return dataFilter;
					}
					
					DataFilter combinedDataFilter = new DataFilter();
					combinedDataFilter.setDataFilterName(aDataFilter.getDataFilterName());
					combinedDataFilter.addFilter(aDataFilter);
					combinedDataFilter.addFilter(dataFilter);
					if (selectedHostRecord.getVersion() >= 11) {
						combinedDataFilter.setGroup(filterGroupName11);
					} else {
						combinedDataFilter.setGroup(filterGroupName);
					}
					return combinedDataFilter;
				}
            });
          
            // Sort fields come from the data manager, so they are fetched in construct; the table
            // is touched only in finished, which runs on the event thread.
            HSSwingWorker worker = new HSSwingWorker() {
                SortField[] sortFields = null;

                public Object construct() {
                    if (statusDM == null) {
                        logger.debug("Could not find a Status Data Manager for the selected Host.");
                        return null;
                    }
                    sortFields = statusDM.getSortFields();
                    return sortFields;
                }

                // called in event dispatch thread
                public void finished() {
                    // A null result, returned when there is no data manager, leaves the model's
                    // existing sort fields in place.
                    sortFields = (SortField[])get();
                    if (sortFields != null) {
                    	// this will cause the new sort fields to get installed in the table model and translated:
                        tableModel.setSortFields(sortFields);
                    }

                    // verify that the default sort field is set in the column
                    logger.trace("currentSort = " + statusTable.getCurrentSort() + " initialSortField=" + FilteredPane.this.initialSortField);
                    // Falls back to the restored sort when the table has none, so one column still
                    // shows as sorted.
                    if (statusTable.getCurrentSort() == null) {
                        statusTable.setCurrentSort(FilteredPane.this.initialSortField);
                    }

                    // The model needs the host to resolve node names for rows that carry none.
                    tableModel.setHostRecord(selectedHostRecord);
                    isLoading = true;
                    setFullReload(false);
                    // Reloads with the explicit sort when one is given, otherwise with the table's
                    // current sort.
                    if (newSortField == null) {
                        statusTable.reload();
                    }
                    else {
                        statusTable.reload(newSortField);
                    }
                }
            };

            worker.start();

        }

        // Runs even when no producer was installed, so connection-dependent actions follow whether
        // a data source exists.
        statusCenter.setEnableConnectionDependentActions(hasDataSource());
    }
    
    /**
     * Prefixes preference keys; for example ".selected_host" becomes
     * "STATUS_CENTER.selected_host".
     */
    private String getKey(String key) {
        return "STATUS_CENTER" + key;
    }

	// restore the selected host, the selected filter and the table layout from the saved preferences
    void restoreSettings(IApplicationConfigManager configMgr) {
        String savedHostName = null;

        if (configMgr == null) {
            logger.debug("The Configuration manager is not available.  Using default values.");
        }
        else {
            try {
            	savedHostName = configMgr.getProperty(getKey(".selected_host"));      
            } catch (Exception ex) {}
            
            try {
            	lastSessionFilterName = configMgr.getProperty(getKey(".selected_filter"));
            } catch (Exception ex) {}
        }
        
        //restore column layout and the sort field
        com.elratia.common.client.util.TableUtilities.restoreColumnLayout(configMgr, getKey(".filtered_tab"), statusTable);
        initialSortField = com.elratia.common.client.util.TableUtilities.getStoredSortField(configMgr, getKey(".filtered_tab"));
        // With no stored sort, DEFAULT_SORT_FIELD is used.
        if (initialSortField == null) {
            initialSortField = DEFAULT_SORT_FIELD;
        }
        
        if (!isSingleHostMode) {
            // Clearing the selection before the listener is attached makes the later
            // setSelectedIndex a real change, so it fires a SELECTED event.
            hostSelectorCoBox.setSelectedIndex(-1);     // remove current selection (if any)
            addHostSelectorListener();      // To prevent from calling on every status trunk for all hosts
            
            // select the host from the saved Preferences
            int sel = 0;
            // The saved name is matched against each item's toString. With no saved name or no
            // match, index 0 is selected.
            if (savedHostName != null) {
                for (int i = 0; i < hostSelectorCoBox.getItemCount(); i++) {
                    if (hostSelectorCoBox.getItemAt(i).toString().equals(savedHostName)) {
                        sel = i;
                        break;
                    }
                }
            }
            hostSelectorCoBox.setEnabled(false); // To avoid unselect and again select
            hostSelectorCoBox.setSelectedIndex(sel);     // select component from host list first by default (will init the status list)
            hostSelectorCoBox.setEnabled(true);
            
        } 
    }

    // save host name
    void saveSettings(IApplicationConfigManager configMgr) {
    	if (selectedHostRecord == null) {
    		configMgr.setProperty(getKey(".selected_host"), null);
    	} else {
    		configMgr.setProperty(getKey(".selected_host"), selectedHostRecord.getName());
    	}

    	if (dfp.getSelectedFilter() == null) {
    		configMgr.setProperty(getKey(".selected_filter"), null);
    	} else {
    		configMgr.setProperty(getKey(".selected_filter"), dfp.getSelectedFilter().getDataFilterName());
    	}
    	
        //store column layout and the sort field
        com.elratia.common.client.util.TableUtilities.storeColumnLayout(configMgr, getKey(".filtered_tab"), statusTable);
        com.elratia.common.client.util.TableUtilities.storeCurrentSortField(configMgr, getKey(".filtered_tab"), statusTable);
    }    


    /**
     * Rebuilds the combo box from the status center's host table, sorted with
     * HostRecordComparator. The listener is detached during the rebuild so that removing and
     * adding items triggers no load. Afterwards it reselects the previous host if that host is
     * still listed, or else the first host. The selection is cleared first so the reattached
     * listener sees a SELECTED event and reloads.
     */
    protected void updateHostList(boolean updateTables) {
        Hashtable hostRecordHT = null;
        HostRecord[] hostRecords = null;
        int num = 0;

        // will distinguish if the selected hostName is no more available
        HostRecord previouslySelectedHost = (HostRecord)hostSelectorCoBox.getSelectedItem();

        boolean restoreHostSelection = false;

        // need to remove listener while modifying item list
        if (hostSelectionListener != null) {
            hostSelectorCoBox.removeItemListener(hostSelectionListener);
        }

        hostSelectorCoBox.removeAllItems();

        hostRecordHT = statusCenter.getHostRecordHT();      // no need for  copy, referenced is not modified
        if (hostRecordHT != null) {
            num = hostRecordHT.size();
            hostRecords = new HostRecord[num];
            // toArray fills the presized array; the display order comes from the sort that
            // follows, not from the hash table.
            hostRecords = (HostRecord[])hostRecordHT.values().toArray(hostRecords);
            Arrays.sort(hostRecords, new HostRecordComparator(true));

            for (int i = 0; i < num; i++) {
                hostSelectorCoBox.addItem(hostRecords[i]);


                // check if previousely selected host is in the list
                if ((previouslySelectedHost != null) && hostRecords[i].equals(previouslySelectedHost)) {
                    restoreHostSelection = true;
                }
            }
        }
				
		// The filter panel stays hidden here; when the listener is attached, the reselection below
		// leads to useHostRecord, whose finished step shows it again.
		dfp.setEnabled(false); // need to enable when query data
		dfp.setVisible(false);

        if (hostSelectorCoBox.getItemCount() >= 1) {
            hostSelectorCoBox.setEnabled(true);
			dfp.setVisible(false);
        }
        else {
            hostSelectorCoBox.setEnabled(false);
			dfp.setVisible(false);
        }

        // add listener back in
        if (hostSelectionListener != null) {
            hostSelectorCoBox.addItemListener(hostSelectionListener);
        }

        // restore selected host if possible
        // otherwise select first on list (which triggers itemStateChanged)
        if (restoreHostSelection) {
            hostSelectorCoBox.setSelectedItem(null);    // clear the selection so that reselecting fires a selection event
            hostSelectorCoBox.setSelectedItem(previouslySelectedHost);
        }
        else {
            if (hostSelectorCoBox.getItemCount() >= 1) {
                hostSelectorCoBox.setSelectedItem(null);    // clear the selection so that reselecting fires a selection event
                hostSelectorCoBox.setSelectedIndex(0);            // get statuses of the 1st listed server (same as above)
            }
        }
				 // Sets the filter group for whichever host ends up selected, using the same
				 // version rule as the listener.
				 if (hostSelectorCoBox != null) {
					HostRecord hr = (HostRecord)hostSelectorCoBox.getSelectedItem();
					if (hr != null) {
						if (hr.getVersion() >= 11) {
							dfp.setFilterGroupName(filterGroupName11);
						} else {
							dfp.setFilterGroupName(filterGroupName);
						}
					}
				}		  
    }      
    
    /**
     * Switches hosts in two phases. construct clears and hides the table, records the host, and
     * loads its data manager, filter fields and filters. It returns null early when the status or
     * product instance data manager, or the product itself, is missing. finished fills the filter
     * panel, selects the default filter, reloads the table and shows the panel.
     */
    void useHostRecord(final HostRecord hostRecord) {

        HSSwingWorker worker = new HSSwingWorker() {
            FilterField[] filterFields = null;
            DataFilter[] dataFilters = null;
            String lastFilterName = null;
            DataFilter defaultFilter = null;
            
            public Object construct() {
                // Prevent the table from being refreshed automatically.
                clearTable();
                statusTable.setVisible(false);
				// The filter currently on the table is read so that its name carries over to the
				// new host.
				DataFilter selectedDF = statusTable.getDataFilter();
                selectedHostRecord = hostRecord;
        	    
				// for the last selected filter (the same as on the selected tab!)
				if (selectedDF != null) {
						lastFilterName = selectedDF.getDataFilterName();
		 
					// Special case for the "My Statuses" on the multi-server tab.
					// Assign the personal username as assign to own value.
					if (selectedDF.getDataFilterName().equals(rbh.getStdMsg("my_statuses"))) {
						selectedDF.getCriteria(0).setValue(selectedHostRecord.getUserName());
					}
				} 

                // The host product IID is the key for both data manager lookups.
                statusDM = NetworkMRHelper.getStatusDM(selectedHostRecord.getHostProductIID());
                if (statusDM == null) {
                    logger.debug("Could not find a Status Data Manager for the Host " + selectedHostRecord.getHostProductIID() + ".");
                    return null;
                }

                defaultFilter = statusDM.getDefaultFilter();

                filterFields = statusDM.getFilterFields();
					
					ProductInstance hostProduct = null;				
					ProductInstanceDM piDM = NetworkMRHelper.getProductInstanceDM(selectedHostRecord.getHostProductIID());
					if(piDM == null){
						logger.debug("Could not find a Product Instance Data Manager for the Host " + selectedHostRecord.getHostProductIID() + ".");
						return null;
					}
					
					try{
						hostProduct = piDM.get(selectedHostRecord.getHostProductIID());
					}
					catch(Exception ex){
						logger.debug("Couldn't set up DataSetProducer", ex);
					}
					
					if(hostProduct == null){
						logger.debug("Error determining version for the Host " + selectedHostRecord.getHostProductIID() + ".");
						return null;
					}
					
					// Hosts of version 11 or later get per-user filters tagged with the version 11
					// group. Older hosts get the shared filters and the older group literal.
					if(hostProduct.getVersion() >= 11){
						dataFilters = statusDM.getFilters(hostRecord.getUserName());
						for (int index = 0; index < dataFilters.length; index++) { 
							dataFilters[index].setGroup("StatusCenter11");
						}
					}
					else{
						dataFilters = statusDM.getFilters();
						for (int index = 0; index < dataFilters.length; index++) { 
							dataFilters[index].setGroup("StatusCetner");
						}
					}		
                
                return "OK";
            }// end method

            public void finished() {
                get();  //not used

                // Put the filter fields and the associated predefined filters into the DataFilterPanel.
                dfp.setFilterFields(filterFields);
                dfp.setPredefinedFilters(dataFilters);

                // Set the value for the default filter for the DataFilterPanel
                if (defaultFilter != null) 
                	dfp.setFactoryDefaultFilterName(defaultFilter.getDataFilterName());

                // fetch last selected filter from 'last session')
                if (lastSessionFilterName != null) {
	                // The last-session filter is applied only when the panel has no stored default
	                // name, and only once, because the field is then reset.
	                if (dfp.fetchDefaultFilterName() == null) {
	                    lastFilterName = lastSessionFilterName;
	                    lastSessionFilterName = null;
	                }
                }
                
                // Override the default with the last filter name...
                if (lastFilterName != null) {
                    dfp.setFactoryDefaultFilterName(lastFilterName);
                }
                
				 if (hostSelectorCoBox != null) {
					HostRecord hr = (HostRecord)hostSelectorCoBox.getSelectedItem();
					if (hr != null) {
						if (hr.getVersion() >= 11) {
							dfp.setFilterGroupName(filterGroupName11);
						} else {
							dfp.setFilterGroupName(filterGroupName);
						}
					}
				}		  			  
     
				// read all combo filters to find the default one
				String ddfn = dfp.fetchDefaultFilterName();
				int itemcount = (dfp.getFilterComboBox()).getItemCount();
				for(int index = 0; index < itemcount; index++) {
					DataFilter df = (DataFilter)(dfp.getFilterComboBox()).getItemAt(index);
					if (df.getDataFilterName().equalsIgnoreCase(ddfn)) {
						dfp.setSelectedFilter(df);
					}
				}
				
                // Init and show the table
                getAndShowStatuses(initialSortField);
                statusTable.setVisible(true);

                // Now initialize the filter panel layout...
				dfp.invalidate();
				dfp.setVisible(true);
                                
            }  
        };

        worker.start();
    }
    
    public void setDataFilterLabel(String lbl) {
    	if (lbl == null)
    		lbl = "";
    	dataFilterLabel = lbl;
    	if (lblDataFilter != null)
    		lblDataFilter.setText(lbl);
    }
    
    public String getDataFilterLabel() { return dataFilterLabel; }
    
}
