package com.elratia.common.client.guide;

import com.elratia.common.client.components.HelpMapID;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;

import org.apache.logging.log4j.Logger;

/**
 * This class is the base for the Guide/Wizard Controller. A collection
 * of GuideSteps held in order with previous and next methods as
 * well as a direct stepping method.
 */
public abstract class GuideControl {
	/**
	 * Messages here are looked up by class name, including the out-of-range error text.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(
			GuideControl.class.getName());

	// Type is a Wizard
	final public static int WIZARD = 0;
	// Type is a Guide
	final public static int GUIDE = 1;

	// Holds the action type: WIZARD/GUIDE
	private int guideType = WIZARD;

	// Used for the routing to the correct test if needed.
	private BasicIdentifier routingID;

	// Its the title put on the guide/wizard
	private String title = null;

	// Number of steps
	protected int numSteps = 0;

	// This holds the GuideStep Objects
	protected GuideStepPanel steps[] = null;

	// Holds the reference to the dialog so it can be closed on completion
	private GuideDialog guideDialog = null;

	// Size of the description panel
	private Dimension descSize = new Dimension(500, 100);

	// Size of the content panel
	private Dimension panelSize = new Dimension(500, 350);

	// Current step in the guide
	protected int currentStep = 0;

	/**
	 * @param routingID
	 * @param type
	 * @param title
	 */
	public GuideControl(BasicIdentifier routingID, int type, String title) {
		// The type check in setType runs during construction, so building a control with a type
		// other than WIZARD or GUIDE throws IllegalArgumentException.
		setRoutingID(routingID);
		setType(type);
		setTitle(title);
	}

	/**
	 * @return Returns the panelSize.
	 */
	public Dimension getPanelSize() {
		return panelSize;
	}

	/**
	 * @param dim The panelSize to set, or null for the default size.
	 */
	public void setPanelSize(Dimension dim) {
		// Null restores the 500x350 default rather than clearing the size, so getPanelSize never
		// returns null.
		if (dim == null) {
			panelSize = new Dimension(500, 350);
		}
		else {
			panelSize = dim;
		}
	}

	/**
	 * @return Returns the descSize.
	 */
	public Dimension getDescriptionSize() {
		return this.descSize;
	}

	/**
	 * @param dim The descSize to set, or null for the default size.
	 */
	public void setDescriptionSize(Dimension dim) {
		// Null restores the 500x100 default, so getDescriptionSize never returns null.
		if (dim == null) {
			descSize = new Dimension(500, 100);
		}
		else {
			descSize = dim;
		}
	}

	/**
	 * @param routingID The id used to route to the correct manager
	 */
	public void setRoutingID(BasicIdentifier routingID) {
		this.routingID = routingID;
	}

	public BasicIdentifier getRoutingID() {
		return this.routingID;
	}

	/**
	 * @param title The title to set.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param type The type to set.
	 */
	public void setType(int type) {
		// Only the two constants are accepted, so isWizard and isGuide are always mutually
		// exclusive.
		if (type != WIZARD && type != GUIDE) {
			throw new IllegalArgumentException("Invalid type");
		}
		this.guideType = type;
	}

	/**
	 * @return Returns the type.
	 */
	public int getType() {
		return this.guideType;
	}

	/**
	 * Returns whether or not this guide is a wizard
	 *
	 * @return boolean True is Wizard, False is not
	 */
	public boolean isWizard() {
		return (this.guideType == WIZARD);
	}

	/**
	 * Returns whether or not this guide is a Guide
	 *
	 * @return boolean True if a Guide, false if not
	 */
	public boolean isGuide() {
		return (this.guideType == GUIDE);
	}

	/**
	 * Returns the title of the Guide/Wizard
	 *
	 * @return String
	 */
	public String getGuideTitle() {
		return this.title;
	}

	/**
	 * Returns the current Step Number
	 *
	 * @return int The current step number
	 */
	public synchronized int getCurrentStepNumber() {
		return this.currentStep;
	}

	/**
	 * Returns the first step number.
	 *
	 * @return int The first Step number
	 */
	public int getFirstStep() {
		return 0;
	}

	/**
	 * Returns the panel for the particular step, creating it if it
	 * does not exist yet.
	 *
	 * @param step int is the requested step
	 * @return GuiStepPanel is the step panel
	 */
	public GuideStepPanel getStep(int step) {
		// Panels are built lazily and cached. The steps array must be allocated by the subclass
		// first, and step must be a valid index, or the array access throws.
		if (steps[step] == null) {
			steps[step] = getStepAt(step);
		}

		return steps[step];
	}

	/**
	 * Returns the panel for the particular step, creating it from the
	 * given input if it does not exist yet.
	 *
	 * @param step int is the requested step
	 * @param objects input used to create the step panel
	 * @return GuiStepPanel is the step panel
	 */
	public GuideStepPanel getStep(int step, Object objects) {
		// The objects are used only when this step has no cached panel yet. Once a panel is
		// cached, later input is ignored.
		if (steps[step] == null) {
			steps[step] = getStepAt(step, objects);
		}

		return steps[step];
	}

