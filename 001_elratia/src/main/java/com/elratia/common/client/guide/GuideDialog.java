package com.elratia.common.client.guide;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.Logger;

/*********************************
 *
 *  A generic class for creating a GUIDE dialog.  A GUIDE can act as a Wizard
 *  as well as for other uses.
 *
 *  To use, extends the GuideStepPanel class to build each step of the GUIDE
 *  sets, sub-classes define a GuideControl, give the GuideControl to the
 *  GuideDialog and off you go!
 */

@SuppressWarnings("serial")
public class GuideDialog extends HSJDialog {
	/**
	 * Resource bundle for every caption, mnemonic and message text this dialog shows.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuideDialog.class.getName());
	/**
	 * These constants are the indexes into the buttons array, so they must stay 0 to 4 and match
	 * the slots filled in setButtons.
	 */
	public static final int BUTTON_BACK = 0;
	public static final int BUTTON_NEXT = 1;
	public static final int BUTTON_CANCEL = 2;
	public static final int BUTTON_FINISH = 3;
	public static final int BUTTON_SAVE = 4;

	// Controls for the dialog
	private JButton buttonBack = new JButton();
	private JButton buttonNext = new JButton();
	private JButton buttonCancel = new JButton();
	private JButton buttonFinish = new JButton();
	private JButton buttonSave = new JButton();
	/**
	 * Filled by setButtons and indexed by the BUTTON_ constants; until jbInit has run, every slot
	 * is null.
	 */
	private JButton[] buttons = new JButton[5];

	private JLabel iconLabel = new JLabel();
	private JPanel pnlMain = new JPanel();
	private JPanel pnlButtons = new JPanel();
	private JPanel pnlStep = new JPanel();
	private JTextArea lblStepDescription = new JTextArea();
	private JPanel pnlStepPanel = new JPanel();
	private GuideControl guide; // What control object are we using...
	private Border pnlBorder;
	private TitledBorder titledBorder1;
	private GridBagLayout gridBagLayout3 = new GridBagLayout();
	private JScrollPane descScrollPane = new JScrollPane();
	private Border border3;
	/**
	 * Lets the anonymous worker classes pass this dialog as the owner of error dialogs.
	 */
	private GuideDialog mySelf = this;

	private GuideStep[] steps;
	/**
	 * Starts at -1 and is not changed anywhere in this class, so getGuideID returns -1.
	 */
	private int currentGuideID = -1; // What GUIDE we have open now.
	private static final String CANCEL_MSG = rbh.getMsg("cancel_msg");
	private boolean confirmCancel = false;
	private boolean requiredSelection = false;
	/**
	 * Static, so every GuideDialog shares one icon, and each constructor or setWizardIcon call
	 * replaces it for all of them.
	 */
	private static ImageIcon wizIcon = null;
	private Window parentWindow = null;
    
	public GuideDialog(Frame frame, boolean modal, GuideControl guide) {
		this(frame, modal, guide, HSImages.getImage("com/elratia/common/client/images/wizard_robot.png"));
	}

	public GuideDialog(Dialog dialog, boolean modal, GuideControl guide) {
		this(dialog, modal, guide, HSImages.getImage("com/elratia/common/client/images/wizard_robot.png"));
	}

	/**
	 * The icon is stored before init because decorate, run from jbInit, reads wizIcon for
	 * non-GUIDE dialogs.
	 */
	private GuideDialog(Frame frame, boolean modal, GuideControl guide, ImageIcon imageToUse) {
		super(frame, modal);
		parentWindow = frame;
		wizIcon = imageToUse;
		this.guide = guide;
		init();
	}

	private GuideDialog(Dialog dialog, boolean modal, GuideControl guide, ImageIcon imageToUse) {
		super(dialog, modal);
		parentWindow = dialog;
		wizIcon = imageToUse;
		this.guide = guide;
		init();
	}

	private GuideDialog() {
		this((Frame) null, false, null);
	}

	/*****
	 * Common Init steps
	 */

	private void init() {
		loadGuideControl(guide);
		jbInit();
		// Both focus and activation events pull focus back to the current step's first component.
		WindowListener listener = new WindowAdapter() {
			public void windowGainedFocus(WindowEvent w) {
				GuideDialog.this.refocus();
			}

			public void windowActivated(WindowEvent e) {
				GuideDialog.this.refocus();
			};
		};
		this.addWindowListener(listener);
	}

	/******
	 * Set the Next and Back key press grabbers.
	 * 
	 * @param backKey
	 * @param nextKey
	 */

