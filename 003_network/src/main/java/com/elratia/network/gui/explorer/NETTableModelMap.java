/*
 * Builds the table models the network explorer uses to list the children of a selected tree node,
 * and registers each one with the inherited addTableModel under an integer key. The constructor
 * stores the frame and image list, then creates every model once. Most models sort by name and
 * then description. The hosts, root and default-nosort models are built with a false flag and get
 * no sort fields. The packet, node-product and product-master models override getValueForColumn to
 * read their own columns from the proxy held by each row's ExplorerNode.
 */
package com.elratia.network.gui.explorer;

import com.elratia.common.client.components.table.ColumnDefinition;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.client.explorer.DefaultExplorerTableModel;
import com.elratia.common.client.explorer.ExplorerNode;
import com.elratia.common.client.explorer.ExplorerTableModelMap;
import com.elratia.common.client.explorer.NameIconTableModel;
import com.elratia.common.client.util.AbstractImageList;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.ProductInstance;
import com.elratia.network.core.busobj.ProductMasterProxy;

import javax.swing.table.TableModel;

public class NETTableModelMap extends ExplorerTableModelMap {

  /**
   * Supplies the localized "release_level" header shared by the node-product and product-master
   * extra columns.
   */
  private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(NETTableModelMap.class.getName());

  /**
   * Keys passed to addTableModel; the plain default model is registered under 0 instead, and no
   * constant in this class uses 2.
   */
  public static final int TABLE_MODEL_REPORTS = 1;

  public static final int TABLE_MODEL_PACKETS = 3;
  public static final int TABLE_MODEL_NODE_PRODUCTS = 4;
  public static final int TABLE_MODEL_PRODUCT_MASTERS = 5;

  public static final int TABLE_MODEL_HOSTS = 6;
  public static final int TABLE_MODEL_DEFAULT_NOSORT = 7;

  public static final int TABLE_MODEL_ROOT = 8;

  /**
   * Both must be set before any setup method runs, since every model constructor receives them;
   * the constructor assigns them first for that reason.
   */
  private NETExplorerFrame exFrame = null;
  private AbstractImageList images = null;

  /**
   * Returns a new array on each call, so no two models share one sort-field array; name comes
   * first and description second, both ascending.
   */
  private SortField[] getSortFields() {
    SortField[] retval = new SortField[2];
    retval[0] = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);
    retval[1] = new GenericSortField(Proxy.SORT_DESCRIPTION, SortField.SORT_ASCENDING);
    return retval;
  }

  public NETTableModelMap(NETExplorerFrame exFrame, AbstractImageList images) {
    this.exFrame = exFrame;
    this.images = images;

    setupDefault();
    setupDefaultNoSort();
    setupRoot();

    setupHosts();
    setupReports();
    setupPackets();
    setupNodeProducts();
    setupProductMasters();
  }

  private void setupDefault() {
    SortableTableModel tm = new DefaultExplorerTableModel(exFrame, images);
    tm.setSortFields(getSortFields());
    // Registered under the literal key 0 rather than one of the constants above.
    addTableModel(0, (TableModel) tm);
  }

  private void setupDefaultNoSort() {
    // Same model class as the default, but built with a false flag and without the call to
    // setSortFields.
    SortableTableModel tm = new DefaultExplorerTableModel(exFrame, images, false);
    addTableModel(TABLE_MODEL_DEFAULT_NOSORT, (TableModel) tm);
  }

  private void setupReports() {
    SortableTableModel tm = new NameIconTableModel(exFrame, images);
    tm.setSortFields(getSortFields());
    addTableModel(TABLE_MODEL_REPORTS, (TableModel) tm);
  }

  private void setupRoot() {
    SortableTableModel tm = new NameIconTableModel(exFrame, images, false);
    addTableModel(TABLE_MODEL_ROOT, (TableModel) tm);
  }

  private void setupHosts() {
    SortableTableModel tm = new NameIconTableModel(exFrame, images, false);
    addTableModel(TABLE_MODEL_HOSTS, (TableModel) tm);
  }

  private void setupPackets() {
    // Column 0 keeps the default rendering, while columns 1 and 2 read name and description
    // straight from the Packet; any other column yields null. Every row's proxy must be a Packet,
    // or the cast throws ClassCastException.
    SortableTableModel tm = new DefaultExplorerTableModel(exFrame, images) {
      @Override
      protected Object getValueForColumn(Object obj, int column) {
        ExplorerNode exNode = (ExplorerNode) obj;
        Packet packet = (Packet) exNode.getProxy();

        switch (column) {
          case 0:
            return super.getValueForColumn(exNode, column);

          case 1:
            return packet.getName();

          case 2:
            return packet.getDescription();

          default:
            return null;
        }
      }
    };

    tm.setSortFields(getSortFields());
    addTableModel(TABLE_MODEL_PACKETS, (TableModel) tm);
  }

  private void setupNodeProducts() {
    // Copies the first three default column definitions into a four-slot array, leaving slot 3
    // free for the release-level column.
    ColumnDefinition[] local = new ColumnDefinition[4];
    System.arraycopy(DefaultExplorerTableModel.getDefaultColumns(), 0, local, 0, 3);

    // Width 70 with an equal minimum width, and the column cannot be dragged to a new position.
    local[3] = new ColumnDefinition(rbh.getStdMsg("release_level"), 70, false, null);
    local[3].setMinWidth(70);
    local[3].setMovable(false);

    SortableTableModel tm = new DefaultExplorerTableModel(exFrame, images, local) {
      @Override
      protected Object getValueForColumn(Object obj, int column) {
        ExplorerNode exNode = (ExplorerNode) obj;
        // Rows must hold ProductInstance proxies; columns 0 to 2 defer to the default model, and
        // column 3 shows getRelmod.
        ProductInstance pi = (ProductInstance) (Object) exNode.getProxy();

        switch (column) {
          case 0:
          case 1:
          case 2:
            return super.getValueForColumn(exNode, column);

          case 3:
            return pi.getRelmod();

          default:
            return null;
        }
      }
    };

    tm.setSortFields(getSortFields());
    addTableModel(TABLE_MODEL_NODE_PRODUCTS, (TableModel) tm);
  }

  private void setupProductMasters() {
    ColumnDefinition[] local = new ColumnDefinition[4];
    System.arraycopy(DefaultExplorerTableModel.getDefaultColumns(), 0, local, 0, 3);

    // Reuses the "release_level" header and the same layout as the node-product model, but is 80
    // wide and fills column 3 from getVersion.
    local[3] = new ColumnDefinition(rbh.getStdMsg("release_level"), 80, false, null);
    local[3].setMinWidth(80);
    local[3].setMovable(false);

    SortableTableModel tm = new DefaultExplorerTableModel(exFrame, images, local) {
      @Override
      protected Object getValueForColumn(Object obj, int column) {
        ExplorerNode exNode = (ExplorerNode) obj;
        ProductMasterProxy pmProxy = (ProductMasterProxy) (Object) exNode.getProxy();

        switch (column) {
          case 0:
          case 1:
          case 2:
            return super.getValueForColumn(exNode, column);

          case 3:
            return pmProxy.getVersion();

          default:
            return null;
        }
      }
    };

    tm.setSortFields(getSortFields());
    addTableModel(TABLE_MODEL_PRODUCT_MASTERS, (TableModel) tm);
  }

}
