package com.elratia.common.client.components.date.common;

import com.elratia.common.client.components.date.datepicker.ArrowCell;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.util.Date;

import javax.swing.UIManager;

/**
 * Shared painting logic for a grid of months, each 7 columns by 6 rows of day cells. It also
 * writes the on-screen coordinates of each day, month and arrow cell back into the model's cells
 * so mouse hit-testing works.
 */
public abstract class AbstractDatePainter {

	// The number of pixels of margin surrounding the calendar.
	protected int marginX = 10;
	protected int marginY = 5;

	// The number of pixels of margin surrounding the days inside each month and
	// the number of pixels of margin off the side of a month so that the
	// arrows have room to be drawn.
	protected static final int INNER_MONTH_MARGIN = 3;
	protected static final int MENU_ITEM_MARGIN = 2;

	// The number of days in a week.
	protected static final int NUMBER_OF_DAYS_PER_WEEK = 7;

	// The number of rows of days to paint per month.
	protected static final int NUMBER_OF_ROWS_PER_MONTH = 6;

	// The number of columns of days to paint per month.
	protected static final int NUMBER_OF_COLS_PER_MONTH = 7;

	// The number of months to be painted.
	protected int numberOfMonthsToBePainted;

	// The number of months per row.
	protected int numberOfMonthsPerRow;

	// The number of rows of months.
	protected int numberOfMonthsPerCol;

	// The width of an individual cell.
	protected int cellWidth;

	// The height of an individual cell.
	protected int cellHeight;

	// This is the descent below the baseline. I don't have to continuously
	// request it if I store it here.
	protected int textDescent;

	// Whether or not the grid is shown.
	protected boolean showGrid;

	// The calendar facet used to get all of the settings.
	protected IDateSelector dateSelector;

	/**
	 * Sets the flag indicating whether or not the gridlines are shown.
	 * 
	 * @param showGrid
	 *            The flag indicating whether or not the gridlines are shown.
	 */
	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	/**
	 * Gets the width of an individual cell.
	 */
	public int getCellWidth() {
		return cellWidth;
	}

	/**
	 * Gets the height of an individual cell.
	 */
	public int getCellHeight() {
		return cellHeight;
	}

	/**
	 * Determines where the given text should start so that it's centered over
	 * some interval.
	 * 
	 * @param string
	 *            The text to be painted.
	 * @param beginX
	 *            The start of the interval.
	 * @param endX
	 *            The end of the interval.
	 * @return The position where the text should begin.
	 */
	protected int getTextStartingXPosition(Graphics2D g2D, String string, int beginX, int endX) {
		// Integer division centers the text. For example, with an interval of 10 to 40 and text 8
		// pixels wide: 25 - 4 = 21.
		return (beginX + endX) / 2 - g2D.getFontMetrics().stringWidth(string) / 2;
	}

	/**
	 * Works out which row of the month the given day should be painted on.
	 * 
	 * @param startingDayColumn
	 *            The offset of the starting cell of the calendar from the
	 *            beginning of the week.
	 * @param currentDate
	 *            The current day of the month.
	 * @return The row where the current day should begin.
	 */
	protected int getActualStartingWeekRow(int startingDayColumn, int currentDate) {
		// This is integer division before the double conversion, so Math.floor has nothing left to
		// round. For example, a month starting at column 3, day 5: (3+5-1)/7 = 1, giving row 2.
		// Rows are counted from 1, so the first week's lower edge is one cell below the heading.
		double temp = (startingDayColumn + currentDate - 1) / NUMBER_OF_DAYS_PER_WEEK;
		return ((int) Math.floor(temp)) + 1;
	}

	/**
	 * Works out which column of the week the given day should be painted in.
	 * 
	 * @param startingDayColumn
	 *            The offset of the starting cell of the calendar from the
	 *            beginning of the week.
	 * @param currentDate
	 *            The current day of the month.
	 * @return The column where the current day should begin.
	 */
	protected int getActualStartingDayColumn(int startingDayColumn, int currentDate) {
		// For example, with offset 3 and day 5: (3+5-1) % 7 = 0, so the day falls in the first
		// column.
		return (startingDayColumn + currentDate - 1) % NUMBER_OF_DAYS_PER_WEEK;
	}

	/**
	 * Gets the hight of an individual month heading cell.
	 */
	protected int getMonthHeadingHeight() {
		return cellHeight;
	}

	/**
	 * Gets the hight of an individual day heading cell.
	 */
	protected int getDayHeadingHeight() {
		return cellHeight;
	}

