/*
 * Builds, persists, reschedules, reverses, resends, deletes and purges packets of serialized
 * objects addressed to product instances, with storage handled by the injected data managers.
 * create assembles a Packet in memory: a header, one element per object and one pending (status 2)
 * distribution per destination. save then persists the packet and writes two history rows per
 * distribution. For each legacy distribution, save also turns every element into fixed-width
 * records on a host data queue, followed by ENDPAK, PC and NI records. Distribution status numbers
 * decide which operations are allowed, and the optional wakeup hook is signalled after
 * distributions are saved or added.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.as400.access.DateConversionProgramCallPCML;
import com.elratia.common.as400.dm.OS400DataQueueDM;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.network.IPacketable;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.LegacyPacketDistributor;
import com.elratia.common.core.network.ObjectID;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketAM;
import com.elratia.common.core.network.PacketActionException;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistribution;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketDistributionHistory;
import com.elratia.common.core.network.PacketDistributionHistoryDM;
import com.elratia.common.core.network.PacketElement;
import com.elratia.common.core.network.PacketElementDM;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.NowTimestamp;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductDefaults;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductRecordTranslation;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CharConverterAM;
import com.elratia.network.core.dm.LegacyPacketDistributionAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.ProductMasterDM;
import com.elratia.network.core.dm.ProductRecordTranslationDM;
import com.elratia.network.core.dm.SystemObjectDM;

import java.io.ByteArrayOutputStream;
import java.io.CharConversionException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketAMJdbc extends AbstractDatabaseManager implements PacketAM
{
	/**
	 * Supplies the history texts keyed "created", "install_now" and "install_date_time" that save
	 * and addDistribution write to distribution history.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PacketAMJdbc.class.getName());
	private static Logger logger = LogManager.getLogger(PacketAMJdbc.class);

	/**
	 * Library that holds the legacy data queue; it is also passed to each translation program call
	 * during legacy processing.
	 */
	protected String				libraryName;
	protected SQLManagerHelper		sqlHelper;

	private PacketDM                 packetDM;
	private PacketElementDM          packetElementDM;
	private PacketDistributionDM     packetDistributionDM;
	private PacketDistributionAM     packetDistributionAM;
	private PacketDistributionHistoryDM packetDistributionHistoryDM;
	private ProductRecordTranslationDM productRecordTranslationDM;
	private CharConverterAM			 charConverterAM;
	private LegacyPacketDistributionAM legacyPacketDistributionAM;

	/**
	 * Unlike the other managers, this one is fetched from ManagerRegistry by name in the
	 * constructor rather than passed in.
	 */
	private OS400DataQueueDM dataQueueDM;

	/**
	 * Optional hook; while it is null, save and addDistribution skip the wakeup call.
	 */
	private IWakeup threadToNotify;

	private static final String AS400_SERVICE_NAME = "AS400_POOL";

	/**
	 * Name of the host data queue that receives every legacy DT, ENDPAK, PC and NI entry.
	 */
	private static final String HOST_LEGACY_PACKET_DATAQUEUE_NAME = "RBN500Q";
	/**
	 * Fixed width of every legacy queue entry; it is also the entry size used when the queue has
	 * to be created.
	 */
	private static final int HOST_LEGACY_PACKET_DATAQUEUE_SIZE = 2048;

	/**
	 * A run of 2048 spaces used as the blank template for every legacy entry. Builders copy it
	 * into a StringBuffer and overwrite column ranges with replace(start, start + len, value),
	 * which keeps the length at 2048 unless a value runs past the end.
	 */
	private static final String EMPTY_ENTRY;
	static
	{
		StringBuffer sb = new StringBuffer(HOST_LEGACY_PACKET_DATAQUEUE_SIZE);
		for (int i = 0; i < HOST_LEGACY_PACKET_DATAQUEUE_SIZE; i++) {
			sb.append(" ");
		}
		EMPTY_ENTRY = new String(sb);
	}

	/**
	 * These SimpleDateFormat instances are shared statics and SimpleDateFormat is not thread-safe,
	 * so every use goes through formatDate, which holds the instance's lock while formatting.
	 */
	private static final SimpleDateFormat sdf       = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Gives the four-digit HHmm start time written to PC and NI entries, e.g. 14:05 becomes
	 * "1405".
	 */
	private static final SimpleDateFormat flatTime  = new SimpleDateFormat("HHmm");
	/**
	 * Gives the six-digit yyMMdd date that getSystemFormatFromYMD hands to the host conversion
	 * program.
	 */
	private static final SimpleDateFormat flatDate  = new SimpleDateFormat("yyMMdd");
	private static final DateFormat       df        = DateFormat.getDateTimeInstance();
	static
	{
		df.setTimeZone( TimeZone.getTimeZone("GMT") );
	}

	private static String formatDate(SimpleDateFormat format, java.util.Date date) {
		synchronized (format) {
			return format.format(date);
		}
	}

	/**
	 * Stores the injected managers for use by every operation. The data queue manager is the only
	 * one resolved here instead of being passed in.
	 */
	public PacketAMJdbc(
		String                           url,
		String                           libraryName,
		SQLManagerHelper                 helper,
		PacketDM                         packetDM,
		PacketElementDM                  packetElementDM,
		PacketDistributionDM             packetDistributionDM,
		PacketDistributionAM             packetDistributionAM,
		PacketDistributionHistoryDM      packetDistributionHistoryDM,
		ProductRecordTranslationDM       productRecordTranslationDM,
		CharConverterAM					 charConverterAM,
		LegacyPacketDistributionAM legacyPacketDistributionAM
	)
	{
		super(url);
		setName("NETWORK.PacketAM");

		this.libraryName = libraryName;
		this.sqlHelper = helper;
		this.packetDM = packetDM;
		this.packetElementDM = packetElementDM;
		this.packetDistributionDM = packetDistributionDM;
		this.packetDistributionAM = packetDistributionAM;
		this.packetDistributionHistoryDM = packetDistributionHistoryDM;
		this.productRecordTranslationDM = productRecordTranslationDM;
		this.charConverterAM = charConverterAM;
		this.legacyPacketDistributionAM = legacyPacketDistributionAM;
		// Resolved once, so every legacy distribution processed by this instance shares the same
		// queue manager.
		this.dataQueueDM = (OS400DataQueueDM)ManagerRegistry.getManagerOrFail("COMMON.OS400DataQueueDM");
	}

	@Override
	public void setThreadToNotify(IWakeup threadToNotify) {
		this.threadToNotify = threadToNotify;
	}

	/**
	 * Assembles the packet in memory only: it reads product defaults, product instances and system
	 * objects but writes nothing, so the caller must pass the result to save. destinationPIID must
	 * be non-null; an empty array leaves the packet with null distributions.
	 */
	public Packet create(String description, String productCode,
			Timestamp installDateTime, UserIdentity userID, int packetType,
			IPacketable[] object, ProductIID[] destinationPIID)
			throws ActionFailedException {

		// Rejects null or empty object arrays before any lookup is done.
		if (object == null || object.length == 0) {
			throw new ActionFailedException("Packet must include at least 1 object.", null);
		}

		ProductDefaultsDM pdDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
		ProductDefaults pd = null;
		try {
			// The product code is used only to find the product defaults record; only that
			// record's object ID is kept on the packet, as its product header.
			pd = pdDM.getByProductCode(productCode);
		} catch (DataException ex) {
			throw new ActionFailedException("Couldn't retrieve product default information for product code " + productCode, ex);
		} catch (ResourceUnavailableException ex) {
			throw new ActionFailedException("Couldn't access product default information for product code " + productCode, ex);
		}

		ObjectID productHeaderOID = pd.getObjectID();

		// The install time must be set before setDestination runs, because each distribution
		// copies it from the packet.
		Packet packet = makePacket(description, productHeaderOID, installDateTime, userID, packetType);
		setPayload(packet, object);
		setDestination(packet, destinationPIID);

		return packet;
	}

	private Packet makePacket(String description, ObjectID productHeaderOID,
			Timestamp installDateTime, UserIdentity userID, int packetType)
			throws ActionFailedException {

		// Only types 1 and 2 are accepted; any other value, such as 0 or 3, is rejected before any
		// serialization work.
		if (packetType != 2
				&& packetType != 1) {
			throw new ActionFailedException("Invalid packet type.", null);
		}

		Timestamp now = new Timestamp(0);
		now.setTime( System.currentTimeMillis() );

		Packet packet = new Packet();
		packet.setCreateDateTime(now);
		packet.setCreator(getUserName(userID));
		packet.setDescription(description);
		packet.setInstallDateTime(installDateTime);
		packet.setLegacy(false);
		packet.setProductHeaderOID(productHeaderOID.getObjectID());
		packet.setType(packetType);

		return packet;
	}

	/**
	 * Trims the identity's name and replaces a blank result with a marker. For example, " OPS "
	 * becomes "OPS" and "   " becomes "*UNKNOWN*".
	 */
	private String getUserName(UserIdentity userID) {
		String user = userID.getName().trim();
		if ("".equals(user)) {
			return "*UNKNOWN*";
		}
		else {
			return user;
		}
	}

	/**
	 * Replaces the packet's elements with one per object, in array order. Each element records
	 * packet.getOID() as it stands at this call.
	 */
	public Packet setPayload(Packet packet, IPacketable[] object) throws ActionFailedException
	{
		PacketElement[] elements = new PacketElement[object.length];
		for (int i = 0; i < object.length; i++) {
			elements[i] = addPacketElement(object[i], packet);
		}

		packet.setElements(elements);

		return packet;
	}

	/**
	 * Creates one pending distribution per destination, each aimed at target host SIID -11. An
	 * empty array sets the distributions to null, which save treats as nothing to distribute and
	 * so does not wake the notify thread.
	 */
	public Packet setDestination(Packet packet, ProductIID[] destinationPIID)
			throws ActionFailedException {

		PacketDistribution[] distributions = null;
		if (destinationPIID.length > 0) {
			distributions = new PacketDistribution[destinationPIID.length];
			for (int i = 0; i < destinationPIID.length; i++) {
				distributions[i] = addPacketDistribution(packet, destinationPIID[i], new SystemIID(-11));
			}
		}

		packet.setDistributions(distributions);

		return packet;
	}

	/**
	 * Returns true as soon as one distribution is in status 2. Any exception during the lookup or
	 * scan is swallowed and gives false, the same answer as having no pending distribution.
	 */
	public boolean isCanChangeInstallDateTime(Packet packet) {
		PacketDistribution[] pd = null;
        try {
            pd = packetDistributionDM.getListByPacket(packet.getObjectID());

            // As long as there's at least one that can be changed...
            for (int i = 0; i < pd.length; i++) {
                if (pd[i].getStatus() == 2) {
                	return true;
                }
            }
        } catch ( Exception e ) {
            // Ignore this one
        }

		return false;
	}

	/**
	 * Runs in a fixed order: confirm a pending distribution exists, check the new time, save the
	 * packet, then update each pending distribution. If a distribution update fails after the
	 * packet is saved, the packet keeps the new time while later distributions keep the old one.
	 */
	public void changeInstallDateTime(Packet packet, Timestamp installDateTime,
			UserIdentity userID) throws PacketActionException,
			ActionFailedException {

		boolean foundPending = false;

        PacketDistribution[] pd = null;
        try {
            pd = packetDistributionDM.getListByPacket(packet.getObjectID());
            for (int i = 0; i < pd.length; i++) {
                if (pd[i].getStatus() == 2) {
                	foundPending = true;
                	break;
                }
            }
        } catch ( Exception ex ) {
            throw new ActionFailedException("Unable to update packet distributions.", ex);
        }
        
        if (!foundPending) {
        	// Reason code 2 is raised when none of the packet's distributions is in status 2.
        	throw new PacketActionException(2);
        }

        // A NowTimestamp skips the past-time check. Any other time earlier than the current clock,
        // even by one second, is rejected.
        if ( !(installDateTime instanceof NowTimestamp) ) {
            Timestamp now = new Timestamp(0);
            now.setTime( System.currentTimeMillis() );
            if ( installDateTime.before(now) ) {
                throw new ActionFailedException("Cannot change install date/time to earlier than current date/time.", null);
            }
        }

        try {
            packet.setInstallDateTime(installDateTime);
            packetDM.save(packet);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the save has its own message passed through, while
            // any other failure gets the generic text.
            throw new ActionFailedException(ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new ActionFailedException("Unable to update packet.", ex);
        }

        // Update the distributions in status 2 once the packet itself has been saved.
        try {
	        // Reuses the list read at the start rather than reading it again, so only
	        // distributions that were in status 2 at that moment are changed.
	        for (int i = 0; i < pd.length; i++) {
	            if (pd[i].getStatus() == 2) {
	            	packetDistributionAM.changeInstallDateTime(pd[i], installDateTime, userID);
	            }
	        }
        } catch ( Exception ex ) {
            throw new ActionFailedException("Unable to update packet distributions.", ex);
        }
	}

	/**
	 * Builds one element from an object. A failure to set properties is only logged and the
	 * element goes ahead without them, while a failure to serialize the object aborts the whole
	 * create.
	 */
	private PacketElement addPacketElement(IPacketable object, Packet packet) throws ActionFailedException {

		PacketElement packetElement = new PacketElement();

		String type = Proxy.getPacketElementType(object);
		String desc = object.getPacketElementDescription();
		Properties props = object.getPacketElementProperties();

		packetElement.setElementType(type);
		packetElement.setDescription(desc);

		try {
			packetElement.setProperties(props);
		}
		catch (IOException ex) {
			logger.debug("Could not set properties for packet element " + type + " - " + desc, ex);
		}

        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    		ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
    		// Uses standard Java serialization, so a non-serializable object fails here with an
    		// IOException that is turned into ActionFailedException.
    		objectOut.writeObject(object);
    		// Closing flushes the stream's buffered block data; reading the array before close
    		// could return an incomplete payload.
    		objectOut.close();
    		byteOut.close();

    		packetElement.setPayloadByteArray(byteOut.toByteArray());
        }
        catch (IOException ex) {
        	throw new ActionFailedException("Couldn't set packet element to " + type + " " + desc, ex);
        }

		packetElement.setPacketOID(packet.getOID());
		// Elements are created with product IID 0; nothing in this class sets a real value.
		packetElement.setProductIIDInt(0);

		if (logger.isTraceEnabled()) {
			logger.trace("PacketElement.elementType [" + packetElement.getElementType() + "]");
			logger.trace("PacketElement.description [" + packetElement.getDescription() + "]");
			logger.trace("PacketElement.packetOID   [" + packetElement.getPacketOID()   + "]");
			logger.trace("PacketElement.productIID  [" + packetElement.getProductIID()  + "]");
			logger.trace("PacketElement.payload is " + packetElement.getPayloadByteArray().length + " bytes long.");
		}

		return packetElement;

	}

	/**
	 * Creates a distribution in status 2 that inherits the packet's install time and legacy flag
	 * from the destination. A failed node lookup is logged at debug level and leaves the name
	 * unset, so the distribution is still returned.
	 */
	private PacketDistribution addPacketDistribution(Packet packet, ProductIID productIID, SystemIID targetHostSIID) throws ActionFailedException
	{
		PacketDistribution packetDistribution = new PacketDistribution();

		packetDistribution.setPacketOID(packet.getOID());
		packetDistribution.setDestinationPIID(productIID.getID());
		packetDistribution.setTargetHostSIID(targetHostSIID.getID());
		packetDistribution.setInstallDateTime(packet.getInstallDateTime());
		packetDistribution.setStatus(2);
		// isLegacyVersion runs its own lookup of the same product instance that is fetched again
		// below.
		packetDistribution.setLegacy(isLegacyVersion(productIID));

		try {
			ProductInstanceDM prodDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
			SystemObjectDM sysObjDM = NetworkMRHelper.getSystemObjectDM(getSuffix());

			ProductInstance prod = prodDM.get(productIID);
			SystemObject sysObj = sysObjDM.get(new SystemIID(prod.getSystemIID()));

			// The display name is the system alias followed by the instance location in
			// parentheses, e.g. "HOSTA (Main)".
			packetDistribution.setName(sysObj.getAliasName() + " (" + prod.getLocation() + ")");
		}
		catch (DataException ex) {
			logger.debug("Couldn't get network node information for piid=" + productIID, ex);
		}
		catch (ResourceUnavailableException ex) {
			logger.debug("Couldn't get network node information for piid=" + productIID, ex);
		}

		return packetDistribution;
	}

	/**
	 * Determine if the product instance is a legacy version.
	 * 
	 * @param piid the product instance to check
	 * @return true for an RBT instance below release R10, false otherwise or if the instance can't be found
	 */
	private boolean isLegacyVersion(ProductIID piid) {

		// Because the release check compares strings, "R09M00" is less than "R10" and counts as
		// legacy, while "R10M00" and "R11M00" do not.
		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
		try {
			ProductInstance productInstance = productInstanceDM.get(piid);
			// A null product code or a failed lookup raises an exception here, and the catch below
			// turns it into false.
			if (!productInstance.getProductCode().equals("RBT")) {
				// Legacy packets are only supported by RBT
				return false;
			}

			// Legacy packets are only supported for versions prior to 10.0
			return productInstance.getRelmod().compareTo("R10") < 0;
		} catch (Exception ex) {
			// If we can't find the product instance, it isn't a legacy version.
			logger.debug("Couldn't find product instance for piid=" + piid);
			return false;
		}
	}

	/** 
	 * Retrieve the following information for a given product instance:
	 * The release/modification level
	 * The name of the product master library
	 * The name of the system
	 * The product name and product code
	 * @throws ActionFailedException if the information can't be retrieved
	 */
	private ProductInfo getProductInfo(int piid) throws ActionFailedException {

		SystemIID systemIID;
		ProductIID productIID;

		SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(getSuffix());
		SystemObject systemObject = null;

		ProductMasterDM productMasterDM = NetworkMRHelper.getProductMasterDM(getSuffix());

		ProductInstanceDM productInstanceDM = NetworkMRHelper.getProductInstanceDM(getSuffix());
		ProductInstance productInstance = null;

		// Get the product info
		try {
			// Any failure from here down, including a null instance or system object, is wrapped
			// in a single ActionFailedException naming the piid.
			productIID = new ProductIID(piid);
			productInstance = productInstanceDM.get(productIID);

			// Get the product master library name
			String productMasterLibrary = productMasterDM.getProductMasterLibrary(productIID);

			// Get the product name 
			String productName = productInstance.getName();

			// Get the product code
			String productCode = productInstance.getProductCode();

			// Get the system info
			systemIID = new SystemIID(productInstance.getSystemIID());
			systemObject = systemObjectDM.get(systemIID);

			// Get the system name
			String systemName = systemObject.getAliasName().trim();

			// The version is the raw relmod string; processLegacyDistribution requires at least
			// three characters of it.
			return new ProductInfo(productInstance.getRelmod(), productMasterLibrary, systemName, productName, productCode);

		} catch (Exception ex) {
			throw new ActionFailedException("Couldn't find product information for piid=" + piid, ex);
		}
	}

	/**
	 * Writes one legacy distribution to the host queue in this order: DT entries for every
	 * translated record of every element, then ENDPAK, then PC, then NI. This method does not
	 * remove entries already put when a later step throws, and save wraps any failure once more.
	 */
	private void processLegacyDistribution(Packet packet, PacketDistribution packetDistribution) throws ActionFailedException
	{
		// Variables used throughout method
		ProductInfo productInfo = getProductInfo(packetDistribution.getDestinationPIID());
		String productMasterLibrary = productInfo.getProductMasterLibrary();
		String version = productInfo.getVersion();
		String system = productInfo.getSystem();
		String productName = productInfo.getProductName();
		String productCode = productInfo.getProductCode();

		// Format the packet OID as a seven digit sequence number
		String packetSequence = null;
		// Formats the OID as at least seven digits, e.g. 42 becomes "0000042"; a value of 12345678
		// keeps all eight digits.
		NumberFormat nf = NumberFormat.getNumberInstance();
		if (nf instanceof DecimalFormat) {
			DecimalFormat df = (DecimalFormat)nf;
			df.applyPattern("0000000");
			packetSequence = df.format(packet.getOID());
		}

		// Get the packet number
		String packetNumber = (productCode.substring(0, 3)) + packetSequence;

		// Translate the product name to the prefix used to look up the legacy packet distributor
		String productPrefix;
		// The product name is compared after trimming but used as-is otherwise. ROBOT maps to the
		// registry key "SCHEDULE.LegacyPacketDistributor", and any other name maps to
		// "<name>.LegacyPacketDistributor".
		if (productName.trim().equals("ROBOT")) {
			productPrefix = "SCHEDULE";
		} else {
			productPrefix = productName;
		}

		// Get the product version key to be used for the product record translation lookup
		if (logger.isTraceEnabled()) {
			 logger.trace("[LPD] Target product version is " + version);
		}
		// Needs at least three characters for the key, e.g. "R09M00" gives "R09M000000000".
		if (version.length() < 3) {
			throw new ActionFailedException("Got an incorrect version value for piid=" + packetDistribution.getProductIIDInt(), null);
		}
		String targetVersion = version.substring(0, 3) + "M000000000";
		logger.trace("[LPD] Product version key to RBNPX is " + targetVersion);

		// Get the packet elements for the packet
		if (logger.isDebugEnabled()) {
		        logger.debug("Retrieving Packet Elements for Packet " + packet.getObjectIDInt());
		}
		PacketElement[] packetElementList = null;
		try {
			packetElementList = packetElementDM.getListByPacket(packet.getObjectID());
		} catch (Exception ex) {
			throw new ActionFailedException("Error retrieving Packet Elements for Packet " + packet.getObjectIDInt(), ex);
		}

		// Check the packet element list
		if (packetElementList.length == 0) {
			throw new ActionFailedException("Error retrieving Packet Elements for Packet " + packet.getObjectIDInt(), null);
		}
		if (logger.isDebugEnabled()) {
		        logger.debug("Packet " + packet.getObjectIDInt() + " has " + packetElementList.length + " Packet Elements.");
		}

		// Get the processor for the product
		LegacyPacketDistributor lpd = (LegacyPacketDistributor) ManagerRegistry.getManagerStartsWith(productPrefix + "." + "LegacyPacketDistributor");

		// Make sure the data queue exists
		try {
			// Creates the queue with 2048-byte entries when it is missing, before any entry is
			// put.
			if (!dataQueueDM.dataQueueExists(libraryName, HOST_LEGACY_PACKET_DATAQUEUE_NAME)) {
				dataQueueDM.createDataQueue(libraryName, HOST_LEGACY_PACKET_DATAQUEUE_NAME, HOST_LEGACY_PACKET_DATAQUEUE_SIZE);
			}
			if (logger.isTraceEnabled()) {
				logger.trace("Set up to use " + HOST_LEGACY_PACKET_DATAQUEUE_NAME + " in " + libraryName);
			}
		} catch (Exception ex) {
			throw new ActionFailedException("Error setting up data queue " + HOST_LEGACY_PACKET_DATAQUEUE_NAME + " in library " + libraryName, ex);
		}

		// Process the elements
		for (int i = 0; i < packetElementList.length; i++) {
			PacketElement element = packetElementList[i];
			if (logger.isDebugEnabled()) {
				logger.debug("Processing Packet Element " + (i + 1) + " of " + packetElementList.length);
			}

			// Call the method provided by the product processor to process each of the elements
			String[] packetRecordList = null;
			try {
				packetRecordList = lpd.processElement(element, productMasterLibrary);
			} catch (Exception ex) {
				throw new ActionFailedException("Error processing Packet Element.", ex);
			}

			// An element with no records adds no DT entries, but the packet still gets its ENDPAK,
			// PC and NI entries.
			if (packetRecordList == null || packetRecordList.length == 0) {
				if (logger.isDebugEnabled()) {
				    logger.debug("This Packet Element has no Packet Records...No 'DT' records will be written to the " + HOST_LEGACY_PACKET_DATAQUEUE_NAME + " data queue.");
				}
				continue;
			}
			if (logger.isDebugEnabled()) {
			    logger.debug("This Packet Element has " + packetRecordList.length + " Packet Records");
			}
			// lastFile is reset for every element, so the first record of each element always
			// triggers a translation lookup.
			String lastFile = "";
			String programName = null;
			ProductRecordTranslation prt = null;

			// Process the packet records
			for (int x = 0; x < packetRecordList.length; x++ ) {
				if (logger.isDebugEnabled()) {
				    logger.debug("Processing Packet Record " + (x + 1) + " of " + packetRecordList.length);
				}
				String packetRecord = packetRecordList[x];

				// If the file name isn't the same as the last one, need to retrieve the
				// program name used to translate the packet records
				String currentFile = packetRecord.substring(16,26);
				if (!currentFile.equals(lastFile)) {
					if (logger.isTraceEnabled()) {
						logger.trace("File: " + currentFile);
					}
		        	try {
						prt = productRecordTranslationDM.getByFilenameRelease(productName, currentFile, targetVersion);
					} catch (Exception ex) {
						throw new ActionFailedException("Error retrieving Product Record Translation for file " + currentFile, ex);
					}
		        	lastFile = currentFile;
		        	programName = prt.getPgmXlateDbFile();
				}

				// Translate the packet record
				if (logger.isDebugEnabled()) {
					logger.debug("Calling Packet Translation Program " + programName);
				}
				try {
					// The distributor's translation program rewrites the record, and
					// makeRBN500QData then slices the translated result.
					packetRecord = lpd.translateEntry(programName, packetRecord, libraryName);
				} catch (Exception ex) {
					throw new ActionFailedException("Error translating Packet Record.", ex);
				}

				//Add the 'DT' record to the data queue
				if (logger.isDebugEnabled()) {
					logger.debug("Adding 'DT' record to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
				}
				String rbndtq = makeRBN500QData(packetRecord, productName, packet.getCreator(), system, packetNumber);
				// The buffer is sized to the entry's character count, 2048; the array returned by
				// the converter replaces it.
				byte[] dq2Entry = new byte[rbndtq.length()];
				try {
					dq2Entry = charConverterAM.stringToByteArray(rbndtq, dq2Entry);
				} catch( CharConversionException ex) {
					throw new ActionFailedException("Error converting 'DT' record.", ex);
				}
				try {
					dataQueueDM.putDataQueueEntry(libraryName, HOST_LEGACY_PACKET_DATAQUEUE_NAME, dq2Entry);
					if (logger.isDebugEnabled()) {
					        // The debug line shows only the first 80 characters, which is the
					        // start of the record data copied from the translated record.
					        logger.debug("'DT' record added to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME + ": " + rbndtq.substring(0,80));
					}
				} catch (Exception ex) {
					throw new ActionFailedException("Error adding 'DT' record on data queue " + HOST_LEGACY_PACKET_DATAQUEUE_NAME, ex);
				}
			}
		}

		// Add the 'ENDPAK' record
		if (logger.isDebugEnabled()) {
				logger.debug("Adding 'ENDPAK' record to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
		}
		try {
			// ENDPAK goes before PC and NI and carries no packet number, only its marker and a
			// "0000" return status.
			String rbndtq = makeENDPAKEntry();
			byte[] dq2Entry = new byte[rbndtq.length()];
			dq2Entry = charConverterAM.stringToByteArray(rbndtq, dq2Entry);
			dataQueueDM.putDataQueueEntry(libraryName, HOST_LEGACY_PACKET_DATAQUEUE_NAME, dq2Entry);
			if (logger.isDebugEnabled()) {
			    logger.debug("'ENDPAK' record added to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
			}
		} catch (Exception ex) {
			throw new ActionFailedException("Error adding 'ENDPAK' record to data queue " + HOST_LEGACY_PACKET_DATAQUEUE_NAME, ex);
		}

		// Add the 'PC' record
		if (logger.isDebugEnabled()) {
		        logger.debug("Adding 'PC' record to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
		}
		try {
			// PC and NI describe the same distribution with the same date, time, node and creator;
			// NI adds the YYY flag and the INSTAL function code.
			String rbndtq = makePCEntry(packet, packetDistribution, productName, system, packetNumber);
			byte[] dq2Entry = new byte[rbndtq.length()];
			dq2Entry = charConverterAM.stringToByteArray(rbndtq, dq2Entry);
			dataQueueDM.putDataQueueEntry(libraryName, HOST_LEGACY_PACKET_DATAQUEUE_NAME, dq2Entry);
			if (logger.isDebugEnabled()) {
			        logger.debug("'PC' record added to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
			}
		} catch (Exception ex) {
			throw new ActionFailedException("Error adding 'PC' record to data queue " + HOST_LEGACY_PACKET_DATAQUEUE_NAME, ex);
		}

		// Add the 'NI' record
		if (logger.isDebugEnabled()) {
		        logger.debug("Adding 'NI' record to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
		}
		try {
			String rbndtq = makeNIEntry(packet, packetDistribution, productName, system, packetNumber);
			byte[] dq2Entry = new byte[rbndtq.length()];
			dq2Entry = charConverterAM.stringToByteArray(rbndtq, dq2Entry);
			dataQueueDM.putDataQueueEntry(libraryName, HOST_LEGACY_PACKET_DATAQUEUE_NAME, dq2Entry);
			if (logger.isDebugEnabled()) {
			        logger.debug("'NI' record added to " + HOST_LEGACY_PACKET_DATAQUEUE_NAME);
			}
		} catch (Exception ex) {
			throw new ActionFailedException("Error adding 'NI' record to data queue " + HOST_LEGACY_PACKET_DATAQUEUE_NAME, ex);
		}

	}

	/**
	 * Lays out the NI entry: type at 1320, packet number at 1330, product at 1340, mode at 1350,
	 * creator at 1356, node at 1366, HHmm at 1380, description at 1387 and the host-format date at
	 * 1487. Writes go in ascending column order, so a longer earlier value is overwritten where a
	 * later field starts.
	 */
	private String makeNIEntry(Packet packet, PacketDistribution packetDistribution, String product, String system, String packetNumber)
	{
		//Format the install date and time of the distribution
		String dateSystemFormat = getSystemFormatFromYMD(formatDate(flatDate, packetDistribution.getInstallDateTime()));
		String timeFormatted = formatDate(flatTime, packetDistribution.getInstallDateTime());

		StringBuffer sb = new StringBuffer(EMPTY_ENTRY);
		sb.replace(1320, 1320 + "NI".length(), "NI");                               //NI Type Entry
		sb.replace(1330, 1330 + packetNumber.length(), packetNumber);                        //Packet Number
		sb.replace(1340, 1340 + product.length(), product);                              //Product Name
		sb.replace(1350, 1350 + "PACKET".length(), "PACKET");      					//PACKET MODE
		sb.replace(1356, 1356 + packet.getCreator().length(), packet.getCreator()); //Creator
		sb.replace(1366, 1366 + system.length(), system); //Destination Node
		sb.replace(1380, 1380 + timeFormatted.length(), timeFormatted);             //Packet Start Time HHMM
		sb.replace(1384, 1384 + "YYY".length(), "YYY");
		sb.replace(1387, 1387 + packet.getDescription().length(), packet.getDescription());
		sb.replace(1438, 1438 + "UB".length(), "UB");
		sb.replace(1440, 1440 + "NEW".length(), "NEW");
		sb.replace(1456, 1456 + "INSTAL".length(),"INSTAL");      					//Function at Dest. Node
		sb.replace(1487, 1487 + dateSystemFormat.length(), dateSystemFormat);       //Dest. Install Date (Sys Date/Fmt)

		return sb.toString();
	}

	/**
	 * Same layout as makeNIEntry, but with type PC and without the YYY flag at 1384 or the INSTAL
	 * function at 1456.
	 */
	private String makePCEntry(Packet packet, PacketDistribution packetDistribution, String product, String system, String packetNumber)
	{
		//Format the install date and time of the distribution
		String dateSystemFormat = getSystemFormatFromYMD(formatDate(flatDate, packetDistribution.getInstallDateTime()));
		String timeFormatted = formatDate(flatTime, packetDistribution.getInstallDateTime());

		StringBuffer sb = new StringBuffer(EMPTY_ENTRY);
		sb.replace(1320, 1320 + "PC".length(), "PC");                              //PC Type Entry
		sb.replace(1330, 1330 + packetNumber.length(), packetNumber);                        //Packet Number
		sb.replace(1340, 1340 + product.length(), product);                              //Product Name
		sb.replace(1350, 1350 + "PACKET".length(),"PACKET");             
		sb.replace(1356, 1356 + packet.getCreator().length(), packet.getCreator()); //Creator
		sb.replace(1366, 1366 + system.length(), system); //Destination Node
		sb.replace(1380, 1380 + timeFormatted.length(), timeFormatted);             //Packet Start Time HHMM
		sb.replace(1387, 1387 + packet.getDescription().length(), packet.getDescription());
		sb.replace(1438, 1438 + "UB".length(), "UB");
		sb.replace(1440, 1440 + "NEW".length(), "NEW");
		sb.replace(1487, 1487 + dateSystemFormat.length(), dateSystemFormat);                //Dest. Install Date (Sys Date/Fmt)

		return sb.toString();
	}

	/**
	 * Only the mode column at 1350 and the four-character return status at 1604 are filled; every
	 * other column stays blank.
	 */
	private String makeENDPAKEntry()
	{
		StringBuffer sb = new StringBuffer(EMPTY_ENTRY);
		sb.replace(1350, 1350 + "ENDPAK".length(),"ENDPAK");                           //ENDPAK Entry.
		sb.replace(1604, 1604 + "0000".length(), "0000");                          //End of Packet Return Status.

		return sb.toString();
	}

	/**
	 * Takes a translated record whose columns 16 to 25 hold the file name and columns 33 to 4128
	 * hold 4096 characters of data, so it must be at least 4129 characters long. The first 1320
	 * data characters fill columns 0 to 1319, and the header fields follow.
	 */
	private String makeRBN500QData(String rbnpr, String productName, String creator, String system, String packetNumber) {

		String prfnm = rbnpr.substring(16, 26);
		String prtdda = rbnpr.substring(33, 4129);

		StringBuffer sb = new StringBuffer(EMPTY_ENTRY);
		sb.replace(0, 0 + prtdda.substring(0, 1320).length(), prtdda.substring(0, 1320));
		sb.replace(1320, 1320 + "DT".length(), "DT");                              //DT Type Entry
		sb.replace(1330, 1330 + packetNumber.length(), packetNumber);                        //Packet Number
		sb.replace(1340, 1340 + productName.length(), productName);                          //Product Name
		sb.replace(1350, 1350 + "RECORD".length(), "RECORD");            //RECORD MODE
		sb.replace(1356, 1356 + creator.length(), creator);                      //Creator
		sb.replace(1366, 1366 + system.length(), system);          //Destination Node
		// The file name taken from columns 16 to 25 of the record is repeated at columns 1428 to
		// 1437, just before "UB".
		sb.replace(1428, 1428 + prfnm.length(), prfnm);                                  //PR Filename
		sb.replace(1438, 1438 + "UB".length(), "UB");

		return sb.toString();
	}



	/**
	 * Asks a host program, reached through the AS400_POOL service, to convert yyMMdd to the system
	 * date format. Any exception returns a copy of the input unchanged.
	 */
	private String getSystemFormatFromYMD(String date)
	{
		String formattedDate = null;
		try {
			DateConversionProgramCallPCML dateConversion = new DateConversionProgramCallPCML(AS400_SERVICE_NAME);
			formattedDate = dateConversion.getSystemFormatFromYMD(date);
		}
		catch (Exception ex) {
			formattedDate = new String(date);
		}

		return formattedDate;
	}

	/**
	 * All distributions are validated before any is reversed. A failure during the loop leaves the
	 * earlier distributions reversed and the later ones untouched.
	 */
	public void reverse(Packet packet, UserIdentity userID) throws PacketActionException, ActionFailedException {

        PacketDistribution[] pd = validateForReverse(packet);
        for (int i = 0; i < pd.length; i++) {
            packetDistributionAM.reverse(pd[i], userID);
        }
	}

	/**
	 * Checks only the legacy flag (code 6) and that distributions exist (code 5); resend itself
	 * filters by status.
	 */
	public PacketDistribution[] validateForResend(Packet packet) throws PacketActionException,ActionFailedException {

		// Cannot send legacy packets
		if (packet.isLegacy()) {
			throw new PacketActionException(6);
		}

        PacketDistribution[] pd = null;
        try {
            pd = packetDistributionDM.getListByPacket(packet.getObjectID());
        } catch ( Exception ex ) {
            throw new ActionFailedException("Couldn't get distributions for packet id=" + packet.getOID(), ex);
        }
        if ( pd == null || pd.length == 0 ) {
            throw new PacketActionException(5);
        }

		return pd;

	}
	/**
	 * Rejects legacy packets (code 6), packets with no distributions (code 5), and any
	 * distribution not in status 5 (code 1). Only after every status passes does each distribution
	 * get its own check from packetDistributionAM.
	 */
	public PacketDistribution[] validateForReverse(Packet packet) throws PacketActionException,ActionFailedException {

		// Cannot reverse legacy packets
		if (packet.isLegacy()) {
			throw new PacketActionException(6);
		}

        PacketDistribution[] pd = null;
        try {
            pd = packetDistributionDM.getListByPacket(packet.getObjectID());
        } catch ( Exception ex ) {
            throw new ActionFailedException("Couldn't get distributions for packet id=" + packet.getOID(), ex);
        }
        if ( pd == null || pd.length == 0 ) {
            throw new PacketActionException(5);
        }

        // Every distribution must be in status 5 to reverse.
        for (int i = 0; i < pd.length; i++) {
            if (pd[i].getStatus() != 5) {
                throw new PacketActionException(1);
            }
        }
        // This second pass starts only once every status is 5, so the per-distribution checks
        // never run on a partially valid packet.
        for (int i = 0; i < pd.length; i++) {
            packetDistributionAM.validateForReverse(pd[i]);
        }

        return pd;

	}

	/**
	 * Deletes in order: distributions, elements, the legacy packet when flagged, and finally the
	 * packet itself. A distribution in any status other than 2 or 7 raises code 3 before anything
	 * is deleted. A failure partway leaves the earlier deletions in place.
	 */
	public void delete(Packet packet) throws PacketActionException, ActionFailedException
	{
        // Check validity of distributions

		// Only distributions in status 2 or 7 can be deleted
        PacketDistribution[] pd = null;

        try {
            // NoDataException means an empty packet and is allowed; any other lookup failure
            // aborts the delete.
            pd = packetDistributionDM.getListByPacket(packet.getObjectID());
        } catch (NoDataException e) {
            // No distributions for the packet...that's ok so continue with the delete.
        } catch (Exception ex) {
            throw new ActionFailedException("Couldn't get distributions for packet id=" + packet.getOID(), ex);
        }

        if (pd != null && pd.length > 0) {
        	for (int i = 0; i < pd.length; i++) {
        		if (pd[i].getStatus() != 2 && pd[i].getStatus() != 7) {
        			throw new PacketActionException(3);
        		}
        	}

        	// If we get here, then we're good to delete all distributions
        	try {
        		for (int i = 0; i < pd.length; i++) {
        			packetDistributionDM.delete(pd[i]);
        		}
            } catch (Exception ex) {
                throw new ActionFailedException("Couldn't delete a packet distribution", ex);
            }

        }

        PacketElement[] pe = null;
        
        try {
            pe = packetElementDM.getListByPacket(packet.getObjectID());
        } catch (NoDataException e) {
            // No elements for the packet...that's ok so continue with the delete.
        } catch (Exception ex) {
            throw new ActionFailedException("Couldn't get elements for packet id=" + packet.getOID(), ex);
        }

        if (pe != null && pe.length > 0) {
        	try {
        		for (int i = 0; i < pe.length; i++) {
            		packetElementDM.delete(pe[i]);
        		}
            } catch (Exception ex) {
                throw new ActionFailedException("Couldn't delete a packet element", ex);
            }
        }

        // If packet is legacy, delete the legacy packet for its product
        if (packet.isLegacy()) {
        	try {

    			// Get the product default info
    			ProductDefaultsDM prodDeftDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
        		// The legacy packet is located by the product defaults name found through the
        		// packet's product header OID, together with the packet name.
        		ProductDefaults prodDefaults = prodDeftDM.get(new ObjectID(packet.getProductHeaderOID()));
        		String prod = prodDefaults.getName();

        		legacyPacketDistributionAM.deleteLegacyPacket(packet.getName(), prod);	
        	} catch (Exception ex) {
            	throw new ActionFailedException("Couldn't delete legacy packet " + packet.getName(), ex);
            }
        }

        // Delete the packet
        try {
            packetDM.delete(packet);
        } catch (Exception ex) {
            throw new ActionFailedException("Couldn't delete packet id=" + packet.getOID(), ex);
        }

	}

	/**
	 * Saves the packet first, then for each distribution writes two history entries and, for a
	 * legacy distribution, queues its records. A null distribution array only saves the
	 * packet.
	 */
	public Packet save(Packet packet, UserIdentity userID) throws ActionFailedException
	{
		Packet p = null;
		try {
			// The saved packet p is what is returned, while the loop below works on the
			// distributions of the packet that was passed in.
			p = packetDM.save(packet);			
		}
		catch (ResourceUnavailableException ex) {
			throw new ActionFailedException("Error saving packet", ex);
		}
		catch (DataException ex) {
			throw new ActionFailedException("Packet not saved...there was a problem with the data", ex);
		}

		// Check for distributions
        PacketDistribution[] pd = packet.getDistributions();

        // The null check in the loop condition makes a packet without distributions skip straight
        // to the return.
        for (int i = 0; pd != null && i < pd.length; i++) {

        	// Update the packet distribution history
            try {
                PacketDistributionHistory pdh = new PacketDistributionHistory();
                // Each history row is keyed by the distribution's object ID, so distributions must
                // already carry their IDs when save runs.
                pdh.setPacketDistributionOID(pd[i].getObjectIDInt());
                pdh.setOccurrenceDescription(rbh.getMsg("created"));
                pdh.setOccurrenceUser(getUserName(userID));
                pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));
                packetDistributionHistoryDM.save(pdh);
                pdh = new PacketDistributionHistory();
                pdh.setPacketDistributionOID(pd[i].getObjectIDInt());
                if (pd[i].isInstallNow()) {
                    pdh.setOccurrenceDescription(rbh.getMsg("install_now"));
                }
                else {
                    // The second row records either the install-now text or the install time
                    // formatted as yyyy/MM/dd HH:mm, e.g. a 14:05 install shows "14:05" in its
                    // time part.
                    pdh.setOccurrenceDescription(rbh.getMsg("install_date_time", formatDate(sdf, pd[i].getInstallDateTime())));
                }
                pdh.setOccurrenceUser(getUserName(userID));
                pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));
                packetDistributionHistoryDM.save(pdh);
            }
            catch (Exception ex) {
                throw new ActionFailedException("Error creating Packet Distribution History log entries", ex);
            }

    		// Legacy queue work runs right after that distribution's history. A failure stops the
    		// loop, so earlier distributions already have their history and queue entries while
    		// later ones have neither.
    		if (pd[i].isLegacy()) {
    			try {
    				processLegacyDistribution(packet, pd[i]);
    			} catch (Exception ex) {
    				throw new ActionFailedException("Error processing Legacy Packet Distribution", ex);
    			}
    		}
        }

		// The wakeup fires only when at least one distribution was processed and a hook is set.
		if ( pd != null && pd.length > 0 && threadToNotify != null ) {
			threadToNotify.wakeup();
		}

        return p;
	}

	/**
	 * Legacy packets need every distribution in status 5, others accept 5 or 11; any other status
	 * raises code 1. The packet is then removed in order: legacy purge, each distribution's
	 * history and the distribution itself, elements, legacy delete and finally the packet.
	 */
	public void purgeHistory(Packet packet) throws PacketActionException, ActionFailedException
	{
		// Cannot purge unless all the distributions are in status 5 (or 11 for non-legacy packets)
        PacketDistribution[] pd = null;
        try {
            pd = packetDistributionDM.getListByPacket(packet.getObjectID());
        } catch (Exception ex) {
            throw new ActionFailedException("Couldn't get distributions for packet id=" + packet.getOID(), ex);
        }
        if ( pd == null || pd.length == 0 ) {
            throw new PacketActionException(5);
        }
        for (int i = 0; i < pd.length; i++) {
        	if (packet.isLegacy()) {
	        	if (pd[i].getStatus() != 5) {
	        		throw new PacketActionException(1);
	        	}
        	} else {
	        	if (pd[i].getStatus() != 5 && pd[i].getStatus() != 11) {
	        		throw new PacketActionException(1);
	        	}
        	}
        }

        // If packet is legacy, purge the legacy packet for its product
        if (packet.isLegacy()) {
        	try {

    			// Get the product default info
    			ProductDefaultsDM prodDeftDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
        		ProductDefaults prodDefaults = prodDeftDM.get(new ObjectID(packet.getProductHeaderOID()));
        		String prod = prodDefaults.getName();

        		// Runs before any history is deleted, so a purge failure leaves all history,
        		// distributions and elements intact.
        		legacyPacketDistributionAM.purgeLegacyPacket(packet.getName(), prod);	
        	} catch (Exception ex) {
            	throw new ActionFailedException("Couldn't purge legacy packet " + packet.getName(), ex);
            }
        }

        // If we get here, then it's okay to purge history.
        try {
        	PacketDistributionHistory[] pdh = null;
        	for (int i = 0; i < pd.length; i++) {
        		// Histories are deleted before their distribution, so no history row is left
        		// pointing at a removed distribution.
        		pdh = packetDistributionHistoryDM.getListByPacketDistribution(pd[i].getObjectID());

        		if (pdh != null && pdh.length > 0) {
	        		for (int j = 0; j < pdh.length; j++) {
	        			packetDistributionHistoryDM.delete(pdh[j]);
	        		}
        		}
        		packetDistributionDM.delete(pd[i]);
        	}
        		
                PacketElement[] pe = null;
                try {
                    // These steps run once, after every distribution and its history are
                    // deleted. The outer catch turns any failure into one generic message.
                    pe = packetElementDM.getListByPacket(packet.getObjectID());
                } catch (NoDataException e) {
                    // No elements for the packet...that's ok so continue with the delete.
                } catch (Exception ex) {
                    throw new ActionFailedException("Couldn't get elements for packet id=" + packet.getOID(), ex);
                }

                if (pe != null && pe.length > 0) {
                	try {
                		for (int j = 0; j < pe.length; j++) {
                    		packetElementDM.delete(pe[j]);
                		}
                    } catch (Exception ex) {
                        throw new ActionFailedException("Couldn't delete a packet element", ex);
                    }
                }

                if (packet.isLegacy()) {
                	try {

            			// Get the product default info
            			ProductDefaultsDM prodDeftDM = NetworkMRHelper.getProductDefaultsDM(getSuffix());
                		ProductDefaults prodDefaults = prodDeftDM.get(new ObjectID(packet.getProductHeaderOID()));
                		String prod = prodDefaults.getName();

                		// Legacy packets go through both purgeLegacyPacket above and
                		// deleteLegacyPacket here.
                		legacyPacketDistributionAM.deleteLegacyPacket(packet.getName(), prod);	
                	} catch (Exception ex) {
                    	throw new ActionFailedException("Couldn't delete legacy packet " + packet.getName(), ex);
                    }
                }
                // Delete the packet
                try {
                    packetDM.delete(packet);
                } catch (Exception ex) {
                    throw new ActionFailedException("Couldn't delete packet id=" + packet.getOID(), ex);
                }
        }
        catch (Exception ex) {
            // This catch also wraps the ActionFailedExceptions thrown inside, so the specific
            // message is kept only as the cause.
            throw new ActionFailedException("Couldn't delete packet distribution history", ex);
        }
	}

	/**
	 * Only distributions in status 7, 11 or 5 are resent, and the rest are skipped. If none
	 * qualify, code 4 is raised.
	 */
	public void resend(Packet packet, UserIdentity userID) throws PacketActionException, ActionFailedException
	{
        PacketDistribution[] pd = validateForResend(packet);
        boolean sentAny = false;
        for (int i = 0; i < pd.length; i++) {
            if (pd[i].getStatus() == 7 || pd[i].getStatus() == 11 || pd[i].getStatus() == 5) {
                packetDistributionAM.resend(pd[i], userID);
                sentAny = true;
            }
        }
        if (!sentAny) {
            throw new PacketActionException(4);
        }
	}

	/**
	 * Appends the distribution to the packet's current list and writes its two history rows; the
	 * distribution record itself is not saved here. Any failure reading the list, including an
	 * empty result, leaves the packet with just the new distribution.
	 */
	public void addDistribution(Packet packet, PacketDistribution distribution, UserIdentity userID) throws ActionFailedException
	{
        PacketDistribution[] pd = null;
        PacketDistribution[] pdNew = null;
        try {
            pd = packetDistributionDM.getListByPacket(new ObjectID(packet.getOID()));
            pdNew = new PacketDistribution[pd.length + 1];
            System.arraycopy(pd, 0, pdNew, 0, pd.length);
            pdNew[pdNew.length - 1] = distribution;
        } catch (Exception ex) {
            pdNew = new PacketDistribution[1];
            pdNew[0] = distribution;
        }

        packet.setDistributions(pdNew);
        
        // Now add an entry into the history table for the new distribution.
        try {
            PacketDistributionHistory pdh = new PacketDistributionHistory();
            pdh.setPacketDistributionOID(distribution.getObjectIDInt());
            pdh.setOccurrenceDescription(rbh.getMsg("created"));
            pdh.setOccurrenceUser(getUserName(userID));
            pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));
            packetDistributionHistoryDM.save(pdh);
            pdh = new PacketDistributionHistory();
            pdh.setPacketDistributionOID(distribution.getObjectIDInt());
            // Unlike save, the second row always uses the formatted install time and has no
            // install-now branch.
            pdh.setOccurrenceDescription(rbh.getMsg("install_date_time", formatDate(sdf, distribution.getInstallDateTime())));
            pdh.setOccurrenceUser(getUserName(userID));
            pdh.setOccurrenceDateTime(new Timestamp(System.currentTimeMillis()));
            packetDistributionHistoryDM.save(pdh);
        }
        catch (Exception ex) {
            throw new ActionFailedException("Couldn't save packet distribution", ex);
        }

		// Wake up the distribution wakeup thread so it knows it needs to go do something.
        if (threadToNotify != null) {
        	// Runs only after both history rows are saved, so a failed history save never wakes
        	// the thread.
        	threadToNotify.wakeup();
        }

	}
	
	// For passing product information around internally
	class ProductInfo 
	{
		/**
		 * The raw relmod string; its first three characters form the translation version key.
		 */
		private final String version;
		private final String productMasterLibrary;
		/**
		 * The trimmed system alias written to each entry's destination node column.
		 */
		private final String system;
		private final String productName;
		private final String productCode;

		public ProductInfo(String version, String productMasterLibrary, String system, String productName, String productCode) {
			this.version = version;
			this.productMasterLibrary = productMasterLibrary;
			this.system = system;
			this.productName = productName;
			this.productCode = productCode;
		}

		public String getVersion() {
			return version;
		}

		public String getProductMasterLibrary() {
			return productMasterLibrary;
		}

		public String getSystem() {
			return system;
		}

		public String getProductName() {
			return productName;
		}

		public String getProductCode() {
			return productCode;
		}
	}
	
}
