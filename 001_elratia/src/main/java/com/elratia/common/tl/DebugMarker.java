package com.elratia.common.tl;

import com.elratia.common.tl.ex.EnvelopeException;

/**
 * A runner's calls pass through a marker so that the thread's stack trace names what the runner is
 * doing. The marker hands each call straight back to the runner.
 */
public interface DebugMarker
{
   int handleEnvelope(PeerRunner runner, Envelope env) throws EnvelopeException;

   Envelope sendEnvelopeAndWait(PeerRunner runner, Envelope env, int timeout) throws EnvelopeException;

   /**
    * Runs the runner on the calling thread, so the marker's frame shows in that thread's stack
    * trace.
    */
   void run(Runnable runner);
}
