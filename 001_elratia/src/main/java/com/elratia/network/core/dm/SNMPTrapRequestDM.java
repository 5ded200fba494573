/*
 * Declares storage of SNMPTrapRequest records: lookup by ObjectID, full listing, save and delete.
 * save is also offered on a java.sql.Connection from the caller, so it can join work the caller
 * does on that connection.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SNMPTrapRequest;

import java.sql.Connection;

public abstract interface SNMPTrapRequestDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.SNMPTrapRequestDM";

  public abstract SNMPTrapRequest get(ObjectID id)
    throws ResourceUnavailableException, DataException;

  public abstract SNMPTrapRequest[] getList()
    throws ResourceUnavailableException, DataException;

  public abstract SNMPTrapRequest save(SNMPTrapRequest request)
    throws ResourceUnavailableException, DataException;

  /**
   * Only save has a Connection overload here; get always takes just an ObjectID.
   */
  public abstract SNMPTrapRequest save(Connection conn, SNMPTrapRequest request)
    throws ResourceUnavailableException, DataException;

  public abstract void delete(SNMPTrapRequest request)
    throws ResourceUnavailableException, DataException;
}
