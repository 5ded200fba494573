/*
 * Runs a network host peer: it vets each incoming connection, records the permissions granted to
 * each connected node, and keeps host-to-host links alive. createHost fills config defaults,
 * builds the instance, installs encryption, checks secure ports and runs startup. startup launches
 * a background thread that connects to hosts named in host visibility records, loads the license
 * manager, grants limited host permissions and only then sets the startup flag that
 * checkCredentials needs, together with the module flag set from outside. Node license checks fill
 * three maps kept in step (permissions by peer, hardware key by peer, peer by hardware key), and
 * the inner listener clears them when a node disconnects.
 */
package com.elratia.network.peer;

import com.elratia.common.as400.util.CertificateUtils;
import com.elratia.common.as400.util.OS400HostServers;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.UserCredential;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.EncryptUtilAM;
import com.elratia.common.core.dm.ILoginHandlerAM;
import com.elratia.common.core.dm.UserIdentityDM;
import com.elratia.common.core.encryption.AESUtils;
import com.elratia.common.core.encryption.EncryptUtil;
import com.elratia.common.core.event.GenericEvent;
import com.elratia.common.core.event.SimpleEventListener;
import com.elratia.common.core.license.Permissions;
import com.elratia.common.core.network.INetworkHostInfoManager;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Equal;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.xml.ObjectPair;
import com.elratia.common.server.access.basic.BasicEncryptUtilAM;
import com.elratia.common.tl.ConnectRequest;
import com.elratia.common.tl.Envelope;
import com.elratia.common.tl.PeerDescriptor;
import com.elratia.common.tl.PeerID;
import com.elratia.common.tl.access.ChameleonThrowable;
import com.elratia.common.tl.access.TLManagerFactory;
import com.elratia.common.tl.access.TLManagerRegistryPlugin;
import com.elratia.common.tl.dm.RemoteEventAM;
import com.elratia.common.tl.event.PeerConnectEvent;
import com.elratia.common.tl.event.PeerDisconnectEvent;
import com.elratia.common.tl.event.PeerEventListener;
import com.elratia.common.tl.event.ServerSocketClosedEvent;
import com.elratia.common.tl.ex.EnvelopeException;
import com.elratia.common.tl.ex.InvalidCredentialsException;
import com.elratia.common.tl.ex.PeerConnectException;
import com.elratia.common.tl.ex.PeerNotLicensedException;
import com.elratia.common.tl.ex.PeerStartupException;
import com.elratia.common.tl.module.GenericJarModule;
import com.elratia.common.tl.module.Module;
import com.elratia.common.tl.module.ModuleDescriptor;
import com.elratia.common.tl.module.ModuleInfo;
import com.elratia.common.tl.network.HostStartingException;
import com.elratia.network.core.busobj.CommonLicense;
import com.elratia.network.core.busobj.HostVisibility;
import com.elratia.network.core.busobj.NetworkProfile;
import com.elratia.network.core.busobj.Node;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.common.HostPermissions;
import com.elratia.network.core.common.NodePermissions;
import com.elratia.network.core.dm.CommonLicenseDM;
import com.elratia.network.core.dm.HostVisibilityDM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.NetworkProfileDM;
import com.elratia.network.core.dm.NodeDM;
import com.elratia.network.core.dm.SendMessageAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserProfileAM;
import com.elratia.network.core.dm.ValidateNodeAM;
import com.elratia.network.core.licensemanager.NodeLicense;
import com.elratia.network.peer.command.RequestPermissionsCommand;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.LoggerConfig;

/**
 * The only constructor is private, so instances come from createHost, which also runs startup
 * before handing the peer back.
 */
public class HostPeer extends SharedCode {

    private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(HostPeer.class.getName());
    private static Logger logger = LogManager.getLogger(HostPeer.class);

    /**
     * Stays null until loadLicenses runs, either from startup or lazily from getLicensesManaged;
     * checkNodeLicense calls it directly, so node checks depend on startup having loaded it.
     */
    private CommonLicenseDM licenseManager;
    /**
     * Maps a shortened hardware key to the printable address of a node whose administrator message
     * has already been sent, so the same node is not reported on every license check until
     * clearNodeLicenseNotificationMap empties it.
     */
    private HashMap<String, String> nodeLicenseNotificationMap;

    /**
     * Obtained lazily by whichever runs first, isHostVisibilityDefinedForHost or the Host-Host
     * connection thread; both use the same suffix to fetch it.
     */
    private HostVisibilityDM visibilityDM;
    protected HostConnectThread hostConnectThread;

    /**
     * giveLimitedPermissions and giveFullPermission replace this object rather than editing it, so
     * code holding an earlier reference keeps a set those methods have cleared.
     */
    private Permissions hostPermissions;
    /**
     * Maps PeerID to the Permissions granted to that node; an entry whose set allows
     * Network.USE_PRIMARY_HOST counts as a connected primary node in getConnectedPrimaryNodes and
     * doPasswordManagement.
     */
    private HashMap nodePermissionTable;
    /**
     * PeerID to shortened hardware key, the reverse of nodeMapByHardwareKey; checkNodeRawLicense
     * writes both and peerDisconnected removes both, using this map to find which key to drop.
     */
    private HashMap nodeMapByPeerID;
    private HashMap nodeMapByHardwareKey;
    //The peerDisconnectingMapByPeer ID HashMap will be used to keep track of Peers that are 
    // about to be disconnected.
    //The disconnection process should only be initiated once per peer ID.  
    //This map will be used to identify the peers that are currently being disconnected, so we
    //don't try to disconnect them again.
    private HashMap peerDisconnectingMapByPeerID;
    /**
     * checkCredentials rejects every connection with HostStartingException until both this flag
     * and moduleStartupComplete are true; startup sets this one as its last step before firing the
     * startup event.
     */
    private boolean peerStartupComplete;
    private boolean moduleStartupComplete;
    /**
     * All four in-sync flags start true and are changed only through their setters; isAllInSync
     * reports true only when every one of them is true.
     */
    private boolean productListInSync = true;
    private boolean systemListInSync = true;
    private boolean configurationListInSync = true;
    private boolean networkProfileListInSync = true;
    /**
     * Set once by shutdownHostPeer; the Host-Host connection thread checks it at the top of each
     * pass and before sleeping, so after checkHosts wakes it the thread leaves its loop.
     */
    private boolean shuttingDown = false;

    /**
     * Fixed field widths for the byte data sent with administrator messages: the node name is
     * padded to 128 bytes, the date to 50, and a days count, when present, to 3 digits.
     */
    private static int NAME_LEN = 128;
    private static int DATE_LEN = 50;
    private final int DAYS_LEN = 3;

    /**
     * checkNodeRawLicense sends a code longer than 55 characters whose hardware key starts with
     * "I-" to the host validation manager, and decodes a code of exactly 55 characters locally.
     */
    private static final int LIC_CODE_LENv3 = 55; //v3 license key length
    private static final int LIC_CODE_LENv4 = 75; //v4 license key length

    /**
     * Static because createHost sets it before an instance exists; shutdownHostPeer reuses it to
     * fetch the certificate again.
     */
    private static String computerName;

    /**
     * Holds nodes that passed checkCredentials but have not yet been reported connected;
     * peerDisconnected ignores disconnect events for anything still in this list.
     */
    private ArrayList connectingNodeList;

    /**
     * Plain flag that makes checkNodeLicenses skip a run while an earlier run has not reset it.
     */
    private boolean checkingNodeLicenses;

    /**
     * Written only by readCertificateInfo and read right after by getCertificateExpirationString;
     * it is null when the certificate lookup failed.
     */
    private static Date certificateExpirationDate;

    /**
     * The library name is uppercased before it reaches the superclass. The registry plugin is
     * installed before anything else uses ManagerRegistry, and all maps are created empty; the
     * license manager and visibility manager stay null until startup or first use.
     */
    private HostPeer(PeerDescriptor descriptor, HostConfig config) throws PeerStartupException {
        super(descriptor, config.getLibraryOrDefault().toUpperCase(), config);

        connectingNodeList = new ArrayList();

        ManagerRegistry.setPlugin(new TLManagerRegistryPlugin(this));

        hostPermissions = new Permissions();
        nodePermissionTable = new HashMap();
        nodeMapByPeerID = new HashMap();
        nodeMapByHardwareKey = new HashMap();
        peerDisconnectingMapByPeerID = new HashMap();
        nodeLicenseNotificationMap = new HashMap();
    }

