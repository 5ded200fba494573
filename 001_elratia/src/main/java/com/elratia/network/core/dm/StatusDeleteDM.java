package com.elratia.network.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.network.core.busobj.Status;

/**
 * Manager interface for deleting the product master data that a status refers to.
 */
public interface StatusDeleteDM extends IAbstractManager {

	/**
	 * Lookup key for this manager, so it must stay unique among the registered manager names.
	 */
	public static final String MANAGER_NAME = "NETWORK.StatusDeleteDM";

	/**
	 * To delete the master product data status.
	 * @param userName
	 * @param status
	 * @throws ActionFailedException
	 */
	public void deleteProductMasterData(String userName, Status status) throws ActionFailedException;

}
