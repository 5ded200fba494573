package com.elratia.common.as400.busobj;

import java.io.Serializable;

/**
 * One substitution variable (field) of a message description: name (&1, &2 ...), type, length and
 * either decimal positions or, for a varying-length field (length -1), the size of its length
 * prefix.
 */
public class MessageSubstitutionVariable implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private int length;
	/**
	 * -1 means unset for both fields. The is methods test for 0 or more, so 0 decimal positions
	 * still counts as set.
	 */
	private int decimalPositions = -1;
	private int varyLength = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * The length as shown: *VARY for a varying-length field.
	 */
	public String getLengthDisplayable() {
		// Only -1 becomes *VARY; any other length is shown as its number.
		return (length == -1) ? "*VARY" : String.valueOf(length);
	}

	public boolean isDecimalPositions() {
		return decimalPositions >= 0;
	}

	public int getDecimalPositions() {
		return decimalPositions;
	}

	public void setDecimalPositions(int decimalPositions) {
		this.decimalPositions = decimalPositions;
	}

	public boolean isVaryLength() {
		return varyLength >= 0;
	}

	public int getVaryLength() {
		return varyLength;
	}

	public void setVaryLength(int varyLength) {
		this.varyLength = varyLength;
	}
}
