package com.elratia.common.tl.processor;

import java.io.Serializable;

/**
 * A payload that an Envelope can carry and a Processor can handle.
 */
public interface Processable extends Serializable
{
}
