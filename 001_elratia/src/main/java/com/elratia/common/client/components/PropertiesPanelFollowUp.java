package com.elratia.common.client.components;

import java.awt.Window;

/**
 * Work a properties panel asks for after its object was saved, when the change needs more than the
 * save itself.
 */
public interface PropertiesPanelFollowUp
{
	/**
	 * @return the question to ask the user before the follow-up runs, or null when no follow-up is
	 *         needed for this change
	 */
	public String actionRequired(Object oldObject, Object newObject);

	/**
	 * Runs the follow-up for the saved object.
	 */
	public void doAction(Window parent, Object object);

	/**
	 * @return true when the follow-up runs before the dialog closes, false when it is queued to run
	 *         after
	 */
	public boolean delayWindowClose();
}
