/*
 * Provides a titled panel in which the user types or picks an OS400 object as "LIBRARY/OBJECT",
 * plus a prompt button that callers reach through getButton. The text in the combo box is the
 * source of truth: the getters parse it and cache the parts in objLibrary and objName, and the
 * setters update those fields before writing them back to the box. When the text has no library
 * part, the library falls back to *LIBL or to an empty string, depending on a flag.
 */
package com.elratia.common.client.os400;

import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.RestrictedInputComboBox;
import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * SubsystemChooser is a "chooser" for OS400 library/subsystem<br>
 * The basic interface is a GUI element that contains controls allowing the selection of OS400 library/subsystem
 * 
 */
public class SubsystemChooser extends JPanel {

   /** Resource Bundle Handler */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(SubsystemChooser.class.getName());

   public static final String ALL = "*ALL";

   public static final Object[] spcValues = { ALL + "/" + ALL };

   public static final String LBL_LIB_SBS = rbh.getText("lib_object");
   public static final String LBL_OBJECT = rbh.getText("object_name");
   public static final String LIBL = "*LIBL"; // OS400 special value

   private JPanel jPanel1 = new JPanel();
   private GridBagLayout gridBagLayout1 = new GridBagLayout();
   private TitledBorder titledBorder1;
   private FinderButton btnPrompt = new FinderButton();
   /**
    * Editable, so the selected item can be free text that is not in the preset list.
    */
   private RestrictedInputComboBox fldLibObj = new RestrictedInputComboBox(spcValues);

   /**
    * Cache of the last parsed or set parts; the get methods overwrite them as a side effect of
    * reading the box.
    */
   private String objLibrary = "";
   private String objName = "";

   private boolean useLIBLAsDefaultLibrary = true;

   JLabel lblField = new JLabel(LBL_LIB_SBS);
   GridBagLayout gridBagLayout2 = new GridBagLayout();

   /**
    * Construct a SubsystemChooser that uses *LIBL as the default OS400 library
    */
   public SubsystemChooser() {
      this(true);
   }

   /**
    * Construct a SubsystemChooser
    * 
    * @param useLIBLAsDefaultLibrary a boolean indicating if the default OS400 library should be *LIBL
    */
   public SubsystemChooser(boolean useLIBLAsDefaultLibrary) {
      super();

      this.useLIBLAsDefaultLibrary = useLIBLAsDefaultLibrary;

      jbInit();
   }

   public JButton getButton() {
      return btnPrompt;
   }

