/*
 * Converts between the HostConfig settings form and the Host business object in both directions.
 * convertHostConfigToHost fills in a missing name or alias from the SystemObject stored under the
 * config's system IID, and builds a missing description from those two values.
 * convertHostToHostConfig copies the fields straight back. Both methods are static and share only
 * the resource bundle handler used for the fallback texts.
 */
package com.elratia.network.peer;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.network.core.busobj.Host;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.SystemObjectDM;

public class HostUtilities {
    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostUtilities.class.getName());
    
    /**
     * type comes from the caller rather than the config, and convertHostToHostConfig does not
     * carry it back.
     */
    public static Host convertHostConfigToHost(HostConfig hostConfig, int type) {
        Host host = new Host();
        
        host.setType(type);
        
        if (hostConfig.getName() != null) {
            host.setName(hostConfig.getName());
        }
        else {
            // getManagerOrFail sits outside the try, so a missing SystemObjectDM for the config's
            // library propagates. Any failure in the get call or in reading the object falls back
            // to the localized "unknown" text.
            SystemObjectDM mgr = (SystemObjectDM)ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", hostConfig.getLibrary());
            
            try {
                SystemObject object = mgr.get(new SystemIID(hostConfig.getSystemIID()));
                host.setName(object.getName());
            }
            catch (Exception ex) {
                host.setName(rbh.getStdMsg("unknown"));
            }
        }
        
        if (hostConfig.getAliasName() != null) {
            host.setAliasName(hostConfig.getAliasName());
        }
        else {
            // Name and alias are resolved separately, so when both are null the SystemObject is
            // fetched twice, and one can come from the store while the other falls back to
            // "unknown".
            SystemObjectDM mgr = (SystemObjectDM)ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", hostConfig.getLibrary());
            
            try {
                SystemObject object = mgr.get(new SystemIID(hostConfig.getSystemIID()));
                host.setAliasName(object.getAliasName());
            }
            catch (Exception ex) {
                host.setAliasName(rbh.getStdMsg("unknown"));
            }
        }
        
        if (hostConfig.getDescription() != null) {
            host.setDescription(hostConfig.getDescription());
        }
        else {
            // This must run after name and alias are settled, because the default description is
            // formatted from them, including any "unknown" fallback.
            host.setDescription(rbh.getMsg("host_on", host.getName(), host.getAliasName()));
        }
        
        host.setASPGroupName(hostConfig.getASPGroupName());
        host.setNotifyPort(hostConfig.getNotificationPort());
        host.setPort(hostConfig.getListenPort());
        // The config holds the product IID as a raw value that is wrapped here; the reverse
        // direction reads it back through getProductIIDInt.
        host.setIdentifier(new ProductIID(hostConfig.getProductIID()));
        host.setSystemIID(hostConfig.getSystemIID());
        
        host.setSNMPAgentAddress(hostConfig.getSNMPAgentAddress());
        host.setSNMPEventType(hostConfig.getSNMPEventType());
        
        host.setDoSNMPv3(hostConfig.getDoSNMPv3());
        host.setSNMPAuthorizationPassphrase(hostConfig.getSNMPAuthorizationPassphrase());
        host.setSNMPAuthorizationProtocol(hostConfig.getSNMPAuthorizationProtocol());
        host.setSNMPPrivacyPassphrase(hostConfig.getSNMPPrivacyPassphrase());
        host.setSNMPPrivacyProtocol(hostConfig.getSNMPPrivacyProtocol());
        host.setSNMPSecurityName(hostConfig.getSNMPSecurityName());
        
        host.setUseSecure(hostConfig.getUseSecure());
        host.setCertificateExpiration(hostConfig.getCertificateExpiration());
        
        host.setProductMetricsCollectionTime(hostConfig.getProductMetricsCollectionTime());
        host.setProductMetricsPurgeInterval(hostConfig.getProductMetricsPurgeInterval());
        
        return host;
    }
    
    /**
     * For a host built by convertHostConfigToHost, the name, alias and description are already
     * filled in, so converting the resulting config back skips the store lookups and the default
     * description.
     */
    public static HostConfig convertHostToHostConfig(Host host) {
        HostConfig config = new HostConfig();
        
        config.setDescription(host.getDescription());
        config.setName(host.getName());
        config.setAliasName(host.getAliasName());
        config.setASPGroupName(host.getASPGroupName());
        config.setNotificationPort(host.getNotifyPort());
        config.setProductIID(host.getProductIIDInt());
        // The system IID is copied as is, not wrapped in SystemIID, matching how
        // convertHostConfigToHost passes it to setSystemIID.
        config.setSystemIID(host.getSystemIID());
        config.setListenPort(host.getPort());
        config.setSNMPAgentAddress(host.getSNMPAgentAddress());
        config.setSNMPEventType(host.getSNMPEventType());
        config.setDoSNMPv3(host.getDoSNMPv3());
        config.setSNMPAuthorizationPassphrase(host.getSNMPAuthorizationPassphrase());
        config.setSNMPAuthorizationProtocol(host.getSNMPAuthorizationProtocol());
        config.setSNMPPrivacyPassphrase(host.getSNMPPrivacyPassphrase());
        config.setSNMPPrivacyProtocol(host.getSNMPPrivacyProtocol());
        config.setSNMPSecurityName(host.getSNMPSecurityName());
        config.setUseSecure(host.getUseSecure());
        config.setCertificateExpiration(host.getCertificateExpiration());
        config.setProductMetricsCollectionTime(host.getProductMetricsCollectionTime());
        config.setProductMetricsPurgeInterval(host.getProductMetricsPurgeInterval());
        
        return config;
    }
}
