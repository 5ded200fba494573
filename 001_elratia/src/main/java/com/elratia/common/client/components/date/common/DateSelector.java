/*
 * Draws a calendar through a painter and turns mouse and keyboard input into calls on a shared
 * calendar model. The component holds several pieces of state: `calendarModel` (selection and
 * keyboard focus), `focusedCell` (the cell last toggled by a drag), `draggable` (whether a drag
 * may toggle cells) and `dateSelectorMenu`, a small popup menu drawn inside the component. While
 * that menu's visible flag is set, clicks and keys go to the menu instead of the calendar. A
 * subclass must assign `calendarModel` before calling `initComponents`, and must set `painter` in
 * `initPainter`, because `addNotify`, `paint` and the sizing methods all call the painter. Every
 * colour getter that is state-dependent returns the enabled or disabled variant according to
 * `isEnabled()`.
 */
package com.elratia.common.client.components.date.common;

import com.elratia.common.client.components.date.datepicker.ArrowCell;
import com.incors.plaf.alloy.themes.SystemFontTheme;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.Scrollable;
import javax.swing.UIManager;

/**
 * DateSelector is an interactive component for selecting dates
 */
public class DateSelector extends JComponent implements IDateSelector, Scrollable {

	/**
	 * Date Format Symbols
	 */
	protected final static DateFormatSymbols DATE_FORMAT_SYMBOLS = new DateFormatSymbols();

	/**
	 * Short weekday names
	 */
	public final static String[] WEEK_DAYS = DATE_FORMAT_SYMBOLS.getShortWeekdays();

	/**
	 * Months of year
	 */
	public final static String[] MONTHS = DATE_FORMAT_SYMBOLS.getMonths();

	/**
	 * Colours are read from the UIManager when the component is constructed; `resetGraphics` reads
	 * the enabled colours again but does not touch the disabled ones.
	 */
	protected Color weekdayTextColor = UIManager.getColor("TextArea.foreground");
	protected Color weekendTextColor = UIManager.getColor("TextArea.foreground");

	protected Color backgroundColor = UIManager.getColor("TextArea.background");
	protected Color selectedDayBackgroundColor = UIManager.getColor("TextArea.selectionBackground");
	protected Color headerTextColor = UIManager.getColor("TextArea.foreground");
	protected Color headerBackgroundColor = UIManager.getColor("Panel.background");
	protected Color menuBorderColor = UIManager.getColor("PopupMenu.borderColor");
	protected Color menuBackgroundColor = UIManager.getColor("PopupMenu.background");

	/**
	 * Disabled variants are returned by the colour getters whenever `isEnabled()` is false; no
	 * setter in this class changes them.
	 */
	protected Color disabledWeekdayTextColor = UIManager.getColor("TextArea.inactiveForeground");
	protected Color disabledWeekendTextColor = UIManager.getColor("TextArea.inactiveForeground");

	protected Color disabledBackgroundColor = UIManager.getColor("Panel.background");
	protected Color disabledSelectedDayBackgroundColor = UIManager.getColor("TextArea.selectionBackground");
	protected Color disabledHeaderTextColor = UIManager.getColor("TextArea.inactiveForeground");
	protected Color disabledHeaderBackgroundColor = UIManager.getColor("Panel.background");

	/**
	 * Fonts start from the Alloy system font theme, but `resetGraphics` replaces them with the
	 * UIManager `TextArea.font` and `TitledBorder.font`.
	 */
	protected Font textFont = new SystemFontTheme().getControlTextFont();
	protected Font headerTextFont = new SystemFontTheme().getControlTextFont();
	protected ICalendarModel calendarModel;

	/**
	 * Set by `mouseDragged` to the cell it toggled and passed to `painter.render`; cleared on
	 * `clearAll`, on any non-popup mouse release and on focus gain.
	 */
	protected CalendarDayCell focusedCell;

	protected AbstractDatePainter painter;
	/**
	 * Becomes true when a left press toggles a calendar cell and false when the popup menu opens;
	 * `mouseDragged` toggles cells only while it is true.
	 */
	protected boolean draggable;
	/**
	 * Kept in step with the painter by `setShowGrid`, so the field and the painter's grid flag
	 * agree only if changes go through that method.
	 */
	private boolean showGrid;