    /**
     * Returns normally to accept the connection, and rejects by throwing. The branch is chosen by
     * the remote peer type: NODE needs NodeCredentials and always gets a license check, HOST needs
     * a visibility record, UI needs host licenses plus a valid login, and SCHENT_SERVER is
     * accepted as is. Any other type is refused.
     */
    protected void checkCredentials(ConnectRequest cr) throws PeerConnectException, InvalidCredentialsException {

        // Both startup flags must be set; until then the local managers (license, login,
        // visibility) may not be ready, so the caller gets HostStartingException naming this host
        // and can retry.
        if (peerStartupComplete && moduleStartupComplete) {
            PeerID theirPeerID = cr.getPeerID();
            PeerDescriptor peerDescriptor = theirPeerID.getPeerDescriptor();
            Serializable credentials = cr.getCredentials();
            theirPeerID.getHardwareKey();

            if (logger.isTraceEnabled()) {
                logger.trace("Received a connection request from: " + peerDescriptor.findName() + ":" + peerDescriptor.getPort() + " with credentials: " + credentials);

                if (credentials instanceof UserCredential) {
                    if (((UserCredential) credentials).getUIVersion() == null) {
                        logger.trace("UI Version is null.");
                    } else {
                        logger.trace("Validating UI version: " + ((UserCredential) credentials).getUIVersion().getRelease());
                    }
                }

                logger.trace("Peer Descriptor type: " + peerDescriptor.getType());
            }

            // A node with bad license data is still accepted here; checkNodeRawLicense just
            // records limited permissions for it. Only a credential of the wrong class rejects the
            // node.
            if (peerDescriptor.getType() == PeerDescriptor.NODE) {
                if (credentials instanceof NodeCredentials) {
                    // if their credentials prove to be bad, then in checkNodeLicense
                    //   they will be given limited permissions.
                    synchronized (connectingNodeList) {
                        checkNodeLicense(theirPeerID, (NodeCredentials) credentials);
                        connectingNodeList.add(theirPeerID);
                        logger.trace("Connecting Node List peer added :" + theirPeerID.toString() + " " + connectingNodeList.size());
                    }
                } else {
                    logger.warn("Node " + peerDescriptor.findName() + " presented a bad set of credentials\n[" + credentials.getClass().getName() + "]");
                    throw new InvalidCredentialsException(rbh.getMsg("credentials_not_recognized", credentials.getClass().getName()));
                }
            } else if (peerDescriptor.getType() == PeerDescriptor.HOST) {
                // Starts false so that an exception during the visibility lookup, which is only
                // logged, still ends in a rejection.
                boolean visibilityGranted = false;
                try {
                    visibilityGranted = isHostVisibilityDefinedForHost(peerDescriptor);
                } catch (Exception ex) {
                    logger.error("Error checking Host Visibility for the Host " + peerDescriptor.findName() + ":" + peerDescriptor.getPort(), ex);
                }
                if (!visibilityGranted) {
                    final String errorText = "HS4: Host Visibility is not defined for the Host " +
                                             peerDescriptor.findName() + ":" + peerDescriptor.getPort() + " on the Host " +
                                             getLocalPeerDescriptor().findName() + ":" + getLocalPeerDescriptor().getPort();
                    logger.warn("A connection from the Host " + peerDescriptor.findName() + ":" + peerDescriptor.getPort() +
                                " was requested, however, " + errorText);
                    throw new PeerConnectException(errorText);
                } else {
                    logger.info("HS4: Accepted a Host to Host connection from " + peerDescriptor.findName() + ":" + peerDescriptor.getPort());
                }
            } else if (peerDescriptor.getType() == PeerDescriptor.UI) {
                if (credentials instanceof UserCredential) {
                    UserCredential userCred = (UserCredential) credentials;
                    String username = userCred.getUserName();
                    String uiName = userCred.getUIName();

                    // Every UI needs client connectivity; any UI other than the Network UI
                    // also needs consolidated reporting.
                    if (hostPermissions == null || !hostPermissions.isAllowed("Network.CLIENT_CONNECTIVITY")) {
                        throw new PeerNotLicensedException("The Host does not contain a valid license that allows you to connect.");
                    }
                    // For example, a UI named "NETWORK" needs only Network.CLIENT_CONNECTIVITY,
                    // while a UI with any other name, or with no name at all, also needs
                    // Network.CONSOLIDATED_REPORTING before it can go further.
                    if (!"NETWORK".equals(uiName) &&
                        (hostPermissions == null || !hostPermissions.isAllowed("Network.CONSOLIDATED_REPORTING"))) {
                        throw new PeerNotLicensedException("The Host does not contain a valid license that allows you to connect.");
                    }

                    char[] password = userCred.getPassword();

                    // The login handler is found by the registry name "COMMON.ILoginHandlerAM";
                    // without one no UI can log in, so the connection is refused instead of
                    // skipping validation.
                    ILoginHandlerAM loginHandler = (ILoginHandlerAM) ManagerRegistry.getManager("COMMON." + ILoginHandlerAM.class.getSimpleName());

                    if (loginHandler == null) {
                        final String errorText = "Host does not have any GUI user handler present.";
                        logger.warn(errorText);
                        throw new PeerConnectException(errorText);
                    }

                    // Refuses early when the handler's password server is down, so the user gets a
                    // retry message instead of a failed-password message.
                    if (!loginHandler.isSystemAvailable()) {
                        throw new PeerConnectException("The Host " + getLocalPeerDescriptor().findName() + " is configured to use " + loginHandler.getServerName() + " for validating passwords, but that system is not currently available.  Please try again later, or contact your administrator.");
                    }

                    // The version gate applies only to the NETWORK UI and only when it sent a
                    // version. The host version comes from the module named "network", parsed as a
                    // float and truncated: "4.2" becomes 4, so a UI release of 3 is refused and 4
                    // or higher passes. If no module has that name, no version check is made.
                    int networkVersion = 0;
                    if (userCred.getUIVersion() != null && userCred.getUIName() != null) {
                        if (userCred.getUIName().equals("NETWORK")) {
                            Module[] array = listModules();
                            for (int i = 0; i < array.length; i++) {
                                logger.trace("Looking up network module");
                                Module module = array[i];
                                if ("network".equals(module.getName())) {
                                    logger.trace("Found network module");

                                    ModuleDescriptor md = module.getDescriptor();
                                    ModuleInfo mi = null;

                                    if (module instanceof GenericJarModule) {
                                        logger.trace("network module is GenericJarModule");
                                        GenericJarModule jarModule = (GenericJarModule) module;
                                        mi = jarModule.getInfo();
                                    } else {
                                        logger.trace("network module is not GenericJarModule");
                                        logger.trace("Specific version: " + md.getSpecificVersion());
                                        mi = new ModuleInfo(md.getProductName(), new File("NA"), md.getSpecificVersion());
                                    }

                                    networkVersion = Float.valueOf(mi.getVersion()).intValue();
                                    logger.trace("Host Version: " + networkVersion);

                                    if (userCred.getUIVersion() == null || userCred.getUIVersion().getRelease() < networkVersion) {
                                        logger.warn("Unable to connect to the host.  The host does not support this version of the GUI.");
                                        throw new PeerConnectException("Invalid GUI version: Unable to connect to the host.  The host does not support this version of the GUI.");
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // validateUser returns null when the login succeeds; any string means refusal,
                    // and a non-empty string is added to the denial text as the reason.
                    String failureMessage = null;

                    try {
                        failureMessage = loginHandler.validateUser(username, password);
                    } catch (Exception ex) {
                        throw new PeerConnectException("Unable to validate credentials.", new ChameleonThrowable(ex));
                    }
                    // A successful login stores the base64-encoded password on the host's identity
                    // record. Failures to encode, look up or save are only logged at debug level
                    // and never reject a connection that has already been validated.
                    if (failureMessage == null) {
                        // Valid GUI Credentials: store the encrypted password in the host's
                        // user identity, creating the identity if it's not known yet.
                        UserIdentityDM userIdentityDM = (UserIdentityDM) ManagerRegistry.getManager("COMMON.UserIdentityDM");
                        try {
                            // Identities are keyed by the uppercased user name, so "jdoe" and
                            // "JDOE" share one record.
                            UserIdentity hostUserIdentity = userIdentityDM.getIdentity(username.toUpperCase());
                            EncryptUtilAM encryptUtilAM = (EncryptUtilAM) ManagerRegistry.getManagerStartsWith("COMMON." + EncryptUtilAM.class.getSimpleName());
                            if (hostUserIdentity == null) {
                                hostUserIdentity = new UserIdentity();
                                hostUserIdentity.setName(username.toUpperCase());
                                try {
                                    hostUserIdentity.setEncryptedPassword(encryptUtilAM.encodeCharToBase64(password));
                                    hostUserIdentity.setPasswordState(1);
                                } catch (Exception ex) {
                                    logger.debug("Unable to encrypt password", ex);
                                }
                                // Only a newly created identity gets this host's system IID; an
                                // existing identity keeps whatever system it already had.
                                hostUserIdentity.setSystem(String.valueOf(getHostConfig().getSystemIID()));
                            } else {
                                try {
                                    hostUserIdentity.setEncryptedPassword(encryptUtilAM.encodeCharToBase64(password));
                                    hostUserIdentity.setPasswordState(1);
                                } catch (Exception ex) {
                                    logger.debug("Unable to encrypt password", ex);
                                }
                            }
                            userIdentityDM.save(hostUserIdentity);
                        } catch (Exception ex) {
                            logger.debug("Unable to look up user identity", ex);
                        }

                    } else {

                        // The denial text names this host's local hostname, uppercased, and its
                        // descriptor name; the handler's reason goes on a second line only when it
                        // is non-empty.
                        String pwdServerName = getLocalPeerDescriptor().getLocalHostname().toUpperCase();
                        StringBuffer sb = new StringBuffer();
                        sb.append(rbh.getMsg("denied_access", pwdServerName, getLocalPeerDescriptor().findName()));
                        if (failureMessage.length() > 0) {
                            sb.append('\n');
                            sb.append(rbh.getMsg("denied_access_message", failureMessage));
                        }
                        throw new InvalidCredentialsException(sb.toString());
                    }
                } else {
                    // They want to connect using the GUI connection type, but 
                    // their credential isn't a UserCredential.  Fail!

                    throw new InvalidCredentialsException(rbh.getMsg("gui_type_not_allowed"));
                }
            } else if (peerDescriptor.getType() == PeerDescriptor.SCHENT_SERVER) {
                // Type 6 peers are accepted without further checks.
            } else {
                throw new PeerConnectException("This host does not support connections from your peer type.");
            }

        } else {
            //The local Peer has not fully started up yet.
            logger.trace("HS3: Host Starting Exception: " + peerStartupComplete + moduleStartupComplete);
            throw new HostStartingException(getLocalPeerDescriptor().findName());
        }
    }

    /**
     * Two passes. First, each remote address, uppercased, is looked up together with the remote
     * port; the first record found returns true. Failing that, every visibility record's host
     * address is resolved through the host info manager, and the remote addresses are compared
     * against the resolved list without regard to port. Returns false for a non-HOST descriptor,
     * when no host info manager can be found, or when nothing matches.
     */
    private boolean isHostVisibilityDefinedForHost(PeerDescriptor peerDescriptor) {
        if (peerDescriptor != null && peerDescriptor.getType() == PeerDescriptor.HOST) {
            //Check for the Host Visibility for the current Host
            if (visibilityDM == null) {
                visibilityDM = NetworkMRHelper.getHostVisibilityDM(suffix);
            }

            String[] descriptorAddresses = peerDescriptor.getAddresses();
            for (int i = 0; i < descriptorAddresses.length; ++i) {
                String address = descriptorAddresses[i].toUpperCase();
                logger.debug("HS4: Verifying Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort());
                try {
                    // Only whether the lookup throws matters: a record means visibility,
                    // NoDataException means try the next address, and any other error is logged
                    // before the next address is tried.
                    visibilityDM.getByAddressPort(address.toUpperCase(), peerDescriptor.getPort());
                    if (logger.isDebugEnabled()) {
                        logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
                    }
                    return true;
                } catch (NoDataException ex) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
                    }
                } catch (Exception ex) {
                    logger.error("Error checking Host Visibility for the Host's address " + address + ":" + peerDescriptor.getPort(), ex);
                }
            }

            INetworkHostInfoManager him = null;
            try {
                him = (INetworkHostInfoManager) ManagerRegistry.getManagerStartsWith("COMMON.NetworkHostInfoManager");
            } catch (Exception ex) {
                logger.error("Error retrieving a INetworkHostInfoManager for the current host.", ex);
            }

            if (him != null) {
                HostVisibility[] visibilityList = null;
                if (logger.isDebugEnabled()) {
                    logger.debug("Retrieving the list of Host Visibilities");
                }
                try {
                    visibilityList = visibilityDM.getList();
                } catch (Exception ex) {
                    logger.error("Error retrieving the list of Host Visibilties", ex);
                }

                // Holds every resolved address from every visibility record; a record whose
                // resolution fails or yields nothing adds nothing, and matching is an exact string
                // comparison against the uppercased remote address.
                final ArrayList addressList = new ArrayList();

                if (visibilityList != null && visibilityList.length > 0) {

                    for (int i = 0; i < visibilityList.length; ++i) {
                        String[] addresses = null;
                        if (logger.isDebugEnabled()) {
                            logger.debug("Retrieving the list of address for the Host Visibility address " + visibilityList[i].getHostAddress());
                        }
                        try {
                            addresses = him.getAddressesForHostname(visibilityList[i].getHostAddress());
                        } catch (Exception ex) {
                            logger.error("Error determining the list of addresses for the Host Visibility address " + visibilityList[i].getHostAddress(), ex);
                        }

                        if (addresses != null && addresses.length > 0) {
                            for (int j = 0; j < addresses.length; ++j) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("Resolved Host Visibility address " + visibilityList[i].getHostAddress() + " to " + addresses[j]);
                                }
                                addressList.add(addresses[j]);
                            }
                        }
                    }
                }

                for (int i = 0; i < descriptorAddresses.length; ++i) {
                    String address = descriptorAddresses[i].toUpperCase();
                    if (addressList.contains(address)) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Host Visibility found for Host's address " + address + ":" + peerDescriptor.getPort());
                        }
                        return true;
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Host Visibility not found for Host's address " + address + ":" + peerDescriptor.getPort());
                        }
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Builds the limited set from a new HostPermissions, empties the old object, then points the
     * field at the new one; readers that kept the old reference see an empty set.
     */
    private void giveLimitedPermissions() {
        synchronized (hostPermissions) {
            HostPermissions permissions = new HostPermissions();
            hostPermissions.clear();
            hostPermissions = null;
            hostPermissions = permissions.getLimitedPermissions();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Granted the Host the following permissions: ");
            for (int i = 0; i < hostPermissions.listPermissions().length; ++i) {
                logger.debug("  " + hostPermissions.listPermissions()[i]);
            }
        }

    }

    /**
     * Swaps in the full permission set the same way giveLimitedPermissions swaps in the limited
     * one; revokeFullPermission undoes it by calling giveLimitedPermissions.
     */
    public void giveFullPermission() {

        synchronized (hostPermissions) {
            HostPermissions permissions = new HostPermissions();
            hostPermissions.clear();
            hostPermissions = null;
            hostPermissions = permissions.getFullPermissions();
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Granted the Host the following permissions: ");
            for (int i = 0; i < hostPermissions.listPermissions().length; ++i) {
                logger.debug("  " + hostPermissions.listPermissions()[i]);
            }
        }
    }

    public void setModuleStartupComplete(boolean moduleStartupComplete) {
        this.moduleStartupComplete = moduleStartupComplete;
    }

    public void setConfigurationListInSync(boolean configurationListInSync) {
        this.configurationListInSync = configurationListInSync;
    }

    public void setProductListInSync(boolean productListInSync) {
        this.productListInSync = productListInSync;
    }

    public void setSystemListInSync(boolean systemListInSync) {
        this.systemListInSync = systemListInSync;
    }

    public void setNetworkProfileListInSync(boolean networkProfileListInSync) {
        this.networkProfileListInSync = networkProfileListInSync;
    }

    public boolean isModuleStartupComplete() {
        return moduleStartupComplete;
    }

    public boolean isAllInSync() {
        return (configurationListInSync && productListInSync && systemListInSync && networkProfileListInSync);
    }

    public void revokeFullPermission() {
        giveLimitedPermissions();
    }

    /**
     * Runs only when the host config enables password management. For each connected primary node
     * it finds the system object by hardware key, requires that system to have an "RBTNETPT"
     * network profile, then asks that node's remote UserProfileAM to reset its network password.
     * The profile is used only as a gate and for log text; each failure is logged and the loop
     * goes on to the next node.
     */
    public void doPasswordManagement() {
        SystemObjectDM systemObjectDM = NetworkMRHelper.getSystemObjectDM(suffix);
        NetworkProfileDM networkProfileDM = NetworkMRHelper.getNetworkProfileDM(suffix);

        if (getHostConfig().isDoPasswordManagement()) {
            logger.debug("Performing Password Management");
            PeerID[] connectedNodes = getConnectedPrimaryNodes();
            if (connectedNodes != null && connectedNodes.length > 0) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Performing Password Management for " + connectedNodes.length + " Nodes");
                }
                for (int i = 0; i < connectedNodes.length; ++i) {
                    NetworkProfile networkProfile = null;
                    SystemObject nodeSystemObject = null;
                    try {
                        nodeSystemObject = systemObjectDM.getByHardwareKey(connectedNodes[i].getHardwareKey());
                    } catch (Exception ex) {
                        logger.error("Error retrieving System Object for System with Hardware Key " + connectedNodes[i].getHardwareKey(), ex);
                    }
                    if (nodeSystemObject != null) {
                        try {
                            networkProfile = networkProfileDM.get(new SystemIID(nodeSystemObject.getSystemIID()), "RBTNETPT");
                        } catch (Exception ex) {
                            logger.error("Error retrieving RBTNETPT Network Profile for System with SystemIID " + nodeSystemObject.getSystemIID(), ex);
                        }
                    }

                    if (networkProfile != null) {
                        UserProfileAM userProfileAM = null;
                        try {
                            // The remote manager name ends with the node's instance identifier, so
                            // each node gets a proxy aimed at its own UserProfileAM.
                            userProfileAM = (UserProfileAM) TLManagerFactory.createProxy(UserProfileAM.class, this, connectedNodes[i], "NETWORK.UserProfileAM." + connectedNodes[i].getInstanceIdentifier());
                        } catch (Exception ex) {
                            logger.error("Error retrieving the Node's User Profile manager", ex);
                        }
                        if (userProfileAM != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug("Performing Password Management the Network Profile " + networkProfile.getUserName() + " on System with SIID " + networkProfile.getSystemIID());
                            }
                            try {
                                userProfileAM.resetNetworkPassword();
                            } catch (Exception ex) {
                                logger.error("Error performing Password Management the Network Profile " + networkProfile.getUserName() +
                                             " on System with SIID " + networkProfile.getSystemIID(), ex);
                            }
                        } else {
                            logger.error("Unable to contact the Node's Console Merge Request Monitor");
                        }
                    }
                }
            } else {
                logger.debug("Password Management did not find any connected Nodes.");
            }
            logger.debug("Completed Password Management");
        } else {
            logger.debug("The Password Management feature has been disabled in the Host Conifg - Network Profile passwords must be managed manually!");
        }
    }

    /**
     * Goes through every stored license for the node product. For each one it finds the connected
     * peer by shortened hardware key; if none is connected, it takes the display name and primary
     * status from the system object and its first Node record. The license is then checked, and
     * connected nodes are asked for their permissions.
     */
    public void checkNodeLicenses() {

        if (checkingNodeLicenses && logger.isDebugEnabled()) {
            logger.debug("Checking Node Licenses is running...");
        }

        // The flag is cleared only at the end of the run, so a second call made while a run is in
        // progress just logs and returns.
        if (!checkingNodeLicenses) {
            checkingNodeLicenses = true;

            if (logger.isDebugEnabled()) {
                logger.debug("Checking Node Licenses...");
            }

            CommonLicense[] rawLicenses = getLicensesManaged();

            for (int i = 0; rawLicenses != null && i < rawLicenses.length; ++i) {

                boolean isPrimary = false;
                PeerID peerID = null;
                String printableAddress = rawLicenses[i].getHardwareKey();
                String shortHardwareKey = null;
                // A key such as "I-A-B-C-D-E-F" shortens to "I-A-B-C-D", which is the form used as
                // the key of nodeMapByHardwareKey.
                shortHardwareKey = shortenHardwareKey(printableAddress);

                // Holding this lock during the lookups keeps the key, peer and primary status
                // consistent; getNodePeerID takes the same monitor again, which is allowed because
                // Java monitors are reentrant.
                synchronized (nodeMapByHardwareKey) {
                    if (nodeMapByHardwareKey.containsKey(shortHardwareKey)) {
                        peerID = getNodePeerID(shortHardwareKey);

                        if (logger.isDebugEnabled()) {
                            logger.debug("Using PeerID " + peerID + " for system " + rawLicenses[i].getSystemIID());
                        }

                        HashMap primaryNodesMap = getConnectedPrimaryNodesMap();
                        // Primary status for a connected node comes from the permission table,
                        // which is whether Network.USE_PRIMARY_HOST was granted when it connected.
                        if (primaryNodesMap.containsKey(peerID)) {
                            isPrimary = true;
                        } else {
                            isPrimary = false;
                        }

                        PeerDescriptor pd = peerID.getPeerDescriptor();
                        if (pd != null && pd.findPrintableAddress() != null) {
                            printableAddress = pd.findPrintableAddress();
                        }

                    } else {
                        SystemIID nsid = rawLicenses[i].getSystemIIDObject();

                        if (nsid != null) {
                            logger.debug("Getting system information for system IID " + nsid.getID());
                            SystemObject so = null;
                            SystemObjectDM sdm = (SystemObjectDM) ManagerRegistry.getManagerStartsWith("NETWORK." + SystemObjectDM.class.getSimpleName());

                            if (sdm != null) {
                                try {
                                    so = sdm.get(nsid);
                                    // The system's alias name replaces the hardware key as the
                                    // display name in messages for a node that is not connected.
                                    printableAddress = so.getAliasName();

                                    NodeDM nodeDM = (NodeDM) ManagerRegistry.getManagerStartsWith("NETWORK." + NodeDM.class.getSimpleName());
                                    try {
                                        Node[] nodeList = nodeDM.getListBySystem(nsid);
                                        if (nodeList != null && nodeList.length > 0) {
                                            // Only the first Node record for the system decides
                                            // whether a disconnected node counts as primary.
                                            isPrimary = (nodeList[0].getType() == Node.TYPE_PRIMARY);
                                        }
                                    } catch (Exception ex) {
                                        logger.debug("Could not determine the node type for the node " + printableAddress);
                                    }

                                }
                                //If we can't find the system object it should not matter.
                                //We can continue on to check the license with the hardware key.
                                catch (Exception ex) {
                                    logger.debug("Could not find the system object for the node " + printableAddress + ", we will use the hardware key.");
                                }
                            } else {
                                logger.debug("Could not get the system object DM.");
                            }
                        }

                        logger.debug("Unable to resolve a PeerID for the Node " + printableAddress + " - The Node may not be connected.");
                    }
                }
                // Reduces to isPrimary or peerID not null: a connected node is always checked, and
                // a disconnected node is checked only if its first Node record is primary. A
                // disconnected node's check can send a notification but records no permissions,
                // because peerID is null.
                if (isPrimary || (!isPrimary && peerID != null)) {
                    checkNodeRawLicense(peerID, rawLicenses[i], isPrimary, rawLicenses[i].getHardwareKey(), printableAddress);
                }

                if (peerID != null) {
                    retrievePermissions(peerID);
                }
            }

            checkingNodeLicenses = false;
        }
    }

    /**
     * Sends a RequestPermissionsCommand in an envelope addressed to the node; a send failure is
     * logged and not rethrown, so checkNodeLicenses goes on to the next license.
     */
    public void retrievePermissions(PeerID peerID) {
        Envelope env = new Envelope();
        env.setDestination(peerID);
        RequestPermissionsCommand cmd = new RequestPermissionsCommand();

if(logger.isDebugEnabled()) logger.debug("Sending a Request Permissions Command to the Node "+peerID.getPeerDescriptor().findName());
        try {
            env.setPayload(cmd);
            sendEnvelope(env);
        } catch(Exception ex) {
            logger.error("Error sending a Request Permissions Command to the Node " + peerID.getPeerDescriptor().findName(), ex);
        }
    }

    /**
     * After this, every node whose license still calls for a message is reported again on its next
     * check.
     */
    public void clearNodeLicenseNotificationMap() {
        nodeLicenseNotificationMap.clear();
    }

    /**
     * A host type of 2 marks an alternate node and any other value a primary node. The extended
     * hardware key is tried first and the short key only when that lookup reports NoDataException;
     * any other error leaves the license null. A null license still reaches checkNodeRawLicense,
     * which then records limited permissions.
     */
    private void checkNodeLicense(PeerID peerID, NodeCredentials credentials) {
        PeerDescriptor desc = peerID.getPeerDescriptor();
        String hardwareKey = null;

        if (credentials == null) {
            logger.warn("The credentials were missing.  Skipping the check of " + desc.findName() + ".  Only standard features will be allowed.");
        } else {
            // check license
            CommonLicense rawLicense = null;
            boolean isPrimary = (credentials.getHostType() != 2);

            if (credentials.getHardwareKeyExtended() != null) {
                try {
                    hardwareKey = credentials.getHardwareKeyExtended();
                    rawLicense = licenseManager.getLicense(hardwareKey, NodeLicense.NODE_APPL);
                } catch (NoDataException ignore) {
                    try {
                        hardwareKey = credentials.getHardwareKey();
                        rawLicense = licenseManager.getLicense(hardwareKey, NodeLicense.NODE_APPL);
                    } catch (Exception ex) {
                        logger.warn("Unable to retrieve a license key with long and short long hardware key for Node " + desc.findName() + ".", ex);
                    }
                } catch (Exception ex) {
                    logger.warn("Unable to retrieve a license key for Node " + desc.findName() + ".", ex);
                }
            } else {
                try {
                    hardwareKey = credentials.getHardwareKey();
                    rawLicense = licenseManager.getLicense(hardwareKey, NodeLicense.NODE_APPL);
                } catch (Exception ex) {
                    logger.warn("Unable to retrieve a license key with short hardware key for Node " + desc.findName() + ".", ex);
                }
            }
            checkNodeRawLicense(peerID, rawLicense, isPrimary, hardwareKey, desc.findPrintableAddress());
        }
    }

    /**
     * Starts from the limited node permissions and upgrades to full only when either the host
     * validation manager accepts a long license code on an "I-" key, or a 55-character code is
     * valid for the key and not expired. It then sends at most one administrator message per
     * shortened key, and, when the node is connected, adds the primary or alternate permission and
     * records it in all three maps.
     */
    private void checkNodeRawLicense(PeerID peerID, CommonLicense rawLicense, boolean isPrimary, String hardwareKey, String printableAddress) {

        NodePermissions np = new NodePermissions();
        Permissions permissions = np.getLimitedPermissions();
        String shortHardwareKey = null;
        String msg = null, logMsg = null;
        byte[] msgData = null;
        String nodeName = printableAddress;
        SendMessageAM msgMgr = NetworkMRHelper.getSendMessageAM(suffix);
        Date expiresDate = null;
        long expirationDate;
        boolean expiredWhileChecking = false;
        shortHardwareKey = shortenHardwareKey(hardwareKey);

        if (peerID != null) {
            nodeName = peerID.getPeerDescriptor().findName();
            if (isPrimary) {
if(logger.isDebugEnabled()) logger.debug("Validating Node License for the Node " + nodeName + " - the Node is connecting to the Host as a Primary Host.");
            } else {
if(logger.isDebugEnabled()) logger.debug("Validating Node License for the Node " + nodeName + " - the Node is connecting to the Host as an Alternate Host.");
            }
        } else {
if(logger.isDebugEnabled()) logger.debug("Validating Node License for the Node " + nodeName + " - the Node is not connected to the Host.");
        }

        // check license
        if (rawLicense != null) {
            NodeLicense license = null;
            String checkNodeLicense = null;

            if (logger.isDebugEnabled()) {
                logger.debug("Validating Node License " + rawLicense.getLicenseCode() + " for the Node " + nodeName + " with hardware key " + hardwareKey + ".");
            }

            // A code longer than 55 characters whose hardware key starts with "I-" is checked by
            // the host; every other code is decoded locally as a NodeLicense. A code of another
            // length goes through neither the host path nor the 55-character block, so it keeps
            // limited permissions.
            if (rawLicense.getLicenseCode().trim().length() > LIC_CODE_LENv3 && rawLicense.getHardwareKey().startsWith("I-")) {
                logMsg = checkNodeLicenseFromHost(peerID, hardwareKey, rawLicense);
                // checkNodeLicenseFromHost returns null for an invalid license, so null becomes
                // the generic invalid text, while a non-null result both grants full permissions
                // and becomes the message text.
                if (logMsg == null) {
                    logMsg = "The Node License is not valid.";
                } else {
                    // the host validated the node, so grant full permissions.
                    permissions = np.getFullPermissions();
                }
            } else {
                license = new NodeLicense(rawLicense.getLicenseCode());
                checkNodeLicense = license.toString();
            }

            if (rawLicense.getLicenseCode().trim().length() == LIC_CODE_LENv3) {

                if (license == null) {
                    logMsg = rbh.getStdMsg("lic_not_valid", nodeName);
                    msg = rbh.getStdMsg("lic_not_valid_ID");
                    msgData = getStringAsByteArray(nodeName, NAME_LEN);
                } else {
                    expiresDate = license.getExpirationDate();

                    // When the license does not fit this hardware key, the presence of an
                    // expiration date decides the message: with a date it is reported as expired
                    // on that date, without one as not valid.
                    if (!license.isValidOn(rawLicense.getHardwareKey())) {
                        if (expiresDate == null) {
                            logMsg = rbh.getStdMsg("lic_not_valid", nodeName);
                            msg = rbh.getStdMsg("lic_not_valid_ID");
                            msgData = getStringAsByteArray(nodeName, NAME_LEN);
                        } else {
                            logMsg = rbh.getStdMsg("lic_expired", nodeName, expiresDate.toString());
                            msg = rbh.getStdMsg("lic_expired_ID");
                            msgData = getStringsAsByteArray(nodeName, NAME_LEN, expiresDate.toString(), DATE_LEN, 0);
                        }
                    } else {
                        if (expiresDate != null) {
                            DateFormat.getDateInstance().format(expiresDate);
                            expirationDate = license.getExpirationDate().getTime();

                            // Whole days left, truncated: 5 days and 3 hours ahead gives 5 and the
                            // "expires soon" message carrying 5; 1 day and 2 hours gives 1 and
                            // "very soon"; between a minute and a day gives 0, also "very soon";
                            // under a minute returns -1, handled as expired. Eleven days or more
                            // sends nothing.
                            int days = getNumberOfDays(expirationDate - System.currentTimeMillis());
                            if (days < 11) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("The license will be expiring in " + days + " on " + expiresDate.toString() + ".");
                                }
                                if (days < 0) {
                                    expiredWhileChecking = true;
                                    logMsg = rbh.getStdMsg("lic_expired", nodeName, expiresDate.toString());
                                    msg = rbh.getStdMsg("lic_expired_ID");
                                    if (logger.isDebugEnabled()) {
                                        logger.debug("The license is expired.");
                                    }
                                    msgData = getStringsAsByteArray(nodeName, NAME_LEN, expiresDate.toString(), DATE_LEN, 0);
                                } else {
                                    if (days < 2) {
                                        logMsg = rbh.getStdMsg("lic_expires_very_soon", nodeName, expiresDate.toString());
                                        msg = rbh.getStdMsg("lic_expires_very_soon_ID");
                                        msgData = getStringsAsByteArray(nodeName, NAME_LEN, expiresDate.toString(), DATE_LEN, 0);
                                    } else {
                                        logMsg = rbh.getStdMsg("lic_expires_soon", nodeName, Integer.valueOf(days), expiresDate.toString());
                                        msg = rbh.getStdMsg("lic_expires_soon_ID");
                                        msgData = getStringsAsByteArray(nodeName, NAME_LEN, expiresDate.toString(), DATE_LEN, days);
                                    }
                                }
                            }
                        }

                        // Only an unexpired valid license earns full permissions; being near
                        // expiry still grants them, with a warning.
                        if (expiredWhileChecking) {
                            logger.warn("The Node license " + nodeName + " expired on " + expiresDate + ".");
                        } else {
                            if (logger.isDebugEnabled()) {
                                logger.debug("The Node license for " + nodeName + " is present and valid.");
                            }
                            permissions = np.getFullPermissions();
                        }
                    }
                }
            }

            // A message is sent at most once per shortened key. The key is added only after a
            // successful send, so a node whose message failed to send is reported again on its
            // next check.
            if (!nodeLicenseNotificationMap.containsKey(shortHardwareKey)) {
                if (msg != null && msg.trim().length() > 0) {
                    logger.warn(logMsg);
                    try {
                        msgMgr.sendAdministratorMessage(msg, msgData);

                        nodeLicenseNotificationMap.put(shortHardwareKey, printableAddress);
                    } catch (ResourceUnavailableException ex) {
                        logger.warn(rbh.getText("message_not_sent"), ex);
                    } catch (IllegalArgumentException ex) {
                        try {
                            msgMgr.sendAdministratorMessage(msg);
                        } catch (ResourceUnavailableException ex2) {
                            logger.warn(rbh.getText("message_not_sent"), ex);
                        }
                    }

                } else if (logMsg != null && logMsg.trim().length() > 0) {
                    try {
                        msgMgr.sendAdministratorMessage(nodeName + ": " + logMsg);

                        nodeLicenseNotificationMap.put(shortHardwareKey, printableAddress);
                    } catch (ResourceUnavailableException ex) {
                        logger.warn(rbh.getText("message_not_sent"), ex);
                    }
                }
            }

        } else if (logger.isDebugEnabled()) {
            // The Node has no license.
            logger.debug("The Node " + nodeName + " is unlicensed.");
            logMsg = "The Node is unlicensed.";
            try {
                msgMgr.sendAdministratorMessage(nodeName + ": " + logMsg);
            } catch (ResourceUnavailableException ex) {
                logger.warn(rbh.getText("message_not_sent"), ex);
            }
        }

