package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Manager that reports which shutdown requests are recorded in a data area.
 */
public interface IShutdownDataAreaManager extends IAbstractManager
{
   // Used to store and reference this class in the local repository.
   public static final String NAME = "NETWORK.IShutdownDataAreaManagerDM";

   /**
    * Host and node shutdown are reported separately and may be checked independently.
    */
   public boolean isShutdownHost();
   public boolean isShutdownNode();
}
