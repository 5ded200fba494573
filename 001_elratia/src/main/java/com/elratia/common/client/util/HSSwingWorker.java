package com.elratia.common.client.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An abstract class that you subclass to perform GUI-related work
 * in a dedicated thread.
 *
 * You must invoke start() on the worker after creating it.
 */
public abstract class HSSwingWorker {
  private static final Logger logger = LogManager.getLogger(SwingWorker.class);
  private Object value;  // see getValue(), setValue()
  private String myCaller;
  static byte[] innerClass;
  /**
   * Offset of INNER_CLASS_NAME inside innerClass; buildClass splices the new name in at this
   * offset.
   */
  static int classnameIndex;
  static String INNER_CLASS_NAME = "com/elratia/common/client/util/IdentifierClass";
  static IdClassLoader myclassloader = new IdClassLoader();
  /**
   * Generated classes by caller name; filled under the IdClassLoader lock so each call site's
   * class is defined once.
   */
  static HashMap<String,Class> callerMap = new HashMap<>();
  boolean haveIdentified;
  /**
   * Set once class generation fails; after that every worker runs construct() directly.
   */
  static boolean cannotIdentify;

  /**
   * Class to maintain reference to current worker thread
   * under separate synchronization control.
   */
  private static class ThreadVar {
    private Thread thread;
    ThreadVar(Thread t) { thread = t; }

    synchronized Thread get() { return thread; }
    synchronized void clear() { thread = null; }
  }

  private ThreadVar threadVar;

  /**
   * Get the value produced by the worker thread, or null if it
   * hasn't been constructed yet.
   */
  protected synchronized Object getValue() { 
    return value; 
  }


  /**
   * Set the value produced by worker thread
   */
  private synchronized void setValue(Object x) { 
    value = x; 
  }

  /**
   * Compute the value to be returned by the <code>get</code> method. 
   */
  public abstract Object construct();

  /**
   * Called on the event dispatching thread (not on the worker thread)
   * after the <code>construct</code> method has returned.
   */
  public void finished() {
  }


  /**
   * Interrupts the worker thread.  Call this method
   * to force the worker to stop what it's doing.
   */
  public void interrupt() {
    Thread t = threadVar.get();

    if (t != null) {
      t.interrupt();
    }

    threadVar.clear();
  }

  /**
   * Return the value created by the <code>construct</code> method.  
   * Returns null if either the constructing thread or the current
   * thread was interrupted before a value was produced.
   *
   * @return the value created by the <code>construct</code> method
   */
  public Object get() {
    // Loops because the thread may clear itself after join returns; a null thread means the value
    // is final.
    while (true) {  
      Thread t = threadVar.get();

      if (t == null) {
        return getValue();
      }

      try {
        t.join();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt(); // propagate
        return null;
      }
    }
  }


