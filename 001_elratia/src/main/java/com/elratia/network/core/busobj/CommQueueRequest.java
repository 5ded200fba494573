/*
 * Holds one queued communication request: a node timestamp, two byte-array payloads, a CCSID value
 * and a host-processed flag. equals compares all of these field by field. The array setters store
 * the array they are given.
 */
package com.elratia.network.core.busobj;

import com.elratia.common.core.network.StdMsg;
import com.elratia.common.core.util.Equal;

import java.sql.Timestamp;

public class CommQueueRequest extends NetworkBusinessObject {

   private static final long serialVersionUID = -8053621817647286860L;

   private Timestamp nodeDateTime;
   private byte[] data;
   private byte[] binaryData;
   /**
    * Starts at DEFAULT_CCSID, 37, and stays there unless setCCSID receives a positive value.
    */
   private int ccsid = DEFAULT_CCSID;
   private boolean processedByHost;

   private static final int DEFAULT_CCSID = 37;
   private static final String FLD_NODE_DATE_TIME = "CommQueue Node Date/Time";

   public Timestamp getNodeDateTime() {
      return nodeDateTime;
   }

   public int getCCSID() {
      return ccsid;
   }

   public byte[] getData() {
      return data;
   }

   public byte[] getBinaryData() {
      return binaryData;
   }

   public boolean isProcessedByHost() {
      return processedByHost;
   }

   public void setNodeDateTime(Timestamp nodeDateTime) {
      // A null timestamp throws NullPointerException with the StdMsg text for this field, and the
      // field keeps its old value.
      if (nodeDateTime == null) {
         throw new NullPointerException(StdMsg.nullValue(FLD_NODE_DATE_TIME));
      }
      this.nodeDateTime = nodeDateTime;
   }

   public void setCCSID(int ccsid) {
      // Zero or negative values are ignored without an error, so setCCSID(0) leaves 37, or the
      // last positive value, in place.
      if (ccsid > 0) {
         this.ccsid = ccsid;
      }
   }

   public void setData(byte[] data) {
      this.data = data;
   }

   public void setBinaryData(byte[] binaryData) {
      this.binaryData = binaryData;
   }

   public void setProcessedByHost(boolean processedByHost) {
      this.processedByHost = processedByHost;
   }

    @Override
   public boolean equals(Object o) {
      if (o == null || !(o instanceof CommQueueRequest)) {
         return false;
      }
      CommQueueRequest other = (CommQueueRequest) o;
      // Two requests are equal only when the inherited state and all five of this class's fields
      // match.
      return super.equals(o) && Equal.isEqual(processedByHost, other.processedByHost)
         && Equal.isEqual(data, other.data) && Equal.isEqual(binaryData, other.binaryData)
         && Equal.isEqual(ccsid, other.ccsid) && Equal.isEqual(nodeDateTime, other.nodeDateTime);
   }
}
