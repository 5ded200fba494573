/*
 * Plain serializable holder for one product licence: the setters store values unchecked and the
 * getters return them unchanged.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * The licence of a SoftCommand-licensed product: product code, licence code, type, expiry and
 * whether the last check found it valid.
 */
public class SoftCmdLicense implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as text with no parsing, so any date format the filler uses passes through untouched.
	 */
	private String expirationDate;
	private String licenseCode;
	private String productCode;
	/**
	 * A bare int with no constants defined in this class; it reads 0 until set.
	 */
	private int type;
	/**
	 * Reads false until setValid is called, so a freshly built object reports the licence as not
	 * valid.
	 */
	private boolean valid;

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
