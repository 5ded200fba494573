package com.elratia.network.module;

import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.network.core.busobj.ProductInstance;

/**
 * The Product List Synchronization Command is part of the Synchronization operation 
 * performed between the Host system and a secondary system.  It carries the list of
 * Product Instances of the client system together with its System and Product instance IDs.
 */
public class ProductListSynchronizationCommand extends SynchronizationCommand
{
	/**
	 * Holds the client system's product instances. All three fields start as null until their
	 * setters are called.
	 */
	private ProductInstance[] productInstanceList;
	private SystemIID systemIID;
	private ProductIID productIID;

    /**
     * Returns the productInstanceList.
     * @return com.elratia.network.core.busobj.ProductInstance[]
     */
    public ProductInstance[] getProductInstanceList()
    {
        // Returns the stored array itself, so changes made by a caller are seen by this command.
        return productInstanceList;
    }

    /**
     * Returns the productIID.
     * @return com.elratia.common.core.network.ProductIID
     */
    public ProductIID getProductIID()
    {
        return productIID;
    }

    /**
     * Returns the systemIID.
     * @return com.elratia.common.core.network.SystemIID
     */
    public SystemIID getSystemIID()
    {
        return systemIID;
    }

    /**
     * Sets the productInstanceList.
     * @param productInstanceList The productInstanceList to set
     */
    public void setProductInstanceList(ProductInstance[] productInstanceList)
    {
        // Stores the caller's array as given. Later changes to that array change what this command
        // carries.
        this.productInstanceList = productInstanceList;
    }

    /**
     * Sets the productIID.
     * @param productIID The productIID to set
     */
    public void setProductIID(ProductIID productIID)
    {
        // May be set to null. Nothing here checks it before it is sent.
        this.productIID = productIID;
    }

    /**
     * Sets the systemIID.
     * @param systemIID The systemIID to set
     */
    public void setSystemIID(SystemIID systemIID)
    {
        this.systemIID = systemIID;
    }

}
