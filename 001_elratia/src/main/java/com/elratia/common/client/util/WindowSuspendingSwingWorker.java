package com.elratia.common.client.util;

import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.components.SuspendCounter;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Suspends a window's input and shows a wait cursor while a SwingWorkerTarget runs in the
 * background, then reports errors and restores the window.
 */
public class WindowSuspendingSwingWorker extends HSSwingWorker {

    private final static Logger logger = LogManager.getLogger(WindowSuspendingSwingWorker.class);

    private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(WindowSuspendingSwingWorker.class);

    private final SwingWorkerTarget worker;
    private final Window parent;
    private Throwable exception = null;

    /**
     * Shared among all workers for the same window so the window stays suspended until the last
     * one finishes.
     */
    private SuspendCounter suspendAndRunCounter;

    /**
     * 
     * @param parent
     *            the parent window - the window that will be suspended during the run. It is
     *            also where error dialogs, if any, will be displayed.
     * @param worker
     *            the worker to run
     * @param suspendAndRunCounter
     *            Count of how many suspend-and-run processes are active
     */
    private WindowSuspendingSwingWorker(Window parent, SwingWorkerTarget worker, SuspendCounter suspendAndRunCounter) {
        this.worker = worker;
        this.suspendAndRunCounter = suspendAndRunCounter;
        this.parent = parent;
    }

    /**
     * Overriding this method so that we can set up the executing GUI before the starting the new
     * thread. If we don't provide this, then there is a race condition between the Swing EDT and
     * the new thread.
     * 
     * Every call to start this process will suspend the window until there are no more registered
     * processes that are actively running.
     */
    @Override
    public void start() {
        // Suspending must happen on the event thread before the background thread starts;
        // otherwise the work could finish and resume the window before it was suspended.
        if (SwingUtilities.isEventDispatchThread()) {
            internalStart();
        }
        else {
            // Run as a separate runnable so we don't block the AWT Event Queue
            // with our thread code.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    internalStart();
                }
            });
        }
    }

    private void internalStart() {
        setWindowSuspended(true);

        // Starting after suspension keeps increments and decrements in order, so the count never
        // drops below its start.
        super.start();
    }

    /**
     * Compute the value to be returned by the <code>get</code> method.
     */
    @Override
    public Object construct() {
        // Every throwable is caught so finished still runs and the window is always resumed.
        try {
            worker.construct();
        }
        catch (Throwable ex) {
            exception = ex;
            // Marking the worker unsuccessful stops its finished call unless the worker forces it.
            worker.setSuccessful(false);
        }

        return null;
    }

    @Override
    public void finished() {
        // If it was successful, call the method to finish any processing.
        // Note that this method will have to make its own SwingUtilities call
        // if it needs to call back into the GUI.
        try {
            if (worker.getSuccessful() || worker.getForceFinishedCall()) {
                try {
                    worker.finished();
                }
                catch (Throwable ex) {
                    logger.error("A problem occurred while finishing the request.", ex);
                    if (exception != null) {
                        logger.error("A problem occurred while finishing the request.", exception);
                    }

                    // When both construction and finishing failed, both are shown together and the
                    // stored one is cleared so it is not shown again below.
                    if (exception != null) {
                        Throwable[] list = new Throwable[2];
                        list[0] = exception;
                        list[1] = ex;
                        exception = null;

                        String str = rbh.getMsg("problem_finishing_request") + ThrowableDialog.buildMessage(list);
                        ThrowableDialog.showThrowables(parent, str, list);
                    }
                    else {
                        ThrowableDialog.showThrowable(parent, rbh.getMsg("problem_finishing_request"), ex);
                    }
                }
            }

            // If there was a problem, put up a message that tells the user.
            if (exception != null) {
                // Resource and data set failures get a "during request" message; all other errors
                // count as construction failures.
                if ((exception instanceof ResourceUnavailableException) || (exception instanceof DataSetException)) {
                    logger.error("A problem occurred during the request.", exception);
                    ThrowableDialog.showThrowable(parent, rbh.getMsg("problem_during_request"), exception);
                }
                else {
                    logger.error("A problem occurred while constructing the request.", exception);
                    ThrowableDialog.showThrowable(parent, rbh.getMsg("problem_constructing_request"), exception);
                }
            }

            if (worker.getAutoCloseWindow()) {
                // Cause the parent dialog to make its way through the close sequence.
                ((HSWindow) parent).cancelButtonAction();
            }
        }
        finally {
            try {
                // Make sure the GUI is restored to the original state before exiting.
                setWindowSuspended(false);
            }
            catch (Throwable ex) {
                logger.error("A problem occurred while finishing the request.", ex);
            }
        }
    }

    // The Swing Dispatch thread: show the panel in suspended state
    private void setWindowSuspended(boolean suspend) {

        // A null parent means no window is suspended and the counter is never touched.
        if (parent != null) {
            // synchronized should be overkill here if all methods are running as
            // part of the swing thread.
            synchronized (suspendAndRunCounter) {
                int suspendCount = suspendAndRunCounter.getCount();

                if (suspend == true) {
                    // Only the first suspend changes the window; later ones only raise the count.
                    if (suspendCount == 0) {

                        suspendWindow(parent, true);
                    }
                    suspendCount++;
                }
                else {
                    // Only the last resume restores the window; at a count of 1 or less it
                    // resumes, and the count then goes to 0 or below.
                    if (suspendCount <= 1) {

                        suspendWindow(parent, false);
                    }
                    suspendCount--;
                }
                suspendAndRunCounter.setCount(suspendCount);
            }
        }
    }

    private void suspendWindow(Window window, boolean suspend) {

        // Suspension works through the root pane's glass pane, so plain AWT windows are rejected.
        if (!(window instanceof RootPaneContainer)) {
            throw new IllegalArgumentException("window parameter must be instance of RootPaneContainer (like JFrame or JDialog).");
        }
        JRootPane mainPane = ((RootPaneContainer) window).getRootPane();

        Cursor cursor = null;

        if (suspend) {
            cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        }
        else {
            cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
        // The glass pane carries the cursor and covers the window while suspended.
        Component glassPane = mainPane.getGlassPane();
        glassPane.setCursor(cursor);
        // A visible glass pane catches mouse events; keys are blocked separately by the
        // interceptor.
        glassPane.setVisible(suspend);

        KeyEventInterceptor.setIntercept(window, suspend);

        // Nudge the mouse pointer so the new cursor is shown right away.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    Point pnt = MouseInfo.getPointerInfo().getLocation();

                    Robot mov = new Robot();

                    mov.mouseMove(pnt.x - 1, pnt.y);
                    mov.mouseMove(pnt.x, pnt.y);
                }
                catch (AWTException e) {
                }
            }
        });
    }

    /**
     * Suspends the given window and runs the worker in the background. Every call to this method
     * will suspend the window until there are no more registered processes that are actively
     * running.
     * 
     * @param parentComponent
     *            The window to suspend while the worker runs.
     * @param worker
     *            The worker to run.
     * @param suspendAndRunCounter
     *            Count of how many SuspendAndRun processes are active
     */
    public static void suspendAndRun(Window parentComponent, SwingWorkerTarget worker,
            SuspendCounter suspendAndRunCounter) {

        WindowSuspendingSwingWorker swingWorker = new WindowSuspendingSwingWorker(parentComponent, worker,
                suspendAndRunCounter);
        swingWorker.start();
    }
}