  /**
   * Create a thread that will call the <code>construct</code> method
   * and then exit.
   */
  public HSSwingWorker() {
    Throwable throwable = new Throwable();
    StackTraceElement[] array = throwable.getStackTrace();
    // Starts at 0, the frame of this constructor, and is incremented before each test, so this
    // constructor's frame is always skipped.
    int position = 0;

    // Find the first stack frame outside the worker classes.
    while (position < array.length) {
      position++;

      if (!array[position].getClassName().endsWith("SwingWorker") && //$NON-NLS-1$
          !array[position].getMethodName().endsWith("suspendAndRun")) { //$NON-NLS-1$
        break;
      }
    }

    // Caller id is "class_method_line", e.g. "a.B_run_42", then cleaned so it can stand as a class
    // name.
    myCaller = array[position].getClassName() + "_" + array[position].getMethodName() + "_" + array[position].getLineNumber(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    StringBuffer sb = new StringBuffer();

    for(int i=0; i<myCaller.length(); i++) {
      char c = myCaller.charAt(i);

      // Keeps ASCII digits, lower and upper letters, '_' and '$'; anything else, including '.',
      // becomes '_', so "a.B_run_42" becomes "a_B_run_42".
      if (((c >= 48) && (c <= 57)) ||
          ((c >= 97) && (c <= 122)) ||
          ((c >= 65) && (c <= 90)) ||
          ((c == 95)) || // _
          ((c == 36))) { // $
        sb.append(c);
      } else {
        sb.append('_');
      }
    }

    myCaller = sb.toString();

    loadInnerClass();

    final Runnable doFinished = new Runnable() {
        public void run() { 
          finished(); 
        }
      };

    Runnable doConstruct = new Runnable() {
        public void run() {
          // The first pass hands this same Runnable to the generated class, which calls back into
          // run(); haveIdentified sends that second pass to construct().
          if (!haveIdentified && !cannotIdentify) {
            haveIdentified = true;

            NestedRunnable runner = null;

            try {
              Class c = myclassloader.buildClass(myCaller);
              runner = (NestedRunnable)c.newInstance();
            }
            catch(Throwable t) {
              logger.debug("Unable to create an identifier instance.", t);
              // On failure, run() is called again and takes the direct branch because
              // cannotIdentify is now set.
              cannotIdentify = true;
              run();

              return;
            }

            runner.setRunnable(this);
            runner.run();
          } else {
            try {
              setValue(construct());
            }
            finally {
              // Cleared even if construct() throws, so get() and interrupt() never wait on a
              // finished thread; finished() is then skipped.
              threadVar.clear();
            }

            SwingUtilities.invokeLater(doFinished);
          }
        }
      };

    Thread t = new Thread(doConstruct);
    t.setPriority(Thread.NORM_PRIORITY);
    threadVar = new ThreadVar(t);
  }

  public void start() {
    Thread t = threadVar.get();

    if (t != null) {
      t.start();
    }
  }

  private void loadInnerClass() {
    if (innerClass != null) {
      return;
    }

    InputStream in = getClass().getClassLoader().getResourceAsStream(INNER_CLASS_NAME + ".class"); //$NON-NLS-1$

    if (in == null) {
      logger.debug("Inner class file not found."); //$NON-NLS-1$
    }

    int bytesRead = -1;

    // The class file is read into a fixed 10000-byte buffer; it must fit within that size.
    byte[] buf = new byte[10000];
    int offset = 0;

    try {
      while((bytesRead = in.read(buf, offset, buf.length - offset)) != -1) {
        offset += bytesRead;
      }
    }
    catch(IOException ex) {
    }

    innerClass = new byte[offset];
    System.arraycopy(buf, 0, innerClass, 0, offset);

    // Locate the class name inside the class file bytes.
    byte[] searchArray = INNER_CLASS_NAME.getBytes();
    boolean match = true;

    // Keeps the last offset where the name matches; the class file must hold the name so that
    // classnameIndex is set.
    for(int i=0; i<innerClass.length; i++) {
      match = true;

      for(int j=0; j<searchArray.length; j++) {
        if (innerClass[i + j] != searchArray[j]) {
          match = false;

          break;
        }
      }

      if (match) {
        classnameIndex = i;
      }
    }
  }

  static class IdClassLoader extends ClassLoader {
    synchronized Class buildClass(String classname) {
      Class c = callerMap.get(classname);

      if (c != null) {
        return c;
      }

      int nameDifference = classname.length() - INNER_CLASS_NAME.length();
      byte[] buf = new byte[innerClass.length + nameDifference];

      byte[] nameBuf = classname.getBytes();

      System.arraycopy(innerClass, 0, buf, 0, classnameIndex);
      // The byte before the name is the low byte of the class file's two-byte length prefix, so
      // names of 256 bytes or more won't encode correctly.
      buf[classnameIndex - 1] = (byte)classname.length();
      System.arraycopy(nameBuf, 0, buf, classnameIndex, nameBuf.length);

      int offset = (classnameIndex + INNER_CLASS_NAME.length());
      int remainder = (innerClass.length - offset);

      int bufOffset = (classnameIndex + classname.length());
      System.arraycopy(innerClass, offset, buf, bufOffset, remainder);

      c = defineClass(null, buf, 0, buf.length);
      callerMap.put(classname, c);

      return c;
    }
  }
}
