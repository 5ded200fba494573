package com.elratia.common.client.util;

import com.elratia.common.client.components.HSJFrame;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

public class WindowUtil {

    private WindowUtil() {
    }

    /**
     * A dialog's owner windows are shown first, recursively, so the dialog is never shown over a
     * hidden owner.
     */
    public static void show(final Window w) {

        if (w instanceof Dialog) {
            Component parent = w.getParent();
            if (parent instanceof Window) {
                show((Window) parent);
            }
        }

        // Use invokeLater so the calls are done on the event queue. Operations that need the
        // window to be showing are queued after the setVisible call.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                w.setVisible(true);
            }
        });

        // Queued after setVisible, so deiconifying and raising run after the window is visible.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (w instanceof Frame) {
                    Frame frame = (Frame) w;
                    int state = frame.getExtendedState();
                    // If we are iconified, take us out of that state.
                    if ((state & Frame.ICONIFIED) > 0) {
                        // XOR is safe here because the bit was just tested as set.
                        state ^= Frame.ICONIFIED;
                        frame.setExtendedState(state);
                    }
                }

                // Insure the window has focus by putting it to the front and asking to be
                // focused.
                w.toFront();
                w.requestFocus();
            }
        });
    }

    /**
     * Returns the first match in getAll order, which is breadth-first from the top-level frames.
     */
    public static Dialog getModalDialog() {
        Window[] array = getAll();
        for (int i = 0; i < array.length; i++) {
            Window w = array[i];
            if (w instanceof Dialog) {
                Dialog d = (Dialog) w;
                // Only consider it to be modal if it is showing and can have focus.
                if (d.isModal() && d.isShowing() && d.getFocusableWindowState()) {
                    return d;
                }
            }
        }

        return null;
    }

    public static Window getCurrent() {
        // First check for a modal dialog
        Dialog d = getModalDialog();
        if (d != null) {
            return d;
        }

        Frame firstFrame = null;

        // Check for the window with the focus
        Window[] array = getAll();
        // Remembers the last frame in the list while searching for a focus owner, even though the
        // variable name says first.
        for (int i = 0; i < array.length; i++) {
            if (array[i].getFocusOwner() != null) {
                return array[i];
            }

            if (array[i] instanceof Frame) {
                firstFrame = (Frame) array[i];
            }
        }

        // Try to find the rootframe
        Window w = HSJFrame.getRootFrame();
        if (w != null) {
            return w;
        }

        // Fall back to the last showing frame found, which
        // only makes sense if there is only one window.
        if (firstFrame != null) {
            return firstFrame;
        }

        return null;
    }

    /**
     * Walks the ownership tree breadth-first from every top-level frame; hidden windows are not
     * returned but their owned windows are still visited.
     */
    public static Window[] getAll() {
        ArrayList<Window> stack = new ArrayList<Window>();
        ArrayList<Window> windowList = new ArrayList<Window>();

        /*
         * Get all the top level frames.
         */
        Frame[] frameArray = Frame.getFrames();
        stack.addAll(Arrays.asList(frameArray));

        /*
         * Traverse through all of the windows add the ones that are showing to the final list.
         */
        while (stack.size() > 0) {
            // Get the next item on the stack
            Window w = stack.remove(0);

            // If it is showing add it to the final window list
            if (w.isShowing()) {
                windowList.add(w);
            }

            // Get all the owned windows and add them to the stack.
            Window[] windowArray = w.getOwnedWindows();
            stack.addAll(Arrays.asList(windowArray));
        }

        // Convert the arraylist into a final array.
        Window[] array = new Window[windowList.size()];
        windowList.toArray(array);

        return array;
    }

}
