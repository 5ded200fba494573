/*
 * Holds one entry of an object list: the object's name, library, type, attribute and descriptive
 * text, plus the auxiliary storage pool it lives in, given both as a number and as a device name.
 * It is a plain bean, filled by setters and read by getters, with no checks on any value.
 */
package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * An IBM i object: name, library, type, attribute and text.
 */
public class OS400Object implements Serializable {
	private static final long serialVersionUID = 1L;

	private int asp;
	private String aspDevice;
	private String attribute;
	private String library;
	private String object;
	private String text;
	private String type;
	private String aspGroup;

	public int getAsp() {
		return asp;
	}

	public void setAsp(int asp) {
		this.asp = asp;
	}

	public String getAspDevice() {
		return aspDevice;
	}

	public void setAspDevice(String aspDevice) {
		this.aspDevice = aspDevice;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	/**
	 * The object name (the same as getObject).
	 */
	public String getName() {
		return object;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Stores the ASP group name; the class declares no getter for it.
	 */
	public void setAspGroup(String aspGroup) {
		this.aspGroup = aspGroup;
	}
}
