package com.elratia.common.client.guide;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * One step of a guide: its panel, its texts and the buttons it offers in the {@link GuideDialog}.
 */
public interface GuideStep
{
	public String getStepName();

	public String getStepDescription();

	public JPanel getStepPanel();

	/**
	 * @return the component that gets the focus when the step is shown, or null
	 */
	public Component getFirstFocusComponent();

	/**
	 * Whether the step offers the Create button, the save action.
	 */
	public boolean hasSaveAction();

	/**
	 * Whether the step offers Next.
	 */
	public boolean hasNextAction();

	/**
	 * Whether the step offers Back.
	 */
	public boolean hasPreviouseAction();

	public boolean hasFinishAction();

	/**
	 * @return true when the step shows Finish in place of Next
	 */
	public boolean useFinish();

	/**
	 * @return true when the step's input allows going on to the next step
	 */
	public boolean isNextAvailable();

	/**
	 * Runs a button's action (one of the GuideDialog action constants) on the step.
	 */
	public void performAction(int action);

	/**
	 * Updates the step before it is shown.
	 */
	public void refresh();
}
