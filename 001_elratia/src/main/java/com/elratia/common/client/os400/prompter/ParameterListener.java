package com.elratia.common.client.os400.prompter;

import java.util.EventListener;

/**
 * Listener of changes to the values of parameter renderers.
 */
public interface ParameterListener extends EventListener
{
	/**
	 * Called after a renderer's value changed; the event names that renderer.
	 */
	public void parameterChanged(ParameterEvent ev);
}
