package com.elratia.common.as400.prompter.busobj;

/**
 * A single value of a parameter definition (SngVal): a value that must stand alone. It may map to
 * another value (MapTo) that the command's processing program receives.
 */
public class SingleValueDefinition {

	private final String value;
	private final String mapTo;

	public SingleValueDefinition(String value, String mapTo) {
		this.value = value;
		this.mapTo = mapTo;
	}

	public String getValue() {
		return value;
	}

	public String getMapTo() {
		return mapTo;
	}

	@Override
	public String toString() {
		// Returns the value itself and never mapTo.
		return value;
	}
}
