/*
 * Registers a fixed set of in-memory managers with ManagerRegistry under the same names the
 * connected managers use, so callers that look up managers by name still get one when no local
 * system is reachable. The constructor only stores the four fields, and nothing is registered
 * until loadAll runs. The inner classes are non-static, so they read the loader's suffix, hwkey
 * and systemName fields when they are built or called. Most of their methods return fixed values,
 * empty arrays or null, and their save, put and change methods discard their input.
 */
package com.elratia.network.access;

import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.dm.OS400DataQueueDM;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.RelModDM;
import com.elratia.common.core.dm.SystemInformationDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.NativeSz;
import com.elratia.common.core.util.RelMod;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.IConfigurationDataAreaManager;
import com.elratia.network.core.dm.INodeLicenseDataAreaManager;
import com.elratia.network.core.dm.LegacyPacketDistributionAM;
import com.elratia.network.core.dm.UserProfileAM;

import java.sql.Date;
import java.sql.Time;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This loader is to be used when the DM's need to be loaded without any
 * connection to the local system.
 */

public class NetworkGenericDMLoader extends AbstractManagerLoader
{
	private static Logger logger = LogManager.getLogger(NetworkGenericDMLoader.class);

	/**
	 * Appended to the registered name of each NETWORK manager, including the two whose constructor
	 * parameter is named suffix, since loadAll passes libraryName to them as well.
	 */
	private String libraryName;
	/**
	 * Only the two configuration data area managers pass this to setSuffix; the other managers
	 * leave their suffix unset.
	 */
	private String suffix;
	/**
	 * When null, CommonSystemInformationDM.getSystemName returns "localhost" instead.
	 */
	private String systemName;
	/**
	 * When null, CommonSystemInformationDM.getHardwareIdentifier falls back to
	 * NativeSz.getStreamVersion().
	 */
	private String hwkey;

	/**
	 * Passing null for systemName and hwkey selects the "localhost" name and the NativeSz hardware
	 * identifier.
	 */
	public NetworkGenericDMLoader(String libraryName, String suffix)
	{
		this(null, null, libraryName, suffix);
	}

	public NetworkGenericDMLoader(String systemName, String hwkey, String libraryName, String suffix)
	{
		this.systemName = systemName;
		this.hwkey = hwkey;
		this.libraryName = libraryName;
		this.suffix = suffix;
	}

	/**
	 * Creates and registers eleven managers, one per call to registerManager, and opens no
	 * connection to any system.
	 */
	public void loadAll() throws ResourceUnavailableException
	{
		logger.trace("### Loading Generic Network DMs");

		// This manager is registered under the bare name
		// "NETWORK.IConfigurationDataAreaManagerDM", and a second instance named with the library
		// is registered as well, so a lookup by either name finds one.
		IConfigurationDataAreaManager mgr = new GenericConfigurationDataAreaManager();
		ManagerRegistry.registerManager(mgr);

		ManagerRegistry.registerManager(new CommonRelModDM());
		ManagerRegistry.registerManager(new CommonOS400ProfileDM());
		ManagerRegistry.registerManager(new CommonSystemInformationDM());
		ManagerRegistry.registerManager(new CommonDataQueueDM());
		ManagerRegistry.registerManager(new NetworkRelModDM(libraryName));
		ManagerRegistry.registerManager(new NetworkCharConverterAM(libraryName));
		ManagerRegistry.registerManager(new NetworkConfigurationDataAreaManager(libraryName));
		ManagerRegistry.registerManager(new NetworkUserProfileAM(libraryName));
		ManagerRegistry.registerManager(new PsuedoLegacyPacketDistributionAM(libraryName));
		ManagerRegistry.registerManager(new NodeLicenseDM(libraryName));
	}

	/**
	 * Managers registered by loadAll are not removed from ManagerRegistry here.
	 */
	public void unloadAll()
	{
		// Nothing to do!
	}

	/**
	 * Has no system instance ID, because getSystemInstanceID returns null, and its save methods
	 * keep nothing, so a later get still returns null.
	 */
	class GenericConfigurationDataAreaManager extends AbstractManager implements IConfigurationDataAreaManager
	{
		GenericConfigurationDataAreaManager()
		{
			setName("NETWORK.IConfigurationDataAreaManagerDM");
			setSuffix(NetworkGenericDMLoader.this.suffix);
		}

		public SystemIID getSystemInstanceID()
		{
			return null;
		}

		public void saveSystemInstanceID(SystemIID systemInstanceID)
		{
		}

		public void saveProductInstanceID(ProductIID productInstanceID)
		{
		}

		public void saveNotificationPort(int portNumber)
		{
		}
	}

