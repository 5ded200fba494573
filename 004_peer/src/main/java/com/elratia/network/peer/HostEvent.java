/*
 * Pairs a peer descriptor with a connect or disconnect code; isConnected and isDisconnected
 * compare the stored code with CONNECT and DISCONNECT, so any other code, including the zero left
 * by the no-argument constructor, answers false to both.
 */
package com.elratia.network.peer;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.tl.PeerDescriptor;

public class HostEvent extends GenericEvent {
    private static final long serialVersionUID = -3254899967319040911L;

    public static final int CONNECT = 1;
    public static final int DISCONNECT = 2;

    private int what;
    private PeerDescriptor who;

    public HostEvent() {
    }

    public HostEvent(PeerDescriptor who, int what) {
        this.who = who;
        this.what = what;
    }

    public PeerDescriptor getDescriptor() {
        return who;
    }

    public boolean isConnected() {
        return what == CONNECT;
    }

    public boolean isDisconnected() {
        return what == DISCONNECT;
    }

}
