/*
 * Paints the single-month calendar shown in the date picker's popup, building day dates in GMT or
 * local time according to gmtMode. The overridden hooks supply dates and the time mode to
 * AbstractDatePainter. drawCalendarCell layers each day cell as a filled background, an optional
 * grid line, a dotted outline for the focused cell, and an oval for special days.
 */
package com.elratia.common.client.components.date.datepicker;

import com.elratia.common.client.components.date.common.AbstractDatePainter;
import com.elratia.common.client.components.date.common.CalendarDayCell;
import com.elratia.common.client.components.date.common.DateFormatter;
import com.elratia.common.client.components.date.common.DateUtil;
import com.elratia.common.client.components.date.common.GraphicsConstants;
import com.elratia.common.client.components.date.common.IDateSelector;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Date;

import javax.swing.UIManager;

public class DatePickerPainter extends AbstractDatePainter {

   private boolean gmtMode;

   /**
    * Constructor
    * @param dateSelector
    * @param gmtMode
    */
   public DatePickerPainter(IDateSelector dateSelector, boolean gmtMode) {
      // These fields come from AbstractDatePainter: one month in a one-by-one layout, with a
      // marginX of 5.
      this.dateSelector = dateSelector;
      this.gmtMode = gmtMode;
      marginX = 5;
      numberOfMonthsPerCol = 1;
      numberOfMonthsPerRow = 1;
      numberOfMonthsToBePainted = 1;
   }

   @Override
   protected Date getCurrentDate(Date date, int currentDayOfMonth) {
      if (gmtMode) {
         return DateUtil.getDateGMT(DateFormatter.getYearGMT(date), DateFormatter.getMonthGMT(date), currentDayOfMonth);
      }
      return DateUtil.getDate(DateFormatter.getYear(date), DateFormatter.getMonth(date), currentDayOfMonth);
   }

   @Override
   protected Date getDate(int year, int month, int date) {
      if (gmtMode) {
         return DateUtil.getDateGMT(year, month, date);
      }
      return DateUtil.getDate(year, month, date);
   }

   @Override
   protected boolean isUsingGMT() {
      return gmtMode;
   }

   /**
    * Draws an individual cell.
    * @param g2D
    * @param cell
    */
   @Override
   protected void drawCalendarCell(Graphics2D g2D, CalendarDayCell cell) {
      // Draw background
      if (cell.isSelected()) {
         g2D.setColor(dateSelector.getSelectedDayBackgroundColor());
      }
      else {
         g2D.setColor(dateSelector.getBackgroundColor());
      }
      // Fills the whole cell box. The outlines below subtract 1 from width and height because
      // drawing a rectangle outline covers one pixel more than its size.
      g2D.fillRect(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(), cell.getCellLowerRightX() - cell.getCellUpperLeftX(), cell.getCellLowerRightY() - cell.getCellUpperLeftY());
      if (showGrid) {
         g2D.setColor(UIManager.getColor("controlShadow"));
         g2D.draw(new Rectangle(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(), (cell.getCellLowerRightX() - cell.getCellUpperLeftX()) - 1, (cell.getCellLowerRightY() - cell.getCellUpperLeftY()) - 1));
      }

      // if cell is focused, draw dotted square
      if (cell.isLastFocused()) {
         g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
         // The default stroke is restored right after, so the oval and later cells are not drawn
         // dotted.
         g2D.setStroke(GraphicsConstants.DOTTED_STROKE);
         g2D.draw(new Rectangle(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(), (cell.getCellLowerRightX() - cell.getCellUpperLeftX()) - 1, (cell.getCellLowerRightY() - cell.getCellUpperLeftY()) - 1));
         g2D.setStroke(GraphicsConstants.DEFAULT_STROKE);
      }

      // if cell represents a special date, draw an oval around it.
      if (cell.isSpecial()) {
         g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
         g2D.setStroke(GraphicsConstants.DEFAULT_STROKE);
         g2D.drawOval(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(), (cell.getCellLowerRightX() - cell.getCellUpperLeftX()) - 1, (cell.getCellLowerRightY() - cell.getCellUpperLeftY()) - 1);
      }
   }

}
