/*
 * Adapts an array of OS400Object rows to a Swing table whose visible columns depend on the view
 * mode of an ObjectFinderControl. The constructor stores the rows and options, replaces the object
 * heading, and calls setMode to fill columnMap. columnMap turns each visible column index into one
 * of seven fixed logical columns, which index headings, columnWidths and sizeWidthToFit.
 * getValueAt, getColumnName, getColumnData and setColumnWidths all go through that map, and the
 * rows never change after construction.
 */
package com.elratia.common.client.os400;

import com.elratia.common.as400.busobj.OS400Object;
import com.elratia.common.client.util.ColumnData;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The <code>ObjectFinderTM</code> is an object used to populate a viewport of object data response to
 * updated user selections (library, object type, etc ...) from the @link ObjectFinderDialog.
 *
 */
public class ObjectFinderTM extends AbstractTableModel
{
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler("com.elratia.common.client.os400.ObjectFinderTM");

  /**
   * These seven ids also serve as indexes into headings, columnWidths and sizeWidthToFit, so those
   * arrays must keep this order.
   */
  public static final int COL_LIBRARY = 0;
  public static final int COL_OBJECT = 1;
  public static final int COL_TYPE = 2;
  public static final int COL_ATTRIBUTE = 3;
  public static final int COL_TEXT = 4;
  public static final int COL_ASP = 5;
  public static final int COL_ASPDEV = 6;

  /**
   * Stays empty until setMode runs in the constructor; its length is the number of visible
   * columns.
   */
  int[] columnMap = new int[0];
  String[] headings =
  {
    rbh.getText("Library"), rbh.getText("Object"), rbh.getText("Type"), rbh.getText("Attr"), rbh.getText("Text"), rbh.getText("ASP"), rbh.getText("ASP_Device")
  };

  /**
   * Widths in pixels follow the logical column order, so COL_TEXT gets 300 and COL_ASP gets 50.
   */
  int[] columnWidths =
  {
    100, 100, 80, 80, 300, 50, 100
  };

  boolean[] sizeWidthToFit =
  {
    true, true, true, true, true, true, true
  };

  private OS400Object[] objects = null;
  private ObjectFinderControl options = null;
  private DecimalFormat aspFormatter = new DecimalFormat("000");

  /**
   * The column heading that will show up by default in the viewport
   * @param newHeader name of the heading
   */
  public void setObjHeader(String newHeader)
  {
    // The constructor overwrites this same slot with the control's heading, so a call has effect
    // only after construction.
    headings[1] = newHeader;
  }

  /**
   * Constructs an OS400 object data model that will populate a viewport with a OS400 Objects.
   * @param objects an array of OS400 object beans that are built from the number of rows fetched from the host.
   * @param opts a object filter definition that specifies how to render the object type on the view
   */
  public ObjectFinderTM(OS400Object[] objects, ObjectFinderControl opts)
  {
    this.objects = objects;
    this.options = opts;

    headings[COL_OBJECT] = options.getObjColHeading();

    setMode(options.getViewMode());
  }

  public ColumnData[] getColumnData()
  {
    ColumnData[] cda = new ColumnData[getColumnCount()];

    int column;
    for (int i = 0; i < cda.length; i++)
    {
      column = columnMap[i];

      // Each visible column takes its heading and width from the logical column it maps to; in
      // VIEWMODE_2, i = 2 maps to COL_TEXT, giving width 300.
      ColumnData cd = new ColumnData(headings[column], columnWidths[column], 10, false, 1, "", 0, 0);
      cda[i] = cd;
    }

    return cda;
  }

  @Override
  public String getColumnName(int column)
  {
    // Visible indexes run from 0 to columnMap.length - 1; a larger index throws
    // ArrayIndexOutOfBoundsException.
    int mappedColumn = columnMap[column];

    return headings[mappedColumn];
  }

  @Override
  public int getRowCount()
  {
    return objects.length;
  }

