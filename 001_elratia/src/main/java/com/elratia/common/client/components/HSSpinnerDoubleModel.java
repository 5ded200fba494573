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
 * step = .50
 * <br><br>
 * Using this class the value will cycle: <br>
 * (in the format <previous, current, next>)<br>
 * <0,0,0.5>.  0 < 0 now. <br>
 * <0,0.5,1.0> <br>
 * <0.5,1.0,1.5> <br>
 * ...<br>
 * ...<br>
 * ...<br>
 * <9.50,10,10> Past 10, so next is 10.<br>
 *
 */
public class HSSpinnerDoubleModel extends SpinnerNumberModel
{
   /**
    * Spin bounds used to clamp next and previous values; the model's own minimum and maximum are
    * kept at the widest range.
    */
   Double spinMin = null;
   Double spinMax = null;

   /**
    * value = 0 <br>
    * minimum = -Double.MAX_VALUE<br>
    * maximum = Double.MAX_VALUE<br>
    * step = 1.
    */
   public HSSpinnerDoubleModel()
   {
      // The model's bounds are the full double range while spinning is clamped to zero through the
      // maximum.
      Double min = new Double(-Double.MAX_VALUE);
      Double zero = new Double((double) 0);
      Double max = new Double(Double.MAX_VALUE);

      this.spinMin = zero;
      this.spinMax = max;

      super.setValue(spinMin);
      super.setMinimum(min);
      super.setMaximum(max);

   }

   /**
    * Creates the model with the given value, spin range and step size.
    * Otherwise, just like the SpinnerNumberModel.
    * @param initialValue Double
    * @param spinMinimum Double
    * @param spinMaximum Double
    * @param stepSize Double
    */
   public HSSpinnerDoubleModel(Double initialValue, Double spinMinimum, Double spinMaximum, Double stepSize)
   {
      // The model's own bounds are set wide so only the spin bounds limit stepping; the spin
      // bounds are not checked against the initial value.
      super.setValue(initialValue);
      super.setStepSize(stepSize);
      super.setMinimum(new Double(-Double.MAX_VALUE));
      super.setMaximum(new Double(Double.MAX_VALUE));

      spinMin = spinMinimum;
      spinMax = spinMaximum;

   }

   /**
    * Creates the model with the given value, spin range and step size.
    * Otherwise, just like the SpinnerNumberModel.
    * @param initialValue double
    * @param spinMinimum double
    * @param spinMaximum double
    * @param stepSize double
    */
   public HSSpinnerDoubleModel(double initialValue, double spinMinimum, double spinMaximum, double stepSize)
   {
      Double val = new Double(initialValue);
      super.setValue(val);
      Double setSize = new Double(stepSize);
      super.setStepSize(setSize);
      super.setMinimum(new Double(-Double.MAX_VALUE));
      super.setMaximum(new Double(Double.MAX_VALUE));

      spinMin = new Double(spinMinimum);
      spinMax = new Double(spinMaximum);
   }

   public void setValue(double value)
   {
      super.setValue(new Double(value));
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
         this.setSpinnerMinimum(number.doubleValue());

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
         this.setSpinnerMaximum(number.doubleValue());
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

      // Clamps rather than refuses, so at the maximum the next value equals the current value, for
      // example 9.5 + 0.5 then 10 stays at 10.
      if (next.doubleValue() > spinMax)
         return spinMax;
      else if (next.doubleValue() < spinMin)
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
      if (previous.doubleValue() < spinMin)
         return spinMin;
      else if (previous.doubleValue() > spinMax)
         return spinMax;

      return previous;
   }

   public void setSpinnerMinimum(double minimum)
   {
      spinMin = new Double(minimum);
   }

   public double getSpinnerMinimum()
   {
      return spinMin;
   }

   public void setSpinnerMaximum(double maximum)
   {
      spinMax = new Double(maximum);
   }

   public double getSpinnerMaximum()
   {
      return spinMax;
   }
}
