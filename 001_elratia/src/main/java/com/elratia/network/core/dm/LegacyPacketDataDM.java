/*
 * Declares storage access for legacy packet data records: listing all of them, saving or deleting
 * one, and deleting a batch.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.LegacyPacketData;

public interface LegacyPacketDataDM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.LegacyPacketDataDM";
   
   
   // Methods applicable to LegacyPacketData entity.

   public LegacyPacketData[] getList() throws BadDataException, NoDataException, ResourceUnavailableException;
   
   /**
    * save returns a LegacyPacketData, so callers take the returned object rather than assuming the
    * argument was updated.
    */
   public LegacyPacketData save(LegacyPacketData legacyPacketData) throws ResourceUnavailableException, DataException;
   public void delete(LegacyPacketData legacyPacketData) throws ResourceUnavailableException, DataException;
   
   
   /**
    * Batch deletion declares only ResourceUnavailableException, while single delete also declares
    * DataException, so per-record data errors are not reported through this signature.
    */
   public void deleteByList(LegacyPacketData[] legacyPacketDataList) throws ResourceUnavailableException;


}
