/*
 * Command with one flag that tells the receiving host or node peer whether to restart after it
 * shuts down.
 */
package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

public class ShutdownCommand extends Command 
{
    private boolean shouldPeerRestart;
    
    public ShutdownCommand(boolean shouldPeerRestart) 
    {
        this.shouldPeerRestart = shouldPeerRestart;
    }
    
    public boolean shouldPeerRestart() { return shouldPeerRestart; }
}
