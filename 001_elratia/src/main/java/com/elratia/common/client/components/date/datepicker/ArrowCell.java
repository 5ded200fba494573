package com.elratia.common.client.components.date.datepicker;

import com.elratia.common.client.components.date.common.Cell;
import com.elratia.common.client.components.date.common.IMenuAction;

import java.awt.Shape;

/**
 * An arrow of a calendar that scrolls it (by month or by year). The painter sets the arrow's shape
 * as it draws it; a mouse point inside that shape hits the arrow.
 */
public class ArrowCell extends Cell
{
	/**
	 * Null until the painter sets it, and contains is false until then.
	 */
	private Shape arrow;

	/**
	 * Kept for the painter, which can draw the arrow in its mouse-over colour.
	 */
	private boolean mouseOver;

	public ArrowCell()
	{
		super();
	}

	public ArrowCell(IMenuAction action)
	{
		super(action);
	}

	public void setArrow(Shape arrow)
	{
		this.arrow = arrow;
	}

	/**
	 * @return true when the point lies inside the arrow as last painted
	 */
	public boolean contains(int x, int y)
	{
		// The shape is in painter coordinates, so the point must be too.
		return arrow != null && arrow.contains(x, y);
	}

	public boolean isMouseOver()
	{
		return mouseOver;
	}

	public void setMouseOver(boolean mouseOver)
	{
		this.mouseOver = mouseOver;
	}

	/**
	 * Runs the arrow's action; an arrow without an action does nothing.
	 */
	public void performAction(int x, int y)
	{
		IMenuAction action = (IMenuAction) getObject();
		if (action != null)
			action.performAction(x, y);
	}
}
