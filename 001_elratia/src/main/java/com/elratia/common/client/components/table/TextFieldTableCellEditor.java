/*
 * Edits table cells through one length-limited text field that every cell shares.
 * getTableCellEditorComponent loads the cell's value into the field as text and returns that
 * field. getCellEditorValue returns the field's current text, so the model always receives a
 * String, whatever type the cell held before.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.client.components.RestrictedInputTextField;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class TextFieldTableCellEditor extends AbstractCellEditor implements
        TableCellEditor {

   private RestrictedInputTextField editor;

    public TextFieldTableCellEditor(int maxLength)
    {
        editor = new RestrictedInputTextField();
        editor.setBorder(null);
        editor.setMaxTextLength(maxLength, false);
    }

    public Component getTableCellEditorComponent(final JTable table,
            Object value, boolean isSelected, final int row, final int column)
    {
        // Null values clear the field, because this single editor
        // instance is reused for every cell.
        editor.invalidate();
        if (value != null) {
            editor.setText(value.toString());
        } else {
            editor.setText("");
        }
        // Focus is requested later on the event thread because JTable adds the returned component
        // to itself only after this method returns. Asking for focus now would target a field that
        // is not yet in the table.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                editor.requestFocus();
            }
        });
        return editor;
    }

    public Object getCellEditorValue()
    {
        return editor.getText();
    }
    
    /**
     * Returns the component used to provide the cell editor
     * functionality.
     * @return The component.
     */
    public JComponent getEditorComponent() {
        return editor;
    }
}
