package com.elratia.common.client.tmreports;

import com.elratia.common.client.components.table.ColumnDefinition;

import javax.swing.table.TableCellRenderer;

public class ReportColumnDefinition extends ColumnDefinition
{   
   /**
    * Values stored in alignment and copied onto each ReportField when a row is written.
    */
   public static final int ALIGN_LEFT = 0;
   public static final int ALIGN_CENTER = 1;
   public static final int ALIGN_RIGHT = 2;
   
   /**
    * Width in characters used for text report column sizes; zero until set.
    */
   int characterWidth = 0;
   int alignment = ALIGN_LEFT;
   
   /**
    * This is used when we can NOT include the HTML for this column to be printed (fixed font).
    * This would include all site/system names and AS/400 User IDs.  These items can have
    * underscores (_) in them.
    */
   boolean nonBreakingHTMLColumn = false;

   /**
    * Defaults alignment to ALIGN_LEFT.
    */
   public ReportColumnDefinition(String displayName, int preferredWidth, boolean sizeWidthToFit, TableCellRenderer renderer, int characterWidth)
   {
      this(displayName, preferredWidth, sizeWidthToFit, renderer, characterWidth, ReportColumnDefinition.ALIGN_LEFT);
   }

   public ReportColumnDefinition(String displayName, int preferredWidth, boolean sizeWidthToFit, TableCellRenderer renderer, int characterWidth, int alignment)
   {
      super(displayName, preferredWidth, sizeWidthToFit, renderer);
      this.alignment = alignment;
      this.characterWidth = characterWidth;
   }

   public int getCharacterWidth()
   {
      return characterWidth;
   }

   public void setCharacterWidth(int characterWidth)
   {
      this.characterWidth = characterWidth;
   }

   public int getAlignment()
   {
      return alignment;
   }
   
   public void setAlignment(int alignment)
   {
      this.alignment = alignment;        
   }

   public boolean isNonBreakingHTMLColumn()
   {
      return nonBreakingHTMLColumn;
   }

   public void setNonBreakingHTMLColumn(boolean nonBreakingHTMLColumn)
   {
      this.nonBreakingHTMLColumn = nonBreakingHTMLColumn;
   }
}
