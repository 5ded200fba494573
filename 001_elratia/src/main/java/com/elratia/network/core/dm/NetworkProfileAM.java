package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.NetworkProfile;

/**
 * Action manager for network profiles that combines saving with peer notification.
 */
public interface NetworkProfileAM extends IAbstractManager
{
   // Used to store and reference this class in the local repository.
   public static final String MANAGER_NAME = "NETWORK.NetworkProfileAM";

   /**
    * Saves the specified network profile object in the data store and
    * notifies all connected peers that the change has happened.
    *
    */
   public void saveAndNotify(NetworkProfile profile)
         throws ResourceUnavailableException, ActionFailedException;
}
