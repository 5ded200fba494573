/*
 * Table model for a spooled file's lines. It has one unlabeled column whose cell value is the line
 * object itself, drawn by a SpoolFileLineTableCellRenderer in a 12-point monospaced font. Rows
 * come asynchronously from the CachingDataSet, with block size and entry limit taken from the
 * overrides at the end. Cells are read-only and the model supplies no sort field for any column.
 * While values are read, the model tracks the page number and tells the parent panel when it
 * changes. Clipboard copies take each row's first line.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400SpooledFileLine;
import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.SpecialCopyToClipboard;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Font;

import javax.swing.table.TableCellRenderer;

public class SpoolFileLineDataTM extends DataSetTableModel implements SpecialCopyToClipboard {
  public static final int COL_LINE = 0;

  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler( SpoolFileLineDataTM.class.getName() );

  public static final String[] headings = { "" }; // no heading

  /**
   * Sized from headings, so it holds exactly one entry, filled in the constructor.
   */
  protected ColumnDefinition[] columnDefs = new ColumnDefinition[headings.length];

  /**
   * Page of the row most recently passed to getValueForColumn, starting at 1.
   */
  public int pageNumber = 1;
  private SpoolFileLineDataPanel parentPanel;

  /**
   * The initial column width is pageSizeWidth * 7 + 40, rounded; for example, a width of 132 gives
   * 132 * 7 + 40 = 964.
   */
  public SpoolFileLineDataTM( CachingDataSet ds, float pageSizeWidth, SpoolFileLineDataPanel parentPanel ) {
    super( ds );
    super.setUseAsynchronousFetch( true );

    this.parentPanel = parentPanel;

    TableCellRenderer found = null;

    found = new SpoolFileLineTableCellRenderer();
    Font monoFont = new Font( "Monospaced", Font.PLAIN, 12 );
    ( (SpoolFileLineTableCellRenderer)found ).setFont( monoFont );

    // column width is only the initial width
    columnDefs[0] = new ColumnDefinition( headings[0], Math.round( ( pageSizeWidth * 7 ) + 40 ), true, found );
  }

  public boolean isCellEditable( int row, int column ) {
    return false;
  }

  public String getColumnName( int column ) {
    return headings[column];
  }

  public int getColumnCount() {
    return headings.length;
  }

  public OS400SpooledFileLine getRow( int row ) {
    return (OS400SpooledFileLine)this.getSafely( row, OS400SpooledFileLine.class );
  }

  /**
   * A null row yields the localized no_data text before any page tracking. Otherwise the parent is
   * notified whenever this row's page differs from the last row read: reading page 1 rows then a
   * page 2 row triggers one call, and pageNumber becomes 2.
   */
  public Object getValueForColumn( Object obj, int column ) {
    if( obj == null ) {
      return rbh.getText( "no_data" );
    }
    OS400SpooledFileLine busObj = (OS400SpooledFileLine)obj;

    // if we have a new page number, display the new page number
    if( this.pageNumber != busObj.getPageNumber() ) {
      this.parentPanel.updatePageNumberVisible();
    }
    this.pageNumber = busObj.getPageNumber();

    switch( column ) {
      case COL_LINE:
        return busObj; // TableCellRenderer will pick up the info from the busobj.
      default:
        return "-";
    }
  }

  /**
   * Copies only getFirstLine of the row, while the renderer draws every string from getAllLines.
   */
  public String getClipboardTextAt( int row, int column ) {
    if( column == COL_LINE ) {
      OS400SpooledFileLine busobj = getRow( row );

      return busobj.getFirstLine();
    }
    return "" + getValueAt( row, column );
  }

  public void setValueAt( Object value, int row, int column ) {
    throw new UnsupportedOperationException( "setValueAt() is not supported." );
  }

  protected SortField overrideSortFieldForColumn( int columnIndex ) {
    return null; // sorting is not supported in this grid
  }

  public ColumnDefinition getColumnDefinition( int column ) {
    return columnDefs[column];
  }

  protected int getDefaultBlockSize() {
    return 68;
  }

  protected int getDefaultMaxEntries() {
    return 500;
  }
}
