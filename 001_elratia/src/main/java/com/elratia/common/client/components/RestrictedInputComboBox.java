/*
 * Combo box whose editor text field holds a RestrictedInputDocument, which filters typed text by
 * length, forced case and a character set. Every constructor runs init, which installs a new
 * document in the editor. Each setter reaches the current document through getRestrictedDocument,
 * so restrictions must be applied after the last init. The setup overloads apply max length and
 * optional width first, then case, then valid characters.
 */
package com.elratia.common.client.components;

import java.util.List;
import java.util.Set;

import javax.swing.JTextField;

/**
 * A implementation of the JComboBox class that uses RestrictedInputDocument as the document.
 */
public class RestrictedInputComboBox extends HSJComboBox implements RestrictedInputComponent {

  /**
   * Mirror the document's case constants so callers can pass them without referring to the
   * document class.
   */
  public static int FORCE_NEITHER = RestrictedInputDocument.FORCE_NEITHER;

  public static int FORCE_UPPERCASE = RestrictedInputDocument.FORCE_UPPERCASE;

  public static int FORCE_LOWERCASE = RestrictedInputDocument.FORCE_LOWERCASE;

  public RestrictedInputComboBox() {
    super();
    init();

    // Only the document of the editor component is replaced, not the
    // document of the combo box itself.
    getEditorTextField().setDocument(new RestrictedInputDocument());
  }

  public RestrictedInputComboBox(final Object[] items) {
    super(items);
    init();
  }

  /**
   * A null list throws on toArray before the combo box is set up.
   */
  public RestrictedInputComboBox(final List items) {
    super(items.toArray());
    init();
  }

  /**
   * this(items) has already run init and the second init installs a new document, so setup runs
   * last to configure the document that stays in place.
   */
  public RestrictedInputComboBox(final List items, final int maxLength, final boolean alsoSetColumns) {
    this(items);
    init();
    setup(maxLength, alsoSetColumns);
  }

  public RestrictedInputComboBox(final Object[] items, final int maxLength, final boolean alsoSetColumns) {
    this(items);
    init();
    setup(maxLength, alsoSetColumns);
  }

  public RestrictedInputComboBox(final List items, final int maxLength, final boolean alsoSetColumns, final int forcedCase) {
    this(items);
    init();
    setup(maxLength, alsoSetColumns, forcedCase);
  }

  public RestrictedInputComboBox(final Object[] items, final int maxLength, final boolean alsoSetColumns, final int forcedCase) {
    this(items);
    init();
    setup(maxLength, alsoSetColumns, forcedCase);
  }

  /**
   * Installing a new document drops any restrictions set on the old one.
   */
  private void init() {
    jbInit();

    // Only the document of the editor component is replaced, not the
    // document of the combo box itself.
    getEditorTextField().setDocument(new RestrictedInputDocument());
  }

  /**
   * A null array is ignored; each element is added in order, duplicates included.
   */
  public void addItems(final Object[] items) {
    if (items != null) {
      for (int i = 0; i < items.length; i++) {
        addItem(items[i]);
      }
    }
  }

  private void jbInit() {}

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elratia.common.client.components.RestrictedInputComponent#setValidCharacters(java.
   * util.Set)
   */
  public void setValidCharacters(Set<Character> validCharacters) {
    // Marks the set as the only allowed characters; the document rejects an empty or null set of
    // this type with IllegalArgumentException.
    setCharacterSet(validCharacters, RestrictedInputDocument.VALID_CHARSET);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elratia.common.client.components.RestrictedInputComponent#setValidCharacters(java.
   * lang.String)
   */
  public void setValidCharacters(String validCharacters) {
    // A null string becomes a null set, which the document treats as empty and rejects for a valid
    // set; "" becomes an empty set and is rejected the same way.
    setCharacterSet(RestrictedInputDocument.makeCharacterSet(validCharacters), RestrictedInputDocument.VALID_CHARSET);
  }

  public void setCharacterSet(Set<Character> charSet, int setType) {
    getRestrictedDocument().setCharacterSet(charSet, setType);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elratia.common.client.components.RestrictedInputComponent#setForcedCase(int)
   */
  public void setForcedCase(int forcedCase) {
    // Values other than the three FORCE constants make the document throw
    // IllegalArgumentException.
    getRestrictedDocument().setForcedCase(forcedCase);
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elratia.common.client.components.RestrictedInputComponent#setMaxTextLength(int, boolean)
   */
  public void setMaxTextLength(int maxTextLength, boolean alsoSetColumns) {
    // A negative length turns off the limit in the document. Widening happens only when asked and
    // only for positive lengths.
    getRestrictedDocument().setMaxTextLength(maxTextLength);
    if (alsoSetColumns) {
      setColumns(maxTextLength);
    }
  }

  protected RestrictedInputDocument getRestrictedDocument() {
    // The cast fails if the editor's document has been replaced by another type.
    return (RestrictedInputDocument) getEditorTextField().getDocument();
  }

  protected JTextField getEditorTextField() {
    // Assumes the editor component is a JTextField; any other editor component fails this cast.
    return (JTextField) getEditor().getEditorComponent();
  }

  /**
   * Width comes from a prototype of 'm' characters, e.g. 5 gives "mmmmm" to size the box. A count
   * of zero or less leaves the width unchanged.
   */
  public void setColumns(int columns) {
    if (columns > 0) {
      StringBuffer prototypeValue = new StringBuffer(columns);

      for (int i = 0; i < columns; i++) {
        prototypeValue.append('m');
      }

      setPrototypeDisplayValue(prototypeValue);
      invalidate();
    }
  }

  /**
   * Uses no forced case and leaves the character set untouched.
   */
  public void setup(int maxLength, boolean alsoSetColumns) {
    setup(maxLength, alsoSetColumns, RestrictedInputDocument.FORCE_NEITHER, (Set<Character>) null);
  }

  public void setup(int maxLength, boolean alsoSetColumns, int forcedCase) {
    setup(maxLength, alsoSetColumns, forcedCase, (Set<Character>) null);
  }

  /**
   * A null string leaves the current character set in place, while "" yields an empty set that
   * setValidCharacters rejects.
   */
  public void setup(int maxLength, boolean alsoSetColumns, int forcedCase, String validCharacters) {
    Set<Character> validCharactersSet = null;

    if (validCharacters != null) {
      validCharactersSet = RestrictedInputDocument.makeCharacterSet(validCharacters);
    }

    setup(maxLength, alsoSetColumns, forcedCase, validCharactersSet);
  }

  /**
   * The character set is changed only when one is given.
   */
  public void setup(int maxLength, boolean alsoSetColumns, int forcedCase, Set<Character> validCharacters) {
    setMaxTextLength(maxLength, alsoSetColumns);
    setForcedCase(forcedCase);
    if (validCharacters != null) {
      setValidCharacters(validCharacters);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.elratia.common.client.components.RestrictedInputComponent#setFormattingCharacters(java
   * .util.Set)
   */
  public void setFormattingCharacters(Set<Character> characters) {
    // Formatting characters pass the character filter and do not count toward the max length; null
    // clears them.
    getRestrictedDocument().setFormattingCharacters(characters);
  }
}
