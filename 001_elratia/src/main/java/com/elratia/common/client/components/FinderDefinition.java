package com.elratia.common.client.components;

import java.awt.Component;

/**
 * Shows a finder (a list to pick a value from) for an input field; see {@link FinderButton}.
 */
public interface FinderDefinition
{
	/**
	 * Shows the finder over the given component.
	 * 
	 * @return the chosen value, or null when nothing was chosen
	 */
	public String showFinder(Component parent);
}
