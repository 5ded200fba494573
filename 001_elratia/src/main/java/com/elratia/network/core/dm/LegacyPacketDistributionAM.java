/*
 * Declares actions on a legacy packet identified by package name and library: rescheduling or
 * forcing its install on a named node, purging it, and deleting it. Every action reports failure
 * through ActionFailedException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;

public interface LegacyPacketDistributionAM extends IAbstractManager
{
   public static final String MANAGER_NAME = "NETWORK.LegacyPacketDistributionAM";

   /**
    * The requested install date and time arrive as two separate strings, and their format is left
    * to the implementation.
    */
   public void changeInstallDateTime( String packageToDistName, String library, String requestedInstallDate, String requestedInstallTime, String nodeName ) throws ActionFailedException;
   public void installNow( String packageToDistName, String library, String nodeName ) throws ActionFailedException;
   public void purgeLegacyPacket( String packageToDistName, String library ) throws ActionFailedException;
   public void deleteLegacyPacket( String packageName, String library ) throws ActionFailedException;



}
