package com.elratia.common.as400.prompter.busobj;

/**
 * A value held by a command parameter: a single string or a list of values. The parameter that
 * owns the value decides how it is written into the command string.
 */
public abstract class AbstractParameterValue {

	private GenericParameter parameter;

	/**
	 * Lets a value be made before its parameter is known; setParameter attaches it later, and
	 * until then StringValue writes the raw text.
	 */
	protected AbstractParameterValue() {
	}

	protected AbstractParameterValue(GenericParameter parameter) {
		this.parameter = parameter;
	}

	public GenericParameter getParameter() {
		return parameter;
	}

	public void setParameter(GenericParameter parameter) {
		this.parameter = parameter;
	}

	/**
	 * The value as it is written into a command string.
	 */
	@Override
	public abstract String toString();
}
