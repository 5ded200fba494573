package com.elratia.common.client.components.table;

import com.elratia.common.core.busobj.FormattedNumber;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is intended to be used to render numeric and non-numeric column
 * types differently in a Jtable.
 */
public class MixedColumnRenderer extends DefaultTableCellRenderer
{

   private static final ResourceBundleHandler rbh = ResourceBundleHandler
      .getHandler(MixedColumnRenderer.class);

   public static final int MIXED = -1;


   private int align;
   private int pad;
   private NumberFormat formatter;


   /**
    * @param align the horizontal alignment; invalid values fall back to MIXED
    */
   public MixedColumnRenderer(int align)
   {
      super();
      // An invalid alignment does not fail construction; the renderer falls back to MIXED.
      try
      {
         setAlignment(align);
      }
      catch (RuntimeException ex)
      {
         setAlignment(MIXED);
      }

      this.formatter = NumberFormat.getNumberInstance();
      this.pad = 3;
   }


   /**
    * Sets the number formatter used to format Numeric objects Defaults to the
    * general formatter of the JVM
    * 
    * @param newFormat to be used to format Numeric objects
    */
   public void setNumberFormatter(NumberFormat newFormat)
   {
      this.formatter = newFormat;
   }


   public NumberFormat getNumberFormatter()
   {
      return this.formatter;
   }


   /**
    * Allows for setting the horizontal alignment for the renderer
    * 
    * @param alignment MixedColumnRenderer.LEFT, RIGHT, CENTER or MIXED
    */
   public void setAlignment(int alignment)
   {

      if (alignment != JLabel.RIGHT && alignment != JLabel.LEFT && alignment != JLabel.CENTER
         && alignment != MIXED)
      {
         throw new RuntimeException(rbh.getMsg("invalid_alignment", String.valueOf(alignment)));
      }

      this.align = alignment;
   }


   public int getAlignment()
   {
      return this.align;
   }


   /**
    * Sets the amount of padding used to line up right-aligned values; one
    * less than this number of spaces is appended.
    * 
    * @param padding between 0 and 256
    */
   public void setPadNumber(int padding)
   {

      if (padding < 0 || padding > 256)
         throw new RuntimeException(rbh.getMsg("invalid_padding", String.valueOf(padding)));

      this.pad = padding;
   }


   public int getPadNumber()
   {
      return this.pad;
   }


   public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
      boolean hasFocus, int row, int column)
   {
      int alignment = this.align;
      Object vals;
      // Null renders as an empty string and other non-numeric values as their toString, keeping
      // the set alignment; only Number and FormattedNumber are treated as numbers.
      if (value == null || (!(value instanceof Number) && !(value instanceof FormattedNumber)))
      {
         if (value != null)
         {
            vals = value.toString();
         }
         else
         {
            vals = "";
         }
      }
      else
      {
         // MIXED right-aligns numbers and, through the default case below, left-aligns everything
         // else.
         if (this.align == MIXED)
            alignment = JLabel.RIGHT;

         if (value instanceof FormattedNumber)
         {
            // A FormattedNumber is passed on as is; the label shows its own toString rather than
            // the formatter's output.
            vals = value;
         }
         else
         {
            vals = this.formatter.format(value);
         }
      }

      // Padding is added only for right alignment, pad - 1 spaces; with the default pad of 3,
      // "1,234" becomes "1,234  ".
      if (alignment == JLabel.RIGHT && this.pad > 0)
      {
         StringBuffer sb = new StringBuffer(this.pad);
         for (int i = 1; i < this.pad; i++)
         {
            sb.append(" ");
         }
         vals = vals + sb.toString();
      }

      JLabel label =
         (JLabel) super.getTableCellRendererComponent(table, vals, isSelected, hasFocus, row,
            column);
      switch (alignment)
      {
         // The JLabel constants RIGHT, CENTER and LEFT are inherited through
         // DefaultTableCellRenderer, so they match the values checked in setAlignment.
         case MixedColumnRenderer.RIGHT:
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            break;
         case MixedColumnRenderer.CENTER:
            label.setHorizontalAlignment(SwingConstants.CENTER);
            break;
         case MixedColumnRenderer.LEFT:
         default:
            label.setHorizontalAlignment(SwingConstants.LEFT);
      }

      return label;
   }
}
