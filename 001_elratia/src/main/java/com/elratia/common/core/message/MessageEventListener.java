/*
 * Callbacks for servicing a routable event and for fetching message text by GUID and action
 * request.
 */
package com.elratia.common.core.message;

import com.elratia.common.core.event.RoutableEvent;

public interface MessageEventListener {

   public void serviceMessageEvent(RoutableEvent ev, String GUID);

   public String getMessageEvent(String GUID, long actionRequest);

}
