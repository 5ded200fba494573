/*
 * A month-view date picker component that draws a OneMonthCalendar model and turns mouse and key
 * input into selection, focus moves and month navigation on that model. A mouse press on a day
 * selects it through the model, which writes the date into its DatePickerModel, and then hides the
 * owning popup. A mouse release on a header arrow moves the month. The keyboard moves focus
 * between days with the arrow keys, selects the focused day with Enter or Space, changes month
 * with Page Up and Page Down, and closes the popup with Escape. Each handler returns at once while
 * the component is disabled.
 */
package com.elratia.common.client.components.date.datepicker;

import com.elratia.common.client.components.date.common.CalendarDayCell;
import com.elratia.common.client.components.date.common.DateSelector;
import com.elratia.common.client.components.date.common.DateSelectorMenu;
import com.elratia.common.client.components.date.common.DateUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPopupMenu;

public class DayPicker extends DateSelector {

    private static final int NORMAL_FONT_SIZE = 11;

    private static final int LARGE_FONT_SIZE = 13;

    private static final Dimension DEFAULT_NORMAL_FONT_DIMENSION = new Dimension(164, 128);

    private static final Dimension DEFAULT_LARGE_FONT_DIMENSION = new Dimension(185, 144);

    private static final Dimension DEFAULT_EXTRA_LARGE_FONT_DIMENSION = new Dimension(248, 176);

    private JPopupMenu popup;

    private OneMonthCalendar modelNavonly;

    public DayPicker(OneMonthCalendar model, JPopupMenu popup, boolean gmtMode) {
        super();

        this.calendarModel = model;
        // Kept with the concrete type so Page Up and Page Down can call setStartingDateNavigation,
        // which OneMonthCalendar declares.
        this.modelNavonly = model;

        this.popup = popup;

        // gmtMode only reaches the painter here; the model got its own flag when it was built.
        this.painter = new DatePickerPainter(this, gmtMode);
        this.setShowYear(true);

        // Swing sends key events only to the focus owner, so without this the key listener below
        // would never fire.
        this.setFocusable(true);

        this.addMouseListener(new DayPickerMouseListener());
        this.addMouseMotionListener(new DayPickerMouseMotionListener());
        this.addKeyListener(new DayPickerKeyListener());
    }

    /**
     * Returns null, so this picker supplies no selector menu.
     */
    public DateSelectorMenu getDateSelectorMenu() {
        return null;
    }

    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }

    /**
     * g must really be a Graphics2D, or the cast throws ClassCastException.
     */
    public void initCalendarSize(Graphics g) {
        this.painter.initCalendarSize((Graphics2D) g);
    }

    private class DayPickerMouseListener extends MouseAdapter {
        public void mousePressed(MouseEvent e) {
            if (!DayPicker.this.isEnabled()) {
                return;
            }
            // The model returns the day cell under the point, or null for a point outside the
            // days, such as the header. A non-null cell means its date is already in the
            // DatePickerModel, so the popup can close. A null result leaves the popup open.
            CalendarDayCell cell = DayPicker.this.calendarModel.toggleCell(e.getX(), e.getY());
            if (cell != null) {
                DayPicker.this.popup.setVisible(false);
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (!DayPicker.this.isEnabled()) {
                return;
            }
            // Arrows are handled on release rather than press. OneMonthCalendar turns hasArrows on
            // in its constructor, so with that model this check passes.
            if (!DayPicker.this.calendarModel.getHasArrows()) {
                return;
            }

            ArrowCell arrowCell = DayPicker.this.calendarModel.getArrowCell(e.getX(), e.getY());

            if (arrowCell != null) {
                // An arrow action calls setStartingDateNavigation, which rebuilds the day cells.
                // Revalidate and repaint follow so the new month is laid out and drawn.
                arrowCell.performAction(e.getX(), e.getY());
            }
            DayPicker.this.revalidate();
            DayPicker.this.repaint();
        }
    }

    public class DayPickerMouseMotionListener extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {

        }

    }

    private class DayPickerKeyListener extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            if (!DayPicker.this.isEnabled()) {
                return;
            }
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                case KeyEvent.VK_SPACE:
                    // The model returns true only when a focused cell was selected and its date
                    // written to the DatePickerModel. The popup then hides; on false,
                    // setVisible(true) keeps it shown.
                    DayPicker.this.popup.setVisible(!DayPicker.this.calendarModel.selectCurrentlyFocusedCalendarCell());
                    break;
                case KeyEvent.VK_ESCAPE:
                    DayPicker.this.popup.setVisible(false);
                    // Consumed so listeners that later check isConsumed can skip the Escape.
                    e.consume();
                    DayPicker.this.repaint();
                    break;
                case KeyEvent.VK_PAGE_UP:
                    // Steps back one month, keeping the day, from the model's starting date.
                    // setStartingDateNavigation rebuilds the month even when it is unchanged.
                    DayPicker.this.modelNavonly.setStartingDateNavigation(
                        DateUtil.getSameDateOfPreviousMonth(
                            DayPicker.this.calendarModel.getStartingDate()));
                    DayPicker.this.revalidate();
                    DayPicker.this.repaint();
                    break;
                case KeyEvent.VK_PAGE_DOWN:
                    DayPicker.this.modelNavonly.setStartingDateNavigation(
                        DateUtil.getSameDateOfNextMonth(
                            DayPicker.this.calendarModel.getStartingDate()));
                    DayPicker.this.revalidate();
                    DayPicker.this.repaint();
                    break;
                // Arrow keys only move the focused cell. Nothing becomes selected until Enter or
                // Space.
                case KeyEvent.VK_LEFT:
                    DayPicker.this.calendarModel.gotoCellLeft();
                    DayPicker.this.repaint();
                    break;
                case KeyEvent.VK_UP:
                    DayPicker.this.calendarModel.gotoCellAbove();
                    DayPicker.this.repaint();
                    break;
                case KeyEvent.VK_RIGHT:
                    DayPicker.this.calendarModel.gotoCellRight();
                    DayPicker.this.repaint();
                    break;
                case KeyEvent.VK_DOWN:
                    DayPicker.this.calendarModel.gotoCellBelow();
                    DayPicker.this.repaint();
                    break;
            }
        }
    }
}
