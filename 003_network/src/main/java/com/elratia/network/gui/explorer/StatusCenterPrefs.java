/*
 * A panel for editing the status center preferences: the default auto-refresh flag, the refresh
 * interval and three status colors. The constructor first loads the stored values from the NETWORK
 * application config manager into fields, then builds the components from those fields. jbInit
 * reads autoRefresh and autoRefreshInterval, so it must run after the load. validateSettings
 * copies the checkbox and spinner into the fields, and saveProperties writes the fields back. If
 * validateSettings is not called first, the flag and interval saved are the ones that were loaded.
 * Color changes go straight into the color fields when a swatch is picked or defaults are
 * restored, and they reach the store only through saveProperties.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.dm.IApplicationConfigManager;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.statuscenter.StatusCenterPreferences;

import java.awt.Color;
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
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <p>Title: StatusCenterPrefs.java</p>
 *
 * <p>Description: GUI and logic for controlling user defined preferences surrounding the status center</p>
 *
 */
@SuppressWarnings("serial")
public class StatusCenterPrefs extends JPanel {

   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusCenterPrefs.class);

   /**
    * For example, a spinner value of 90 s is stored as 90000 ms, and a stored 60000 ms is shown as
    * 60 s.
    */
   private static final int SCALE = 1000; // we set the minimum and maximum values in seconds and then scale
   // by 1000 for storage as ms values
   private static final int STEP_SIZE = 1; // in seconds

   /**
    * The blank text gives the color buttons some width so they can show a color swatch.
    */
   private static final String LABEL_BLANKS = "   ";

   private JCheckBox autoRefreshCheckBox;
   private NumberSpinner intervalSpinner;
   private JLabel intervalLabel;
   private JLabel inSecondsLabel = new JLabel(rbh.getText("in_seconds"));

   /**
    * Created in restoreSavedProperties, which the constructor runs first, so saveProperties always
    * finds it set.
    */
   private StatusCenterPreferences prefs = null;

   // status colors
   private Color infoColor = null;
   /**
    * Working copies changed by the swatch handlers and the restore button; they are copied into
    * prefs only in saveProperties.
    */
   private Color warningColor = null;
   private Color attentionColor = null;

   private JButton infoStatusColorLabel = new JButton(LABEL_BLANKS);
   private JButton warningStatusColorLabel = new JButton(LABEL_BLANKS);
   private JButton attnStatusColorLabel = new JButton(LABEL_BLANKS);
   private JButton restoreColorDefaultsButton = new JButton(rbh.getText("restore_defaults"));

   private JPanel colorPanel = new JPanel();
   private JLabel infoLabel = new JLabel();
   private JLabel warnLabel = new JLabel();
   private JLabel attnLabel = new JLabel();
   private JLabel clickLabel = new JLabel();

   // values needed to set these prefs
   private boolean autoRefresh;
   /**
    * Held in milliseconds, the unit that is stored.
    */
   private int autoRefreshInterval;

   public StatusCenterPrefs() {
      // Must come before jbInit, which builds the checkbox and spinner from the fields loaded
      // here.
      restoreSavedProperties();
      jbInit();
   }

   /**
    * Returns false after showing the error if reading the spinner throws IllegalStateException.
    * The product is computed before either field is assigned, so on failure both fields keep their
    * earlier values.
    */
   public boolean validateSettings() {
      try {
         int intervalInMS = intervalSpinner.getValueAsInt() * SCALE;
         this.autoRefreshInterval = intervalInMS;
         this.autoRefresh = autoRefreshCheckBox.isSelected();
         return true;
      } catch (IllegalStateException isa) {
         ThrowableDialog.showThrowable(StatusCenterPrefs.this, isa.getMessage(), isa);
      }
      return false;
   }

   /**
    * Writes the current field values without rereading the components and always returns true. The
    * interval is stored as milliseconds in decimal and the flag as "true" or "false".
    */
   public boolean saveProperties() {
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");
      configManager.setProperty("STATUS_CENTER.DEFAULT_AUTO_REFRESH_INTERVAL", Integer.toString(autoRefreshInterval));
      configManager.setProperty("STATUS_CENTER.DEFAULT_AUTO_REFRESH", Boolean.toString(autoRefresh));

      // We've got everything except the colors
      prefs.setInfoColor(infoColor);
      prefs.setWarningColor(warningColor);
      prefs.setAttentionColor(attentionColor);

      configManager.setProperty("STATUS_CENTER.info_color", prefs.getInfoColorHexStr());
      configManager.setProperty("STATUS_CENTER.warning_color", prefs.getWarningColorHexStr());
      configManager.setProperty("STATUS_CENTER.attention_color", prefs.getAttentionColorHexStr());
      return true;
   }

   /**
    * restore userprofile properties saved by this dialog
    */
   public void restoreSavedProperties() {
      IApplicationConfigManager configManager = CommonMRHelper.getApplicationConfigManager("NETWORK");

      String s = configManager.getProperty("STATUS_CENTER.DEFAULT_AUTO_REFRESH");
      // A missing value, or any value other than "true" in any case, turns auto-refresh off.
      autoRefresh = "true".equalsIgnoreCase(s);

      int interval;
      String intervalStr = configManager.getProperty("STATUS_CENTER.DEFAULT_AUTO_REFRESH_INTERVAL");
      try {
         // A missing property gives null, which Integer.parseInt rejects with
         // NumberFormatException, so it falls back to 60000. For example, 45000 is kept, while
         // 10000 or 7200000 becomes 60000.
         interval = Integer.parseInt(intervalStr);
         // accept only intervals between 30 seconds and one hour
         if ((interval >= 30000) && (interval <= 3600000)) {
            autoRefreshInterval = interval;
         } else {
            autoRefreshInterval = 60000;
         }
      } catch (NumberFormatException ex) {
         autoRefreshInterval = 60000;
      }

      // A color with no stored property keeps whatever value StatusCenterPreferences starts with.
      prefs = new StatusCenterPreferences(); // prefs abstraction of status color and autorefresh options
      try {
         String hexColor = null;
         hexColor = configManager.getProperty("STATUS_CENTER.info_color");
         if (hexColor != null) {
            // The stored hex digits are given a "0x" prefix so Color.decode reads them as
            // hexadecimal. One try covers all three colors, so a bad value also skips the colors
            // read after it.
            prefs.setInfoColor(Color.decode("0x" + hexColor));
         }
         hexColor = configManager.getProperty("STATUS_CENTER.warning_color");
         if (hexColor != null) {
            prefs.setWarningColor(Color.decode("0x" + hexColor));
         }
         hexColor = configManager.getProperty("STATUS_CENTER.attention_color");
         if (hexColor != null) {
            prefs.setAttentionColor(Color.decode("0x" + hexColor));
         }
      } catch (Exception e) {
         // ignore any failures
      }

      infoColor = prefs.getInfoColor();
      warningColor = prefs.getWarningColor();
      attentionColor = prefs.getAttentionColor();

      // The color buttons are created as field initializers, so they exist when this runs before
      // jbInit.
      infoStatusColorLabel.setBackground(infoColor);
      warningStatusColorLabel.setBackground(warningColor);
      attnStatusColorLabel.setBackground(attentionColor);
   }

   private void jbInit() {
      this.setLayout(new GridBagLayout());

      autoRefreshCheckBox = new JCheckBox(rbh.getText("default_auto_refresh"));
      autoRefreshCheckBox.setSelected(autoRefresh);
      add(autoRefreshCheckBox, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      intervalLabel = new JLabel(rbh.getText("default_auto_refresh_interval"));

      // Integer division: for example, 60000 / 1000 = 60 seconds.
      int intervalInSec = autoRefreshInterval / SCALE;

      // The bounds 30 and 3600 seconds match the 30000 to 3600000 ms range accepted on load.
      intervalSpinner = new NumberSpinner(rbh.getText("default_auto_refresh_interval_name"), intervalInSec, 30L, 3600L, STEP_SIZE, true);

      // Made opaque so the background color is painted as the swatch.
      infoStatusColorLabel.setOpaque(true);
      warningStatusColorLabel.setOpaque(true);
      attnStatusColorLabel.setOpaque(true);
      infoLabel.setText(rbh.getMsg("info_status"));
      warnLabel.setText(rbh.getMsg("warning_status"));
      attnLabel.setText(rbh.getMsg("attn_status"));
      String strClickLabel = rbh.getMsg("click_color");
      clickLabel.setText(strClickLabel);

      colorPanel.setLayout(new GridBagLayout());
      colorPanel.setBorder(BorderFactory.createTitledBorder(rbh.getMsg("colors")));
      colorPanel.add(clickLabel, new GridBagConstraints(0, 0, 3, 1, 1.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

      colorPanel.add(infoLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      // The negative ipady makes each swatch shorter than the button's normal height.
      colorPanel.add(infoStatusColorLabel, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, -6));
      colorPanel.add(restoreColorDefaultsButton, new GridBagConstraints(2, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 6, 3, 3), 0, 0));

      colorPanel.add(warnLabel, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(warningStatusColorLabel, new GridBagConstraints(1, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, -6));

      colorPanel.add(attnLabel, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      colorPanel.add(attnStatusColorLabel, new GridBagConstraints(1, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 3, 3, 3), 0, -6));

      add(intervalLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      add(intervalSpinner, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      add(inSecondsLabel, new GridBagConstraints(2, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      add(colorPanel, new GridBagConstraints(0, 2, 3, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

      // An empty label with full weight and fill takes up all extra space, which keeps the
      // controls at the top left.
      add(new JLabel(), new GridBagConstraints(0, 3, 3, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

      // The chooser opens on the swatch's current color. Cancelling returns null and leaves both
      // the swatch and the field unchanged.
      infoStatusColorLabel.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(StatusCenterPrefs.this, rbh.getMsg("info_status_color"), infoStatusColorLabel.getBackground());
            if (newColor != null) {
               infoStatusColorLabel.setBackground(newColor);
               infoColor = newColor;
            }
         }
      });
      warningStatusColorLabel.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(StatusCenterPrefs.this, rbh.getMsg("warning_status_color"), warningStatusColorLabel.getBackground());
            if (newColor != null) {
               warningStatusColorLabel.setBackground(newColor);
               warningColor = newColor;
            }
         }
      });
      attnStatusColorLabel.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent ev) {
            Color newColor = JColorChooser.showDialog(StatusCenterPrefs.this, rbh.getMsg("attn_status_color"), attnStatusColorLabel.getBackground());
            if (newColor != null) {
               attnStatusColorLabel.setBackground(newColor);
               attentionColor = newColor;
            }
         }
      });
      // Only the swatches and fields are reset here; nothing is stored until saveProperties runs.
      restoreColorDefaultsButton.addActionListener(new ActionListener() {

         @Override
         public void actionPerformed(ActionEvent e) {
            infoStatusColorLabel.setBackground(StatusCenterPreferences.DEFAULT_INFO_COLOR);
            infoColor = StatusCenterPreferences.DEFAULT_INFO_COLOR;
            warningStatusColorLabel.setBackground(StatusCenterPreferences.DEFAULT_WARNING_COLOR);
            warningColor = StatusCenterPreferences.DEFAULT_WARNING_COLOR;
            attnStatusColorLabel.setBackground(StatusCenterPreferences.DEFAULT_ATTN_COLOR);
            attentionColor = StatusCenterPreferences.DEFAULT_ATTN_COLOR;
         }

      });

   }
}