	protected DateSelectorMenu dateSelectorMenu;

	/**
	 * Every listener passed to `addPropertyChangeListener` is appended, including duplicates.
	 */
	private ArrayList<PropertyChangeListener> propertyChangeListeners = new ArrayList<PropertyChangeListener>();

	protected DateSelectorMouseListener mouseListener = null;
	protected DateSelectorMouseMotionListener mouseMotionListener = null;
	protected DateSelectorKeyListener keyListener = null;
	protected DateSelectorFocusListener focusListener = null;

	/**
	 * Initialize the Painter
	 */
	protected void initPainter()
	{}

	/**
	 * Initialize the GUI components
	 */
	protected void initComponents()
	{
		// Initialize the Date Selector Menu and Listeners
		dateSelectorMenu = new DateSelectorMenu(calendarModel);
		// The listener instances are kept in fields so that `setEnabled` can find them by
		// identity, remove them and re-add the same objects.
		mouseListener = new DateSelectorMouseListener();
		mouseMotionListener = new DateSelectorMouseMotionListener();
		keyListener = new DateSelectorKeyListener();
		focusListener = new DateSelectorFocusListener();

		// Key events reach `keyListener` only while this component owns the focus, so it must be
		// focusable.
		setFocusable(true);

		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMotionListener);
		addKeyListener(keyListener);
		addFocusListener(focusListener);

