/*
 * Lays out a three-row GridBag panel: an empty header, a body holding a scrollable SortableTable,
 * and a footer with the close button at its right. The table is built with multiple-interval
 * selection, no column selection, no column reordering and no auto-resizing of columns. The table
 * and button are protected fields, so the dialog in the same package reaches them directly to
 * attach listeners, models and producers.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.table.SortableTable;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * Panel holding the sortable table and close button of a proxy list dialog.
 */
public class ProxyListPanel extends JPanel {

  private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ProxyListPanel.class);

  // ------------------------------------------------------------------------
  // COMPONENT VARIABLES
  // ------------------------------------------------------------------------

  protected GridBagLayout gbMain = new GridBagLayout();
  protected GridBagLayout gbFooter = new GridBagLayout();
  protected GridBagLayout gbBody = new GridBagLayout();
  protected GridBagLayout gbHeader = new GridBagLayout();
  protected JPanel pnlHeader = new JPanel();
  protected JPanel pnlBody = new JPanel();
  protected JPanel pnlFooter = new JPanel();
  protected JButton btnClose = new JButton();
  protected JScrollPane scrollObjectTable = new JScrollPane();

  /**
   * Created in jbInit rather than at declaration, and built with a null argument; models and
   * producers are attached later by the dialog.
   */
  protected SortableTable objectTable;

  protected SortField initialSort;

  // ------------------------------------------------------------------------
  // CONSTRUCTORS AND INITIALIZERS
  // ------------------------------------------------------------------------

  protected ProxyListPanel() {
    // jbInit runs from the constructor, so the table exists as soon as the panel does.
    jbInit();
  }

  private void jbInit() {

    setLayout(gbMain);
    pnlFooter.setLayout(gbFooter);
    pnlBody.setLayout(gbBody);
    pnlHeader.setLayout(gbHeader);
    objectTable = new SortableTable(null);
    // With auto-resize off, columns keep their widths and the scroll pane scrolls horizontally
    // when they are wider than the view.
    objectTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    scrollObjectTable.getViewport().add(objectTable, null);

    objectTable.setColumnSelectionAllowed(false);
    // Multiple intervals is only the starting mode; setSelectionMode can replace it later.
    objectTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    objectTable.getTableHeader().setReorderingAllowed(false);

    btnClose.setText(rbh.getStdMsg("close_verb"));

    // Header and footer fill horizontally with zero vertical weight, so the body, weighted 1.0 in
    // both directions, takes all extra space.
    add(pnlHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    add(pnlBody, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(pnlFooter, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // Anchored east with no fill, so the button keeps its preferred size at the right edge of the
    // footer.
    pnlFooter.add(btnClose, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    pnlBody.add(scrollObjectTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

  }

  @Override
  public void setEnabled(final boolean enabled) {
    // Disabling hides the viewport, so the table's contents vanish instead of being greyed out.
    scrollObjectTable.getViewport().setVisible(enabled);
    scrollObjectTable.setEnabled(enabled);

    super.setEnabled(enabled);
  }

  public void setJumpToComparator(final Comparator jumpToComparator) {
    objectTable.setJumpToComparator(jumpToComparator);
  }

  /**
   * The int is passed straight to the table's setSelectionMode; the dialog uses 0 for single and 2
   * for multiple selection.
   */
  public void setSelectionMode(int selectionMode) {
    objectTable.setSelectionMode(selectionMode);
  }

}