	/**
	 * Gets the hight of an individual month.
	 */
	protected int getMonthHeight() {
		// The height is 6 rows of days plus the month and day headings plus the top and bottom
		// inner margins. Six rows cover a 31-day month starting late in the week.
		return cellHeight * NUMBER_OF_ROWS_PER_MONTH + getMonthHeadingHeight()
				+ getDayHeadingHeight() + INNER_MONTH_MARGIN * 2;
	}

	/**
	 * Gets the width of an individual month.
	 */
	protected int getMonthWidth() {
		return cellWidth * NUMBER_OF_COLS_PER_MONTH + INNER_MONTH_MARGIN * 2;
	}

	/**
	 * Gets the height of the entire calendar.
	 */
	protected int getCalendarHeight() {
		return getMonthHeight() * numberOfMonthsPerCol;
	}

	/**
	 * Gets the width of the entire calendar.
	 */
	protected int getCalendarWidth() {
		return getMonthWidth() * numberOfMonthsPerRow;
	}

	/**
	 * Gets the height of the entire calendar factoring in the margins
	 */
	public int getAdjustedCalendarHeight() {
		return getCalendarHeight() + marginY * 2;
	}

	/**
	 * Gets the width of the entire calendar factoring in the margins
	 */
	public int getAdjustedCalendarWidth() {
		return getCalendarWidth() + marginX * 2;
	}

