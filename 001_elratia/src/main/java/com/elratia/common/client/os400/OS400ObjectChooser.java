/*
 * Swing panel for entering an object name as "LIB/OBJ" or "OBJ" in one text field, with a label, a
 * finder button and a titled etched border. The text field is what the getters parse:
 * getObjectName and getObjectLibrary split it at the first slash and store the parts in objectName
 * and objectLibrary. The setters change those stored fields, which reach the field only through
 * setTxtObjectNameText or setObjectName. A missing library becomes "*LIBL" or an empty string,
 * depending on useLiblAsDefaulLibrary.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OS400ObjectChooser extends JPanel {
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(OS400ObjectChooser.class.getName());
   JPanel jPanel1 = new JPanel();
   TitledBorder titledBorder1;
   GridBagLayout gridBagLayout1 = new GridBagLayout();
   /**
    * Public, and this panel adds no listener to it, so any prompt action is attached from outside.
    */
   public FinderButton btnPrompt = new FinderButton();
   RestrictedInputTextField txtObjectName = new RestrictedInputTextField();

   String objectLibrary = "";
   String objectName = "";
   boolean useLiblAsDefaulLibrary = true;

   JLabel lblObjectName = new JLabel();
   GridBagLayout gridBagLayout2 = new GridBagLayout();

   public OS400ObjectChooser() {
      this(true);
   }

   public OS400ObjectChooser(boolean useLIBLAsDefaultLibrary) {
      this.useLiblAsDefaulLibrary = useLIBLAsDefaultLibrary;
      jbInit();
   }

   private void jbInit() {
      titledBorder1 = new TitledBorder("");
      this.setLayout(gridBagLayout2);
      jPanel1.setBorder(titledBorder1);
      jPanel1.setLayout(gridBagLayout1);
      titledBorder1.setTitle(rbh.getText(1));
      titledBorder1.setBorder(BorderFactory.createEtchedBorder());
      lblObjectName.setText(rbh.getText(3));
      txtObjectName.setMinimumSize(new Dimension(4, 21));
      txtObjectName.setup(21, false, RestrictedInputTextField.FORCE_UPPERCASE);
      // Gridwidth and gridheight 0 equal REMAINDER, and weights of 1.0 let the inner panel fill
      // the whole chooser.
      this.add(jPanel1, new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      btnPrompt.setFinderButtonSize();
      jPanel1.add(btnPrompt, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
      // Only the text field has horizontal weight, so it takes the extra width between the label
      // in column 0 and the button in column 2.
      jPanel1.add(txtObjectName, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      jPanel1.add(lblObjectName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
   }

   public void setBorderTitle(String title) {
      // An empty title removes the border rather than showing an untitled one; a null title throws
      // NullPointerException.
      if (title.equals("")) {
         jPanel1.setBorder(null);
      } else {
         titledBorder1.setTitle(title);
      }
   }

   public void setLblObjectNameText(String text) {
      lblObjectName.setText(text);
   }

   public String getTxtObjectNameText() {
      return txtObjectName.getText().trim();
   }

   // Uses the stored library and object in the proper format (ie "MYLIB/MYOBJ")
   public void setTxtObjectNameText() {
      // An empty library gives just the name; otherwise the parts are joined with a slash, so
      // library "MYLIB" and name "" give "MYLIB/".
      if (objectLibrary.equals("") && objectName.equals("")) {
         txtObjectName.setText("");
      } else if (objectLibrary.equals("")) {
         txtObjectName.setText(objectName);
      } else {
         txtObjectName.setText(objectLibrary + "/" + objectName);
      }
   }

   public String getObjectName() {
      // Splits at the first slash, so "A/B/C" gives "B/C"; the stored objectName is overwritten
      // with the parsed value.
      if (txtObjectName.getText().indexOf("/") >= 0) {
         objectName = txtObjectName.getText().substring(txtObjectName.getText().indexOf("/") + 1);
      } else {
         objectName = txtObjectName.getText().trim();
      }
      return objectName.trim();
   }

   public void setObjectName(String text) {
      objectName = text.trim();

      // Re-stores the current library through setObjectLibrary, which trims it, before the field
      // is rewritten from both parts.
      setObjectLibrary(objectLibrary);

      setTxtObjectNameText();
   }

   public void removeBorder() {
      jPanel1.setBorder(null);
   }

   public String getObjectLibrary() {
      // An empty field, or one without a slash, falls back to the default library; "/OBJ" gives an
      // empty library.
      if (txtObjectName.getText().equals("")) {
         objectLibrary = getDefaultLibrary();
      } else if (txtObjectName.getText().indexOf("/") >= 0) {
         objectLibrary = txtObjectName.getText().substring(0, txtObjectName.getText().indexOf("/"));
      } else {
         objectLibrary = getDefaultLibrary();
      }
      return objectLibrary.trim();
   }

   private String getDefaultLibrary() {
      if (useLiblAsDefaulLibrary) {
         return "*LIBL";
      } else {
         return "";
      }
   }

   /**
    * Only the stored value changes; getObjectLibrary keeps reading the text field until
    * setTxtObjectNameText or setObjectName writes it.
    */
   public void setObjectLibrary(String text) {
      objectLibrary = text.trim();
   }

   @Override
   public void setEnabled(boolean enableValue) {
      // JPanel.setEnabled does not cascade to child components, so each one is set here.
      super.setEnabled(enableValue);
      txtObjectName.setEnabled(enableValue);
      btnPrompt.setEnabled(enableValue);
      lblObjectName.setEnabled(enableValue);
   }

   public boolean isUseLiblAsDefaulLibrary() {
      return useLiblAsDefaulLibrary;
   }

   /**
    * Affects only later getObjectLibrary calls; text already shown in the field is not changed.
    */
   public void setUseLiblAsDefaulLibrary(boolean useLiblAsDefaulLibrary) {
      this.useLiblAsDefaulLibrary = useLiblAsDefaulLibrary;
   }

}
