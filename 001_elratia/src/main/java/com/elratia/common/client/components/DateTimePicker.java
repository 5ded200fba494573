/*
 * A panel that combines a DatePicker and a TimeSpinner into one field styled like a text field.
 * setTimeStamp pushes the same Date into both. getTimeStamp hands the picker's date to the
 * spinner, which builds the result. setEnabled passes the state to both children and swaps the
 * background.
 */
package com.elratia.common.client.components;

import com.elratia.common.client.components.date.datepicker.DatePicker;
import com.elratia.common.client.components.timespinner.TimeSpinner;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class DateTimePicker extends JPanel {
   private DatePicker datePicker = new DatePicker();
   private TimeSpinner timeSpinner = new TimeSpinner();
   private GridBagLayout gridBagLayout1 = new GridBagLayout();

   public DateTimePicker() {
      jbInit();
   }

   public DateTimePicker(Date timeStamp) {
      this();

      setTimeStamp(timeStamp);
   }

   private void jbInit() {
      setLayout(gridBagLayout1);
      timeSpinner.setBorder(BorderFactory.createEmptyBorder());
      datePicker.setBorder(BorderFactory.createEmptyBorder());
      // The 12-pixel right inset separates the date from the time.
      add(datePicker, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 12), 0, 0));
      add(timeSpinner, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      setBackground(UIManager.getColor("TextField.background"));
      setBorder(UIManager.getBorder("TextField.border"));
   }

   public Date getTimeStamp() throws ParseException {
      // The date part comes from the picker; TimeSpinner.getTime combines it with the time. A
      // ParseException from that call propagates.
      Date result = timeSpinner.getTime(datePicker.getSelectedDate());

      return result;
   }

   public void setTimeStamp(Date timeStamp) {
      datePicker.setSelectedDate(timeStamp);
      timeSpinner.setTime(timeStamp);
   }
   
   public DatePicker getDatePicker() {
      return this.datePicker;
   }
   
   public TimeSpinner getTimeSpinner() {
      return this.timeSpinner;
   }
   
   @Override
   public void setEnabled(boolean enabled) {
      // Children are enabled or disabled along with the panel. The background switches between the
      // text field background and light colors.
      super.setEnabled(enabled);

      datePicker.setEnabled(enabled);
      timeSpinner.setEnabled(enabled);

      if (enabled) {
         setBackground(UIManager.getColor("TextField.background"));
      } else {
         setBackground(UIManager.getColor("TextField.light"));
      }
   }
}
