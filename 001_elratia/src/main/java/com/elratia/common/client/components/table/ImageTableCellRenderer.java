/*
 * Renders a cell as a JLabel whose icon, and optionally its text and foreground color, are looked
 * up in hashtables keyed by the cell value. The wrapped DefaultTableCellRenderer formats the label
 * first. This class then sets the icon and alignment on every call, and the text and color when
 * their settings apply, since the child renderer returns the same label for every cell. The images
 * table is required; the text and color tables may be null.
 */
package com.elratia.common.client.components.table;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Color;
import java.awt.Component;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class ImageTableCellRenderer
implements TableCellRenderer
{
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ImageTableCellRenderer.class);

   private TableCellRenderer childRenderer = null;

   private Hashtable text = null;
   private Hashtable images = null;
   private Hashtable fgColors = null;
   /**
    * A SwingConstants horizontal alignment value applied on every call. The vertical alignment
    * defaults to CENTER unless the six-argument constructor sets it.
    */
   private int alignment;
   private int vertical = SwingConstants.CENTER;
   /**
    * Consulted only when there is no text table: true keeps the child's text for the value, and
    * false blanks the label.
    */
   private boolean showValue = false;

   public ImageTableCellRenderer(Hashtable text, Hashtable images, int alignment, boolean showValue)
   {
      if (images == null)
         throw new NullPointerException(rbh.getText("null_image_hashtable"));

      childRenderer = new DefaultTableCellRenderer();

      this.text = text;
      this.images = images;
      this.alignment = alignment;
      this.showValue = showValue;
   }

   public ImageTableCellRenderer(Hashtable text, Hashtable images, Hashtable foregroundColors, int alignment, boolean showValue)
   {
      this(text, images, alignment, showValue);

      fgColors = foregroundColors;
   }
   
   public ImageTableCellRenderer(Hashtable text, Hashtable images, Hashtable foregroundColors, int alignment, boolean showValue, int vertical)
   {
      this(text, images, alignment, showValue);

      fgColors = foregroundColors;
      this.vertical = vertical;
   }


   public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column)
   {
      JLabel comp = (JLabel)childRenderer.getTableCellRendererComponent(table,
                                                                        value,
                                                                        isSelected,
                                                                        hasFocus,
                                                                        row,
                                                                        column);
      // The null check is needed because Hashtable.get(null) throws. A value with no entry in
      // images also gets no icon.
      comp.setIcon(value == null ? null : (ImageIcon)images.get(value));

      if (fgColors != null && !isSelected)
      {
         // Selected cells keep the child's selection color. An unselected value with no color
         // entry falls back to the table foreground, so a color set for an earlier cell does not
         // carry over.
         Color temp = value == null ? null : (Color)fgColors.get(value);
         if (temp != null)
            comp.setForeground(temp);
         else
            comp.setForeground(table.getForeground());
      }

      if (text != null)
      {
         // A value missing from the text table gives null text, so the label shows nothing instead
         // of the raw value.
         comp.setText(value == null ? null : (String)text.get(value));
      }
      else if (!showValue)
      {
         comp.setText("");
      }

      comp.setHorizontalAlignment(alignment);
      comp.setVerticalAlignment(vertical);

      return comp;
   }
}
