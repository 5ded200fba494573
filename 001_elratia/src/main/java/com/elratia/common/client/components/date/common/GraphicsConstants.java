package com.elratia.common.client.components.date.common;

import java.awt.BasicStroke;
import java.awt.Stroke;

/**
 * Strokes the calendar painters share.
 */
public class GraphicsConstants
{
	/**
	 * Solid line of width 1 with the BasicStroke defaults.
	 */
	public static final Stroke DEFAULT_STROKE = new BasicStroke();

	/** One pixel on, one off: the focus outline of a cell. */
	public static final Stroke DOTTED_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.0f,
			new float[] { 1.0f, 1.0f }, 0.0f);

	/**
	 * No instances; the class only holds shared strokes.
	 */
	private GraphicsConstants()
	{
	}
}
