package com.elratia.common.client.util;

import com.elratia.common.client.components.HSJFrame;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Class which eats all key events to the components of registered windows.
 * Simply make the following call to eat ALL key events to a window:
 *
 *   KeyEventInterceptor.setIntercept(window, true);
 */
public class KeyEventInterceptor extends EventQueue {

	private static Set<Window> windows = new HashSet<Window>();
	private static boolean notIntercepting = true;
	private static KeyEventInterceptor instance = new KeyEventInterceptor();

	private KeyEventInterceptor() {
	}

	/**
	 * Replaces the system queue; key events for windows in the set are dropped and a key press
	 * beeps.
	 */
	protected void dispatchEvent(AWTEvent event) {

		// Key events to blocked windows are swallowed; a key press beeps.
		if (event instanceof KeyEvent && event.getSource() instanceof Component) {
			if (windows.contains(getWindow(event))) {
				if (event.getID() == KeyEvent.KEY_PRESSED) {
					Toolkit.getDefaultToolkit().beep();
				}
			} else {
				super.dispatchEvent(event);
			}
		} else {
			super.dispatchEvent(event);
		}

		// When a frame is activated while a modal dialog holds the focus,
		// give the focus back to the modal dialog.
		if (event instanceof WindowEvent && event.getID() == WindowEvent.WINDOW_ACTIVATED
						&& event.getSource() instanceof HSJFrame) {
			Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
			Component focusedParent = SwingUtilities.getRoot(focused);

			if (focusedParent instanceof JDialog) {
				if (((JDialog)focusedParent).isModal()) {
					focusedParent.requestFocus();
				}
			}
		}
	}

	private Window getWindow(AWTEvent event) {
		Component comp = (Component)event.getSource();

		if (comp instanceof Window) {
			return (Window)comp;
		} else {
			return SwingUtilities.getWindowAncestor(comp);
		}

	}

	/**
	 * Static method for setting a key event interceptor.
	 *
	 * @param window The window that we wish to intercept events on. The interceptor
	 * 							is released by calling setIntercept(window, false);
	 *
	 * @param block true if we wish to block all key events, false if we wish to
	 *              release a previously filtered window.
	 */
	public static void setIntercept(Window window, boolean block) {
		// The queue is pushed only once, on the first call, and stays in place even after every
		// window is released.
		if (notIntercepting) {
			setupIntercept();
		}

		// The set is a HashSet, so duplicate blocks and releases of windows not in the set do
		// nothing.
		if (!windows.contains(window) && block) {
			windows.add(window);
		} else if (!block && windows.contains(window)) {
			windows.remove(window);
		}
	}

	private static void setupIntercept() {
		Toolkit.getDefaultToolkit().getSystemEventQueue().push(instance);
		notIntercepting = false;
	}
}
