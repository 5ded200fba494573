/*
 * Stores the millisecond value shifted by the default time zone's raw offset, and getTime
 * subtracts the same offset, so callers get back exactly the value they passed in.
 */
package com.elratia.common.core.busobj;

import java.io.Serializable;

public class StaticDate extends java.sql.Date implements Serializable {
   private static final long serialVersionUID = 3030049220523454620L;

   public StaticDate() {
      super(0);
      this.setTime(System.currentTimeMillis());
   }

   public StaticDate(long when) {
      super(0);
      this.setTime(when);
   }

   /**
    * The raw offset leaves out daylight saving. For an offset of -18000000 ms, setTime(0) stores
    * -18000000 and getTime returns 0.
    */
   public void setTime(long when) {
      int adjustment = java.util.TimeZone.getDefault().getRawOffset();
      long correctedTime = when + adjustment;
      super.setTime(correctedTime);
   }

   public long getTime() {
      int adjustment = java.util.TimeZone.getDefault().getRawOffset();
      return super.getTime() - adjustment;
   }
}
