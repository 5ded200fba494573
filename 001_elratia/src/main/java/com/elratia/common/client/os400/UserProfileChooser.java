package com.elratia.common.client.os400;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * UserProfileChooser is a "chooser" for an OS400 user profile<br>
 * The basic interface is a GUI element that contains controls allowing the selection of an OS400 user profile
 * 
 */
public class UserProfileChooser extends JPanel {
   /** Resource Bundle Handler */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(UserProfileChooser.class.getName());

   public JPanel jPanel1 = new JPanel();
   public TitledBorder titledBorder1;
   public GridBagLayout gbMain = new GridBagLayout();
   public JButton btnPrompt = new JButton();
   public JTextField fldUser = new JTextField();
   public JLabel lblUserName = new JLabel();
   public GridBagLayout gbFields = new GridBagLayout();

   private String UserName = "";

   private boolean editable = true;

   /**
    * Keeps the text field's own border so setEditable can put it back after switching to the empty
    * read-only border.
    */
   Border borderEdit = fldUser.getBorder();
   Border borderReadonly = BorderFactory.createEmptyBorder();

   /**
    * Construct a UserProfileChooser<br>
    * The default display is a labelled text field and a prompt button
    */
   public UserProfileChooser() {
      super();
      jbInit();
   }

   private void jbInit() {
      titledBorder1 = new TitledBorder(rbh.getText("user_name"));
      this.setLayout(gbFields);
      jPanel1.setBorder(titledBorder1);
      jPanel1.setLayout(gbMain);
      titledBorder1.setBorder(BorderFactory.createEtchedBorder());
      btnPrompt.setMaximumSize(new Dimension(43, 20));
      btnPrompt.setMinimumSize(new Dimension(43, 20));
      btnPrompt.setPreferredSize(new Dimension(43, 20));
      btnPrompt.setText("...");
      lblUserName.setText(rbh.getText("user_name") + ":");
      fldUser.setMinimumSize(new Dimension(4, 21));
      fldUser.setPreferredSize(new Dimension(4, 21));

      // Editability is applied here as well as in setEditable so the field and its border match
      // the starting state of editable, which is true.
      fldUser.setEditable(editable);
      if (!editable) {
         fldUser.setBorder(borderReadonly);
      } else {
         fldUser.setBorder(borderEdit);
      }

      // Components are added out of visual order; their grid x values (label 0, field 1, button 2)
      // decide the layout, not the order of the add calls.
      this.add(jPanel1,
            new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                  new Insets(0, 0, 0, 0), 0, 0));
      jPanel1.add(btnPrompt, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      jPanel1.add(fldUser, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
      jPanel1.add(lblUserName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
   }

   /**
    * Sets the title of the border<br>
    * A null or empty title removes the border
    */
   public void setBorderTitle(String title) {
      if (title != null && !title.equals("")) {
         titledBorder1.setTitle(title);
      } else {
         jPanel1.setBorder(null);
      }
   }

   /**
    * Indicates if the chooser is editable (currently follows the text field state)
    * 
    * @return a boolean indicating if the user profile text field is editable
    */
   public boolean isEditable() {
      return this.editable;
   }

   /**
    * Sets whether or not the chooser is editable
    * 
    * @param edit a boolean indicating if the user profile text field is editable
    */
   public void setEditable(boolean edit) {
      editable = edit;
      fldUser.setEditable(edit);
      if (edit) {
         fldUser.setBorder(borderEdit);
      } else {
         fldUser.setBorder(borderReadonly);
      }
   }

   /**
    * Sets the label that accompanies the text field
    */
   public void setLabel(String text) {
      // Handle null text values
      String localText = text;
      if (localText == null) {
         localText = "";
      }

      lblUserName.setText(localText);
   }

   /**
    * Returns the user name entered in the user profile text field
    * 
    * @return a String representing the user name entered in the user profile text field
    */
   public String getUserText() {
      return fldUser.getText().trim();
   }

   /**
    * Sets the user profile text field to the current internal value
    */
   public void setUser() {
      // Copies the internal name into the text field, which is the opposite direction to getUser
      // despite the names.
      fldUser.setText(UserName);
   }

   /**
    * Inserts the user profile entered into the text field into the internal user profile memory field
    */
   public void getUser() {
      // Despite its name, this returns nothing; it copies the trimmed text field contents into the
      // internal name.
      UserName = fldUser.getText().trim();
   }

   /**
    * Returns the internal user profile value
    * 
    * @return a String representing the user profile set or entered in the text field
    */
   public String getUserName() {
      return UserName.trim();
   }

   /**
    * Sets the user profile (on the internal memory field and the text field)
    * 
    * @param text a String representing the user profile name to be set
    */
   public void setUserName(String text) {
      // A null text throws a NullPointerException here. The trimmed value is also pushed to the
      // text field.
      UserName = text.trim();
      setUser();
   }

   /**
    * Sets the enabled state of the chooser. Gives the ability to grey out the display if necessary
    * 
    * @param enableValue a boolean indicating if the chooser should be enabled
    */
   public void setEnabledAll(boolean enableValue) {
      // The text field is only enabled or disabled while the chooser is editable, so a read-only
      // field keeps its current enabled state. The prompt button always follows enableValue.
      if (editable) {
         fldUser.setEnabled(enableValue);
      }
      btnPrompt.setEnabled(enableValue);
   }
}
