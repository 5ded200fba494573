package com.elratia.common.client.components;

import javax.swing.SpinnerNumberModel;

/**
 * The main difference between this class and the SpinnerNumberModel class is that
 * this model provides the same functionality as the SpinnerNumberModel, but
 * allows the user to specific what a "spin" value is. i.e. If I want the following:
 * 
 * value = 0 <br>
 * minimum = 0 <br>
 * maximum = 10 <br>
 * step = 2
 * <br><br>
 * Using this class the value will cycle: <br>
 * (in the format <previous, current, next>)<br>
 * <0,0,2>.  0 < 0 now. <br>
 * <0,2,4> <br>
 * <2,4,6> <br>
 * <4,6,8> <br>
 * <6,8,10>  <br>
 * <8,10,10> Past 10, so next is 10.<br>
 *
 */
public class HSSpinnerIntegerModel extends SpinnerNumberModel
{
   /**
    * Spin bounds used to clamp next and previous values; the model's own minimum and maximum are
    * kept at the full int range.
    */
   Integer spinMin = null;
   Integer spinMax = null;

   /**
    * value = 0 <br>
    * minimum = Integer.MIN_VALUE<br>
    * maximum = Integer.MAX_VALUE<br>
    * step = 1.
    */
   public HSSpinnerIntegerModel()
   {
      // The model's bounds are the full int range while spinning is clamped to zero through the
      // maximum.
      Integer min = new Integer(Integer.MIN_VALUE);
      Integer zero = new Integer(0);
      Integer max = new Integer(Integer.MAX_VALUE);

      this.spinMin = zero;
      this.spinMax = max;

      super.setValue(spinMin);
      super.setMinimum(min);
      super.setMaximum(max);

   }

   /**
    * Creates the model with the given value, spin range and step size.
    * Otherwise, just like the SpinnerNumberModel.
    * @param initialValue int
    * @param spinMinimum int
    * @param spinMaximum int
    * @param stepSize int
    */
   public HSSpinnerIntegerModel(int initialValue, int spinMinimum, int spinMaximum, int stepSize)
   {
      Integer val = new Integer(initialValue);
      super.setValue(val);
      Integer setSize = new Integer(stepSize);
      super.setStepSize(setSize);
      super.setMinimum(new Integer(Integer.MIN_VALUE));
      super.setMaximum(new Integer(Integer.MAX_VALUE));

      spinMin = new Integer(spinMinimum);
      spinMax = new Integer(spinMaximum);
   }

   public void setValue(int value)
   {
      super.setValue(new Integer(value));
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
         // The number is narrowed with intValue, so a fractional or out-of-range value is
         // truncated.
         this.setSpinnerMinimum(number.intValue());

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
         this.setSpinnerMaximum(number.intValue());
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
      // When the super model's step would pass its full-range bound it returns null and the cast
      // value is null, so intValue would throw.
      Number next = (Number) super.getNextValue();

      // Clamps rather than refuses; with maximum 10 and step 2, spinning up from 10 stays at 10.
      if (next.intValue() > spinMax.intValue())
         return spinMax;
      else if (next.intValue() < spinMin.intValue())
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

      if (previous.intValue() < spinMin.intValue())
         return spinMin;
      else if (previous.intValue() > spinMax.intValue())
         return spinMax;

      return previous;
   }

   public void setSpinnerMinimum(int minimum)
   {
      spinMin = new Integer(minimum);
   }

   public int getSpinnerMinimum()
   {
      return spinMin;
   }

   public void setSpinnerMaximum(int maximum)
   {
      spinMax = new Integer(maximum);
   }

   public int getSpinnerMaximum()
   {
      return spinMax;
   }
}
