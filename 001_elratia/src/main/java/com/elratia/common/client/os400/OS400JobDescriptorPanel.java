/*
 * Input panel for a job name. It shows either an uppercase-forced combo box of special values or a
 * plain text field. The choice is made once in jbInit from hasSpecialValues, which the constructor
 * sets through setSpecialValues beforehand. getText and getJobDescriptor read whichever component
 * that flag currently points to.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400JobDescriptor;
import com.elratia.common.client.components.RestrictedInputComboBox;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class OS400JobDescriptorPanel extends JPanel {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400JobDescriptorPanel.class.getName());

   private GridBagLayout gridBagLayout1 = new GridBagLayout( );
   /**
    * Null means free text entry; any non-null array, even an empty one, selects the combo box.
    */
   private String[] specialValues = null;
   private RestrictedInputTextField jobTextField;
   private RestrictedInputComboBox jobComboBox;

   private boolean hasSpecialValues = false;
   /**
    * Applied only to the combo box; the text field does not use it.
    */
   private boolean editable;

   public OS400JobDescriptorPanel(String[] specialValues, boolean editable) {
      this.editable = editable;
      setSpecialValues(specialValues);
      jbInit( );
   }

   public OS400JobDescriptorPanel() {
      // With no special values, this panel shows the text field.
      this(null, false);
   }

   void jbInit( ) {
      setLayout(gridBagLayout1);

      if (hasSpecialValues) {
         jobComboBox = new RestrictedInputComboBox( );
         jobComboBox.setEditable(editable);
         jobComboBox.setForcedCase(RestrictedInputComboBox.FORCE_UPPERCASE);
         jobComboBox.setToolTipText(rbh.getText("job_name_special_values_format"));

         // Items are added up to the first null entry and later entries are skipped, so {"A",
         // null, "B"} lists only "A".
         for (int i = 0; i < specialValues.length; i++) {
            if (specialValues[i] == null) {
               break;
            }
            jobComboBox.addItem(specialValues[i]);
         }

         add(jobComboBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
               GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      }
      else {
         jobTextField = new RestrictedInputTextField( );
         jobTextField.setText("");
         jobTextField.setToolTipText(rbh.getText("job_name_format"));
         add(jobTextField, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
               GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      }
   }

   public void setSpecialValues(String[] specialValues) {
      // jbInit reads the flag only once, so calling this later changes which component getText
      // reads but not which component exists.
      this.specialValues = specialValues;
      if (specialValues == null) {
         hasSpecialValues = false;
      }
      else {
         hasSpecialValues = true;
      }
   }

   public String getText( ) {
      String text = "Text not available.";

      if (hasSpecialValues) {
         // May be null when the combo box has no selection, as with an empty special values array.
         text = (String) jobComboBox.getSelectedItem( );
      }
      else {
         text = jobTextField.getText( );
      }
      return text;
   }

   public OS400JobDescriptor getJobDescriptor( ) {
      String text = "Text not available.";

      if (hasSpecialValues) {
         text = (String) jobComboBox.getSelectedItem( );
      }
      else {
         text = jobTextField.getText( );
      }
      // Wraps the same text that getText would return.
      return new OS400JobDescriptor(text);
   }

}
