/*
 * Shows an OS/400 product license code in one of two views and keeps them in step through the
 * masterLicenseCode field. In the split view the code appears as five-character segment fields, 15
 * of them when licVerifyPgm is 4 or higher and 11 otherwise. In the concatenated view it appears
 * as a single field. Switching views or calling saveLicenseCode first reads the view that was
 * showing into masterLicenseCode. setLicenseCode then writes that value back into both views, and
 * formatLicenseCode shows only the view whose radio button is selected.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.RestrictedInputDocument;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OS400CommonLicenseViewPanel extends JPanel {
  /**
   * Holds both the single field and the segment fields in row 1 of one grid, so the two views
   * share the same screen space.
   */
  JPanel pnlLicCode = new JPanel();
  JRadioButton splitRadioButton = new JRadioButton();
  JRadioButton concatRadioButton = new JRadioButton();
  ButtonGroup viewButtonGroup = new ButtonGroup();
  ButtonGroup entryGroup = new ButtonGroup();
  RestrictedInputTextField licenseCode;
  /**
   * code12 to code15 only get a restricted document, a grid slot and visibility when licVerifyPgm
   * is at least 4.
   */
  HSJTextField code1 = new HSJTextField( 5 );
  HSJTextField code2 = new HSJTextField( 5 );
  HSJTextField code3 = new HSJTextField( 5 );
  HSJTextField code4 = new HSJTextField( 5 );
  HSJTextField code5 = new HSJTextField( 5 );
  HSJTextField code6 = new HSJTextField( 5 );
  HSJTextField code7 = new HSJTextField( 5 );
  HSJTextField code8 = new HSJTextField( 5 );
  HSJTextField code9 = new HSJTextField( 5 );
  HSJTextField code10 = new HSJTextField( 5 );
  HSJTextField code11 = new HSJTextField( 5 );
  HSJTextField code12 = new HSJTextField( 5 );
  HSJTextField code13 = new HSJTextField( 5 );
  HSJTextField code14 = new HSJTextField( 5 );
  HSJTextField code15 = new HSJTextField( 5 );
  JLabel lblLicenseCode = new JLabel();
  /**
   * totalLength and originalLicenseCode are both refreshed from masterLicenseCode on every
   * setLicenseCode call.
   */
  int totalLength;
  String originalLicenseCode;
  /**
   * Carries the code between views; setLicenseCode calls length() and trim() on it, so it must not
   * be null when that runs, and the constructors turn a null argument into "".
   */
  String masterLicenseCode;
  /**
   * Picks the layout: 4 or more means 15 segments (75 characters), anything lower means 11
   * segments (55 characters).
   */
  int licVerifyPgm;

  /**
   * 11 segments of 5 characters give 55; 15 segments give 75.
   */
  final static int LIC_CODE_LENv3 = (5 * 11);
  final static int LIC_CODE_LENv4 = (5 * 15);
  final static int SPLIT_MAX_CHARACTERS = 5;
  final static private int LICVFY4 = 4;

  private static final Logger logger = LogManager.getLogger(OS400CommonLicenseViewPanel.class );
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400CommonLicenseViewPanel.class.getName());

  /**
   * Starts with an empty code and the version 4 layout; an exception from jbInit is logged, not
   * rethrown, so the panel can be left partly built.
   */
  public OS400CommonLicenseViewPanel(){
    try{
      masterLicenseCode = "";
      licVerifyPgm = LICVFY4;
      jbInit();
    }catch (Exception ex){
      String errorText = "Exception initializing OS400CommonLicenseViewPanel.";
      logger.error(errorText, ex );
    }
  }

  public OS400CommonLicenseViewPanel(String masterLicenseCode ){
    licVerifyPgm = LICVFY4;
   try{
    this.masterLicenseCode = masterLicenseCode;
    if ( masterLicenseCode == null ) {
      this.masterLicenseCode = "";
     }
     jbInit();
    }catch (Exception ex){
      String errorText = "Exception initializing OS400CommonLicenseViewPanel.";
      logger.error(errorText, ex );
    }
  }

  /**
   * licVerifyPgm is read before the try block, so an exception from licenseObject, such as a null
   * argument, reaches the caller instead of being logged.
   */
  public OS400CommonLicenseViewPanel(String masterLicenseCode, OS400ProductLicense licenseObject ){
    licVerifyPgm = licenseObject.getLicVerifyPgm();
    try{
      this.masterLicenseCode = masterLicenseCode;
      if ( masterLicenseCode == null ) {
        this.masterLicenseCode = "";
       }
       jbInit();
      }catch (Exception ex){
        String errorText = "Exception initializing OS400CommonLicenseViewPanel.";
        logger.error(errorText, ex );
      }
    }

  private void jbInit()  {
    // The field is built with the 75-character limit and then shrunk to 55 for older licensing, so
    // the limit matches the number of segments.
    licenseCode  = new RestrictedInputTextField(LIC_CODE_LENv4, true);
    if(licVerifyPgm < LICVFY4) {
      licenseCode.setMaxTextLength(LIC_CODE_LENv3, true );
    }
    licenseCode.setForcedCase(RestrictedInputTextField.FORCE_UPPERCASE);
    licenseCode.setCharacterSet(RestrictedInputDocument.makeCharacterSet(" "), -1);
    code1.setDocument(createCodeDoc());
    code2.setDocument(createCodeDoc());
    code3.setDocument(createCodeDoc());
    code4.setDocument(createCodeDoc());
    code5.setDocument(createCodeDoc());
    code6.setDocument(createCodeDoc());
    code7.setDocument(createCodeDoc());
    code8.setDocument(createCodeDoc());
    code9.setDocument(createCodeDoc());
    code10.setDocument(createCodeDoc());
    code11.setDocument(createCodeDoc());
    // Only the version 4 layout gives the last four segments the restricted document.
    if (licVerifyPgm >= LICVFY4) {
      code12.setDocument(createCodeDoc());
      code13.setDocument(createCodeDoc());
      code14.setDocument(createCodeDoc());
      code15.setDocument(createCodeDoc());
    }
    lblLicenseCode.setText(rbh.getText("LicenseCode"));
    splitRadioButton.setText(rbh.getText("View1"));
    // Split view starts selected, so the first formatLicenseCode call shows the segments and hides
    // the single field.
    splitRadioButton.setSelected(true);
    this.setLayout(new GridBagLayout());

    pnlLicCode.setLayout(new GridBagLayout());
    // This text is replaced by masterLicenseCode when setLicenseCode runs further down.
    licenseCode.setText("a");
    // Set length of licenseCode for version 4 of licensing
    if (licVerifyPgm >= LICVFY4) {
      licenseCode.setColumns(LIC_CODE_LENv4);
    } else {
      licenseCode.setColumns(LIC_CODE_LENv3);
    }
    splitRadioButton.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
    public void actionPerformed(ActionEvent e)
      {
        splitRadioButton_actionPerformed();
      }
    });

    concatRadioButton.setText(rbh.getText("View2"));
    concatRadioButton.addActionListener(new java.awt.event.ActionListener()
    {
      @Override
    public void actionPerformed(ActionEvent e)
      {
        concatRadioButton_actionPerformed();
      }
    });

    // Runs after the listeners are attached and before the components are added; it fills both
    // views from masterLicenseCode and sets which of them is visible.
    setLicenseCode();


    // The single field spans all 15 columns of row 1 and overlaps the segments; the visibility set
    // in formatLicenseCode decides which of them is drawn.
    pnlLicCode.add(licenseCode, new GridBagConstraints(0, 1, 15, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 6), 0, 0));

    pnlLicCode.add(code1, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 6, 6, 2), 0, 0));
    pnlLicCode.add(code2, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code3, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code4, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code5, new GridBagConstraints(4, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code6, new GridBagConstraints(5, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code7, new GridBagConstraints(6, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code8, new GridBagConstraints(7, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code9, new GridBagConstraints(8, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code10, new GridBagConstraints(9, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    pnlLicCode.add(code11, new GridBagConstraints(10, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
    if (licVerifyPgm >= LICVFY4) {
      pnlLicCode.add(code12, new GridBagConstraints(11, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
      pnlLicCode.add(code13, new GridBagConstraints(12, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
      pnlLicCode.add(code14, new GridBagConstraints(13, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 2), 0, 0));
      pnlLicCode.add(code15, new GridBagConstraints(14, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 2, 6, 6), 0, 0));
    }
    this.add(pnlLicCode, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    this.add(splitRadioButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(4, 12, 4, 6), 0, 0));
    this.add(concatRadioButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 6, 4, 6), 0, 0));

    // The group makes the two buttons exclusive, and formatLicenseCode relies on exactly one of
    // them being selected.
    viewButtonGroup.add(splitRadioButton);
    viewButtonGroup.add(concatRadioButton);
  }

  /**
   * The concatenated view was the one showing, so the single field holds the user's edits; they
   * become the master code and are then split into the segments.
   */
  void splitRadioButton_actionPerformed() {
    masterLicenseCode = licenseCode.getText();
    setLicenseCode();
  }

  /**
   * Segments are joined in order. Each one was trimmed, so a short segment pulls later text left:
   * "AB" and "CDEFG" give "ABCDEFG", not "AB   CDEFG".
   */
  void concatRadioButton_actionPerformed() {
    // Include additional code segments for version 4 of licensing
    if (licVerifyPgm >= LICVFY4) {
      masterLicenseCode = code1.getText() + code2.getText() + code3.getText() + code4.getText() + code5.getText()
                          + code6.getText() + code7.getText() + code8.getText() + code9.getText() + code10.getText() + code11.getText()
                          + code12.getText() + code13.getText() + code14.getText() + code15.getText();
    } else {
      masterLicenseCode = code1.getText() + code2.getText() + code3.getText() + code4.getText() + code5.getText()
                          + code6.getText() + code7.getText() + code8.getText() + code9.getText() + code10.getText() + code11.getText();
    }
    setLicenseCode();
  }

  /**
   * Reads the master code from whichever view is selected, then calls setLicenseCode so both views
   * agree before the caller reads getMasterLicenseCode.
   */
  public void saveLicenseCode() {
    //This method should be called before the save button is hit on any dialog using this panel
    if (splitRadioButton.isSelected()) {
      //The following if does the setting of master license code depending on this licensing of the system
      if (licVerifyPgm >= LICVFY4) {
        masterLicenseCode = code1.getText() + code2.getText() + code3.getText() + code4.getText() + code5.getText()
                            + code6.getText() + code7.getText() + code8.getText() + code9.getText() + code10.getText() + code11.getText()
                            + code12.getText() + code13.getText() + code14.getText() + code15.getText();
      } else {
        masterLicenseCode = code1.getText() + code2.getText() + code3.getText() + code4.getText() + code5.getText()
                            + code6.getText() + code7.getText() + code8.getText() + code9.getText() + code10.getText() + code11.getText();
      }
    }
    if (concatRadioButton.isSelected()) {
      masterLicenseCode = licenseCode.getText();
    }
    // Splits the saved value again so both views show the same code.
    setLicenseCode();
  }

  /**
   * Sets the single field to the master code, clears every segment, then slices the code into
   * five-character pieces for the segments that the licensing version uses.
   */
  public void setLicenseCode() {
    originalLicenseCode = masterLicenseCode;
    licenseCode.setText(masterLicenseCode);
    totalLength = masterLicenseCode.length();
    code1.setText(new String());
    code2.setText(new String());
    code3.setText(new String());
    code4.setText(new String());
    code5.setText(new String());
    code6.setText(new String());
    code7.setText(new String());
    code8.setText(new String());
    code9.setText(new String());
    code10.setText(new String());
    code11.setText(new String());
    code12.setText(new String());
    code13.setText(new String());
    code14.setText(new String());
    code15.setText(new String());
    // A 75-space buffer lets every substring call below stay within bounds, even for a short or
    // empty code.
    StringBuffer codeSB = new StringBuffer();

    // Pad to the full code length so a shorter license code can still be split into segments
    for (int i = 0; i < LIC_CODE_LENv4; i++) {
      codeSB.append(" ");
    }

    // If the length of the master license code is longer than what is output, don't put in the extra.
    String workCode = masterLicenseCode.trim();
    if (workCode.length() > LIC_CODE_LENv4) {
      workCode = workCode.substring(0,LIC_CODE_LENv4);
    }
    // Example: "ABCDEFGHIJKL" (12 characters) overwrites the first 12 spaces, and the slices give
    // "ABCDE", "FGHIJ", "KL", then empty strings after trim.
    codeSB.replace(0,workCode.length(),workCode);
    code1.setText(codeSB.substring(0,5).trim());
    code2.setText(codeSB.substring(5,10).trim());
    code3.setText(codeSB.substring(10,15).trim());
    code4.setText(codeSB.substring(15,20).trim());
    code5.setText(codeSB.substring(20,25).trim());
    code6.setText(codeSB.substring(25,30).trim());
    code7.setText(codeSB.substring(30,35).trim());
    code8.setText(codeSB.substring(35,40).trim());
    code9.setText(codeSB.substring(40,45).trim());
    code10.setText(codeSB.substring(45,50).trim());
    code11.setText(codeSB.substring(50,55).trim());
    // With older licensing, characters 55 to 74 of the master code appear in no segment, and
    // code12 to code15 stay empty from the clearing above.
    if (licVerifyPgm >= LICVFY4) {
      code12.setText(codeSB.substring(55,60).trim());
      code13.setText(codeSB.substring(60,65).trim());
      code14.setText(codeSB.substring(65,70).trim());
      code15.setText(codeSB.substring(70,75).trim());
    }
    formatLicenseCode();
  }

  /**
   * invalidate before and validate after the visibility changes make the GridBagLayout recompute
   * the sizes for the view now shown.
   */
  void formatLicenseCode() {
    this.invalidate();
    code1.setVisible( splitRadioButton.isSelected() );
    code2.setVisible( splitRadioButton.isSelected() );
    code3.setVisible( splitRadioButton.isSelected() );
    code4.setVisible( splitRadioButton.isSelected() );
    code5.setVisible( splitRadioButton.isSelected() );
    code6.setVisible( splitRadioButton.isSelected() );
    code7.setVisible( splitRadioButton.isSelected() );
    code8.setVisible( splitRadioButton.isSelected() );
    code9.setVisible( splitRadioButton.isSelected() );
    code10.setVisible( splitRadioButton.isSelected() );
    code11.setVisible( splitRadioButton.isSelected() );
    // Only make the last 4 visible with Version 4 of licensing
    if (licVerifyPgm >= LICVFY4) {
      code12.setVisible( splitRadioButton.isSelected() );
      code13.setVisible( splitRadioButton.isSelected() );
      code14.setVisible( splitRadioButton.isSelected() );
      code15.setVisible( splitRadioButton.isSelected() );
    } else {
      // Under older licensing these stay hidden in both views.
      code12.setVisible(false);
      code13.setVisible(false);
      code14.setVisible(false);
      code15.setVisible(false);
    }

    // The single field is visible exactly when the concatenated view is selected, the opposite of
    // the segments.
    licenseCode.setVisible( concatRadioButton.isSelected() );
    placeCursor();
    this.validate();
  }

  /**
   * In the concatenated view the caret goes to the end of the text. In the split view focus goes
   * to the first empty segment from left to right; if code1 to code14 are all filled, it goes to
   * code15 with the caret at its end.
   */
  private void placeCursor() {
    if (licenseCode.isVisible()) {
      licenseCode.requestFocus();
      licenseCode.setCaretPosition(licenseCode.getText().length());
    } else {
      if (code1.getText().length() == 0) {
        code1.requestFocus(true);
      } else if (code2.getText().length() == 0) {
        code2.requestFocus(true);
      } else if (code3.getText().length() == 0) {
        code3.requestFocus(true);
      } else if (code4.getText().length() == 0) {
        code4.requestFocus(true);
      } else if (code5.getText().length() == 0) {
        code5.requestFocus(true);
      } else if (code6.getText().length() == 0) {
        code6.requestFocus(true);
      } else if (code7.getText().length() == 0) {
        code7.requestFocus(true);
      } else if (code8.getText().length() == 0) {
        code8.requestFocus(true);
      } else if (code9.getText().length() == 0) {
        code9.requestFocus(true);
      } else if (code10.getText().length() == 0) {
        code10.requestFocus(true);
      } else if (code11.getText().length() == 0) {
        code11.requestFocus(true);
      } else if (code12.getText().length() == 0) {
        code12.requestFocus(true);
      } else if (code13.getText().length() == 0) {
        code13.requestFocus(true);
      } else if (code14.getText().length() == 0) {
        code14.requestFocus(true);
      } else {
        code15.requestFocus(true);
        code15.setCaretPosition(code15.getText().length());
      }
    }
  }

  /**
   * Each segment needs its own document because a Swing Document holds the text of one field. This
   * one forces upper case, allows 5 characters, and uses the same character-set rule as the single
   * field.
   */
  private  RestrictedInputDocument createCodeDoc()
  {
    RestrictedInputDocument doc = new RestrictedInputDocument();
    doc.setForcedCase(RestrictedInputDocument.FORCE_UPPERCASE);
    doc.setMaxTextLength(SPLIT_MAX_CHARACTERS);
    doc.setCharacterSet(RestrictedInputDocument.makeCharacterSet(" "), -1);
    return doc;
   }

  /**
   * Returns the value as of the last setLicenseCode, view switch or saveLicenseCode; edits typed
   * since then are not included until saveLicenseCode runs.
   */
  public String getMasterLicenseCode() {
    return masterLicenseCode;
  }

  /**
   * Only stores the value; the fields keep their text until setLicenseCode runs, and a null stored
   * here makes that call fail.
   */
  public void setMasterLicenseCode(String masterLicenseCode) {
    this.masterLicenseCode = masterLicenseCode;
  }
}
