package com.elratia.common.client.os400.prompter;

import javax.swing.JTextArea;

/**
 * The Class TextAreaEntryField.
 */
public class TextAreaEntryField extends JTextArea implements EntryField {

   /**
    * Instantiates a new text area entry field.
    */
   public TextAreaEntryField() {
      // This is a plain JTextArea; the text methods it inherits satisfy the EntryField contract.
      super();
   }

   /**
    * Instantiates a new text area entry field.
    * 
    * @param rows
    *           the rows
    * @param cols
    *           the cols
    */
   public TextAreaEntryField(int rows, int cols) {
      super(rows, cols);
   }
}
