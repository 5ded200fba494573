package com.elratia.common.client.components;

import javax.swing.SpinnerNumberModel;

public class HSSpinnerLongModel extends SpinnerNumberModel
{
   /**
    * Spin bounds used to clamp next and previous values; the model's own minimum and maximum are
    * kept at the full long range.
    */
   Long spinMin = null;
   Long spinMax = null;

   /**
    * value = 0 <br>
    * minimum = Long.MIN_VALUE<br>
    * maximum = Long.MAX_VALUE<br>
    * step = 1.
    */
   public HSSpinnerLongModel()
   {
      // The model's bounds are the full long range while spinning is clamped to zero through the
      // maximum.
      Long min = new Long(Long.MIN_VALUE);
      Long zero = new Long(0);
      Long max = new Long(Long.MAX_VALUE);

      this.spinMin = zero;
      this.spinMax = max;

      super.setValue(spinMin);
      super.setMinimum(min);
      super.setMaximum(max);

   }

   /**
    * Creates the model with the given value, spin range and step size.
    * Otherwise, just like the SpinnerNumberModel.
    * @param initialValue long
    * @param spinMinimum long
    * @param spinMaximum long
    * @param stepSize int
    */
   public HSSpinnerLongModel(long initialValue, long spinMinimum, long spinMaximum, int stepSize)
   {
      Long val = new Long(initialValue);
      super.setValue(val);
      // The int step size is widened to a Long so its type matches the value and bounds.
      Long setSize = new Long(stepSize);
      super.setStepSize(setSize);
      super.setMinimum(new Long(Long.MIN_VALUE));
      super.setMaximum(new Long(Long.MAX_VALUE));

      spinMin = new Long(spinMinimum);
      spinMax = new Long(spinMaximum);
   }

   public void setValue(long value)
   {
      super.setValue(new Long(value));
   }

   /**
    * If the value is some number then it sets the minimum
    * for spin operations. Otherwise, the value set is the absolute
    * minimum. Time or date values would have the minimum set as an 
    * abosolute value.
    * @param min Comparable must be of type number
    */
   public void setMinimum(Comparable min)
   {
      if (min instanceof Number)
      {
         Number number = (Number) min;
         this.setSpinnerMinimum(number.longValue());

      }
      else
         super.setMinimum(min);
   }

   /**
    * If the value is some number then it sets the maximum
    * for spin operations. Otherwise, the value set is the absolute
    * maximum. Time or date values would have the maximum set as an 
    * abosolute value.
    * @param max Comparable must be of type number
    */
   public void setMaximum(Comparable max)
   {
      if (max instanceof Number)
      {
         Number number = (Number) max;
         this.setSpinnerMaximum(number.longValue());
      }
      else
         super.setMaximum(max);
   }

   /**
    * Returns the next value after the current stepSize is added to
    * the current value. If the result is greater than the spinner maximum,
    * then the spinner maximum is returned.
    * @return Object
    */
   public Object getNextValue()
   {
      Number next = (Number) super.getNextValue();

      // Clamps rather than refuses, so at the maximum the next value equals the current value.
      if (next.longValue() > spinMax)
         return spinMax;
      else if (next.longValue() < spinMin)
         return spinMin;

      return next;
   }

   /**
    * Returns the next value before the current stepSize is subtracted from
    * the current value. If the result is less than the spinner minimum, then
    * the spinner minimum is returned.
    * @return Object
    */
   public Object getPreviousValue()
   {
      Number previous = (Number) super.getPreviousValue();

      // Clamps rather than refuses, so at the minimum the previous value equals the current value.
      if (previous.longValue() < spinMin)
         return spinMin;
      else if (previous.longValue() > spinMax)
         return spinMax;

      return previous;
   }

   public void setSpinnerMinimum(long minimum)
   {
      spinMin = new Long(minimum);
   }

   public long getSpinnerMinimum()
   {
      return spinMin;
   }

   public void setSpinnerMaximum(long maximum)
   {
      spinMax = new Long(maximum);
   }

   public long getSpinnerMaximum()
   {
      return spinMax;
   }

}
