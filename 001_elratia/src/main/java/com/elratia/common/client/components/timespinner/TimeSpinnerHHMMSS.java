/*
 * Edits an hour:minute:second time as text in the TimeSpinner base class's field. initClass wires
 * each arrow button to a repeating 70 ms timer. The timer's listener steps the field through
 * TimeSpinnerTimeParserHHMMSS.increment and restores the selection from the result. A focus
 * listener rewrites in-range text when the field loses focus. The getters parse the text, return
 * null (or -1) when it is empty, and throw ParseException for an hour over 23 or a minute or
 * second over 59. The setters accept a Date, a string, a TimeOfDay or a count of seconds; main
 * opens a demo frame.
 */
package com.elratia.common.client.components.timespinner;

import com.elratia.common.core.busobj.TimeOfDay;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSpinnerHHMMSS extends TimeSpinner {
  private static final long serialVersionUID = -2686258575080449991L;
  private static final ResourceBundleHandler rbh = ResourceBundleHandler
      .getHandler(TimeSpinnerHHMMSS.class);
  private static final Logger logger = LogManager.getLogger(TimeSpinnerHHMMSS.class);

  /**
   * Built from the shared delimiter, with a one-digit hour to match the "H" pattern of
   * getTimeFormat.
   */
  public static final String ZERO_HOUR_ZEROS_MINUTE_ZERO_SECOND = "0" + TimeSpinner.getDelimiter()
      + "00" + TimeSpinner.getDelimiter() + "00";

  /**
   * Written into the field when an arrow tick finds it empty; the constructor replaces this
   * default.
   */
  private String defaultStartTime = ZERO_HOUR_ZEROS_MINUTE_ZERO_SECOND;

  public TimeSpinnerHHMMSS(String defaultStartTime) {
    super();
    this.defaultStartTime = defaultStartTime;
    // Going through setTime(String) means a digits-only argument such as "235959" is padded and
    // split before display.
    this.setTime(defaultStartTime);
  }

  /**
   * Each call builds its own format; "H" leaves the hour unpadded (0-23) while minutes and seconds
   * keep two digits, e.g. 9:05:07.
   */
  public static DateFormat getTimeFormat() {
    SimpleDateFormat format = new SimpleDateFormat(
        "H" + TimeSpinner.getDelimiter() + "mm" + TimeSpinner.getDelimiter() + "ss");
    return format;
  }

  @Override
  protected void initClass() {
    // The up timer steps by +1 and the down timer by -1; each repeats every 70 ms and is handed to
    // the mouse listener of its own arrow button.
    this.upTimer = new Timer(70, new TimerActionListenerHHMMSS(1));
    this.downTimer = new Timer(70, new TimerActionListenerHHMMSS(-1));

    this.upTimer.setRepeats(true);
    this.upListener = new TimeSpinner.ArrowButtonMouseListener(this.upTimer);
    this.upButton.addMouseListener(this.upListener);
    this.downTimer.setRepeats(true);
    this.downListener = new TimeSpinner.ArrowButtonMouseListener(this.downTimer);
    this.downButton.addMouseListener(this.downListener);
    // The document is installed on the field before the focus listener is added.
    this.textField.setDocument(new TimeSpinner.HourMinuteSecondTimeSpinnerDocument());
    this.textField.addFocusListener(new TimeSpinnerHHMMSS.TextFieldFocusListener());
  }

  /**
   * One instance per direction; increment is the signed step passed on to the parser for every
   * tick.
   */
  private class TimerActionListenerHHMMSS implements ActionListener {
    private int increment;

    public TimerActionListenerHHMMSS(int increment) {
      this.increment = increment;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Restores the look-and-feel default background on every tick.
      TimeSpinnerHHMMSS.this.textField
          .setBackground(UIManager.getColor("TextField.background"));

      int selectionStart = TimeSpinnerHHMMSS.this.textField.getSelectionStart();
      int selectionEnd = TimeSpinnerHHMMSS.this.textField.getSelectionEnd();

      // If the whole thing is selected, just figure we're in the seconds
      if (selectionStart == 0
          && selectionEnd == TimeSpinnerHHMMSS.this.textField.getText().length()) {
        // Move selection to the start of the second field
        selectionStart = TimeSpinnerHHMMSS.this.textField.getText().length() - 2;
      }

      String text = TimeSpinnerHHMMSS.this.textField.getText();

      // Non-empty text is stepped only when validTime accepts it; otherwise the tick leaves the
      // field unchanged.
      if (text != null && text.length() != 0) {
        if (this.validTime(text)) {
          TimeSpinnerTimeHHMMSS time = TimeSpinnerTimeParserHHMMSS.increment(text,
              selectionStart, selectionEnd, this.increment, TimeSpinner.getDelimiter());
          TimeSpinnerHHMMSS.this.textField
              .setText(TimeSpinnerHHMMSS.this.checkForSpecialDefaultStartTime(time));
          // The selection comes from TimeSpinnerTimeHHMMSS, e.g. "10:15:30" with the seconds field
          // selected gives 6 to 8, so the next tick steps the same field.
          TimeSpinnerHHMMSS.this.textField.setSelectionStart(time.getSelectionStart());
          TimeSpinnerHHMMSS.this.textField.setSelectionEnd(time.getSelectionEnd());
        }
      } else {
        // An empty field is filled with the default start time and the caret is placed at 0 rather
        // than selecting a field.
        TimeSpinnerHHMMSS.this.textField.setText(TimeSpinnerHHMMSS.this.defaultStartTime);
        TimeSpinnerHHMMSS.this.textField.setSelectionStart(0);
        TimeSpinnerHHMMSS.this.textField.setSelectionEnd(0);
      }
    }

    /**
     * Only the validity flag of parseAndFix is used; its clamped values are discarded.
     */
    private boolean validTime(String text) {
      TimeSpinnerTimeHHMMSS time = TimeSpinnerTimeParserHHMMSS.parseAndFix(text,
          TimeSpinner.getDelimiter());

      return time.isValid();
    }
  }

  private class TextFieldFocusListener extends FocusAdapter {
    @Override
    public void focusLost(FocusEvent e) {

      // Delimiter-only or blank text is left as typed.
      String text = TimeSpinnerHHMMSS.this.textField.getText().trim();

      if ((text.length() == 0) || (text.equals(TimeSpinner.getDelimiter()))) {
        return;
      }

      TimeSpinnerTimeHHMMSS time = TimeSpinnerTimeParserHHMMSS
          .parse(text, TimeSpinner.getDelimiter());

      // Out-of-range text keeps its background and text; only values that would pass the getters
      // are rewritten.
      if ((time.getHourValue() <= 23) && (time.getMinuteValue() <= 59)
          && (time.getSecondValue() <= 59)) {
        TimeSpinnerHHMMSS.this.textField
            .setBackground(UIManager.getColor("TextField.background"));
        TimeSpinnerHHMMSS.this.textField
            .setText(TimeSpinnerHHMMSS.this.checkForSpecialDefaultStartTime(time));

      }
    }
  }

  /**
   * Pins the time to 1 January 2000 (month 0 is January) in the default calendar's zone with
   * milliseconds zeroed, e.g. "7:05:09" gives 2000-01-01 07:05:09.000.
   */
  @Override
  public Date getTime() throws ParseException {
    String text = this.textField.getText();

    if ((text == null) || (text.length() == 0)) {
      return null;
    }

    TimeSpinnerTime time = TimeSpinnerTimeParserHHMMSS.parse(
        text, TimeSpinner.getDelimiter());

    int hour = time.getHourValue();
    int minute = time.getMinuteValue();
    int second = time.getSecondValue();

    if ((hour > 23) || (minute > 59) || (second > 59)) {
      throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
    }

    Calendar c = new GregorianCalendar();
    c.set(2000, 0, 1, hour, minute, second);
    c.set(Calendar.MILLISECOND, 0);

    return c.getTime();
  }

  /**
   * Keeps the year, month, day and milliseconds of the given date and replaces only hour, minute
   * and second; empty text returns null before the date is touched.
   */
  @Override
  public Date getTime(Date date) throws ParseException {
    String text = this.textField.getText();

    if ((text == null) || (text.length() == 0)) {
      return null;
    }

    TimeSpinnerTime time = TimeSpinnerTimeParserHHMMSS.parse(
        text, TimeSpinner.getDelimiter());

    int hour = time.getHourValue();
    int minute = time.getMinuteValue();
    int second = time.getSecondValue();

    if ((hour > 23) || (minute > 59) || (second > 59)) {
      throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
    }

    Calendar c = new GregorianCalendar();
    c.setTime(date);
    c.set(Calendar.HOUR_OF_DAY, hour);
    c.set(Calendar.MINUTE, minute);
    c.set(Calendar.SECOND, second);

    return c.getTime();
  }

  /**
   * Same parsing and range check as getTime, but the result carries no date part.
   */
  @Override
  public TimeOfDay getTimeOfDay() throws ParseException {
    String text = this.textField.getText();

    if ((text == null) || (text.length() == 0)) {
      return null;
    }

    TimeSpinnerTime time = TimeSpinnerTimeParserHHMMSS.parse(
        text, TimeSpinner.getDelimiter());

    int hour = time.getHourValue();
    int minute = time.getMinuteValue();
    int second = time.getSecondValue();

    if ((hour > 23) || (minute > 59) || (second > 59)) {
      throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
    }

    return new TimeOfDay(hour, minute, second);
  }

  /**
   * Empty text yields -1 rather than null; e.g. "1:02:03" gives 3600 + 120 + 3 = 3723, and
   * "23:59:59" gives 86399.
   */
  public int getTimeInSeconds() throws ParseException {
    String text = this.textField.getText();

    if ((text == null) || (text.length() == 0)) {
      return -1;
    }

    TimeSpinnerTime time = TimeSpinnerTimeParserHHMMSS.parse(
        text, TimeSpinner.getDelimiter());

    int hour = time.getHourValue();
    int minute = time.getMinuteValue();
    int second = time.getSecondValue();

    if ((hour > 23) || (minute > 59) || (second > 59)) {
      throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
    }
    // Sums hours times 3600, minutes times 60, then seconds.
    int secondsAsAnInt = (((time.getHourValue() * 60) * 60)
        + ((time.getMinuteValue() * 60) + time.getSecondValue()));
    return secondsAsAnInt;
  }

  @Override
  public void setTime(Date date) {
    if (date == null) {
      this.textField.setText("");
    } else {
      // The hour comes out unpadded because of the "H" pattern.
      this.textField.setText(getTimeFormat().format(date));
    }
  }

  @Override
  public void setTime(String string) {
    if ((string == null) || (string.length() == 0)) {
      this.textField.setText("");
    } else if (string.indexOf(TimeSpinner.getDelimiter()) < 0) {
      StringBuffer buffer = new StringBuffer(string);
      int stringLength = string.length();

      for (int i = 0; i < (6 - stringLength); i++) {
        buffer.insert(0, "0");
      }

      // Inserting at 4 before 2 keeps the first index valid: "93015" is padded to "093015",
      // becomes "0930:15", then "09:30:15".
      buffer.insert(4, TimeSpinner.getDelimiter());
      buffer.insert(2, TimeSpinner.getDelimiter());
      this.textField.setText(buffer.toString());
    } else {
      // Text that already has a delimiter is shown as given, without range checks.
      this.textField.setText(string);
    }
  }

  public void setTimeInSeconds(long numberOfSeconds) {
    // The pattern built here is "%02d", so every part is zero-padded to two digits.
    String format = String.format("%%0%dd", 2);
    String seconds = String.format(format, (numberOfSeconds % 60));
    String minutes = String.format(format, ((numberOfSeconds % 3600) / 60));
    // Hours are not reduced modulo 24, so 90000 seconds gives "25:00:00", which the getters then
    // reject.
    String hours = String.format(format, (numberOfSeconds / 3600));
    String time = hours + ":" + minutes + ":" + seconds;

    setTime(time);
  }

  @Override
  public void setTime(TimeOfDay timeOfDay) {
    if (timeOfDay == null) {
      this.textField.setText("");
    } else {
      // The HHMMSS value goes through setTime(String), so a delimiter-free value gets that
      // method's padding and splitting.
      setTime(String.valueOf(timeOfDay.getHHMMSS()));
    }
  }

  /**
   * Demo that round-trips 23:59:59 through seconds (86399) and shows a plain JSpinner beside the
   * custom one; a failure to set the look and feel is ignored.
   */
  public static void main(String[] args) {
    AlloyLookAndFeel.setProperty("alloy.licenseCode",
        "ALLOY_LICENSE_CODE_PLACEHOLDER");

    try {
      UIManager.setLookAndFeel(new AlloyLookAndFeel());
    } catch (UnsupportedLookAndFeelException e1) {
    }

    final TimeSpinnerHHMMSS timeSpinner = new TimeSpinnerHHMMSS("23:59:59");
    timeSpinner.setPreferredSize(new Dimension(78, 24));

    try {
      int seconds = timeSpinner.getTimeInSeconds();
      System.out.println("seconds " + seconds);
      timeSpinner.setTimeInSeconds(seconds);
      System.out.println("seconds after set " + timeSpinner.getTimeInSeconds());
    } catch (ParseException e1) {
      e1.printStackTrace();
    }

    JPanel panel = new JPanel();
    panel.add(timeSpinner);

    final JSpinner spinner = new JSpinner();
    spinner.setPreferredSize(new Dimension(78, 24));
    panel.add(spinner);

    JFrame frame = new JFrame();
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // If getTime throws, the exception is logged at debug level and System.exit is not
        // reached.
        try {
          System.out.println("Selected Date in Spinner One:" + timeSpinner.getTime());
          System.exit(0);
        } catch (ParseException ex) {
          logger.debug("", ex);
        }
      }
    });
    frame.getContentPane().add(panel);
    frame.setSize(300, 300);
    frame.setVisible(true);
  }

}
