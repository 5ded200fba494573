/*
 * A one-month calendar model that keeps its selected date in a DatePickerModel and builds the
 * cells a DayPicker draws. setStartingDate and setStartingDateNavigation fix the shown year and
 * month, and populateMonth rebuilds one month cell, with previous and next arrow actions, plus one
 * day cell per day. Days outside a window from eighty years before today to twenty years after are
 * flagged out of range. Clicks and keyboard selection go through toggleCell(x, y) and
 * selectCurrentlyFocusedCalendarCell, which copy the chosen day's date into the DatePickerModel.
 * The gmtMode flag picks the GMT variants of the date helpers and cell classes.
 */
package com.elratia.common.client.components.date.datepicker;

import com.elratia.common.client.components.date.common.AbstractCalendarModel;
import com.elratia.common.client.components.date.common.CalendarDayCell;
import com.elratia.common.client.components.date.common.CalendarDayCellGMT;
import com.elratia.common.client.components.date.common.CalendarDays;
import com.elratia.common.client.components.date.common.CalendarMonthCell;
import com.elratia.common.client.components.date.common.CalendarMonthCellGMT;
import com.elratia.common.client.components.date.common.DateFormatter;
import com.elratia.common.client.components.date.common.DateUtil;
import com.elratia.common.client.components.date.common.IMenuAction;

import java.util.Date;

public class OneMonthCalendar extends AbstractCalendarModel {

    /**
     * Holds the selected date. toggleCell(x, y), selectCurrentlyFocusedCalendarCell and
     * setSelectedDate write it, and toggleCell() reads it back.
     */
    private DatePickerModel datePickerModel;

    private boolean gmtMode;

    /**
     * Leaves every field at its default, including a null datePickerModel and calendarDays.
     */
    private OneMonthCalendar() {
    }

    public OneMonthCalendar(DatePickerModel datePickerModel) {
        // Defaults to local time rather than GMT.
        this(datePickerModel, false);
    }

    public OneMonthCalendar(DatePickerModel datePickerModel, boolean gmtMode) {
        this.gmtMode = gmtMode;
        this.calendarDays = new CalendarDays();
        if (gmtMode) {
            this.maxDate = DateUtil.get20YearsAfterTodayDateGMT();
            this.minDate = DateUtil.get80YearsBeforeTodayDateGMT();
        }
        else {
            this.maxDate = DateUtil.get20YearsAfterTodayDate();
            this.minDate = DateUtil.get80YearsBeforeTodayDate();
        }
        this.exclusiveSelection = true;
        // Must be set before setStartingDate below, because populateMonth passes hasArrows to the
        // month cell it builds.
        this.hasArrows = true;

        // Assigned before setStartingDate because that method ends in toggleCell(), which reads
        // datePickerModel.getDate() and would throw on null.
        this.datePickerModel = datePickerModel;
        setStartingDate(datePickerModel.getDate());
    }

    /**
     * A null date falls back to today. The cells are rebuilt only when the year or month differs
     * from the one shown, so picking another day of the same month reuses the existing cells. The
     * selected cell is toggled again in every case.
     */
    public void setStartingDate(Date startingDate) {
        Date wDate = startingDate;
        if (wDate == null) {
            if (gmtMode) {
                wDate = DateUtil.getTodaysDateGMT();
            }
            else {
                wDate = DateUtil.getTodaysDate();
            }
        }
        int year = 0;
        int month = 0;
        if (gmtMode) {
            year = DateFormatter.getYearGMT(wDate);
            month = DateFormatter.getMonthGMT(wDate);
        }
        else {
            year = DateFormatter.getYear(wDate);
            month = DateFormatter.getMonth(wDate);
        }
        if ((year != this.startingYear) || (month != this.startingMonth)) {
            this.startingYear = year;
            this.startingMonth = month;
            populateMonth(this.startingMonth);
        }
        toggleCell();
    }

    /**
     * Unlike setStartingDate, this always rebuilds the cells. It reads the year, month and today's
     * fallback date with the non-GMT helpers whatever gmtMode is.
     */
    public void setStartingDateNavigation(Date startingDate) {
        Date wDate = startingDate;
        if (wDate == null) {
            wDate = DateUtil.getTodaysDate();
        }

        this.startingYear = DateFormatter.getYear(wDate);
        this.startingMonth = DateFormatter.getMonth(wDate);
        populateMonth(this.startingMonth);
        toggleCell();
    }

