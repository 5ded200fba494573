/*
 * Declares adding dependent status entries for a console and a node, built either from a packet
 * byte array or from a job name, and processing dependent status by job name. Every method returns
 * a boolean and declares no checked exceptions.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.IAbstractManager;

public interface DependentReactiveJobStatusDM extends IAbstractManager
{
    public static final String MANAGER_NAME = "NETWORK.DependentReactiveJobStatusDM";

    /**
     * The connection is typed as Object, and each method that takes one has a twin without it.
     */
    public boolean addDependentStatusEntry(Object connection, String consoleName, String nodeName, byte[] packet);

    public boolean addDependentStatusEntry(String consoleName, String nodeName, byte[] packet);

    public boolean addDependentStatusEntry(Object connection, String consoleName, String nodeName, String jobName);

    public boolean addDependentStatusEntry(String consoleName, String nodeName, String jobName);

    public boolean processDependentStatus(Object connection, String jobName);

    public boolean processDependentStatus(String jobName);
}