		// Initialize the Date Selector Painter
		initPainter();
	}

	/**
	 * Clear all selected cells in this component.
	 */
	public void clearAll()
	{
		// `focusedCell` is dropped so that `paint` does not highlight a cell that was cleared from
		// the model.
		calendarModel.clearAll();
		focusedCell = null;
		revalidate();
		repaint();
	}

	@Override
	public void paint(Graphics g)
	{
		// Merges the platform's desktop font hints into the graphics so text antialiasing matches
		// the system; if the toolkit reports no hints, the map is null and the defaults stay.
		Graphics2D graphics2D = (Graphics2D) g;
		Toolkit tk = Toolkit.getDefaultToolkit();
		@SuppressWarnings("unchecked")
		Map<RenderingHints.Key, ?> map = (Map<RenderingHints.Key, ?>) tk.getDesktopProperty("awt.font.desktophints");
		if (map != null)
		{
			graphics2D.addRenderingHints(map);
		}

		// The painter draws the whole calendar and the menu; a revalidate follows so the preferred
		// size tracks any calendar size change made while rendering.
		painter.render((Graphics2D) g, focusedCell);

		// Revalidate so the preferred size follows any change in the calendar size.
		revalidate();
	}

	@Override
	public void addNotify()
	{
		super.addNotify();

		// `super.addNotify()` must come first, because `getGraphics()` returns null until the
		// component is displayable; the painter measures the calendar size with these graphics.
		painter.initCalendarSize((Graphics2D) this.getGraphics());
	}

	/**
	 * Re-implement preferred size for the dates chooser component
	 * 
	 * @see java.awt.Component#getPreferredSize()
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The preferred width is one pixel more than the painter's adjusted width, whereas
		// `getPreferredScrollableViewportSize` uses the width without that extra pixel.
		return new Dimension(painter.getAdjustedCalendarWidth() + 1, painter.getAdjustedCalendarHeight());
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Enabling re-adds each of the four listeners only if it is missing, so repeated
		// `setEnabled(true)` calls, or the first call after `initComponents`, never register a
		// listener twice. Disabling removes all four, so a disabled selector ignores mouse, key
		// and focus input.
		super.setEnabled(enabled);

		// Check to see if the mouse & key listeners should be removed
		if (enabled == true)
		{
			// Confirm MouseListener is present
			boolean mouseListenerFound = false;
			// The search compares by reference, so only the exact instance created in
			// `initComponents` counts as present.
			MouseListener[] mouseListeners = getMouseListeners();
			for (int i = 0; i < mouseListeners.length; i++)
			{
				if (mouseListeners[i] == mouseListener)
				{
					mouseListenerFound = true;
					break;
				}
			}

			// Add the MouseListener if needed
			if (mouseListenerFound == false)
			{
				addMouseListener(mouseListener);
			}

			// Confirm MouseMotionListener is present
			boolean mouseMotionListenerFound = false;
			MouseMotionListener[] mouseMotionListeners = getMouseMotionListeners();
			for (int i = 0; i < mouseMotionListeners.length; i++)
			{
				if (mouseMotionListeners[i] == mouseMotionListener)
				{
					mouseMotionListenerFound = true;
					break;
				}
			}

			// Add the MouseMotionListener if needed
			if (mouseMotionListenerFound == false)
			{
				addMouseMotionListener(mouseMotionListener);
			}

			// Confirm KeyListener is present
			boolean keyListenerFound = false;
			KeyListener[] keyListeners = getKeyListeners();
			for (int i = 0; i < keyListeners.length; i++)
			{
				if (keyListeners[i] == keyListener)
				{
					keyListenerFound = true;
					break;
				}
			}

			// Add the KeyListener if needed
			if (keyListenerFound == false)
			{
				addKeyListener(keyListener);
			}

			// Confirm FocusListener is present
			boolean focusListenerFound = false;
			FocusListener[] focusListeners = getFocusListeners();
			for (int i = 0; i < focusListeners.length; i++)
			{
				if (focusListeners[i] == focusListener)
				{
					focusListenerFound = true;
					break;
				}
			}

			// Add the FocusListener if needed
			if (focusListenerFound == false)
			{
				addFocusListener(focusListener);
			}
		}
		else
		{
			// Remove the EventListeners
			removeMouseListener(mouseListener);
			removeMouseMotionListener(mouseMotionListener);
			removeKeyListener(keyListener);
			removeFocusListener(focusListener);
		}

	}

	@Override
	public ICalendarModel getCalendarModel()
	{
		return this.calendarModel;
	}

	@Override
	public DateSelectorMenu getDateSelectorMenu()
	{
		return dateSelectorMenu;
	}

	public Date[] getSelectedDates()
	{
		return calendarModel.getSelectedDates();
	}

	public void setSelectedDates(Date[] dates)
	{
		calendarModel.setSelectedDates(dates);
	}

	public boolean getShowYear()
	{
		return calendarModel.getShowYear();
	}

	public void setShowYear(boolean showYear)
	{
		calendarModel.setShowYear(showYear);
	}

	@Override
	public void setMinDate(Date date)
	{
		calendarModel.setMinDate(date);
	}

	@Override
	public void setMaxDate(Date date)
	{
		calendarModel.setMaxDate(date);
	}

	public void setStartingDate(Date date)
	{
		calendarModel.setStartingDate(date);
		// The current selection is read and written back so the model can reapply it against the
		// new starting date.
		calendarModel.setSelectedDates(getSelectedDates());
		revalidate();
		repaint();
	}

	@Override
	public boolean getScrollableTracksViewportHeight()
	{
		// Returning false keeps the natural calendar size inside a scroll pane, which shows
		// scrollbars instead of stretching or shrinking the component.
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth()
	{
		return false;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize()
	{
		return new Dimension(painter.getAdjustedCalendarWidth(), painter.getAdjustedCalendarHeight());
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		// The block increment is one cell height and the unit increment (below) is one cell width,
		// whatever the orientation or direction.
		return painter.getCellHeight();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
	{
		return painter.getCellWidth();
	}

	@Override
	public Color getHeaderTextColor()
	{
		// Header, selected-day, background and weekday/weekend colours all follow this same
		// enabled/disabled choice.
		if (isEnabled())
			return this.headerTextColor;
		else
			return this.disabledHeaderTextColor;
	}

	@Override
	public Color getHeaderBackgroundColor()
	{
		if (isEnabled())
			return this.headerBackgroundColor;
		else
			return this.disabledHeaderBackgroundColor;
	}

	@Override
	public Color getSelectedDayBackgroundColor()
	{
		if (isEnabled())
			return this.selectedDayBackgroundColor;
		else
			return this.disabledSelectedDayBackgroundColor;
	}

	@Override
	public Color getBackgroundColor()
	{
		if (isEnabled())
			return this.backgroundColor;
		else
			return this.disabledBackgroundColor;
	}

	@Override
	public Color getDisabledBackgroundColor()
	{
		return this.disabledBackgroundColor;
	}

	@Override
	public Font getHeaderTextFont()
	{
		return headerTextFont;
	}

	@Override
	public Color getMenuBorderColor()
	{
		return this.menuBorderColor;
	}

	@Override
	public Color getMenuBackgroundColor()
	{
		return this.menuBackgroundColor;
	}

	public void setShowGrid(boolean showGrid)
	{
		this.showGrid = showGrid;
		this.painter.setShowGrid(showGrid);
	}

	@Override
	public boolean getShowGrid()
	{
		return this.showGrid;
	}

	@Override
	public Font getTextFont()
	{
		return this.textFont;
	}

	@Override
	public Color getWeekDayTextColor()
	{
		if (isEnabled())
			return this.weekdayTextColor;
		else
			return this.disabledWeekdayTextColor;
	}

	@Override
	public Color getWeekEndTextColor()
	{
		if (isEnabled())
			return this.weekendTextColor;
		else
			return this.disabledWeekendTextColor;
	}

	@Override
	public Color getOutsideRangeArrowColor()
	{
		// Arrows outside the allowed range always use the panel background, whether or not the
		// component is enabled.
		return UIManager.getColor("Panel.background");
	}

	@Override
	public Color getMouseOverArrowColor()
	{
		// When the component is disabled, arrows are painted in the panel background colour.
		if (isEnabled())
			return UIManager.getColor("TextArea.caretForeground");
		else
			return UIManager.getColor("Panel.background");
	}

	@Override
	public Color getArrowColor()
	{
		if (isEnabled())
			return UIManager.getColor("TextArea.caretForeground");
		else
			return UIManager.getColor("Panel.background");
	}

	public void setMenuBorderColor(Color menuBorderColor)
	{
		// These setters neither repaint nor touch the disabled variants; the new colour shows on
		// the next paint while the component is enabled.
		this.menuBorderColor = menuBorderColor;
	}

	public void setMenuBackgroundColor(Color menuBackgroundColor)
	{
		this.menuBackgroundColor = menuBackgroundColor;
	}

	public void setWeekDayTextColor(Color weekDayTextColor)
	{
		this.weekdayTextColor = weekDayTextColor;
	}

	public void setWeekEndTextColor(Color weekendTextColor)
	{
		this.weekendTextColor = weekendTextColor;
	}

	public void setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	public void setSelectedDayBackgroundColor(Color selectedDayBackgroundColor)
	{
		this.selectedDayBackgroundColor = selectedDayBackgroundColor;
	}

	public void setHeaderTextColor(Color headerTextColor)
	{
		this.headerTextColor = headerTextColor;
	}

	public void setHeaderBackgroundColor(Color headerBackgroundColor)
	{
		this.headerBackgroundColor = headerBackgroundColor;
	}

	public void setTextFont(Font textFont)
	{
		this.textFont = textFont;
	}

	public void setHeaderFont(Font headerFont)
	{
		this.headerTextFont = headerFont;
	}

	public void resetGraphics()
	{
		// Get the values from the UIManager
		weekdayTextColor = UIManager.getColor("TextArea.foreground");
		// No repaint happens here, so the caller must repaint to show the reset values.
		weekendTextColor = UIManager.getColor("TextArea.foreground");
		backgroundColor = UIManager.getColor("TextArea.background");
		selectedDayBackgroundColor = UIManager.getColor("TextArea.selectionBackground");
		headerTextColor = UIManager.getColor("TextArea.foreground");
		headerBackgroundColor = UIManager.getColor("Panel.background");
		menuBorderColor = UIManager.getColor("PopupMenu.borderColor");
		menuBackgroundColor = UIManager.getColor("PopupMenu.background");
		textFont = UIManager.getFont("TextArea.font");
		headerTextFont = UIManager.getFont("TitledBorder.font");
	}

	/**
	 * Date Selector Mouse Listener
	 */
	protected class DateSelectorMouseListener extends MouseAdapter {

		/**
		 * On a left press, the press either acts on the open menu or toggles the calendar cell
		 * under the pointer and arms dragging. Any other button that is the popup trigger opens
		 * the menu at the pointer.
		 */
		@Override
		public void mousePressed(MouseEvent e)
		{

			// Check to see if the DateSelector has the focus
			if (!hasFocus())
				requestFocusInWindow();

			// Focus is requested first so that keys pressed after a click reach `keyListener`.
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				if (dateSelectorMenu.isVisible())
				{
					// Perform the selected action
					Cell fc = dateSelectorMenu.setCurrentlyFocusedCell(e.getX(), e.getY());
					// A click that misses every menu item still hides the menu and does not toggle
					// a date, so clicking outside simply dismisses it.
					if (fc != null)
					{
						dateSelectorMenu.performFocusedAction();
					}
					dateSelectorMenu.setVisible(false);

				}
				else
				{
					calendarModel.toggleCell(e.getX(), e.getY());
					draggable = true;
				}
			}
			else if (e.isPopupTrigger())
			{
				dateSelectorMenu.setVisible(true, e.getX(), e.getY());
				draggable = false;
			}
			revalidate();
			repaint();
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{

			if (e.isPopupTrigger())
			{
				dateSelectorMenu.setVisible(true, e.getX(), e.getY());
				draggable = false;
			}
			else
			{
				// Any non-popup release ends the drag highlight. `draggable` stays true until the
				// popup menu next opens; `mouseDragged` also needs a drag gesture before it does
				// anything.
				focusedCell = null;
				// Year arrows act on release, not on press, and only while enabled and when the
				// model has year arrows.
				if (isEnabled() && calendarModel.getHasYearArrows())
				{
					ArrowCell arrowCell = calendarModel.getYearArrowCell(e.getX(), e.getY());
					if (arrowCell != null)
					{
						arrowCell.performAction(e.getX(), e.getY());
					}
				}
			}
			revalidate();
			repaint();
		}

	}

	/**
	 * Date Selector Mouse Motion Listener
	 */
	protected class DateSelectorMouseMotionListener extends MouseMotionAdapter {

		/**
		 * One rectangle is reused for every repaint region so that mouse moves do not allocate.
		 */
		Rectangle rectangle = new Rectangle();

		@Override
		public void mouseMoved(MouseEvent e)
		{
			if (dateSelectorMenu.isVisible())
			{
				// If the mouse hovers over a focused menuItem then nothing need happen.
				Cell previousCell = dateSelectorMenu.getCurrentlyFocusedCell();
				// The moved-over item becomes the focused menu cell; repainting is needed only
				// when the focus changes to a different item.
				Cell newCell = dateSelectorMenu.toggleCell(e.getX(), e.getY());
				if (newCell != null && newCell != previousCell)
				{
					final int cellCount = dateSelectorMenu.getNumberOfItems();
					// Each item's bounds are repainted so that both the old and the new highlight
					// are redrawn. For example, an item from (10,20) to (90,38) repaints an 80×18
					// rectangle at (10,20).
					for (int i = 0; i < cellCount; i++)
					{
						final int width = dateSelectorMenu.getCell(i).getCellLowerRightX() - dateSelectorMenu.getCell(i).getCellUpperLeftX();
						final int height = dateSelectorMenu.getCell(i).getCellLowerRightY() - dateSelectorMenu.getCell(i).getCellUpperLeftY();
						rectangle.setBounds(dateSelectorMenu.getCell(i).getCellUpperLeftX(), dateSelectorMenu.getCell(i).getCellUpperLeftY(), width, height);
						repaint(rectangle);
					}
				}
			}
		}

		@Override
		public void mouseDragged(MouseEvent e)
		{
			if (draggable)
			{
				// The third argument marks the toggle as part of a drag; a null result means
				// nothing changed, so nothing is repainted.
				focusedCell = calendarModel.toggleCell(e.getX(), e.getY(), true);
				if (null != focusedCell)
				{
					revalidate();

					// Only the toggled cell's rectangle is repainted, with width and height taken
					// from its corners.
					repaint(focusedCell.getCellUpperLeftX(),
							focusedCell.getCellUpperLeftY(),
							focusedCell.getCellLowerRightX() - focusedCell.getCellUpperLeftX(),
							focusedCell.getCellLowerRightY() - focusedCell.getCellUpperLeftY());
				}
			}
		}

	}

	/**
	 * Date Selector Focus Listener
	 */
	public class DateSelectorFocusListener implements FocusListener {

		@Override
		public void focusGained(FocusEvent e)
		{
			// Gaining focus clears the drag highlight; both handlers repaint so the painter can
			// redraw the focus state.
			focusedCell = null;
			revalidate();
			repaint();
		}

		@Override
		public void focusLost(FocusEvent e)
		{
			revalidate();
			repaint();
		}

	}

	/**
	 * Date Selector Key Listener
	 */
	protected class DateSelectorKeyListener extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent e)
		{
			if (dateSelectorMenu.isVisible())
			{
				// Enter and Escape act on key press while the menu is open and are consumed. Once
				// the menu is hidden, their matching key release finds it closed and reaches no
				// case.
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_ENTER: // Enter Selection
						// Check to see if there is a currently focused cell
						if (dateSelectorMenu.getCurrentlyFocusedCell() != null)
						{
							// Perform the selected action
							dateSelectorMenu.performFocusedAction();
							dateSelectorMenu.setVisible(false);
							e.consume(); // eat this event
							revalidate();
							repaint();
						}
						break;

					case KeyEvent.VK_ESCAPE:
						dateSelectorMenu.setVisible(false);
						e.consume(); // eat this event
						revalidate();
						repaint();
						break;
				}
			}

		}

		@Override
		public void keyReleased(KeyEvent e)
		{
			if (dateSelectorMenu.isVisible())
			{
				switch (e.getKeyCode())
				{
					// While the menu is open, only Up and Down do anything: they move focus
					// between menu items.
					case KeyEvent.VK_UP:
						if (dateSelectorMenu.isVisible())
						{
							dateSelectorMenu.focusPreviousCell();
						}
						else
						{
							calendarModel.gotoCellAbove();
						}
						repaint();
						break;

					case KeyEvent.VK_DOWN:
						if (dateSelectorMenu.isVisible())
						{
							dateSelectorMenu.focusNextCell();
						}
						else
						{
							calendarModel.gotoCellBelow();
						}
						repaint();
						break;

					default:
						break;
				}
			}
			else
			{

				// With the menu closed, calendar navigation happens on key release. Space toggles
				// the focused date, Page Up and Page Down move a section, Home and End jump to the
				// first and last day, and the arrow keys move the focused cell.
				switch (e.getKeyCode())
				{
					case KeyEvent.VK_SPACE:
						calendarModel.toggleFocusedCalendarCellSelection();
						repaint();
						break;

					case KeyEvent.VK_PAGE_UP:
						calendarModel.gotoPreviousSection();
						repaint();
						break;

					case KeyEvent.VK_PAGE_DOWN:
						calendarModel.gotoNextSection();
						repaint();
						break;

					case KeyEvent.VK_END:
						calendarModel.gotoLastDayOfCalendar();
						repaint();
						break;

					case KeyEvent.VK_HOME:
						calendarModel.gotoFirstDayOfCalendar();
						repaint();
						break;

					case KeyEvent.VK_LEFT:
						calendarModel.gotoCellLeft();
						repaint();
						break;

					case KeyEvent.VK_UP:
						calendarModel.gotoCellAbove();
						repaint();
						break;

					case KeyEvent.VK_RIGHT:
						calendarModel.gotoCellRight();
						repaint();
						break;

					case KeyEvent.VK_DOWN:
						calendarModel.gotoCellBelow();
						repaint();
						break;
					case KeyEvent.VK_F10:
						// Shift+F10 opens the menu at the upper-left corner of the model's focused
						// cell and focuses item 0, which is "clear month" given the order
						// `DateSelectorMenu` adds its items. The event is consumed even when no
						// cell has focus.
						if ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK)
						{
							Cell cell = calendarModel.getCurrentlyFocusedCell();
							if (cell != null)
							{
								dateSelectorMenu.setVisible(true, cell.getCellUpperLeftX(), cell.getCellUpperLeftY());
								dateSelectorMenu.setCurrentlyFocusedCell(dateSelectorMenu.getCell(0));
								draggable = false;
								revalidate();
								repaint();
							}
							e.consume();
						}
						break;

					default:
						break;// nothing to do
				}
			}
		}

	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// The listener goes both to the superclass and to the local list.
		super.addPropertyChangeListener(listener);
		// Maintain a list of listeners to this DateSelector
		propertyChangeListeners.add(listener);
	}

}
