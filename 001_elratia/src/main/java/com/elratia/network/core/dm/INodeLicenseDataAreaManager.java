package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;

/**
 * Manager that reads and writes the node license kept in a data area.
 */
public interface INodeLicenseDataAreaManager extends IAbstractManager
{
   
   // Used to store and reference this class in the local repository.
   public static final String NAME = "NETWORK.INodeLicenseDataAreaManagerDM";

   
   /**
    * Returns the license in its stored string form.
    */
   public String getNodeLicense();
   public void setNodeLicense(String license);

}
