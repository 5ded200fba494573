package com.elratia.common.client.components.date.common;

/**
 * An item of a {@link DateSelectorMenu}: a cell holding the action it runs.
 */
public class MenuCell extends Cell
{
	public MenuCell(IMenuAction action)
	{
		super(action);
	}

	public IMenuAction getAction()
	{
		// The only constructor here stores an IMenuAction as the cell's object, so this cast
		// holds.
		return (IMenuAction) getObject();
	}

	public String getName()
	{
		return getAction().getName();
	}

	public void performAction(int x, int y)
	{
		getAction().performAction(x, y);
	}
}
