/*
 * A multi-line Swing text area whose input limits live in a RestrictedInputDocument, the model
 * that createDefaultModel supplies. Each setter forwards to that document through
 * getRestrictedDocument. The setup overloads all end in the Set-based form, which applies the
 * maximum length, then the forced case, then the valid characters when a set is given. Only the
 * constructors that take a maximum run setup; the others leave the document at its own defaults.
 */
package com.elratia.common.client.components;

import java.util.Set;

import javax.swing.text.Document;

public class RestrictedInputTextArea extends HSJTextArea implements RestrictedInputComponent {
    /**
     * These mirror the document's case modes, so callers can pass them to setForcedCase or setup
     * without referring to RestrictedInputDocument.
     */
    public static int FORCE_NEITHER = RestrictedInputDocument.FORCE_NEITHER;
    public static int FORCE_UPPERCASE = RestrictedInputDocument.FORCE_UPPERCASE;
    public static int FORCE_LOWERCASE = RestrictedInputDocument.FORCE_LOWERCASE;

    public RestrictedInputTextArea() {
        super();
    }

    public RestrictedInputTextArea(String text) {
        super(text);
    }

    public RestrictedInputTextArea(int max, boolean setcols) {
        setup(max, setcols);
    }

    public RestrictedInputTextArea(int max, boolean setcols, int pattern) {
        setup(max, setcols, pattern);
    }

    @Override
    protected Document createDefaultModel() {
        // getRestrictedDocument casts getDocument() to this type, so the area must keep a
        // RestrictedInputDocument as its model; with any other Document installed, every
        // forwarding setter here throws ClassCastException.
        return new RestrictedInputDocument();
    }

    @Override
    public void setValidCharacters(Set<Character> characterSet) {
        setCharacterSet(characterSet, 1);
    }

    @Override
    public void setValidCharacters(String characterSet) {
        setCharacterSet(
              RestrictedInputDocument.makeCharacterSet(characterSet), 1);
    }

    public void setCharacterSet(Set<Character> characterSet, int setType) {
        getRestrictedDocument().setCharacterSet(characterSet, setType);
    }

    @Override
    public void setForcedCase(int forced) {
        getRestrictedDocument().setForcedCase(forced);
    }

    @Override
    public void setMaxTextLength(int max, boolean setcols) {
        getRestrictedDocument().setMaxTextLength(max);

        if (setcols) {
            // The length limit also fixes the visible width here; for example, max 8 gives 8
            // columns.
            this.setColumns(max);
        }
    }

    @Override
    public void setColumns(int columns) {
        super.setColumns(columns);
        // The preferred size is read after the column change, so the minimum follows the new width
        // and layouts cannot shrink the area below it.
        this.setMinimumSize(this.getPreferredSize());
    }

    private RestrictedInputDocument getRestrictedDocument() {
        return (RestrictedInputDocument) getDocument();
    }

    public void setup(int max, boolean setcols) {
        setup(max, setcols, RestrictedInputDocument.FORCE_NEITHER, (Set<Character>) null);
    }

    public void setup(int max, boolean setcols, int pattern) {
        setup(max, setcols, pattern, (Set<Character>) null);
    }

    public void setup(int max, boolean setcols, int pattern, String possibles) {
        Set<Character> tmp = null;

        if (possibles != null) {
            tmp = RestrictedInputDocument.makeCharacterSet(possibles);
        }

        setup(max, setcols, pattern, tmp);
    }

    public void setup(int max, boolean setcols, int pattern, Set<Character> possases) {
        setMaxTextLength(max, setcols);
        setForcedCase(pattern);

        // A null set keeps whatever valid characters the document already has; the String overload
        // passes null when possibles is null.
        if (possases != null) {
            setValidCharacters(possases);
        }
    }

    @Override
    public void setEditable(boolean b) {
        super.setEditable(b);

        // If this component hasn't been added to its parent yet, then we
        // need to specifically set this component Focusable or not. (When
        // a parent component becomes displayable, then all of it's children
        // become displayable too.)
        if (this.isDisplayable() || !b) {
            // Turning editing off always clears focusability, while turning it on restores focus
            // only once the area is displayable.
            this.setFocusable(b);
        }
    }

	@Override
    public void setFormattingCharacters(Set<Character> formattingCharacters) {
        getRestrictedDocument().setFormattingCharacters(formattingCharacters);		
	}

}
