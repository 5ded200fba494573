package com.elratia.common.client.components.date.datepicker;

import java.awt.BorderLayout;
import java.awt.Graphics;

import javax.swing.JPopupMenu;

public class DatePickerPopupMenu extends JPopupMenu {

   private DayPicker dayPicker;

   /**
    * Constructor
    * 
    * @param oneMonthCalendar
    */
   public DatePickerPopupMenu(OneMonthCalendar oneMonthCalendar) {
      this(oneMonthCalendar, false);
   }

   /**
    * Constructor
    * @param oneMonthCalendar
    * @param gmtMode
    */
   public DatePickerPopupMenu(OneMonthCalendar oneMonthCalendar, boolean gmtMode) {
      super();
      // The DayPicker is given this popup so it can act on the menu that hosts it.
      dayPicker = new DayPicker(oneMonthCalendar, this, gmtMode);

      // Use a lightweight popup
      setLightWeightPopupEnabled(true);
      setLayout(new BorderLayout());
      add(dayPicker);
   }

   /* (non-Javadoc)
    * @see javax.swing.JPopupMenu#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean status) {
      super.setEnabled(status);
      dayPicker.setEnabled(status);
   }

   /**
    * Requests focus for the dayPicker object
    */
   @Override
   public void requestFocus() {
      // Redirects focus to the day grid so arrow and Enter keys act on it as soon as the popup
      // appears.
      dayPicker.requestFocus();
   }

   /**
    * Sets whether the calendar draws grid lines around its day cells
    * @param showGrid - true to draw the grid
    */
   public void setShowGrid(boolean showGrid) {
      dayPicker.setShowGrid(showGrid);
   }

   /**
    * Checks whether the calendar draws grid lines around its day cells
    * @return true if the grid is drawn
    */
   public boolean getShowGrid() {
      return dayPicker.getShowGrid();
   }

   /**
    * Initializes the calendar's size using the given graphics object
    * @param graphics
    */
   public void initCalendarSize(Graphics graphics) {
      // Called before each show so the preferred size used to place the popup is current.
      dayPicker.initCalendarSize(graphics);
   }

}
