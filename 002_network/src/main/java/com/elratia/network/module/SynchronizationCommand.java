/*
 * Abstract base for synchronization commands, holding an optional overrideSource PeerID that stays
 * null until set.
 */
package com.elratia.network.module;

import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.processor.Command;

public abstract class SynchronizationCommand extends Command {
    /**
     * Type codes for product and system synchronization; nothing in this class reads them.
     */
    public static final int SYNCHRONIZE_COMMAND_TYPE_PRODUCT = 1;
    public static final int SYNCHRONIZE_COMMAND_TYPE_SYSTEM = 2;

    private PeerID overrideSource;

    public SynchronizationCommand() {
    }

    public PeerID getOverrideSource() {
        return overrideSource;
    }

    public void setOverrideSource(PeerID overrideSource) {
        this.overrideSource = overrideSource;
    }
}
