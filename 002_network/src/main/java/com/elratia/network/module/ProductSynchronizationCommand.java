package com.elratia.network.module;

import com.elratia.network.core.busobj.ProductInstance;

/**
 * Tells a receiver to save or delete one Product Instance so its list matches the Host's.
 */
public class ProductSynchronizationCommand extends SynchronizationCommand
{
	public static final int CHANGE_TYPE_UPDATE = 0;
	public static final int CHANGE_TYPE_DELETE = 1;
	
	private ProductInstance productInstance;
	/**
	 * Defaults to CHANGE_TYPE_UPDATE (0) when setChangeType is never called.
	 */
	private int changeType;
	
	/**
	 * Returns the type of change the Receiver should make.
	 * @return The change type.
	 */
	public int getChangeType()
	{
		return changeType;
	}

	/**
	 * Returns the Product Instance that is to be changed.
	 * @return The Product Instance.
	 */
	public ProductInstance getProductInstance()
	{
		return productInstance;
	}

	/**
	 * Sets the type of change the Receiver should make to the list.
	 * @param changeType The change type, update or delete.
	 */
	public void setChangeType(int changeType)
	{
		// Only 0 (update) and 1 (delete) are accepted; any other value throws here, so a command
		// can never carry an unknown type.
		if (changeType != CHANGE_TYPE_UPDATE && changeType != CHANGE_TYPE_DELETE)
		{
			throw new IllegalArgumentException("Change Type " + changeType + " is not valid.");
		}
		this.changeType = changeType;
	}

	/**
	 * Sets the Product Instance that is to be changed.
	 * @param productInstance The Product Instance.
	 */
	public void setProductInstance(ProductInstance productInstance)
	{
		this.productInstance = productInstance;
	}

}