        //Set permissions for Primary or Alternate Node
        if (peerID != null) {
            if (peerID != null) {
                if (isPrimary) {
                    permissions.addPermission("Network.USE_PRIMARY_HOST");
                } else {
                    permissions.addPermission("Network.USE_ALTERNATE_HOST");
                }
            }
            if (logger.isDebugEnabled() && permissions != null && permissions.listPermissions().length > 0) {
                logger.debug("Node Hardware Key: " + shortHardwareKey);
                logger.debug("Node PeerID: " + peerID);
                logger.debug("Granted the Node " + nodeName + " the following permissions: ");
                for (int i = 0; i < permissions.listPermissions().length; ++i) {
                    logger.debug("  " + permissions.listPermissions()[i]);
                }
            }

            // A later connection with the same shortened key replaces the earlier peer in
            // nodeMapByHardwareKey, while the older peer's entries in the other two maps stay
            // until it disconnects.
            synchronized (nodePermissionTable) {
                nodePermissionTable.put(peerID, permissions);
            }

            synchronized (nodeMapByPeerID) {
                nodeMapByPeerID.put(peerID, shortHardwareKey);
            }

            synchronized (nodeMapByHardwareKey) {
                nodeMapByHardwareKey.put(shortHardwareKey, peerID);
            }
        }

    }

    /**
     * Returns the manager's message text when the node validates, and null when it does not. An
     * exception from validateNode also returns null, because the text is still unassigned. A valid
     * result whose message text is null is treated by the caller as invalid.
     */
    private String checkNodeLicenseFromHost(PeerID peerID, String hardwareKey, CommonLicense rawLicense) {
        ValidateNodeAM validateAM = NetworkMRHelper.getValidateNodeAM(suffix);
        String msgText = null;
        if (validateAM == null) {
            logger.error("Error retrieving Node Validation Manager.");
        }
        try {
            if (validateAM.validateNode(hardwareKey, rawLicense)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("The Node license is present and valid for " + hardwareKey);
                }
                msgText = validateAM.getMessageText();
                return msgText;
            } else {
                msgText = validateAM.getMessageText();
                logger.warn(msgText);
                logger.warn("The Node License is not valid for " + hardwareKey);
                return null;
            }
        } catch (ActionFailedException ex) {
            logger.error("Could not validate the Node license. ", ex);
            return msgText;
        } catch (Exception ex) {
            logger.error("Validate the Node license failed for " + hardwareKey, ex);
            return msgText;
        }
    }

    /**
     * Only keys starting with "I-" are shortened, by cutting just before the fifth dash:
     * "I-A-B-C-D-E-F" has its fifth dash at index 9 and becomes "I-A-B-C-D". A key with fewer than
     * five dashes, or without the prefix, comes back unchanged.
     */
    public String shortenHardwareKey(String longHardwareKey) {
        char dash = '-';
        int count = 0;

        if (longHardwareKey.startsWith("I-")) {
            for (int c = 0; c < longHardwareKey.length(); ++c) {
                if (longHardwareKey.charAt(c) == dash) {
                    if (++count == 5) {
                        return longHardwareKey.substring(0, c);
                    }
                }
            }
        }

        return longHardwareKey;
    }

    /**
     * Lays out the name padded to length bytes, then the date padded to date_len bytes, then three
     * ASCII digits of days only when days is above zero. With the widths used here that is 128 +
     * 50 = 178 bytes, or 181 when days is 7 and "007" is added. A combined width under 2 gives an
     * empty array.
     */
    private byte[] getStringsAsByteArray(String name, int length, String date, int date_len, int days) {
        byte[] dta;

        int size = length + date_len;
        int days_len = 0;
        int i = 0;
        if (size < 2) {
            return new byte[0];
        } else {
            if (days > 0) {
                days_len = DAYS_LEN;
            }
            int dtaSize = size + days_len;
            dta = new byte[dtaSize];
            byte[] nameArray = getStringAsByteArray(name, length);
            byte[] dateArray = getStringAsByteArray(date, date_len);
            int j = 0;

            for (i = 0; i < nameArray.length; i++) {
                dta[i] = nameArray[i];
            }

            // i carries on from the end of the name bytes, so the date starts exactly at offset
            // length and the days digits follow at length + date_len.
            for (j = 0; j < dateArray.length; i++, j++) {
                dta[i] = dateArray[j];
            }
        }

        if (days_len > 0) {
            String daysString = Integer.toString(days);
            // Zero-pads and keeps the last three digits: 7 becomes "0007" and then "007"; a value
            // of four or more digits keeps only its last three.
            String paddedDays = "000" + daysString.trim();
            String daysStr = paddedDays.substring(paddedDays.length() - 3);
            logger.debug("paddedDays is " + paddedDays + " daysStr is " + daysStr);
            byte[] dayString = daysStr.getBytes();
            for (int h = 0; h < daysStr.length(); h++) {
                dta[i] = dayString[h];
                i++;
            }
        }

        return dta;
    }

    /**
     * Fills every byte with a space first, so a short or null name leaves trailing blanks: "HOSTA"
     * at length 8 gives "HOSTA" followed by three spaces. A longer name is cut at length, after a
     * debug warning. A length under 1 gives an empty array.
     */
    private byte[] getStringAsByteArray(String name, int length) {
        logger.debug("Getting String as Byte Array: " + name + " length of " + length);
        byte fill = " ".getBytes()[0];

        if (length < 1) {
            return new byte[0];
        }
        byte[] dta = new byte[length];
        for (int z = 0; z < dta.length; z++) {
            dta[z] = fill;
        }

        if (name != null && name.length() > length) {
            logger.debug("Warning: The passed value length is greater than the expected length.");
        }

        if (name != null && name.length() > 0) {
            byte[] data = name.getBytes();

            for (int i = 0; i < name.length() && i < length; i++) {
                dta[i] = data[i];
            }
        }
        return dta;
    }

    /**
     * Fills missing defaults for the ASP group and listening port and writes them back into the
     * config, so startup and the startup log see the final values. A certificate fetch failure is
     * only printed and never stops startup, while encryption or startup failures are wrapped in
     * PeerStartupException.
     */
    public static HostPeer createHost(HostConfig config) throws PeerStartupException {
        String aspGroupName = config.getASPGroupName();
        if (aspGroupName == null || aspGroupName.length() == 0) {
            aspGroupName = HostConfig.DEFAULT_ASPGROUP;
            config.setASPGroupName(aspGroupName);
        }

        int port = config.getListenPort();

        if (port == 0) {
            port = HostConfig.DEFAULT_LISTENING_PORT;
            config.setListenPort(port);
        }

        PeerDescriptor hostDescriptor = PeerDescriptor.createLocalPeerDescriptor(port, 1, config.getAddress());

        // Retrieve Hostname
        computerName = hostDescriptor.getComputerName();

        String certMsg = null;
        try { // get IBMi certificate
            certMsg = CertificateUtils.getCertificateIBMi(computerName, 9471, true);

            // The warning is printed only when secure connections are configured; without them a
            // missing certificate is reported only if the fetch throws.
            if ((certMsg != null) && ((config.getUseSecure()) == true)) {
                System.out.println("WARNING: Unable to obtain a certificate to secure this Network Host Server: " + computerName);
                System.out.println("WARNING: Message received is: " + certMsg);
            }

        } catch (Exception e) {
            if (certMsg != null) {
                System.out.println("Error processing IBMi certificate in HostPeer.createHost(). certMsg is: " + certMsg + " Exception is: " + e.getMessage());
            } else {
                System.out.println("Error processing IBMi certificate in HostPeer.createHost(). Exception is: " + e.getMessage());
            }
        }

        // The expiration string is stored in the config only for secure hosts; it comes from
        // getCertificateExpirationString, which turns any lookup failure into a "No Certificate"
        // text instead of an exception.
        if (config.getUseSecure()) {
            config.setCertificateExpiration(getCertificateExpirationString(config.getName()));
        }

        HostPeer hostPeer = new HostPeer(hostDescriptor, config);

        // Encryption is attached to the peer and registered with ManagerRegistry before startup,
        // so it is in place before any connection is accepted.
        try {
            EncryptUtil encryptUtil = AESUtils.init("<ENCRYPTION_KEY>");
            hostPeer.useEncryption(encryptUtil);
            ManagerRegistry.registerManager(new BasicEncryptUtilAM(encryptUtil));

        } catch (Exception ex) {
            throw new PeerStartupException("Unable to start up encryption.", ex);
        }

        // Secure ports are checked before startup, so a bad secure configuration stops the host
        // before the connection thread starts; the logging level is applied only after startup
        // succeeds.
        try {
            hostPeer.validateSecurePorts();
            hostPeer.startup();
            hostPeer.resetLoggingLevel(config);
        } catch (Exception ex) {
            throw new PeerStartupException("Unable to start Host.  Validate Secure Connection Properties are correct.", ex);
        }

        return hostPeer;
    }

    protected void forwardEnvelope(Envelope envelope) throws EnvelopeException {
        super.forwardEnvelope(envelope);
    }

    public HostConfig getHostConfig() {
        return (HostConfig) config;
    }

    /**
     * Loads the license manager on first use. Returns null when the lookup fails, and also when
     * the manager could not be loaded, because the call on a null manager is caught here as well;
     * callers must allow for null.
     */
    public CommonLicense[] getLicensesManaged() {
        if (licenseManager == null) {
            loadLicenses();
        }

        try {
            return licenseManager.getLicensesByProduct(NodeLicense.NODE_APPL);
        } catch (Exception ex) {
            logger.error("Failed to retrieve list of licensed nodes.", ex);
            return null;
        }
    }

    /**
     * Returns the live object, not a copy; a later giveLimitedPermissions or giveFullPermission
     * replaces the field, so callers should fetch it again rather than keep the reference.
     */
    public Permissions getHostPermissions() {
        synchronized (hostPermissions) {
            return hostPermissions;
        }
    }

    /**
     * Builds a snapshot under the table lock of every node whose permissions allow
     * Network.USE_PRIMARY_HOST; the array may be empty but is never null.
     */
    public PeerID[] getConnectedPrimaryNodes() {
        ArrayList list = new ArrayList();
        Map.Entry entry;
        synchronized (nodePermissionTable) {
            for (Iterator iterator = nodePermissionTable.entrySet().iterator(); iterator.hasNext(); ) {
                entry = (Map.Entry) iterator.next();
                Permissions p = (Permissions) entry.getValue();
                if (p.isAllowed("Network.USE_PRIMARY_HOST")) {
                    list.add(entry.getKey());
                }
            }
        }
        PeerID[] array = new PeerID[list.size()];
        list.toArray(array);
        return array;
    }

    /*
     * Returns the connected primary nodes keyed by their PeerID, so that
     * membership of a given peer can be tested quickly.
     */
    public HashMap getConnectedPrimaryNodesMap() {
        HashMap primaryNodesMap = new HashMap();
        PeerID[] connectedNodesList = getConnectedPrimaryNodes();
        if (connectedNodesList != null && connectedNodesList.length > 0) {
            for (int i = 0; i < connectedNodesList.length; ++i) {
                primaryNodesMap.put(connectedNodesList[i], connectedNodesList[i]);
            }
        }
        return primaryNodesMap;
    }

    /**
     * Copies every host from the routing table except the one equal to getRemotePeerID(); the
     * result is never null.
     */
    public PeerID[] getConnectedHosts() {
        Vector hostVector = new Vector();

        PeerID[] idArray = getHostsFromRoutingTable();
        for (int i = 0; i < idArray.length; ++i) {
            if (!idArray[i].equals(getRemotePeerID())) {
                hostVector.addElement(idArray[i]);
            }
        }

        PeerID[] hostList = new PeerID[hostVector.size()];
        hostVector.copyInto(hostList);
        return hostList;
    }

    /**
     * Returns null for a peer that has no recorded license check, such as a UI, a host or a node
     * that has since disconnected.
     */
    public Permissions getNodePermissions(PeerID id) {
        synchronized (nodePermissionTable) {
            return (Permissions) nodePermissionTable.get(id);
        }
    }

    public String getHardwareKey(PeerID peerID) {
        synchronized (nodeMapByPeerID) {
            if (nodeMapByPeerID.containsKey(peerID)) {
                return (String) nodeMapByPeerID.get(peerID);
            } else {
                return null;
            }
        }
    }

    public PeerID getNodePeerID(String hardwareKey) {
        synchronized (nodeMapByHardwareKey) {
            if (nodeMapByHardwareKey.containsKey(hardwareKey)) {
                return (PeerID) nodeMapByHardwareKey.get(hardwareKey);
            } else {
                return null;
            }
        }
    }

    public boolean isPeerDisconnecting(PeerID peerID) {

        synchronized (peerDisconnectingMapByPeerID) {
            return peerDisconnectingMapByPeerID.containsKey(peerID);
        }
    }

    /**
     * Adding the same peer twice leaves a single entry, so isPeerDisconnecting can guard against
     * starting a disconnect twice.
     */
    public void addPeerDisconnecting(PeerID peerID) {

        synchronized (peerDisconnectingMapByPeerID) {
            if (!peerDisconnectingMapByPeerID.containsKey(peerID)) {
                peerDisconnectingMapByPeerID.put(peerID, peerID);
            }
        }
    }

    public void removePeerDisconnecting(PeerID peerID) {

        synchronized (peerDisconnectingMapByPeerID) {
            if (peerDisconnectingMapByPeerID.containsKey(peerID)) {
                peerDisconnectingMapByPeerID.remove(peerID);
            }
        }
    }

    /**
     * Replaces the manager even if one is already loaded; a null result is only logged, so
     * getLicensesManaged and checkNodeLicense can later find it still null.
     */
    private void loadLicenses() {
        licenseManager = null;
        licenseManager = NetworkMRHelper.getCommonLicenseDM(suffix);

        if (licenseManager == null) {
            logger.error("Unable to load license file manager. ");
        }
    }

    /**
     * The superclass starts first, then the listeners are added and the config is logged. The
     * Host-Host thread is started before startup is flagged complete, so its first pass may skip
     * the scan and sleep for fifteen minutes unless checkHosts wakes it. Licenses are loaded and
     * limited permissions set before peerStartupComplete is raised, which together with
     * moduleStartupComplete lets checkCredentials accept peers.
     */
    public void startup() throws PeerStartupException {
        super.startup();

        // Add the unique listener for the HostPeer...
        addListener(new MyPeerListener());
        addListener(new LocalSchentListener());

        HostConfig hostConfig = (HostConfig) getConfig();

        if (hostConfig.getName() == null) {
            logger.info("Using Host Name: " + "Not Set");
        } else {
            logger.info("Using Host Name: " + hostConfig.getName());
        }

        if (hostConfig.getAliasName() == null) {
            logger.info("Using Host Alias Name: " + "Not Set");
        } else {
            logger.info("Using Host Alias Name: " + hostConfig.getAliasName());
        }

        if (hostConfig.getDescription() == null) {
            logger.info("Using Host Description: " + "Not Set");
        } else {
            logger.info("Using Host Description: " + hostConfig.getDescription());
        }

        if (hostConfig.getAddress() == null) {
            logger.info("Using Host Address: " + "Not Found ");
        } else {
            logger.info("Using Host Address: " + hostConfig.getAddress());
        }

        logger.info("Using Library: " + hostConfig.getLibrary());

        logger.info("Using System Instance ID: " + hostConfig.getSystemIID());

        logger.info("Using Product Instance ID: " + hostConfig.getProductIID());

        logger.info("Using Local Listening Port: " + hostConfig.getListenPort());

        logger.info("Using Notification Port: " + hostConfig.getNotificationPort());

        logger.info("Using ASP Group name: " + hostConfig.getASPGroupName());

        hostConnectThread = new HostConnectThread();
        Thread t = new Thread(hostConnectThread);
        t.start();

        loadLicenses();

        this.giveLimitedPermissions();

        peerStartupComplete = true;

        firePeerStartupEvent();
    }

    //Applies the root logger level from the host configuration.
    public void resetLoggingLevel(HostConfig config) throws IOException {

        // The level is the text before the first comma of the log4j.rootLogger value: "DEBUG,
        // file" gives "DEBUG". With no such entry the level stays TRACE, and only INFO, DEBUG or
        // TRACE change the root logger; any other value, such as "WARN", or a value with a space
        // before the comma, leaves it as it is.
        ObjectPair[] settings = config.getLog4jSettings();
        ObjectPair theSetting = null;
        String currentLevel = null;
        String configLevel = "TRACE";
        //
        //Find the rootLogger entry in the settings.
        //
        for (int i = 0; i < settings.length; i++) {

            String key = (String) settings[i].getKey();
            if (key.equalsIgnoreCase("log4j.rootLogger")) {
                theSetting = settings[i];
                currentLevel = (String) theSetting.getValue();

                //Substring the logging level value  (TRACE, INFO, etc) from the value
                //
                int comma = currentLevel.indexOf(",");
                configLevel = (comma < 0) ? currentLevel.trim() : currentLevel.substring(0, comma);
                break;
            }

        }
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        LoggerConfig logConfig = ctx.getConfiguration().getRootLogger();

        //
        //Check to see if the current logging level differs from the configured
        //logging level
        //
        int level = logConfig.getLevel().intLevel();

        if (Equal.isEqual(configLevel, "INFO") && !Equal.isEqual(Integer.valueOf(level), Level.INFO)) {
            logConfig.setLevel(Level.INFO);
            ctx.updateLoggers();

        }

        // Both sides are compared as log4j integer levels, and updateLoggers is called only when
        // the level actually changes, so the running loggers pick up the new root level.
        if (Equal.isEqual(configLevel, "DEBUG") && !Equal.isEqual(Level.DEBUG.intLevel(), level)) {
            logConfig.setLevel(Level.DEBUG);
            ctx.updateLoggers();
        }
        if (Equal.isEqual(configLevel, "TRACE") && !Equal.isEqual(Level.TRACE.intLevel(), level)) {
            logConfig.setLevel(Level.TRACE);
            ctx.updateLoggers();
        }
        logger.log(logConfig.getLevel(), "Logging level has been updated to " + logConfig.toString() + " " + configLevel);

    }

    //Validates the secure host server ports when secure connections are configured.
    public void validateSecurePorts() throws PeerStartupException {
        // Secure ports are checked only when the config asks for secure connections; any failure,
        // including a config that is not a HostConfig, becomes a PeerStartupException.
        try {
            HostConfig hostConfig = (HostConfig) getConfig();
            if (hostConfig.getUseSecure()) {
                logger.trace("Checking Host secure connection ports");
                OS400HostServers.checkDCHostServersSecure(hostConfig.getAddress(), hostConfig.getUseSecure());
            } else {
                logger.trace("Not Checking Host unsecure connection ports");
            }
        } catch (Exception ex) {
            logger.error("Error checking Host secure connectivity ports");
            throw new PeerStartupException("Error checking secure connectivity ports.", ex);
        }

    }

    /**
     * Sets shuttingDown before waking the Host-Host thread through checkHosts, so that thread
     * leaves its loop instead of scanning again. The certificate is fetched again for its printed
     * warnings. The method never returns: it ends the JVM with status 99 when a restart is
     * requested and 0 otherwise.
     */
    public void shutdownHostPeer(boolean requestRestart) {
        logger.warn("Shutdown started.");

        shuttingDown = true;

        String certMsg = null;
        try { // get IBMi certificate
            certMsg = CertificateUtils.getCertificateIBMi(computerName, 9471, true);
            if (certMsg != null) {
                System.out.println("WARNING: Unable to obtain a certificate to secure this Network Host Server: " + computerName);
                System.out.println("WARNING: Message received is: " + certMsg);
            }
        } catch (Exception e) {
            if (certMsg != null) {
                System.out.println(
                        "Error processing IBMi certificate in HostPeer.shutdownHostPeer(). certMsg is: " + certMsg + " Exception is: " + e.getMessage());
            } else {
                System.out.println("Error processing IBMi certificate in HostPeer.shutdownHostPeer(). Exception is: " + e.getMessage());
            }
        }

        checkHosts();

        super.shutdown();

        if (requestRestart) {
            logger.fatal("Shutdown completed. The Host will restart.");
            System.exit(99);
        } else {
            logger.fatal("Shutdown completed.");
            System.exit(0);
        }
    }

    /**
     * notifyAll only wakes a thread already waiting on the lock; if the connection thread is in
     * the middle of a scan, the wake-up is lost and its next wait runs the full fifteen minutes.
     */
    public void checkHosts() {

        hostConnectThread.wakeup();

    }

    /**
     * Whole days, truncated: 216000000 ms is 216000 seconds, which gives 2. From 0 up to just
     * under a minute it returns -1, from a minute up to just under a day it returns 0, and a
     * negative input throws IllegalArgumentException. Very large values are capped at
     * Integer.MAX_VALUE.
     */
    public int getNumberOfDays(long timeInMilliSeconds) {
        //make sure that we are working with a positive number, if we get a negative number throw an IllegalArgumentException
        final long dayIs = 86400;  //Seconds in a day.
        final long hourIs = 3600; //Seconds in an hour.
        final long minuteIs = 60; //Seconds in a minute
        final long secondIs = 1000; //Milliseconds in second

        if (timeInMilliSeconds < secondIs) {
            if (timeInMilliSeconds < 0) //Can't take the number of days in a negative time.
            {
                throw new IllegalArgumentException("Time in milliSeconds must be a positive number or 0.");
            } else if (timeInMilliSeconds == 0 || timeInMilliSeconds < secondIs) {
                return -1;
            }
        }

        long seconds = timeInMilliSeconds / secondIs;
        if (seconds < minuteIs) { //Less then a minute
            return -1;
        } else if (seconds < dayIs) { //Less then a day
            return 0;
        }

        //Calculate the number of days that this is away.
        long days = seconds / dayIs;
        //See if the cast from long to int will create a problem or not.
        if (days < Integer.MAX_VALUE) {
            return (int) days;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * The "general" section adds the host table and the connected node table after the
     * superclass's content; "log" shows the tail of logs/nethostlog.log with a size argument of
     * 5000; every other section comes straight from the superclass.
     */
    protected String getHtmlSection(String section) {
        if ("general".equals(section)) {
            StringBuffer sb = new StringBuffer();
            sb.append(super.getHtmlSection(section));
            sb.append("\n<br>\n");
            sb.append(getHostHTML());
            sb.append(getNodeHTML());
            return sb.toString();

        } else if ("log".equals(section)) {
            StringBuffer sb = new StringBuffer();

            sb.append("<h2>Host Log:</h2>\n");

            sb.append(SharedCode.getLogTail("logs/nethostlog.log", 5000));

            return sb.toString();

        } else {
            return super.getHtmlSection(section);
        }
    }

    /**
     * The version and build date come from the first module whose product name is "network".
     * Permissions are sorted and mapped to display labels, and a permission without a label is
     * left out, so the first labelled one shares the header row and later ones get their own rows.
     */
    private String getHostHTML() {
        StringBuffer sb = new StringBuffer();

        sb.append("<table border=0>\n");

        Module[] array = listModules();
        for (int i = 0; i < array.length; i++) {
            ModuleDescriptor md = array[i].getDescriptor();
            if ("network".equals(md.getProductName())) {
                Module module = array[i];
                ModuleInfo mi = null;

                if (module instanceof GenericJarModule) {
                    GenericJarModule jarModule = (GenericJarModule) module;
                    mi = jarModule.getInfo();
                } else {
                    mi = new ModuleInfo(md.getProductName(), new File("NA"), md.getSpecificVersion());
                }

                sb.append("<tr><td><b>Host Version:</b></td><td>");
                sb.append(mi.getVersion());

                sb.append("</td></tr>\n<tr><td><b>Build:</b></td><td>");
                sb.append(mi.getBuildDate());
                sb.append("</td></tr>\n");
                break;
            }
        }

        HostConfig hostConfig = (HostConfig) this.getConfig();
        sb.append("<tr><td><b>Library:</b></td><td>");
        sb.append(hostConfig.getLibrary());

        sb.append("<tr><td><b>ASP Group Name:</b></td><td>");
        sb.append(hostConfig.getASPGroupName());

        sb.append("</td></tr>\n<tr><td><b>System Instance ID:</b></td><td>");
        sb.append(hostConfig.getSystemIID());

        sb.append("</td></tr>\n<tr><td><b>Product Instance ID:</b></td><td>");
        sb.append(hostConfig.getProductIID());

        sb.append("</td></tr>\n");

        sb.append("<tr><td><b>Host Permissions: </b></td>");
        String[] permissionsArray = null;
        if (hostPermissions != null) {
            permissionsArray = hostPermissions.listPermissions();
        }

        if (permissionsArray == null || permissionsArray.length == 0) {
            sb.append("<td>None</td></tr>\n");
        } else {
            // sort the permissions.
            Arrays.sort(permissionsArray);
            boolean firstPermission = true;
            for (int i = 0; i < permissionsArray.length; ++i) {
                String what = null;

                String s = permissionsArray[i];

                if ("Network.CONSOLIDATED_REPORTING".equals(s)) {
                    what = "Consolidated Reporting";
                } else if ("Network.ENTERPRISE_SUPPORT".equals(s)) {
                    what = "Enterprise Support";
                } else if ("Network.PACKETS".equals(s)) {
                    what = "Packets";
                } else if ("Network.STATUSES".equals(s)) {
                    what = "Statuses";
                } else if ("Network.STATUS_ESCALATION".equals(s)) {
                    what = "Status Escalation";
                } else if ("Network.USE_PRIMARY_HOST".equals(s)) {
                    what = "Use Primary Host";
                } else if ("Network.USE_ALTERNATE_HOST".equals(s)) {
                    what = "Use Alternate Host";
                } else if ("Network.PRODUCT_METRICS".equals(s)) {
                    what = "Product Metrics";
                } else if ("Network.PERFORMANCE_METRICS".equals(s)) {
                    what = "Performance Metrics";
                } else if ("Network.CLIENT_CONNECTIVITY".equals(s)) {
                    what = "Client Connectivity";
                }

                if (what != null) {
                    if (firstPermission) {
                        sb.append("<td>");
                        sb.append(what);
                        firstPermission = false;
                    } else {
                        sb.append("<tr><td>&nbsp;</td><td>");
                        sb.append(what);
                    }
                    sb.append("</td></tr>\n");
                }
            }
        }

        sb.append("</table>\n");

        return sb.toString();
    }

    /**
     * Entries are copied under the table lock and then sorted and rendered without it, so building
     * the page never blocks license checks for long. Each node links to the diagnostics page at
     * its printable address and port.
     */
    private String getNodeHTML() {
        StringBuffer sb = new StringBuffer();
        Map.Entry[] nodeArray = null;

        synchronized (nodePermissionTable) {
            Set set = nodePermissionTable.entrySet();

            nodeArray = new Map.Entry[set.size()];
            set.toArray(nodeArray);
        }

        sb.append("<h2>Connected Nodes:</h2>\n");

        if (nodeArray == null || nodeArray.length == 0) {
            sb.append("None.<br>\n");
        } else {
            // sort the list of nodes.
            Arrays.sort(nodeArray, new Comparator() {
                public int compare(Object o1, Object o2) {
                    String s1 = ((Map.Entry) o1).getKey().toString();
                    String s2 = ((Map.Entry) o2).getKey().toString();
                    return s1.compareTo(s2);
                }
            });

            sb.append("<table border=\"1\" bordercolor=\"gray\" cellspacing=\"0\">\n");
            for (int i = 0; i < nodeArray.length; ++i) {
                PeerID nodeID = (PeerID) nodeArray[i].getKey();
                PeerDescriptor pd = nodeID.getPeerDescriptor();
                sb.append("<tr><td><a href=\"https://");
                sb.append(pd.findPrintableAddress());
                sb.append(":");
                sb.append(pd.getPort());
                sb.append("/cp/HS_diagnostics.html");
                sb.append("\">");
                sb.append(pd);
                sb.append("</a></td><td>");

                Permissions perm = (Permissions) nodeArray[i].getValue();

                // A role permission alone, so a list of length 1, is shown as UNLICENSED; any
                // further permission shows the plain role. An entry with neither role gets an
                // empty cell.
                if (perm.isAllowed("Network.USE_PRIMARY_HOST")) {
                    if (perm.listPermissions().length > 1) {
                        sb.append("Primary");
                    } else {
                        sb.append("Primary (UNLICENSED)");
                    }
                } else if (perm.isAllowed("Network.USE_ALTERNATE_HOST")) {
                    if (perm.listPermissions().length > 1) {
                        sb.append("Alternate");
                    } else {
                        sb.append("Alternate (UNLICENSED)");
                    }
                }

                sb.append("</td></tr>\n");
            }

            sb.append("</table>\n");
        }

        return sb.toString();
    }

    /**
     * readCertificateInfo catches its own failures and leaves the date null, so normally the
     * result is either the date in "yyyy-MMM-dd" form (year, abbreviated month, day) or "No
     * Certificate"; the catch here adds the system name only if something else throws.
     */
    private static String getCertificateExpirationString(String system) {

        try {
            readCertificateInfo(system);

            if (certificateExpirationDate != null) {
                SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MMM-dd");

                return ymd.format(certificateExpirationDate);
            }
        } catch (Exception e) {
            return new String("No Certificate for: " + system);
        }

        return new String("No Certificate");

    }

    private static void readCertificateInfo(String sysName) {
        try {
            certificateExpirationDate = CertificateUtils.getCertificateDate(sysName, false);
        } catch (Exception e) {
            certificateExpirationDate = null;
        }
    }

    /**
     * A server-socket-closed event for this peer's own remote ID shuts the host down without a
     * restart; every other event is passed to the superclass handler.
     */
    class MyPeerListener extends PeerEventListener {

        public void serviceEvent(GenericEvent ev) {
            if (ev instanceof ServerSocketClosedEvent) {
                logger.trace("HS4: HostPeer serviceEvent1: ");

                ServerSocketClosedEvent sev = (ServerSocketClosedEvent) ev;
                PeerID eventPeerID = sev.getPeerID();

                if (getRemotePeerID().equals(eventPeerID)) {
                    SharedCode.serverSocketClosed("host");

                    shutdownHostPeer(false);
                }

            } else {
                logger.trace("HS4: HostPeer serviceEvent2: ");

                super.serviceEvent(ev);
            }
        }

        /**
         * Removing the node here ends the window in which peerDisconnected ignores disconnect
         * events for it.
         */
        protected void peerConnected(PeerID peerID, PeerID otherPeerID) {

            // The node has finished connecting, so it is no longer pending.
            synchronized (connectingNodeList) {
                logger.trace("HS3: Connecting Node List is being removed: " + connectingNodeList.size() + " " + peerID.toString());
                connectingNodeList.remove(peerID);
            }
        }

        /**
         * A node's disconnect is ignored while the node is still in connectingNodeList or still in
         * the routing table, since its entries then belong to a live connection. Otherwise its
         * permission entry is removed, and its hardware key is read from nodeMapByPeerID before
         * that entry is removed, because the reverse map can only be cleared by key.
         */
        protected void peerDisconnected(PeerID peerID, PeerID otherPeerID) {
            PeerDescriptor peerDescriptor = peerID.getPeerDescriptor();

            if (peerDescriptor.getType() == PeerDescriptor.NODE) {
                synchronized (connectingNodeList) {
                    //Ignore the disconnect if the node is still connecting or is routed again.
                    if (connectingNodeList.contains(peerID) || (getPeerFromRoutingTable(peerID) != null)) {
                        logger.debug("Ignoring obsolete disconnect event for " + peerID);
                        return;
                    }

                    synchronized (nodePermissionTable) {
                        logger.trace("HS3: Removing permissions for " + peerID.getPeerDescriptor());
                        nodePermissionTable.remove(peerID);
                    }
                    logger.warn("Connection dropped for Node: " + peerDescriptor.findName() + ":" + peerDescriptor.getPort());

                    String keyToRmv = null;
                    synchronized (nodeMapByPeerID) {
                        keyToRmv = (String) nodeMapByPeerID.get(peerID);
                        logger.trace("HS3: Removing node key: " + keyToRmv);
                        nodeMapByPeerID.remove(peerID);
                    }
                    synchronized (nodeMapByHardwareKey) {
                        nodeMapByHardwareKey.remove(keyToRmv);
                    }
                }

            } else if (peerDescriptor.getType() == PeerDescriptor.HOST) {
                logger.warn("HS3: Connection dropped for Host: " + peerDescriptor.findName() + ":" + peerDescriptor.getPort());
            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug("HS3: Connection dropped for peer: " + peerDescriptor);
                }
            }
        }
    }

    /**
     * When a SCHENT_SERVER peer connects, an AgentPeerListener is attached to it through the
     * remote event manager. getManagerOrFail means a missing manager is not handled here, while a
     * failed attach is only logged at debug level.
     */
    class LocalSchentListener implements SimpleEventListener {

        public void serviceEvent(GenericEvent ev) {
            PeerID peerID = null;
            if (ev instanceof PeerDisconnectEvent) {
                peerID = ((PeerDisconnectEvent) ev).getPeerID();
            }

            if (ev instanceof PeerConnectEvent) {
                peerID = ((PeerConnectEvent) ev).getPeerID();
                if (peerID.getPeerDescriptor().getType() == PeerDescriptor.SCHENT_SERVER) {
                    RemoteEventAM eventMgr = (RemoteEventAM) ManagerRegistry.getManagerOrFail("PEER." + RemoteEventAM.class.getSimpleName());
                    try {
                        eventMgr.addListenerToPeer(peerID, new AgentPeerListener());
                    } catch (ActionFailedException ex) {
                        logger.debug("Unable to attach an agent listener to " + peerID, ex);
                    }
                }
            }

        }

    }

    /**
     * Only connect or disconnect events whose peer is of type AGENT are passed to addEvent; all
     * other events are dropped.
     */
    class AgentPeerListener implements SimpleEventListener {

        public void serviceEvent(GenericEvent ev) {
            PeerID peerID = null;
            if (ev instanceof PeerDisconnectEvent) {
                peerID = ((PeerDisconnectEvent) ev).getPeerID();
            }

            if (ev instanceof PeerConnectEvent) {
                peerID = ((PeerConnectEvent) ev).getPeerID();
            }

            if (peerID != null && peerID.getPeerDescriptor().getType() == PeerDescriptor.AGENT) {
                addEvent(ev);
            }
        }
    }

    /**
     * Each pass, once startup is complete, rebuilds a HOST descriptor from the port and address of
     * every visibility record and compares it with the descriptor of each connected host; any
     * record that matches none is connected to with empty credentials. Errors are logged per host
     * and never end the loop, which then waits fifteen minutes or until wakeup is called.
     */
    private class HostConnectThread implements Runnable {

        /**
         * Private monitor shared by wakeup and the wait at the end of each pass; wait and
         * notifyAll must hold it, or Java throws IllegalMonitorStateException.
         */
        private Object lockObject = new Object();

        /**
         * Wakeup the Host-Host connection thread.
         */
        public void wakeup() {
            synchronized (lockObject) {
                try {
                    lockObject.notifyAll();
                } catch(Exception ex) {
                    logger.error("Error waking-up Host-Host Connection Thread.", ex);
                }
            }
        }

        public void run() {
            Thread t = Thread.currentThread();
            t.setName("Host-Host Connection thread");
            // Priority 3 is below Thread.NORM_PRIORITY (5), so this reconnect loop yields to
            // connection handling.
            t.setPriority(3);

            if (visibilityDM == null) {
                visibilityDM = NetworkMRHelper.getHostVisibilityDM(suffix);
            }

            while (!shuttingDown) {

                if (peerStartupComplete) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("HS3: Looking for disconnected Hosts with Host Visibility defined");
                    }
                    HostVisibility[] hostVisibilityList = null;

                    // A failed list fetch leaves the list null, so the pass logs that no
                    // visibility is defined and just sleeps until the next attempt.
                    try {
                        hostVisibilityList = visibilityDM.getList();
                    } catch (Exception ex) {
                        logger.error("HS3: Error connecting to Visible Hosts!");
                        if (logger.isDebugEnabled()) {
                            logger.debug("Error retrieving the list of Visible Hosts", ex);
                        }
                    }

                    if (hostVisibilityList != null && hostVisibilityList.length > 0) {
                        logger.trace("HS3: Found " + hostVisibilityList.length + " Host Visibility host(s).");
                        int x = 0;
                        PeerID[] connectedHostPeerIDs = getHostsFromRoutingTable();
                        logger.trace("HS3: Found " + connectedHostPeerIDs.length + " connected Hosts.");
                        for (int i = 0; i < hostVisibilityList.length; ++i) {
                            boolean connected = false;
                            final PeerDescriptor remoteHostDescriptor = new PeerDescriptor();
                            remoteHostDescriptor.setPort(hostVisibilityList[i].getHostPort());
                            remoteHostDescriptor.setType(PeerDescriptor.HOST);
                            remoteHostDescriptor.addAddress(hostVisibilityList[i].getHostAddress());

                            // Matching relies on PeerDescriptor.equals between the rebuilt
                            // descriptor and each routed host's descriptor; if a host is recorded
                            // with different addresses or port, it is treated as disconnected and
                            // connected to again.
                            if (connectedHostPeerIDs != null && connectedHostPeerIDs.length > 0) {
                                for (x = 0; x < connectedHostPeerIDs.length; ++x) {
                                    if (connectedHostPeerIDs[x].getPeerDescriptor().equals(remoteHostDescriptor)) {
                                        connected = true;
                                        break;
                                    }
                                }
                            }

                            if (!connected) {
                                if (logger.isDebugEnabled()) {
                                    logger.debug("HS3: Connecting to the Host " + remoteHostDescriptor.findName() + ":" + remoteHostDescriptor.getPort());
                                }
                                try {
                                    connectToPeer(remoteHostDescriptor, "");
                                    logger.info("HS3: Connected to the Host " + remoteHostDescriptor.findName() + ":" + remoteHostDescriptor.getPort());
                                } catch (Exception ex) {
                                    String message = "HS3: Error connecting to the Host " + remoteHostDescriptor.findName() + ":" + remoteHostDescriptor.getPort();
                                    if (logger.isDebugEnabled()) {
                                        logger.warn(message, ex);
                                    } else {
                                        logger.warn(message + "\n" + ex.getMessage());
                                    }
                                }
                            } else {
                                if (logger.isDebugEnabled() && x > 1 && !getRemotePeerID().equals(connectedHostPeerIDs[x - 1])) {
                                    logger.debug("HS3: Connection to the Host " + connectedHostPeerIDs[x - 1].getPeerDescriptor() + " is present - no connection necessary");
                                }
                            }
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("HS3: Host Visibility is not defined for any Hosts");
                        }
                    }
                }

                // Once shutdown has begun, the loop condition is checked again right away instead
                // of waiting up to fifteen minutes.
                if (!shuttingDown) {
                    try {
                        //Sleep for fifteen minutes or until wakeup() is called.
                        synchronized (lockObject) {
                            logger.trace("HS3: HostPeer going to sleep 15m waiting for lockObject in Host-Host Connection Thread");
                            // 900000 ms is 15 × 60 × 1000, so fifteen minutes; notifyAll from
                            // wakeup ends the wait early.
                            lockObject.wait(900000); //wait for 15 minutes!
                            logger.trace("HS3: HostPeer 15m wait complete");
                        }
                    } catch (Exception ex) {
                        logger.error("HS3: Error sleeping...", ex);
                    }
                    logger.debug("Host-Host Connection Thread wakeup requested.");
                }
            }

            logger.warn("Stopping Host-Host Connection Thread!");
        }
    }

}
