/*
 * Declares a distinct command type that takes all its behavior from SynchronizationCommand and
 * adds no members of its own.
 */
package com.elratia.network.module;

public class NetworkProfileListSynchronizationCommand extends SynchronizationCommand
{
}
