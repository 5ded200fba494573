/*
 * Holds an hour:minute time as text parts joined by a delimiter, plus a validity flag and the
 * selected field. toString joins the parts, and the selection getters work out character offsets
 * of the selected field from that string.
 */
package com.elratia.common.client.components.timespinner;

import com.elratia.common.core.util.DateTranslator;

public class TimeSpinnerTime {
  protected String hour;
  protected String minute;
  protected String second;

  private boolean valid = true;
  /**
   * This default from DateTranslator is replaced by the constructor argument.
   */
  protected String delimiter = String.valueOf(DateTranslator.getTimeSeparator());

  public static final int HOUR_FIELD = 1;
  public static final int MINUTE_FIELD = 2;

  protected int selectedField = HOUR_FIELD;

  public TimeSpinnerTime(String delimiter) {
    this.delimiter = delimiter;
  }

  public void setHour(String hour) {
    this.hour = hour;
  }

  public void setSecond(String second) {
    this.second = second;
  }

  public void setMinute(String minute) {
    this.minute = minute;
  }

  public String getHour() {
    return this.hour;
  }

  /**
   * Returns -1 for a missing part; non-numeric text makes Integer.valueOf throw
   * NumberFormatException.
   */
  public int getHourValue() {
    if (this.hour == null) {
      return -1;
    }

    return Integer.valueOf(this.hour).intValue();
  }

  public String getMinute() {
    return this.minute;
  }

  public int getMinuteValue() {
    if (this.minute == null) {
      return -1;
    }

    return Integer.valueOf(this.minute).intValue();
  }

  public String getSecond() {
    return this.second;
  }

  public int getSecondValue() {
    if (this.second == null) {
      return -1;
    }

    return Integer.valueOf(this.second).intValue();
  }

  public boolean isValid() {
    return this.valid;
  }

  public String getDelimiter() {
    return this.delimiter;
  }

  public int getSelectedField() {
    return this.selectedField;
  }

  public void setValid(boolean valid) {
    this.valid = valid;
  }

  public void setDelimiter(String delimiter) {
    this.delimiter = delimiter;
  }

  public void setSelectedField(int selectedField) {
    this.selectedField = selectedField;
  }

  /**
   * For "9:30" the hour field spans 0 to 1 and the minute field spans 2 to 4.
   */
  public int getSelectionStart() {
    if (this.selectedField == MINUTE_FIELD) {
      return toString().indexOf(this.delimiter) + 1;
    }

    return 0;
  }

  public int getSelectionEnd() {
    if (this.selectedField == MINUTE_FIELD) {
      return toString().length();
    }

    return toString().indexOf(this.delimiter);
  }

  @Override
  public String toString() {
    // A part that was never set prints as "null".
    return this.hour + this.delimiter + this.minute;
  }
}
