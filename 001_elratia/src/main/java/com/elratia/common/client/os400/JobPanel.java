/*
 * Header panel that shows a "Job" label followed by a job's qualified name, with " - " and the
 * system name appended when one is given. One constructor takes a job descriptor and the other
 * takes name, user and number separately. Both store their arguments and then call jbInit, and any
 * exception during setup is shown in a ThrowableDialog instead of being thrown.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JobPanel extends JPanel {

    private GridBagLayout thisLayout = new GridBagLayout();
    private JLabel jobLabel = new JLabel();
    private JLabel job = new DataLabel();
    private String jobName;
    private String jobUser;
    private String jobNumber;
    private String systemName;
    private OS400JobDescriptor jobDescriptor;

    private static ResourceBundleHandler rbh = ResourceBundleHandler
            .getHandler(JobPanel.class.getName());

    public JobPanel(OS400JobDescriptor jobDescriptor, String systemName) {
        this.systemName = systemName;
        this.jobDescriptor = jobDescriptor;
        try {
            jbInit();
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, "JobPanel", ex.getMessage(), ex);
        }
    }

    /**
     * Returns the displayed text, so it includes the " - system" suffix whenever a non-empty
     * system name was given.
     */
    public String getQualifiedJobName() {
        return job.getText();
    }

    public JobPanel(String jobName, String jobUser, String jobNumber, String systemName) {
        this.jobName = jobName;
        this.jobUser = jobUser;
        this.jobNumber = jobNumber;
        this.systemName = systemName;
        try {
            jbInit();
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, "JobPanel", ex.getMessage(), ex);
        }
    }

    private void jbInit() {
        this.setLayout(thisLayout);

        jobLabel.setText(rbh.getText("Job"));

        String what2show = "";
        // A descriptor takes precedence; the separate parts are used only when it is null, as with
        // the second constructor. The parts are passed in the order number, user, name.
        if (jobDescriptor != null) {
            what2show = jobDescriptor.getQualifiedName();
        } else {
            // Construct the qualified job name from individual parts.
            what2show = OS400JobDescriptor.createQualifiedJobName(jobNumber, jobUser, jobName);
        }

        // A null or empty system name adds nothing; for a system name X the text becomes the
        // qualified name followed by " - X".
        if ((systemName != null) && (systemName.length() > 0)) {
            what2show += " - " + systemName;
        }
        job.setText(what2show);

        this.add(jobLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(6, 6, 6, 6), 0, 0));
        // Weight 1.0 gives the value label the spare horizontal space, and it stays anchored to
        // the west next to its caption.
        this.add(job,
                new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(6, 6, 6, 6), 0, 0));
    }
}
