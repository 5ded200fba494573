package com.elratia.network.module;

import com.elratia.common.access.CommonJDBCLoader;
import com.elratia.common.as400.access.CommonPCMLLoader;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ManagerLoader;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.server.snmp.SNMPTrapAMImpl;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.event.PeerStartupCompletedEvent;
import com.elratia.common.tl.event.ProductRegisteredEvent;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleException;
import com.elratia.common.tl.module.ModuleLifecycle;
import com.elratia.network.access.NetworkAS400DMLoader;
import com.elratia.network.access.NetworkJDBCDMLoader;
import com.elratia.network.access.NetworkUnixDMLoader;
import com.elratia.network.access.NetworkWindowsDMLoader;
import com.elratia.network.core.busobj.NetworkVersionedObject;
import com.elratia.network.module.dm.LegacyDQProcessingAMAS400;
import com.elratia.network.module.dm.NetworkUserIdentityAM;
import com.elratia.network.peer.HostConfig;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.NodeConfig;
import com.elratia.network.peer.NodePeer;

import java.util.Iterator;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The NetworkModuleImpl is responsible for loading and starting the
 * components of the Network Server or Node.
 */
public class NetworkModuleImpl implements ModuleLifecycle
{
    private static Logger logger = LogManager.getLogger( NetworkModuleImpl.class );
    
	private HeavyweightPeer peer;
	private ModuleDescriptor desc;
	
	private String DB_URL = "jdbc:apache:commons:dbcp:DB_POOL";
	private String DB_SERVICE_NAME = "DB_POOL";
	private String AS400_SERVICE_NAME = "AS400_POOL";
	
	private String libraryName;

	private HostStartup hostStartup = null;
	private NodeStartup nodeStartup = null;

	private ManagerLoader osDMLoader;
	private ManagerLoader jdbcDMLoader;

	private PeerStartupListener listener; 

    /**
     * Constructor for the Network Module
     */
    public NetworkModuleImpl()
    {
    	super();
    }

    /**
     * Start up the Network Module.
     * @param peer The peer process that is loading this Network Module.
     */
	public void startup(HeavyweightPeer peer, ModuleDescriptor desc) throws ModuleException
	{
		logger.debug( "The Robot Network Module is starting up..." );
		
		this.peer = peer;
		this.desc = desc;
		// The version info is stored statically before any managers load, so the versioned objects
		// they create see it.
		NetworkVersionedObject.staticFillInVersion(peer.getVersionInfo());
		
		// The listener is attached before the managers load, so the startup and
		// product-registration events that follow are received.
		listener = new PeerStartupListener();
		this.peer.addListener( listener );
		
		// retrieve the library name from the config object
		if ( this.peer instanceof HostPeer )
		{
			// For peers that are neither host nor node, libraryName stays null and
			// loadDataManagers still receives it as the suffix.
			HostConfig config = (HostConfig)(Object)this.peer.getConfig();
			libraryName = config.getLibraryOrDefault();
		}
		if ( this.peer instanceof NodePeer )
		{
			NodeConfig config = (NodeConfig)(Object)this.peer.getConfig();
			libraryName = config.getLibraryOrDefault();
		}

		// The library name also serves as the manager suffix, so managers from different libraries
		// are registered under distinct names.
		loadDataManagers( libraryName );
	}

	/**
	 * Shutdown the Network Module.
	 */
	public void shutdown() throws ModuleException
	{
		logger.debug( "The Robot Network Module is shutting down..." );
		
		// The listener is removed first, so no late event can create a new startup object after
		// its shutdown below.
		if ( listener != null )
			peer.removeListener( listener );

		if ( hostStartup != null )
			hostStartup.shutdown();

		if ( nodeStartup != null )
			nodeStartup.shutdown();
			
		// unregister all of the Data Managers
		Iterator<IAbstractManager> iterator = ManagerRegistry.getManagers().iterator();
		// Names are collected first and removed in a second pass, so the registry is not modified
		// while it is being iterated.
		Vector<String> names = new Vector<String>();
		while (iterator.hasNext())
		{
			IAbstractManager mgr = iterator.next();
			String name = mgr.getName();
			// Only managers whose names start with "NETWORK." are removed. The parser, the
			// identity manager and the SNMP manager use other names and are not removed here.
			if (name.startsWith("NETWORK."))
			{
				names.add(name);
			}
		}
		Iterator<String> namesIter = names.iterator();
		while (namesIter.hasNext())
		{
			String name = namesIter.next();
			ManagerRegistry.removeManager(name);
		}
		
	}