   /**
    * The outer constraints use width and height 0, which is GridBagConstraints.REMAINDER, together
    * with full weights, so the titled inner panel fills this panel.
    */
   private void jbInit() {
      titledBorder1 = new TitledBorder(LBL_OBJECT);
      this.setLayout(gridBagLayout2);
      jPanel1.setBorder(titledBorder1);
      jPanel1.setLayout(gridBagLayout1);
      titledBorder1.setBorder(BorderFactory.createEtchedBorder());
      fldLibObj.setEditable(true);
      fldLibObj.setMinimumSize(new Dimension(4, 21));
      fldLibObj.setPreferredSize(new Dimension(4, 21));
      fldLibObj.setup(21, false, RestrictedInputTextField.FORCE_UPPERCASE);
      this.add(jPanel1,
            new GridBagConstraints(0, 0, 0, 0, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                  new Insets(0, 0, 0, 0), 0, 0));

      jPanel1.add(lblField, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 0, 4, 0), 0, 0));

      // Only the combo box has horizontal weight, so it takes all extra width while the label and
      // button keep their preferred sizes.
      jPanel1.add(fldLibObj, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 2, 4, 2), 0, 0));

      jPanel1.add(btnPrompt, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL, new Insets(4, 2, 4, 4), 0, 0));
   }

   /**
    * An empty title removes the border from the inner panel; any other value renames the existing
    * titled border.
    */
   public void setBorderTitle(String title) {
      if (title.equals("")) {
         jPanel1.setBorder(null);
      } else {
         titledBorder1.setTitle(title);
      }
   }

   public void setLabelText(String text) {
      lblField.setText(text);
   }

   /**
    * Unlike the parsing getters, this returns the whole entry, upper-cased and trimmed, and gives
    * "" when nothing is selected.
    */
   public String getTxtObjectNameText() {
      String fld = (String) fldLibObj.getSelectedItem();
      if (fld != null) {
         fld = fld.toUpperCase().trim();
      } else {
         fld = "";
      }
      return fld;
   }

   /**
    * Builds the box text from the cached parts: both empty give "", an empty library gives just
    * the name, otherwise "LIB/NAME" (a library with an empty name gives "LIB/").
    */
   public void setTxtObjectNameText() {
      if (objLibrary.equals("") && objName.equals("")) {
         fldLibObj.setSelectedItem("");
      } else if (objLibrary.equals("")) {
         fldLibObj.setSelectedItem(objName);
      } else {
         fldLibObj.setSelectedItem(objLibrary + "/" + objName);
      }
   }

   /**
    * Takes everything after the first slash, e.g. "MYLIB/MYSBS" gives "MYSBS", while "MYSBS" is
    * returned whole; the result is not upper-cased.
    */
   public String getObjectName() {
      //get the text from the textfield
      String txt = (String) fldLibObj.getSelectedItem();
      //parse for the slash to check for library
      if (txt.indexOf("/") >= 0) {
         //library exists
         objName = txt.substring(txt.indexOf("/") + 1);
      } else {
         //no library
         objName = txt.trim();
      }
      return this.objName.trim();
   }

   /**
    * Null or empty text clears the name, and the box is rewritten from the cached parts at the
    * end.
    */
   public void setObjectName(String text) {
      // Update object name
      if (text != null && text.length() >= 1) {
         objName = text.trim();
      } else {
         objName = "";
      }

      // Re-stores the cached library unchanged; it does not read the box, so set the library first
      // when both parts change.
      setObjectLibrary(objLibrary);

      setTxtObjectNameText();
   }

   /**
    * "MYLIB/MYSBS" gives "MYLIB"; an empty entry, or one without a slash such as "MYSBS", gives
    * the default library.
    */
   public String getObjectLibrary() {
      //get the text from the textfield
      String txt = (String) fldLibObj.getSelectedItem();

      if ((txt == null) || (txt.length() < 1)) {
         // Use default library
         objLibrary = getDefaultLibrary();
      } else {
         //parse for the slash to check for library
         if (txt.indexOf("/") >= 0) {
            //library exists
            objLibrary = txt.substring(0, txt.indexOf("/"));
         } else {
            // Use default library
            objLibrary = getDefaultLibrary();
         }
      }

      return this.objLibrary.trim();
   }

   /**
    * The flag is read at call time, so changing it later affects only later reads of the library.
    */
   private String getDefaultLibrary() {
      if (useLIBLAsDefaultLibrary) {
         return LIBL;
      } else {
         return "";
      }

   }

   /**
    * Only updates the cache; the box text changes at the next setObjectName or
    * setTxtObjectNameText call.
    */
   public void setObjectLibrary(String text) {
      // Update object library
      if (text != null && text.length() >= 1) {
         objLibrary = text.trim();
      } else {
         objLibrary = "";
      }
   }

   public void setEnabledAll(boolean enableValue) {
      fldLibObj.setEnabled(enableValue);
      btnPrompt.setEnabled(enableValue);
   }

   public void setUseLIBLAsDefaultLibrary(boolean useLIBLAsDefaultLibrary) {
      this.useLIBLAsDefaultLibrary = useLIBLAsDefaultLibrary;
   }

   public boolean isUseLIBLAsDefaultLibrary() {
      return useLIBLAsDefaultLibrary;
   }

}
