/*
 * Specialises Product so that its type and product code are fixed to "U" and "USR" and its
 * location is upper-cased and limited to 10 characters. The constructor sets all three through the
 * overriding setters, so every instance starts with those values, and later calls can only keep
 * them.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.ValidationHelper;

/**
 * This class is a product with the following pre-set values:
 *
 * productCode = "USR" type = "U" location = "QGPL"
 */
public class UserApplication extends Product {

	private static final long serialVersionUID = -1348249933305678477L;

	public static final String TYPE_USER_APPLICATION = "U";
	public static final String PRODUCT_CODE_USER_APPLICATION = "USR";
	public static final String LOCATION_DEFAULT = "QGPL";
	public static final int LOCATION_MAX_LENGTH = 10;

	public UserApplication() {
		setType(UserApplication.TYPE_USER_APPLICATION);
		setProductCode(UserApplication.PRODUCT_CODE_USER_APPLICATION);
		setLocation(UserApplication.LOCATION_DEFAULT);
	}

	public void setType(String type) {
		ValidationHelper.validateLength("Type", TYPE_MAX_LENGTH, type);
		// Upper-cases before the check, so "u" is accepted and stored as "U". Anything else throws
		// before the superclass sees it.
		type = type.toUpperCase();

		if (!type.equalsIgnoreCase(UserApplication.TYPE_USER_APPLICATION))
			throw new IllegalArgumentException("The type '" + type + "' is not valid for a User Application.");
		super.setType(type);
	}

	public void setLocation(String location) {
		ValidationHelper.validateLength("Location", UserApplication.LOCATION_MAX_LENGTH, location);
		// The length check runs on the raw value, then the upper-cased form is stored; for example
		// "qgpl" becomes "QGPL".
		location = location.toUpperCase();
		super.setLocation(location);
	}

	public void setProductCode(String productCode) {
		ValidationHelper.validateLength("Product Code", PRODUCT_CODE_MAX_LENGTH, productCode);
		productCode = productCode.toUpperCase();

		if (!productCode.equalsIgnoreCase(UserApplication.PRODUCT_CODE_USER_APPLICATION))
			throw new IllegalArgumentException("The Product Code '" + productCode
					+ "' is not valid for a User Application.");

		super.setProductCode(productCode);
	}

	/**
	 * Only UserApplication instances can be equal, and the field comparison itself is left to
	 * Product.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof UserApplication))
			return false;

		return super.equals(o);
	}

}
