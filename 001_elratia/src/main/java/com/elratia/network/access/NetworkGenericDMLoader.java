/*
 * Registers a fixed set of in-process manager objects with ManagerRegistry, each answering its
 * interface with constant, empty or null values rather than reading any external system. loadAll
 * builds one instance of each inner class and registers them in sequence; the inner classes read
 * the enclosing loader's fields, so the values given to the constructor decide their registered
 * names, suffixes and system-identity answers. Names with a library part are built by appending
 * libraryName to a fixed prefix. unloadAll does nothing, so registered managers stay in the
 * registry after unloading.
 */
package com.elratia.network.access;

import com.elratia.common.as400.busobj.OS400LibraryList;
import com.elratia.common.as400.dm.OS400DataQueueDM;
import com.elratia.common.as400.dm.OS400ProfileDM;
import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.AbstractManagerLoader;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.IAbstractManager;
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

public class NetworkGenericDMLoader extends AbstractManagerLoader {

    private static Logger logger = LogManager.getLogger(NetworkGenericDMLoader.class);

    /**
     * Appended to the registered names of the library-scoped managers; for example "LIB" gives
     * "NETWORK.RelModDM.LIB".
     */
    private String libraryName;
    /**
     * Passed to setSuffix by the two configuration managers only; no other manager here reads it.
     */
    private String suffix;
    /**
     * When null, CommonSystemInformationDM reports "localhost" as the system name.
     */
    private String systemName;
    /**
     * When null, CommonSystemInformationDM takes the hardware identifier from
     * NativeSz.getStreamVersion() instead.
     */
    private String hwkey;

    public NetworkGenericDMLoader(String libraryName, String suffix) {
        // Passes null for systemName and hwkey, so the system information manager uses its
        // fallbacks for both.
        this(null, null, libraryName, suffix);
    }

    public NetworkGenericDMLoader(String systemName, String hwkey, String libraryName, String suffix) {

        this.systemName = systemName;
        this.hwkey = hwkey;
        this.libraryName = libraryName;
        this.suffix = suffix;
    }

    @Override
    public void loadAll() throws ResourceUnavailableException {

        logger.trace("### Loading Generic Network DMs");

        // The generic configuration manager is typed by its interface here, hence the cast to
        // IAbstractManager when registering it.
        IConfigurationDataAreaManager mgr = new GenericConfigurationDataAreaManager();

        ManagerRegistry.registerManager((IAbstractManager) mgr);

        ManagerRegistry.registerManager(new CommonRelModDM());
        ManagerRegistry.registerManager(new CommonOS400ProfileDM());
        ManagerRegistry.registerManager(new CommonSystemInformationDM());
        ManagerRegistry.registerManager(new CommonDataQueueDM());
        // Every manager from here on is named with libraryName, so one registry can hold sets
        // built for different libraries alongside the unqualified COMMON and generic entries.
        ManagerRegistry.registerManager(new NetworkRelModDM(libraryName));
        ManagerRegistry.registerManager(new NetworkCharConverterAM(libraryName));
        ManagerRegistry.registerManager(new NetworkConfigurationDataAreaManager(libraryName));
        ManagerRegistry.registerManager(new NetworkUserProfileAM(libraryName));
        // The libraryName argument arrives in a constructor parameter called suffix, so the
        // registered name still ends in the library name.
        ManagerRegistry.registerManager(new PsuedoLegacyPacketDistributionAM(libraryName));
        ManagerRegistry.registerManager(new NodeLicenseDM(libraryName));

    }

    @Override
    public void unloadAll() {
    }

    /**
     * Registered under the name without a library part, unlike
     * NetworkConfigurationDataAreaManager; both read the same outer suffix.
     */
    class GenericConfigurationDataAreaManager extends AbstractManager implements IConfigurationDataAreaManager {

        GenericConfigurationDataAreaManager() {

            setName("NETWORK.IConfigurationDataAreaManagerDM");
            setSuffix(NetworkGenericDMLoader.this.suffix);
        }

        public SystemIID getSystemInstanceID() {

            // Callers get null for the system instance ID and must handle it; the save methods
            // below discard their argument, so a saved ID is never returned.
            return null;
        }

        public void saveSystemInstanceID(SystemIID systemInstanceID) {
        }

        public void saveProductInstanceID(ProductIID productInstanceID) {
        }

        public void saveNotificationPort(int portNumber) {
        }
    }

    /**
     * Answers 5.0 for product and interface versions whatever the installation holds.
     */
    class CommonRelModDM extends AbstractManager implements RelModDM {

