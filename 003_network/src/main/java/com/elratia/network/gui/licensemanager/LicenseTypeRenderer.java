/*
 * Draws the license status column. A DefaultTableCellRenderer supplies the label, with its text,
 * colours and selection state. When the cell value is a LicenseTypeObject, its image code then
 * chooses the icon. Other values are returned without any icon change.
 */
package com.elratia.network.gui.licensemanager;

import com.elratia.network.gui.images.NETImages;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class LicenseTypeRenderer implements TableCellRenderer {

     /**
      * The cast below holds because DefaultTableCellRenderer is a JLabel; this one instance is
      * reused for every cell the renderer draws.
      */
     private TableCellRenderer childRenderer = new DefaultTableCellRenderer();

     private static final ImageIcon IMG_PERM = NETImages.getImage("com/elratia/network/gui/images/permenant-license.png");
     private static final ImageIcon IMG_TEMP = NETImages.getImage("com/elratia/network/gui/images/tem-license.png");
     private static final ImageIcon IMG_INVALID = NETImages.getImage("com/elratia/network/gui/images/invalid-license.png");
     private static final ImageIcon IMG_EMPTY = NETImages.getImage("com/elratia/common/client/images/empty_action_16.gif");
     private static final ImageIcon IMG_TERM = NETImages.getImage("com/elratia/network/gui/images/tem-license.png");

     public LicenseTypeRenderer() {
     }

     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
               int row, int column) {
          JLabel comp = (JLabel) childRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                    column);

          if (value instanceof LicenseTypeObject) {
               LicenseTypeObject license = (LicenseTypeObject) value;
               // Codes follow LicenseManagerTM: 1 gives the permanent icon, 2 temporary, 3 or 4
               // invalid, 5 the term icon, and anything else, including 0 for an unknown status,
               // the empty icon.
               switch (license.getImage()) {
               case 1:
                    comp.setIcon(IMG_PERM);
                    break;
               case 2:
                    comp.setIcon(IMG_TEMP);
                    break;
               case 3:
               case 4:
                    comp.setIcon(IMG_INVALID);
                    break;
               case 5:
                    comp.setIcon(IMG_TERM);
                    break;
               default:
                    comp.setIcon(IMG_EMPTY);
                    break;
               }
          }

          return comp;
     }
}
