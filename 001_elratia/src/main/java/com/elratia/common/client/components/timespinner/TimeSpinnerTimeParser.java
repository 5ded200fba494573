/*
 * Static helpers for two-part hour:minute text. increment steps the selected field with
 * wrap-around; parse splits text leniently without range checks. parseAndFix clamps out-of-range
 * parts and marks the result valid only when both parts sit around an inner delimiter and are in
 * range.
 */
package com.elratia.common.client.components.timespinner;

public class TimeSpinnerTimeParser {
  private TimeSpinnerTimeParser() {
  }

  /**
   * The text must contain the delimiter; otherwise substring(0, -1) throws. A selection lying
   * wholly in the minute part steps minutes, and any other selection steps hours, e.g. "9:59" with
   * 3-4 selected and +1 gives "10:00".
   */
  public static TimeSpinnerTime increment(String text, int selectionStart, int selectionEnd,
      int incrementValue, String delimiter) {
    int selectedField;

    int delimiterIndex = text.indexOf(delimiter);

    String hourPortion = text.substring(0, delimiterIndex);
    String minutePortion = text.substring(delimiterIndex + 1, text.length());

    int minutePortionStart = delimiterIndex + 1;
    int minutePortionEnd = text.length();

    if ((selectionStart >= minutePortionStart) && (selectionEnd <= minutePortionEnd)) {
      int newMinutePortionValue = Integer.valueOf(minutePortion).intValue() + incrementValue;

      // Minutes past 59 roll to "00" and carry into the hour, which wraps 23 to 0; below zero they
      // become "59" and borrow an hour, wrapping 0 to 23.
      if (newMinutePortionValue > 59) {
        minutePortion = String.valueOf(newMinutePortionValue + incrementValue);
        minutePortion = "00";

        int hourPortionValue = Integer.valueOf(hourPortion);

        if (hourPortionValue < 23) {
          hourPortion = String.valueOf(hourPortionValue + 1);
        } else {
          hourPortion = "0";
        }
      } else if (newMinutePortionValue < 0) {
        minutePortion = "59";

        int hourPortionValue = Integer.valueOf(hourPortion);

        if (hourPortionValue > 0) {
          hourPortion = String.valueOf(hourPortionValue - 1);
        } else {
          hourPortion = "23";
        }
      } else {
        minutePortion = String.valueOf(newMinutePortionValue);
      }

      // Minutes are padded to two digits, e.g. 5 becomes "05"; hours stay unpadded.
      if (minutePortion.length() == 1) {
        minutePortion = '0' + minutePortion;
      }

      selectedField = TimeSpinnerTime.MINUTE_FIELD;
    } else {
      // Stepping the hour leaves the minutes untouched and wraps 23 to 0 and 0 to 23.
      int newHourPortionValue = Integer.valueOf(hourPortion).intValue() + incrementValue;

      if (newHourPortionValue > 23) {
        hourPortion = "0";
      } else if (newHourPortionValue < 0) {
        hourPortion = "23";
      } else {
        hourPortion = String.valueOf(newHourPortionValue);
      }

      selectedField = TimeSpinnerTime.HOUR_FIELD;
    }

    TimeSpinnerTime spinnerTime = new TimeSpinnerTime(delimiter);
    spinnerTime.setHour(hourPortion);
    spinnerTime.setMinute(minutePortion);
    spinnerTime.setSelectedField(selectedField);

    return spinnerTime;
  }

  /**
   * Without a delimiter the last two characters are minutes: "930" gives 9 and 30, "5" gives 0 and
   * 05, and empty text gives 0 and 00. With a delimiter the minutes are cut to two characters, so
   * "9:305" gives 9 and 30.
   */
  public static TimeSpinnerTime parse(String text, String delimiter) {
    String minutePortion = "0";
    String hourPortion = "00";

    int delimiterIndex = text.indexOf(delimiter);

    if (delimiterIndex < 0) {
      switch (text.length()) {
        case 0:
        case 1:
          hourPortion = "0";
          minutePortion = "0" + text;

          break;

        case 2:
          hourPortion = "0";
          minutePortion = text;

          break;

        default:
          hourPortion = text.substring(0, text.length() - 2);
          minutePortion = text.substring(text.length() - 2, text.length());

          break;
      }
    } else {
      hourPortion = text.substring(0, delimiterIndex);
      minutePortion = text.substring(delimiterIndex + 1, text.length());
    }

    if (hourPortion.length() == 0) {
      hourPortion = "0";
    }

    if (minutePortion.length() == 0) {
      minutePortion = "00";
    } else if (minutePortion.length() == 1) {
      minutePortion = '0' + minutePortion;
    } else if (minutePortion.length() > 1) {
      minutePortion = minutePortion.substring(0, 2);
    }

    TimeSpinnerTime spinnerTime = new TimeSpinnerTime(delimiter);
    spinnerTime.setHour(hourPortion);
    spinnerTime.setMinute(minutePortion);

    return spinnerTime;
  }

