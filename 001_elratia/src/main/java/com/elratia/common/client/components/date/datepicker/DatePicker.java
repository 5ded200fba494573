/*
 * Combines a digit-only text field and a calendar button into a date entry component that reports
 * changes to ItemListeners. Typed text is expanded with the locale's date separators, parsed in
 * local or GMT time according to gmtMode, checked against a lower bound of 1 January 2000 and the
 * calendar's maximum, then passed to the shared OneMonthCalendar. Date changes on the model given
 * to that calendar come back through DatePickerPropertyChangeListener, which rewrites the text and
 * fires SELECTED events. Parse failures and out-of-range dates fire DESELECTED instead. The popup
 * opens from the button or the Down key, and when it closes it writes its clamped selection back
 * to the text.
 */
package com.elratia.common.client.components.date.datepicker;

import com.elratia.common.client.components.RestrictedInputTextField;
import com.elratia.common.client.components.date.common.DateFormatter;
import com.elratia.common.client.components.date.common.DateUtil;
import com.elratia.common.client.components.timespinner.TimeSpinner;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class DatePicker extends JPanel implements ItemSelectable {

   /**
    * Supplies the localized range, parse and missing-value messages used in the exceptions thrown
    * below.
    */
   private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(DatePicker.class.getName());

   private JButton calendarButton;
   private RestrictedInputTextField textField;
   private DatePickerPopupMenu datePickerPopupMenu;
   private OneMonthCalendar calendarModel;
   /**
    * Lower bound for accepted dates. It is static, so every constructor call reassigns it for all
    * instances, in GMT or local time according to that instance's mode.
    */
   private static Date MIN_DATE;
   private List<ItemListener> itemListeners = new ArrayList<ItemListener>();
   /**
    * Last text run through validateDate, or its reformatted form; focusLost compares against it to
    * skip revalidating unchanged text.
    */
   private String validatedDate;
   /**
    * Set once validateDate sees text that differs from the last validated text; it lets the
    * property listener fire SELECTED even when the date itself is unchanged.
    */
   private boolean dateHasChanged;
   /**
    * Non-digit characters of today's short date, in order; parseDate inserts the first and second
    * of them as separators.
    */
   private String formattingCharacters;
   private boolean gmtMode;

   /**
    * Constructor
    */
   public DatePicker() {
      this("", false);
   }

   public DatePicker(boolean gmtMode) {
      this("", gmtMode);
   }

   /**
    * Constructor
    * @param date
    */
   public DatePicker(String date) {
      this(date, false);
   }

   /**
    * Constructor
    * @param date
    * @param gmtMode
    */
   public DatePicker(String date, boolean gmtMode) {
      // gmtMode is set first because the choice of MIN_DATE, the calendar and the popup below all
      // depend on it.
      this.gmtMode = gmtMode;
      setAlignmentX(Component.LEFT_ALIGNMENT);
      DatePickerModel datePickerModel = new DatePickerModel();
      // Registered before the calendar is built, so date changes made through that model reach the
      // text field and the item listeners.
      datePickerModel.addPropertyChangeListener(new DatePickerPropertyChangeListener());

      if (gmtMode) {
         MIN_DATE = DateUtil.getDateGMT(2000, 1, 1);
         calendarModel = new OneMonthCalendar(datePickerModel, true);
      }
      else {
         MIN_DATE = DateUtil.getDate(2000, 1, 1);
         calendarModel = new OneMonthCalendar(datePickerModel);
      }

      textField = createTextField(date);
      calendarButton = new JButton(HSImages.getImage("com/elratia/common/client/images/calendar_down_16.png"));
      // Not focusable, so clicking it leaves keyboard focus with the text field.
      calendarButton.setFocusable(false);
      calendarButton.setPreferredSize(new Dimension(20, 20));
      calendarButton.addMouseListener(new DatePickerMouseListener());
      calendarButton.addKeyListener(new DatePickerButtonKeyListener());
      // The popup is built on the same calendarModel that getSelectedDate, validateDate and the
      // popup listener update.
      datePickerPopupMenu = new DatePickerPopupMenu(calendarModel, gmtMode);
      datePickerPopupMenu.addPopupMenuListener(new DatePickerPopupMenuListener());
      setBorder(UIManager.getBorder("TextField.border"));
      setLayout(new BorderLayout());
      add(textField);
      add(calendarButton, BorderLayout.EAST);
   }

   /* (non-Javadoc)
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   @Override
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      textField.setEnabled(enabled);
      calendarButton.setEnabled(enabled);
      datePickerPopupMenu.setEnabled(enabled);
      // Disabling removes the button's DatePickerMouseListener so presses no longer open the
      // popup. Enabling adds one back only if none is present, since each duplicate would call
      // showPopup again on a single press.
      if (enabled) {
         boolean foundListener = false;
         MouseListener[] mouseListeners = calendarButton.getMouseListeners();

         for (int i = 0; i < mouseListeners.length; i++) {
            if (mouseListeners[i] instanceof DatePickerMouseListener) {
               foundListener = true;
               break;
            }
         }

         if (!foundListener) {
            calendarButton.addMouseListener(new DatePickerMouseListener());
         }
      }
      else {
         MouseListener[] mouseListeners = calendarButton.getMouseListeners();

         for (int i = 0; i < mouseListeners.length; i++) {
            if (mouseListeners[i] instanceof DatePickerMouseListener) {
               calendarButton.removeMouseListener(mouseListeners[i]);
               break;
            }
         }
      }
   }

   /**
    * Sets the date.
    * @param date - date to set
    */
   public void setSelectedDate(Date date) {
      // No range check is made here, unlike in getSelectedDate.
      calendarModel.setSelectedDate(date);
   }

   /**
    * Returns the date this datepicker represents
    * @return
    * @throws ParseException
    */
   public Date getSelectedDate() throws ParseException {
      // Empty or null text yields null without error. Otherwise the text is parsed and
      // range-checked, the calendar is moved to the date, and the parsed date is returned.
      String text = null;
      Date date = null;
      try {
         text = textField.getText();
         if (text == null || text.equals("")) {
            return null;
         }
         date = parseDate(textField.getText());
         // Range failures use error offset -1 so that the catch below passes their message through
         // unchanged.
         if (!checkRange(date)) {
            if (gmtMode) {
               throw new ParseException(rbh.getMsg("invalidDateRange", DateFormatter.formatShortGMT(date), DateFormatter.getFullDateStringGMT(MIN_DATE), DateFormatter.getFullDateStringGMT(calendarModel.getMaxDate())), -1);
            }
            throw new ParseException(rbh.getMsg("invalidDateRange", DateFormatter.formatShort(date), DateFormatter.getFullDateString(MIN_DATE), DateFormatter.getFullDateString(calendarModel.getMaxDate())), -1);
         }
         // The date has already passed checkRange, so the clamp only matters when parsing gave
         // null, which getWithinRangeDate turns into today.
         calendarModel.setSelectedDate(getWithinRangeDate(date));
      }
      catch (ParseException ex) {
         String message = "";
         // Formatter errors carry other offsets and get the quoted input as a prefix; for input
         // 9999 the message starts with "9999" in quotes. The rethrown exception keeps the
         // original offset.
         if (ex.getErrorOffset() == -1) {
            message = ex.getMessage();
         }
         else {
            message = "\"" + text + "\"" + ex.getMessage();
         }
         throw new ParseException(message, ex.getErrorOffset());
      }
      return date;
   }

   /**
    * Creates and returns the datepicker's text field
    * @param date
    * @return
    */
   private RestrictedInputTextField createTextField(String date) {
      // Only digits may be typed; the separators from formattingCharacters are passed to the field
      // as formatting characters.
      RestrictedInputTextField newTextField = new RestrictedInputTextField();
      newTextField.setText(date);
      newTextField.setPreferredSize(new Dimension(50, 22));
      newTextField.setBorder(BorderFactory.createEmptyBorder());
      newTextField.addKeyListener(new DatePickerKeyListener());
      newTextField.addFocusListener(new DatePickerFocusListener());
      newTextField.setCaretPosition(0);

      // Separators are taken from how today's date is formatted; for example, a short date of
      // 5.3.24 leaves two dots.
      formattingCharacters = DateTranslator.formatShortDate(new Date()).replaceAll("[0-9]", "");
      newTextField.setValidCharacters("0123456789");
      newTextField.setFormattingCharacters(formattingCharacters);
      // Six matches the longest all-digit form that parseDate expands.
      newTextField.setMaxTextLength(6, false);
      return newTextField;
   }

   /**
    * Checks if a date is within range
    * @param date
    * @return
    */
   private boolean checkRange(Date date) {
      // A null date counts as in range. The bounds are inclusive because before and after are
      // strict, and a null MIN_DATE or maximum disables that side.
      if (date == null) {
         return true;
      }
      if ((MIN_DATE != null && date.before(MIN_DATE)) || (calendarModel.getMaxDate() != null && date.after(calendarModel.getMaxDate()))) {
         return false;
      }
      else {
         return true;
      }
   }

   /**
    * Checks if a date is within range, if it isn't, it changes the date to a date within range.
    * @param date
    * @return
    */
   private Date getWithinRangeDate(Date date) {
      // Null is replaced by today in the active time mode and then clamped. A date above the
      // maximum gives the maximum, and one below MIN_DATE gives MIN_DATE; with a maximum of 30
      // June 2024, a date of 15 July 2024 returns 30 June 2024. The maximum is tested first.
      Date localDate = date;
      if (localDate == null) {
         if (gmtMode) {
            localDate = DateUtil.getTodaysDateGMT();
         }
         else {
            localDate = DateUtil.getTodaysDate();
         }
      }
      if (calendarModel.getMaxDate() != null && localDate.after(calendarModel.getMaxDate())) {
         return calendarModel.getMaxDate();
      }
      else if (MIN_DATE != null && localDate.before(MIN_DATE)) {
         return MIN_DATE;
      }
      else {
         return localDate;
      }
   }

   /**
    * Sets the max allowed date by the datepicker
    * @param date
    */
   public void setMaxDate(Date date) {
      // A maximum earlier than MIN_DATE is rejected with a localized IllegalArgumentException. A
      // null maximum is passed on, and checkRange and getWithinRangeDate treat it as no upper
      // bound.
      if (MIN_DATE != null && date != null && date.before(MIN_DATE)) {
         if (gmtMode) {
            throw new IllegalArgumentException(rbh.getMsg("MaxDateBeforeMinDate", DateFormatter.formatShortGMT(date), DateFormatter.getFullDateStringGMT(MIN_DATE)));
         }
         throw new IllegalArgumentException(rbh.getMsg("MaxDateBeforeMinDate", DateFormatter.formatShort(date), DateFormatter.getFullDateString(MIN_DATE)));
      }
      calendarModel.setMaxDate(date);
   }

   /**
    * Places the calendar in the correct position and sets focus to it
    */
   private void showPopup() {
      // The calendar size is initialised from this panel's graphics before the popup's preferred
      // width is read for placement.
      datePickerPopupMenu.initCalendarSize(getGraphics());
      // Coordinates are relative to the button, and x right-aligns the popup with it: a 20-pixel
      // button and a 180-pixel popup give x = -160. y is the button's height plus the button's own
      // y offset.
      int x = calendarButton.getWidth() - (int) datePickerPopupMenu.getPreferredSize().getWidth();
      int y = calendarButton.getY() + calendarButton.getHeight();
      datePickerPopupMenu.show(calendarButton, x, y);
      datePickerPopupMenu.requestFocus();
   }

   /**
    * Returns the formatting character at the specified position. If there isn't a formatting character there returns "".
    * @param index
    * @return
    */
   private String getFormattingSymbol(int index) {
      try {
         // An index past the end, as when the format has fewer than two separators, yields an
         // empty string, so nothing is inserted.
         return new String(formattingCharacters.toCharArray(), index, 1);
      }
      catch (StringIndexOutOfBoundsException ex) {
         return "";
      }
   }

   /**
    * Parses text and returns a Date object if successful.
    * @param dateString
    * @return
    * @throws ParseException
    */
   private Date parseDate(String dateString) throws ParseException {
      String parseString = dateString;

      // With separators . and ., the input 124 becomes 1.2.4 and 1224 becomes 1.2.24. The second
      // insert index counts the separator already added at index 1.
      if (dateString.matches("[0-9][0-9][0-9]") || dateString.matches("[0-9][0-9][0-9][0-9]")) { // separators after the 1st and 2nd digit
         StringBuffer sb = new StringBuffer(dateString);
         sb.insert(1, getFormattingSymbol(0));
         sb.insert(3, getFormattingSymbol(1));
         parseString = sb.toString();
      }
      else if (dateString.matches("[0-9][0-9][0-9][0-9][0-9]")) { // separators after the 1st and 3rd digit
         StringBuffer sb = new StringBuffer(dateString);
         sb.insert(1, getFormattingSymbol(0));
         sb.insert(4, getFormattingSymbol(1));
         parseString = sb.toString();
      }
      else if (dateString.matches("[0-9][0-9][0-9][0-9][0-9][0-9]")) { // separators after the 2nd and 4th digit
         StringBuffer sb = new StringBuffer(dateString);
         sb.insert(2, getFormattingSymbol(0));
         sb.insert(5, getFormattingSymbol(1));
         parseString = sb.toString();
      }

      // Text matching none of the digit patterns, such as input that already contains separators,
      // is parsed as typed.
      if (gmtMode) {
         return DateFormatter.parseStringGMT(parseString);
      }
      else {
         return DateFormatter.parseString(parseString);
      }
   }

   /**
    * Validates if the text field contains a parsable date and if it does, notifies the item listeners.
    */
   private void validateDate() {
      try {
         String inputDate = textField.getText();
         // Any difference from the last validated text marks the date as changed for the property
         // listener.
         if (validatedDate != inputDate || !validatedDate.equals(inputDate)) {
            dateHasChanged = true;
         }
         // Stored before parsing, so text that fails is not revalidated on the next focus loss.
         validatedDate = inputDate;
         Date date = parseDate(inputDate);
         if (date == null) {
            calendarModel.setSelectedDate(null);
         }
         else if (!checkRange(date)) {
            // Out-of-range dates leave the text and calendar untouched and send DESELECTED
            // carrying the parsed date.
            Iterator iter = itemListeners.iterator();
            while (iter.hasNext()) {
               ItemListener itemListener = (ItemListener) iter.next();
               itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, date, ItemEvent.DESELECTED));
            }
         }
         else {
            if (gmtMode) {
               // Valid input is rewritten in the formatted short form, so 120324 is replaced by
               // its formatted date, and that form becomes validatedDate.
               validatedDate = DateFormatter.formatShortGMT(date);
            }
            else {
               validatedDate = DateFormatter.formatShort(date);
            }
            textField.setText(validatedDate);
            textField.setBackground(UIManager.getColor("TextField.background"));
            calendarModel.setSelectedDate(date);
         }
      }
      catch (ParseException ex) {
         // Unparseable text sends DESELECTED with a null item and stays in the field unchanged.
         Iterator iter = itemListeners.iterator();
         while (iter.hasNext()) {
            ItemListener itemListener = (ItemListener) iter.next();
            itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.DESELECTED));
         }
      }
   }

   /* (non-Javadoc)
    * @see java.awt.ItemSelectable#addItemListener(java.awt.event.ItemListener)
    */
   @Override
   public void addItemListener(ItemListener itemListener) {
      itemListeners.add(itemListener);
   }

   /* (non-Javadoc)
    * @see java.awt.ItemSelectable#removeItemListener(java.awt.event.ItemListener)
    */
   @Override
   public void removeItemListener(ItemListener itemListener) {
      itemListeners.remove(itemListener);
   }

   /* (non-Javadoc)
    * @see java.awt.ItemSelectable#getSelectedObjects()
    */
   @Override
   public Object[] getSelectedObjects() {
      // Returns a one-element array holding null for empty text, and null instead of an array when
      // the text does not parse or is out of range.
      try {
         return new Object[] {getSelectedDate()};

      }
      catch (ParseException ex) {
         return null;
      }
   }

   /**
    * Specifies if the year or empty text is to be displayed
    * @param showYear - true if you want to see the month and year
    */
   public void setShowYear(boolean showYear) {
      calendarModel.setShowYear(showYear);
   }

   /**
    * Checks if the calendar is to display a year or empty text
    * @return true if the year is to be displayed
    */
   public boolean getShowYear() {
      return calendarModel.getShowYear();
   }

   /**
    * Sets whether the calendar draws grid lines around its day cells
    * @param showGrid - true to draw the grid
    */
   public void setShowGrid(boolean showGrid) {
      datePickerPopupMenu.setShowGrid(showGrid);
   }

   /**
    * Checks whether the calendar draws grid lines around its day cells
    * @return true if the grid is drawn
    */
   public boolean getShowGrid() {
      return datePickerPopupMenu.getShowGrid();
   }

   /**
    * Builds a datetime object consisting of the datePicker's date and the timeSpinner's time.
    * @param timeSpinner
    * @return
    * @throws ParseException
    */
   public Date getDateAndTime(TimeSpinner timeSpinner) throws ParseException {
      // The TimeSpinner combines its time with the selected date; a ParseException from the date
      // propagates unchanged.
      return timeSpinner.getTime(getSelectedDate());
   }

   /**
    * Checks in order that the date parses, the date is present, the time parses and the time is
    * present, then combines them. Each failure throws a ParseException with offset 0 whose
    * localized message names the field, keeping the original exception as cause where there is
    * one.
    */
   public Date getDateAndTimeNotNull(String datePickerName, TimeSpinner timeSpinner, String timeSpinnerName) throws ParseException {
      Date date = null;
      try {
         date = getSelectedDate();
      }
      catch (ParseException ex) {
         ParseException parseEx = new ParseException(rbh.getMsg("invalid_value", datePickerName), 0);
         parseEx.initCause(ex);
         throw parseEx;
      }

      if (date == null) {
         throw new ParseException(rbh.getMsg("no_date", datePickerName), 0);
      }
      Date time = null;
      try {
         time = timeSpinner.getTime();
      }
      catch (ParseException ex) {
         ParseException parseEx = new ParseException(rbh.getMsg("invalid_value", timeSpinnerName), 0);
         parseEx.initCause(ex);
         throw parseEx;
      }

      if (time == null) {
         throw new ParseException(rbh.getMsg("invalid_value", timeSpinnerName), 0);
      }
      // getSelectedDate runs a second time here and again sets the calendar's date.
      Date d = timeSpinner.getTime(getSelectedDate());
      if (d == null) {
         throw new ParseException(rbh.getText("date_time_missing"), 0);
      }
      else {
         return d;
      }
   }

   /**
    *
    * DatePicker display button MouseListener.
    *
    *
    */
   private class DatePickerMouseListener extends MouseAdapter {

      /* (non-Javadoc)
       * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
       */
      @Override
      public void mousePressed(MouseEvent e) {
         // Any press opens the popup; this listener is attached only while the picker is enabled.
         textField.requestFocus();
         showPopup();
      }
   }

   /**
    *
    * DatePicker PropertyChangeListener.
    *
    *
    */
   private class DatePickerPropertyChangeListener implements PropertyChangeListener {

      /**
       * Last date announced as SELECTED. Repeats of the same date are suppressed unless
       * dateHasChanged is set.
       */
      private Date evtDate = null;

      /* (non-Javadoc)
       * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
       */
      @Override
      public void propertyChange(PropertyChangeEvent evt) {
         Date newEvtDate = (Date) evt.getNewValue();
         // A date change hides the popup before the text is rewritten. The null check covers
         // changes made during construction, before the popup field is assigned.
         if (datePickerPopupMenu != null) {
            datePickerPopupMenu.setVisible(false);
         }
         if (newEvtDate == null) {
            textField.setText("");
         }
         else {
            if (gmtMode) {
               textField.setText(DateFormatter.formatShortGMT(newEvtDate));
            }
            else {
               textField.setText(DateFormatter.formatShort(newEvtDate));
            }
         }

         // A disabled picker still updates its text but sends no events. A null on either side
         // always fires, so clearing the date is reported.
         if (isEnabled()) {
            if (evtDate == null || newEvtDate == null || !evtDate.equals(newEvtDate) || dateHasChanged) {
               evtDate = newEvtDate;
               Iterator iter = itemListeners.iterator();
               while (iter.hasNext()) {
                  ItemListener itemListener = (ItemListener) iter.next();
                  itemListener.itemStateChanged(new ItemEvent(DatePicker.this, ItemEvent.ITEM_STATE_CHANGED, evt.getNewValue(), ItemEvent.SELECTED));
               }
            }
         }
      }
   }

   /**
    *
    * DatePickerButtonKeyListener
    *
    *
    */
   private class DatePickerButtonKeyListener extends KeyAdapter {

      /* (non-Javadoc)
       * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
       */
      @Override
      public void keyReleased(KeyEvent e) {
         // Enter on the button opens the popup.
         if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            showPopup();
         }
      }
   }

   /**
    *
    * DatePickerKeyListener
    *
    *
    */
   private class DatePickerKeyListener extends KeyAdapter {

      /* (non-Javadoc)
       * @see java.awt.event.KeyAdapter#keyReleased(java.awt.event.KeyEvent)
       */
      @Override
      public void keyReleased(KeyEvent e) {
         // Down opens the calendar, and Enter validates the typed text.
         if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            showPopup();
         }
         if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            validateDate();
         }
      }
   }

   /**
    *
    * DatePickerFocusListener
    *
    *
    */
   private class DatePickerFocusListener implements FocusListener {

      /* (non-Javadoc)
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      @Override
      public void focusLost(FocusEvent e) {
         // Skips validation when the text still equals the last validated text, which avoids
         // duplicate events.
         if (validatedDate == null || !validatedDate.equals(textField.getText())) {
            validateDate();
         }
      }

      /* (non-Javadoc)
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      @Override
      public void focusGained(FocusEvent e) {
         textField.setCaretPosition(0);
      }
   }

   /**
    *
    * DatePickerPopupMenuListener
    *
    *
    */
   private class DatePickerPopupMenuListener implements PopupMenuListener {

      /* (non-Javadoc)
       * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
       */
      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
         calendarButton.setIcon(HSImages.getImage("com/elratia/common/client/images/calendar_down_16.png"));
      }

      /* (non-Javadoc)
       * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
       */
      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
         calendarButton.setIcon(HSImages.getImage("com/elratia/common/client/images/calendar_down_16.png"));
         // Closing writes the calendar's selection back to the text, clamped into range; with no
         // selection, the text becomes today's date.
         if (gmtMode) {
            textField.setText(DateFormatter.formatShortGMT(getWithinRangeDate(calendarModel.getSelectedDate())));
         }
         else {
            textField.setText(DateFormatter.formatShort(getWithinRangeDate(calendarModel.getSelectedDate())));
         }
      }

      /* (non-Javadoc)
       * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
       */
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
         calendarButton.setIcon(HSImages.getImage("com/elratia/common/client/images/calendar_up_16.png"));
         try {
            // Opening syncs the calendar to the typed date, clamped into range. Unparseable text
            // falls back to today, also clamped.
            final Date date = parseDate(textField.getText());
            calendarModel.setSelectedDate(getWithinRangeDate(date));
            textField.setBackground(UIManager.getColor("TextField.background"));
         }
         catch (ParseException ex) {
            if (gmtMode) {
               calendarModel.setSelectedDate(getWithinRangeDate(DateUtil.getTodaysDateGMT()));
            }
            else {
               calendarModel.setSelectedDate(getWithinRangeDate(DateUtil.getTodaysDate()));
            }
            textField.setBackground(UIManager.getColor("TextField.background"));
         }
      }
   }

   /**
    * Requests focus in the window for the text field.
    */
   @Override
   public boolean requestFocusInWindow() {
      return textField.requestFocusInWindow();
   }

}
