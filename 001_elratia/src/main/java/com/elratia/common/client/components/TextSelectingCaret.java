package com.elratia.common.client.components;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;
import javax.swing.text.JTextComponent;

/**
 * Caret that selects all of the text when an editable, enabled component
 * gains permanent focus from another component in the same window.
 */
public class TextSelectingCaret extends DefaultCaret {
    /**
     * If the left button is pressed, set the caret position. Then, if the
     * component is enabled and not yet focused, request focus; for editable
     * text the dot and mark are restored afterwards.
     */
    public void mousePressed(MouseEvent ev) {
        JTextComponent comp = null;
        if (SwingUtilities.isLeftMouseButton(ev)) {
            positionCaret(ev);

            comp = getComponent();
            // A disabled or already-focused component keeps the default behaviour.
            if (!comp.isEnabled() || comp.hasFocus()) {
                // do nothing
            } else if (comp.isEditable()) {
                int localDot = getDot();
                int localMark = getMark();

                // Focus arrival selects all text in focusGained; the later restore replaces that
                // selection with the one made by the click.
                comp.requestFocus();

                // Restore the dot and mark after the focus change has been processed.
                final int fLocalDot = localDot;
                final int fLocalMark = localMark;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setDot(fLocalMark);
                        moveDot(fLocalDot);
                    }
                });
            } else {
                comp.requestFocus();
            }
        }
    }

    /**
     * Selects all of the text when focus permanently arrives from another
     * component in the same window and the component is enabled and editable.
     */
    public void focusGained(FocusEvent ev) {
        super.focusGained(ev);
        Component opposite = ev.getOppositeComponent();
        JTextComponent component = getComponent();
        // Temporary focus changes and focus arriving from another window or from nowhere leave the
        // selection unchanged.
        if (component.isEnabled() && component.isEditable() && opposite != null
                && (SwingUtilities.getWindowAncestor(opposite) == SwingUtilities.getWindowAncestor(component)) && !ev.isTemporary()) {
            setDot(0);
            moveDot(getComponent().getDocument().getLength());
        }
    }

}
