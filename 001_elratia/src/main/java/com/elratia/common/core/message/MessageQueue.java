package com.elratia.common.core.message;

import com.elratia.common.core.event.RoutableEvent;
import com.elratia.common.core.util.Convert;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds pending request/reply messages keyed by GUID and action request. The list is the lock for
 * every read and change, and waiters are woken on lockObject.
 */
public class MessageQueue {
   private static final Logger                      logger            = LogManager.getLogger(MessageQueue.class);

   private ArrayList<MessageEvent>                         messageQueue;
   private Object                                   lockObject        = new Object();
   private Thread                                   messageQueueEvictorThread;

   /**
    * MessageQueue Class
    * 
    * Maintain the request/reply mechanism.
    * 
    * Entities can add and retrieve messages by GUID only.
    * 
    */
   public MessageQueue() {
      messageQueue = new ArrayList<MessageEvent>();
      // This thread is never started; eviction runs on the Timer below.
      messageQueueEvictorThread = new Thread();
      messageQueueEvictorThread.setPriority(Thread.NORM_PRIORITY - 1);
      Timer timer = new Timer();
      logger.trace("Our Message Queue Evictor is being started.");
      // The first sweep runs after 5 seconds, then every 3 minutes. The Timer thread is not a
      // daemon and is never cancelled, so each queue keeps one running.
      timer.schedule(new MessageQueueEvictorThread(), 5000, 180000);
   }

   /**
    * Convenience Method.
    * 
    * @param ev
    * @param message
    */
   public void addMessage(RoutableEvent ev, String message) {
      // The event supplies only the GUID and action request; the text comes from the message
      // argument.
      if(ev == null)
         throw new IllegalArgumentException("Routable Event must not be null.");
      logger.debug("====> Adding message " + message);
      MessageEvent me = new MessageEvent(ev.getGUID(), ev.getActionRequest());
      me.setMessage(message);
      addMessage(me);
   }

   /**
    * Add a message to the queue. This add could be a request or response.
    * 
    * @param ev
    */
   public void addMessage(MessageEvent ev) {
      if(logger.isTraceEnabled()) {
         logger.trace("Message: " + ev);
      }
      synchronized(messageQueue) {
         // indexOf matches on GUID and action request only, so a second add for the same pair
         // overwrites the stored text instead of queueing a duplicate.
         int index = messageQueue.indexOf(ev);
         if(index == -1) {
            // We're not found. This is a request (otherwise who put a message?)
            // Add to our queue for responses to check.
            messageQueue.add(ev);
         } else {
            // We're found. This is a response (someone put a message?)
            // Set message for our request. The request will remove the message.
            messageQueue.get(index).setMessage(ev.getMessage());
         }
      }
      // Waiters are woken after the list lock is released, so they do not block on it straight
      // away.
      synchronized(lockObject) {
         lockObject.notifyAll();
      }
   }

   /**
    * Retrieve the message event found with this GUID. The caller of this method assumes there is a message
    * waiting. Search the message queue until this message event is found. This message is an "intermediate"
    * or pending message. When this method returns, that guid/message pair is invalid.
    * 
    * @param GUID
    */
   public MessageEvent getMessage(String GUID, long actionRequest) {
      MessageEvent msg = null;
      if(logger.isTraceEnabled()) {
         logger.trace("Message requested for GUID: " + GUID);
      }
      // This is a probe built only for matching through equals; it never enters the queue.
      MessageEvent me = new MessageEvent(GUID, actionRequest);
      synchronized(messageQueue) {
         int index = messageQueue.indexOf(me);
         // Returns null when nothing is pending for this pair; the caller's assumption that a
         // message exists is not enforced.
         if(index < 0 || messageQueue.size() < 1)
            return null;
         msg = messageQueue.get(index);
         // The entry is marked serviced and removed at once, so a second call for the same pair
         // returns null.
         msg.setServiced(true);
         messageQueue.remove(index);
      }
      synchronized(lockObject) {
         lockObject.notifyAll();
      }
      return msg;
   }

