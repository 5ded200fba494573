/*
 * Specialises Product for defaults whose type is fixed to P. The constructor goes through the
 * overridden setType, which rejects every other value, so U can never be set. It adds two relmod
 * data area names and a library, each capped at 10 characters by setters that ignore null, and
 * extends equals and clone to cover them.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class ProductDefaults
extends Product
implements Cloneable
{
	private static final long serialVersionUID = 814571305167783220L;
	private String relmodDataAreaName;
	private String productMasterRelmodDataAreaName;
	private String productMasterLibrary;
	public static final int RELMOD_DATAAREA_NAME_MAX_LENGTH = 10;
	public static final int LIBRARY_MAX_LENGTH = 10;
	public static final String TYPE_HELP_SYSTEMS_PRODUCT = "P";

	public ProductDefaults()
	{
		setType("P");
	}

	public String getRelmodDataAreaName()
	{
		return this.relmodDataAreaName;
	}

	public String getProductMasterRelmodDataAreaName()
	{
		return this.productMasterRelmodDataAreaName;
	}

	public String getProductMasterLibrary()
	{
		return this.productMasterLibrary;
	}

	/**
	 * Runs the same length check and upper-casing as Product.setProductCode and then delegates to
	 * it, which repeats both steps. The stored result is unchanged, so "ab" becomes "AB" either
	 * way.
	 */
	public void setProductCode(String productCode)
	{
		ValidationHelper.validateLength("Product Code", PRODUCT_CODE_MAX_LENGTH, productCode);

		productCode = productCode.toUpperCase();
		super.setProductCode(productCode);
	}

	public void setType(String type)
	{
		ValidationHelper.validateLength("Type", TYPE_MAX_LENGTH, type);

		type = type.toUpperCase();

		// A lower-case "p" passes because the value is upper-cased before the check.
		if (type.equalsIgnoreCase("P"))
			super.setType(type);
		else
			throw new IllegalArgumentException("The type '" + type + "' is not valid for a Product.");
	}

	public void setRelmodDataAreaName(String relmodDataAreaName)
	{
		// A null argument leaves the current value untouched; in this class that value starts out
		// null.
		if (relmodDataAreaName != null) {
			ValidationHelper.validateLength("Relmod Data Area Name", RELMOD_DATAAREA_NAME_MAX_LENGTH, relmodDataAreaName);
			this.relmodDataAreaName = relmodDataAreaName;
		}
	}

	public void setProductMasterRelmodDataAreaName(String productMasterRelmodDataAreaName)
	{
		if (productMasterRelmodDataAreaName != null) {
			ValidationHelper.validateLength("Product Master Relmod Data Area Name", RELMOD_DATAAREA_NAME_MAX_LENGTH, productMasterRelmodDataAreaName);
			this.productMasterRelmodDataAreaName = productMasterRelmodDataAreaName;
		}
	}

	public void setProductMasterLibrary(String productMasterLibrary)
	{
		if (productMasterLibrary != null) {
			ValidationHelper.validateLength("Product Master Library", LIBRARY_MAX_LENGTH, productMasterLibrary);
			this.productMasterLibrary = productMasterLibrary;
		}
	}

	public boolean equals(Object o)
	{
		if ((o == null) || (!(o instanceof ProductDefaults))) {
			return false;
		}

		ProductDefaults other = (ProductDefaults)o;

		// Product.equals runs first. The instanceof check above already limits the other object to
		// ProductDefaults before the three extra fields are compared.
		return (super.equals(o)) && 
			(Equal.isEqual(this.relmodDataAreaName, other.relmodDataAreaName)) && 
			(Equal.isEqual(this.productMasterRelmodDataAreaName, other.productMasterRelmodDataAreaName)) && 
			(Equal.isEqual(this.productMasterLibrary, other.productMasterLibrary));
	}

	/**
	 * Any exception from the parent clone is wrapped in a RuntimeException, so callers need not
	 * handle a checked exception.
	 */
	public Object clone() {
		try
		{
			return super.clone();
		}
		catch (Exception ex) {
			throw new RuntimeException("Unable to clone this object.", ex);
		}
	}
}
