package com.elratia.transport.moduleimpl.processor;

import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.util.ValidationHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Bound in the local peer's remote object registry for a local listener; the RemoteEventListener on
 * the remote peer calls serviceEvents with each batch of that peer's events.
 */
public class BatchEventHandler {

    private static final Logger logger = LogManager.getLogger(BatchEventHandler.class);

    private SimpleEventListener listener;

    public BatchEventHandler(SimpleEventListener l) {
        // A handler without a listener is refused up front, so serviceEvents never has to check
        // for one.
        ValidationHelper.checkForNull("Listener", l);
        this.listener = l;
    }

    public SimpleEventListener getListener() {
        return listener;
    }

    /**
     * Hands each event of the batch, in order, to the listener. One failing event does not stop the
     * rest.
     */
    public void serviceEvents(GenericEvent[] events) {
        // A null batch is ignored; an empty one runs no calls.
        if (events == null) {
            return;
        }

        for (int i = 0; i < events.length; i++) {
            try {
                listener.serviceEvent(events[i]);
            } catch (Exception ex) {
                // Logged at debug level and swallowed, so the sending peer never sees the
                // listener's failure.
                logger.debug("The listener " + listener + " threw an exception on event: " + events[i], ex);
            }
        }
    }

    /**
     * Called by the registry when this handler is removed; there is nothing to release.
     */
    public void close() {
    }
}
