/*
 * Dialog with seven preferences tabs: explorer, map center, dashboards, performance metrics,
 * status center, status notifier and date formatting. OK runs a SwingWorkerTarget whose construct
 * step validates five panels in tab order and, if all pass, saves all seven. Its finished step
 * then either closes the dialog through the cancel path or selects the tab that failed. The static
 * show method likewise builds the dialog in construct and selects a tab and displays it in
 * finished. saveTabIndex is the state passed from the first step to the second.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.DateFormattingPreferences;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSWindow;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.NETHelpManager;
import com.elratia.network.gui.dashboards.DashboardPreferencesPanel;
import com.elratia.network.gui.performancecenter.PerformanceCenterPreferencesPanel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tabbed container for all GUI preferences panels.
 */
public class GuiPreferencesDialog extends HSJDialog{
  private static final long serialVersionUID = 7846924867266558235L;

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(GuiPreferencesDialog.class);

  // indexes into the tab panel
  public static final int CONTROL_CENTER = 0;
  /**
   * These values must match the order in which initOptionPanel adds the tabs; the date formatting
   * tab sits at index 6 and has no constant.
   */
  public static final int MAP_CENTER = 1;
  public static final int DASHBOARDS = 2;
  public static final int PERFORMANCE_CENTER = 3;
  public static final int STATUS_CENTER = 4;
  public static final int STATUS_NOTIFIER = 5;

  private ControlCenterPrefs controlCenterPrefs;
  private MapCenterPrefs mapCenterPrefs;
  private DashboardPreferencesPanel dashboardPrefs;
  private StatusCenterPrefs statusCenterPrefs;
  private com.elratia.network.gui.statuscenter.StatusCenterPrefs statusNotifierPrefs;
  private DateFormattingPreferences dateFormattingPreferences;
  private JTabbedPane tabbedPane;
  /**
   * Written by the OK worker's construct step and read by its finished step to pick the tab shown
   * after a validation failure.
   */
  private int saveTabIndex = CONTROL_CENTER;
  private PerformanceCenterPreferencesPanel performanceMetricsPreferencesPanel;

  public GuiPreferencesDialog(JFrame parent) {
    super(parent, true);
    jbInit();
    // pack runs after jbInit so the dialog is sized to the fully built tabs.
    pack();
  }

  public GuiPreferencesDialog(JDialog parent) {
    super(parent, true);
    jbInit();
    pack();
  }

  private void jbInit() {
    this.setTitle(rbh.getStdMsg("preferences_noun"));

    // set some dialog attributes
    Container pane = this.getContentPane();
    pane.setLayout(new BorderLayout());
    // The field is assigned here, and show's finished step relies on it being set when it selects
    // a tab.
    tabbedPane = initOptionPanel();
    pane.add(tabbedPane, BorderLayout.CENTER);
    pane.add(initButtonPanel(), BorderLayout.SOUTH);

    setResizable(false);
    setDefaultHelp(NETHelpManager.NET_GUI_PREFS);
  }