	/**
	 * Register and start a set of Data Managers specific to the Network module.
	 */
	protected void loadDataManagers(String suffix) throws ModuleException
	{
		logger.trace( "NetworkModuleImpl: loadDataManagers(suffix = " + suffix + ")" );
		
		// get the operating system
		String osName = System.getProperty("os.name").toUpperCase();
		// The OS name is matched as an uppercase substring. "TEST_OS400" takes the same path as a
		// real OS/400 host.
		CommonPCMLLoader commonPcmlLoader = null;
		// Load the data managers specific to the operating system
		if ( osName.indexOf("OS/400") > -1 || osName.indexOf("TEST_OS400") > -1 )
		{
			// The Network Module needs the AS400_POOL
			if ( ! peer.isServiceRunning( AS400_SERVICE_NAME ) )
			{
				// the AS/400 connection pool hasn't been started, so throw a
				// ModuleException
				throw new ModuleException( "Unable to start the Network module," +
					" the " + AS400_SERVICE_NAME + " is not available.");
			}
			
			// The last argument is 1 for a node and 0 for a host.
			if ( peer instanceof NodePeer )
				osDMLoader = new NetworkAS400DMLoader( AS400_SERVICE_NAME, libraryName, suffix, 1 );
			else
				osDMLoader = new NetworkAS400DMLoader( AS400_SERVICE_NAME, libraryName, suffix, 0 );

			// load the LegacyDQProcessingAMAS400
			loadLegacyDQProcessingAMAS400( AS400_SERVICE_NAME, libraryName, suffix );

			// load the common AS/400 managers for invocations of PCML programs
			commonPcmlLoader = new CommonPCMLLoader(AS400_SERVICE_NAME, null );
			
			// Environment 2 means node and 1 means host, matching the JDBC loaders below.
			if ( peer instanceof NodePeer )
				commonPcmlLoader.setEnvironment(2);
			else
				commonPcmlLoader.setEnvironment(1);
			
			loadManagers(commonPcmlLoader);
		}
		else if ( osName.indexOf("LINUX") > -1 )
		{
			// Linux and Windows read the system name and hardware key from the module descriptor
			// parameters and do not check the AS400 pool.
			String systemName = (String)desc.getParameterValue( "systemName" );
			String hwKey = (String)desc.getParameterValue( "hwKey" );
			osDMLoader = new NetworkUnixDMLoader(systemName, hwKey, libraryName, suffix);
		}
		else if ( osName.indexOf("WINDOWS") > -1 )
		{
			String systemName = (String)desc.getParameterValue( "systemName" );
			String hwKey = (String)desc.getParameterValue( "hwKey" );
			osDMLoader = new NetworkWindowsDMLoader(systemName, hwKey, libraryName, suffix);
		}
		
		// Any other OS leaves osDMLoader null and aborts startup.
		if ( osDMLoader == null )
			throw new ModuleException( "The operating system type " + osName +
				" is not supported." );
				
		// OS-specific managers load before the JDBC ones. JDBC loading is skipped silently when
		// DB_POOL is not running.
		this.loadManagers( osDMLoader );

		// check to see if the DB_POOL is running
		if ( peer.isServiceRunning( DB_SERVICE_NAME ) )
		{
			// load the common JDBC managers
			CommonJDBCLoader commonJdbcDMLoader = new CommonJDBCLoader( DB_URL );
			if ( peer instanceof NodePeer )
				commonJdbcDMLoader.setEnvironment(2);
			else
				commonJdbcDMLoader.setEnvironment(1);
			loadManagers(commonJdbcDMLoader );

			jdbcDMLoader = new NetworkJDBCDMLoader( DB_URL, libraryName, suffix );
			if ( peer instanceof NodePeer )
				jdbcDMLoader.setEnvironment(2);
			else
				jdbcDMLoader.setEnvironment(1);
			loadManagers(jdbcDMLoader);
			
		}
		
		// Registered for every OS, under its base name combined with the suffix.
		NetworkDQParser networkDQParser = new NetworkDQParser();
		networkDQParser.setSuffix( suffix );
		networkDQParser.setName( networkDQParser.getName(), suffix );
		ManagerRegistry.registerManager( networkDQParser );
		
		NetworkUserIdentityAM networkUserIdentityAM = new NetworkUserIdentityAM(peer);
		networkUserIdentityAM.setName( networkUserIdentityAM.getName() );
		ManagerRegistry.registerManager( networkUserIdentityAM );
		
		// Load the SNMP Send Trap data manager with the hostname or ip address
		// from the Host Config if available.  If none on the Host Config, use
		// the peer's name.  If that isn't a good value, then use null.
		if (peer instanceof HostPeer)
		{
			String localAddress = null;
			try
			{
                // Get the Host Peer Host Config
				HostConfig config = ((HostPeer)peer).getHostConfig();
				localAddress = config.getSNMPAgentAddress();
				// A blank configured SNMP address falls back to the peer's own name. An exception
				// here leaves localAddress null, or at whatever value was set before the failure.
				if (localAddress == null || localAddress.trim().length() == 0)
					localAddress = peer.getPeerDescriptor().findName();
				logger.trace("SNMP localAddress: " + localAddress);
			}
			catch (Exception ex)
			{
				logger.debug("Error creating InetAddress from Peer Descriptor",
					ex );
			}
		
			SNMPTrapAMImpl snmpTrapAMImpl = null;
			try
			{
				// If the given address causes a NullPointerException, one retry is made with null.
				// If that also fails, the manager is not registered and no traps are sent.
				snmpTrapAMImpl = new SNMPTrapAMImpl( localAddress );
			}
			catch (NullPointerException ex)
			{
				try
				{
					localAddress = null;
					snmpTrapAMImpl = new SNMPTrapAMImpl( localAddress );
				}
				catch (NullPointerException ex2)
				{
					logger.error("Error loading SNMP send trap data manager..." +
						"no SNMP traps will be sent!", ex );
				}
			}
			
			if ( snmpTrapAMImpl != null )
			{
				snmpTrapAMImpl.setSuffix( suffix );
				snmpTrapAMImpl.setName( snmpTrapAMImpl.getName(), suffix );
				ManagerRegistry.registerManager(snmpTrapAMImpl);
			}
		}
	}

