/*
 * Declares one action that reads a packet element's settings as java.util.Properties, with string
 * keys mapped to string values.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.network.PacketElement;

import java.util.Properties;

public interface PacketElementAM extends IAbstractManager
{
   
   /**
    * Callers find the manager by this exact string.
    */
   public static final String MANAGER_NAME = "NETWORK.PacketElementAM";

   // Methods applicable to PacketElement entity.
   
  public Properties getPacketElementProperties( PacketElement packetElement ) throws ResourceUnavailableException, ActionFailedException;
  
   

}
