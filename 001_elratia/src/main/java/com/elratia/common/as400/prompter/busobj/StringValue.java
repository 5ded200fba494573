package com.elratia.common.as400.prompter.busobj;

/**
 * A single value of a parameter. Written into a command string it is quoted as its parameter's
 * type requires; a value that belongs to no parameter yet is written as given.
 */
public class StringValue extends AbstractParameterValue {

	private String value;

	public StringValue(GenericParameter parameter, String value) {
		super(parameter);
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		GenericParameter parameter = getParameter();
		// With no parameter type there is no quoting rule to apply, so the text goes out
		// unchanged. Values from CommandTokenizer start out this way.
		if (parameter == null || parameter.parameterType == null) {
			return value;
		}
		return parameter.addQuotesIfNeeded(value);
	}
}
