/*
 * Edits status-center preferences: an auto-refresh switch, a refresh interval shown in seconds,
 * and three status colors picked from color chooser dialogs. setObject copies a
 * StatusCenterPreferences into the fields and onto the widgets. The click and restore handlers
 * change the color fields directly. getObject reads the checkbox and spinner back and packs
 * everything into a new StatusCenterPreferences. Intervals are held in milliseconds but shown in
 * whole seconds, so SCALE converts both ways; the color fields start null, so setObject is
 * expected to run before getObject.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.PropertiesPanel;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.gui.NETHelpManager;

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

public class PreferencesPanel extends PropertiesPanel {
    private static final String LABEL_BLANKS = "   ";
    private static final int SCALE = 1000; // Convert between millisec and sec
    private static final int STEP_SIZE = 1;
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PreferencesPanel.class.getName());

    // Member variables
    private StatusCenterPreferences prefs = null;
    /**
     * Working copies of the three status colors. They stay null until setObject or the restore
     * button fills them, and getObject passes them on as they are.
     */
    private Color infoColor = null;
    private Color warningColor = null;
    private Color attentionColor = null;
    /**
     * Values last loaded or read back. autoRefreshInterval is in milliseconds, while the spinner
     * shows seconds.
     */
    private boolean autoRefresh;
    private int autoRefreshInterval;
    /**
     * Buttons with blank text act as color swatches: their background shows the current color, and
     * a click opens the chooser.
     */
    private JButton infoStatusColorLabel = new JButton(LABEL_BLANKS);
    private JButton warningStatusColorLabel = new JButton(LABEL_BLANKS);
    private JButton attnStatusColorLabel = new JButton(LABEL_BLANKS);
    private JButton restoreColorDefaultsButton = new JButton(rbh.getText("restore_defaults"));
    private JPanel colorPanel = new JPanel();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JLabel infoLabel = new JLabel();
    private JLabel warnLabel = new JLabel();
    private JLabel attnLabel = new JLabel();
    private JLabel clickLabel = new JLabel();
    private JCheckBox autoRefreshCheckBox;
    private NumberSpinner intervalSpinner;
    private JLabel intervalLabel;
    private JLabel inSecondsLabel = new JLabel(rbh.getText("in_seconds"));

    /**
     * The widgets are built first, then setInitialValues runs, which does nothing, so the shown
     * values stay at construction defaults until setObject is called.
     */
    public PreferencesPanel() {
        super(new ProductIID(0));

        jbInit();
        setInitialValues();
    }

    private void jbInit() {
        setLayout(gridBagLayout1);

        // AutoRefresh check box
        autoRefreshCheckBox = new JCheckBox(rbh.getText("default_auto_refresh"));
        // At construction autoRefresh is still false, so the box starts unchecked until setObject
        // sets it.
        autoRefreshCheckBox.setSelected(autoRefresh);
        add(autoRefreshCheckBox, new GridBagConstraints(0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Auto Refresh Interval
        intervalLabel = new JLabel(rbh.getText("default_auto_refresh_interval"));
        // autoRefreshInterval is still 0 here, so the spinner starts at 0 seconds until setObject
        // replaces it.
        int intervalInSec = autoRefreshInterval / SCALE;
        // Spinner bounds are the preference limits in seconds, 30000 / 1000 = 30 and 3600000 /
        // 1000 = 3600, stepping 1 second at a time.
        intervalSpinner = new NumberSpinner(rbh.getText("default_auto_refresh_interval_name"), intervalInSec, Long
                .valueOf(StatusCenterPreferences.MIN_STATUS_REFRESH_INTERVAL / SCALE), Long
                        .valueOf(StatusCenterPreferences.MAX_STATUS_REFRESH_INTERVAL / SCALE), Long
                                .valueOf(STEP_SIZE), true);

        // Color Panel
        colorPanel.setLayout(gridBagLayout2);
        colorPanel.setBorder(BorderFactory.createTitledBorder(rbh.getMsg("colors")));

        // Opaque is set so the background color given to each swatch is painted as its fill.
        infoStatusColorLabel.setOpaque(true);
        warningStatusColorLabel.setOpaque(true);
        attnStatusColorLabel.setOpaque(true);

        infoLabel.setText(rbh.getMsg("info_status"));
        warnLabel.setText(rbh.getMsg("warning_status"));
        attnLabel.setText(rbh.getMsg("attn_status"));

        // The HTML wrapping makes the label render the message as HTML, and the trailing break
        // adds a blank line under it.
        String strClickLabel = "<html>" + rbh.getMsg("click_color") + "<br></html>";
        clickLabel.setText(strClickLabel);

        // Add components to the Color Panel
        colorPanel.add(clickLabel, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        colorPanel.add(infoLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // The ipady of -6 shrinks each swatch's height by 6 pixels below its natural size.
        colorPanel.add(infoStatusColorLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, -6));
        // The restore button shares row 1 with the info swatch, in column 2; the other rows leave
        // that column empty.
        colorPanel.add(restoreColorDefaultsButton, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(0, 6, 3, 3), 0, 0));
        colorPanel.add(warnLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        colorPanel.add(warningStatusColorLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, -6));
        colorPanel.add(attnLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        colorPanel.add(attnStatusColorLabel, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
                GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, -6));

        // Add components to the main panel
        add(intervalLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(intervalSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(inSecondsLabel, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        add(colorPanel, new GridBagConstraints(0, 2, 3, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // An empty label with both weights at 1.0 and BOTH fill takes all leftover space, which
        // keeps the real rows packed toward the top-left.
        add(new JLabel(), new GridBagConstraints(0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));

        // Each swatch reacts to mouse clicks, not button actions. The three handlers differ only
        // in title key, swatch and target field.
        infoStatusColorLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ev) {
                Color newColor = JColorChooser.showDialog(PreferencesPanel.this, rbh.getMsg("info_status_color"),
                        infoStatusColorLabel.getBackground());
                // JColorChooser.showDialog returns null when cancelled, so the previous color is
                // kept in both the swatch and the field.
                if (newColor != null) {
                    infoStatusColorLabel.setBackground(newColor);
                    infoColor = newColor;
                }
            }
        });

        warningStatusColorLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ev) {
                Color newColor = JColorChooser.showDialog(PreferencesPanel.this, rbh.getMsg("warning_status_color"),
                        warningStatusColorLabel.getBackground());
                if (newColor != null) {
                    warningStatusColorLabel.setBackground(newColor);
                    warningColor = newColor;
                }
            }
        });

        attnStatusColorLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent ev) {
                Color newColor = JColorChooser.showDialog(PreferencesPanel.this, rbh.getMsg("attn_status_color"),
                        attnStatusColorLabel.getBackground());
                if (newColor != null) {
                    attnStatusColorLabel.setBackground(newColor);
                    attentionColor = newColor;
                }
            }
        });

        // Resets only the three colors, to the StatusCenterPreferences defaults; the auto-refresh
        // settings are left alone.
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

        this.setHelpMapID(NETHelpManager.NET_PREFERENCES);
    }

    private void setInitialValues() {
    }

    protected boolean allowResizing() {
        return false;
    }

    protected String getPreferredTitle() {
        return rbh.getMsg("title");
    }

    /**
     * Builds a new StatusCenterPreferences; the object given to setObject is not changed.
     */
    public Object getObject() {
        StatusCenterPreferences prefs = new StatusCenterPreferences();

        // Whole seconds go back to milliseconds, e.g. 45 * 1000 = 45000. The result also refreshes
        // the autoRefreshInterval field.
        int intervalInMS = intervalSpinner.getValueAsInt() * SCALE;
        autoRefreshInterval = intervalInMS;

        autoRefresh = autoRefreshCheckBox.isSelected();

        prefs.setAutoRefresh(autoRefresh);
        prefs.setAutoRefreshRate(autoRefreshInterval);
        prefs.setInfoColor(infoColor);
        prefs.setWarningColor(warningColor);
        prefs.setAttentionColor(attentionColor);

        return prefs;
    }

    /**
     * Expects a StatusCenterPreferences: any other type fails the cast with ClassCastException,
     * and null fails at the first getter.
     */
    public void setObject(Object obj) {
        prefs = (StatusCenterPreferences) obj;

        // Set Initial Values finalized with values from the Status Center.
        autoRefresh = prefs.isAutoRefresh();
        autoRefreshInterval = prefs.getAutoRefreshRate();
        infoColor = prefs.getInfoColor();
        warningColor = prefs.getWarningColor();
        attentionColor = prefs.getAttentionColor();

        // Put values on the form
        autoRefreshCheckBox.setSelected(autoRefresh);
        // Integer division drops any sub-second part, so a stored 45500 ms shows as 45 and comes
        // back from getObject as 45000.
        int intervalInSec = autoRefreshInterval / SCALE;
        intervalSpinner.setValue(intervalInSec);
        // A later getObject returns these same colors unless a click or the restore button changes
        // them.
        infoStatusColorLabel.setBackground(infoColor);
        warningStatusColorLabel.setBackground(warningColor);
        attnStatusColorLabel.setBackground(attentionColor);
    }

    protected void resetFields() {
    }

    protected Object loadObject(Proxy key) throws Exception {
        return null;
    }

    protected void saveObject(Object object) throws Exception {
    }
}
