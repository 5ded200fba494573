/*
 * Declares data store access for network profiles, keyed by system and profile name. It offers a
 * single lookup, full or narrowed lists, save, and deletes of one profile, of one system's
 * profiles, or of every record.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.NetworkProfile;

public interface NetworkProfileDM extends IAbstractManager
{
   // Used to store and reference this class in the local repository.
   public static final String MANAGER_NAME = "NETWORK.NetworkProfileDM";

   public NetworkProfile get(SystemIID systemID, String profileName) throws ResourceUnavailableException, DataException;
   
   
   public NetworkProfile[] getList() throws ResourceUnavailableException, DataException;
   /**
    * Narrows the list by system and product; includeInactive chooses whether inactive profiles are
    * listed, and onBehalfOf is passed through as given.
    */
   public NetworkProfile[] getLocalNetworkList(SystemIID sysIID, ProductIID prodIID, boolean includeInactive, String onBehalfOf) throws ResourceUnavailableException, DataException;
   
   /**
    * save returns the stored profile, which callers use in place of the one they passed in.
    */
   public NetworkProfile save(NetworkProfile profile)  throws ResourceUnavailableException, DataException;
   public void delete(NetworkProfile profile) throws ResourceUnavailableException, DataException;
   
   
   public void deleteBySystem(SystemIID sysIID) throws ResourceUnavailableException, DataException;
   /**
    * deleteAll takes no key and so clears every profile, while deleteBySystem limits removal to
    * the profiles of one system.
    */
   public void deleteAll() throws ResourceUnavailableException, DataException;
   
}
