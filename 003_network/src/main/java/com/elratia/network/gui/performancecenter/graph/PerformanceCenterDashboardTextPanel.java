/*
 * Shows one large text value on the dashboard in place of a chart, with a tooltip built from the
 * jobs-in-system metric name. createComponent builds a centred 100-point label, in the first
 * preference series colour, inside a GridBagLayout panel. refresh sets the label text and tooltip.
 * setPopupMenu attaches a context menu to the label.
 */
package com.elratia.network.gui.performancecenter.graph;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetrics;
import com.elratia.network.gui.performancecenter.PerformanceCenterPreferences;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class PerformanceCenterDashboardTextPanel extends PerformanceCenterDashboardComponentPanel
{
    private static ResourceBundleHandler rbh                =
            ResourceBundleHandler.getHandler(PerformanceCenterDashboardTextPanel.class.getName());
    protected JPanel                     metricsPanel;
    protected JLabel                     metricsLabel;
    private JPopupMenu                   popup;

    public PerformanceCenterDashboardTextPanel()
    {
        super();
    }

    /**
     * Requires metricsLabel to exist. The value "---" selects the no-data tooltip; any other value
     * is inserted into the normal tooltip.
     */
    public void refresh(String value)
    {
        cardLayout.show(cardPanel, "LOADING");
        metricsLabel.setText(value);

        if ("---".equals(value))
        {
            metricsLabel.setToolTipText(rbh.getStdMsg("jobs_in_system_no_data_tool_tip",
                                                      PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT,
                                                      rbh.getStdMsg("no_data")));
        }
        else
        {
            metricsLabel.setToolTipText(rbh.getStdMsg("jobs_in_system_tool_tip",
                                                      PerformanceMetrics.SYSTEM_JOBS_IN_SYSTEM_TEXT,
                                                      value));
        }

        cardLayout.show(cardPanel, "COMPONENT");
    }

    @Override
    protected JComponent createComponent()
    {
        // A label that already exists is reused, so text and listeners already on it are kept;
        // otherwise a new one is made.
        if (metricsLabel == null)
        {
            metricsLabel = new JLabel();
        }

        metricsPanel = new JPanel(new GridBagLayout());

        metricsLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // Keeps the current font name and style and only enlarges it to 100 points.
        metricsLabel.setFont(new Font(metricsLabel.getFont().getFontName(),
                                      metricsLabel.getFont().getStyle(),
                                      100));

        // Uses preference colour 1, the colour the graph panels give their first series.
        metricsLabel.setForeground(PerformanceCenterPreferences.getPerformanceCenterPreferences().getSeriesColor(1));

        // A y weight of 1 with NORTH anchor and no fill keeps the label at its natural size at the
        // top of the extra vertical space.
        metricsPanel.add(metricsLabel, new GridBagConstraints(0,
                                                              0,
                                                              1,
                                                              1,
                                                              0,
                                                              1,
                                                              GridBagConstraints.NORTH,
                                                              GridBagConstraints.NONE,
                                                              new Insets(6, 6, 6, 6),
                                                              0,
                                                              0));

        // Attaches the popup again when the component is rebuilt after a menu was already set.
        if (popup != null)
        {
            setupPopup();
        }

        return metricsPanel;
    }

    private void setupPopup()
    {
        // Both press and release are checked because platforms differ in which of them is the
        // popup trigger.
        metricsLabel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup(e);
                super.mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup(e);
                super.mouseReleased(e);
            }

            private void maybeShowPopup(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });
    }

    @Override
    public void setPopupMenu(JPopupMenu p)
    {
        // Requires metricsLabel to exist; each call adds one more mouse listener to the current
        // label.
        popup = p;
        setupPopup();
    }
}
