package com.elratia.common.client.components;

import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * An implementation of the PlainDocument that does work to restrict what is inserted into the
 * document. Here are some general rules that apply to this component:
 * <ul>
 * <li>It allows for stuff to be typed in that meets the character set and length criteria</li>
 * </ul>
 */
public class RestrictedInputDocument extends PlainDocument {

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(RestrictedInputDocument.class);

  /*
   * Constants for changing case.
   */
  public static int FORCE_NEITHER = 0;

  public static int FORCE_UPPERCASE = 1;

  public static int FORCE_LOWERCASE = 2;

  /** Initial setting for forced case. */
  private int forcedCase = FORCE_NEITHER;

  /*
   * Constants for indicating the type of set this document is using.
   */
  public static final int VALID_CHARSET = 1;

  public static final int INVALID_CHARSET = -1;

  /**
   * Maximum size of the document text. Any character sequence inserted into this document that
   * would make the text exceed this length will be truncated. The default value is -1.
   */
  private int maxTextLength = -1;

  /**
   * The character set being used either to contain all of the valid characters or to contain all
   * of the invalid characters (in that case that means that every character NOT in this set is
   * acceptable).
   */
  private Set<Character> charSet = Collections.emptySet();

  /** Integer indicating the type of set that is loaded (valid or invalid). */
  private int setType = INVALID_CHARSET;

  /** Set of characters that are used for formatting and are not validated. */
  private Set<Character> formattingCharacters = Collections.emptySet();

  /**
   * Override the insertString method of the super class to make sure that the String passed in is
   * allowable (based on it's characters and the current text's length).
   */
  @Override
  public void insertString(int offset, String stuffTypedIn, AttributeSet a) throws BadLocationException {

    // Make sure that we do not exceed the max length allowed.
    String textToInsert = checkLength(stuffTypedIn, offset);

    // Null means nothing may be inserted, because the text was empty or the document is already
    // full.
    if (textToInsert != null) {
      // Now change the case of this input if necessary.
      textToInsert = changeCaseIfNecessary(textToInsert);

      // Now remove any characters that do not belong in the set.
      textToInsert = removeInvalidCharacters(textToInsert);

      super.insertString(offset, textToInsert, a);
    }
  }

  /**
   * If there is a max text length set then this method checks to see if the text passed in would
   * exceed that value. If not then it is returned, but if so it is truncated by the amount of the
   * excess. If the number of characters exceeds or equals the max then a null string is returned
   * (which is valid for the insertString() method and implies that no characters should be
   * taken).
   */
  private String checkLength(String textToInsert, int offset) {
    // Both null and empty input give null, so nothing is inserted.
    if (textToInsert == null || textToInsert.length() == 0) {
      return null;
    }

    if (maxTextLength >= 0) {
      // If the text typed in would cause an the document text to exceed
      // the maximum allowed length, then we only take a portion of the
      // incoming string.
      String currentText = getCurrentDocumentText();
      String finalText = deduceFinalDocumentString(currentText, textToInsert, offset);
      int totalLength = findSizeOfString(finalText);

      if (totalLength > maxTextLength) {
        // The room left is counted with the raw length, formatting characters included, while the
        // test above excludes them. Example: max 5 and current "ab" allow 3 more characters.
        int charsToUse = maxTextLength - currentText.length();

        if (charsToUse > 0) {
          return textToInsert.substring(0, charsToUse);
        }
        return null;
      }
    }
    return textToInsert;
  }

  /**
   * This method looks at the String passed in an returns an int representing how many characters
   * that String contains that should be counted against the max allowed length. This method
   * exists because the RestrictedInputDocument allows for a set of characters that are designated
   * as formatting characters. These characters are not taken into account when trying to find if
   * the max allowed length has been exceeded.
   * 
   * @param string String to parse.
   * @return int The number of characters that should count against the max allowed length.
   */
  protected int findSizeOfString(String string) {
    // Formatting characters do not count. Example: with '-' as a formatting character, "12-34" has
    // size 4.
    int length = 0;
    for (int i = 0; i < string.length(); i++) {
      Character stringChar = new Character(string.charAt(i));

      if (!formattingCharacters.contains(stringChar)) {
        length++;
      }
    }

    return length;
  }

