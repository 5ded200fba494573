package com.elratia.common.tl;

/**
 * The configuration of a SimplePeer: no file, no services, no modules to load and no backlog queues.
 * Its listen port starts at the placeholder -1234 until the peer picks a real one.
 */
public class SimpleConfig extends HeavyweightPeerConfig
{
   private static final long serialVersionUID = -3372906311874069114L;

   public SimpleConfig()
   {
      // Outside the valid port range of 0 to 65535, so it never names a real port.
      setListenPort(-1234);
   }
}
