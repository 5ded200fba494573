/*
 * Returns the packet element properties carried by an element's payload, without any SQL of its
 * own. When the element, its payload or the IPacketable check fails, the result is null rather
 * than an error. Any exception thrown while the payload builds its properties is wrapped as
 * ActionFailedException.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.IPacketable;
import com.elratia.common.core.network.PacketElement;
import com.elratia.network.core.dm.PacketElementAM;

import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PacketElementAMJdbc extends AbstractHelpingDatabaseManager implements PacketElementAM {

    private static Logger logger = LogManager.getLogger(PacketElementAMJdbc.class);

    /**
     * The database arguments go to the base class, and the fixed manager name is set right after.
     */
    public PacketElementAMJdbc(String databaseURL, String library, SQLManagerHelper helper) {

        super(databaseURL, library, helper);
        setName("NETWORK.PacketElementAM");
    }

    @Override
    public Properties getPacketElementProperties(PacketElement packeElement) throws ResourceUnavailableException, ActionFailedException {

        Properties elementProperties = null;

        try {
            // A null element, a null payload and a payload that is not IPacketable all skip the
            // lookup, and the method returns null.
            if (packeElement != null && packeElement.getPayload() != null && packeElement.getPayload() instanceof IPacketable) {

                IPacketable packetElementObject = (IPacketable) packeElement.getPayload();

                if (packetElementObject != null) {

                    elementProperties = packetElementObject.getPacketElementProperties();
                }
            }
        } catch (Exception ex) {

            // Any exception from the payload's own getPacketElementProperties becomes
            // ActionFailedException.
            throw new ActionFailedException("Error retrieving Packet Element Properties for Packet Element.", ex);
        }

        return elementProperties;
    }
}
