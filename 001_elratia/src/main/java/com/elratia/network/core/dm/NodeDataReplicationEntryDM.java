/*
 * Declares access to data replication entries grouped by ObjectID: list every entry for one ID, or
 * delete them all.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.DataReplicationEntry;
import com.elratia.common.core.network.ObjectID;

public interface NodeDataReplicationEntryDM extends IAbstractManager
{
   
   /**
    * The string omits the Node prefix of the interface name, so lookups must use this exact value.
    */
   public static final String MANAGER_NAME = "NETWORK.DataReplicationEntryDM";

   // Methods applicable to DataReplicationEntry entity.

   public DataReplicationEntry[] getListForOID(ObjectID oid) throws ResourceUnavailableException, DataException;
   
   /**
    * Deletion works on the whole group for an ID; no method here removes a single entry.
    */
   public void deleteForOID(ObjectID oid) throws ResourceUnavailableException, DataException;
   
   
}