  /**
   * Returns a String that consists of the <code>currentDocumentText</code> passed in, but with
   * the <code>textToInsert</code> inserted at starting at location <code>offset</code>.
   */
  private String deduceFinalDocumentString(String currentDocumentText, String textToInsert, int offset) {
    StringBuffer docText = new StringBuffer(currentDocumentText);
    docText.insert(offset, textToInsert);
    return docText.toString();
  }

  private String getCurrentDocumentText() {
    try {
      // Reads the whole text, from 0 to the document's own length.
      return super.getText(0, super.getLength());
    } catch (BadLocationException ex) {
      // We should never get this exception since the locations come from
      // the document itself.
      throw new RuntimeException(rbh.getText("error_retrieving_text"));
    }
  }

  /**
   * Returns the text passed in after the case has been changed given the <code>forcedCase</code>
   * value of this instance.
   */
  private String changeCaseIfNecessary(String text) {
    return changeCaseIfNecessary(text, forcedCase);
  }

  /**
   * Returns the text passed in after the case has been changed given the <code>forcedCase</code>
   * value passed in.
   */
  public static String changeCaseIfNecessary(String text, int forcedCase) {
    // Throws IllegalArgumentException for an unknown value before any conversion; a null text with
    // a forcing mode throws NullPointerException.
    checkForcedCase(forcedCase);
    if (forcedCase == FORCE_UPPERCASE) {
      return text.toUpperCase();
    } else if (forcedCase == FORCE_LOWERCASE) {
      return text.toLowerCase();
    }

    return text;
  }

  /**
   * Reads through the <code>text</code> String passed in and removes all of the characters that
   * are not valid given the <code>charSet</code> values passed in.
   */
  private String removeInvalidCharacters(String text) {
    return removeInvalidCharacters(text, charSet, setType, formattingCharacters);
  }

  /**
   * Reads through the <code>text</code> String passed in and removes all of the characters that
   * are not valid given the <code>charSet</code> values passed in.
   * 
   * @param text String to parse.
   * @param charSet Set to check the filter characters against.
   * @param setType Type of filtering to do. Valid values are
   *          RestrictedInputDocument.VALID_CHARSET and RestrictedInputDocument.INVALID_CHARSET.
   * @param formattingCharacters Set of characters to always add to the new String. If this value
   *          is null then no formatting characters will be dealt with.
   */
  public static String removeInvalidCharacters(String text, Set charSet, int setType, Set formattingCharacters) {

    // The char set must not be null, but formatting characters may be null and are then treated as
    // empty.
    ValidationHelper.checkForNull("Char set", charSet);
    checkSetType(setType);

    Set localFormattingChars = formattingCharacters;
    if (localFormattingChars == null) {
      localFormattingChars = Collections.EMPTY_SET;
    }

    StringBuffer newValue = new StringBuffer(text.length());

    for (int i = 0; i < text.length(); i++) {
      Character character = new Character(text.charAt(i));
      boolean addit = false;

      // If it is a formatting character we always add it.
      if (localFormattingChars.contains(character)) {
        addit = true;
      } else {
        boolean inSet = charSet.contains(character);

        // If (the character is in the set and we are using a valid char
        // set) or if
        // (the character is NOT in the set and we are using an invalid
        // char set) then the character is OK.
        if ((inSet && setType == VALID_CHARSET) || (!inSet && setType == INVALID_CHARSET)) {
          addit = true;
        }
      }

      if (addit) {
        newValue.append(character);
      }
    }

    String result = newValue.toString();

    return result;
  }

  ///// Setters

