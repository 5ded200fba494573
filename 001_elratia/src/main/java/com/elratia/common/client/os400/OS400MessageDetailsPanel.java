/*
 * Lays out the details of one message: an attribute table above a read-only, word-wrapped text
 * area holding the first- and second-level text, or only the table when msgonly is set. Each
 * constructor stores its arguments and then calls jbInit, which builds everything in one pass; an
 * exception there is logged and shown in a ThrowableDialog. The table model OS400MessageDetailsTM
 * gets the message and display mode, plus job info when a descriptor was supplied. At the end,
 * every text field and text area reachable through nested panels is made non-editable.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.HSJTextArea;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.console.ConsoleMessage;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400MessageDetailsPanel
        extends JPanel {

	private static final Logger logger = LogManager.getLogger(OS400MessageDetailsPanel.class);
    
    // Message display modes.
    public static final int CONSOLE = 0;
    public static final int MSGQ = 1;
    public static final int JOBLOG = 2;
    public static final int HISTORYLOG = 4;

    private JScrollPane msgTextAreaScrollPane = new JScrollPane();
    private JScrollPane msgDetailsScrollPane = new JScrollPane();
    private HSJTextArea msgTextArea = new HSJTextArea(8, 50);
    private IMessage busObj;
    private int displayMode;
    private OS400JobDescriptor jobDescriptor = null;
    /**
     * When true, only the details table is added and the message text area is left out of the
     * layout.
     */
    private boolean msgonly = false;

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400MessageDetailsPanel.class.getName());

    public OS400MessageDetailsPanel(IMessage busObj, int displayMode) {
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            jbInit();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsPanel.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    public OS400MessageDetailsPanel(IMessage busObj, int displayMode, OS400JobDescriptor jobDescriptor) {
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            this.jobDescriptor = jobDescriptor;
            jbInit();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsPanel.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }

    /**
     * No constructor takes both a job descriptor and msgonly, so a msgonly panel never gets job
     * info in its table.
     */
    public OS400MessageDetailsPanel(IMessage busObj, int displayMode, boolean msgonly) {
        try {
            this.busObj = busObj;
            this.displayMode = displayMode;
            this.msgonly = msgonly;
            jbInit();
        } catch (Exception ex) {
            String errorText = "Exception initializing OS400MessageDetailsPanel.";
            logger.error(errorText, ex);
            ThrowableDialog.showThrowable(this, rbh.getText("Title"), ex.getMessage(), ex);
        }
    }
    
    private void jbInit() {

        // Don't let the panel grow bigger than this.
        this.setPreferredSize(new Dimension(700, 440));
        this.setMaximumSize(new Dimension(700, 440));

        this.setBorder(BorderFactory.createEmptyBorder());
        this.setLayout(new GridBagLayout());

        // Set message text area.
        String combinedText = busObj.getFirstLevelText() + "\n" + busObj.getSecondLevelText();
        msgTextArea.setText(combinedText.trim());
        msgTextArea.setFont(new SystemFontTheme().getFixedTextFont());
        msgTextArea.setLineWrap(true);
        msgTextArea.setWrapStyleWord(true);
        msgTextArea.setEditable(false);
        // Puts the caret back at the start after setText, so the scroll pane opens at the top of
        // the text.
        msgTextArea.setCaretPosition(0);
        // Gaining focus selects all text so it can be copied straight away; losing focus clears
        // the selection again.
        msgTextArea.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                msgTextArea.selectAll();
            }

            public void focusLost(FocusEvent e) {
                msgTextArea.select(0, 0);
            }
        });

        msgTextAreaScrollPane.getViewport().add(msgTextArea, null);
        msgTextAreaScrollPane.getViewport().setViewSize(new Dimension(200, 180));
        // Non-focusable scroll bars keep Tab moving between the text area and the table instead of
        // stopping on the scroll bars.
        msgTextAreaScrollPane.getVerticalScrollBar().setFocusable(false);

        // Details table model and table.
        OS400MessageDetailsTM os400MessageDetailsTM = new OS400MessageDetailsTM(busObj, displayMode);
        // Job info is applied only when the job-descriptor constructor was used.
        if (jobDescriptor != null) {
            os400MessageDetailsTM.setJobInfo(jobDescriptor);
        }

        HSJTable os400MessageDetailsTable = new HSJTable(os400MessageDetailsTM);
        // Installs the model's own column model in place of the one the table created by default,
        // so the model's widths, headers and renderers take effect.
        os400MessageDetailsTable.setColumnModel(os400MessageDetailsTM.getTableColumnModel());
        os400MessageDetailsTable.setRowSelectionAllowed(true);
        os400MessageDetailsTable.setColumnSelectionAllowed(false);
        TableUtilities.addCopyMenuToTable(os400MessageDetailsTable, true);

        // If console message then give details more room ie shorter main text area
        if (busObj instanceof ConsoleMessage) {
            msgDetailsScrollPane.setPreferredSize(new Dimension(200, 260));
        } else {
            msgDetailsScrollPane.setPreferredSize(new Dimension(200, 120));
        }
        msgDetailsScrollPane.getViewport().add(os400MessageDetailsTable, null);
        msgDetailsScrollPane.getVerticalScrollBar().setFocusable(false);

        // In full mode the table row has weight 0 and the text row weight 1, so extra space goes
        // to the text; in msgonly mode the table alone takes weight 1 and fills the panel.
        if (!this.msgonly) {
            this.add(msgDetailsScrollPane, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
            this.add(msgTextAreaScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
        } else {
            this.add(msgDetailsScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.BOTH, new Insets(6, 6, 0, 6), 0, 0));
        }
        // Runs after all components are added so that the traversal can reach them.
        setNonEditable(this);
    }

    /**
     * Set all text fields and text areas in the panel, and in any nested panels, to not editable.
     * 
     * @param p
     *            The panel to make components not-editable in.
     */
    private void setNonEditable(JPanel p) {
        // Only JPanel children are descended into, so components inside the scroll panes here are
        // not reached; msgTextArea is made read-only directly instead.
        int nComponents = p.getComponentCount();
        for (int i = 0; i < nComponents; i++) {
            Component c = p.getComponent(i);
            if (c instanceof JTextField) {
                JTextField t = (JTextField) c;
                t.setEditable(false);
                t.setOpaque(false);
                t.setBorder(BorderFactory.createEmptyBorder());
            }
            // Text areas lose editability and opacity but keep their border, unlike text fields,
            // which also get an empty border.
            if (c instanceof JTextArea) {
                JTextArea ta = (JTextArea) c;
                ta.setEditable(false);
                ta.setOpaque(false);
            }
            if (c instanceof JPanel) {
                setNonEditable((JPanel) c);
            }
        }
    }
}
