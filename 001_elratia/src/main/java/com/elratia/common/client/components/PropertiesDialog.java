package com.elratia.common.client.components;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.BadDataDisplay;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.BadDataException;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.NotSavedException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Dialog that contains a {@link PropertiesPanel} and the buttons to control it. This class
 * is designed to be flexible enough to be used in anywhere from very simple to more complex
 * situations. The <code>PropertiesDialog</code> does the following: Attempt to save changes
 * made in the {@linkPropertiesPanel} when the user clicks the <em>OK</em> button. Optionally
 * take some action when the <em>OK</em> button is clicked. This is done through the
 * {@link PropertiesPanelFollowUp} interface. Add addition buttons to the panel. Is given a
 * {@link PropertiesPanel} and an object to fill. This class will do any error handling in a
 * user friendly way. This means that the {@linkPropertiesPanel} does not need to worry about
 * any exceptions thrown during the saving process. This means that an IllegalArgument
 * exception thrown by the getObject() method of the {@linkPropertiesPanel} will be passed
 * to a <code>ThrowableDialog</code> and shown to the user.
 */
@SuppressWarnings("serial")
public final class PropertiesDialog extends HSJDialog {
	/**
	 * Logs, at debug level only, panels that define no help map ID; it is not used for save
	 * errors.
	 */
	private static final Logger logger = LogManager.getLogger(PropertiesDialog.class);

	/**
	 * Resolves every button label and error message in this dialog, so the keys used here must
	 * exist in the bundle for PropertiesDialog.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PropertiesDialog.class);

	private JButton cancelButton;

	private JButton okButton;
	/**
	 * Set by the Cancel path and cleared on every setVisible(true); while true, getObject()
	 * returns null even if newObject was set earlier.
	 */
	private boolean wasCanceled;

	private PropertiesPanel propertiesPanel;
	/**
	 * Assigned only after saveObject returns without throwing, so a failed or aborted save leaves
	 * it null for that showing.
	 */
	private Object newObject;

	/**
	 * The object as it was handed to editShowAndSave; the follow-up compares it with the edited
	 * object to decide whether an action is needed. Both editShowAndSave methods set it before
	 * the dialog is shown.
	 */
	private Object loadedObject;

	private boolean readOnly = false;

	/**
	 * Create a new <code>PropertiesDialog</code> with the given parent and properties
	 * panel.
	 * @param parent The <code>Frame</code> that will own this dialog.
	 * @param propertiesPanel The <code>PropertiesPanel</code> to place in the dialog.
	 */
	private PropertiesDialog(final Frame parent, final PropertiesPanel propertiesPanel) {
		// Always modal, so setVisible(true) blocks the caller until the dialog is closed.
		super(parent, true);
		initialize(propertiesPanel);
	}

	/**
	 * Create a new <code>PropertiesDialog</code> with the given parent and properties
	 * panel.
	 * @param parent The <code>Dialog</code> that will own this dialog.
	 * @param propertiesPanel The <code>PropertiesPanel</code> to place in the dialog.
	 */
	private PropertiesDialog(final Dialog parent, final PropertiesPanel propertiesPanel) {
		super(parent, true);
		initialize(propertiesPanel);
	}

	/**
	 * Standard Swing initialization method.
	 */
	private void jbInit() {
		getContentPane().setLayout(new BorderLayout());
	}

