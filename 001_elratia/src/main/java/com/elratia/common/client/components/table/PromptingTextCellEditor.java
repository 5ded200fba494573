/*
 * A table cell editor that puts a restricted-input text field and a square finder button side by
 * side in one panel. When editing starts, the button is sized to the row height, the cell value is
 * loaded as a String, and focus moves to the text field later on the event thread. Enter with no
 * modifiers ends the edit and gives focus back to the table. The edited value is the field's text.
 * The setup overloads set the field's limits, and setFinder connects the finder button to the
 * field.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.FinderButton;
import com.elratia.common.client.components.FinderDefinition;
import com.elratia.common.client.components.HSJTable;
import com.elratia.common.client.components.RestrictedInputTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class PromptingTextCellEditor extends AbstractCellEditor implements TableCellEditor {
	private JPanel cellEditorComponent = new JPanel();

	private RestrictedInputTextField editorTextField = new RestrictedInputTextField();
	private FinderButton finderButton = new FinderButton();

	private HSJTable table;

	@Override
	public Component getTableCellEditorComponent(JTable jTable, Object value, boolean isSelected, int row, int column) {
		Dimension size = new Dimension(jTable.getRowHeight(), jTable.getRowHeight());
		finderButton.setPreferredSize(size);
		finderButton.setMaximumSize(size);
		finderButton.setMinimumSize(size);

		// The value is cast to String, so the column must hold Strings or null; other types throw
		// ClassCastException.
		editorTextField.setText((String) value);

		cellEditorComponent.invalidate();
		// Runs later on the event thread so focus goes to the field after the table has placed the
		// editor component.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				finderButton.repaint();
				editorTextField.requestFocus();
			}
		});

		return cellEditorComponent;
	}

	public PromptingTextCellEditor(HSJTable table) {
		this.table = table;

		jbInit();

		// Focus that lands on the panel is passed on to the text field, so typed keys reach the
		// field.
		cellEditorComponent.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				editorTextField.requestFocus();
			}
		});
	}

	private void jbInit() {
		editorTextField.setBorder(null);
		editorTextField.setText(null);
		cellEditorComponent.setBackground(Color.white);
		cellEditorComponent.setForeground(Color.white);
		cellEditorComponent.setLayout(new BorderLayout());
		cellEditorComponent.add(editorTextField, BorderLayout.CENTER);
		cellEditorComponent.add(finderButton, BorderLayout.EAST);

		editorTextField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Requiring zero modifiers means Shift+Enter or Ctrl+Enter does not end the edit.
				if ((e.getKeyCode() == KeyEvent.VK_ENTER) && (e.getModifiers() == 0)) {
					// Terminate the editor and return focus to the table.
					PromptingTextCellEditor.this.stopCellEditing();
					table.requestFocus();
				}
			}
		});
	}

	public FinderButton getFinderButton() {
		return finderButton;
	}

	public void setFinder(FinderDefinition finderDef) {
		getFinderButton().setup(editorTextField, finderDef);
	}

	@Override
	public Object getCellEditorValue() {
		return editorTextField.getText();
	}

	/**
	 * Returns false only for drag events, so dragging into the editor does not change the table
	 * selection.
	 */
	@Override
	public boolean shouldSelectCell(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) anEvent;
			return e.getID() != MouseEvent.MOUSE_DRAGGED;
		}
		return true;
	}

	/**
	 * Each overload passes its length, case and character limits to the text field with false as
	 * the second argument.
	 */
	public void setup(int maxSize, int forcedCase, String validCharacters) {
		editorTextField.setup(maxSize, false, forcedCase, validCharacters);
	}

	public void setup(int maxSize, int forcedCase, Set<Character> validCharacters) {
		editorTextField.setup(maxSize, false, forcedCase, validCharacters);
	}

	public void setup(int maxSize, int forcedCase) {
		editorTextField.setup(maxSize, false, forcedCase);
	}

	public void setup(int maxSize) {
		editorTextField.setup(maxSize, false);
	}

	public JComponent getEditorTextField() {
		return editorTextField;
	}
}
