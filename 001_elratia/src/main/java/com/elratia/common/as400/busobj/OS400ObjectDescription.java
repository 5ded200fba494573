/*
 * Holds the description of one object as fields filled only through setters; of all of them, only
 * the ASP device can be read back through a getter declared here. Dates (creation, change, save,
 * restore, last use) are kept as strings in whatever form the caller supplies, with no parsing.
 * Each size is kept as two ints, units and multiplier, for the object itself and for its saved
 * copy, and nothing here multiplies them. The ASP of the object and the ASP of its library are
 * held separately, each as a number and a device name.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * The description of an IBM i object as returned by QUSROBJD.
 */
public class OS400ObjectDescription implements Serializable {
	private static final long serialVersionUID = 1L;

	private int asp;
	private String aspDevice;
	/**
	 * A flag passed in by the caller; the class never derives it from the other ASP fields.
	 */
	private boolean aspOverflowed;
	private String attribute;
	private String changeDate;
	private String createDate;
	private String createdByUser;
	private String createdOnSystem;
	private int daysUsed;
	private String lastUsedDate;
	private String library;
	private int libraryASP;
	private String libraryASPDevice;
	private String object;
	private String owner;
	private String restoreDate;
	private String saveDate;
	/**
	 * Paired with saveSizeUnits; both are stored as given, so the caller must set the two together
	 * for the pair to describe one size.
	 */
	private int saveSizeMultiplier;
	private int saveSizeUnits;
	private int sizeMultiplier;
	private int sizeUnits;
	private String text;
	private String type;

	public void setAsp(int asp) {
		this.asp = asp;
	}

	public String getAspDevice() {
		return aspDevice;
	}

	public void setAspDevice(String aspDevice) {
		this.aspDevice = aspDevice;
	}

	public void setAspOverflowed(boolean aspOverflowed) {
		this.aspOverflowed = aspOverflowed;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setChangeDate(String changeDate) {
		this.changeDate = changeDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreatedByUser(String createdByUser) {
		this.createdByUser = createdByUser;
	}

	public void setCreatedOnSystem(String createdOnSystem) {
		this.createdOnSystem = createdOnSystem;
	}

	public void setDaysUsed(int daysUsed) {
		this.daysUsed = daysUsed;
	}

	public void setLastUsedDate(String lastUsedDate) {
		this.lastUsedDate = lastUsedDate;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public void setLibraryASP(int libraryASP) {
		this.libraryASP = libraryASP;
	}

	public void setLibraryASPDevice(String libraryASPDevice) {
		this.libraryASPDevice = libraryASPDevice;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setRestoreDate(String restoreDate) {
		this.restoreDate = restoreDate;
	}

	public void setSaveDate(String saveDate) {
		this.saveDate = saveDate;
	}

	public void setSaveSizeMultiplier(int saveSizeMultiplier) {
		this.saveSizeMultiplier = saveSizeMultiplier;
	}

	public void setSaveSizeUnits(int saveSizeUnits) {
		this.saveSizeUnits = saveSizeUnits;
	}

	public void setSizeMultiplier(int sizeMultiplier) {
		this.sizeMultiplier = sizeMultiplier;
	}

	public void setSizeUnits(int sizeUnits) {
		this.sizeUnits = sizeUnits;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}
}
