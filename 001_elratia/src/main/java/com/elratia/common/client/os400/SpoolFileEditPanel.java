/*
 * Shows the editable attributes of one spooled file in a grid form. Each control is filled from
 * the OS400SpooledFile passed to the constructor, and save() writes the controls back into that
 * same object. The constructor runs jbInit, which sizes the controls, loads the combo models,
 * turns stored codes into list positions and lays everything out. save() reverses those mappings
 * and stops with an information dialog at the first non-numeric page entry. Otherwise it hands the
 * object and the current user's identity to the data manager found through the routing ID, while
 * the finder button replaces the output queue text with a library/name pair chosen through
 * ObjectFinder.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.as400.busobj.OS400SpooledFile;
import com.elratia.common.as400.dm.OS400SpooledFileDM;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.NumberSpinner;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CurrentUser;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SpoolFileEditPanel extends JPanel {
    private static final Logger logger = LogManager.getLogger(SpoolFileEditPanel.class);

    /**
     * Supplies every label, list entry and message text; save() reads the page-range and
     * restart-printing lists by position, not by their text.
     */
    private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SpoolFileEditPanel.class);
    private GridBagLayout gridBagLayout1 = new GridBagLayout();
    private JLabel alignPageLabel = new JLabel(rbh.getText("alignPage"));
    private JRadioButton alignPageRadioButtonYes = new JRadioButton(rbh.getText("yes"));
    private JRadioButton alignPageRadioButtonNo = new JRadioButton(rbh.getText("no"));
    private ButtonGroup alignGroup = new ButtonGroup();
    private JLabel copiesLabel = new JLabel(rbh.getText("copies"));
    private NumberSpinner copiesSpinner;
    private JLabel formFeedLabel = new JLabel(rbh.getText("formFeed"));
    private DefaultComboBoxModel formFeedModel = new DefaultComboBoxModel();
    private JComboBox formFeedComboBox = new JComboBox(formFeedModel);
    private JLabel formTypeLabel = new JLabel(rbh.getText("formType"));
    private RestrictedInputTextField formTypeField = new RestrictedInputTextField();
    private JLabel outputQueueLabel = new JLabel(rbh.getText("outputQueue"));
    private HSJTextField outputQueueTextField = new HSJTextField("          ");
    private JButton outqFinderButton = new JButton("...");
    private JLabel pageRangeStartLabel = new JLabel(rbh.getText("pageRangeStart"));
    private DefaultComboBoxModel pageRangeStartModel = new DefaultComboBoxModel();
    private JComboBox pageRangeStartComboBox = new JComboBox(pageRangeStartModel);
    private JLabel pageRangeEndLabel = new JLabel(rbh.getText("pageRangeEnd"));
    private DefaultComboBoxModel pageRangeEndModel = new DefaultComboBoxModel();
    private JComboBox pageRangeEndComboBox = new JComboBox(pageRangeEndModel);
    private JLabel printQualityLabel = new JLabel(rbh.getText("printQuality"));
    private DefaultComboBoxModel printQualityModel = new DefaultComboBoxModel();
    private JComboBox printQualityComboBox = new JComboBox(printQualityModel);
    private JLabel restartPrintingLabel = new JLabel(rbh.getText("restartPrinting"));
    private DefaultComboBoxModel restartPrintingModel = new DefaultComboBoxModel();
    private JComboBox restartPrintingComboBox = new JComboBox(restartPrintingModel);
    private JLabel saveAfterWrittenLabel = new JLabel(rbh.getText("saveAfterWritten"));
    private JRadioButton saveAfterWrittenRadioButtonYes = new JRadioButton(rbh.getText("yes"));
    private JRadioButton saveAfterWrittenRadioButtonNo = new JRadioButton(rbh.getText("no"));
    private ButtonGroup saveGroup = new ButtonGroup();
    private JLabel userDataLabel = new JLabel(rbh.getText("userData"));
    private RestrictedInputTextField userDataTextField = new RestrictedInputTextField();
    /**
     * START_PAGE, END_PAGE and NEXT_PAGE label the restart-printing list; the two
     * PAGE_RANGE_START_ constants label the page-range start list and are read from the same keys
     * as START_PAGE and END_PAGE.
     */
    private static final String START_PAGE = rbh.getText("startPage");
    private static final String END_PAGE = rbh.getText("endPage");
    private static final String NEXT_PAGE = rbh.getText("nextPage");
    private static final String PAGE_RANGE_START_END_PAGE = rbh.getText("endPage");
    private static final String PAGE_RANGE_START_FIRST_PAGE = rbh.getText("startPage");

    /**
     * Preferred sizes come from throwaway text fields of 12 and 4 columns, so the edit fields,
     * combo boxes and spinner are sized in text columns rather than fixed pixels.
     */
    private Dimension editFieldDim = new HSJTextField(12).getPreferredSize();
    private Dimension comboBoxDim = new HSJTextField(12).getPreferredSize();
    private Dimension spinnerDim = new HSJTextField(4).getPreferredSize();
    /**
     * Square, with each side equal to a default text field's height, so the finder button matches
     * the height of the output queue field beside it.
     */
    private Dimension finderButtonDim = new Dimension((int) new HSJTextField().getPreferredSize().getHeight(),
            (int) new HSJTextField().getPreferredSize().getHeight());

    /**
     * Used both for the manager lookup in save() and for the output queue search behind the finder
     * button.
     */
    private BasicIdentifier routingID;
    /**
     * The object being edited: jbInit reads from it and save() writes into it before the server
     * call, so the caller's reference holds the edited values even when that call fails.
     */
    private OS400SpooledFile os400SpooledFile;

    /**
     * Controls are filled from os400SpooledFile during construction, so it must be non-null when
     * the panel is built.
     */
    public SpoolFileEditPanel(BasicIdentifier routingID, OS400SpooledFile os400SpooledFile) {
        this.routingID = routingID;
        this.os400SpooledFile = os400SpooledFile;

        jbInit();
    }

    /**
     * copiesSpinner is created here rather than at its field because it needs os400SpooledFile,
     * which the constructor assigns only after the field initializers have run.
     */
    private void jbInit() {
        outqFinderButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                outqFinderButton_actionPerformed();
            }
        });

        outqFinderButton.setPreferredSize(finderButtonDim);
        outqFinderButton.setMinimumSize(finderButtonDim);

        outputQueueTextField.setPreferredSize(editFieldDim);

        userDataTextField.setPreferredSize(editFieldDim);
        userDataTextField.setMaxTextLength(10, false);

        formTypeField.setPreferredSize(editFieldDim);
        formTypeField.setMaxTextLength(10, false);

        printQualityComboBox.setPreferredSize(comboBoxDim);

        formFeedComboBox.setPreferredSize(comboBoxDim);

        // Built from the file's current copies-left count; save() reads the chosen value back with
        // getValueAsInt.
        copiesSpinner = new NumberSpinner(rbh.getText("copies_without_colon"), os400SpooledFile.getCopiesLeftToPrint(),
                1L, 255L, 1L, false);
        copiesSpinner.setPreferredSize(spinnerDim);

        // Grouping makes Yes and No mutually exclusive, so save() only needs to test the Yes
        // button and treats everything else as No.
        alignGroup.add(alignPageRadioButtonYes);
        alignGroup.add(alignPageRadioButtonNo);

        // set as selected the radio button for align page
        if (os400SpooledFile.isAlignPage()) {
            alignPageRadioButtonYes.setSelected(true);
        } else {
            alignPageRadioButtonNo.setSelected(true);
        }

        // fill out the form feed combo box
        formFeedModel.addElement(rbh.getText("continue1"));
        // The stored form feed code is used directly as a list position, so these five entries
        // must keep this order and the code must be 0 to 4; JComboBox.setSelectedIndex throws
        // IllegalArgumentException for anything else.
        formFeedModel.addElement(rbh.getText("continue2"));
        formFeedModel.addElement(rbh.getText("cut"));
        formFeedModel.addElement(rbh.getText("autoCut"));
        formFeedModel.addElement(rbh.getText("device"));

        // select the current form feed
        formFeedComboBox.setSelectedIndex(os400SpooledFile.getFormFeed());

        // put the form type in the field
        formTypeField.setText(os400SpooledFile.getFormType());

        // set up outq name and library
        outputQueueTextField.setText(os400SpooledFile.getOutputQueueLibrary() + "/" + os400SpooledFile.getOutputQueue());

        // set up page range start combo box
        pageRangeStartModel.addElement(PAGE_RANGE_START_FIRST_PAGE);
        // Position 0 stands for a stored start page of 1 and position 1 for a stored value of -1;
        // save() maps the same two positions back to the same two values.
        pageRangeStartModel.addElement(PAGE_RANGE_START_END_PAGE);
        // setup an index
        int myPageRangeStartIndex = 0;
        // Any other stored start is appended as a third entry and selected, e.g. a start of 5 adds
        // "5" at position 2.
        switch (os400SpooledFile.getPageRangeStart()) {
            case -1:
                myPageRangeStartIndex = 1;
                break;
            case 1:
                myPageRangeStartIndex = 0;
                break;
            default:
                myPageRangeStartIndex = 2;
                pageRangeStartModel.addElement(String.valueOf(os400SpooledFile.getPageRangeStart()));
        }

        pageRangeStartComboBox.setSelectedIndex(myPageRangeStartIndex);

        // Editable so a page number can be typed; typed text matching no entry makes
        // getSelectedIndex return -1, which save() sends to its parsing branch.
        pageRangeStartComboBox.setEditable(true);
        pageRangeStartComboBox.setPreferredSize(comboBoxDim);

        // set up page range end combo box
        pageRangeEndModel.addElement(END_PAGE);

        // setup an index
        int mypageRangeEndIndex = 0;

        // A stored end of 0 selects the single END_PAGE entry; any other end, such as 12, is
        // appended as "12" at position 1 and selected.
        switch (os400SpooledFile.getPageRangeEnd()) {
            case 0:
                mypageRangeEndIndex = 0;
                break;
            default:
                mypageRangeEndIndex = 1;
                pageRangeEndModel.addElement(String.valueOf(os400SpooledFile.getPageRangeEnd()));
        }

        pageRangeEndComboBox.setSelectedIndex(mypageRangeEndIndex);
        // Typed end pages reach save() as position -1, and the appended entry as position 1; both
        // go through the numeric parse there.
        pageRangeEndComboBox.setEditable(true);
        pageRangeEndComboBox.setPreferredSize(comboBoxDim);

        // set up print quality combo box
        printQualityModel.addElement(rbh.getText("standard"));
        printQualityModel.addElement(rbh.getText("draft"));
        printQualityModel.addElement(rbh.getText("nearLetterQuality"));
        printQualityModel.addElement(rbh.getText("deviceDescription"));
        printQualityModel.addElement(rbh.getText("fastDraft"));

        // As with form feed, the stored print quality is a list position, so the five entries
        // above keep their order and the value must be 0 to 4.
        printQualityComboBox.setSelectedIndex(os400SpooledFile.getPrintQuality());

        // set up restart printing combo box
        restartPrintingModel.addElement(START_PAGE);
        restartPrintingModel.addElement(END_PAGE);

        // set an index
        int myRestartPrintingIndex = 0;

        // Stored codes -1 and -2 select the first two entries, -3 appends NEXT_PAGE at position 2,
        // and any other value, e.g. 7, appends "7" at position 2 instead; only one of these
        // appends happens, so the list holds at most three entries.
        switch (os400SpooledFile.getRestartPrinting()) {
            case -3:
                restartPrintingModel.addElement(NEXT_PAGE);
                myRestartPrintingIndex = 2;
                break;
            case -2:
                myRestartPrintingIndex = 1;
                break;
            case -1:
                myRestartPrintingIndex = 0;
                break;
            default:
                // the page number is the third entry in the model
                myRestartPrintingIndex = 2;
                restartPrintingModel.addElement(String.valueOf(os400SpooledFile.getRestartPrinting()));
        }

        restartPrintingComboBox.setSelectedIndex(myRestartPrintingIndex);

        // Editable for typed page numbers; a typed value gives position -1, which save() parses as
        // a number.
        restartPrintingComboBox.setEditable(true);
        restartPrintingComboBox.setPreferredSize(comboBoxDim);

        // putting the Save after written radio buttons together
        saveGroup.add(saveAfterWrittenRadioButtonYes);
        saveGroup.add(saveAfterWrittenRadioButtonNo);

        // set as selected the radio button for save after written
        if (os400SpooledFile.isSaveAfterWritten()) {
            saveAfterWrittenRadioButtonYes.setSelected(true);
        } else {
            saveAfterWrittenRadioButtonNo.setSelected(true);
        }

        // set up the user data text field
        userDataTextField.setText(os400SpooledFile.getUserData());

        // put everything in place
        this.setLayout(gridBagLayout1);

        // Column 0 holds the labels and column 1 the editors; row 4 is left empty, and the
        // page-range end pair sits beside the page-range start in columns 2 and 3.
        this.add(alignPageLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(alignPageRadioButtonYes, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // No shares cell (1,0) with Yes; its left inset of 60 pushes it right so the two buttons
        // appear side by side.
        this.add(alignPageRadioButtonNo, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 60, 6, 6), 0, 0));

        this.add(copiesLabel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(6, 6, 6, 6), 0, 0));
        this.add(copiesSpinner, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(formFeedLabel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(formFeedComboBox, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(formTypeLabel, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(formTypeField, new GridBagConstraints(1, 3, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(outputQueueLabel, new GridBagConstraints(0, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(outputQueueTextField, new GridBagConstraints(1, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // The finder button takes column 2, directly after the output queue field.
        this.add(outqFinderButton, new GridBagConstraints(2, 5, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(pageRangeStartLabel, new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(pageRangeStartComboBox, new GridBagConstraints(1, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        // The larger left inset of 12 separates the end label from the start combo box on the same
        // row.
        this.add(pageRangeEndLabel, new GridBagConstraints(2, 6, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 12, 6, 6), 0, 0));
        // A horizontal weight of 1 gives this last column all spare width, so with no fill and
        // west anchoring the other columns keep their preferred size and the form stays at the
        // left.
        this.add(pageRangeEndComboBox, new GridBagConstraints(3, 6, 1, 1, 1, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(printQualityLabel, new GridBagConstraints(0, 7, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(printQualityComboBox, new GridBagConstraints(1, 7, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(restartPrintingLabel, new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(restartPrintingComboBox, new GridBagConstraints(1, 8, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));

        this.add(saveAfterWrittenLabel, new GridBagConstraints(0, 9, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(saveAfterWrittenRadioButtonYes, new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        // Same shared-cell layout as the align page buttons.
        this.add(saveAfterWrittenRadioButtonNo, new GridBagConstraints(1, 9, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 60, 6, 6), 0, 0));

        // A vertical weight of 1 on the last row takes all spare height, so the rows stay packed
        // at the top of the panel.
        this.add(userDataLabel, new GridBagConstraints(0, 10, 1, 1, 0, 1, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
        this.add(userDataTextField, new GridBagConstraints(1, 10, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
    }

    /**
     * Returns the text before the first slash, e.g. "QGPL/PRT01" gives "QGPL"; text with no slash,
     * or starting with a slash, gives an empty string.
     */
    private String getOutqLib() {
        String work = outputQueueTextField.getText();
        int seperator = work.indexOf("/");
        if (seperator > 0) {
            return outputQueueTextField.getText().substring(0, seperator);
        }
        return "";
    }

    /**
     * Returns everything after the first slash, e.g. "QGPL/PRT01" gives "PRT01" and "A/B/C" gives
     * "B/C"; the no-slash and leading-slash cases give an empty string.
     */
    private String getOutqName() {
        String work = outputQueueTextField.getText();
        int seperator = work.indexOf("/");
        if (seperator > 0) {
            return outputQueueTextField.getText().substring(seperator + 1);
        }
        return "";
    }

    /**
     * Copies every control into os400SpooledFile and then sends it to the server, returning true
     * only when the server save returns without throwing. A non-numeric page entry stops it with
     * an information dialog and false before the server call, but the settings copied earlier in
     * the method stay changed on the object.
     */
    public boolean save() {
        try {
            // set align page
            if (alignPageRadioButtonYes.isSelected()) {
                os400SpooledFile.setAlignPage(true);
            } else {
                os400SpooledFile.setAlignPage(false);
            }

            // set copies
            Integer copies = new Integer(copiesSpinner.getValueAsInt());
            os400SpooledFile.setCopiesLeftToPrint(copies);

            // set form feed
            os400SpooledFile.setFormFeed(formFeedComboBox.getSelectedIndex());

            // set form type
            os400SpooledFile.setFormType(formTypeField.getText());

            // set output queue library and output queue name
            os400SpooledFile.setOutputQueue(getOutqName());
            // Both parts come from the one field, so text typed without a slash clears both the
            // queue name and its library.
            os400SpooledFile.setOutputQueueLibrary(getOutqLib());

            // set page range start
            switch (pageRangeStartComboBox.getSelectedIndex()) {
                case 0:
                    os400SpooledFile.setPageRangeStart(1);
                    break;
                case 1:
                    os400SpooledFile.setPageRangeStart(-1);
                    break;
                default:
                    // verify that is contains a number
                    String pageNumber = (String) pageRangeStartModel.getSelectedItem();
                    try {
                        // A typed value such as "abc" throws NumberFormatException here, which
                        // shows the numeric-page message and returns false.
                        int myPageNumber = Integer.parseInt(pageNumber);
                        os400SpooledFile.setPageRangeStart(myPageNumber);
                    } catch (Exception ex) {
                        ThrowableDialog.showInformation(this.getParent(),
                                rbh.getText("spooledFileEditProperties"),
                                rbh.getText("youMustEnterANumericPageNumber"), ex);
                        return false;
                    }
            }
            // set page range end
            switch (pageRangeEndComboBox.getSelectedIndex()) {
                case 0:
                    os400SpooledFile.setPageRangeEnd(0);
                    break;
                default:
                    // verify that is contains a number
                    String pageNumber = (String) pageRangeEndModel.getSelectedItem();
                    try {
                        int myPageNumber = Integer.parseInt(pageNumber);
                        os400SpooledFile.setPageRangeEnd(myPageNumber);
                    } catch (Exception ex) {
                        ThrowableDialog.showInformation(this.getParent(),
                                rbh.getText("spooledFileEditProperties"),
                                rbh.getText("youMustEnterANumericPageNumber"), ex);
                        return false;
                    }
            }

            // set print quality
            os400SpooledFile.setPrintQuality(printQualityComboBox.getSelectedIndex());

            // set restart printing
            switch (restartPrintingComboBox.getSelectedIndex()) {
                case 0:
                    os400SpooledFile.setRestartPrinting(-1);
                    break;
                case 1:
                    os400SpooledFile.setRestartPrinting(-2);
                    break;
                case 2:
                    // the third entry is only logged, the value is left unchanged
                    logger.error(rbh.getText("restart_printing_next_page"));
                    break;
                default:
                    // verify that is contains a number
                    String pageNumber = (String) restartPrintingModel.getSelectedItem();
                    try {
                        int myPageNumber = Integer.parseInt(pageNumber);
                        os400SpooledFile.setRestartPrinting(myPageNumber);
                    } catch (Exception ex) {
                        ThrowableDialog.showInformation(this.getParent(),
                                rbh.getText("spooledFileEditProperties"),
                                rbh.getText("youMustEnterANumericPageNumber"), ex);
                        return false;
                    }
            }

            // set save after written
            if (saveAfterWrittenRadioButtonYes.isSelected()) {
                os400SpooledFile.setSaveAfterWritten(true);
            } else {
                os400SpooledFile.setSaveAfterWritten(false);
            }

            // set user data
            os400SpooledFile.setUserData(userDataTextField.getText());

            // initialize a manager
            OS400SpooledFileDM mgr = (OS400SpooledFileDM) ManagerRegistry.getManagerStartsWith(routingID,
                    "COMMON.OS400SpooledFileDM");

            // save the data to the server
            mgr.save(CurrentUser.getInstance().getIdentity(), os400SpooledFile);
        } catch (Exception ex) {
            // Any failure from the setters, the manager lookup, the cast or the server save ends
            // here: its message is shown, and false tells the caller the edit was not saved.
            ThrowableDialog.showInformation(this.getParent(), rbh.getText("spooledFileEditProperties"),
                    ex.getMessage(), ex);
            return false;
        }
        return true;
    }

    /**
     * Writes the chosen queue back as library/name, the form that getOutqLib and getOutqName split
     * apart; a null result leaves the field as it was.
     */
    void outqFinderButton_actionPerformed() {
        Window parent = (Window) SwingUtilities.getRoot(this.getParent());
        // set up object
        OS400Object object = ObjectFinder.findOUTQ(parent, routingID);
        if (object != null) {
            outputQueueTextField.setText(object.getLibrary() + "/" + object.getObject());
        }
    }
}
