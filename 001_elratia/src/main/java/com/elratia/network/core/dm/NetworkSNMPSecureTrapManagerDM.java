/*
 * Declares data store access for secure SNMP trap manager entries, which are read, listed and
 * removed by product ObjectID. Its methods match NetworkSNMPTrapManagerDM one for one, differing
 * only in entity type.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.NetworkSNMPSecureTrapManager;

public interface NetworkSNMPSecureTrapManagerDM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.NetworkSNMPSecureTrapManagerDM";

   // Methods applicable to NetworkSNMPSecureTrapManager entity.
   public NetworkSNMPSecureTrapManager get(ObjectID productID) throws ResourceUnavailableException, DataException;
   public NetworkSNMPSecureTrapManager[] getList() throws ResourceUnavailableException, DataException;
   /**
    * get returns one entry for a product ID, while getListByProduct returns an array for the same
    * kind of key.
    */
   public NetworkSNMPSecureTrapManager[] getListByProduct(ObjectID productID) throws ResourceUnavailableException, DataException;
     
   /**
    * save returns the stored entry, so callers keep the returned object rather than the argument.
    */
   public NetworkSNMPSecureTrapManager save(NetworkSNMPSecureTrapManager trapManager) throws ResourceUnavailableException, DataException;
   public void delete(NetworkSNMPSecureTrapManager trapManager) throws ResourceUnavailableException, DataException;
   
   /**
    * deleteByProduct removes entries by key without loading them first; delete needs the entry
    * object itself.
    */
   public void deleteByProduct(ObjectID productID) throws ResourceUnavailableException, DataException;
}
