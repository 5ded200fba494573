/*
 * Wraps a single string payload limited to DATA_MAX_LENGTH, 2048 characters, and equals compares
 * it together with the inherited state.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

public class LegacyPacketData extends NetworkBusinessObject {

   private static final long serialVersionUID = -6757306916721518367L;

   public static final int DATA_MAX_LENGTH = 2048;

   private String data;

   public String getData() {
      return data;
   }

   public void setData(String data) {
      // Validation comes before the assignment, so if the helper throws on an over-long string,
      // the previous data stays in place.
      ValidationHelper.validateLength("Data", DATA_MAX_LENGTH, data);
      this.data = data;
   }

    @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof LegacyPacketData)) {
         return false;
      }
      LegacyPacketData other = (LegacyPacketData) o;
      return super.equals(other) && Equal.isEqual(data, other.data);
   }
}
