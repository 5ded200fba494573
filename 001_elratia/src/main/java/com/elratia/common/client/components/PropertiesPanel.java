package com.elratia.common.client.components;

import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * <P>
 * This class provides a general framework for building properties panels. It is designed
 * for editing a single object and provides methods for loading, editing, and saving the
 * object. The {@link PropertiesDialog} will store this information inside a dialog for
 * editing another object.
 * </P>
 * <P>
 * The sub-classes of this class must override all the abstract methods. This abstraction
 * is meant to avoid abunce code duplication and code edits. The thought process behind this
 * API is that when dealing with a properties panel, the code user is only interested in
 * three things: 1. Where to load the object from, 2. Get the panel object referenced by the
 * panel contained in the properties, and 3. Where to save to. All of these are abstracted
 * and implemented in such a way as to make it impossible to forget to make an important
 * change to the panel and hose the entire process.
 * </P>
 * <P>
 * The life cycle of editing and saving the properties panel is as follows: <br>
 * This first two are the duty of the {@link PropertiesDialog}.
 * <ol>
 * <li>The {@link #loadOptions(Object)} method will be called. This passes in the object so
 * that any valid list of options can be loaded and displayed to the user.</li>
 * <li>The {@link #setObject(Object)} method will be called. This tells the
 * <code>PropertiesPanel</code> what object to operate on.</li>
 * <li>The user will edit the {@link Object}.</li>
 * <li>The {@link #getObject()} method will be called. This returns the {@link Object} that
 * the properties panel edited.</li>
 * <li>The {@link #prepareForSave(Object)} method will be called. This allows the
 * <code>PropertiesPanel</code> to maniplate the edited object in any way necessary. It can
 * return a <code>SavePrepareStatus</code> object in order to influence the user interface
 * flow.</li>
 * <li>The {@link #saveObject(Object)} method will be called.</li>
 * </ol>
 * </P>
 */
@SuppressWarnings("serial")
public abstract class PropertiesPanel extends JPanel {
	/**
	 * Returned unchanged by both getRoutingID and getIdentifier; a null value is accepted.
	 */
	private BasicIdentifier routingID;

	/**
	 * Read once, when the dialog is built; changing it later does not re-add or remove the OK
	 * button.
	 */
	private boolean okButtonHidden = false;

	private AbstractHelpMapID helpMapID = null;

	private JPopupMenu popupMenu = null;

	/**
	 * Set by the dialog during its construction; while null, suspendAndRun looks for an HSWindow
	 * ancestor instead.
	 */
	private PropertiesDialog propertiesDialog = null;

	/**
	 * When null, saving happens with no follow-up step or prompt.
	 */
	private PropertiesPanelFollowUp followUp;

	/**
	 * Set to true by the dialog's Cancel button. Nothing in the dialog resets it to false, so a
	 * reused panel keeps reporting canceled after it is shown again.
	 */
	private boolean wasCanceled = false;

	/**
	 * Set the canceled state. By calling this method with a value of <code>true</code>, it
	 * is communicating with the GUI element that the user canceled the changes made to the
	 * panel.
	 * @param wasCanceled <code>true</code> if the user canceled the properties editor.
	 */
	public void setCanceled(boolean wasCanceled) {
		// Package code sets this only to true; clearing it is left to the caller.
		this.wasCanceled = wasCanceled;
	}

	/**
	 * Check the canceled state. If this method returns <code>true</code>, then the user
	 * canceled the changes made to the panel. This means that the properties were not
	 * saved.
	 * @return <code>true</code> if the user canceled changes, <code>false</code> otherwise.
	 */
	public boolean isCanceled() {
		return wasCanceled;
	}

	/**
	 * Create a new <code>PropertiesPanel</code> with no starting data.
	 * @param routingID The identifier to pass along to GUI events that occur in the
	 *            properties panel.
	 */
	public PropertiesPanel(BasicIdentifier routingID) {
		this.routingID = routingID;
	}

	/**
	 * Get the edited {@link Object}. This method will be called anytime after an edit with
	 * the purpose of getting the edited object.
	 * @return The edited <code>Object</code>.
	 */
	public abstract Object getObject();

	/**
	 * Set the object to edit. This method will be called before the user edits the
	 * <code>PropertiesPanel</code>. The object passed in will already have been loaded
	 * through the use of {@link #loadObject(Proxy)}.
	 * @param object The <code>Object</code> to edit.
	 */
	public abstract void setObject(Object object);

	/**
	 * Check the state of the control buttons on the {@link PropertiesDialog}.
	 * @return <code>true</code> if any OK button should not be added to the dialog.
	 */
	public boolean isOKButtonHidden() {
		// Checked only while the dialog is being built.
		return okButtonHidden;
	}

	/**
	 * Hide the OK button, for whatever reason. Sub-classes can set this value themselves.
	 * @param okButtonHidden
	 */
	public void setOKButtonHidden(boolean okButtonHidden) {
		this.okButtonHidden = okButtonHidden;
	}

	/**
	 * If this panel is viable as a dialog, then return the title that it would like to
	 * have in a dialog. In addition, if this panel supports paging, then this title, if
	 * any, should be used as the title on a tab.
	 * @return The title that the panel would like to have in a dialog. The default is
	 *         <code>null</code> which means that the current title does not need to be
	 *         changed.
	 */
	protected String getPreferredTitle() {
		// Read twice by the dialog: at construction, and again after setObject, so it may depend
		// on the edited object.
		return null;
	}

	/**
	 * Does the dialog containing this panel want to allow resizing? Normally this would
	 * return <code>true</code>, except when the panel is a long list of fields, where
	 * scrolling is allowed.
	 * @return <code>true</code> if this panel will allow the {@link PropertiesDialog} to be
	 *         resizable.
	 */
	protected boolean allowResizing() {
		// Read once, when the dialog is built.
		return true;
	}

	/**
	 * Return what should be the text on the 'OK' button of the dialog.
	 * @return The string that should be in the OK button.
	 * @see PropertiesDialog#loadShowAndSave(Component, PropertiesPanel, Proxy, boolean)
	 */
	protected String getOkButtonText() {
		// A null result keeps the dialog's default localized OK label.
		return null;
	}

	/**
	 * Return what should be the text on the 'Cancel' button of the dialog.
	 * @return The string that should be in the Cancel button.
	 * @see PropertiesDialog#loadShowAndSave(Component, PropertiesPanel, Proxy, boolean)
	 */
	protected String getCancelButtonText() {
		// A null result keeps the dialog's default localized Cancel label.
		return null;
	}

	/**
	 * Return the additional buttons. These will be placed before the <em>Ok</em> and
	 * <em>Cancel</em> buttons. These buttons don't automatically do anything.
	 * Any additional effect that is wanted should be coded in the sub-class. Things like
	 * undo and redo make sense of to be placed here.
	 * @return The additional buttons to put on the dialog. Return <code>null</code> if none
	 *         are necessary.
	 * @see PropertiesDialog#loadShowAndSave(Component, PropertiesPanel, Proxy, boolean)
	 */
	protected JButton[] getExtraButtons() {
		// The buttons are added in array order, to the left of OK and Cancel.
		return null;
	}

	/**
	 * Reset all the fields. How the effect of this is defined is totally up to the
	 * sub-class. This should reset all the swing components to start state, although it
	 * should not destroy any field necessary to hold onto while editing.
	 */
	protected abstract void resetFields();

	/**
	 * Load the <code>Object</code> represented by the <code>Proxy</code>. This method can
	 * throw any exception, which will be dealt by throwing it to a {@link ThrowableDialog}.
	 * The exception, except BadDataException which is handled by a BadDataDisplay, should
	 * not reach the user. The implicit job of a sub-classed method of this object is to
	 * throw the most accurate exception possible. If the proper data is loaded, return it.
	 * @param key The proxy object that identifies the object in some repository.
	 * @return The loaded object to edit. This method will be called repeatedly and should
	 *         retrieve new copies of the object each time.
	 * @throws BadDataException if the data in the repository that was requested to be
	 *             loaded cannot be loaded.
	 * @throws Exception if some other exception occurs trying to load up the data. The
	 *             sub-class should attempt to throw more accurate information than a
	 *             vanilla <code>Exception</code> would. Most typically, there will be a
	 *             {@link ResourceUnavailableException}.
	 */
	protected abstract Object loadObject(Proxy key) throws Exception;

	/**
	 * Load up the options (if any) that the user can select from. This method only needs to
	 * worry about loading the values the user will change and not the original opbject. If
	 * this method throws an exception, then an exception dialog will be presented to the
	 * user and the <code>PropertiesDialog</code> will not be shown.
	 * @param obj The object that is being loaded. This object may contain information that
	 *            lets this method make some intelligent decisions about loading object
	 *            options.
	 * @throws Exception if there is a problem loading the options.
	 */
	protected void loadOptions(Object obj) throws Exception {
		// By default nothing loads, so the dialog is always shown. An exception thrown here stops
		// the dialog from opening.
		return;
	}

	/**
	 * Perform any operation on the edited object necessary before saving it. This method
	 * will be called after the <code>PropertiesPanel</code> is asked for the new, edited
	 * object. This means that this method is allowed to modify properties of the object
	 * that was not displayed on the panel. This method can return a
	 * <code>SavePrepareStatus</code> object, which is then used to influence how the save
	 * process will proceed.
	 * @param object The edited object that is about to be saved.
	 * @return <code>null</code>, unless it is desired that the save process stop and the
	 *         dialog remain visible. In this case, create an instance of SavePrepareStatus
	 *         and use the appropriate setter methods to influence the save process.
	 * @throws Exception if the prepareation for save generates an error.
	 */
	protected SavePrepareStatus prepareForSave(Object object) throws Exception {
		// A null result lets the save go ahead with no prompt.
		return null;
	}

	/**
	 * Save out the object after the user has clicked <em>OK</em> on the dialog. This method can
	 * throw any exception - the exception will be handled. The intent of throwing the
	 * exception is to attempt to throw the most accurate exception possible. If it
	 * succeeds, just return. This method will be called repeatedly.
	 * @param object The <code>Object</code> that the user has edited.
	 * @throws ExistsAlreadyException if the object should be saved as a new object and the
	 *             same name (or key) exists already. The error message of the exception
	 *             is shown to the user.
	 * @throws NotSavedException if an error saving out the object occurs that does not fall
	 *             into the other categories.
	 * @throws Exception if any other type of exception occurs.
	 * @see ExistsAlreadyException
	 */
	protected abstract void saveObject(Object object) throws Exception;

	/**
	 * Return the identifier that will be passed along to GUI events. This is only meant to
	 * communicate intent - it can be returned from any method and null will not be checked
	 * for.
	 * @return The <code>BasicIdentifier</code> sub-class that will be used to identifier
	 *         the source of events.
	 */
	protected BasicIdentifier getRoutingID() {
		return routingID;
	}

	/**
	 * Rather than duplicate the functionality of {@link #getRoutingID()}, this returns the
	 * same value.
	 * @return The <code>BasicIdentifier</code> sub-class that will be used to identifier
	 *         the source of events.
	 */
	protected BasicIdentifier getIdentifier() {
		return routingID;
	}

	/**
	 * Get the help map ID that should be put into the help menu. If no help exists, it is
	 * strongly suggested that an error message be logged.
	 * @return The AbstractHelpMapID sub-class that defines a particular section of help.
	 */
	public AbstractHelpMapID getHelpMapID() {
		return this.helpMapID;
	}

	/**
	 * Set the help ID associated with this <code>PropertiesPanel</code>.
	 * @param helpMapID The <code>AbstractHelpMapID</code> help section associated with the
	 *            panel.
	 */
	public void setHelpMapID(AbstractHelpMapID helpMapID) {
		this.helpMapID = helpMapID;
	}

	/**
	 * Set the dialog that contains this panel.
	 * @param propertiesDialog The dialog that contains this panel.
	 */
	void setPropertiesDialog(PropertiesDialog propertiesDialog) {
		// Rejects null, so a panel never loses its owning dialog once it has one.
		ValidationHelper.checkForNull("PropertiesDialog", propertiesDialog);

		this.propertiesDialog = propertiesDialog;
	}

	/**
	 * Fetch the dialog residing over this panel.
	 * @return The properties dialog that is responsible for this panel.
	 */
	public PropertiesDialog getPropertiesDialog() {
		return propertiesDialog;
	}

	/**
	 * Disable input to this panel until the given <code>Target</code> finishes its action.
	 * If this panel exists inside a larger window, then that top level window will be
	 * disabled until the requested action finishes running.
	 * @param target The target the run.
	 * @throws IllegalStateException if there is no top level parent window to disable or an
	 *             improper parent is found.
	 */
	protected void suspendAndRun(SwingWorkerTarget target) throws IllegalStateException {
		// Inside a dialog, the call always goes to the dialog, whatever the component hierarchy.
		if (propertiesDialog != null) {
			propertiesDialog.suspendAndRun(target);
			return;
		}

		Container top = getTopLevelAncestor();
		if (top == null) {
			throw new IllegalStateException("suspendAndRun() called with no parent window.");
		}

		// Only HSWindow parents can suspend input, so a plain window is rejected even when one is
		// present.
		if (!(top instanceof HSWindow)) {
			throw new IllegalStateException("suspendAndRun() called with non-HSWindow parent window.");
		}

		HSWindow window = (HSWindow) top;
		window.suspendAndRun(target);
	}

	/**
	 * Set a popup menu for this panel. The {@link PropertiesDialog} that holds the
	 * <tt>PropertiesPanel</tt> registers this menu when it is created.
	 * @param popupMenu
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		// Read only when a dialog is built around the panel; setting it afterwards has no effect
		// on that dialog.
		this.popupMenu = popupMenu;
	}

	/**
	 * Get the <tt>JPopupMenu</tt> designated for this <tt>PropertiesPanel</tt>. If none has been designated, then
	 * <code>null</code> is returned.
	 * @return the <tt>JPopupMenu</tt>.
	 * @see #setPopupMenu(JPopupMenu)
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 *
	 * @return the followUp
	 */
	public PropertiesPanelFollowUp getFollowUp() {
		return followUp;
	}

	/**
	 * @param followUp the followUp to set
	 */
	public void setFollowUp(PropertiesPanelFollowUp followUp) {
		// Read by the dialog on each OK click, so it can be changed between save attempts.
		this.followUp = followUp;
	}

	/**
	 * A simple class that allows the {@link #prepareForSave(Object)} method to influence
	 * how the save process proceeds. It can allow the method to warn the user or it can
	 * stop the save.
	 */
	public class SavePrepareStatus {
		/** The flag that can halt the save process. */
		private boolean stopSave = false;

		/** The warning to issue to the user. */
		private String warning = null;

		/**
		 * Create a new <code>SavePrepareStatus</code> with no active options. By default,
		 * the save process will proceed without warning.
		 */
		public SavePrepareStatus() {
			// Do nothing
		}

		/**
		 * Create a new <code>SavePrepareStatus</code> object with the warning message to
		 * issue to the user.
		 * @param warning The warning to issue to the user.
		 */
		public SavePrepareStatus(String warning) {
			// No stop flag is set here, so the user is asked, and a Yes lets the save proceed.
			setWarning(warning);
		}

		/**
		 * Create a new <code>SavePrepareStatus</code> for the given panel with no active options.
		 * @param panel The panel whose save is being prepared.
		 */
		public SavePrepareStatus(PropertiesPanel panel) {
			this();
		}

		/**
		 * Create a new <code>SavePrepareStatus</code> for the given panel with the warning
		 * message to issue to the user.
		 * @param panel The panel whose save is being prepared.
		 * @param warning The warning to issue to the user.
		 */
		public SavePrepareStatus(PropertiesPanel panel, String warning) {
			this(warning);
		}

		/**
		 * Set the flag that can stop the save process. If this is set to <code>true</code>,
		 * then the save is aborted, but the values in the panel are retained. This would
		 * allow the user to change the values and try again.
		 * @param stopSave
		 */
		public void setStopSave(boolean stopSave) {
			// The dialog checks this before the warning; when true, no warning is shown.
			this.stopSave = stopSave;
		}

		/**
		 * Check the flag to see if saving should be aborted. If it is <code>true</code>,
		 * then the current value of the object edited in the panel should be retained.
		 * @return <code>true</code> if the save process should be stopped.
		 */
		public boolean getStopSave() {
			return this.stopSave;
		}

		/**
		 * Set the warning to issue to the user when attempting to save. The warning will be
		 * presented to the user in a {@link JOptionPane}. The user will be required to say
		 * <em>Yes</em> or the save process will stop.
		 * @param warning The warning message to present to the user.
		 */
		public void setWarning(String warning) {
			// A null warning means no prompt is shown.
			this.warning = warning;
		}

		/**
		 * If the user should receive some warning when trying to save, this method will
		 * return a non-<code>null</code> string containing the warning to present to the
		 * user.
		 * @return The warning to present to the user or <code>null</code> if a warning
		 *         should not be shown.
		 */
		public String getWarning() {
			return warning;
		}
	}
}
