/*
 * Adds a seconds part and SECOND_FIELD; toString joins three parts, and the offsets use the first
 * and last delimiter. For "10:15:30" the hour spans 0-2, the minute 3-5 and the second 6-8.
 */
package com.elratia.common.client.components.timespinner;

public class TimeSpinnerTimeHHMMSS extends TimeSpinnerTime {
  public final static int SECOND_FIELD = 3;

  public TimeSpinnerTimeHHMMSS(String delimiter) {
    super(delimiter);
  }

  @Override
  public int getSelectionStart() {
    if (this.selectedField == SECOND_FIELD) {
      return toString().lastIndexOf(this.delimiter) + 1;
    }

    if (this.selectedField == MINUTE_FIELD) {
      return toString().indexOf(this.delimiter) + 1;
    }

    return 0;
  }

  @Override
  public int getSelectionEnd() {
    if (this.selectedField == SECOND_FIELD) {
      return toString().length();
    }

    if (this.selectedField == MINUTE_FIELD) {
      return toString().lastIndexOf(this.delimiter);
    }

    return toString().indexOf(this.delimiter);
  }

  @Override
  public String toString() {
    return this.hour + this.delimiter + this.minute + this.delimiter + this.second;
  }

}
