/*
 * Text-field entry field that adds the EntryField type to RestrictedInputTextField, with an
 * optional column width.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.client.components.RestrictedInputTextField;

public class TextFieldEntryField extends RestrictedInputTextField implements EntryField {

   public TextFieldEntryField() {
      super();
   }

   /**
    * @param columns
    *           the number of columns
    */
   public TextFieldEntryField(int columns) {
      // The width is set after the no-argument superclass constructor runs.
      super();
      setColumns(columns);
   }

}
