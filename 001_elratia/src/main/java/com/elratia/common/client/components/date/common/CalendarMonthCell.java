/*
 * Month cell that wraps a Date as its object and derives the month number, year, display text and
 * day count from it through DateFormatter and DateUtil. It can also hold a left and a right
 * ArrowCell for hit-testing and mouse-over highlighting, and both must be set before getArrowCell
 * or focusArrowCell is called. The showYear flag, usually pushed in by the owning collection,
 * chooses whether the month text includes the year.
 */
package com.elratia.common.client.components.date.common;

import com.elratia.common.client.components.date.datepicker.ArrowCell;

import java.util.Date;

public class CalendarMonthCell extends Cell {
    private boolean hasArrows;
    /**
     * Protected so the GMT subclass can read it when it builds its own month text.
     */
    protected boolean showYear;
    private ArrowCell leftArrowCell;
    private ArrowCell rightArrowCell;

    public CalendarMonthCell(Date date) {
        super(date);
    }

    public CalendarMonthCell(Date date, boolean hasArrows) {
        super(date);
        this.hasArrows = hasArrows;
    }

    public Date getDate() {
        return (Date) getObject();
    }

    public int getMonth() {
        return DateFormatter.getMonth(getDate());
    }

    public int getYear() {
        return DateFormatter.getYear(getDate());
    }

    public String getMonthText() {
        if (showYear) {
            return DateFormatter.getFullMonthYearText(getDate());
        }
        else {
            return DateFormatter.getFullMonthText(getDate());
        }

    }

    public int getNumberOfDaysInMonth() {
        return DateUtil.getNumberOfDaysInMonth(getDate());
    }

    public void setShowYear(boolean showYear) {
        this.showYear = showYear;
    }

    public boolean getHasArrows() {
        return hasArrows;
    }

    public void setHasArrows(boolean hasArrows) {
        this.hasArrows = hasArrows;
    }

    /**
     * The left arrow is tested first, so a point inside both areas returns the left one, and null
     * means neither arrow contains the point.
     */
    public ArrowCell getArrowCell(int x, int y) {
        if (leftArrowCell.contains(x, y))
            return leftArrowCell;
        else if (rightArrowCell.contains(x, y))
            return rightArrowCell;
        else
            return null;
    }

    public void setLeftArrowCell(ArrowCell arrowCell) {
        leftArrowCell = arrowCell;
    }

    public void setRightArrowCell(ArrowCell arrowCell) {
        rightArrowCell = arrowCell;
    }

    public ArrowCell getLeftArrowCell() {
        return leftArrowCell;
    }

    public ArrowCell getRightArrowCell() {
        return rightArrowCell;
    }

    public boolean focusArrowCell(int x, int y) {
        // Both highlights are cleared first so that at most one arrow ends up marked, and the
        // right arrow is tested before the left.
        rightArrowCell.setMouseOver(false);
        leftArrowCell.setMouseOver(false);
        if (rightArrowCell.contains(x, y)) {
            rightArrowCell.setMouseOver(true);
            return true;
        }
        else if (leftArrowCell.contains(x, y)) {
            leftArrowCell.setMouseOver(true);
            return true;
        }
        else {
            return true;
        }
    }
}