	/**
	 * Reports version 5.0 for the product and the interface, and 99.99 from retrieveVersion
	 * whatever library or data area name it is given.
	 */
	class CommonRelModDM extends AbstractManager implements RelModDM
	{
		CommonRelModDM()
		{
			setName("COMMON.RelModDM");
		}

		public RelMod retrieveProductVersion()
		{
			return new RelMod(5, 0);
		}
		
		public RelMod retrieveInterfaceVersion()
		{
			return new RelMod(5, 0);
		}

		public RelMod retrieveVersion(String libraryName, String dataAreaName)
		{
			return new RelMod(99, 99);
		}
	}
	
	/**
	 * Registered per library, this reports 10.0 for the product and the interface and 10.10 from
	 * retrieveVersion for any library or data area name.
	 */
	class NetworkRelModDM extends AbstractManager implements RelModDM
	{
		NetworkRelModDM(String libraryName)
		{
			setName("NETWORK.RelModDM." + libraryName);
		}

		public RelMod retrieveProductVersion()
		{
			return new RelMod(10,0);
		}
		
		public RelMod retrieveInterfaceVersion()
		{
			return new RelMod(10,0);
		}

		public RelMod retrieveVersion(String libraryName, String dataAreaName)
		{
			return new RelMod(10, 10);
		}
	}
	
	
	/**
	 * Encodes and decodes with the platform default charset through String.getBytes and new
	 * String. Every ccsid argument is ignored, and getCharConverterCCSID returns 0.
	 */
	class NetworkCharConverterAM extends AbstractManager implements CharConverterAM
	{
		NetworkCharConverterAM(String libraryName)
		{
			setName("NETWORK.CharConverterAM." + libraryName);
		}

		public int getCharConverterCCSID()
		{
			return 0;
		}

		public byte[] stringToByteArray(String source)
		{
			return source.getBytes();
		}

		public byte[] stringToByteArray(String source, int ccsid)
		{
			return source.getBytes();
		}

		/**
		 * Copies min(b.length, destination.length) bytes into destination and leaves any bytes
		 * past that unchanged. It returns the full encoded array, not destination. For example,
		 * with a single-byte default charset, "ABCDE" into a 3-byte destination writes "ABC"
		 * there, and the method returns all 5 bytes.
		 */
		public byte[] stringToByteArray(String source, byte[] destination)
		{
			byte[] b = source.getBytes();
			System.arraycopy(b, 0, destination, 0, Math.min(b.length, destination.length));
			return b;
		}

		public byte[] stringToByteArray(String source, byte[] destination, int ccsid)
		{
			byte[] b = source.getBytes();
			System.arraycopy(b, 0, destination, 0, Math.min(b.length, destination.length));
			return b;
		}

		public String byteArrayToString(byte[] source)
		{
			return new String(source);
		}

		public String byteArrayToString(byte[] source, int ccsid)
		{
			return new String(source);
		}
	}

	/**
	 * Treats every identity as having all-object authority and as a security officer. Name lookups
	 * return an empty string, getJobDescriptionLibl returns an empty array, and the library-list
	 * and ASP group methods return null.
	 */
	class CommonOS400ProfileDM extends AbstractManager implements OS400ProfileDM
	{
		CommonOS400ProfileDM()
		{
			setName("COMMON.OS400ProfileDM");
		}

		public String getGroupProfileName(UserIdentity identity)
		{
			return "";
		}

		public boolean isAllObjectAuthority(UserIdentity identity)
		{
			return true;
		}

		public boolean isGroupProfileAllObjectAuthority(UserIdentity identity)
		{
			return true;
		}

		public boolean isUserSecurityOfficer(UserIdentity identity)
		{
			return true;
		}

		public String getJobDescriptionName(UserIdentity identity)
		{
			return "";
		}

		public String[] getJobDescriptionLibl(UserIdentity identity, String jobdName)
		{
			return new String[0];
		}

		public String getJobDescriptionASPGroup(UserIdentity identity, String jobdName)
		{
			return "";
		}

		public UserIdentity loadLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl) throws ResourceUnavailableException {
			return null;
		}

