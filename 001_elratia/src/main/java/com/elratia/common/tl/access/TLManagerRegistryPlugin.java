package com.elratia.common.tl.access;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerNotFoundException;
import com.elratia.common.core.access.ManagerRegistryPlugin;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.Peer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.busobj.DataManagerEntry;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.common.tl.event.PeerEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves data manager proxies on remote peers over the local peer. Resolved proxies, peer
 * identities and manager listings are all cached until the next peer connect or disconnect event.
 */
public class TLManagerRegistryPlugin implements ManagerRegistryPlugin {

	private static final Logger logger = LogManager.getLogger(TLManagerRegistryPlugin.class);

	private Hashtable<String, IAbstractManager> resolvedManagers;
	private Peer localPeer;
	private DestinationCache destinationCache;
	/**
	 * Key is peer id. Value is array of DataManagerEntry objects
	 */
	private HashMap<PeerID, DataManagerEntry[]> managerListingCache;

	public TLManagerRegistryPlugin(Peer localPeer) {
		ValidationHelper.checkForNull("Local peer", localPeer);
		this.localPeer = localPeer;
		this.destinationCache = new DestinationCache();
		this.resolvedManagers = new Hashtable<>();
		this.managerListingCache = new HashMap<>();
		// Any peer connecting or disconnecting drops every cache, so a later lookup asks the peers
		// again instead of using stale destinations or listings.
		localPeer.addListener(new PeerEventListener() {
			protected void peerConnected(PeerID who, PeerID source) {
				TLManagerRegistryPlugin.this.reset();
			}

			protected void peerDisconnected(PeerID who, PeerID source) {
				TLManagerRegistryPlugin.this.reset();
			}
		});
	}

	/**
	 * A failure to reach the peer or to find a match reaches the caller as
	 * ManagerNotFoundException, with the original exception kept as its cause.
	 */
	public IAbstractManager lookupManager(BasicIdentifier id, String prefix, ClassLoader classloader) throws ManagerNotFoundException {
		ValidationHelper.checkForNull("Identifier", id);
		ValidationHelper.checkForNull("Prefix", prefix);

		// Convert a resource unavailable exception to a manager not found
		// exception
		try {
			return lookupOrFetch(id, prefix, classloader);
		} catch (ResourceUnavailableException ex) {
			ManagerNotFoundException mex = new ManagerNotFoundException(id + ":" + prefix);
			mex.initCause(ex);
			throw mex;
		}
	}

	/**
	 * The key combines the identifier and the prefix, so the same peer asked for two prefixes gets
	 * two separate cache entries.
	 */
	private IAbstractManager lookupOrFetch(BasicIdentifier id, String prefix, ClassLoader classloader) throws ResourceUnavailableException {
		// The implementation of this TLManagerRegistryPlugin only supports
		// looking up data managers for a single peer. the peer can be specified
		// as either a string (library name) or an object (PeerID).

		// Since we are only going to be asked about one peer, we can use the
		// prefix along with the string representation of the id.

		String key = id + prefix;

		if (id instanceof PeerID) {
			// Key needs some work if id is a peerID.

			PeerID peerID = (PeerID) id;
			// A PeerID key is built from the hardware hash and the instance identifier, so two
			// PeerID objects for the same instance share a cache entry.
			key = "PeerID_ " + peerID.getHardwareHash() + ":" + peerID.getInstanceIdentifier() + "_" + prefix;
		}

		// Check for the requested mgr in the cache. There is a separate hashtable entry
		// for each prefix value. 
		IAbstractManager manager = resolvedManagers.get(key);
		if (manager != null) {
			return manager;
		}

		// If we get to this point, then the manager has not been cached (yet).
		// The first thing to do is to look up the peer's ID in the local cache.

		DestinationCache.CacheValue remotePeerInfo = null;

		// destinationCache is guarded by its own monitor, both here and in reset().
		synchronized (destinationCache) {
			remotePeerInfo = destinationCache.lookupIdentifier(localPeer, id);
		}

		String library = remotePeerInfo.getLibraryName();
		PeerID remoteID = remotePeerInfo.getPeerID();

		// Get the remote peer's manager listing.
		DataManagerEntry[] listing = null;		
		synchronized (managerListingCache) {
			listing = managerListingCache.get(remoteID);
		}

		// A cached listing can be stale. A miss falls through to a fresh remote listing instead of
		// failing.
		if (listing != null) {
			manager = findTheManager(remoteID, library, listing, prefix, classloader);
			if (manager != null) {
				return manager;
			}
		}

		// If we get to this point, then either the listing was null or we did not find a match in the cached listing.
		// Do a remote method call to get the listing.
		IPeerInfoManager mgr = (IPeerInfoManager) TLManagerFactory.createProxy(IPeerInfoManager.class, localPeer, remoteID, "PEER.PeerInfoManager");
		try {
			listing = mgr.listManagers();
			// The fresh listing replaces the cached one even when it yields no match below.
			synchronized (managerListingCache) {
				managerListingCache.put(remoteID, listing);
			}
		} catch (Exception ex) {
			throw new ResourceUnavailableException("Unable to get a data manager listing from " + remoteID.getPeerDescriptor(), ex);
		}
		manager = findTheManager(remoteID, library, listing, prefix, classloader);
		if (manager != null) {
			// Only a proxy found in a freshly fetched listing goes into resolvedManagers. A hit
			// from a cached listing is returned without being stored.
			resolvedManagers.put(key, manager);
			return manager;
		}

		throw new ResourceUnavailableException("Unable to find a data manager starting with '" + prefix + "' on peer " + remoteID, null);
	}

