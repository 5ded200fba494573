package com.elratia.common.client.util;

import com.elratia.common.client.components.HSJFrame;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This is the one location for ordinance that controls the initial layout and placement of
 * windows upon being displayed.
 * 
 */
public class WindowSizing {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(WindowSizing.class.getName());

    /**
     * This is the suffix that will be added to a key when storing the extended frame state. The
     * extended frame state is an integer that tells whether a given frame is currently maximized in
     * one direction or another, or neither.
     */
    public static final String EXT_FRAME_STATE = ".ext_frame_state";

    private static final String LOW_RESOLUTION_WARNING = ".low_resolution_warning";

    /**
     * Integer division rounds toward zero, so an odd width or height puts the center half a pixel
     * left or up; for x=10, width=5 the center x is 12.
     */
    private static Point getCenterOfRectangle(Rectangle r) {
        Point center = new Point();
        center.x = (r.width / 2) + r.x;
        center.y = (r.height / 2) + r.y;
        return center;
    }

    /**
     * This centers the provided window to the current screen.
     */
    public static void centerWindow(final Window window, boolean pack) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    centerWindow(window, pack);
                }
            });
            return;
        }
        // Packing or validating comes first so the bounds read below reflect the final preferred
        // size rather than a stale one.
        packOrValidateWindow(window, pack);
        fitWindowInScreen(window);

        Rectangle screenRect = getScreenRectangle(window);
        Rectangle windowRect = window.getBounds();

        // A window that already fills the whole usable screen area has nothing to center, so its
        // bounds are left alone.
        if (windowRect.equals(screenRect)) {
            return;
        }

        Point screenCenter = getScreenCenter(window);

        // Centering can push the window past a screen edge when it is close to the screen size, so
        // the result is clamped back into the screen rectangle.
        Rectangle centeredRect = centerRectangleOverPoint(windowRect, screenCenter);
        centeredRect = fitRectangleInRectangle(screenRect, centeredRect);

        final Rectangle finalRect = centeredRect;

        // The bounds are computed and applied on the event dispatch thread; a call from another
        // thread is queued as a whole, so the change lands after this method returns.
        invokeOnAWTThread(new Runnable() {
            @Override
            public void run() {
                window.setBounds(finalRect);
            }
        });
    }

    /**
     * Centers the child over the parent's bounds but keeps it inside the screen that holds the
     * parent, not necessarily the child's own screen.
     */
    public static void centerWindowOverWindow(Window parent, final Window child, boolean pack) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    centerWindowOverWindow(parent, child, pack);
                }
            });
            return;
        }
        // Without a parent, center the child on its screen instead.
        if (parent == null) {
            centerWindow(child, pack);
            return;
        }

        packOrValidateWindow(child, pack);
        fitWindowInScreen(child);

        // The parent's screen is the one to clamp against, because the child is about to be moved
        // over the parent.
        Rectangle screenRect = getScreenRectangle(parent);

        Rectangle childRect = child.getBounds();

        if (childRect.equals(screenRect)) {
            return;
        }

        Rectangle parentRect = parent.getBounds();
        Point parentCenter = getCenterOfRectangle(parentRect);
        Rectangle centeredRect = centerRectangleOverPoint(childRect, parentCenter);

        centeredRect = fitRectangleInRectangle(screenRect, centeredRect);

        final Rectangle finalRect = centeredRect;

        invokeOnAWTThread(new Runnable() {
            @Override
            public void run() {
                child.setBounds(finalRect);
            }
        });
    }

    /**
     * This methods will attempt to size and place the input window so that it fits into its host
     * screen. The algorithm being used first determines the rectangle for the screen, and then
     * compares it to the current rectangle of the window. The retangle of the window is then
     * adjusted until it fits inside the screen.
     * <p>
     * If the window is wider or taller than the screen, it is moved to the screen's edge and its
     * width or height is reduced to that of the screen.
     * 
     * @param window
     *            The window to adjust.
     */
    public static void fitWindowInScreen(final Window window) {
        Rectangle screenRect = getScreenRectangle(window);
        Rectangle windowRect = window.getBounds();
        final Rectangle newRect = fitRectangleInRectangle(screenRect, windowRect);
        if (!newRect.equals(windowRect)) {
            invokeOnAWTThread(new Runnable() {
                @Override
                public void run() {
                    window.setBounds(newRect);
                }
            });
        }
    }

    /**
     * @param outer
     *            The rectangle that is used as the fixed space to fit within.
     * @param inner
     *            The rectangle that is adjusted to fit within outer.
     * @return The compressed version of inner as it will fit into outer.
     */
    public static Rectangle fitRectangleInRectangle(Rectangle outer, Rectangle inner) {
        // Returns the same instance, not a copy, when it already fits; callers that compare with
        // equals see no change.
        if (outer.contains(inner)) {
            return inner;
        }

        // The caller's rectangle is never modified; all adjustments go to this copy.
        Rectangle workInner = new Rectangle(inner);

        // Make sure left edge is in the screen first.
        if (workInner.x < outer.x) {
            workInner.translate((outer.x - workInner.x), 0);
        }

        // Make sure top edge is in the screen first.
        if (workInner.y < outer.y) {
            workInner.translate(0, (outer.y - workInner.y));
        }

        if (outer.contains(workInner)) {
            return workInner;
        }

        // Bottom.
        int bottomOverflow = (workInner.y + workInner.height) - (outer.y + outer.height);

        if (bottomOverflow > 0) {
            // Only adjust if possible.
            if (bottomOverflow < (workInner.y - outer.y)) {
                workInner.translate(0, -1 * bottomOverflow);
            }
            else {
                workInner.y = outer.y;
                // Just set the rectangle to be as big as the screen if this is not going to fit.
                if (workInner.height > outer.height) {
                    workInner.height = outer.height;
                }
            }
        }

        // Right.
        int rightOverflow = (workInner.x + workInner.width) - (outer.x + outer.width);

        if (rightOverflow > 0) {
            if (rightOverflow < (workInner.x - outer.x)) {
                workInner.translate(-1 * rightOverflow, 0);
            }
            else {
                workInner.x = outer.x;
                // Just set the rectangle to be as big as the screen if this is not going to fit.
                if (workInner.width > outer.width) {
                    workInner.width = outer.width;
                }
            }
        }

        return workInner;
    }

    /**
     * Runs immediately on the event dispatch thread; from any other thread it is queued, so
     * callers reading bounds afterwards may see the old size.
     */
    private static void packOrValidateWindow(final Window window, final boolean pack) {

        invokeOnAWTThread(new Runnable() {
            @Override
            public void run() {
                if (pack) {
                    window.pack();
                }
                else {
                    window.validate();
                }
            }
        });
    }

    /**
     * Shows a one-time warning when the usable screen area is below 800x600; the per-key property
     * of "0" suppresses it, and a missing property means show.
     */
    public static void validateScreenResolution(IApplicationConfigManager manager, String key, Window window) {
        int minWidth = 800;
        int minHeight = 600;

        Rectangle screenRect = getScreenRectangle(window);

        // Subtracting the origin from the size shrinks the reported size on screens not at the
        // origin; for a screen at x=1920, width=1920 the width used is 0, so secondary screens to
        // the right or below always fail the check.
        Dimension screenSize = new Dimension(screenRect.width - screenRect.x, screenRect.height - screenRect.y);

        if (screenSize.getWidth() < minWidth || screenSize.getHeight() < minHeight) {
            String lowres = manager.getProperty(key + LOW_RESOLUTION_WARNING);
            if (lowres == null) {
                lowres = "1";
            }
            // A stored value that is not an integer makes parseInt throw NumberFormatException out
            // of this method.
            int showMessage = Integer.parseInt(lowres);

            String title = rbh.getText("ResWarningTitle");
            String error = rbh.getMsg("ResWarning", String.valueOf(minWidth), String.valueOf(minHeight),
                    String.valueOf((int) screenSize.getWidth()), String.valueOf((int) screenSize.getHeight()));

            JPanel pnlDontShowAgain = new JPanel();
            JLabel lblDontShowAgain = new JLabel(error);
            JCheckBox cbDontShowAgain = new JCheckBox(rbh.getText("do_not_display_again"));
            // The box starts checked, so closing the dialog without touching it turns the warning
            // off for this key.
            cbDontShowAgain.setSelected(true);
            pnlDontShowAgain.setLayout(new GridBagLayout());
            pnlDontShowAgain.add(lblDontShowAgain, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
            pnlDontShowAgain.add(cbDontShowAgain, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 6, 0), 0, 0));
            if (showMessage > 0) {
                JOptionPane.showMessageDialog(null, pnlDontShowAgain, title, JOptionPane.WARNING_MESSAGE);
                if (cbDontShowAgain.isSelected()) {
                    showMessage = 0;
                    manager.setProperty(key + LOW_RESOLUTION_WARNING, String.valueOf(showMessage));
                }
            }
        }
    }

    /**
     * Returns the usable area, excluding taskbars and other insets, of the screen holding the
     * window's center, in virtual screen coordinates.
     */
    public static Rectangle getScreenRectangle(Window window) {

        Toolkit tk = Toolkit.getDefaultToolkit();

        Point windowCenter = getCenterOfRectangle(window.getBounds());

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        GraphicsDevice[] gds = ge.getScreenDevices();
        GraphicsConfiguration gc = null;
        Rectangle screenBounds = null;

        // We must find the screen that intercepts the center of the
        // frame we are trying to show.
        if (window.getGraphicsConfiguration().getBounds().contains(windowCenter)) {
            gc = window.getGraphicsConfiguration();
        }
        else {
            // Both loops stop at the first configuration whose bounds contain the center; later
            // overlapping ones are ignored.
            for (int i = 0; (gc == null) && (i < gds.length); i++) {
                GraphicsConfiguration[] gcs = gds[i].getConfigurations();

                for (int j = 0; (gc == null) && (j < gcs.length); j++) {
                    if (gcs[j].getBounds().contains(windowCenter)) {
                        gc = gcs[j];
                    }
                }
            }
        }

        // If the center lies on no screen, as with a window placed fully off-screen, the window's
        // own configuration is used.
        if (gc == null) {
            gc = window.getGraphicsConfiguration();
        }

        // We have to consider the size of the taskbar that might exist on the screen and
        // either size to the available area or shift the window location to not be obscured.

        screenBounds = gc.getBounds();

        Dimension screenSize = new Dimension(screenBounds.width, screenBounds.height);

        // The difference between the screen size and the insets will give us the available
        // drawing area for the window.
        Insets insets = tk.getScreenInsets(gc);

        // Worked example: bounds 0,0 1920x1080 with a 40-pixel bottom taskbar gives 0,0 1920x1040.
        Rectangle screenRect = new Rectangle(screenBounds.x + insets.left, screenBounds.y + insets.top, screenSize.width
                - insets.right - insets.left, screenSize.height - insets.bottom - insets.top);

        return screenRect;
    }

    public static Point getScreenCenter(Window window) {
        Rectangle screenRect = getScreenRectangle(window);
        return getCenterOfRectangle(screenRect);
    }

    /**
     * This will move a rectangle over a target point centered at this point.
     * 
     * @param r
     *            The rectangle to move.
     * @param p
     *            The target point.
     * @return The input rectangle centered over the target point.
     */
    public static Rectangle centerRectangleOverPoint(Rectangle r, Point p) {
        Rectangle rect = new Rectangle(r);

        Point centerRect = getCenterOfRectangle(rect);

        // The offset is applied with translate, so width and height are kept and only the location
        // changes.
        int diffx = p.x - centerRect.x;
        int diffy = p.y - centerRect.y;

        // This moves the rectangle so that its center point is over the target point.
        rect.translate(diffx, diffy);

        return rect;
    }

    /**
     * This method restores window settings given the saved values found under the given key. The
     * location and size are read from the manager under the given key, and the extended frame
     * state under the given key plus {@link #EXT_FRAME_STATE}.
     * <p>
     * The restoration can not happen unless this is being called on the AWT thread, so if this is
     * not the thread we are on, this will actually have to call SwingUtilities.invokeAndWait on a
     * runnable object.
     * <p>
     * When this code is run from an object constructor, and that constructor has a frame passed to
     * it as an argument, then the frame can be passed here and the window will be centered over it.
     * If there is no such frame, the window is centered on its screen.
     * <p>
     * This will automatically restore frame state as well and make sure that the window is
     * positioned inside of the screen boundaries, centering it if no previous size is found.
     * <p>
     * If the size that is to be used is known in advance, it can be passed under the
     * defaultDimensions argument, but the dimension will only be used if no other dimension is
     * saved under the key property.
     * 
     * @param manager
     *            A valid instance of a IApplicationConfigManager from which to retrieve the window
     *            size and location.
     * @param key
     *            The key for which the window settings will be found.
     * @param window
     *            The window to adjust based on the settings.
     * @param defaultDimension
     *            An optional dimension to use if no other dimension is saved under the key.
     * @param parent
     *            The window who to center over if the provided window needs to be centered.
     *            If set to null, then the window is centered on its screen.
     */
    @SuppressWarnings("boxing")
    public static void restoreWindowSettings(IApplicationConfigManager manager, String key, final Window window,
            Dimension defaultDimension, Frame parent) {
        // The three checks run before any settings are read, so a missing argument fails before
        // the window is touched.
        ValidationHelper.checkForNull("Application Config Manager", manager);
        ValidationHelper.checkForNull("Key", key);
        ValidationHelper.checkForNull("Window", window);

        // Get the location.
        Point p = manager.getPoint(key);
        // Get the size.
        Dimension savedDimension = manager.getDimension(key);

        // If we can set the location, then do it now. If we can't set it ourselves, it is
        // probably okay.
        if (p != null) {
            // The location is set directly on the calling thread, unlike the size, which is set on
            // the event dispatch thread.
            window.setLocation(p);
        }

        // A saved size always wins over the default; the default is used only when nothing is
        // stored under the key.
        Dimension dimToUse = null;

        // Make sure the dimension to use is properly set.
        if (savedDimension != null) {
            dimToUse = savedDimension;
        }
        else if (defaultDimension != null) {
            dimToUse = defaultDimension;
        }

        // If the dimension is not null then it can be used!
        if (dimToUse != null) {
            // Always use the final copy of the dimension.
            final Dimension finalDim = dimToUse;

            // Set the size on the AWT thread since Swing components should be manipulated
            // on that thread.
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    window.setSize(finalDim);
                }
            };

            // Does this need to be run on the AWT Thread?
            if (SwingUtilities.isEventDispatchThread()) {
                // We are already on.
                runner.run();
            }
            else {
                try {
                    // We are not on the swing thread, so we have to sync up.
                    SwingUtilities.invokeAndWait(runner);
                }
                catch (InterruptedException ex) {
                }
                catch (InvocationTargetException ex) {
                    // A failure inside setSize on the event thread is rethrown unchecked, ending
                    // the restore before the frame state and fitting steps.
                    throw new RuntimeException("Unable to restore window settings", ex);
                }
            }
        }

        // Make sure the window is actually a frame.
        if (window instanceof Frame) {
            Frame frame = (Frame) window;
            // Retrieve the extended state.

            try {
                // This can be overridden to be 0 if the store for this was done with the extended
                // state already set as not maximized in one direction or another. We can reset the
                // size to the last preferred size even if we were in maximize mode while the window
                // was closed.
                int extState = Integer.parseInt(manager.getProperty(key + EXT_FRAME_STATE));

                // The iconified bit is cleared so a restored frame never opens minimized, even if
                // the stored value still has it.
                extState = removeIconifiedBit(extState);

                frame.setExtendedState(extState);

                // A frame maximized in either direction needs no centering or fitting.
                if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0) {
                    return;
                }
            }
            catch (Exception ex) {
                // Forget about: It doesn't matter if did not already exist
                // because the extended state is the default anyway, and
                // this may have failed because we never stored an object to
                // represent this in the application configuration manager.
            }
        }

        // Centering happens only when no size was saved; with a saved size the saved location is
        // kept and only fitted into the screen.
        if (savedDimension == null) {
            if (parent != null) {
                centerWindowOverWindow(parent, window, false);
            }
            else {
                WindowSizing.centerWindow(window, false);
            }
        }
        WindowSizing.fitWindowInScreen(window);
    }

    /**
     * A convenience method to restore settings where the default size will just be the current
     * size of the window.
     * 
     * @param manager
     *            A valid instance of a IApplicationConfigManager from which to retrieve the window
     *            size and location.
     * @param key
     *            The key for which the window settings will be found.
     * @param window
     *            The window to adjust based on the settings.
     */
    public static void restoreWindowSettings(IApplicationConfigManager manager, String key, Window window) {
        // The current size serves as the default, so a window with nothing stored keeps its size
        // and is centered on its screen.
        restoreWindowSettings(manager, key, window, window.getSize(), null);
    }

    /**
     * A convenience method to restore settings for the provided key and size to apply if no
     * previous dimension was found.
     * 
     * @param manager
     *            A valid instance of a IApplicationConfigManager from which to retrieve the window
     *            size and location.
     * @param key
     *            The key for which the window settings will be found.
     * @param window
     *            The window to adjust based on the settings.
     * @param defaultDimension
     *            An optional dimension to use if no other dimension is saved under the key.
     */
    public static void restoreWindowSettings(IApplicationConfigManager manager, String key, Window window,
            Dimension defaultDimension) {
        restoreWindowSettings(manager, key, window, defaultDimension, null);
    }

    /**
     * Store the current bounds of the input frame under the given key. This storage will include
     * the last normal location and dimension of the window. This will also remove the iconified bit
     * from the extended frame state to make sure that upon restoring the window, that it doesn't
     * open as iconified.
     * 
     * @param manager
     *            The application configuration manager from which to store the window setting. This
     *            should be the instance of the application configuration manager that will be
     *            stored for this user. This is take as an input so that the calling class is the
     *            one that decides when the changes should be committed to persistent storage.
     * @param key
     *            The key in the manager under which the window setting will be saved.
     * @param window
     *            The frame that will be generating the settings to be stored in the manager under
     *            the input key.
     */
    public static void storeWindowSettings(IApplicationConfigManager manager, String key, HSJFrame window) {
        ValidationHelper.checkForNull("Manager", manager);
        ValidationHelper.checkForNull("Key", key);
        ValidationHelper.checkForNull("Window", window);

        // The state is taken from the frame, while the point and size below come from the last
        // normal bounds, so a maximized frame restores to its unmaximized size.
        int extState = window.getExtendedState();

        extState = removeIconifiedBit(extState);

        manager.setProperty(key + EXT_FRAME_STATE, String.valueOf(extState));

        Rectangle r = window.getLastNormalBounds();

        // Without last normal bounds only the frame state is stored; any older point and size
        // under the key stay.
        if (r != null) {
            manager.setPoint(key, new Point(r.x, r.y));
            manager.setDimension(key, new Dimension(r.width, r.height));
        }
    }

    private static int removeIconifiedBit(int extendedState) {
        if ((extendedState & Frame.ICONIFIED) != 0) {
            // XOR is applied only after checking the bit is set; without the check it would turn
            // iconified on instead of off.
            extendedState = extendedState ^ Frame.ICONIFIED;
        }

        return extendedState;
    }

    public static void cascadeWindowOverWindow(Window parent, final Window child, boolean pack) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    cascadeWindowOverWindow(parent, child, pack);
                }
            });
            return;
        }
        // Without a parent, center the child on its screen instead.
        if (parent == null) {
            centerWindow(child, pack);
            return;
        }

        // The offset is the larger of the parent's left and top insets, roughly the title bar
        // height, so each child sits one step down and right.
        Insets insets = parent.getInsets();
        int shiftAmount = Math.max(insets.left, insets.top);

        packOrValidateWindow(child, pack);
        fitWindowInScreen(child);

        Rectangle screenRect = getScreenRectangle(parent);

        Rectangle childRect = child.getBounds();

        if (childRect.equals(screenRect)) {
            return;
        }

        Rectangle parentRect = parent.getBounds();
        Point parentUpperLeft = parentRect.getLocation();
        // The child's top-left corner is set relative to the parent's corner, not its center, then
        // fitted back into the parent's screen.
        childRect.setLocation((int) parentUpperLeft.getX() + shiftAmount, (int) parentUpperLeft.getY() + shiftAmount);
        childRect = fitRectangleInRectangle(screenRect, childRect);

        final Rectangle finalRect = childRect;

        invokeOnAWTThread(new Runnable() {
            @Override
            public void run() {
                child.setBounds(finalRect);
            }
        });
    }

    /**
     * Runs immediately when on the event dispatch thread, otherwise queues for later without
     * waiting.
     */
    private static void invokeOnAWTThread(Runnable r) {
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        }
        else {
            SwingUtilities.invokeLater(r);
        }
    }
}
