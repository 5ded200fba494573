package com.elratia.network.module;

import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.license.Permissions;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.HeavyweightPeer;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.Processable;
import com.elratia.common.tl.processor.Processor;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.peer.HostPeer;
import com.elratia.network.peer.command.FetchPermissionsCommand;
import com.elratia.network.peer.command.FetchPermissionsResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Processes FetchPermissionsCommand. Only a HostPeer answers it, with the node's permissions and,
 * when one is found, the code of its Node License.
 */
public class FetchPermissionsProcessor
	extends Processor
{
	private static Logger logger = LogManager.getLogger(FetchPermissionsProcessor.class);


	public FetchPermissionsProcessor()
	{
		// Do nothing.
	}

	@Override
	public String[] listCommands()
	{
		// Only FetchPermissionsCommand is routed to this processor.
		return new String[] {FetchPermissionsCommand.class.getName() };
	}


	protected void processCommand(HeavyweightPeer networkPeer,
		Envelope envelope, FetchPermissionsCommand command)
	{
		if ( command == null)
		{
			throw new NullPointerException("The Command object is null.");
		}

		// The source named in the command wins. The envelope source is used only when the command
		// carries none.
		PeerID who = command.getSource();

		if (who == null)
		{
			who = envelope.getSource();
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Received a Fetch Permisssions Command from the Node " +
				who.getPeerDescriptor().findName());
		}

		// Only a Host may process this command...otherwise, send an exception back to the
		// node and don't process the permissions.
		if (!(networkPeer instanceof HostPeer))
		{
			// The exception is sent back as the reply in place of a response. If even that send
			// fails, only a warning is logged.
			ClassCastException ex = new ClassCastException("The remote peer is not a Host.");

			try {
				sendReplyException(networkPeer, envelope, command, ex);
			} catch (Exception ex2) {
				logger.warn("A Fetch Permissions Command can only be processed by a Host...command not processed!", ex);
			}

			return;
		}

		HostPeer host = (HostPeer) networkPeer;
		// The permissions are fetched before the license search, so a failed search never
		// withholds them.
		Permissions permissions = host.getNodePermissions(who);

		// Send the permissions, but the Node License is a little different. Using the Node's Hardware Key, attempt
		// to retrieve the Node's License information.  This information is needed for the Promotion mechanism.
		// If anything fails here, it is logged and ignored, and the permissions are still sent.
		String nodeLicenseKey = null;

		// Get the Common License DM...this is used to retrieve the Common License object.
		CommonLicenseDM commonLicenseDM = NetworkMRHelper.getCommonLicenseDM( this.getSuffix());

		// Next, try and retrieve the Common License info for the Node...if some exception happens, just
		// log we did it and keep going.
		try
		{
			CommonLicense nodeLicense = null;

			// Go out and get the license from the DB, using the hardware key....
			logger.debug( "HS_FPP - Using short hardware key " + who.getHardwareKey());
			// The first lookup is by hardware key. A NoDataException from it falls through to a
			// second lookup by System IID. A blank or whitespace-only license code is ignored, so
			// the key stays null.
			nodeLicense = commonLicenseDM.getLicense( who.getHardwareKey(), "NOD");

			// If the key is there, note it!
			if ( nodeLicense.getLicenseCode() != null &&
				 nodeLicense.getLicenseCode().trim().length() > 0)
			{
				nodeLicenseKey = nodeLicense.getLicenseCode();
			}
		}
		catch ( NoDataException ex)
		{
			// If we did not find it for the hardware key, try and get the system object using the
			// hardware key...then, when we get the system ID, try and get the Node License again,
			// using the system ID.  If neither works, do not send back a node license key.
			if ( logger.isDebugEnabled())
			{
				logger.debug( "Unable to retrieve Node License for Node with Hardware Key " + who.getHardwareKey());
			}

			// Now, get the system object to use the ID for the second part of the search...
			SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM( this.getSuffix());
			SystemObject systemObject = null;

			// Get the system object using the hardware key...
			try
			{
				// Any failure here leaves systemObject null, which skips the second lookup.
				systemObject = systemObjectDM.getByHardwareKey( who.getHardwareKey());
			}
			catch ( Exception exc2)
			{
				if ( logger.isDebugEnabled())
				{
					logger.debug( "Unable to retrieve System object for " + who.getHardwareKey());
				}
			}

			// Try and retrieve the Node License using the System IID of the system object...
			// we might not have a license.
			if ( systemObject != null)
			{
				try
				{
					if ( logger.isDebugEnabled())
					{
						logger.debug( "Trying to retrieve Node License for Node by system id " + systemObject.getSystemIID());
					}

					// This is the same check as the first lookup, this time keyed by the System
					// IID of the system object found for the hardware key.
					CommonLicense nodeLicense = commonLicenseDM.getLicense( new SystemIID( systemObject.getSystemIID()), "NOD");

					// If the key is there, note it!
					if ( nodeLicense.getLicenseCode() != null &&
						 nodeLicense.getLicenseCode().trim().length() > 0)
					{
						nodeLicenseKey = nodeLicense.getLicenseCode();
					}
				}
				catch ( NoDataException ex2)
				{
					// Note no key for the node, using a different method this time around.
					if ( logger.isDebugEnabled())
					{
						logger.debug( "Unable to retrieve Node License for Node with Hardware Key " + who.getHardwareKey() +
						" for system " + systemObject.getSystemIID());
					}
				}
				catch (Exception ex3)
				{
					logger.error( "Error retrieving Node License for Node with Hardware Key " + who.getHardwareKey() +
							" for system " + systemObject.getSystemIID(), ex3);
				}
			}
		}
		catch ( Exception ex)
		{
			// Other errors from the first lookup are logged, and the System IID fallback is not
			// tried.
			logger.error( "Error retrieving Node License for Node with Hardware Key " + who.getHardwareKey(), ex);
		}

		if (logger.isDebugEnabled())
		{
			logger.debug("Sending a Fetch Permisssions Response to the Node " +
				who.getPeerDescriptor().findName());
		}

		// Finally, send the response back to the node, with the permissions and Node License ID
		try
		{
			// Create a Fetch Permissions Response, which carries the permissions and the Node License key.
			FetchPermissionsResponse response = new FetchPermissionsResponse( permissions);

			// If we did not get a valid node license key, note it with a null in the license key...this communicates
			// to the Node that it has NOT been promoted.  If we do have a key, then we are promoted, go
			// ahead and send the key up from the Host.
			if ( nodeLicenseKey != null &&
				 permissions.listPermissions().length > 1)
			{
				// The key is sent only when there is more than one permission. With one permission
				// or none, a key that was found still goes out as null.
				response.setNodeLicenseKey( nodeLicenseKey);
			}
			else
			{
				response.setNodeLicenseKey( null);
			}

			// Finally, send the response to the Node.
			sendReplyEnvelope(networkPeer, envelope, response);
		}
		catch (Exception ex)
		{
			// The exception is not logged here, and the node gets no response.
			logger.warn("Error sending a Fetch Permissions Response to the Node " +
				envelope.getSource());
		}
	}


	@Override
	public void processObject(HeavyweightPeer networkPeer, Envelope envelope,
		Processable object)
	{
		// Any other object type throws a RuntimeException, not an EnvelopeProcessingException.
		if (object instanceof FetchPermissionsCommand)
		{
			processCommand(networkPeer, envelope,
					(FetchPermissionsCommand) object);
		}
		else
		{
			throw new RuntimeException(
				"This processor cannot handle an object of type " +
				object.getClass().getName());
		}
	}
}
