package com.elratia.common.tl.module;

import com.elratia.common.tl.HeavyweightPeer;

/**
 * The Module-Init-Class of a module jar: started when the module is put to use and stopped when it is
 * removed.
 */
public interface ModuleLifecycle
{
   /**
    * Takes the same peer and descriptor arguments as Module.startup.
    */
   void startup(HeavyweightPeer peer, ModuleDescriptor desc) throws ModuleException;

   void shutdown() throws ModuleException;
}
