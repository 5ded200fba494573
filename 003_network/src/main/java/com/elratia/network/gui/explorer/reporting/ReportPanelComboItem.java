/*
 * Pairs a display name with a key so a combo box shows the name while code reads the key.
 */
package com.elratia.network.gui.explorer.reporting;

public class ReportPanelComboItem
{

	Object name;
	Object key;

	public ReportPanelComboItem(Object name, Object key)
	{
		this.name = name;
		this.key = key;
	}

	/**
	 * A null name throws NullPointerException here when the item is rendered.
	 */
	public String toString()
	{
		return name.toString();
	}

	public Object getKey()
	{
		return key;
	}

}
