/*
 * Builds the settings panel for the performance center: auto refresh, refresh interval, default
 * view, default date range and eight chart series colors. The constructor fetches the preferences
 * object first, and every control is seeded from it. The controls reach that object at different
 * times. Color swatches write to it as soon as a color is picked or defaults are restored.
 * Interval, auto refresh and default view are copied only by validateSettings, and the date range
 * only by saveProperties. saveProperties writes the stored values to the NETWORK configuration
 * manager and then refreshes the frame, so validateSettings must run first or stale values are
 * saved.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceCenterPreferencesPanel extends JPanel {

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterPreferencesPanel.class);

   private static Logger logger = LogManager.getLogger(PerformanceCenterPreferencesPanel.class);

   /**
    * Its items are PerformanceCenterPreferences.RANGES, and the selected index, not the item text,
    * is what gets stored as the date range.
    */
   private JComboBox cmbDateRange;
   private JLabel lblDateRange = new JLabel(rbh.getStdMsg("default_date_range"));

   private JCheckBox autoRefreshCheckBox = new JCheckBox(rbh.getText("auto_refresh"));
   /**
    * Built in buildGui rather than at declaration because its initial value comes from prefs,
    * which is still null while field initializers run.
    */
   private NumberSpinner autoRefreshIntervalSpinner;
   private JComboBox defaultViewComboBox = new JComboBox();

   /**
    * Each button has no text; its background is the swatch that shows the series color, and it is
    * kept equal to the matching color in prefs.
    */
   private JButton series1Button = new JButton();
   private JButton series2Button = new JButton();
   private JButton series3Button = new JButton();
   private JButton series4Button = new JButton();
   private JButton series5Button = new JButton();
   private JButton series6Button = new JButton();
   private JButton series7Button = new JButton();
   private JButton series8Button = new JButton();
   private JButton restoreColorDefaultsButton = new JButton(rbh.getText("restore_defaults"));

   /**
    * Shared preferences object that the controls write into; it is the source saveProperties reads
    * from for everything except the date range.
    */
   private PerformanceCenterPreferences prefs;

   public PerformanceCenterPreferencesPanel() {
      super();
      // Must be assigned before buildGui, which reads prefs to seed every control.
      this.prefs = PerformanceCenterPreferences.getPerformanceCenterPreferences();
      buildGui();
   }

   private void buildGui() {
      this.setLayout(new GridBagLayout());

      // The stored interval seeds the spinner, and the label added beside it gives the unit as
      // seconds.
      autoRefreshIntervalSpinner = new NumberSpinner(rbh.getText("auto_refresh_interval"), //$NON-NLS-1$
              prefs.getAutoRefreshInterval(), 30L, 3600L, 1L, true);
      JPanel autoRefreshPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 0));
      autoRefreshPanel.add(new JLabel(rbh.getText("auto_refresh_interval_in_seconds")));
      autoRefreshPanel.add(autoRefreshIntervalSpinner);

      // The summary entry is added first, so it is index 0 and comes before the views supplied by
      // prefs.
      defaultViewComboBox.addItem(rbh.getStdMsg(("summary")));
      String[] availableViews = prefs.getAvailableViews();
      // With no available views the list holds only the summary entry.
      if (availableViews != null) {
         for (int i = 0; i < availableViews.length; ++i) {
            defaultViewComboBox.addItem(availableViews[i]);
         }
      }
      // On a non-editable JComboBox, selecting an item that is not in the list leaves the
      // selection unchanged, so an unknown stored view falls back to the first item, summary.
      defaultViewComboBox.setSelectedItem(prefs.getDefaultView());
      JPanel defaultViewPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 0));
      defaultViewPanel.add(new JLabel(rbh.getText("default_view")));
      defaultViewPanel.add(defaultViewComboBox);

      cmbDateRange = new JComboBox(PerformanceCenterPreferences.RANGES);
      // The stored value is used as an index, so it must lie within RANGES; JComboBox rejects an
      // index past the end with an IllegalArgumentException.
      cmbDateRange.setSelectedIndex(prefs.getCurrentDateRange());

      autoRefreshCheckBox.setSelected(prefs.getAutoRefresh());
      JPanel dftDatePnl = new JPanel(new FlowLayout(FlowLayout.LEADING, 6, 0));
      dftDatePnl.add(lblDateRange);
      dftDatePnl.add(cmbDateRange);

      // All sections sit in one column, rows 0 to 4, anchored top-left with zero weight, so they
      // keep their preferred size.
      add(autoRefreshCheckBox, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      add(autoRefreshPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      add(defaultViewPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      add(dftDatePnl, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      // Only the color panel has weights 1 and 1 and fills horizontally, so it takes all spare
      // space and keeps the rows above it pinned to the top-left.
      add(getColorPanel(), new GridBagConstraints(0, 4, 4, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
   }

   /**
    * Lays out labels in column 0 and swatches in column 1, with the restore button beside the
    * first swatch; createSeriesButtons runs first so the buttons already have colors and listeners
    * when they are added.
    */
   private Component getColorPanel() {
      createSeriesButtons();
      JPanel colorPanel = new JPanel(new GridBagLayout());
      colorPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("chart_series_colors")));
      colorPanel.add(new JLabel(rbh.getText("select_color")), new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(new JLabel(rbh.getText("series1_color")), new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      // Internal padding of 12 by 8 gives the empty button enough size to show its color.
      colorPanel.add(series1Button, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      // weightx 1 lets this column take any extra width, which keeps the label and swatch columns
      // packed to the left.
      colorPanel.add(restoreColorDefaultsButton, new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 0, 6),
            0, 0));
      colorPanel.add(new JLabel(rbh.getText("series2_color")), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series2Button, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      colorPanel.add(new JLabel(rbh.getText("series3_color")), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series3Button, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      colorPanel.add(new JLabel(rbh.getText("series4_color")), new GridBagConstraints(0, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series4Button, new GridBagConstraints(1, 4, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      colorPanel.add(new JLabel(rbh.getText("series5_color")), new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series5Button, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      colorPanel.add(new JLabel(rbh.getText("series6_color")), new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series6Button, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      colorPanel.add(new JLabel(rbh.getText("series7_color")), new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series7Button, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));
      colorPanel.add(new JLabel(rbh.getText("series8_color")), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(series8Button, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12, 8));

      return colorPanel;
   }

   /**
    * Wires all eight swatches the same way: make the button opaque so Swing paints its background,
    * attach a click handler that opens a color chooser, then set the stored color.
    */
   private void createSeriesButtons() {
      series1Button.setOpaque(true);
      // A MouseListener is used, so the chooser opens only on mouse clicks, not on keyboard
      // activation of the button.
      series1Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            // The chooser starts from the swatch's current color and returns null when the user
            // cancels.
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series1_color"), series1Button.getBackground()); //$NON-NLS-1$

            // Cancelling leaves both the swatch and prefs as they were.
            if (newColor != null) {
               series1Button.setBackground(newColor);
               // The new color goes into prefs right away, not when settings are validated or
               // saved.
               prefs.setSeries1Color(newColor);
            }
         }
      });
      // The swatch shows the stored color when the panel opens.
      series1Button.setBackground(prefs.getSeries1Color());
      series2Button.setOpaque(true);
      series2Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series2_color"), series2Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series2Button.setBackground(newColor);
               prefs.setSeries2Color(newColor);
            }
         }
      });
      series2Button.setBackground(prefs.getSeries2Color());
      series3Button.setOpaque(true);
      series3Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series3_color"), series3Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series3Button.setBackground(newColor);
               prefs.setSeries3Color(newColor);
            }
         }
      });
      series3Button.setBackground(prefs.getSeries3Color());
      series4Button.setOpaque(true);
      series4Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series4_color"), series4Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series4Button.setBackground(newColor);
               prefs.setSeries4Color(newColor);
            }
         }
      });
      series4Button.setBackground(prefs.getSeries4Color());
      series5Button.setOpaque(true);
      series5Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series5_color"), series5Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series5Button.setBackground(newColor);
               prefs.setSeries5Color(newColor);
            }
         }
      });
      series5Button.setBackground(prefs.getSeries5Color());
      series6Button.setOpaque(true);
      series6Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series6_color"), series6Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series6Button.setBackground(newColor);
               prefs.setSeries6Color(newColor);
            }
         }
      });
      series6Button.setBackground(prefs.getSeries6Color());
      series7Button.setOpaque(true);
      series7Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series7_color"), series7Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series7Button.setBackground(newColor);
               prefs.setSeries7Color(newColor);
            }
         }
      });
      series7Button.setBackground(prefs.getSeries7Color());
      series8Button.setOpaque(true);
      series8Button.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(PerformanceCenterPreferencesPanel.this, rbh.getText("series8_color"), series8Button.getBackground()); //$NON-NLS-1$

            if (newColor != null) {
               series8Button.setBackground(newColor);
               prefs.setSeries8Color(newColor);
            }
         }
      });
      series8Button.setBackground(prefs.getSeries8Color());

      // Resets every swatch and every color in prefs to the DEFAULT_SERIES constants at once; like
      // a chooser pick, this takes effect in prefs immediately.
      restoreColorDefaultsButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            series1Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES1_COLOR);
            prefs.setSeries1Color(PerformanceCenterPreferences.DEFAULT_SERIES1_COLOR);
            series2Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES2_COLOR);
            prefs.setSeries2Color(PerformanceCenterPreferences.DEFAULT_SERIES2_COLOR);
            series3Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES3_COLOR);
            prefs.setSeries3Color(PerformanceCenterPreferences.DEFAULT_SERIES3_COLOR);
            series4Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES4_COLOR);
            prefs.setSeries4Color(PerformanceCenterPreferences.DEFAULT_SERIES4_COLOR);
            series5Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES5_COLOR);
            prefs.setSeries5Color(PerformanceCenterPreferences.DEFAULT_SERIES5_COLOR);
            series6Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES6_COLOR);
            prefs.setSeries6Color(PerformanceCenterPreferences.DEFAULT_SERIES6_COLOR);
            series7Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES7_COLOR);
            prefs.setSeries7Color(PerformanceCenterPreferences.DEFAULT_SERIES7_COLOR);
            series8Button.setBackground(PerformanceCenterPreferences.DEFAULT_SERIES8_COLOR);
            prefs.setSeries8Color(PerformanceCenterPreferences.DEFAULT_SERIES8_COLOR);
         }
      });

   }

   /**
    * Persists the preferences as strings and always returns true. Only the date range is read from
    * its widget here; interval, auto refresh, default view and colors come from prefs, so they
    * reflect the last validateSettings call and color edits.
    */
   public boolean saveProperties() {

      // All keys below are written to the configuration manager for NETWORK, each with the
      // PERFORMANCECENTER prefix.
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

      Integer dateRange = cmbDateRange.getSelectedIndex();
      // The date range is stored in prefs as well as in the configuration, so both hold the same
      // index.
      prefs.setCurrentDateRange(dateRange);
      configManager.setProperty("PERFORMANCECENTER.DATE_RANGE", Integer.toString(dateRange));
      configManager.setProperty("PERFORMANCECENTER.AUTO_REFRESH", Boolean.toString(prefs.getAutoRefresh()));
      configManager.setProperty("PERFORMANCECENTER.AUTO_REFRESH_INTERVAL", Integer.toString(prefs.getAutoRefreshInterval()));
      configManager.setProperty("PERFORMANCECENTER.DEFAULT_VIEW", prefs.getDefaultView());
      // Colors are stored as hex strings produced by prefs.
      configManager.setProperty("PERFORMANCECENTER.SERIES1_COLOR_KEY", prefs.getSeries1ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES2_COLOR_KEY", prefs.getSeries2ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES3_COLOR_KEY", prefs.getSeries3ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES4_COLOR_KEY", prefs.getSeries4ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES5_COLOR_KEY", prefs.getSeries5ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES6_COLOR_KEY", prefs.getSeries6ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES7_COLOR_KEY", prefs.getSeries7ColorHexStr());
      configManager.setProperty("PERFORMANCECENTER.SERIES8_COLOR_KEY", prefs.getSeries8ColorHexStr());

      // Runs after every property is written, so the frame is refreshed with the new settings.
      PerformanceCenterFrame.refreshInstance();
      
      return true;
   }

   /**
    * Copies the interval, auto refresh and default view from the widgets into prefs. It returns
    * false after showing the error in a dialog if reading the spinner throws
    * IllegalStateException.
    */
   public boolean validateSettings() {
      try {
         prefs.setAutoRefreshInterval(autoRefreshIntervalSpinner.getValueAsInt());
      } catch (IllegalStateException e) {
         ThrowableDialog.showThrowable(this, e.getMessage(), e);
         // Returning here skips the auto refresh and default view updates, so prefs keeps their
         // old values.
         return false;
      }
      prefs.setAutoRefresh(autoRefreshCheckBox.isSelected());
      // Every item added to this combo is a String, so the cast holds.
      prefs.setDefaultView((String) defaultViewComboBox.getSelectedItem());
      return true;

   }

}
