/*
 * Builds a modal dialog around a ProxyListPanel whose sortable table is filled from a
 * DataSetProducer. Every public createFinder overload ends in one private factory. That factory
 * picks or builds the panel and uses the root window of the given component as owner. It then
 * installs the popup menu, table model, sort fields and producer, in that order. Rows are loaded
 * only when the window opens, using the initial sort, and the first row is selected. showFinder
 * sets the selection mode and reattaches the close listener before showing; the close button
 * removes that listener, closes a sortable model's data set and hides the dialog.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.table.DataSetTableModel;
import com.elratia.common.client.components.table.ProxyTableModel;
import com.elratia.common.client.components.table.SortableTableModel;
import com.elratia.common.client.util.PopupKeyListener;
import com.elratia.common.client.util.PopupMouseListener;
import com.elratia.common.client.util.TableUtilities;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.access.dataset.SortableDataSetProducer;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modal dialog that lists proxies supplied by a data set producer.
 */

public final class ProxyListDialog extends HSJDialog {

  private static final Logger logger = LogManager.getLogger(ProxyListDialog.class);
  private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyListDialog.class);

  /**
   * Sentinel for "leave the jump-to column alone": setTableModel calls setJumpToColumn only when
   * the model's jump column differs from this value, which lies outside any column index.
   */
  public static final int JUMPTO_DEFAULT = Integer.MIN_VALUE;

  private ProxyListPanel finderPanel;

  /**
   * Null until addPopupMenu runs, which the factory always calls before returning the dialog.
   */
  private JPopupMenu popupMenu = null;

  /**
   * Kept as one instance so doClose and showFinder can remove and re-add exactly this listener; a
   * fresh anonymous listener would never match on removal.
   */
  private ActionListener actionListenerForCancelButton = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      doClose();
    }
  };

  /**
   * Assigned by the factory after construction and read only when the window opens, so it takes
   * effect on the first load; null means a reload without a sort.
   */
  private SortField initialSort;

  @SuppressWarnings("unused")
  private Proxy[] selectedObjects;

  /**
   * finderPanel must be assigned before init, because jbInit wires the panel's button and table
   * into this dialog.
   */
  private ProxyListDialog(final Frame parent, final ProxyListPanel finderPanel) {
    super(parent, true);
    this.finderPanel = finderPanel;
    init();
  }

  private ProxyListDialog(final Dialog parent, final ProxyListPanel finderPanel) {
    super(parent, true);
    this.finderPanel = finderPanel;
    init();
  }

  /**
   * A null parent also ends here, since getRoot of null is null. A root that is neither a Frame
   * nor a Dialog is rejected.
   */
  private static ProxyListDialog createFinder(final Component parent, final ProxyListPanel finderPanel) {
    final Component myParent = SwingUtilities.getRoot(parent);
    ProxyListDialog finder = null;
    if (myParent == null) {
      throw new NullPointerException("Parent window passed in is null.");
    }
    if (myParent instanceof Frame) {
      finder = new ProxyListDialog((Frame) myParent, finderPanel);
    } else if (myParent instanceof Dialog) {
      finder = new ProxyListDialog((Dialog) myParent, finderPanel);
    } else {
      throw new IllegalArgumentException("Finder parent window must be a Frame or a Dialog.");
    }
    return finder;
  }

  /**
   * A null menu yields a new menu holding only a separator. The chosen menu goes to TableUtilities
   * together with mouse and key listeners built on the same table, menu and addAction, which may
   * be null.
   */
  public void addPopupMenu(final JPopupMenu menu, final HSAction addAction) {
    if (menu == null) {
      popupMenu = new JPopupMenu();
      popupMenu.addSeparator();
    } else {
      popupMenu = menu;
    }

    TableUtilities.addCopyMenuToTable(finderPanel.objectTable, popupMenu,
            new PopupMouseListener(finderPanel.objectTable, popupMenu, addAction),
            new PopupKeyListener(finderPanel.objectTable, popupMenu, addAction), true);
  }

  /**
   * Passes no table model, sort or panel, so the factory builds a fresh panel and a
   * ProxyTableModel carrying jumpToColumn; no add action is given.
   */
  public static ProxyListDialog createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final int jumpToColumn, final JPopupMenu menu) {
    return createFinder(parent, finderTitle, dataSource, null, null, null, jumpToColumn, menu, null);
  }

  public static ProxyListDialog createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tableModel,
          final JPopupMenu menu) {
    return createFinder(parent, finderTitle, dataSource, tableModel, null, menu);
  }

  /**
   * The panel is built here with the model's jump-to comparator, the same step the factory would
   * take for a null panel.
   */
  public static ProxyListDialog createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tm, final SortField initialSort,
          final JPopupMenu menu) {
    final ProxyListPanel finderPanel = new ProxyListPanel();
    if (tm != null) {
      if (tm.getJumpToComparator() != null) {
        finderPanel.setJumpToComparator(tm.getJumpToComparator());
      }
    }

    return createFinder(parent, finderTitle, dataSource, tm, initialSort, finderPanel, menu);
  }

  /**
   * Uses JUMPTO_DEFAULT, so when tm is null the new ProxyTableModel leaves the table's jump-to
   * column unchanged.
   */
  public static ProxyListDialog createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tm, final SortField initialSort,
          final ProxyListPanel finderPanel, final JPopupMenu menu) {
    return createFinder(parent, finderTitle, dataSource, tm, initialSort, finderPanel, JUMPTO_DEFAULT, menu, null);
  }

  private static ProxyListDialog createFinder(final Component parent, final String finderTitle, final DataSetProducer dataSource, final ProxyTableModel tm, final SortField initialSort,
          final ProxyListPanel finderPanel, final int jumpToColumn, final JPopupMenu menu, final HSAction addAction) {

    final ProxyListPanel workFinderPanel;
    if (finderPanel == null) {
      workFinderPanel = new ProxyListPanel();
      if (tm != null) {
        if (tm.getJumpToComparator() != null) {
          workFinderPanel.setJumpToComparator(tm.getJumpToComparator());
        }
      }
    } else {
      workFinderPanel = finderPanel;
    }

    final ProxyListDialog finder = createFinder(parent, workFinderPanel);
    // Must be set before the dialog is shown, since windowOpened reads it for the first reload.
    finder.initialSort = initialSort;
    finder.setTitle(finderTitle);
    finder.addPopupMenu(menu, addAction);

    final ProxyTableModel workTm;
    if (tm == null) {
      workTm = new ProxyTableModel(jumpToColumn);
    } else {
      workTm = tm;
    }
    // Clears any data set a caller-supplied model still holds before it is attached; the table is
    // filled again when the window opens.
    workTm.setDataSet(null);
    finder.setTableModel(workTm);

    // Only a SortableDataSetProducer offers sort fields; if fetching them fails, the error is
    // logged at debug level and the dialog is still built without them.
    if (dataSource != null) {
      if (dataSource instanceof SortableDataSetProducer) {
        final SortableDataSetProducer sortableSorce = (SortableDataSetProducer) dataSource;
        SortField[] array;
        try {
          array = sortableSorce.getSortFields();
          finder.setSortFields(array);
        } catch (final Exception ex) {
          logger.debug("unable to retrieve list of sort fields from " + dataSource, ex);
        }
      }
    }
    // Called even when dataSource is null, which hands null on to the table.
    finder.setProducer(dataSource);
    return finder;
  }

  public void setProducer(final DataSetProducer p) {
    finderPanel.objectTable.setProducer(p);
  }

  /**
   * The resource-bundle title is only a default; the factory overwrites it with the caller's
   * title. Errors from jbInit are logged and swallowed, so the dialog may come up partly wired.
   */
  private void init() {
    setTitle(rbh.getText("title"));

    try {
      jbInit();
    } catch (final Exception ex) {
      logger.debug("Error while creating ProxyFinder", ex);
    }

    setSize(600, 400);

    // The refresh action reloads without a sort, unlike the first load, which uses initialSort.
    setRefreshAction(new AbstractAction() {
      public void actionPerformed(final ActionEvent ev) {
        finderPanel.objectTable.reload();
      }
    });
  }

  /**
   * Get an array of the objects selected.
   */
  public Proxy[] getSelectedObjects() {
    return selectedObjects;
  }

  /**
   * The jump-to column is applied only for a ProxyTableModel whose value is not JUMPTO_DEFAULT;
   * other models are set without it.
   */
  public void setTableModel(final DataSetTableModel dstm) {
    finderPanel.objectTable.setModel(dstm);

    if (dstm instanceof ProxyTableModel) {
      final ProxyTableModel tm = (ProxyTableModel) dstm;
      final int jumpCol = tm.getJumpToColumn();
      if (jumpCol != JUMPTO_DEFAULT) {
        finderPanel.objectTable.setJumpToColumn(jumpCol);
      }
    }
  }

  public void setSortFields(final SortField[] array) {
    finderPanel.objectTable.setSortFields(array);
  }

  /**
   * A null sort falls back to the table's plain reload.
   */
  public void reload(final SortField sort) {
    if (sort == null) {
      finderPanel.objectTable.reload();
    } else {
      finderPanel.objectTable.reload(sort);
    }
  }

  public void showFinder() {
    showFinder(false);
  }

  public void showFinder(final boolean multiselect) {
    // Selection mode codes understood by the table: 2 for multiple, 0 for single.
    int selectionMode;
    if (multiselect) {
      selectionMode = 2;
    } else {
      selectionMode = 0;
    }
    finderPanel.setSelectionMode(selectionMode);
    // The listener taken off by doClose is attached again; removing first avoids adding it twice.
    finderPanel.btnClose.removeActionListener(actionListenerForCancelButton);
    finderPanel.btnClose.addActionListener(actionListenerForCancelButton);
    showCentered();
  }

  // ------------------------------------------------------------------------
  // UI COMPONENT METHODS
  // ------------------------------------------------------------------------

  private void jbInit() {

    // The close button serves as both default and cancel button of the dialog.
    setDefaultButton(finderPanel.btnClose);
    setCancelButton(finderPanel.btnClose);
    // Attached once at construction; showFinder removes and re-adds it, so after doClose takes it
    // off it is back for the next showing.
    finderPanel.btnClose.addActionListener(actionListenerForCancelButton);
    finderPanel.objectTable.setSuspendOnReload(true, this);

    getContentPane().add(finderPanel);

    addWindowListener(new WindowAdapter() {

      // Loading is deferred until the window opens; the first row is selected right after the
      // reload call.
      public void windowOpened(final WindowEvent e) {
        reload(initialSort);
        finderPanel.objectTable.getSelectionModel().setSelectionInterval(0, 0);
      }
    });

  }

  /**
   * Hides rather than disposes, so the same dialog can be shown again through showFinder. Only a
   * SortableTableModel gets its data set closed; a null or other model is left as is.
   */
  private void doClose() {
    finderPanel.btnClose.removeActionListener(actionListenerForCancelButton);
    final TableModel tm = finderPanel.objectTable.getModel();
    if (tm != null) {
      if (tm instanceof SortableTableModel) {
        final SortableTableModel dstm = (SortableTableModel) tm;
        dstm.closeDataSet();
      }
    }
    setVisible(false);
  }

}
