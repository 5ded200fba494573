/*
 * A Swing frame that sends the window close button through cancelButtonAction instead of closing
 * directly, and binds Escape, F1, F3 and F5 in the root pane's maps to cancel, help, find-next and
 * refresh actions. A single static root frame, set once, acts as an event hub. Child frames
 * register as its listeners, and a ChildCloseEvent fired on it makes the children that receive it
 * run cancelButtonAction, which also unregisters them. Escape hides a visible registered popup
 * menu before it falls through to cancelling. A nested tracker remembers the last bounds the frame
 * had while visible in normal state.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.HSHelpBroker;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.KeyEventInterceptor;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSuspendingSwingWorker;
import com.elratia.common.core.event.EventQueue;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.event.SimpleEventSubject;
import com.elratia.common.core.util.HelpInfo;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JWindow;
import javax.swing.KeyStroke;

public class HSJFrame extends JFrame implements HSWindow, SimpleEventListener, SimpleEventSubject
{
	/**
	 * Together with defaultHelpID, this is read by the F1 action when the key is pressed, not when
	 * it is bound, so the action always uses the values from the latest setDefaultHelp call.
	 */
	private HelpInfo helpInfo = null;
	private String defaultHelpID = null;

	/**
	 * Static, so one value is shared by every frame in the JVM; setRootFrame lets it be assigned
	 * only once.
	 */
	private static HSJFrame rootFrame = null;

	/**
	 * Created lazily by addListener; while it is null, fireGenericEvent drops events and
	 * removeListener returns null.
	 */
	private EventQueue eventQueue;

	/**
	 * Created on first registration; the Escape binding checks these menus before it runs the
	 * cancel action.
	 */
	private Vector<JPopupMenu> popupMenus = null;

	private WindowSizeTracker windowSizeTracker = null;

	public HSJFrame()
	{
		internal_setupFrame();
	}

	/**
	 * Duplicates are skipped through contains, which compares with equals.
	 */
	public void registerPopupMenu(JPopupMenu pm)
	{
		if (popupMenus == null)
			popupMenus = new Vector<JPopupMenu>(1);

		if (!popupMenus.contains(pm))
			popupMenus.add(pm);
	}

	/**
	 * Override in subclass if cancel needs specific processing.
	 */
	public void cancelButtonAction()
	{
		// Set here so wasClosed() is true at once, without waiting for the windowClosed event that
		// dispose triggers.
		wasClosed = true;
		this.setVisible(false);
		this.dispose();
		KeyEventInterceptor.setIntercept(this, false);

		// Unregisters from the root frame, so later child-close events no longer reach this frame.
		if (HSJFrame.getRootFrame() != null)
			HSJFrame.getRootFrame().removeListener(this);
	}

	private boolean wasClosed = false;

	public boolean wasClosed()
	{
		return wasClosed;
	}

	private void internal_setupFrame()
	{
		wasClosed = false;

		setupGlassPane();

		// With DO_NOTHING_ON_CLOSE the close button does not hide the frame by itself; the
		// windowClosing handler below routes it through cancelButtonAction, so subclass overrides
		// of that method apply.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancelButtonAction();
			}

			/**
			 * When the frame is restored, closes any popups still shown
			 * as unfocusable windows owned by this frame.
			 */
			public void windowDeiconified(WindowEvent e)
			{
				cleanupPopups();
			}

			public void windowClosed(WindowEvent ev)
			{
				// Also covers disposal through paths other than cancelButtonAction.
				wasClosed = true;
			}
		});

		// The tracker registers itself as a component and window-state listener in its
		// constructor, so getLastNormalBounds depends on this line.
		windowSizeTracker = new WindowSizeTracker(this);
	}

	private void cleanupPopups()
	{
		Window[] ownedWindows = getOwnedWindows();
		for (int i = 0; i < ownedWindows.length; i++)
		{
			if (ownedWindows[i] instanceof JWindow)
			{
				JWindow window = (JWindow) ownedWindows[i];
				// Only unfocusable JWindows are treated as leftover popups; focusable owned
				// windows stay open.
				if (!window.getFocusableWindowState())
				{
					window.setVisible(false);
					window.dispose();
				}
			}
		}
	}

	public void setCancelAction(final AbstractAction cancelAction)
	{
		if (cancelAction == null)
		{
			throw new NullPointerException("cancelAction must not be null.");
		}

		// Bound WHEN_IN_FOCUSED_WINDOW, so Escape fires whichever component in the frame has
		// focus; a later call replaces the action under the same "Cancel" key.
		KeyStroke ks = KeyStroke.getKeyStroke("ESCAPE");
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "Cancel");
		rootPane.getActionMap().put("Cancel", new AbstractAction()
		{
			public void actionPerformed(java.awt.event.ActionEvent ev)
			{
				// Escape closes at most one popup per press: the first visible registered menu, in
				// registration order, is hidden and the cancel is skipped. For example, with one
				// menu open, the first Escape hides the menu and the second cancels the frame.
				if (popupMenus != null)
				{
					for (int i = 0; i < popupMenus.size(); i++)
					{
						JPopupMenu pm = popupMenus.elementAt(i);
						if (pm != null)
							if (pm.isVisible())
							{
								pm.setVisible(false);
								return;
							}
					}
				}
				cancelAction.actionPerformed(ev);
			}
		});
	}

	public void setCancelButton(final JButton cancelButton)
	{
		if (cancelButton == null)
		{
			throw new NullPointerException("Button must not be null.");
		}

		// Escape clicks the button, so it runs the same listeners as pressing the button.
		setCancelAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				cancelButton.doClick();
			}
		});
	}

	public void setDefaultButton(final JButton defaultButton)
	{
		if (defaultButton == null)
		{
			throw new NullPointerException("Button must not be null.");
		}
		getRootPane().setDefaultButton(defaultButton);
	}

	public void setDefaultHelp(AbstractHelpMapID mapID)
	{
		// mapID must be non-null, because both of its getters are called on it.
		setDefaultHelp(mapID.getHelpInfo(), mapID.getMapID());
	}

	public void setDefaultHelp(HelpInfo hi, String dftHelpID)
	{
		this.helpInfo = hi;
		this.defaultHelpID = dftHelpID;

		KeyStroke ks = KeyStroke.getKeyStroke("F1");
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "F1");
		Action helpAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				HSHelpBroker.showHelpNavigator(HSJFrame.this, helpInfo, 0, defaultHelpID);

			}
		};
		rootPane.getActionMap().put("F1", helpAction);
	}

	public void setFindNextAction(AbstractAction findNextAction)
	{
		if (findNextAction == null)
		{
			throw new NullPointerException("Action must not be null.");
		}

		KeyStroke ks = KeyStroke.getKeyStroke("F3");
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "F3");
		rootPane.getActionMap().put("F3", findNextAction);
	}

	public void setFindNextButton(final JButton findNextButton)
	{
		if (findNextButton == null)
		{
			throw new NullPointerException("Button must not be null.");
		}

		setFindNextAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				if (findNextButton != null)
					findNextButton.doClick();
			}
		});

	}

	public void setRefreshAction(AbstractAction refreshAction)
	{
		if (refreshAction == null)
		{
			throw new NullPointerException("Action may not be null.");
		}

		KeyStroke ks = KeyStroke.getKeyStroke("F5");
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, "F5");
		rootPane.getActionMap().put("F5", refreshAction);
	}

	public void setRefreshButton(final JButton refreshButton)
	{
		if (refreshButton == null)
		{
			throw new NullPointerException("Button must not be null.");
		}

		setRefreshAction(new AbstractAction()
		{
			public void actionPerformed(ActionEvent ev)
			{
				refreshButton.doClick();
			}
		});
	}

	public void setRefreshComponent(final SortableComponent sortComp)
	{
		setRefreshAction(new AbstractAction()
		{
			public void actionPerformed(java.awt.event.ActionEvent ev)
			{
				sortComp.reload();
			}
		});
	}

	private void setupGlassPane()
	{
		// An empty mouse listener makes the glass pane consume mouse events
		// while it is visible.
		JPanel glassPane = (JPanel) getRootPane().getGlassPane();
		// With traversal keys disabled, Tab and Shift-Tab reach the glass pane as key events
		// instead of moving focus.
		glassPane.setFocusTraversalKeysEnabled(false);
		glassPane.addMouseListener(new MouseAdapter()
		{
		});
	}

	/**
	 * Returns the root frame for this application.
	 */
	public static HSJFrame getRootFrame()
	{
		return rootFrame;
	}

	/**
	 * Sets the root frame for this application. Only allowed to be set
	 * once.
	 */
	public static void setRootFrame(HSJFrame newRootFrame)
	{
		// This check comes before the null check, so a second call fails even when its argument is
		// null.
		if (rootFrame != null)
		{
			throw new RuntimeException("Application Root Frame is already set.");
		}
		ValidationHelper.checkForNull("Root Frame", newRootFrame);

		rootFrame = newRootFrame;
	}

	/**
	 * Register a new child with the root frame.
	 */
	public static void registerWithRootFrame(HSJFrame child)
	{
		ValidationHelper.checkForNull("Child Frame", child);

		// setRootFrame must be called before any child is registered.
		if (rootFrame == null)
			throw new IllegalStateException("Root Frame must be set first.");

		// After this the child receives events fired on the root, and serviceEvent reacts to
		// ChildCloseEvent.
		rootFrame.addListener(child);
	}

	public void setFrameIcon(String imagePath)
	{
		// If no icon is returned, the frame keeps its current icon.
		ImageIcon frameIcon = ImageHandling.getIconFromClasspath(imagePath);
		if (frameIcon != null)
		{
			setIconImage(frameIcon.getImage());
		}
	}

	public void addListener(SimpleEventListener child)
	{
		if (eventQueue == null)
			eventQueue = new EventQueue();

		eventQueue.addListener(child);
	}

	public SimpleEventListener removeListener(SimpleEventListener child)
	{
		if (eventQueue == null)
			return null;

		return eventQueue.removeListener(child);
	}

	public void fireGenericEvent(GenericEvent event, boolean wait)
	{
		if (eventQueue != null)
			eventQueue.addEvent(event, wait);
	}

	/**
	 * Marker type with no members; serviceEvent recognises it only through instanceof.
	 */
	protected class ChildCloseEvent extends GenericEvent
	{
	}

	/**
	 * Goes through this frame's own queue, so it reaches only listeners added to this frame, such
	 * as the children of the root frame.
	 */
	public void fireChildCloseEvent()
	{
		fireGenericEvent(new ChildCloseEvent(), true);
	}

	/**
	 * Every event type other than ChildCloseEvent is ignored.
	 */
	public void serviceEvent(GenericEvent genericEvent)
	{
		if (genericEvent instanceof ChildCloseEvent)
			cancelButtonAction();
	}

	/**
	 * One counter per frame is passed to every suspendAndRun call made on it.
	 */
	private SuspendCounter suspendAndRunCounter = new SuspendCounter();

	public void suspendAndRun(SwingWorkerTarget worker)
	{
		WindowSuspendingSwingWorker.suspendAndRun((Window) this, worker, suspendAndRunCounter);
	}

	/**
	 * @return the lastNormalBounds
	 */
	public java.awt.Rectangle getLastNormalBounds()
	{
		// Returns null until the frame has been moved, resized or shown while visible in normal
		// state.
		return windowSizeTracker.getLastNormalBounds();
	}

	/**
	 * ComponentListener for tracking the window size.
	 */
	private static class WindowSizeTracker implements ComponentListener, WindowStateListener
	{
		private final HSJFrame frame;
		private Rectangle lastNormalBoundsOld;
		private Rectangle lastNormalBounds;

		public WindowSizeTracker(HSJFrame window)
		{
			frame = window;
			window.addComponentListener(this);
			window.addWindowStateListener(this);
		}

		public void windowStateChanged(WindowEvent e)
		{
			// If the stored normal bounds equal the current, maximized bounds, an update recorded
			// during the change is undone. For example, the stored bounds change from
			// 100,100,800,600 to 0,0,1920,1080 while maximizing, then revert to the 800x600
			// rectangle.
			if ((e.getOldState() == Frame.NORMAL && e.getNewState() == Frame.MAXIMIZED_BOTH))
			{
				if (frame.getBounds().equals(lastNormalBounds))
					setLastNormalBounds(lastNormalBoundsOld);

			}
		}

		public void componentHidden(ComponentEvent e)
		{
		}

		public void componentMoved(ComponentEvent e)
		{
			updateBounds();
		}

		public void componentResized(ComponentEvent e)
		{
			updateBounds();
		}

		public void componentShown(ComponentEvent e)
		{
			updateBounds();
		}

		private void updateBounds()
		{
			// Hidden frames and maximized or iconified states leave the stored bounds unchanged.
			if (frame.isVisible() && frame.getExtendedState() == Frame.NORMAL)
			{
				setLastNormalBounds(frame.getBounds());
			}
		}

		/**
		 * @return the lastNormalBounds
		 */
		public Rectangle getLastNormalBounds()
		{
			return lastNormalBounds;
		}

		/**
		 * @param size
		 *            the lastNormalBounds to set
		 */
		private void setLastNormalBounds(Rectangle size)
		{
			// Only the single previous value survives; two updates in a row discard the older one.
			lastNormalBoundsOld = lastNormalBounds;
			lastNormalBounds = size;
		}
	}
}
