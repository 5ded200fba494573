package com.elratia.common.tl;

import java.net.InetAddress;

/**
 * This <i>IDFactory</i> is used to generate <i>String</i> IDs to be used in the <i>Envelope</i> and <i>
 * CommandEnvelope</i> objects to assign an idetifier to the packets. The produced IDs contain the hostname
 * of the computer hosting the peer that generated the ID along with a one-up number.
 */
public final class IDFactory
{
   private static long number;

   private static String hostname;

   /**
    * The hostname is resolved once, at class load. A failure is swallowed and leaves hostname
    * null, so every later nextID call throws.
    */
   static
   {
      try
      {
         InetAddress addr = InetAddress.getLocalHost();

         hostname = addr.getHostName().toUpperCase();
      }
      catch (Exception e)
      {
      }

   }

   /**
    * Synchronized so that counter increments are not lost and no two callers in this JVM get the
    * same number. Example: host "PEERA" on the third call gives "PEERA3", which nextEnvelopeID
    * turns into "P-PEERA3".
    */
   protected static synchronized String nextID()
   {
      if (hostname == null)
         throw new java.lang.NullPointerException(
               "The hostname for this computer has not been" + " determined.");

      number++;

      return hostname + number;
   }

   /**
    * This will generate a <i>String</i> that can be used as a command ID for a <i>CommandEnvelope</i>.
    * 
    * @return String A <i>String</i> that can be used as a command ID for a <i>CommandEnvelope</i>.
    */
   public static String nextCommandID()
   {
      // The prefix tells the ID kinds apart, since all of them share one counter.
      return "C-" + nextID();
   }

   /**
    * This will generate a <i>String</i> that can be used as an ID for an <i>Envelope</i>.
    * 
    * @return String A <i>String</i> that can be used as an ID for an <i>Envelope</i>.
    */
   public static String nextEnvelopeID()
   {
      return "P-" + nextID();
   }

   /**
    * This will generate a <i>String</i> that can be used as a response ID.
    * 
    * @return String A <i>String</i> that can be used as a response ID.
    */
   public static String nextResponseID()
   {
      return "R-" + nextID();
   }

}
