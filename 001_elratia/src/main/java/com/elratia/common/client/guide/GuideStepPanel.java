/*
 * Abstract base for one step of a multi-step guide run by a GuideDialog and a GuideControl. The
 * constructor works out which actions the step offers from its ID. Previous is offered unless this
 * is the control's starting step, Next and Finish depend on the step count, Cancel is always on
 * and Save is always off. Subclasses can change any of these later through the setters. Subclasses
 * build their components into the GridBagLayout panel in jbInit, which runs only when initPanel is
 * called, and they supply performAction and refresh.
 */
package com.elratia.common.client.guide;

import java.awt.Component;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class GuideStepPanel implements GuideStep
{
  /**
   * Stays -1 until the constructor stores the given ID; setHasPrevious compares it with the
   * control's starting step.
   */
  protected int STEP_ID = -1;
  
  protected GuideDialog parent;
  private GuideControl control;

  private JPanel stepPanel = new JPanel();

  private boolean hasCancel = true;
  private boolean hasSave = false;
  private boolean hasNext = false;
  private boolean hasPrevious = false;

  private boolean useFinish = false;

  private String stepDescription;
  private String stepName;

  private Component firstFocus = null;

  public GuideStepPanel(GuideDialog dlg, GuideControl guide, int ID)
  {
    STEP_ID = ID;
    parent = dlg;
    control = guide;

    stepPanel.setLayout(new GridBagLayout());
    setHasCancel(true);

    // Must come after control is assigned, because setHasPrevious reads it through
    // getGuideControl; passing false on the starting step keeps its guard from throwing.
    setHasPrevious(STEP_ID != guide.getStartingStep());
    // Next is off on the step one below the count, the same step that gets Finish. Example: with
    // 3 steps, step 2 gets Finish and no Next.
    setHasNext(STEP_ID + 1 != guide.getStepCount());

    setUseFinish(STEP_ID + 1 == guide.getStepCount());
    setHasSave(false);
  }

  /**
   * The constructor does not build any components, so call this after construction to run the
   * subclass's jbInit.
   */
  public void initPanel()
  {
    jbInit();

  }

  public boolean hasCancelAction()
  {
    return hasCancel;
  }

  /**
   * Always true here and independent of the hasNext flag; subclasses can override it.
   */
  public boolean isNextAvailable()
  {
    return true;
  }

  public Object loadDataForNextStep() throws Exception
  {
    // By default there is no data to pass on to the next step.
    return null;
  }

  public boolean hasSaveAction()
  {
    return hasSave;
  }

  public boolean hasNextAction()
  {
    return hasNext;
  }

  public boolean hasPreviouseAction()
  {
    return hasPrevious;
  }
  
  public boolean hasFinishAction()
  {
    return useFinish;
  }

  public String getStepDescription()
  {
    return stepDescription;
  }

  public String getStepName()
  {
    return stepName;
  }

  public void setData(Object o)
  {

  }

  public void setHasCancel(boolean aHasCancel)
  {
    hasCancel = aHasCancel;
  }

  public void setHasSave(boolean aHasSave)
  {
    hasSave = aHasSave;
  }

  public void setHasNext(boolean aHasNext)
  {
    hasNext = aHasNext;
  }

  /**
   * Rejects true on the starting step with IllegalStateException; false is always accepted.
   */
  public void setHasPrevious(boolean aHasPrevious)
  {
    if (aHasPrevious && STEP_ID == getGuideControl().getStartingStep())
    {
      throw new IllegalStateException("You can't set previous on the first step.\n"
          + "The GuideControl passed in reports that this is the first step.");
    }
    else
    {
      hasPrevious = aHasPrevious;
    }
  }

  public boolean useFinish()
  {
    return useFinish;
  }

  public void setStepDescription(String des)
  {
    stepDescription = des;
  }

  public void setStepName(String name)
  {
    stepName = name;
  }

  public void setUseFinish(boolean aUseFinish)
  {
    useFinish = aUseFinish;
  }

  public JPanel getStepPanel()
  {
    return stepPanel;
  }

  /**
   * A replacement panel does not get the GridBagLayout that the constructor set on the default
   * one.
   */
  public void setStepPanel(JPanel panel)
  {
    stepPanel = panel;
  }

  public GuideControl getGuideControl()
  {
    return control;
  }

  public GuideDialog getGuideDialog()
  {
    return parent;
  }
  
  /**
   * A null dialog is ignored and the current one is kept.
   */
  public void setGuideDialog(GuideDialog dlg)
  {
    if (dlg != null)
    {
        this.parent = dlg;
    }
  }

  public abstract void performAction(int action);

  protected abstract void jbInit();

  public abstract void refresh();

  /**
   * Hook for a step that becomes the last step of its guide. Does nothing by default.
   */
  public void setLastStep()
  {
  }

  /**
   * Hook that enables or disables the step's own input components. Does nothing by default.
   */
  public void enableSubPanel(boolean enable)
  {
  }

  public Component getFirstFocusComponent()
  {
    return firstFocus;
  }

  public void setFirstFocusComponent(Component firstToFocus)
  {
    firstFocus = firstToFocus;
  }

}
