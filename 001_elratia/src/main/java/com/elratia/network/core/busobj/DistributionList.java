/*
 * Keeps a distribution list of node IDs with no duplicates, in the order each ID was first added.
 * Name and description are validated before they are passed to the superclass.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ValidationHelper;

import java.util.ArrayList;

public class DistributionList extends NetworkBusinessObject {

   private static final long serialVersionUID = -7607870931196552587L;

   public static final int NAME_MAX_LENGTH = 8;
   public static final int DESCRIPTION_MAX_LENGTH = 50;

   private ArrayList<Integer> nodeIDList = new ArrayList<Integer>();

   public void addNodeID(int id) {
      Integer integer = new Integer(id);
      // Duplicates are dropped, so adding 5, 7 and then 5 leaves [5, 7].
      if (!nodeIDList.contains(integer)) {
         nodeIDList.add(integer);
      }
   }

   public void clearAllNodeIDs() {
      nodeIDList.clear();
   }

   public int[] getNodeIDs() {
      int[] array = new int[nodeIDList.size()];
      for (int i = 0; i < array.length; i++) {
         array[i] = nodeIDList.get(i).intValue();
      }

      return array;
   }

   public void removeNodeIDs(int id) {
      // Boxing the id makes ArrayList remove by value. With a plain int, remove would work by
      // index, so removeNodeIDs(0) would drop the first entry instead of node 0.
      nodeIDList.remove(new Integer(id));
   }

   @Override
   public void setName(String name) {
      // Null or blank names are checked before the length check against NAME_MAX_LENGTH, which is
      // 8.
      ValidationHelper.checkForNullAndBlank("Name", name);
      ValidationHelper.validateLength("Name", NAME_MAX_LENGTH, name);
      super.setName(name);
   }

   @Override
   public void setDescription(String description) {
      ValidationHelper.validateLength("Description", DESCRIPTION_MAX_LENGTH, description);
      super.setDescription(description);
   }

    @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof DistributionList)) {
         return false;
      }
      DistributionList other = (DistributionList) o;
      return super.equals(other) && Equal.isEqual(nodeIDList, other.nodeIDList);
   }
}
