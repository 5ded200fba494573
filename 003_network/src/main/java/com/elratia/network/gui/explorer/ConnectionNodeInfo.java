/*
 * Pairs a host name with a node SystemObject and a peer key that stays NO_KEY_FOUND until setKey
 * replaces it. The node getters delegate to nodeSystemObject. Equality and hashing use only the
 * node's hardware key, so the host name and peer key do not affect them. The SystemObject and its
 * hardware key must be non-null for equals and hashCode to work.
 */
package com.elratia.network.gui.explorer;

import com.elratia.network.core.busobj.SystemObject;

public class ConnectionNodeInfo {
    /**
     * Default peerKey, marking a node for which no key has been set.
     */
    public static final String NO_KEY_FOUND = "*CONFIGURE";
    private String peerKey = NO_KEY_FOUND;
    private SystemObject nodeSystemObject;
    private String hostName;

    /**
     *          Use the node systemobject and a name if possible.
     * @param hostName
     * @param nodeSystemObject
     */
    public ConnectionNodeInfo(String hostName, SystemObject nodeSystemObject) {
        super();
        this.hostName = hostName;
        this.nodeSystemObject = nodeSystemObject;
    }

    public void setKey( String key ) {
        peerKey = key;
    }
    
    public String getKey() {
        return peerKey;
    }
    
    public SystemObject getNodeSystemObject() {
        return nodeSystemObject;
    }
    
    public String getNodeHardwareKey() {
        return nodeSystemObject.getHardwareKey();
    }
    
    public String getNodeName() {
        return nodeSystemObject.getName();
    }
    
    public String getNodeAliasName() {
        return nodeSystemObject.getAliasName();
    }

    /**
     * @return Returns the hostName.
     */
    public String getHostName() {
        return hostName;
    }

    @Override
    public boolean equals( Object object ) {
        if( object == null || !(object instanceof ConnectionNodeInfo) ) {
            return false;
        }
        
        ConnectionNodeInfo connectionNodeInfo = (ConnectionNodeInfo)object; 
        // Two infos with different host names or peer keys are still equal when their hardware
        // keys match.
        if( nodeSystemObject.getHardwareKey().equals(connectionNodeInfo.getNodeSystemObject().getHardwareKey() ) ) {
            return true;
        }
            
        return false;
    }
    
    @Override
    public int hashCode() {
        // Consistent with equals, since both depend only on the hardware key.
        return getNodeHardwareKey().hashCode();
    }
}
