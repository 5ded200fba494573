package com.elratia.common.client.os400.prompter;

import java.util.EventObject;

/**
 * Tells that the value of a parameter renderer changed.
 */
public class ParameterEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public ParameterEvent(ParameterRenderer renderer)
	{
		super(renderer);
	}

	/**
	 * @return the renderer whose value changed
	 */
	public ParameterRenderer getRenderer()
	{
		// The source is always a renderer, since the only constructor takes one.
		return (ParameterRenderer) getSource();
	}
}
