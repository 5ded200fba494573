/*
 * Carries a text message keyed by a GUID and a requesting action request, both held by the
 * RoutableEvent base. The equals method matches on that pair alone, so an indexOf lookup finds an
 * entry whatever its message text.
 */
package com.elratia.common.core.message;

import com.elratia.common.core.event.RoutableEvent;

public class MessageEvent extends RoutableEvent {

   private String  message;

   public MessageEvent() {}

   public MessageEvent(String guid, long requestingActionRequest) {
	  super(guid, requestingActionRequest);
   }

   public MessageEvent(String guid, long requestingActionRequest, String messageIn) {
	  super(guid, requestingActionRequest);
	  setMessage(messageIn);
   }

   public void setMessage(String message) {
	  this.message = message;
   }

   public String getMessage() {
	  return message;
   }

   /**
    * See if the GUID and requesting Action Request match -- this equality should be enough.
    */
   public boolean equals(Object o) {
	  // Subclass instances can match. Anything else, including null, is unequal.
	  if(o instanceof MessageEvent) {
		 MessageEvent other = (MessageEvent) o;
		 // Message text is ignored here, and the other event's GUID must be non-null.
		 return other.getGUID().equals(this.getGUID()) && other.getActionRequest() == this.getActionRequest();
	  }
	  return false;
   }

   public String toString() {
	  return "Message Event: " + getMessage();
   }

}
