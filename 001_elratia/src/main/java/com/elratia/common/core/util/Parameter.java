/*
 * Holds one positional parameter of the form prefix plus name, or prefix plus name=value, usually
 * built by the static parse method. The name is never null, and a missing value is stored as an
 * empty string.
 */
package com.elratia.common.core.util;

public class Parameter {

	private int position = 0;
	private String value = "";
	private String name = null;
	private String rawString = null;

	public Parameter(int position, String name, String value) {
		this.setPosition(position);
		this.setName(name);
		this.setValue(value);
	}

	public Parameter(int position, String name) {
		this.setPosition(position);
		this.setName(name);
	}

	public String getRawString() {
		return rawString;
	}

	public void setRawString(String rawString) {
		this.rawString = rawString;
	}

	public static Parameter parse(int pPosition, String prefix, String pString) {
		String pName = null;
		String pValue = null;

		int prefixLen = prefix.length();
		int minLength = prefixLen + 1;

		// Length is checked on the trimmed text, but the prefix and contents are cut from the
		// untrimmed string.
		if (pString.trim().length() < minLength) {
			throw new IllegalArgumentException("Parameter " + pString + " at position " + pPosition + " is too short.");
		}

		String pPrefix = pString.substring(0, prefixLen);
		// Prefix matching ignores case, so with prefix "-D" the text "-dsize=10" is accepted.
		if (!pPrefix.equalsIgnoreCase(prefix)) {
			throw new IllegalArgumentException("Parameter " + pString + " at position " + pPosition + " does not start with " + prefix);
		}

		String contents = pString.substring(prefixLen);

		int eqPosition = contents.indexOf("=");

		// No equals sign means a flag: "-verbose" gives name verbose and the default empty value;
		// rawString is not set on this path.
		if (eqPosition == -1) {
			return new Parameter(pPosition, contents);
		}

		if (eqPosition == 0) {
			throw new IllegalArgumentException("Parameter " + pString + " at position " + pPosition + " does not have a name.");
		}
		if (eqPosition == contents.length() - 1) {
			throw new IllegalArgumentException("Parameter " + pString + " at position " + pPosition + " does not have a value.");
		}

		// Splits at the first equals sign only, so "-a=b=c" yields name a and value b=c.
		pName = contents.substring(0, eqPosition);
		pValue = contents.substring(eqPosition + 1);

		Parameter parm = new Parameter(pPosition, pName, pValue);

		parm.setRawString(pString);

		return parm;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		if (name == null) {
			throw new IllegalArgumentException("Parameter name cannot be null.");
		}
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Null is stored as an empty string, so getValue never returns null.
	 */
	public void setValue(String value) {
		if (value == null) {
			this.value = "";
		}
		else {
			this.value = value;
		}
	}

	@Override
	public String toString() {
		if (value == null) {
			return "Parameter at position " + position + " is named " + name;
		}
		return "Parameter at position " + position + " is named " + name + " with value: " + value;
	}

}
