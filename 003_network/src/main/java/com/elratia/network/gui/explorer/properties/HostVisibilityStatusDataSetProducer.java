package com.elratia.network.gui.explorer.properties;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.network.core.busobj.HostVisibility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Builds one HostVisibilityStatus row per configured host, marking it connected when a connected
 * peer's descriptor equals one built from the host's address, port and resolved addresses.
 */
public class HostVisibilityStatusDataSetProducer implements DataSetProducer {
	// Static attributes
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostVisibilityStatusDataSetProducer.class.getName());
	private static Logger logger = LogManager.getLogger(HostVisibilityStatusDataSetProducer.class);

	/**
	 * Sort keys passed through SortField.getField(); any other value leaves the comparator
	 * returning 0, so the original order is kept.
	 */
	public static final int SORT_ADDRESS = 11111;
	public static final int SORT_STATUS = 22222;
	
	// Member attributes
	ArrayList hostVisibilityStatusList;
	
	public HostVisibilityStatusDataSetProducer(HostVisibility[] hostVisibilityList, PeerID[] connectedPeers, INetworkHostInfoManager networkHostInfoManager) {
		// Create a list of each host to display 
		hostVisibilityStatusList = new ArrayList(hostVisibilityList.length);
		
		// For each of the hosts from the HostVisibility list
		for (int i = 0; i < hostVisibilityList.length; i++) {
			// Determine the list of known addresses for this host
			String[] knownAddresses = null;
			
			try {
				// A lookup failure leaves knownAddresses null; the host is still listed, matched
				// on its configured address alone.
				knownAddresses = networkHostInfoManager.getAddressesForHostname(hostVisibilityList[i].getHostAddress());
			}
			catch (Exception ex) {
				logger.debug("Could not determine the list of addresses for the host name" + hostVisibilityList[i].getHostAddress(), ex);
			}
			
			// Create a peer descriptor for this host visibility host object to compare with the connected peers
			PeerDescriptor visiblityPeerDescriptor = new PeerDescriptor();
			// Type and every address go into the descriptor, so a connected peer matches only when
			// PeerDescriptor.equals agrees on all of them.
			visiblityPeerDescriptor.setType(PeerDescriptor.HOST);
			visiblityPeerDescriptor.setPort(hostVisibilityList[i].getHostPort());
			visiblityPeerDescriptor.addAddress(hostVisibilityList[i].getHostAddress());
			
			if (knownAddresses != null && knownAddresses.length > 0) {
				for (int j = 0; j < knownAddresses.length; j++) {
					visiblityPeerDescriptor.addAddress(knownAddresses[j]);
				}
			}
			
			// Determine the status for this host visibility host, it is either connected or not
			String status = HostVisibilityStatus.STATUS_NOT_CONNECTED;
			
			// If there are any connected peers
			if (connectedPeers != null && connectedPeers.length > 0) {
				// For each of the connected peers
				for (int x = 0; x < connectedPeers.length; x++) {
					// Compare the peer descriptors
					if (connectedPeers[x].getPeerDescriptor().equals(visiblityPeerDescriptor)) {
						// The first matching peer settles the status; later peers are not checked.
						status = HostVisibilityStatus.STATUS_CONNECTED;
						break;
					}
				}
			}
			
			// Create a new HostVisibilityStatus object
			HostVisibilityStatus hostVisibilityStatus = new HostVisibilityStatus(hostVisibilityList[i], status, knownAddresses);
			hostVisibilityStatusList.add(hostVisibilityStatus);
		}
	}
	
	/**
	 * Identity and filter are ignored; every row is returned, sorted on a copy so the stored list
	 * keeps insertion order.
	 */
	public DataSet getDataSet(UserIdentity identity, DataFilter filter, final SortField sort) {
		// Convert ArrayList into an array object
		HostVisibilityStatus[] hostVisibilityStatuses = new HostVisibilityStatus[hostVisibilityStatusList.size()];
		hostVisibilityStatusList.toArray(hostVisibilityStatuses);

		// Sort the array
		Arrays.sort(hostVisibilityStatuses, new HostVisibilityStatusComparator(sort));

		// Return the sorted ArrayDataSet object
		return new ArrayDataSet(hostVisibilityStatuses);
	}
	
	public HostVisibilityStatus[] getHostVisbilityStatusList() {
		HostVisibilityStatus[] hostVisibilityStatuses = new HostVisibilityStatus[hostVisibilityStatusList.size()];
		hostVisibilityStatusList.toArray(hostVisibilityStatuses);
		
		return hostVisibilityStatuses;
	}
	
	/**
	 * Index is into insertion order, not the sorted data set order; an out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public HostVisibilityStatus getHostVisbilityStatus(int index) {
		HostVisibilityStatus hostVisibilityStatus = (HostVisibilityStatus)hostVisibilityStatusList.get(index);
		
		return hostVisibilityStatus;
	}
	
    /**
     * Rejects an entry equal to an existing one, or sharing any known address (case-insensitive)
     * with an existing entry; the list is unchanged on rejection.
     */
    public void add(HostVisibilityStatus hostVisibilityStatus) throws ExistsAlreadyException {
    	// Check that this is not a duplicate
    	if (hostVisibilityStatusList.contains(hostVisibilityStatus)) {
    		throw new ExistsAlreadyException(rbh.getText("duplicate_entries_are_not_allowed"));
    	}
    	
    	// Check that the known addresses are not duplicated among any existing host's known addresses
    	// Get the current list of HostVisibilityStatus objects
    	HostVisibilityStatus[] existingHVSList = new HostVisibilityStatus[hostVisibilityStatusList.size()];
		hostVisibilityStatusList.toArray(existingHVSList);
		
		String[] knownAddresses = hostVisibilityStatus.getKnownAddresses();
		
		if (knownAddresses != null && knownAddresses.length > 0) {
			for (int i = 0; i < knownAddresses.length; i++) {
				// For each of the existing host visibility status objects
		    	if (existingHVSList != null && existingHVSList.length > 0) {
					for (int j = 0; j < existingHVSList.length; j++) {
						// Get the existing known addresses for this HVS object
						String[] existingKnownAddresses = existingHVSList[j].getKnownAddresses();
						
						// Check to see if this existing known address matches
						if (existingKnownAddresses != null && existingKnownAddresses.length > 0) {
							for (int z = 0; z < existingKnownAddresses.length; z++) {
								// Only the new entry's known addresses are compared, not its host
								// address, so two hosts with no resolved addresses never clash
								// here.
								if (existingKnownAddresses[z].equalsIgnoreCase(knownAddresses[i])) {
							    	throw new ExistsAlreadyException(rbh.getText("duplicate_entries_are_not_allowed"));
								}							
							}
						}
					}
		    	}				
			}
		}
    	
    	hostVisibilityStatusList.add(hostVisibilityStatus);
    }
    
    /**
     * Uses equals, so an equal but distinct object removes the stored one; a missing entry is
     * ignored.
     */
    public void remove(HostVisibilityStatus hostVisibilityStatus) {
    	hostVisibilityStatusList.remove(hostVisibilityStatus);	
    }    
	
    //*************************************************************************
    // Comparator Class
    //*************************************************************************
    private static class HostVisibilityStatusComparator implements Comparator {
        SortField sort;

        HostVisibilityStatusComparator(SortField sort) {
            this.sort = sort;
        }

        public int compare(Object o1, Object o2) {
        	HostVisibilityStatus p1 = (HostVisibilityStatus)o1;
        	HostVisibilityStatus p2 = (HostVisibilityStatus)o2;
        	
        	if (sort.getField() == SORT_ADDRESS) {
                return sortByString(p1.getHostVisibility().getHostAddress(), p2.getHostVisibility().getHostAddress());
            }
        	else if (sort.getField() == SORT_STATUS) {
                return sortByString(p1.getStatus(), p2.getStatus());
            }
        	else {
                return 0;
            }
        }
        
        /**
         * Nulls sort as empty strings, so they come first when ascending and last when descending.
         */
        private int sortByString(String s1, String s2) {
            if (s1 == null)
                s1 = "";
            if (s2 == null)
                s2 = "";
            if (sort.isAscending()) {
                return s1.compareTo(s2);
            }
            else {
                return s2.compareTo(s1);
            }
        }
        
        /**
         * Comparator equality is reported false even for itself; Arrays.sort does not rely on it.
         */
        public boolean equals(Object o) {
        	return false;
        }
    }
}