	/**
	 * Component initialization method that runs the swing initialization code and takes the
	 * arguments passed into the constructor and applies them.
	 * @param panel The <code>PropertiesPanel</code> to place in the dialog.
	 */
	private void initialize(final PropertiesPanel panel) {
		// Checked before any field is set, so a null panel never leaves a half-built dialog
		// behind.
		if (panel == null) {
			throw new NullPointerException("PropertiesPanel passed in is null.");
		}

		jbInit();

		this.propertiesPanel = panel;
		// Must follow the assignment above: the panel's suspendAndRun then routes through this
		// dialog rather than searching for a top-level window.
		this.propertiesPanel.setPropertiesDialog(this);

		JPopupMenu popupMenu = panel.getPopupMenu();
		if (popupMenu != null) {
			registerPopupMenu(popupMenu);
		}

		String title = panel.getPreferredTitle();
		if (title != null) {
			this.setTitle(title);
		}

		// The panel decides resizability once, at construction; later changes to its answer have
		// no effect.
		this.setResizable(panel.allowResizing());

		this.getContentPane().add(panel, BorderLayout.CENTER);

		JButton[] extraArray = panel.getExtraButtons();

		// Creates okButton and cancelButton, so the text overrides and the hide check below must
		// come after this call.
		JPanel buttonPanel = buildButtonPanel(extraArray);

		String okButtonText = panel.getOkButtonText();
		if (okButtonText != null) {
			okButton.setText(okButtonText);
		}

		String cancelButtonText = panel.getCancelButtonText();
		if (cancelButtonText != null) {
			cancelButton.setText(cancelButtonText);
		}

		if (panel.isOKButtonHidden()) {
			// The button is only detached from the panel. The save listener is still attached to
			// it, and it stays registered as the default button.
			buttonPanel.remove(okButton);
		}

		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// A window close disposes the dialog without running cancelButtonAction, so wasCanceled is
		// not set by this path.
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Build the panel that will contain all the control buttons.
	 * @param array An array of buttons to place on the panel before the <em>OK</em> and
	 *            <em>Cancel</em> buttons.
	 * @return The panel that is holding all the buttons.
	 */
	private JPanel buildButtonPanel(JButton[] array) {
		JPanel buttonPanel = new JPanel();

		// Right-aligned, with 6-pixel horizontal and vertical gaps, so extra buttons sit to the
		// left of OK and Cancel.
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));

		// A null or empty array just leaves OK and Cancel on their own.
		if (array != null && array.length > 0) {
			for (int i = 0; i < array.length; i++) {
				buttonPanel.add(array[i]);
			}
		}

		okButton = new JButton(rbh.getStdMsg("ok_verb"));
		// Enter triggers OK, and so the save listener, even when the OK button is hidden.
		this.setDefaultButton(okButton);
		buttonPanel.add(okButton);

		cancelButton = new JButton(rbh.getStdMsg("cancel_verb"));
		this.setCancelButton(cancelButton);
		buttonPanel.add(cancelButton);

