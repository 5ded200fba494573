package com.elratia.common.client.components.date.datepicker;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

/**
 * A model class for the DatePicker
 * 
 * 
 */
public class DatePickerModel {

   private Date date;
   private PropertyChangeSupport support = new PropertyChangeSupport(this);

   /**
    * Sets a date for the datePickerModel
    * 
    * @param newDate - datePickerModel's new date
    */
   public void setDate(Date newDate) {
      // Nulls compare as time 0, so changing between null and a date at epoch 0 fires no event.
      Date oldDate = date;
      long oldTime = 0;
      long newTime = 0;
      date = newDate;

      if (oldDate != null) {
         oldTime = oldDate.getTime();
      }
      if (newDate != null) {
         newTime = newDate.getTime();
      }

      // Only a change in time value fires "date"; setting an equal Date object again stays silent.
      if (oldTime != newTime) {

         support.firePropertyChange("date", oldDate, newDate);
      }
   }

   /**
    * Returns the datePickerModel's date
    * @return date
    */
   public Date getDate() {
      return date;
   }

   /**
    * Sets a new property change listener to be notified when something inside the DatePickerModel changes.
    * @param propertyChangeListener
    */
   public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
      support.addPropertyChangeListener(propertyChangeListener);
   }

}
