package com.elratia.common.core.event;

import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A caller that adds an event and waits for it is released once the queue has serviced it.
 */
class EventQueueTest {

    @Test
    void waiterIsReleasedWhenTheEventIsServicedRightAfterItsCheck() {
        EventQueue queue = new EventQueue();
        CountDownLatch checked = new CountDownLatch(1);
        CountDownLatch laterServiced = new CountDownLatch(1);
        ShutdownEvent later = new ShutdownEvent();
        GenericEvent event = new GenericEvent() {
            private boolean first = true;

            // On the waiter's first check, the queue is given time to service this event and a
            // later one before the waiter goes on to wait.
            @Override
            public boolean hasBeenServiced() {
                boolean serviced = super.hasBeenServiced();
                if (first) {
                    first = false;
                    checked.countDown();
                    queue.addEvent(later, false);
                    await(laterServiced, 2);
                }
                return serviced;
            }
        };
        queue.addListener(ev -> {
            if (ev == event)
                await(checked, 10);
            else if (ev == later)
                laterServiced.countDown();
        });

        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> queue.addEvent(event, true));
    }

    private static void await(CountDownLatch latch, int seconds) {
        try {
            latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
        }
    }
}