	/**
	 * Returns null when no entry in the listing matches the prefix. Throws only when the matched
	 * entry's interface class cannot be loaded.
	 */
	private IAbstractManager findTheManager(PeerID remoteID, String library, DataManagerEntry[] listing, String prefix, ClassLoader classloader)
			throws ResourceUnavailableException {
		// This method assumes and guarantees that listing will not be null.

		IAbstractManager manager = null;

		// The prefix is guaranteed to be non-null
		String uppercasePrefix = prefix.toUpperCase();

		// Find candidates first
		ArrayList<DataManagerEntry> matchList = new ArrayList<>();

		for (int i = 0; i < listing.length; i++) {
			// Matching ignores case. For example, prefix "job" matches entries "JOB" and
			// "JOB.LIB1".
			if (listing[i].getName().toUpperCase().startsWith(uppercasePrefix)) {
				matchList.add(listing[i]);
			}
		}

		DataManagerEntry theOne = null; // theOne will be the exact manager that
		// we want to return.

		if (matchList.size() == 1) {
			theOne = matchList.get(0);
		} else if (matchList.size() > 1) {
			String workLibrary;
			if (library == null || library.length() == 0) {
				// We have no knowledge of what the manager's name MIGHT look
				// like.
				// Therefore only a match w/out a suffix is going to be valid.
				workLibrary = null;
			} else {
				// With several candidates, the preferred name ends in "." plus the library. For
				// example, library "lib1" selects "JOB.LIB1" over "JOB".
				workLibrary = "." + library.toUpperCase();
			}

			DataManagerEntry noSuffixMatch = null; // In the event that we do
			// not find a manager name
			// that matches the pattern, just check to
			// see if there is an exact match. If not,
			// return null; there is no
			// manager available.
			for (Iterator iterator = matchList.iterator(); iterator.hasNext();) {
				DataManagerEntry entry = (DataManagerEntry) iterator.next();

				String name = entry.getName().toUpperCase();

				if (name.equals(uppercasePrefix)) {
					noSuffixMatch = entry;
				}

				if (workLibrary != null) {
					if (name.endsWith(workLibrary)) {
						theOne = entry;
						break;
					}
				} else {
					// If we get here, the comparison uppercasePrefix.equals(entry.getName().toUpperCase())
					//   will have already been done above. So, we can reuse the results of that comparison.
					if (name.equals(uppercasePrefix)) {
						theOne = entry;
						break;
					}
				}

				// If we get here, then we are still looking.
			}

			// If no candidate has the library suffix, the candidate equal to the prefix is used.
			// With neither, the result is null.
			if (theOne == null && noSuffixMatch != null) {
				// If we get here, then we have not found the specific name
				// match,
				// but we have found a name match to the prefix. Return the
				// match
				// on the prefix.
				theOne = noSuffixMatch;
			}

		}

		if (theOne == null) {
			return null;
		}

		String interfaceName = theOne.getInterfaceName();
		Class interfaceClazz = null;

		// The given class loader is tried first. The system loader is the fallback when it is null
		// or fails.
		if (classloader != null) {
			try {
				interfaceClazz = classloader.loadClass(interfaceName);
			} catch (Exception ex) {
				// Try the system classloader instead.
				logger.debug("The classloader " + classloader + " was not able to load the class/interface " + interfaceName
						+ ". Trying the System cloassloader instead.", ex);
			}
		}

		if (interfaceClazz == null) {
			// This will use the system class loader to load the class. If the
			// remote peer is not yet configured to handle a data manager
			// listed as
			// part of the it's listing, then it will not be available to the
			// remote peer.
			try {
				interfaceClazz = Class.forName(interfaceName);
			} catch (Exception ex) {				
				throw new ResourceUnavailableException("Unable to load interface " + interfaceName + " for communicating with the data manager "
						+ theOne.getName() + " on the remote peer " + remoteID, ex);
			}
		}

		manager = TLManagerFactory.createProxy(interfaceClazz, localPeer, remoteID, theOne.getName());

		return manager;
	}

	public void reset() {
		resolvedManagers.clear();
		synchronized (destinationCache) {
			destinationCache.clear();
		}
		synchronized (managerListingCache) {
			managerListingCache.clear();
		}
	}
}
