/*
 * A modal Swing dialog that creates or edits one performance metrics threshold for a system, then
 * writes the form back into that same threshold object. The constructor first takes a copy of an
 * existing threshold's values, builds the layout in initGui and fills the form in initData, and
 * only after that attaches the metric selection listener. The selected metric key picks one of two
 * cards: key 10014 gets the protection status card, with a status code and one severity, and every
 * other key gets three optional numeric severity thresholds. For the listed disk and memory pool
 * keys, that card also shows an ordinal selector. Collected statistics are fetched through
 * getCumulativeAverage whenever a non-protection metric, disk choice or pool choice changes. OK
 * copies the form into the shared threshold and either adds it to the parent panel or checks it
 * for duplicates, while Cancel puts the copied values back.
 */
package com.elratia.network.gui.performancecenter;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.access.ExistsAlreadyException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.PerformanceMetric;
import com.elratia.network.core.busobj.PerformanceMetricList;
import com.elratia.network.core.busobj.PerformanceMetricsBenchmark;
import com.elratia.network.core.busobj.PerformanceMetricsThreshold;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.gui.explorer.properties.NodePropertiesPanel;
import com.elratia.network.gui.performancecenter.spinner.DecimalSpinner;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * super(owner, true) makes the dialog modal to its owner, so the caller's code after showing it
 * runs once hide is called by OK or Cancel; isCancel then tells the caller which button closed it.
 */
public class PerformanceCenterThresholdsDialog extends HSJDialog
{
	/**
	 * Every label, title, button text and error message in the dialog comes from this bundle
	 * handler, keyed by this class name.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(PerformanceCenterThresholdsDialog.class.getName());
    private static final long serialVersionUID = 6250592464334505932L;
    /**
     * Used only at debug level, when the statistics lookup in getCumulativeAverage fails.
     */
    private static Logger logger = LogManager.getLogger(PerformanceCenterThresholdsDialog.class);

    // Various cards that we may display based on the chosen state.
    private static final String PROTECTION_STATUS_CARD = "PROTECTION_STATUS_CARD";
    /**
     * These card names serve both as the constraint when a panel is added to its CardLayout in
     * initGui and as the name passed to show in showCard, so the two uses must stay identical.
     */
    private static final String NON_PROTECTION_STATUS_CARD = "NON_PROTECTION_STATUS_CARD";
    /**
     * Shown for the disk metric keys listed in showCard; it holds the any-disk or specific-disk
     * choice.
     */
    private static final String DISK_ORDINAL_CARD = "DISK_ORDINAL_CARD";
    /**
     * Shown for the memory pool keys (the 30004 to 30010 group) in showCard; it holds the any-pool
     * or specific-pool choice.
     */
    private static final String MEMORY_ORDINAL_CARD = "MEMORY_ORDINAL_CARD";

    /**
     * Receives a new threshold through addPerformanceMetricsThreshold on OK, and answers the
     * duplicate check for an edited one.
     */
    private NodePropertiesPanel parentPanel;
    /**
     * The caller's own object when editing, or a fresh one when the constructor got null. OK
     * writes straight into it, which is why the temp fields below exist.
     */
    private PerformanceMetricsThreshold performanceMetricsThreshold;

    // Top level component to select a metric.
    private JComboBox metricComboBox = new JComboBox();

    // Where we display the cumulative average.
    private JLabel cumulativeAverageLabel = new JLabel(rbh.getMsg("cumulative_average", "")); //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Filled in by the finished step of getCumulativeAverage, using the same rules as the average
     * label.
     */
    private JLabel cumulativeMaximumLabel = new JLabel(rbh.getMsg("cumulative_maximum", "")); //$NON-NLS-1$ //$NON-NLS-2$

    // State components for the disk threshold.
    private ButtonGroup diskButtonGroup = new ButtonGroup();
    /**
     * Selecting this turns off the disk spinner, and OK then saves the ordinal key as "-1", the
     * all-disks marker.
     */
    private JRadioButton anyDiskRadioButton = new JRadioButton();
    private JRadioButton specificDiskRadioButton = new JRadioButton();

    // State components for the protection status disk threshold.
    private ButtonGroup protectionStatusDiskButtonGroup = new ButtonGroup();
    /**
     * The protection status card keeps its own disk selector, apart from the one on the disk card,
     * because the two live on different cards of statusSeveritiesCardPanel.
     */
    private JRadioButton protectionStatusAnyDiskRadioButton = new JRadioButton();
    /**
     * When selected, OK saves the protection status spinner value padded to four digits as the
     * ordinal key.
     */
    private JRadioButton protectionStatusSpecificDiskRadioButton = new JRadioButton();
    private JLabel protectionStatusAnyDiskLabel = new JLabel(rbh.getText("any_disk")); //$NON-NLS-1$
    /**
     * Its changes trigger no statistics fetch, because the protection status card has no collected
     * statistics panel.
     */
    private NumberSpinner protectionStatusSpecificDiskSpinner = new NumberSpinner("specificDiskSpinner", 1L, 1L, 9999L, 1L, true); //$NON-NLS-1$

    // State components for the memory pool threshold.
    private ButtonGroup poolButtonGroup = new ButtonGroup();
    private JRadioButton anyPoolRadioButton = new JRadioButton(); // "Any pool" for memory pool
    private JRadioButton specificPoolRadioButton = new JRadioButton(); // "Pool Number" for memory pool

    // Components for disk number.
    private NumberSpinner specificDiskSpinner = new NumberSpinner("specificDiskSpinner", 1L, 1L, 9999L, 1L, true);
    /**
     * Pool numbers from this spinner are saved padded to three digits by padPoolNumber, for
     * example 5 becomes "005".
     */
    private NumberSpinner specificPoolSpinner = new NumberSpinner("specificPoolSpinner", 1L, 1L, 999L, 1L, true); // Memory pool number
    private JLabel anyDiskLabel = new JLabel(rbh.getText("any_disk")); //$NON-NLS-1$
    private JLabel anyPoolLabel = new JLabel(rbh.getText("any_pool")); //$NON-NLS-1$

    // Components for the card layout to select the disk ordinal or the protection status threshold codes.
    private CardLayout ordinalKeyCardLayout = new CardLayout();
    /**
     * Switches between the disk and memory pool selectors. showCard hides the whole panel for
     * metrics that have neither.
     */
    private JPanel ordinalKeyCardPanel = new JPanel(ordinalKeyCardLayout);
    private CardLayout statusSeveritiesCardLayout = new CardLayout();
    /**
     * The outer switch between the protection status card and the three-threshold card, driven by
     * showCard.
     */
    private JPanel statusSeveritiesCardPanel = new JPanel(statusSeveritiesCardLayout);

    // Components for the threshold for Attention, Warning and Informational conditions.

