package com.elratia.network.module;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.console.ConsoleReplyOptionsAM;
import com.elratia.common.core.network.DataReplicationRequest;
import com.elratia.common.core.network.LegacyDQEntry;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.network.ILegacyDQParser;
import com.elratia.common.tl.processor.Command;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.ProductInstanceDM;
import com.elratia.network.core.dm.SystemObjectDM;

import java.sql.Timestamp;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is for the Network-specific processing of the data in the
 * Legacy Data Queue entry
 */
public class NetworkDQParser extends AbstractManager implements ILegacyDQParser
{
	/**
	 * Static logger shared by every parser instance, whatever its suffix.
	 */
	private static Logger logger = LogManager.getLogger( NetworkDQParser.class );
	/**
	 * Base manager name; the module registers the parser under this name combined with the library
	 * suffix.
	 */
	public final static String NAME = "NETWORK_DQParser";

	/**
	 * Set only through setLibraryName, which rejects null and blank values.
	 */
	private String libraryName; // name of the Network library

	// caches the system objects looked up by name
	private HashMap sysObjMap;

	/**
	 * Constructor
	 */
	public NetworkDQParser()
	{
		super();
		this.setName( NAME );
	}

	/**
	 * Set the Network library name
	 * @param libname Name of the Network library
	 */
	public void setLibraryName( String libname )
	{
		// Validates before assigning, so a failed check leaves any earlier library name in place.
		ValidationHelper.checkForNullAndBlank( "library name", libname );
		this.libraryName = libname;
	}

	/**
	 * Return the Network library name
	 * @return Name of the Network library
	 */
	public String getLibraryName()
	{
		return this.libraryName;
	}

	/**
	 * Return a StatusRequest object given the data in the dq entry
	 * @param so The system object of the source system, or null to look it up by name
	 * @param dqEntry A Data Queue Entry
	 * @param systemIID The SystemIID of the Server or Node, whichever is the source of the entry
	 * @param netPIID The ProductIID of the Network product that this data queue entry is for
	 * @return A StatusRequest object
	 */
	public StatusRequest getStatusRequest( SystemObject so,
										   LegacyDQEntry dqEntry,
										   SystemIID systemIID,
										   ProductIID netPIID )
	{
		ProductIID prodIID = null;
		String prodCode = dqEntry.getProductCode();
		// A null system object makes getProductInstance look the system up by the entry's
		// from-system name, with the result cached.
		ProductInstance productInstance = this.getProductInstance( so, dqEntry.getFromSystem(), prodCode );

		boolean okToCreateStatusRequest = false;

		if ( productInstance != null )
		{
			prodIID = productInstance.getProductIID();

			// Escalation is allowed only when the product's flag matches the severity code: "10"
			// attention, "20" warning, "30" informational. Any other code never creates a request.
			if ( productInstance.isEscalateAttention() && dqEntry.getStatusSeverity().equals( "10" ) )
				okToCreateStatusRequest = true;
			else if ( productInstance.isEscalateInformational() && dqEntry.getStatusSeverity().equals( "30" ) )
				okToCreateStatusRequest = true;
			else if ( productInstance.isEscalateWarning() && dqEntry.getStatusSeverity().equals( "20" ) )
				okToCreateStatusRequest = true;
		}
		else
			logger.debug( "Couldn't find product " + prodCode + " for system " + dqEntry.getFromSystem() );

		StatusRequest request = null;

		// Any null ID or a severity the product does not escalate yields null, so callers must
		// handle a null request.
		if ( prodIID != null && systemIID != null && netPIID != null && okToCreateStatusRequest )
		{
			logger.trace( "NetworkDQParser: ProductInstance escalation matches dqEntry.getStatusSeverity().  About to create Status Request..." );
			request = this.createStatusRequest( dqEntry, systemIID, netPIID, prodIID );
			logger.trace( "NetworkDQParser: Status Request was created for product:" + dqEntry.getProductName() + " and severity:" + dqEntry.getStatusSeverity() );
		}
		else
			logger.debug( "Unable to create Status Request from Data Queue Entry - System or Product ID is null or severity does not match product instance settings for escalation." );

		return request;
	}

