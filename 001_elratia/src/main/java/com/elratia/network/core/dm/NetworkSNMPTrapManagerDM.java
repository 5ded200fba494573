/*
 * Declares data store access for SNMP trap manager entries, read, listed and removed by product
 * ObjectID. Its methods match NetworkSNMPSecureTrapManagerDM one for one.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.NetworkSNMPTrapManager;

public interface NetworkSNMPTrapManagerDM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.NetworkSNMPTrapManagerDM";

   // Methods applicable to NetworkSNMPTrapManager entity.

   public NetworkSNMPTrapManager get(ObjectID productID ) throws ResourceUnavailableException, DataException;
   public NetworkSNMPTrapManager[] getList() throws ResourceUnavailableException, DataException;
   /**
    * getListByProduct returns an array for a product ID, while get returns a single entry for the
    * same kind of key.
    */
   public NetworkSNMPTrapManager[] getListByProduct(ObjectID productID) throws ResourceUnavailableException, DataException;

   /**
    * save hands back the stored entry, which callers use instead of the argument.
    */
   public NetworkSNMPTrapManager save(NetworkSNMPTrapManager trapManager) throws ResourceUnavailableException, DataException;
   public void delete(NetworkSNMPTrapManager trapManager) throws ResourceUnavailableException, DataException;
   
   /**
    * Removes by product key, so the caller need not fetch the entries first, unlike delete, which
    * takes the entry object.
    */
   public void deleteByProduct(ObjectID productID) throws ResourceUnavailableException, DataException;



}
