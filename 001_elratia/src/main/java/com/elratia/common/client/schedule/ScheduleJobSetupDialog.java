/*
 * Shows an editor for one scheduled job, where the user sets its name, its description, up to
 * eight daily run times and a week-of-month rule for each of the seven weekdays, and then saves it
 * through a schedule data manager. Each constructor stores the job and its routing data, then
 * builds the widgets in jbInit and copies the job's values into them in setScreenValues. On OK the
 * screen values are written back into the same job object, and the save runs through
 * suspendAndRun. The userCancelled flag ties these together: it starts true and is cleared only
 * after a save that reports no error, and showDialog returns it.
 */
package com.elratia.common.client.schedule;

import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.MessageListDialog;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.components.timespinner.TimeSpinner;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.dm.CommonMRHelper;
import com.elratia.common.core.schedule.CommonScheduleJob;
import com.elratia.common.core.schedule.CommonScheduleJobDM;
import com.elratia.common.core.schedule.SchedulePCMLException;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScheduleJobSetupDialog extends HSJDialog {

    /**
     * Static handler keyed by this class name that supplies every label, the entries of the
     * run-day choice list and the error texts used below.
     */
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(
        ScheduleJobSetupDialog.class.getName());

    private static final Logger logger = LogManager.getLogger(ScheduleJobSetupDialog.class);

    /**
     * Passed to the description field's setup call in jbInit (25).
     */
    public final static int MAX_LENGTH_ROBOT_JOB_DESCRIPTION = 25;

    private JPanel contentPane;
    private JPanel runTimes = new JPanel();
    private JPanel runDays = new JPanel();
    private JPanel jobInfo = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private TitledBorder runDaysborder;
    private TitledBorder runTimesborder;
    private TitledBorder jobInfoborder;
    private JLabel monLabel = new JLabel();
    private JLabel tuesLabel = new JLabel();
    private JLabel wedLabel = new JLabel();
    private JLabel thurLabel = new JLabel();
    private JLabel friLabel = new JLabel();
    private JLabel satLabel = new JLabel();
    private JLabel sunLabel = new JLabel();
    private HSJTextField jobNameInput = new HSJTextField();
    private JLabel jobNameLabel = new JLabel();
    private RestrictedInputTextField jobDescInput = new RestrictedInputTextField();

    private JLabel jobDescLabel = new JLabel();
    private JLabel jobNumLabel = new JLabel();
    private HSJTextField jobNumDsp = new HSJTextField();
    private JButton cancelButton = new JButton();
    private JButton okButton = new JButton();
    /**
     * Seven combo boxes, index 0 for Monday through index 6 for Sunday, which matches the label
     * row each one sits beside in jbInit and the position in the job's run-day array.
     */
    private JComboBox[] dayComboBox = null;
    /**
     * Eight time spinners; index i holds job.getRunTimes()[i], and they are laid out four to a row
     * in index order.
     */
    private TimeSpinner[] runTime = null;
    /**
     * Preferred size of an 8-column text field, reused as both the minimum and the preferred size
     * of every time spinner.
     */
    private Dimension spinner = new Dimension(new HSJTextField(8).getPreferredSize());
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private GridBagLayout gridBagLayout3 = new GridBagLayout();
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private GridBagLayout gridBagLayout5 = new GridBagLayout();
    private com.elratia.common.core.busobj.BasicIdentifier routingID;
    private CommonScheduleJob job = null;
    private String app;
    private String xrField;
    private String user;
    /**
     * Display texts for the run-day choices, parallel to runDaysShort: entry i here is shown in
     * the combo box and entry i there is the code stored on the job. Both arrays must keep the
     * same length and order.
     */
    private final String[] runDaysLong = {
        " ",
        rbh.getText("RDEveryWeek"),
        rbh.getText("RDFirstWeek"),
        rbh.getText("RDSecondWeek"),
        rbh.getText("RDThirdWeek"),
        rbh.getText("RDFourthWeek"),
        rbh.getText("RDFifthWeek"),
        rbh.getText("RDLastWeek"),
    };

    /**
     * Run-day codes stored on the job. The blank ' ' pairs with the blank first choice, 'Y' with
     * every week, digits with a numbered week and 'L' with the last week.
     */
    private final char[] runDaysShort = {' ', 'Y', '1', '2', '3', '4', '5', 'L'};
    /**
     * Starts true, so any way of closing the dialog other than a successful save reports a cancel;
     * only finished() after an error-free save sets it false.
     */
    private boolean userCancelled = true;

    /**
     * Builds the dialog for an existing job without a user. The user field stays null, which later
     * sends the save down the branch that handles IllegalArgumentException itself.
     */
    public ScheduleJobSetupDialog(JDialog parent, BasicIdentifier routingID,
        String app, String xrField, CommonScheduleJob job)
        throws IllegalArgumentException {
        super(parent, true);

        this.job = job;
        this.app = app;
        this.xrField = xrField;
        this.routingID = routingID;

        makeScheduleJobSetupDialog();
    }

    /**
     * Same as the dialog-parent constructor, but owned by a frame.
     */
    public ScheduleJobSetupDialog(JFrame parent, BasicIdentifier routingID,
        String app, String xrField, CommonScheduleJob job)
        throws IllegalArgumentException {
        super(parent, true);

        this.job = job;
        this.app = app;
        this.xrField = xrField;
        this.routingID = routingID;

        makeScheduleJobSetupDialog();
    }

    /**
     * Also stores a user; a non-empty user only selects which save branch runs in
     * okButton_actionPerformed and is not itself passed to the save.
     */
    public ScheduleJobSetupDialog(JDialog parent, BasicIdentifier routingID,
        String app, String xrField, CommonScheduleJob job, String user)
        throws IllegalArgumentException {
        super(parent, true);

        this.job = job;
        this.app = app;
        this.xrField = xrField;
        this.user = user;
        this.routingID = routingID;

        makeScheduleJobSetupDialog();
    }

    /**
     * Frame-owned version of the constructor that takes a user.
     */
    public ScheduleJobSetupDialog(JFrame parent, BasicIdentifier routingID,
        String app, String xrField, CommonScheduleJob job, String user)
        throws IllegalArgumentException {

        super(parent, true);

        this.job = job;
        this.app = app;
        this.xrField = xrField;
        this.user = user;
        this.routingID = routingID;

        makeScheduleJobSetupDialog();
    }

    ;

    /**
     * jbInit must run first because setScreenValues writes into the dayComboBox and runTime
     * arrays, which exist only once jbInit has created them; in the other order those arrays would
     * still be null.
     */
    private void makeScheduleJobSetupDialog() {
        jbInit();
        setScreenValues();
    }

    //returns true if cancelled
    public boolean showDialog() {
        setVisible(true);
        return userCancelled;

    }

    /**
     * The job name can be edited only while the job number is blank after trimming, which is the
     * case for a job with no number yet; a numbered job keeps its name.
     */
    private void setScreenValues() {
        jobNumDsp.setText(job.getJobNumber());
        jobNameInput.setText(job.getJobName());

        if (job.getJobNumber().trim().equals("")) {
            jobNameInput.setEnabled(true);
        } else {
            jobNameInput.setEnabled(false);
        }
        jobDescInput.setText(job.getDescription());
        setScreenRunTimes();
        setScreenRunDays();
    }

    /**
     * Fields are copied into the job in this order, so if getScreenRunTimes throws, the job
     * already holds the new name, description and run days but keeps its old run times.
     */
    private void saveScreenValues() {
        job.setJobName(jobNameInput.getText());
        job.setDescription(jobDescInput.getText());
        job.setRunDays(getScreenRunDays());
        job.setRunTimes(getScreenRunTimes());
    }

    // Gets the run days from the screen
    private char[] getScreenRunDays() {
        char[] dspRunDays = new char[7];

        for (int j = 0; j < dayComboBox.length; j++) {
            for (int i = 0; i < runDaysShort.length; i++) {
                String dayToRun = (String) dayComboBox[j].getSelectedItem();

                if (dayToRun.equals(runDaysLong[i])) {
                    dspRunDays[j] = runDaysShort[i];
                }
            }
        }

        return dspRunDays;
    }

    // Sets the run day combo boxes to the correct values
    private void setScreenRunDays() {

        // The job's array must have at least seven entries. A code found nowhere in runDaysShort
        // leaves that combo box on its current selection, which after jbInit is the blank first
        // entry.
        char inRunDays[] = job.getRunDays();

        for (int i = 0; i < dayComboBox.length; i++) {
            for (int j = 0; j < runDaysShort.length; j++) {
                if (inRunDays[i] == runDaysShort[j]) {
                    dayComboBox[i].setSelectedIndex(j);
                }
            }
        }
    }

    // Sets the run time spinners to the correct values.
    private void setScreenRunTimes() {

        // Only the hour and minute fields are set on this calendar; the date and seconds stay at
        // the current moment, and the code that reads the spinners ignores them.
        Calendar cal = Calendar.getInstance();
        int[] inRunTimes = job.getRunTimes();
        for (int i = 0; i < runTime.length; i++) {
            int hour = 0;
            int minutes = 0;

            String inTime = new Integer(inRunTimes[i]).toString();
            int timeLength = inTime.length();

            if (inRunTimes[i] != 0) {
                // Everything left of the last two digits is the hour; values of three or more
                // digits have one, shorter values have hour 0.
                if (timeLength > 2) {
                    String hourStr = inTime.substring(0, timeLength - 2);
                    hour = Integer.parseInt(hourStr);
                } else {
                    hour = 0;
                }

                String minStr;
                if (timeLength > 1) {
                    minStr = inTime.substring(timeLength - 2, timeLength);
                } else {
                    minStr = inTime.substring(0, 1);
                }

                //Changes the string to an int.  This removes leading zeros.
                minutes = Integer.parseInt(minStr);
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minutes);
                
                runTime[i].setTime(cal.getTime());

            } else {

                runTime[i].setTime((Date) null);
            }
        }
    }

    // Gets the run times from the run time spinners.
    private int[] getScreenRunTimes() {
        Calendar cal = Calendar.getInstance();
        int[] outRunTimes = new int[8];
        for (int i = 0; i < 8; i++) {
            Date dateTime = null;
            try {
                dateTime = runTime[i].getTime();
            } catch (ParseException tsite) {
                // A spinner whose text does not parse surfaces as IllegalArgumentException with
                // the parser's message, which okButton_actionPerformed shows and then keeps the
                // dialog open.
                throw new IllegalArgumentException(tsite.getMessage());
            }

            if (dateTime == null) {
                outRunTimes[i] = 0;
            } else {
                cal.setTime(dateTime);

                int hrMinInt = cal.get(Calendar.HOUR_OF_DAY) * 100;

                hrMinInt += cal.get(Calendar.MINUTE);

                // Times later than 23:57 are rejected.
                if (hrMinInt > 2357) {
                    throw new IllegalArgumentException(rbh.getMsg("RunTimeTooLate"));
                } else {
                    outRunTimes[i] = hrMinInt;
                }
            }
        }
        return outRunTimes;
    }

    /**
     * Builds all the widgets and panels. The content pane stacks the job info panel in row 0, the
     * run times in row 1, the run days in row 2 and the buttons in row 3. The number field is
     * read-only and borderless, the name sits in row 1 and the description in row 2.
     */
    private void jbInit() {
        contentPane = (JPanel)this.getContentPane();
        runDaysborder = new TitledBorder(BorderFactory.createEtchedBorder(), rbh.getText("RunDays"));
        runTimesborder = new TitledBorder(BorderFactory.createEtchedBorder(), rbh.getText("RunTimes"));
        jobInfoborder = new TitledBorder(BorderFactory.createEtchedBorder(), rbh.getText("JobInfo"));
        contentPane.setLayout(gridBagLayout1);
        runTimes.setBorder(runTimesborder);
        runTimes.setLayout(gridBagLayout4);
        runDays.setBorder(runDaysborder);
        runDays.setLayout(gridBagLayout3);
        this.setResizable(false);
        this.setSize(new Dimension(450, 575));
        monLabel.setText(rbh.getText("Monday"));
        tuesLabel.setText(rbh.getText("Tuesday"));
        wedLabel.setText(rbh.getText("Wednesday"));
        thurLabel.setText(rbh.getText("Thursday"));
        friLabel.setText(rbh.getText("Friday"));
        satLabel.setText(rbh.getText("Saturday"));
        sunLabel.setText(rbh.getText("Sunday"));
        jobNameLabel.setText(rbh.getText("JobName"));
        jobInfo.setLayout(gridBagLayout2);
        jobInfo.setBorder(jobInfoborder);
        jobDescLabel.setText(rbh.getText("Description"));
        jobDescInput.setup(MAX_LENGTH_ROBOT_JOB_DESCRIPTION, false);
        jobNumLabel.setText(rbh.getText("JobNumber"));
        jobNumDsp.setBackground(UIManager.getColor("ScrollBar.foreground"));
        jobNumDsp.setBorder(null);
        cancelButton.setText(rbh.getStdMsg("cancel_verb"));
        setCancelButton(cancelButton);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_actionPerformed();
            }
        });
        okButton.setText(rbh.getStdMsg("ok_verb"));
        setDefaultButton(okButton);
        okButton.setEnabled(true);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_actionPerformed();
            }
        });
        this.setTitle(rbh.getText("Title"));
        // Every combo box gets the same runDaysLong entries in order, so a selected index lines up
        // with runDaysShort in setScreenRunDays.
        dayComboBox = new JComboBox[7];
        for (int i = 0; i < 7; i++) {
            dayComboBox[i] = new JComboBox(runDaysLong);
            dayComboBox[i].setPreferredSize(new Dimension(new HSJTextField(12).getPreferredSize()));
        }
        buttonPanel.setLayout(gridBagLayout5);
        contentPane.add(jobInfo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        // Day labels sit in column 0 at rows 0 to 6 from Monday to Sunday; the combo box added to
        // the same row in column 1 has the matching array index.
        runDays.add(monLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(wedLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(tuesLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(thurLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(friLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(sunLabel, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(satLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        contentPane.add(runTimes, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        contentPane.add(buttonPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(6, 6, 0, 0), 0, 0));
        runDays.add(dayComboBox[5], new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(dayComboBox[4], new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(dayComboBox[6], new GridBagConstraints(1, 6, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(dayComboBox[0], new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(dayComboBox[2], new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(dayComboBox[3], new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runDays.add(dayComboBox[1], new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // Every spinner starts at 00:00; setScreenValues, which runs after this, then replaces
        // each one with the job's time or blanks it.
        runTime = new TimeSpinner[8];
        Calendar zeroCal = Calendar.getInstance();
        zeroCal.set(Calendar.HOUR_OF_DAY, 0);
        zeroCal.set(Calendar.MINUTE, 0);

        for (int i = 0; i < 8; i++) {
            runTime[i] = new TimeSpinner();
            runTime[i].setTime(zeroCal.getTime());

            runTime[i].setMinimumSize(spinner);
            runTime[i].setPreferredSize(spinner);
        }

        // Spinners 0 to 3 fill row 0 and spinners 4 to 7 fill row 1, left to right, whatever the
        // order of these add calls.
        runTimes.add(runTime[1], new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[2], new GridBagConstraints(2, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[3], new GridBagConstraints(3, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[7], new GridBagConstraints(3, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[6], new GridBagConstraints(2, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[0], new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[5], new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        runTimes.add(runTime[4], new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        jobInfo.add(jobNameInput, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        jobInfo.add(jobNumLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        jobInfo.add(jobNumDsp, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        jobInfo.add(jobDescLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        jobInfo.add(jobDescInput, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        jobInfo.add(jobNameLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        contentPane.add(runDays, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));
        jobNumDsp.setEditable(false);

        setupHelp();
    }

    private void setupHelp() {
        setDefaultHelp(CommonHelpManager.ID_SCHEDULE_JOB_SETUP);
    }

    /**
     * Marks the dialog as cancelled before handing over to the parent class's cancel handling, so
     * showDialog reports true.
     */
    void cancelButton_actionPerformed() {
        userCancelled = true;
        super.cancelButtonAction();
    }

    /**
     * Copies the screen into the job, then saves it off the event thread. Input errors stop here
     * with a message and leave the dialog open. Any failure during the save sets message, and
     * finished() closes the dialog as saved only when message is still null.
     */
    void okButton_actionPerformed() {
        try {
            saveScreenValues();
        } catch (IllegalArgumentException ex) {
            ThrowableDialog.showThrowable(this, ex.getLocalizedMessage(), ex);
            return;
        } catch (Exception ex) {
            ThrowableDialog.showThrowable(this, rbh.getText("errSavingJob"), ex);
            return;
        }
        logger.trace("Saving Robot Job: " + job.getJobName());
        suspendAndRun(new SwingWorkerTarget() {

            // Error text from this save attempt; null means the save succeeded. A new target is
            // created on each OK click, so each attempt starts at null.
            private String message = null;

            public void construct() {
                try {
                    CommonScheduleJobDM dm;
                    // Both branches get the data manager and save the same way with the current
                    // user's identity. With a non-empty user, an IllegalArgumentException from the
                    // save is not caught here and reaches the outer catch, which shows the generic
                    // errSavingJob text.
                    if ((user != null) && (user.length() > 0)) {
                        dm = CommonMRHelper.getScheduleJobDM(routingID);
                        try {
                            dm.saveScheduleJob(app, xrField, job, CurrentUser.getInstance().getIdentity());
                        } catch (SchedulePCMLException pcmlEx) {
                            logger.debug("PCML Error.", pcmlEx);
                            MessageListDialog mld = new MessageListDialog(
                                ScheduleJobSetupDialog.this, rbh.getStdMsg("error_noun"),
                                pcmlEx.getMessage(), pcmlEx.getMessageList(), true);
                            mld.setVisible(true);
                            message = pcmlEx.getMessage();
                        }
                    } else {
                        dm = CommonMRHelper.getScheduleJobDM(routingID);
                        try {
                            dm.saveScheduleJob(app, xrField, job, CurrentUser.getInstance().getIdentity());
                        } catch (IllegalArgumentException ex) {
                            logger.debug("IllegalArgumentException Error.", ex);
                            message = ex.getLocalizedMessage();
                            // Falls back to the errSavingJob text so that message is never left
                            // null after a failure, because a null message would make finished()
                            // treat the save as successful.
                            if (message == null) {
                                message = rbh.getText("errSavingJob");
                            }
                            ThrowableDialog.showThrowable(ScheduleJobSetupDialog.this,
                                    message, ex);
                        } catch (SchedulePCMLException pcmlEx) {
                            logger.debug("PCML Error.", pcmlEx);
                            MessageListDialog mld = new MessageListDialog(com.elratia.common.client.schedule.ScheduleJobSetupDialog.this,
                                    rbh.getStdMsg("error_noun"), pcmlEx.getMessage(),
                                    pcmlEx.getMessageList(), true);
                            mld.setVisible(true);
                            message = pcmlEx.getMessage();
                        }
                    }
                } catch (Exception ex) {
                    ThrowableDialog.showThrowable(ScheduleJobSetupDialog.this, rbh.getText("errSavingJob"), ex);
                    message = ex.getLocalizedMessage();
                    if (message == null) {
                        message = rbh.getText("errSavingJob");
                    }
                }
            }

            // Runs after construct(). Only a save with no recorded message marks the dialog as not
            // cancelled and closes it; otherwise the dialog stays open with the job's edited
            // values so the user can correct them and press OK again.
            public void finished() {
                if (message == null) {
                    userCancelled = false;
                    cancelButtonAction();
                }
            }
        });
    }
}
