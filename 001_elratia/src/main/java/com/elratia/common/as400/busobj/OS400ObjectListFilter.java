package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * Selection for the object list (QGYOLOBJ): object, library, type, authority lists and the ASP to
 * search.
 */
public class OS400ObjectListFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The ASP fields and the authority lists start empty rather than null, so a filter left unset
	 * can be read without null checks. Library, object and type stay null until set.
	 */
	private String aSPFilterDevice = "";
	private String aSPFilterType = "";
	private String[] libAutList = new String[0];
	private String library;
	private String[] objAutList = new String[0];
	private String object;
	private String type;
	private boolean includeSysbas;

	public String getASPFilterDevice() {
		return aSPFilterDevice;
	}

	public String getASPFilterType() {
		return aSPFilterType;
	}

	/**
	 * Returns the array held by the filter, not a copy, so writing into it changes the filter.
	 */
	public String[] getLibAutList() {
		return libAutList;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public String[] getObjAutList() {
		return objAutList;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isIncludeSysbas() {
		return includeSysbas;
	}

	/**
	 * Sets the ASP selection of the list: the ASP filter type (blank, or *ASPGRP for an ASP group),
	 * the ASP device and whether the system ASPs are searched too.
	 */
	public void setASPFilter(String type, String device, boolean includeSysbas) {
		// The three values are only set together. This keeps the type, the device and the
		// system-ASP choice from one call.
		this.aSPFilterType = type;
		this.aSPFilterDevice = device;
		this.includeSysbas = includeSysbas;
	}
}
