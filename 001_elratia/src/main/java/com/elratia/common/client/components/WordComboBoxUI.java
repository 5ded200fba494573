/*
 * Basic combo box UI that puts a WordCellRenderer on the popup list. Mouse movement over the list
 * passes the pointer to the renderer and repaints, so the word under it is highlighted. A click
 * copies that word into the editor and closes the popup. paint supplies the renderer with font
 * metrics before the superclass paints.
 */
package com.elratia.common.client.components;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicComboBoxUI;

public class WordComboBoxUI extends BasicComboBoxUI implements IWordComboBoxUI {
	private WordCellRenderer cellRenderer = new WordCellRenderer();

	public WordComboBoxUI() {
		// -1 makes the renderer highlight whole words.
		this.cellRenderer.setMaxTextLength(-1);
	}

	public WordComboBoxUI(int maxTextlength) {
		this.cellRenderer.setMaxTextLength(maxTextlength);
	}

	public void installUI(JComponent c) {
		super.installUI(c);

		// This comes after super.installUI because listBox is created there. The renderer takes
		// its colours and font from that list.
		this.cellRenderer.setSelectedTextColor(this.listBox.getSelectionBackground());
		this.cellRenderer.setFont(this.listBox.getFont());
		this.cellRenderer.setBackground(this.listBox.getBackground());

		this.listBox.setCellRenderer(this.cellRenderer);

		this.listBox.addMouseMotionListener(new ListBoxMouseMotionListener());

		// Replace the default list mouse handling with word selection
		MouseListener[] mouseListeners = this.listBox.getMouseListeners();
		// Removing every existing listener stops the list's normal click handling, so a click does
		// not commit the whole item.
		for (int i = 0; i < mouseListeners.length; ++i) {
			this.listBox.removeMouseListener(mouseListeners[i]);
		}

		this.listBox.addMouseListener(new ListBoxMouseListener());
	}

	public void paint(Graphics g, JComponent c) {
		this.cellRenderer.setFontMetrics(g.getFontMetrics());

		super.paint(g, c);
	}

	private class ListBoxMouseMotionListener extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			cellRenderer.setMousePoint(e.getPoint());

			listBox.repaint();

		}
	}

	private class ListBoxMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// A click on space or on a delimiter leaves the editor text unchanged, but the popup
			// still closes.
			if (!cellRenderer.isSpaceClicked()) {
				comboBox.getEditor().setItem(cellRenderer.getSelectedText());
			}

			comboBox.hidePopup();
		}
	}

	public void setMaxTextLength(int maxTextLength) {
		this.cellRenderer.setMaxTextLength(maxTextLength);

	}

	public WordCellRenderer getCellRenderer() {
		return this.cellRenderer;
	}
}
