/*
 * Wraps any throwable for serialization: the constructor copies the message, stack trace, class
 * name and each cause (as nested wrappers), and stores the original's serialized bytes. On
 * deserialization, readResolve rebuilds the original from those bytes through a filtered stream
 * and returns it. If that yields null, the wrapper itself is kept.
 */
package com.elratia.common.tl.access;

import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;

public class ChameleonThrowable extends Throwable implements Serializable
{
   private String classname;
   private byte[] buf;
   
   public ChameleonThrowable(Throwable t)
   {
      super(getMessageFromThrowable(t));
      setStackTrace(t.getStackTrace());
      classname = t.getClass().getName();
      if(t.getCause() != null)
      {
          // Wrapping the cause keeps the cause chain on the wrapper as well.
          initCause(new ChameleonThrowable(t.getCause()));
      }
      serializeThrowable(t);
   }
   
   public String toString()
   {
      String s = "Deserialized " + classname;
      String message = getLocalizedMessage();
      return (message != null) ? (s + ": " + message) : s;
   }
   
   private void serializeThrowable(Throwable t)
   {
      try
      {
         ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
         ObjectOutputStream objectOut = new ObjectOutputStream(byteOut);
         objectOut.writeObject(t);
         objectOut.close();
         byteOut.close();
         // Any failure before this point leaves buf null, so readResolve keeps the wrapper.
         buf = byteOut.toByteArray();
      }
      catch(Exception e)
      {
      }
   }
   
   private Throwable deserializeThrowable()
   {
      if(buf == null)
      {
         return null;
      }
      try
      {
         ByteArrayInputStream byteIn = new ByteArrayInputStream(buf);
         ObjectInputStream objectIn = new ObjectInputStream(byteIn);
         // The filter limits which classes the bytes may decode into; a rejected class ends in
         // null.
         objectIn.setObjectInputFilter(XMLReflector.SERIALIZATION_FILTER);
         Throwable t = (Throwable)objectIn.readObject();
         objectIn.close();
         byteIn.close();
         return t;
      }
      catch(Exception e)
      {
      }
      return null;
   }
 
    private Object readResolve() throws ObjectStreamException
    {
       Throwable t = deserializeThrowable();
       if(t == null)
       {
          t = this;
       }
       return t;
    }
    
    private static String getMessageFromThrowable(Throwable t)
    {
        // Checked here because super() needs the message before any constructor line runs.
        ValidationHelper.checkForNull("Throwable", t);
        
        return t.getLocalizedMessage();
    }
}
