/*
 * A single-line Swing text field backed by the RestrictedInputDocument from createDefaultModel,
 * with the same forwarding setters and setup chain as the text area: the setup overloads end in
 * the Set-based form, which sets the maximum length, then the forced case, then the valid
 * characters if a set is given. It also keeps the minimum size equal to the preferred size
 * whenever the columns or the preferred size change. It adds a String overload for formatting
 * characters and a hasValue check.
 */
package com.elratia.common.client.components;

import java.awt.Dimension;
import java.util.Set;

import javax.swing.text.Document;

public class RestrictedInputTextField extends HSJTextField implements RestrictedInputComponent {
   public static int FORCE_NEITHER = RestrictedInputDocument.FORCE_NEITHER;
   public static int FORCE_UPPERCASE = RestrictedInputDocument.FORCE_UPPERCASE;
   public static int FORCE_LOWERCASE = RestrictedInputDocument.FORCE_LOWERCASE;

   public RestrictedInputTextField() {
      super();
   }

   public RestrictedInputTextField(String text) {
      super(text);
   }

   public RestrictedInputTextField(int max, boolean setcols) {
      this.setup(max, setcols);
   }

   public RestrictedInputTextField(int max, boolean setcols,
                                   int pattern) {
      this.setup(max, setcols, pattern);
   }

   protected Document createDefaultModel() {
      // getRestrictedDocument casts the model to this type; installing a different Document makes
      // every forwarding setter throw ClassCastException.
      return new RestrictedInputDocument();
   }

   public void setValidCharacters(Set<Character> characterSet) {
      this.setCharacterSet(characterSet, 1);
   }

   public void setValidCharacters(String characterSet) {
      this.setCharacterSet(RestrictedInputDocument.makeCharacterSet(characterSet), 1);
   }

   public void setCharacterSet(Set<Character> characterSet, int setType) {
      this.getRestrictedDocument().setCharacterSet(characterSet, setType);
   }

   public void setForcedCase(int forced) {
      this.getRestrictedDocument().setForcedCase(forced);
   }

   public void setMaxTextLength(int max, boolean setcols) {
      this.getRestrictedDocument().setMaxTextLength(max);
      // With setcols true, the length limit also fixes the visible width; for example, max 5 gives
      // 5 columns.
      if (setcols)
         this.setColumns(max);
   }

	@Override
    public void setFormattingCharacters(Set<Character> formattingCharacters) {
		getRestrictedDocument().setFormattingCharacters(formattingCharacters);
	}

	public void setFormattingCharacters(String formattingCharacters) {
		// The string goes straight to the document, unlike setValidCharacters(String), which first
		// converts it with makeCharacterSet.
		getRestrictedDocument().setFormattingCharacters(formattingCharacters);
	}
   public void setColumns(int columns) {
      super.setColumns(columns);
      // The preferred size is read after the column change, so the minimum tracks the new width
      // and layouts cannot squeeze the field narrower.
      this.setMinimumSize(this.getPreferredSize());
   }

   private RestrictedInputDocument getRestrictedDocument() {
      return (RestrictedInputDocument)this.getDocument();
   }

   public void setup(int max, boolean setcols) {
      this.setup(max, setcols, RestrictedInputDocument.FORCE_NEITHER,
                 (Set<Character>)null);
   }

   public void setup(int max, boolean setcols, int pattern) {
      this.setup(max, setcols, pattern, (Set<Character>)null);
   }

   public void setup(int max, boolean setcols, int pattern,
                     String possibles) {
      Set<Character> tmp = null;
      if (possibles != null)
         tmp = RestrictedInputDocument.makeCharacterSet(possibles);
      // A null possibles reaches the Set form as null, so the current valid characters are left
      // unchanged.
      this.setup(max, setcols, pattern, tmp);
   }

   public void setup(int max, boolean setcols, int pattern,
                     Set<Character> possases) {
      this.setMaxTextLength(max, setcols);
      this.setForcedCase(pattern);
      if (possases != null)
         this.setValidCharacters(possases);
   }

   public void setEditable(boolean b) {
      super.setEditable(b);

      //If this component hasn't been added to its parent yet, then we
      //need to specifically set this component Focusable or not.  (When
      //a parent component becomes displayable, then all of it's children
      //become displayable too.)
      if (this.isDisplayable() || !b)
         this.setFocusable(b);
   }

   public void setPreferredSize(Dimension preferredSize) {
      super.setPreferredSize(preferredSize);
      // The minimum is kept equal to an explicitly given preferred size, so layouts that fall back
      // to minimum sizes do not shrink the field.
      this.setMinimumSize(preferredSize);
   }

   public boolean hasValue() {
      // Whitespace-only text counts as empty: "   " trims to length 0, so the method returns
      // false.
      return getText().trim().length() > 0;
   }
}