	public void setNavigationKeys(String backKey, String nextKey) {
		// Both keys are checked before either binding is installed, so a bad key leaves no
		// half-set state.
		if (backKey == null || backKey.length() < 1)
			throw new IllegalArgumentException("Back key is NOT valid.  (" + backKey + ")");
		if (nextKey == null || nextKey.length() < 1)
			throw new IllegalArgumentException("Next key is NOT valid.  (" + nextKey + ")");
		setNextKeyButton(nextKey);
		setPrevKeyButton(backKey);
	}

	/***
	 * Lets the user change the default wizard icon for anything but a GUIDE
	 */
	
	public void setWizardIcon(ImageIcon image) {
		// With a null image the label is removed from pnlStep, so a later non-null image is stored
		// but not shown again in that panel.
		iconLabel.setFocusable(false);
		wizIcon = image;
		if(image == null) {
			iconLabel.setVisible(false);
			iconLabel.setIcon(null);
			pnlStep.remove(iconLabel);
		} else {
			iconLabel.setVisible(true);
			iconLabel.setIcon(image);
		}
		iconLabel.revalidate();
		pack();
	}

	/***
	 * A method used in setNavigationKeys to allow the user to 'next' using the
	 * given key
	 * 
	 * @param key
	 */

	private void setNextKeyButton(String key) {

		// The same string is both the KeyStroke spec and the action-map key.
		// KeyStroke.getKeyStroke returns null for a string it cannot parse, so such a key never
		// fires.
		KeyStroke ks = KeyStroke.getKeyStroke(key);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, key);
		@SuppressWarnings("serial")
		Action nextAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// The key only clicks Next while the button is enabled, so keyboard navigation
				// obeys the same gating as the mouse.
				if (buttonNext.isEnabled()) {
					buttonNext.doClick();
				}
			}
		};
		rootPane.getActionMap().put(key, nextAction);

	}

	/***
	 * A method used in setNavigationKeys to allow the user to 'back' using the
	 * given key
	 * 
	 * @param key
	 */

	private void setPrevKeyButton(String key) {

		KeyStroke ks = KeyStroke.getKeyStroke(key);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, key);
		@SuppressWarnings("serial")
		Action nextAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Back is gated the same way, by the enabled state of the Back button.
				if (buttonBack.isEnabled()) {
					buttonBack.doClick();
				}
			}
		};
		rootPane.getActionMap().put(key, nextAction);

	}


	/****
	 * Method to load a NEW GuideControl after this one has been setup.
	 * 
	 * @param guideControl
	 */

	public void loadGuideControl(GuideControl guideControl) {
		// Resets the control to its starting step. The dialog layout is not rebuilt here.
		guide = guideControl;
		steps = guideControl.getGuideSteps();
		guide.setParent(this);
		guideControl.setStep(guideControl.getStartingStep());
		setDefaultHelpID();
	}

	/***********
	 * 
	 * @return Returns the id of the GUIDE currently in use
	 */

	public int getGuideID() {
		return currentGuideID;
	}

	/**
	 * @return the GuideControl currently in use
	 */

	public GuideControl getGuide() {
		return guide;
	}

	/*****
	 * Use this method to skip ahead in the guide. NOTE: DOES NOT FIRE
	 * VALIDATION!
	 * 
	 */

	public void skipForward() {
		// Bounded by the steps array, so at the last step this does nothing. No performAction call
		// is made.
		if (currentStep() < steps.length - 1) {
			setCurrentStep(currentStep() + 1);
		}
	}

	/*****
	 * Use this method to step backwards in the guide WITHOUT validation
	 * 
	 */

	public void skipBackward() {
		// At step 0 this does nothing.
		if (currentStep() > 0) {
			setCurrentStep(currentStep() - 1);
		}
	}

	/****
	 * 
	 * @return The current step number
	 */

	private int currentStep() {
		return guide.getCurrentStep();
	}

	private void setCurrentStep(int val) {
		guide.setCurrentStep(val);
	}

	/****
	 * A common method for putting up the GUIDE border
	 */
	private void setDecoratedBorder() {
		iconLabel.setVisible(false);
		iconLabel.setFocusable(false);
		pnlBorder = BorderFactory.createEtchedBorder();
		// A null titledBorder1 is the marker that the border was turned off, so it stays off here.
		if(titledBorder1 == null) // If it has been turned off, don't turn it on.
		{
			titledBorder1 = new TitledBorder(pnlBorder, rbh.getText("insert_step_title"));
		}
		border3 = BorderFactory.createEtchedBorder();
		descScrollPane.setBorder(border3);
		pnlStep.setBorder(titledBorder1);
	}

	/*****************
	 * A common method for setting the correct border VIEW options.  
	 */
	private void decorate() {
		if (isGuide()) {
			setDecoratedBorder();
		} else {
			iconLabel.setFocusable(false);
			iconLabel.setIcon(wizIcon);
			iconLabel.setBorder(BorderFactory.createEmptyBorder());
			iconLabel.setOpaque(true);
			descScrollPane.setBorder(BorderFactory.createEmptyBorder());
			pnlStep.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	/**************************
	 * Builds the dialog layout.
	 * 
	 */

	void jbInit() {

		decorate();
		setDefaultButton(buttonNext);
		int rows = 1;
		// GUIDE dialogs reserve three description rows and others one.
		if (isGuide()) {
			rows = 3;
		}
		lblStepDescription.setEditable(false);
		lblStepDescription.setFocusable(false);
		lblStepDescription.setOpaque(true);
		lblStepDescription.setToolTipText("");
		// Builds the button array and listeners before the buttons are placed in the panel.
		lblStepDescription.setEditable(false);
		lblStepDescription.setSelectionStart(13);
		lblStepDescription.setLineWrap(true);
		lblStepDescription.setRows(rows);
		lblStepDescription.setWrapStyleWord(true);
		lblStepDescription.setFont(lblStepDescription.getFont().deriveFont(Font.BOLD));
		steps = guide.getGuideSteps();
		pnlMain.setLayout((new GridBagLayout()));
		pnlStep.setLayout((new GridBagLayout()));
		pnlButtons.setLayout((new FlowLayout(FlowLayout.TRAILING, 6, 6)));
		pnlButtons.setBorder(BorderFactory.createEmptyBorder());
		this.setCancelButton(buttonCancel);
		lblStepDescription.setText(rbh.getText("insert_desc_here"));
		lblStepDescription.setBackground(pnlStep.getBackground());
		pnlStepPanel.setLayout(gridBagLayout3);
		pnlStepPanel.setPreferredSize(guide.getPanelSize());

		getContentPane().add(pnlMain);
		pnlMain.add(pnlButtons, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		setButtons();
		pnlButtons.add(buttonBack, null);
		pnlButtons.add(buttonNext, null);
		pnlButtons.add(buttonSave, null);
		pnlButtons.add(buttonFinish, null);
		pnlButtons.add(buttonCancel, null);
		// Add a panel for the description under the spot for the main panel
		pnlMain.add(pnlStep, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		pnlStep.add(pnlStepPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(6, 6, 0, 6), 0, 0));
		pnlStep.add(iconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(6, 6, 0, 6), 0, 0));
		// The first step is shown only after every panel is in place, because setStep fills
		// pnlStepPanel and sets the buttons.
		setStep(currentStep());
		setButtonStates(true);
	}

	/*****************
	 * Set the button actions associated with the different button presses
	 * 
	 */
	private void setButtons() {
		// Array used to enable/disable buttons
		buttons[BUTTON_BACK] = buttonBack;
		buttons[BUTTON_NEXT] = buttonNext;
		buttons[BUTTON_CANCEL] = buttonCancel;
		buttons[BUTTON_FINISH] = buttonFinish;
		buttons[BUTTON_SAVE] = buttonSave;

		buttonNext.setText(rbh.getText("next"));
		// charAt(0) throws if the bundle text for the mnemonic is empty.
		buttonNext.setMnemonic(rbh.getText("next_mnemonic").charAt(0));
		buttonNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextAction();
			}
		});
		buttonCancel.setText(rbh.getText("cancel"));
		buttonCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancelButtonAction();
			}
		});
		buttonBack.setText(rbh.getText("back"));
		buttonBack.setMnemonic(rbh.getText("back_mnemonic").charAt(0));
		buttonBack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				backAction();
			}
		});
		buttonFinish.setText(rbh.getText("finish"));
		buttonFinish.setMnemonic(rbh.getText("finish_mnemonic").charAt(0));
		buttonFinish.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				finishAction();
			}
		});
		buttonSave.setText(rbh.getText("create"));
		buttonSave.setMnemonic(rbh.getText("create_mnemonic").charAt(0));
		buttonSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveAction();
			}
		});
	}

	/*****
	 * Allows you to set WHICH button you want to be default default buttons are
	 * 
	 * @BUTTON_BACK
	 * @BUTTON_NEXT
	 * @BUTTON_CANCEL
	 * @BUTTON_FINISH
	 * @BUTTON_SAVE
	 * @param buttonToDefault
	 */

	public void setNewDefaultButton(int buttonToDefault) {
		setDefaultButton(buttons[buttonToDefault]);
	}

	/*****
	 * A method for loading or refreshing a new step
	 * 
	 * @param step
	 * @param data
	 */
	private void setStep(int step, Object data) {
		setCurrentStep(step);
		// Steps are built lazily. data reaches guide.getStep only the first time a step is
		// created, and a step seen before is refreshed instead, so data for it is ignored.
		if (steps[step] == null) {
			steps[step] = guide.getStep(step, data);
		} else {
			steps[step].refresh();
		}
		setTitle(guide.getGuideTitle());
		if (titledBorder1 != null) {
			titledBorder1.setTitle(steps[step].getStepName());
		}
		lblStepDescription.setText(steps[step].getStepDescription());
        // Only one step panel is shown at a time, so the previous one is removed before the new
        // one is added.
        pnlStepPanel.removeAll();
        pnlStepPanel.add(steps[step].getStepPanel(),
                         new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                GridBagConstraints.CENTER,
                                                GridBagConstraints.BOTH,
                                                new Insets(0,0,0,0),
                                                0, 0));

		buttonBack.setEnabled(steps[currentStep()].hasPreviouseAction());
		buttonNext.setEnabled(steps[currentStep()].hasNextAction());
		buttonFinish.setEnabled(steps[currentStep()].hasFinishAction());
		determineDefaultButton();
        pnlStepPanel.revalidate();
		repaint();
		refocus();
	}

	/******
	 * Shortcut to use when NOT passing in object data
	 * 
	 * @param step
	 */

	private void setStep(int step) {
		setStep(step, null);
	}

	/********************
	 * Main method used for testing purposes only
	 * 
	 * @param args
	 */

	public static void main(String[] args) {
		GuideDialog wd = new GuideDialog();
		wd.setVisible(true);
	}

	/********
	 * Runs the finish action of the current step and closes the dialog when
	 * it succeeds.
	 */
	void finishAction() {
		// performAction codes used in this class are 0 for next, 1 for back, 2 for cancel, 3 for
		// save and 4 for finish. Finish runs 0 in construct and 4 in finished.
		suspendAndRun(new SwingWorkerTarget() {
			boolean finishOK = true;
			Object data = null;

			public void construct() {
				GuideStepPanel panel = guide
						.getStep(guide.getCurrentStepNumber());
				try {
					data = panel.loadDataForNextStep();
					steps[currentStep()].performAction(0);
					// A step may hand back an Exception as its data instead of throwing. It is
					// rethrown here so that it is reported like any other failure and the dialog
					// stays open.
					if(data instanceof Exception) {
						throw (Exception)data;
					}
				} catch (Exception ex) {
					finishOK = false;
					String noNext = rbh.getMsg("finish_not_allowed");
					String errMsg = noNext;
					if (ex.getMessage() != null) {
						errMsg = ex.getMessage();
					}
					ThrowableDialog.showThrowable(mySelf, noNext, errMsg, ex);
				}
			}

			public void finished() {
				try {
					// This runs only when construct succeeded; after a failure the dialog stays
					// open.
					if (finishOK) {
						steps[currentStep()].performAction(4);
					}
				} catch (Exception ex) {
					finishOK = false;
					ThrowableDialog.showThrowable(mySelf, rbh.getMsg("finish_not_allowed"),
							ex.getMessage(), ex);
				}
				if (finishOK) {
					// Closes the dialog through the cancel path, which also runs the step's
					// performAction(2).
					cancelButtonAction();
				}
				setButtonStates(true);
			}
		});
	}

	void saveAction() {
		suspendAndRun(new SwingWorkerTarget() {
			boolean finishOK = true;

			public void construct() {
				try {
					steps[currentStep()].performAction(3);
				} catch (Exception ex) {
					finishOK = false;
					String noSave = rbh.getMsg("save_not_allowed");
					ThrowableDialog.showThrowable(mySelf, noSave, ex.getMessage(), ex);
				}

			}

			public void finished() {
				if (finishOK) {
					// After a successful save the guide moves to its next step and no data is
					// passed.
					setStep(guide.getNextStep());
				}
				setButtonStates(true);
			}
		});
	}

	/********
	 * intercepts the dialogCancel so we can clean up after ourselves.
	 * 
	 * 
	 */

	protected boolean cancelDialogQuery() {
		boolean okToClose = false;
		// With Back, Next and Finish all disabled there is nothing left to do, so the dialog
		// closes without asking.
		if ((buttonBack.isEnabled() == false)
				&& (buttonNext.isEnabled() == false)
				&& (buttonFinish.isEnabled() == false)) {
			okToClose = true;
		} else if (confirmCancel) {
			int response = JOptionPane.showConfirmDialog(this, CANCEL_MSG, rbh
					.getText("confirm"), JOptionPane.YES_NO_OPTION);
			okToClose = (response == JOptionPane.YES_OPTION);
		} else {
			okToClose = true;
		}
		if (okToClose) {
			if (steps != null) {
				try {
					steps[currentStep()].performAction(2);
				} catch (UserCancelledActionException ex) {
					this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
					return false;
				} catch (Exception ex) {
					ThrowableDialog.showThrowable(this, rbh.getText("error"), ex);
				}
			}
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			return true;
		} else {
			this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			return false;
		}
	}

	/***********
	 * Method that performs the backAction, or if it fails doesn't allow the
	 * user to go back and shows the error message to the user.
	 */
	void backAction() {
		suspendAndRun(new SwingWorkerTarget() {
			// The back action has no background work. The step's performAction(1) runs in
			// finished.
			public void construct() {
			}

			public void finished() {
				boolean backOK = true;
				try {
					steps[currentStep()].performAction(1);
				} catch (Exception ex) {
					backOK = false;
					String noBack = rbh.getMsg("back_not_allowed");
					ThrowableDialog.showThrowable(mySelf, noBack, ex.getMessage(),
							ex);
				}
				if (backOK) {
					setStep(guide.getPrevStep());
				}
				setButtonStates(true);
			}
		});
	}

	void nextAction() {
		suspendAndRun(new SwingWorkerTarget() {
			boolean nextOK = false;
			Object data = null;

			public void construct() {
				// isNextAvailable gates the move. If it is false, no data is loaded and no error
				// is shown.
				nextOK = steps[currentStep()].isNextAvailable();
				if (nextOK) {
					GuideStepPanel panel = guide.getStep(guide.getCurrentStepNumber());
					try {
						data = panel.loadDataForNextStep();
						steps[currentStep()].performAction(0);
					} catch (Exception ex) {
						nextOK = false;
						String noNext = rbh.getMsg("step_not_allowed");
						String errMsg = noNext;
						if (ex.getMessage() != null) {
							errMsg = ex.getMessage();
						}
						ThrowableDialog.showThrowable(mySelf, noNext, errMsg, ex);
					}
				}
			}

			public void finished() {
				if (nextOK) {
					// data from the current step is handed to the next step only if that step has
					// not been built yet.
					setStep(guide.getNextStep(), data);
				}
				setButtonStates(true);
			}
		});
	}

	/*************
	 * Method that will allow a GuideStep to decide to change the enable
	 * status of the Button NEXT. Used so that custom GuideSteps can disable
	 * NEXT when requiring input from the user.
	 * 
	 * @param enable
	 */
	public void setButtonNext(boolean enable) {
		buttonNext.setEnabled(enable);
	}

	private void setButtonStates(boolean enable) {
		// requiredSelection is applied even when enable is false, and it overrides hasNextAction
		// so that a step can hold Next disabled.
		if (enable == true) {
			buttonBack.setEnabled(steps[currentStep()].hasPreviouseAction());
			buttonNext.setEnabled(steps[currentStep()].hasNextAction());
			boolean hasSave = steps[currentStep()].hasSaveAction();
			buttonSave.setEnabled(hasSave);
			buttonSave.setVisible(hasSave);
			// Save and Next share a slot, so only one of them is visible at a time.
			buttonNext.setVisible(!hasSave);
			boolean hasFinish = steps[currentStep()].hasFinishAction();

			buttonFinish.setVisible(hasFinish);
			buttonFinish.setEnabled(hasFinish);
			// setFinishOnly takes Next, Back, Save and Cancel out of the panel, and this method
			// does not put them back.
			if (hasFinish == true) {
				setFinishOnly();
			}
			determineDefaultButton();
		}
		if (steps[currentStep()].hasNextAction()) {
			buttonNext.setEnabled(requiredSelection !=true);
		}
		refocus();
	}

	/*******
	 * We try to take the focus for this dialog even if another window comes to
	 * the front
	 * 
	 */
	private void refocus() {
		try {
			// All exceptions are ignored, so focus handling never breaks navigation. While Save is
			// enabled, focus is left to determineDefaultButton.
			if (buttonSave.isEnabled() == false) // If we are saving we don't
													// care about focus.
			{
				FocusTraversalPolicy ftp = this.getFocusTraversalPolicy();
				Component fc = null;
				fc = steps[currentStep()].getFirstFocusComponent();
				if (fc == null) {
					// If the step names no first component, the window's focus policy chooses one.
					fc = ftp.getInitialComponent(this);
				}
                fc.requestFocusInWindow();
			}
		} catch (Exception e) {
		}
	}

	private void setFinishOnly() {
		pnlButtons.add(buttonFinish, new GridBagConstraints(0, 0, 1, 1, 1.0,
				0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0,
				0));
		pnlButtons.revalidate();
		pnlButtons.remove(buttonNext);
		pnlButtons.remove(buttonBack);
		pnlButtons.remove(buttonSave); // For safety - can't use next, back,
										// save, & finish
		pnlButtons.remove(buttonCancel);
		pnlButtons.revalidate();
	}

	public void resetButtons() {
		setButtonStates(true);
		pnlButtons.revalidate();
	}

	/***********
	 * Method that lets another class know if the current step of this dialog
	 * uses the Finish button.
	 * 
	 * @return
	 */

	public boolean isFinished() {
		return steps[currentStep()].useFinish();
	}

	/********
	 * Set the default help ID for the GUIDE
	 * 
	 */

	public void setDefaultHelpID() {
		if ((guide != null) && (guide.getHelpID() != null)) {
			this.setDefaultHelp(guide.getHelpID());
		}
	}

	public boolean isSaveButtonEnabled() {
		return steps[currentStep()].hasSaveAction();
	}

	/****
	 * Method that makes sure that the correct Button (Finish/Save/Next) is set
	 * as the default.
	 */
	private void determineDefaultButton() {
		// The default-button priority is Finish, then Save, then Next if it is enabled, then
		// Cancel.
		if (isFinished()) {
			setDefaultButton(buttonFinish);
			buttonFinish.requestFocusInWindow();
		} else if (isSaveButtonEnabled()) {
			setDefaultButton(buttonSave);
			buttonSave.requestFocusInWindow();
		} else if (buttonNext.isEnabled()) {
			setDefaultButton(buttonNext);
		} else {
			setDefaultButton(buttonCancel);
		}
	}

	/*******
	 * Lets other areas access the guide Logger
	 * 
	 * @return
	 */

	public Logger getGuideLogger() {
		return guide.getLogger();
	}

	public JTextArea getDescriptionPane() {
		return lblStepDescription;
	}

	public boolean isGuide() {
		return guide.isGuide();
	}

	public boolean isWizard() {
		return guide.isWizard();
	}

	/***
	 * A setter to ask or not ask the user for confirmation before cancelling
	 * out of the GuideDialog.
	 * 
	 * @param confirm
	 *            ask/don't ask for confirmation
	 */
	public void setConfirmCancel(boolean confirm) {
		confirmCancel = confirm;
	}

	/***
	 * to find out whether the 'next' button is available depending on the
	 * individual selection.
	 * 
	 */
	public boolean isRequiredSelection() {
		return requiredSelection;
	}

	/***
	 * A method that allows a step to disable next
	 * 
	 * @param requiredSelection
	 */
	public void setRequiredSelection(boolean requiredSelection) {
		this.requiredSelection = requiredSelection;
	}

	/*******
	 * Getter to return parent frame or dialog
	 */

	public Window getParentFrame() {
		return parentWindow;
	}

	/*******
	 * Allows you to turn on the decorated border.
	 */

	public void turnOnDecoratedBorder() {
		if (isGuide()) {
			setDecoratedBorder();
		}
	}

	/********
	 * A method to turn OFF the decorated border.
	 * 
	 */

	public void turnOffDecoratedBorder() {
		if (isGuide()) {
			titledBorder1 = null;
			pnlStep.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	/*******
	 * A method to see if the border is turned off or not If the GuideDialog is
	 * not a GUIDE, it will always return false, as you can't turn it off
	 * 
	 * @return
	 */

	public boolean isBorderTurnedOff() {
		if (isGuide()) {
			return titledBorder1 == null;
		} else {
			return false;
		}
	}
	
	public void setTextSaveButton(String newText)
	{
		// Before jbInit has run this slot is null.
		JButton save = buttons[BUTTON_SAVE];
		save.setText(newText);
	}
}