		// OK gets no listener here. Saving is wired later by addDefaultListener in setupDialog, so
		// a dialog built without that step saves nothing.
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cancelButtonAction();
			}
		});

		return buttonPanel;
	}

	/**
	 * Supply a listener that will save out any objects. This listener will be attached to
	 * th e<em>OK</em> button.
	 * @param l The <code>ActionListener</code> listener to add.
	 */
	public void addSaveListener(ActionListener l) {
		// Listeners accumulate. Each added listener runs its own save on a single click.
		okButton.addActionListener(l);
	}

	/**
	 * Add the default action listener, {@link TryAndSaveListener}, so that the all the
	 * exceptions can be caught and presented to the user in an ordered fashion. This should
	 * be called right before the dialog is shown but after all the fields have been
	 * connected to the object being saved out.
	 */
	private void addDefaultListener() {
		// Called once per dialog, from setupDialog after the panel has received its object.
		this.addSaveListener(new TryAndSaveListener());
	}

	/**
	 * Get the edited object resulted from a successful save operation. If the user cancels,
	 * then <code>null</code> is returned.
	 * @return The edited <code>Object</code>
	 */
	public Object getObject() {
		// Takes precedence over newObject, so Cancel after a save inside the same showing still
		// yields null.
		if (wasCanceled) {
			return null;
		}

		return newObject;
	}

	/**
	 * Set the object to edit. This should not be called directly since it will not check if
	 * the properties exist.
	 * @param object The object to edit.
	 */
	public void setObject(Object object) {
		// Passes straight through to the panel with no option loading; setupDialog is the path
		// that calls loadOptions first.
		propertiesPanel.setObject(object);
	}

	/**
	 * Show or hide the dialog. When calling with a value of <code>true</code>, the
	 * wasCancelled flag is reset. This means that if the user clicks cancel, getObject()
	 * will return null.
	 * @param b
	 */
	@Override
	public void setVisible(boolean b) {
		// Resetting before the blocking super call makes each showing start with no result from a
		// previous one.
		if (b == true) {
			wasCanceled = false;
			newObject = null;
		}

		super.setVisible(b);
	}

	/**
	 * This method implements canceling the Properties Panel. It sets the cancel flag on
	 * this dialog and on the properties panel.
	 */
	@Override
	public void cancelButtonAction() {
		// Both flags are set before the dialog closes, so code resumed after setVisible sees the
		// cancellation.
		wasCanceled = true;
		propertiesPanel.setCanceled(true);

		super.cancelButtonAction();
	}

	/**
	 * Edit, save, and show the object in a modal window. This will block until the user
	 * clicks the <em>Ok</em> or <em>Cancel</em> button. This is meant to be a fairly
	 * complete method in that it will show the dialog and handle any errors during the
	 * saving process. This method will not support interactions between the parent window
	 * and dialog.
	 * @param parentComponent The component that will be the parent of the dialog. The
	 *            window owner of this component will be found and that window will be the
	 *            owner of the new dialog.
	 * @param propertiesPanel The properties panel to place in the dialog.
	 * @param object The object to edit. This value must exist. The uses for this method
	 *            will be edit or <code>null</code> checking before using this method.
	 * @param readOnly Show the prop. panel in an Read-Only state?
	 * @return The edited <code>Object</code>.
	 * @throws NullPointerException if the component passed in is null.
	 * @throws NullPointerException if the dialog object passed in is null.
	 * @throws NullPointerException if the object to be edited passed in is null.
	 * @throws NullPointerException if the window owner was unable to be found.
	 * @throws IllegalArgumentException if the owner of the component is not an instance of
	 *             Dialog or Frame.
	 */
	public static Object editShowAndSave(final Component parentComponent, final PropertiesPanel propertiesPanel, final Object object, boolean readOnly) {

		// A null result means loadOptions failed and an error was already shown to the user.
		PropertiesDialog dialog = setupDialog(parentComponent, propertiesPanel, object, readOnly);
		if (dialog == null) {
			return null;
		}
		// Set after setupDialog has already attached the save listener, but before the dialog is
		// shown, so the value is in place by the time OK can be clicked.
		dialog.loadedObject = object;

		// readOnly was already stored by setupDialog; this step applies it to the buttons.
		if (dialog.isReadOnly()) {
			dialog.setDialogToReadOnlyMode();
		}

		// Blocks here until the modal dialog closes.
		dialog.setVisible(true);

		return dialog.getObject();
	}

	/**
	 * Set the Read-Only state.
	 * @param readOnly status
	 */
	private void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Get the Read-Only state.
	 * @return readOnly status.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Modifies the Dialog so that it (apparently) presents Read-Only properties.
	 */
	public void setDialogToReadOnlyMode() {
		// Update the Read-Only flag for this Dialog window.
		if (!readOnly) {
			// The flag is only ever raised here; nothing in this class clears it again.
			readOnly = true;
		}

		// Disable the Save buttons - can use default implementation of the base class.
		super.setDialogToReadOnlyMode(okButton, cancelButton);
	}

	/**
	 * Same process as {@link #editShowAndSave(Component, PropertiesPanel, Object, boolean)}, but creates
	 * a standard Editable Dialog.
	 * @param parentComponent
	 * @param propertiesPanel
	 * @param object
	 * @return dialog values
	 */
	public static Object editShowAndSave(final Component parentComponent, final PropertiesPanel propertiesPanel, final Object object) {

		// loadedObject is set before the dialog is shown, so a follow-up receives the original
		// object.
		PropertiesDialog dialog = setupDialog(parentComponent, propertiesPanel, object, false);
		if (dialog == null) {
			return null;
		}
		dialog.loadedObject = object;

		dialog.setVisible(true);

		return dialog.getObject();
	}

	/**
	 * @param parentComponent
	 * @param propertiesPanel
	 * @param object
	 * @param readOnly
	 * @return The prepared dialog, or <code>null</code> if the options could not be loaded.
	 * @throws NullPointerException if the component passed in is null.
	 * @throws NullPointerException if the dialog object passed in is null.
	 * @throws NullPointerException if the object to be edited passed in is null.
	 * @throws NullPointerException if the window owner was unable to be found.
	 * @throws IllegalArgumentException if the owner of the component is not an instance of
	 *             Dialog or Frame.
	 */
	private static PropertiesDialog setupDialog(final Component parentComponent, final PropertiesPanel propertiesPanel, final Object object, boolean readOnly) throws IllegalArgumentException, NullPointerException {

		// The argument checks run before any window is created, so bad input never shows a partial
		// dialog.
		if (parentComponent == null) {
			throw new NullPointerException("The parent passed in is null.");
		}

		if (propertiesPanel == null) {
			throw new NullPointerException("The properties panel passed in is null.");
		}

		if (object == null) {
			throw new NullPointerException("The object to be edited is null.");
		}

		// The cast assumes the root is a Window. A component whose root is some other container
		// fails here with a ClassCastException, not with the exceptions documented above.
		Window parentWindow = (Window) SwingUtilities.getRoot(parentComponent);
		if (parentWindow == null) {
			throw new NullPointerException("Unable to find the parent window.");
		}

		PropertiesDialog dialog;

		// The owner must be a Frame or a Dialog because the only constructors take those types.
		if (parentWindow instanceof Frame) {
			dialog = new PropertiesDialog((Frame) parentWindow, propertiesPanel);
		} else if (parentWindow instanceof Dialog) {
			dialog = new PropertiesDialog((Dialog) parentWindow, propertiesPanel);
		} else {
			throw new IllegalArgumentException("Parent is not instance of Frame or Dialog - it's an instance of " + parentWindow.getClass().getName());
		}

		dialog.setReadOnly(readOnly);

		// Make the help map ID available within the dialog.
		if (propertiesPanel.getHelpMapID() == null) {
			// Missing help is logged, not rejected; a null ID is still passed to setDefaultHelp.
			logger.debug("The PropertiesPanel " + propertiesPanel.getClass().getName() + " does not have help defined.");
		}
		dialog.setDefaultHelp(propertiesPanel.getHelpMapID());

		try {
			// Options are loaded before setObject, so the panel's controls already hold their
			// choices when the object's values are applied.
			propertiesPanel.loadOptions(object);
		} catch (Exception ex) {
			ThrowableDialog.showThrowable(parentWindow, rbh.getMsg("unable_load_param"), ex);
			return null;
		}

		// If options fail to load, the panel never receives the object, and the dialog is left
		// unshown and undisposed.
		propertiesPanel.setObject(object);

		dialog.addDefaultListener();

		// The title is re-read here, after loadOptions and setObject, so a panel can base it on
		// the loaded object.
		String title = propertiesPanel.getPreferredTitle();
		if (title != null) {
			dialog.setTitle(title);
		}

		// Packing after the title and buttons are final sizes the dialog to its finished content.
		dialog.pack();

		return dialog;
	}

	/**
	 * Load, edit, save, and show the inputted key object in a modal window. This will block
	 * until the user clicks the <em>Ok</em> or <em>Cancel</em> button. This will first load
	 * the data associated with the key by calling {@link PropertiesPanel#loadObject(Proxy)}.
	 * Then that object will be passed to the edit method. This method will also handles
	 * errors during the loading process and the saving process. This method will not
	 * support interactions between the parent window and dialog.
	 * @param parentComponent The component that will be the parent of the dialog. The
	 *            window owner of this component will be found and that window will be the
	 *            owner of the new dialog.
	 * @param propertiesPanel The properties panel to place in the dialog.
	 * @param key The key to pass to the {@link PropertiesPanel#loadObject(Proxy)} method.
	 * @param readOnly Show the prop. panel in an Read-Only state?
	 * @return The edited <code>Object</code>.
	 * @throws NullPointerException if the component passed in is null.
	 * @throws NullPointerException if the dialog object passed in is null.
	 * @throws NullPointerException if the key object passed in is null.
	 * @throws NullPointerException if the window owner was unable to be found.
	 * @throws IllegalArgumentException if the owner of the component is not an instance of
	 *             Dialog or Frame.
	 */
	public static Object loadShowAndSave(final Component parentComponent, final PropertiesPanel propertiesPanel, final Proxy key, boolean readOnly) {

		// A null result means loading failed and the user was already told, or a bad-data warning
		// returned null; no dialog is shown then.
		Object theObject = checkInputAndLoadObject(parentComponent, propertiesPanel, key);

		if (theObject != null) {
			return editShowAndSave(parentComponent, propertiesPanel, theObject, readOnly);
		}

		return null;
	}

	/**
	 * Same process as {@link #loadShowAndSave(Component, PropertiesPanel, Proxy, boolean)}, but creates
	 * a standard Editable Dialog.
	 * @param parentComponent
	 * @param propertiesPanel
	 * @param key
	 * @return dialog values
	 */
	public static Object loadShowAndSave(final Component parentComponent, final PropertiesPanel propertiesPanel, final Proxy key) {

		Object theObject = checkInputAndLoadObject(parentComponent, propertiesPanel, key);

		if (theObject != null) {
			return editShowAndSave(parentComponent, propertiesPanel, theObject);
		}

		return null;
	}

	/**
	 * @param parentComponent
	 * @param propertiesPanel
	 * @param key
	 * @return Input data for Dialog
	 * @throws NullPointerException
	 */
	private static Object checkInputAndLoadObject(final Component parentComponent, final PropertiesPanel propertiesPanel, final Proxy key) throws NullPointerException {

		if (parentComponent == null) {
			throw new NullPointerException("The parent passed in is null.");
		}

		if (propertiesPanel == null) {
			throw new NullPointerException("The properties panel passed in is null.");
		}

		if (key == null) {
			throw new NullPointerException("The key object passed in is null.");
		}

		// The root may be null or a non-Window here. Unlike setupDialog, no check is made before
		// it is used as the owner of the error dialogs.
		Window parentWindow = (Window) SwingUtilities.getRoot(parentComponent);

		Object theObject = null;
		try {
			theObject = propertiesPanel.loadObject(key);
		} catch (BadDataException ex) {
			// For bad data, whatever BadDataDisplay returns is what gets edited; a null return
			// skips the dialog.
			theObject = BadDataDisplay.showWarning(parentWindow, ex);
		} catch (Exception ex) {
			// Any other failure leaves theObject null, so the caller silently returns null after
			// the error dialog.
			ThrowableDialog.showThrowable(parentWindow, rbh.getMsg("unable_load_data"), ex);
		}

		return theObject;
	}

	/**
	 * This is one instance per dialog, reused on every OK click. Its three fields carry the
	 * outcome from construct() to finished().
	 */
	private class TryAndSaveListener implements ActionListener {
		private String errorMessage = null;
		private Throwable errorThrowable = null;
		/**
		 * Set when the user or prepareForSave halts the save without an error, so finished() keeps
		 * the dialog open and shows nothing.
		 */
		private boolean warningCancel = false;

		@Override
		public void actionPerformed(ActionEvent ev) {

			// Runs through the panel, so the dialog's input is suspended while the save runs.
			suspendAndRun(new SwingWorkerTarget() {
				@Override
				public void construct() {
					// Reset on every click, so an earlier abort or error does not affect this
					// attempt.
					warningCancel = false;

					Object theObject = null;

					errorMessage = null;
					errorThrowable = null;
					PropertiesPanel.SavePrepareStatus status;

					try {
						// IllegalArgumentException and IllegalStateException are caught before
						// RuntimeException so their own messages reach the user; any other runtime
						// failure gets a generic message.
						theObject = propertiesPanel.getObject();
						status = null;
					} catch (IllegalArgumentException ex) {
						errorMessage = ex.getMessage();
						errorThrowable = ex;
						return;
					} catch (IllegalStateException ex) {
						errorMessage = ex.getMessage();
						errorThrowable = ex;
						return;
					} catch (RuntimeException ex) {
						errorMessage = rbh.getMsg("error_copying_data");
						errorThrowable = ex;
						return;
					}

					try {
						status = propertiesPanel.prepareForSave(theObject);
					} catch (Exception ex) {
						errorMessage = rbh.getMsg("error_preparing_save");
						errorThrowable = ex;
						return;
					}

					// A stop request wins over a warning: the save halts with no prompt and the
					// dialog stays open.
					if (status != null && status.getStopSave()) {
						warningCancel = true;
						return;
					}

					if (status != null && status.getWarning() != null) {
						int yeaOrNay = JOptionPane.showConfirmDialog(PropertiesDialog.this, status.getWarning(), rbh.getStdMsg("warning_noun"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						// Only an explicit Yes continues. No, or closing the prompt, keeps the
						// dialog open with the edits intact.
						if (yeaOrNay != JOptionPane.YES_OPTION) {
							warningCancel = true;
							return;
						}
					}

					PropertiesPanelFollowUp ppfu = propertiesPanel.getFollowUp();

					// YES_OPTION means the follow-up action runs after the save.
					int yeaNayCancel = JOptionPane.NO_OPTION;

					if (ppfu != null) {
						String actReqd = ppfu.actionRequired(loadedObject, theObject);
						// This marker string makes the follow-up run without asking the user.
						if ("__ACTION_REQUIRED__".equals(actReqd)) {
							yeaNayCancel = JOptionPane.YES_OPTION;
						} else if (actReqd != null) {
							yeaNayCancel = JOptionPane.showConfirmDialog(PropertiesDialog.this, actReqd, rbh.getText("action_required"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
							if (yeaNayCancel == JOptionPane.CANCEL_OPTION || yeaNayCancel == JOptionPane.CLOSED_OPTION) {
								warningCancel = true;
								return;
							}
						}
					}

					// doSave records failures instead of throwing, so the follow-up below runs
					// only when no save error was recorded.
					doSave(theObject);

					if (yeaNayCancel == JOptionPane.YES_OPTION && ppfu != null && errorMessage == null && errorThrowable == null) {
						final Window parentWindow = PropertiesDialog.this;
						Runnable theAction = new Runnable() {
							@Override
							public void run() {
								try {
									// Errors here reuse the shared fields. On the delayed path
									// they are set before finished() runs, which then shows them a
									// second time and keeps the dialog open.
									ppfu.doAction(parentWindow, newObject);
								} catch (IllegalArgumentException ex) {
									errorMessage = ex.getMessage();
									errorThrowable = ex;
								} catch (IllegalStateException ex) {
									errorMessage = ex.getMessage();
									errorThrowable = ex;
								} catch (RuntimeException ex) {
									errorMessage = rbh.getMsg("error_post_save");
									errorThrowable = ex;
								}

								if (errorThrowable != null) {
									ThrowableDialog.showThrowable(parentWindow, errorMessage, errorThrowable);
								}
							}
						};

						// Normally the action is queued, so the dialog can close first. With
						// delayWindowClose it runs before finished(), so the window stays open
						// until the action is done.
						if (!ppfu.delayWindowClose()) {
							SwingUtilities.invokeLater(theAction);
						} else {
							theAction.run();
						}
					}
				}

				@Override
				public void finished() {
					if (errorMessage != null) {
						ThrowableDialog.showThrowable(PropertiesDialog.this, errorMessage, errorThrowable);
					} else if (!warningCancel) {
						// Closes through the base-class cancel action, not this class's override,
						// so wasCanceled stays false and getObject() returns the saved object.
						PropertiesDialog.super.cancelButtonAction();
					}
				}
			});

		}

		/**
		 * Save the given object, recording any error that occurs.
		 * @param theObject
		 */
		private void doSave(Object theObject) {
			try {
				// newObject is assigned only when this returns, so getObject() never reports an
				// object that failed to save.
				propertiesPanel.saveObject(theObject);
				newObject = theObject;
			} catch (ExistsAlreadyException ex) {
				errorMessage = ex.getMessage();
				errorThrowable = ex;
			} catch (ResourceUnavailableException ex) {
				errorMessage = rbh.getMsg("problem_saving_info");
				errorThrowable = ex;
			} catch (NotSavedException ex) {
				errorMessage = rbh.getMsg("unable_save_data");
				errorThrowable = ex;
			} catch (IllegalArgumentException ex) {
				errorMessage = ex.getMessage();
				errorThrowable = ex;
			} catch (IllegalStateException ex) {
				errorMessage = ex.getMessage();
				errorThrowable = ex;
			} catch (Exception ex) {
				errorMessage = rbh.getMsg("unable_save");
				errorThrowable = ex;
			}
		}
	}
}