        CommonRelModDM() {

            setName("COMMON.RelModDM");
        }

        public RelMod retrieveProductVersion() {

            return new RelMod(5, 0);
        }

        @Override
        public RelMod retrieveInterfaceVersion() {

            return new RelMod(5, 0);
        }

        @Override
        public RelMod retrieveVersion(String libraryName, String dataAreaName) {

            // Ignores both arguments, so every data area lookup reports 99.99.
            return new RelMod(99, 99);
        }
    }

    /**
     * Library-scoped counterpart of CommonRelModDM, answering 10.0 for product and interface
     * versions.
     */
    class NetworkRelModDM extends AbstractManager implements RelModDM {

        NetworkRelModDM(String libraryName) {

            setName("NETWORK.RelModDM." + libraryName);
        }

        public RelMod retrieveProductVersion() {

            return new RelMod(10, 0);
        }

        @Override
        public RelMod retrieveInterfaceVersion() {

            return new RelMod(10, 0);
        }

        @Override
        public RelMod retrieveVersion(String libraryName, String dataAreaName) {

            // Ignores its arguments and reports 10.10 for every data area.
            return new RelMod(10, 10);
        }
    }

    /**
     * Every conversion uses the JVM default charset; each ccsid argument is ignored, and a null
     * source or destination raises NullPointerException.
     */
    class NetworkCharConverterAM extends AbstractManager implements CharConverterAM {

        NetworkCharConverterAM(String libraryName) {

            setName("NETWORK.CharConverterAM." + libraryName);
        }

        public int getCharConverterCCSID() {
            // Reports 0 as the CCSID, although conversions never use a CCSID.
            return 0;
        }

        public byte[] stringToByteArray(String source) {

            return source.getBytes();
        }

        public byte[] stringToByteArray(String source, int ccsid) {

            return source.getBytes();
        }

        @Override
        public byte[] stringToByteArray(String source, byte[] destination) {

            // The source is encoded in full before copying, so the copy below truncates to the
            // destination length.
            byte[] bytes = source.getBytes();

            // Copies only as many bytes as both arrays hold; "ABCDE" into a 3-byte destination
            // (one byte per ASCII character) fills it with the first 3 bytes, and the returned
            // array still has all 5.
            System.arraycopy(bytes, 0, destination, 0, Math.min(bytes.length, destination.length));

            return bytes;
        }

        public byte[] stringToByteArray(String source, byte[] destination, int ccsid) {

            byte[] bytes = source.getBytes();

            // Same truncating copy as the overload above; the unused ccsid does not change the
            // result.
            System.arraycopy(bytes, 0, destination, 0, Math.min(bytes.length, destination.length));

            return bytes;
        }

        @Override
        public String byteArrayToString(byte[] source) {
            // Decodes with the default charset, matching the encoding used by stringToByteArray,
            // so a round trip through this converter preserves text the charset can represent.
            return new String(source);
        }

        public String byteArrayToString(byte[] source, int ccsid) {

            return new String(source);
        }
    }

    /**
     * Gives every identity the same answer: empty names, true for each authority check, and null
     * for library-list and ASP group lookups.
     */
    class CommonOS400ProfileDM extends AbstractManager implements OS400ProfileDM {

        CommonOS400ProfileDM() {

            setName("COMMON.OS400ProfileDM");
        }

        @Override
        public String getGroupProfileName(UserIdentity identity) {

            return "";
        }

        @Override
        public boolean isAllObjectAuthority(UserIdentity identity) {

            // Returns true for any identity, including null, since the argument is never read.
            return true;
        }

        @Override
        public boolean isGroupProfileAllObjectAuthority(UserIdentity identity) {

            return true;
        }

        public boolean isUserSecurityOfficer(UserIdentity identity) {

            return true;
        }

        public String getJobDescriptionName(UserIdentity identity) {

            return "";
        }

        public String[] getJobDescriptionLibl(UserIdentity identity, String jobdName) {

            return new String[0];
        }

        public String getJobDescriptionASPGroup(UserIdentity identity, String jobdName) {

            return "";
        }

        public UserIdentity loadLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl) throws ResourceUnavailableException {

            // Returns null rather than an updated identity; callers must not dereference the
            // result.
            return null;
        }

        public UserIdentity updateLiblInUserIdentity(UserIdentity rootIdentity, OS400LibraryList libl, String aspGroupName)
                throws ResourceUnavailableException {
            return null;
        }

        public OS400LibraryList getLocalLibraryList(UserIdentity rootIdentity) throws ResourceUnavailableException {

            return null;
        }

