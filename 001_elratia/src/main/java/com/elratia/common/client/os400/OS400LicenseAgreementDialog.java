/*
 * Shows the agreement text of a product license in a fixed-size dialog, either for reading only or
 * for the user to accept or reject it. The two static methods build the dialog with a mode and
 * show it, and showLicenseForActivation returns the static response field. jbInit resets that
 * field to cancel, the Agree and Disagree handlers set it inside suspendAndRun and request
 * automatic closing, and Cancel leaves it unchanged. The text comes from
 * OS400LicenseAgreementText, and Copy places that same text on the clipboard.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.util.ClipboardUtil;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;

public class OS400LicenseAgreementDialog extends HSJDialog {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400LicenseAgreementDialog.class.getName());
   public static final int RESPONSE_CANCEL = 0;
   public static final int RESPONSE_AGREE = 1;
   public static final int RESPONSE_DISAGREE = 2;

   /**
    * Static so the static show method can read the result after the instance is done; it is shared
    * by every instance and reset each time one is built.
    */
   static int response = RESPONSE_CANCEL;
   public static final int MODE_DISPLAY = 0;
   public static final int MODE_ACTIVE = 1;
   /**
    * MODE_DISPLAY hides Agree and Disagree, and MODE_ACTIVE shows them; any other value leaves
    * both buttons at their defaults and Cancel without text.
    */
   int mode = MODE_DISPLAY;

   OS400ProductLicense license;

   private JPanel panel1 = new JPanel( );
   JTextPane jTextPane1 = new JTextPane( );
   GridBagLayout gridBagLayout1 = new GridBagLayout( );
   JScrollPane jScrollPane1 = new JScrollPane( );
   TitledBorder titledBorder1;
   JButton btnDisagree = new JButton( );
   JButton btnCancel = new JButton( );
   JButton btnCopy = new JButton( );
   JButton btnAgree = new JButton( );

   /**
    * Kept so Copy writes exactly the text shown in the pane.
    */
   String licenseText = "";

   private OS400LicenseAgreementDialog(JDialog parent, int mode, OS400ProductLicense license) {
      super(parent, true);
      this.mode = mode;
      this.license = license;
      jbInit( );
   }

   private OS400LicenseAgreementDialog(JFrame frame, int mode, OS400ProductLicense license) {
      super(frame, true);
      this.mode = mode;
      this.license = license;
      jbInit( );
   }

   private void jbInit( ) {
      setCancelButton(btnCancel);
      // Reset on every construction so a close without Agree or Disagree reports RESPONSE_CANCEL
      // rather than an earlier dialog's answer.
      response = RESPONSE_CANCEL;
      // Minimum, maximum and preferred sizes are all 600 by 500, and setResizable(false) below
      // keeps that size fixed.
      panel1.setMaximumSize(new Dimension(600, 500));
      panel1.setMinimumSize(new Dimension(600, 500));
      panel1.setPreferredSize(new Dimension(600, 500));

      this.setTitle(rbh.getText("Title"));
      titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder( ), rbh.getText("LicenseAgreement"));

      panel1.setLayout(gridBagLayout1);
      panel1.setBorder(titledBorder1);
      jTextPane1.setToolTipText("");
      jTextPane1.setEditable(false);
      jTextPane1.setMargin(new Insets(6, 6, 6, 6));
      Font font = new Font("Dialog", Font.PLAIN, 12);
      jTextPane1.setFont(font);

      licenseText = OS400LicenseAgreementText.getAgreementText(this.license);
      jTextPane1.setText(licenseText);
      // Not focusable, so keyboard focus stays among the buttons.
      jTextPane1.setFocusable(false);

      btnAgree.setText(rbh.getText("Agree"));
      btnDisagree.setText(rbh.getText("Disagree"));

      // Display mode hides and disables both decision buttons, makes Cancel the default button and
      // relabels it as the close verb.
      if (mode == MODE_DISPLAY) {
         btnAgree.setEnabled(false);
         btnAgree.setVisible(false);
         btnDisagree.setEnabled(false);
         btnDisagree.setVisible(false);
         setDefaultButton(btnCancel);
         btnCancel.setText(rbh.getStdMsg("close_verb"));
      }
      else if (mode == MODE_ACTIVE) {
         btnAgree.setEnabled(true);
         btnAgree.setVisible(true);
         btnDisagree.setEnabled(true);
         btnDisagree.setVisible(true);
         btnCancel.setText(rbh.getText("Cancel"));
      }

      this.setResizable(false);
      btnCopy.setToolTipText("");

      btnCopy.setText(rbh.getText("Copy"));
      getContentPane( ).add(panel1);
      // The scroll pane spans all four button columns above it.
      panel1.add(jScrollPane1, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(0, 4, 4, 4), 0, 0));

      panel1.add(btnDisagree, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

      panel1.add(btnCancel, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

      panel1.add(btnCopy, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

      // Agree alone has a horizontal weight of 1.0, so its column absorbs spare width and,
      // anchored east, pushes Agree, Disagree and Cancel to the right while Copy stays at the
      // left.
      panel1.add(btnAgree, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

      jScrollPane1.getViewport( ).add(jTextPane1, null);
      // The caret is moved to 0 after setText so the pane opens scrolled to the start of the text.
      jTextPane1.setCaretPosition(0);

      btnDisagree.addActionListener(new ActionListener( ) {
         public void actionPerformed(ActionEvent e) {
            btnDisagree_actionPerformed( );
         }
      });

      btnAgree.addActionListener(new ActionListener( ) {
         public void actionPerformed(ActionEvent e) {
            btnAgree_actionPerformed( );
         }
      });

      btnCancel.addActionListener(new ActionListener( ) {
         public void actionPerformed(ActionEvent e) {
            btnCancel_actionPerformed( );
         }
      });

      btnCopy.addActionListener(new ActionListener( ) {
         public void actionPerformed(ActionEvent e) {
            btnCopy_actionPerformed( );
         }
      });

   }

   void btnAgree_actionPerformed( ) {
      // Runs through suspendAndRun exactly as Disagree does; only the stored response differs.
      this.suspendAndRun(new SwingWorkerTarget( ) {
         public void construct( ) {
            response = RESPONSE_AGREE;
            setAutoCloseWindow(true);
         }
      });
   }

   void btnDisagree_actionPerformed( ) {
      this.suspendAndRun(new SwingWorkerTarget( ) {
         public void construct( ) {
            response = RESPONSE_DISAGREE;
            setAutoCloseWindow(true);
         }
      });
   }

   void btnCancel_actionPerformed( ) {
      // Leaves response at the value set in jbInit, so cancelling reports RESPONSE_CANCEL.
      cancelButtonAction( );
   }

   void btnCopy_actionPerformed( ) {
      ClipboardUtil.writeStringToClipboard(licenseText);
   }

   /**
    * Shows the license agreement so the user can agree to or disagree with it.
    * 
    * @param parent - Window used to locate the dialog over.
    * @return number of the response.
    */
   public static int showLicenseForActivation(Window parent, OS400ProductLicense license) {
      // The parent must be a JFrame or JDialog; any other Window fails the cast in the else branch
      // with a ClassCastException.
      OS400LicenseAgreementDialog lad = null;

      if (parent instanceof JFrame) {
         lad = new OS400LicenseAgreementDialog((JFrame) parent, MODE_ACTIVE, license);
      }
      else {
         lad = new OS400LicenseAgreementDialog((JDialog) parent, MODE_ACTIVE, license);
      }
      lad.setVisible(true);

      WindowSizing.centerWindowOverWindow(parent, lad, true);

      lad.btnCancel.requestFocusInWindow( );

      // Returns whatever response holds at this point: RESPONSE_AGREE or RESPONSE_DISAGREE from
      // the buttons, otherwise RESPONSE_CANCEL from the reset in jbInit.
      return response;
   }

   /**
    * Shows the license agreement for display only.
    * 
    * @param parent - Window used to locate the dialog over.
    */
   public static void showLicenseForDisplay(Window parent, OS400ProductLicense license) {
      // Follows the same parent rule as showLicenseForActivation, but in display mode Agree and
      // Disagree are hidden and no response is returned.
      OS400LicenseAgreementDialog lad = null;

      if (parent instanceof JFrame) {
         lad = new OS400LicenseAgreementDialog((JFrame) parent, MODE_DISPLAY, license);
      }
      else {
         lad = new OS400LicenseAgreementDialog((JDialog) parent, MODE_DISPLAY, license);
      }

      lad.setVisible(true);

      WindowSizing.centerWindowOverWindow(parent, lad, true);

      lad.btnCancel.requestFocusInWindow( );
   }
}
