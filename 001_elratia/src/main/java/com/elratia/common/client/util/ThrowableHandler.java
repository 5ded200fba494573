package com.elratia.common.client.util;

import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instantiated by AWT by class name after registerHandler, so it needs a public no-argument
 * constructor.
 */
public class ThrowableHandler {

   private static final Logger logger = LogManager.getLogger(ThrowableHandler.class);
   private static final ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ThrowableHandler.class);

   // initializing static dialog object to display Out Of Memory messgage.
   private static JDialog outOfMemoryDialog;

   /**
    * The dialog is built at class load, while memory is still available, so it can be shown later
    * during an OutOfMemoryError without allocating a new one.
    */
   static
   {
      JOptionPane jop = new JOptionPane(rbh.getText("outOfMemory"), JOptionPane.ERROR_MESSAGE);
      outOfMemoryDialog = jop.createDialog(null, rbh.getText("oom_title"));
      outOfMemoryDialog.pack();
   }

   public void handle(Throwable t) {

      if (t instanceof OutOfMemoryError) {
         // Requests a collection first, so the centering and showing steps below have some room to
         // run.
         Runtime.getRuntime().gc();

         Window parent = findParent();

         // using static message instead of trying to create a new one.
         // since we're out of memory anyway, trying to create vector of
         // bytes is bound to throw exception - we dont want to deal with that.
         // so by declaring the message static, we ensure its there and
         // available at all times.
         synchronized (outOfMemoryDialog) {
               if (parent == null) {
                  WindowSizing.centerWindow(outOfMemoryDialog, false);
               } else {
                  WindowSizing.centerWindowOverWindow(parent, outOfMemoryDialog, false);
               }
               outOfMemoryDialog.setVisible(true);
         }
      } else {
         // All other throwables are logged at error level.
         String message = rbh.getText("eventProblem") + "\n" + t.getMessage();
         logger.error(message, t);
      }
   }

   /**
    * Tries to find the window of the current component by
    * walking up from the source of the current event to its ancestor.
    */
   private Window findParent() {
      // This only finds an event while one is being dispatched; off the event thread it returns
      // null and the dialog is centered on screen.
      AWTEvent currentEvent = EventQueue.getCurrentEvent();
      if (currentEvent != null) {
         Object o = currentEvent.getSource();
         if (o instanceof Component) {
            return SwingUtilities.getWindowAncestor((Component)o);
         }
      }
      return null;
   }

   public static void registerHandler() {
      // Setting this property makes the AWT event thread pass its uncaught throwables to handle()
      // in this class.
      System.setProperty("sun.awt.exception.handler", ThrowableHandler.class.getName());
   }
}
