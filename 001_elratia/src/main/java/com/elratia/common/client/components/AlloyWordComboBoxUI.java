/*
 * Alloy combo box UI whose popup list draws its items through a WordCellRenderer and handles
 * clicks itself. installUI copies the list's colours and font into the renderer and repaints the
 * list whenever the pointer moves. It also replaces every existing list mouse listener with one
 * that copies the renderer's selected text into the editor.
 */
package com.elratia.common.client.components;

import com.incors.plaf.alloy.AlloyComboBoxUI;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

public class AlloyWordComboBoxUI extends AlloyComboBoxUI implements IWordComboBoxUI {

    WordCellRenderer cellRenderer = new WordCellRenderer();

    public AlloyWordComboBoxUI() {
        cellRenderer.setMaxTextLength(-1);
    }

    public AlloyWordComboBoxUI(int maxTextlength) {
        cellRenderer.setMaxTextLength(maxTextlength);
    }

    public void installUI(JComponent c) {
        super.installUI(c);

        cellRenderer.setSelectedTextColor(super.listBox.getSelectionBackground());
        cellRenderer.setFont(super.listBox.getFont());
        cellRenderer.setBackground(listBox.getBackground());
        super.listBox.setCellRenderer(cellRenderer);
        super.listBox.addMouseMotionListener(new ListBoxMouseMotionListener());

        // The listener array is taken before the new listener is added, so the loop removes the
        // list's earlier listeners without touching ListBoxMouseListener.
        MouseListener[] mouseListeners = listBox.getMouseListeners();
        for (int i = 0; i < mouseListeners.length; i++) {
            super.listBox.removeMouseListener(mouseListeners[i]);
        }
        super.listBox.addMouseListener(new ListBoxMouseListener());
    }

    public void paint(Graphics g, JComponent c) {
        // Give the renderer the current font metrics before the combo box is painted.
        cellRenderer.setFontMetrics(g.getFontMetrics());
        super.paint(g, c);
    }

    private class ListBoxMouseMotionListener extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            // Each move passes the pointer position to the renderer and repaints, so the list is
            // redrawn for the new position.
            cellRenderer.setMousePoint(e.getPoint());
            listBox.repaint();
        }
    }

    private class ListBoxMouseListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // A click on a space leaves the editor unchanged, and the popup closes either way.
            if (!cellRenderer.isSpaceClicked()) {
                comboBox.getEditor().setItem(cellRenderer.getSelectedText());
            }
            comboBox.hidePopup();
        }
    }

    public WordCellRenderer getCellRenderer() {
        return cellRenderer;
    }

}