	/**
	 * Return a StatusRequest object given the data in the dq entry
	 * @param dqEntry A Data Queue Entry
	 * @param systemIID The SystemIID of the Server or Node, whichever is the source of the entry
	 * @param netPIID The ProductIID of the Network product that this data queue entry is for
	 * @param prodPIID The Product Instance ID of the product that this data queue entry is for
	 * @return A StatusRequest object
	 */
	public StatusRequest createStatusRequest( LegacyDQEntry dqEntry,
					SystemIID systemIID,
					ProductIID netPIID,
					ProductIID prodPIID )
	{
		StatusRequest req = new StatusRequest();
		// Every request built here starts in mode 1 and is marked as not yet processed by the
		// host.
		req.setRequestMode( 1 );
		req.setProcessedByHost( false );
		req.setNodeSystemIID( systemIID.getID() );
		req.setNodeProductIID( netPIID.getID() );
		req.setSourceProductIID( prodPIID.getID() );
		req.setProductName( dqEntry.getProductName() );
		req.setRequestKey( dqEntry.getStatusKey() );
		req.setSeverity( dqEntry.getStatusSeverity() );
		req.setJobName( dqEntry.getJobName() );
		req.setJobNumber( dqEntry.getJobNumber() );
		req.setJobUser( dqEntry.getJobUser() );
		req.setBinaryData( dqEntry.getBinaryData() );
		req.setReplyRequired( dqEntry.isStatusReplyRequired() );

		// set the date and time using the values in the entry
		try
		{
			// The status date and time are unpacked in format 1 and converted to a Timestamp. Any
			// failure falls through to the current time, so the request always carries a time.
			req.setNodeDateTime( new Timestamp( DateTranslator.unpackDate( dqEntry.getStatusDate(), dqEntry.getStatusTime(), 1 ).getTime() ) );
		}
		catch (Exception ex)
		{
			// if there is an exception parsing the date and time values of this
			// status request, log a debug message, but continue on
			logger.debug( "Bad date/time values for this status request.", ex );

			// ignore any invalid dates on the data queue and set the time to now
			Timestamp currentDateTime = new Timestamp( 0 );
			// Built from 0 and then set, so the timestamp is the moment of the failure rather than
			// the epoch.
			currentDateTime.setTime( System.currentTimeMillis() );
			req.setNodeDateTime( currentDateTime );
		}

		// Only console statuses look up reply options. A failure there is logged and the request
		// is still returned without options.
		if ( req.getProductName().equalsIgnoreCase( "CONSOLE" ) )
		{
			// Looked up by name on each call; the cast assumes the registered manager is a
			// ConsoleReplyOptionsAM.
			ConsoleReplyOptionsAM replyOptionsAM = (ConsoleReplyOptionsAM)ManagerRegistry.getManager(
				"CONSOLE.ConsoleReplyOptions");
			String replyOptions = null;

			// Add available reply options and information about the message
			try
			{
				replyOptions = replyOptionsAM.getReplyOptions( dqEntry );
				// A null result leaves the request's reply options unset instead of setting an
				// empty value.
				if ( replyOptions != null )
				{
					req.setReplyOptions( replyOptions );
					logger.debug( "This status has reply options: " + replyOptions );
				}
			}
			catch (Exception ex)
			{
				logger.error( "Error retrieving Valid Reply Options for" +
								" Robot Console Status Request.", ex );
			}
		}

		// limit the status text to 1024 characters
		if ( dqEntry.getLongDescription().length() > 1024 )
			req.setText( dqEntry.getLongDescription().substring( 0, 1024 ) );
		else
			req.setText( dqEntry.getLongDescription() );

		// The text is capped at 1024 characters; for example, a 1500-character description keeps
		// characters 0 to 1023.
		return req;
	}

