/*
 * Keeps one process-wide registry of installed products, keyed first by a system identifier and
 * then by application code. getInstance lazily creates the single instance, and add fills the
 * nested tables. The lookups return false or null whenever either level has no entry, so an
 * unknown system and an unknown product look the same to callers.
 */
package com.elratia.common.core.busobj;

import java.util.Hashtable;

public class InstalledProducts
{
	private Hashtable<BasicIdentifier, Hashtable<String, InstalledProduct>> systems = null;

	private static InstalledProducts instance;

	private InstalledProducts()
	{
		systems = new Hashtable<>();
	}

	public static InstalledProducts getInstance()
	{
		if (instance == null)
		{
			instance = new InstalledProducts();
		}
		return instance;
	}

	public void clearProducts()
	{
		systems.clear();
	}

	public boolean isProductInstalled(String applCode, BasicIdentifier id)
	{
		InstalledProduct ip = null;
		Hashtable products = (Hashtable)systems.get(id);
		if (products == null)
		{
			return false;
		}
		else
		{
			ip = (InstalledProduct) products.get(applCode);
		}
		if (ip == null)
		{
			return false;
		}
		else
		{
			// A registered product can still report itself as not installed, so being in the table
			// is not the whole answer.
			return ip.isInstalled();
		}
	}

	public boolean isProductInstalled(int productID, BasicIdentifier id)
	{
		String applCode = InstalledProduct.getApplCode(productID);
		return isProductInstalled(applCode, id);
	}


	public void add(InstalledProduct ip, BasicIdentifier id)
	{
		Hashtable products = (Hashtable)systems.get(id);
		if (products == null)
		{
			products = new Hashtable();
			// The new inner table is stored before the put below, so the first product for a
			// system lands in the registry.
			systems.put(id, products);
		}

		// A second product with the same application code replaces the first one for that system.
		products.put(ip.getApplCode(), ip);
	}

	public InstalledProduct getInstalledProduct(String applCode, BasicIdentifier id)
	{
		Hashtable products = (Hashtable)systems.get(id);
		if (products == null)
			return null;
		else
			return (InstalledProduct) products.get(applCode);
	}

	public InstalledProduct[] getInstalledProducts()
	{
		return null;
	}

	public void logList()
	{
	}
}
