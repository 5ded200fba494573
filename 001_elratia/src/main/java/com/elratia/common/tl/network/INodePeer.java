package com.elratia.common.tl.network;

/**
 * Marks the peer that runs a Node.
 */
public interface INodePeer
{
}