    private JCheckBox attentionCheckBox = new JCheckBox(rbh.getStdMsg("attention_noun")); //$NON-NLS-1$
    /**
     * Each checkbox sets the matching enabled flag on OK, while its spinner beside it sets the
     * value; an unchecked severity still has its spinner value saved.
     */
    private JCheckBox warningCheckBox = new JCheckBox(rbh.getStdMsg("warning_noun")); //$NON-NLS-1$
    private JCheckBox informationalCheckBox = new JCheckBox(rbh.getStdMsg("informational_noun")); //$NON-NLS-1$

    /**
     * The OK path casts this spinner's value to BigDecimal and initData sets BigDecimal values, so
     * its value type must stay BigDecimal.
     */
    private DecimalSpinner attentionSpinner = new DecimalSpinner(rbh.getStdMsg("attention_noun")); //$NON-NLS-1$
    private DecimalSpinner warningSpinner = new DecimalSpinner(rbh.getStdMsg("warning_noun")); //$NON-NLS-1$
    private DecimalSpinner informationalSpinner = new DecimalSpinner(rbh.getStdMsg("informational_noun")); //$NON-NLS-1$

    /**
     * Shows the allowed range for the current metric, such as "(0 - 100%)", set by initData and by
     * the metric listener.
     */
    private JLabel thresholdInfoLabel = new JLabel();

    // Components for the threshold for various protection status conditions.
    private JComboBox protectionStatusStatusComboBox = new JComboBox();
    /**
     * Exactly one severity is chosen here. OK puts the status code into the chosen slot only and
     * zeroes the other two.
     */
    private ButtonGroup protectionStatusSeverityButtonGroup = new ButtonGroup();
    private JRadioButton protectionStatusSeverityInformationalButton = new JRadioButton(rbh.getStdMsg("informational_noun")); //$NON-NLS-1$
    private JRadioButton protectionStatusSeverityWarningButton = new JRadioButton(rbh.getStdMsg("warning_noun")); //$NON-NLS-1$
    private JRadioButton protectionStatusSeverityAttentionButton = new JRadioButton(rbh.getStdMsg("attention_noun")); //$NON-NLS-1$
    /**
     * Its state becomes the enabled flag of the chosen severity slot only; OK forces the other two
     * flags off.
     */
    private JCheckBox protectionStatusCheckBox = new JCheckBox(rbh.getText("enable")); //$NON-NLS-1$

    // Dialog controls.
    private JButton okButton = new JButton(rbh.getStdMsg("ok_verb")); //$NON-NLS-1$
    private JButton cancelButton = new JButton(rbh.getStdMsg("cancel_verb")); //$NON-NLS-1$
    /**
     * Holds OK and Cancel in a row at the bottom of the dialog.
     */
    private JPanel okCancelPanel = new JPanel();

    /**
     * True when the constructor got no threshold. It decides between adding and duplicate-checking
     * on OK, whether Cancel restores anything, and whether initData loads spinner values.
     */
    private boolean isNew = false;
    /**
     * Set only by Cancel and read by the caller through isCancel.
     */
    private boolean cancel = false;

    /**
     * A copy of the editable fields of an existing threshold, taken before any form value is
     * written. Cancel writes these back, because OK may already have changed the shared object
     * before failing its duplicate check.
     */
    private String tempOrdinalKey = null;
    private boolean tempAttentionEnabled = false;
    private float tempAttentionValue = 0f;
    private boolean tempWarningEnabled = false;
    private float tempWarningValue = 0f;
    private boolean tempInformationalEnabled = false;
    private float tempInformationalValue = 0f;

    /**
     * Passed to NetworkMRHelper.getPerformanceMetricsDM to reach the statistics source for
     * getCumulativeAverage.
     */
    private BasicIdentifier basicIdentifier;

