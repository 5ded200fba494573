package com.elratia.common.client.tmreports;

/**
 * A name and its value, such as a selection criterion printed in a report's header.
 */
public class NamedValuePair
{
	private final String name;
	private final String value;

	/**
	 * Neither name nor value is checked, so either may be null.
	 */
	public NamedValuePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