  /**
   * Only the inner-delimiter branch can set valid to true; every other shape is clamped but
   * reported invalid.
   */
  public static TimeSpinnerTime parseAndFix(String text, String delimiter) {
    boolean valid = false;

    TimeSpinnerTime spinnerTime = new TimeSpinnerTime(delimiter);
    int textLength = text.length();

    String hourPortion = "0";
    String minutePortion = "00";

    int delimiterIndex = text.indexOf(delimiter);

    if (delimiterIndex < 0) {
      switch (textLength) {
        case 1:
          hourPortion = "0";
          minutePortion = "0" + text;

          break;

        case 2:
          hourPortion = "0";
          minutePortion = text;
          // Two bare digits are minutes, capped at 59, e.g. "75" gives 0:59.
          if (Integer.valueOf(text).intValue() > 59) {
            minutePortion = "59";
          }

          break;

        case 3:
          hourPortion = text.substring(0, 1);
          minutePortion = text.substring(1, 3);
          if (Integer.valueOf(minutePortion).intValue() > 59) {
            minutePortion = "59";
          }

          break;

        // Four bare digits split evenly and both parts are capped, e.g. "2575" gives 23:59;
        // lengths above four keep the defaults 0 and 00.
        case 4:
          hourPortion = text.substring(0, 2);
          minutePortion = text.substring(2, 4);
          if (Integer.valueOf(hourPortion).intValue() > 23) {
            hourPortion = "23";
          }
          if (Integer.valueOf(minutePortion).intValue() > 59) {
            minutePortion = "59";
          }

          break;

        default:
          break;
      }
    } else {
      if (delimiterIndex == 0) {
        hourPortion = "0";

        switch (textLength) {
          // The text is just the delimiter.
          case 1:
            minutePortion = "00";

            break;

          case 2:
            // A leading delimiter means no hour, e.g. ":7" gives 0:07.
            minutePortion = "0" + text.substring(1, textLength);
            if (Integer.valueOf(minutePortion).intValue() > 59) {
              minutePortion = "59";
            }

            break;

          default:
            minutePortion = text.substring(1, textLength);
            if (Integer.valueOf(minutePortion).intValue() > 59) {
              minutePortion = "59";
            }

            break;
        }
      } else if (delimiterIndex == textLength - 1) {
        minutePortion = "00";

        switch (textLength) {
          case 1:
          case 2:
            hourPortion = "0";

            break;

          default:
            hourPortion = text.substring(0, delimiterIndex);
            if (Integer.valueOf(hourPortion).intValue() > 23) {
              hourPortion = "23";
            }

            break;
        }
      } else {
        hourPortion = text.substring(0, delimiterIndex);
        minutePortion = text.substring(delimiterIndex + 1, textLength);

        int hour = Integer.valueOf(hourPortion);
        int minute = Integer.valueOf(minutePortion);

        // In-range text is kept unpadded, so "9:5" stays 9 and 5 but is valid.
        if ((hour <= 23) && (minute <= 59)) {
          valid = true;
        } else {
          // Out-of-range parts are clamped, e.g. "24:5" gives 23:05 but stays invalid.
          if (hour > 23) {
            hourPortion = "23";
          }

          if (minutePortion.length() == 1) {
            minutePortion = '0' + minutePortion;
          } else if (minute > 59) {
            minutePortion = "59";
          }
        }
      }
    }

    spinnerTime.setHour(hourPortion);
    spinnerTime.setMinute(minutePortion);
    spinnerTime.setValid(valid);

    return spinnerTime;
  }
}
