/*
 * Binds a title pane to the Frame or Dialog that owns a root pane, and answers the parent class's
 * queries about title, icon, colours and window state by reading that window. The constructor
 * resolves the window once, sets frameType and isPalette, caches two fallback icons, and then
 * calls init(). installListeners registers a window handler and a property handler on the window.
 * These route window events into updateButtonsAndActions, repaint or an orientation update.
 * dispose removes both handlers and clears window, after which isActive and the Frame-based
 * queries return false.
 */
package com.incors.plaf.alloy;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Alloy's custom TitlePane.
 */
public class AlloyFrameTitlePane extends AlloyTitlePane
{
	/**
	 * Stays null when the root pane has no window ancestor, and is cleared by dispose, so every
	 * method that needs the window checks for null or instanceof first.
	 */
	private Window window;
	private WindowHandler windowHandler;
	private WindowPropertyChangeHandler windowPropertyHandler;

	private final Icon defaultIcon;
	private final Icon inactiveIcon;

	public AlloyFrameTitlePane(JRootPane root)
	{
		// The window is resolved only here, so this pane keeps using the window the root pane had
		// when it was constructed.
		window = SwingUtilities.getWindowAncestor(root);
		// frame type 1 = frame, 2 = dialog
		if (window instanceof Frame) {
			frameType = FRAME_TYPE_FRAME;
		} else if (window instanceof Dialog) {
			frameType = FRAME_TYPE_DIALOG;
		}
		Object obj = root.getClientProperty("JRootPane.isPalette");
		// A missing or non-Boolean client property leaves isPalette unchanged, and the property is
		// read only once.
		if (obj instanceof Boolean) {
			isPalette = ((Boolean)obj).booleanValue();
		}
		defaultIcon = UIManager.getIcon("RootPane.titleIcon");
		inactiveIcon = UIManager.getIcon("RootPane.titleInactiveIcon");
		init();
	}

	protected void closeFrame()
	{
		if (window != null) {
			// Posting WINDOW_CLOSING instead of disposing directly lets the window's default close
			// operation and its own listeners decide the outcome.
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		}
	}

	protected void paintIcon(Graphics g, int x, int y)
	{
		Image image = AlloyUtils.getIconImage(window);
		if (image != null) {
			// The window's own icon image wins and is scaled to 16x16 to match getIconWidth.
			// Without one, the cached UIManager icon for the active or inactive state is painted.
			g.drawImage(image, x, y, 16, 16, null);
		} else {
			if (isActive()) {
				defaultIcon.paintIcon(menuBar, g, x, y);
			} else {
				inactiveIcon.paintIcon(menuBar, g, x, y);
			}
		}
	}

	protected int getIconWidth()
	{
		return 16;
	}

	protected String getFrameTitle()
	{
		if (window instanceof Frame) {
			return ((Frame)window).getTitle();
		}
		if (window instanceof Dialog) {
			return ((Dialog)window).getTitle();
		}
		return null;
	}

	protected ComponentOrientation getFrameComponentOrientation()
	{
		return window.getComponentOrientation();
	}

	protected boolean isActive()
	{
		if (window != null) {
			return window.isActive();
		}
		return false;
	}

	protected boolean isFrameClosable()
	{
		// Only windows resolved as a plain frame or dialog in the constructor are closable, so
		// option-pane dialog types get no close action.
		if (frameType == FRAME_TYPE_FRAME || frameType == FRAME_TYPE_DIALOG) {
			return true;
		}
		return false;
	}

	protected boolean isFrameIconifiable()
	{
		if (window instanceof Frame) {
			return true;
		}
		return false;
	}

	protected boolean isFrameIconified()
	{
		if (window instanceof Frame) {
			return (((Frame)window).getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED;
		}
		return false;
	}

	protected boolean isFrameMaximizable()
	{
		if (window instanceof Frame) {
			return ((Frame)window).isResizable()
				&& Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH);
		}
		return false;
	}