    /**
     * Clears and refills both cell lists, so exactly one month cell and one cell per day remain
     * afterwards. The month cell takes startingMonth, while the day dates take currentMonth. Every
     * caller shown passes startingMonth.
     */
    private void populateMonth(int currentMonth) {
        CalendarMonthCell calendarMonthCell = null;
        if (gmtMode) {
            calendarMonthCell = new CalendarMonthCellGMT(DateUtil.getDateGMT(
                startingYear,
                startingMonth,
                1), hasArrows);
        }
        else {
            calendarMonthCell = new CalendarMonthCell(DateUtil.getDate(
                startingYear,
                startingMonth,
                1), hasArrows);
        }
        calendarMonthCell.setLeftArrowCell(new ArrowCell(
            new GotoPreviousMonthAction()));
        calendarMonthCell.setRightArrowCell(new ArrowCell(
            new GotoNextMonthAction()));
        this.calendarMonths.removeAllCells();
        this.calendarMonths.add(calendarMonthCell);

        this.calendarDays.removeAllCells();
        // The day count comes from the month cell, so a month gets 28 to 31 cells.
        for (int i = 1; i <= calendarMonthCell.getNumberOfDaysInMonth(); i++) {
            CalendarDayCell calendarDayCell = null;
            if (gmtMode) {
                calendarDayCell = new CalendarDayCellGMT(DateUtil.getDateGMT(
                    startingYear,
                    currentMonth,
                    i));
            }
            else {
                calendarDayCell = new CalendarDayCell(DateUtil.getDate(
                    startingYear,
                    currentMonth,
                    i));
            }
            // A null bound leaves that side open. Out-of-range days are still added, only flagged.
            if (((this.minDate != null) && (calendarDayCell.getDate().before(
                this.minDate))) || ((this.maxDate != null) && (calendarDayCell
                .getDate().after(this.maxDate)))) {
                calendarDayCell.setOutsideRange(true);
            }

            this.calendarDays.add(calendarDayCell);
        }
    }

    public CalendarMonthCell getMonthCell(Date date) {
        return this.calendarMonths.getCell(date);
    }

    /**
     * Short-circuit or: an arrow cell is tried only when no day cell takes focus at the point.
     */
    public boolean focusCell(int x, int y) {
        return (this.calendarDays.focusCell(x, y) || this.calendarMonths
            .focusArrowCell(x, y));
    }

    /**
     * This is how a click reaches the DatePickerModel. A null cell leaves the stored date alone.
     */
    public CalendarDayCell toggleCell(int x, int y) {
        CalendarDayCell patternDayCell = super.toggleCell(x, y);
        if (patternDayCell != null) {
            this.datePickerModel.setDate(patternDayCell.getDate());
        }
        return patternDayCell;
    }

    public boolean selectCurrentlyFocusedCalendarCell() {
        boolean success = super.selectCurrentlyFocusedCalendarCell();
        if (!success) {
            return false;
        }
        // Assumes the focused cell in calendarDays is a CalendarDayCell, as populateMonth builds
        // only those.
        this.datePickerModel
            .setDate(((CalendarDayCell) this.calendarDays.getCurrentlyFocusedCell())
                .getDate());
        return true;
    }

    public void clearMonth(int x, int y) {
    }

    /**
     * Ignores the point and joins the raw month number and the year with a space, not a month
     * name.
     */
    public String getMonthText(int x, int y) {
        return this.startingMonth + " " + this.startingYear;
    }

    public void clearAll() {
    }

    public DatePickerModel getDatePickerModel() {
        return this.datePickerModel;
    }

    /**
     * The model is updated first, so the toggleCell() at the end of setStartingDate marks this
     * same date.
     */
    public void setSelectedDate(Date date) {
        if (this.datePickerModel != null) {
            this.datePickerModel.setDate(date);
        }
        setStartingDate(date);
    }
    
    public Date getSelectedDate() {
        return this.datePickerModel.getDate();
    }

    /**
     * Passes the DatePickerModel's date to the inherited toggleCell(Date).
     */
    public void toggleCell() {
        toggleCell(this.datePickerModel.getDate());
    }

    /**
     * Fitted to the right arrow cell in populateMonth. It ignores the click point and moves to the
     * same day of the next month.
     */
    private class GotoNextMonthAction implements IMenuAction {
        public void performAction(int x, int y) {
            setStartingDateNavigation(DateUtil
                .getSameDateOfNextMonth(getStartingDate()));
        }

        public String getName() {
            return "";
        }
    }

    /**
     * The left arrow counterpart, moving to the same day of the previous month.
     */
    private class GotoPreviousMonthAction implements IMenuAction {
        public void performAction(int x, int y) {
            setStartingDateNavigation(DateUtil
                .getSameDateOfPreviousMonth(getStartingDate()));
        }

        public String getName() {
            return "";
        }
    }
}
