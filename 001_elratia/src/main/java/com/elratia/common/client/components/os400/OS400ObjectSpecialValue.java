package com.elratia.common.client.components.os400;

/**
 * A special value offered in an OS400ObjectComboBox, with the part of the qualified name it
 * fills: 1 the whole name, 2 the library, 3 the object.
 */
public class OS400ObjectSpecialValue
{
	private final String value;
	/**
	 * 1, 2 or 3, as in the class comment; nothing here checks the range.
	 */
	private final int type;

	public OS400ObjectSpecialValue(String value, int type)
	{
		this.value = value;
		this.type = type;
	}

	public String getValue()
	{
		return value;
	}

	public int getType()
	{
		return type;
	}
}
