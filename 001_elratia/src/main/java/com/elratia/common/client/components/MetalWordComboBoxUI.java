/*
 * Replaces the popup list's cell renderer and mouse handling on a Metal combo box with one shared
 * WordCellRenderer. installUI passes the list's selection background, font and background to the
 * renderer, installs it, and adds a motion listener that gives the renderer each pointer position
 * and repaints the list. A click writes the renderer's selected text into the editor, unless the
 * renderer reports a space was clicked, and then hides the popup. paint gives the renderer the
 * current font metrics before the cells are drawn.
 */
package com.elratia.common.client.components;

import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Concrete subclass for WordCombo Boxes
 */
public class MetalWordComboBoxUI extends MetalComboBoxUI implements IWordComboBoxUI {

	WordCellRenderer cellRenderer = new WordCellRenderer();

	public MetalWordComboBoxUI() {
		cellRenderer.setMaxTextLength(-1);
	}

	public MetalWordComboBoxUI(int maxTextlength) {
		cellRenderer.setMaxTextLength(maxTextlength);
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.ComponentUI#installUI(javax.swing.JComponent)
	 */
	public void installUI(JComponent c) {
		super.installUI(c);
		cellRenderer.setSelectedTextColor(listBox.getSelectionBackground());
		cellRenderer.setFont(listBox.getFont());
		cellRenderer.setBackground(listBox.getBackground());
		listBox.setCellRenderer(cellRenderer);
		listBox.addMouseMotionListener(new ListBoxMouseMotionListener());

		// Every mouse listener on the list so far is removed, including any installed by
		// super.installUI, so clicks in the popup are handled only by ListBoxMouseListener.
		MouseListener[] mouseListeners = listBox.getMouseListeners();
		for (int i = 0; i < mouseListeners.length; i++) {
			listBox.removeMouseListener(mouseListeners[i]);
		}
		listBox.addMouseListener(new ListBoxMouseListener());
	}

	public void paint(Graphics g, JComponent c) {
		// The metrics must be set before super.paint so the renderer measures text with the
		// Graphics about to be used.
		cellRenderer.setFontMetrics(g.getFontMetrics());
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
			if (!cellRenderer.isSpaceClicked()) {
				comboBox.getEditor().setItem(cellRenderer.getSelectedText());
			}
			comboBox.hidePopup();
		}
	}

	/* (non-Javadoc)
	 * @see com.elratia.common.client.components.IWordComboBoxUI#getCellRenderer()
	 */
	public WordCellRenderer getCellRenderer() {
		return cellRenderer;
	}
}
