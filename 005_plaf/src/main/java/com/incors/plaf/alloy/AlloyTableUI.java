/*
 * Keeps the component orientation of a table's column renderers in step with the table.
 * installListeners adds a property listener alongside the basic ones, and uninstallListeners
 * removes it. When "componentOrientation" changes, the listener walks every column and passes the
 * table's new orientation to each renderer that is itself a Component.
 */
package com.incors.plaf.alloy;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class AlloyTableUI extends BasicTableUI {
  private PropertyChangeListener componentOrientationHandler;

  public static ComponentUI createUI(JComponent c) {
    return new AlloyTableUI();
  }

  protected void installListeners() {
    super.installListeners();

    componentOrientationHandler = new ComponentOrientationHandler();
    table.addPropertyChangeListener(componentOrientationHandler);
  }

  protected void uninstallListeners() {
    super.uninstallListeners();
    // The null check skips removal when installListeners never created the handler.
    if (componentOrientationHandler != null)
      table.removePropertyChangeListener(componentOrientationHandler);
  }

  private class ComponentOrientationHandler implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent e) {
      if ("componentOrientation".equals(e.getPropertyName())) {
        ComponentOrientation newOrientation = table.getComponentOrientation();
        Enumeration tableColumns = table.getColumnModel().getColumns();
        // A column with no renderer of its own returns null and fails the instanceof test, so only
        // renderers set on a column are updated.
        while (tableColumns.hasMoreElements()) {    // We need to cycle through all the columns and make sure the components in it conform to the CO
          TableColumn column = (TableColumn) tableColumns.nextElement();
          TableCellRenderer renderer = column.getCellRenderer();
          if (renderer instanceof Component) {
            ((Component) renderer).setComponentOrientation(newOrientation);
          }
        }
      }
    }
  }
}
