/*
 * Loads the current license for one product and library through SoftCmdLicenseDM, plus system
 * details through OS400SupportDM, then builds a dialog showing those details, the license code and
 * a status line. A static showLicense call creates the dialog and runs loadLicenseAndShow. That
 * method loads the data first, builds the layout in jbInit, fills the fields in setScreenValues,
 * and only then makes the dialog visible. OK saves the typed code as a new SoftCmdLicense and
 * closes the dialog only on success. The agreement button opens OS400LicenseAgreementDialog for
 * the loaded product, and Cancel closes the dialog. OK and the agreement action both run inside
 * suspendAndRun.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400ProductLicense;
import com.elratia.common.as400.busobj.OS400System;
import com.elratia.common.as400.busobj.SoftCmdLicense;
import com.elratia.common.as400.dm.AS400MRHelper;
import com.elratia.common.as400.dm.OS400SupportDM;
import com.elratia.common.as400.dm.SoftCmdLicenseDM;
import com.elratia.common.client.components.DataLabel;
import com.elratia.common.client.components.HSJDialog;
import com.elratia.common.client.components.RestrictedInputDocument;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.CommonHelpManager;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.client.util.WindowSizing;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SoftCmdLicenseDialog extends HSJDialog {
   private static Logger logger = LogManager.getLogger(SoftCmdLicenseDialog.class);
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SoftCmdLicenseDialog.class.getName());

   /**
    * Used twice in jbInit: as the limit passed to the license code field's constructor and as the
    * field's visible column count.
    */
   static final int MAX_CHARACTERS = 16;

   JLabel lblModelNumber = new JLabel();
   JLabel lblLicenseCode = new JLabel();
   JLabel lblPartition = new JLabel();
   JLabel lblPrcFeature = new JLabel();
   JLabel lblSerialNumber = new JLabel();
   JLabel lblSystemName = new JLabel();
   JLabel messageBar = new JLabel();
   JPanel pnlCmd = new JPanel();
   JPanel pnlHeader = new JPanel();
   JPanel pnlMsgLine = new JPanel();
   JPanel pnlLicCode = new JPanel();
   JPanel pnlLicAttr = new JPanel();
   JButton btnOK = new JButton();
   JButton btnCancel = new JButton();
   DataLabel systemID = new DataLabel();
   DataLabel partition = new DataLabel();
   DataLabel featureCode = new DataLabel();
   DataLabel modelNumber = new DataLabel();
   DataLabel serialNumber = new DataLabel();
   /**
    * Created in jbInit, so it is null until jbInit runs; setScreenValues and getScreenValues rely
    * on that order.
    */
   RestrictedInputTextField licenseCode;
   JPanel contentPane;

   private TitledBorder titledBorder4;

   GridBagLayout gridBagLayout1 = new GridBagLayout();
   private GridBagLayout gbLicCode = new GridBagLayout();
   GridBagLayout gbHeader = new GridBagLayout();
   private GridBagLayout gbCmd = new GridBagLayout();
   private GridBagLayout gbMsgLine = new GridBagLayout();

   /**
    * Fetched for the routing ID in loadLicenseAndShow and reused by getScreenValues to save the
    * new code.
    */
   SoftCmdLicenseDM licenseDM = null;
   /**
    * Holds the license as loaded when the dialog opened; the agreement action reads its product
    * code and type from here, not from the typed field.
    */
   SoftCmdLicense license = null;
   String productCode = null;
   String productLibrary = null;
   OS400System systemInfo = null;
   String masterLicenseCode;
   /**
    * Replaced by the prdName argument before jbInit builds the title from it.
    */
   String productName = "Robot...";

   JButton btnDisplayLicenseAgreement = new JButton();
   GridBagLayout gbLicAttr = new GridBagLayout();
   /**
    * Short date style in the default locale, used only for the expiration message.
    */
   DateFormat dateFmt = DateFormat.getDateInstance(DateFormat.SHORT);

   private SoftCmdLicenseDialog(Frame parent) {
      super(parent, true);
   }

   private SoftCmdLicenseDialog(Dialog parent) {
      super(parent, true);
   }

   /**
    * The dialog is returned even when loading failed, in which case an error was shown instead and
    * the dialog was never made visible.
    */
   public static JDialog showLicense(Frame parent, BasicIdentifier routingID, String productAbbreviation, String prdName, String library) {
      SoftCmdLicenseDialog dialog = new SoftCmdLicenseDialog(parent);
      dialog.loadLicenseAndShow(parent, routingID, productAbbreviation, prdName, library);
      return dialog;
   }

   /**
    * Same as the Frame variant, for a dialog opened over another dialog.
    */
   public static JDialog showLicense(Dialog parent, BasicIdentifier routingID, String productAbbreviation, String prdName, String library) {
      SoftCmdLicenseDialog dialog = new SoftCmdLicenseDialog(parent);
      dialog.loadLicenseAndShow(parent, routingID, productAbbreviation, prdName, library);
      return dialog;
   }

   /**
    * The product fields are stored before loading so that jbInit, the title and the save path can
    * all read them.
    */
   private void loadLicenseAndShow(Window parent, BasicIdentifier routingID, String productAbbreviation, String prdName, String library) {
      productCode = productAbbreviation;
      productName = prdName;
      productLibrary = library;

      try {
         // Any failure here or in the two loads below shows an error over the parent and returns
         // early, so no layout is built.
         licenseDM = AS400MRHelper.getSoftCmdLicenseDM(routingID);

         // Load current license information.
         license = licenseDM.getLicense(productCode, productLibrary);

         // Load system information.
         OS400SupportDM os400DM = AS400MRHelper.getOS400SupportDM(routingID);
         systemInfo = os400DM.getOS400System();
      } catch (Exception ex) {
         ThrowableDialog.showThrowable(parent, rbh.getMsg("error_retrieving_license"), ex);
         return;
      }

      try {
         // jbInit must come before setScreenValues, because it creates licenseCode and reads the
         // already loaded license.
         jbInit();
         setScreenValues();
         WindowSizing.centerWindowOverWindow(parent, this, true);
      } catch (Exception e) {
         ThrowableDialog.showThrowable(parent, rbh.getMsg("error_preparing_dialog"), e);
         return;
      }

      // Reached only when both loading and building succeeded.
      setVisible(true);
   }

   /**
    * Fills the header labels, then the license status, then repacks so the window fits the real
    * text.
    */
   private void setScreenValues() {
      systemID.setText(systemInfo.getSystem());
      modelNumber.setText(systemInfo.getModelNumber());
      serialNumber.setText(systemInfo.getSerialNumber());
      featureCode.setText(systemInfo.getFeatureCode());
      // getPartition returns an int, so it is converted to text for the label.
      partition.setText(Integer.toString(systemInfo.getPartition()));

      setLicenseAttributes(license);
      formatLicenseCode();
   }

   /**
    * Sets the code field and picks exactly one status message for messageBar, so the placeholder
    * text set in jbInit never survives.
    */
   private void setLicenseAttributes(SoftCmdLicense license) {
      licenseCode.setText(license.getLicenseCode());

      if (!license.isValid()) {
         messageBar.setText(rbh.getMsg("license_not_valid"));
      } else {
         // Only type 1 takes the permanent message; every other type goes down the expiration date
         // path.
         if (license.getType() == 1) {
            messageBar.setText(rbh.getMsg("license_perm"));
         } else {
            try {
               // If unpacking or formatting the date throws, the catch below falls back to the
               // temporary license message and logs at debug only.
               Date expDate = DateTranslator.unpackDate(license.getExpirationDate(), "");
               messageBar.setText(rbh.getMsg("license_expire_on", dateFmt.format(expDate)));
            } catch (Exception ex) {
               // Date was invalid. License is (probably) temporary. Don't pass on a confusing date.
               logger.debug("Invalid license expiration date.", ex);
               messageBar.setText(rbh.getMsg("license_temp"));
            }
         }
      }
   }

   /**
    * Validates the typed code and saves it. Returns true only when a non-empty code was saved;
    * otherwise it shows an error and returns false.
    */
   private boolean getScreenValues() {
      String newLicenseCode = licenseCode.getText();

      // An empty field is rejected before any save call reaches the data access object.
      if (newLicenseCode.length() == 0) {
         JOptionPane.showMessageDialog(this, rbh.getStdMsg("license_code_required"), rbh.getStdMsg("error"),
               JOptionPane.ERROR_MESSAGE);
         return false;
      }

      try {
         // The new license carries only the product code and the typed code; the library is passed
         // separately to saveLicense.
         SoftCmdLicense newLicense = new SoftCmdLicense();
         newLicense.setProductCode(productCode);
         newLicense.setLicenseCode(newLicenseCode);
         licenseDM.saveLicense(newLicense, productLibrary);
         return true;
      } catch (Exception ex) {
         logger.error(rbh.getStdMsg("exception"), ex);
         
         // When the cause is an IllegalArgumentException, its message is shown as the detail text;
         // otherwise the dialog gets only the exception.
         if (ex.getCause() instanceof IllegalArgumentException) {
            ThrowableDialog.showThrowable(this, rbh.getMsg("saving_license"), ex.getCause().getMessage(), ex);
         } else {
            ThrowableDialog.showThrowable(this, rbh.getMsg("saving_license"), ex);
         }
      }

      return false;
   }

   /**
    * Builds the components and the layout. It reads license, so loadLicenseAndShow must load the
    * license before calling this.
    */
   private void jbInit() {
      setDefaultHelp(CommonHelpManager.ID_OS400_SOFTCMD_LICENSE_ENTRY);

      masterLicenseCode = license.getLicenseCode();

      licenseCode = new RestrictedInputTextField(MAX_CHARACTERS, true);
      licenseCode.setCharacterSet(RestrictedInputDocument.makeCharacterSet(" "), -1);

      titledBorder4 = new TitledBorder(BorderFactory.createEmptyBorder(), rbh.getText("system_info"));

      lblModelNumber.setText(rbh.getText("Model"));
      lblPartition.setText(rbh.getText("Partition"));
      lblPrcFeature.setText(rbh.getText("PrcFeature"));
      lblSerialNumber.setText(rbh.getText("SerialNumber"));
      lblSystemName.setText(rbh.getText("System"));

      // Overwritten in every branch of setLicenseAttributes, which setScreenValues calls after
      // jbInit.
      messageBar.setText("ddddddddddddddddddddddddddddddd");
      btnOK.setText(rbh.getText("OK"));
      btnCancel.setText(rbh.getText("Cancel"));

      pnlMsgLine.setBorder(BorderFactory.createLoweredBevelBorder());
      pnlMsgLine.setLayout(gbMsgLine);

      pnlCmd.setLayout(gbCmd);
      // Fixed minimum of 420 by 200 and no resizing, so the size comes from pack above that floor.
      setMinimumSize(new Dimension(420, 200));
      setResizable(false);
      pnlLicCode.setLayout(gbLicCode);
      // Replaced by the loaded code when setLicenseAttributes runs.
      licenseCode.setText("a");
      licenseCode.setColumns(MAX_CHARACTERS);
      lblLicenseCode.setText(rbh.getText("LicenseCode"));
      pnlHeader.setBorder(titledBorder4);

      btnDisplayLicenseAgreement.setText(rbh.getText("display_agreement"));

      pnlLicAttr.setLayout(gbLicAttr);
      // In the command row, the agreement button sits at column 0 on the left. OK at column 1
      // takes all spare width with weight 1.0 and anchors east, next to Cancel at column 2.
      pnlCmd.add(btnOK, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(6, 4, 6, 4), 0, 0));
      pnlCmd.add(btnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
            new Insets(6, 4, 6, 4), 0, 0));
      pnlCmd.add(btnDisplayLicenseAgreement, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(6, 6, 6, 6), 0, 0));
      pnlMsgLine.add(messageBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));
      contentPane = (JPanel) this.getContentPane();
      contentPane.setLayout(gridBagLayout1);
      this.setTitle(rbh.getMsg("Title", productName));
      this.setDefaultButton(btnOK);
      this.setCancelButton(btnCancel);
      // OK, Cancel and the agreement button each forward to their own handler below; OK is also
      // the default button and Cancel the cancel button.
      btnOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnOK_actionPerformed();
         }
      });
      btnDisplayLicenseAgreement.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnDisplayLicenseAgreement_actionPerformed();
         }
      });

      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnCancel_actionPerformed();
         }
      });
      pnlHeader.setLayout(gbHeader);
      // In the header grid, labels sit in column 0 with a 20-pixel left inset and values stretch
      // across column 1. Rows 1 to 5 hold system, serial, model, feature and partition.
      pnlHeader.add(partition, new GridBagConstraints(1, 5, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
      pnlHeader.add(featureCode, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
      pnlHeader.add(modelNumber, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
      pnlHeader.add(serialNumber, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
      pnlHeader.add(lblSystemName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
      pnlHeader.add(lblSerialNumber, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
      pnlHeader.add(lblModelNumber, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
      pnlHeader.add(lblPrcFeature, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
      pnlHeader.add(lblPartition, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
      pnlHeader.add(systemID, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 6, 4, 6), 0, 0));
      pnlHeader.add(lblSystemName, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.NONE, new Insets(4, 20, 4, 6), 0, 0));
      // The content pane uses rows 1, 2, 4, 5 and 6, leaving row 3 empty. pnlLicAttr at row 4 is
      // the only one with vertical weight, so it absorbs extra height.
      contentPane.add(pnlHeader,
            new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
      contentPane.add(pnlLicCode,
            new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      contentPane.add(pnlLicAttr,
            new GridBagConstraints(0, 4, 2, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      contentPane.add(pnlCmd,
            new GridBagConstraints(0, 5, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      contentPane.add(pnlMsgLine,
            new GridBagConstraints(0, 6, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 2, 2, 2), 0, 0));

      // This pack runs before the label and field are added to pnlLicCode; setScreenValues packs
      // again once everything is in place.
      formatLicenseCode();

      // The label and the field each span 11 columns, in rows 0 and 1 of pnlLicCode.
      pnlLicCode.add(lblLicenseCode, new GridBagConstraints(0, 0, 11, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
      pnlLicCode.add(licenseCode, new GridBagConstraints(0, 1, 11, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets(6, 6, 6, 6), 0, 0));
   }

   /**
    * On a successful save, the cancel action closes the dialog; on failure the dialog stays open
    * with the typed code still in the field.
    */
   void btnOK_actionPerformed() {
      suspendAndRun(new SwingWorkerTarget() {
         public void construct() {
            // When get screen values is successful - close the dialog. Otherwise, stay on the dialog.
            if (getScreenValues())
               cancelButtonAction(); // Cancel closes the dialog.
         }
      });
   }

   void btnDisplayLicenseAgreement_actionPerformed() {
      suspendAndRun(new SwingWorkerTarget() {
         public void construct() {
            // Builds the license passed to the agreement dialog from the loaded license's product
            // code and type, with a single-space license code and agreement version 0.
            OS400ProductLicense hsLicense = new OS400ProductLicense();
            hsLicense.setLicenseCode(" ");
            hsLicense.setProductCode(SoftCmdLicenseDialog.this.license.getProductCode());
            hsLicense.setCodeType(SoftCmdLicenseDialog.this.license.getType());
            hsLicense.setLicAgrVer(0);

            OS400LicenseAgreementDialog.showLicenseForDisplay(SoftCmdLicenseDialog.this, hsLicense);
         }
      });
   }

   void btnCancel_actionPerformed() {
      cancelButtonAction();
   }

   /**
    * Only repacks the dialog to its preferred size; the field's text is not changed.
    */
   void formatLicenseCode() {
      pack();
   }
}