  @Override
  public int getColumnCount()
  {
    return columnMap.length;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    switch (this.getMappedColumn(columnIndex))
    {
      case COL_LIBRARY:
      {
        return objects[rowIndex].getLibrary();
      }
      case COL_OBJECT:
      {
        return objects[rowIndex].getObject();
      }
      case COL_TYPE:
      {
        return objects[rowIndex].getType();
      }
      case COL_ATTRIBUTE:
      {
        return objects[rowIndex].getAttribute();
      }
      case COL_TEXT:
      {
        return objects[rowIndex].getText();
      }
      case COL_ASP:
      {
        // Pads the ASP number to at least three digits, so 1 shows as "001" and 144 as "144".
        return aspFormatter.format(objects[rowIndex].getAsp());
      }
      case COL_ASPDEV:
      {
        return String.valueOf(objects[rowIndex].getAspDevice());
      }
    }

    // setMode stores only the seven ids handled above, so a mapped column cannot reach this
    // fallback.
    return "** " + rbh.getText("invalid") + " **";
  }

  private int getMappedColumn(int requestedColumn)
  {
    return columnMap[requestedColumn];
  }

  public void setColumnWidths(TableColumnModel columnModel)
  {
    int mappedColumn;
    int columnWidth;

    TableColumn column;
    // Sets both the preferred and the minimum width from the logical width; every sizeWidthToFit
    // flag is true, so each column is then resized to its header's width.
    for (int i = 0; i < columnMap.length; i++)
    {
      mappedColumn = getMappedColumn(i);
      columnWidth = columnWidths[mappedColumn];

      column = columnModel.getColumn(i);
      column.setPreferredWidth(columnWidth);
      column.setMinWidth(columnWidth);

      if (sizeWidthToFit[mappedColumn])
      {
        column.sizeWidthToFit();
      }
    }
  }

  public OS400Object getObjectAtRow(int row)
  {
    // With 5 rows, only rows 0 through 4 pass; -1 or 5 throws IllegalArgumentException.
    if ((row < 0) || (row >= objects.length))
    {
      throw new IllegalArgumentException(rbh.getMsg("invalid_range", String.valueOf(row), String.valueOf(objects.length)));
    }

    return objects[row];
  }

  /**
   * ObjectFinderControl.setViewMode coerces unknown modes to VIEWMODE_4, so a mode read from a
   * control never reaches the default branch.
   */
  private void setMode(int mode)
  {
    switch (mode)
    {
      case ObjectFinderControl.VIEWMODE_1:
      {
        columnMap = new int[2];
        columnMap[0] = COL_OBJECT;
        columnMap[1] = COL_TEXT;
        break;
      }
      case ObjectFinderControl.VIEWMODE_2:
      {
        columnMap = new int[3];
        columnMap[0] = COL_LIBRARY;
        columnMap[1] = COL_OBJECT;
        columnMap[2] = COL_TEXT;
        break;
      }
      case ObjectFinderControl.VIEWMODE_3:
      {
        // Unlike modes 2 and 4, this mode puts the object column before the library column.
        columnMap = new int[4];
        columnMap[0] = COL_OBJECT;
        columnMap[1] = COL_LIBRARY;
        columnMap[2] = COL_TYPE;
        columnMap[3] = COL_TEXT;
        break;
      }
      case ObjectFinderControl.VIEWMODE_4:
      {
        columnMap = new int[7];
        columnMap[0] = COL_LIBRARY;
        columnMap[1] = COL_OBJECT;
        columnMap[2] = COL_TYPE;
        columnMap[3] = COL_ATTRIBUTE;
        columnMap[4] = COL_TEXT;
        columnMap[5] = COL_ASP;
        columnMap[6] = COL_ASPDEV;
        break;
      }
      default:
      {
        throw new IllegalArgumentException("Invalid finder mode: " + mode);
      }
    }
  }
}