	/**
	 * This method will return the Step Number to start the guide. This
	 * is not necessarily the first positive number but is the absolute given
	 * number.
	 *
	 * @return int Step to start on
	 */
	public int getStartingStep() {
		return 0;
	}

	/**
	 * Used by the parent to tell the child who their parent is so the child can control the
	 * parent.
	 *
	 * @param guideDialog the parent dialog
	 */
	public void setParent(GuideDialog guideDialog) {
		this.guideDialog = guideDialog;
	}

	/**
	 * Used by the child to get a reference to the parent so the parent can be controled by the
	 * child.
	 *
	 * @return the parent dialog
	 */
	public GuideDialog getParent() {
		return this.guideDialog;
	}

	/**
	 * Jumps to chosen step
	 *
	 * @param step int The step to advance to
	 */
	public void setStep(int step) {
		// The range check in setCurrentStep runs before the array access, so an invalid step
		// throws IllegalArgumentException and leaves currentStep unchanged.
		setCurrentStep(step);
		if (steps[currentStep] == null) {
			steps[currentStep] = getStepAt(currentStep);
		}

	}

	/**
	 *  Displays the next step if there is one.
	 *
	 */
	public void showNext() {
		// getNextStep increments currentStep itself, and setStep then applies the same value
		// again.
		if (currentStep < numSteps - 1) {
			setStep(getNextStep());
		}
	}

	/**
	 * Advances the current step number (if not at the end) and returns it.
	 *
	 * @return int the step number
	 */
	public int getNextStep() {
		// Pre-increment changes the field before returning. For example, with currentStep 1 and
		// numSteps 3, this returns 2 and currentStep becomes 2.
		if (currentStep < numSteps - 1) { return ++currentStep; }

		return currentStep;
	}

	/**
	 * Displays the previous step.
	 *
	 */
	public void showPrevious() {
		// The lower bound is getStartingStep rather than getFirstStep, so a subclass that
		// overrides the starting step also limits how far back the user can go.
		if (currentStep > getStartingStep()) {
			setStep(getPrevStep());
		}
	}

	/**
	 * Moves the current step number back (if not at the start) and returns it.
	 *
	 * @return int the previous step
	 */
	public int getPrevStep() {
		// Pre-decrement changes the field. For example, with currentStep 2, this returns 1 and
		// currentStep becomes 1. At the starting step, nothing changes.
		if (currentStep > getStartingStep()) { return --currentStep; }

		return currentStep;
	}

	/**
	 * Returns the current step.
	 *
	 * @return int Current Step
	 */
	public int getCurrentStep() {
		return currentStep;
	}

	/**
	 * This function allows for a non-contigious stepping by putting
	 * a new current step, but the next and previous methods will continue
	 * normally from there.
	 *
	 * @param step int Step to set
	 */
	public synchronized void setCurrentStep(int step) {
		// Valid steps are getFirstStep() through numSteps - 1. For example, with numSteps 3, the
		// steps 0, 1 and 2 are accepted and 3 throws. With numSteps 0, every step throws.
		if (step < getFirstStep() || step >= numSteps) { throw new IllegalArgumentException(
				rbh.getMsg("out_of_range",
						new Integer(step), new Integer(getFirstStep()),
						new Integer(numSteps))); }
		currentStep = step;

	}

	/**
	 * Returns the number of steps in the current guide/wizard.
	 *
	 * @return int Number of steps in the guide.
	 */
	public int getStepCount() {
		return numSteps;
	}

	/**
	 * Returns the ID for the HelpMap that corresponds to
	 * the help pages for this control.
	 *
	 * @return mapID For the help pages.
	 */
	public abstract HelpMapID getHelpID();

	/**
	 * Returns all the steps the Guide contains
	 *
	 * @return GuideSteps the steps in order contained by the guide.
	 */
	public abstract GuideStepPanel[] getGuideSteps();

	/**
	 * Returns the specific Step at a number. Otherwise null if it
	 * does not exist. The first step as said by the local control classes
	 * will be zero. It is up to the local class to know if the first
	 * step is a fixed number.
	 *
	 * @param step Step number indexed starting at zero.
	 * @return GuideStep, the guide interface element
	 */
	public abstract GuideStepPanel getStepAt(int step);

	/**
	 * The default in the system is to just blow off the input and
	 * return the same thing
	 *
	 * @param step
	 * @param objects
	 * @return the step panel
	 */
	public GuideStepPanel getStepAt(int step, Object objects) {
		// Subclasses that need the input must override this. By default the input is ignored and
		// the call is the same as getStepAt(step).
		return getStepAt(step);
	}

	/**
	 * This function is left up to the specific handler to implement
	 * differently depending on what the guide is doing. Note: This may be
	 * called when the Guide has yet to be completed, just when the user
	 * wants to save what they have done up to that step.
	 *
	 * @return boolean Indicates if successful or failure
	 */
	public abstract boolean save() throws ResourceUnavailableException;

	/**
	 * This returns the Logger use for the reporting by the
	 * specific child guide.
	 *
	 * @return Logger
	 */
	public abstract Logger getLogger();
}