  /**
   * Sets the type of set that should be used by this document on incoming Strings. If the type is
   * valid then the Character instances contained in the passed in set will be the only
   * characters allowed in the document. If the type is invalid then the characters in the set
   * will NOT be allowed in the document. This method also checks the set type and will raise an
   * exception if it is not valid (so the setType MUST be either VALID_CHARSET or
   * INVALID_CHARSET). <br />
   * <br />
   * The format of the Strings contained in <code>charSet</code> are assumed to be only one
   * character in length. If associated with a text field then the Strings (as they are read into
   * this object) may be multiple characters long, but this object should only be handed Strings
   * made up of single character Strings. <br />
   * <br />
   * A <code>null</code> <code>charSet</code> is treated as an empty set; an empty set is not
   * accepted together with VALID_CHARSET.
   */
  public void setCharacterSet(Set<Character> charSet, int setType) {
    // The set is wrapped unmodifiable, but the caller's set is not copied, so later changes to it
    // still take effect.
    checkSetType(setType);

    Set<Character> local = charSet;
    if (local == null) {
      local = Collections.<Character> emptySet();
    }

    // An empty valid set would reject every character, so it is refused; an empty invalid set
    // accepts everything, and that is the default.
    if (local.size() == 0 && setType == VALID_CHARSET) {
      throw new IllegalArgumentException("Unable to use an empty valid character set.");
    }

    this.charSet = Collections.<Character> unmodifiableSet(local);
    this.setType = setType;
  }

  /**
   * This allows you to use a String instead of a Set to define your set. The set type passed in
   * defines what the Character instances in the created set will represent.
   * 
   * @see #setCharacterSet
   */
  public void setCharacterSet(String characters, int setType) {
    setCharacterSet(makeCharacterSet(characters), setType);
  }

  /**
   * The set of formatting characters associated with this document. Characters in this set will
   * never be validated by this document. A null set clears the formatting characters.
   */
  public void setFormattingCharacters(Set<Character> characters) {
    if (characters == null) {
      formattingCharacters = Collections.<Character> emptySet();
    } else {
      // Stored by reference, not copied or wrapped.
      formattingCharacters = characters;
    }
  }

  /**
   * Convenience method for creating a set using a String instead of a Set.
   * 
   * @see #setFormattingCharacters(Set)
   */
  public void setFormattingCharacters(String characters) {
    setFormattingCharacters(makeCharacterSet(characters));
  }

  /**
   * Creates a Set of Character objects, one for each character in the filter string passed in.
   * The set is HashSet. If the String is null then null is returned (no exception is thrown, but
   * a point is made of differentiating between a null filter and an empty set).
   * 
   * @param characters String of characters to place into the set
   * @return Set of characters in the set, but not in any particular order.
   */
  public static Set<Character> makeCharacterSet(String characters) {
    // Null gives null, not an empty set, so setCharacterSet(String) treats it as empty; duplicate
    // characters collapse into one entry.
    if (characters == null) {
      return null;
    }

    Set<Character> charSet = new HashSet<Character>(characters.length());

    for (int i = 0; i < characters.length(); i++) {
      charSet.add(new Character(characters.charAt(i)));
    }
    return charSet;
  }

  /**
   * Sets the value of the 'forcedCase' member variable of this instance. Valid values are
   * <code>RestrictedInputDocument.FORCE_NEITHER</code>,
   * <code>RestrictedInputDocument.FORCE_UPPERCASE</code> and
   * <code>RestrictedInputDocument.FORCE_LOWERCASE</code>.
   */
  public void setForcedCase(int forcedCase) {
    checkForcedCase(forcedCase);
    this.forcedCase = forcedCase;
  }

  /**
   * No check is made on the value; any negative value turns the limit off.
   */
  public void setMaxTextLength(int maxTextLength) {
    this.maxTextLength = maxTextLength;
  }

  public int getMaxTextLength() {
    return maxTextLength;
  }

  ///// PRIVATE UTILITY METHODS

  /**
   * A utility method for checking the setting type being used. The only valid settings are
   * VALID_CHARSET and INVALID_CHARSET. An exception is raised if the setting is anything else.
   */
  private static void checkSetType(int setType) {
    if (setType != INVALID_CHARSET && setType != VALID_CHARSET) {
      throw new IllegalArgumentException("Invalid set type: " + setType);
    }
  }

  /**
   * A utility method for checking the setting used to force case. The only valid settings are
   * FORCE_NEITHER, FORCE_UPPERCASE and FORCE_LOWERCASE. An exception is raised if the setting is
   * anything else.
   */
  private static void checkForcedCase(int forcedCase) {
    if (forcedCase != FORCE_NEITHER && forcedCase != FORCE_LOWERCASE && forcedCase != FORCE_UPPERCASE) {
      throw new IllegalArgumentException("Invalid case setting: " + forcedCase);
    }
  }
}