    /**
     * systemIID is used only for a new threshold, where the fresh object has no system yet; an
     * existing threshold keeps its own system IID.
     */
    public PerformanceCenterThresholdsDialog(Dialog owner, NodePropertiesPanel parentPanel, PerformanceMetricsThreshold performanceMetricsThreshold, int systemIID,
                    BasicIdentifier basicIdentifier)
    {
        super(owner, true);
        this.parentPanel = parentPanel;
        this.basicIdentifier = basicIdentifier;
        // A null threshold means "create". The new object gets the system IID, and its metric key
        // is left as the object sets it, which initData treats as unset when it is 0.
        if (performanceMetricsThreshold == null) {
            this.performanceMetricsThreshold = new PerformanceMetricsThreshold();
            this.performanceMetricsThreshold.setSystemIID(systemIID);
            isNew = true;
        } else {
            this.performanceMetricsThreshold = performanceMetricsThreshold;
            // Only these seven fields are copied; the metric key and description are not, so
            // Cancel restores only these seven.
            this.tempOrdinalKey = performanceMetricsThreshold.getOrdinalKey();
            this.tempAttentionEnabled = performanceMetricsThreshold.getAttentionEnabled();
            this.tempAttentionValue = performanceMetricsThreshold.getAttentionValue();
            this.tempWarningEnabled = performanceMetricsThreshold.getWarningEnabled();
            this.tempWarningValue = performanceMetricsThreshold.getWarningValue();
            this.tempInformationalEnabled = performanceMetricsThreshold.getInformationalEnabled();
            this.tempInformationalValue = performanceMetricsThreshold.getInformationalValue();
        }

        // initGui must run first, since initData selects radio buttons whose button groups and
        // enable listeners initGui sets up.
        initGui(); // Setup all the form
        initData(); // Put together all the data from the performanceMetricsThreshold bean and the performance metric list.

        // Added only after initData, so the addItem and setSelectedItem calls made while the combo
        // box is filled do not reach this listener and reset the loaded values.
        metricComboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // An ItemListener gets a DESELECTED event for the old item and a SELECTED event
                // for the new one. This handler does not check which, so it runs for both, and the
                // second run, with the newly chosen metric, sets the final state.
                int metricsKey = ((PerformanceMetric) e.getItem()).getMetricsKey();

                // For the protection status metric, no spinner range or statistics apply, so the
                // card is switched and the form reset without a fetch.
                if (metricsKey == 10014) // If they selected "Protection Status," no further work is needed.
                {
                    showCard(metricsKey);

                    resetComponents(); // Ensure components are reset.

                    return;
                }

                // Each new metric gets its own range and step on all three spinners, so that
                // values fit the chosen metric's limits.
                float minimumValue = PerformanceMetricsThreshold.getMinimumValueFloat(metricsKey);
                float maximumValue = PerformanceMetricsThreshold.getMaximumValueFloat(metricsKey);
                float increment = PerformanceMetricsThreshold.getIncrementFloat(metricsKey);
                attentionSpinner.setup(minimumValue, maximumValue, increment, true);
                warningSpinner.setup(minimumValue, maximumValue, increment, true);
                informationalSpinner.setup(minimumValue, maximumValue, increment, true);

                String unitOfMeasure = PerformanceMetricsThreshold.getUnitOfMeasure(metricsKey);
                // A percent sign goes straight after the number while any other unit gets a space,
                // so a 0 to 100 percent range reads "(0 - 100%)" and a unit U reads "(0 - 100 U)".
                if (!PerformanceMetricsThreshold.PERCENTAGE_SIGN.equals(unitOfMeasure))
                {
                    unitOfMeasure = " " + unitOfMeasure;
                }
                // This formatter uses the default locale, so large bounds get grouping separators;
                // in an English locale, 1000 shows as "1,000".
                NumberFormat numberFormat = NumberFormat.getNumberInstance();
                thresholdInfoLabel.setText("(" + numberFormat.format(minimumValue) + " - " + numberFormat.format(maximumValue) + unitOfMeasure + ")");

                // Resetting before the fetch matters: it puts both ordinal selectors back to
                // "any", so getCumulativeAverage asks for statistics with an empty ordinal key
                // rather than a disk or pool left over from the previous metric.
                resetComponents(); // Ensure components are reset.

                showCard(metricsKey); // Based on the selected component, show the appropriate card.

                getCumulativeAverage(); // Get the cumulative average.
            }
        });

        // Because setResizable(false) is called in initGui, this minimum size mostly guards
        // against the packed layout coming out smaller than 300 by 450.
        this.setMinimumSize(new Dimension(300, 450));
    }

    /**
     * Wires the enable and refresh listeners, sets the default selections, then builds the panels
     * from the inside out and places them on the content pane with GridBagLayout.
     */
    private void initGui()
    {
        // Listener on the specificDiskRadioButton changing the state of the disk number spinner.
        specificDiskRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The spinner is usable only while "specific" is selected; the statistics are then
                // fetched again for the disk number now in the spinner.
                specificDiskSpinner.setEnabled(specificDiskRadioButton.isSelected());
                getCumulativeAverage(); // Reset the cumulative average because they chose "specific" with a specific disk number.
            }
        });

        // Listener on the anyDiskRadioButton changing the state of the disk number spinner.
        anyDiskRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                specificDiskSpinner.setEnabled(!anyDiskRadioButton.isSelected());
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        // Listener on the specificDiskSpinner refreshing the cumulative average.
        specificDiskSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        // Also refreshes on each key release in the spinner's editor, in addition to the change
        // listener above.
        specificDiskSpinner.getEditor().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        // Listener on the protectionStatusSpecificDiskRadioButton changing the state of the disk number spinner.
        protectionStatusSpecificDiskRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // No statistics fetch here: the protection status card shows no collected
                // statistics.
                protectionStatusSpecificDiskSpinner.setEnabled(protectionStatusSpecificDiskRadioButton.isSelected());
            }
        });

        // Listener on the protectionStatusAnyDiskRadioButton changing the state of the disk number spinner.
        protectionStatusAnyDiskRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                protectionStatusSpecificDiskSpinner.setEnabled(!protectionStatusAnyDiskRadioButton.isSelected());
            }
        });

        // Listener on the specificPoolRadioButton changing the state of the memory pool spinner.
        specificPoolRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Same pattern as the disk buttons: the pool spinner follows the "specific"
                // button, and the statistics are fetched again.
                specificPoolSpinner.setEnabled(specificPoolRadioButton.isSelected());
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        // Listener on the anyPoolRadioButton changing the state of the memory pool spinner.
        anyPoolRadioButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                specificPoolSpinner.setEnabled(!anyPoolRadioButton.isSelected());
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        // Listener on the specificPoolSpinner refreshing the cumulative average.
        specificPoolSpinner.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        specificPoolSpinner.getEditor().addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                getCumulativeAverage(); // Reset the cumulative average.
            }
        });

        // Defaults before any data is loaded: any disk, any pool and an informational severity,
        // with the number spinners disabled to match.
        anyDiskRadioButton.setSelected(true);
        specificDiskSpinner.setEnabled(false);

        // Grouping makes the two disk buttons exclusive. Inside a ButtonGroup, setSelected(false)
        // does not clear the selection, so code changes the choice only by selecting the other
        // button.
        diskButtonGroup.add(anyDiskRadioButton);
        diskButtonGroup.add(specificDiskRadioButton);

        anyPoolRadioButton.setSelected(true);
        specificPoolSpinner.setEnabled(false);

        poolButtonGroup.add(anyPoolRadioButton);
        poolButtonGroup.add(specificPoolRadioButton);

        // With all three severity buttons in one group, at most one can be selected; initData
        // relies on this when it selects buttons from the saved values.
        protectionStatusSeverityButtonGroup.add(protectionStatusSeverityAttentionButton);
        protectionStatusSeverityButtonGroup.add(protectionStatusSeverityInformationalButton);
        protectionStatusSeverityButtonGroup.add(protectionStatusSeverityWarningButton);

        // This stays selected if initData finds no positive severity value, because
        // setSelected(false) on the others cannot clear it.
        protectionStatusSeverityInformationalButton.setSelected(true);

        protectionStatusAnyDiskRadioButton.setSelected(true);
        protectionStatusSpecificDiskSpinner.setEnabled(false);

        protectionStatusDiskButtonGroup.add(protectionStatusAnyDiskRadioButton);
        protectionStatusDiskButtonGroup.add(protectionStatusSpecificDiskRadioButton);

        // ===========================================
        // Now add all of the components to the dialog.
        // ===========================================

        this.setResizable(false);
        this.setTitle(rbh.getText("title")); //$NON-NLS-1$
        // The content pane uses three GridBagLayout rows: the metric label and combo box in row 0,
        // the card panel in row 1 and the button panel in row 3.
        this.getContentPane().setLayout(new GridBagLayout());

        JPanel diskNumberPanel = new JPanel(new GridBagLayout());
        diskNumberPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("applies_threshold_to_disk"))); //$NON-NLS-1$
        // Two rows: the radio button in column 0 and its label or spinner in column 1. Only column
        // 1 gets horizontal weight.
        diskNumberPanel.add(anyDiskRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        diskNumberPanel.add(anyDiskLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        diskNumberPanel.add(specificDiskRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
                0, 0));
        diskNumberPanel.add(specificDiskSpinner, new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        JPanel memoryPoolPanel = new JPanel(new GridBagLayout());
        memoryPoolPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("applies_threshold_to_pool"))); //$NON-NLS-1$
        memoryPoolPanel.add(anyPoolRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        memoryPoolPanel.add(anyPoolLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        memoryPoolPanel.add(specificPoolRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0,
                0));
        memoryPoolPanel.add(specificPoolSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Each selector panel becomes one card, named for showCard.
        ordinalKeyCardPanel.add(diskNumberPanel, DISK_ORDINAL_CARD);
        ordinalKeyCardPanel.add(memoryPoolPanel, MEMORY_ORDINAL_CARD);

        // Construct the non-protection status thresholds panel.
        JPanel nonProtectionStatusThresholdsPanel = new JPanel(new GridBagLayout());
        // Three severity rows of checkbox and spinner; the 50-pixel internal padding widens the
        // spinners.
        nonProtectionStatusThresholdsPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("status_severities"))); //$NON-NLS-1$
        nonProtectionStatusThresholdsPanel.add(attentionCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        nonProtectionStatusThresholdsPanel.add(attentionSpinner, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 50, 0));
        nonProtectionStatusThresholdsPanel.add(warningCheckBox, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        nonProtectionStatusThresholdsPanel.add(warningSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 50, 0));
        nonProtectionStatusThresholdsPanel.add(informationalCheckBox, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        nonProtectionStatusThresholdsPanel.add(informationalSpinner, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 50, 0));
        // Spans both columns under the three severity rows, anchored to the right.
        nonProtectionStatusThresholdsPanel.add(thresholdInfoLabel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(
                6, 6, 6, 6), 0, 0));

        // Construct the protection status thresholds panel.
        JPanel protectionStatusThresholdsPanel = new JPanel(new GridBagLayout());
        // The enable checkbox sits in row 0, the status combo box in row 1 and the three severity
        // buttons in rows 2 to 4.
        protectionStatusThresholdsPanel.add(protectionStatusCheckBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 0, 6, 6), 0, 0));
        protectionStatusThresholdsPanel.add(new JLabel(rbh.getText("status")), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, //$NON-NLS-1$
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        protectionStatusThresholdsPanel.add(protectionStatusStatusComboBox, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 2, 0));
        protectionStatusThresholdsPanel.add(new JLabel(rbh.getText("status_severity")), new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, //$NON-NLS-1$
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        protectionStatusThresholdsPanel.add(protectionStatusSeverityAttentionButton, new GridBagConstraints(1, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));
        protectionStatusThresholdsPanel.add(protectionStatusSeverityWarningButton, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));
        protectionStatusThresholdsPanel.add(protectionStatusSeverityInformationalButton, new GridBagConstraints(1, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));

        // Construct the protection status disk number panel.
        JPanel protectionStatusDiskNumberPanel = new JPanel(new GridBagLayout());
        protectionStatusDiskNumberPanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("applies_threshold_to_disk"))); //$NON-NLS-1$
        protectionStatusDiskNumberPanel.add(protectionStatusAnyDiskRadioButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        protectionStatusDiskNumberPanel.add(protectionStatusAnyDiskLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        protectionStatusDiskNumberPanel.add(protectionStatusSpecificDiskRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        protectionStatusDiskNumberPanel.add(protectionStatusSpecificDiskSpinner, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // Stacks the disk selector above the status and severity controls to form the protection
        // status card.
        JPanel protectionStatusPanel = new JPanel(new GridBagLayout());
        protectionStatusPanel.add(protectionStatusDiskNumberPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        protectionStatusPanel.add(protectionStatusThresholdsPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));

        // Construct the "collected statistics" panel.
        JPanel cumulativePanel = new JPanel(new GridBagLayout());
        // The maximum label goes above the average label; getCumulativeAverage fills in both.
        cumulativePanel.setBorder(BorderFactory.createTitledBorder(rbh.getText("collected_statistics"))); //$NON-NLS-1$
        cumulativePanel.add(cumulativeMaximumLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
                0, 0));
        cumulativePanel.add(cumulativeAverageLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
                0, 0));

        // Construct the non-protection status panel.
        JPanel nonProtectionStatusPanel = new JPanel(new GridBagLayout());
        // Stacks the ordinal selector, the statistics and the severity thresholds to form the
        // non-protection card.
        nonProtectionStatusPanel.add(ordinalKeyCardPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6),
                0, 0));
        nonProtectionStatusPanel.add(cumulativePanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 12,
                0));
        nonProtectionStatusPanel.add(nonProtectionStatusThresholdsPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));

        // Both cards share this panel; showCard picks between them by name.
        statusSeveritiesCardPanel.add(protectionStatusPanel, PROTECTION_STATUS_CARD);
        statusSeveritiesCardPanel.add(nonProtectionStatusPanel, NON_PROTECTION_STATUS_CARD);

        // Registers the two buttons with the base dialog as its default and cancel buttons.
        setDefaultButton(okButton);
        setCancelButton(cancelButton);
        okCancelPanel.setLayout(new FlowLayout());
        okCancelPanel.add(okButton);
        okCancelPanel.add(cancelButton);

        // Now lay out all of the components.

        this.getContentPane().add(new JLabel(rbh.getText("metric")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, //$NON-NLS-1$
                GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        this.getContentPane().add(metricComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 2, 0));
        // The card panel spans both columns under the metric row, and row 1's vertical weight
        // gives it the extra height.
        this.getContentPane().add(statusSeveritiesCardPanel, new GridBagConstraints(0, 1, 2, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 6, 6, 6),
                0, 0));

        // Row 3 spans both columns with the buttons anchored to the right; row 2 is left empty.
        this.getContentPane().add(okCancelPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        // The buttons at the bottom.
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                okButtonActionPerformed(e);
            }
        });

        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                cancelButtonActionPerformed(e);
            }
        });
    }

    /**
     * Chooses the visible cards for a metric key. 10014 gets the protection status card, the
     * listed 1000x keys get the disk selector, the listed 3000x keys get the pool selector, and
     * any other key gets the three-threshold card with no ordinal selector.
     */
    private void showCard(int metricsKey)
    {
        // Sets the outer card from the key alone; the chain below sets it again together with the
        // ordinal card.
        if (10014 == metricsKey)
            statusSeveritiesCardLayout.show(statusSeveritiesCardPanel, PROTECTION_STATUS_CARD);
        else
            statusSeveritiesCardLayout.show(statusSeveritiesCardPanel, NON_PROTECTION_STATUS_CARD);

        // Key 10014 returns from the chain at this first test, so its later appearance in the disk
        // list is never reached for it.
        if (10014 == metricsKey)
        {
            statusSeveritiesCardLayout.show(statusSeveritiesCardPanel, PROTECTION_STATUS_CARD);
        }
        else if (metricsKey == 10004 || metricsKey == 10005
                || metricsKey == 10006 || metricsKey == 10007
                || metricsKey == 10008 || metricsKey == 10009
                || metricsKey == 10010 || metricsKey == 10013
                || metricsKey == 10014 || metricsKey == 10016
                || metricsKey == 10011)
        {
            // The ordinal panel is made visible again here, since an earlier call for a metric
            // without ordinals may have hidden it.
            ordinalKeyCardLayout.show(ordinalKeyCardPanel, DISK_ORDINAL_CARD);
            ordinalKeyCardPanel.setVisible(true);
            statusSeveritiesCardLayout.show(statusSeveritiesCardPanel, NON_PROTECTION_STATUS_CARD);
        }
        else if (metricsKey == 30010 || metricsKey == 30008
                || metricsKey == 30009 || metricsKey == 30004
                || metricsKey == 30005 || metricsKey == 30006
                || metricsKey == 30007)
        {
            ordinalKeyCardLayout.show(ordinalKeyCardPanel, MEMORY_ORDINAL_CARD);
            ordinalKeyCardPanel.setVisible(true);
            statusSeveritiesCardLayout.show(statusSeveritiesCardPanel, NON_PROTECTION_STATUS_CARD);
        } else {
            // Metrics with neither disk nor pool ordinals hide the whole selector, so only the
            // statistics and thresholds remain.
            ordinalKeyCardPanel.setVisible(false);
            statusSeveritiesCardLayout.show(statusSeveritiesCardPanel, NON_PROTECTION_STATUS_CARD);
        }
    }

    // Set the components to their default state.
    private void resetComponents()
    {
        // Puts every selector back to its default for a newly chosen metric: both ordinals to
        // "any" with the value 1, all three severities off, and the protection status form
        // cleared.
        anyDiskRadioButton.setSelected(true);
        specificDiskSpinner.setValue(1l);
        specificDiskSpinner.setEnabled(false);
        anyPoolRadioButton.setSelected(true);
        specificPoolSpinner.setValue(1l);
        specificPoolSpinner.setEnabled(false);

        // Only the enable checkboxes are cleared here; the spinner values are left for the metric
        // listener to set up.
        attentionCheckBox.setSelected(false);
        warningCheckBox.setSelected(false);
        informationalCheckBox.setSelected(false);

        protectionStatusAnyDiskRadioButton.setSelected(true);
        protectionStatusSpecificDiskSpinner.setValue(1l);
        protectionStatusCheckBox.setSelected(false);
        protectionStatusSeverityInformationalButton.setSelected(true);
        // Picks the first status code. This assumes the combo box was filled by initData.
        protectionStatusStatusComboBox.setSelectedIndex(0);
    }

    /**
     * Fills both combo boxes, then sets up the spinner range and cards for the threshold's metric,
     * or for the first listed metric when none is set, and copies the saved ordinal, severities
     * and values into the form.
     */
    private void initData()
    {
        // A key of 0 means no metric chosen yet; the block below swaps it for the first listed
        // metric.
        int metricsKey = performanceMetricsThreshold.getMetricsKey();

        // Build the protection status code combo box.
        List<PerformanceMetric> protectionStatusList = PerformanceMetricList.getProtectionStatusList();
        // Filled for every metric, so that switching to protection status later finds the codes
        // already there.
        Iterator<PerformanceMetric> iterator = protectionStatusList.iterator();
        while (iterator.hasNext())
        {
            PerformanceMetric performanceMetric = iterator.next();
            protectionStatusStatusComboBox.addItem(performanceMetric);

            // For a saved protection status threshold, the chosen code is kept in whichever
            // severity value is positive; the next lines take the first positive one in the order
            // attention, warning, informational.
            if (performanceMetricsThreshold != null && 10014 == metricsKey)
            {
                // See if this is the protection status code.
                float protectionStatusStatusKey = 0;
                // Attention is checked first, then warning, then informational.
                if (performanceMetricsThreshold.getAttentionValue() > 0)
                    protectionStatusStatusKey = performanceMetricsThreshold.getAttentionValue();
                else if (performanceMetricsThreshold.getWarningValue() > 0)
                    protectionStatusStatusKey = performanceMetricsThreshold.getWarningValue();
                else if (performanceMetricsThreshold.getInformationalValue() > 0)
                    protectionStatusStatusKey = performanceMetricsThreshold.getInformationalValue();
                // The float is compared with the item's int key, so a saved warning value of 7.0
                // with a zero attention value selects the status item whose key is 7.
                if (performanceMetric.getMetricsKey() == protectionStatusStatusKey)
                    protectionStatusStatusComboBox.setSelectedItem(performanceMetric);
            }
        }

        // Build the list of metrics from which we can choose.
        List<PerformanceMetric> performanceMetricList = PerformanceMetricList.getPerformanceMetricList();
        // The first addItem into an empty JComboBox also selects that item, so a new threshold
        // starts with the first metric shown.
        Iterator<PerformanceMetric> iterator1 = performanceMetricList.iterator();
        while (iterator1.hasNext())
        {
            PerformanceMetric performanceMetric = iterator1.next();
            metricComboBox.addItem(performanceMetric);
            // An existing metric is selected and the combo box is locked, so an edit cannot change
            // which metric the threshold belongs to.
            if (metricsKey == performanceMetric.getMetricsKey())
            {
                metricComboBox.setSelectedItem(performanceMetric); // Sets the initial selected item to whatever was passed in when this performanceMetricsThreshold was created.
                metricComboBox.setEnabled(false);
            }
        }

        if (metricsKey == 0) // No metric set yet; fall back to the first metric in the list.
        {
            // Only for this local setup; the threshold object keeps its 0 key until OK reads the
            // selected item. With an empty list, getItemAt(0) is null and the key stays 0.
            Object selectedItem = metricComboBox.getItemAt(0);
            if (selectedItem != null)
            {
                PerformanceMetric performanceMetric = (PerformanceMetric) selectedItem;
                metricsKey = performanceMetric.getMetricsKey();
            }
        }

        // The same range and unit setup as the metric listener, run here because the listener is
        // not attached yet.
        if (10014 != metricsKey)
        {
            // Set up all of the spinner components.
            float minimumValue = PerformanceMetricsThreshold.getMinimumValueFloat(metricsKey);
            float maximumValue = PerformanceMetricsThreshold.getMaximumValueFloat(metricsKey);
            float increment = PerformanceMetricsThreshold.getIncrementFloat(metricsKey);
            attentionSpinner.setup(minimumValue, maximumValue, increment, true);
            warningSpinner.setup(minimumValue, maximumValue, increment, true);
            informationalSpinner.setup(minimumValue, maximumValue, increment, true);
            String unitOfMeasure = PerformanceMetricsThreshold.getUnitOfMeasure(metricsKey);
            if (!PerformanceMetricsThreshold.PERCENTAGE_SIGN.equals(unitOfMeasure))
            {
                unitOfMeasure = " " + unitOfMeasure;
            }
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            thresholdInfoLabel.setText("(" + numberFormat.format(minimumValue) + " - " + numberFormat.format(maximumValue) + unitOfMeasure + ")");
        }

        // Shows the cards before the ordinal and severity controls are filled.
        showCard(metricsKey);

        if (10014 == metricsKey)
        {
            // Protection Status
            protectionStatusCheckBox.setSelected(performanceMetricsThreshold.getAttentionEnabled() || performanceMetricsThreshold.getWarningEnabled()
                    || performanceMetricsThreshold.getInformationalEnabled());
            // The saved value that is positive selects its severity button, matching how OK stores
            // the status code in only one slot.
            protectionStatusSeverityAttentionButton.setSelected(performanceMetricsThreshold.getAttentionValue() > 0);
            protectionStatusSeverityWarningButton.setSelected(performanceMetricsThreshold.getWarningValue() > 0);
            protectionStatusSeverityInformationalButton.setSelected(performanceMetricsThreshold.getInformationalValue() > 0);

            // "-1" marks all disks. Any other key is parsed as an integer, so "0012" selects disk
            // 12 on the spinner.
            if (performanceMetricsThreshold.getOrdinalKey().equals("-1")) //$NON-NLS-1$
            {
                protectionStatusAnyDiskRadioButton.setSelected(true);
                protectionStatusSpecificDiskSpinner.setEnabled(false);
            }
            else
            {
                protectionStatusSpecificDiskRadioButton.setSelected(true);
                protectionStatusSpecificDiskSpinner.setEnabled(true);
                protectionStatusSpecificDiskSpinner.setValue(Integer.valueOf(performanceMetricsThreshold.getOrdinalKey()).intValue());
            }
        } else {
            // For disk metrics, both "-1" and an empty key mean all disks, and an empty key is
            // what a new threshold presumably carries and what OK saves for metrics without
            // ordinals.
            if (metricsKey == 10004 || metricsKey == 10005
                    || metricsKey == 10006 || metricsKey == 10007
                    || metricsKey == 10008 || metricsKey == 10009
                    || metricsKey == 10010 || metricsKey == 10013
                    || metricsKey == 10014 || metricsKey == 10016
                    || metricsKey == 10011) {

                // Disk.  If this is the case then "-1" is our marker that we are applying the threshold to all disks.
                if (performanceMetricsThreshold.getOrdinalKey().equals("-1") || performanceMetricsThreshold.getOrdinalKey().isEmpty()) //$NON-NLS-1$
                {
                    anyDiskRadioButton.setSelected(true);
                    specificDiskSpinner.setEnabled(false);
                }
                else
                {
                    specificDiskRadioButton.setSelected(true);
                    specificDiskSpinner.setEnabled(true);
                    // Integer.valueOf drops the zero padding that padDiskNumber adds, so a saved
                    // key of "0003" shows as 3.
                    specificDiskSpinner.setValue(Integer.valueOf(performanceMetricsThreshold.getOrdinalKey()).intValue());
                }
            } else if (metricsKey == 30010 || metricsKey == 30008
                    || metricsKey == 30009 || metricsKey == 30004
                    || metricsKey == 30005 || metricsKey == 30006
                    || metricsKey == 30007) {
                // Memory pool.
                if (performanceMetricsThreshold.getOrdinalKey().equals("-1") || performanceMetricsThreshold.getOrdinalKey().isEmpty()) //$NON-NLS-1$
                {
                    anyPoolRadioButton.setSelected(true);
                    specificPoolSpinner.setEnabled(false);
                }
                else
                {
                    // Same parsing for pools: a saved key of "012" shows as pool 12.
                    specificPoolRadioButton.setSelected(true);
                    specificPoolSpinner.setEnabled(true);
                    specificPoolSpinner.setValue(Integer.valueOf(performanceMetricsThreshold.getOrdinalKey()).intValue());
                }
            }

            // Set the starting value.
            if (!isNew)
            {
                // A new threshold skips this and keeps the spinner defaults from setup, with every
                // severity unchecked.
                BigDecimal attentionValue = BigDecimal.valueOf(performanceMetricsThreshold.getAttentionValue());
                attentionSpinner.setValue(attentionValue);
                attentionCheckBox.setSelected(performanceMetricsThreshold.getAttentionEnabled());

                warningSpinner.setValue(BigDecimal.valueOf(performanceMetricsThreshold.getWarningValue()));
                warningCheckBox.setSelected(performanceMetricsThreshold.getWarningEnabled());

                informationalSpinner.setValue(BigDecimal.valueOf(performanceMetricsThreshold.getInformationalValue()));
                informationalCheckBox.setSelected(performanceMetricsThreshold.getInformationalEnabled());
            }

            // Fetched only for non-protection metrics, since only that card has a statistics
            // panel.
            getCumulativeAverage();
        }
    }

    /**
     * Builds a two-step target and hands it to suspendAndRun. construct looks up the benchmark for
     * the selected metric and ordinal, and finished writes both statistics labels from it, showing
     * the "not_supported" text when no benchmark came back.
     */
    private void getCumulativeAverage()
    {
        // Fetch the collected statistics for the selected metric in the background.
        SwingWorkerTarget swt = new SwingWorkerTarget()
        {
            PerformanceMetricsBenchmark benchmark = null;
            // The metric is captured when the target is created, so this fetch stays tied to the
            // metric selected at the time of the call.
            PerformanceMetric metric = (PerformanceMetric) metricComboBox.getSelectedItem();

            public void construct()
            {
                try
                {
                    // An empty ordinal key asks for the metric's statistics without a specific
                    // disk or pool; only a visible and selected "specific" button gives a padded
                    // number.
                    String ordinalKey = ""; //$NON-NLS-1$
                    if (specificDiskRadioButton.isVisible() && specificDiskRadioButton.isSelected())
                    {
                        // Padded the same way OK saves it, so disk 7 is asked for as "0007",
                        // matching the stored ordinal key format.
                        ordinalKey = padDiskNumber(specificDiskSpinner.getValueAsInt());
                    }
                    else if (specificPoolRadioButton.isVisible() && specificPoolRadioButton.isSelected())
                    {
                        ordinalKey = padPoolNumber(specificPoolSpinner.getValueAsInt());
                    }

                    // The system IID always comes from the threshold, which for a new one was set
                    // from the constructor argument.
                    benchmark = NetworkMRHelper.getPerformanceMetricsDM(basicIdentifier).getCumulativeAverage(performanceMetricsThreshold.getSystemIID(),
                            metric.getMetricsKey(), ordinalKey);

                } catch (ResourceUnavailableException e)
                {
                    // Both catch branches only log at debug level and leave benchmark null, so
                    // finished shows the "not_supported" text instead of an error.
                    logger.debug("Unable to retrieve cumulative average", e); //$NON-NLS-1$
                } catch (Exception e)
                {
                    logger.debug("Unable to retrieve cumulative average", e); //$NON-NLS-1$
                }
            }

            public void finished()
            {
                // A null benchmark means the lookup failed or returned nothing; both labels then
                // get the "not_supported" text.
                if (benchmark == null)
                {
                    cumulativeAverageLabel.setText(rbh.getMsg("cumulative_average", rbh.getStdMsg("not_supported"))); //$NON-NLS-1$ //$NON-NLS-2$
                    cumulativeMaximumLabel.setText(rbh.getMsg("cumulative_maximum", rbh.getStdMsg("not_supported"))); //$NON-NLS-1$ //$NON-NLS-2$
                } else
                {
                    // Same unit spacing rule as the threshold range label: a percent sign directly
                    // after the number, any other unit after a space.
                    String unitOfMeasure = PerformanceMetricsThreshold.getUnitOfMeasure(metric.getMetricsKey());
                    if (!PerformanceMetricsThreshold.PERCENTAGE_SIGN.equals(unitOfMeasure)) unitOfMeasure = " " + unitOfMeasure; //$NON-NLS-1$

                    float cumulativeAverage = benchmark.getCumulativeDailyAverage();
                    // Values above 0.001 are formatted with at most two decimals, so 3.14159 shows
                    // as "3.14". A value in (0, 0.001] shows the "less_than_zero_point_zero_one"
                    // text, exactly 0 shows "0", and a negative value shows "no_statistics" with
                    // no unit.
                    if (cumulativeAverage > .001F)
                    {
                        cumulativeAverageLabel.setText(rbh.getMsg("cumulative_average", new DecimalFormat("#.##").format(cumulativeAverage)) + unitOfMeasure); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (cumulativeAverage > 0)
                    {
                        cumulativeAverageLabel.setText(rbh.getMsg("cumulative_average", rbh.getText("less_than_zero_point_zero_one")) + unitOfMeasure); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (cumulativeAverage == 0) // zero
                    {
                        cumulativeAverageLabel.setText(rbh.getMsg("cumulative_average", "0") + unitOfMeasure); //$NON-NLS-1$ //$NON-NLS-2$
                    } else
                    {
                        cumulativeAverageLabel.setText(rbh.getMsg("cumulative_average", rbh.getText("no_statistics"))); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    // The maximum follows the same four cases as the average, so a maximum of 12.5
                    // shows as "12.5" followed by the unit.
                    float cumulativeMaximum = benchmark.getCumulativeDailyMaximum();
                    if (cumulativeMaximum > .001F)
                    {
                        cumulativeMaximumLabel.setText(rbh.getMsg("cumulative_maximum", new DecimalFormat("#.##").format(cumulativeMaximum)) + unitOfMeasure); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (cumulativeMaximum > 0)
                    {
                        cumulativeMaximumLabel.setText(rbh.getMsg("cumulative_maximum", rbh.getText("less_than_zero_point_zero_one")) + unitOfMeasure); //$NON-NLS-1$ //$NON-NLS-2$
                    } else if (cumulativeMaximum == 0) // zero
                    {
                        cumulativeMaximumLabel.setText(rbh.getMsg("cumulative_maximum", "0") + unitOfMeasure); //$NON-NLS-1$ //$NON-NLS-2$
                    } else
                    {
                        cumulativeMaximumLabel.setText(rbh.getMsg("cumulative_maximum", rbh.getText("no_statistics"))); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                }
            }
        };

        // Both statistics labels are updated only by the finished step of the target passed here.
        suspendAndRun(swt);


    }

    /**
     * Cancel leaves the parent panel untouched; it only undoes field changes on an existing
     * threshold and closes.
     */
    void cancelButtonActionPerformed(ActionEvent e)
    {
        cancel = true;

        // OK writes into the shared threshold before the duplicate check, so a rejected save
        // followed by Cancel would leave those values behind without this restore. A new threshold
        // needs no restore, since only this dialog holds it.
        if (!isNew)
        {
            // Put the original values back.
            performanceMetricsThreshold.setOrdinalKey(tempOrdinalKey);
            performanceMetricsThreshold.setAttentionEnabled(tempAttentionEnabled);
            performanceMetricsThreshold.setAttentionValue(tempAttentionValue);
            performanceMetricsThreshold.setWarningEnabled(tempWarningEnabled);
            performanceMetricsThreshold.setWarningValue(tempWarningValue);
            performanceMetricsThreshold.setInformationalEnabled(tempInformationalEnabled);
            performanceMetricsThreshold.setInformationalValue(tempInformationalValue);
        }

        // Closes the modal dialog, so the caller resumes and can read isCancel.
        this.hide();
    }

    /**
     * Runs the save through suspendAndRun. It copies the form into the threshold according to the
     * metric group, then adds a new threshold or checks an edited one for duplicates, and closes
     * only if no exception was caught.
     */
    void okButtonActionPerformed(ActionEvent e)
    {
        suspendAndRun(new SwingWorkerTarget()
        {
            @Override
            public void construct()
            {
                try
                {
                    // Set the metrics key and description based on the selected metric.
                    int metricsKey = ((PerformanceMetric) metricComboBox.getSelectedItem()).getMetricsKey();
                    // The key and description are set first, so the duplicate check and the parent
                    // panel see the chosen metric.
                    performanceMetricsThreshold.setMetricsKey(metricsKey);
                    performanceMetricsThreshold.setDescription(PerformanceMetricList.getPerformanceMetricText(metricsKey));
                    // Protection status uses the severity slot itself as the setting. Example:
                    // warning chosen, status code 7 and enable checked give warningEnabled true
                    // and warningValue 7, with attention and informational set to false and 0.
                    if (10014 == metricsKey)
                    {
                        // For the protection status code, the key will be the protection status code used.

                        int protectionStatusStatusKey = ((PerformanceMetric) protectionStatusStatusComboBox.getSelectedItem()).getMetricsKey();

                        if (protectionStatusSeverityAttentionButton.isSelected())
                        {
                            performanceMetricsThreshold.setAttentionEnabled(protectionStatusCheckBox.isSelected());
                            performanceMetricsThreshold.setWarningEnabled(false);
                            performanceMetricsThreshold.setInformationalEnabled(false);
                            performanceMetricsThreshold.setAttentionValue(protectionStatusStatusKey);
                            performanceMetricsThreshold.setWarningValue(0);
                            performanceMetricsThreshold.setInformationalValue(0);
                        }
                        else if (protectionStatusSeverityWarningButton.isSelected())
                        {
                            performanceMetricsThreshold.setAttentionEnabled(false);
                            performanceMetricsThreshold.setWarningEnabled(protectionStatusCheckBox.isSelected());
                            performanceMetricsThreshold.setInformationalEnabled(false);
                            performanceMetricsThreshold.setAttentionValue(0);
                            performanceMetricsThreshold.setWarningValue(protectionStatusStatusKey);
                            performanceMetricsThreshold.setInformationalValue(0);
                        }
                        else if (protectionStatusSeverityInformationalButton.isSelected())
                        {
                            performanceMetricsThreshold.setAttentionEnabled(false);
                            performanceMetricsThreshold.setWarningEnabled(false);
                            performanceMetricsThreshold.setInformationalEnabled(protectionStatusCheckBox.isSelected());
                            performanceMetricsThreshold.setAttentionValue(0);
                            performanceMetricsThreshold.setWarningValue(0);
                            performanceMetricsThreshold.setInformationalValue(protectionStatusStatusKey);
                        }

                        // "-1" marks all disks; otherwise the spinner value is padded to four
                        // digits, so 3 becomes "0003".
                        if (protectionStatusAnyDiskRadioButton.isSelected())
                        {
                            performanceMetricsThreshold.setOrdinalKey("-1"); //$NON-NLS-1$
                        }
                        else
                        {
                            performanceMetricsThreshold.setOrdinalKey(padDiskNumber(protectionStatusSpecificDiskSpinner.getValueAsInt()));
                        }
                    }
                    else if (metricsKey == 10004 || metricsKey == 10005
                            || metricsKey == 10006 || metricsKey == 10007
                            || metricsKey == 10008 || metricsKey == 10009
                            || metricsKey == 10010 || metricsKey == 10013
                            || metricsKey == 10016 || metricsKey == 10011)
                    {
                        // Disk.
                        if (anyDiskRadioButton.isSelected())
                        {
                            // The all-disks marker that initData reads back to select "any disk".
                            performanceMetricsThreshold.setOrdinalKey("-1"); //$NON-NLS-1$
                        } else
                        {
                            performanceMetricsThreshold.setOrdinalKey(padDiskNumber(specificDiskSpinner.getValueAsInt()));
                        }

                        // Copy the severity thresholds from the form.
                        performanceMetricsThreshold.setAttentionEnabled(attentionCheckBox.isSelected());
                        performanceMetricsThreshold.setWarningEnabled(warningCheckBox.isSelected());
                        performanceMetricsThreshold.setInformationalEnabled(informationalCheckBox.isSelected());
                        // Each BigDecimal spinner value is narrowed to float for the threshold, so
                        // values carry float precision once saved.
                        performanceMetricsThreshold.setAttentionValue(((BigDecimal) attentionSpinner.getValue()).floatValue());
                        performanceMetricsThreshold.setWarningValue(((BigDecimal) warningSpinner.getValue()).floatValue());
                        performanceMetricsThreshold.setInformationalValue(((BigDecimal) informationalSpinner.getValue()).floatValue());
                    }
                    else if (metricsKey == 30010 || metricsKey == 30008
                            || metricsKey == 30009 || metricsKey == 30004
                            || metricsKey == 30005 || metricsKey == 30006
                            || metricsKey == 30007)
                    {
                        // Memory pool.
                        if (anyPoolRadioButton.isSelected())
                        {
                            // Pools use the same "-1" marker; a specific pool is padded to three
                            // digits.
                            performanceMetricsThreshold.setOrdinalKey("-1"); //$NON-NLS-1$
                        } else
                        {
                            performanceMetricsThreshold.setOrdinalKey(padPoolNumber(specificPoolSpinner.getValueAsInt()));
                        }

                        // Copy the severity thresholds from the form.
                        performanceMetricsThreshold.setAttentionEnabled(attentionCheckBox.isSelected());
                        performanceMetricsThreshold.setWarningEnabled(warningCheckBox.isSelected());
                        performanceMetricsThreshold.setInformationalEnabled(informationalCheckBox.isSelected());
                        performanceMetricsThreshold.setAttentionValue(((BigDecimal) attentionSpinner.getValue()).floatValue());
                        performanceMetricsThreshold.setWarningValue(((BigDecimal) warningSpinner.getValue()).floatValue());
                        performanceMetricsThreshold.setInformationalValue(((BigDecimal) informationalSpinner.getValue()).floatValue());
                    } else
                    {
                        // Metrics without disk or pool ordinals always save an empty ordinal key.
                        performanceMetricsThreshold.setOrdinalKey(""); //$NON-NLS-1$

                        // Copy the severity thresholds from the form.
                        performanceMetricsThreshold.setAttentionEnabled(attentionCheckBox.isSelected());
                        performanceMetricsThreshold.setWarningEnabled(warningCheckBox.isSelected());
                        performanceMetricsThreshold.setInformationalEnabled(informationalCheckBox.isSelected());
                        performanceMetricsThreshold.setAttentionValue(((BigDecimal) attentionSpinner.getValue()).floatValue());
                        performanceMetricsThreshold.setWarningValue(((BigDecimal) warningSpinner.getValue()).floatValue());
                        performanceMetricsThreshold.setInformationalValue(((BigDecimal) informationalSpinner.getValue()).floatValue());
                    }

                    if (isNew)
                    {
                        // A new threshold is added to the parent panel here; an existing one is
                        // already the object the parent holds, so its field changes need no
                        // further call.
                        parentPanel.addPerformanceMetricsThreshold(performanceMetricsThreshold);
                    }
                    else
                    {
                        // The check runs on the already updated object; an IllegalStateException
                        // from it lands in the third catch below and the dialog stays open.
                        if (parentPanel.hasPerformanceMetricsThreshold(performanceMetricsThreshold))
                        {
                            // This threshold already exists.
                            throw new IllegalStateException(rbh.getText("duplicate_entries_are_not_allowed")); //$NON-NLS-1$
                        }
                        // Otherwise it's not a duplicate, so our performanceMetricsThreshold object is already updated.
                    }

                    // Reached only when nothing above threw, so a failed save keeps the dialog
                    // open with the form as entered.
                    hide();
                } catch (ExistsAlreadyException ex)
                {
                    // Each catch shows the exception's localized message when it has one, or else
                    // a fallback text, in a ThrowableDialog over this dialog.
                    String errorMessage = rbh.getText("unable_to_add_threshold"); //$NON-NLS-1$
                    if (ex.getLocalizedMessage() != null) errorMessage = ex.getLocalizedMessage();
                    ThrowableDialog.showThrowable(PerformanceCenterThresholdsDialog.this, errorMessage, ex);
                } catch (IllegalArgumentException ex)
                {
                    String errorMessage = rbh.getText("unable_to_update_threshold"); //$NON-NLS-1$
                    if (ex.getLocalizedMessage() != null) errorMessage = ex.getLocalizedMessage();
                    ThrowableDialog.showThrowable(PerformanceCenterThresholdsDialog.this, errorMessage, ex);
                } catch (IllegalStateException ex)
                {
                    String errorMessage = rbh.getText("unable_to_update_threshold"); //$NON-NLS-1$
                    if (ex.getLocalizedMessage() != null) errorMessage = ex.getLocalizedMessage();
                    ThrowableDialog.showThrowable(PerformanceCenterThresholdsDialog.this, errorMessage, ex);
                }
            }
        });
    }

    private String padDiskNumber(int valueAsInt)
    {
        // Zero-pads to at least four digits, so 7 gives "0007" and 12345 gives "12345".
        return String.format("%04d", valueAsInt); //$NON-NLS-1$
    }

    private String padPoolNumber(int valueAsInt)
    {
        // Zero-pads to at least three digits, so 5 gives "005".
        return String.format("%03d", valueAsInt); //$NON-NLS-1$
    }

    public boolean isCancel()
    {
        // True only after Cancel was pressed; an OK that closed the dialog leaves it false.
        return cancel;
    }
}
