package com.elratia.common.tl;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the SSL contexts for secure peer sockets, using the protocols SSLSocketAdjust names.
 */
public class SecureServerSocketFactory
{
   private static final Logger logger = LogManager.getLogger(SecureServerSocketFactory.class);

   /**
    * @return a context for the first of the configured protocols this JVM supports.
    */
   public static SSLContext findSSLContext()
   {
      String[] protos = SSLSocketAdjust.getSSLProtos();
      if (protos != null)
      {
         for (int i = 0; i < protos.length; i++)
         {
            // Null entries in the configured list are skipped rather than tried.
            if (protos[i] == null)
            {
               continue;
            }
            try
            {
               // The first protocol this JVM knows wins, so the order of the configured list sets
               // the preference.
               return findSSLContext(protos[i]);
            }
            catch (NoSuchAlgorithmException ex)
            {
               logger.trace("The protocol " + protos[i] + " is not available.", ex);
            }
         }
      }
      // Reached when no list is configured, the list is empty, or none of its protocols exists.
      try
      {
         return SSLContext.getInstance("TLS");
      }
      catch (NoSuchAlgorithmException ex)
      {
         throw new IllegalStateException("This JVM offers no TLS protocol.", ex);
      }
   }

   /**
    * @return a context for the given protocol.
    */
   public static SSLContext findSSLContext(String protocol) throws NoSuchAlgorithmException
   {
      // The context comes back uninitialized; init must be called on it before it can create
      // sockets.
      return SSLContext.getInstance(protocol);
   }
}
