/*
 * Edits a graph cell's value as plain text in a word-wrapping JTextArea inside a scroll pane sized
 * to the selected cell. The constructor swaps the text area in as both editor component and value
 * delegate, and losing focus commits the edit.
 */
package com.elratia.common.client.components.graph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultRealEditor;
import org.jgraph.graph.GraphConstants;

/**
 * Uses a JTextArea in a JScrollpane for editing the userobject which should be a string. Shows the textarea when user starts editing a graph node.
 *
 */
public class TextAreaEditor extends DefaultRealEditor {

	/** Text area editor component */
	JTextArea textArea;

	JScrollPane sp;

	int textAreaOffset = 3;

	public TextAreaEditor() {

		// The superclass needs a component, so a JTextField is passed here and then replaced
		// through editorComponent and delegate.
		super(new JTextField());

		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setTabSize(0);
		editorComponent = textArea;
		// A null value shows as empty text, and the edited value always comes back as the text
		// area's string.
		delegate = new DefaultCellEditor.EditorDelegate() {
			public void setValue(Object value) {
				textArea.setText((value != null) ? value.toString() : ""); 
			}

			public Object getCellEditorValue() {
				return textArea.getText();
			}
		};

		// Commits the edit when the text area loses focus.
		textArea.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {

				// Leaving the text area commits the text instead of discarding it.
				stopCellEditing();
			}
		});
		sp = new JScrollPane(textArea);
	}

	public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
		Object[] array = graph.getSelectionCells();
		// With no selection, or when the first selected cell is not a DefaultGraphCell, the
		// superclass editor is used instead.
		if ((array.length == 0) || !(array[0] instanceof DefaultGraphCell)) {
			return super.getGraphCellEditorComponent(graph, value, isSelected);
		}

		DefaultGraphCell cell = (DefaultGraphCell) array[0];
		Rectangle2D cellBounds = GraphConstants.getBounds(cell.getAttributes());
		// The int casts truncate, so bounds of 120.7 by 40.2 give a 120x40 preferred size.
		int width = (int) cellBounds.getWidth();
		int height = (int) cellBounds.getHeight();
 
		Dimension cellSize = new Dimension(width, height);
		textArea.invalidate();
		String stringValue = graph.convertValueToString(value);
		textArea.setText(stringValue);
		// All text is selected so that typing replaces the old value.
		textArea.selectAll();
		sp.setPreferredSize(cellSize);
		sp.invalidate();
		return sp;
	}

}
