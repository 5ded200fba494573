/*
 * Builds a two-column Swing table model whose rows are ProxyExceptionPair objects: column 0 shows
 * the pair as the error, and column 1 shows a View button that opens the pair's throwable dialog.
 * getValueForColumn hands the whole row object to every column, which is how the button editor
 * receives the pair it acts on. Rows are fetched synchronously and every cell is editable, because
 * a JTable button only reacts to clicks while its cell is being edited.
 */
package com.elratia.common.client.util;

import com.elratia.common.client.components.table.AbstractColumnDefinitionTableModel;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;

public class ProxyExceptionPairTableModel extends AbstractColumnDefinitionTableModel {

   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyExceptionPairTableModel.class.getName());

   /**
    * Both labels are looked up once when the class loads and are shared by the renderer and by
    * every editor button.
    */
   private static final String DETAILS = rbh.getStdMsg("view_verb");
   private static final String DETAILS_TEXT = rbh.getText("action_text");

   public ProxyExceptionPairTableModel(Component parent) {
      super(getColumnDefinitions(parent));

      setUseAsynchronousFetch(false);
      setAllowsCellEdit(true);
   }

   public static ColumnDefinition[] getColumnDefinitions(Component parent) {
      ColumnDefinition[] local = new ColumnDefinition[2];

      local[0] = new ColumnDefinition(rbh.getStdMsg("error_column"), 330, false, null);
      local[0].setMovable(false);
      local[0].setColumnClass(ProxyExceptionPair.class);

      local[1] = new ColumnDefinition(rbh.getStdMsg("action_column"), 80, false, new ButtonRenderer(DETAILS,
                                                                                                    DETAILS_TEXT));
      local[1].setMinWidth(50);

      local[1].setColumnCellEditor(new ButtonEditor(parent));
      local[1].setColumnClass(ProxyExceptionPair.class);

      return local;
   }

   protected Object getValueForColumn(Object obj, int column) {
      return obj;
   }

   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
   }

   public static class ButtonEditor extends DefaultCellEditor {

      private ProxyExceptionPair pep = null;
      private Component parent;

      public ButtonEditor(Component parent) {
         // DefaultCellEditor has no constructor without a component, so the check box only
         // satisfies it; getTableCellEditorComponent returns its own button or label instead.
         super(new JCheckBox());
         this.parent = parent;
         if (parent == null) {
            this.parent = WindowUtil.getCurrent();
         }
      }

      public Component getTableCellEditorComponent(JTable eTable,
                                                   Object value,
                                                   boolean isSelected,
                                                   int row,
                                                   int column) {

         if (value instanceof ProxyExceptionPair) {
            // Kept in a field so the button's listener and getCellEditorValue both work on the
            // pair from the most recent edit.
            this.pep = ((ProxyExceptionPair)value);

            JButton jb = new JButton(DETAILS);
            jb.addActionListener(new AbstractAction() {
                                    public void actionPerformed(ActionEvent ev) {
                                       pep.showThrowableDialog(parent);
                                    }
                                 });

            jb.setToolTipText(DETAILS_TEXT);

            return jb;

         } else {
            // Any other value is shown as a plain label; value must not be null here, or toString
            // throws NullPointerException.
            return new JLabel(value.toString());
         }
      }

      public Object getCellEditorValue() {
         // Before any pair has been edited this gives an empty string; afterwards it gives the
         // last pair's text, even when a later edit held a value that was not a pair.
         if (this.pep == null) {
            return "";
         }
         return this.pep.toString();
      }

   }
}