	/**
	 * Figures out the size of the individual cells and sets the cellHeight and
	 * cellWidth parameters accordingly.
	 * 
	 * @param g2D
	 *            A graphics handle used for figuring out the sizes of the
	 *            cells.
	 */
	public void initCalendarSize(Graphics2D g2D) {
		FontMetrics fontMetrics = g2D.getFontMetrics(dateSelector.getTextFont());
		cellHeight = fontMetrics.getHeight();
		// The width fits three 'N' characters, enough for two-digit day numbers with some padding.
		cellWidth = fontMetrics.charWidth('N') * 3;
		// Under the Windows look and feel the cells get 3 extra pixels of width.
		if ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel".equals(UIManager.getLookAndFeel().getClass().getName())) {
			cellWidth += 3;
		}
		// This is the descent below the baseline. I don't have to continuously
		// request
		// it if I store it here.
		textDescent = fontMetrics.getDescent();
	}

	/**
	 * Draws the calendar frame with all of the arrows, along with a month
	 * heading for each of the months that have been selected to display.
	 * 
	 * @param g2D
	 *            A graphics handle used for drawing the calendar frame.
	 */
	protected void drawCalendarFrame(Graphics2D g2D) {
		g2D.setColor(dateSelector.getBackgroundColor());
		// The frame is offset by the margins; getAdjustedCalendarWidth and
		// getAdjustedCalendarHeight include those margins so the component is sized to fit.
		g2D.fillRect(marginX, marginY, getCalendarWidth(), getCalendarHeight());
		g2D.setColor(UIManager.getColor("Control.borderColor"));
		g2D.drawRect(marginX, marginY, getCalendarWidth(), getCalendarHeight());

		int currentRow;
		int currentCol;

		// Fill the background of all of the month name cells.
		for (currentRow = 0; currentRow < numberOfMonthsPerCol; ++currentRow) {
			g2D.setColor(dateSelector.getHeaderBackgroundColor());
			g2D.fillRect(marginX, marginY + getMonthHeight() * currentRow,
					getCalendarWidth(), getMonthHeadingHeight());
			g2D.setColor(UIManager.getColor("Control.borderColor"));
			g2D.drawLine(marginX, marginY + getMonthHeight() * currentRow,
					marginX + getCalendarWidth(), marginY + getMonthHeight()
							* currentRow);
			g2D.drawLine(marginX, marginY + getMonthHeadingHeight()
					+ getMonthHeight() * currentRow,
					marginX + getCalendarWidth(), marginY
							+ getMonthHeadingHeight() + getMonthHeight()
							* currentRow);
		}

		// Draw all of the vertical lines
		for (currentCol = 0; currentCol < numberOfMonthsPerRow; ++currentCol) {
			g2D.drawLine(marginX + getMonthWidth() * currentCol, marginY,
					marginX + getMonthWidth() * currentCol, marginY
							+ getCalendarHeight());
		}

		if (getCalendarModel().getHasYearArrows()) {
			// This creates the arrows (polygons)
			GeneralPath leftArrow = new GeneralPath();
			// The year arrows sit in the horizontal margins (x 1 to 9 on the left, 2 to 10 past
			// the right edge), 16 pixels tall and centered on the calendar height. marginY is not
			// added to the vertical center.
			leftArrow.moveTo(1, getCalendarHeight() / 2);
			leftArrow.lineTo(9, getCalendarHeight() / 2 + 8);
			leftArrow.lineTo(9, getCalendarHeight() / 2 - 8);
			leftArrow.closePath();

			GeneralPath rightArrow = new GeneralPath();
			rightArrow.moveTo(marginX + getCalendarWidth() + 10, getCalendarHeight() / 2);
			rightArrow.lineTo(marginX + getCalendarWidth() + 2, getCalendarHeight() / 2 + 8);
			rightArrow.lineTo(marginX + getCalendarWidth() + 2, getCalendarHeight() / 2 - 8);
			rightArrow.closePath();

			ArrowCell leftArrowCell = getCalendarModel().getLeftYearArrowCell();
			// The path is stored on the model's arrow cell so that later mouse events can hit-test
			// against what was drawn.
			leftArrowCell.setArrow(leftArrow);

			ArrowCell rightArrowCell = getCalendarModel().getRightYearArrowCell();
			rightArrowCell.setArrow(rightArrow);

			// Assign the color for the arrows
			g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
			// Outside range is checked first, so an arrow outside the range shows its
			// outside-range color even while the mouse is over it. Hovering draws only the
			// outline, while other states fill the arrow.
			if (leftArrowCell.isOutsideRange()) {
				g2D.setColor(dateSelector.getOutsideRangeArrowColor());
				g2D.fill(leftArrow);
			} else if (leftArrowCell.isMouseOver()) {
				g2D.setColor(dateSelector.getMouseOverArrowColor());
				g2D.draw(leftArrow);
			} else {
				g2D.setColor(dateSelector.getArrowColor());
				g2D.fill(leftArrow);
			}

			if (rightArrowCell.isOutsideRange()) {
				g2D.setColor(dateSelector.getOutsideRangeArrowColor());
				g2D.fill(rightArrow);
			} else if (rightArrowCell.isMouseOver()) {
				g2D.setColor(dateSelector.getMouseOverArrowColor());
				g2D.draw(rightArrow);
			} else {
				g2D.setColor(dateSelector.getArrowColor());
				g2D.fill(rightArrow);
			}
		}

	}

	protected ICalendarModel getCalendarModel() {
		return dateSelector.getCalendarModel();
	}

	// ////////////////////////////////////////////////////////////////////
	// This area contains all of the functions having to do with painting
	// each individual a cell that is a calendar cell
	// ////////////////////////////////////////////////////////////////////

	/**
	 * Paints the given cell.
	 * 
	 * @param g2D
	 *            The graphics handle to paint the cell.
	 * @param cell
	 *            The cell to be painted.
	 */
	protected void drawCalendarCell(Graphics2D g2D, CalendarDayCell cell) {
		if (cell.isSelected()) {
			g2D.setColor(dateSelector.getSelectedDayBackgroundColor());
		} else {
			g2D.setColor(dateSelector.getBackgroundColor());
		}
		g2D.fillRect(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(),
				cell.getCellLowerRightX() - cell.getCellUpperLeftX(), cell.getCellLowerRightY()
						- cell.getCellUpperLeftY());

		if (showGrid) {
			g2D.setColor(UIManager.getColor("controlShadow"));
			// The width and height are reduced by 1 so the outline stays inside the cell's filled
			// area.
			g2D.draw(new Rectangle(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(),
					cell.getCellLowerRightX() - cell.getCellUpperLeftX() - 1, cell.getCellLowerRightY()
							- cell.getCellUpperLeftY() - 1));
		}

		// The dotted focus box is drawn only while the selector owns focus, and the default stroke
		// is restored afterwards so later drawing is not dotted.
		if (cell.isLastFocused() && this.dateSelector.isFocusOwner()) {
			g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
			g2D.setStroke(GraphicsConstants.DOTTED_STROKE);
			g2D.draw(new Rectangle(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(),
					cell.getCellLowerRightX() - cell.getCellUpperLeftX() - 1, cell.getCellLowerRightY()
							- cell.getCellUpperLeftY() - 1));
			g2D.setStroke(GraphicsConstants.DEFAULT_STROKE);
		}

		if (cell.isSpecial()) {
			g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
			g2D.setStroke(GraphicsConstants.DEFAULT_STROKE);
			g2D.drawOval(cell.getCellUpperLeftX(), cell.getCellUpperLeftY(),
					cell.getCellLowerRightX() - cell.getCellUpperLeftX() - 1, cell.getCellLowerRightY()
							- cell.getCellUpperLeftY() - 1);
		}
	}

	/**
	 * Sets the absolute beginning and end coordinates for a cell.
	 * 
	 * @param cellStartX
	 *            The starting x-coordinate.
	 * @param cellStartY
	 *            The starting y-coordinate.
	 * @param cellEndX
	 *            The ending x-coordinate.
	 * @param cellEndY
	 *            The ending y-coordinate.
	 * @param cell
	 *            The cell to have the coordinates set.
	 */
	protected void setCellCoordinates(int cellStartX, int cellStartY, int cellEndX, int cellEndY,
			Cell cell) {
		cell.setCellUpperLeftX(cellStartX);
		cell.setCellUpperLeftY(cellStartY);
		cell.setCellLowerRightX(cellEndX);
		cell.setCellLowerRightY(cellEndY);

	}

	// ////////////////////////////////////////////////////////////////////
	// This area contains all of the functions having specifically to do
	// with painting day headings and the separating lines between them
	// ////////////////////////////////////////////////////////////////////

	// This function is in charge of painting a row of day headings above the
	// current month.
	protected void drawDayHeading(Graphics2D g2D, int currentDay, int monthCellStartX,
			int monthCellStartY) {
		String dayName = WeekUtil.getDayHeading(currentDay);
		int cellStartX = (monthCellStartX + INNER_MONTH_MARGIN)
				+ (currentDay * cellWidth);
		g2D.setColor(dateSelector.getHeaderTextColor());
		g2D.setFont(dateSelector.getHeaderTextFont());
		g2D.drawString(dayName, getTextStartingXPosition(g2D, dayName, cellStartX, cellStartX
				+ cellWidth), (monthCellStartY + getMonthHeadingHeight()) + getDayHeadingHeight()
				+ textDescent);
	}

	// ////////////////////////////////////////////////////////////////////
	// This area contains all of the functions having specifically to do
	// with painting days
	// ////////////////////////////////////////////////////////////////////

	/**
	 * Gets the date to move on the currentDay.
	 * 
	 * @param monthDate
	 *            The month that corresponds to the current day.
	 * @param currentDay
	 *            The day for which a date is wanted.
	 * @return The date for the given day.
	 */
	protected abstract Date getCurrentDate(Date monthDate, int currentDay);

	/**
	 * This function is in charge of painting an individual day.
	 * 
	 * @param g2D
	 *            The Graphics handle used for painting fonts and such.
	 * @param currentMonth
	 *            The month on which the day will be painted.
	 * @param currentDayOfMonth
	 *            The day of the month to be painted.
	 * @param startingDayPosition
	 *            The day of the week on which the 1st of the month will be
	 *            painted.
	 * @param monthCellStartX
	 *            The x-coordinate of the upper-left corner of the month that was
	 *            painted.
	 * @param monthCellStartY
	 *            The y-coordinate of the upper-left corner of the month that was
	 *            painted.
	 */
	protected void drawDay(Graphics2D g2D, CalendarMonthCell currentMonth, int currentDayOfMonth,
			int startingDayPosition, int monthCellStartX, int monthCellStartY) {

		String currentDateText = "" + currentDayOfMonth;
		int cellLeftX = ((monthCellStartX + INNER_MONTH_MARGIN) + cellWidth
				* getActualStartingDayColumn(startingDayPosition, currentDayOfMonth));
		int cellRightX = cellLeftX + cellWidth;
		// The lower edge is one row below the day heading for each week row, plus textDescent; the
		// baseline is later placed textDescent above this edge.
		int cellLowerY = (monthCellStartY + getMonthHeadingHeight()) + getDayHeadingHeight()
				+ INNER_MONTH_MARGIN
				+ cellHeight
				* getActualStartingWeekRow(startingDayPosition, currentDayOfMonth) + textDescent;
		int cellUpperY = cellLowerY - cellHeight;

		// The model must hold a cell for every date painted; a null here would fail in
		// setCellCoordinates.
		CalendarDayCell calendarCell = getCalendarModel()
				.getDayCell(getCurrentDate(currentMonth.getDate(), currentDayOfMonth));
		// Coordinates are stored before painting so that repainting only this cell later, through
		// render, uses the same box.
		setCellCoordinates(cellLeftX, cellUpperY, cellRightX, cellLowerY, calendarCell);

		drawCalendarCell(g2D, calendarCell);

		// Outside range takes priority over the weekday and weekend colors.
		if (calendarCell.isOutsideRange()) {
			g2D.setColor(UIManager.getColor("TextField.inactiveForeground"));
		} else if (calendarCell.isWeekDay()) {
			g2D.setColor(dateSelector.getWeekDayTextColor());
		} else {
			g2D.setColor(dateSelector.getWeekEndTextColor());
		}
		g2D.setFont(dateSelector.getTextFont());
		g2D.drawString(currentDateText, getTextStartingXPosition(g2D, currentDateText, cellLeftX,
				cellRightX), cellLowerY - textDescent);

	}

	/**
	 * This function is in charge of painting the days for a given month.
	 * 
	 * @param g2D
	 *            The Graphics2D handle that will draw the elements.
	 * @param currentMonth
	 *            The month on which the days will be painted.
	 * @param monthCellStartX
	 *            The x-coordinate of the upper-left corner of the month that was
	 *            painted.
	 * @param monthCellStartY
	 *            The y-coordinate of the upper-left corner of the month that was
	 *            painted.
	 */
	protected void drawDays(Graphics2D g2D, CalendarMonthCell currentMonth, int monthCellStartX,
			int monthCellStartY) {
		String dayOfWeek = null;
		// The weekday of the month's first date must be read in the same time zone as the cells,
		// or every day would shift by one column.
		if (isUsingGMT()) {
			dayOfWeek = DateFormatter.getWeekDayGMT(currentMonth.getDate());
		} else {
			dayOfWeek = DateFormatter.getWeekDay(currentMonth.getDate());
		}

		// Get the day in the week on which the month starts. This is an offset.
		int startingDayCellNumberInWeek = WeekUtil.getCalendarCellNumberInWeek(dayOfWeek);

		for (int currentDayOfMonth = 1; currentDayOfMonth <= currentMonth.getNumberOfDaysInMonth(); currentDayOfMonth++) {
			drawDay(g2D, currentMonth, currentDayOfMonth, startingDayCellNumberInWeek, monthCellStartX,
					monthCellStartY);
		}
	}

	protected abstract boolean isUsingGMT();

	protected abstract Date getDate(int startingYear, int currentMonth, int i);

	// This is the function that is in charge of painting an individual month.
	protected void drawMonth(Graphics2D g2D, int currentMonth, int currentMonthBoxNumber) {
		String monthText;
		int monthCellStartX;
		int monthCellEndX;
		int monthCellStartY;
		int monthCellEndY;

		// Get the starting x-coordinate for the current month from the marginX
		// and
		// number of months per row and width of a individual month.
		monthCellStartX = ((currentMonthBoxNumber % numberOfMonthsPerRow) * getMonthWidth())
				+ marginX;
		// Get the ending x-coordinate for the current month from the starting
		// x-coordinate and width of a individual month.
		monthCellEndX = monthCellStartX + getMonthWidth();
		// Get the starting y-coordinate for the current month from the marginY
		// and
		// the number of months per column and the height of a individual month.
		monthCellStartY = (int) Math.floor((currentMonthBoxNumber / numberOfMonthsPerRow))
				* getMonthHeight() + marginY;
		// Get the ending y-coordinate for the current month from the starting
		// y-coordinate and the height of a individual month.
		monthCellEndY = monthCellStartY + getMonthHeight();

		// This is the cell that corresponds to the current month.
		CalendarMonthCell calendarMonthCell = getCalendarModel().getMonthCell(
				getDate(getCalendarModel().getStartingYear(), currentMonth, 1));

		// The arrow triangles are about 10 pixels wide and inset by MENU_ITEM_MARGIN inside the
		// month heading. Their paths are stored on the month's arrow cells for hit-testing.
		if (calendarMonthCell.getHasArrows()) {
			// This creates the arrows (polygons)
			GeneralPath leftArrow = new GeneralPath();
			leftArrow.moveTo(monthCellStartX + MENU_ITEM_MARGIN * 2, getMonthHeadingHeight() / 2
					+ monthCellStartY);
			leftArrow.lineTo(monthCellStartX + 10 + MENU_ITEM_MARGIN, monthCellStartY
					+ MENU_ITEM_MARGIN + 1);
			leftArrow
					.lineTo(monthCellStartX + 10 + MENU_ITEM_MARGIN, monthCellStartY
							+ getMonthHeadingHeight() - MENU_ITEM_MARGIN - 1);
			leftArrow.closePath();

			GeneralPath rightArrow = new GeneralPath();
			rightArrow.moveTo(monthCellEndX - MENU_ITEM_MARGIN * 2, getMonthHeadingHeight() / 2
					+ monthCellStartY);
			rightArrow
					.lineTo(monthCellEndX - 10 - MENU_ITEM_MARGIN, monthCellStartY + MENU_ITEM_MARGIN + 1);
			rightArrow.lineTo(monthCellEndX - 10 - MENU_ITEM_MARGIN, monthCellStartY
					+ getMonthHeadingHeight() - MENU_ITEM_MARGIN - 1);
			rightArrow.closePath();

			ArrowCell leftArrowCell = calendarMonthCell.getLeftArrowCell();
			leftArrowCell.setArrow(leftArrow);

			ArrowCell rightArrowCell = calendarMonthCell.getRightArrowCell();
			rightArrowCell.setArrow(rightArrow);

			// Assign the color for the arrows
			if (leftArrowCell.isMouseOver()) {
				g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
				g2D.draw(leftArrow);
			} else {
				g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
				g2D.fill(leftArrow);
			}

			if (rightArrowCell.isMouseOver()) {
				g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
				g2D.draw(rightArrow);
			} else {
				g2D.setColor(UIManager.getColor("TextArea.caretForeground"));
				g2D.fill(rightArrow);
			}

		}

		// Sets the coordinates of the month cell
		setCellCoordinates(monthCellStartX, monthCellStartY, monthCellEndX, monthCellEndY,
				calendarMonthCell);

		// Gets the month and year heading text.
		monthText = calendarMonthCell.getMonthText();

		// The color and font of the current heading are now set so they can be
		// written into the cell.
		g2D.setColor(dateSelector.getHeaderTextColor());
		g2D.setFont(dateSelector.getHeaderTextFont());
		// Drawing a string
		// Figure out the beginning position of the string which will be where
		// the start of the string is, plus some padding to the left to balance
		// it out.
		g2D.drawString(monthText, marginX
				+ getTextStartingXPosition(g2D, monthText, monthCellStartX, monthCellEndX),
				getMonthHeadingHeight() + monthCellStartY - textDescent);

		for (int currentDay = 0; currentDay < NUMBER_OF_DAYS_PER_WEEK; currentDay++) {
			drawDayHeading(g2D, currentDay, monthCellStartX, monthCellStartY);
		}

		// Paints all of the calendar items into the current month.
		drawDays(g2D, calendarMonthCell, monthCellStartX, monthCellStartY);
	}

	public void render(Graphics2D g2D, CalendarDayCell cell) {
		// If cell is null, then repaint the entire calendar.
		if (cell == null) {
			// A full repaint recomputes cell sizes from the current font before any layout, so
			// every coordinate below depends on this call coming first.
			initCalendarSize(g2D);
			drawCalendarFrame(g2D);

			int currentMonthBoxNumber = 0;

			// Month numbers run from startingMonth upward without wrapping, while the box number
			// counts from 0 for layout.
			for (int currentMonth = getCalendarModel().getStartingMonth(); currentMonth < numberOfMonthsToBePainted
					+ getCalendarModel().getStartingMonth(); currentMonth++) {
				drawMonth(g2D, currentMonth, currentMonthBoxNumber++);
			}
		} else { // Only repaint the day.
			// A single-cell repaint reuses the coordinates stored during the last full paint.
			// Unlike drawDay, it ignores the outside-range text color.
			drawCalendarCell(g2D, cell);
			// If the text is to be painted, make sure that the text color is
			// set
			// appropriately. If it's a week day then it is painted with the
			// chosen
			// weekday color. Otherwise it is painted with the chosen weekend
			// text
			// color.
			if (cell.isWeekDay()) {
				g2D.setColor(dateSelector.getWeekDayTextColor());
			} else {
				g2D.setColor(dateSelector.getWeekEndTextColor());
			}
			g2D.setFont(dateSelector.getTextFont());
			g2D.drawString(cell.getDayOfMonth(), getTextStartingXPosition(g2D, cell.getDayOfMonth(),
					cell.getCellUpperLeftX(), cell.getCellLowerRightX()), cell.getCellLowerRightY()
					- textDescent);
		}

	}

}