        public String getASPGroupName(UserIdentity rootIdentity) throws ResourceUnavailableException {

            return null;
        }
    }

    class NetworkConfigurationDataAreaManager extends AbstractManager implements IConfigurationDataAreaManager {

        NetworkConfigurationDataAreaManager(String libraryName) {

            setName("NETWORK.IConfigurationDataAreaManagerDM." + libraryName);
            setSuffix(NetworkGenericDMLoader.this.suffix);
        }

        public SystemIID getSystemInstanceID() {

            return null;
        }

        public void saveSystemInstanceID(SystemIID systemInstanceID) {
        }

        public void saveProductInstanceID(ProductIID productInstanceID) {
        }

        public void saveNotificationPort(int portNumber) {
        }
    }

    class CommonSystemInformationDM extends AbstractManager implements SystemInformationDM {

        CommonSystemInformationDM() {

            setName("COMMON.SystemInformationDM");
        }

        public String getHardwareIdentifier() {

            // An explicit hwkey from the constructor wins over the native lookup.
            if (hwkey == null)
                return NativeSz.getStreamVersion();
            else
                return hwkey;
        }

        public Date getSystemDate() {

            // Each call reads the clock separately, so a date from getSystemDate and a time from
            // getSystemTime taken in two calls can straddle midnight.
            return new Date(System.currentTimeMillis());
        }

        public Time getSystemTime() {

            return new Time(System.currentTimeMillis());
        }

        public String getSystemName() {

            if (systemName == null)
                return "localhost";
            else
                return systemName;
        }

        public int getSystemOSType() {

            // Always reports the same constant OS type.
            return 2;
        }

    }

    /**
     * Both password operations do nothing and raise no error.
     */
    class NetworkUserProfileAM extends AbstractManager implements UserProfileAM {

        NetworkUserProfileAM(String libraryName) {

            setName("NETWORK.UserProfileAM." + libraryName);
        }

        public void changeNetworkPassword() {

        }

        public void resetNetworkPassword() {

        }
    }

    /**
     * Behaves as if every queue exists and is empty: creation never throws, puts discard their
     * data, and reads return an empty array of entries.
     */
    class CommonDataQueueDM extends AbstractManager implements OS400DataQueueDM {

        CommonDataQueueDM() {

            setName("COMMON.OS400DataQueueDM");
        }

        @Override
        public void createDataQueue(String libraryName, String dataQueueName, int length) throws ResourceUnavailableException,
                ExistsAlreadyException {

        }

        @Override
        public boolean dataQueueExists(String libraryName, String dataQueueName) throws ResourceUnavailableException {

            return true;
        }

        public byte[][] getDataQueueEntries(String libraryName, String dataQueueName) throws ResourceUnavailableException {

            // Returns a zero-length outer array, so loops over entries run zero times; a null
            // result is never returned.
            return new byte[0][0];
        }

        public byte[][] getDataQueueEntries(String libraryName, String dataQueueName, int wait) throws ResourceUnavailableException {

            return new byte[0][0];
        }

        public void putDataQueueEntry(String libraryName, String dataQueueName, String entry) throws ResourceUnavailableException {

        }

        @Override
        public void putDataQueueEntry(String libraryName, String dataQueueName, byte data[]) throws ResourceUnavailableException {

        }
    }

    class PsuedoLegacyPacketDistributionAM extends AbstractManager implements LegacyPacketDistributionAM {

        /**
         * Called with libraryName from loadAll, so the name reads
         * "NETWORK.LegacyPacketDistributionAM." plus the library.
         */
        PsuedoLegacyPacketDistributionAM(String suffix) {

            setName("NETWORK.LegacyPacketDistributionAM." + suffix);
        }

        /**
         * Each packet operation returns without acting on its arguments.
         */
        @Override
        public void changeInstallDateTime(String packet, String toSystem, String date, String time, String user) {

        }

        @Override
        public void deleteLegacyPacket(String packet, String product) {

        }

        @Override
        public void installNow(String packet, String toSystem, String user) {

        }

        @Override
        public void purgeLegacyPacket(String packet, String product) {

        }
    }

    /**
     * Constructed with libraryName in the parameter called suffix; getNodeLicense always answers
     * null and setNodeLicense keeps nothing, so a set value is never read back.
     */
    class NodeLicenseDM extends AbstractManager implements INodeLicenseDataAreaManager {

        NodeLicenseDM(String suffix) {
            setName("NETWORK.INodeLicenseDataAreaManagerDM." + suffix);
        }

        public String getNodeLicense() {
            return null;
        }

        public void setNodeLicense(String nodeLicenseKey) {
        }

    }

}
