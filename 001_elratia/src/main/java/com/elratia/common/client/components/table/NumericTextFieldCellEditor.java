package com.elratia.common.client.components.table;

import com.elratia.common.client.components.RestrictedInputTextField;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that accepts only digits and returns an Integer.
 *
 */
public class NumericTextFieldCellEditor extends AbstractCellEditor implements TableCellEditor
{

   private RestrictedInputTextField editor;
   private static final String NUMERIC_CHARACTERS = "1234567890";

   /**
    * Constructor for the NumericTextFieldCellEditor object
    *
    * @param approximateMaxValue its number of digits limits the input length
    */
   public NumericTextFieldCellEditor(int approximateMaxValue)
   {
      super();

      // The number of digits of the example value sets the input length: 9999 allows 4 digits, so
      // 9999 is reached but 10000 is not. A negative value counts its minus sign.
      int maxSize = Integer.toString(approximateMaxValue).length();

      this.editor = new RestrictedInputTextField();
      this.editor.setup(maxSize, false, RestrictedInputTextField.FORCE_NEITHER, NUMERIC_CHARACTERS);

      this.editor.setBorder(null);
      this.editor.setHorizontalAlignment(SwingConstants.RIGHT);
   }

   /**
    * Gets the TableCellEditorComponent attribute of the NumericTextFieldCellEditor
    * object
    *
    * @param table The table to edit
    * @param value The value to be changed
    * @param isSelected -
    * @param row The row to edit
    * @param column The column to edit
    * @return The TableCellEditorComponent value
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
      int row, int column)
   {
      this.editor.invalidate();
      // Request focus later, once the editor is in place
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            NumericTextFieldCellEditor.this.editor.requestFocus();
         }
      });
      this.editor.setText(value == null ? "" : value.toString());

      return this.editor;
   }

   
   /**
    * Gets the CellEditorValue attribute of the NumericTextFieldCellEditor object
    *
    * @return The CellEditorValue value
    */
   public Object getCellEditorValue()
   {
      String text = this.editor.getText();

      // Empty or blank text is treated as 0, never null.
      if (text.trim().length() == 0)
      {
         return new Integer(0);
      }

      // Input is limited to digits, but a value beyond the int range still makes Integer.valueOf
      // throw NumberFormatException.
      return Integer.valueOf(text);
   }


   /**
    * Gets the editorComponent attribute 
    *
    * @return the editor component
    */
   public JComponent getEditorComponent()
   {
      return this.editor;
   }
}
