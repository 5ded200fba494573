/*
 * Shows status notifications through a system tray icon, with a pop-up menu for reopening or
 * launching Status Center windows. Status events from the explorer's peer pass through addStatus,
 * which filters them by the notifier setting, the host's notification level and recent duplicates,
 * then queues them for a Swing timer. Each timer tick drains the queue into one balloon message
 * and plays a sound chosen from configuration. The tray menu and the actions behind icon and
 * balloon clicks are rebuilt whenever Status Center windows are added, closed or retitled. A
 * single instance is created by initialize and torn down by disableNotification, either from the
 * menu or from a shutdown hook.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.access.ConnectionInfo;
import com.elratia.common.client.audio.ApplicationAudio;
import com.elratia.common.client.util.ImageHandling;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.tl.SimplePeer;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.util.StatusEvent;
import com.elratia.network.gui.ConnectedPeerID;
import com.elratia.network.gui.explorer.GuiPreferencesDialog;
import com.elratia.network.gui.explorer.NETExplorerFrame;
import com.elratia.network.gui.explorer.NetworkServerConnection;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every menu-driven action first calls isModalDialogPresent and does nothing while a modal dialog
 * is showing.
 */
public class SystemTrayNotifier {

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SystemTrayNotifier.class.getName());
  private static final Logger logger = LogManager.getLogger(SystemTrayNotifier.class);

  /**
   * Severity indexes used for tallies, labels, sound settings and windowsSounds; mapSeverity
   * returns only these three values.
   */
  private static final int ATTN_INDEX = 0;
  private static final int WARN_INDEX = 1;
  private static final int INFO_INDEX = 2;

  /**
   * Set by initialize and reset by disableNotification; the static entry points return early or
   * throw while it is null.
   */
  private static SystemTrayNotifier theInstance;

  private static final String DEFAULT_LABEL = rbh.getText("status_center_all_hosts");
  private static final String TITLE = rbh.getText("title");

  /**
   * Statuses queued since the last timer tick, keyed by node system IID, object ID and node
   * product IID; a second status with the same key replaces the first.
   */
  private HashMap newStatusMap;
  /**
   * Keys already announced; addStatus drops any status whose key is here, and ding clears it only
   * on a tick that finds nothing queued.
   */
  private HashMap recentStatusMap;
  /**
   * Guards newStatusMap, recentStatusMap and the timer's start and stop across addStatus and ding.
   */
  private Object counterLock;
  /**
   * Open Status Center windows; add and title lookups synchronize on the set itself.
   */
  private HashSet windowSet;

  private StatusCenterTrayIcon trayIcon;
  private PopupPlaceholder trayMenu;

  private WindowListener windowListener;

  private IApplicationConfigManager configManager;

  private AbstractAction launchAction;
  private AbstractAction showAllAction;
  private AbstractAction disableAction;
  private AbstractAction timerAction;
  /**
   * Run when the tray icon is activated; chosen by rebuildMenu.
   */
  private AbstractAction currentTrayAction;
  /**
   * Run after the tray action on the same icon activation; chosen by ding for the last balloon
   * shown.
   */
  private AbstractAction currentBalloonAction;
  private AbstractAction cancelAction;
  private AbstractAction preferencesAction;

  private Timer timer;

  private StatusListener remoteListener;
  private SimplePeer guiPeer;

  /**
   * Indexed by severity index; an entry is null when the desktop property is absent.
   */
  private Runnable[] windowsSounds;
  private NetworkServerConnection nsc;

  /**
   * Lets PopupPlaceholder set the popup window's title and owner icon only on its first showing.
   */
  private boolean firstTimePopup;

  /**
   * Both arguments must be non-null even when the tray is unsupported, since the checks come
   * first.
   */
  private SystemTrayNotifier(IApplicationConfigManager configManager, NETExplorerFrame netEx) {
    ValidationHelper.checkForNull("Config Manager", configManager);
    ValidationHelper.checkForNull("Explorer Frame", netEx);

    // On an unsupported platform getSystemTray throws, so the tray is taken only when supported.
    // When this return is taken, the collections stay null, and the null checks in the other
    // methods turn them into no-ops.
    SystemTray tray = SystemTray.isSupported() ? SystemTray.getSystemTray() : null;

    if (tray == null) {
      // The system doesn't support the system tray. Abandon ship!
      return;
    }

    this.configManager = configManager;

    windowListener = new StatusCenterListener();

    windowSet = new HashSet();
    newStatusMap = new HashMap();
    recentStatusMap = new HashMap();
    counterLock = new Object();

    // Create system tray icon
    Image img = ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/network-icon-16-noalpha.png")
        .getImage();
    trayIcon = new StatusCenterTrayIcon(img);
    trayIcon.setToolTip(TITLE);

    buildActions();

    // Create pop-up menu
    trayMenu = new PopupPlaceholder(rbh.getText("status_center"));
    trayIcon.setJPopupMenu(trayMenu);

    try {
      tray.add(trayIcon);

    }
    catch (AWTException e) {
      logger.fatal("Unable to add the tray icon to the system tray.", e);
    }

    // Both handlers run for each icon action, so the tray action and then the balloon action both
    // fire.
    trayIcon.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        doTrayAction(ev);
        doBalloonAction(ev);
      }

    });

    // Ticks every 10 seconds; an initial delay of 0 makes the first tick come right after start,
    // and coalescing merges ticks that back up.
    timer = new Timer(10000, timerAction);
    timer.setInitialDelay(0);
    timer.setCoalesce(true);
    timer.setRepeats(true);

    Toolkit tk = Toolkit.getDefaultToolkit();

    windowsSounds = new Runnable[3];
    windowsSounds[0] = (Runnable)tk.getDesktopProperty(StatusCenterPrefs.WINDOWS_SOUNDS_RESOURCE[0]);
    windowsSounds[1] = (Runnable)tk.getDesktopProperty(StatusCenterPrefs.WINDOWS_SOUNDS_RESOURCE[1]);
    windowsSounds[2] = (Runnable)tk.getDesktopProperty(StatusCenterPrefs.WINDOWS_SOUNDS_RESOURCE[2]);

    // The hook runs CleanupProcess at JVM exit, which removes the icon and the peer listener.
    Thread t = new Thread(new CleanupProcess());
    Runtime.getRuntime().addShutdownHook(t);

    guiPeer = netEx.getGuiPeer();
    remoteListener = new StatusListener();
    guiPeer.addRemoteListener(remoteListener);

    // Built after buildActions but before rebuildMenu, because rebuildMenu adds this action to the
    // menu.
    preferencesAction = new AbstractAction(rbh.getText("preferences")) {
      public void actionPerformed(ActionEvent ev) {
        if (isModalDialogPresent()) {
          return;
        }

        showWindow(netEx);
        GuiPreferencesDialog.show(netEx, 5);
      }

    };

    rebuildMenu();
    nsc = netEx.getServerConnectionInfo();

    firstTimePopup = true;
  }

  private void buildActions() {
    showAllAction = new AbstractAction(rbh.getText("show_all")) {
      public void actionPerformed(ActionEvent ev) {
        if (isModalDialogPresent()) {
          return;
        }

        restoreAll();
      }

    };

    disableAction = new AbstractAction(rbh.getText("exit_notifier")) {
      public void actionPerformed(ActionEvent ev) {
        disableNotification();
      }

    };

    launchAction = new AbstractAction(rbh.getText("launch_status_center")) {
      public void actionPerformed(ActionEvent ev) {
        if (isModalDialogPresent()) {
          return;
        }

        NETStatusCenter.launchStatusCenter();
      }

    };

    cancelAction = new AbstractAction(rbh.getText("cancel")) {
      public void actionPerformed(ActionEvent ev) {
        trayMenu.setVisible(false);
      }

    };

    timerAction = new AbstractAction(rbh.getText("ding")) {
      public void actionPerformed(ActionEvent ev) {
        ding();
      }

    };

  }

  /**
   * Runs on each timer tick and turns the queued statuses into one balloon and one sound.
   */
  private void ding() {
    // Queued statuses stay in newStatusMap and are picked up by a later tick.
    if (trayMenu.isShowing()) {
      // If the menu is already showing, just ignore this timer tick
      return;
    }

    int statusCount = 0;
    int[] statusTallies = new int[3];
    Status singleStatus = null;

    synchronized (counterLock) {
      statusCount = newStatusMap.size();

      if (logger.isTraceEnabled()) {
        logger.trace("Notifier timer triggered. Status count = " + statusCount);
      }

      // The timer stops only here, and addStatus restarts it. A status at time 0 is announced on
      // the immediate tick and moved to the recent map; if nothing arrives by the 10-second tick,
      // that tick stops the timer and clears the map, so duplicates are held back only until then.
      if (statusCount == 0) {
        timer.stop();

        // Flush the recent map before returning
        recentStatusMap.clear();
        return;
      }

      // One status is announced by itself; two or more are counted per severity. For example, one
      // attention and two warnings give tallies {1, 2, 0}.
      if (statusCount == 1) {
        Iterator iterator = newStatusMap.values().iterator();
        singleStatus = (Status)iterator.next();
      }
      else {
        Iterator iterator = newStatusMap.values().iterator();
        while (iterator.hasNext()) {
          Status status = (Status)iterator.next();
          statusTallies[mapSeverity(status)]++;
        }
      }

      // Copy all statuses in the "new" map to the "recent" map
      recentStatusMap.putAll(newStatusMap);

      // Clear the "notify" map. We're all ready for new statuses to come in
      newStatusMap.clear();
    }

    // Defaults to the all-hosts Status Center, or to launching one if none is open.
    currentBalloonAction = findAllHostAction();

    String message = null;

    if (singleStatus == null) {
      message = buildStatusMessage(statusTallies);

      // Play the first sound that we find for "groups"
      for (int i = 0; i < statusTallies.length; i++) {
        if (statusTallies[i] > 0) {
          findAndPlaySound(i);
          break;
        }

      }

    }
    else {
      int sev = mapSeverity(singleStatus);
      message = buildStatusMessage(singleStatus);

      // Make sure that the restore action (if invoked) is opened on the
      // Status Center relevant to the single status
      NETStatusCenter[] array = getArray();
      // Scanning from the end picks the last relevant window in sorted order, so a window labelled
      // with DEFAULT_LABEL, which sorts first, is chosen only when no other window is relevant.
      for (int i = array.length - 1; i > -1; i--) {
        if (array[i].isRelevant(singleStatus)) {
          currentBalloonAction = new RestoreAction(array[i]);
          break;
        }
      }

      findAndPlaySound(sev);
    }

    // NONE means the balloon is shown without a severity icon.
    TrayIcon.MessageType balloonSeverity = TrayIcon.MessageType.NONE;
    trayIcon.displayMessage(TITLE, message, balloonSeverity);
  }

  /**
   * Gives the severity label, the host alias in brackets when the host's connection info is found,
   * then the status text with undisplayable characters removed and the ends trimmed.
   */
  private String buildStatusMessage(Status status) {
    int sev = mapSeverity(status);
    int hostPiid = status.getHostProductIID();
    ConnectedPeerID hostInfo = nsc.findProductInfo(new ProductIID(hostPiid));
    String hostName = "";

    if (hostInfo != null && hostInfo.getConnectionInfo() != null) {
      hostName = " [" + hostInfo.getConnectionInfo().getSystemAlias() + "]";
    }

    String text = status.getText();
    if (text == null) {
      text = "null";
    }
    else {
      // Filter any non-displayable characters
      text = Convert.removeNonDisplableCharacters(text).trim();
    }

    return StatusCenterPrefs.SEVERITY_LABELS[sev] + hostName + ": " + text;
  }

  /**
   * With tallies {0, 3, 0} only one severity is present, so the short form with the count 3 and
   * that severity's label is returned. With {1, 2, 0} the total 3 is followed by one line per
   * non-zero severity.
   */
  private String buildStatusMessage(int[] array) {
    int numberOfSeverityTypes = 0;
    String[] severityMessage = new String[3];
    int total = 0;

    for (int i = 0; i < array.length; i++) {
      if (array[i] > 0) {
        severityMessage[i] = StatusCenterPrefs.SEVERITY_LABELS[i] + ": " + array[i];
        numberOfSeverityTypes++;
        total += array[i];
      }

    }

    if (numberOfSeverityTypes == 1) {
      // All of the statuses exist at the same severity level
      for (int i = 0; i < severityMessage.length; i++) {
        if (severityMessage[i] != null) {
          return rbh.getText("received") + array[i] + rbh.getText("more") + StatusCenterPrefs.SEVERITY_LABELS[i] +
              rbh.getText("statuses");
        }

      }

    }

    StringBuffer sb = new StringBuffer();
    sb.append(rbh.getText("received") + total + rbh.getText("more_statuses"));

    for (int i = 0; i < severityMessage.length; i++) {
      if (severityMessage[i] != null) {
        sb.append("\n");
        sb.append(severityMessage[i]);
      }

    }

    return sb.toString();
  }

  /**
   * Attention is checked first, so a status that reports more than one severity maps to the
   * highest; any other severity throws, which aborts the caller.
   */
  private int mapSeverity(Status status) {
    if (status.isAttention()) {
      return ATTN_INDEX;

    }
    else if (status.isWarning()) {
      return WARN_INDEX;

    }
    else if (status.isInformation()) {
      return INFO_INDEX;

    }
    else {
      throw new IllegalArgumentException(rbh.getText("unknown_serverity") + status.getSeverity());
    }

  }

  /**
   * The SOUND_OPTION_<index> setting selects the source. N plays nothing; C uses the
   * CUSTOM_SOUND_<index> path when it names an existing file; D uses the default classpath
   * resource; W, or a C whose file is missing, or any other value, plays the desktop sound.
   */
  private void findAndPlaySound(int severity) {
    // A PLAY_SOUND of "false" in any case turns off every sound; a missing property leaves sound
    // on.
    String s = configManager.getProperty("PLAY_SOUND");
    if ("false".equalsIgnoreCase(s)) {
      return;
    }

    Object sourceObject = null;
    String sourceString = null;

    s = configManager.getProperty("SOUND_OPTION_" + severity);

    if ("N".equals(s)) {
      return;
    }

    if ("C".equals(s)) {
      sourceString = configManager.getProperty("CUSTOM_SOUND_" + severity);
      if (sourceString != null) {
        File f = new File(sourceString);
        if (f.exists() && f.isFile()) {
          sourceObject = f;
        }
        else {
          sourceString = null;
        }

      }

    }

    if ("D".equals(s)) {
      sourceString = StatusCenterPrefs.DEFAULT_RESOURCE[severity];
    }

    if ("W".equals(s) || sourceString == null) {
      sourceString = StatusCenterPrefs.WINDOWS_SOUNDS_RESOURCE[severity];

      // windowsSounds entries come from desktop properties and can be null on platforms without
      // them, in which case no sound is played.
      if (windowsSounds[severity] != null) {
        windowsSounds[severity].run();
      }

    }
    else {
      ApplicationAudio.AudioControl ac;

      if (sourceObject instanceof File) {
        ac = ApplicationAudio.load((File)sourceObject);

      }
      else {
        // The D branch loads the named resource through this class's class loader.
        ac = ApplicationAudio.load(sourceString, getClass().getClassLoader());
      }

      // A load that returns null is skipped without a sound.
      if (ac == null) {
        return;
      }

      ac.play();
    }
  }

  /**
   * Called when a Status Center's title changes; the menu is rebuilt only for windows registered
   * with the notifier.
   */
  static void updateTitle(NETStatusCenter ss) {
    if (theInstance == null) {
      // We don't care.
      // The notifier has not been initialized.
      return;
    }

    if (theInstance.windowSet == null) {
      return;
    }

    synchronized (theInstance.windowSet) {
      if (theInstance.windowSet.contains(ss)) {
        theInstance.rebuildMenu();
      }

    }
  }

  /*
   * This should only be invoked from within a synchronized block
   */
  NETStatusCenter[] getArray() {
    // Returns a sorted snapshot, so callers can walk it while windows are added or removed.
    NETStatusCenter[] array = new NETStatusCenter[windowSet.size()];

    windowSet.toArray(array);
    Arrays.sort(array, new StatusCenterSorter());

    return array;
  }

  /**
   * Rebuilds the tray menu from the sorted windows and sets which action an icon activation runs:
   * launch when no window is open, restore when one is, and restore of the first window when
   * several are open and the first is the all-hosts one.
   */
  private void rebuildMenu() {
    if (windowSet == null) {
      return;
    }

    // Calls made off the event dispatch thread re-post themselves and return, so the rebuild
    // happens later on that thread.
    if (!SwingUtilities.isEventDispatchThread()) {
      // We can't update the Swing components except in the EDT
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          rebuildMenu();
        }

      });

      return;
    }

    // Hidden first so the menu is not shown while its items are being replaced.
    if (trayMenu.isVisible()) {
      trayMenu.setVisible(false);
    }

    trayMenu.removeAll();
    currentTrayAction = null;

    String actionName;
    AbstractAction a;

    NETStatusCenter[] array = getArray();
    if (array.length == 0) {
      trayMenu.add(launchAction);
      currentTrayAction = launchAction;

    }
    else if (array.length == 1) {
      a = new RestoreAction(array[0]);
      currentTrayAction = a;
      actionName = (String)a.getValue(Action.NAME);
      // The launch entry is offered only when the single open window is not the all-hosts one.
      if (!DEFAULT_LABEL.equals(actionName)) {
        trayMenu.add(launchAction);
      }

      trayMenu.add(a);

    }
    else {
      a = new RestoreAction(array[0]);
      actionName = (String)a.getValue(Action.NAME);
      if (!DEFAULT_LABEL.equals(actionName)) {
        trayMenu.add(launchAction);
        currentTrayAction = launchAction;
      }
      else {
        currentTrayAction = a;
      }

      // There will always be at least one Status Center
      trayMenu.add(a);

      // Index 0 was already added above, so the loop starts at 1.
      for (int i = 1; i < array.length; i++) {
        trayMenu.add(new RestoreAction(array[i]));
      }

    }

    // These four entries close every form of the menu.
    trayMenu.addSeparator();
    trayMenu.add(preferencesAction);
    trayMenu.add(cancelAction);
    trayMenu.add(disableAction);
  }

  /**
   * Matches on the exact DEFAULT_LABEL, so an all-hosts window with a data filter, whose label has
   * a filter suffix, does not match.
   */
  private AbstractAction findAllHostAction() {
    String actionName;
    NETStatusCenter[] array = getArray();
    for (int i = 0; i < array.length; i++) {
      AbstractAction a = new RestoreAction(array[i]);
      actionName = (String)a.getValue(Action.NAME);
      if (DEFAULT_LABEL.equals(actionName)) {
        return a;
      }

    }

    return launchAction;
  }

  private void doBalloonAction(ActionEvent ev) {
    if (isModalDialogPresent()) {
      return;
    }

    if (currentBalloonAction != null) {
      currentBalloonAction.actionPerformed(ev);
      // A restored window is also refreshed, so it shows the statuses the balloon announced.
      if (currentBalloonAction instanceof RestoreAction) {
        NETStatusCenter ss = ((RestoreAction)currentBalloonAction).myStatusCenter;
        ss.refreshAction.actionPerformed(ev);

      }

    }

    trayMenu.setVisible(false);
  }

  private void doTrayAction(ActionEvent ev) {
    if (currentTrayAction != null) {
      currentTrayAction.actionPerformed(ev);
    }

    trayMenu.setVisible(false);
  }

  /**
   * Package callers must run after initialize; before it, or after disableNotification, this
   * throws.
   */
  static SystemTrayNotifier getInstance() {
    if (theInstance == null) {
      throw new NullPointerException("The notifier has not been initialized.");
    }

    return theInstance;
  }

  /**
   * Only one notifier may exist at a time; a second call throws until disableNotification resets
   * the instance. The instance is kept even when the tray is unsupported, so isActive reports only
   * that initialization happened.
   */
  public static SystemTrayNotifier initialize(IApplicationConfigManager configManager, NETExplorerFrame netEx) {
    if (theInstance == null) {
      theInstance = new SystemTrayNotifier(configManager, netEx);
      return theInstance;
    }

    throw new IllegalStateException("The notifier has already been initialized.");
  }

  /**
   * The window listener is attached so that closing the window removes it from the set and
   * rebuilds the menu.
   */
  void addStatusCenter(NETStatusCenter ss) {
    if (windowSet == null) {
      return;
    }

    synchronized (windowSet) {
      windowSet.add(ss);
      ss.addWindowListener(windowListener);
    }

    rebuildMenu();
  }

  /**
   * Drops a status when the notifier is off, when its host or connection info is unknown, when its
   * severity is above the host's notification level, or when its key was recently announced;
   * otherwise queues it and makes sure the timer runs.
   */
  void addStatus(Status status) {
    if (status == null) {
      return;
    }
    if (newStatusMap == null) {
      return;
    }

    String s = configManager.getProperty("USE_NOTIFIER");

    if ("false".equalsIgnoreCase(s)) {
      logIgnoredStatus(status, "Notification is disabled");
      return;
    }

    int hostPiid = status.getHostProductIID();
    ConnectedPeerID cpid = nsc.findProductInfo(new ProductIID(hostPiid));
    if (cpid == null) {
      logIgnoredStatus(status, "Host connected-peer-ID not found");
      return;
    }

    ConnectionInfo ci = cpid.getConnectionInfo();
    if (ci == null) {
      logIgnoredStatus(status, "Host connection-info not found");
      return;
    }

    StatusCenterPrefs.NotificationLevel nl = StatusCenterPrefs.getLevel(configManager, ci);

    // Lower numbers are more severe here. With a level of 2, attention (1) and warning (2) pass
    // and information (3) is dropped; a status of none of the three kinds keeps MAX_VALUE and is
    // dropped at any lower level.
    int statusSeverity = Integer.MAX_VALUE;
    if (status.isAttention()) {
      statusSeverity = 1;

    }
    else if (status.isWarning()) {
      statusSeverity = 2;

    }
    else if (status.isInformation()) {
      statusSeverity = 3;

    }

    if (statusSeverity > nl.getLevel()) {
      logIgnoredStatus(status, "Severity level below host/severity threshold: " + statusSeverity);
      return;
    }

    String key = "" + status.getNodeSystemIID() + "|" + status.getObjectIDInt() + "|" + status.getNodeProductIID();
    if (recentStatusMap.get(key) != null) {
      logIgnoredStatus(status, "This status [" + key + "] has already been notified.");
      return;
    }

    if (logger.isTraceEnabled()) {
      logger.trace("Enqueued a status for notification [" + key + "] " + buildStatusMessage(status));
    }

    synchronized (counterLock) {
      newStatusMap.put(key, status);

      if (!timer.isRunning()) {
        timer.start();
      }
    }
  }

  /**
   * The message is built only when trace logging is on, so ignored statuses cost nothing
   * otherwise.
   */
  private void logIgnoredStatus(Status status, String reason) {
    if (status == null || !logger.isTraceEnabled()) {
      return;
    }

    if (reason == null) {
      reason = "";
    }

    if (reason.length() > 0) {
      reason = " - " + reason;
    }

    logger.trace("Ignoring status: " + buildStatusMessage(status) + reason);
  }

  /**
   * Iterates windowSet directly, so it expects the notifier to still be enabled.
   */
  private void restoreAll() {
    Iterator iterator = windowSet.iterator();
    while (iterator.hasNext()) {
      NETStatusCenter ss = (NETStatusCenter)iterator.next();
      showWindow(ss);
    }

  }

  /**
   * Restores and raises a window, for example the explorer frame before its preferences dialog
   * opens.
   */
  private void showWindow(Window w) {
    // Restore this window first if it is minimized
    if (w instanceof Frame) {
      Frame frame = (Frame)w;
      int state = frame.getExtendedState();
      if ((state & Frame.ICONIFIED) > 0) {
        // We don't care about the maximize
        state ^= Frame.ICONIFIED;
        frame.setExtendedState(state);
      }

    }

    w.toFront();
  }

  public static boolean isActive() {
    return (theInstance != null);
  }

  /**
   * Nulling windowSet and newStatusMap, and resetting theInstance, makes later calls to addStatus,
   * addStatusCenter and updateTitle return early. The timer is stopped here as well.
   */
  private void disableNotification() {
    // A tray icon exists only where the tray is supported, so the tray is asked for only then.
    if (trayIcon != null) {
      SystemTray.getSystemTray().remove(trayIcon);
    }

    if (timer != null) {
      timer.stop();
    }

    if (windowSet != null) {
      windowSet.clear();
    }

    windowSet = null;

    if (newStatusMap != null) {
      newStatusMap.clear();
    }

    newStatusMap = null;
    // Removing the remote listener stops new status events from reaching addStatus.
    guiPeer.removeRemoteListener(remoteListener);
    theInstance = null;
  }

  /**
   * Orders windows by upper-cased label, with the all-hosts label always first.
   */
  class StatusCenterSorter implements Comparator {

    public int compare(Object o1, Object o2) {
      String s1 = findAliasName((NETStatusCenter)o1).toUpperCase();
      String s2 = findAliasName((NETStatusCenter)o2).toUpperCase();

      // The all-hosts label wins no matter which side it is on; when both sides have it, the first
      // is treated as smaller.
      if (s1.equalsIgnoreCase(DEFAULT_LABEL)) {
        return -10;
      }

      if (s2.equalsIgnoreCase(DEFAULT_LABEL)) {
        return 10;
      }

      return s1.compareTo(s2);
    }

  }

  class CleanupProcess implements Runnable {
    /**
     * This method won't be called unless notification was enabled at some point before the JVM shut down.
     */
    public void run() {
      // The shutdown hook runs on its own thread, so the teardown is re-posted to the event
      // dispatch thread and run there.
      if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(this);
      }
      else {
        disableNotification();
      }

    }

  }

  /**
   * Tray pop-up that refuses to open under a modal dialog, keeps its bounds on screen, and ignores
   * hide requests that come from focus loss.
   */
  class PopupPlaceholder extends JPopupMenu {

    PopupPlaceholder(String s) {
      super(s);
    }

    public void show(Component invoker, int x, int y) {
      if (isModalDialogPresent()) {
        return;
      }

      Window w = null;

      w = SwingUtilities.getWindowAncestor(invoker);

      // On the first showing the window hosting the popup gets the notifier title, and its owner
      // frame gets the icon and title.
      if (firstTimePopup) {
        firstTimePopup = false;
        if (w instanceof Dialog) {
          ((Dialog)w).setTitle(TITLE);
        }

        Window owner = w.getOwner();
        if (owner instanceof Frame) {
          Frame ownerFrame = (Frame)owner;
          ownerFrame.setIconImage(
              ImageHandling.getIconFromClasspath("com/elratia/network/gui/images/network-icon-16.png").getImage());
          ownerFrame.setTitle(TITLE);
        }

      }

      WindowSizing.getScreenRectangle(w);
      // The bounds are fitted into a rectangle from the origin with the default screen size, and
      // the fitted position is also used for super.show.
      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle screenRect = new Rectangle(0, 0, d.width, d.height);

      Rectangle bounds = new Rectangle(x, y, this.getWidth(), this.getHeight());
      bounds = WindowSizing.fitRectangleInRectangle(screenRect, bounds);
      setBounds(bounds);

      super.show(invoker, bounds.x, bounds.y);
    }

    /**
     * Hide requests go through doHide, which may ignore them; show requests pass straight through.
     */
    public void setVisible(boolean v) {
      if (!v) {
        doHide();
      } else {
        super.setVisible(v);
      }

    }

    /**
     * Frame 0 of the stack is doHide and frame 1 is setVisible, so frame 2 is whoever asked for
     * the hide. A request from a method named windowLostFocus is ignored, so the menu stays open
     * when focus moves away; every other caller hides it.
     */
    private void doHide() {
      Exception ex = new Exception("Hiding the popup?");
      StackTraceElement[] stack = ex.getStackTrace();
      if (stack.length > 2) {
        StackTraceElement element = stack[2];
        if ("windowLostFocus".equals(element.getMethodName())) {
          return;
        }

      }

      super.setVisible(false);
    }

  }

  /**
   * Receives remote events from the GUI peer and passes on only StatusEvents whose type is 1.
   */
  class StatusListener implements SimpleEventListener {

    public void serviceEvent(GenericEvent ev) {
      if (ev instanceof StatusEvent) {
        StatusEvent statusEvent = (StatusEvent)ev;
        if (statusEvent.getType() == 1) {
          addStatus(statusEvent.getStatus());
        }

      }

    }

  }

  /**
   * Menu and balloon action that restores and raises one Status Center; doBalloonAction reads
   * myStatusCenter to refresh it as well.
   */
  class RestoreAction extends AbstractAction {
    NETStatusCenter myStatusCenter;

    RestoreAction(NETStatusCenter ss) {
      super(findAliasName(ss));
      myStatusCenter = ss;
    }

    public void actionPerformed(ActionEvent ev) {
      if (isModalDialogPresent()) {
        return;
      }

      showWindow(myStatusCenter);
    }

  }

  class StatusCenterListener extends WindowAdapter {

    /**
     * After disableNotification the set is null, so window closes that come later are ignored.
     */
    public void windowClosed(WindowEvent ev) {
      if (windowSet == null) {
        // The window set has been cleared, probably being shut down
        return;
      }

      Object source = ev.getSource();
      windowSet.remove(source);
      rebuildMenu();

    }

  }

  /**
   * Uses the single-host alias, or DEFAULT_LABEL when the window has none, plus " - " and the data
   * filter name when one is set. For example, no alias and filter "X" give DEFAULT_LABEL + " - X".
   */
  private String findAliasName(NETStatusCenter ss) {
    String alias = ss.getSingleHostAlias();

    if (alias == null) {
      alias = DEFAULT_LABEL;
    }

    String filterName = ss.getDataFilterName();

    if (filterName != null && filterName.length() > 0) {
      alias = alias + " - " + filterName;
    }

    return alias;
  }

  /**
   * Scans the owned windows of every frame. At the first modal dialog that is showing it raises
   * the owning frame, beeps, and brings the dialog forward with focus, then returns true so the
   * caller drops its action.
   */
  private boolean isModalDialogPresent() {
    int i;
    int j;
    Dialog d;
    Frame[] frameArray = Frame.getFrames();
    for (i = 0; i < frameArray.length; i++) {
      Window[] windowArray = frameArray[i].getOwnedWindows();
      for (j = 0; j < windowArray.length; j++) {
        Window w = windowArray[j];
        if (w instanceof Dialog) {
          d = (Dialog)w;
          if (d != null && d.isModal() && d.isShowing()) {
            showWindow(frameArray[i]);
            Toolkit.getDefaultToolkit().beep();
            d.toFront();
            d.requestFocus();
            d.invalidate();
            d.repaint();
            return true;
          }

        }

      }

    }

    return false;
  }

  public static void main(String[] args) {
  }

}