	protected boolean isFrameMaximized()
	{
		if (window instanceof Frame) {
			int state = ((Frame)window).getExtendedState();
			// A frame that is both iconified and maximized (state 1|6 = 7) reports as iconified,
			// not maximized, because 7 & 1 is non-zero.
			return (state & Frame.ICONIFIED) == 0 && (state & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH;
		}
		return false;
	}

	protected void iconifyFrame()
	{
		if (window instanceof Frame) {
			Frame frame = (Frame)window;
			// OR keeps the maximized bit, so a later restore returns the frame to maximized rather
			// than normal.
			frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
		}
	}

	protected void maximizeFrame()
	{
		if (window instanceof Frame) {
			Frame frame = (Frame)window;
			// Maximized bounds are refreshed before the state change so the frame fills the area
			// AlloyUtils computes.
			AlloyUtils.updateFrameMaximizedBounds(frame);
			frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
		}
	}

	protected void restoreFrame()
	{
		if (window instanceof Frame) {
			Frame frame = (Frame)window;
			int state = frame.getExtendedState();
			// Restore peels off one layer per call. State 7 becomes 6, which is still maximized,
			// and a second call turns 6 into 0.
			if ((state & Frame.ICONIFIED) == Frame.ICONIFIED) {
				frame.setExtendedState(state & ~Frame.ICONIFIED);
			} else {
				frame.setExtendedState(state & ~Frame.MAXIMIZED_BOTH);
			}
		}
	}

	protected void installListeners()
	{
		if (window != null) {
			// Install and uninstall must pair, because uninstall removes only the handler objects
			// stored by the most recent install.
			windowHandler = new WindowHandler();
			window.addWindowListener(windowHandler);
			window.addWindowStateListener(windowHandler);
			windowPropertyHandler = new WindowPropertyChangeHandler();
			window.addPropertyChangeListener(windowPropertyHandler);
		}
	}

	protected void uninstallListeners()
	{
		if (window != null) {
			window.removeWindowListener(windowHandler);
			window.removeWindowStateListener(windowHandler);
			window.removePropertyChangeListener(windowPropertyHandler);
		}
	}

	protected void dispose()
	{
		uninstallListeners();
		// Cleared only after uninstallListeners, which needs the window to remove the handlers.
		window = null;
	}

	protected Font getTitleFont()
	{
		return UIManager.getFont("RootPane.titleFont");
	}

	protected Color getTitleBackground()
	{
		// Plain frames and unlisted types, including FRAME_TYPE_DIALOG, fall back to the RootPane
		// key. Only the option-pane dialog types get their own colour.
		switch (frameType) {
		case FRAME_TYPE_FRAME:
			return UIManager.getColor("RootPane.titleBackground");
		case FRAME_TYPE_INFORMATION_DIALOG:
			return UIManager.getColor("OptionPane.informationDialog.titlePane.background");
		case FRAME_TYPE_QUESTION_DIALOG:
			return UIManager.getColor("OptionPane.questionDialog.titlePane.background");
		case FRAME_TYPE_WARNING_DIALOG:
			return UIManager.getColor("OptionPane.warningDialog.titlePane.background");
		case FRAME_TYPE_ERROR_DIALOG:
			return UIManager.getColor("OptionPane.errorDialog.titlePane.background");
		}
		return UIManager.getColor("RootPane.titleBackground");
	}

	protected Color getTitleForeground()
	{
		switch (frameType) {
		case FRAME_TYPE_FRAME:
			return UIManager.getColor("RootPane.titleForeground");
		case FRAME_TYPE_INFORMATION_DIALOG:
			return UIManager.getColor("OptionPane.informationDialog.titlePane.foreground");
		case FRAME_TYPE_QUESTION_DIALOG:
			return UIManager.getColor("OptionPane.questionDialog.titlePane.foreground");
		case FRAME_TYPE_WARNING_DIALOG:
			return UIManager.getColor("OptionPane.warningDialog.titlePane.foreground");
		case FRAME_TYPE_ERROR_DIALOG:
			return UIManager.getColor("OptionPane.errorDialog.titlePane.foreground");
		}
		return UIManager.getColor("RootPane.titleForeground");
	}

	protected Color getIndicatorColor()
	{
		switch (frameType) {
		case FRAME_TYPE_FRAME:
			// Frames reuse the title background as their indicator colour.
			return UIManager.getColor("RootPane.titleBackground");
		case FRAME_TYPE_INFORMATION_DIALOG:
			return UIManager.getColor("OptionPane.informationDialog.indicatorColor");
		case FRAME_TYPE_QUESTION_DIALOG:
			return UIManager.getColor("OptionPane.questionDialog.indicatorColor");
		case FRAME_TYPE_WARNING_DIALOG:
			return UIManager.getColor("OptionPane.warningDialog.indicatorColor");
		case FRAME_TYPE_ERROR_DIALOG:
			return UIManager.getColor("OptionPane.errorDialog.indicatorColor");
		}
		return UIManager.getColor("RootPane.titleBackground");
	}

//------------------------------------------- Inner classes ------------------------------------------------------------------------

	/**
	 * WindowHandler is responsible for updating the button states
	 * based on the state of the Window
	 */
	private class WindowHandler extends WindowAdapter
	{
		public void windowDeiconified(WindowEvent we)
		{
			// If a maximized frame's maximized bounds changed while it was
			// iconified, iconify and restore it so it picks up the new bounds.
			if (window instanceof Frame) {
				if (isFrameMaximized()) {
					Rectangle maxBounds = ((Frame)window).getMaximizedBounds();
					// A copy is taken so the comparison sees the bounds as they were before
					// updateFrameMaximizedBounds runs.
					Rectangle oldBounds = maxBounds == null ? null : new Rectangle(maxBounds);
					AlloyUtils.updateFrameMaximizedBounds((Frame)window);
					Rectangle newBounds = ((Frame)window).getMaximizedBounds();
					// A null old value with a non-null new value counts as a change, and two nulls
					// do not. On a change, state 6 goes to 7 via iconify and back to 6 via
					// restore, so the frame re-applies maximization with the new bounds.
					if (oldBounds == null ? newBounds != null : !oldBounds.equals(newBounds)) {
						iconifyFrame();
						restoreFrame();
					}
				}
			}
		}

		public void windowStateChanged(WindowEvent we)
		{
			// Every iconify, maximize or restore transition refreshes the buttons and actions.
			updateButtonsAndActions();
		}
	}

	private class WindowPropertyChangeHandler implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent pe)
		{
			String name = pe.getPropertyName();
			// The title changes only the painted text, so a repaint suffices. The three capability
			// flags change which buttons apply, and any other property name is ignored.
			if (name.equals("title")) {
				repaint();
			} else if (name.equals("closable")) {
				updateButtonsAndActions();
			} else if (name.equals("maximizable")) {
				updateButtonsAndActions();
			} else if (name.equals("iconable")) {
				updateButtonsAndActions();
			} else if (name.equals("componentOrientation")) {
				setComponentOrientation(window.getComponentOrientation());
			}
		}
	}
	
}// end class AlloyFrameTitlePane
