package com.elratia.common.as400.prompter.busobj;

/**
 * A special value of a parameter definition (SpcVal), such as *LIBL, with its optional MapTo value.
 */
public class SpecialValueDefinition extends SingleValueDefinition {

	/**
	 * Adds no behavior of its own; only the type sets an SpcVal apart from an SngVal.
	 */
	public SpecialValueDefinition(String value, String mapTo) {
		super(value, mapTo);
	}
}
