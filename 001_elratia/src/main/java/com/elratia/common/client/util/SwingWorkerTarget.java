package com.elratia.common.client.util;

/**
 * An HSSwingWorker ''target'' subclass.  Extending this class allows
 * you to notify the SwingWorker of status such as whether the request
 * is a success.
 */
public abstract class SwingWorkerTarget {

   /**
    * Defaults to true, so a construct() that never calls setSuccessful is treated as a success.
    */
   private boolean successful = true;
   /**
    * When false, a worker may skip calling finished().
    */
   private boolean forceFinishedCall = false;
   /**
    * Defaults to false, so the window stays open unless the target asks for it to close.
    */
   private boolean autoCloseWindow = false;

   /** Called by <code>HSSwingWorker</code>.  A subclass can override this method,
   *   but it must set the <code>successful</code> instance variable at some
   *   point in the method.
   */
   public abstract void construct();

   /** Called by <code>HSSwingWorker</code> when this class override the
   *   <code>construct()</code> method and return true from getForceFinishedCall().
   */
   public void finished () {}

   /** Allows the source of this object to determine the success or failure
   *   of the <code>construct()</code> call.
   */
   public boolean getSuccessful() {
      return successful;
   }

   /**
    * Set the value of the flag indicating the success of the
    * <code>construct()</code> call.
    *
    * @param successful TRUE if this target completed successfully.
    */
   public void setSuccessful(boolean successful) {
      this.successful = successful;
   }

  /**
   * Allows the source of this object to determine whether or not
   * the default empty <code>finished()</code> method should be called
   * This should only be true if you have a specific reason for implementing
   * the <code>finished()</code> method.
   * @return Returns value of forceFinishedCall.
   */
   public boolean getForceFinishedCall() {
      return forceFinishedCall;
   }

   /**
   * Sets forceFinishedCall attribute.
   * This should only be true if you have a specifc reason for implementing
   * the <code>finished()</code> method.
   * @param forceFinishedCall The forceFinishedCall to set.
   */
   public void setForceFinishedCall(boolean forceFinishedCall) {
      this.forceFinishedCall = forceFinishedCall;
   }

   /**
    * Tell the client that the window containing Robotinfo should be
    * closed
    * @return The value of autoCloseWindow.
    */
   public boolean getAutoCloseWindow() {
      return autoCloseWindow;
   }

   /**
    * Set whether the client should close the window containing
    * Robotinfo.
    * @param autoClose The value to assign to autoCloseWindow.
    */
   public void setAutoCloseWindow(boolean autoClose) {
      this.autoCloseWindow = autoClose;
   }

   /**
    * Starts the target on its own thread.
    * Creates an {@link HSSwingWorker} to invoke this target's
    * {@link #construct() construct} method.
    */
   public void startOnSwingWorker() {
      // Each call builds a new worker, so calling this twice runs construct() twice, concurrently.
      HSSwingWorker worker = new HSSwingWorker() {
         public Object construct() {
            // The worker's result is always null; a target reports its outcome only through
            // setSuccessful.
            SwingWorkerTarget.this.construct();
            return null;
         }

         public void finished() {
            // finished() is forwarded here every time; getForceFinishedCall is not checked in this
            // method.
            SwingWorkerTarget.this.finished();
         }
      };

      worker.start();
   }
}
