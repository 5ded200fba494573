/*
 * Records a change from one integer ID to another, tagged with a type that must be TYPE_PIID or
 * TYPE_SIID. Equality covers the inherited state, the type and both IDs.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;

public class IDHistory extends NetworkBusinessObject {

   private static final long serialVersionUID = 734217204867542959L;

   public static final int TYPE_PIID = 1;
   public static final int TYPE_SIID = 2;

   private static final String FLD_TYPE = "ID Type";

   /**
    * Until setType is called, this int field holds 0, which matches neither type constant.
    */
   private int type;
   private int oldID;
   private int newID;

   public int getNewID() {
      return newID;
   }

   public int getOldID() {
      return oldID;
   }

   public int getType() {
      return type;
   }

   public void setNewID(int newID) {
      this.newID = newID;
   }

   public void setOldID(int oldID) {
      this.oldID = oldID;
   }

   public void setType(int type) {
      // Only 1 or 2 pass this check. setType(3) throws IllegalArgumentException and leaves the
      // previous type unchanged.
      if (type != TYPE_PIID && type != TYPE_SIID) {
         throw new IllegalArgumentException(StdMsg.invalidValue(FLD_TYPE, type));
      }
      this.type = type;
   }

    @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof IDHistory)) {
         return false;
      }
      IDHistory other = (IDHistory) o;
      return super.equals(o) && Equal.isEqual(type, other.type) && Equal.isEqual(oldID, other.oldID)
         && Equal.isEqual(newID, other.newID);
   }
}