		public UserIdentity updateLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl, String aspGroupName) throws ResourceUnavailableException {
			return null;
		}

		public OS400LibraryList getLocalLibraryList(UserIdentity rootIdentity) throws ResourceUnavailableException {
			return null;
		}

		public String getASPGroupName(UserIdentity rootIdentity) throws ResourceUnavailableException {
			return null;
		}
	}

	/**
	 * Works like GenericConfigurationDataAreaManager but is registered under a name ending in the
	 * library name. It still takes the loader's suffix, not the library name, as its suffix.
	 */
	class NetworkConfigurationDataAreaManager extends AbstractManager implements IConfigurationDataAreaManager
	{
		NetworkConfigurationDataAreaManager(String libraryName)
		{
			setName("NETWORK.IConfigurationDataAreaManagerDM." + libraryName);
			setSuffix(NetworkGenericDMLoader.this.suffix);
		}

		public SystemIID getSystemInstanceID()
		{
			return null;
		}

		public void saveSystemInstanceID(SystemIID systemInstanceID)
		{
		}

		public void saveProductInstanceID(ProductIID productInstanceID)
		{
		}

		public void saveNotificationPort(int portNumber)
		{
		}
	}

	/**
	 * Reads systemName and hwkey from the enclosing loader on each call, so the defaults apply
	 * only while those fields are null.
	 */
	class CommonSystemInformationDM extends AbstractManager implements SystemInformationDM
	{
		CommonSystemInformationDM()
		{
			setName("COMMON.SystemInformationDM");
		}

		public String getHardwareIdentifier()
		{
			if (hwkey == null)
			{
				return NativeSz.getStreamVersion();
			}
			else
			{
				return hwkey;
			}
		}

		/**
		 * Each call builds its value from System.currentTimeMillis(), so successive calls reflect
		 * the current clock.
		 */
		public Date getSystemDate()
		{
			return new Date(System.currentTimeMillis());
		}

		public Time getSystemTime()
		{
			return new Time(System.currentTimeMillis());
		}

		public String getSystemName()
		{
			if (systemName == null)
			{
				return "localhost";
			}
			else
			{
				return systemName;			
			}
		}

		public int getSystemOSType()
		{
			return 2;
		}
	}


	/**
	 * Both password operations return without doing anything.
	 */
	class NetworkUserProfileAM extends AbstractManager implements UserProfileAM
	{
		NetworkUserProfileAM(String libraryName)
		{
			setName("NETWORK.UserProfileAM." + libraryName);
		}

		public void changeNetworkPassword()
		{
		}

		public void resetNetworkPassword()
		{
		}
	}

	/**
	 * Reports every data queue as existing and every queue as having no entries, returning a
	 * 0-by-0 array. Creating a queue and putting entries both do nothing, so a put is never seen
	 * by a later get.
	 */
	class CommonDataQueueDM extends AbstractManager implements OS400DataQueueDM
	{
		CommonDataQueueDM()
		{
			setName("COMMON.OS400DataQueueDM");
		}

		public void createDataQueue(String libraryName, String dataQueueName, int length) throws ResourceUnavailableException, ExistsAlreadyException
		{
		}

		public boolean dataQueueExists(String libraryName, String dataQueueName) throws ResourceUnavailableException
		{
			return true;
		}

		public byte[][] getDataQueueEntries(String libraryName, String dataQueueName) throws ResourceUnavailableException
		{
			return new byte[0][0];
		}

		public byte[][] getDataQueueEntries(String libraryName, String dataQueueName, int wait) throws ResourceUnavailableException
		{
			return new byte[0][0];
		}

		public void putDataQueueEntry(String libraryName, String dataQueueName, String str) throws ResourceUnavailableException
		{
		}

		public void putDataQueueEntry(String libraryName, String dataQueueName, byte[] data) throws ResourceUnavailableException
		{
		}
	}

	/**
	 * The name is built from the constructor argument, which loadAll supplies as libraryName. All
	 * four packet operations are no-ops.
	 */
	class PsuedoLegacyPacketDistributionAM extends AbstractManager implements LegacyPacketDistributionAM
	{
		PsuedoLegacyPacketDistributionAM(String suffix)
		{
			setName("NETWORK.LegacyPacketDistributionAM." + suffix);
		}

		public void changeInstallDateTime(String packet, String toSystem, String date, String time, String user)
		{
		}

		public void deleteLegacyPacket(String packet, String product)
		{
		}

		public void installNow(String packet, String toSystem, String user)
		{
		}

		public void purgeLegacyPacket(String packet, String product)
		{
		}
	}

	/**
	 * Registered per library, getNodeLicense always returns null, and setNodeLicense keeps
	 * nothing, so a set key is not returned afterwards.
	 */
	class NodeLicenseDM extends AbstractManager implements INodeLicenseDataAreaManager
	{
		NodeLicenseDM(String suffix)
		{
			setName("NETWORK.INodeLicenseDataAreaManagerDM." + suffix);
		}

		public String getNodeLicense()
		{
			return null;
		}

		public void setNodeLicense(String nodeLicenseKey)
		{
		}
	}
}
