/*
 * Contract for a manager, registered under MANAGER_NAME, that sends SNMP traps to an
 * SNMPTrapManager target with a community string and can send a cold-start trap; every operation
 * reports failure as ActionFailedException.
 */
package com.elratia.common.core.dm;

import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.IAbstractManager;
import com.elratia.common.core.busobj.SNMPTrap;
import com.elratia.common.core.busobj.SNMPTrapManager;

public interface SNMPTrapAM extends IAbstractManager {
    public final static String MANAGER_NAME = "COMMON.SNMPTrapAM";
    void sendTrap(SNMPTrap trap, String community, SNMPTrapManager manager) throws ActionFailedException;

    void sendTrap(SNMPTrap trap, String community, SNMPTrapManager manager, long managerNumber)
            throws ActionFailedException;

    void sendColdStart(String community, String strAuthenticationPassword, SNMPTrapManager manager)
            throws ActionFailedException;
}
