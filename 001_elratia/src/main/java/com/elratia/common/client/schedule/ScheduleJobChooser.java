/*
 * Swing panel for showing a schedule job: an etched, titled inner panel holds a grid with job name
 * and job number fields and a finder button beside the name. The name field can be switched
 * between editable and read-only, swapping its original border for an empty one. The number field
 * is always read-only. Name and number are stored as trimmed private strings and pushed into their
 * fields by the setters, while getjobText reads whatever the name field currently shows. No
 * listener is attached to the button here.
 */
package com.elratia.common.client.schedule;

import com.elratia.common.client.components.FinderButton;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ScheduleJobChooser extends JPanel {
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ScheduleJobChooser.class);

    public JPanel jPanel1 = new JPanel();
    public TitledBorder titledBorder1;
    public GridBagLayout gridBagLayout1 = new GridBagLayout();
    public FinderButton btnPrompt = new FinderButton();
    public JTextField fldjob = new JTextField();
    public JTextField fldjobNumber = new JTextField();
    public JLabel lbljobName = new JLabel();
    public JLabel lbljobNumber = new JLabel();
    public GridBagLayout gridBagLayout2 = new GridBagLayout();
    private String jobName = "";
    private String jobNumber = "";
    private boolean editable = true;

    /**
     * Field initialisers run in declaration order, so fldjob already exists and this captures its
     * default look-and-feel border before jbInit may replace it.
     */
    Border borderEdit = fldjob.getBorder();
    /**
     * An empty border makes read-only fields show no outline.
     */
    Border borderReadonly = BorderFactory.createEmptyBorder();

    public ScheduleJobChooser() {
        jbInit();
    }

    private void jbInit() {
        this.titledBorder1 = new TitledBorder(rbh.getText("title"));
        setLayout(this.gridBagLayout2);
        this.jPanel1.setBorder(this.titledBorder1);
        this.jPanel1.setLayout(this.gridBagLayout1);

        this.titledBorder1.setBorder(BorderFactory.createEtchedBorder());
        this.lbljobName.setText(rbh.getStdMsg("job_name"));
        this.lbljobNumber.setText(rbh.getStdMsg("job_number"));

        // The tiny fixed width leaves the real width to GridBagLayout, which stretches the field
        // through HORIZONTAL fill and weightx 1.
        this.fldjob.setMinimumSize(new Dimension(4, 21));
        this.fldjob.setMaximumSize(new Dimension(4, 21));
        this.fldjob.setPreferredSize(new Dimension(4, 21));
        this.fldjob.setEditable(editable);

        this.fldjobNumber.setMinimumSize(new Dimension(4, 21));
        this.fldjobNumber.setMaximumSize(new Dimension(4, 21));
        this.fldjobNumber.setPreferredSize(new Dimension(4, 21));
        // The number field is never editable, so the check below always applies the empty border.
        this.fldjobNumber.setEditable(false);

        if (!this.fldjobNumber.isEditable()) {
            this.fldjobNumber.setBorder(this.borderReadonly);
        }

        // editable is still true at construction, so this branch picks borderEdit; setEditable
        // repeats the same choice later.
        if (!editable) {
            this.fldjob.setBorder(this.borderReadonly);
        } else {
            fldjob.setBorder(borderEdit);
        }

        // A gridwidth and gridheight of 0 mean REMAINDER, and with BOTH fill and weights of 1 the
        // inner panel fills this whole panel.
        this.add(this.jPanel1, new GridBagConstraints(0, 0, 0, 0, 1.0D, 1.0D, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        this.jPanel1.add(this.lbljobName, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.jPanel1.add(this.fldjob, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        this.jPanel1.add(this.lbljobNumber, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        this.jPanel1.add(this.fldjobNumber, new GridBagConstraints(1, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

        // The button sits in column 2 of row 0, to the right of the name field only.
        this.jPanel1.add(this.btnPrompt, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    }

    /**
     * A null or empty title removes the whole border from jPanel1, including the etched line, not
     * just the text.
     */
    public void setBorderTitle(String title) {
        if ((title == null) || (title.equals(""))) {
            this.jPanel1.setBorder(null);
        } else
            this.titledBorder1.setTitle(title);
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Keeps the flag, the name field's editability and its border in step; the number field is not
     * touched.
     */
    public void setEditable(boolean edit) {
        editable = edit;
        fldjob.setEditable(edit);

        if (edit) {
            fldjob.setBorder(this.borderEdit);
        } else {
            fldjob.setBorder(this.borderReadonly);
        }
    }

    /**
     * A null label text is shown as an empty label.
     */
    public void setLabel(String text) {
        if (text == null) {
            this.lbljobName.setText("");
        } else
            this.lbljobName.setText(text);
    }

    /**
     * Returns the field's current text, trimmed, which can differ from the stored jobName after
     * the user types.
     */
    public String getjobText() {
        return this.fldjob.getText().trim();
    }

    /**
     * Overwrites any user edit in the field with the stored name.
     */
    public void setjob() {
        this.fldjob.setText(this.jobName);
    }

    public String getjobName() {
        return this.jobName.trim();
    }

    /**
     * text must not be null, since trim() would throw NullPointerException; leading and trailing
     * spaces are dropped before storing and display.
     */
    public void setjobName(String text) {
        this.jobName = text.trim();
        setjob();
    }

    /**
     * Re-pushes the stored number into the read-only field.
     */
    public void setjobNumber() {
        this.fldjobNumber.setText(this.jobNumber);
    }

    public String getjobNumber() {
        return this.jobNumber.trim();
    }

    /**
     * Same null rule and trimming as setjobName.
     */
    public void setjobNumber(String text) {
        this.jobNumber = text.trim();
        setjobNumber();
    }

    /**
     * Enables or disables all five child controls together; the editable state and the border are
     * left as they are.
     */
    public void setEnabledAll(boolean enableValue) {
        this.lbljobName.setEnabled(enableValue);
        this.lbljobNumber.setEnabled(enableValue);
        this.btnPrompt.setEnabled(enableValue);
        this.fldjob.setEnabled(enableValue);
        this.fldjobNumber.setEnabled(enableValue);
    }
}