  private JPanel initButtonPanel() {
    // Build a panel to hold the OK and Cancel buttons.
    JPanel panel = new JPanel();
    panel.setLayout(new FlowLayout(FlowLayout.RIGHT, 6, 6));

    // show OK button
    JButton okButton = new JButton();
    okButton.setText(rbh.getStdMsg("ok_verb"));

    // show the cancel button
    JButton cancelButton = new JButton();
    this.setCancelButton(cancelButton);
    cancelButton.setText(rbh.getStdMsg("cancel_verb"));

    // Add the buttons to the panel.
    panel.add(okButton);
    panel.add(cancelButton);

    // make the ok button the default
    this.setDefaultButton(okButton);
    this.setCancelButton(cancelButton);

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Both flags start false for each click, so a failed validation leaves saved false and
        // keeps the dialog open.
        SwingWorkerTarget target = new SwingWorkerTarget() {
          boolean saved = false;
          boolean valid = false;

          public void construct() {
            // validate data first
            valid = controlCenterPrefs.validateSettings();
            if (valid) {
              valid = mapCenterPrefs.validateSettings();
              if (valid) {
                valid = statusCenterPrefs.validateSettings();
                if (valid) {
                  valid = dashboardPrefs.validateSettings();
                  if (valid) {
                    valid = performanceMetricsPreferencesPanel.validateSettings();
                    if (!valid) {
                      saveTabIndex = PERFORMANCE_CENTER;
                    }
                  } else {
                    saveTabIndex = DASHBOARDS;
                  }
                } else {
                  saveTabIndex = STATUS_CENTER;
                }
              } else {
                saveTabIndex = MAP_CENTER;
              }
            } else {
              saveTabIndex = CONTROL_CENTER;
            }

            // All seven panels are saved, including the status notifier and date formatting
            // panels, which are not part of the validation chain; their return values are ignored.
            if (valid) {
              // save all preferences
              controlCenterPrefs.saveSettings();
              mapCenterPrefs.saveProperties();
              statusCenterPrefs.saveProperties();
              statusNotifierPrefs.saveSettings();
              dateFormattingPreferences.applySettings();
              dashboardPrefs.saveProperties();
              performanceMetricsPreferencesPanel.saveProperties();
              saved = true;
            }
          }

          // On success the dialog closes through the same action as Cancel; otherwise the failing
          // tab is brought forward.
          public void finished() {
            if (saved) {
              cancelButtonAction();
            } else {
              tabbedPane.setSelectedIndex(saveTabIndex);
            }
          }
        };

        suspendAndRun(target);
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelButtonAction();
      }
    });

    return panel;
  }

  /**
   * Adds the tabs in the order the index constants assume, so a reordering here must be matched
   * there.
   */
  private JTabbedPane initOptionPanel() {
    JTabbedPane tabs = new JTabbedPane();

    controlCenterPrefs = new ControlCenterPrefs();
    tabs.add(rbh.getText("explorer"), controlCenterPrefs);

    mapCenterPrefs = new MapCenterPrefs();
    tabs.add(rbh.getText("map_center"), mapCenterPrefs);

    dashboardPrefs = new DashboardPreferencesPanel();
    tabs.add(rbh.getText("dashboards"), dashboardPrefs);

    performanceMetricsPreferencesPanel = new PerformanceCenterPreferencesPanel();
    tabs.add(rbh.getText("performance_metrics"), performanceMetricsPreferencesPanel);

    statusCenterPrefs = new StatusCenterPrefs();
    tabs.add(rbh.getText("status_center"), statusCenterPrefs);

    statusNotifierPrefs = new com.elratia.network.gui.statuscenter.StatusCenterPrefs();
    tabs.add(rbh.getText("status_notifier"), statusNotifierPrefs);

    dateFormattingPreferences = new DateFormattingPreferences();
    tabs.add(rbh.getText("date_formatting_preferences"), dateFormattingPreferences);
    // The date formatting panel is the only one loaded explicitly here; ControlCenterPrefs loads
    // itself in its constructor.
    dateFormattingPreferences.loadSettings();
    return tabs;
  }

  /**
   * Any parent that is not a JFrame is cast to JDialog, so the parent must be one of the two;
   * whichTab should be one of the index constants.
   */
  public static void show(final Window parent, final int whichTab) {
    SwingWorkerTarget swt = new SwingWorkerTarget() {
      GuiPreferencesDialog gpd = null;

      public void construct() {
        if (parent instanceof JFrame) {
          gpd = new GuiPreferencesDialog((JFrame) parent);
        } else {
          gpd = new GuiPreferencesDialog((JDialog) parent);
        }
      }

      public void finished() {
        gpd.tabbedPane.setSelectedIndex(whichTab);
        gpd.showCentered();
      }
    };

    swt.setForceFinishedCall(true);

    // An HSWindow parent runs the worker through its own suspendAndRun; any other parent starts it
    // directly on a swing worker.
    if (parent instanceof HSWindow) {
      ((HSWindow) parent).suspendAndRun(swt);
    } else {
      swt.startOnSwingWorker();
    }
  }
}
