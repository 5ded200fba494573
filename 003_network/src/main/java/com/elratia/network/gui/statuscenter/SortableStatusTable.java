/*
 * Table that hands reloads to its AbstractStatusPane when the pane's full-reload flag is set, and
 * otherwise reloads through SortableTable. The flag lives only on the pane, so setting it here or
 * on the pane changes the same state.
 */
package com.elratia.network.gui.statuscenter;

import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.core.filter.SortField;

public class SortableStatusTable extends SortableTable {
  private AbstractStatusPane absStatusPane;

  public SortableStatusTable(StatusCenterTableModel tm, AbstractStatusPane asp) {
    super(tm);
    this.absStatusPane = asp;
  }

  @Override
  public void reload(final SortField newSortField) {
    if (isFullReload()) {
      absStatusPane.getAndShowStatuses(newSortField);
    } else {
      super.reload(newSortField);
    }
  }

  @Override
  public void reload() {
    if (isFullReload()) {
      absStatusPane.getAndShowStatuses();
    } else {
      super.reload();
    }
  }

  public void setFullReload(boolean fullLoad) {
    absStatusPane.setFullReload(fullLoad);
  }

  public boolean isFullReload() {
    return absStatusPane.isFullReload();
  }
}
