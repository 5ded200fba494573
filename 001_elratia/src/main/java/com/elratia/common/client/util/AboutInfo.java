package com.elratia.common.client.util;

/**
 * One name and value line of the About dialog. Lines sort by name.
 */
public class AboutInfo implements Comparable<AboutInfo>
{
	private final String name;
	private final String value;

	public AboutInfo(String name, String value)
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

	public int compareTo(AboutInfo other)
	{
		// String.valueOf turns a null name into "null", so such lines sort as that text instead of
		// throwing.
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}
}