   public MessageEvent[] getAllMessagesForGUID(String GUID, boolean peekOnly) {
      ArrayList<MessageEvent> me = new ArrayList<MessageEvent>();
      if(logger.isTraceEnabled()) {
         logger.trace("Requesting messages for GUID: " + GUID);
      }

      synchronized(messageQueue) {
         for(int i = 0; i < messageQueue.size(); i++) {
            final MessageEvent msg = messageQueue.get(i);
            if(msg.getGUID().equals(GUID)) {
               // A peek leaves the entry queued and marks it not serviced; a real read marks it
               // serviced and removes it.
               msg.setServiced(!peekOnly); // Peek only messages are not serviced.
               if(!peekOnly) {
                  messageQueue.remove(i);
                  // Step back so the element shifted into slot i is not skipped after the removal.
                  i--;
               }
               me.add(msg);
            }
         }
      }
      synchronized(lockObject) {
         lockObject.notifyAll();
      }
      // When no message matches, an empty array is returned, never null.
      MessageEvent[] meList = new MessageEvent[me.size()];
      return me.toArray(meList);
   }

   /**
    * Retrieve the info MEssages in form of HTML.
    */
   public String getInfoHTML(String GUID) {
      // This is a peek, so building the page leaves every message queued.
      MessageEvent[] events = getAllMessagesForGUID(GUID, true);
      String TH = "<table><tr><th>Action Request</th><th>Message</th></tr>";
      StringBuffer sb = new StringBuffer(TH);
      int len = events.length;
      if(len < 1) {
         sb.append("<tr><td>None present</td><td>No messages currently pending...</td></tr>");
      } else {
         for(int i = 0; i < events.length; i++) {
            sb.append("<tr><td>");
            sb.append(events[i].getActionRequest());
            sb.append("</td><td>");
            // Message text is HTML-escaped, so any markup in it is shown as plain text.
            sb.append(Convert.makeSafeHtml(events[i].getMessage(), false, true));
            sb.append("</td></tr>");
         }
      }
      sb.append("</table>");
      return sb.toString();
   }

   /*
    * Message Queue Evictor
    */
   class MessageQueueEvictorThread extends TimerTask {
      /**
       * Age limit in milliseconds (60000 = 1 minute) passed to shouldExpire. With the 3-minute
       * sweep, an entry can stay up to about 4 minutes.
       */
      private final static long MESSAGE_LIMIT = 60000;

      public void run() {
         try {
            MessageEvent nextMessage = null;
            synchronized(messageQueue) {
               for(int i = 0; i < messageQueue.size(); i++) {
                  nextMessage = messageQueue.get(i);
                  // Expired entries are marked not serviced before removal, the same as a cleared
                  // entry.
                  if(nextMessage.shouldExpire(MESSAGE_LIMIT)) {
                     nextMessage.setServiced(false);
                     messageQueue.remove(i);
                     i--;
                  }
               }
               // This wakes only threads waiting on the list itself, not on lockObject, which
               // addMessage and getMessage use.
               messageQueue.notifyAll();
            }
         } catch(Throwable t) {
            logger.debug("The Message Queue Evictor thread is no longer running", t);
         }
      }
   }

   /**
    * Clear out the pending messages for a proposed guid.
    * 
    * @param guid
    */
   public void clearMessages(String guid) {
      MessageEvent nextMessage = null;
      // Matches are collected first and removed afterwards, so the index loop never shifts under
      // itself.
      ArrayList<MessageEvent> messagesToRemove = new ArrayList<MessageEvent>();
      synchronized(messageQueue) {

         for(int i = 0; i < messageQueue.size(); i++) {
            nextMessage = messageQueue.get(i);
            if(nextMessage.getGUID().equals(guid)) {
               if(logger.isTraceEnabled()) {
                  logger.trace("Clearing messages for GUID: " + nextMessage.getGUID());
               }
               nextMessage.setServiced(false);
               messagesToRemove.add(nextMessage);
            }
         }
         for(int i = 0; i < messagesToRemove.size(); i++) {
            nextMessage = messagesToRemove.get(i);
            // remove(Object) uses equals on GUID and action request, so it drops the first equal
            // entry, which is the same one collected.
            messageQueue.remove(nextMessage);
         }
         messagesToRemove.clear();
         messageQueue.notifyAll();
      }
   }
}
