/*
 * Declares storage of SNMPSecureTrapRequest records: lookup by ObjectID, full listing, save and
 * delete. save also has an overload taking a java.sql.Connection from the caller. Every method
 * throws ResourceUnavailableException and DataException, and the operations match those of
 * SNMPTrapRequestDM for its own record type.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.ObjectID;
import com.elratia.network.core.busobj.SNMPSecureTrapRequest;

import java.sql.Connection;

public abstract interface SNMPSecureTrapRequestDM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.SNMPSecureTrapRequestDM";

  public abstract SNMPSecureTrapRequest get(ObjectID id)
    throws ResourceUnavailableException, DataException;

  public abstract SNMPSecureTrapRequest[] getList()
    throws ResourceUnavailableException, DataException;

  public abstract SNMPSecureTrapRequest save(SNMPSecureTrapRequest request)
    throws ResourceUnavailableException, DataException;

  /**
   * Saves on the connection passed in and returns the saved request.
   */
  public abstract SNMPSecureTrapRequest save(Connection conn, SNMPSecureTrapRequest request)
    throws ResourceUnavailableException, DataException;

  public abstract void delete(SNMPSecureTrapRequest request)
    throws ResourceUnavailableException, DataException;
}
