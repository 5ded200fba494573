package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.CommonLicense;

/**
 * Action manager for node licenses that saves and sends change notices.
 */
public interface NodeLicenseAM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.NodeLicenseAM";

   // Methods applicable to CommonLicense entity.

   /**
    * Saves the specified node license object and notifies all of the interested
    * clients about the change.
    *
    */
   public CommonLicense saveAndNotify(CommonLicense license) throws ResourceUnavailableException, ActionFailedException;

   /**
    * Notifies the host of a node license change when it hasn't already seen or
    * been notified of the change.
    *
    */
   public void notifyHost();


}
