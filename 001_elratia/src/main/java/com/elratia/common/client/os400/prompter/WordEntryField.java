package com.elratia.common.client.os400.prompter;

import com.elratia.common.client.components.WordComboBox;

import java.util.Vector;

/**
 * The Class WordEntryField.
 */
public class WordEntryField extends WordComboBox implements EntryField {

   /**
    * Instantiates a new word entry field.
    */
   public WordEntryField() {
      super();
   }

   /**
    * Instantiates a new word entry field.
    * 
    * @param items
    *           the items
    */
   public WordEntryField(Object[] items) {
      super(items);
   }

   /**
    * Instantiates a new word entry field.
    * 
    * @param items
    *           the items
    */
   public WordEntryField(Vector items) {
      super(items);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.os400.prompter.EntryField#getText()
    */
   @Override
   public String getText() {

      // The selected item may be a typed string or a model element, so its toString is what gets
      // returned.
      Object o = getSelectedItem();

      // If there is nothing selected (or the the string representation of "nothing
      // selected"), return a blank string
      if ((o) != null && (o.toString() != null)) {
         return o.toString();
      }

      return "";
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.elratia.common.client.os400.prompter.EntryField#setText(java.lang.String)
    */
   @Override
   public void setText(String text) {
      // Text that is not in the list still becomes the selected item. Whether it is shown depends
      // on the combo box being editable.
      setSelectedItem(text);
   }

   /**
    * Tells whether exactly one item of the combo box is selected.
    */
   public boolean isSingleItemSelected() {

      // This reuses the check in ComboBoxEntryField so that both kinds of combo box decide a
      // "single item" the same way.
      return ComboBoxEntryField.isSingleItemSelected(getSelectedItem(), getModel());
   }
}
