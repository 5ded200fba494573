/*
 * Provides a Swing time-entry widget: a text field with up and down arrow buttons that step the
 * typed time. Pressing an arrow starts a repeating 70 ms timer. On each tick the timer's listener
 * checks the text, passes the field's selection bounds to TimeSpinnerTimeParser.increment, and
 * writes back the result together with the new selection. Releasing the button stops the timer.
 * The field's document filters every insertion against a pattern for the chosen format, and losing
 * focus rewrites text whose hour and minute are in range. The getters parse the text again and
 * return null for an empty field.
 */
package com.elratia.common.client.components.timespinner;

import com.elratia.common.client.components.HSJTextField;
import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.images.HSImages;
import com.elratia.common.core.busobj.TimeOfDay;
import com.elratia.common.core.util.DateTranslator;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.incors.plaf.alloy.AlloyLookAndFeel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.BadLocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSpinner extends JPanel {
	private static final long serialVersionUID = -4543767376554236119L;

	private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(TimeSpinner.class);

	public final static int HOUR_MINUTE_FORMAT = 1;
	public final static int HOUR_MINUTE_SECOND_FORMAT = 2;

	private static final Logger logger = LogManager.getLogger(TimeSpinner.class);

	/**
	 * These constants are fixed when the class loads, using the separator DateTranslator reports
	 * at that moment, whereas getDelimiter() asks again on every call.
	 */
	public final static String ZERO_HOUR_ZEROS_MINUTE = "0" + getDelimiter() + "00";
	public final static String ZEROS_HOUR_ZEROS_MINUTE = "00" + getDelimiter() + "00";
	public final static String ZEROS_HOUR_ONE_MINUTE = "0" + getDelimiter() + "01";
	public final static String DEFAULT_START_TIME_JOB_PROPERTIES = ZERO_HOUR_ZEROS_MINUTE;

	protected JTextField textField = new HSJTextField();
	protected JButton upButton = new JButton(HSImages.getImage("com/elratia/common/client/images/ascending_8.gif"));
	protected JButton downButton = new JButton(HSImages.getImage("com/elratia/common/client/images/descending_8.gif"));

	protected Timer upTimer = null;
	protected Timer downTimer = null;

	protected ArrowButtonMouseListener upListener;
	protected ArrowButtonMouseListener downListener;

	/**
	 * Written into an empty field on the first arrow tick, and shown in place of a zero time by
	 * checkForSpecialDefaultStartTime.
	 */
	private String defaultStartTime = ZERO_HOUR_ZEROS_MINUTE;

	/**
	 * Picks which document filter initClass installs; the public constructors always pass
	 * HOUR_MINUTE_FORMAT.
	 */
	private int format;

	private class HourMinuteTimeSpinnerDocument extends TimeSpinnerDocument {
		private static final long serialVersionUID = 7353731898627950405L;

		@Override
		protected boolean containOnlyValidChars(String str) throws BadLocationException {
			// Accepts up to four bare digits, e.g. "1430", or up to two digits on each side of one
			// separator, e.g. "14:3" with a ':' separator while typing; the backslash makes a '.'
			// separator match literally.
			return str.matches("[0-9]{0,4}") || str.matches("[0-9]{0,2}\\" + getDelimiter() + "[0-9]{0,2}");
		}

	}

	public static DateFormat getTimeFormat() {
		// The hour is unpadded and the minutes are padded, so 9:05 formats as "9", the separator,
		// then "05".
		return new SimpleDateFormat("H" + getDelimiter() + "mm");
	}

	protected static String getDelimiter() {
		return String.valueOf(DateTranslator.getTimeSeparator());
	}

	protected class HourMinuteSecondTimeSpinnerDocument extends TimeSpinnerDocument {
		private static final long serialVersionUID = 2800491532874070516L;

		@Override
		protected boolean containOnlyValidChars(String str) throws BadLocationException {
			// Allows up to three groups of at most two digits, e.g. "1", "12:3" or "12:30:4", each
			// group split by the separator.
			return str.matches("[0-9]{0,2}") || str.matches("[0-9]{0,2}\\" + getDelimiter() + "[0-9]{0,2}")
					|| str.matches("[0-9]{0,2}\\" + getDelimiter() + "[0-9]{0,2}\\" + getDelimiter() + "[0-9]{0,2}");
		}

	}

	/**
	 * Ties one arrow button to one timer; the isRunning checks keep a repeated press from
	 * restarting a running timer and a stray release from stopping one that is already stopped.
	 */
	protected class ArrowButtonMouseListener extends MouseAdapter {
		private Timer timer;

		public ArrowButtonMouseListener(Timer timer) {
			this.timer = timer;
		}

		@Override
		public void mousePressed(MouseEvent e) {
			textField.requestFocus();
			if (!timer.isRunning())
				timer.start();
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (timer.isRunning())
				timer.stop();
		}
	}

	private class TimerActionListener implements ActionListener {
		private int increment;

		public TimerActionListener(int increment) {
			this.increment = increment;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Restores the look-and-feel's normal field background on every tick, before any other
			// check.
			textField.setBackground(UIManager.getColor("TextField.background"));
			int selectionStart = textField.getSelectionStart();
			int selectionEnd = textField.getSelectionEnd();
			String text = textField.getText();

			// From an empty field the first tick only writes defaultStartTime with the caret at 0;
			// later ticks do the stepping.
			if (text == null || text.length() == 0) {
				textField.setText(defaultStartTime);
				textField.setSelectionStart(0);
				textField.setSelectionEnd(0);
			}
			else {
				// Text that parseAndFix marks invalid is left untouched while the timer keeps
				// ticking.
				if (validTime(text)) {
					TimeSpinnerTime time = TimeSpinnerTimeParser.increment(text, selectionStart, selectionEnd, increment, getDelimiter());
					// The selection comes from the parser's result, and the text passes through
					// checkForSpecialDefaultStartTime, so stepping onto 0:00 shows a non-zero
					// default instead.
					textField.setText(checkForSpecialDefaultStartTime(time));
					textField.setSelectionStart(time.getSelectionStart());
					textField.setSelectionEnd(time.getSelectionEnd());
				}
			}
		}

		private boolean validTime(String text) {

			// Only the validity flag of the parse is used; the repaired text from parseAndFix is
			// thrown away.
			TimeSpinnerTime time = TimeSpinnerTimeParser.parseAndFix(text, getDelimiter());
			return time.isValid();

		}

	}

	private class TextFieldFocusListener extends FocusAdapter {

		@Override
		public void focusLost(FocusEvent e) {
			String text = textField.getText().trim();
			// Text that is only the separator is left as typed.
			if (text.length() != 0 && !text.equals(getDelimiter())) {
				TimeSpinnerTime time = TimeSpinnerTimeParser.parse(text, getDelimiter());

				// Only the upper bounds are checked; out-of-range text stays as typed, and the
				// getters then throw for it.
				if (time.getHourValue() <= 23 && time.getMinuteValue() <= 59) {
					textField.setBackground(UIManager.getColor("TextField.background"));
					textField.setText(checkForSpecialDefaultStartTime(time));
				}
			}
		}
	}

	public TimeSpinner() {
		this(HOUR_MINUTE_FORMAT);
	}

	public TimeSpinner(String defualtStartTime) {
		this(HOUR_MINUTE_FORMAT);
		// Assigned after this(...) has run initClass, which is fine because the listeners read
		// defaultStartTime when an event arrives.
		this.defaultStartTime = defualtStartTime;
	}

	private TimeSpinner(int format) {
		// Must be set before initClass, which reads it to choose the document.
		this.format = format;
		initClass();
		initLayout();
	}

	protected void initClass() {

		// The timers differ only in step: +1 for up, -1 for down.
		upTimer = new Timer(70, new TimerActionListener(1));
		downTimer = new Timer(70, new TimerActionListener(-1));

		upTimer.setRepeats(true);
		upListener = new ArrowButtonMouseListener(upTimer);
		upButton.addMouseListener(upListener);

		downTimer.setRepeats(true);
		downListener = new ArrowButtonMouseListener(downTimer);
		downButton.addMouseListener(downListener);

		// Any value other than HOUR_MINUTE_FORMAT gets the document that allows seconds.
		if (format == HOUR_MINUTE_FORMAT) {
			textField.setDocument(new HourMinuteTimeSpinnerDocument());
		}
		else {
			textField.setDocument(new HourMinuteSecondTimeSpinnerDocument());
		}
		textField.addFocusListener(new TextFieldFocusListener());
	}

	protected void initLayout() {
		textField.setBorder(BorderFactory.createEmptyBorder());
		// With non-focusable buttons, clicking an arrow does not take focus away from the text
		// field.
		upButton.setFocusable(false);
		downButton.setFocusable(false);

		if (UIManager.getLookAndFeel() instanceof AlloyLookAndFeel) {
			upButton.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Spinner.borderColor")));
			downButton.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Spinner.borderColor")));
		}
		else if (UIManager.getLookAndFeel() instanceof MetalLookAndFeel) {
			upButton.setBorder(BorderFactory.createEmptyBorder());
			downButton.setBorder(BorderFactory.createEmptyBorder());
		}

		// The panel carries the text-field border around the field and both arrows; the field
		// itself has an empty border.
		setBorder(UIManager.getBorder("TextField.border"));

		setLayout(new GridBagLayout());
		// The field spans both rows of column 0 and takes all extra width; the arrows stack in
		// column 1, up in row 0 and down in row 1, with 4x2 internal padding.
		add(textField, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		add(upButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(1, 0, 0, 1), 4, 2));
		add(downButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 1, 1), 4, 2));
	}

	/**
	 * Any hour 0-23 and minute 0-59 are placed on 1 January 2000 in the local zone, with seconds
	 * and milliseconds zeroed, so "9:05" gives 2000-01-01 09:05:00.000; any seconds in the text
	 * are dropped.
	 */
	public Date getTime() throws ParseException {
		String text = textField.getText();
		if (text == null || text.length() == 0) {
			return null;
		}
		TimeSpinnerTime time = TimeSpinnerTimeParser.parse(text, getDelimiter());
		int hour = time.getHourValue();
		int minute = time.getMinuteValue();
		if (hour > 23 || minute > 59) {
			throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
		}

		Calendar c = new GregorianCalendar();
		c.set(2000, 0, 1, hour, minute, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Compares against 0:00 on the same fixed date that getTime uses; an empty field yields null
	 * from getTime, so the result is false.
	 */
	public boolean isZeroTime() throws ParseException {
		Calendar c = new GregorianCalendar();
		c.set(2000, 0, 1, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime().equals(getTime());
	}

	/**
	 * The hour and minute replace those of the given date, so a date already at 10:30 with "2:45"
	 * gives 2:45.
	 */
	public Date getTime(Date date) throws ParseException {
		String text = textField.getText();
		if (text == null || text.length() == 0) {
			return null;
		}

		TimeSpinnerTime time = TimeSpinnerTimeParser.parse(text, getDelimiter());
		int hour = time.getHourValue();
		int minute = time.getMinuteValue();
		if (hour > 23 || minute > 59) {
			throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
		}

		// The seconds and milliseconds of date are kept, so 10:30:15 with "2:45" gives 2:45:15.
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTime();
	}

	public TimeOfDay getTimeOfDay() throws ParseException {
		String text = textField.getText();
		if (text == null || text.length() == 0) {
			return null;
		}

		TimeSpinnerTime time = TimeSpinnerTimeParser.parse(text, getDelimiter());
		int hour = time.getHourValue();
		int minute = time.getMinuteValue();
		if (hour > 23 || minute > 59) {
			throw new ParseException(rbh.getMsg("not_a_valid_time", text), -1);
		}

		// The seconds are always 0.
		return new TimeOfDay(hour, minute, 0);
	}

	public void setTime(Date date) {
		if (date == null) {
			textField.setText("");
		}
		else {
			// Formatted as H:mm, so any seconds in date are lost.
			textField.setText(getTimeFormat().format(date));
		}
	}

	public void setTime(String string) {
		if (string == null || string.length() == 0) {
			textField.setText("");
		}
		else {
			// Digits without a separator are left-padded to at least three digits, then the
			// separator goes before the last two: "5" becomes "005", then "0:05"; "111" becomes
			// "1:11"; "1430" becomes "14:30".
			if (string.indexOf(getDelimiter()) < 0) {
				StringBuffer buffer = new StringBuffer(string);
				int stringLength = string.length();
				for (int i = stringLength; i < 3; i++) {
					buffer.insert(0, "0");
				}
				if (buffer.length() == 4) {
					buffer.insert(2, getDelimiter());
				}
				else {
					buffer.insert(1, getDelimiter());
				}
				textField.setText(buffer.toString());
			}
			else {
				// setText goes through the document's insertString, so a string the installed
				// pattern rejects leaves the field empty.
				textField.setText(string);
			}
		}
	}

	public void setTime(TimeOfDay timeOfDay) {
		if (timeOfDay == null) {
			textField.setText("");
		}
		else {
			// The HHMM number is sent through the digit-padding path of setTime(String), so a
			// value of 930 would show as 9:30.
			setTime(String.valueOf(timeOfDay.getHHMM()));
		}
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		textField.setEnabled(b);
		upButton.setEnabled(b);
		downButton.setEnabled(b);
		// Removing the listeners while disabled means presses on the arrows cannot start the
		// timers.
		if (b) {
			upButton.addMouseListener(upListener);
			downButton.addMouseListener(downListener);
		}
		else {
			upButton.removeMouseListener(upListener);
			downButton.removeMouseListener(downListener);
		}
	}

	/**
	 * If the default start time of this object is not 0:00 and the time is 0:00 or 00:00,
	 * the default start time is used instead.
	 * 
	 * @return time - Either special default or time.toString(). 
	 */
	public String checkForSpecialDefaultStartTime(TimeSpinnerTime time) {
		// Compares string forms: with a default of "7:00", a time that prints as "0:00" or "00:00"
		// is shown as "7:00"; with the default "0:00", the time's own text is returned.
		if (!defaultStartTime.equals(ZERO_HOUR_ZEROS_MINUTE)
				&& ((time.toString().equals(ZERO_HOUR_ZEROS_MINUTE)) || time.toString().equals(ZEROS_HOUR_ZEROS_MINUTE)))
			return defaultStartTime;
		else
			return time.toString();
	}

	/**
	 * Takes a DatePicker object and returns a Date object using the date from the DatePicker and the time from this
	 * TimeSpinner.
	 * 
	 * @return Date object with date and time from input objects.
	 */
	public Date getTimeAndDate(DatePicker datePicker) throws ParseException {
		return datePicker.getDateAndTime(this);
	}

	public Date getTimeAndDateNotNull(String timeSpinnerName, DatePicker datePicker, String datePickerName)
			throws ParseException {
		return datePicker.getDateAndTimeNotNull(datePickerName, this, timeSpinnerName);
	}

	/**
	 * Demo frame that sets the spinner beside a plain JSpinner; setTime("111") replaces the
	 * current time just set and shows 1:11, and closing the window prints getTime().
	 */
	public static void main(String args[]) {
		AlloyLookAndFeel.setProperty("alloy.licenseCode", "LICENSE_CODE_PLACEHOLDER");
		try {
			  UIManager.setLookAndFeel(new com.incors.plaf.alloy.AlloyLookAndFeel());
			} catch (javax.swing.UnsupportedLookAndFeelException e) {
			  //ignore error
			}
		
		final TimeSpinner timeSpinner = new TimeSpinner();
		timeSpinner.setPreferredSize(new Dimension(70, 20));
		timeSpinner.setTime(Calendar.getInstance().getTime());
		timeSpinner.setTime("111");
		JPanel panel = new JPanel();
		panel.add(timeSpinner);

		JSpinner spinner = new JSpinner();
		spinner.setPreferredSize(new Dimension(70, 20));
		panel.add(spinner);

		JFrame frame = new JFrame();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					System.out.println("Selected Date in Spinner One:" + timeSpinner.getTime());
				}
				catch (ParseException ex) {
					logger.debug("", ex);
				}
			}
		});
		frame.getContentPane().add(panel);
		frame.setSize(300, 300);
		frame.setVisible(true);

	}

	@Override
	public boolean requestFocusInWindow() {
		// Focus requests on the panel go to its text field.
		return textField.requestFocusInWindow();
	}

}
