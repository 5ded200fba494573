package com.elratia.common.tl;

import java.util.HashMap;

/**
 * Statistics of one route, keyed by name. PeerStatsHelper reads and writes the values.
 */
public class PeerStats extends HashMap<String, Object>
{
   /**
    * Changing this value makes stats serialized with the old value unreadable.
    */
   private static final long serialVersionUID = 6107356123866367041L;
}