	private void loadLegacyDQProcessingAMAS400( String poolName, String library, String suffix )
	{
		// The instance field libraryName is passed here, not the library parameter.
		LegacyDQProcessingAMAS400 ldqp = new LegacyDQProcessingAMAS400( poolName, libraryName );
		String managerName = ldqp.getName();
		// The suffix is appended only when the name does not already end with it, to avoid
		// doubling it.
		if (!managerName.endsWith( suffix ) )
		{
			ldqp.setName( managerName, suffix );
		}
		ManagerRegistry.registerManager( ldqp );
	}

	/**
	 * Uses the specified ManagerLoader to load and start a set of Data Managers
	 * and other necessary objects specific to the Network module.
	 */
	private void loadManagers(ManagerLoader loader) throws ModuleException
	{
		try
		{
			loader.loadAll();
		}
		catch (ResourceUnavailableException ex)
		{
			// Convert the ResourceUnavailableException into a ModuleException
			throw new ModuleException(ex.getMessage(), ex.getCause());
		}
	}


	/**
	 * This listener creates the host or node startup object when the peer finishes starting. Merge
	 * monitoring, and metrics on nodes, begin on product registration only after that object
	 * exists; an earlier registration event is ignored.
	 */
	class PeerStartupListener implements SimpleEventListener
	{
		public void serviceEvent(GenericEvent ev)
		{
			if ( (Object)ev instanceof PeerStartupCompletedEvent )
			{
				logger.debug( "Received a Peer Startup Event" );

				if ( peer instanceof HostPeer )
					hostStartup = new HostStartup( (HostPeer)peer );

				if ( peer instanceof NodePeer )
					nodeStartup = new NodeStartup( (NodePeer)peer );
			}
			
			if ( ev instanceof ProductRegisteredEvent )
			{
				logger.debug( "Received a Product Registered Event" );
				if ( peer instanceof HostPeer && hostStartup != null )
					hostStartup.startMergeMonitoring();
				
				if ( peer instanceof NodePeer && nodeStartup != null )
				{
					nodeStartup.startMergeMonitoring();

					// start up product metrics if we're to do them
					NodeConfig config = (NodeConfig)(Object)peer.getConfig();
					// Product metrics are collected only when the node configuration enables them,
					// and only on nodes.
					if ( config.isDoProductMetrics() )
						nodeStartup.startProductMetricsDataCollection();
				}
			}
		}
	}
}
