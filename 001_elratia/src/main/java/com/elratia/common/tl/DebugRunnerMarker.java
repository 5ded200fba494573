package com.elratia.common.tl;

import com.elratia.common.tl.ex.EnvelopeException;

/**
 *          This is used to forward peer runner invocations directly to the runner, as a marker for
 *          debugging purposes.
 */
public class DebugRunnerMarker implements DebugMarker
{
	@Override
	public int handleEnvelope(final PeerRunner runner, final Envelope env) throws EnvelopeException
	{
		// Pure pass-through: the runner's return value and exceptions reach the caller unchanged.
		return runner.handleEnvelope(env);
	}

	@Override
	public Envelope sendEnvelopeAndWait(final PeerRunner runner, final Envelope env, final int timeout)
		throws EnvelopeException
	{
		return runner.sendEnvelopeAndWait(env, timeout);
	}

	@Override
	public void run(final Runnable runner)
	{
		// Runs on the calling thread; no new thread is started.
		runner.run();
	}
}
