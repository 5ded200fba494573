/*
 * Shows an undecorated window with an image from the classpath, centered on a blue background, and
 * closes it by timer. With a minimum and a maximum time, the first timer fires after the minimum.
 * If the parent window was activated by then the splash closes; otherwise a second timer of max
 * minus min starts, and it closes at that timer or at the next parent activation, whichever comes
 * first. With only a maximum time, one timer closes it. killSplashScreen stops the timers,
 * detaches the parent listener and disposes the window.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.WindowSizing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.Timer;

public class SplashScreen extends JWindow {

    /**
     * Set when the parent window is activated before the minimum time has passed.
     */
    private boolean status_ScreenLoaded = false;
    /**
     * Set when the minimum timer fires before any parent activation.
     */
    private boolean status_MinimumTimeExpired = false;
    /**
     * True only for the minimum-and-maximum constructor; it chooses which timers are built and
     * started.
     */
    private boolean minAndMaxTimers = false;
    private Timer minimumTimer;
    private Timer maximumTimer;
    /**
     * Default times in milliseconds; the single-time constructor overwrites only the maximum.
     */
    private int minSplashTime = 2000;
    private int maxSplashTime = 5000;
    private WindowActiveListener wal = null;
    private Window parentWindow = null;

    private SplashScreen(Window parent, String imgName, int minSplashTime, int maxSplashTime) {
        super(parent);
        // Rejects a minimum greater than the maximum; equal times are allowed and give a second
        // timer with no delay.
        if (minSplashTime > maxSplashTime) { throw new IllegalArgumentException("Minimum time cannot be less than maximum time."); }

        this.parentWindow = parent;
        this.minSplashTime = minSplashTime;
        this.maxSplashTime = maxSplashTime;
        this.minAndMaxTimers = true;
        layoutWindow(imgName);
        setupTimersAndListeners();
    }

    /**
     * Single-time mode attaches no parent listener, so parent activation has no effect on closing.
     */
    private SplashScreen(Window parent, String imgName, int maxSplashTime) {
        super(parent);
        this.parentWindow = parent;
        this.maxSplashTime = maxSplashTime;
        this.minAndMaxTimers = false;
        layoutWindow(imgName);
        setupTimersAndListeners();
    }

    /**
     * Builds, centers, shows and starts timing in one call; the returned window lets the caller
     * close it early through killSplashScreen.
     */
    public static SplashScreen showSplashScreen(Window parent, String imgName, int minSplashTime, int maxSplashTime) {
        SplashScreen splashScreen = new SplashScreen(parent, imgName, minSplashTime, maxSplashTime);
        splashScreen.showCenteredWindow();
        return splashScreen;
    }

    public static SplashScreen showSplashScreen(Window parent, String imgName, int maxSplashTime) {
        SplashScreen splashScreen = new SplashScreen(parent, imgName, maxSplashTime);
        splashScreen.showCenteredWindow();
        return splashScreen;
    }

    private void layoutWindow(String imgName) {
        getContentPane().setBackground(Color.blue);
        getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
        ImageIcon imageIcon = ImageHandling.getIconFromClasspath(imgName);
        getContentPane().add(new JLabel(imageIcon));
    }

    public void showCenteredWindow() {
        WindowSizing.centerWindow(this, true);
        setVisible(true);
        startTimers();
    }

    /**
     * For example, 2000 and 5000 ms close the window at 2000 ms if the parent was already
     * activated, otherwise at the next activation or at 2000 + 3000 = 5000 ms, whichever comes
     * first.
     */
    private void setupTimersAndListeners() {
        if (this.minAndMaxTimers) {
            if (this.parentWindow != null) {
                wal = new WindowActiveListener();
                this.parentWindow.addWindowListener(wal);
            }
            createMinTimer(minSplashTime);
            createMaxTimer(maxSplashTime - minSplashTime);
        } else {
            createMaxTimer(maxSplashTime);
        }
    }

    /**
     * In two-timer mode only the minimum timer starts here; the maximum timer is started later
     * from the minimum timer's handler.
     */
    private void startTimers() {
        if (minAndMaxTimers) {
            minimumTimer.start();
        } else {
            maximumTimer.start();
        }
    }

    private synchronized void createMinTimer(int minTime) {
        minimumTimer = new javax.swing.Timer(minTime, new ActionListener() {
            public synchronized void actionPerformed(ActionEvent event) {
                // Stopping the minimum timer keeps it from firing again while the maximum timer
                // runs.
                if (status_ScreenLoaded == false) {
                    status_MinimumTimeExpired = true;
                    minimumTimer.stop();
                    maximumTimer.start();
                } else {
                    killSplashScreen();
                }
            }
        });
    }

    private synchronized void createMaxTimer(int maxTime) {
        maximumTimer = new javax.swing.Timer(maxTime, new ActionListener() {
            public synchronized void actionPerformed(ActionEvent event) {
                killSplashScreen();
            }
        });
    }

    /**
     * Stops the timers, detaches the parent listener and disposes the window. A second call finds
     * the timers already cleared and skips them.
     */
    public synchronized void killSplashScreen() {
        if (minimumTimer != null) {
            if (minimumTimer.isRunning()) {
                minimumTimer.stop();
            }
            minimumTimer = null;
        }
        if (maximumTimer != null) {
            if (maximumTimer.isRunning()) {
                maximumTimer.stop();
            }
            maximumTimer = null;
        }
        // Detaching the listener stops later parent activations from calling back into a disposed
        // window.
        if (wal != null) {
            this.parentWindow.removeWindowListener(wal);
        }
        wal = null;
        parentWindow = null;

        this.setVisible(false);
        this.dispose();
    }

    /**
     * Activation before the minimum time only records that the parent is loaded; activation after
     * it closes the splash at once.
     */
    private class WindowActiveListener extends WindowAdapter {
        public synchronized void windowActivated(WindowEvent we) {
            if (status_MinimumTimeExpired != true) {
                status_ScreenLoaded = true;
            } else {
                killSplashScreen();
            }
        }
    }
}
