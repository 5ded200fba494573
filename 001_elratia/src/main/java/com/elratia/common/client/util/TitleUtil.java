package com.elratia.common.client.util;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.util.SystemNameUtil;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

/**
 * This class exists to help other classes to fix their title bars - by
 * pulling in the system name of the child system.
 */
public class TitleUtil {

   /**
    * Static utility only; it is never instantiated.
    */
   private TitleUtil() {
   }

   /** This method will adjust the title of a Frame on a background thread.
    *  <p>
    *  NOTE: This method must be called ON THE AWT THREAD.
    *
    * @param frame The frame that must have it's title updated.
    */
   public static void fixTitleAsync(Frame frame, BasicIdentifier routingID) {
      // The lookup starts on a new thread; that thread then calls fixTitle, which builds the
      // HSSwingWorker off the AWT thread, unlike what fixTitle's notes require.
      Thread t = new Thread(new BackgroundRunner(frame, routingID));
      t.start();
   }

   /** This method will adjust the title of a Dialog on a background thread.
    *  <p>
    *  NOTE: This method must be called ON THE AWT THREAD.
    *
    * @param dialog The dialog that must have it's title updated.
    */
   public static void fixTitleAsync(Dialog dialog, BasicIdentifier routingID) {
      Thread t = new Thread(new BackgroundRunner(dialog, routingID));
      t.start();
   }

   /** This method will fix the title of the specified frame to include the system name
    *  for the current window.
    *  <p>
    *  Further, this method is template code for performing SWING operations.  It may
    *  be useful to you to know how to perform SWING UI updates after a possibly long
    *  running operation (or one that may thread block) is completed.  To do this, use
    *  the anon inner class like the one below.
    *  <p>
    *  ACHTUNG: the HSSwingWorker() object must be contructed on the swing thread like
    *  the <i>new HSSwingWorker()</i> statement below.  Failure to do so will
    *  result in weirdness.
    *  <p>
    *   <pre><code>
    *  HSSwingWorker worker = new HSSwingWorker()
    *  {
    *     // Package-private variable that we will see on the AWT thread.
    *     ... whatever ... returnedVal;
    *
    *     public Object construct()
    *     {
    *        ... possibly time consuming/IO blocking operation ...
    *        (result here) = something that takes a while...
    *
    *        return (result);
    *     }
    *
    *     public void finished()
    *     {
    *        // do things after (result) becomes available
    *        ... swing operation ...
    *        ...
    *
    *         // Check for returned variable contents and schedule another HSSwingWorker
    *         // if we need to perform additional actions.
    *         if(returnedVal) fixTitle(frame);
    *     }
    *  };
    *
    *  worker.start();
    *
    * </code></pre>
    *  <p>
    *
    *  @param frame The frame that must have it's title updated.
    */
   public static void fixTitle(Frame frame, BasicIdentifier routingID) {
      // A null frame fails at once, with a message, instead of failing later on the worker thread.
      if (frame == null) {
         throw new NullPointerException("The frame passed in is null.");
      }

      final BasicIdentifier myRoutingID = routingID;
      final Frame myFrame = frame;

      HSSwingWorker worker = new HSSwingWorker() {
         String newTitle; // Holds the computed title

         public Object construct() {

            // The system name lookup may block, so it runs in construct(), off the AWT thread.
            String systemName = SystemNameUtil.getSystemName(myRoutingID);
            String currentTitle = myFrame.getTitle();

            // The string overload does the merging; for example "Jobs" and "SYS1" give "Jobs -
            // SYS1".
            newTitle = fixTitle(currentTitle, systemName);

            return Boolean.TRUE;
         }

         public void finished() {
            // The title is set in finished(), so the Swing update happens after construct() has
            // produced newTitle.
            myFrame.setTitle(newTitle);
         }
      };

      worker.start(); // Can only be called on AWT thread (see HSSwingWorker)
   }

   /** This method will fix the title of the specified dialog to include the system name
    *  for the current window.
    *  <p>
    *  Further, this method is template code for performing SWING operations.  It may
    *  be useful to you to know how to perform SWING UI updates after a possibly long
    *  running operation (or one that may thread block) is completed.  To do this, use
    *  the anon inner class like the one below.
    *  <p>
    *  ACHTUNG: the HSSwingWorker() object must be contructed on the swing thread like
    *  the <i>new HSSwingWorker()</i> statement below.  Failure to do so will
    *  result in weirdness.
    *  <p>
    *   <pre><code>
    *  HSSwingWorker worker = new HSSwingWorker()
    *  {
    *     // Package-private variable that we will see on the AWT thread.
    *     ... whatever ... returnedVal;
    *
    *     public Object construct()
    *     {
    *        ... possibly time consuming/IO blocking operation ...
    *        (result here) = something that takes a while...
    *
    *        return (result);
    *     }
    *
    *     public void finished()
    *     {
    *        // do things after (result) becomes available
    *        ... swing operation ...
    *        ...
    *
    *         // Check for returned variable contents and schedule another HSSwingWorker
    *         // if we need to perform additional actions.
    *         if(returnedVal) fixTitle(dialog);
    *     }
    *  };
    *
    *  worker.start();
    *
    * </code></pre>
    *  <p>
    *
    *  @param dialog The dialog that must have it's title updated.
    */
   public static void fixTitle(Dialog dialog, BasicIdentifier routingID) {
      if (dialog == null) {
         throw new NullPointerException("The dialog passed in is null.");
      }

      final BasicIdentifier myRoutingID = routingID;
      final Dialog myDialog = dialog;

      HSSwingWorker worker = new HSSwingWorker() {
         String newTitle; // Holds the computed title

         public Object construct() {

            // As in the Frame version, the lookup runs in construct() and the title is applied in
            // finished().
            String systemName = SystemNameUtil.getSystemName(myRoutingID);
            String currentTitle = myDialog.getTitle();

            newTitle = fixTitle(currentTitle, systemName);

            return Boolean.TRUE;
         }

         public void finished() {
            myDialog.setTitle(newTitle);
         }
      };

      worker.start(); // Can only be called on AWT thread.

   }

   /**
    * Adds the system name to the title unless it is already there. If either value is null, the
    * other is returned as is, and two nulls give null.
    */
   public static String fixTitle(String currentTitle, String systemName) {
      if (currentTitle == null) {
         if (systemName == null) {
            return null;
         } else {
            return systemName;
         }
      }

      if (systemName == null) {
         return currentTitle;
      }

      // So now we know that both currentTitle and systemName are not null.
      if (currentTitle.toUpperCase().endsWith(systemName.toUpperCase())) {
         return currentTitle; // no change
      } else {
         return currentTitle + " - " + systemName;
      }
   } // end of fixTitle(...)

   /**
    * Runnable that picks the fixTitle overload matching the window type; any other Window is
    * silently ignored.
    */
   static class BackgroundRunner
      implements Runnable {

      Window window;
      BasicIdentifier routingID;

      BackgroundRunner(Window window, BasicIdentifier routingID) {
         this.window = window;
         this.routingID = routingID;
      }

      public void run() {
         // Naming the thread after the routing ID shows which lookup is in progress in thread
         // dumps.
         Thread.currentThread().setName("Retrieving system name for " + routingID);

         if (window instanceof Dialog) {
            fixTitle((Dialog)window, routingID);
         } else if (window instanceof Frame) {
            fixTitle((Frame)window, routingID);
         }
      }
   } // end of class BackgroundRunner

}
