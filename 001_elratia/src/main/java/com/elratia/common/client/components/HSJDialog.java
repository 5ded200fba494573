package com.elratia.common.client.components;

import com.elratia.common.client.util.ContainerUtil;
import com.elratia.common.client.util.HSHelpBroker;
import com.elratia.common.client.util.KeyEventInterceptor;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.client.util.WindowSuspendingSwingWorker;
import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Base dialog class.
 */
public class HSJDialog extends JDialog implements HSWindow {

	private static final long serialVersionUID = -4623786834195833603L;

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HSJDialog.class);

	public static final int MAX_STANDARD_HEIGHT = 768;
	public static final int MAX_STANDARD_WIDTH = 1024;

	// The help info and the default help ID.
	private HelpInfo helpInfo = null;
	private String defaultHelpID = null;

	// True if the dialog has already been positioned.
	private boolean hasBeenPositioned;

	// True if the dialog has already been packed.
	private boolean hasBeenPacked;

	// The minimum size that the dialog can be resized to.
	protected Dimension minimumSize = null;

	// JPopupMenus to manage.
	private Vector<JPopupMenu> popupMenus = null;

	// Suspend/Run during long operations.
	private SuspendCounter suspendAndRunCounter = new SuspendCounter();

	// True if the dialog has been closed.
	private boolean wasClosed;

	/**
	 * Constructor for HSJDialog.
	 */
	public HSJDialog() {
		// The no-parent dialog is modeless; the constructors that take only a parent are modal.
		super((JFrame) null, "", false); //$NON-NLS-1$
		internal_setupDialog();
	}

	/**
	 * Constructor for HSJDialog.
	 * 
	 * @param parent
	 */
	public HSJDialog(Frame parent) {
		super(parent, "", true); //$NON-NLS-1$
		internal_setupDialog();
	}

	/**
	 * Constructor for HSJDialog.
	 * 
	 * @param parent
	 */
	public HSJDialog(Dialog parent) {
		super(parent, "", true); //$NON-NLS-1$
		internal_setupDialog();
	}

	/**
	 * Constructor for HSJDialog.
	 * 
	 * @param parent
	 * @param modal
	 */
	public HSJDialog(Frame parent, boolean modal) {
		super(parent, "", modal); //$NON-NLS-1$
		internal_setupDialog();
	}

	/**
	 * Constructor for HSJDialog.
	 * 
	 * @param parent
	 * @param modal
	 */
	public HSJDialog(Dialog parent, boolean modal) {
		super(parent, "", modal); //$NON-NLS-1$
		internal_setupDialog();
	}

	// Puts the dialog into read-only mode: sets the title bar, disables the components,
	// hides the OK button and turns the Cancel button into a Close button.
	// Note: Set the okButton to null if you're not doing anything with it.
	public void setDialogToReadOnlyMode(JButton okButton, JButton cancelButton) {

		ContainerUtil.disableContainerForReadOnlyMode(this);
		setTitle(rbh.getMsg("read_only_title", getTitle())); //$NON-NLS-1$

		if (okButton != null) okButton.setVisible(false);
		
		if (cancelButton != null) {
			cancelButton.setText(rbh.getStdMsg("close_verb")); //$NON-NLS-1$
			cancelButton.setEnabled(true);
			setDefaultButton(cancelButton);
		}
	}

	/**
	 * @param parent
	 * @return HSJDialog instance
	 */
	protected static HSJDialog createDialog(Component parent) {

		return createDialog(parent, true);
	}

	/**
	 * @param parent
	 *            component to display over
	 * @param modal
	 * @return HSJDialog instance
	 */
	protected static HSJDialog createDialog(Component parent, boolean modal) {

		// Get the root window.
		Window window = null;
		if (parent != null) {
			// getRoot returns the topmost container, and the cast assumes it is a Window.
			window = (Window) SwingUtilities.getRoot(parent);
		}

		// Create a dialog Object.
		if (window != null) {
			if (window instanceof Frame) {
				return new HSJDialog((Frame) window, modal);
			} else if (window instanceof Dialog) {
				return new HSJDialog((Dialog) window, modal);
			}
		}

		// A null parent, or a root that is neither Frame nor Dialog, always ends here.
		throw new IllegalArgumentException("The parent window is not an instance of Frame or Dialog - it's an instance of " //$NON-NLS-1$
				+ (window == null ? "null" : window.getClass().getName())); //$NON-NLS-1$
	}

	/**
	 * Setup the dialog.
	 */
	private void internal_setupDialog() {

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Add a Window Listener, used primarily for when the user
		// clicks the X.
		addWindowListener(new WindowAdapter() {
			// Closing with the window's close box goes through the same cancel query as the Cancel
			// button, so a subclass can veto it.
			public void windowClosing(WindowEvent e) {
				cancelButtonAction();
			}

			public void windowClosed(WindowEvent ev) {
				wasClosed = true;
			}
		});

		// Add a Component Listener to enforce a minimum size on the dialog
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				enforceMinimumSize();
			}
		});

		// Setup the Glass Pane
		setupGlassPane();

		// setupDialog is called from the superclass constructor path, before a subclass's own
		// field initializers have run.
		setupDialog();
	}

	/**
	 * If the dialog has been closed.
	 * 
	 * @return True if the dialog was marked closed.
	 */
	public boolean wasClosed() {

		return wasClosed;
	}

	/**
	 * The dialog is being closed by the user.
	 */
	public void cancelButtonAction() {

		// The key interceptor is released only after the dialog has been disposed, and only when
		// cancellation was allowed.
		if (cancelDialogQuery()) {
			setVisible(false);
			dispose();
			KeyEventInterceptor.setIntercept(this, false);
		}
	}

	/**
	 * A popup menu to be cleared when the escape key is hit.
	 * 
	 * @param pm
	 *            A JPopupMenu.
	 */
	public void registerPopupMenu(JPopupMenu pm) {

		if (popupMenus == null) {
			popupMenus = new Vector<JPopupMenu>(1);
		}

		if (!popupMenus.contains(pm)) {
			popupMenus.add(pm);
		}
	}

	/**
	 * Setup the dialog screen.
	 */
	protected void setupDialog() {
	}

	/**
	 * If this dialog is being resized, enforce a minimum size on it.
	 */
	protected void enforceMinimumSize() {

		// The first resize event records the current size as the minimum, unless setMinimumSize
		// was called first.
		if (minimumSize == null) {

			// Assign a default
			minimumSize = getSize();

		} else {

			// Get the current size of the window
			Dimension currentSize = getSize();
			Dimension newSize = new Dimension(currentSize);

			// Each dimension is clamped on its own, so a dialog that is too narrow but tall enough
			// only widens.
			if (currentSize.width < minimumSize.width) {
				newSize.width = minimumSize.width;
			}
			if (currentSize.height < minimumSize.height) {
				newSize.height = minimumSize.height;
			}

			// setSize is called only on a real change; it fires another resize event, and this
			// check stops it from looping.
			if (!newSize.equals(currentSize)) {
				setSize(newSize);
			}
		}
	}

	/**
	 * Set the minimum dimension for the screen.
	 * 
	 * @param size
	 *            The mimimum dimension.
	 */
	public void setMinimumSize(Dimension size) {

		if (size == null) {
			throw new NullPointerException("The size parameter cannot be null."); //$NON-NLS-1$
		}

		minimumSize = size;
	}

	/**
	 * Set the button that responds to the Enter key.
	 */
	public void setDefaultButton(JButton defaultButton) {

		if (defaultButton == null) {
			throw new NullPointerException("Button must not be null."); //$NON-NLS-1$
		}

		getRootPane().setDefaultButton(defaultButton);
	}

	/**
	 * Set the action that responds to the Escape key.
	 */
	public void setCancelAction(final AbstractAction cancelAction) {

		if (cancelAction == null) {
			throw new NullPointerException("cancelAction must not be null."); //$NON-NLS-1$
		}

		// Add the cancel key to the input map.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "Cancel"); //$NON-NLS-1$
		rootPane.getActionMap().put("Cancel", new AbstractAction() { //$NON-NLS-1$
					private static final long serialVersionUID = -8432119662749616247L;

					public void actionPerformed(ActionEvent ev) {

						// Was a popup menu cleared?
						if (popupMenus != null) {
							// Escape first hides the first visible registered popup menu, and the
							// dialog's cancel action runs only when none is showing.
							for (int i = 0; i < popupMenus.size(); i++) {
								JPopupMenu pm = popupMenus.elementAt(i);
								if (pm != null && pm.isVisible()) {
									pm.setVisible(false);
									return;
								}
							}
						}

						cancelAction.actionPerformed(ev);
					}
				});
	}

	/**
	 * Set the button that responds to the cancel action.
	 * 
	 * @param cancelButton
	 */
	public void setCancelButton(final JButton cancelButton) {

		if (cancelButton == null) {
			throw new NullPointerException("Button must not be null."); //$NON-NLS-1$
		}

		// Add the cancel button to the input map.
		setCancelAction(new AbstractAction() {

			private static final long serialVersionUID = -4112288760586521242L;

			public void actionPerformed(ActionEvent ev) {
				cancelButton.doClick();
			}
		});
	}

	/**
	 * setVisible ensures that all dialogs are centered the first time they are
	 * displayed.
	 *  
	 */
	public void setVisible(final boolean b) {

		// Define a common method to run whether we are required to run it in the
		// Swing Event Thread or not.
		Runnable runner = new Runnable() {
			// The dialog is centered only the first time it is shown; later shows keep the
			// position the user left it in.
			public void run() {

				if (b) {

					// Determine if we need to center the dialog.
					if (!hasBeenPositioned) {
						centerOverParent();
						hasBeenPositioned = true;
					}

					HSJDialog.super.setVisible(true);

				} else {
					
					// set visible to false
					HSJDialog.super.setVisible(false);
					
					// Make the parent window active.
					Container parent = getParent();
					// When hidden, the owning window is brought to the front.
					if (parent != null && parent instanceof Window) {
						Window myParent = (Window) parent;						
						myParent.toFront();											
					}
				}
			}
		};

		if (SwingUtilities.isEventDispatchThread()) {
			runner.run();
		} else {
			try {
				// If invokeAndWait fails, the work runs on the calling thread as a fallback.
				SwingUtilities.invokeAndWait(runner);
			} catch (Exception ex) {
				runner.run();
			}
		}
	}

	/**
	 * Show the dialog on the event dispatch thread, waiting until it returns.
	 */
	public void showCentered() {

		if (SwingUtilities.isEventDispatchThread()) {
			setVisible(true);
		} else {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run() {
						HSJDialog.this.setVisible(true);
					}
				});
			} catch (InterruptedException e1) {
			} catch (InvocationTargetException ex) {
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Center the window over the parent only.
	 */
	protected void centerOverParent() {

		Container parent = getParent();
		// Assumes there is a parent; the parentless constructor passes a null frame, and this
		// relies on Swing supplying a shared owner.
		if (parent.isVisible()) {
			// Center over Parent.
			WindowSizing.centerWindowOverWindow((Window) parent, this, !hasBeenPacked);
		} else {
			// Center over Desktop.
			WindowSizing.centerWindow(this, !hasBeenPacked);
		}
	}

	public void pack() {

		// Do two pack(s), the sizes may not be computed until after the
		// first pack() is executed.
		super.pack();
		// Packing twice lets sizes that are computed during the first pack take effect.
		super.pack();

		// Mark that we have already packed the dialog.
		hasBeenPacked = true;

		// Enforce maximum sizes and reset dimension.
		Dimension d = getSize();
		// A size larger than 1024x768 is cut down to those limits, for example 1200x500 becomes
		// 1024x500.
		if (d.width > MAX_STANDARD_WIDTH) {
			d.width = MAX_STANDARD_WIDTH;
		}
		if (d.height > MAX_STANDARD_HEIGHT) {
			d.height = MAX_STANDARD_HEIGHT;
		}
		setSize(d);
	}

	/**
	 * An overridable method to allow for a confirmation of a dialog cancel. 
	 * @return Return true to permit cancellation; false otherwise.
	 */
	protected boolean cancelDialogQuery() {

		// by default don't prompt for end at point of cancellation.
		return true;
	}

	/**
	 * Default the help information using the HelpMap ID.
	 * 
	 * @param mapID
	 */
	public void setDefaultHelp(HelpMapID mapID) {

		// A null map ID is ignored, but the other overload throws on null values.
		if (mapID == null) {
			return;
		}

		setDefaultHelp(mapID.getHelpInfo(), mapID.getMapID());
	}

	/**
	 * Default all the help information and bind the F1 key to show help.
	 * 
	 * @param hi
	 * @param dftHelpID
	 */
	public void setDefaultHelp(HelpInfo hi, String dftHelpID) {

		ValidationHelper.checkForNull("Help Info", hi); //$NON-NLS-1$
		ValidationHelper.checkForNull("Default Help ID", dftHelpID); //$NON-NLS-1$

		helpInfo = hi;
		defaultHelpID = dftHelpID;

		// Register the help action.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
		// Both keys are bound when the dialog window has focus, so they work from any child
		// component.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "F1"); //$NON-NLS-1$

		// Add the help action to this window's action map.
		javax.swing.Action helpAction = new AbstractAction() {

			private static final long serialVersionUID = 944088272926300938L;

			public void actionPerformed(ActionEvent e) {
				HSHelpBroker.showHelpNavigator(HSJDialog.this, helpInfo, 0, defaultHelpID);
			}
		};
		rootPane.getActionMap().put("F1", helpAction); //$NON-NLS-1$
	}

	/**
	 * Associate the F5 key with the refresh action.
	 * 
	 * @param refreshAction
	 */
	public void setRefreshAction(AbstractAction refreshAction) {

		if (refreshAction == null) {
			throw new NullPointerException("Action may not be null."); //$NON-NLS-1$
		}

		// Add the refresh key to the input map.
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);
		// Calling this again replaces the earlier F5 binding, because the same action key is
		// reused.
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "F5"); //$NON-NLS-1$

		// Add the refresh action to this window's action map.
		javax.swing.Action pAction = refreshAction;
		rootPane.getActionMap().put("F5", pAction); //$NON-NLS-1$
	}

	/**
	 * Associate the F5 key with the refresh button.
	 * 
	 * @param refreshButton
	 */
	public void setRefreshButton(final JButton refreshButton) {

		if (refreshButton == null) {
			throw new NullPointerException("Button must not be null."); //$NON-NLS-1$
		}

		// Add the refresh button to the input map.
		setRefreshAction(new AbstractAction() {

			private static final long serialVersionUID = -5233248561182169247L;

			public void actionPerformed(ActionEvent ev) {
				refreshButton.doClick();
			}
		});
	}

	/**
	 * Associate the F5 key with the reload of a sortable component.
	 * 
	 * @param sortComp -
	 *            The sortable component to associated with the F5 key.
	 */
	public void setRefreshComponent(final SortableComponent sortComp) {

		setRefreshAction(new AbstractAction() {

			private static final long serialVersionUID = -9093668116931672314L;

			public void actionPerformed(ActionEvent ev) {
				sortComp.reload();
			}
		});
	}

	/**
	 * Configure the glass pane with a default mouse listener that consumes all mouse events. This allows us to
	 * use the glass pane to prevent multiple events from being processed.
	 */
	private void setupGlassPane() {

		// Configure the glass pane so it stops all mouse events from being consumed
		// by the parent.
		JPanel glassPane = (JPanel) getRootPane().getGlassPane();

		// Make sure the glass pane does not participate in focus traversal.
		glassPane.setFocusTraversalKeysEnabled(false);

		// Add the default mouse listener.
		glassPane.addMouseListener(new MouseAdapter() {
		});
	}

	/**
	 * This method is used to disable the dialog and display the hour glass
	 * while an action is executing. We use a counter here so that the dialog
	 * remains disabled as long as there is still someone who wants the dialog
	 * disabled.
	 */
	public void suspendAndRun(SwingWorkerTarget worker) {

		// The shared counter keeps the dialog suspended until every overlapping suspendAndRun call
		// has finished.
		WindowSuspendingSwingWorker.suspendAndRun(this, worker, suspendAndRunCounter);
	}
}
