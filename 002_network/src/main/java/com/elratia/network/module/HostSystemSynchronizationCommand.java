package com.elratia.network.module;

import com.elratia.common.tl.processor.Command;

/**
 * The command used to request the System Object of a Host.
 */
public class HostSystemSynchronizationCommand extends Command {

    /**
     * No fields; the command type alone asks for the Host's System Object.
     */
    public HostSystemSynchronizationCommand() {
    }

}
