/*
 * Declares an action manager that works from a user name and a raw byte array. acknowledge also
 * takes a ticket number, while retrieveStatusOID returns an ObjectID for the given data.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;

public interface StatusAcknowledgeAM extends IAbstractManager {

    public static final String MANAGER_NAME = "NETWORK.StatusAcknowledgeAM";
    
    public void acknowledge(String userName, byte[] data, String ticketNumber) throws ResourceUnavailableException, ActionFailedException;
    public ObjectID retrieveStatusOID(String userName, byte[] data) throws ResourceUnavailableException, ActionFailedException;
}
