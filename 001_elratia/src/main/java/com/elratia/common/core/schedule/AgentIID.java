/*
 * Wraps a single long value that identifies an agent instance. Equality and hashing both use only
 * that value, and the no-argument constructor starts it at 0. createAgentID makes a new instance
 * from the current time scaled by a random factor.
 */
package com.elratia.common.core.schedule;

import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.busobj.CommonVersionedObject;
import com.elratia.common.core.xml.XMLSerializable;

/**
 * AgentIID identifies one instantiation of an agent.
 */
public class AgentIID extends CommonVersionedObject implements BasicIdentifier, XMLSerializable
{
    private static final long serialVersionUID = 1082995461502151746L;

    private long aiid;

    public AgentIID()
    {
        this.aiid = 0L;
    }

    public AgentIID(long aiid)
    {
        setID(aiid);
    }

    public long getID()
    {
        return aiid;
    }

    public void setID(long aiid)
    {
        this.aiid = aiid;
    }

    @Override
    public int hashCode()
    {
        // Uses only aiid, so two objects that equals treats as the same always get the same hash.
        Long aiid = new Long(this.aiid);
        return 65 * aiid.hashCode();
    }

    @Override
    public boolean equals(Object o)
    {
        if (o == null)
            return false;

        if (!(o instanceof AgentIID))
            return false;

        // The instanceof check lets subclass instances compare equal when their IDs match.
        AgentIID other = (AgentIID) o;

        /*
         * Only the ID is compared.
         */
        return other.aiid == this.aiid;
    }

    @Override
    public String toString()
    {
        return "AgentIID " + aiid;
    }

    public final static AgentIID createAgentID()
    {
        // Math.random() is in [0, 1), so the result falls between the current time in milliseconds
        // and just under twice that. For example, 1000 ms with a factor of 0.5 gives 1500.
        return new AgentIID((long) (System.currentTimeMillis() * (1 + Math.random())));
    }

    @Override
    public String[] doNotInvoke()
    {
        return null;
    }
}