	/**
	 * Looks up a system by alias name and caches the outcome for this parser. Failed lookups are
	 * cached as null, so a lookup error, a missing system or a duplicate name is not retried until
	 * a new parser is created.
	 */
	private SystemObject getSystemObjectByName( String systemName )
	{
		if ( this.sysObjMap == null )
			this.sysObjMap = new HashMap();
		else
		{
			// containsKey is used instead of a null check on get, so cached null entries still
			// count as hits.
			if ( this.sysObjMap.containsKey( systemName ) )
				return (SystemObject)this.sysObjMap.get( systemName );
		}

		logger.trace( "NetworkDQParser: Attempting to get a SystemObjectDM" );
		logger.trace( "                 Using name " + "NETWORK.SystemObjectDM" );
		logger.trace( "                 and suffix " + this.getSuffix() );

		// The data manager is resolved with this parser's suffix, so the suffix must be set before
		// the first lookup.
		SystemObjectDM systemObjectDM =
			(SystemObjectDM)ManagerRegistry.getManager( "NETWORK.SystemObjectDM", this.getSuffix() );

		SystemObject[] so = null;

		try
		{
			logger.trace( "Looking for a system called " + systemName );
			so = systemObjectDM.getByAliasName( systemName );
		}
		catch (Exception ex)
		{
			logger.error( "Error retrieving system information for " + systemName, ex );
			this.sysObjMap.put( systemName, (SystemObject)null );
			return null;
		}

		// Exactly one match is required; no match and several matches are both treated as
		// configuration errors.
		if ( so == null || so.length == 0 )
		{
			logger.error( "Network configuration error..." +
				"no system named " + systemName );
			this.sysObjMap.put( systemName, (SystemObject)null );
			return null;
		}
		else if ( so.length > 1 )
		{
			logger.error( "Network configuration error..." +
				"more than 1 system named " + systemName );
			this.sysObjMap.put( systemName, (SystemObject)null );
			return null;
		}
		else
		{
			logger.trace( "Found system object " + so[0].toString() );
			logger.trace( systemName + " is siid=" + so[0].getSystemIID() );
			this.sysObjMap.put( systemName, so[0] );
			return so[0];
		}
	}

	/**
	 * Returns the first product instance for the product code on the system, or null when the
	 * system, the instance or the lookup is missing. Exceptions are logged and not thrown.
	 */
	private ProductInstance getProductInstance( SystemObject so, String systemName, String prodCode )
	{
		if ( so == null )
			so = this.getSystemObjectByName( systemName );

		if ( so == null )
			return null;

		ProductInstanceDM productInstanceDM =
			(ProductInstanceDM)ManagerRegistry.getManager( "NETWORK.ProductInstanceDM", this.getSuffix() );

		if ( productInstanceDM == null )
			logger.debug( "Didn't get data manager for ProductInstance." );

		try
		{
			// Resolved with the parser suffix. If no manager is registered, this call throws, and
			// the catch below turns that into a null result.
			ProductInstance[] productInstanceList = productInstanceDM.getListByProductCodeSystem( prodCode, new SystemIID( so.getSystemIID() ) );
			if ( productInstanceList == null || productInstanceList.length <= 0 )
			{
				logger.debug( "Couldn't find a Product Instance record for " + prodCode + " on " + so.getAliasName() );
				return null;
			}
			else
				return productInstanceList[0];
		}
		catch (Exception ex)
		{
			logger.debug( "Couldn't find a Product Instance record for " + prodCode, ex );
			return null;
		}
	}

	/**
	 * Return an appropriate command for the Legacy Data Queue entry.
	 *
	 * @param dqe Legacy Data Queue entry for processing
	 */
	public Command getCommand( LegacyDQEntry dqe ) throws BadDataException
	{
		return null;
	}

	/**
	 * Determine if this type of legacy data queue entry, coming from this product
	 * instance, might require a status reply.
	 *
	 * @return boolean True if a reply might be required, false otherwise
	 */
	public boolean isStatusReplyRequired( LegacyDQEntry dqEntry )
	{
		boolean replyRequired = false;

		if ( dqEntry.isStatusRequired() )
		{
		}

		return replyRequired;

	}

	/**
	 * Determine the key for this status request.
	 */
	public String getStatusKey( LegacyDQEntry dqe )
	{
		return null;
	}

	public DataReplicationRequest[] getDataReplicationRequests( LegacyDQEntry dqe, boolean isHost )
		throws com.elratia.common.core.access.BadDataException
	{
		return null;
	}

	public String getReplyValue( LegacyDQEntry dqe ) throws BadDataException
	{
		return null;
	}
}
