package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFileLine;
import com.elratia.common.client.components.OverstrikeLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell by creating a new OverstrikeLabel on each call, in the font given to setFont. For
 * a spooled file line it adds every string from getAllLines, and for any other value it adds that
 * value's text. The label is sized to its preferred size, and selected rows take the table's
 * selection background.
 */
public class SpoolFileLineTableCellRenderer implements TableCellRenderer {
  private Font font;

  public SpoolFileLineTableCellRenderer() {

  }

  public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
    OverstrikeLabel label = new OverstrikeLabel();

    label.setFont( font );

    if( isSelected ) {
      label.setBackground( table.getSelectionBackground() );
    }

    // Values other than lines, such as the model's no_data text, are added as a single string.
    if( value instanceof OS400SpooledFileLine ) {
      OS400SpooledFileLine line = (OS400SpooledFileLine)value;
      String[] array = line.getAllLines();

      for( int i = 0; i < array.length; i++ ) {
        label.addText( array[i] );
      }
    } else {
      label.addText( value.toString() );
    }

    Dimension d = label.getPreferredSize();

    label.setSize( d );

    return label;
  }

  public void setFont( Font font ) {
    this.font = font;
  }
}
