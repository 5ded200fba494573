/*
 * Carries one product's licence details as a bean: product and licence codes, code type, processor
 * limit and type, licence count, expiry information and message texts. Values come in through
 * setters, and the class neither checks nor derives any of them. Several fields, such as the days
 * to expiry, the expiry status and the licence count, can be set but not read back through the
 * methods declared here. The no-argument constructor leaves every field at null, 0 or false; the
 * other one sets only the product code.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * The licence of a product on an IBM i as kept by the product's licence programs: code, expiry,
 * processor and licence-count limits, and the messages of the last check.
 */
public class OS400ProductLicense implements Serializable {
	private static final long serialVersionUID = 1L;

	private String aspGroup;
	private int codeType;
	private String countMessage;
	/**
	 * Kept as a string in the caller's format; daysToExpire and expireStatus are stored beside it
	 * independently, so nothing here keeps the three consistent.
	 */
	private String expirationDate;
	private int licVerifyPgm;
	private String licenseCode;
	private String message;
	private int processorLimit;
	private String processorType;
	private String productCode;
	private int daysOverPrcLimit;
	private int daysToExpire;
	private String expireStatus;
	/**
	 * An int, unlike expirationDate, which is a string; whatever date encoding the caller used is
	 * stored unchanged.
	 */
	private int lastDateOverPrcLimit;
	private int licAgrVer;
	private int licenseCount;
	private boolean systemSpecificTempCode;
	/**
	 * Read through useLicenseCount() rather than an is-getter; setUseLicenseCount writes it.
	 */
	private boolean useLicenseCount;

	public String getAspGroup() {
		return aspGroup;
	}

	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}

	public int getCodeType() {
		return codeType;
	}

	public void setCodeType(int codeType) {
		this.codeType = codeType;
	}

	public String getCountMessage() {
		return countMessage;
	}

	public void setCountMessage(String countMessage) {
		this.countMessage = countMessage;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public int getLicVerifyPgm() {
		return licVerifyPgm;
	}

	public void setLicVerifyPgm(int licVerifyPgm) {
		this.licVerifyPgm = licVerifyPgm;
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getProcessorLimit() {
		return processorLimit;
	}

	public void setProcessorLimit(int processorLimit) {
		this.processorLimit = processorLimit;
	}

	public String getProcessorType() {
		return processorType;
	}

	public void setProcessorType(String processorType) {
		this.processorType = processorType;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setDaysOverPrcLimit(int daysOverPrcLimit) {
		this.daysOverPrcLimit = daysOverPrcLimit;
	}

	public void setDaysToExpire(int daysToExpire) {
		this.daysToExpire = daysToExpire;
	}

	public void setExpireStatus(String expireStatus) {
		this.expireStatus = expireStatus;
	}

	public void setLastDateOverPrcLimit(int lastDateOverPrcLimit) {
		this.lastDateOverPrcLimit = lastDateOverPrcLimit;
	}

	public int getLicAgrVer() {
		return licAgrVer;
	}

	public void setLicAgrVer(int licAgrVer) {
		this.licAgrVer = licAgrVer;
	}

	public void setLicenseCount(int licenseCount) {
		this.licenseCount = licenseCount;
	}

	public void setSystemSpecificTempCode(boolean systemSpecificTempCode) {
		this.systemSpecificTempCode = systemSpecificTempCode;
	}

	public void setUseLicenseCount(boolean useLicenseCount) {
		this.useLicenseCount = useLicenseCount;
	}

	/**
	 * True when the licence is limited by a count of licences rather than by processors.
	 */
	public boolean useLicenseCount() {
		return useLicenseCount;
	}

	/**
	 * Leaves productCode null, so the caller must set it before the licence names a product.
	 */
	public OS400ProductLicense() {
	}

	/**
	 * @param productCode the product abbreviation the licence is for
	 */
	public OS400ProductLicense(String productCode) {
		this.productCode = productCode;
	}
}
