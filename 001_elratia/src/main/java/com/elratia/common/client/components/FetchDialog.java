package com.elratia.common.client.components;

import com.elratia.common.client.components.throwabledialog.ThrowableDialog;
import com.elratia.common.client.util.SwingWorkerTarget;
import com.elratia.common.core.util.ResourceBundleHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A special case of {@link HSJDialog} whose data is loaded asynchronously by the subclass' {@link #fetchData()}
 * method. {@link #fetchAndShow(FetchDialog)} starts the fetch and shows the dialog either when the fetch has
 * finished or, if it is still running, after {@link #delay} seconds. The dialog is not shown by this mechanism if
 * the fetch fails.
 * 
 */
public abstract class FetchDialog extends HSJDialog {

   private static final ResourceBundleHandler rbh = ResourceBundleHandler
         .getHandler(FetchDialog.class);

   /**
    * The delay is in seconds; with the default of 2, the timer fires after 2000 ms.
    */
   protected
   int delay = 2;
   private boolean awaitingInitialShow;
   private boolean fetchFailed;
   private boolean fetchInProgress;

   protected Window owner;

   protected boolean closeOnFailure;

   protected FetchDialog(Frame owner, String title, boolean modal) {
      super(owner, modal);
      this.owner = owner;
      this.setTitle(title);
   }

   protected FetchDialog(Dialog owner, String title, boolean modal) {
      super(owner, modal);
      this.owner = owner;
      this.setTitle(title);
   }

   /**
    * Loads or refreshes the data the dialog displays. It is run through a suspended window's worker; any exception
    * thrown here is reported in a ThrowableDialog, and the dialog is closed if {@link #closeOnFailure} is set.
    * 
    * @throws Exception
    */
   protected abstract void fetchData() throws Exception;

   /**
    * Call this after a FetchDialog is constructed, to cause your subclass' {@link #fetchData()} to be asynchronously
    * executed, and the dialog become visible when the fetch finishes or after the delay has passed.
    * 
    * @param dialog
    *           FetchDialog to execute the fetchData method upon as soon as possible.
    */
   protected final static void fetchAndShow(final FetchDialog dialog) {

      dialog.awaitingInitialShow = true;
      ActionListener listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // The timer shows the dialog only while the fetch is still running and has not failed;
            // a fetch that finishes first shows it itself and clears the flag through setVisible.
            if (!dialog.fetchFailed && dialog.awaitingInitialShow) {
               // The dialog opens suspended until the running fetch completes, so the user cannot
               // act on partly loaded data.
               dialog.startAnotherSuspend();
               dialog.setVisible(true);
            }
         }
      };

      Timer timer = new Timer(dialog.delay * 1000, listener);
      timer.setRepeats(false);
      timer.start();

      dialog.internalFetch();
   }

   /**
    * Reruns {@link #fetchData()} asynchronously.
    */

   public final void doFetch() {
      internalFetch();
   }

   private void internalFetch() {
      fetchFailed = false;
      fetchInProgress = true;

      // If we are not showing yet, suspend the owner while fetching instead of this dialog.
      HSWindow window = this;
      // Before the dialog is showing, the owner is suspended instead, so the owner must be an
      // HSWindow or this cast fails.
      if (!this.isShowing()) {
         window = (HSWindow) owner;
      }

      window.suspendAndRun(new SwingWorkerTarget() {
         public void construct() {
            try {
               fetchData();
            }

            catch (Exception ex) {

               fetchFailed = true;
               // Clearing the flag stops both the timer and finished() from showing a dialog whose
               // data failed to load.
               awaitingInitialShow = false;

               // The error is shown, and the dialog closed, on the event thread.
               SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                     Component parent = FetchDialog.this;
                     if (!FetchDialog.this.isVisible()) {
                        parent = owner;
                     }
                     ThrowableDialog.showThrowable(parent, rbh.getMsg("problem_loading_data"), ex);

                     if (closeOnFailure) {
                        setVisible(false);
                        dispose();
                     }
                  }
               });
            }

         }

         public void finished() {
            fetchInProgress = false;
            if (awaitingInitialShow) {
               FetchDialog.this.setVisible(true);
            }
         }
      });
   }

   // Keeps this dialog suspended until the running fetch has finished.
   private void startAnotherSuspend() {
      suspendAndRun(new SwingWorkerTarget() {
         public void construct() {
            // Checks every 500 ms whether the fetch has finished; an interrupt ends the wait
            // early.
            while (fetchInProgress) {
               try {
                  Thread.sleep(500);
               } catch (InterruptedException ex) {
                  break;
               }
            }
         }

         public void finished() {

         }
      });
   }

   public void setVisible(boolean b) {
      if (b) {
         // Any show, whether from the timer, from finished() or from the caller, clears the
         // pending initial show so the dialog is not shown twice.
         awaitingInitialShow = false;
      }
      super.setVisible(b);
   }

}
