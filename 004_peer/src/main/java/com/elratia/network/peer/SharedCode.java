package com.elratia.network.peer;

import com.elratia.common.as400.dm.OS400UtilitiesAM;
import com.elratia.common.core.access.InterfaceVersionMismatch;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.HeavyweightPeerConfig;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.common.StatusCommand;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SendMessageAM;
import com.elratia.network.core.dm.StatusRequestDM;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** SharedCode - Code shared by the Host and Node peers.
 */

abstract class SharedCode extends HeavyweightPeer {
	
	/* Inner Constants */
	
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SharedCode.class.getName());
	
	private final static Logger logger = LogManager.getLogger(SharedCode.class);
	
	/* Members */
	
	protected String suffix;
	/**
	 * Holds StatusRequests queued during module loading until sendPendingStatuses drains it.
	 */
	private ArrayList statusList;
	
	public static final int INFO_INT = 400;
	public static final int DEBUG_INT = 500;
	public static final int TRACE_INT = 600;
	public static final String INFO_ID = "INFO";
	public static final String DEBUG_ID = "DEBUG";
	public static final String TRACE_ID = "TRACE";
	
	/* Constructors */
	
	SharedCode(PeerDescriptor pd, String suffix, HeavyweightPeerConfig config) throws PeerStartupException {
		super(pd, suffix, config);
		this.suffix = suffix;
		statusList = new ArrayList();
	}
	
	/* Asserted Methods */
	
	@Override
	protected void loadAllDefinedModules() throws PeerStartupException {
		HeavyweightPeerConfig config = getConfig();
		
		// The product name "network" is matched exactly here, but case-insensitively in the loops
		// below.
		ModuleDescriptor[] networkArray = config.getModuleDescriptorsForProduct("network");
		
		if (networkArray.length == 0) {
			// user didn't create this Module, we must create one ourselves
			ModuleDescriptor desc = new ModuleDescriptor();
			desc.setProductName("network");
			if(config instanceof HostConfig) {
				desc.setLibraryName(((HostConfig) config).getLibrary());
			}
			else if(config instanceof NodeConfig) {
				desc.setLibraryName(((NodeConfig) config).getLibrary());
			}
			config.addModuleDescriptor(desc);
			
			// assign our suffix to the new network Module
			desc.setSuffix(suffix);
		}
		else {
			// apply our suffix to every configured network ModuleDescriptor
			for(int i=0; i < networkArray.length; i++) {
				networkArray[i].setSuffix(suffix);
			}
		}
		
		// we will not let any products other than the "network" module load until:
		// - the network module has loaded
		// - we can verify the existence of that module's library
		ModuleDescriptor[] allModules = config.getModuleDescriptors();
		ArrayList yankedModules = new ArrayList();
		
		// Every module that is neither network nor transport is removed so that
		// super.loadAllDefinedModules only starts those two.
		for(int i=0; i < allModules.length; i++) {
			ModuleDescriptor md = allModules[i];
			String name = md.getProductName();
			
			// network and transport modules stay in the config
			if(!("network".equalsIgnoreCase(name)) && !("transport".equalsIgnoreCase(name))) {
				// we have a non-network Module
				yankedModules.add(md);
				
				// we remove the yanked modules because super.loadAllDefinedModules() gets
				// all of the ModuleDescriptors from this HeavyweightPeerConfig object
				config.removeModuleDescriptor(md);
			}
		}
		
		// all non-network modules have been removed and are in the yankedModules list,
		// so this call only loads the "network" (and "transport") Modules
		super.loadAllDefinedModules();
		
		// now we will verify that the "network" module was successfully loaded
		boolean good2go = false;
		// Startup fails unless a loaded module is named "network" in any case.
		Module[] list = listModules();
		
		for(int i=0; i < list.length; i++) {
			if("network".equalsIgnoreCase(list[i].getName())) {
				// yes! network module is loaded
				good2go = true;
			}
		}

		if(!good2go) {
			String reallyBadError = "The Network-Module failed to load. The Host cannot be started!";
			logger.fatal(reallyBadError);
			throw new PeerStartupException(reallyBadError);
		}
		
		// "network" Module has loaded.. we can put yanked Modules back in the config
		OS400UtilitiesAM libMgr = (OS400UtilitiesAM) ManagerRegistry.getManager("COMMON.OS400UtilitiesAM");
		
		// Each held-back module is put back into the config before its library is checked, so it
		// stays configured even when it is skipped or fails.
		Iterator iterator = yankedModules.iterator();
		while(iterator.hasNext()) {
			ModuleDescriptor md = (ModuleDescriptor) iterator.next();
			
			// put this ModuleDescriptor back into the config
			config.addModuleDescriptor(md);
			
			String libraryName = md.getLibraryName();
			
			// a module without a library name is still tried
			if(libraryName != null) {
				// The library is looked up in QSYS by its upper-cased name; a null name skips this
				// check and the load is still tried.
				boolean exists = libMgr.objectExists(UserIdentity.NO_USER_SPECIFIED, libraryName.toUpperCase(), "QSYS", "*LIB");
				if(!exists) {
					logger.debug("Refusing to load module: " + md.getProductName() + "; the library " + libraryName + " does not exist.");
					continue;
				}
			}
			
			// the library name is valid.. try to start it up
			try {
				// A failure here is logged and the loop moves on, so one bad module does not stop
				// the others or the peer.
				this.loadAndUse(md);
			}
			catch(Throwable t) {
				// if this failed because of a version mismatch queue a status about it
				checkVersionMismatch(t, md);
				logger.debug("Unable to start module: " + md.getProductName(), t);
			}
		}
	}
	
	/**
	 * Walks the cause chain and queues at most one status for the first InterfaceVersionMismatch
	 * found.
	 */
	private void checkVersionMismatch(Throwable t, ModuleDescriptor md) {
		while(t != null) {
			if(t instanceof InterfaceVersionMismatch) {
				try {
					generateMismatchStatus(md);
				}
				catch(Exception ex) {
					logger.debug("Unable to send a Status regarding the interface mismatch: " + t.getMessage(), ex);
				}
				return;
			}
			
			// is the InterfaceVersionMismatch in the cause chain?
			// if it is we'll create a StatusRequest for it
			t = t.getCause();
		}
	}
	
	private void generateMismatchStatus(ModuleDescriptor md) {
		// A zero Timestamp followed by setTime gives the current time.
		Timestamp currentDateTime = new Timestamp(0);
		currentDateTime.setTime(System.currentTimeMillis());
		
		// create the StatusRequest for this instance
		StatusRequest statusRequest = new StatusRequest();
		statusRequest.setRequestMode(1);
		statusRequest.setNodeDateTime(currentDateTime);
		statusRequest.setLocation(md.getLibraryName());
		
		int piid = 0;
		int siid = 0;
		
		HeavyweightPeerConfig config = getConfig();
		if(config instanceof HostConfig) {
			piid = ((HostConfig) config).getProductIID();
			siid = ((HostConfig) config).getSystemIID();
		}
		else if(config instanceof NodeConfig) { 
			piid = ((NodeConfig) config).getProductIID();
			siid = ((NodeConfig) config).getSystemIID();
		}
		
		statusRequest.setSourceProductIID(piid);
		statusRequest.setNodeSystemIID(siid);
		statusRequest.setProductName("NETHOST");
		statusRequest.setSeverity("10");
		
		String text = rbh.getMsg("incorrect_interface", md.getProductName(), md.getLibraryName());
		
		statusRequest.setText(text);
		statusRequest.setReplyRequired(false);
		
		// add this as a pending StatusRequest.. we'll send
		// it out in the sendPendingStatuses() method
		statusList.add(statusRequest);
	}
	
	/**
	 * The list is copied and cleared before sending, so statuses that fail to send are dropped,
	 * not retried.
	 */
	public void sendPendingStatuses() {
		if(!statusList.isEmpty()) {
			StatusRequest[] array = new StatusRequest[statusList.size()];
			statusList.toArray(array);
			statusList.clear();
			
			// A Host sends the statuses to itself as an envelope, while a Node saves them through
			// its StatusRequestDM.
			if(this instanceof HostPeer)
				sendStatusesToSelf(array);
			else if(this instanceof NodePeer)
				saveStatusesToSelf(array);
		}
	}
	
	private void sendStatusesToSelf(StatusRequest[] array) {
		Envelope env = new Envelope();
		new Envelope();
		
		try {
			StatusCommand cmd = new StatusCommand();
			// Source and destination are both this peer's remote ID.
			cmd.setSource(getRemotePeerID());
			cmd.setStatusRequests(array);
			env.setDestination(getRemotePeerID());
			env.setPayload(cmd);
			
			// the Source and Destination are both this peer
			sendEnvelope(env);
		}
		catch(Exception ex) {
			logger.debug("Unable to send pending startup statuses.", ex);
		}
	}
	
	private void saveStatusesToSelf(StatusRequest[] array) {
		try {
			StatusRequestDM mgr = NetworkMRHelper.getStatusRequestDM(suffix);
			// Saving stops at the first failure; the rest of the array is not saved.
			for(int i=0; i < array.length; i++) {
				mgr.save(array[i]);
			}
		}
		catch(Exception ex) {
			logger.debug("Unable to save pending startup statuses.", ex);
		}
	}
	
	static void serverSocketClosed(String what) {
		try {
			SendMessageAM mgr = (SendMessageAM) ManagerRegistry.getManagerStartsWith("NETWORK.SendMessageAM");
			// The same socket description is passed to all three placeholders of the message.
			mgr.sendAdministratorMessage(rbh.getMsg("not_accepting_connections", what, what, what));
		}
		catch(Throwable t) {
			logger.debug("Unable to notify system administrator.", t);
		}
	}
}
