/*
 * Declares lookups of ProductMaintenanceFile entries for a product code. There are three
 * single-file lookups that also take a version, and four list lookups by product code alone: one
 * general list and three split the same way as the single lookups. Every method throws only
 * ResourceUnavailableException.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.network.core.busobj.ProductMaintenanceFile;

public abstract interface ProductMaintenanceFileAM extends IAbstractManager
{
  public static final String MANAGER_NAME = "NETWORK.ProductMaintenanceFileAM";

  /**
   * Needs both a product code and a version, whereas the matching getUpdateFileList takes only the
   * product code and returns an array.
   */
  public abstract ProductMaintenanceFile getUpdateFileForProduct(String productCode, String version)
    throws ResourceUnavailableException;

  public abstract ProductMaintenanceFile getConversionFileForProduct(String productCode, String version)
    throws ResourceUnavailableException;

  public abstract ProductMaintenanceFile getInstallFileForProduct(String productCode, String version)
    throws ResourceUnavailableException;

  public abstract ProductMaintenanceFile[] getList(String productCode)
    throws ResourceUnavailableException;

  public abstract ProductMaintenanceFile[] getConvertFileList(String productCode)
    throws ResourceUnavailableException;

  public abstract ProductMaintenanceFile[] getUpdateFileList(String productCode)
    throws ResourceUnavailableException;

  public abstract ProductMaintenanceFile[] getInstallFileList(String productCode)
    throws ResourceUnavailableException;
}
